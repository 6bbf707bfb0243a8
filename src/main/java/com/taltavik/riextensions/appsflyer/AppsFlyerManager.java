/*
 * Keeps the AppsFlyer state in a lazily created singleton. init sets the SDK up with the dev key
 * and the user id and marks initialized; start runs it only once, after init and with consent
 * given, and isEnabled needs both steps. reset drops the instance, so both flags begin false
 * again.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Starts AppsFlyer with the start-up dictionary's "appsflyer_dev_key" (off without one), after
 * the player's consent.
 */
public class AppsFlyerManager {

    public static AppsFlyerManager instance;
    public boolean initialized;
    public boolean started;

    public static AppsFlyerManager getInstance() {
        if (instance == null) instance = new AppsFlyerManager();
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public static void init() {
        AppsFlyerManager manager = getInstance();
        Object devKey = ExtensionManager.idsDict == null ? null : ExtensionManager.idsDict.get("appsflyer_dev_key");
        if (devKey == null) return;
        AppsFlyerLib.getInstance().init(devKey.toString(), null, (Context) ExtensionManager.hostActivity);
        AppsFlyerLib.getInstance().setCustomerUserId(Utility.getUserId());
        manager.initialized = true;
    }

    public boolean isEnabled() {
        return initialized && started;
    }

    public void start() {
        // Calls before init, repeated calls or calls without consent return doing nothing, so
        // start can be called again once consent is given.
        if (!initialized || started || !ExtensionManager.consentGiven) return;
        AppsFlyerLib.getInstance().start((Context) ExtensionManager.hostActivity);
        started = true;
    }
}
