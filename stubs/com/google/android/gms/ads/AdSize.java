// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, served only from Google's Maven repository).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner's size in dp; -1 is the full width, -2 the automatic height.
 */
public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The anchored adaptive banner for width dp: its height is about a tenth of the width,
     * between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored here, while the Mobile Ads SDK also weighs the device's screen
        // through it, so its heights can differ.
        return new AdSize(width, Math.max(50, Math.min(90, width / 10)));
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
