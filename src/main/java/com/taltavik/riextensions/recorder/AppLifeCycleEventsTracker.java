/*
 * Passes app and activity lifecycle events on to the static methods of RIGamePlayRecorder. Back
 * keys, focus changes and app pauses come in through LifeCycleEventListener, and each resumed
 * activity comes in through Application.ActivityLifecycleCallbacks as its simple class name. The
 * only state is the context it was built with, and the other lifecycle callbacks do nothing.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

/**
 * Tells the game-play recorder what happens around the game: the activities that come on top,
 * back keys, focus changes and pauses.
 */
public class AppLifeCycleEventsTracker implements LifeCycleEventListener, Application.ActivityLifecycleCallbacks {

    /**
     * Kept as given; none of the methods shown here read it.
     */
    public final Context context;

    public AppLifeCycleEventsTracker(Context context) {
        this.context = context;
    }

    @Override
    public void onBackKey(Object context) {
        // The context argument is ignored, because the recorder is reached statically.
        RIGamePlayRecorder.recordBackKey();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, String activityName) {
        RIGamePlayRecorder.onFocusChanged(hasFocus, activityName);
    }

    @Override
    public void onPause(Object context) {
        RIGamePlayRecorder.onAppPause();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Called on every resume, so returning to the same activity records its name again.
        RIGamePlayRecorder.recordActivity(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
