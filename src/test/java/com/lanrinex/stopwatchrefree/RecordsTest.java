/*
 * Covers the clear and share buttons on records made through the buttons. Clearing asks in a
 * dialog: Cancel keeps every row, while Delete empties the list, disables Clear and Share and
 * removes the saved split times, so a new activity opens with no records. Sharing sends the
 * records as text through a chooser, oldest lap first.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.click;
import static com.lanrinex.stopwatchrefree.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    // Two laps, then a reset: the initial state with records.
    private static void lapTwiceAndReset(StopwatchActivity activity) {
        // The first touch starts, the next two take laps, then pause and reset add a divider:
        // three rows in all.
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_start_lap);
        touch(activity, R.id.btn_pause);
        click(activity, R.id.btn_reset);
    }

    @Test
    public void clearAsksThenCancelKeepsAndDeleteEmptiesForGood() {
        ActivityController<StopwatchActivity> controller =
                Robolectric.buildActivity(StopwatchActivity.class).setup();
        StopwatchActivity activity = controller.get();
        lapTwiceAndReset(activity);
        controller.pause().resume();
        assertTrue(activity.findViewById(R.id.btn_clear).isEnabled());

        click(activity, R.id.btn_clear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete all records?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is Cancel; it closes the dialog and keeps the rows.
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertEquals(3, activity.recordAdapter.getCount());

        click(activity, R.id.btn_clear);
        // The positive button is Delete.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, activity.recordAdapter.getCount());
        assertFalse(activity.findViewById(R.id.btn_clear).isEnabled());
        assertFalse(activity.findViewById(R.id.btnhare).isEnabled());
        // The saved split times are gone along with the rows.
        assertFalse(Ui.prefs().contains("split_time1"));

        controller.pause().stop().destroy();
        // A new activity restores no records, so the delete reached the saved data.
        assertEquals(0, Robolectric.setupActivity(StopwatchActivity.class).recordAdapter.getCount());
    }

    @Test
    public void shareSendsTheRecordsThroughAChooser() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        lapTwiceAndReset(activity);
        click(activity, R.id.btnhare);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class)
                .getStringExtra(Intent.EXTRA_TEXT);
        // A limit of -1 keeps trailing empty strings, so the empty fifth line can be checked.
        String[] lines = text.split("\n", -1);
        assertEquals("Stopwatch records", lines[0]);
        assertTrue(lines[1].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Both laps pass in well under a second, so lap and split for place 1 read 00:00:00 plus
        // hundredths.
        assertTrue(lines[2].matches("1 \t00:00:00\\.\\d\\d \t00:00:00\\.\\d\\d"));
        assertTrue(lines[3].startsWith("2 \t"));
        assertEquals("", lines[4]);
    }
}
