/*
 * Central static hub of an Android game's extension layer: it holds process-wide state in static
 * fields, starts the SDK modules in a fixed order, forwards activity lifecycle callbacks to
 * registered listeners, and fetches, caches and re-fetches a backend configuration response.
 * onCreate must run first, because it sets up the providers, the executors and the main handler.
 * initialize then resets session state, records the launch and sets up the listener lists.
 * startInitThread runs initializeSdk off the UI thread; once consent is resolved, onConsentGiven
 * continues on thread "init_2" with the network fetch, module start-up and analytics. Most methods
 * read and write the same statics (hostActivity, serverFeedbackJson, serverResponseReady,
 * lifeCycleListeners) from several threads.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.RIAnrWatchDog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.InstallReferrer.IntentDataLogger;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.initializers.InitProvider;
import com.taltavik.riextensions.interfaces.AudioFocusListener;
import com.taltavik.riextensions.interfaces.CrashSaviourListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.privacy.ConsentDialogue;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.privacy.PermissionResultListener;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionManager {

    /**
     * Receives the watchdog's ANR reports, but only when anrTimeout is configured (greater than
     * -1); setAnrListener assigns the same object to both ANR fields.
     */
    public static ANRWatchDogListener anrListener;
    /**
     * Notified from the watchdog interceptor once the blocked duration reaches
     * anrInterceptTimeout, then set to null, so each assignment fires at most once.
     */
    public static ANRWatchDogListener anrInterceptListener;
    public static String installSource;
    public static boolean debugMode;
    /**
     * Toggled by markForeground and markBackground, which the start, resume and pause callbacks
     * call.
     */
    public static boolean inForeground;
    public static String defaultString = "";
    /**
     * Whole days since the stored install timestamp, floored by computeDaysSinceInstall; it
     * decides which retention-day event recordRetentionDay logs.
     */
    public static int daysSinceInstall;
    /**
     * Filled from Utility.getDayNumber in updateLaunchCount; it stays null if that call throws,
     * which is why getDayNumber substitutes 0.
     */
    public static String dayNumber;
    public static long resumeTimeMillis;
    /**
     * "NA" until setNotificationId stores a real id; initialize resets it each session.
     */
    public static String notificationId = "NA";
    public static String statusText = "NA";
    /**
     * Zero while in the foreground and the wall-clock time of the last pause while in the
     * background.
     */
    public static long pausedAtMillis;
    /**
     * Set to "init" during initialize, then replaced with the stored "campaignReferrer" value
     * (default "NA") before each server feedback request.
     */
    public static String campaignReferrer;
    /**
     * Touch-block release task; it is created lazily, reused so that disableScreenFlag can cancel
     * the same instance, and reset to null in onCreate.
     */
    public static Runnable screenFlagRunnable;
    /**
     * Handler on the main looper, created in onCreate; the delayed touch-block release is posted
     * through it.
     */
    public static Handler mainHandler;

    /**
     * The five platform providers below are looked up from InitProvider in onCreate, and later
     * calls assume they are non-null.
     */
    public static Ads adsProvider;
    public static DynamicConfig dynamicConfig;
    public static Iap iapProvider;
    public static InstallReferrerProvider installReferrerProvider;
    public static PlatformInfoProvider platformInfoProvider;
    /**
     * Byte sizes keyed by file or directory name, refilled on every analyseStorage run by
     * computeDirectorySize.
     */
    public static DictionaryKeyValueTyped storageSizes;
    /**
     * The four byte totals are zeroed by analyseStorage and set by computeDirectorySize when it
     * meets a directory with a matching path suffix.
     */
    public static long dynamicIapBytes;
    public static long filesBytes;
    public static long otherSizeBytes;
    public static long sharedPrefsBytes;
    /**
     * Currency code to display symbol, rebuilt in onCreate with six entries.
     */
    public static DictionaryKeyValueTyped currencySymbols;

    public static CrashSaviourListener crashSaviourListener;
    /**
     * Raw list of LifeCycleEventListener objects; onCreate sets it to null and initialize creates
     * it, so every dispatcher checks for null or empty first.
     */
    public static ArrayList lifeCycleListeners;

    public static GetLocalizedText localizer;

    public static ArrayList listenerList;

    /**
     * One-shot listener for permission request code 5; onPermissionResult clears it after the
     * call.
     */
    public static PermissionResultListener permissionResultListener;

    /**
     * Read by the "init_2" thread in onConsentGiven to set GDPR consent, the config and the crash
     * collection flag.
     */
    public static boolean consentGiven;

    /**
     * Two single-thread executors, shut down and recreated on each onCreate; the remote config
     * executor runs the remote-config timeout timer.
     */
    public static ExecutorService backgroundExecutor, remoteConfigExecutor;

    /**
     * Periodic response updater, started after the first server feedback when response updates are
     * enabled, and interrupted by initModules before a new session starts.
     */
    public static BackEndManagerResponseUpdateThread responseUpdateThread;

    public static ConsentListener consentListener;

    /**
     * Set through setCountry, or read from the "country" preference ("NA" if missing) during
     * initializeSdk.
     */
    public static String country = "";
    public static long appStartTime;

    /**
     * Install time in epoch milliseconds as a string, written on the first launch; it is attached
     * to the server feedback events when present.
     */
    public static String installTimestamp;

    /**
     * Maps an event name to its prefix string, filled in onCreate with two entries.
     */
    public static HashMap eventPrefixes;

    // true while touches on the window are blocked
    public static boolean keepScreenOn;

    /**
     * Identifier dictionary passed to initialize, which rejects null; initModules reads its
     * "buildType" entry.
     */
    public static DictionaryKeyValue idsDict;
    /**
     * Number of launches including the current one, persisted by updateLaunchCount.
     */
    public static int launchCount;
    public static boolean exited;
    /**
     * True when the current server feedback came from the preference cache rather than the
     * network.
     */
    public static boolean readingFromCache;
    public static Intent currentIntent;
    /**
     * Set true at the end of the network branch of fetchServerFeedback, even when every source
     * failed; refetchServerFeedback waits for it.
     */
    public static boolean serverResponseReady;
    public static DictionaryKeyValue sessionParams;
    /**
     * Host activity held as Object and cast to Activity or Context where it is used; onResume
     * restores it from activityBackup.
     */
    public static Object hostActivity;
    public static Object activityBackup; // hostActivity is restored from this on resume
    public static Object platformContext;
    // the game's root layout (a RelativeLayout) that ads and dialogs are added to
    public static Object layout;
    // preference keys written outside the game (notification receivers), when tracked
    public static HashSet changedPreferenceKeys;
    /**
     * Parsed backend response, or null until fetchServerFeedback parses one; getServerRuleInfo and
     * the response update thread read it.
     */
    public static JSONObject serverFeedbackJson; // server feedback
    /**
     * Cached server response loaded in initializeSdk, but only when the cached version name equals
     * the current one.
     */
    public static JSONObject remoteConfigJson;
    public static boolean isFireTv;
    public static boolean isTestDevice;
    public static boolean testMode;
    public static boolean rcTimerPaused;
    public static boolean initialized;
    /**
     * Created asynchronously by startPerformanceObserver and switched on or off with window focus.
     */
    public static PerformanceObserver performanceObserver;
    /**
     * Keys stored lower-cased in the English locale, so isKnownKey matches them without regard to
     * case.
     */
    public static HashSet lowercaseKeySet;

    /**
     * @return the stored day number, or 0 if none is set
     */
    public static Object getDayNumber() {
        // The String day number itself is returned when set, so callers get a String in that case
        // and an Integer otherwise.
        Object day = dayNumber;
        return day == null ? Integer.valueOf(0) : day;
    }

    /**
     * Moves a value from cloud-synced Storage into the non-cloud preference file and deletes the
     * Storage copy. A value equal to defnol is left alone; with a null default, any stored value
     * moves.
     */
    public static void migrateCloudPref(String key, String defnol) {
        String val = Storage.get(key, defnol);
        if (val != null && !val.equals(defnol)) {
            Utility.savePreference("com.taltavik.non_cloud_prefs", key, val);
            Storage.remove(key);
        }
    }

    /**
     * Assumes the intent has extras; logNotificationClick checks for that before calling.
     */
    public static String getIntentExtra(Intent intent, String key, String defaultValue) {
        return intent.getExtras().getString(key, defaultValue);
    }

    /**
     * Reverse of migrateCloudPref: copies a non-cloud preference into Storage and removes it from
     * the non-cloud file unless it equals defnol.
     */
    public static void migrateNonCloudPref(String key, String defnol) {
        String val = Utility.getPreference("com.taltavik.non_cloud_prefs", key, defnol);
        if (val != null && !val.equals(defnol)) {
            Storage.save(key, val);
            Utility.removePreference("com.taltavik.non_cloud_prefs", key);
        }
    }

    /**
     * Adds megabyte strings for the files directory, the two asset bundle directories and the
     * cached analytics report. A missing entry defaults to 0L and is reported as "0"; a throw
     * skips the keys after it.
     */
    public static void addStorageCounts(DictionaryKeyValue params, DictionaryKeyValueTyped dictionaryKeyValueTyped) {
        try {
            params.put("files_totalSizeMB", formatSizeMb(filesBytes));
            // The stored values are Long objects from computeDirectorySize, so the cast to long
            // unboxes them.
            Object bunlesMB = dictionaryKeyValueTyped.getOrDefault("assets_bundles", 0l);
            params.put("assets_bundles", formatSizeMb((long) bunlesMB));
            bunlesMB = dictionaryKeyValueTyped.getOrDefault("assets_bundles_extracted", 0l);
            params.put("assets_bundles_extracted", formatSizeMb((long) bunlesMB));

            Object analyticsSizeMB = dictionaryKeyValueTyped.getOrDefault("analyticsReport_cached", 0l);
            params.put("analyticsReport_cached", formatSizeMb((long) analyticsSizeMB));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "---" marks a missing RI_UUID. When one exists it is copied into Storage and removed from
     * the non-cloud file, then saved again under "RI_NON_SYNCED_RI_UUID" in the non-cloud file.
     */
    public static void moveUuidToNonSynced() {
        String preferenceKey = "RI_UUID";
        String nonSyncedKey = "RI_NON_SYNCED_" + preferenceKey;
        String uuid = Utility.getPreference("com.taltavik.non_cloud_prefs", preferenceKey, "---");
        if (!uuid.equals("---")) {
            migrateNonCloudPref(preferenceKey, "");
            Utility.savePreference("com.taltavik.non_cloud_prefs", nonSyncedKey, uuid);
        }
    }

    public static String getInstallSource() {
        return installSource;
    }

    public static String getCampaignReferrer() {
        return campaignReferrer;
    }

    public static Intent getCurrentIntent() {
        return currentIntent;
    }

    public static String getNotificationId() {
        // A null id is reported as "NA".
        String id = notificationId;
        return id == null ? "NA" : id;
    }

    /**
     * Reports the shared-prefs directory total, the two remote config files under their own keys,
     * and each other file whose name holds the package prefix. Sizes come from storageSizes, so
     * analyseStorage must have filled it first.
     */
    public static void addSharedPrefsSizes(DictionaryKeyValue params, DictionaryKeyValueTyped dictionaryKeyValueTyped) {
        try {
            params.put("shared_prefs_totalSizeMB", formatSizeMb(sharedPrefsBytes));

            Object remoteConfigMB = dictionaryKeyValueTyped.getOrDefault("_remote_config_.xml", 0l);
            String key = "store_data_keys";
            params.put(key, formatSizeMb((long) remoteConfigMB));
            remoteConfigMB = dictionaryKeyValueTyped.getOrDefault("_ri_remote_config_.xml", 0l);
            key = "remote_config_keys";
            params.put(key, formatSizeMb((long) remoteConfigMB));
            Object[] keys = dictionaryKeyValueTyped.keys();
            // The asset bundle and analytics entries lack the package prefix and are skipped here;
            // addStorageCounts reports them.
            for (int i = 0; i < keys.length; i++) {
                key = keys[i].toString();
                // Backup files are skipped and the package prefix is removed from the key. For
                // example, "com.taltavik.non_cloud_prefs.xml" becomes "non_cloud_prefs.xml".
                if (key.contains("com.taltavik.") && !key.contains(".bak")) {
                    String keyName = key.replace("com.taltavik.", "");
                    params.put(keyName, formatSizeMb((long) dictionaryKeyValueTyped.getOrDefault(key, 0l)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a one-line summary such as "v42, sd_rc_3, sd_iap_NA, NA" for version code 42, remote
     * config rule 3, and no iap_pack or response_time. It throws if serverFeedbackJson is null or
     * lacks remote_config.
     */
    public static String getServerRuleInfo() throws JSONException {
        String remoteConfigRule = serverFeedbackJson.getJSONObject("remote_config").getString("sd_rule_number");
        String versionCode = Utility.getVersionCode();
        String iapRule = serverFeedbackJson.has("iap_pack")
                ? serverFeedbackJson.getJSONObject("iap_pack").getString("sd_rule_number") : "NA";
        String responseTime = serverFeedbackJson.has("response_time") ? serverFeedbackJson.getString("response_time") : "NA";
        return "v" + versionCode + ", sd_rc_" + remoteConfigRule + ", sd_iap_" + iapRule + ", " + responseTime;
    }

    /**
     * Blocking: it may spin while asset bundles initialize and then waits on the HTTP request, so
     * it runs on the "init_2" thread. Sources are tried in order: network, then the
     * version-matched cache, then the bundled defaultServerFeedback.json.
     */
    public static void fetchServerFeedback() {
        InitTracker.start("getServerFeedback");
        JSONObject responseJson = null;
        // Cleared first so that a failed parse leaves null rather than the previous session's
        // response.
        serverFeedbackJson = null; // removing server feedback if existing one present(already loaded)
        // Test mode reads a local file and skips the network, the cache, the analytics events and
        // the serverResponseReady flag.
        if (testMode) {
            String string = Utility.readTextFile(true, "testJson.json");
            try {
                serverFeedbackJson = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("ExtensionManager", "Getting String Response From Server ");

            ExtensionManager.setCampaignReferrer(Storage.get("campaignReferrer", "NA"));
            String url = "https://backend.example/BackendManager/BackendManager.php";
            String params = Utility.toQueryString(Utility.getRequestParams(true));
            long startTime = System.currentTimeMillis();
            InitTracker.start("AssetBundleManager_wait");
            // Polls every 16 ms with no upper bound until the bundle manager reports it is
            // initialized, unless the platform skips the wait.
            if (!PlatformService.isBundleWaitSkipped()) {
                while (!AssetsBundleManager.isInitialized()) {
                    Utility.sleep(16);
                }
            }
            if (!AssetsBundleManager.isDisabled()) {
                Debug.log("Wait Time>>" + (System.currentTimeMillis() - startTime));
                AssetsBundleManager.BundlesMetaData data = AssetsBundleManager.getBundlesMetaData();
                // The bundle name is sent only when it is non-empty, together with the initialize
                // flag.
                if (data.bundleName != null && !data.bundleName.isEmpty()) {
                    params += "&bundleName=" + data.bundleName;
                    params += "&initialize=true";
                }
                InitTracker.end("AssetBundleManager_wait", InitTracker.status.success);
            } else {
                InitTracker.end("AssetBundleManager_wait", InitTracker.status.disabled);
            }
            final long long2 = System.currentTimeMillis();
            // Request id 99 is the key used below to look up this request's failure reason in
            // Utility.getRequestErrors.
            String responseString = Utility.sendRequest(url, params, "POST", 99);
            final long long3 = System.currentTimeMillis();

            // On failure a failure event with the recorded reason is logged and, if enabled, a
            // background worker is scheduled with request params built from false rather than
            // true.
            if (responseString == null) {
                Debug.log("Failed to get ad orders from server");
                try {
                    DictionaryKeyValue inparams = new DictionaryKeyValue<>();
                    DictionaryKeyValue param = Utility.getRequestErrors();
                    if (param != null && param.containsKey(99)) {
                        inparams.put("reason", param.get(99));
                    }
                    inparams.put("isInternetConnected", Utility.isInternetConnected());
                    if (installTimestamp != null) inparams.put("install_timestamp", installTimestamp);
                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", inparams, false);

                    if (AppInitializeConfig.getInstance().fetchByWorkerEnabled)
                        ServerResponseFetchWorkerTask.schedule((Context) hostActivity, Utility.toQueryString(Utility.getRequestParams(false)));

                } catch (Exception ignored) {
                }
            } else {

                DictionaryKeyValue dkv = new DictionaryKeyValue<>();
                dkv.put("isInternetConnected", Utility.isInternetConnected());
                // Round-trip time in seconds; for example, 1500 ms is logged as 1.5.
                dkv.put("timeInSec", (long3 - long2) / 1000f);

                if (Utility.isInternetConnected()) {
                    dkv.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) dkv.put("install_timestamp", installTimestamp);
                AnalyticsManager.logEvent("ri_serverFeedbackReceived", dkv, false);
            }

            if (AppInitializeConfig.getInstance().isResponseCacheEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                // After a failed request the cache is used only if it was written by the same app
                // version name; otherwise the stale cache is deleted.
                if (responseString == null) {
                    String versionName = Utility.getPreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                    if (versionName.equals(Utility.getVersionName())) {
                        readingFromCache = true;
                        System.out.println("ResponseCache>> Server response will read from cache");

                        String jsonString = Utility.getPreference("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                        responseString = jsonString;
                    } else {
                        readingFromCache = false;
                        System.out.println("ResponseCache>> Version does not match for cached Server Response");
                        Utility.removePreference("com.taltavik.non_cloud_prefs", "ServerResponse");
                    }
                } else {
                    readingFromCache = false;
                    System.out.println("ResponseCache>> Server response will save in cache");

                    try {
                        // The stored copy gets a response_timestamp so a later cache read can
                        // report when it was fetched.
                        responseJson = new JSONObject(responseString);
                        responseJson.put("response_timestamp", System.currentTimeMillis());
                        cacheServerResponse(responseJson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {

                // Last fallback is the bundled default response, used when both the network and
                // the cache gave nothing.
                if (responseString == null) {
                    FileHandle fileHandle = Gdx.files.internal("defaultServerFeedback.json");
                    if (fileHandle.exists()) {
                        responseString = fileHandle.readString();
                    }
                }

                if (responseString != null) {

                    // The copy that has the timestamp is preferred; a raw string that failed to
                    // parse earlier is parsed again here, throws, and is caught below.
                    if (responseJson != null) {
                        serverFeedbackJson = responseJson;
                    } else {
                        serverFeedbackJson = new JSONObject(responseString);
                    }
                    Log.d("ExtensionManager", "Successful String response from server ");
                    InitTracker.end("getServerFeedback", InitTracker.status.success);
                    // A cached response with the isFetchedByWorker marker came from the background
                    // worker, so its receipt is logged with the stored timestamp.
                    if (readingFromCache && serverFeedbackJson.has("isFetchedByWorker")) {
                        DictionaryKeyValue dkv = new DictionaryKeyValue<>();
                        dkv.put("isInternetConnected", Utility.isInternetConnected());
                        dkv.put("isWiFi", Utility.isWifiConnected());
                        dkv.put("response_timestamp", serverFeedbackJson.getString("response_timestamp"));
                        AnalyticsManager.logEvent("ri_serverFeedbackReceivedFromWorker", dkv, false);

                    }

                    // A backend flag marks the device as a test device and is pushed to the game
                    // layer and the loading UI.
                    if (serverFeedbackJson.has("isTestDevice") && serverFeedbackJson.getBoolean("isTestDevice")) {
                        isTestDevice = true;
                        ExtensionGDX.instance.setTestDevice(isTestDevice);
                        RealUserLoadingGUI.onTestDeviceDetected();
                    }
                } else {
                    InitTracker.end("getServerFeedback", InitTracker.status.failed);
                }

                Utility.onServerFeedbackProcessed();
            } catch (Exception ex) {
                Debug.log("getServerFeedback Server Response exception");
                ex.printStackTrace();
            }
            // Set even when no response was obtained, so refetchServerFeedback waiters are
            // released.
            serverResponseReady = true;
        }
    }

    /**
     * Expects at least four fields; a null or literal "null" payload becomes "{}". For example,
     * "300|Hi|Body|null" yields "{}".
     */
    public static String extractPayload(final String[] details) {
        String payload = details[3];
        if (payload == null || payload.equals("null")) {
            payload = "{}";
        } else {
            payload = details[3];
        }
        return payload;
    }

    /**
     * Called on the UI thread, it starts initialization on a new thread named "init_1"; otherwise
     * it renames the current thread and runs initializeSdk synchronously.
     */
    public static void startInitThread() {
        if (Utility.isUiThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runInitializeSdk();
                }
            }, "init_1").start();
        } else {
            Thread.currentThread().setName("init_1");
            initializeSdk();
        }
    }

    /**
     * A timeout of -1 means that check is off, and nothing starts when both are -1; a disabled
     * value is replaced with 5000 ms for the arithmetic. The polling interval is the smaller
     * timeout capped at 5000, so anrTimeout 8000 with intercept 3000 gives 3000.
     */
    public static void setupAnrWatchdog() {
        try {
            if (AppInitializeConfig.getInstance().anrTimeout != -1 || AppInitializeConfig.getInstance().anrInterceptTimeout != -1) {
                int DEFAULT_TO = AppInitializeConfig.getInstance().anrTimeout == -1 ? 5000 : AppInitializeConfig.getInstance().anrTimeout;
                int INTERCEPTOR_TO = AppInitializeConfig.getInstance().anrInterceptTimeout == -1 ? 5000 : AppInitializeConfig.getInstance().anrInterceptTimeout;
                if (AppInitializeConfig.getInstance().useRIAnrWatchDog) {
                    new RIAnrWatchDog();
                } else {
                    ANRWatchDog watchDog = new ANRWatchDog(Math.min(Math.min(DEFAULT_TO, INTERCEPTOR_TO), 5000));
                    watchDog.setANRListener(new ANRWatchDog.ANRListener() {
                        @Override
                        public void onAppNotResponding(ANRError error) {
                            // The ANR is forwarded only when anrTimeout is configured; with only
                            // the interceptor set, reports go nowhere.
                            if (AppInitializeConfig.getInstance().anrTimeout > -1) {
                                if (anrListener != null) anrListener.onAppNotResponding(error);
                            }
                        }
                    });
                    if (AppInitializeConfig.getInstance().anrInterceptTimeout > -1) {
                        watchDog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                            @Override
                            public long intercept(long duration) {

                                if (duration >= AppInitializeConfig.getInstance().anrInterceptTimeout) {
                                    if (anrInterceptListener != null) {
                                        anrInterceptListener.onAnrIntercepted(duration);
                                        anrInterceptListener = null;
                                    }
                                }

                                // Returns the time left until DEFAULT_TO so the watchdog postpones
                                // the report. With DEFAULT_TO 8000 and a 3000 ms block, it waits
                                // 5000 more.
                                return DEFAULT_TO - duration;
                            }
                        });
                    }
                    // Makes the watchdog report hangs even while a debugger is attached.
                    watchDog.setIgnoreDebugger(true);
                    watchDog.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes start-up once consent is resolved. The remote config timer resumes here because
     * initializeSdk paused it. The heavy work runs on "init_2", where each step has its own try
     * block so one failure does not stop the rest. The consent listener is notified on the calling
     * thread, before that work completes.
     */
    public static void onConsentGiven(Object obj, DictionaryKeyValue idsDict) {
        setRcTimerPaused(false);
        InitTracker.end("GDPR", InitTracker.status.success);

        Debug.log("CONSENT STRING:----> initOnConsent");
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    GDPR.setConsent(consentGiven);
                } catch (Exception ignored) {
                }
                try {
                    CloudSyncManager.onConsentGiven();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    InitTracker.start("getInstallSourceInfo");  // installer package name may be null
                    // API 30 and later expose the installer through getInstallSourceInfo; older
                    // releases use getInstallerPackageName.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        setInstallSource(((Context) hostActivity).getPackageManager().getInstallSourceInfo(Utility.getPackageName()).getInstallingPackageName());
                    } else {
                        setInstallSource(((Context) hostActivity).getPackageManager().getInstallerPackageName(((Context) hostActivity).getPackageName()));
                    }
                    // A missing or failing installer lookup is recorded as "UnknownSource".
                    if (getInstallSource() == null) setInstallSource("UnknownSource");
                    InitTracker.end("getInstallSourceInfo", InitTracker.status.success);
                } catch (Throwable e) {
                    InitTracker.end("getInstallSourceInfo", InitTracker.status.failed);
                    setInstallSource("UnknownSource");
                    e.printStackTrace();
                }


                try {
                    if (consentGiven) {
                        AppInitializeConfig.getInstance().onConsentGiven();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    AppsFlyerManager.getInstance().start();
                } catch (Exception ignored) {
                }
                try {
                    // The fetch blocks this thread, so every later step, including ad and
                    // analytics start-up, waits for the server response.
                    ExtensionManager.fetchServerFeedback();
                    if (AppInitializeConfig.getInstance().isResponseUpdateEnabled()) {
                        // The update thread receives whatever serverFeedbackJson holds after the
                        // fetch, which may be null.
                        setResponseUpdateThread(new BackEndManagerResponseUpdateThread(serverFeedbackJson));
                        getResponseUpdateThread().start();
                    }
                } catch (Exception ignored) {
                }
                try {
                    AdManager.onConsentGiven();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    AnalyticsManager.onConsentGiven();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fetch and activate run in sequence; an activate failure is caught on its own.
                try {
                    dynamicConfig.fetch();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    dynamicConfig.activate();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    installReferrerProvider.fetchReferrer();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Notification logging runs on the background executor and reads the intent
                    // from the activity passed in.
                    getBackgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            cleanupNotifications();
                            logNotificationIntent(((Activity) obj).getIntent());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                try {
                    // Crash report collection follows the consent decision.
                    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consentGiven);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    WorkManagerHelper.scheduleWork();
                } catch (Exception ignored) {
                }

                try {
                    InitTracker.start("AnalyseStorage");
                    analyseStorage((Context) hostActivity);
                    InitTracker.end("AnalyseStorage", InitTracker.status.success);
                } catch (Exception e) {
                    InitTracker.end("AnalyseStorage", InitTracker.status.failed);
                }

                try {
                    // The stored UID defaults to the current one, so a first run logs nothing; the
                    // event fires only when a previously stored UID differs.
                    String uid = Utility.getDeviceUid();
                    String uuid = Utility.getPreference("com.taltavik.non_cloud_prefs", ExtensionConstants.DEVICE_UID_KEY, uid);
                    if (!uid.equals(uuid)) {
                        DictionaryKeyValue params = new DictionaryKeyValue<>();
                        params.put("userConsent", consentGiven);
                        AnalyticsManager.logEvent("deviceUID_updated", params, false);
                    }
                    Utility.savePreference("com.taltavik.non_cloud_prefs", ExtensionConstants.DEVICE_UID_KEY, uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Retention is recorded last, after init tracking has finished.
                InitTracker.finish();

                recordRetentionDay();
            }
        }, "init_2").start();

        if (consentListener != null) {
            if (consentGiven) {
                consentListener.onConsentAccepted();
            } else {
                consentListener.onConsentDeclined();
            }
        }
    }

    /**
     * The observer is built off the calling thread and stored when construction finishes, so
     * performanceObserver may still be null right after this returns.
     */
    public static void startPerformanceObserver(JSONObject config) {
        try {
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    setPerformanceObserver(new PerformanceObserver((Context) hostActivity, config));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored count, treats an unparsable value as 0, then increments and saves it;
     * stored "4" becomes 5. The first install version is written only on launch 1 and only if it
     * is absent.
     */
    public static void updateLaunchCount() {
        try {
            launchCount = Integer.parseInt(Utility.getPreference("launchCount", "0"));
        } catch (Exception e1) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + e1.getMessage());
            e1.printStackTrace();
        }

        try {
            launchCount++;
            Utility.savePreference("launchCount", "" + launchCount);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (launchCount == 1 && Utility.getPreference("firstInstallVersion", "---").equals("---")) {
                int versionCode = Integer.parseInt(Utility.getVersionCode());
                Utility.savePreference("firstInstallVersion", "" + versionCode);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            dayNumber = Utility.getDayNumber();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Resets session state for a new activity. It throws InvalidParameterException on a null
     * idsDict after hostActivity and a few fields are already set, but before the listener lists
     * are created.
     */
    public static void initialize(Object obj, DictionaryKeyValue idsDict, Object context) {
        ExtensionManager.setCampaignReferrer("init");
        lowercaseKeySet = new HashSet<>();
        ExtensionManager.hostActivity = obj;
        ExtensionManager.activityBackup = obj;
        appStartTime = System.currentTimeMillis();
        serverResponseReady = false;
        serverFeedbackJson = null;
        notificationId = "NA";
        // The English default locale keeps number formatting and lower-casing stable; formatSizeMb
        // compares against "0.000", which needs a '.' separator.
        Locale.setDefault(Locale.ENGLISH);
        sessionParams = new DictionaryKeyValue<>();

        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");
        currentIntent = null;
        platformContext = context;
        try {
            // The root layout is the first child of the content view; a failure is only printed.
            layout = ((android.view.ViewGroup) ((Activity) obj).findViewById(android.R.id.content)).getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionManager.idsDict = idsDict;
        lifeCycleListeners = new ArrayList<>();
        listenerList = new ArrayList<>();

        exited = false;
        readingFromCache = false;

        isFireTv = false;
        resumeTimeMillis = System.currentTimeMillis();
        // Must run before the launchCount == 1 check below, which depends on the new count.
        updateLaunchCount();
        // First launch only: it stores the launch date and install timestamp and logs first_open
        // with that timestamp.
        if (launchCount == 1) {
            try {
                Utility.savePreference("firstLaunchDate", Utility.getCurrentDate());
            } catch (Exception ignored) {
            }


            try {
                Utility.savePreference("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                DictionaryKeyValue dkv = new DictionaryKeyValue<>();
                String value = Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", null);
                if (value != null) {
                    dkv.put("install_timestamp", value);
                }
                AnalyticsManager.logEvent("first_open", dkv, false);
            } catch (Exception ignored) {
            }
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.savePreference("DynamicIAPCloudSync", "false");
        }

        // Read after the first-launch write, so the value is already set on the first session.
        installTimestamp = Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", null);

        statusText = "NA";

        try {
            InstallReferrerUtility.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        detectFireTv();
        AssetsBundleManager.init();

        ExtensionGDX.init();
        AdManager.init();
        AppInitializeConfig.reset();

        RemoteConfigManager.reset();
        RIGamePlayRecorder.resetState();
        RIGamePlayRecorder.initialize();

    }

    /**
     * Stops any running response updater before restarting the modules. Each module has its own
     * try block, and several catch NoClassDefFoundError so a build without that library still
     * starts.
     */
    public static void initModules(final DictionaryKeyValue idsDict) {
        try {
            if (responseUpdateThread != null) {
                responseUpdateThread.resetTimer();
                responseUpdateThread.interrupt();
            }
            responseUpdateThread = null;
        } catch (Exception ignored) {
        }

        try {
            Utility.init();
        } catch (Exception ignored) {
        }

        try {
            AppsFlyerManager.init();
        } catch (Exception ignored) {
        }

        try {
            AdManager.initModules();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PromoAnimationManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Storage.init();
            // The build type comes from idsDict, defaulting to "NA", and is saved into Storage.
            Storage.save("buildType", (String) idsDict.getOrDefault("buildType", "NA"));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception ignored) {

        }

        try {
            PushMessageManager.initFirebase();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            recordCrash(e);
        }

        try {
            iapProvider.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            recordCrash(e);
        }

        try {
            InitTracker.start("NotifManager.init");
            NotificationManager.recreateExecutor();
            InitTracker.end("NotifManager.init", InitTracker.status.success);
        } catch (Exception e) {
            InitTracker.end("NotifManager.init", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * The returned task clears the touch-block flag and the window's FLAG_NOT_TOUCHABLE; it
     * touches the window, so it must run on the main thread.
     */
    public static Runnable createClearFlagTask() {
        return new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(false);
                ((Activity) hostActivity).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        };
    }

    public static boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * Blocking HTTP call whose raw response is stored for PermissionManager; initializeSdk runs it
     * on its own thread.
     */
    public static void fetchPermissionConfig() {
        PermissionManager.permissionConfig = Utility.sendHttpRequest("https://backend.example/PrivacyPolicyGDPR/permission.php",
                Utility.toQueryString(Utility.getRequestParams(true)), "POST");
    }

    /**
     * Logs "ri_day_start_D<n>" at most once per day number, and only while retentionDayLimit is
     * non-negative and days since install do not exceed it. With limit 7, day 3 and a recorded
     * value of 2, it logs D3 and stores 3. The -1 default lets day 0 be logged.
     */
    public static void recordRetentionDay() {
        int recordedDay = Integer.parseInt(Utility.getPreference("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "-1"));
        if (AppInitializeConfig.getInstance().retentionDayLimit >= 0 && daysSinceInstall <= AppInitializeConfig.getInstance().retentionDayLimit) {
            final String eventName = "ri_day";
            if (daysSinceInstall > recordedDay) {
                System.out.println("new_DAY! " + daysSinceInstall);
                Utility.savePreference("com.taltavik.non_cloud_prefs", "recordedRetentionDay", "" + daysSinceInstall);
                DictionaryKeyValue params = new DictionaryKeyValue<>();

                AnalyticsManager.logEvent(eventName + "_start" + "_D" + daysSinceInstall, params, false);
            } else {
                System.out.println("new_DAY_Ignored! " + daysSinceInstall);
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);

        // The try wraps the whole loop, so a throw from one listener skips the listeners after it;
        // the other dispatchers follow the same pattern.
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable t) {
            t.printStackTrace();

        }
    }

    /**
     * Only intents that carry a "delay" extra count as notification clicks; missing fields are
     * logged as "NA", or "{}" for the payload.
     */
    public static void logNotificationClick(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null) {
                DictionaryKeyValue params = new DictionaryKeyValue<>();
                if (intent.getExtras().containsKey("delay")) {
                    params.put("delay", getIntentExtra(intent, "delay", "NA"));
                    params.put("title", getIntentExtra(intent, "title", "NA"));
                    params.put("content", getIntentExtra(intent, "content", "NA"));
                    params.put("payload_data", getIntentExtra(intent, "payload_data", "{}"));
                    AnalyticsManager.logEvent("ri_notificationClicked", params, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBackKey(Object context) {
        Debug.log("ExtensionManager#onBackKey()");

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onBackKey(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets up a fresh activity instance. Listener fields are set to null here, so listeners
     * registered earlier are dropped, and lifeCycleListeners stays null until initialize runs.
     */
    public static void onCreate(Object obj) {
        screenFlagRunnable = null;
        keepScreenOn = false;
        ExtensionManager.hostActivity = obj;
        ExtensionManager.activityBackup = obj;

        eventPrefixes = new HashMap<>();
        eventPrefixes.put("Level_Clear", "level_clear_");
        eventPrefixes.put("ri_ad_impression", "ad_impression_");

        adsProvider = InitProvider.getAds();
        dynamicConfig = InitProvider.getDynamicConfig();
        iapProvider = InitProvider.getIap();
        installReferrerProvider = InitProvider.getInstallReferrerProvider();
        platformInfoProvider = InitProvider.getPlatformInfoProvider();

        // Cancels any scheduled background response fetch now that the app is running.
        ServerResponseFetchWorkerTask.cancel((Context) hostActivity);
        RIAnalyticsMigrationUploadWorker.enqueue((Context) hostActivity);

        Utility.onCreate();
        ConsentDialogue.init();
        GDPR.init();
        markForeground();
        InitTracker.init();
        RIAnalyticsAgent.init();
        EventLogger.reset();
        EventLogger.logEvent("RI_onCreate");
        PushMessageManager.setListener(null);
        PushMessageManager.setExitListener(null);
        AppsFlyerManager.reset();
        crashSaviourListener = null;
        localizer = null;
        consentListener = null;
        anrListener = null;
        anrInterceptListener = null;
        lifeCycleListeners = null;
        listenerList = null;
        permissionResultListener = null;
        currencySymbols = new DictionaryKeyValueTyped<>();
        currencySymbols.put("USD", "$");
        currencySymbols.put("INR", "\u20B9");
        currencySymbols.put("GBP", "£");
        currencySymbols.put("EUR", "€");
        currencySymbols.put("IDR", "Rp");
        currencySymbols.put("BRL", "R$");
        try {
            // Old executors are shut down with shutdownNow, which interrupts running tasks such as
            // the remote config timer.
            if (backgroundExecutor != null) backgroundExecutor.shutdownNow();
            backgroundExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (remoteConfigExecutor != null) remoteConfigExecutor.shutdownNow();
            remoteConfigExecutor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }
        try {
            iapProvider.onCreate();
        } catch (Exception e) {
        }
        try {
            dynamicConfig.init();
        } catch (Exception e) {
        }

        try {
            AnalyticsManager.onCreate();
        } catch (Exception e) {
        }

        try {
            AdManager.onCreate();
        } catch (Exception e) {
        }
        // Created before the dialogue thread starts; enableScreenFlag posts its delayed release
        // through this handler.
        mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentDialogue.loadDialogue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Main initialization body. It loads the cached response, starts the remote config timeout
     * timer, loads the app config, starts the watchdog and modules, then hands off to
     * onConsentGiven if consent is already resolved. It needs onCreate's executors and
     * initialize's idsDict.
     */
    public static void initializeSdk() {
        try {
            ExtensionManager.setCurrentIntent(((Activity) hostActivity).getIntent());
            computeDaysSinceInstall();
            // An empty string resource aborts start-up with an Error, which the catch (Exception)
            // below does not catch.
            if (((Activity) hostActivity).getString(R.string.c).equals("")) {
                throw new Error("NOTE>> MISSING FACEBOOK CLIENT TOKEN!!!!!!!!! Please add facebookClientToken to string.xml");
            }
            remoteConfigJson = null;

            try {
                // The migrations run before the cache read so the cached response and its version
                // name are in the non-cloud file.
                moveUuidToNonSynced();
                migrateCloudPref("last_cached_version_name_backendmanager", "");
                migrateCloudPref("ServerResponse", null);
                migrateCloudPref("appInitializeJson", null);
                String versionName = Utility.getPreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", "");
                if (versionName.equals(Utility.getVersionName())) {
                    String jsonString = Utility.getPreference("com.taltavik.non_cloud_prefs", "ServerResponse", null);
                    // A missing cached string makes the JSONObject constructor throw, which is
                    // caught and leaves remoteConfigJson null.
                    remoteConfigJson = new JSONObject(jsonString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Default of 15000 ms, overridable by the stored "remote_config_timeout_ms"; an
            // unparsable value keeps the default.
            int timeout = 15000;

            try {
                timeout = Integer.parseInt(Storage.get("remote_config_timeout_ms", "" + 15000));
            } catch (Exception e) {
                System.out.println("Timeout is not valid");
            }

            // Held in an array so the runnable can change the timeout while it runs.
            final long[] timeoutHolder = {timeout};

            remoteConfigExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    long start_time = System.currentTimeMillis();
                    long t = 0;
                    try {
                        // the timer only advances while it is not paused
                        while (t < timeoutHolder[0]) {
                            // -999 from the config means no override; any other value replaces the
                            // limit on each 500 ms tick.
                            long newTimeout = AppInitializeConfig.getInstance().getRemoteConfigTimeout();
                            if (newTimeout != -999) {
                                timeoutHolder[0] = newTimeout;
                            }
                            Thread.sleep(500);
                            // Paused time does not count: with a 15000 ms limit and 4 s paused,
                            // the timeout fires after about 19 s. It fires even after an
                            // interruption.
                            if (!isRcTimerPaused()) t += 500;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    RemoteConfigManager.onRemoteConfigTimeout(start_time);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            RemoteConfigManager.init();
            long a = System.currentTimeMillis();
            AppInitializeConfig.load(false);
            Log.d("ExtensionManager", "App Initialize config " + (System.currentTimeMillis() - a));
        } catch (Exception e) {
            InitTracker.end("AppInitConfig.init", InitTracker.status.failed);
        }

        try {
            if (AppInitializeConfig.getInstance().intentDataLoggingEnabled) {
                try {
                    IntentDataLogger.logIntentData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordCrash(e);
        }
        try {
            if (AppInitializeConfig.getInstance().preloadAdsOnInit) {
                AdManager.preloadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
            recordCrash(e);

        }

        try {
            setupAnrWatchdog();
        } catch (Exception e) {
            e.printStackTrace();
            recordCrash(e);

        }
        try {
            VolumeObserver.start();
        } catch (Exception e) {
            recordCrash(e);
            e.printStackTrace();
        }
        initModules(idsDict);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPermissionConfig();
            }
        }).start();
        country = Utility.getPreference("country", "NA");


        // The timer stays paused until consent is resolved; if consent is already resolved,
        // onConsentGiven resumes it at once.
        setRcTimerPaused(true);
        if (GDPR.isConsentResolved()) {
            onConsentGiven(hostActivity, idsDict);
        }
        // Set even when earlier steps failed, since each failure is caught above.
        initialized = true;
    }

    /**
     * Flushes both analytics stores before notifying listeners; exited is set before the early
     * return, and the list is cleared after dispatch.
     */
    public static void onExit(Object context) {

        RIAnalyticsAgent.onExit();
        RIAnalyticsAgentRoomDBClient.flushEvents();

        EventLogger.logEvent("RI_onExit");
        AdManager.onExit();
        Debug.log("ExtensionManager#onExit()");

        exited = true;
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onExit(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        lifeCycleListeners.clear();
    }

    public static void requestAudioFocus(final AudioFocusListener listener) {
        try {
            // Runs only when audio focus is enabled in the config and the host activity implements
            // the focus change listener; the request result code is passed to the listener.
            if (AppInitializeConfig.getInstance().audioFocusEnabled && hostActivity instanceof AudioManager.OnAudioFocusChangeListener) {
                AudioManager audioManager = (AudioManager) ((Activity) hostActivity).getSystemService(Context.AUDIO_SERVICE);
                int audioFocusRequestResult = audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) hostActivity, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                System.out.println("<<AUDIO>> EXT " + audioFocusRequestResult);
                if (listener != null) listener.onAudioFocusChanged(audioFocusRequestResult);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Logs the focus change to both analytics stores and flushes on focus loss. If
     * lifeCycleListeners is null, the loop's exception is caught, so the updater and observer
     * calls below still run.
     */
    public static void onFocusChanged(boolean hasFocus, String currentActivity, String listenerActivity) {
        PlatformInfoProvider provider = ExtensionManager.platformInfoProvider;
        if (provider != null && !hasFocus)
            provider.onFocusLost();
        Debug.log("ExtensionManager#FocusChanged(" + hasFocus + ") Activity : " + currentActivity);
        try {
            Debug.log("ExtensionManager#onFocusChanged(" + hasFocus + ")");
            DictionaryKeyValue dkv = new DictionaryKeyValue<>();
            dkv.put("hasFocus", hasFocus);
            AnalyticsManager.logEventLocally("onWindowFocusChanged", dkv, false);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("hasFocus", "" + hasFocus);
            map.put("currentActivity", "" + currentActivity);
            map.put("session_num", "" + launchCount);
            // dayNumber may be null if its lookup failed.
            map.put("day_num", dayNumber);
            RIAnalyticsAgent.logEvent("onWindowFocusChangedSynchronous", map, null);

            RIAnalyticsAgentRoomDBClient.logEventOrWait("onWindowFocusChangedSynchronous", map, null, true);
            if (!hasFocus) RIAnalyticsAgent.flush();

            RIAnalyticsAgentRoomDBClient.onWindowFocusChanged(hasFocus);

            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onWindowFocusChanged(hasFocus, listenerActivity);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (hasFocus) {
            if (responseUpdateThread != null) {
                responseUpdateThread.onFocusGained();
            }
        } else {
            if (responseUpdateThread != null) {
                responseUpdateThread.onFocusLost();
            }
        }

        if (performanceObserver != null) performanceObserver.setActive(hasFocus);
    }

    public static void runInitializeSdk() {
        initializeSdk();
    }

    public static void markForeground() {
        // Zero marks that the app is not paused.
        pausedAtMillis = 0L;
        inForeground = true;
    }

    public static boolean isRcTimerPaused() {
        return rcTimerPaused;
    }

    public static void markBackground() {
        pausedAtMillis = System.currentTimeMillis();
        inForeground = false;
    }

    public static Runnable newClearFlagTask() {
        return createClearFlagTask();
    }

    public static void handleIntentAsync(final Intent intent) {
        try {
            // Uses the executor created in onCreate; if that executor has been shut down, the
            // rejection is caught and only printed.
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    cleanupNotifications();
                    logNotificationIntent(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static PerformanceObserver setPerformanceObserver(PerformanceObserver observer) {
        performanceObserver = observer;
        return observer;
    }

    /**
     * The background mark and the analytics and cloud pauses run before the early return; the
     * pause task runs only when listeners exist.
     */
    public static void onPause(Object context) {

        Debug.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        EventLogger.logEvent("RI_onPause");
        markBackground();
        RIAnalyticsAgent.onPause();
        CloudSyncManager.onPause();

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;

        if (AppInitializeConfig.getInstance().pauseTaskEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility.runPauseTask();
                }
            }).start();
        }
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onPause(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public static void requestAudioFocusNow(final AudioFocusListener listener) {
        requestAudioFocus(listener);
    }

    public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 5 reaches the one-shot listener, which is then cleared.
        if (permissionResultListener != null && requestCode == 5) {
            System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
            permissionResultListener.onPermissionResult(requestCode, permissions, grantResults);
            permissionResultListener = null;
        }
        try {
            for (int i = 0; i < permissions.length; i++) {
                // Every permission is logged as granted or denied; an empty result array logs all
                // of them as denied.
                if (grantResults.length == 0 || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionDenied(permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsManager.logPermissionGranted(permissions[i]);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static BackEndManagerResponseUpdateThread getResponseUpdateThread() {
        return responseUpdateThread;
    }

    public static void onResume(Object context) {
        resumeTimeMillis = System.currentTimeMillis();
        Debug.log("ExtensionManager#onResume()");
        EventLogger.logEvent("RI_onResume");
        Locale.setDefault(Locale.ENGLISH);
        markForeground();
        // Restores the activity reference saved by onCreate or initialize.
        hostActivity = activityBackup; //update hostActivity by activity backup
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onResume(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static BackEndManagerResponseUpdateThread setResponseUpdateThread(BackEndManagerResponseUpdateThread responseUpdateThread) {
        ExtensionManager.responseUpdateThread = responseUpdateThread;
        return responseUpdateThread;
    }

    public static void onAppStart() {
        EventLogger.logEvent("RI_onStart");
        Debug.log("ExtensionManager#onStart()");

        Locale.setDefault(Locale.ENGLISH);
        markForeground();

        AppInitializeConfig instance = AppInitializeConfig.getInstance();
        instance.onAppStart(pausedAtMillis);
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStart();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void cleanupNotifications() {
        logScheduledNotifications();
    }

    public static void onAppStop() {
        EventLogger.logEvent("RI_onStop");
        Debug.log("ExtensionManager#onStop()");

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0) return;
        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++) {
                ((LifeCycleEventListener) lifeCycleListeners.get(i)).onStop();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logNotificationIntent(Intent intent) {
        logNotificationClick(intent);
    }

    public static void requestAudioFocusAsync(final AudioFocusListener listener) {
        // Focus requests from the UI or GL thread move to a new thread; other threads call
        // directly.
        if (Utility.isUiThread() || Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requestAudioFocusNow(listener);
                }
            }).start();
        } else {
            requestAudioFocus(listener);
        }
    }

    public static ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    /**
     * Turns notification receipts stored in shared preferences into analytics events, then deletes
     * them. Keys with the "alarm_notification_received_" prefix hold
     * "delay|title|content[|payload]", and keys with the "notification_received_" prefix hold
     * underscore-separated fields. "300|Hi|Body" gives the payload "{}".
     */
    public static void logScheduledNotifications() {
        try {
            HashSet<String> notificationKeyStrings = new HashSet<>();
            SharedPreferences sharedPreferences = Utility.getSharedPreferences();

            Map<String, Object> items = new HashMap<>();
            // Iterates a copy of the preference map, so the removals below do not disturb the
            // loop.
            items.putAll(sharedPreferences.getAll());

            for (Map.Entry<String, Object> entry : items.entrySet()) {
                if (entry != null && entry.getKey() != null) {
                    String key = entry.getKey();
                    if (key.startsWith("alarm_notification_received_")) {
                        // A key is queued for removal before parsing, so a value with too few
                        // fields is dropped without an event.
                        notificationKeyStrings.add(key);

                        String valueString = (String) items.get(key);
                        String[] details = valueString.split("\\|");
                        try {
                            DictionaryKeyValue inParams = new DictionaryKeyValue<>();
                            inParams.put("delay", details[0]);
                            inParams.put("title", details[1]);
                            inParams.put("content", details[2]);
                            if (details.length > 3) {
                                inParams.put("payload", extractPayload(details));
                            } else {
                                inParams.put("payload", "{}");
                            }
                            AnalyticsManager.logEvent("ri_notificationReceived", inParams, false);
                        } catch (Exception ignore) {
                        }
                    }


                    if (key.startsWith("notification_received_")) {
                        notificationKeyStrings.add(key);
                        String[] details = ((String) items.get(key)).split("_");
                        try {
                            DictionaryKeyValue inParams = new DictionaryKeyValue<>();
                            inParams.put("delay", details[0]);
                            inParams.put("title", details[1]);
                            inParams.put("content", details[2]);
                            AnalyticsManager.logEvent("ri_notificationReceived", inParams, false);
                        } catch (Exception ignore) {
                        }

                    }
                }
            }

            // Removal runs after the whole scan, through Storage rather than the SharedPreferences
            // instance that was read.
            for (String key : notificationKeyStrings) {
                try {
                    Storage.remove(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static boolean setKeepScreenOn(boolean b) {
        keepScreenOn = b;
        return b;
    }

    public static void recordCrash(Exception e) {
        if (FirebaseCrashlytics.getInstance() != null) FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static Runnable getScreenFlagRunnable() {
        return screenFlagRunnable;
    }

    /**
     * Synchronized, so only one refetch runs at a time. It waits in 100 ms steps, with no limit,
     * until ads are initialized and the first feedback is ready; waitTime counts those
     * milliseconds. It returns false on a failed request or parse, and true once ad orders are
     * updated, even if the remote config update fails.
     */
    public static synchronized boolean refetchServerFeedback(String requestSource) {
        long waitTime = 0;
        long startTime;
        String response;
        long endTime;
        try {
            while (!AdManager.initialized || !serverResponseReady) {
                waitTime += 100;
                PlatformService.sleep(100);
            }
            startTime = System.currentTimeMillis();
            response = requestRefetchResponse(requestSource);
            endTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // A null response makes this constructor throw, which returns false.
            JSONObject responseJson = new JSONObject(response);
            responseJson.put("response_timestamp", System.currentTimeMillis());
            AdManager.updateAdOrders(responseJson);
            // The ads named in the new orders are dropped only after the refetch event has been
            // logged.
            com.taltavik.platform.ArrayList actionNeededList = AdManager.getAdsToDrop();

            // A successful refetch cancels the scheduled background fetch, since fresh data is now
            // present.
            ServerResponseFetchWorkerTask.cancel((Context) hostActivity);
            try {
                DictionaryKeyValue inparams = new DictionaryKeyValue<>();
                inparams.put("isInternetConnected", Utility.isInternetConnected());
                inparams.put("timeInSec", (endTime - startTime) / 1000f);
                inparams.put("adsToDrop", joinList(actionNeededList));
                inparams.put("waitTime", waitTime);
                inparams.put("requestSource", requestSource);
                if (Utility.isInternetConnected()) {
                    inparams.put("isWiFi", Utility.isWifiConnected());
                }
                if (installTimestamp != null) inparams.put("install_timestamp", installTimestamp);
                AnalyticsManager.logEvent("ri_serverFeedbackRefetch", inparams, false);
                if (responseUpdateThread != null) {
                    // Resets the periodic updater so its next run counts from this refetch.
                    responseUpdateThread.resetTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            for (int i = 0; i < actionNeededList.size(); i++) {
                String adName = (String) actionNeededList.get(i);
                AdManager.dropAd(adName);
            }

            if (AppInitializeConfig.getInstance().isResponseCacheEnabled()) {
                System.out.println("ResponseCache>> Server response cache is enabled");
                cacheServerResponse(responseJson.toString());
            }


            try {
                RemoteConfigManager.update(responseJson, RemoteConfigManager.RemoteConfigState.refetched);

            } catch (Exception e) {
                Debug.log("Error in remote config re-fetching");
                e.printStackTrace();
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Runnable setScreenFlagRunnable(Runnable runnable) {
        screenFlagRunnable = runnable;
        return runnable;
    }

    /**
     * Uses request id 101, separate from the initial fetch's 99, so their failure reasons are kept
     * apart; it returns null on any failure.
     */
    public static String requestRefetchResponse(String requestSource) {
        // Same request as fetchServerFeedback, marked as a refetch
        try {
            String url = "https://backend.example/BackendManager/BackendManager.php";
            DictionaryKeyValue p = Utility.getRequestParams(true);
            p.put("isRequestForRefetch", "true");
            p.put("requestSource", requestSource);
            String params = Utility.toQueryString(p);
            String responseString = Utility.sendRequest(url, params, "POST", 101);
            if (responseString == null) {
                try {
                    DictionaryKeyValue inparams = new DictionaryKeyValue<>();
                    DictionaryKeyValue param = Utility.getRequestErrors();
                    if (param != null && param.containsKey(101)) {
                        inparams.put("reason", param.get(101));
                    }
                    inparams.put("isInternetConnected", Utility.isInternetConnected());
                    inparams.put("requestSource", requestSource);
                    if (installTimestamp != null) inparams.put("install_timestamp", installTimestamp);
                    AnalyticsManager.logEvent("ri_serverFeedbackRefetchFailed", inparams, false);
                } catch (Exception ignored) {
                }
                return null;
            }
            return responseString;
        } catch (Exception e) {
            return null;
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Saves the response together with the current version name; readers accept the cache only
     * when that name still matches.
     */
    public static void cacheServerResponse(String responseStr) {
        if (AppInitializeConfig.getInstance().isResponseCacheEnabled()) {
            // store the current version name to validate the cache on the next request
            Utility.savePreference("com.taltavik.non_cloud_prefs", "ServerResponse", responseStr);
            Utility.savePreference("com.taltavik.non_cloud_prefs", "last_cached_version_name_backendmanager", Utility.getVersionName());
        }
    }

    /**
     * The set is created on demand because this may be called before initialize.
     */
    public static void addLowercaseKey(String lowercaseKey) {
        if (lowercaseKeySet == null) lowercaseKeySet = new HashSet<>();
        lowercaseKey = lowercaseKey.toLowerCase(Locale.ENGLISH);
        lowercaseKeySet.add(lowercaseKey);
    }

    public static void setAnrListener(ANRWatchDogListener anrListener) {
        ExtensionManager.anrListener = anrListener;
        ExtensionManager.anrInterceptListener = anrListener;
    }

    /**
     * Resets the counters and storageSizes, walks the app's data directory (the parent of the
     * files directory), then logs the sizes in megabytes. The reset must come first because
     * computeDirectorySize accumulates into these fields.
     */
    public static void analyseStorage(Context context) {
        long start = System.currentTimeMillis();
        storageSizes = new DictionaryKeyValueTyped<>();
        dynamicIapBytes = 0;
        filesBytes = 0;
        sharedPrefsBytes = 0;
        otherSizeBytes = 0;
        long totalBytes = computeDirectorySize(context.getFilesDir().getParentFile());
        Log.d("storageAnalyserResult", "App uses " + totalBytes + " total bytes Calculated in " + (System.currentTimeMillis() - start) + " MS");
        DictionaryKeyValue params = new DictionaryKeyValue<>();
        params.put("totalSizeMB", formatSizeMb(totalBytes));

        addSharedPrefsSizes(params, storageSizes);
        addStorageCounts(params, storageSizes);
        params.put("dynamiciap", formatSizeMb(dynamicIapBytes));

        Log.d("storageAnalyserResult", params.toString());
        AnalyticsManager.logEvent("ri_app_storage_info", params, false);
    }

    public static void setConsentListener(ConsentListener consentListener) {
        ExtensionManager.consentListener = consentListener;
    }

    /**
     * Recursive byte total. A directory whose path ends in a tracked suffix sets the matching
     * field, and a later match overwrites an earlier one. Tracked files are stored by bare name,
     * so equal names in different directories overwrite each other.
     */
    public static long computeDirectorySize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            final String path = file.getPath();

            if (file.isDirectory()) {
                long dirSize = computeDirectorySize(file);
                length += dirSize;

                if (path.endsWith("/shared_prefs")) {
                    sharedPrefsBytes = dirSize;
                }

                if (path.endsWith("/app_dynamiciap")) {
                    dynamicIapBytes = dirSize;
                }

                if (path.endsWith("/files")) {
                    filesBytes = dirSize;
                }

                if (path.endsWith("/assets_bundles") || path.endsWith("/assets_bundles_extracted")) {
                    storageSizes.put(file.getName(), dirSize);
                }
            } else {
                length += file.length();
                String name = file.getName();
                if (name.contains("com.taltavik")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("_remote_config_")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("_ri_remote_config_")) {
                    storageSizes.put(name, file.length());
                } else if (name.contains("analyticsReport_cached")) {
                    storageSizes.put(name, file.length());
                }

            }
        }

        if (directory.isDirectory()) {
            if (Debug.enabled) {
                Log.d("storageAnalyser", directory.getAbsolutePath() + " uses " + length + " bytes");
            }
        }

        return length;
    }

    public static void setCountry(String cCountry) {
        // Null or empty values are ignored, keeping the previous country.
        if (cCountry != null && !cCountry.equalsIgnoreCase("")) {
            country = cCountry;
            Storage.save("country", cCountry);
        }

    }

    /**
     * Converts bytes to megabytes with three decimals: 1572864 gives "1.500", and 500 bytes gives
     * "0.000", which becomes "0".
     */
    public static String formatSizeMb(long bytes) {
        DecimalFormat format = new DecimalFormat("#0.000");
        float size = (float) bytes / (1024 * 1024);

        // Format the size as a string
        String sizeString = format.format(size);

        // Check if the size is zero
        if (sizeString.equals("0.000")) {
            sizeString = "0";
        }

        return sizeString;
    }

    public static void detectFireTv() {
        // matches tests the whole model string, so only an exact "AFTN" counts, unless the
        // platform feature is present.
        isFireTv = Build.MODEL.matches("AFTN") || ((Context) hostActivity).getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }

    public static void computeDaysSinceInstall() {
        // With no stored install time, the current time is used, giving 0 days. Integer division
        // floors, so 36 hours since install gives 1.
        long install_timestamp = Long.parseLong(Utility.getPreference("com.taltavik.non_cloud_prefs", "install_timestamp", "" + System.currentTimeMillis()));
        daysSinceInstall = (int) ((System.currentTimeMillis() - install_timestamp) / (24 * 3600 * 1000));
    }

    public static void setDebugMode(boolean debugMode) {
        ExtensionManager.debugMode = debugMode;
    }

    /**
     * Blocks touches on the window when the config enables it. When the timeout is positive, the
     * same reusable runnable is posted to clear the block, so disableScreenFlag can cancel that
     * exact post.
     */
    public static void enableScreenFlag() {
        if (!AppInitializeConfig.getInstance().isTouchBlockEnabled()) {
            return;
        }

        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    keepScreenOn = true;
                    ((Activity) hostActivity).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );

                    // the flag is cleared automatically after the configured delay
                    long screenFlagTimeAsap = AppInitializeConfig.getInstance().getTouchBlockTimeout();
                    if (screenFlagTimeAsap > 0) {
                        if (screenFlagRunnable == null)
                            screenFlagRunnable = createClearFlagTask();
                        getMainHandler().postDelayed(screenFlagRunnable, screenFlagTimeAsap);
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    public static void setInstallSource(String installSource) {
        ExtensionManager.installSource = installSource;
    }

    /**
     * Clears the block immediately and cancels any pending timed release.
     */
    public static void disableScreenFlag() {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    keepScreenOn = false;
                    ((Activity) hostActivity).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    );

                    if (screenFlagRunnable != null) {
                        getMainHandler().removeCallbacks(screenFlagRunnable);
                    }
                } catch (Exception ignored) {
                }
            }
        });

    }

    public static void setCurrentIntent(Intent intent) {
        currentIntent = intent;
    }

    public static boolean isKnownKey(String key) {
        // Reserved keys count as known before the case-insensitive lookup.
        if (Utility.isReservedKey(key)) return true;
        if (lowercaseKeySet != null) {
            return lowercaseKeySet.contains(key.toLowerCase(Locale.ENGLISH));
        } else return false;
    }

    /**
     * Each set also logs the id as an analytics event.
     */
    public static void setNotificationId(String notificationId) {
        ExtensionManager.notificationId = notificationId;
        DictionaryKeyValue dkv = new DictionaryKeyValue<>();
        dkv.put("notification_id", ExtensionManager.notificationId);
        AnalyticsManager.logEvent("firebase_notification_id_initialized", dkv, false);
    }

    public static String getStatusText() {
        return statusText;
    }

    public static void setRcTimerPaused(boolean rcTimerPaused) {
        System.out.println("RC timer paused: " + rcTimerPaused);
        ExtensionManager.rcTimerPaused = rcTimerPaused;
    }

    /**
     * Joins with commas and no trailing separator: ["a","b"] gives "a,b", and an empty list gives
     * "".
     */
    public static String joinList(com.taltavik.platform.ArrayList list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append((String) list.get(i));
            if (i < list.size() - 1) builder.append(",");
        }
        return builder.toString();
    }

    public static void setCampaignReferrer(String pref) {
        campaignReferrer = pref;
    }
}
