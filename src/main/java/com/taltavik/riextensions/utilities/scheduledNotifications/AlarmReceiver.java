/*
 * Handles the broadcast fired by an alarm that NotificationManager scheduled and turns it into a
 * system notification. When the app is in the background, onReceive first records the
 * notification's delay, title and content in shared preferences, then starts SendNotification.
 * That task fetches the optional image off the main thread and samples an accent color from it. On
 * the main thread it then builds and posts the notification, again only when the app is not in the
 * foreground. Tapping opens the app's launch activity with the notification's extras, and
 * dismissing sends the ID to DeleteBroadcastReceiver.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Debug.log("Received pending intent with context = " + context + " and intent = " + intent);
        // The 999 default affects only this log line; the notification itself reads ID with a
        // default of 0.
        Debug.log("ID = " + intent.getIntExtra("ID", 999));

        //Remember the received notification while the app is in background
        try {
            // The record is written only in the background, and commit writes synchronously, so
            // the value is stored before the notification is built.
            if (!ExtensionManager.inForeground) {
                SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                String notifyID = "notification_received_ID";
                // Joins the three extras with underscores: a delay of "3600000", title "Hi" and
                // content "Play" give "3600000_Hi_Play", and a missing extra appears as "null".
                String value = intent.getStringExtra("delay") + "_" + intent.getStringExtra("title") + "_" + intent.getStringExtra("content");
                editor.putString(notifyID, value);
                editor.commit();

            }

            // The key is reported as changed whenever that set exists, even in the foreground when
            // nothing was written.
            if( ExtensionManager.changedPreferenceKeys != null ) {
               ExtensionManager.changedPreferenceKeys.add("notification_received_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The AsyncTask keeps the image download off the receiver's main thread and posts the
        // result back to it.
        new SendNotification(context, intent).execute();
    }


    /**
     * Carries the receiver's context and intent. doInBackground sets pixelColor and onPostExecute
     * reads it, so the color only means something when a bitmap came back.
     */
    public class SendNotification extends AsyncTask<Void, Void, Bitmap> {
        public Context context;
        public Intent intent;
        public int pixelColor;

        public SendNotification(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Returns the fetched image or null. A missing image_url, a null from getBitmapFromURL or
         * any thrown exception all give null, which selects the text-only layout.
         */
        @Override
        public Bitmap doInBackground(Void... voids) {
            try {
                String imageUrl = intent.hasExtra("image_url") ? intent.getStringExtra("image_url") : null;
                Bitmap imageBitmap = imageUrl != null ? Utility.getBitmapFromURL(imageUrl) : null;
                if( imageBitmap != null ) {
                    pixelColor = extractPixelColor(imageBitmap);
                }
                return imageBitmap;
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Scales the image down to one filtered pixel, which approximates its overall color, and
         * returns that ARGB value. Only the temporary bitmap is recycled; the input stays usable
         * for the notification.
         */
        public final int extractPixelColor(Bitmap bitmap) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
            int pixel = scaledBitmap.getPixel(0, 0);
            scaledBitmap.recycle();
            return pixel;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            //Build notification here ,and then call notify on manager
            try {
                // Keeping the low 28 bits of the clock makes the int cast non-negative, in the
                // range 0 to 268435455. This value only keys the two pending intents, not the
                // notification itself.
                int notificationId = (int) (System.currentTimeMillis() & 0xfffffff);
                Debug.log("ExtensionManager.inForeground = " + ExtensionManager.inForeground);
                // Checked again because the app may have come to the foreground while the image
                // was downloading; in the foreground nothing is posted.
                if (!ExtensionManager.inForeground) {
                    android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist from Android O. The channel id "default" must match the one
                    // passed to the builder below, and creating it again with the same id does not
                    // add a duplicate.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
                        NotificationChannel notificationChannel = new NotificationChannel("default", "RENDERED_IDEAS", importance);
                        notificationChannel.setDescription("RENDERED_IDEAS_NOTIFICATION");
                        notificationChannel.setImportance(android.app.NotificationManager.IMPORTANCE_HIGH);
                        if( notificationManager != null ) {
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    }
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                    builder.setContentTitle(intent.getStringExtra("title"));
                    // With an image, the big-picture style shows it expanded, hides the large icon
                    // in that view and tints the notification with the sampled color. Without one,
                    // the full content text is shown with a bundled image as the large icon.
                    if (bitmap != null) {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(bitmap);
                        bigPictureStyle.bigLargeIcon(null);
                        builder.setStyle(bigPictureStyle);
                        builder.setColorized(true);
                        builder.setColor(pixelColor);
                        builder.setContentText(intent.getStringExtra("content"));
                        builder.setLargeIcon(bitmap);
                    } else {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(intent.getStringExtra("content"));
                        builder.setStyle(bigTextStyle);
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image));
                    }
                    builder.setSmallIcon(R.drawable.notification_icon);
                    builder.setTicker(intent.getStringExtra("content"));
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);

                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity, and then no extras are attached.
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.putExtra("ID", intent.getIntExtra("ID", 0));
                        launchIntent.putExtra("title", intent.getStringExtra("title"));
                        launchIntent.putExtra("content", intent.getStringExtra("content"));
                        launchIntent.putExtra("delay", intent.getStringExtra("delay"));

                        if (intent.hasExtra("payload_data")) {
                            String payload = intent.getStringExtra("payload_data");
                            if (payload != null && !payload.isEmpty()) {
                                launchIntent.putExtra("payload_data", payload);
                            }
                        }
                    }

                    PendingIntent pendingIntent = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Pending intent flags differ for >= M
                        pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                                notificationId, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
                                notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    builder.setAutoCancel(true);


                    Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
                    deleteIntent.putExtra("ID", intent.getIntExtra("ID", 0));

                    // The content and delete intents share notificationId as their request code,
                    // but one targets an activity and the other a broadcast, so they remain
                    // separate pending intents.
                    PendingIntent pendingIntentDelete = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Pending intent flags differ for >= M
                        pendingIntentDelete = PendingIntent.getBroadcast(context.getApplicationContext(),
                                notificationId, deleteIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntentDelete = PendingIntent.getBroadcast(context.getApplicationContext(),
                                notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    builder.setContentIntent(pendingIntent);
                    builder.setDeleteIntent(pendingIntentDelete);
                    builder.build();
                    if( notificationManager != null ) {
                        // Posts under the ID extra rather than notificationId, so a later alarm
                        // with the same ID replaces a notification that is still showing.
                        notificationManager.notify(intent.getIntExtra("ID", 0), builder.build());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
