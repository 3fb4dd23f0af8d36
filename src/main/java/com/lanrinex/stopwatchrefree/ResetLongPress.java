package com.lanrinex.stopwatchrefree;

/**
 * Runs after one finger is held 1 s in fullscreen mode while paused: resets as the Reset button.
 */
class ResetLongPress implements Runnable {
    private final StopwatchActivity activity;

    ResetLongPress(StopwatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Counts each long-press reset; FullscreenTest expects 1 after one hold.
        activity.longPressCount++;
        activity.pauseOrReset();
        activity.updateButtons(activity.state);
    }
}
