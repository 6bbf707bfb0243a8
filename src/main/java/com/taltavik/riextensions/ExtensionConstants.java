package com.taltavik.riextensions;

/**
 * Keys shared by the extensions and the game.
 */
public class ExtensionConstants {

    /** Non-synced preference holding the device id last seen. */
    public static final String DEVICE_UID_KEY = "RI_DEVICE_UID";

    /** Remote config key of the in-app purchase configuration. */
    public static final String iapConfigKey = "iap_config";
}
