/*
 * Gates the analytics log output: messages reach Logcat only while debugEnabled is set or the
 * remote config asks for verbose logging, while the three-argument log with level "Error" always
 * writes at error level.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.util.Log;

import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

/**
 * Logging of the RI analytics: printed only in debug mode (or with verbose logging); errors always.
 */
public class RIAnalyticsDebug {

    public static boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String message) {
        log(message, "RIAnalytics");
    }

    public static void log(String message, String tag) {
        if (debugEnabled || AppInitializeConfig.getInstance().isVerboseLogging()) {
            Log.d(tag, message);
        }
    }

    /**
     * The level match ignores case, so "error" or "ERROR" also print unconditionally; any other
     * level, including null, falls back to the gated debug path.
     */
    public static void log(String message, String tag, String level) {
        if ("Error".equalsIgnoreCase(level)) {
            Log.e(tag, message);
        } else {
            log(message, tag);
        }
    }
}
