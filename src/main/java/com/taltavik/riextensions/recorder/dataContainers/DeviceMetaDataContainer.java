/*
 * Carries the facts of a whole session next to the per-frame containers: screen size, device name
 * and recording rate, plus maps keyed by recorded frame. It uses a single slot, because its data
 * lives in fields and maps and not in per-frame arrays.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.util.HashMap;

/**
 * What a recording tells of the device and session: screen, frame rate and length of a flush
 * window, and, by recorded frame, the levels, views, activities, back keys, focus changes,
 * exceptions, ads and time away.
 */
public class DeviceMetaDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public int screenHeight;
    public int screenWidth;
    public String deviceName;
    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;

    public String lastRecordedPath;
    public String lastRecordedView;
    public HashMap<Integer, String> frameCountVsLevelMapping = new HashMap<>();
    public HashMap<Integer, String> frameCountVsViewMapping = new HashMap<>();
    public HashMap<Integer, String> frameCountVsActivityMapping = new HashMap<>();
    public HashMap<Integer, String> frameCountVsBackKeyMapping = new HashMap<>();
    public HashMap<Integer, String> frameCountVsFocusMapping = new HashMap<>();
    public HashMap<Integer, String> frameCountVsExceptionMapping = new HashMap<>();
    public HashMap<Integer, Long> adDurationMapping = new HashMap<>();
    public HashMap<Integer, Long> focusDurationMapping = new HashMap<>();
    public HashMap<String, Object> bundleMapping = new HashMap<>();
    public HashMap<String, Object> checksumMapping = new HashMap<>();

    public DeviceMetaDataContainer(int screenHeight, int screenWidth, String deviceName) {
        // Capacity 1 means only a one-element drawOrder is made, and slot accepts firstFrameNumber
        // alone.
        super(1);
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.deviceName = deviceName;
        // Read once at construction, so later changes to RecorderConfig leave this container as it
        // was.
        FPS = RecorderConfig.getFps();
        // Example: 150 frames per flush at 15 FPS gives 10 seconds. The integer division
        // truncates, and max keeps the result at least 1 when framesPerFlush is below FPS.
        RECORDING_DURATION_IN_SECONDS = Math.max(1, RecorderConfig.framesPerFlush / FPS);
    }
}
