/*
 * Collects device facts for analytics events and wraps the HTTP call that uploads use. The id and
 * country read ExtensionManager.hostActivity as a Context, so they fall back to "NA" when no host
 * is set, while the model strings come straight from Build. sendHttpRequest turns any exception
 * from Utility.request into an error log and a null result, which the upload tasks read as not
 * delivered.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.ContextUtilities;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;

/**
 * Device facts the RI analytics events carry, and the HTTP request of its uploads (usable from
 * workers, without the game running).
 */
public class RIAnalyticsHelper {

    /**
     * The install's id, or "NA" while the extensions have no context.
     */
    public static String getDeviceIdentifier() {
        Context context = (Context) ExtensionManager.hostActivity;
        return context == null ? "NA" : ContextUtilities.getUserId(context);
    }

    public static String getDeviceModel() {
        // Build.MANUFACTURER is the maker's name, so this "model" is the brand; the device's own
        // model name comes from getDeviceSubModel.
        return Build.MANUFACTURER;
    }

    public static String getDeviceSubModel() {
        return Build.MODEL;
    }

    /**
     * The SIM's country (ISO code, upper case), else the locale's; "NA" when unknown.
     */
    public static String getCountryIso() {
        try {
            // A null host makes getSystemService throw, and the catch turns that into "NA".
            Context context = (Context) ExtensionManager.hostActivity;
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = manager == null ? null : manager.getSimCountryIso();
            // Example: when the SIM gives an empty code and the locale is en_US, the result is
            // "US"; a SIM code "de" becomes "DE" after the upper-casing below.
            if (iso == null || iso.isEmpty()) iso = Locale.getDefault().getCountry();
            return iso == null || iso.isEmpty() ? "NA" : iso.toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * Sends params to url with the given timeouts (ms); the response body, or null on failure.
     */
    public static String sendHttpRequest(String url, int connectionTimeout, int readTimeout, String params, String method) {
        try {
            return Utility.request(url, params, method, connectionTimeout, readTimeout);
        } catch (Exception e) {
            RIAnalyticsDebug.log("Request failed: " + e, "RIAnalyticsHelper", "Error");
            return null;
        }
    }
}
