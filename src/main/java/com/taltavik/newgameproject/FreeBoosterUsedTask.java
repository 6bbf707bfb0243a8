/*
 * Logs a "freeBoosterUsed" analytics event with the place and level fields and a fixed count of
 * "free", packaged as a Runnable whose run builds the parameters and sends them; any exception is
 * caught and its stack trace printed.
 */
package com.taltavik.newgameproject;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

class FreeBoosterUsedTask implements Runnable {
    public String place;
    public String level;

    @Override
    public void run() {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", place);
            params.put("level", level);
            params.put("count", "free");
            AnalyticsManager.logEvent("freeBoosterUsed", params, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
