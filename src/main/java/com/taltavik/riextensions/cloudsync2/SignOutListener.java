/*
 * Callback that receives a sign-out's outcome as a single success flag.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Told when a sign-out attempt ends.
 */
public interface SignOutListener {

    void onSignOutComplete(boolean success);
}
