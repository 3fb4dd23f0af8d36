package com.lanrinex.stopwatchrefree;

/**
 * Updates the displays while the stopwatch runs, and plays the tick sound once per elapsed second.
 */
class TickRunnable implements Runnable {
    private final StopwatchActivity activity;

    TickRunnable(StopwatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Example: started at 10 000, now 12 340, 1 000 earlier: total 3 340 ms, shown as 00:00:03
        // and .34.
        long total = TimeFormatter.currentTime() - activity.startTime + activity.accumTime;
        String time = TimeFormatter.format(total);
        activity.timerText.setText(time.substring(0, 8));
        activity.timerMsText.setText(time.substring(8, 11));
        if (activity.intervalTimerEnabled) {
            activity.intervalTimerText.setText(
                    TimeFormatter.format(total - activity.lastLapTime).substring(3, 11));
        }
        // lastTickSecond follows the elapsed seconds, down too after a reset, so only a new second
        // ticks.
        int seconds = (int) (total / 1000);
        if (seconds > activity.lastTickSecond) {
            activity.soundPlayer.playTickSound();
        }
        activity.lastTickSecond = seconds;
        // Reposts every 10 ms, the hundredths shown, and keeps running until removed from the
        // handler.
        activity.handler.postDelayed(this, 10);
    }
}
