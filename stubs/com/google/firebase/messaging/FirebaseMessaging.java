// Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, served
// only from Google's Maven repository). There is no messaging service in this build: asking for
// the registration token fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Starts false here, while Firebase Cloud Messaging has auto-init on by default unless the
     * manifest turns it off.
     */
    private volatile boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Task.forException(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
