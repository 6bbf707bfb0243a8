/*
 * Keeps the side offer packs for the shop. Packs are looked up by their time text in packsById and
 * moved between a queue, the active list, the last-chance list and the expired list. Each add to
 * or remove from the active, last-chance or queued list also rewrites a comma-separated record in
 * Storage under ACTIVE_PACK, LAST_CHANCE_PACK or QUEUED_PACK. Expiring a pack first promotes a
 * queued pack whose combo type is not already shown. It then checks a chain of event conditions
 * and rebuilds the menu objects at the last layout position. All state is static and shared by
 * every caller.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

public class SidePacksManager {

    public static Timer fastTimer = new Timer(0.5f);
    public static Timer slowTimer = new Timer(2f);
    public static String dailyPackLastIntKey = "dailyPackLastInt";
    public static String weekLastIntKey = "weekLastInt";

    /**
     * Mirrored in Storage under ACTIVE_PACK; lastChancePacks is mirrored the same way under
     * LAST_CHANCE_PACK.
     */
    public static ArrayList activePacks = new ArrayList();
    public static ArrayList lastChancePacks = new ArrayList();

    /**
     * Keyed by a pack's time text; expirePack requires its argument to be a key here, because it
     * reads packName from the looked-up entry.
     */
    public static DictionaryKeyValue packsById = new DictionaryKeyValue();

    public static GUIObject[] guiObjects;

    /**
     * Last position passed to rebuildGuiObjects, reused when expirePack rebuilds the menu.
     */
    public static int layoutX;
    public static int layoutY;

    public static ArrayList expiredPacks = new ArrayList(); //Maintains list of all packs which have expired
    public static ArrayList queuedPacks = new ArrayList(); //Packs waiting to be activated

    /**
     * The argument is the pack's time text, used both as the packsById key and as the text stored
     * under ACTIVE_PACK.
     */
    public static void activatePack(String timeText) {
        addPackToList((ActivePacksAndTimeInfo) packsById.get(timeText), activePacks, "ACTIVE_PACK");
    }

    /**
     * Shows a known pack that is not shown yet, e.g. "SUPPLY_PACK" after the small pack was
     * closed three times. An unknown id, or packs not loaded yet, change nothing; addPackToList
     * skips a pack already active.
     */
    public static void unlockPack(String packId) {
        if (packsById == null || activePacks == null || packsById.get(packId) == null) return;
        activatePack(packId);
    }

    /**
     * Reports whether a pack with the same InformationCenter combo description as the given one is
     * already in the active or last-chance list.
     */
    public static boolean isPackTypeActive(ActivePacksAndTimeInfo pack) {

        // Both lists are copied into one so a single loop scans them; lastChancePacks may be null
        // and is then skipped.
        ArrayList packsToCheck = new ArrayList();
        int i;
        for (i = 0; i < activePacks.size(); i++) {
            packsToCheck.add(activePacks.get(i));
        }
        if (lastChancePacks != null) {
            for (i = 0; i < lastChancePacks.size(); i++) {
                packsToCheck.add(lastChancePacks.get(i));
            }
        }
        for (int j = 0; j < packsToCheck.size(); j++) {
            try {
                // This branch's else returns false as soon as any entry or either name is null, so
                // later entries are not checked.
                if (packsToCheck.get(j) != null && pack.packName != null && ((ActivePacksAndTimeInfo) packsToCheck.get(j)).packName != null) {
                    // A candidate with no combo description never counts as active.
                    if (InformationCenter.getComboDescription(pack.packName) == null) {
                        return false;
                    }
                    // If a listed pack has no description, equals is called on null and the
                    // exception below ends the scan with false.
                    if (InformationCenter.getComboDescription(((ActivePacksAndTimeInfo) packsToCheck.get(j)).packName).equals(InformationCenter.getComboDescription(pack.packName))) {
                        return true;
                    }
                } else
                    return false;
            } catch (Exception e) {
                break;
            }
        }
        return false;
    }

    /**
     * Activates at most one queued pack: the first whose type is not already shown. It then drops
     * that pack from the queue and its QUEUED_PACK record and rebuilds the menu at 10% of design
     * width and 75% of design height.
     */
    public static void activateQueuedPack() {
        try {
            if (queuedPacks.size() <= 0)
                return;

            for (int i = 0; i < queuedPacks.size(); i++) {
                if (!isPackTypeActive((ActivePacksAndTimeInfo) queuedPacks.get(i))) {
                    activatePack(((ActivePacksAndTimeInfo) queuedPacks.get(i)).timeText);
                    if (queuedPacks.get(i) != null)
                        removeQueuedPack((ActivePacksAndTimeInfo) packsById.get(((ActivePacksAndTimeInfo) queuedPacks.get(i)).timeText));
                    rebuildGuiObjects((int) (GameManager.designWidth * 0.1f), (int) (GameManager.designHeight * 0.75f));

                    // Only one pack is promoted per call.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ends a pack given by its time text. It records the pack, retires it from the last-chance
     * list, promotes a queued pack and then checks the follow-up event packs.
     */
    public static void expirePack(String timeText) {
        String expiredPacksList = Storage.getString("EXPIRE_PACK", "");
        expiredPacksList += timeText + ",";
        // Packs with item type 13 or 14 are left out of the EXPIRE_PACK record and, below, out of
        // expiredPacks, so isPackExpired does not report them through this path.
        if (InformationCenter.getItemType(((ActivePacksAndTimeInfo) packsById.get(timeText)).packName) != 13 && InformationCenter.getItemType(((ActivePacksAndTimeInfo) packsById.get(timeText)).packName) != 14) {
            Storage.putString("EXPIRE_PACK", expiredPacksList);
        }
        // Only the first last-chance entry with this time text is handled; a pack held only in
        // activePacks stays there.
        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (((ActivePacksAndTimeInfo) lastChancePacks.get(i)).timeText.equals(timeText)) {
                ((ActivePacksAndTimeInfo) lastChancePacks.get(i)).isActive = false;

                if (InformationCenter.getItemType(((ActivePacksAndTimeInfo) packsById.get(timeText)).packName) != 13 && InformationCenter.getItemType(((ActivePacksAndTimeInfo) packsById.get(timeText)).packName) != 14) {
                    expiredPacks.add(lastChancePacks.get(i));
                }
                removePackFromList((ActivePacksAndTimeInfo) lastChancePacks.get(i), lastChancePacks, "LAST_CHANCE_PACK");
                break;
            }
        }
        // Promotion runs before the checks below, so a promoted pack already counts in the
        // activePacks size test for the hammer pack.
        activateQueuedPack();
        if (timeText.equals("EVENT_LEVEL_70_PERCENT"))//if the 70 percent pack expired we will show super saver
            triggerEventPack("EVENT_SUPER_SAVER_PACK");
        if (timeText.equals("EVENT_SUPER_SAVER_PACK"))//if super saver pack expired we will show champion
            triggerEventPack("EVENT_CHAMPION");

        // Both this condition and the next need removeAds to be unavailable and a specific level
        // of area 3 to be completed.
        if ((timeText.equals("EVENT_LEVEL_2_3COMPLETE") || timeText.equalsIgnoreCase("EVENT__GAME_OVER_AREA_2")) && !InformationCenter.isAvailable("removeAds")
                && LevelInfo.findLevelById(LevelInfo.getLevelIndex(3, 1)).isCompleted())
            triggerEventPack("EVENT_BIG_SAVER");
        if ((timeText.equals("EVENT_LEVEL_3_4COMPLETE") || timeText.equalsIgnoreCase("EVENT__GAME_OVER_AREA_3")) && !InformationCenter.isAvailable("removeAds")
                && LevelInfo.findLevelById(LevelInfo.getLevelIndex(3, 6)).isCompleted())
            triggerEventPack("EVENT_SURVIVAL");

        // The hammer pack is requested only when, after this expiry and promotion, no pack is
        // active and no last-chance pack remains.
        if ((timeText.equals("EVENT_LEVEL_2_3COMPLETE") || timeText.equals("EVENT__GAME_OVER_AREA_2")
                || timeText.equals("EVENT_LEVEL_5_2COMPLETE") || timeText.equals("EVENT__GAME_OVER_AREA_5")
                || timeText.equals("EVENT_LEVEL_3_4COMPLETE") || timeText.equals("EVENT__GAME_OVER_AREA_3")
                || timeText.equals("EVENT_LEVEL_4_2COMPLETE") || timeText.equals("EVENT__GAME_OVER_AREA_4"))
                && activePacks.size() <= 0 && lastChancePacks.size() < 1)
            triggerEventPack("EVENT_HAMMER_PACK");

        //STARTUP PACKS
        if (timeText.equals("EVENT_GOLD_SUPPLY"))//if gold pack expired we will show gold starter pack
        {
            // The starter pack is deferred rather than shown: setActivePackAfter stores the
            // current launch count plus one.
            setActivePackAfter("EVENT_STARTER_GOLD_PACK", 1);
        }
        if (timeText.equals("EVENT_CASH_SUPPLY"))//if cash pack expired we will show cash starter pack
        {
            setActivePackAfter("EVENT_STARTER_CASH_PACK", 1);
        }

        // This runs on every expiry, so once both packs are in expiredPacks the request repeats
        // each time any pack expires.
        if (isPackExpired("EVENT_SUPER_SAVER_PACK") && isPackExpired("EVENT_CHAMPION")) {
            triggerEventPack("EVENT__GAME_OVER_AREA_2");
        }

        // Uses the stored layout, unlike the fixed 10%/75% position used by the other rebuild
        // calls.
        rebuildGuiObjects(SidePacksManager.layoutX, SidePacksManager.layoutY);
    }

    /**
     * Stores x and y for later rebuilds and copies the collected objects into the shared
     * guiObjects array, which it returns.
     */
    public static GUIObject[] rebuildGuiObjects(int x, int y) {
        try {
            SidePacksManager.layoutX = x;
            SidePacksManager.layoutY = y;
            // No menu buttons are added here, so the returned array stays empty.
            ArrayList listOfObjects = new ArrayList();
            if (lastChancePacks.size() > 0) {
                for (int i = 0; i < lastChancePacks.size(); i++) {
                }
            }
            if (activePacks.size() > 0) {
                for (int i = 0; i < activePacks.size(); i++) {
                    boolean isExpired = ((ActivePacksAndTimeInfo) activePacks.get(i)).isExpired;
                }
            }
            guiObjects = new GUIObject[listOfObjects.size()];
            for (int i = 0; i < listOfObjects.size(); i++) {
                guiObjects[i] = (GUIObject) listOfObjects.get(i);
            }
            return guiObjects;
        } catch (Exception e) {
            // On any exception every known pack is marked inactive and both shown lists and their
            // storage records are cleared, and an empty array is returned.
            Iterator keys = packsById.keyIterator();
            while (keys.hasNext()) {
                ((ActivePacksAndTimeInfo) packsById.get(keys.next())).isActive = false;
            }
            lastChancePacks.clear();
            activePacks.clear();
            guiObjects = new GUIObject[0];
            Storage.remove("ACTIVE_PACK");
            Storage.remove("LAST_CHANCE_PACK");
            return guiObjects;
        }
    }

    /**
     * Checks only the in-memory expiredPacks list against the packsById entry; the EXPIRE_PACK
     * storage record is not read.
     */
    public static boolean isPackExpired(String timerText) {
        return expiredPacks.contains(packsById.get(timerText));
    }


    /**
     * Removes every pack whose name equals comboName. Active packs are dropped directly, while
     * last-chance packs go through expirePack so its follow-up events run.
     */
    public static void removePacksWithProduct(String comboName) {
        for (int i = 0; i < activePacks.size(); i++) {
            if (((ActivePacksAndTimeInfo) activePacks.get(i)).packName.equals(comboName)) {
                removeActivePack(i);
                rebuildGuiObjects((int) (GameManager.designWidth * 0.1f), (int) (GameManager.designHeight * 0.75f));
                // Each removal shifts the next entry into index i, so i is stepped back to check
                // that index again.
                i--;
            }
        }

        for (int i = 0; i < lastChancePacks.size(); i++) {
            if (((ActivePacksAndTimeInfo) lastChancePacks.get(i)).packName.equals(comboName)) {
                expirePack(((ActivePacksAndTimeInfo) lastChancePacks.get(i)).timeText);
                rebuildGuiObjects((int) (GameManager.designWidth * 0.1f), (int) (GameManager.designHeight * 0.75f));
                // expirePack removed this entry from lastChancePacks, so the same index is checked
                // again.
                i--;
            }
        }
    }

    public static void removeActivePack(int index) {
        removePackFromList((ActivePacksAndTimeInfo) activePacks.get(index), activePacks, "ACTIVE_PACK");
    }

    /**
     * Rewrites the stored record, keeping the entries that do not contain the pack's time text,
     * then removes the pack from the list; for example, "A|10,B|20" with pack A removed becomes
     * "B|20".
     */
    public static void removePackFromList(ActivePacksAndTimeInfo pack, ArrayList list, String listName) {
        String packListString = "";
        String[] packNames = Utility.splitBy(Storage.getString(listName, ""), ",");
        for (int i = 0; i < packNames.length; i++) {
            if (!packNames[i].contains(pack.timeText)) {
                packListString += packNames[i];
                if (i != packNames.length - 1) {
                    packListString += ",";
                }
            }
        }
        Storage.putString(listName, packListString);
        list.remove(pack);
    }

    public static void removeQueuedPack(ActivePacksAndTimeInfo pack) {
        removePackFromList(pack, queuedPacks, "QUEUED_PACK");
    }

    /**
     * For example, with launchCount 4 and launches 1, "5" is stored under the key timeText +
     * "_activePackAfter".
     */
    public static void setActivePackAfter(String timeText, int launches) {
        Storage.putString(timeText + "_activePackAfter", "" + (ExtensionManager.launchCount + launches));
    }

    /**
     * Appends "timeText|expiryTime" to the stored record; for example, "" becomes "P|500", and
     * adding Q then gives "P|500,Q|900". If any stored entry contains the time text, it returns
     * without changing the record or the list.
     */
    public static void addPackToList(ActivePacksAndTimeInfo pack, ArrayList list, String listname) {
        String packListString = Storage.getString(listname, "");
        if (!packListString.equals("")) {
            packListString += ",";
        }
        // Check if the pack is already active.
        String[] packNames = Utility.splitBy(packListString, ",");
        for (int i = 0; i < packNames.length; i++) {
            if (packNames[i].contains(pack.timeText)) {
                return;
            }
        }
        packListString += pack.timeText + "|" + pack.expiryTime;
        Storage.putString(listname, packListString);
        list.add(pack);
    }

    public static void triggerEventPack(String timeText) {
        boolean isAssetsLoaded = Game.isAssetsLoaded;
    }

}
