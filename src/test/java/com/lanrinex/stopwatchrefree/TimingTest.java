/*
 * Robolectric tests for the stopwatch screen: start, lap, pause and reset by touch and by volume
 * keys, the add-lap-on-pause option, keeping a run through destroy and relaunch, the timer's text
 * fitting, TimeFormatter and RecordAdapter.setTimes. Rather than waiting, tests backdate
 * activity.startTime and then idle the looper briefly so the display refresh can run. Service
 * intents come out in the order the activity started them, so a test discards earlier ones before
 * reading the one it checks. activity.state reads 0 when reset, 1 when running and 2 when paused.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.idle;
import static com.lanrinex.stopwatchrefree.Ui.nextServiceIntent;
import static com.lanrinex.stopwatchrefree.Ui.text;
import static com.lanrinex.stopwatchrefree.Ui.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    /**
     * setupActivity takes the activity through create, start and resume, so its views and
     * listeners are ready.
     */
    private static StopwatchActivity launch() {
        return Robolectric.setupActivity(StopwatchActivity.class);
    }

    // The stopwatch's total moves on by ms, as if that much time had passed.
    private static void elapse(StopwatchActivity activity, long ms) {
        activity.startTime -= ms;
        // 20 ms of looper time lets the scheduled display refresh run once the start has moved.
        idle(20);
    }

    /**
     * Row 0 is the newest record, because laps go on top.
     */
    private static LapRecord row(StopwatchActivity activity, int position) {
        return activity.recordAdapter.getItem(position);
    }

    @Test
    public void startTicksAndTellsTheService() {
        StopwatchActivity activity = launch();
        touch(activity, R.id.btn_start_lap);

        // The first service intent after start carries action start_stopwatch.
        assertEquals("start_stopwatch", nextServiceIntent().getAction());
        elapse(activity, 61_500);
        // 61,500 ms reads 00:01:01 in the main timer; the half second goes to the separate ms
        // display.
        assertEquals("00:01:01", text(activity, R.id.timer));
        assertEquals("Lap", text(activity, R.id.btn_start_lap));
        assertTrue(activity.findViewById(R.id.btn_pause).isEnabled());
    }

    @Test
    public void lapsGoOnTopAndRestartTheIntervalTimer() {
        StopwatchActivity activity = launch();
        touch(activity, R.id.btn_start_lap);
        elapse(activity, 3000);
        touch(activity, R.id.btn_start_lap);
        // The lap touch set the interval timer back to zero, so it shows 00:00.xx and then
        // 00:02.xx after 2 s more.
        assertTrue(text(activity, R.id.interval_timer).startsWith("00:00."));
        elapse(activity, 2000);
        assertTrue(text(activity, R.id.interval_timer).startsWith("00:02."));
        touch(activity, R.id.btn_start_lap);

        assertEquals(2, activity.recordAdapter.getCount());
        assertEquals(2, row(activity, 0).getLapNumber());
        // Lap 2 spans the last 2000 ms of a 5000 ms total; the 90 ms tolerance absorbs the looper
        // time that the idles add.
        assertEquals(2000, row(activity, 0).getLapTime(), 90);
        assertEquals(5000, row(activity, 0).getTotalTime(), 90);
        assertEquals(1, row(activity, 1).getLapNumber());
    }

    @Test
    public void pauseKeepsTheTotalAndTellsTheService() {
        StopwatchActivity activity = launch();
        touch(activity, R.id.btn_start_lap);
        // Discards the start intent so the next read is the pause's.
        nextServiceIntent();
        elapse(activity, 4000);
        touch(activity, R.id.btn_pause);
        elapse(activity, 3000);

        assertEquals("pause_stopwatch", nextServiceIntent().getAction());
        // The 3 s that pass after the pause leave the total at 4 s.
        assertEquals("00:00:04", text(activity, R.id.timer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pause).getVisibility());
    }

    @Test
    public void resetZeroesAndAddsADividerOnlyAfterLaps() {
        StopwatchActivity activity = launch();
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_pause);
        Ui.click(activity, R.id.btn_reset);

        assertEquals("00:00:00", text(activity, R.id.timer));
        assertEquals(".00", text(activity, R.id.timer_ms));
        assertEquals("00:00.00", text(activity, R.id.interval_timer));
        // A divider row has lap number −1 and goes on top.
        assertEquals(-1, row(activity, 0).getLapNumber());
        // Reset removes the saved accum_time entry from preferences.
        assertFalse(Ui.prefs().contains("accum_time"));
        nextServiceIntent();
        nextServiceIntent();
        // The two intents read before it are discarded, so the third one read is the reset's.
        assertEquals("reset_stopwatch", nextServiceIntent().getAction());

        // No lap since the last reset: no second divider.
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_pause);
        Ui.click(activity, R.id.btn_reset);
        // Rows are still the one lap and the first divider: a reset with no lap since the last
        // reset adds nothing.
        assertEquals(2, activity.recordAdapter.getCount());
    }

    @Test
    public void volumeKeysDriveTheStopwatchOnlyWhenOn() {
        StopwatchActivity activity = launch();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // With the option off, volume down leaves the stopwatch at rest (state 0).
        assertEquals(0, activity.state);

        Ui.option("prefVolumeKeyControl", true);
        // Down starts (1), down again laps (stays 1), up pauses (2), up resets (0);
        // dispatchKeyEvent returns true, so each key is taken.
        int[] keys = {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP};
        int[] states = {1, 1, 2, 0};
        for (int k = 0; k < keys.length; k++) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[k])));
            assertEquals(states[k], activity.state);
        }
        // One lap plus the divider from the reset.
        assertEquals(2, activity.recordAdapter.getCount());
    }

    @Test
    public void addLapOnPauseTakesThePauseInstant() {
        // Set before building, so the pause button's label reads "Pause + Lap" at launch.
        Ui.option("prefAddLapOnPause", true);
        ActivityController<StopwatchActivity> controller =
                Robolectric.buildActivity(StopwatchActivity.class).setup();
        StopwatchActivity activity = controller.get();
        assertEquals("Pause + Lap", text(activity, R.id.btn_pause));
        touch(activity, R.id.btn_start_lap);
        elapse(activity, 2000);
        touch(activity, R.id.btn_pause);

        assertEquals(1, activity.recordAdapter.getCount());
        // The lap added by pause has a total equal to the paused total exactly.
        assertEquals(activity.accumTime, row(activity, 0).getTotalTime());

        Ui.option("prefAddLapOnPause", false);
        // onPause then onResume picks up the option turned off, and the label and the "+ Lap" view
        // go back.
        controller.pause().resume();
        assertEquals("Pause", text(activity, R.id.btn_pause));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_plus_lap).getVisibility());
    }

    @Test
    public void leavingAndComingBackKeepsTheRunAndTheRecords() {
        ActivityController<StopwatchActivity> controller =
                Robolectric.buildActivity(StopwatchActivity.class).setup();
        StopwatchActivity activity = controller.get();
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_pause);
        Ui.click(activity, R.id.btn_reset);
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_start_lap);
        long start = activity.startTime;
        controller.pause().resume();
        // Rows, newest first: a lap, the divider, a lap; pause and resume keep all three.
        assertEquals(3, activity.recordAdapter.getCount());
        controller.pause().stop().destroy();

        StopwatchActivity again = launch();
        // A fresh launch after destroy resumes the same run, still running with its start
        // unchanged.
        assertEquals(1, again.state);
        assertEquals(start, again.startTime);
        assertEquals(3, again.recordAdapter.getCount());
        assertEquals(-1, row(again, 1).getLapNumber());
        touch(again, R.id.btn_start_lap);
        // Lap numbering counts from the divider, so the next lap is number 2.
        assertEquals(2, row(again, 0).getLapNumber());
    }

    // The timer's 56sp (56px here) shrinks to fit the width of its box, down to 20px, and grows
    // back when there is room again; a short but wide box holds it whole.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timerTextFitsItsBoxAndGrowsBack() {
        TextView timer = launch().findViewById(R.id.timer);
        int[][] boxes = {{10, 1000}, {2000, 1000}, {2000, 100}};
        float[] sizes = {20, 56, 56};
        for (int k = 0; k < boxes.length; k++) {
            // EXACTLY specs fix the box at the given width and height; each measure sets the text
            // size anew.
            timer.measure(View.MeasureSpec.makeMeasureSpec(boxes[k][0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(boxes[k][1], View.MeasureSpec.EXACTLY));
            assertEquals(sizes[k], timer.getTextSize(), 0f);
        }
    }

    @Test
    public void formatGivesElevenCharactersForTheThreeDisplays() {
        // 3,723,456 ms is 1 h 2 min 3 s 456 ms; hundredths drop the last digit, giving .45.
        String time = TimeFormatter.format(3_723_456);
        assertEquals("01:02:03.45", time);
        assertEquals("01:02:03", time.substring(0, 8));
        // Characters 0–8 are for the main timer and 8–11 for its ms display.
        assertEquals(".45", time.substring(8, 11));
        assertEquals("00:00:00.00", TimeFormatter.format(0));
        // 59,999 ms stays 00:00:59.99 and does not round up to a minute.
        assertEquals("00:00:59.99", TimeFormatter.format(59_999));
    }

    @Test
    public void setTimesRebuildsLapsAndPlacesAfterEachDivider() {
        RecordAdapter adapter = new RecordAdapter(Robolectric.setupActivity(StopwatchActivity.class),
                R.layout.time_record_entry, new ArrayList<>());
        // Totals arrive oldest first in groups, with −1 marking a divider: {1000, 2500} and then
        // {700, 1000}.
        adapter.setTimes(new long[] {1000, 2500, -1, 700, 1000});

        // Rows come back newest first: the later group reversed, the divider, then the earlier
        // group reversed.
        assertArrayEquals(new long[] {1000, 700, -1, 2500, 1000}, adapter.getTimes());
        int[] places = {2, 1, -1, 2, 1};
        // Each lap is its total minus the one before it in its group: 1000 − 700 = 300 and 2500 −
        // 1000 = 1500, while a group's first lap is its own total (700, 1000), and places count
        // from each divider.
        long[] laps = {300, 700, -1, 1500, 1000};
        for (int k = 0; k < places.length; k++) {
            assertEquals(places[k], adapter.getItem(k).getLapNumber());
            assertEquals(laps[k], adapter.getItem(k).getLapTime());
        }
    }
}
