// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, served only from Google's Maven repository).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    public static void initialize(Context context) {
        // Only a flag is set here; the Mobile Ads SDK starts its services.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
