/*
 * Decides at init whether this player must be asked, using the SIM or locale country. It then
 * seeds ExtensionManager.consentGiven from the stored answer or, if there is none, from that
 * decision. Answers are stored as "true" or "false" under CONSENT_KEY, and the presence of that
 * key is what marks consent as resolved. The country lookup reads ExtensionManager.hostActivity,
 * so init depends on that being set.
 */
package com.taltavik.riextensions.privacy;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The player's privacy consent. Consent must be asked in the countries where the GDPR applies
 * (the EEA, the UK and Switzerland); elsewhere it counts as given. The answer and the age the
 * player gave are kept in the preferences.
 */
public class GDPR {

    public static final String CONSENT_KEY = "gdpr_consent";
    public static final HashSet<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    // true when this player must be asked
    public static boolean consentRequired;

    public static void init() {
        consentRequired = isGDPRCountry(getDeviceCountry());
        String stored = Utility.getPreference(CONSENT_KEY, null);
        if (stored != null) {
            ExtensionManager.consentGiven = Boolean.parseBoolean(stored);
        } else {
            // Example: a German SIM and no stored answer give consentRequired true, so
            // consentGiven starts false until the player accepts.
            ExtensionManager.consentGiven = !consentRequired;
        }
    }

    public static boolean isGDPRCountry(String countryCode) {
        // Upper-cased with a fixed English locale, so "de" matches "DE" whatever the device
        // language. A null code counts as outside the list.
        return countryCode != null && GDPR_COUNTRIES.contains(countryCode.toUpperCase(Locale.ENGLISH));
    }

    /**
     * The SIM's country, else the country of the device's language settings.
     */
    public static String getDeviceCountry() {
        try {
            Context context = (Context) ExtensionManager.hostActivity;
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String country = manager == null ? null : manager.getSimCountryIso();
            // getSimCountryIso can return an empty string without a SIM, so the locale's country
            // is used as the fallback.
            if (country == null || country.isEmpty()) {
                country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            return country;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolved once the player answered, or when no answer is needed.
     */
    public static boolean isConsentResolved() {
        return !consentRequired || Utility.getPreference(CONSENT_KEY, null) != null;
    }

    public static void setConsent(boolean consent) {
        ExtensionManager.consentGiven = consent;
        Utility.savePreference(CONSENT_KEY, "" + consent);
    }

    public static void setAgeConsent(int age, boolean consent) {
        Utility.savePreference("userAge", "" + age);
        Utility.savePreference("userAgeConsent", "" + consent);
    }
}
