/*
 * Robolectric test that two AdmobBannerAd instances share the static ExtensionManager.layout, with
 * AdViews built on a real activity, and that showing both adds both views to that layout instead
 * of the second one being skipped.
 */
package com.taltavik.riextensions.admanager.implementations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.taltavik.riextensions.ExtensionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerAdTest {

    /** Two banners loaded, then both shown: each is added to the layout. */
    @Test
    public void secondBannerShownIsAddedToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        ExtensionManager.layout = layout;
        AdmobBannerAd first = new AdmobBannerAd();
        AdmobBannerAd second = new AdmobBannerAd();
        // Views are assigned directly, so no ad request is made and only showAd's layout handling
        // is tested.
        first.adView = new AdView(activity);
        second.adView = new AdView(activity);

        first.showAd("bannerAd0");
        second.showAd("bannerAd1");

        assertEquals(layout, second.adView.getParent());
        // A count of 2 shows that the first banner also stayed in the layout.
        assertEquals(2, layout.getChildCount());
    }
}
