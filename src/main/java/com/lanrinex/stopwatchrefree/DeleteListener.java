package com.lanrinex.stopwatchrefree;

import android.content.DialogInterface;

/**
 * The delete dialog's Delete button: empties the list and the saved records.
 */
class DeleteListener implements DialogInterface.OnClickListener {
    private final StopwatchActivity activity;

    DeleteListener(StopwatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.recordAdapter.clear();
        // Clearing only the list would leave the keys, and the records would return on the next
        // start.
        activity.clearRecordKeys(activity.preferences);
        // Runs after both are emptied, so the buttons see a list with no records.
        activity.updateButtons(activity.state);
    }
}
