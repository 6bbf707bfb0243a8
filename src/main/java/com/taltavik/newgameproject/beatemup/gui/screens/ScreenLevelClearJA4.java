/*
 * Runs the level-clear result screen: on activation it records the clear, unlocks the next level,
 * picks an animation set, starts a randomly chosen victory animation and either confetti or a
 * screen animation, then logs analytics. A Spine skeleton drives the flow. Its completion
 * callbacks move from entry to idle, and taps on its bounding-box attachments start the next-level
 * or double-coins click animations. When those finish, they either advance levels or request a
 * rewarded video. Each frame, update advances the skeletons, confetti and the optional next
 * button. paint draws either the screen animation, when victoryActive is set, or the overlay,
 * confetti, skeletons, score numbers and popup. activate calls setupScreen first because every
 * other method uses the objects it builds.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ja4.gameobjects.FallingConfettiGenerator;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.OfflineLevelWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPoint;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLevelClearJA4 extends Screen implements AdEventListener, GUIObjectEventListener {


    /**
     * Animation and event ids are resolved once from their names, so they can be compared as ints
     * against the ids passed to animationStateComplete and against skeleton.animationId.
     */
    public static final int birdBossEvent = PlatformService.getStringId("birdBoss");
    public static final int entryAnim = PlatformService.getStringId("entry");
    public static final int levelClearIdleAnim = PlatformService.getStringId("levelClearIdle");
    public static final int nextClickAnim = PlatformService.getStringId("nextClick");
    public static final int doubleCoinsClickAnim = PlatformService.getStringId("doubleCoinsClick");

    /**
     * Alternate set used when the current level shows no level-clear ad; it has no double-coins
     * variant, so the default doubleCoinsClick id stays selected.
     */
    public static final int entry2Anim = PlatformService.getStringId("entry2");
    public static final int levelClearIdle2Anim = PlatformService.getStringId("levelClearIdle2");
    public static final int nextClick2Anim = PlatformService.getStringId("nextClick2");

    public static final int levelClearBossEntryAnim = PlatformService.getStringId("levelClearBoss_entry");
    public static final int levelClearIdleBossAnim = PlatformService.getStringId("levelClearIdle_Boss");
    public static final int nextClickBossAnim = PlatformService.getStringId("nextClick_Boss");
    public static final int doubleCoinsClickBossAnim = PlatformService.getStringId("doubleCoinsClick_Boss");
    /**
     * Ids chosen per level by selectAnimations; animationStateComplete and pointerPressed compare
     * against these, so they must be set before the entry animation starts.
     */
    public int entryAnimCurrent;
    public int idleAnimCurrent;
    public int nextClickAnimCurrent;
    public int doubleCoinsAnimCurrent;

    /**
     * For handling Victory case
     */
    public SpineSkeleton victorySkeleton;
    /**
     * Static and shared by every instance; update applies it as the victory skeleton's root-bone
     * scale on each frame.
     */
    public static float overlayAlpha = 0.55f;
    /**
     * Written by startVictoryAnimation for the variation it picks, and read in
     * animationStateComplete to chain enter into idle.
     */
    public static int victoryEnterAnim;
    public static int victoryIdleAnim;
    /**
     * Reset by the constructor; while true, paint draws only screenAnim, pointer input is ignored,
     * and update loads gameplay once screenAnim reaches state 1.
     */
    public static boolean victoryActive = false;

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public RateMePopUp rateMePopUp;
    public boolean rateMeShowing;

    public ScreenAnim screenAnim;

    public FallingConfettiGenerator confettiGenerator;
    /**
     * Set by onAdRewarded; from then on, update moves the double-coins bone away and recentres the
     * next-level bone on every frame.
     */
    public boolean doubleCoinsGranted;

    /**
     * World positions of these three bones anchor the fruit, gem and cup counts that paint draws.
     */
    public Bone fruitsBone;
    public Bone gemsBone;
    public Bone cupsBone;
    public Bone nextLevelBone;
    public Bone doubleCoinsBone;

    /**
     * Created only when Game.isNextButtonEnabled() is true and left null otherwise, which is why
     * every use checks for null.
     */
    public GUIObjectAnimated nextButton;

    public ScreenLevelClearJA4(int name, GameView view) {
        super(name, view, "ScreenLevelClear");
        victoryActive = false;
    }

    /**
     * Creates a fresh skeleton, collision set, popup, confetti and victory skeleton on each call,
     * then looks up the bones that update and paint position text and buttons against.
     */
    public void setupScreen() {
        BitmapCacher.loadLevelClearScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeleton);
        this.collision = new CollisionSpine(skeleton.skeleton);

        doubleCoinsBone = skeleton.skeleton.findBone("doubleCoins");
        nextLevelBone = skeleton.skeleton.findBone("nextLevel");
        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);

        rateMePopUp = new RateMePopUp(this);

        //screen animations
        screenAnim = new ScreenAnimImageRotate();


        confettiGenerator = new FallingConfettiGenerator();

        fruitsBone = skeleton.skeleton.findBone("fruitsCollected");
        gemsBone = skeleton.skeleton.findBone("gemsCollected");
        cupsBone = skeleton.skeleton.findBone("cupsCollected");

        BitmapCacher.loadVictoryAssets();
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victorySpineData);
        victorySkeleton.skeleton.setPosition(GameManager.designWidth * 0.16f, GameManager.designHeight * 0.56f);
        victorySkeleton.updateFrame();
        if (Game.isNextButtonEnabled()) {
            // The button position lives on Game and is created lazily, so later activations reuse
            // the first ScreenPoint.
            if (Game.nextButtonPoint == null) {
                Game.nextButtonPoint = new ScreenPoint("190,102+offset");
            }
            BitmapCacher.loadNextButtonAssets();
            String[] animNames = {"idle", "idle", "idle_pressed", "idle_pressed"};
            nextButton = GUIObjectAnimated.create(1, BitmapCacher.nextButtonSpineData, Game.nextButtonPoint.getPosX(), Game.nextButtonPoint.getPosY(), animNames, this);
        }
    }

    /**
     * Starts from the default set and then overrides it. A level with no level-clear ad gets the
     * "2" set even if it is a boss level. An ad-showing boss level gets all four boss ids, and any
     * other level keeps the defaults.
     */
    public final void selectAnimations(){
        entryAnimCurrent = entryAnim;
        idleAnimCurrent = levelClearIdleAnim;
        nextClickAnimCurrent = nextClickAnim;
        doubleCoinsAnimCurrent = doubleCoinsClickAnim;

        if(!LevelInfo.getCurrentLevel().showsLevelClearAd()){
            entryAnimCurrent = entry2Anim;
            idleAnimCurrent = levelClearIdle2Anim;
            nextClickAnimCurrent = nextClick2Anim;
        } else if (LevelInfo.getCurrentLevel().isBossLevel) {
            entryAnimCurrent = levelClearBossEntryAnim;
            idleAnimCurrent = levelClearIdleBossAnim;
            nextClickAnimCurrent = nextClickBossAnim;
            doubleCoinsAnimCurrent = doubleCoinsClickBossAnim;
        }
    }

    public final void startVictoryAnimation() {
        // Picks a variation number and builds matching enter and idle names from it, such as
        // "victoryEnter" plus the number, so enter and idle always belong to the same variation.
        int victoryVariation = PlatformService.random(1, 3);
        victoryEnterAnim = PlatformService.getStringId("victoryEnter" + victoryVariation);
        victoryIdleAnim = PlatformService.getStringId("victoryIdle" + victoryVariation);

        // Enter plays once without looping; its completion in animationStateComplete switches the
        // victory skeleton to the looped idle.
        victorySkeleton.setAnimationLooped(victoryEnterAnim, false);
        victorySkeleton.updateFrame();
        victorySkeleton.updateFrame();

    }

    @Override
    public void deallocate() {

        if (victorySkeleton != null) {
            victorySkeleton.deallocate();
        }
        victorySkeleton = null;
    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailed() {
    }

    @Override
    public void onAdRewarded() {
        // Pays the collected currency a second time and sets the fruit score to double the
        // collected amount. For example, 40 collected adds another 40 to the wallet and makes the
        // fruit score 80. It also sets doubleCoinsGranted so update hides the double-coins button.
        PlatformService.showDialog(1, "Congratulations", LocalizationManager.translate("You earned ~") + ScoreManager.getCurrencyCollected() + " " + LocalizationManager.translate("extra fruits!!"));
        PlayerWallet.addCurrency(ScoreManager.getCurrencyCollected(), 1);
        ScoreManager.setFruitScore(ScoreManager.getCurrencyCollected() * 2);
        ScoreManager.logCurrencySource("fruits", "levelClearDoubleCoins", ScoreManager.getCurrencyCollected(), LevelInfo.getCurrentLevel().getName());
        doubleCoinsGranted = true;
    }


    @Override
    public boolean onPointerDown(GUIObject guiObject) {
        return false;
    }

    @Override
    public void animationStateComplete(int actionID) {
        // The branches are checked in order and only the first match runs, so the bird-boss event
        // takes precedence over any animation id.
        if (actionID == birdBossEvent) {
            goToNextLevel();
        } else if (actionID == entryAnimCurrent) {
            skeleton.setAnimationLooped(idleAnimCurrent, true);
            // The rate-me popup appears only once the entry finishes, and only when rating is
            // enabled and the level id has reached Game.rateMeLevel.
            rateMeShowing = PlatformService.isRatingEnabled() && LevelInfo.getCurrentLevel().getId() >= Game.rateMeLevel;

        } else if (actionID == nextClickAnimCurrent || actionID == nextClickBossAnim) {
            // Boss click ids are matched too, whichever set selectAnimations chose; the next level
            // is requested before idle is restored.
            goToNextLevel();
            skeleton.setAnimationLooped(idleAnimCurrent, true);
        } else if (actionID == doubleCoinsAnimCurrent || actionID == doubleCoinsClickBossAnim) {
            skeleton.setAnimationLooped(idleAnimCurrent, true);
            // Idle is restored before the ad is shown, so the screen is back in its normal state
            // when onAdRewarded fires.
            Game.showRewardedVideo("levelClearDoubleCoins", this, "levelClearDoubleCoins");
        } else if (actionID == victoryEnterAnim) {
            // Victory enter is finished, so the chosen variation's idle now loops.
            victorySkeleton.setAnimationLooped(victoryIdleAnim, true);
        }
    }

    @Override
    public boolean onPointerUp(GUIObject guiObject) {
        // A release on the next button skips the skeleton click animation and advances right away.
        if (nextButton != null && guiObject.getId() == nextButton.getId()) {
            goToNextLevel();
        }
        return false;
    }

    @Override
    public void activate() {
        // The offline wallet is synced only when a network is available, before setupScreen builds
        // this activation's objects.
        if (Utility.isNetworkConnected()) {
            OfflineLevelWallet.syncWallet();
        }
        setupScreen();

        // Disables the player's controller so gameplay input stops while this screen is up.
        ControllerManager.disable(ViewGameplay.getPlayer().controllerIndex);
        Level level = LevelInfo.getCurrentLevel();
        // Guarded so the unique-level counter and saved level name change only on the first clear
        // of a level; replays skip them.
        if (!level.isCompleted()) {
            PlayerProfile.incrementUniqueLevelsCompleted();
            level.markComplete();
            PlayerProfile.saveCurrentLevelName(level);
        }
        // The last level has no successor to unlock.
        if (!LevelInfo.isCurrentLevelLast()) {
            LevelInfo.getNextLevel().unlock();
        }

        selectAnimations();

        if (Game.minLevelForAds != -999) {
            AssetsBundleManager.loadBundle(LevelInfo.getMapPath(level));
        }
        ScoreManager.flushScores("LevelClear");

        // Victory animation ids are set before the entry starts, so animationStateComplete can
        // recognise the victory enter completion.
        startVictoryAnimation();

        // Entry plays once; its completion switches to idle and decides whether the rate-me popup
        // shows.
        skeleton.setAnimation(entryAnimCurrent, 1);
        skeleton.updateFrame();
        // victoryActive chooses between the two presentations: screen animation with victory
        // music, or confetti with level-clear music.
        if(victoryActive) {
            MusicManager.playVictoryMusic();
            screenAnim.setState(0);
            screenAnim.update();
        }
        else {
            MusicManager.playLevelClearMusic();
            BurstingConfettiGenerator.getInstance().onIndexChanged(0);
            BurstingConfettiGenerator.getInstance().setActive(true);

            confettiGenerator.setActive(true);
            // Particles are reset so confetti from a previous clear does not carry over.
            confettiGenerator.resetAllParticles();
            confettiGenerator.enabled = true;
        }
        sendLevelClearAnalytics();
        // Exceptions from the notification prompt are caught so they cannot abort activation.
        try {
            PostNotificationRuntimePermissionManager.tryShowNotification(level.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs balances and level names after activate has flushed scores; any exception is reduced to
     * a debug print, so a failure here never interrupts activate.
     */
    private void sendLevelClearAnalytics() {
        try {
            DictionaryKeyValue<String, String> map = new DictionaryKeyValue<>();
            map.put("lives", "NA");
            map.put("currency", "" + PlayerWallet.getBalance(1));
            map.put("premiumCurrency", "" + PlayerWallet.getBalance(0));
            map.put("level", "" + LevelInfo.getCurrentLevel().getName());
            map.put("unlockedLevel", LevelInfo.getLastLevelName());
            AnalyticsManager.logEvent("Level_Clear", map, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics Level clear Event");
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
        if (nextButton != null) {
            // Keeps the button's x tied to Game.nextButtonPoint on every frame while leaving its y
            // unchanged.
            nextButton.setPosition(Game.nextButtonPoint.getPosX(), nextButton.getY());
            nextButton.update();
        }
        if(doubleCoinsGranted){
            // setPosition takes local coordinates, so the design-space centre x at the bone's
            // current world y is converted into its parent's space before being applied.
            doubleCoinsBone.setPosition(2000, 2000);
            Vector2 nextLevelLocal = nextLevelBone.getParent().worldToLocal(new Vector2(GameManager.designWidth / 2f, nextLevelBone.getWorldY()));
            nextLevelBone.setPosition(nextLevelLocal.x, nextLevelLocal.y);
        }

        CameraController.update();
        BurstingConfettiGenerator.getInstance().updateBursts();

        confettiGenerator.update();
        // Scale is set before updateFrame so that this frame's pose already uses it.
        victorySkeleton.skeleton.getRootBone().setScale(ScreenLevelClearJA4.overlayAlpha);
        victorySkeleton.updateFrame();
        skeleton.updateFrame();
        collision.updateBounds();

        if (victoryActive) {
            screenAnim.update();
            // activate sets the state to 0; once the animation reports state 1, gameplay for the
            // next level is loaded.
            if (screenAnim.getState() == 1) {
                loadGameplayScreen();
            }
        }
    }

    /**
     * Resets attempt counting, selects the level after the current one and pushes view 500.
     */
    private void loadGameplayScreen() {
        ScreenLoading.resetLevelAttempts();
        LevelInfo.selectLevelById(LevelInfo.getNextLevel().getId());
        Game.pushView(500);
    }

    private void goToNextLevel() {
        // Ids at or past the last index leave through view 505 instead. For example, with 20
        // entries in LevelInfo.levels, a current id of 19 or more takes this branch.
        if (LevelInfo.getCurrentLevel().getId() >= (LevelInfo.levels.size() - 1)) {
            ScreenLoading.resetLevelAttempts();
            Game.pushView(505);
        } else {
            rateMeShowing = false;
            loadGameplayScreen();
            GameManager.isEnabled = true;
        }
        // Bullets are disposed on both paths.
        CustomBulletManager.getInstance().dispose();
    }

    /**
     * Darkens the whole screen, with a margin for camera shake, under what is drawn next.
     */
    public void paintDarkOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // The rectangle starts 20% before the origin and spans 140% of the design size, leaving a
        // 20% margin on each side.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, new ColorRGBA(0, 0, 0, 100));
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (victoryActive) {
            screenAnim.draw(polygonSpriteBatch);
        } else {
            // Drawn back to front: overlay, confetti, both skeletons, score numbers and button,
            // then a second overlay with the popup on top when rate-me is showing.
            paintDarkOverlay(polygonSpriteBatch);
            BurstingConfettiGenerator.getInstance().paintBursts(polygonSpriteBatch);
            confettiGenerator.paint(polygonSpriteBatch, Point.ZERO);

            SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
            SpineSkeleton.renderSkeleton(polygonSpriteBatch, victorySkeleton.skeleton);


            // In debug mode, the current animation names of both skeletons are printed on screen.
            if (Debug.debugMode) {
                Game.hudFont.drawCentered(polygonSpriteBatch, PlatformService.getStringFromId(victorySkeleton.animationId), GameManager.designWidth / 5f, GameManager.designHeight * 0.2f, 0.5f);
                Game.hudFont.drawCentered(polygonSpriteBatch, PlatformService.getStringFromId(skeleton.animationId), GameManager.designWidth / 2, GameManager.designHeight * 0.95f, 0.5f);


            }
            collision.debugDraw(polygonSpriteBatch, Point.ZERO);
            // Counts follow their bones' world positions, so they move with the skeleton's
            // animation.
            Game.hudFont.drawCentered(polygonSpriteBatch, "" + ScoreManager.getCurrencyCollected(), fruitsBone.getWorldX(), fruitsBone.getWorldY(), 0.5f);
            Game.hudFont.drawCentered(polygonSpriteBatch, "" + ScoreManager.getGemScore(), gemsBone.getWorldX(), gemsBone.getWorldY(), 0.5f);
            Game.hudFont.drawCentered(polygonSpriteBatch, "" + ScoreManager.getCupsCollected(), cupsBone.getWorldX(), cupsBone.getWorldY(), 0.5f);

            if (nextButton != null) {
                nextButton.draw(polygonSpriteBatch);
            }
            if (rateMeShowing) {
                paintDarkOverlay(polygonSpriteBatch);
                rateMePopUp.render(polygonSpriteBatch);
            }
        }
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (victoryActive)
            return;

        // While the popup is up, it takes the press and the result buttons underneath do not.
        if (rateMeShowing) {
            rateMePopUp.handlePress(x, y);
        } else {
            // Taps count only while idle is playing, so taps during entry or during a click
            // animation do nothing and a click animation cannot restart mid-play.
            if (skeleton.animationId == idleAnimCurrent) {
                String name = collision.attachmentNameOrEmpty(x, y);
                if (name.equals("resume_box")) {
                    skeleton.setAnimation(nextClickAnimCurrent, 1);
                } else if (name.equals("doubleCoins_box")) {
                    skeleton.setAnimation(doubleCoinsAnimCurrent, 1);
                }
            }
            if (nextButton != null) {
                nextButton.contains(x, y);
            }
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (victoryActive) {
            return;
        }
        // Releases are forwarded only to the popup; the skeleton buttons react to presses.
        if (rateMeShowing) {
            rateMePopUp.handleRelease(x, y);
        }
    }

    @Override
    public void handleMessage(String message) {
    }

    @Override
    public void handleCommand(int eventId, int value, String args[]) {
    }

}
