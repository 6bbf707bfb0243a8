/*
 * Keeps one shared flag, testDevice, which onTestDeviceDetected sets and nothing here clears.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * The loading screen shown to players while the cloud data loads; the backend can mark this
 * device as a test device, which it records.
 */
public class RealUserLoadingGUI {

    public static boolean testDevice;

    public static void onTestDeviceDetected() {
        testDevice = true;
    }
}
