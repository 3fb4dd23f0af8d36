package com.lanrinex.stopwatchrefree;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the "no network" text in the ad area while no ad is loaded.
 */
class AdStateListener extends AdListener {
    private final StopwatchActivity activity;

    /**
     * The activity is held only to reach its no-network text view.
     */
    AdStateListener(StopwatchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.tvAdsNoNetwork.setVisibility(View.GONE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Any failed load shows the text again, whatever the error code.
        activity.tvAdsNoNetwork.setVisibility(View.VISIBLE);
    }
}
