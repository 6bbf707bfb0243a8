package com.taltavik.riextensions.pushmessage.scheduledNotifications;

/**
 * Carries arguments for scheduling a notification on another thread; the fields must be set before
 * run.
 */
class ChildRunnbale implements Runnable {
        public int notification_id;
        public long delayInMillis;
        public String title;
        public String content;

        @Override
        public void run() {
                NotificationManager.scheduleNotification(notification_id, delayInMillis, title, content);
        }
}
