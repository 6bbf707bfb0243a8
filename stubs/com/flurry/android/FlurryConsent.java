// Stand-in for com.flurry.android.FlurryConsent (Flurry Analytics SDK, not served as a jar by Maven Central).
package com.flurry.android;

import java.util.Map;

public class FlurryConsent {

    private final boolean gdprScope;
    private final Map<String, String> consentStrings;

    public FlurryConsent(boolean isGdprScope, Map<String, String> consentStrings) {
        this.gdprScope = isGdprScope;
        this.consentStrings = consentStrings;
    }

    public boolean isGdprScope() {
        return gdprScope;
    }

    public Map<String, String> getConsentStrings() {
        return consentStrings;
    }
}
