/*
 * Builds a levelInfo.json with two worlds of five levels each in a temporary assets folder, routes
 * internal file reads there and keeps Storage in a second temporary folder. It then drives
 * LevelInfo through loading, unlocking, completion, restarts and config lookups. setUp nulls the
 * Game config objects and resets LevelInfo so each test loads from scratch, and tearDown restores
 * plain HeadlessFiles and resets again. A restart is simulated by reset followed by initialize,
 * with Storage kept between the two.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.platform.Storage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class LevelInfoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Headless.storageIn(tmp.newFolder("prefs"));
        File assets = tmp.newFolder("assets");
        StringBuilder json = new StringBuilder("{\"episode1\":{");
        for (int w = 1; w <= 2; w++) {
            for (int m = 1; m <= 5; m++) {
                // Writes the keys 1-1 to 2-5 in order. Every entry except the first gets a comma
                // before it, because w + m > 2 fails only for 1-1. Only 1-1 gets a jumpScale given
                // as a string and a bat HP multiplier.
                json.append(w + m > 2 ? "," : "").append("\"").append(w).append('-').append(m)
                        .append("\":{\"displayName\":\"Level ").append(w).append('-').append(m).append("\"")
                        .append(w == 1 && m == 1 ? ",\"jumpScale\":\"1.5\",\"enemyHpMultipliers\":{\"bat\":2.5}" : "")
                        .append('}');
            }
        }
        File file = new File(assets, "jsonFiles/levelInfo.json");
        file.getParentFile().mkdirs();
        // The appended braces close the episode object and the root object.
        Files.write(file.toPath(), json.append("}}").toString().getBytes(StandardCharsets.UTF_8));
        Gdx.files = Headless.filesUnder(assets);
        // These static configs start each test as null.
        Game.saveMeAdConfig = null;
        Game.configValues = null;
        Game.boostersConfig = null;
        LevelInfo.reset();
    }

    @After
    public void tearDown() {
        Gdx.files = new HeadlessFiles();
        LevelInfo.reset();
    }

    private static Level level(int index) {
        // levels is a raw list, hence the cast.
        return (Level) LevelInfo.levels.get(index);
    }

    @Test
    public void levelsAreReadAndUnlockInOrderAcrossRestarts() {
        LevelInfo.initialize(1);
        // Two worlds of five give ten levels, indexed in file order from 1-1 to 2-5.
        assertEquals(10, LevelInfo.levels.size());
        Level first = level(0);
        assertEquals("1-1", first.getName());
        assertEquals("Level 1-1", first.getDisplayName());
        // jumpScale is written as a string but read as a float; levels without one get 1.
        assertEquals(1.5f, first.getJumpScale(), 0);
        assertEquals(1f, level(1).getJumpScale(), 0);
        assertEquals(2.5f, first.getEnemyHpMultiplier("bat"), 0);
        // An enemy with no entry gets a multiplier of 1.
        assertEquals(1f, first.getEnemyHpMultiplier("snake"), 0);
        assertTrue(first.isUnlocked());
        assertTrue(level(1).isLocked());
        // Only the first level is open, so the last unlocked id is 0.
        assertEquals(0, LevelInfo.getLastUnlockedLevelId());

        // a level clear: the level is completed and the next one opens
        LevelInfo.setCurrentLevel(first);
        first.markComplete();
        // getNextLevel works from the current level, so setCurrentLevel has to come first.
        LevelInfo.getNextLevel().unlock();
        assertEquals(1, LevelInfo.getLastUnlockedLevelId());
        assertEquals(1, LevelInfo.countCompletedLevels());

        // progress is kept in Storage
        LevelInfo.reset();
        LevelInfo.initialize(1);
        assertTrue(level(0).isCompleted());
        assertTrue(level(1).isUnlocked());
        assertTrue(level(2).isLocked());
        // The name given is that of the furthest unlocked level.
        assertEquals("1-2", LevelInfo.getLastLevelName());
    }

    @Test
    public void progressAdjustmentRunsOnce() {
        LevelInfo.initialize(1);
        // the one-time adjustment leaves its flag behind, so later starts skip it
        assertNotNull(Storage.getString("shiftedWorldAdjustmentsDone", null));
        // a level opened without its predecessor completed (a skip) stays as it is at the next start
        level(3).unlock();
        LevelInfo.reset();
        LevelInfo.initialize(1);
        // Level 1-2 (index 1) was not marked completed because 1-4 was opened, and index 3 stays
        // the last unlocked.
        assertFalse(level(1).isCompleted());
        assertEquals(3, LevelInfo.getLastUnlockedLevelId());
    }

    @Test
    public void aSurvivalStartOnAFirstRunInitializes() {
        // Initializing with 2 on empty storage still sets initialized.
        LevelInfo.initialize(2);
        assertTrue(LevelInfo.initialized);
        // the one-time adjustment waits for a start that has levels
        assertNull(Storage.getString("shiftedWorldAdjustmentsDone", null));
    }

    @Test
    public void orderRules() {
        LevelInfo.initialize(1);
        Level last = level(9);
        // Index 9 is 2-5, the last level in the file.
        LevelInfo.setCurrentLevel(last);
        assertTrue(LevelInfo.isCurrentLevelLast());
        assertNull(LevelInfo.getNextLevel());
        LevelInfo.setCurrentLevel(level(4));
        // Index 4 is 1-5, so its next level crosses into world 2.
        assertEquals("2-1", LevelInfo.getNextLevel().getName());
        LevelInfo.levelSelectDisabled = true;
        // With level select disabled, getNextLevel returns null even in mid-sequence, and
        // isLastLevel reports false even for 2-5.
        assertNull(LevelInfo.getNextLevel());
        assertFalse(LevelInfo.isLastLevel(last));
        LevelInfo.levelSelectDisabled = false;

        // a completed level is never locked again by unlock()
        level(2).markComplete();
        level(2).unlock();
        assertTrue(level(2).isCompleted());

        // A range written as first_to_last includes both ends, so 1-4 and 2-1 match and 2-2 does
        // not; a plain name matches only its own level.
        assertTrue(level(4).matchesRange("1-4_to_2-1"));
        assertTrue(level(5).matchesRange("1-4_to_2-1"));
        assertFalse(level(6).matchesRange("1-4_to_2-1"));
        assertFalse(level(6).matchesRange("2-2"));
    }

    @Test
    public void playerHpConfigByRangeNameAndBadValue() throws Exception {
        LevelInfo.initialize(1);
        // 1-1_to_1-3 covers indices 0 to 2. The value for 2-2 is not a number and 9-9 names no
        // level, so both are skipped. 2-3 is index 7.
        LevelInfo.loadPlayerHp(new JSONObject("{\"playerHp\":{\"1-1_to_1-3\":7,\"2-2\":\"many\",\"9-9\":3,\"2-3\":4}}"));
        assertEquals(7, level(0).playerHp);
        assertEquals(7, level(2).playerHp);
        // A level with no entry keeps -999.
        assertEquals(-999, level(3).playerHp);
        // The bad value for 2-2 leaves it at -999 too.
        assertEquals(-999, level(6).playerHp);
        assertEquals(4, level(7).playerHp);
        LevelInfo.loadPlayerLives(new JSONObject("{\"playerLives\":{\"1-5\":\"x\",\"2-5\":2}}"));
        // The bad lives value leaves 1-5 at 1.
        assertEquals(1, level(4).playerLives);
        assertEquals(2, level(9).playerLives);
    }

    @Test
    public void aTopFolderLevelIsPreloadedFromThePathItLoads() {
        // Level.create is given the first child of the parsed root, the 3-4 entry. Its topFolder
        // is placed between the level folder and the map file.
        Level level = Level.create(0, new com.badlogic.gdx.utils.JsonReader().parse("{\"3-4\":{\"displayName\":\"x\",\"topFolder\":\"Top\"}}").child);
        assertEquals("maps/episode1/World3/Level4/Top/Level4.map", level.mapPath);
        // The path LevelInfo gives for the level is the very path stored on it, so the preloaded
        // file and the loaded one agree.
        assertEquals(level.mapPath, LevelInfo.getMapPath(level));
    }
}
