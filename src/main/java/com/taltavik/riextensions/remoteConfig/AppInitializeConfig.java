/*
 * Holds feature flags and timeouts in one shared instance, whose public fields are filled by
 * reflection from a JSON object. load takes either the backend response in
 * ExtensionManager.serverFeedbackJson or the copy cached in preferences. update applies a JSON
 * object and caches it, so the next start's load finds it. A field missing from the JSON, or one
 * whose value fails to convert, keeps its current value, and the getters return the live fields.
 */
package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The extensions' start-up configuration. It comes from the backend's response ("appInitializeJson",
 * whose keys are the names of the public fields below), is cached in the non-synced preferences,
 * and is read from that cache on the next start; a missing key keeps its default.
 */
public class AppInitializeConfig {

    public static final String CACHE_KEY = "appInitializeJson";
    /**
     * Public and may be null; getInstance creates it lazily, and reset replaces it with one
     * holding the defaults.
     */
    public static AppInitializeConfig instance;

    public int anrTimeout = 5000;
    public int anrInterceptTimeout = -1;
    public boolean useRIAnrWatchDog = false;
    public boolean fetchByWorkerEnabled = true;
    public boolean responseCacheEnabled = true;
    public boolean responseUpdateEnabled = false;
    public long responseUpdateInterval = 0;
    public int retentionDayLimit = 7;
    public boolean audioFocusEnabled = true;
    public boolean intentDataLoggingEnabled = false;
    public boolean preloadAdsOnInit = false;
    public boolean pauseTaskEnabled = true;
    public boolean touchBlockEnabled = false;
    public long touchBlockTimeout = 0;
    public long remoteConfigTimeout = -999;
    public long refetchOnStartAfter = -1;
    public int connectionTimeout = 30000;
    public int responseReadTimeout = 30000;
    public int maxWorkerLimit = 5;
    public long pendingTimeout = 10000;
    public boolean verboseLogging = false;
    /**
     * apply replaces this array as a whole; it does not merge into it.
     */
    public JSONArray skippedEventNames = new JSONArray();
    // events whose storing starts an upload at once
    public JSONArray criticalEventNames = new JSONArray();
    public boolean dynamicConfigOnlyRequestEnabled = false;
    public boolean appsFlyerUninstallTrackingEnabled = false;
    // analytics event database
    public boolean analyticsDbEnabled = true;
    public boolean legacyMigrationDisabled = false;
    public String analyticsDbEndpoint = "https://backend.example/AnalyticsRI/upload.php";
    public int analyticsDbBatchSize = 1000;
    public long analyticsDbAutoUpdateThreshold = 60000;
    public long analyticsDbAutoUploadInterval = 30000;
    public boolean workerInfoLoggingEnabled = false;
    // wait before an interstitial is asked whether it showed
    public long adShownCheckDelay = 1000;

    /**
     * Synchronized, so first calls from several threads still make a single instance. Code that
     * reads the public field directly gets no such guarantee.
     */
    public static synchronized AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    public static synchronized void reset() {
        // Drops every applied value. Anything holding the old instance keeps the old one.
        instance = new AppInitializeConfig();
    }

    /**
     * Reads the cached configuration; fromServer first takes the one in the backend's response,
     * when it holds one.
     */
    public static void load(boolean fromServer) {
        // On this path the cache is not read at all; update applies the server's object and caches
        // it again.
        if (fromServer && ExtensionManager.serverFeedbackJson != null && ExtensionManager.serverFeedbackJson.has(CACHE_KEY)) {
            update(ExtensionManager.serverFeedbackJson.optJSONObject(CACHE_KEY));
            return;
        }
        try {
            String cached = Utility.getPreference(Utility.NON_CLOUD_PREFS, CACHE_KEY, null);
            // Applied on top of the current instance, so values from an earlier apply that the
            // cache lacks remain. Malformed cached JSON is printed and the defaults stay.
            if (cached != null) getInstance().apply(new JSONObject(cached));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a configuration from the backend and caches it for the next start.
     */
    public static void update(JSONObject json) {
        // A null object, such as optJSONObject returns when the key holds no object, changes
        // nothing and leaves the old cache in place.
        if (json == null) return;
        getInstance().apply(json);
        // The raw JSON is cached after applying, including keys that match no field.
        Utility.savePreference(Utility.NON_CLOUD_PREFS, CACHE_KEY, json.toString());
    }

    public void apply(JSONObject json) {
        // getFields returns only public fields, static ones included. The next check skips the
        // statics, so CACHE_KEY and instance can't be written from JSON.
        for (Field field : AppInitializeConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) continue;
            try {
                Class<?> type = field.getType();
                String name = field.getName();
                // The org.json getters convert where they can, so a string such as "5000" still
                // fills an int field. A key that fails is printed, and the other keys are still
                // applied.
                if (type == int.class) field.setInt(this, json.getInt(name));
                else if (type == long.class) field.setLong(this, json.getLong(name));
                else if (type == boolean.class) field.setBoolean(this, json.getBoolean(name));
                else if (type == String.class) field.set(this, json.getString(name));
                else if (type == JSONArray.class) field.set(this, json.getJSONArray(name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once consent is given the configuration in the backend's response (if any) replaces the cached one.
     */
    public void onConsentGiven() {
        // Uses the response already held; it starts no fetch of its own.
        load(true);
    }

    /**
     * After a pause longer than refetchOnStartAfter ms the backend's response is fetched again.
     */
    public void onAppStart(long pausedAtMillis) {
        // A negative threshold turns the refetch off, and a pause time that isn't positive is
        // ignored.
        if (refetchOnStartAfter < 0 || pausedAtMillis <= 0) return;
        // Example: with a threshold of 60000, a pause 90 s ago refetches and one 30 s ago doesn't.
        // A threshold of 0 refetches on every start that has a pause time.
        if (System.currentTimeMillis() - pausedAtMillis >= refetchOnStartAfter) {
            // On a new thread, so the refetch doesn't block the caller.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ExtensionManager.refetchServerFeedback("appStart");
                }
            }).start();
        }
    }

    /**
     * This and the getters below return the live field, so they reflect any later apply or reset.
     */
    public boolean isResponseCacheEnabled() {
        return responseCacheEnabled;
    }

    public boolean isResponseUpdateEnabled() {
        return responseUpdateEnabled;
    }

    public long getResponseUpdateInterval() {
        return responseUpdateInterval;
    }

    public boolean isTouchBlockEnabled() {
        return touchBlockEnabled;
    }

    public long getTouchBlockTimeout() {
        return touchBlockTimeout;
    }

    public long getRemoteConfigTimeout() {
        return remoteConfigTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public int getMaxWorkerLimit() {
        return maxWorkerLimit;
    }

    public long getPendingTimeout() {
        return pendingTimeout;
    }

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public boolean isAnalyticsDbEnabled() {
        return analyticsDbEnabled;
    }

    public boolean isLegacyMigrationDisabled() {
        return legacyMigrationDisabled;
    }

    public String getAnalyticsDbEndpoint() {
        return analyticsDbEndpoint;
    }

    public int getAnalyticsDbBatchSize() {
        return analyticsDbBatchSize;
    }

    public long getAnalyticsDbAutoUpdateThreshold() {
        return analyticsDbAutoUpdateThreshold;
    }

    public long getAnalyticsDbAutoUploadInterval() {
        return analyticsDbAutoUploadInterval;
    }

    public boolean isWorkerInfoLoggingEnabled() {
        return workerInfoLoggingEnabled;
    }
}
