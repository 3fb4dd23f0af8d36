/*
 * Relays each shake reported through the ShakeListener interface to the activity, which switches
 * its fullscreen mode on every call.
 */
package com.lanrinex.stopwatchrefree;

import com.lanrinex.stopwatchrefree.Utils.ShakeListener;

class SensorListener implements ShakeListener {
    private final StopwatchActivity activity;

    SensorListener(StopwatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {
        activity.toggleFullscreen();
    }
}
