/*
 * Keeps booster state in two places: activeBoosters, an in-memory list of ids active now, and
 * persisted counts in Storage under "<id>_current" and "<id>_total". The list is created lazily by
 * reset whenever it is null. activateBooster both marks a booster active and uses up one stored
 * unit, while addBoosters grants units.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class BoosterManager {

    public static String magnetBooster = "magnet";
    public static String doubleCoinBooster = "doubleCoin";
    public static String doubleBulletBooster = "doubleBullet";
    public static String doubleBulletDamageBooster = "doubleBulletDamage";
    public static String doublePunchDamageBooster = "doublePunchDamage";
    public static String shieldBooster = "shield";
    public static String magicJumpBooster = "magicJump";
    public static String differentGunsBooster = "differentGuns";
    public static String saveMeBooster = "saveMe";

    public static String selectedBooster;

    public static ArrayList activeBoosters;

    public static void reset() {
        activeBoosters = new ArrayList();
        selectedBooster = null;
    }

    public static boolean isActive(String boosterId) {
        return isBoosterActive(boosterId);
    }

    public static boolean isBoosterActive(String boosterId) {
        if(activeBoosters == null)
            reset();
        // add does not check for duplicates, so activating the same id twice stores it twice;
        // contains still returns true.
        return activeBoosters.contains(boosterId);
    }

    public static void activateBooster(String boosterId) {
        if(activeBoosters == null)
            reset();
        activeBoosters.add(boosterId);
        decrementBooster(boosterId);
    }

    public static int getCurrentCount(String boosterId) {
        // Missing keys read as "0", but a stored value that is not an integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(Storage.getValue(boosterId + "_current", "0"));
    }

    public static int getTotalCount(String boosterId) {
        return Integer.parseInt(Storage.getValue(boosterId + "_total", "0"));
    }

    public static void setCurrentCount(String boosterId, int amount) {
        Storage.setValue(boosterId + "_current", "" + amount);
    }

    public static void setTotalCount(String boosterId, int amount) {
        Storage.setValue(boosterId + "_total", "" + amount);
    }

    public static void addBooster(String boosterId, int amount) {
        addBoosters(boosterId, amount);
    }

    /**
     * The total always grows, and current is refilled to the new total only when it is 0 or below.
     * Current 0 and total 0, adding 3, gives total 3 and current 3. Current 2 and total 3, adding
     * 3, gives total 6 and current 2.
     */
    public static void addBoosters(String boosterId, int amount) {
        int cur = getCurrentCount(boosterId);
        int total = getTotalCount(boosterId) + amount;
        setTotalCount(boosterId, total);
        if (cur <= 0)
            setCurrentCount(boosterId, total);
    }

    /**
     * Current 1 becomes 0 and clears the total. Current 0 becomes -1, so current can go negative.
     */
    public static void decrementBooster(String boosterId) {
        int cur = getCurrentCount(boosterId);
        cur--;
        setCurrentCount(boosterId, cur);
        if (cur <= 0)
            setTotalCount(boosterId, 0);
    }

}
