/*
 * Runs the beat 'em up main menu: a loading screen first runs a Runnable that builds the menu
 * skeleton, the stand and enemy skeletons, the sub-views, the font, the survival lock button and
 * the tutorial. Input, updates and drawing go to the current screen or to an embedded sub-view
 * held in previousView before the menu itself gets them. A tap on a menu box starts a one-shot
 * click animation, and the action runs only when animationStateCompleteOfSkeleton reports that
 * animation complete. Quitting is split across three calls: onBackKey shows the dialog,
 * onActivityResult sets quitConfirmed, and the next updateView tears down and exits.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The view registers itself as animation listener on every skeleton it builds and as GUI listener
 * on the survival button, so completions and button touches come back to the methods below.
 */
public class ViewMenuBeatEmUp extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Each id is made from a name by stringToId; the same id starts a menu skeleton animation and
     * later identifies which animation completed.
     */
    public static final int IDLE_EVENT = PlatformService.stringToId("idle");
    public static final int PLAY_CLICK_EVENT = PlatformService.stringToId("play_click");
    public static final int PLUS_CLICK_EVENT = PlatformService.stringToId("plus_click");
    public static final int SHOP_CLICK_EVENT = PlatformService.stringToId("shop_click");
    public static final int SURVIVAL_CLICK_EVENT = PlatformService.stringToId("survival_click");
    public static final int UPGRADES_CLICK_EVENT = PlatformService.stringToId("upgrades_click");
    public static final int CONTROLS_CLICK_EVENT = PlatformService.stringToId("controls_click");
    /**
     * Built fresh with the menu and handed to both the help and the upgrades view, so all three
     * share one gameplay view.
     */
    public ViewGameplay gameplayView;
    public SpineSkeleton storySkeleton;
    public SpineSkeleton survivalSkeleton;
    public SpineSkeleton upgradesSkeleton;
    public SpineSkeleton enemy1Skeleton;
    public SpineSkeleton enemy2Skeleton;
    /**
     * Bones of the menu skeleton; their world positions place the separate stand and enemy
     * skeletons every frame.
     */
    public Bone storyBone;
    public Bone survivalBone;
    public Bone upgradesBone;
    public Bone enemy1Bone;
    public Bone enemy2Bone;
    public Bone coinBone;
    public GameFont font;
    /**
     * GUI object with id 106, whose animation set changes from the locked names to the unlocked
     * ones once survival is unlocked.
     */
    public GUIObjectAnimated survivalLockButton;
    public Bone survivalButtonBone;
    public Bone textBone;
    public Bone text2Bone;

    /**
     * Set only from the quit dialog result and cleared by updateView when it performs the exit.
     */
    public boolean quitConfirmed;

    public SpineSkeleton menuSkeleton;
    public CollisionSpine menuCollision;
    public Bone rightBone;
    public Bone leftBone;
    public Bone playButtonBone;
    /**
     * Rest x of the side bones, which updateView offsets by the camera.
     */
    public float rightBoneX;
    public float leftBoneX;

    /**
     * Shown by assigning them to previousView instead of pushing a new view, so the menu stays
     * alive underneath.
     */
    public ViewHelpBeatEmUp helpView;
    public ViewUpgradesBeatEmUp upgradesView;

    public Screen loadingScreen;
    /**
     * While non-null, this screen takes touches first and updateView skips the menu's own update.
     */
    public Screen currentScreen;


    public ViewMenuBeatEmUp() {
        super("ViewMenu");
        // Fixed id for this view.
        viewId = 508;

        // None of the menu fields exist until the loading screen runs this Runnable, so code that
        // touches them is reached only after currentScreen has been cleared.
        currentScreen = loadingScreen = new ScreenViewLoadingHelper(new Runnable() {
            @Override
            public void run() {
                // One resource set at scale 0.2 serves all three stand skeletons; each gets its
                // own looped animation.
                SkeletonResources sr1 = new SkeletonResources("Images/GUI/Menu/player",0.2f);
                storySkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, sr1);
                storySkeleton.setAnimationByNameLooped("stand_story", true);
                survivalSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, sr1);
                survivalSkeleton.setAnimationByNameLooped("stand_survival", true);
                upgradesSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, sr1);
                upgradesSkeleton.setAnimationByNameLooped("stand_upgrades", true);

                SkeletonResources sr2 = new SkeletonResources("Images/GUI/Menu/enemy1",0.2f);
                enemy1Skeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, sr2);
                enemy1Skeleton.setAnimationByNameLooped("enemy1", true);

                SkeletonResources sr3 = new SkeletonResources("Images/GUI/Menu/enemy2",0.2f);
                enemy2Skeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, sr3);
                enemy2Skeleton.setAnimationByNameLooped("enemy2", true);

                SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/Menu",1f);
                menuSkeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, skeletonResources);
                // Built on the menu skeleton so pointerPressed can ask which attachment lies under
                // a touch.
                menuCollision = new CollisionSpine(menuSkeleton.skeleton);
                // Centres the menu skeleton by halving GameManager.designWidth and
                // GameManager.designHeight; a value of 1280 puts x at 640.
                menuSkeleton.skeleton.setPosition(GameManager.designWidth / 2f,GameManager.designHeight / 2f);
                // The menu is put in idle and updated once so its bones have current poses before
                // the x values below are read.
                menuSkeleton.setAnimationLooped(IDLE_EVENT, true);
                menuSkeleton.update();
                rightBone = menuSkeleton.skeleton.findBone("right");
                leftBone = menuSkeleton.skeleton.findBone("left");
                playButtonBone = menuSkeleton.skeleton.findBone("playButton");

                // The rest x of each side bone is captured once; updateView shifts the bones from
                // these bases by the camera offset each frame, so reading the live value there
                // would compound the shift.
                rightBoneX = rightBone.getX();
                leftBoneX = leftBone.getX();
                // Resets to level 0 and clears the static gameplay caches before a new
                // ViewGameplay is constructed, so it does not pick up a previous session's
                // checkpoint or entity.
                LevelInfo.selectLevelById(0);
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.cachedEntity = null;
                ViewGameplay.isGameReady = false;
                gameplayView = new ViewGameplay(true);
                // Both sub-views get this menu and the shared gameplay view.
                helpView = new ViewHelpBeatEmUp(true, ViewMenuBeatEmUp.this, gameplayView);
                upgradesView = new ViewUpgradesBeatEmUp(true, ViewMenuBeatEmUp.this, gameplayView);

                storyBone = menuSkeleton.skeleton.findBone("stand_story");
                survivalBone = menuSkeleton.skeleton.findBone("stand_survival");
                upgradesBone = menuSkeleton.skeleton.findBone("stand_upgrades");
                enemy1Bone = menuSkeleton.skeleton.findBone("enemy1");
                enemy2Bone = menuSkeleton.skeleton.findBone("enemy2");
                coinBone = menuSkeleton.skeleton.findBone("coin");

                // A font load failure is only printed; loading goes on with font left null.
                try {
                    font = new GameFont("fonts/blackNwhite_font/fonts");

                } catch (Exception e) {
                    e.printStackTrace();;
                }
                // Menu music starts here, at the end of loading rather than when the view is
                // built.
                MusicManager.playTrack(1);
                MusicManager.play();

                Debug.log("Done..");

                survivalButtonBone = menuSkeleton.skeleton.findBone("survivalButton");
                SkeletonResources s2 = new SkeletonResources("Images/GUI/Menu/survivalButton", 1.0f);
                SpineSkeleton skeleton = new SpineSkeleton(ViewMenuBeatEmUp.this, s2);
                // The button starts at the survival bone's world position with the four locked
                // animation names; updateView then keeps it on that bone.
                survivalLockButton = GUIObjectAnimated.createWithSkeleton(106, skeleton, survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY(), new String[]{"survival_locked", "survival_locked", "survival_lockedClick", "survival_lockedClick"}, ViewMenuBeatEmUp.this);
                // The survival stand starts in its locked pose and switches below only if survival
                // is already unlocked.
                survivalSkeleton.setAnimationByNameLooped("stand_survivalLocked", true);

                textBone = survivalLockButton.skeleton.skeleton.findBone("text");
                text2Bone = survivalLockButton.skeleton.skeleton.findBone("text2");

                // The flag is stored as a string, so parseBoolean turns any value other than
                // "true" (case ignored) into false.
                boolean isShown = Boolean.parseBoolean(Storage.getString("survivalUnlockShown","false"));
                int lastUnlockedLevel = LevelInfo.getLastUnlockedLevelId();
                // Survival counts as unlocked once the last unlocked level id reaches
                // survivalUnlockLevel; with survivalUnlockLevel 5, id 4 gives 4 > 4, false, and id
                // 5 gives 5 > 4, true.
                if (lastUnlockedLevel > Game.survivalUnlockLevel - 1) {

                    // On the first unlock the flag is saved before the one-shot unlock animation
                    // plays, so later loads take the else branch and go straight to the unlocked
                    // idle state and the normal stand pose.
                    if (!isShown) {
                        Storage.putString("survivalUnlockShown", "true");
                        survivalLockButton.skeleton.setAnimationByName("survival_unlocked", 1);

                        survivalLockButton.resolveAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                    } else {
                        survivalLockButton.resolveAnimations(new String[]{"survival_unlockedIdle", "survival_unlockedIdle", "survival_click", "survival_click"});
                        survivalSkeleton.setAnimationByNameLooped("stand_survival", true);
                        survivalLockButton.setState(1);
                    }
                }

                // An unfinished tutorial starts by pointing at the upgrades stand; pointerPressed then
                // accepts only the upgrades box until the tutorial is completed.
                if (!TutorialManager.getInstance().isPurchaseTutShown()) {
                    TutorialManager.getInstance().startIntro();
                    TutorialManager.getInstance().attachTo(upgradesBone, TutorialManager.idleAnimation);
                }

                dynamicPackScreen = new DynamicPackScreen(ViewMenuBeatEmUp.this);
                // Register common sounds
                SoundManager.registerSound(157, "audio/gui/buttonForward.ogg");
                SoundManager.registerSound(159, "audio/gui/arrowClick.ogg");

                //put Analytics
                try {
                    // Logs the wallet balance of currency 1 as a string; any failure is printed so
                    // loading still finishes.
                    DictionaryKeyValue<String,String> dictionaryKeyValue = new DictionaryKeyValue<>();
                    dictionaryKeyValue.put("currency",PlayerWallet.getBalance(1)+"");
                    AnalyticsManager.logEvent("menuImpression",dictionaryKeyValue,false);
                    DebugScreenDisplay.showMessage("menuImpression",4000);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Survival is switched off so a return to the menu does not keep a survival flag
                // from an earlier run.
                LevelInfo.setSurvivalActive(false);

            }
        }, this);
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
    }

    @Override
    public void onBackKey() {
        // The quit dialog appears only when the bare menu is showing; with a screen or sub-view
        // open the key is ignored here.
        if (currentScreen != null || previousView != null) {
            return;
        }
        // Dialog id 123 is the id onActivityResult checks; the two booleans are passed per button,
        // one for YES and one for NO.
        PlatformService.showDialogWithChecks(123, "Exit", "Are you sure you want to quit?", new String[]{"YES", "NO"}, null, new boolean[]{false, true});
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float point) {
        // Only the sub-view or the screen is drawn in this pass; the menu itself is drawn in
        // drawForeground.
        if(this.previousView != null){
            previousView.render(polygonSpriteBatch, point);
            return;
        }
        if (currentScreen != null){
            currentScreen.render(polygonSpriteBatch);
            return;
        }
    }


    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {
        // With a sub-view open, only screen 437 is drawn over it; with no sub-view, any other
        // screen replaces the menu, while screen 437 is drawn over the menu further down.
        if (previousView != null) {
            previousView.drawForeground(polygonSpriteBatch);
            if (currentScreen != null && currentScreen.id == 437) {
                currentScreen.drawForeground(polygonSpriteBatch);
            }
            return;
        }

        if (currentScreen != null && currentScreen.id != 437) {
            currentScreen.drawForeground(polygonSpriteBatch);
            return;
        }


        // Draw order sets stacking: menu background, survival button, enemies, then stands, each
        // later draw covering earlier ones.
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, menuSkeleton.skeleton);
        survivalLockButton.draw(polygonSpriteBatch);

        SpineSkeleton.drawSkeleton(polygonSpriteBatch, enemy1Skeleton.skeleton);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, enemy2Skeleton.skeleton);

        SpineSkeleton.drawSkeleton(polygonSpriteBatch, storySkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, survivalSkeleton.skeleton);
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, upgradesSkeleton.skeleton);

        // Balance of currency 1, formatted by formatCompact and placed at the coin bone.
        font.drawString(polygonSpriteBatch, "" + Utility.formatCompact(PlayerWallet.getBalance(1)) + "", coinBone);
        TutorialManager.getInstance().paintTutorial(polygonSpriteBatch);

        if (currentScreen != null) {
            currentScreen.drawForeground(polygonSpriteBatch);
        }
        // The text on the lock button uses the font of the static upgrades view instance, placed
        // at the button's two text bones.
        ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawString(polygonSpriteBatch,"Unlocks After",textBone);
        ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawString(polygonSpriteBatch,"Level "+ Game.survivalUnlockLevel,text2Bone);
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Touches go to the open screen first, then to an embedded sub-view, and reach the menu
        // boxes only when neither is present.
        if (currentScreen != null) {
            currentScreen.onKeyUp(pointerId, x, y);
            return;
        }
        if (this.previousView != null) {
            previousView.pointerPressed(pointerId, x, y);
            return;
        }

        // While the tutorial has a target, only one box works: playBox once the purchase tutorial
        // has been shown, and upgradesBox before that.
        if (TutorialManager.getInstance().hasActiveTarget()) {
            if (TutorialManager.getInstance().isPurchaseTutShown()) {
                if (this.menuCollision.attachmentNameOrEmpty(x, y).equalsIgnoreCase("playBox")) {
                    Game.playSelectSound();
                    menuSkeleton.setAnimationLooped(PLAY_CLICK_EVENT, false);
                }
                return;
            }
            switch (this.menuCollision.attachmentNameOrEmpty(x, y)) {
                case "upgradesBox" -> {
                    Game.playSelectSound();
                    menuSkeleton.setAnimationLooped(UPGRADES_CLICK_EVENT, false);
                }
            }
            return;
        }
        // Taps are ignored until the previous click animation has completed and the menu is back
        // in idle, so only one action can be pending.
        if(menuSkeleton.animationId != IDLE_EVENT)
            return;
        // The hit attachment's name picks the click animation; any other name, including the empty
        // result, does nothing.
        switch (this.menuCollision.attachmentNameOrEmpty(x, y)) {
            case "upgradesBox" -> {
                Game.playSelectSound();
                menuSkeleton.setAnimationLooped(UPGRADES_CLICK_EVENT, false);
            }
            case "controlsBox" -> {
                Game.playSelectSound();
                menuSkeleton.setAnimationLooped(CONTROLS_CLICK_EVENT, false);
            }
            case "playBox" -> {
                Game.playSelectSound();
                menuSkeleton.setAnimationLooped(PLAY_CLICK_EVENT, false);
            }

            case "plusBox" -> {
                Game.playBackSound();
                menuSkeleton.setAnimationLooped(PLUS_CLICK_EVENT, false);
            }
            case "shopBox" -> {
                Game.playSelectSound();
                menuSkeleton.setAnimationLooped(SHOP_CLICK_EVENT, false);

            }
            case "survivalBox" -> {
                // The survival box plays no sound here, and whether survival is unlocked is
                // checked only when its animation completes.
                menuSkeleton.setAnimationLooped(SURVIVAL_CLICK_EVENT, false);
            }
        }
        survivalLockButton.contains(x, y);
    }


    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releases go to the screen as onKeyTyped, otherwise to the sub-view; the menu itself does
        // nothing on release.
        if (currentScreen != null) {
            currentScreen.onKeyTyped(pointerId, x, y);
            return;
        }

        if (this.previousView != null) {
            previousView.pointerReleased(pointerId, x, y);
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onScreenChanged(Screen nextView) {
        // The old screen exits before the new one enters; passing null only closes the current
        // screen and leaves currentScreen null.
        if (currentScreen != null) {
            currentScreen.onExit();
        }
        currentScreen = nextView;

        if (currentScreen != null) {
            currentScreen.onEnter();
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String event) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Returning to idle first sets the animation state that pointerPressed checks before it accepts
        // another tap.
        menuSkeleton.setAnimationLooped(IDLE_EVENT, true);
        // Play clears both player view controllers and turns survival off before view 505 is
        // pushed.
        if(animationId == PLAY_CLICK_EVENT){
            PlayerHelpViewController.clear();
            PlayerUpgradeViewController.clear();
            LevelInfo.setSurvivalActive(false);

            Game.pushView(505);
        }else if(animationId == CONTROLS_CLICK_EVENT){
            // The help view is embedded by making it previousView, pausing it and then entering
            // it; view 532 is pushed only when helpView is null.
            if(helpView != null) {
                previousView = helpView;
                previousView.onPause();
                previousView.onEnterView();
            }
            else {
                Game.pushView(532);
            }

        }else if(animationId == UPGRADES_CLICK_EVENT){
            // Same embedding as the controls branch, with view 533 pushed only when upgradesView
            // is null.
            if(upgradesView != null) {
                previousView = upgradesView;
                previousView.onPause();
                previousView.onEnterView();
            }
            else {
                Game.pushView(533);
            }
        }else if(animationId == SURVIVAL_CLICK_EVENT) {
            // The unlock test is repeated here because the survival box can be tapped while
            // survival is still locked.
            if (LevelInfo.getLastUnlockedLevelId() > Game.survivalUnlockLevel - 1) {
                startSurvivalMode();
            }
        }else if(animationId == PLUS_CLICK_EVENT){
            // Opens the pack screen with "menu" as its source.
            showPackScreen("menu");
        }else if(animationId == SHOP_CLICK_EVENT){
            Game.pushView(515);
        }

    }

    /**
     * Order matters: the session count is reset before it is read back to pick the starting level,
     * so survival begins at the level mapped to the fresh count before view 500 is pushed.
     */
    public final void startSurvivalMode() {
        PlayerHelpViewController.clear();
        PlayerUpgradeViewController.clear();
        LevelInfo.setSurvivalActive(true);
        LevelInfo.resetSessionCount();
        LevelInfo.setCurrentLevel(LevelInfo.getLevelForId(LevelInfo.getSessionCount()));
        Game.pushView(500);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void deallocate() {
        // Global lists, statics, bitmaps, sounds and music are released first, then each owned
        // object is deallocated if present and its field nulled; the null checks let this run even
        // if loading never finished.
        ListsToDisposeLists.disposeAll();
        DeallocateStatic.deallocateStatics();
        Bitmap.disposeAll();
        SoundManager.releaseAllSounds();
        MusicManager.deallocate();

        if (gameplayView != null) {
            gameplayView.deallocate();
        }
        
        gameplayView = null;

        if(this.helpView != null)
            this.helpView.deallocate();
        this.helpView = null;

        if(this.upgradesView != null)
            this.upgradesView.deallocate();
        this.upgradesView = null;

        if (this.loadingScreen != null) {
            this.loadingScreen.deallocate();
        }
        this.loadingScreen = null;
        previousView = null;
        playButtonBone = null;
        leftBone = null;
        rightBone = null;
        if(this.menuSkeleton != null){
            this.menuSkeleton.deallocate();
        }
        this.menuSkeleton = null;
        if(this.menuCollision != null){
            this.menuCollision.deallocate();
        }
        this.menuCollision = null;
        this.currentScreen = null;
        this.loadingScreen = null;
        if (this.storySkeleton != null) this.storySkeleton.deallocate();
        this.storySkeleton = null;
        if (this.survivalSkeleton != null) this.survivalSkeleton.deallocate();
        this.survivalSkeleton = null;
        if (this.upgradesSkeleton != null) this.upgradesSkeleton.deallocate();
        this.upgradesSkeleton = null;
        if (this.enemy1Skeleton != null) this.enemy1Skeleton.deallocate();
        this.enemy1Skeleton = null;
        if (this.enemy2Skeleton != null) this.enemy2Skeleton.deallocate();
        this.enemy2Skeleton = null;
        coinBone = null;
        enemy1Bone = null;
        enemy2Bone = null;
        upgradesBone = null;
        survivalBone = null;
        storyBone = null;
        if (font != null) font.dispose();
        font = null;
        if (survivalLockButton != null) {
            this.survivalLockButton.deallocate();
        }
        survivalLockButton = null;
        text2Bone = null;
        textBone = null;
        survivalButtonBone = null;

    }

    @Override
    public void updateView() {

        // The flag is cleared first so the exit runs once; the current view is detached from
        // GameManager before it is deallocated, and the exit still happens if the teardown throws.
        if (quitConfirmed) {
            quitConfirmed = false;
            try {
                GameView temp = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (temp != null)
                    temp.deallocate();
                ListsToDisposeLists.disposeRequested = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

            PlatformService.exitGame();
            return;
        }


        // An embedded sub-view is updated even while a screen is open; the menu's own animation
        // and layout run only when neither is present.
        if (this.previousView != null) {
            previousView.updateView();
        }
        if (currentScreen != null) {
            currentScreen.update();
            return;
        }

        if (this.previousView != null) {
            return;
        }

        TutorialManager.getInstance().positionSkeleton();
        // Collision bounds are refreshed after the skeleton update so hit tests match the current
        // pose.
        this.menuSkeleton.update();
        this.menuCollision.updateBounds();
        // The side bones move in opposite directions by cameraOffsetX; with rightBoneX 900,
        // leftBoneX 100 and an offset of 40, right goes to 860 and left to 140.
        rightBone.setX(rightBoneX - GameManager.cameraOffsetX);
        leftBone.setX(leftBoneX + GameManager.cameraOffsetX);

        this.storySkeleton.update();
        this.survivalSkeleton.update();
        this.upgradesSkeleton.update();

        this.enemy1Skeleton.update();
        this.enemy2Skeleton.update();

        // Forcing the x scale negative each frame keeps enemy2 mirrored whatever its scale was; 1
        // becomes -1 and -1 stays -1.
        this.enemy2Skeleton.skeleton.setScaleX(-Math.abs(this.enemy2Skeleton.skeleton.getScaleX()));

        // The stands and enemies are separate skeletons placed on the menu bones, so they follow
        // the menu animation.
        this.storySkeleton.skeleton.setPosition(storyBone.getWorldX(), storyBone.getWorldY());
        this.survivalSkeleton.skeleton.setPosition(survivalBone.getWorldX(), survivalBone.getWorldY());
        this.upgradesSkeleton.skeleton.setPosition(upgradesBone.getWorldX(), upgradesBone.getWorldY());

        this.enemy1Skeleton.skeleton.setPosition(enemy1Bone.getWorldX(), enemy1Bone.getWorldY());
        this.enemy2Skeleton.skeleton.setPosition(enemy2Bone.getWorldX(), enemy2Bone.getWorldY());

        // The button is moved before its update so it animates at the survival bone's current
        // position.
        survivalLockButton.setPosition(survivalButtonBone.getWorldX(), survivalButtonBone.getWorldY());
        survivalLockButton.update();

    }

    @Override
    public void onCommand(int commandId, String data) {

    }

    @Override
    public void onActivityResult(int eventId, int buttonId, String[] texts) {
        // Quit dialog: first button confirms
        if (eventId == 123) {
            // Button 0 is "YES"; the exit itself happens on the next updateView call.
            if (buttonId == 0) {
                quitConfirmed = true;
            }
        }
    }

    @Override
    public boolean onPointerDown(GUIObject guiObject) {
        // Any press on the survival button puts the survival stand back in its normal pose;
        // returning false leaves the event unconsumed.
        survivalSkeleton.setAnimationByNameLooped("stand_survival", true);
        return false;
    }

    @Override
    public boolean onPointerUp(GUIObject guiObject) {
        // Only the button with id 106 reacts, and only after the same unlock test used at load.
        if (guiObject.id == 106) {
            int lastUnlockedLevel = LevelInfo.getLastUnlockedLevelId();
            if (lastUnlockedLevel > Game.survivalUnlockLevel - 1) {
                startSurvivalMode();
            }
        }
        return false;
    }

    @Override
    public void onFocus() {
        // Closing an embedded sub-view: it exits, and clearing previousView returns input, updates
        // and drawing to the menu.
        if (this.previousView != null) {
            previousView.onExitView();
        }
        this.previousView = null;
    }
}
