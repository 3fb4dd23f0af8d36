/*
 * Checks the two ways the ad area leads to the store listing. While the no-network text shows, a
 * tap on it sends a view intent. The promotion button's first tap collapses the ad area to zero
 * height, hides the ad and relabels the button with the get_pro text. Only its second tap opens
 * the store.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.click;
import static com.lanrinex.stopwatchrefree.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Reads the next activity intent the shadow recorded, so it must follow the click that sent
     * it, with no other activity started in between.
     */
    private static void assertOpensStore(StopwatchActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.stopwatchre", intent.getDataString());
    }

    @Test
    public void noAdShowsNoNetworkTextThatOpensTheStore() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_ads_no_network).getVisibility());
        click(activity, R.id.tv_ads_no_network);
        assertOpensStore(activity);
    }

    @Test
    public void promotionCollapsesTheAdThenOpensTheStore() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        click(activity, R.id.btn_promotion);
        // A layout height of 0 collapses the ad area while the promotion button stays visible.
        assertEquals(0, activity.findViewById(R.id.ad_layout).getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_promotion).getVisibility());
        assertEquals(activity.getString(R.string.get_pro), text(activity, R.id.btn_promotion));

        click(activity, R.id.btn_promotion);
        assertOpensStore(activity);
    }
}
