/*
 * Rebuilds the in-memory set of unlocked achievement ids from one stored string.
 * loadAchievementState clears the set first, so repeated loads do not keep ids that are no longer
 * stored.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

import java.util.HashSet;

/**
 * Keeps the ids of the achievements already unlocked on this device. The ids are stored under one
 * preference key as a comma-separated list and read back at startup.
 */
public class AchievementsStorageClass {
    static final String STORAGE_KEY = "unlockedAchievements";
    static final HashSet unlockedAchievements = new HashSet();

    public static void loadAchievementState() {
        unlockedAchievements.clear();
        String stored = Storage.getString(STORAGE_KEY, "");
        if (stored == null || stored.isEmpty()) return;
        String[] ids = stored.split(",");
        for (int i = 0; i < ids.length; i++) {
            // Ids are trimmed and blanks are skipped, so a stored "a, b,,c" gives a, b and c.
            if (!ids[i].trim().isEmpty()) unlockedAchievements.add(ids[i].trim());
        }
    }
}
