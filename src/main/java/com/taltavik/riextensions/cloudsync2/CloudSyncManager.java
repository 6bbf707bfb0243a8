/*
 * Reports cloud sync as never connected: account queries return NOT_CONNECTED, zero or null, and
 * every sign-in or sign-out calls its listener at once, on the caller's thread, before the call
 * returns. A null listener makes these calls do nothing. The onConsentGiven and onPause hooks are
 * empty. The isEnabled and serverResponse statics are shared, and nothing here changes them.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Stand-in for the Google and Facebook sign-in behind the cloud sync: this build has no sign-in
 * service, so cloud sync is off, nobody is ever signed in, sign-in ends as cancelled and
 * sign-out as unsuccessful.
 */
public class CloudSyncManager {

    public static final String NOT_CONNECTED = "---";

    public static boolean isEnabled = false;
    public static String serverResponse;

    public static void onConsentGiven() {
    }

    public static void onPause() {
    }

    public static int getCloudSyncId() {
        return 0;
    }

    public static String getGoogleId() {
        return NOT_CONNECTED;
    }

    public static String getFacebookId() {
        return NOT_CONNECTED;
    }

    /**
     * Comma-separated providers signed in; null when none.
     */
    public static String getSignedInProviders() {
        return null;
    }

    public static void googleSignIn(SignInListener listener) {
        // The arguments (false, true) mean no UI is needed and the sign-in was cancelled, so
        // callers take the path of a sign-in the player backed out of.
        if (listener != null) listener.onSignInComplete(false, true);
    }

    public static void facebookSignIn(SignInListener listener) {
        if (listener != null) listener.onSignInComplete(false, true);
    }

    public static void googleSignOut(SignOutListener listener) {
        if (listener != null) listener.onSignOutComplete(false);
    }

    public static void facebookSignOut(SignOutListener listener) {
        if (listener != null) listener.onSignOutComplete(false);
    }
}
