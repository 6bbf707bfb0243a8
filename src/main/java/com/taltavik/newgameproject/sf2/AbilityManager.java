/*
 * Static entry points for choosing, applying, saving and loading abilities, plus one instance made
 * when the class loads. getUnlockedCount and isAbilityActive build on getUnlockedAbilities and
 * getAbilityList and treat a null list as empty.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.ArrayList;

public class AbilityManager {

    public static void resetAbilities() {
    }

    public static void selectAbility(String id) {
    }

    public static void saveAbilities() {
    }

    public static void onLevelClearAbilities() {
    }

    public static void loadAbilities() {
    }

    public static ArrayList getAbilityList() {
        return null;
    }

    public static AbilityInfo pickAbility() {
        return null;
    }

    public static AbilityInfo pickFinalAbility() {
        return null;
    }

    public static ArrayList getUnlockedAbilities() {
        return null;
    }

    public static int getAbilityCount() {
        return 0;
    }

    public static boolean isAbilityUnlocked(String abilityID) {
        return false;
    }

    /**
     * Runs the same work as onGameOverAbilities.
     */
    public static void resetAllAbilities() {
        onGameOverAbilities();
    }

    public static void unlockAbility(String abilityID) {
    }

    public static void onGameOverAbilities() {
    }

    private static final AbilityManager instance = new AbilityManager();

    public static AbilityManager getInstance() {
        return instance;
    }

    /**
     * How many abilities getUnlockedAbilities lists; 0 while it lists none.
     */
    public static int getUnlockedCount() {
        ArrayList unlocked = getUnlockedAbilities();
        return unlocked == null ? 0 : unlocked.size();
    }

    /**
     * Whether the ability with this id is in getAbilityList and active.
     */
    public static boolean isAbilityActive(String abilityID) {
        ArrayList abilities = getAbilityList();
        if (abilities == null) return false;
        for (int i = 0; i < abilities.size(); i++) {
            AbilityInfo info = (AbilityInfo) abilities.get(i);
            // Scans in list order and skips null entries. The first matching id decides, so a
            // later duplicate is never read. A null abilityID throws at the first non-null entry.
            if (info != null && abilityID.equals(info.id)) return info.isActive();
        }
        return false;
    }
}
