/*
 * Keeps fifteen static fields mirrored in Storage. reset loads every field from its key, and save
 * writes every field back as a string. Nothing is written until save is called, so changes made
 * after reset are lost unless saved. Calling reset before Storage is open gives zero or false for
 * every value.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * The player's booster stock (five boosters) kept between sessions: how many of each are left,
 * whether each is owned and whether each is free to use. Held in Storage under "gameData*" keys.
 */
public class GameData {
    public static int booster1Stock, booster2Stock, booster3Stock, booster4Stock, booster5Stock;
    public static boolean booster1Owned, booster2Owned, booster3Owned, booster4Owned, booster5Owned;
    public static boolean booster1Free, booster2Free, booster3Free, booster4Free, booster5Free;

    /** Back to the stored values, or to none of any booster when Storage is not open yet. */
    public static void reset() {
        booster1Stock = readInt("gameDataBooster1Stock");
        booster2Stock = readInt("gameDataBooster2Stock");
        booster3Stock = readInt("gameDataBooster3Stock");
        booster4Stock = readInt("gameDataBooster4Stock");
        booster5Stock = readInt("gameDataBooster5Stock");
        booster1Owned = readBoolean("gameDataBooster1Owned");
        booster2Owned = readBoolean("gameDataBooster2Owned");
        booster3Owned = readBoolean("gameDataBooster3Owned");
        booster4Owned = readBoolean("gameDataBooster4Owned");
        booster5Owned = readBoolean("gameDataBooster5Owned");
        booster1Free = readBoolean("gameDataBooster1Free");
        booster2Free = readBoolean("gameDataBooster2Free");
        booster3Free = readBoolean("gameDataBooster3Free");
        booster4Free = readBoolean("gameDataBooster4Free");
        booster5Free = readBoolean("gameDataBooster5Free");
    }

    public static void save() {
        // Values are written as text: ints in decimal and booleans as "true" or "false". That is
        // the form readInt and readBoolean parse back.
        Storage.putString("gameDataBooster1Stock", "" + booster1Stock);
        Storage.putString("gameDataBooster2Stock", "" + booster2Stock);
        Storage.putString("gameDataBooster3Stock", "" + booster3Stock);
        Storage.putString("gameDataBooster4Stock", "" + booster4Stock);
        Storage.putString("gameDataBooster5Stock", "" + booster5Stock);
        Storage.putString("gameDataBooster1Owned", "" + booster1Owned);
        Storage.putString("gameDataBooster2Owned", "" + booster2Owned);
        Storage.putString("gameDataBooster3Owned", "" + booster3Owned);
        Storage.putString("gameDataBooster4Owned", "" + booster4Owned);
        Storage.putString("gameDataBooster5Owned", "" + booster5Owned);
        Storage.putString("gameDataBooster1Free", "" + booster1Free);
        Storage.putString("gameDataBooster2Free", "" + booster2Free);
        Storage.putString("gameDataBooster3Free", "" + booster3Free);
        Storage.putString("gameDataBooster4Free", "" + booster4Free);
        Storage.putString("gameDataBooster5Free", "" + booster5Free);
    }

    private static int readInt(String key) {
        // A missing key reads as 0. A stored value that is not an integer makes Integer.parseInt
        // throw NumberFormatException.
        return Storage.prefs == null ? 0 : Integer.parseInt(Storage.getString(key, "0"));
    }

    private static boolean readBoolean(String key) {
        // Anything other than "true", in any case, reads as false; so does a missing key or a
        // Storage that is not open.
        return Storage.prefs != null && Boolean.parseBoolean(Storage.getString(key, "false"));
    }
}
