/*
 * Holds one ability's display text, price, level and state flags. purchase, reset and
 * dismissUnlockNotification also write to Storage under keys built from id, while active and
 * equipped live only in memory.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.Storage;

public class AbilityInfo {
    public String id;
    public String displayName;
    public String description;
    public boolean purchased;
    public boolean active;
    public boolean unlocked;
    public boolean equipped;
    public boolean showUnlockNotification;
    public int level;
    public int cost;
    /** XP the player needs before the ability unlocks. */
    public int unlockXp;

    /**
     * Clears active and purchased and stores "false" under id + "_purchased"; equipped, unlocked
     * and level are left unchanged.
     */
    public void reset() {
        active = false;
        purchased = false;
        Storage.putString(id + "_purchased", "false");
    }

    public void activate() {
        active = true;
    }

    public int getLevel() {
        return level;
    }

    public int getUnlockXp() {
        return unlockXp;
    }

    public int getCost() {
        return cost;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isEquipped() {
        return equipped;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isUnlocked() {
        return unlocked;
    }


    public void purchase() {
        purchased = true;
        Storage.putString(id + "_purchased", "true");
    }

    /**
     * Writes to Storage only while the flag is set, so repeated calls store the value once.
     */
    public void dismissUnlockNotification() {
        if (showUnlockNotification) {
            Storage.putString(id + "_shouldShowUnlockNotification", "false");
            showUnlockNotification = false;
        }
    }

    public void setEquipped(boolean equipped) {
        this.equipped = equipped;
    }

    public boolean shouldShowUnlockNotification() {
        return showUnlockNotification;
    }

    public void deactivate() {
        active = false;
    }

}
