package com.lanrinex.stopwatchrefree;

import android.content.DialogInterface;

/**
 * The delete dialog's Cancel button: closes the dialog and keeps the records.
 */
class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(StopwatchActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only closes the dialog; the adapter and saved records stay as they are.
        dialog.cancel();
    }
}
