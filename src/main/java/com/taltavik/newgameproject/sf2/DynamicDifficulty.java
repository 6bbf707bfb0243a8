/*
 * A static win and loss tracker that moves meterCount by one step after winStreakN wins or
 * loseStreakN losses in a row, with per-level multipliers read from the current level's
 * difficultyConfig. recordWin and recordLoss each clear the opposite streak first, and the meter
 * moves only when isEnabled() returns true. reset clears streaks, meter and last result but keeps
 * the loaded multipliers.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

public class DynamicDifficulty {
    public static float winStreak;
    public static float loseStreak;
    public static float playerHpMultiplier;
    public static float enemyHpMultiplier;
    public static float enemyBulletDamageMultiplier;
    public static float meterCount;
    public static int winStreakN;
    public static int loseStreakN;
    public static boolean enabled;
    public static float lastResultWin;
    public static float enemyHpMultiplierMaxValue = 0.2f;
    /**
     * Steps and multipliers for moving the difficulty down after losses and up after wins; the
     * game sets its debug defaults here.
     */
    public static float decreaseStep;
    public static float increaseStep;
    public static float decreaseMultiplier;
    public static float increaseMultiplier;

    public static void reset() {
      lastResultWin = 0;
      meterCount = 0;
      loseStreak = 0;
      winStreak = 0;
      enabled = false;

    }

    public static boolean isEnabled() {
        return false;
    }

    public static void recordLoss() {
        resetWinStreak();
        loseStreak++;
        // With loseStreakN 3 the third loss triggers, since 3 - 3 is below 1. A meter of 2 drops
        // to 0 and then to -1, so a losing run always leaves the meter negative.
        if (isEnabled() && loseStreakN - loseStreak < 1) {
            if (meterCount > 0) {
                meterCount = 0;
            }
            resetLoseStreak();
            lastResultWin = 0;
            meterCount--;
        }
    }

    public static void recordWin() {
        resetLoseStreak();
        winStreak++;
        // Mirrors recordLoss: a negative meter first goes to 0, so a winning run always leaves it
        // at 1 or more.
        if (isEnabled() && winStreakN - winStreak < 1) {
            if (meterCount < 0) {
                meterCount = 0;
            }
            resetWinStreak();
            lastResultWin = 1;
            meterCount++;
        }
    }

    public static void loadConfig() {
        JSONObject data = LevelInfo.getCurrentLevel().difficultyConfig;
        if (data == null) {
            enabled = false;
            return;
        }
        // enabled is set before parsing, so a missing key or bad number stops at that field,
        // leaves the rest at their previous values, and keeps enabled true.
        try {
            enabled = true;

            //level configs
            playerHpMultiplier = Float.parseFloat(data.getString("playerHpMultiplier"));
            enemyHpMultiplier = Float.parseFloat(data.getString("enemyHpMultiplier"));
            winStreakN = Integer.parseInt(data.getString("winStreakN"));
            loseStreakN = Integer.parseInt(data.getString("loseStreakN"));
            enemyBulletDamageMultiplier = Float.parseFloat(data.getString("enemyBulletDamageMultiplier"));
            // Without the optional key the cap returns to 0.2 instead of keeping a value from an
            // earlier level.
            if(data.has("enemyHpMultiplierMaxValue")){
                enemyHpMultiplierMaxValue = Float.parseFloat(data.getString("enemyHpMultiplierMaxValue"));
            }else{
                enemyHpMultiplierMaxValue = 0.2f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void resetLoseStreak() {
        loseStreak = 0;
    }
    public static void resetWinStreak() {
        winStreak = 0;
    }

    public static void debugPrint() {
        DebugScreenDisplay.clearDebugValues();
        DebugScreenDisplay.addDebugValue("WinStreak", winStreak);
        DebugScreenDisplay.addDebugValue("LoseStreak", loseStreak);
        DebugScreenDisplay.addDebugValue("N-WinStreak", winStreakN);
        DebugScreenDisplay.addDebugValue("N-LoseStreak", loseStreakN);
        DebugScreenDisplay.addDebugValue("MeterCount", meterCount);


    }
}
