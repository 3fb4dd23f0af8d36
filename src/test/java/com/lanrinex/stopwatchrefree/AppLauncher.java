/*
 * Drives the app as a scripted device. A stack of activity controllers stands for the task. The
 * showing dialog, or else the top activity, is the window that receives taps and keys. After each
 * step, started activities of this package are pushed onto the stack while other intents and
 * started services are printed. Every action ends by idling the main looper, so work posted for
 * now runs before the next step reads the screen.
 */
package com.lanrinex.stopwatchrefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start: runs the app in Robolectric, its host here. It starts the launcher activity as
 * Android's launcher would, then takes the steps in -Dsteps, comma separated: a view's id name
 * (the app's or android's, such as button1 in a dialog) or its shown text taps it at its centre
 * through the window in front, wait:MS lets time pass, key:VOLUME_UP presses a key, back closes
 * what is in front. Then it prints that window and the intents the app sent out, and saves the
 * screen as target/screen.png. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    /**
     * Resolves the launch intent and id names, and its shadow records the activities and services
     * the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The head is the front activity: bringToFront pushes and back pops.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        bringToFront(launch);
        // An unset property gives one empty string, which the empty check skips.
        for (String step : System.getProperty("steps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty())
                continue;
            System.out.println("> " + step);
            if (step.startsWith("wait:")) {
                waitFor(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("key:")) {
                pressKey(KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4)));
            } else if (step.equals("back")) {
                back();
            } else {
                tap(step);
            }
            // Runs after every step, so an activity opened by that step is in front before the
            // next one.
            printSentIntents();
        }
        printWindow(frontWindow(), "");
        saveScreen(new File("target/screen.png"));
    }

    private void bringToFront(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's explicit component; the launch intent and the
        // package's own intents reaching here both name one.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class
                .forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = activities.peek();
        // Mirrors Android's order: the old activity pauses before the new one is set up, and stops
        // only after it.
        if (previous != null)
            previous.pause();
        activities.push(Robolectric.buildActivity(type, intent).setup());
        if (previous != null)
            previous.stop();
        idle();
    }

    private void back() {
        // A showing dialog takes the back press before any activity.
        Dialog dialog = frontDialog();
        if (dialog != null) {
            dialog.cancel();
        } else if (activities.size() > 1) {
            // With more than one activity, the top one is finished and the one below resumes.
            activities.pop().pause().stop().destroy();
            activities.peek().resume();
        } else {
            // The last activity only pauses and stops and stays on the stack, so frontWindow and
            // saveScreen still find it.
            activities.peek().pause().stop();
        }
        idle();
    }

    private void tap(String name) {
        View root = frontWindow();
        View view = findByIdName(root, name);
        // An id name wins over shown text when both match.
        if (view == null)
            view = findByText(root, name);
        if (view == null)
            throw new IllegalArgumentException("nothing shown is named " + name);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centre in window coordinates: a view at (40, 100) sized 200 by 48 is tapped at (140,
        // 124).
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        // Both events share the down time; the up comes 50 ms later, a short tap.
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles between down and up so work the down posted for now runs first.
        idle();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void pressKey(int keyCode) {
        View root = frontWindow();
        // A full press: down then up to the same root view.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    // The app reads the wall clock and its handler the looper's clock: both move on together.
    private void waitFor(long ms) throws InterruptedException {
        // Moves in 50 ms slices: the sleep advances the wall clock and idleFor the looper clock by
        // the same amount, so wait:120 takes 50, 50 and 20.
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
    }

    private void printSentIntents() throws ClassNotFoundException {
        Intent intent;
        // Drains every recorded activity start; the package's own activities are opened instead of
        // printed.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("  opened " + intent.getComponent().getShortClassName());
                bringToFront(intent);
                continue;
            }
            // A chooser carries the real intent in EXTRA_INTENT, so the shared text is printed
            // from that inner intent.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            System.out.println("  sent activity intent: " + intent.getAction()
                    + (intent.getData() != null ? " " + intent.getData() : "")
                    + (inner != null ? "\n    shared text:\n"
                    + inner.getStringExtra(Intent.EXTRA_TEXT) : ""));
        }
        // Drains started services, printing 0 for a missing message_time.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  service " + intent.getComponent().getShortClassName() + ": "
                    + intent.getAction() + " message_time=" + intent.getLongExtra("message_time", 0));
        }
    }

    private void printWindow(View view, String indent) {
        // A hidden view hides its whole subtree from the print.
        if (!view.isShown())
            return;
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            // Only rows that exist as children are printed, numbered from the first visible
            // position.
            System.out.println("list " + name(view) + ": " + list.getCount() + " rows");
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = rowText(list.getChildAt(i)).trim();
                System.out.println("  row " + (list.getFirstVisiblePosition() + i) + ": "
                        + (row.isEmpty() ? "----" : row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printWindow(((ViewGroup) view).getChildAt(i), indent);
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(name(view) + ": " + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view.getId() != View.NO_ID) {
            System.out.println(name(view) + (view.isEnabled() ? "" : " (disabled)"));
        }
    }

    /**
     * Joins a row's texts, each as " text |", and shows checkboxes as [x] or [ ].
     */
    private String rowText(View view) {
        if (!view.isShown())
            return "";
        if (view instanceof ViewGroup) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(rowText(((ViewGroup) view).getChildAt(i)));
            return text.toString();
        }
        if (view instanceof CompoundButton)
            return ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        return view instanceof TextView && ((TextView) view).length() > 0
                ? " " + ((TextView) view).getText() + " |" : "";
    }

    private void saveScreen(File file) throws Exception {
        // With the 360 by 640 dp xhdpi qualifiers, the screen bitmap is 720 by 1280 pixels.
        View screen = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = frontDialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn centred on top: a 600 by 400 dialog
            // goes to (60, 440).
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f,
                    (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // PNG is lossless, so the quality argument has no effect; the stream closes even if
        // compress fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as " + file.getAbsolutePath());
    }

    private View frontWindow() {
        Dialog dialog = frontDialog();
        return dialog != null ? dialog.getWindow().getDecorView()
                : activities.peek().get().getWindow().getDecorView();
    }

    private static Dialog frontDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so it counts only while it shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View findByIdName(View root, String name) {
        // Looks in the app's ids first, then android's, such as button1 in a dialog; 0 means no
        // such name.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0)
            id = app.getResources().getIdentifier(name, "id", "android");
        View view = id == 0 ? null : root.findViewById(id);
        // A hidden match counts as none, so the text search still gets its turn.
        return view != null && view.isShown() ? view : null;
    }

    private static View findByText(View view, String text) {
        // Depth first in child order; the first view whose whole text equals the name wins.
        if (!view.isShown())
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String name(View view) {
        try {
            // A view without an id, or with one outside the resources, throws, so it prints as
            // "-".
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return "-";
        }
    }

    private static void idle() {
        // Runs every task due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
