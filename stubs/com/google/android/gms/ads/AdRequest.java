// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, served only from Google's Maven repository).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
