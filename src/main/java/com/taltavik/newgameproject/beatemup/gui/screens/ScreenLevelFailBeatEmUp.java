/*
 * Shows the level-fail score tally. activate computes time, bonus, health and coin scores plus
 * their total, then plays an entry animation. After entry, a delay timer gates each step: when it
 * fires, update counts one IncrementingValue up to its target and then plays the matching score
 * animation, whose completion restarts the timer for the next value. After score4 comes score5,
 * which shows the total and then idle. A tap before the tally ends skips to the final values.
 * After that, restart_box and home_box start click animations whose completion restarts gameplay
 * or pushes another view. The done flags, animating and completed hold the step state shared by
 * update, paint, the callbacks and input.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLevelFailBeatEmUp extends Screen implements AdEventListener {

    /**
     * Each flag records a finished value; update advances only the first unfinished one, in the
     * order time, bonus, health, coins.
     */
    public boolean firstScoreDone;
    public boolean secondScoreDone;
    public boolean thirdScoreDone;
    public boolean fourthScoreDone;
    /**
     * Filled in activate; timeText holds the seconds played as digits and paint parses it back for
     * formatting.
     */
    public String timeText;
    public String bonusText;
    public String healthText;
    public String coinsText;
    public String totalText;
    /**
     * Set when score5 completes: true only when rating is enabled and the level id has reached
     * Game.rateMeLevel.
     */
    public boolean doubleCoinsEnabled;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Started when entry and score1 to score3 complete; when it ticks, update starts counting the
     * next value.
     */
    public Timer delayTimer;
    /**
     * animating is true only while a value is counting; completed is set once the tally finishes
     * or is skipped, and it gates the total text and the restart button.
     */
    public boolean animating;
    public boolean completed;

    public IncrementingValue timeValue;
    public IncrementingValue bonusValue;
    public IncrementingValue healthValue;
    public IncrementingValue coinsValue;

    public Bone timeBone;
    public Bone timeValueBone;
    public Bone bonusBone;
    public Bone bonusValueBone;
    public Bone healthBone;
    public Bone healthValueBone;
    public Bone coinsBone;
    public Bone coinsValueBone;
    public Bone totalBone;
    public Bone titleBone;


    public static final int entryAnim = PlatformService.getStringId("entry");
    public static final int score1Anim = PlatformService.getStringId("score1");
    public static final int score2Anim = PlatformService.getStringId("score2");
    public static final int score3Anim = PlatformService.getStringId("score3");
    public static final int score4Anim = PlatformService.getStringId("score4");
    public static final int score5Anim = PlatformService.getStringId("score5");
    /**
     * Not final: onAdRewarded replaces it with "idle2", and because it is static the change
     * persists across instances.
     */
    public static int idleAnim = PlatformService.getStringId("levelClearIdle");
    /**
     * Loops during the tally, between the entry and score5.
     */
    public static int idle3Anim = PlatformService.getStringId("levelClearIdle3"); // starting idle

    public static final int restartClickAnim = PlatformService.getStringId("restartClick");
    public static final int homeAnim = PlatformService.getStringId("homeClick");

    protected ScreenLevelFailBeatEmUp() {
        super(0, null);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void activate() {
        sendLevelFailAnalytics();
        firstScoreDone = false;
        secondScoreDone = false;
        thirdScoreDone = false;
        fourthScoreDone = false;
        animating = false;
        completed = false;

        // Fraction of max HP. The health score scales it by 10000 and the shown text by 100, so
        // 0.75 gives a score of 7500 and text "75".
        float healthPercentage = (ViewGameplay.getPlayer().currentHP / ViewGameplay.getPlayer().maxHP) * 1.0f;
        // 100 points per collected currency unit; 12 collected scores 1200.
        int coins = ScoreManager.getCurrencyCollected() * 100;
        int timePlayed = ViewGameplay.getBeatEmUpPlayer().playTime;

        // time score falls linearly from maxTimeScore at the lower time bound to minTimeScore at the upper one
        int roundedTimeTaken = (int) Utility.clamp(ScoreManager.minTime, ScoreManager.maxTime, timePlayed);
        // Example: minTime 60, maxTime 300 and 120 played gives 1 - 60/240 = 0.75; with time
        // bonuses 1000 to 5000, the score is 4000 × 0.75 + 1000 = 4000. maxTime must exceed
        // minTime for the ratio to be finite.
        float perDecrement = (1.0f - ((float) roundedTimeTaken - ScoreManager.minTime) / (ScoreManager.maxTime - ScoreManager.minTime));
        int time = (int) ((ScoreManager.maxTimeBonus - ScoreManager.minTimeBonus) * perDecrement + ScoreManager.minTimeBonus);

        // 1000 points per bonus unit, so a boss level always scores 1000 here.
        int bonus = getLevelBonus() * 1000;
        int health = (int) (healthPercentage * 10000);

        timeValue = new IncrementingValue(time);
        bonusValue = new IncrementingValue(bonus);
        healthValue = new IncrementingValue(health);
        coinsValue = new IncrementingValue(coins);

        // Entry plays once; its completion starts the delay timer and the looping idle3.
        skeleton.setAnimation(entryAnim, 1);
        skeleton.updateFrame();

        timeText = "" + timePlayed;
        bonusText = "" + getLevelBonus();
        healthText = (int) (healthPercentage * 100) + "";
        coinsText = ScoreManager.getCurrencyCollected() + "";
        // The total is the sum of the four scores, but paint shows it only once completed is set.
        totalText = (time + coins + health + bonus) + "";
        ScoreManager.flushScores("LevelFail");
    }

    /**
     * A null current level gives 0, a boss level gives 1, and any other level gives
     * ScoreManager.bonusScore. The raw value is shown as text while the score multiplies it by
     * 1000.
     */
    public int getLevelBonus() {
        Level level = LevelInfo.getCurrentLevel();
        if (level != null) {
            if (level.isBossLevel) {
                return 1;
            } else {
                return  ScoreManager.bonusScore;
            }
        }
        return 0;
    }

    /**
     * Any exception while building or logging the event is reduced to a debug print, so activate
     * continues.
     */
    public final void sendLevelFailAnalytics() {
        try {

            DictionaryKeyValue<String, String> map = new DictionaryKeyValue<>();
            map.put("lives", "NA");

            String playerPosition = "" + ViewGameplay.getPlayer().position;
            String currency = "" + PlayerWallet.getBalance(1);
            String level = "" + LevelInfo.getCurrentLevel().getLevelId();
            String unlockedLevel = "" + LevelInfo.getLastUnlockedLevelId();
            map.put("playerPosition", playerPosition);
            map.put("currency", currency);
            map.put("level", level);
            map.put("unlockedLevel", unlockedLevel);
            AnalyticsManager.logEvent("Level_Fail", map, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdRewarded() {
        // Pays the collected currency again and sets the fruit score to twice the collected
        // amount, then swaps idleAnim to "idle2" and loops it at once.
        PlatformService.showDialog(1, "Congratulations", LocalizationManager.translate("You earned") + " " + ScoreManager.getCurrencyCollected() + " " + LocalizationManager.translate("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCurrencyCollected(), 1);
        ScoreManager.setFruitScore(ScoreManager.getCurrencyCollected() * 2);
        ScoreManager.logCurrencySource("fruits", "levelFailDoubleCoins", ScoreManager.getCurrencyCollected(), LevelInfo.getCurrentLevel().getLevelId());
        idleAnim = PlatformService.getStringId("idle2");
        skeleton.setAnimationLooped(idleAnim, true);
    }


    @Override
    public void animationStateComplete(int actionID) {
        // Branches are tried in order and only the first match runs.
        if (actionID == entryAnim) {
            delayTimer.start();
            skeleton.setAnimationLooped(idle3Anim, true);
        } else if (actionID == score4Anim) {
            // completed is set before score5 plays, so the total appears and restart works from
            // this point.
            completed = true;
            skeleton.setAnimationLooped(score5Anim, false);
        } else if (actionID == score5Anim) {
            skeleton.setAnimationLooped(idleAnim, true);
            doubleCoinsEnabled = PlatformService.isRatingEnabled() && LevelInfo.getCurrentLevel().getId() >= Game.rateMeLevel;
        } else if (actionID == score1Anim) {
            delayTimer.start();
        } else if (actionID == score2Anim) {
            delayTimer.start();
        } else if (actionID == score3Anim) {
            delayTimer.start();
        } else if (actionID == restartClickAnim) {
            // Lives are reset only when none remain, so a restart from zero lives begins with a
            // fresh count.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLivesForLevel();
            }
            // Checkpoint info is cleared before gameplay restarts.
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartGameplay(false);
            CustomBulletManager.getInstance().dispose();
        } else if (actionID == homeAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            // Idle is restored before view 508 is pushed, and bullets are disposed as on restart.
            Game.pushView(508);
            CustomBulletManager.getInstance().dispose();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void backPressed() {

    }

    @Override
    public void update() {
        skeleton.updateFrame();
        collision.updateBounds();
        // A timer tick starts one counting phase with looping sound 367. The timer is stopped so
        // it fires once per phase, until the next score animation restarts it.
        if (delayTimer.tick()) {
            animating = true;
            delayTimer.stop();
            SoundManager.playSoundReturnId(367, true);
        }
        if (animating) {
            // Each branch follows the same pattern: once its value reaches target, it marks the
            // value done, pauses counting, plays that score's animation, and swaps the loop sound
            // for sound 223.
            if (!firstScoreDone) {
                if (timeValue.advance()) {
                    firstScoreDone = true;
                    animating = false;
                    skeleton.setAnimationLooped(score1Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            } else if (!secondScoreDone) {
                if (bonusValue.advance()) {
                    secondScoreDone = true;
                    animating = false;
                    skeleton.setAnimationLooped(score2Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            } else if (!thirdScoreDone) {
                if (healthValue.advance()) {
                    thirdScoreDone = true;
                    animating = false;
                    skeleton.setAnimationLooped(score3Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            } else if (!fourthScoreDone) {
                if (coinsValue.advance()) {
                    fourthScoreDone = true;
                    animating = false;
                    skeleton.setAnimationLooped(score4Anim, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            }
        }


    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        // Same darkening rectangle as the level-clear overlay, with a 20% margin on each side.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, new ColorRGBA(0, 0, 0, 100));
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);

        // Each value is drawn only after it has been advanced or started, so values not yet
        // reached stay blank.
        timeValue.draw(polygonSpriteBatch, timeValueBone);
        bonusValue.draw(polygonSpriteBatch, bonusValueBone);
        healthValue.draw(polygonSpriteBatch, healthValueBone);
        coinsValue.draw(polygonSpriteBatch, coinsValueBone);

        Game.titleFont.drawAtBone(polygonSpriteBatch, LevelInfo.getCurrentLevel().getName().toUpperCase() + " FAILED", titleBone);
        // timeText is parsed back to seconds, formatted as minutes and seconds with spaces
        // removed, and scaled to 75% of the bone's x scale.
        Game.titleFont.drawString("" + Time.formatMinutesSeconds(Integer.parseInt(timeText)).replace(" ", ""), polygonSpriteBatch, timeBone.getWorldX(), timeBone.getWorldY(), 255, 255, 255, 255, timeBone.getScaleX() * 0.75f);
        Game.titleFont.drawString("" + bonusText, polygonSpriteBatch, bonusBone.getWorldX(), bonusBone.getWorldY(), 255, 255, 255, 255, bonusBone.getScaleX() * 0.75f);
        Game.titleFont.drawString("" + healthText, polygonSpriteBatch, healthBone.getWorldX(), healthBone.getWorldY(), 255, 255, 255, 255, healthBone.getScaleX() * 0.75f);
        Game.titleFont.drawString("" + coinsText, polygonSpriteBatch, coinsBone.getWorldX(), coinsBone.getWorldY(), 255, 255, 255, 255, coinsBone.getScaleX() * 0.75f);

        // The total is drawn in the highlight colour only after the tally has completed.
        if (completed) {
            Game.titleFont.drawString("" + totalText, polygonSpriteBatch, totalBone.getWorldX(), totalBone.getWorldY(), 255, 182, 7, 255, totalBone.getScaleX() * 0.75f);
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Any press after entry and before completion skips the tally. It stops the timer and
        // sound, marks all four done, jumps every value to its target and plays score5 directly,
        // so the score4 branch never runs. During the entry, presses reach the else branch
        // instead, where home works but restart does not.
        if (!completed && skeleton.animationId != entryAnim) {
            animating = false;
            delayTimer.stop();
            SoundManager.stopSound(367);
            skeleton.setAnimationLooped(score5Anim, false);
            completed = true;
            firstScoreDone = true;
            secondScoreDone = true;
            fourthScoreDone = true;
            thirdScoreDone = true;
            timeValue.start();
            bonusValue.start();
            coinsValue.start();
            healthValue.start();
        } else {
            final String attachmentBoundingBox = collision.attachmentNameOrEmpty(x, y);
            // Restart requires completed; home is accepted at any time the else branch runs.
            if (attachmentBoundingBox.equals("restart_box")) {
                if (completed) {
                    skeleton.setAnimation(restartClickAnim, 1);
                }
            } else if (attachmentBoundingBox.equals("home_box")) {
                skeleton.setAnimation(homeAnim, 1);
            }
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void handleMessage(String message) {
    }

    @Override
    public void handleCommand(int eventId, int value, String args[]) {
    }

    /**
     * Counts from 0 to its target over about half a second of frames. For example, a target of
     * 4000 with Timer.toFrames(0.5f) giving 30 adds about 133.3 per advance call.
     */
    public class IncrementingValue {
        public float increment;
        public float current;
        public float target;
        public boolean active;

        public IncrementingValue(float targetNumber) {
            target = targetNumber;
            current = 0;
            increment = target / Timer.toFrames(0.5f);
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {
            // Hidden until active and never drawn while negative; the value is truncated to an int
            // for display.
            if (!(current < 0f) && active) {
                Game.titleFont.drawString("" + (int) current, polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), 255, 182, 7, 255, bone.getScaleX() * 0.75f);
            }
        }

        /**
         * Jumps straight to the target; used when a tap skips the tally.
         */
        public void start() {
            active = true;
            current = target;
        }

        /**
         * Adds one increment per call and finishes when within 0.1 of the target or past it,
         * snapping to the target so the display ends exactly on it. A target of 0 finishes on the
         * first call.
         */
        public boolean advance() {
            active = true;
            current = Utility.add(current, increment);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }

    }

}
