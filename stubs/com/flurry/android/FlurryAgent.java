// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics SDK, not served as a jar by Maven Central).
// Nothing is sent: once built, sessions, events and payments go to the Android log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static volatile boolean initialized;
    private static volatile boolean logEnabled;
    private static String userId;
    private static int age;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
        log("session start");
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void setAge(int userAge) {
        age = userAge;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        log("event " + eventName + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void logPayment(String productName, String productId, int quantity, double price, String currency,
                                  String transactionId, Map<String, String> parameters) {
        log("payment " + productName + " " + productId + " x" + quantity + " " + price + " " + currency + " " + transactionId + " " + parameters);
    }

    private static void log(String message) {
        if (initialized && logEnabled) Log.d(TAG, message + " [user " + userId + ", age " + age + "]");
    }

    public static class Builder {
        private boolean logEnabledValue;

        public Builder withLogEnabled(boolean enabled) {
            logEnabledValue = enabled;
            return this;
        }

        /**
         * Consent, crash capture, session continuation and log level are all dropped here, while
         * the Flurry SDK applies each of them.
         */
        public Builder withConsent(FlurryConsent consent) {
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        /**
         * The context and API key are ignored and only local logging is switched on; the Flurry
         * SDK starts its agent with that key.
         */
        public void build(Context context, String apiKey) {
            logEnabled = logEnabledValue;
            initialized = true;
        }
    }
}
