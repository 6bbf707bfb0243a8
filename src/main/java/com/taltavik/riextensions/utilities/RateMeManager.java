/*
 * Holds the static state shared by the in-app review steps: the Play ReviewManager, the cached
 * ReviewInfo, a single-thread executor for their completion work, and an optional listener told
 * when the dialogue closes. init must run first because both review runnables submit to executor.
 * RateMeReviewRequest then creates the manager and fills reviewInfo, and RateMeReviewLauncher
 * reads both to show the flow.
 */
package com.taltavik.riextensions.utilities;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RateMeManager implements LifeCycleEventListener {
    public static void logRateMe(String msg) {
        log(msg);
    }

    public static void log(String msg) {
        Debug.log("RATE_ME " + msg);
    }

    public static RateMeDialogueListener dialogueListener;

    //google
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;

    //flow scheduler
    public static ExecutorService executor;


    /**
     * Drops any cached manager and review info and shuts the old executor down so it takes no new
     * tasks before a fresh one replaces it. Each call also registers one more listener instance,
     * and every lifecycle callback below is empty.
     */
    public static void init() {

        reviewManager = null;
        reviewInfo = null;
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadExecutor();
        ExtensionManager.lifeCycleListeners.add(new RateMeManager());

    }


    @Override
    public void onResume(Object o) {

    }

    @Override
    public void onDestroy(Object o) {

    }

    @Override
    public void onNewIntent(Object o) {

    }

    @Override
    public void onPause(Object o) {

    }

    @Override
    public void onStart() {

    }


    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }


    /**
     * Returns the argument unchanged and stores nothing.
     */
    public static long recordTimestamp(long time) {
        return time;
    }


    public static boolean setFlowActive(boolean active) {
        return active;
    }
}
