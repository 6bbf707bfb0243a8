/*
 * Callback with one method, onComplete, that is called once a background task ends.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

/**
 * Told when a background task is over, whatever its outcome.
 */
public interface TaskCompletionListener {

    void onComplete();
}
