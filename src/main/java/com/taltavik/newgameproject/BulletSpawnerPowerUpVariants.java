/*
 * Holds static state shared by power-up variant code: a cache of variant lists keyed by value
 * type, and a pool that supplies variant names. getVariants reads the cache, releaseCache clears
 * and drops it, and nextVariantName draws a name from the pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BulletSpawnerPowerUpVariants {
    public static PolygonMap polygonMap;
    public static NumberPool numberPool;
    public static DictionaryKeyValue variantCache;

    public static void releaseCache() {
        if (variantCache != null) {
            variantCache.clear();
            variantCache = null;
        }
    }

    public static ArrayList getVariants(String valueType) {
        return (ArrayList) variantCache.get(valueType);
    }

    public static String nextVariantName() {
        String random = (String) numberPool.take();
        // "deathNova" and Player.reservedPowerUpVariant are excluded by a single redraw, and the
        // second draw is returned without this check.
        if (random.equals("deathNova") || random.equals(Player.reservedPowerUpVariant)) {
            return (String) numberPool.take();
        }

        return random;
    }
}
