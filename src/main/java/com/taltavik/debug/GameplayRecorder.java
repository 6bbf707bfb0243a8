/*
 * Stores a nanosecond timestamp for each recorded frame and reports the gap from the previous
 * frame in milliseconds. start clears the old list. recordFrame does not check isRecording itself,
 * so the caller must.
 */
package com.taltavik.debug;

import java.util.ArrayList;

/**
 * Records, frame by frame, when each frame of gameplay started, so that a debug session can show
 * frame times afterwards. GameGDX calls recordFrame at the start of every frame while recording.
 */
public class GameplayRecorder {
    public static boolean isRecording = false;

    /** Start time of each recorded frame, in nanoseconds. */
    public static final ArrayList<Long> frameTimes = new ArrayList<Long>();

    public static void start() {
        frameTimes.clear();
        isRecording = true;
    }

    public static void stop() {
        isRecording = false;
    }

    public static void recordFrame() {
        long now = System.nanoTime();
        // The first frame has no predecessor and reports nothing; frames at 1,000,000,000 and
        // 1,016,666,666 ns give about 16.67 ms.
        if (!frameTimes.isEmpty()) {
            long last = frameTimes.get(frameTimes.size() - 1);
            DebugScreenDisplay.addValue("recorded frame ms", (now - last) / 1000000f);
        }
        frameTimes.add(now);
    }
}
