/*
 * Handles notifications delivered in the server feedback and the Firebase push token.
 * fetchNotificationsAsync runs fetchNotificationsFromServer on a background thread, which waits
 * for ExtensionManager.serverFeedbackJson and then checks its "notification" and "dialog" objects
 * with isValid. A valid notification is matched by signature against the copy kept in Storage, and
 * processNotification runs its "actions" array unless it has expired or used up its launch count.
 * Each action shows a dialog, opens a URL, exits or plays a promo animation. The token is fetched
 * through initFirebase or setPushEnabled, then saved and, when the remote config allows, sent to
 * AppsFlyer for uninstall tracking.
 */
package com.taltavik.riextensions.pushmessage;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {



    /**
     * When set, "exit" actions call this instead of finishing the host activity.
     */
    public static PushMessageExitListener exitListener;
    /**
     * Holds the most recent fetch thread, so that a new fetch can interrupt one that is still
     * running.
     */
    public static Thread thread;
    public static PushMessageListener listener;

    /**
     * Each call interrupts a fetch thread that is still alive and then starts a new one;
     * exceptions from the fetch are printed, not rethrown.
     */
    public static void fetchNotificationsAsync(){
        try {
            if (thread != null)
                if (thread.isAlive())
                    thread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchNotificationsFromServer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public static void clearStoredData(String key){
        try {
            Utility.removePreference(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Catching NoClassDefFoundError lets a build without the Firebase classes carry on after
     * logging, instead of crashing.
     */
    public static void initFirebase() {
        try {
            Debug.log("Connecting to FCM");
            fetchToken();
        } catch (NoClassDefFoundError e) {
            Debug.log("Firebase is not implemented for this project");
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        Debug.log("PushMessageManager >>> " + msg);
    }

    /**
     * A missing "type" leaves "Unknown", so the action is only logged. For example
     * {"type":"url","url":"...","thread":"ui"} opens on the UI thread, and without "thread" it
     * opens on the calling thread. isShowPromoListener only gates promo_anim actions.
     */
    public static void performAction(final JSONObject action, final boolean isShowPromoListener) {
        log("doAction(" + action + ")");

        String type = "Unknown";
        try {
            type = action.getString("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the url branch reads this flag; the other types ignore "thread".
        boolean onUIThread = false;

        try {
            if (action.has("thread"))
                onUIThread = action.getString("thread").equals("ui");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (type.equals("dialogbox")) {
            try {
                DialogboxManager.showDialogbox(action.getJSONObject("dialogbox"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("url")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        openUrl(action.getString("url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            if (onUIThread) Utility.runOnUiThread(runnable);
            else runnable.run();

        } else if (type.equals("exit")) {
            log("inside exit");
            // The exit listener fully replaces the default behaviour; without it, finishing the
            // host activity is posted to the UI thread.
            if (exitListener != null) {
                log("ExitListener NOT NULL");
                exitListener.onExit();
            } else {
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            log("ExitListener NULL");
                            ((Activity) ExtensionManager.hostActivity).finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (type.equals("promo_anim")) {
            // A promo_anim action is dropped without any log when isShowPromoListener is false.
            if (isShowPromoListener){
                try {
                    PromoAnimationManager.showPromoAnimation(action);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else log("Unknown action type : " + type);


    }

    /**
     * Actions run in array order; an element that is not a JSON object is printed and skipped, and
     * the rest still run.
     */
    public static void performActions(JSONArray actions, boolean isShowPromoListener) {
        log("doActions(" + actions + ")");
        for (int i = 0; i < actions.length(); i++) {
            try {
                performAction(actions.getJSONObject(i), isShowPromoListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getStoredNotification() {
        return Utility.getPreference("notification", null);
    }

    /**
     * Uses the given JSON string, or the stored notification when notf is null. It returns the
     * literal string "null" when nothing is stored, the JSON does not parse or it has no
     * signature.
     */
    public static String getSignature(String notf) {
        try {
            JSONObject json;
            if (notf == null) {
                String n = getStoredNotification();
                if (n == null)
                    return "null";
                json = new JSONObject(n);
            } else
                json = new JSONObject(notf);

            return json.getString("signature");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }


    /**
     * The loop below checks up to 30 times, one second apart, so the fetch gives up after roughly
     * 30 seconds without feedback.
     */
    public static void fetchNotificationsFromServer() {
        // wait for the server feedback, one second per step
        long timeOutCounter = 30;
        while (ExtensionManager.serverFeedbackJson == null && timeOutCounter > 0) {
            timeOutCounter -= 1;
            Utility.sleep(1000);
        }
        InitTracker.start("getNotifFromServer");
        // With no feedback, the notification and dialog steps are skipped, but
        // PromoAnimationManager is still told and the tracker still ends.
        if (ExtensionManager.serverFeedbackJson == null) log("Failed to get ad orders from server");
        if (ExtensionManager.serverFeedbackJson != null) {
            try {
                // status becomes true only when a "notification" object was read, and it is passed
                // on as isShowPromoListener.
                boolean status = false;
                JSONObject notificationJson = null;
                if (ExtensionManager.serverFeedbackJson.has("notification")) {
                    try {
                        notificationJson = ExtensionManager.serverFeedbackJson.getJSONObject("notification");
                        status = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // isValid returns false for null, so a feedback without "notification" does
                // nothing here.
                if (isValid(notificationJson)) {
                    log("Received notification via SERVER");
                    receivedNewNotification(notificationJson, status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog has its own try block, so a failure while handling the notification does
            // not stop it.
            try {
                JSONObject dialogJson = null;
                if (ExtensionManager.serverFeedbackJson.has("dialog")) {
                    dialogJson = ExtensionManager.serverFeedbackJson.getJSONObject("dialog");
                }

                if (isValid(dialogJson)) {
                    log("Has Dialog to process");
                    DialogboxManager.processDialog(dialogJson);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            PromoAnimationManager.onNotificationsFetched();
            // The tracker reports success only when onNotificationsFetched returns without
            // throwing.
            InitTracker.end("getNotifFromServer", InitTracker.status.success);
        } catch (Exception e)
        {
            InitTracker.end("getNotifFromServer", InitTracker.status.failed);
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous: a failed task is only logged and nothing is saved. On success the notification
     * id is set at once in the callback, while saving and the AppsFlyer update run on a new
     * thread.
     */
    public static void fetchToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                if (!task.isSuccessful()) {

                    Debug.log("Token FAILED : " + task.getException());
                    return;

                }

                final String token = task.getResult();

                ExtensionManager.setNotificationId(token);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Storage.save(NOTIFICATION_TOKEN_KEY, token);
                        Debug.log("Token Obtained : " + token);

                        try {
                            // The uninstall token goes to AppsFlyer only when the remote config
                            // flag is on; errors are printed.
                            if (AppInitializeConfig.getInstance().appsFlyerUninstallTrackingEnabled)
                                AppsFlyerLib.getInstance().updateServerUninstallToken((Context) ExtensionManager.hostActivity, token);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

            }
        });
    }

    /**
     * The result is based on the count before it is decremented. For example, a count of 1 with
     * update saves 0 and returns false, so this launch still runs, while a later check sees 0 and
     * returns true. A missing or non-numeric value returns true.
     */
    public static boolean isLaunchCountExhausted(JSONObject json, String key, boolean update) {
        try {
            boolean res;

            int count = Integer.parseInt(json.getString("maximum_launch_count"));
            if (update) {
                // This also changes the caller's JSONObject in place, not only the saved copy.
                json.put("maximum_launch_count", count - 1);
                Utility.savePreference(key, json.toString());
            }

            if (count > 0) res = false;
            else res = true;
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * expire_on_time is epoch milliseconds compared with System.currentTimeMillis(); the test is
     * strictly greater, so a time equal to now is not yet expired. Expired data is cleared only
     * when update is true, but a value that fails to parse clears the key in every case and
     * returns true.
     */
    public static boolean isExpired(JSONObject json, String key, boolean update) {
        try {
            long expireOnTime = Long.parseLong(json.getString("expire_on_time"));
            boolean res;
            if (System.currentTimeMillis() > expireOnTime) res = true;
            else res = false;

            if (res && update) {
                clearStoredData(key);
            }

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            clearStoredData(key);
        }
        return true;
    }

    public static void notifyListener(DictionaryKeyValue extraParams) {
        try {

            if (listener != null) listener.onPushMessage(extraParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both checks are evaluated before the if, so each runs and applies its update every time.
     */
    public static void processNotification(JSONObject json, boolean isShowPromoListener) {
        boolean count = isExpired(json, NOTIFICATION_KEY, true);
        boolean time = isLaunchCountExhausted(json, NOTIFICATION_KEY, true);
        if (!count && !time) {
            try {
                JSONArray actions = json.getJSONArray("actions");
                performActions(actions, isShowPromoListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void receivedNewNotification(JSONObject notificationJson, boolean isShowPromoListener) {
        log("receivedNewNotification(" + notificationJson + ")");

        try {
            log("isAppInForeground : " + ExtensionManager.inForeground);


            JSONObject storedJson = null;
            try {
                // A stored notification with the same signature (ignoring case) is processed in
                // place of the incoming one and isNewNotification is cleared. A different
                // signature removes the stored one.
                if (Storage.get(NOTIFICATION_KEY, null) != null) {
                    JSONObject jsonNotif = new JSONObject(Storage.get(NOTIFICATION_KEY, null));
                    try {
                        if (jsonNotif.getString("signature").equalsIgnoreCase(notificationJson.getString("signature")))
                        {
                            PromoAnimationManager.isNewNotification = false;
                            storedJson = jsonNotif;
                        }
                        else
                        {
                            clearStoredData(NOTIFICATION_KEY);
                        }
                    } catch (Exception e) {
                        // a stored notification whose signature can't be compared is still processed, but not replaced
                        storedJson = jsonNotif;
                        throw e;
                    }
                }
                // Only saved when no matching copy was kept, so a repeated signature leaves the
                // older stored JSON in place.
                if (storedJson == null) {
                    Storage.save(NOTIFICATION_KEY, notificationJson.toString());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            processNotification(storedJson != null ? storedJson : notificationJson, isShowPromoListener);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Enabling turns on FCM auto-init and fetches a token; disabling sets the notification id to
     * "NA".
     */
    public static void setPushEnabled(boolean enabled)
    {
        try {
            if(FirebaseMessaging.getInstance() != null){
                FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
                if(enabled) initFirebase();
                else
                    ExtensionManager.setNotificationId("NA");
            }
        }catch (Exception e){e.printStackTrace();}

    }

    public static void setExitListener(PushMessageExitListener listener) {
        PushMessageManager.exitListener = listener;
    }

    public static void setListener(PushMessageListener listener) {
        PushMessageManager.listener = listener;
    }

    /**
     * Opens the URL in a browser when Utility allows it, otherwise sends a POST with no body.
     */
    public static void openUrl(String url) {
        log("startURL("+url+")");
        if (Utility.canOpenUrl())
        {
            Utility.openUrlInBrowser(url);
        }
        else {
            Utility.sendHttpRequest(
                    url,
                    null,
                    "POST");
        }
    }
    /**
     * Only checks that signature, maximum_launch_count, expire_on_time and notification_type are
     * present, not their types. All problems are collected into one log. For example,
     * {"signature":"a"} logs two problems and returns false.
     */
    public static boolean isValid(JSONObject json) {
        if (json == null) return false;
        String err = "";
        try {

            if (!json.has("signature")) err += "signature key is missing.\n";
            if (!json.has("maximum_launch_count") || !json.has("expire_on_time"))
                err += "maximum_launch_count and/or expire_on_time keys is missing. Provide both.\n";
            if (!json.has("notification_type")) err += "notification_type key is missing.\n";

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (err.length() > 0)
            log("******************************Notification has following problems******************************************* : \n" + err);
        return err.equals("");
    }

    /**
     * Key for the stored notification JSON; getStoredNotification reads the same string through
     * Utility preferences.
     */
    private static final String NOTIFICATION_KEY = "notification";

    private static final String NOTIFICATION_TOKEN_KEY = "last_fetched_firebase_token";

}
