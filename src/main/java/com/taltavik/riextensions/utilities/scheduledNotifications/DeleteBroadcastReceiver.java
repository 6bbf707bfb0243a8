/*
 * Handles the broadcast for a dismissed scheduled notification by sending a
 * "notification_dismissed" ping through NotificationManager. It keeps the broadcast open until the
 * ping's completion listener runs.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.TaskCompletionListener;

/**
 * Receives the dismissal of a scheduled notification and sends the "notification_dismissed" ping
 * (the receiver stays alive until it is sent).
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {

    /**
     * Fallback delay handed to sendNotificationPing: 15 * 60 = 900 seconds, that is 15 minutes.
     */
    public static final long PING_FALLBACK_DELAY_SECS = 15 * 60;

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync lets onReceive return while the ping is still in flight. The PendingResult must
        // be finished once, which the listener below does when the ping completes.
        final PendingResult pendingResult = goAsync();
        // The tag joins the intent's "ID" extra to the prefix, so ID 7 gives
        // "notification_dismissed_7"; a missing extra gives 0.
        NotificationManager.sendNotificationPing("notification_dismissed", context, intent, PING_FALLBACK_DELAY_SECS,
                "notification_dismissed_" + intent.getIntExtra("ID", 0), new TaskCompletionListener() {
                    @Override
                    public void onComplete() {
                        pendingResult.finish();
                    }
                });
    }
}
