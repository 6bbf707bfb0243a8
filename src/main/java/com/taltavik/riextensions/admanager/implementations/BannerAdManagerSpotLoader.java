/*
 * Waits up to getRetryCount seconds for the server config, then parses banner spots from it; if
 * the config never arrives, no spots are parsed.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;

public final class BannerAdManagerSpotLoader implements Runnable
{
    @Override
    public void run()
    {
        try {
            int tries = BannerAdManager.getRetryCount();

            // wait one second per try for the ad config
            while (ExtensionManager.serverFeedbackJson == null && tries > 0)
            {
                tries--;
                com.taltavik.riextensions.utilities.Utility.sleep(1000);
            }

            if(ExtensionManager.serverFeedbackJson != null)
                BannerAdManager.parseSpots(ExtensionManager.serverFeedbackJson);
            return;
        }
        catch (Exception e)
        {
            // Cleared only when waiting or parsing throws.
            BannerAdManager.loading = false;
            e.printStackTrace();
        }
    }
}
