/*
 * Forwards analytics events to the AppsFlyer SDK. init copies the manager's initialized flag once,
 * and logEvent also needs the manager to have started, so events before consent and start are
 * dropped, not queued.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the analytics events to AppsFlyer while it runs.
 */
public class AppsFlyerAnalytics {

    public static boolean enabled;

    public static void init() {
        enabled = AppsFlyerManager.getInstance().initialized;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (!enabled || !AppsFlyerManager.getInstance().isEnabled()) return;
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.hostActivity, eventName, new HashMap<String, Object>(params));
    }
}
