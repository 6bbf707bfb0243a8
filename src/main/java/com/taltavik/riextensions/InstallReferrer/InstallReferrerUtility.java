/*
 * Holds a lazily created instance that reads the referrer values the receivers stored.
 * getInstance() builds it on first use, and fetchReferrer() is the provider hook that pushes the
 * campaign value to ExtensionManager.
 */
package com.taltavik.riextensions.InstallReferrer;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.utilities.Storage;

/**
 * The referrer the app was installed from, as the install broadcast delivered it (kept in Storage
 * by the receivers): the campaign referrer ("campaignReferrer") and a referral's payload
 * ("payload").
 */
public class InstallReferrerUtility implements InstallReferrerProvider {

    public static InstallReferrerUtility instance;
    public static InstallReferrerListener listener;

    public static void init() {
        instance = new InstallReferrerUtility();
    }

    public static InstallReferrerUtility getInstance() {
        if (instance == null) init();
        return instance;
    }

    public static void setListener(InstallReferrerListener installReferrerListener) {
        listener = installReferrerListener;
    }

    public String getCampaign() {
        // Falls back to "NA" when nothing is stored, unlike getPayload, whose fallback is null, so
        // payload callers must handle null.
        return Storage.get("campaignReferrer", "NA");
    }

    public String getPayload() {
        return Storage.get("payload", null);
    }

    /**
     * Takes the stored campaign referrer into ExtensionManager.
     */
    @Override
    public void fetchReferrer() {
        // Reads Storage on every call, so a referrer stored after start-up is picked up the next
        // time this runs.
        ExtensionManager.setCampaignReferrer(getCampaign());
    }
}
