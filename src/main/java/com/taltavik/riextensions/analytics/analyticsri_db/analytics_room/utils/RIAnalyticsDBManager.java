/*
 * Keeps one RIAnalyticEventDB per process, created by the first getInstance and shared by every
 * caller after it. The context argument only matters on that first call; close shuts the database
 * and drops the instance, so the next getInstance opens a new one.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;

/**
 * Holds the one open event database of the process (the game and the upload workers share it).
 */
public class RIAnalyticsDBManager {

    public static RIAnalyticsDBManager instance;

    public final RIAnalyticEventDB database;

    public RIAnalyticsDBManager(Context context) {
        database = new RIAnalyticEventDB(context);
    }

    public static synchronized RIAnalyticsDBManager getInstance(Context context) {
        if (instance == null) {
            instance = new RIAnalyticsDBManager(context);
        }
        return instance;
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }

    public static synchronized void close() {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
    }
}
