/*
 * Keeps static combo state for enemy kills. startCombo creates two five-second timers and sets the
 * level to 1. onEnemyKilled adds damage and points scaled by the level and raises the level every
 * fifth kill. updateCombo, run each frame, ends the combo when the combo timer fires: it records
 * the total, pays the wallet reward and resets the level, kills and damage, and the secondary
 * timer later clears the recorded total. The xp multiplier feeds comboScale, and the cash
 * multiplier is kept in cashMultiplier.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.player.PlayerWallet;

public class ComboManager {

    public static float lastComboValue;
    public static float lastComboTotal;
    public static float accumulatedReward;

    /**
     * Leaves both timers null, so updateCombo throws until startCombo runs again, and its catch
     * logs this.
     */
    public static void resetCombo() {
        comboTimer = null;
        secondaryTimer = null;
        comboDamage = 0;
        lastComboValue = 0;
        comboLevel = 0;
        comboKills = 0;
        accumulatedReward = 0;
        maxComboLevel = 0;
        comboPoints = 0;
    }

    public static float calculateWalletReward(float comboVal) {
        return 0;
    }

    public static void startCombo() {

        comboTimer = new Timer(5.0f);
        secondaryTimer = new Timer(5.0f);
        comboDamage = 0;
        lastComboValue = 0;

        comboLevel = 1;
        comboKills = 0;
        accumulatedReward = 0;
        comboPoints = 0;
        maxComboLevel = 1;
    }

    public static float comboDamage;
    public static int comboLevel;
    public static int comboPoints;
    public static int comboKills;
    public static float comboScale;
    public static float cashMultiplier;
    public static Timer comboTimer;
    public static Timer secondaryTimer;
    public static int maxComboLevel;
    public static void onLoad(){

    }

    public static void onEnemyKilled(GameObject go) {
        // Kills count only while the current view id is 500, and enemies that have an owner are
        // skipped.
        if(GameManager.currentView.viewId!=500) return;
        if (go.isEnemy ) {
            if(go.enemy.owner!=null) return;
            comboTimer.end();

            comboKills++;
            // Damage grows by level times max HP times xp multiplier times comboScale: level 2,
            // max HP 100, multiplier 1 and comboScale 1.5 add 300. comboPoints gets the same
            // amount, truncated to int after each addition.
            comboDamage = comboDamage + (comboLevel * go.maxHP * go.xpMultiplier * comboScale);

            comboPoints = (int) (comboPoints + go.maxHP * comboLevel * go.xpMultiplier * comboScale);
            lastComboValue = comboDamage;

            // Every fifth kill raises the level, capped at 5; starting from level 1, the cap is
            // reached on the 20th kill.
            if (comboKills % 5 == 0) {
                comboLevel++;
                if (comboLevel > 5) comboLevel = 5;
                if (comboLevel > maxComboLevel) {
                    maxComboLevel = comboLevel;
                }
            }

        }
    }

    public static void paintCombo(PolygonSpriteBatch g) {

    }

    public static void setComboScaleA(float a) {
        cashMultiplier = a;
    }

    public static void setComboScale(float scale) {
        comboScale = scale;
    }

    // The map's multipliers: xp scales the combo points (comboScale); cash is kept in cashMultiplier.
    public static void setXpMultiplier(float multiplier) {
        setComboScale(multiplier);
    }

    public static void setCashMultiplier(float multiplier) {
        setComboScaleA(multiplier);
    }

    public static void updateCombo() {
        try {
            // When the combo timer fires, the reward is computed from lastComboValue before that
            // value is zeroed, and the secondary timer is then started so lastComboTotal stays
            // visible until it fires.
            if (comboTimer.tick()) {


                lastComboTotal = comboDamage;
                accumulatedReward += calculateWalletReward(lastComboValue);
                PlayerWallet.addCurrency(calculateWalletReward(lastComboValue), 1);
                comboTimer.stop();
                comboLevel = 1;
                comboKills = 0;
                comboDamage = 0;
                lastComboValue = 0;
                secondaryTimer.end();
            }
            if (secondaryTimer.tick()) {
                secondaryTimer.stop();
                lastComboTotal = 0;
            }

        } catch (Exception e) {
            Debug.log("Extra update after deallocation...");
        }
    }
}
