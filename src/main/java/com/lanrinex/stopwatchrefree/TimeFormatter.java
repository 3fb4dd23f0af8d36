package com.lanrinex.stopwatchrefree;

import java.util.Locale;

public class TimeFormatter {

    // Wall-clock milliseconds, so saved times stay valid across restarts.
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // "HH:MM:SS.cc": characters 0 to 8 fill the main display, 8 to 11 the millisecond display and
    // 3 to 11 the interval display.
    public static String format(long ms) {
        // Example: 3 723 450 ms gives "01:02:03.45"; hours are not taken modulo 24.
        return String.format(Locale.US, "%02d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60,
                ms / 1000 % 60, ms / 10 % 100);
    }
}
