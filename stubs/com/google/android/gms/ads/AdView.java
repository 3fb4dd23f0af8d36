// Stand-in for the ads service's banner view, which is not available here: it holds the members
// the app calls. With no ad network, every load reports that no ad came.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Fails inside this call; the real view reports later.
        if (adListener != null)
            adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
    }

    // Hides the banner for good: nothing loads into it again.
    public void destroy() {
        adListener = null;
        setVisibility(GONE);
    }
}
