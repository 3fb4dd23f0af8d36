/*
 * Checks the first screen of a fresh launch: the three displays read zero, Start is enabled while
 * Pause and Clear are not, and the normal layout shows with the fullscreen intro hidden.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void opensWithTimersAtZeroStartEnabledAndPauseDisabled() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);

        // TimeFormatter.format(0) is "00:00:00.00": characters 0 to 8 give this text, 8 to 11 give
        // ".00" and 3 to 11 give "00:00.00".
        assertEquals("00:00:00", text(activity, R.id.timer));
        assertEquals(".00", text(activity, R.id.timer_ms));
        assertEquals("00:00.00", text(activity, R.id.interval_timer));
        assertEquals("Start", text(activity, R.id.btn_start_lap));
        assertTrue(activity.findViewById(R.id.btn_start_lap).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_pause).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_clear).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_titlebar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.intro_layout).getVisibility());
    }
}
