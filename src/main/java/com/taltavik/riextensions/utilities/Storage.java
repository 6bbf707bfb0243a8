/*
 * Gives static string access to the default preference file, which is fetched once through Utility
 * and cached in prefs. Every call goes through getPrefs, which fetches the file on first use, so
 * the host activity must be set before then.
 */
package com.taltavik.riextensions.utilities;

import android.content.SharedPreferences;

/**
 * The extensions' key-value store: the default preference file of Utility
 * (Utility.getSharedPreferences()), which the notification receivers and the analytics share.
 */
public class Storage {

    public static SharedPreferences prefs;

    public static void init() {
        prefs = Utility.getSharedPreferences();
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) init();
        return prefs;
    }

    public static String get(String key, String defaultValue) {
        try {
            // A value stored under key as another type makes getString throw; the catch then
            // returns defaultValue.
            return getPrefs().getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void save(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }
}
