/*
 * Measures load time as a series of labelled segments, each lasting from the tracker's last
 * timestamp to the next logSegment() call. Object-specific trackers add their segment times into
 * the general tracker's asset time. The general tracker then logs its own segment split into that
 * asset time and the remaining "extra" time, and clears the asset time. Static helpers log and
 * reset the totals of the spine, image, audio and misc trackers, and every tracker is disabled in
 * a release build.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;

public class LoadingTimeTracker {
    public static LoadingTimeTracker genTracker = new LoadingTimeTracker("[GEN LOAD TIME]", false);
    public static LoadingTimeTracker splashTracker = new LoadingTimeTracker("[SPLASH LOAD TIME]", false);
    public static LoadingTimeTracker spineTracker = new LoadingTimeTracker("[SPINE LOAD TIME]", false);
    public static LoadingTimeTracker imgTracker = new LoadingTimeTracker("[IMG LOAD TIME]", false);
    public static LoadingTimeTracker audioTracker = new LoadingTimeTracker("[AUDIO LOAD TIME]", false);
    public static LoadingTimeTracker miscTracker = new LoadingTimeTracker("[MISC LOAD TIME]", false);
    public static LoadingTimeTracker mapTracker = new LoadingTimeTracker("[MAP LOAD TIME]", false);
    public static LoadingTimeTracker tempTracker = new LoadingTimeTracker("[TEMP LOAD TIME]", false);

    public String label;
    public long lastTimestamp;
    public long assetLoadTime;
    public boolean disabled;
    public long totalTime;

    public LoadingTimeTracker(String label, boolean disabled) {
        this.label = label;
        lastTimestamp = PlatformService.getTimeMillis();
        this.disabled = disabled;
        totalTime = 0L;
        // Release builds force the tracker off, whatever value was passed in.
        if(Game.isReleaseBuild) this.disabled = true;
    }

    public static void logLoadingEnd() {
        Debug.log("onLoadingEnd");
        spineTracker.logTotal();
        imgTracker.logTotal();
        audioTracker.logTotal();
        miscTracker.logTotal();
    }

    public static void resetTotals() {
        spineTracker.totalTime = 0L;
        imgTracker.totalTime = 0L;
        audioTracker.totalTime = 0L;
        miscTracker.totalTime = 0L;
    }

    public void logSegment(String callerName) {
        long currentTimestamp = PlatformService.getTimeMillis();
        // The duration is measured even when the tracker is disabled, and the timestamp is still
        // moved forward below, so enabling a tracker later does not report time from before.
        long duration = currentTimestamp - lastTimestamp;

        if (!disabled) {
            totalTime += duration;

            // log messages for genTracker:
            if (label.contains("GEN ")) {
                Debug.log(label + ": " + duration + ": " + callerName + " assets: " + assetLoadTime + " extra " + (duration - assetLoadTime));
                assetLoadTime = 0;
            } else {
                // for object-specific trackers
                genTracker.assetLoadTime += duration;
                Debug.log("--" + label + ": " + duration + ": " + callerName);
            }
        }
        lastTimestamp = PlatformService.getTimeMillis();
    }

    public void logTotal() {
        if (!disabled) {
            Debug.log(label + " totalTime " + totalTime);
        }
    }

    /**
     * Starts a new segment without logging the time since the previous one.
     */
    public void markStart() {
        lastTimestamp = PlatformService.getTimeMillis();
    }
}
