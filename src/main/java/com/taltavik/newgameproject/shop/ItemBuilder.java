/*
 * Tracks money payments still in progress as keys made from an item id and a cost preference.
 * getBuyState in Information reads them to answer 9. initialize, init and reset all replace the
 * table, while clearItems empties the same one.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Money payments on their way, by item id and cost preference. While one is, the shop shows the
 * item as busy (buy state 9) and asks for no second payment.
 */
public class ItemBuilder {
    /**
     * Key id + "_" + costPreference, for example "a_100" for buying item a; the value is the id.
     */
    public static DictionaryKeyValue building = new DictionaryKeyValue();

    public static void initialize() {
        building = new DictionaryKeyValue();
    }

    public static void init() {
        initialize();
    }

    public static void reset() {
        initialize();
    }

    /** Forgets every payment on its way; an answer that still comes is handled all the same. */
    public static void clearItems() {
        building.clear();
    }

    public static boolean isBuilding(String id, int costPreference) {
        // The check is per preference, so buying and unlocking the same item are tracked apart.
        return building.containsKey(id + "_" + costPreference);
    }

    public static void add(String id, int costPreference) {
        building.put(id + "_" + costPreference, id);
    }

    public static void remove(String id, int costPreference) {
        building.remove(id + "_" + costPreference);
    }
}
