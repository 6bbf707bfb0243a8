/*
 * Schedules local notifications as wall-clock alarms that broadcast to AlarmReceiver, cancels
 * them, and reports shown notifications to a ping URL. Alarms are keyed by notification id. Custom
 * notifications parsed from a server JSON get ids counting up from 1000, and the next free id is
 * stored under custom_notif_ids so cancelCustomNotifications can cancel them later. Pings run on
 * new threads: sendNotificationPing queues a delayed WorkManager job first and cancels it by tag
 * once its direct POST gets an ok reply, while sendLegacyPing only queues the legacy worker. The
 * ping URL is read from the com.taltavik.extension shared preferences.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.utilities.ContextUtilities;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {
    /**
     * Single-thread executor; within this class it is assigned only by recreateExecutor, so it
     * stays null until that runs.
     */
    public static ExecutorService executor;

    /**
     * Builds the AlarmReceiver intent from ExtensionManager.hostActivity, so the host activity
     * must be set before this is called.
     */
    public static void scheduleAlarm(int notification_id, long delayInMillis, String title, String content)
    {

        System.out.println("Scheduling Notification: " + notification_id + " Title : " + title + " Content: " + content + " delayInMillis: " + formatDelay(delayInMillis));
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", notification_id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // Stored as a string because sendNotificationPing reads it with getStringExtra, which
        // returns null for a long extra.
        intent.putExtra("delay", delayInMillis+"");
        // Wall-clock time at scheduling, later sent as scheduleTime next to the ping's shownTime.
        intent.putExtra("scheduleTime", System.currentTimeMillis()+"");

        setAlarm((Context) ExtensionManager.hostActivity, notification_id, intent, delayInMillis);

    }


    public static void scheduleNotification(int notification_id, long delayInMillis, String title, String content)
    {
        scheduleAlarm(notification_id, delayInMillis, title, content);
    }

    public static boolean isResponseOk(String response) {
        return parseOkResponse(response);
    }

    /**
     * PendingIntent matching ignores extras, so a fresh AlarmReceiver intent with the same request
     * code finds the alarm that setAlarm created. If no alarm exists, the cancel does nothing.
     */
    public static void cancelNotification(int requestCode)
    {
        System.out.println("Cancelling notification with id = "+requestCode);
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.hostActivity).getSystemService(Context.ALARM_SERVICE);
        if(alarmManager!=null)
        {
            alarmManager.cancel(pendingIntent);
        }
    }


    /**
     * Cancels every WorkManager request carrying tag, whether it is queued, delayed or running.
     * sendNotificationPing uses this to drop its fallback worker after a successful direct ping.
     */
    public static void cancelWorkByTag(Context context,String tag)
    {
        WorkManager mWorkManager = WorkManager.getInstance(context);
        mWorkManager.cancelAllWorkByTag(tag);
    }

    /**
     * Cancels alarms from id 1000 up to, but not including, the stored next free id. After three
     * custom notifications, custom_notif_ids is "1003", so ids 1000 to 1002 are cancelled; with
     * the default "1000" nothing is cancelled. A non-numeric stored value makes parseInt throw.
     */
    public static void cancelCustomNotifications()
    {
        int id = 1000;
        String customNotifValue = Storage.get("custom_notif_ids","1000");

        int customNotifs = Integer.parseInt(customNotifValue);
        while(id<customNotifs){
            cancelNotification(id);
            id++;
        }
    }




    /**
     * Sends a shown-notification event for the alarm intent on a new thread. The URL falls back to
     * a fixed address when notificationPingURL is unset, but enqueuePingWorker reads that setting
     * with an empty default and then queues nothing, so in that case only the direct request is
     * made. delay becomes the worker's initial delay in seconds.
     */
    public static void sendNotificationPing(String eventName, Context context, Intent intent, final long delay, final String tag, TaskCompletionListener completionListener)
    {
        String url = getStringSetting(context, "notificationPingURL","https://analytics.example/Analytics/push_notification.php");
        Runnable pingRunnable = new Runnable() {
            @Override
            public void run() {
                    try {
                        Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING " + tag);
                        JSONObject jsonObject = new JSONObject();
                        // 999 is used when the intent has no ID extra.
                        jsonObject.put("ID", intent.getIntExtra("ID", 999));
                        jsonObject.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                        jsonObject.put("shownTime", System.currentTimeMillis());
                        jsonObject.put("delayInMS", intent.getStringExtra("delay"));
                        jsonObject.put("title", intent.getStringExtra("title"));
                        jsonObject.put("content", intent.getStringExtra("content"));
                        if (intent.hasExtra("downloadedImages") && intent.getStringExtra("downloadedImages") != null) {
                            jsonObject.put("downloadedImages", intent.getStringExtra("downloadedImages"));
                        }
                        if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
                            jsonObject.put("payload_data", intent.getStringExtra("payload_data"));
                        }

                        // A null result here would throw at the next line and land in the catch
                        // block, so nothing would be sent or queued.
                        DictionaryKeyValue params = ContextUtilities.getRequestParams(context);
                        params.put("eventName", eventName);
                        if (intent.hasExtra("failureReason") ) {
                            params.put("failureReason", intent.getStringExtra("failureReason"));
                        }

                        // The query string is built before the payload is added, so the worker
                        // receives the bare parameters and appends its own payload, requestSource
                        // and flags.
                        String requestParams = Utility.toQueryString(params);
                        Debug.log("<<ALARM>>PARAMS: " + requestParams);
                        String payload = jsonObject.toString();

                        // Queue a worker as a fallback; it is cancelled if the direct request succeeds
                        enqueuePingWorker(context, payload, requestParams, delay,tag);

                        // URL-encoding the payload as UTF-8 keeps JSON characters such as & and =
                        // from splitting the form body.
                        requestParams += ("&payload=" + URLEncoder.encode(payload, "utf-8"));
                        // Marks the direct path with its tag, so tag abc gives postRequest_abc;
                        // the worker sends uploadWorker plus its tag set instead.
                        requestParams+= "&requestSource="+"postRequest_"+tag;
                        requestParams+="&simplifiedJSONResponse=true";

                        // Blocking POST with two 10000 ms timeouts, executed on pingThread rather
                        // than the caller's thread.
                        String response = RIAnalyticsHelper.sendHttpRequest(url, 10000, 10000, requestParams, "POST");
                        Debug.log("<<ALARM>>Response: " + response);
                        // Only an ok reply cancels the fallback worker; any other reply, null
                        // included, leaves the worker to send the ping later.
                        if (NotificationManager.isResponseOk(response)) {
                            NotificationManager.cancelWorkByTag(context,tag);
                        }

                    } catch (Exception e) {
                        Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                        // An Error thrown by the Crashlytics call is caught and printed so it does
                        // not escape run.
                        try { FirebaseCrashlytics.getInstance().recordException(e); }
                        catch (Error error1) { error1.printStackTrace();}
                        e.printStackTrace();
                    }
                    finally {
                        // Runs on every path, exceptions included, so the listener fires once per
                        // call whatever the outcome.
                        if(completionListener!=null)
                            completionListener.onComplete();
                    }
            }
        };

        Thread pingThread = new Thread(pingRunnable);
        pingThread.start();
    }


    /**
     * Makes no direct request; on a new thread it only queues NotificationPingWorkerLegacy under
     * the tag ri_notification_received_legacy. It returns at once when notificationPingURL is
     * unset or empty, and queues nothing when the request params are null.
     */
    public static void sendLegacyPing(Context context, Intent intent)
    {
            String url = getStringSetting(context, "notificationPingURL", "");
            if(url.equals(""))
            {
                Debug.log("<<ALARM>>NOT SCHEDULING NOTIFICATION PING, URL undefined");
                return;
            }

                Runnable r = new Runnable() {
                    @Override
                    public void run() {


                        try {
                            Debug.log("<<ALARM>>SCHEDULING NOTIFICATION PING");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", intent.getIntExtra("ID", 999));
                            jsonObject.put("scheduleTime", intent.getStringExtra("scheduleTime"));
                            jsonObject.put("shownTime", System.currentTimeMillis());
                            // This path sends the delay under the key delay, while
                            // sendNotificationPing uses delayInMS.
                            jsonObject.put("delay", intent.getStringExtra("delay"));
                            jsonObject.put("title", intent.getStringExtra("title"));
                            jsonObject.put("content", intent.getStringExtra("content"));
                            if (intent.hasExtra("payload_data") && intent.getStringExtra("payload_data") != null) {
                                jsonObject.put("payload_data", intent.getStringExtra("payload_data"));
                            }
                            DictionaryKeyValue params = ContextUtilities.getRequestParams(context);
                            if (params != null) {
                                String requestParams = Utility.toQueryString(params);
                                Debug.log("<<ALARM>>PARAMS: " + requestParams);
                                String payload = jsonObject.toString();

                                enqueuePingWorkerLegacy(context, payload, requestParams, "ri_notification_received_legacy");
                            }

                        } catch (Exception e) {
                            Debug.log("<<ALARM>>ERROR FETCHING REQ PARAMS");
                            e.printStackTrace();
                        }
                    }
                };

                Thread pingThread = new Thread(r);
                pingThread.start();
    }


    /**
     * Returns null when the preferences cannot be opened, for example with a null context;
     * getStringSetting then returns an empty string.
     */
    public static SharedPreferences getPreferences(Context context) {
        try {
            return context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Formats a delay for logs. For example, 3,725,000 ms is 3725 s and gives "1h:2m", because
     * seconds are dropped once there are hours. 125,000 ms gives "2m:5s" and 45,000 ms gives
     * "45s". Under one second it prints tenths, so 500 ms gives "0.5s".
     */
    public static String formatDelay(long delayInMillis)
    {
        int totalSecs = (int) (delayInMillis / 1000);
        int hour = totalSecs / 3600;
        int minutes = (totalSecs - hour * 3600) / 60;
        int seconds = totalSecs - (hour*3600 + minutes*60);
        String s2 = minutes+"", s3 = seconds+"";
        long ms = delayInMillis / 100;

        if(hour==0){
            if(minutes==0)
            {
                if(seconds<=0)
                {
                    return "0."+ms+"s";
                }
                else
                    return s3 +"s";
            }
            return s2+"m:"+s3+"s";
        }
        return hour+"h:"+s2+"m";
    }



    /**
     * Cancels all custom notification alarms first. It then stops the current executor with
     * shutdownNow, which interrupts a running task and drops queued ones, and starts a fresh
     * single-thread executor.
     */
    public static void recreateExecutor()
    {
        cancelCustomNotifications();
        if(executor!=null) {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * True only for a JSON object whose response field is the string ok. Null, non-JSON text or
     * any other value gives false.
     */
    public static boolean parseOkResponse(String response)
    {
        try {
            if(response!=null){
                JSONObject jsonObject = new JSONObject(response);
                return jsonObject.has("response")&&jsonObject.getString("response").equals("ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getStringSetting(Context context, String keyName, String defaultValue) {
        try {
            // A null key or the literal text null returns the default. Any exception, including
            // one from a null preferences object, returns an empty string rather than the default.
            if(keyName==null || keyName.equalsIgnoreCase("null")) return defaultValue;
            return getPreferences(context).getString(keyName, defaultValue);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * scheduleTime is used as a delay in milliseconds: it is logged through formatDelay, stored as
     * the delay extra and added to the current time by setAlarm. The intent is built from the host
     * activity, while the alarm uses the given context.
     */
    public static void scheduleCustomNotification(Context context,int id, long scheduleTime,String title,String message, String bigImageUrl, String largeIconUrl, String style, String customStyle, String payload)
    {
        System.out.println("Scheduling Notification: " + id + " Title : " + title + " Content: " + message + " delayInMillis: " + formatDelay(scheduleTime));
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", message);
        intent.putExtra("image_url", bigImageUrl);
        intent.putExtra("banner",largeIconUrl);
        intent.putExtra("banner_expanded",style);
        intent.putExtra("payload_data", payload);
        intent.putExtra("delay", scheduleTime+"");
        intent.putExtra("scheduleTime", System.currentTimeMillis()+"");
        intent.putExtra("customStyle", customStyle);

        setAlarm(context, id, intent, scheduleTime);
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm at now plus delayInMillis, which can wake the device. The
     * request code is notification_id with FLAG_UPDATE_CURRENT, so scheduling the same id again
     * replaces its extras, and AlarmManager drops the earlier alarm for that PendingIntent. Since
     * API 19, set() is inexact, so delivery may be deferred.
     */
    public static void setAlarm(Context context, int notification_id, Intent intent, long delayInMillis) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long futureInMillis = System.currentTimeMillis() + delayInMillis;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager!=null)
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Expects a JSON object whose keys are delays in hours and whose values each describe one
     * notification. Notifications are scheduled with ids 1000, 1001 and onward, in key iteration
     * order.
     */
    public static void scheduleCustomNotificationsFrom(Context context, String response) {

        try {
            JSONObject notifData = new JSONObject(response);
            Iterator<String> keys = notifData.keys();
            int id = 1000;
            while (keys.hasNext())
            {
                String key = keys.next();
                // each key is the delay in hours
                long delayInMillis = (long) (Float.parseFloat(key)*60*60*1000);
                JSONObject value = notifData.getJSONObject(key);
                // title and the message array are required; a missing one throws and ends the
                // loop. The message shown is the array entry at GameManagerUtility.pickIndex.
                String title = value.getString("title");
                JSONArray array = value.getJSONArray("message");
                String message = array.getString(GameManagerUtility.pickIndex(array.length()));
                String bigImage = null, largeImage = null, style = null;
                if(value.has("image_url"))
                    bigImage = value.getString("image_url");
                if(value.has("banner"))
                    largeImage = value.getString("banner");
                if(value.has("banner_expanded"))
                    style = value.getString("banner_expanded");
                String customStyle = null;
                if(value.has("customStyle"))
                    customStyle = value.getString("customStyle");

                // Without payload_data the notification receives an empty object, sent as {}.
                JSONObject payload = new JSONObject();

                if(value.has("payload_data"))
                {
                    payload = value.getJSONObject("payload_data");
                }

                scheduleCustomNotification(context,id++,delayInMillis,title,message,bigImage,largeImage,style,customStyle,payload.toString());
            }
            Storage.save("custom_notif_ids",id+"");  //storing incremented id in preferences for cancelling in future

        } catch (Exception e) {
            // An exception ends the loop before the save above, so alarms already set in this call
            // are not counted in custom_notif_ids and cancelCustomNotifications will not reach
            // them.
            e.printStackTrace();
        }
    }

    /**
     * Same as scheduleCustomNotificationsFrom, with the host activity as context.
     */
    public static void scheduleCustomNotifications(String response)
    {
        scheduleCustomNotificationsFrom((Context) ExtensionManager.hostActivity, response);
    }

    /**
     * Queues a NotificationPingWorker that waits delayInSecs seconds and for a connected network,
     * then posts payload with requestParams. It returns true on every path, including a missing
     * URL, a null payload or a failed enqueue. WorkManager caps input Data at 10 KB; a larger
     * payload throws at build and is only printed.
     */
    public static boolean enqueuePingWorker(Context context,String payload,String requestParams,long delayInSecs,String ... tags)
    {
        try {
            String url = getStringSetting(context, "notificationPingURL","");
            if(payload==null) return true;

            if(url.equals("")) return true;

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorker.class);
            builder.setInputData(new Data.Builder()
                    .putString("url", getStringSetting(context, "notificationPingURL",""))
                    .putString("payload",payload)
                    .putString("scheduleTime", System.currentTimeMillis()+"")
                    .putString("requestParams", requestParams)
                    .build()
            );

            // Tags let cancelWorkByTag find this request. WorkManager also adds the worker class
            // name as a tag, which the worker strips before sending.
            for(int i=0;i<tags.length;i++){
                builder.addTag(tags[i]);
            }
            WorkRequest oneTimeWorkRequest = builder
                    .setConstraints(constraints)
                    .setInitialDelay(delayInSecs, TimeUnit.SECONDS)
                    .build();


            WorkManager mWorkManager = WorkManager.getInstance(context);
            mWorkManager.enqueue(oneTimeWorkRequest);
            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same input data as enqueuePingWorker, but for NotificationPingWorkerLegacy with a fixed 5
     * second delay, and enqueued through the host activity's WorkManager rather than context. It
     * also returns true on every path.
     */
    public static boolean enqueuePingWorkerLegacy(Context context,String payload,String requestParams,String ... tags)
    {
            try {
                String url = getStringSetting(context, "notificationPingURL","");
                if(url.equals(""))
                {
                    return true;
                }
                if(payload==null) return true;


                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(NotificationPingWorkerLegacy.class);
                builder.setInputData(new Data.Builder()
                        .putString("url", getStringSetting(context, "notificationPingURL",""))
                        .putString("payload",payload)
                        .putString("scheduleTime", System.currentTimeMillis()+"")
                        .putString("requestParams", requestParams)
                        .build()
                );

                for(int i=0;i<tags.length;i++){
                    builder.addTag(tags[i]);
                }

                WorkRequest oneTimeWorkRequest = builder
                        .setConstraints(constraints)
                        .setInitialDelay(5, TimeUnit.SECONDS)
                        .build();


                WorkManager mWorkManager = WorkManager.getInstance((Context) ExtensionManager.hostActivity);
                mWorkManager.enqueue(oneTimeWorkRequest);
                return true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        return true;
    }




    /**
     * On API 33 and later, logs and then requests POST_NOTIFICATIONS when it is not yet granted;
     * the result comes back with request code 501. Below API 33 nothing happens.
     */
    public static void requestNotificationPermission()
    {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission((Activity) ExtensionManager.hostActivity, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                AnalyticsManager.logPermissionRequested(android.Manifest.permission.POST_NOTIFICATIONS);
                ActivityCompat.requestPermissions((Activity) ExtensionManager.hostActivity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 501);
            }
        }
    }

    /**
     * Below API 33 POST_NOTIFICATIONS does not exist and notifications need no runtime grant.
     */
    public static boolean hasNotificationPermission()
    {
        if (Build.VERSION.SDK_INT < 33) return true;
        // Checked against the host activity, so it must be set before the call.
        return ContextCompat.checkSelfPermission((Activity) ExtensionManager.hostActivity, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runnable that passes its four fields to scheduleNotification; the fields must be set before
     * run is called.
     */
    private static class ScheduleNotificationTask implements Runnable {
        public int notification_id;
        public long delayInMillis;
        public String title;
        public String content;

        @Override
        public void run() {
            NotificationManager.scheduleNotification(notification_id, delayInMillis, title, content);
        }
    }
}
