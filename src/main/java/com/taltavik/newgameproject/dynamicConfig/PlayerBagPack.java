/*
 * Holds two shared item-count tables, one all zero and one with starting counts, both null until
 * initialize builds them.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class PlayerBagPack {
    public static DictionaryKeyValue zeroItemCounts;
    public static DictionaryKeyValue startingItemCounts;

    public static void initialize() {
        zeroItemCounts = UsableItemConstants.createEmptyItemCounts();
        startingItemCounts = UsableItemConstants.createStartingItemCounts();
    }
}
