/*
 * Builds the platform providers. Each call makes a new object, except the install referrer, which
 * is InstallReferrerUtility's shared instance. The dynamic config provider maps its three steps to
 * static calls: init resets DynamicConfigManager and DynamicConfigClient, fetch processes the
 * config, and activate notifies the iap pack listeners. The ads provider has no members. Focus
 * loss is passed to RIGamePlayRecorder with the reason "focusLost".
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

/**
 * The Android providers ExtensionManager works with: ads (AdManager), dynamic config
 * (DynamicConfigManager), purchases (IAP), the install referrer and the platform's events.
 */
public class InitProvider {

    public static Ads getAds() {
        return new Ads() {
        };
    }

    public static DynamicConfig getDynamicConfig() {
        return new DynamicConfig() {
            @Override
            public void init() {
                DynamicConfigManager.reset();
                DynamicConfigClient.reset();
            }

            @Override
            public void fetch() {
                DynamicConfigManager.processConfig();
            }

            @Override
            public void activate() {
                DynamicConfigManager.notifyIapPackListeners();
            }
        };
    }

    public static Iap getIap() {
        // Each call returns a new IAP. Its listener field is static, so separate instances share
        // the same pending-purchases listener.
        return new IAP();
    }

    public static InstallReferrerProvider getInstallReferrerProvider() {
        return InstallReferrerUtility.getInstance();
    }

    /**
     * Focus lost: the game-play recorder marks it.
     */
    public static PlatformInfoProvider getPlatformInfoProvider() {
        return new PlatformInfoProvider() {
            @Override
            public void onFocusLost() {
                // false marks focus as lost, and the string names the cause for the recorder.
                RIGamePlayRecorder.onFocusChanged(false, "focusLost");
            }
        };
    }
}
