/*
 * Fans analytics events out to Flurry, Firebase, Facebook AppEvents, AppsFlyer, PlayFab and
 * RIAnalyticsAgent from static state that all callers share. onCreate calls reset, which makes a
 * fresh single-thread executor and pending buffer and stamps initTime. Until init sets
 * initialized, queueEvent holds events in pendingEvents, keyed by name, for the configured pending
 * timeout. Once init has run, or the timeout has passed, each event becomes an executor task: the
 * task first flushes the buffer, then hands the event through dispatchEvent to logEventSync.
 * logEventSync fixes the name, adds session params, drops skipped names and sends the params to
 * each tracker in its own try, so one failing tracker does not stop the rest.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.taltavik.riextensions.AgeConsentPolicy;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.playfab.PlayFabAnalyticsUtility;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.LinkedDictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Read by init when it builds Flurry's consent and when it decides whether to start the
     * session and enable Firebase collection; onConsentGiven overwrites it before calling init.
     */
    public static boolean consentGiven = true;
    /**
     * Set at the end of init's main try or in its catch. The early return when no Flurry key is
     * configured leaves it false, so events keep buffering until the pending timeout. reset clears
     * it.
     */
    public static boolean initialized;
    /**
     * Stamped by reset. Zero means reset has not run or the pending window has already closed, and
     * in either case events are not buffered.
     */
    public static long initTime;
    public static AppEventsLogger facebookLogger;
    public static FirebaseAnalytics firebaseAnalytics;
    public static boolean firebasePropertiesEnabled = true;

    /**
     * Guards RemoteDataManager.instance between init's replay of properties and logProperty's
     * fallback write.
     */
    public static final Object lock = new Object();
    public static boolean debugLogging = false;
    /**
     * Time of the last on-screen event toast; logEventSync sleeps until 3000 ms have passed since
     * then.
     */
    public static long lastLogTime = 0;
    public static ArrayList<String> skippedEvents;
    /**
     * Created by reset with a single thread, so queued events are logged one at a time in queue
     * order. It is null after shutdownExecutor until the next reset.
     */
    public static ExecutorService eventExecutor;
    /**
     * Keyed by event name, each holding the event's params and timed flag, so a second pending
     * event with the same name replaces the first one's.
     */
    public static LinkedDictionaryKeyValue pendingEvents;

    /**
     * Writes into the caller's dictionary and replaces any existing session_num or day_num.
     * session_num is stored as a string, day_num as the value of dayNumber itself.
     */
    public static void addSessionParams(DictionaryKeyValue params) {
        params.put("session_num", ExtensionManager.launchCount + "");
        params.put("day_num", ExtensionManager.dayNumber);
    }

    public static void debugLog(String message) {
        if (debugLogging)
            System.out.println("AnalyticsManager>> " + message);
    }

    public static void endSession() {
        Debug.log("Analytics Manager endSession");
        try {
            FlurryAgent.onEndSession((Context) ExtensionManager.hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects reset to have run first. It loads the skip list, then, if a Flurry key is
     * configured, starts Flurry and Firebase, replays remote properties, starts the other
     * trackers, sets initialized and queues the session-start events.
     */
    public static void init() {
        // Rebuilt on every call, so a repeated init replaces the skip list with the names from the
        // current config.
        skippedEvents = new ArrayList<>();
        try {
            JSONArray skippedNames = AppInitializeConfig.getInstance().skippedEventNames;
            if (skippedEvents != null)
                for (int i = 0; i < skippedNames.length(); i++)
                    skippedEvents.add(skippedNames.getString(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Debug.log("Analytics Manager init");

        lastLogTime = 0;
        // Without a Flurry key nothing else is set up and initialized stays false.
        if (ExtensionManager.idsDict.get("flurry_key") == null) {
            Debug.log("flurry not found");
            return;
        }


        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance((Context) ExtensionManager.hostActivity);
            Debug.log("FIreBase  " + firebaseAnalytics.hashCode());
            Map<String, String> iapMap = new HashMap<>();
            iapMap.put("IAB", "iabString");
            // Flurry is built with consentGiven as its consent flag before either session check
            // below runs.
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withConsent(new FlurryConsent(consentGiven, iapMap))
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build((Context) ExtensionManager.hostActivity, (String) ExtensionManager.idsDict.get("flurry_key"));

            if (AgeConsentPolicy.obtainInstance().hasConsentRecorded()) {
                FlurryAgent.setAge(AgeConsentPolicy.obtainInstance().getStoredAge());
            }

            FlurryAgent.setUserId(Utility.getUserId());


            // This check and the consentGiven check below both set Firebase collection; the later
            // one runs last, so its result is the one that stands.
            if ((AgeConsentPolicy.obtainInstance().hasConsentRecorded() && GDPR.consentRequired) || AgeConsentPolicy.obtainInstance().dialogDismissed) {
                startSession();
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }


            if (consentGiven) {
                startSession();
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }

            try {
                //Log all properties
                RemoteConfigManager.init();
                // Replays properties that logProperty stored while Firebase was missing. The lock
                // is held the whole time, and logProperty's own synchronized block can re-enter it
                // because Java monitors are reentrant.
                synchronized (lock) {
                    Object[] keys = RemoteDataManager.instance.keys();
                    for (Object key : keys) {
                        logProperty((String) key, (String) RemoteDataManager.instance.get(key));
                    }
                }
                if (debugLogging) {
                    Utility.showToast("FlurryKey = " + ExtensionManager.idsDict.get("flurry_key"), 4000);
                    AnalyticsManager.debugLog("FlurryKey=" + ExtensionManager.idsDict.get("flurry_key"));
                }
            } catch (Exception e) {
                Debug.log("Failed To initialze Remote config.");
                e.printStackTrace();
            }

            // Each remaining tracker starts inside its own empty catch, so one failure neither
            // stops the others nor keeps initialized from being set.
            try {
                facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.hostActivity);
            } catch (Exception e) {
            }
            try {
                AppsFlyerAnalytics.init();
            } catch (Exception e) {
            }
            try {
                PlayFabAnalyticsUtility.init();
            } catch (Exception e) {
            }
            try {
                RIAnalyticsAgent.init();
            } catch (Exception e) {
            }
            // Set before the session events below, so logRiEvent hands them straight to the
            // executor instead of buffering them.
            initialized = true;

            try {
                //Log Session Start Event
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("osVersion", Utility.getOsVersion());
                params.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
                logRiEvent("ri_session_start", params, false);

                DictionaryKeyValue params2 = new DictionaryKeyValue();
                params2.put("version", Utility.getAppVersion());
                logRiEvent("ri_extension_version", params2, false);
            } catch (Exception e) {
            }
            InitTracker.end("Analytics", InitTracker.status.success);
        } catch (Exception e) {
            // Even on failure initialized is set, so later events stop buffering and go to
            // whichever trackers did start.
            initialized = true;
            InitTracker.end("Analytics", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * shutdownNow discards the old executor's unrun tasks. A new pending window then opens: fresh
     * executor and buffer, initTime set to now, initialized cleared.
     */
    public static void reset() {
        debugLogging = false;
        try {
            shutdownExecutor();
            RIAnalyticsAgent.reset();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        eventExecutor = Executors.newSingleThreadExecutor();
        pendingEvents = new LinkedDictionaryKeyValue();
        initTime = System.currentTimeMillis();
        initialized = false;
    }

    /**
     * A new activity: the executor and the buffer of events are made anew.
     */
    public static void onCreate() {
        reset();
    }

    /**
     * Once the consent question is settled: the trackers start with the answer.
     */
    public static void onConsentGiven() {
        setConsentGiven(ExtensionManager.consentGiven);
        init();
    }

    /**
     * logCustomEvent, trackEvent and sendEvent all forward to logEvent, so they share its
     * buffering and queueing.
     */
    public static void logCustomEvent(String event, DictionaryKeyValue params, boolean timed) {
        logEvent(event, params, timed);
    }

    public static void trackEvent(String event, DictionaryKeyValue params, boolean timed) {
        logEvent(event, params, timed);
    }

    public static void sendEvent(String event, DictionaryKeyValue params, boolean timed) {
        logEvent(event, params, timed);
    }

    /**
     * A critical event is uploaded as soon as it is stored (see AppInitializeConfig.criticalEventNames).
     */
    public static boolean isCriticalEvent(String eventName) {
        JSONArray names = AppInitializeConfig.getInstance().criticalEventNames;
        // The null check sits in the loop condition, so with no configured list the loop never
        // runs and false is returned.
        for (int i = 0; names != null && i < names.length(); i++) {
            if (eventName.equals(names.optString(i))) return true;
        }
        return false;
    }

    public static void logPermissionRequested(String permission) {
        logPermissionEvent("ri_permission_requested", permission);
    }

    public static void logPermissionGranted(String permission) {
        logPermissionEvent("ri_permission_granted", permission);
    }

    public static void logPermissionDenied(String permission) {
        logPermissionEvent("ri_permission_denied", permission);
    }

    public static void logPermissionEvent(String event, String permission) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("permission", permission);
        logEvent(event, params, false);
    }

    /**
     * Logs to the RI agent only (no third-party tracker), at once, with the session params.
     */
    public static void logEventLocally(String event, DictionaryKeyValue params, boolean timed) {
        // Unlike logEventSync, this bypasses the executor, the _ri suffix rule and the skip list.
        // It replaces single spaces only and leaves the caller's params untouched, because the
        // session values go into the copy.
        Map<String, String> riParams = new HashMap<>();
        if (params != null) {
            Object[] keys = params.keys();
            for (int i = 0; i < keys.length; i++) {
                riParams.put(("" + keys[i]).replaceAll(" ", "_"), ("" + params.get(keys[i])).replaceAll(" ", "_"));
            }
        }
        riParams.put("session_num", ExtensionManager.launchCount + "");
        riParams.put("day_num", "" + ExtensionManager.dayNumber);
        try {
            RIAnalyticsAgent.logEvent(event, riParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logPendingEvents() {
        flushPendingEvents();
    }

    public static void flushPendingEvents() {
        // Runs at the start of every executor task. After the first full flush pendingEvents is
        // null, so later calls return at once.
        if (pendingEvents == null || pendingEvents.size() == 0) return;
        try {
            for (Object key : pendingEvents.keys()) {
                Object[] pending = (Object[]) pendingEvents.get(key.toString());
                // Each buffered event goes back through logEvent, which, with initialized true,
                // queues it as a new task behind the current one. Buffered events are therefore
                // logged after the event that triggered the flush.
                logEvent(key.toString(), (DictionaryKeyValue) pending[0], (Boolean) pending[1]);
            }
            pendingEvents.clear();
            pendingEvents = null;
        } catch (Exception e) {
        }
    }

    /**
     * Queue an event. It can be logged immediately if init is done.
     * Else it will be pooled until init is done or a timeout reaches.
     * CAUTION: If Event is modified in a loop every time logEvent is called, it might result in wrong value being logged.
     */
    public static void logEvent(String event, DictionaryKeyValue params, boolean timed) {
        queueEvent(event, params, timed, false);
    }

    public static void queueEvent(final String event, final DictionaryKeyValue params, final boolean timed, final boolean async) {
        try {
            if (!initialized) {
                // E.g. with a pending timeout of 5000 ms, an event 2000 ms after reset is
                // buffered, replacing any buffered event of the same name. An event at 6000 ms
                // closes the window, discards the buffer and goes to the executor.
                if (initTime != 0 && (System.currentTimeMillis() - initTime < AppInitializeConfig.getInstance().getPendingTimeout())) {
                    pendingEvents.put(event, new Object[]{params, timed});
                    return;
                } else {
                    initTime = 0;
                    pendingEvents = null;
                }
            }
            // eventExecutor must exist here, so reset has to run before any event is queued;
            // otherwise the exception lands in the empty catch.
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    logPendingEvents();
                    dispatchEvent(event, params, timed, async);
                }
            });
        } catch (Exception e) {
        }
    }

    public static void logEventDirect(String event, DictionaryKeyValue params, boolean timed) {
        logEventSync(event, params, timed);
    }

    public static void logEventSync(final String event, DictionaryKeyValue params, boolean timed) {
        debugLog("----start-----");
        Map<String, String> flurryParams = new HashMap<>();
        Map<String, String> riParams = new HashMap<>();
        String eventName = event;
        try {

            // E.g. level_up becomes level_up_ri, while ri_session_start, sv_x and boss_ri keep
            // their names.
            if (!eventName.startsWith("ri_") && !eventName.startsWith("sv_") && !eventName.endsWith("_ri")) {
                eventName = eventName + "_ri";
            }

            debugLog("event: " + eventName);
            if (skippedEvents != null && skippedEvents.contains(eventName)) {
                debugLog("skipping event: " + eventName);
                return;
            }

            if (params != null) {
                // Session params are added to the caller's own dictionary only when it has at most
                // 8 entries, so only then do the Flurry-map trackers and Firebase receive them.
                // E.g. 8 entries grow to 10, while 9 stay 9. The RI copy always gets them.
                if (params.size() <= 8)
                    addSessionParams(params);

                DictionaryKeyValue riParamsObj = new DictionaryKeyValue();
                riParamsObj.putAll(params);
                addSessionParams(riParamsObj);


                Object[] keys = params.keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i].toString().replaceAll(" ", "_");
                    String value = params.get(keys[i]).toString().replaceAll(" ", "_");
                    flurryParams.put(key, value);

                    if (debugLogging)
                        debugLog(key + " " + value);
                }

                keys = riParamsObj.keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i].toString().replaceAll(" ", "_");
                    String value = riParamsObj.get(keys[i]).toString().replaceAll(" ", "_");
                    riParams.put(key, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (debugLogging || AppInitializeConfig.getInstance().isVerboseLogging()) {
                long freeRunTime = System.currentTimeMillis();
                // Sleeps in 1000 ms steps until 3000 ms have passed since the previous toast.
                // Queued events run on the single executor thread, so this delays every event
                // queued behind this one.
                while (freeRunTime - lastLogTime < 3000) {
                    Utility.sleep(1000);
                    freeRunTime = System.currentTimeMillis();
                }
                lastLogTime = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + eventName + ", Params: " + flurryParams.toString(), 3000);
            }


            try {
                AppsFlyerAnalytics.logEvent(eventName, flurryParams);
            } catch (Exception e) {
            }
            try {
                FlurryAgent.logEvent(eventName, flurryParams, timed);
            } catch (Exception e) {
            }
            try {
                PlayFabAnalyticsUtility.logEvent(eventName, flurryParams);
            } catch (Exception e) {
            }
            try {
                RIAnalyticsAgent.logEvent(eventName, riParams);
            } catch (Exception e) {
            }
            // Firebase and Facebook get the raw params with each run of whitespace turned into one
            // underscore, while flurryParams replaced each space singly. E.g. "a  b" becomes a_b
            // here but a__b there.
            Bundle bundle = new Bundle();
            Object[] keys = params != null ? params.keys() : new Object[0];
            try {
                for (int i = 0; i < keys.length; i++) {
                    bundle.putString(("" + keys[i]).replaceAll("\\s+", "_"), ("" + params.get(keys[i])).replaceAll("\\s+", "_"));
                }
                firebaseAnalytics.logEvent(eventName, bundle);
            } catch (Exception e) {
                Debug.log("Error Logging FireBaseEvent");
                e.printStackTrace();
            }
            try {
                if (facebookLogger != null)
                    facebookLogger.logEvent(eventName, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        debugLog("----end----");
    }

    public static void logRiEvent(String event, DictionaryKeyValue params, boolean timed) {
        // Adds the ri_ prefix unless it is already present, which also stops logEventSync from
        // appending _ri.
        queueEvent(event = event.startsWith("ri_") ? event : "ri_" + event, params, timed, false);
    }

    public static void submitTask(Runnable task) {
        // Runs the task on the same single thread as events, so it is ordered with them.
        eventExecutor.submit(task);
    }

    public static void logPaymentEvent(String pName, String pID, int quantity, double pPrice, String currency, String paymentStatus, DictionaryKeyValue queryParams) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        Map<String, String> params = new HashMap<String, String>();
        // With null queryParams no payment is logged at all.
        if (queryParams != null) {
            //Flurry
            Object[] keys = queryParams.keys();
            // Only warns; every param is still passed to Flurry.
            if (keys.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (int i = 0; i < keys.length; i++) {
                params.put(keys[i].toString(), queryParams.get(keys[i]).toString());
                Debug.log(keys[i] + " --> " + queryParams.get(keys[i]));

            }


            try {
                FlurryAgent.logPayment(pName, pID, quantity, pPrice, currency, paymentStatus, params);
            } catch (Exception e) {
                Debug.log("Error logging payment Event");
            }
        }
    }

    public static void dispatchEvent(final String eventName, final DictionaryKeyValue params, final boolean timed, boolean async) {
        // The async path logs on a new thread outside the executor's ordering, so it can overlap
        // other events. Every caller of queueEvent shown here passes false.
        if (async) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logEventDirect(eventName, params, timed);
                }
            }).start();
        } else {
            logEventSync(eventName, params, timed);
        }
    }

    public static void noOp(String msg) {
    }

    /**
     * Each top-level key is an event name whose value must be an object of string params, and each
     * event is sent as an sv_ event through the queue.
     */
    public static void logEventsFromJson(JSONObject eventsFromJson) {
        if (eventsFromJson != null) {
            try {
                JSONArray eventNames = eventsFromJson.names();//each event
                for (int i = 0; i < eventNames.length(); i++) {
                    String eventName = eventNames.getString(i);
                    if (eventName != null && !eventName.isEmpty()) {
                        DictionaryKeyValue params = new DictionaryKeyValue();
                        JSONObject param = eventsFromJson.getJSONObject(eventName);
                        JSONArray paramKeys = param.names(); //each param
                        for (int j = 0; j < paramKeys.length(); j++) {
                            String paramKey = paramKeys.getString(j);
                            if (paramKey != null && !paramKey.isEmpty())
                                params.put(paramKey, param.getString(paramKey));
                        }
                        AnalyticsManager.logSvEvent(eventName, params, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logSvEvent(String event, final DictionaryKeyValue params, final boolean timed) {
        // Adds the sv_ prefix unless it is already present; the prefix also stops logEventSync
        // from appending _ri.
        queueEvent(event = event.startsWith("sv_") ? event : "sv_" + event, params, timed, false);
    }

    public static void logProperty(String key, String value) {
        // Before Firebase exists, or while properties are disabled, the value is kept in
        // RemoteDataManager under the lock, and init later replays those entries.
        if (firebaseAnalytics != null && firebasePropertiesEnabled) {
            Log.d("FirebaseProperty", "Logging property = " + key + " with value " + value);
            firebaseAnalytics.setUserProperty(key, value);
        } else {
            synchronized (lock) {
                RemoteDataManager.instance.put(key, value);
            }
        }
    }

    public static void setConsentGiven(boolean consentGiven1) {
        consentGiven = consentGiven1;
    }

    public static void setDebugLogging(boolean enabled) {
        debugLogging = enabled;
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones. Nulling the field means
     * queueEvent cannot queue anything until the next reset.
     */
    public static void shutdownExecutor() {
        if (eventExecutor != null) {
            eventExecutor.shutdownNow();
            eventExecutor = null;
        }
    }

    public static void startSession() {
        Debug.log("Analytics Manager startSession");
        try {
            FlurryAgent.onStartSession((Context) ExtensionManager.hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
