/*
 * Runs the level-clear results screen, driven by a Spine skeleton. onEnterView computes four score
 * parts (time bonus, booster bonus, health, coins), wraps each in an IncrementingValue, starts the
 * entry animation and saves the top score. Each frame, update advances the cards and the skeleton;
 * while `counting` is set, it advances one counter at a time. Each finished counter plays its
 * scoreN animation, whose completion in onAnimationComplete ends the timer so counting can resume.
 * Presses either go to the RateMePopUp or start click animations on skeleton attachments. The
 * matching animation-complete branch then navigates, shows a rewarded video or opens the pack
 * screen.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterCard;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/** Level clear Screen. */
public class ScreenLevelClearBeatEmUp extends Screen implements AdEventListener {
    public static int levelClearIdle3Key = PlatformService.stringToId("levelClearIdle3");
    public static final int doubleCoinsClickKey = PlatformService.stringToId("doubleCoinsClick");
    public static int plusClickKey = PlatformService.stringToId("plusClick");
    /**
     * Static and reassigned: onAdRewarded switches it to "levelClearIdle2", and onEnterView sets
     * it back. The value is shared by every instance.
     */
    public static int levelClearIdleKey = PlatformService.stringToId("levelClearIdle");

    public static final int entryKey = PlatformService.stringToId("entry");
    public static final int score1Key = PlatformService.stringToId("score1");
    public static final int score2Key = PlatformService.stringToId("score2");
    public static final int score3Key = PlatformService.stringToId("score3");
    public static final int score4Key = PlatformService.stringToId("score4");
    public static final int score5Key = PlatformService.stringToId("score5");

    public static final int nextClickKey = PlatformService.stringToId("nextClick");
    /**
     * Together with score1Done, these mark which counters have finished. update advances only the
     * first unfinished one.
     */
    public boolean score2Done, score3Done, score4Done;
    /**
     * Built in onEnterView. timeText must hold plain integer text, because render parses it with
     * Integer.parseInt.
     */
    public String timeText, bonusText, healthText, scoreText, totalText;
    /**
     * While true, presses and releases go only to rateMePopUp, and render draws the popup on top.
     */
    public boolean showRateMe;
    public RateMePopUp rateMePopUp;
    /**
     * flag to check high score
     */
    public boolean newHighScore;
    public boolean showSticker;
    public boolean noMoreLevels;
    /**
     * A null leftCards skips all card handling. Whenever leftCards is set, rightCards must also be
     * non-null, since it is iterated without a check.
     */
    public BoosterCard[] leftCards, rightCards;
    public boolean initialized;
    public Bone walletBone;
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
        if (showRateMe)
            rateMePopUp.handlePress(x, y);
        else {
            // Before canResume is set, a press outside the entry animation skips straight to the
            // final state and is consumed. Presses during the entry animation fall through.
            if (!canResume && skeleton.animationId != entryKey) {
                finishAnimations();
                return;
            }

            // The result is compared with equals, so it must be non-null. The click animations
            // only play here; their effects run in onAnimationComplete.
            String attachmentName = collision.attachmentNameOrEmpty(x, y);
            if (attachmentName.equals("resume_box") && canResume) {
                skeleton.setAnimation(nextClickKey, 1);

            } else if (attachmentName.equals("doubleCoins_box")) {
                skeleton.setAnimation(doubleCoinsClickKey, 1);
            } else if (attachmentName.equals("plusBox")) {
                skeleton.setAnimation(plusClickKey, 1);
            }
            // Each card whose handleTouch returns true becomes selectedCard, and the previously
            // selected card replays its state animation. If several cards report a hit, the last
            // one checked wins, with right cards checked after left.
            if (leftCards != null){
                for (int i = 0; i < leftCards.length; i++) {
                    if (leftCards[i].handleTouch(x, y)) {
                        if (selectedCard != null)
                            selectedCard.playStateAnimation();
                        selectedCard = leftCards[i];
                    }
                }
                for (int i = 0; i < rightCards.length; i++) {
                    if (rightCards[i].handleTouch(x, y)) {
                        if (selectedCard != null)
                            selectedCard.playStateAnimation();
                        selectedCard = rightCards[i];
                    }
                }
            }
        }
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        if (showRateMe)
            rateMePopUp.handleRelease(x, y);
    }

    @Override
    public void update() {
        ViewGameplay.getInstance().updateBackground();
        if (leftCards != null){
            for (int i = 0; i < leftCards.length; i++) {
                leftCards[i].refreshVisuals();
            }
            for (int i = 0; i < rightCards.length; i++) {
                rightCards[i].refreshVisuals();
            }
        }
        skeleton.update();
        collision.updateBounds();
        // The sticker attachment is set again every frame once the final animation has flagged it
        // and the total is a new high score.
        if (showSticker && newHighScore) {
            skeleton.skeleton.setAttachment("sticker", "sticker");
        }

        // A tick starts the counting phase with looping sound 367. Counting resumes only through
        // this tick. onAnimationComplete calls timer.end() after the entry animation and the
        // score1 to score3 animations.
        if (timer.tick()) {
            counting = true;
            timer.stop();
            SoundManager.playSoundReturnId(367, true);
        }

        if (counting) {

            // The order is fixed: scoreValue, then bonusValue, healthValue and coinValue. Each
            // completion stops counting, plays its scoreN animation, and swaps the looping sound
            // for one-shot sound 223.
            if (!score1Done) {
                if (scoreValue.update()) {
                    score1Done = true;
                    counting = false;
                    skeleton.setAnimationLooped(score1Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            } else if (!score2Done) {
                if (bonusValue.update()) {
                    score2Done = true;
                    counting = false;
                    skeleton.setAnimationLooped(score2Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            } else if (!score3Done) {
                if (healthValue.update()) {
                    score3Done = true;
                    counting = false;
                    skeleton.setAnimationLooped(score3Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }

            } else if (!score4Done) {
                if (coinValue.update()) {
                    score4Done = true;
                    counting = false;
                    skeleton.setAnimationLooped(score4Key, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);
                }
            }
        }
        // Called on every frame.
        ScoreManager.flushScores("LevelClear");

    }

    public boolean score1Done;
    public boolean canResume;

    /** Counts a displayed value up from zero to its target. */
    public class IncrementingValue {
        /**
         * step is the target spread over the frame count of 0.5. If toFrames(0.5f) returned 30, a
         * target of 3000 would rise by 100 per update.
         */
        public float target, current, step;
        public boolean started;

        public IncrementingValue(float target) {
            this.target = target;
            this.current = 0;
            this.step = target / Timer.toFrames(0.5f);
        }

        public void draw(PolygonSpriteBatch spriteBatch, Bone bone) {
            // Nothing is drawn while the value is negative, or before update or finish has marked
            // it started.
            if (current < 0) return;
            if (started)
                Game.textFont.drawString((int) current + "", spriteBatch, bone.getWorldX(), bone.getWorldY(), 255, 182, 7, 255, bone.getScaleX() * 0.75f);
        }

        public void finish() {
            started = true;
            this.current = this.target;
        }

        public boolean update() {
            started = true;
            current = Utility.add(current, step);
            // Done once within 0.1 of the target or past it, then snapped to the exact target. A
            // target of 0 gives a step of 0 and finishes on the first update.
            if (Math.abs(current - target) <= 0.1f ||
                    current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }

    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public Timer timer;
    public boolean counting;
    public IncrementingValue scoreValue, bonusValue, healthValue, coinValue;

    /**
     * Jumps to the final state: counting stops, score5 plays, all four counters show their targets
     * and canResume allows the resume box. onEnterView calls this at its end, so the totals appear
     * at once.
     */
    public final void finishAnimations() {
        counting = false;
        timer.stop();
        SoundManager.stopSound(367);
        skeleton.setAnimationLooped(score5Key, false);
        showSticker = true;
        canResume = true;
        score1Done = score2Done = score4Done = score3Done = true;
        scoreValue.finish();
        bonusValue.finish();
        coinValue.finish();
        healthValue.finish();
    }

    /**
     * Any exception while building or sending the event is caught and only logged.
     */
    public final void logLevelClear() {
        try {

            DictionaryKeyValue metaData = new DictionaryKeyValue();
            metaData.put("lives", "NA");
            metaData.put("currency", PlayerWallet.getBalance(1) + "");
            metaData.put("level", LevelInfo.getCurrentLevel().getId() + "");
            metaData.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());

            AnalyticsManager.logEvent("Level_Clear", metaData, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    protected ScreenLevelClearBeatEmUp() {
        super(0, null);
    }
    public BoosterCard selectedCard;
    /**
     * Anchor bones that render uses to place the counters and text fields; each text is scaled to
     * 0.75 of its bone's scale.
     */
    public Bone timeBone, scoreBarBone, levelBone, bonusBarBone, healthBone, healthBarBone;
    public Bone scoreBone, coinBarBone, totalBone, titleBone;

    /**
     * A boss level counts as a bonus of exactly 1, otherwise the collected count. With no current
     * level the count is 0.
     */
    public int getBonusCount() {
        Level l = LevelInfo.getCurrentLevel();
        if (l != null) {
            if (l.isBossLevel)
                return 1;
            return ScoreManager.bonusScore;
        }
        return 0;
    }

    /**
     * In event mode, a finished event pushes view 508. Otherwise the current level is set again by
     * looking up its own id, and view 500 is pushed. Outside event mode, the last level (index at
     * least defaultLevelCount-1, or isLastLevel) calls onLastLevelCleared and pushes view 500; any
     * other level advances through startNextLevel. The bullet manager is disposed in every branch.
     */
    public void goToNextScreen() {
        if (LevelInfo.isEventMode()) {
            if (LevelInfo.isEventFinished()) {
                Game.pushView(508);
            } else {
                LevelInfo.setCurrentLevel(LevelInfo.findLevelById(LevelInfo.getCurrentLevel().getId()));
                Game.pushView(500);
            }
        } else {
            if (LevelInfo.getCurrentLevel().getIndex() >= ViewLevelSelect.defaultLevelCount - 1 || LevelInfo.isLastLevel(LevelInfo.getCurrentLevel())) {
                LevelInfo.onLastLevelCleared();
                Game.pushView(500);
            } else {
                showRateMe = false;
                startNextLevel();
                GameManager.isEnabled = true;
            }
        }
        CustomBulletManager.getInstance().dispose();
    }

    public final void startNextLevel() {
        // The level must be marked complete before setCurrentLevel, because afterwards
        // getCurrentLevel returns the next level.
        LevelInfo.getCurrentLevel().markComplete();
        LevelInfo.setCurrentLevel(LevelInfo.getNextLevel());

        Game.pushView(500);
    }

    @Override
    public void onAnimationComplete(int animId) {
        if (animId == entryKey) {
            timer.end();
            skeleton.setAnimationLooped(levelClearIdle3Key, true);
        } else if (animId == score4Key) {
            canResume = true;
            skeleton.setAnimationLooped(score5Key, false);
            showSticker = true;
        } else if (animId == score5Key) {
            skeleton.setAnimationLooped(levelClearIdleKey, true);
            // The rating popup is offered only when the platform allows it and the current level
            // index is at least Game.rateMeLevel.
            if (PlatformService.canShowRateMe() && LevelInfo.getCurrentLevel().getIndex()>=Game.rateMeLevel) {
                showRateMe = true;
            } else {
                showRateMe = false;
            }
        } else if (animId == score1Key || animId == score2Key || animId == score3Key) {
            timer.end();
        } else if (animId == nextClickKey) {
            // After the next click, a pending load request takes priority (view 505), then
            // noMoreLevels (view 508), then goToNextScreen.
            if (ScreenLoading.isLoadRequested()) {
                Game.pushView(505);
            } else if (noMoreLevels) {
                Game.pushView(508);
            } else {
                goToNextScreen();
            }
        } else if (animId == doubleCoinsClickKey) {
            skeleton.setAnimationLooped(levelClearIdleKey, true);
            // This screen is passed as the ad listener, so the reward arrives in onAdRewarded.
            Game.showRewardedVideo("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        }
        else if (animId == plusClickKey){
            parent.showPackScreen("levelClear");
            skeleton.setAnimationLooped(levelClearIdleKey,true);
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {

    }
    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdRewarded() {
        // Adds the collected coin count to balance 1 once more and sets the fruit score to twice
        // that count. It then switches the static idle key to the alternate idle animation, which
        // stays until the next onEnterView.
        PlatformService.showDialog(1,
                "Congratulations",
                LocalizationManager.getText("You earned") + " " + ScoreManager.getCoinsCollected() + " " + LocalizationManager.getText("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCoinsCollected(), 1);
        ScoreManager.setFruitScore(ScoreManager.getCoinsCollected() * 2);
        ScoreManager.logCurrencySource("fruits", "levelClearDoubleCoins", ScoreManager.getCoinsCollected(), "" + LevelInfo.getCurrentLevel().getId());
        levelClearIdleKey = PlatformService.stringToId("levelClearIdle2");
        skeleton.setAnimationLooped(levelClearIdleKey, true);
    }

    @Override
    public void onEnterView() {
        // Runs once per instance; later entries into the view keep the computed results.
        if (initialized) return;

        MusicManager.stopMusic();
        BoosterManager.reset();
        initialized = true;
        // Resets the static idle key that a previous reward may have changed.
        levelClearIdleKey = PlatformService.stringToId("levelClearIdle");
        if (LevelInfo.isEventMode()) {
            LevelInfo.onEventLevelCleared();
        } else {
            int levelIndex = LevelInfo.getCurrentLevel().getIndex();
            int unlockedLevel = LevelInfo.getLastUnlockedLevelId();
        }
        logLevelClear();

        float healthPercentage = (ViewGameplay.getPlayer().currentHP / ViewGameplay.getPlayer().maxHP) * 1;
        // Each coin is worth 100 points, so 12 coins give 1200. Health scales the HP ratio by
        // 10000, so 0.75 gives 7500 points and healthText "75".
        int coins = ScoreManager.getCoinsCollected() * 100;
        int time = ViewGameplay.getBeatEmUpPlayer().playTime;
        int clampedTime = (int) Utility.clamp(ScoreManager.minTime, ScoreManager.maxTime, time);
        // Time clamped to minTime gives a ratio of 1 and so maxTimeBonus. Time clamped to maxTime
        // gives a ratio of 0 and so minTimeBonus.
        float timeRatio = 1 - (clampedTime - ScoreManager.minTime) / (ScoreManager.maxTime - ScoreManager.minTime );
        int timeBonus = (int) (timeRatio * (ScoreManager.maxTimeBonus - ScoreManager.minTimeBonus) + ScoreManager.minTimeBonus);
        // A boss level counts as 1 and so gives 1000. Otherwise each collected bonus adds 1000.
        int boosterBonus = getBonusCount() * 1000;
        int health = (int) (healthPercentage * 10000);
        int total = coins + health + timeBonus + boosterBonus;
        // scoreValue counts the time bonus and is drawn at scoreBarBone.
        scoreValue = new IncrementingValue(timeBonus);
        bonusValue = new IncrementingValue(boosterBonus);
        healthValue = new IncrementingValue(health);
        coinValue = new IncrementingValue(coins);
        skeleton.setAnimation(entryKey, 1);
        skeleton.update();

        timeText = time + "";
        bonusText = getBonusCount() + "";
        healthText = (int) (healthPercentage * 100) + "";
        // Shows the raw coin count, not the ×100 points that the coin counter adds to the total.
        scoreText = ScoreManager.getCoinsCollected() + "";
        totalText = total + "";

        // Only a total strictly above the stored top score counts as a new high score; a tie does
        // not.
        if (PlayerDataManager.getTopScore( LevelInfo.getCurrentLevel().getIndex()) < total) {
            newHighScore = true;

        }
        finishAnimations();
        // updateTopScore keeps the stored score unless the total beats it.
        PlayerDataManager.updateTopScore(LevelInfo.getCurrentLevel().getIndex(), total);
        PlayerDataManager.save();
    }

    @Override
    public void onExitView() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPauseChanged(int reason) {

    }

    @Override
    public void onVisibilityChanged(int reason) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {

    }
    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);

        scoreValue.draw(polygonSpriteBatch, scoreBarBone);
        bonusValue.draw(polygonSpriteBatch, bonusBarBone);
        healthValue.draw(polygonSpriteBatch, healthBarBone);
        coinValue.draw(polygonSpriteBatch, coinBarBone);
        Game.textFont.drawStringAtBone(polygonSpriteBatch, LevelInfo.getCurrentLevel().getName().toUpperCase() + " COMPLETED",
                titleBone);

        // timeText is parsed back to an integer, formatted as minutes and seconds, and the spaces
        // removed.
        Game.textFont.drawString(Time.formatMinutesSeconds(Integer.parseInt(timeText)).replace(" ", "") + "", polygonSpriteBatch,
                timeBone.getWorldX(), timeBone.getWorldY(), 255, 255, 255, 255, timeBone.getScaleX() * 0.75f);

        Game.textFont.drawString(bonusText + "", polygonSpriteBatch,
                levelBone.getWorldX(), levelBone.getWorldY(), 255, 255, 255, 255, levelBone.getScaleX() * 0.75f);

        Game.textFont.drawString(healthText + "", polygonSpriteBatch,
                healthBone.getWorldX(), healthBone.getWorldY(), 255, 255, 255, 255, healthBone.getScaleX() * 0.75f);

        Game.textFont.drawString(scoreText + "", polygonSpriteBatch,
                scoreBone.getWorldX(), scoreBone.getWorldY(), 255, 255, 255, 255, scoreBone.getScaleX() * 0.75f);

        // The total is shown only once canResume is set, which finishAnimations and the score4
        // completion do.
        if (canResume) {
            Game.textFont.drawString(totalText + "", polygonSpriteBatch,
                    totalBone.getWorldX(), totalBone.getWorldY(), 255, 182, 7, 255, totalBone.getScaleX() * 0.75f);
        }
        if (walletBone != null){
            Game.hudFont.drawStringAtBone(polygonSpriteBatch, "" + Utility.formatCompact(PlayerWallet.getBalance(1)), walletBone);
        }
        if (leftCards != null) {
            for (int i = 0; i < leftCards.length; i++) {
                leftCards[i].draw(polygonSpriteBatch);
            }
            for (int i = 0; i < rightCards.length; i++) {
                rightCards[i].draw(polygonSpriteBatch);
            }
        }
        // The popup is drawn last, so it covers the skeleton, text and cards.
        if (showRateMe)
            rateMePopUp.render(polygonSpriteBatch);
    }
}
