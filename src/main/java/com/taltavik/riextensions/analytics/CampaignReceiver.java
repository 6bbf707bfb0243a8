/*
 * Keeps only install-broadcast referrers that contain "utm_source". It saves the referrer in the
 * default preferences and passes it to ExtensionManager straight away; a missing referrer or any
 * other referrer is ignored.
 */
package com.taltavik.riextensions.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Takes the campaign referrer (one with utm_ parameters) of the install broadcast and keeps it
 * in the extensions' preferences as "campaignReferrer".
 */
public class CampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // "utm_source=x&utm_medium=y" is kept, while a referral payload without utm_source is not.
        if (referrer == null || !referrer.contains("utm_source")) return;
        context.getSharedPreferences(Utility.DEFAULT_PREFS, Context.MODE_PRIVATE).edit()
                .putString("campaignReferrer", referrer).apply();
        ExtensionManager.setCampaignReferrer(referrer);
    }
}
