/*
 * Saves a profile index and skin through PlayerProfile and checks what Storage holds after
 * reopening the same preferences file. The boolean given to each setter decides whether the value
 * is written to Storage or kept only in PlayerProfile's static fields, and recordSaveMe adds to a
 * stored running total.
 */
package com.taltavik.newgameproject.player;

import static org.junit.Assert.*;

import com.taltavik.newgameproject.sf2.PlayerDataManagerTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The profile index, skin and save-me count that PlayerProfile keeps in Storage. */
public class PlayerProfileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    java.io.File prefsFile;

    @Before
    public void setUp() {
        prefsFile = new java.io.File(tmp.getRoot(), "prefs");
        PlayerDataManagerTest.openStorage(prefsFile);
        // These statics outlive a test, so each test starts from profile 0 and skin "P1".
        PlayerProfile.profileIndex = 0;
        PlayerProfile.currentSkinName = "P1";
    }

    @Test
    public void profileAndSkinAreKeptAcrossRuns() {
        PlayerProfile.setProfile(2, true);
        PlayerProfile.setCurrentSkinAndSave("P3", true);
        // Clearing the in-memory values and reopening the file makes the getters answer from what
        // was flushed.
        PlayerProfile.profileIndex = 0;
        PlayerProfile.currentSkinName = "P1";
        PlayerDataManagerTest.openStorage(prefsFile);
        assertEquals(2, PlayerProfile.getCurrentProfileIndex());
        assertEquals("P3", PlayerProfile.getSavedSkin());
    }

    @Test
    public void unsavedChangesStayInMemory() {
        // With nothing stored, getSavedSkin falls back to the in-memory currentSkinName.
        assertEquals("nothing stored: the in-memory skin", "P1", PlayerProfile.getSavedSkin());
        assertEquals(0, PlayerProfile.getCurrentProfileIndex());
        PlayerProfile.setProfile(4, false);
        PlayerProfile.setCurrentSkinAndSave("P4", false);
        assertEquals(4, PlayerProfile.getCurrentProfileIndex());
        assertEquals("P4", PlayerProfile.getCurrentSkinName());
        assertEquals("nothing written", "-", com.taltavik.platform.Storage.getString("currentSkin", "-"));
        assertEquals("-", com.taltavik.platform.Storage.getString("currentProfileIndex", "-"));
    }

    @Test
    public void aProfileChangedAfterASaveIsTheOneInUse() {
        PlayerProfile.setProfile(2, true);
        // A later unsaved change wins over the earlier saved one.
        PlayerProfile.setProfile(4, false);
        assertEquals(4, PlayerProfile.getCurrentProfileIndex());
    }

    @Test
    public void saveMeUsesAccumulate() {
        // 1 + 2 is stored as the string "3".
        PlayerProfile.recordSaveMe(1);
        PlayerProfile.recordSaveMe(2);
        assertEquals("3", com.taltavik.platform.Storage.getString("saveMeCount", "0"));
    }
}
