/*
 * init decides once whether analytics are on, using the start-up ids dictionary; a null dictionary
 * turns them off. logEvent writes to the Android log under the tag "PlayFab" only while enabled,
 * so any event logged before init is dropped.
 */
package com.taltavik.riextensions.playfab;

import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;

import java.util.Map;

/**
 * The PlayFab analytics: on only when the start-up dictionary has a "playfab_title_id". This build
 * has no PlayFab SDK, so its events go to the Android log.
 */
public class PlayFabAnalyticsUtility {

    public static boolean enabled;

    public static void init() {
        enabled = ExtensionManager.idsDict != null && ExtensionManager.idsDict.get("playfab_title_id") != null;
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (enabled) Log.d("PlayFab", "event " + eventName + " " + params);
    }
}
