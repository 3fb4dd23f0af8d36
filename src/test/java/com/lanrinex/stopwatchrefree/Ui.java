/*
 * Test helpers that share the application's default SharedPreferences and the main looper. Each
 * touch and click then idles the looper, so work the activity posted has run before the test reads
 * the screen.
 */
package com.lanrinex.stopwatchrefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** What the tests do as a user: touch, read the screen, set options, let the looper run. */
final class Ui {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void option(String key, boolean on) {
        // commit writes at once, so the activity's next read sees the value.
        prefs().edit().putBoolean(key, on).commit();
    }

    // A finger's down and up on the view, as the buttons' touch listener gets it.
    static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Down and up share one uptime, at point (1,1) inside the view, so the listener sees a
        // press that did not move.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling for zero time runs only tasks that are already due.
        idle(0);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // performClick calls the click listener directly and skips the touch events that touch
        // sends.
        view.performClick();
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        // Moves the paused looper's clock on by ms and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Intent nextServiceIntent() {
        // Each call takes the next intent off the application's record of started services.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
