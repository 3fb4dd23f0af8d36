/*
 * Covers fullscreen control from both sides. Gyroscope events, sent through the shadow sensor
 * manager to the registered listeners, switch the mode and play the switch sound. Finger events
 * sent through the decor view start, lap, pause and reset, and the hint for the gesture that does
 * not apply is greyed. ShakeDetector is also tested alone: only a reversal of rotation counts as a
 * shake.
 */
package com.lanrinex.stopwatchrefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrinex.stopwatchrefree.Utils.ShakeDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {
    /**
     * One gyroscope is both added to the sensor manager and named as the sensor of every event.
     */
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

    /**
     * Rotation around the y axis only; the tests use +8 and -8.
     */
    private SensorEvent rotation(float y) {
        return SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(new float[] {0, y, 0})
                .build();
    }

    /**
     * Fullscreen mode shows as these four visibilities together.
     */
    private static boolean fullscreen(StopwatchActivity activity) {
        return activity.findViewById(R.id.intro_layout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.buttonbar).getVisibility() == View.GONE
                && activity.findViewById(R.id.list_titlebar).getVisibility() == View.INVISIBLE
                && activity.findViewById(R.id.ad_layout).getVisibility() == View.INVISIBLE;
    }

    @Test
    public void aShakeSwitchesTheModeAndASecondSwitchesBack() throws InterruptedException {
        ShadowSensorManager sensors = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(gyroscope);
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);

        // One swing one way and then back makes a shake.
        sensors.sendSensorEventToListeners(rotation(8));
        sensors.sendSensorEventToListeners(rotation(-8));
        assertTrue(fullscreen(activity));
        // The mode is kept in the default preferences under prefFullscreenControl.
        assertTrue(Ui.prefs().getBoolean("prefFullscreenControl", false));
        assertTrue(shadowOf(activity.soundPlayer.soundPool).wasResourcePlayed(R.raw.switch_mode));

        // The second shake comes after 850 ms of real time, not looper time.
        Thread.sleep(850);
        sensors.sendSensorEventToListeners(rotation(8));
        sensors.sendSensorEventToListeners(rotation(-8));
        // A visible button bar means the normal layout is back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonbar).getVisibility());
    }

    // Fingers on the screen, sent through the window as the touch screen sends them.
    private static void fingers(StopwatchActivity activity, int action, int count) {
        // Each finger gets an id and a spot: finger i touches (100 + 50 i, 200).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 50 * i;
            coords[i].y = 200;
        }
        // The second finger's POINTER_DOWN and POINTER_UP carry index 1 in the action:
        // ACTION_POINTER_DOWN (5) with 1 shifted by 8 gives 261.
        int index = count > 1 && action != MotionEvent.ACTION_MOVE ? 1 : 0;
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0,
                action | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A two-finger tap: first down, second down, second up, first up.
     */
    private static void twoFingerTap(StopwatchActivity activity) {
        fingers(activity, MotionEvent.ACTION_DOWN, 1);
        fingers(activity, MotionEvent.ACTION_POINTER_DOWN, 2);
        fingers(activity, MotionEvent.ACTION_POINTER_UP, 2);
        fingers(activity, MotionEvent.ACTION_UP, 1);
    }

    /**
     * The hint colour tells which gesture is greyed in the current state.
     */
    private static int color(StopwatchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void gesturesStartLapPauseAndResetWithHintsByState() {
        // Set before setup, so the activity opens in fullscreen mode.
        Ui.option("prefFullscreenControl", true);
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        assertTrue(fullscreen(activity));
        int grey = activity.getColor(R.color.grey);
        assertEquals(grey, color(activity, R.id.tv_pause));

        twoFingerTap(activity);
        // The asserts give the states: 1 running, 2 paused, 0 reset.
        assertEquals(1, activity.state);
        assertEquals(grey, color(activity, R.id.tv_start));
        // A one-finger tap while running adds a lap.
        fingers(activity, MotionEvent.ACTION_DOWN, 1);
        fingers(activity, MotionEvent.ACTION_UP, 1);
        assertEquals(1, activity.recordAdapter.getCount());

        // A second finger while the first is held: that finger's lap is undone, then a pause.
        twoFingerTap(activity);
        assertEquals(2, activity.state);
        assertEquals(1, activity.recordAdapter.getCount());
        assertEquals(grey, color(activity, R.id.tv_lap));

        fingers(activity, MotionEvent.ACTION_DOWN, 1);
        // One second of looper time with the finger held runs ResetLongPress, which counts the
        // press and resets.
        Ui.idle(1000);
        fingers(activity, MotionEvent.ACTION_UP, 1);
        assertEquals(0, activity.state);
        assertEquals(1, activity.longPressCount);
        // The newest row, at position 0, is the reset divider, with place -1.
        assertEquals(-1, activity.recordAdapter.getItem(0).getLapNumber());
        assertEquals("reset_stopwatch", lastServiceAction());
        assertEquals(grey, color(activity, R.id.tv_reset));
    }

    /**
     * Drains every started service intent and keeps the action of the last one.
     */
    private static String lastServiceAction() {
        String action = null;
        for (android.content.Intent intent; (intent = Ui.nextServiceIntent()) != null; )
            action = intent.getAction();
        return action;
    }

    @Test
    public void onlyOppositePeaksMakeAShakeAndItFiresOnce() {
        int[] shakes = {0};
        // Separate detectors, so no peak carries over from one case to the other.
        ShakeDetector sameWay = new ShakeDetector(RuntimeEnvironment.getApplication());
        sameWay.setListener(() -> shakes[0]++);
        sameWay.onSensorChanged(rotation(8));
        sameWay.onSensorChanged(rotation(8));
        assertEquals(0, shakes[0]);

        ShakeDetector backAndForth = new ShakeDetector(RuntimeEnvironment.getApplication());
        backAndForth.setListener(() -> shakes[0]++);
        backAndForth.onSensorChanged(rotation(8));
        backAndForth.onSensorChanged(rotation(-8));
        backAndForth.onSensorChanged(rotation(8));
        backAndForth.onSensorChanged(rotation(-8));
        // Two reversals still give one shake, so the detector fires once for the run.
        assertEquals(1, shakes[0]);
    }
}
