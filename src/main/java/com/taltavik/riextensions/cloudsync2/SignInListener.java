/*
 * Callback that receives a sign-in's outcome: whether UI is needed, and whether it was cancelled.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Told when a sign-in attempt ends.
 */
public interface SignInListener {

    void onSignInComplete(boolean isShowUiNeeded, boolean isCancel);
}
