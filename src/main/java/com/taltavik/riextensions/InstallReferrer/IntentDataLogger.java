/*
 * Reads the intent ExtensionManager holds as current and flattens it into one string-valued
 * parameter map for a single analytics event; with no current intent nothing is logged.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.Intent;
import android.os.Bundle;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;

/**
 * Logs what the app was started with (the intent's action, data and extras) as "ri_intent_data".
 */
public class IntentDataLogger {

    public static void logIntentData() {
        Intent intent = ExtensionManager.getCurrentIntent();
        if (intent == null) return;
        DictionaryKeyValue params = new DictionaryKeyValue();
        // The "" + turns a missing action or data into the text "null" instead of leaving the
        // parameter out.
        params.put("action", "" + intent.getAction());
        params.put("data", "" + intent.getDataString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // The "extra_" prefix keeps an extra named "action" or "data" from overwriting the
                // fields above.
                params.put("extra_" + key, "" + extras.get(key));
            }
        }
        AnalyticsManager.logEvent("ri_intent_data", params, false);
    }
}
