/*
 * Holds the current level's scoring as static state shared by every caller: fruit and gem totals
 * that are pushed to the HUD, kill counters, cups, a combo reset timer and a shot tracker.
 * startLevel clears the per-level counters, calculateTotalScore turns kills, the level's fruit
 * reward and remaining health into one number, and flushScores moves fruit and gems into the
 * wallet. The analytics helpers send event dictionaries, most of them carrying both wallet
 * balances, and catch and print any exception.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDContainerFruits;
import com.taltavik.newgameproject.hud.HUDContainerGems;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreManager {
    /**
     * resetState replaces this tracker with a new one, while startLevel resets the existing one in
     * place.
     */
    public static AccuracyTracker accuracyTracker = new AccuracyTracker();
    /**
     * Created by startLevel and nulled by resetState. stopTimer needs it non-null, while update
     * checks for null.
     */
    public static Timer resetTimer;
    public static float minComboTime = 300;
    public static float maxComboTime = 1000;
    public static int streakCount;
    public static int bonusCount;
    public static int scoreCap = 10000, scoreStep = 1000;
    public static int multiplier;
    public static int shotCount;
    public static int hitStreak;
    public static int levelScore;
    public static int specialKills;
    public static int enemyKills;
    public static int bonusScore;
    public static int eventCount = 0;
    public static int fruitScore = 0;
    public static int gemScore = 0;
    /**
     * Time bonus of the beat-'em-up result screens: a play time at or below minTime (seconds) pays
     * maxTimeBonus, at or above maxTime pays minTimeBonus, linear in between. The values are a guess
     * sized like the health row (10000 at full health).
     */
    public static float minTime = 30, maxTime = 300;
    public static int minTimeBonus = 0, maxTimeBonus = 10000;
    /** Bunches of gems picked up this level; the result screens show them as cups. */
    public static int cupsCollected = 0;

    public static void onScoreChanged(int levelScore) {
    }

    public static void resetCombo() {
        ComboManager.updateCombo();
    }

    /**
     * This does not clear fruit, gems, kills, cups or shot counts, all of which are left to
     * startLevel and resetShotStats.
     */
    public static void resetState() {
        multiplier = 0;
        bonusCount = 0;
        streakCount = 0;
        resetTimer = null;
        levelScore = 0;
        eventCount = 0;
        accuracyTracker = new AccuracyTracker();
    }

    public static void addShot() {
        shotCount++;
    }

    public static void addHit() {
        hitStreak++;
    }

    public static void addFruit() {
        fruitScore++;
        HUDContainerFruits.setScore(getFruitScore());
    }

    /**
     * The count is added without a range check, so a negative value lowers the total; the HUD gets
     * the new total.
     */
    public static void addGems(int gemCount) {
        gemScore += gemCount;
        HUDContainerGems.setScore(getGemScore());
    }

    public static void onTimeUpdate(float deltaTime) {
    }

    public static void stopTimer() {
        // Fails if resetTimer is null, for example after resetState without a later startLevel.
        resetTimer.end();
    }

    public static void addBonus() {
        bonusScore++;
    }

    public static void logEvent(String eventName, int value, String place) {
    }

    public static void logCurrencySink(String eventName, String item, int value, String place) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            // The item argument goes under "place" and the place argument under "level". Wallet
            // balance 1 is sent as "currency" and balance 0 as "premiumCurrency".
            params.put("place", item);
            params.put("level", place);
            params.put("count", "" + value);
            params.put("currency", "" + PlayerWallet.getBalance(1));
            params.put("premiumCurrency", "" + PlayerWallet.getBalance(0));
            AnalyticsManager.logEvent("currencySink_" + eventName, params, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCurrencySinkAsync(final String place, final String item, final int value, final String level, final boolean isPurchased) {
        // Each call starts its own thread, so the final parameters are captured; the currency is
        // always "Regular" and isPurchased is stored as a boolean.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryKeyValue params = new DictionaryKeyValue();
                    params.put("place", place);
                    params.put("level", level);
                    params.put("itemName", item);
                    params.put("count", "" + value);
                    params.put("currency", "Regular");
                    params.put("purchasedOnPackFullfill", isPurchased);
                    AnalyticsManager.logEvent("currencySink", params, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void logEventAsync(String eventName, int value, String place) {

    }

    /**
     * Uses the same field mapping as logCurrencySink, with the event name prefixed by
     * "currencySource_".
     */
    public static void logCurrencySource(String eventName, String item, int value, String place) {
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("place", item);
            params.put("count", "" + value);
            params.put("level", place);
            params.put("currency", "" + PlayerWallet.getBalance(1));
            params.put("premiumCurrency", "" + PlayerWallet.getBalance(0));
            AnalyticsManager.logEvent("currencySource_" + eventName, params, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getEventCount() {
        return eventCount;
    }

    public static void startLevel() {
        multiplier = 0;
        specialKills = 0;
        enemyKills = 0;
        ComboManager.startCombo();
        // Created before stopTimer so that call never meets null; its duration is the largest
        // float.
        resetTimer = new Timer(Float.MAX_VALUE);
        stopTimer();
        bonusCount = 0;
        streakCount = 0;
        accuracyTracker.reset();
        levelScore = 0;
        fruitScore = 0;
        gemScore = 0;
        cupsCollected = 0;

    }

    public static void addEvent() {
        eventCount++;
    }

    /**
     * The int count comes back as a float.
     */
    public static float getEnemyKills() {
        return enemyKills;
    }

    public static int getFruitScore() {
        return fruitScore;
    }

    /** Fruits are the level's currency: the level-clear screens count them as coins. */
    public static int getCurrencyCollected() {
        return getFruitScore();
    }

    /**
     * Both this and getCoinsCollected return the fruit total, the same as getCurrencyCollected.
     */
    public static int getCoins() {
        return getFruitScore();
    }

    public static int getCoinsCollected() {
        return getFruitScore();
    }

    public static void setFruitScore(int fruits) {
        fruitScore = fruits;
    }

    public static int getGemScore() {
        return gemScore;
    }

    /**
     * The combo manager hears about every kill, but only objects with an enemy part are counted.
     * Hazards and cannons count as special kills and pay 2 of currency 0 in game mode 1008; all
     * other enemies count as enemy kills. The backup is cleared on every call.
     */
    public static void onEnemyKilled(GameObject enemy, Entity killer) {
        ComboManager.onEnemyKilled(enemy);
        if (enemy.enemy != null) {
            if (Constants.isHazardId(enemy.ID) || Constants.isCannonId(enemy.ID)) {
                specialKills++;
                if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.id == 1008)
                    PlayerWallet.addCurrency(2, 0);
            } else
                enemyKills++;
        }
        PlayerDataManager.clearBackup();
    }

    public static void paintCombo(PolygonSpriteBatch ps) {
        ComboManager.paintCombo(ps);
    }

    public static void resetShotStats() {
        shotCount = 0;
        hitStreak = 0;
    }

    /**
     * For example: 3 kills give 3000. A "reward" of "50" doubled by doubleCoins is 100, and at an
     * 80 percent charge it becomes 80, adding 8000. Health 6 of 12 with no max-HP ability scales
     * to 5 and adds 50000, for a total of 61000.
     */
    public static int calculateTotalScore() {
        int score = 0;
        float kills = getEnemyKills();
        score += kills * 1000;

        JSONObject level = LevelInfo.getCurrentLevel().statsJson;
        int reward = getFruitScore();
        try {
            if (level != null) {
                // If the key is missing or not a number, the exception is printed and reward keeps
                // the fruit total. A parsed value of 0 or below stays as parsed, so it adds
                // nothing and fruitScore is left unchanged.
                reward = Integer.parseInt(level.getString("reward"));
                if (reward > 0) {

                    reward = AbilityManager.isAbilityUnlocked("doubleCoins") ? reward * 2 : reward;

                    reward = (int) (reward * HUDManagerOLD.getChargePercent() / 100f);
                    // Writing the scaled reward back makes fruitScore, and so flushScores, pay the
                    // shown reward rather than the fruit picked up.
                    setFruitScore(reward);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        score += (reward * 100);


        Entity player = ViewGameplay.getPlayerJA4();
        float playerBonus = player.currentHP;

        // scale the remaining health to a base of 10 unless a max-HP ability changed it
        if (player.maxHP != 10 && !AbilityManager.isAbilityUnlocked("increaseMaxHP") && !AbilityManager.isAbilityUnlocked("increaseMaxHPAndDamage")) {
            playerBonus /= player.maxHP;
            playerBonus *= 10;
        }
        // Each point on the base of 10 is worth 10000, so a full 10 of 10 gives 100000.
        score += (int) (playerBonus * 10000);

        return score;
    }

    /**
     * Fruit goes to wallet currency 1 and gems to currency 0, each logged with the level argument
     * as item and the current level's name as place. The counters are left unchanged here;
     * startLevel clears them.
     */
    public static void flushScores(String level) {
        if (ScoreManager.fruitScore > 0) {
            PlayerWallet.addCurrency(ScoreManager.fruitScore, 1);
            logCurrencySource("fruits", level, ScoreManager.fruitScore, LevelInfo.getCurrentLevel().getName());
        }
        if (ScoreManager.gemScore > 0) {
            PlayerWallet.addCurrency(ScoreManager.gemScore, 0);
            logCurrencySource("gems", level, ScoreManager.gemScore, LevelInfo.getCurrentLevel().getName());
        }

    }

    public static void onBunchOfGemsCollected() {
        cupsCollected++;
    }

    public static int getCupsCollected() {
        return cupsCollected;
    }

    /** Per-frame tick of the result screens: a combo whose reset timer ran out is closed. */
    public static void update() {
        if (resetTimer != null && resetTimer.isRunning() && resetTimer.tick()) resetCombo();
    }

    /** Stars from the health left: above two thirds 3, above one third 2, else 1. */
    public static float getStars() {
        Entity player = ViewGameplay.getPlayerJA4();
        // A missing player or a max HP of zero or below returns 1 and avoids dividing by zero.
        if (player == null || player.maxHP <= 0) return 1;
        float ratio = player.currentHP / player.maxHP;
        // The comparisons are strict, so a ratio of exactly two thirds gives 2 stars.
        return ratio > 2f / 3f ? 3 : ratio > 1f / 3f ? 2 : 1;
    }

    /** Coins earned, logged as a currency source. */
    public static void logCoins(String eventName, int value, int levelId) {
        // The id is sent as text under "level", with "coins" under "place".
        logCurrencySource(eventName, "coins", value, "" + levelId);
    }

    /** Coins spent, logged as a currency sink. */
    public static void logCurrencySpent(String eventName, int value, int levelNumber) {
        logCurrencySink(eventName, "coins", value, "" + levelNumber);
    }

    /**
     * Plain counters: recordShot ignores its enemyHit argument and registerHit ignores gunType.
     */
    public static class AccuracyTracker {
        public int hitCount;
        public int shots;

        public void recordShot(int enemyHit) {
            shots++;
        }

        /** Counts a player bullet that damaged something; Bullet registers each bullet once. */
        public void registerHit(int gunType) {
            hitCount++;
        }

        public void reset() {
            hitCount = 0;
            shots = 0;
        }
    }
}
