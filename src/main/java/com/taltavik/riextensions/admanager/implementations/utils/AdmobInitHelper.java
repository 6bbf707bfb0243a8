/*
 * A synchronized flag, set before the SDK call, makes concurrent first loads start MobileAds only
 * once, with the host activity as its Context.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Starts the AdMob SDK once, before the first AdMob ad loads.
 */
public class AdmobInitHelper {

    public static boolean initialized;

    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
        MobileAds.initialize((Context) ExtensionManager.hostActivity);
    }
}
