// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook SDK core; Maven Central serves it
// only as an Android library archive, which this build can't use). Nothing is sent: events go to
// the Android log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here; the Facebook SDK reads the app's id through it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d("AppEventsLogger", "event " + eventName + " " + parameters);
    }
}
