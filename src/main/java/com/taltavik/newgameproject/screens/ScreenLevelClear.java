/*
 * Runs the level-clear results screen, from the score tally through the XP bar to the choice of
 * moving on. onLoad builds the main Spine skeleton and a victory-star skeleton, caches their
 * bones, and loads the bar bitmaps and rating-star positions. onEnter works out the mission, coin
 * and health rewards, adds them into one total, and records the win, analytics and best score.
 * After that, update and animationStateCompleteOfSkeleton hand control back and forth: a delay
 * timer starts each counter in turn, each finished counter plays a score animation, and after the
 * last one the XP counter fills the bar, levelling up as often as needed. Touches start button
 * animations, and when those finish the screen moves to the next level or shows a rewarded video.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.sf2.AbilityChest;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.tabbedViews.LeaderBoardInfoScore;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewLeaderBoard;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenLevelClear extends Screen implements AdEventListener {

    /**
     * Animation ids are looked up by name once, when the class loads. score1 to score3 play as
     * each of the three counters finishes, and score4 is chained after score3.
     */
    public static final int missionClear1 = PlatformService.getStringId("MissionClear1");
    public static final int score1 = PlatformService.getStringId(("score1"));
    public static final int score2 = PlatformService.getStringId(("score2"));
    public static final int score3 = PlatformService.getStringId(("score3"));
    public static final int score4 = PlatformService.getStringId(("score4"));
    /**
     * setLevelClearPending sets this and onEnter clears it.
     */
    public static boolean levelClearPending;
    public CollisionSpine victoryCollision;
    public GUIObject ratePanel;
    /**
     * Set by onAdRewarded. While it is true, update moves the doubleCoins bone to (1000, 1000) and
     * moves nextLevel to x = 20 each frame.
     */
    public boolean doubleCoinsEnabled;
    public String missionScoreText;
    public String coinScoreText;
    public String healthScoreText;
    public String totalScoreText;
    /**
     * Animated tallies drawn on bones. missionCounter, coinCounter and healthCounter count in that
     * order, and totalCounter carries XP into the bar.
     */
    public IncrementingValue missionCounter;
    public IncrementingValue coinCounter;
    public IncrementingValue healthCounter;
    public IncrementingValue totalCounter;
    /**
     * Gates each counting phase. When it ticks, update turns counting on and stops the timer until
     * something ends it again.
     */
    public Timer delayTimer;
    public boolean countingActive; // score counting active
    /**
     * Becomes true when score4 completes. The buttons appear only while this and canDoubleCoins
     * are both true.
     */
    public boolean continueEnabled;
    public Bone currentLevelBone;
    public Bone enemiesKilledBone;
    public Bone enemiesKilledScoreBone;
    public Bone coinCollectedBone;
    public Bone coinCollectedScoreBone;
    public Bone healthRemainingBone;
    public Bone healthRemainingScoreBone;
    public Bone totalScoreBone;
    public Bone barBone;
    public Bone backgroundBone;
    public Bone dailyBestBone;
    public Bone levelNumberBone;
    /**
     * Victory animation id chosen from the stored star count in onEnter. When that animation
     * completes, the looping star idle animation replaces it.
     */
    public int starEventId;
    public Bitmap barBitmap;
    public Bitmap fillBitmap;
    public Bitmap barBaseBitmap;
    public Bitmap xpBitmap;
    /**
     * barFillWidth is the target horizontal scale of the fill. displayedFill is the value actually
     * drawn, eased toward the target.
     */
    public float barFillWidth;
    /**
     * Guards dispose against running again while super.dispose() is in progress.
     */
    public boolean disposed;
    public float displayedFill;
    public GameFont font;
    /**
     * XP to award; the debug button also reuses it to replay the XP count.
     */
    public int totalScore;
    public SkeletonResources skeletonResources;
    public AbilityChest abilityChest;
    public ButtonSelector buttonSelector;
    public SpineSkeleton mainSkeleton;
    public float barScale;
    public Point centerPoint;
    /**
     * True while the XP counter runs in update.
     */
    public boolean counterActive;
    public Point star1Position;
    /**
     * Player level captured before XP is counted, so the end of counting can tell whether a
     * level-up happened.
     */
    public int levelBefore;
    public Point star2Position;
    public Rect safeRect;
    public Point star3Position;
    /**
     * Enables the resume and double-coins buttons. It is true when there is no XP phase (a load
     * was requested or the player is at max level), or once the XP count ends without a level
     * change opening the chest.
     */
    public boolean canDoubleCoins;
    public Point star4Position;
    /**
     * These three flags record which counters have finished, in order. paint shows a score text
     * only after its flag is set.
     */
    public boolean healthScoreShown;
    public Point star5Position;
    public boolean coinScoreShown;
    public Timer introTimer;
    public boolean missionScoreShown;
    public Point ratingPosition;
    public Slot highestScoreSlot;
    /**
     * While true, touches go to the rating stars and panel instead of the screen buttons.
     */
    public boolean ratePromptActive;
    public Attachment highestScoreAttachment;
    /**
     * Star rating picked in the prompt, from 0 (none) to 5. It is acted on only at pointer
     * release.
     */
    public int userRating;
    /**
     * Best score shown on screen. The highestScore slot is visible only while this is positive.
     */
    public int dailyBestScore;
    public CollisionSpine levelCollision;
    /**
     * Set in onEnter when the total beats the leaderboard's first entry, or when no list exists.
     * Used to pick the end animation and the shown daily best.
     */
    public int newBestScore;
    public int doubleCoinsId;
    public GUIObject debugButton;

    public int resumeId;
    public ScreenAnim screenAnim;
    public int doubleCoinsEndId;

    public int idleAnimId;
    public SpineSkeleton victorySkeleton;


    /**
     * Passes 0 and null to Screen. It is protected, so instances come from this package or from
     * subclasses.
     */
    protected ScreenLevelClear() {
        super(0, null);
    }

    public static void resetStaticState() {
    }

    public static void initStaticState() {
    }

    /**
     * Static accessor that the inner IncrementingValue.draw uses to reach the outer screen's font.
     */
    public static GameFont getFont(ScreenLevelClear screenLevelClear) {
        return screenLevelClear.font;

    }

    /**
     * Centres the text on (x, y) by subtracting half its scaled width and half its scaled line
     * height. For example, a 40-unit-wide string at scale 0.5 starts at x - 10.
     */
    private void drawText(PolygonSpriteBatch polygonSpriteBatch, String str, float x, float y, GameFont font, float scale, int red, int green, int blue) {
        font.drawString(str, polygonSpriteBatch, x - font.stringWidth(str) * scale / 2, y - font.lineHeight() * scale / 2, red, green, blue, 255, scale);
    }

    /**
     * Sends a Level_Clear analytics event with the balance, level id and last unlocked level;
     * lives is always "NA". Any exception is logged and swallowed, so analytics cannot interrupt
     * onEnter.
     */
    private void logLevelClear() {
        try {
            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("lives", "NA");
            dict.put("currency", "" + PlayerWallet.getBalance(1));
            dict.put("level", "" + LevelInfo.getCurrentLevel().getId());
            dict.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
            com.taltavik.riextensions.analytics.AnalyticsManager.logEvent("Level_Clear", dict, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * barScale makes a full fill cover 96% of the bar. For a 500-wide bar and a 100-wide fill,
     * (int) 480 / 100 = 4.8. The XP fraction is clamped to 0..1 and multiplied by that scale: 250
     * of 1000 XP gives 0.25 * 4.8 = 1.2.
     */
    private void updateBar(float deltaTime) {
        barScale = ((int) (barBitmap.getWidth() * 0.96f)) / (1f * fillBitmap.getWidth());
        float maxX = Utility.clamp(0, 1, 1.0f * totalCounter.current / PlayerDataManager.getXPToNextLevel()) * barScale;
        barFillWidth = maxX;
        displayedFill = Utility.lerp(displayedFill, maxX, deltaTime);
    }

    public static void setLevelClearPending() {
        levelClearPending = true;
    }

    /**
     * Everything is placed around barBone. The base and the bar share the bar's top-left corner.
     * The fill starts 97% of the bar's half-width left of the bone and is stretched horizontally
     * by displayedFill around its left-middle origin. The XP icon is centred on the bar's left
     * edge, with the player level drawn in yellow over it.
     */
    private void drawBars(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawBitmap(polygonSpriteBatch, barBaseBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2.0f, barBone.getWorldY() - barBitmap.getHeight() / 2.0f);
        Bitmap.drawBitmap(polygonSpriteBatch, barBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2.0f, barBone.getWorldY() - barBitmap.getHeight() / 2.0f);

        Bitmap.drawBitmapTransformed(polygonSpriteBatch, fillBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2.0f * 0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2.0f, 0, fillBitmap.getHeight() / 2.0f, 0, displayedFill, 1.0f);
        Bitmap.drawBitmap(polygonSpriteBatch, xpBitmap, barBone.getWorldX() - barBitmap.getWidth() / 2.0f - xpBitmap.getWidth() / 2.0f, barBone.getWorldY() - xpBitmap.getHeight() / 2.0f);
        drawText(polygonSpriteBatch, "" + PlayerDataManager.getLevel(), barBone.getWorldX() - barBitmap.getWidth() / 2.0f, barBone.getWorldY(), Game.largeFont, barBone.getScaleX() * .9f, 255, 255, 0);


    }

    /**
     * Marks the current level complete, selects the next one by index and pushes view 500, the
     * same view goToNextLevel's other level-starting paths push.
     */
    private void advanceLevel() {
        LevelInfo.getCurrentLevel().markComplete();
        LevelInfo.selectLevelById(LevelInfo.getNextLevel().getIndex());
        Game.pushView(500);
    }

    @Override
    public void onPointerPressed(int ptrId, int x, int y) {
        if (!ratePromptActive) {
            if (abilityChest.handleTouch(x, y)) {
                return;
            }

            String attachment = levelCollision.attachmentNameOrEmpty(x, y);
            if (attachment.equals("resume_box") && continueEnabled && canDoubleCoins) {
                mainSkeleton.setAnimation(resumeId, 1);
            } else if (attachment.equals("doubleCoins_box")) {
                mainSkeleton.setAnimation(doubleCoinsId, 1);
            }
            // Debug only: captures the level and rebuilds totalCounter from the current XP before
            // calling addXP, so the replayed count starts at the old value.
            if (debugButton.contains(x, y) && Debug.debugMode) {
                canDoubleCoins = false;
                continueEnabled = false;
                counterActive = true;
                levelBefore = PlayerDataManager.getLevel();
                totalCounter = new IncrementingValue(PlayerDataManager.getXp(), PlayerDataManager.getXp() + totalScore);
                PlayerDataManager.addXP(0, 100000);

            }
        }
        // Stars are hit-tested with the full-star bitmap's size, and the first star hit wins. A
        // tap elsewhere on the panel plays the select sound and advances the panel's frame.
        if (ratePromptActive) {
            if (isInsideButton(x, y, star1Position, BitmapCacher.reviewFullBitmap)) {
                setRating(1);

            } else if (isInsideButton(x, y, star2Position, BitmapCacher.reviewFullBitmap)) {
                setRating(2);
            } else if (isInsideButton(x, y, star3Position, BitmapCacher.reviewFullBitmap)) {
                setRating(3);
            } else if (isInsideButton(x, y, star4Position, BitmapCacher.reviewFullBitmap)) {
                setRating(4);
            } else if (isInsideButton(x, y, star5Position, BitmapCacher.reviewFullBitmap)) {
                setRating(5);
            } else if (ratePanel.contains(x, y)) {
                Game.playSelectSound();
                ratePanel.nextFrame();
            }
        }
    }


    @Override
    public void onPointerReleased(int ptrId, int x, int y) {
        if (ratePromptActive) {
            if (ratePanel.contains(x, y)) {
                int count = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));


                try {
                    DictionaryKeyValue dict = new DictionaryKeyValue();
                    dict.put("UserRating", "" + userRating);
                    dict.put("promptCount", count);
                    dict.put("currency", "" + PlayerWallet.getBalance(1));
                    GameView currentView = GameManager.currentView;
                    // The level id is added only when view 500 is the current view.
                    if (currentView != null && currentView.viewId == 500) {
                        dict.put("level", "" + LevelInfo.getCurrentLevel().getId());
                    }

                    dict.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
                    AnalyticsManager.logEvent("RateApp", dict, false);
                } catch (Exception e) {
                    Debug.log("Error while logging event");
                }


                // Marks the app as rated and closes the prompt before acting on the score.
                Storage.putString("rateApp", "rated");
                ratePromptActive = false;
                // A rating of 0 just hides the prompt, 1 to 4 logs a BadRating event and thanks
                // the player, and 5 opens the store page.
                switch (userRating) {
                    case 0:
                        hideRatePrompt();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        logBadRating();
                        PlatformService.showMessage("Jungle Adventures 4", "Thank you for rating.");
                        break;
                    case 5:
                        GameGDX.instance.platform.openStorePage();
                        hideRatePrompt();

                        break;
                    default:
                        break;
                }

                Storage.putString("rateMePromptCount", "" + (count + 1));

            }
        }
    }

    @Override
    public void update() {

        // State 1 moves straight on to 2, and state 3 leaves the screen for view 505.
        screenAnim.update();
        if (screenAnim.getState() == 1) {
            screenAnim.setState(2);
        } else if (screenAnim.getState() == 3) {
            Game.pushView(505);
        }
        if (backgroundBone != null) {
            // Shrinks the background by the camera offset on both sides. An offset of 40 gives
            // 1200 / 1280 = 0.9375.
            backgroundBone.setScale((1280 - GameManager.cameraOffsetX * 2) / 1280f);
        }

        safeRect.setScale((1280 - GameManager.cameraOffsetX * 2) / 1280f);
        // With no daily best, the highestScore slot has its attachment removed so nothing is drawn
        // there.
        if (dailyBestScore <= 0) {
            highestScoreSlot.setAttachment(null);
        } else {
            highestScoreSlot.setAttachment(highestScoreAttachment);
        }
        if (doubleCoinsEnabled) {

            mainSkeleton.skeleton.findBone("doubleCoins").setPosition(1000, 1000);
            Bone nextLevel = mainSkeleton.skeleton.findBone("nextLevel");
            nextLevel.setPosition(20, nextLevel.getY());
        }
        if (buttonSelector != null) {
            buttonSelector.update();
        }

        // When the delay ends, counting starts along with sound 367, which each finished counter
        // stops again.
        if (delayTimer.tick()) {
            countingActive = true;
            delayTimer.stop();
            SoundManager.playSoundReturnId(367, true);
        }
        // Only the first counter not yet shown advances. When it finishes, counting pauses and its
        // score animation plays. For the first two counters, animationStateCompleteOfSkeleton ends
        // delayTimer when score1 or score2 completes, and that lets counting resume for the next
        // one. After score3, score4 plays and its completion starts the XP phase instead.
        if (countingActive) {
            if (!missionScoreShown) {
                if (missionCounter.update()) {
                    missionScoreShown = true;
                    countingActive = false;
                    mainSkeleton.setAnimationLooped(score1, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);

                }
            } else if (!coinScoreShown) {
                if (coinCounter.update()) {
                    coinScoreShown = true;
                    countingActive = false;
                    mainSkeleton.setAnimationLooped(score2, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);

                }
            } else if (!healthScoreShown) {
                if (healthCounter.update()) {
                    healthScoreShown = true;
                    countingActive = false;
                    mainSkeleton.setAnimationLooped(score3, false);
                    SoundManager.stopSound(367);
                    SoundManager.playSoundReturnId(223, false);

                }
            }
        }
        if (counterActive) {
            // XP counting waits while a load is requested.
            if (!ScreenLoading.isLoadRequested()) {


                // The count stops at its target or at the level threshold, and the XP counted so
                // far is added. Example: with 800 XP, 1000 needed and a 1500 total, the counter
                // runs from 800 and stops near 1000. About 200 is added, the player levels up, and
                // about 1300 remains for a new counter starting at 0, whose rate uses the new
                // level's threshold.
                if (totalCounter.update() || totalCounter.getCurrentInt() >= PlayerDataManager.getXPToNextLevel()) {
                    PlayerDataManager.addXP(LevelInfo.getCurrentLevel().getIndex(), totalCounter.getDelta());

                    counterActive = false;
                    if (PlayerDataManager.canLevelUp() && totalCounter.target - totalCounter.current > 0) {

                        PlayerDataManager.levelUp();
                        counterActive = true;
                        float remainingXP = totalCounter.target - totalCounter.current;
                        totalCounter = new IncrementingValue(0, remainingXP);

                    } else {

                        // levelBefore holds the player level captured before counting. The chest
                        // opens only if the level changed and the player is not at max level.
                        // Otherwise the continue buttons are unlocked right away.
                        if (PlayerDataManager.getLevel() != levelBefore && !PlayerDataManager.isMaxLevel()) {
                            abilityChest.openChest();
                        }else {
                            canDoubleCoins=true;
                        }

                        // Both current and target are pinned to the stored XP, so the drawn bar
                        // settles on the player's actual XP before it is saved.
                        totalCounter.reset();
                        totalCounter.current = PlayerDataManager.getXp();
                        totalCounter.target = PlayerDataManager.getXp();
                        PlayerDataManager.saveXP();
                    }
                }
            }
        }
        // The nextLevel button becomes an exit button when a load is requested. Both buttons are
        // hidden until continuing and double coins are enabled.
        if (canDoubleCoins && continueEnabled) {
            if (ScreenLoading.isLoadRequested()) {
                mainSkeleton.skeleton.setAttachment("nextLevel", "exit");
            } else {
                mainSkeleton.skeleton.setAttachment("nextLevel", "nextLevel");
            }
            mainSkeleton.skeleton.setAttachment("doubleCoins", "doubleCoins");
        } else {
            mainSkeleton.skeleton.setAttachment("nextLevel", null);
            mainSkeleton.skeleton.setAttachment("doubleCoins", null);
        }

        abilityChest.update();
        ScoreManager.update();
        mainSkeleton.update();
        // Collision bounds are refreshed after each skeleton update, so hit tests match the
        // current pose.
        levelCollision.updateBounds();

        // A delta of 1 is passed on every frame.
        updateBar(1);
        victorySkeleton.update();
        victoryCollision.updateBounds();
    }

    public void onAdDownloadProgress(String adURL) {
    }

    @Override
    public void onCustomEvent(int eventId, int extra, String[] loc) {

    }

    /**
     * Logs the same prompt count that onPointerReleased read, before that method stores the
     * incremented value.
     */
    public final void logBadRating() {
        try {
            int count = Integer.parseInt(Storage.getString("rateMePromptCount", "1"));

            DictionaryKeyValue dict = new DictionaryKeyValue();
            dict.put("UserRating", "" + this.userRating);
            dict.put("promptCount", count);
            dict.put("currency", "" + PlayerWallet.getBalance(1));
            dict.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());

            com.taltavik.riextensions.analytics.AnalyticsManager.logEvent("BadRating", dict, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    /**
     * Returns 0 with no current level and 1 for any tutorial level. Otherwise it truncates
     * ScoreManager's star value to an int.
     */
    public int getStarCount() {
        Level currentLevel = LevelInfo.getCurrentLevel();
        if (currentLevel != null) {
            if (currentLevel.isTutorial) {
                return 1;
            }
            return (int) ScoreManager.getStars();
        }
        return 0;
    }

    /**
     * The hit box runs from btnCoordinates.x across the bitmap's width and is centred vertically
     * on btnCoordinates.y; edges do not count. For star 1 at (171, 690) with a 60x60 bitmap, x
     * must be 172..230 and y 661..719.
     */
    public final boolean isInsideButton(int x, int y, Point btnCoordinates, Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (x > btnCoordinates.x && x < btnCoordinates.x + bitmapWidth && y > btnCoordinates.y - bitmapHeight / 2 && y < btnCoordinates.y + bitmapHeight / 2) {
            return true;
        }
        return false;
    }

    /**
     * In challenge mode it leaves for view 505 once the challenge is complete, and otherwise
     * starts the next challenge key. Outside challenges, at index defaultLevelCount - 1 or later,
     * or on the last level, it falls back to the default level. For a count of 20, index 19 takes
     * this branch. Every path disposes the custom bullet manager.
     */
    public void goToNextLevel() {

        if (LevelInfo.isChallengeMode()) {
            if (LevelInfo.isChallengeComplete()) {
                Game.pushView(505);
            } else {
                String level = LevelInfo.getNextLevelKey(LevelInfo.getCurrentLevelKey());
                LevelInfo.selectLevelByKey(level);
                Game.pushView(500);
            }
        } else if (LevelInfo.getCurrentLevel().getIndex() >= ViewLevelSelect.defaultLevelCount - 1 || LevelInfo.isCurrentLevelLast()) {
            LevelInfo.selectDefaultLevel();
            Game.pushView(500);
        } else {
            ratePromptActive = false;
            advanceLevel();
            GameManager.isEnabled = true;
        }
        CustomBulletManager.getInstance().dispose();
    }


    /**
     * Only records and acknowledges the choice; submission happens on pointer release.
     */
    public final void setRating(int stars) {
        this.userRating = stars;
        Game.playSelectSound();

    }

    public final void hideRatePrompt() {
        ratePromptActive = false;
    }

    /**
     * The headline sits 15% of the panel height above centre, and the second line sits at centre,
     * both at scale 1.1. Star n is drawn full when userRating exceeds n - 1. A rating of 3 fills
     * stars 1 to 3 and leaves 4 and 5 empty.
     */
    public final void drawRatePrompt(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.rateUsBaseBitmap, centerPoint.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);
        Game.textFont.drawString("LOVING IT?", polygonSpriteBatch, centerPoint.x - (Game.textFont.stringWidth("LOVING IT?") * 1.1f / 2), centerPoint.y - BitmapCacher.rateUsBaseBitmap.getHeight() * 0.15f - Game.textFont.lineHeight() * 1.1f / 2, 255, 255, 255, 255, 1.1f);
        Game.textFont.drawString("RATE YOUR EXPERIENCE", polygonSpriteBatch, centerPoint.x - (Game.textFont.stringWidth("RATE YOUR EXPERIENCE") * 1.1f / 2), centerPoint.y + BitmapCacher.rateUsBaseBitmap.getHeight() * 0 - Game.textFont.lineHeight() * 1.1f / 2, 255, 255, 255, 255, 1.1f);


        if (userRating > 0) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star1Position.x, star1Position.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star1Position.x, star1Position.y);
        }
        if (userRating > 1) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star2Position.x, star2Position.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star2Position.x, star2Position.y);
        }
        if (userRating > 2) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star3Position.x, star3Position.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star3Position.x, star3Position.y);
        }
        if (userRating > 3) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star4Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star4Position.x, star4Position.y);
        }
        if (userRating > 4) {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewFullBitmap, star5Position.x, star4Position.y);
        } else {
            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.reviewEmptyBitmap, star5Position.x, star5Position.y);
        }
        ratePanel.draw(polygonSpriteBatch);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String event) {
        handleAnimationEvent(eventId, value, event);
    }

    @Override
    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        if (centerPoint != null) {
            centerPoint.deallocate();
        }
        centerPoint = null;
        if (star1Position != null) {
            star1Position.deallocate();
        }
        star1Position = null;
        if (star2Position != null) {
            star2Position.deallocate();
        }
        star2Position = null;
        if (star3Position != null) {
            star3Position.deallocate();
        }
        star3Position = null;
        if (star4Position != null) {
            star4Position.deallocate();
        }
        star4Position = null;
        if (star5Position != null) {
            star5Position.deallocate();
        }
        star5Position = null;
        if (introTimer != null) {
            introTimer.cancel();
        }
        introTimer = null;
        if (ratingPosition != null) {
            ratingPosition.deallocate();
        }
        ratingPosition = null;

        super.dispose();
        disposed = false;
    }

    public void handleAnimationEvent(int eventId, float value, String eventName) {
        // Animation event 9 ends delayTimer, and the next update then starts counting. On
        // event 21 the shown daily best takes the new best score, if there is one.
        if (eventId == 9) {
            delayTimer.end();
        } else if (eventId == 21) {
            // Only a positive new best replaces the displayed daily best.
            if (newBestScore > 0) {
                dailyBestScore = newBestScore;
            }
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(ScreenLevelClear.this, null, false);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Called by the rewarded video started from the double-coins animation. The coins are credited
     * once more on top of onEnter's credit, and the fruit score is doubled: 30 coins adds 30 more
     * and sets the fruit score to 60.
     */
    @Override
    public void onAdRewarded() {
        PlatformService.showDialog(1, "Congratulations", LocalizationManager.translate("You earned") + " " + ScoreManager.getCoins() + " " + LocalizationManager.translate("extra Coins") + ".");
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);
        ScoreManager.setFruitScore(ScoreManager.getCoins() * 2);
        ScoreManager.logCoins("levelClearDoubleCoins", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getId());
        doubleCoinsEnabled = true;


    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == score1 || animationId == score2) {
            delayTimer.end();
        } else if (animationId == score3) {
            mainSkeleton.setAnimationLooped(score4, false);
        } else if (animationId == score4) {
            counterActive = true;
            continueEnabled = true;
            if (newBestScore > 0) {
                mainSkeleton.setAnimationLooped(doubleCoinsEndId, false);
            } else {
                mainSkeleton.setAnimationLooped(idleAnimId, true);

            }
        } else if (animationId == resumeId) {
            if (ScreenLoading.isLoadRequested()) {
                Game.pushView(505);
            } else {
                goToNextLevel();
            }
        } else if (animationId == doubleCoinsId) {
            mainSkeleton.setAnimationLooped(idleAnimId, true);
            // This screen is passed as the listener, so a completed video reaches onAdRewarded.
            Game.showRewardedVideo("levelClearDoubleCoins", this, "levelClearDoubleCoins");

        } else if (animationId == starEventId) {
            victorySkeleton.setAnimationLooped(PlatformService.getStringId("victoryStarIdle"), true);
        }
    }

    @Override
    public void onEnter() {
        screenAnim.setState(0);
        screenAnim.update();
        if (LevelInfo.isChallengeMode()) {
            LevelInfo.advanceChallenge();
        }
        Game.enableTabs();
        canDoubleCoins = ScreenLoading.isLoadRequested() || PlayerDataManager.isMaxLevel();

        DynamicDifficulty.recordWin();

        if (Game.minLevelForAds != -999) {
            AssetsBundleManager.loadBundle(LevelInfo.getMapPath(LevelInfo.getCurrentLevel()));
        }
        GameData.save();
        // The "middle" ad is requested only when ads are enabled and it is neither caching nor
        // cached.
        if (!Game.adsDisabled && !AdManager.isCaching("middle")) {
            if (!AdManager.isCached("middle")) {
                AdManager.cacheAd("middle");
            }
        }

        levelClearPending = false;

        ScoreManager.logCoins("levelClear", ScoreManager.getCoins(), LevelInfo.getCurrentLevel().getId());
        MusicManager.onLevelClear();


        InputToGameMapper.setMenuMode(true);
        LevelInfo.getCurrentLevel().markComplete();

        mainSkeleton.setAnimationLooped(idleAnimId, true);
        // The stored star count for this level index, defaulting to "0", forms an animation name
        // such as "2Star".
        starEventId = PlatformService.getStringId(Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getIndex(), "0")) + "Star");
        victorySkeleton.setAnimationLooped(starEventId, false);

        // The rate prompt opens only from level index Game.rateMeLevel onward, and only when the
        // platform allows it.
        ratePromptActive = (PlatformService.shouldShowRateDialog() && LevelInfo.getCurrentLevel().getIndex() >= Game.rateMeLevel);

        logLevelClear();


        int starCount = getStarCount();
        // Each star is worth 1000, while missionCounter counts the stars themselves.
        int missionReward = starCount * 1000;
        missionCounter = new IncrementingValue(starCount);
        JSONObject levelData = LevelInfo.getCurrentLevel().statsJson;
        int reward = ScoreManager.getCoins();

        // A positive "reward" in the level's stats replaces the coin count shown by coinCounter.
        // It is doubled when the doubleCoins ability is active and written to the fruit score. A
        // missing or malformed value is printed and ignored.
        if (levelData != null) {
            try {
                int tempReward = Integer.parseInt(levelData.getString("reward"));

                if (tempReward > 0) {
                    reward = tempReward;
                    if (AbilityManager.isAbilityActive("doubleCoins")) {
                        reward *= 2;
                    }
                    ScoreManager.setFruitScore(reward);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Coins are worth 100 each and are credited to the wallet here.
        int coinReward = ScoreManager.getCoins() * 100;
        PlayerWallet.addCurrency(ScoreManager.getCoins(), 1);

        coinCounter = new IncrementingValue(reward);
        float playerHealth = ViewGameplay.getPlayer().currentHP;
        // Health is fixed at 5, worth 50000. Example total: 3 stars and 20 coins give 3000 + 2000
        // + 50000 = 55000.
        healthCounter = new IncrementingValue(5.0f);
        int healthReward = (int) 5.0f * 10000;
        int totalScore = missionReward + coinReward + healthReward;
        this.totalScore = totalScore;
        levelBefore = PlayerDataManager.getLevel();
        // The XP counter runs from the current XP to current XP plus the total. The delay timer
        // then waits 0.5 s before the first tally starts.
        totalCounter = new IncrementingValue(PlayerDataManager.getXp(), PlayerDataManager.getXp() + totalScore);
        continueEnabled = false;
        missionScoreText = Utility.formatWithGrouping(missionReward);
        coinScoreText = Utility.formatWithGrouping(coinReward);
        healthScoreText = Utility.formatWithGrouping(healthReward);
        totalScoreText = Utility.formatWithGrouping(totalScore);
        delayTimer = new Timer(0.5f);

        updateBar(1);

        // The first leaderboard entry is treated as the daily best. Without a list, the total
        // always counts as a new best, and the top score is updated either way.
        ArrayList list = ViewLeaderBoard.getLevelScores(LevelInfo.getCurrentLevel().getIndex());
        if (list != null) {
            dailyBestScore = ((LeaderBoardInfoScore) list.get(0)).score;
            if (totalScore > dailyBestScore) {
                ViewLeaderBoard.setNewBest(true);
                newBestScore = totalScore;

                PlayerDataManager.onNewBestScore();
            }
        } else {
            newBestScore = totalScore;
        }
        PlayerDataManager.updateTopScore(LevelInfo.getCurrentLevel().getIndex(), totalScore);
        PlayerDataManager.save();

    }

    @Override
    public void onExit() {
    }

    @Override
    public void onLoad() {
        Bitmap.loadAtlas("Images/GUI/TabbedView/packed/package");
        barBitmap = new Bitmap("Images/GUI/TabbedView/packed/bar.png");
        fillBitmap = new Bitmap("Images/GUI/TabbedView/packed/fill.png");
        barBaseBitmap = new Bitmap("Images/GUI/TabbedView/packed/barBase.png");
        xpBitmap = new Bitmap("Images/GUI/TabbedView/packed/xp.png");
        mainSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        mainSkeleton.skeleton.setPosition((float) GameManager.designWidth / 2, 100f);
        levelCollision = new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();

        currentLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        enemiesKilledBone = mainSkeleton.skeleton.findBone("enemiesKilled");
        enemiesKilledScoreBone = mainSkeleton.skeleton.findBone("enemiesKilledScore");
        coinCollectedBone = mainSkeleton.skeleton.findBone("coinCollected");
        coinCollectedScoreBone = mainSkeleton.skeleton.findBone("coinCollectedScore");
        healthRemainingBone = mainSkeleton.skeleton.findBone("healthRemaining");
        healthRemainingScoreBone = mainSkeleton.skeleton.findBone("healthRemainingScore");
        totalScoreBone = mainSkeleton.skeleton.findBone("totalScore");
        barBone = mainSkeleton.skeleton.findBone("bar");
        dailyBestBone = mainSkeleton.skeleton.findBone("dailyBest");
        backgroundBone = mainSkeleton.skeleton.findBone("bg");
        highestScoreSlot = mainSkeleton.skeleton.findSlot("highestScore");
        highestScoreAttachment = mainSkeleton.skeleton.getAttachment("highestScore", "highestScore");

        Bone bone = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarsSkeleton);
        victorySkeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);
        levelNumberBone=victorySkeleton.skeleton.findBone("levelNumber");

        SoundManager.loadMenuSounds();
        try {
            font = Game.largeFont;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The centre uses half of GameManager.designWidth and designHeight, the same pair
        // paint() uses for the full-screen fill.
        centerPoint = new Point(GameManager.designWidth / 2, GameManager.designHeight / 2);

        // Rating stars sit 74 units apart on y = 690.
        star1Position = new Point(171, 690);
        star2Position = new Point(245, 690);
        star3Position = new Point(319, 690);
        star4Position = new Point(393, 690);
        star5Position = new Point(467, 690);
        // The intro timer is created stopped.
        introTimer = new Timer(2f);
        introTimer.stop();
        ratingPosition = new Point(358, 816);

        buttonSelector = new ButtonSelector();
    }

    public void onAnimationStart(int animId) {
    }

    public void onAnimationComplete(int animId) {
    }

    public void onPointerMoved(int x, int y) {
    }

    public void onFocus() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.fillRect(polygonSpriteBatch, 0, -150, GameManager.designWidth, GameManager.designHeight + 300, 0, 0, 0, 255);

        SpineSkeleton.renderSkeleton(polygonSpriteBatch, mainSkeleton.skeleton);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, victorySkeleton.skeleton);

        if (dailyBestScore > 0) {
            Game.largeFont.drawCenteredColored(polygonSpriteBatch, "" + dailyBestScore, dailyBestBone.getWorldX(), dailyBestBone.getWorldY(), dailyBestBone.getScaleX(), 255, 245, 132, 255);
        }
        missionCounter.draw(polygonSpriteBatch, enemiesKilledBone);
        coinCounter.draw(polygonSpriteBatch, coinCollectedBone);
        healthCounter.draw(polygonSpriteBatch, healthRemainingBone);
        if (missionCounter.isComplete() && missionScoreShown) {
            Game.largeFont.drawCenteredColored(polygonSpriteBatch, "" + missionScoreText, enemiesKilledScoreBone.getWorldX(), enemiesKilledScoreBone.getWorldY(), enemiesKilledScoreBone.getScaleX() * .9f, 242, 224, 78, 255);
        }
        if (coinCounter.isComplete() && coinScoreShown) {
            Game.largeFont.drawCenteredColored(polygonSpriteBatch, "" + coinScoreText, coinCollectedScoreBone.getWorldX(), coinCollectedScoreBone.getWorldY(), coinCollectedScoreBone.getScaleX() * .9f, 242, 224, 78, 255);
        }
        if (healthCounter.isComplete() && healthScoreShown) {
            Game.largeFont.drawCenteredColored(polygonSpriteBatch, "" + healthScoreText, healthRemainingScoreBone.getWorldX(), healthRemainingScoreBone.getWorldY(), healthRemainingScoreBone.getScaleX() * .9f, 242, 224, 78, 255);
        }

        if (continueEnabled) {
            Game.largeFont.drawCentered(polygonSpriteBatch, "" + totalScoreText, totalScoreBone.getWorldX(), totalScoreBone.getWorldY(), totalScoreBone.getScaleX() * .9f);
        }
        // The label is one-based, so index 0 reads "Mission 1 Completed".
        Game.largeFont.drawAtBone(polygonSpriteBatch,"Mission "+(LevelInfo.getCurrentLevel().getIndex()+1)+" Completed",levelNumberBone);

        // The bar and chest appear only when XP can be counted; otherwise the chest background
        // attachment is removed.
        if (!ScreenLoading.isLoadRequested() && !PlayerDataManager.isMaxLevel()) {
            drawBars(polygonSpriteBatch);
            abilityChest.draw(polygonSpriteBatch);
        } else {
            mainSkeleton.skeleton.setAttachment("chestBg", null);
        }

        if (ratePromptActive) {
            // The dimming overlay is 140% of the design size, shifted by 20%, so it covers the
            // whole design area.
            Bitmap.fillRect(polygonSpriteBatch, -(float) GameManager.designWidth * 0.2f, -(float) GameManager.designHeight * 0.2f, (float) GameManager.designWidth * 1.4f, (float) GameManager.designHeight * 1.4f, 0, 0, 0, 100);
            drawRatePrompt(polygonSpriteBatch);
        }
        if (Debug.debugMode) {
            safeRect.paint(polygonSpriteBatch, Point.ZERO);
            debugButton.draw(polygonSpriteBatch);
        }
        screenAnim.draw(polygonSpriteBatch);
    }

    @Override
    public void onPointerDragged(int ptrId, int x, int y) {
    }

    /**
     * Moves current toward target by a fixed rate on each update call, and draws the truncated
     * value at a bone.
     */
    public class IncrementingValue {
        public float target;
        public float current;
        public float rate;
        public float start;

        /**
         * Counts from 0 to value over Timer.toFrames(0.5f) updates.
         */
        public IncrementingValue(float value) {
            this.target = value;
            this.current = 0;

            this.rate = value / Timer.toFrames(0.5f);
        }

        /**
         * Starts at xpFrom, and each step is a tenth of a level's XP per Timer.toFrames(0.2f)
         * updates. A full level therefore takes about ten times that many updates, whatever the
         * target is.
         */
        public IncrementingValue(float xpFrom, float value) {
            this.target = value;
            this.start = xpFrom;
            this.current = xpFrom;
            this.rate = PlayerDataManager.getXPToNextLevel() / 10.0f / Timer.toFrames(0.2f);
        }

        public void reset() {

            current = 0;
            target = 0;

        }

        /**
         * Measured from start, which reset leaves unchanged.
         */
        public int getDelta() {
            return (int) (current - start);
        }

        public int getCurrentInt() {
            return (int) (current);
        }

        /**
         * Exact equality holds because update snaps current to target when it finishes.
         */
        public boolean isComplete() {
            return current == target;
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch, Bone startPos) {
            // A negative value draws nothing.
            if (current < 0) {
                return;
            }
            getFont(ScreenLevelClear.this).drawCenteredColored(polygonSpriteBatch, "" + ((int) current), startPos.getWorldX(), startPos.getWorldY(), startPos.getScaleX(), 255, 248, 215, 255);
        }

        /**
         * Snaps to target once within 0.1 or past it, and returns true from then on. With target 3
         * and rate 0.1, it finishes on the update where current first reaches about 2.9.
         */
        public boolean update() {
            current = Utility.add(current, rate);
            if (Math.abs(current - target) <= 0.1f || current > target) {
                current = target;
                return true;
            }
            return false;
        }
    }
}
