/*
 * Builds fresh item-count tables over the same seven usable item names, with counts stored as
 * decimal strings. Each call returns a new table, so a caller can change its copy without touching
 * tables that other calls return.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class UsableItemConstants {
    public static DictionaryKeyValue createEmptyItemCounts() {
        DictionaryKeyValue counts = new DictionaryKeyValue();
        counts.put("airstrike", "0");
        counts.put("laser", "0");
        counts.put("magnet", "0");
        counts.put("shield", "0");
        counts.put("drone", "0");
        counts.put("health", "0");
        counts.put("spawner", "0");
        return counts;
    }

    /**
     * Uses the same seven keys as createEmptyItemCounts, each starting at "20".
     */
    public static DictionaryKeyValue createStartingItemCounts() {
        DictionaryKeyValue counts = new DictionaryKeyValue();
        counts.put("airstrike", "20");
        counts.put("laser", "20");
        counts.put("magnet", "20");
        counts.put("shield", "20");
        counts.put("drone", "20");
        counts.put("health", "20");
        counts.put("spawner", "20");
        return counts;
    }
}
