/*
 * Mutable static settings of the recorder. Containers and getFps read them when they are built or
 * called, so a change only reaches objects made after it.
 */
package com.taltavik.riextensions.recorder.utils;

/**
 * Settings of the game-play recorder. A recorded frame is one game update in updatesPerFrame;
 * framesPerFlush frames make one flush window (one record of the recording file).
 */
public class RecorderConfig {

    /** Game updates per second the recorder samples from. */
    public static int updatesPerSecond = 60;
    /**
     * With 60 updates per second and 4 updates per frame, 15 frames are recorded per second.
     */
    public static int updatesPerFrame = 4;
    /**
     * 150 frames at 15 fps make a window of 10 seconds; this is also the default capacity of the
     * containers.
     */
    public static int framesPerFlush = 150;
    public static int framesPerBufferWrite = 30;

    public static int metaDataCapacity = 512;
    public static int maxSpineContainers = 96;
    public static int maxBitmapContainers = 96;
    public static int maxFontContainers = 48;
    public static int maxDecoPolyContainers = 16;
    public static long maxMemoryBytes = 8L * 1024 * 1024;

    public static long maxFileSizeBytes = 1024L * 1024;
    public static long maxSessionBytes = 8L * 1024 * 1024;
    public static long maxUploadBytes = 2L * 1024 * 1024;
    public static long uploadIntervalSeconds = 300;
    public static int keepSessionCount = 3;
    public static boolean flushOnPause = true;
    public static String uploadUrl = "https://backend.example/GameplayRecorder/upload.php";

    /** View ids: the gameplay view, and the blank view that stops recording. */
    public static int gameplayViewId = 500;
    public static int stopRecordingViewId = 9999;
    public static int defaultViewMode = 0;

    /** Recorded frames per second. */
    public static int getFps() {
        // Integer division, with max keeping the result at least 1. Example: 3 updates per second
        // and 4 per frame gives 1, not 0.
        return Math.max(1, updatesPerSecond / updatesPerFrame);
    }
}
