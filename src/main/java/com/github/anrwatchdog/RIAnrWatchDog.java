/*
 * Detects a stalled main thread by heartbeat. Each round posts a runnable that stamps lastTick on
 * the main thread, sleeps, and then measures how long ago the last stamp was. Both thresholds are
 * read again from AppInitializeConfig on every check, so a changed config applies without a
 * restart. The two local flags reset as soon as the main thread answers again.
 */
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

/**
 * The project's own watchdog, started on construction: it posts a tick to the main thread every
 * interval and, while the tick stays unanswered, tells ExtensionManager's intercept listener once
 * the block reaches the intercept timeout and its ANR listener once it reaches the ANR timeout
 * (one report per block). A -1 timeout turns that report off; the debugger's pauses are ignored.
 */
public class RIAnrWatchDog extends Thread {

    public static final int DEFAULT_TIMEOUT = 5000;
    public static final int CHECK_INTERVAL = 500;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the main thread and read by the watchdog thread, hence volatile.
     */
    private volatile long lastTick;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            lastTick = System.currentTimeMillis();
        }
    };

    public RIAnrWatchDog() {
        super("|RI-ANR-WatchDog|");
        setDaemon(true);
        // The thread starts in the constructor, so creating the object is enough to begin
        // watching. As a daemon, it does not keep the process alive.
        start();
    }

    @Override
    public void run() {
        boolean intercepted = false;
        boolean reported = false;
        // Seeded so the first measurement counts from now rather than from 0.
        lastTick = System.currentTimeMillis();
        while (!isInterrupted()) {
            // The ticker is posted every round, even while the main thread is blocked; each queued
            // copy only restamps lastTick when it runs.
            uiHandler.post(ticker);
            try {
                Thread.sleep(CHECK_INTERVAL);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the thread. Throwing the exception clears the
                // interrupt flag, so the loop test alone would not see it.
                return;
            }
            long blocked = System.currentTimeMillis() - lastTick;
            // A gap under two intervals (1000 ms) counts as answered, which tolerates one round of
            // scheduling delay. Both flags reset here so the next block can report again.
            if (blocked < CHECK_INTERVAL * 2L) {
                intercepted = false;
                reported = false;
                continue;
            }
            // A debugger stop also freezes the main thread. Such rounds are skipped without
            // setting either flag.
            if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                continue;
            }
            int interceptTimeout = AppInitializeConfig.getInstance().anrInterceptTimeout;
            int anrTimeout = AppInitializeConfig.getInstance().anrTimeout;
            // Example: with interceptTimeout 2000, checks fall at about 1000, 1500 and 2000 ms of
            // blocking, and the one at 2000 fires. The flag is set even when no listener is
            // registered.
            if (!intercepted && interceptTimeout > -1 && blocked >= interceptTimeout) {
                intercepted = true;
                ANRWatchDogListener listener = ExtensionManager.anrInterceptListener;
                if (listener != null) {
                    listener.onAnrIntercepted(blocked);
                    // reports at most once until the listener is set again
                    ExtensionManager.anrInterceptListener = null;
                }
            }
            if (!reported && anrTimeout > -1 && blocked >= anrTimeout) {
                reported = true;
                ANRWatchDogListener listener = ExtensionManager.anrListener;
                if (listener != null) {
                    // The blocked time goes into ANRError.NewMainOnly. This listener field is left
                    // set, unlike the intercept listener above.
                    listener.onAppNotResponding(ANRError.NewMainOnly(blocked));
                }
            }
        }
    }
}
