/*
 * Reads app, device and install details straight from a given Context, without going through
 * ExtensionManager's host activity. getRequestParams gathers the common backend request fields.
 * getUserId creates and stores the install id that those fields include.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.taltavik.platform.DictionaryKeyValue;

import java.util.Locale;
import java.util.UUID;

/**
 * Helpers that need only a Context, for code that runs while the game itself may not (alarm
 * receivers, workers).
 */
public class ContextUtilities {

    /**
     * The parameters every backend request carries, read from context; null when they can't be
     * read.
     */
    public static DictionaryKeyValue getRequestParams(Context context) {
        // Any failure, such as the package lookup throwing, drops every field and returns null
        // instead of a partial set.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("package_name", context.getPackageName());
            params.put("version_name", info.versionName);
            // API 28 and later report the long version code, which also holds the major version;
            // older releases use the int versionCode.
            params.put("version_code", "" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode));
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("user_id", getUserId(context));
            String deviceUid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("device_uid", deviceUid == null ? "NA" : deviceUid);
            params.put("language", Locale.getDefault().getLanguage());
            // The country comes from the default preference file and is "NA" until something
            // stores one there.
            params.put("country", context.getSharedPreferences(Utility.DEFAULT_PREFS, Context.MODE_PRIVATE).getString("country", "NA"));
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The id of this install: made once and kept in the preferences that are not synced.
     */
    public static String getUserId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Utility.NON_CLOUD_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(Utility.USER_ID_KEY, null);
        if (id == null) {
            // A random UUID is made only when none is stored; apply writes it to disk in the
            // background, but later reads of the same preferences already see it.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(Utility.USER_ID_KEY, id).apply();
        }
        return id;
    }
}
