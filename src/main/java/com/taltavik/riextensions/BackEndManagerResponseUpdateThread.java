/*
 * A daemon thread that ticks once a second and counts only ticks with focus, so time in the
 * background does not bring a refetch nearer. The fields are volatile, so focus changes and resets
 * made by other threads are seen on the next tick. The interval is read from AppInitializeConfig
 * on every tick, so a changed config applies at once.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;

/**
 * Refetches the backend's response while the app is in focus: once the time in focus since the
 * last fetch reaches the update interval, ExtensionManager.refetchServerFeedback runs (which
 * resets the timer when it succeeds).
 */
public class BackEndManagerResponseUpdateThread extends Thread {

    public static final long TICK_MILLIS = 1000;

    public final JSONObject initialResponse;
    public volatile long focusedMillis;
    public volatile boolean hasFocus = true;

    public BackEndManagerResponseUpdateThread(JSONObject initialResponse) {
        super("BackEndManagerResponseUpdateThread");
        this.initialResponse = initialResponse;
        // As a daemon it does not keep the JVM alive at exit.
        setDaemon(true);
    }

    public void resetTimer() {
        focusedMillis = 0;
    }

    public void onFocusGained() {
        hasFocus = true;
    }

    public void onFocusLost() {
        hasFocus = false;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                Thread.sleep(TICK_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            if (!hasFocus) continue;
            focusedMillis += TICK_MILLIS;
            long interval = AppInitializeConfig.getInstance().getResponseUpdateInterval();
            // An interval of 0 or less turns refetching off. With an interval of 60000, the 60th
            // focused tick triggers a refetch.
            if (interval > 0 && focusedMillis >= interval) {
                if (!ExtensionManager.refetchServerFeedback("responseUpdateThread")) {
                    // a failed refetch waits a full interval before the next try
                    resetTimer();
                }
            }
        }
    }
}
