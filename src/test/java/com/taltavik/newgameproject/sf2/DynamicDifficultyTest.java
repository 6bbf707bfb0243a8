/*
 * Records wins and losses in DynamicDifficulty's static streak counters and loads its multipliers
 * and thresholds from the current level's difficultyConfig JSON. loadConfig reads
 * LevelInfo.currentLevel, so setUp installs a Level allocated without its constructor and tearDown
 * clears it along with the counters. Thresholds of 2 are set after reset so a few calls can pass
 * them.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.*;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Wins and losses against the difficulty streaks, and the level's difficulty config. A Level
 * needs the game's level data to be constructed, so one is allocated and given its config only.
 */
public class DynamicDifficultyTest {

    Level level;

    @Before
    public void setUp() throws Exception {
        DynamicDifficulty.reset();
        // reset keeps winStreakN and loseStreakN, so they are set explicitly each time.
        DynamicDifficulty.winStreakN = 2;
        DynamicDifficulty.loseStreakN = 2;
        level = PlayerStateManagerTest.allocate(Level.class);
        LevelInfo.currentLevel = level;
    }

    @After
    public void tearDown() {
        LevelInfo.currentLevel = null;
        DynamicDifficulty.reset();
    }

    @Test
    public void winsAndLossesMoveTheStreaksButNotTheMeter() {
        // Three wins give winStreak 3; a loss then sets it to 0 and starts loseStreak at 1.
        DynamicDifficulty.recordWin();
        DynamicDifficulty.recordWin();
        DynamicDifficulty.recordWin();
        assertEquals(3f, DynamicDifficulty.winStreak, 0f);
        DynamicDifficulty.recordLoss();
        assertEquals("a loss ends the win streak", 0f, DynamicDifficulty.winStreak, 0f);
        assertEquals(1f, DynamicDifficulty.loseStreak, 0f);
        DynamicDifficulty.recordLoss();
        DynamicDifficulty.recordLoss();
        // isEnabled() is false as the first commit wrote it: past N the meter still stays put.
        assertEquals(0f, DynamicDifficulty.meterCount, 0f);
        DynamicDifficulty.reset();
        assertEquals(0f, DynamicDifficulty.loseStreak, 0f);
        assertEquals("reset keeps the thresholds", 2, DynamicDifficulty.loseStreakN);
    }

    @Test
    public void levelConfigSetsTheMultipliers() throws Exception {
        // Numbers arrive as JSON strings; loadConfig turns "1.5" into 1.5f and "4" into 4.
        level.difficultyConfig = new JSONObject("{playerHpMultiplier:'1.5', enemyHpMultiplier:'0.8',"
                + " winStreakN:'3', loseStreakN:'4', enemyBulletDamageMultiplier:'0.5', enemyHpMultiplierMaxValue:'0.6'}");
        DynamicDifficulty.loadConfig();
        assertTrue(DynamicDifficulty.enabled);
        assertEquals(1.5f, DynamicDifficulty.playerHpMultiplier, 0f);
        assertEquals(4, DynamicDifficulty.loseStreakN);
        assertEquals(0.5f, DynamicDifficulty.enemyBulletDamageMultiplier, 0f);
        assertEquals(0.6f, DynamicDifficulty.enemyHpMultiplierMaxValue, 0f);

        // With the key gone, the cap takes 0.2.
        level.difficultyConfig.remove("enemyHpMultiplierMaxValue");
        DynamicDifficulty.loadConfig();
        assertEquals("the optional cap falls back to 0.2", 0.2f, DynamicDifficulty.enemyHpMultiplierMaxValue, 0f);
    }

    @Test
    public void missingOrMalformedConfig() throws Exception {
        // enabled is set first so the assert shows a null config turning it off, not a default.
        DynamicDifficulty.enabled = true;
        level.difficultyConfig = null;
        DynamicDifficulty.loadConfig();
        assertFalse("no config disables it", DynamicDifficulty.enabled);

        DynamicDifficulty.enemyBulletDamageMultiplier = 9f;
        // Reading stops at the unparsable winStreakN: playerHpMultiplier becomes 2,
        // enemyBulletDamageMultiplier keeps the 9 set above, and enabled stays true.
        level.difficultyConfig = new JSONObject("{playerHpMultiplier:'2', enemyHpMultiplier:'1',"
                + " winStreakN:'x', loseStreakN:'4', enemyBulletDamageMultiplier:'0.5'}");
        DynamicDifficulty.loadConfig();
        assertTrue(DynamicDifficulty.enabled);
        assertEquals("fields before the bad one are read", 2f, DynamicDifficulty.playerHpMultiplier, 0f);
        assertEquals("fields after it are not", 9f, DynamicDifficulty.enemyBulletDamageMultiplier, 0f);
    }
}
