/*
 * Exercises PlayerDataManager's level, XP and per-level top scores, all kept in Storage.
 * openStorage points Storage at a libGDX headless preferences file; calling it again on the same
 * path acts as a new run that reads back only what was flushed. Tests reopen after saveXP or save
 * to show what reached the file. The top-score table is loaded once unless loaded is cleared.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.*;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Player XP, level and top scores kept in Storage, here backed by libGDX preferences in a file of
 * a temporary folder.
 */
public class PlayerDataManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Points Storage at a preferences file; reopening the same file reads what was flushed. */
    public static void openStorage(java.io.File file) {
        // Local preferences use a sibling file with a "_local" suffix, so the two stores never
        // share a file.
        Storage.prefs = new HeadlessPreferences(new FileHandle(file));
        Storage.localPrefs = new HeadlessPreferences(new FileHandle(file.getPath() + "_local"));
        // localKeys and pendingValues are static; emptying them keeps a previous test's values
        // out.
        Storage.localKeys = new java.util.HashSet();
        Storage.readOnly = false;
        Storage.pendingValues.clear();
    }

    java.io.File prefsFile;

    @Before
    public void setUp() {
        prefsFile = new java.io.File(tmp.getRoot(), "prefs");
        openStorage(prefsFile);
    }

    @Test
    public void xpEarnedLevelsThePlayerUpAndIsKept() {
        assertEquals(1, PlayerDataManager.getLevel());
        // 600 + 400 = 1000 is exactly what leaving level 1 needs; 600 alone is not enough.
        PlayerDataManager.addXP(3, 600);
        assertFalse(PlayerDataManager.canLevelUp());
        PlayerDataManager.addXP(4, 400);
        assertTrue("exactly the XP of the next level", PlayerDataManager.canLevelUp());
        PlayerDataManager.levelUp();
        PlayerDataManager.saveXP();

        openStorage(prefsFile);
        assertEquals(2, PlayerDataManager.getLevel());
        assertEquals("XP starts again from 0", 0, PlayerDataManager.getXP());
        assertEquals(2000, PlayerDataManager.getXPToNextLevel());
        // Level 2 needs 2000, so 1999 falls one short.
        PlayerDataManager.addXP(1, 1999);
        assertFalse(PlayerDataManager.canLevelUp());
    }

    @Test
    public void levelStopsAtTheMaximum() {
        // Writing the level string directly puts the player one below MAX_LEVEL.
        Storage.putString("playerLevel", "" + (PlayerDataManager.MAX_LEVEL - 1));
        assertFalse(PlayerDataManager.isMaxLevel());
        PlayerDataManager.addXP(1, 1000000);
        PlayerDataManager.levelUp();
        assertTrue(PlayerDataManager.isMaxLevel());
        PlayerDataManager.addXP(1, 1000000);
        // At MAX_LEVEL canLevelUp is false whatever the XP, and levelUp neither raises the level
        // nor spends XP.
        assertFalse(PlayerDataManager.canLevelUp());
        PlayerDataManager.levelUp();
        assertEquals(PlayerDataManager.MAX_LEVEL, PlayerDataManager.getLevel());
        assertEquals("XP is kept at the top level", 1000000, PlayerDataManager.getXP());
    }

    @Test
    public void topScoresKeepTheBestAndSkipMalformedPairs() {
        // "x=5" has a non-numeric key and "4" no value, so both are skipped and level 4 reads as
        // 0.
        Storage.putString("levelTopScores", "{3=1200, x=5, 4, 7=90}");
        PlayerDataManager.load();
        assertEquals(1200, PlayerDataManager.getTopScore(3));
        assertEquals(90, PlayerDataManager.getTopScore(7));
        assertEquals(0, PlayerDataManager.getTopScore(4));

        // 1100 is below the stored 1200 and is ignored, 91 beats 90, and level 9 gets a new entry.
        PlayerDataManager.updateTopScore(3, 1100);
        PlayerDataManager.updateTopScore(7, 91);
        PlayerDataManager.updateTopScore(9, 5);
        PlayerDataManager.save();
        openStorage(prefsFile);
        PlayerDataManager.load();
        assertEquals(1200, PlayerDataManager.getTopScore(3));
        assertEquals(91, PlayerDataManager.getTopScore(7));
        assertEquals(5, PlayerDataManager.getTopScore(9));
    }

    @Test
    public void noStoredScoresGiveAnEmptyTableThatSavesNothing() {
        PlayerDataManager.load();
        assertEquals(0, PlayerDataManager.getTopScore(1));
        // An empty table writes nothing, so the key stays absent.
        PlayerDataManager.save();
        assertEquals("---", Storage.getString("levelTopScores", "---"));
        // With loaded already true, onLevelLaunch skips load and never sees the newly stored
        // score.
        PlayerDataManager.loaded = true;
        Storage.putString("levelTopScores", "{1=10}");
        PlayerDataManager.onLevelLaunch();
        assertEquals("already loaded: not read again", 0, PlayerDataManager.getTopScore(1));
    }
}
