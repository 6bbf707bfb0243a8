// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer SDK; Maven Central serves it only as an
// Android library archive, which this build can't use). Nothing is sent: once started, events and
// token updates go to the Android log.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * start only sets a flag here, and only after init gave a non-null dev key; the AppsFlyer SDK's
 * start begins tracking and reports the launch.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private volatile boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * conversionListener is AppsFlyer's conversion data listener; conversion data never comes here.
     */
    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void start(Context context) {
        started = devKey != null;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (started) Log.d(TAG, "event " + eventName + " " + eventValues + " [" + customerUserId + "]");
    }

    public void updateServerUninstallToken(Context context, String token) {
        if (started) Log.d(TAG, "uninstall token updated");
    }
}
