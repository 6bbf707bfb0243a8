/*
 * Callbacks the watchdog makes; RIAnrWatchDog calls both from its own background thread, not from
 * the blocked main thread.
 */
package com.github.anrwatchdog;

/**
 * What the game hears from the watchdogs: an ANR, and a main thread blocked for the intercept
 * timeout (before it becomes an ANR).
 */
public interface ANRWatchDogListener {

    void onAppNotResponding(ANRError error);

    void onAnrIntercepted(long blockedMillis);
}
