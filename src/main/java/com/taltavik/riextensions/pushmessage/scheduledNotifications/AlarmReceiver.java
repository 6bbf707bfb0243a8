/*
 * Runs the utilities receiver first so the notification is posted. Then, only while the game is in
 * the background, it stores the notification's fields in the preferences under a key made from its
 * ID. Last, it sends the received ping. goAsync keeps the broadcast alive until the ping's
 * completion listener calls finish.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Receives the alarms of scheduled notifications: the notification is posted (by the utilities'
 * AlarmReceiver), a notification received while the game is in the background is remembered for
 * the analytics of the next start ("alarm_notification_received_<ID>" = "delay|title|content|payload"),
 * and the impression ping is sent (the receiver stays alive until it is sent).
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Fifteen minutes expressed in seconds, passed as the ping's fallback delay.
     */
    public static final long PING_FALLBACK_DELAY_SECS = 15 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        new com.taltavik.riextensions.utilities.scheduledNotifications.AlarmReceiver().onReceive(context, intent);
        // Failures here are printed and skipped, so the ping below is still sent.
        try {
            if (!ExtensionManager.inForeground) {
                String payload = intent.hasExtra("payload_data") ? intent.getStringExtra("payload_data") : null;
                // Example: delay "60", title "Hi", content "Come back" and an empty payload give
                // "60|Hi|Come back"; a non-empty payload adds a fourth field.
                String value = intent.getStringExtra("delay") + "|" + intent.getStringExtra("title") + "|" + intent.getStringExtra("content")
                        + (payload != null && !payload.isEmpty() ? "|" + payload : "");
                NotificationManager.getPreferences(context).edit()
                        .putString("alarm_notification_received_" + intent.getIntExtra("ID", 0), value).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final PendingResult pendingResult = goAsync();
        NotificationManager.sendNotificationPing("notification_received", context, intent, PING_FALLBACK_DELAY_SECS,
                "notification_ping_" + intent.getIntExtra("ID", 0), new TaskCompletionListener() {
                    @Override
                    public void onComplete() {
                        pendingResult.finish();
                    }
                });
    }
}
