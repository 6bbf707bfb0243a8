/*
 * Schedules and cancels local notifications through AlarmManager. Each alarm fires an
 * AlarmReceiver broadcast carrying the ID, title, content and delay, plus an image URL and payload
 * for rich ones. Titles and contents are also saved as "<id>_title" and "<id>_content"
 * preferences, which cancelNotification needs in order to rebuild the matching pending intent.
 * scheduleFromJson assigns IDs from 1000 upward and stores the next free one, so
 * cancelCustomNotifications can cancel that range. Every call uses ExtensionManager.hostActivity,
 * which must already be set.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationManager {

    /**
     * Cancelling needs a pending intent equal to the scheduled one, meaning the same AlarmReceiver
     * target and request code id. Extras take no part in that match.
     */
    public static void cancelNotification(int id) {
        String title = Utility.getPreference(id + "_title", null);
        String content = Utility.getPreference(id + "_content", null);

        // An ID with no saved title or content is treated as never scheduled and left alone; the
        // saved preferences are not removed here.
        if (title == null || content == null)
            return;

        Debug.log("Cancelling notification with id = " + id + " title = " + title + " content = " + content);
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.hostActivity).getSystemService(Context.ALARM_SERVICE);
        if( alarmManager != null ) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Walks every ID that scheduleFromJson handed out: with "1003" stored it cancels 1000, 1001
     * and 1002, while the default "1000" leaves the loop empty.
     */
    public static void cancelCustomNotifications() {
        int lastNotifId = Integer.parseInt(Storage.get("custom_notif_ids", "1000"));
        for (int x = 1000; x < lastNotifId; x++) {
            cancelNotification(x);
        }
    }

    /**
     * delay is in milliseconds from now. The ID is the request code, so scheduling the same ID
     * again replaces the earlier alarm.
     */
    public static void scheduleNotification(int id, long delay, String title, String content) {
        Utility.savePreference(id + "_title", title);
        Utility.savePreference(id + "_content", content);
        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("delay", delay + "");

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm is due.
        long scheduledTimeInMillis = System.currentTimeMillis() + delay;
        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.hostActivity).getSystemService(Context.ALARM_SERVICE);
        if( alarmManager != null ) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTimeInMillis, pendingIntent);
        }
    }

    /**
     * Works like scheduleNotification but also passes image_url and payload_data to AlarmReceiver.
     * With type 1, the delay counts from the session start instead of from now.
     */
    public static void scheduleRichNotification(int id, long delay, String title, String content, String imageUrl, int type, String payloadData) {
        Utility.savePreference(id + "_title", title);
        Utility.savePreference(id + "_content", content);
        Debug.log("Scheduling notification with id = " + id + " delay = " + delay + " title = " + title + " content = " + content);
        Intent intent = new Intent((Context) ExtensionManager.hostActivity, AlarmReceiver.class);
        intent.putExtra("ID", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("payload_data", payloadData);
        intent.putExtra("delay", delay + "");

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast((Context) ExtensionManager.hostActivity, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long scheduledTimeInMillis = System.currentTimeMillis() + delay;

        if (type == 1) {
            try {
                // Example: a session start of 1,000,000 with a delay of 600,000 targets 1,600,000,
                // and if that moment has already passed, no alarm is set. If the start time cannot
                // be parsed, the exception is ignored and now plus delay is kept.
                long gameStartTime = Long.parseLong(Utility.getSessionStartTime());
                scheduledTimeInMillis = gameStartTime + delay;

                // Checking if session time is in past and auto dismissing it
                if (scheduledTimeInMillis < System.currentTimeMillis()) return;
            } catch ( Exception ignored) { }
        }

        AlarmManager alarmManager = (AlarmManager) ((Context) ExtensionManager.hostActivity).getSystemService(Context.ALARM_SERVICE);
        if( alarmManager != null ) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTimeInMillis, pendingIntent);
        }
    }

    /**
     * Expects an object whose keys are delays in hours and whose values hold title, a message
     * array, and optional image_url, type, output_ids and max_session.
     */
    public static void scheduleFromJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            int initialNotifId = 1000;
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Hours become milliseconds: the key "1.5" gives 1.5 × 3,600,000 = 5,400,000.
                long delay = (long) (Float.parseFloat(key) * 60 * 60 * 1000);
                JSONObject jo = jsonObject.getJSONObject(key);
                String title = jo.getString("title");
                JSONArray messages = jo.getJSONArray("message");
                // A message is picked at random. An empty array makes nextInt throw, which ends
                // the whole loop in the catch below.
                String randomMessage = messages.getString(new Random().nextInt(messages.length()));
                String imageUrl = jo.has("image_url") ? jo.getString("image_url") : null;
                int type = 0;
                // A type that is not an integer is ignored and stays 0.
                if (jo.has("type")) {
                    try {
                        type = jo.getInt("type");
                    } catch (Exception ignored) {
                    }
                }

                // output_ids travel as "rewards" next to max_session; with neither present the
                // payload string is "{}".
                JSONObject payload = new JSONObject();
                if (jo.has("output_ids")) {
                    payload.put("rewards", jo.getJSONArray("output_ids"));
                }
                if (jo.has("max_session")) {
                    payload.put("max_session", jo.getInt("max_session"));
                }

                scheduleRichNotification(initialNotifId, delay, title, randomMessage, imageUrl, type, payload.toString());
                initialNotifId++;
            }
            // Saves one past the last ID used. An exception above skips this save, but entries
            // already scheduled stay scheduled.
            Storage.save("custom_notif_ids", initialNotifId + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests POST_NOTIFICATIONS only while it is not granted; 501 is the request code the result
     * comes back with.
     */
    public static void requestPermission() {
        if (ContextCompat.checkSelfPermission((Activity) ExtensionManager.hostActivity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) ExtensionManager.hostActivity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    501);
        }
    }

    /**
     * True when the platform advises explaining the notification permission before asking again.
     */
    public static boolean shouldShowPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.hostActivity, Manifest.permission.POST_NOTIFICATIONS);
    }
}
