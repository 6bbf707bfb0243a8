/*
 * Runs a level and the stack of screens laid over it. Screens live in the static screenStack:
 * showScreen and scheduleScreenClose only record a request, and processScreenRequests applies it
 * during updateView, so a request made mid-frame takes effect on the next update. While the stack
 * is empty, updates, rendering and input go to the map, camera, controllers and HUD; otherwise the
 * top screen gets input and update, and every screen is painted from the bottom up. Slow motion is
 * a tween kept in static fields, started by startSlowMotion and advanced once per update by
 * updateSlowMotion. Most state is static and reached through instance; initStatic, clearSubViews
 * and deallocate tear it down.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugLineToDraw;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.MusicSpineEventManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenCutscene;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.beatemup.Collectible;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearJA4;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateHurt;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.musicWaveFormTool.MusicEventsTestView2;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.OfflineLevelWallet;
import com.taltavik.newgameproject.screens.ScreenAdjustControls;
import com.taltavik.newgameproject.screens.ScreenBonusMessage;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The constructor stores each new view in instance, and the static helpers below work through that
 * instance and the shared screen stack, so only one gameplay view is meant to be live at a time.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener
{
    /**
     * Opened by showQuitScreen; clearSubViews destroys it and sets it to null.
     */
    public static Screen quitScreen;
    /**
     * The constructor resets this to false each time a gameplay view is created.
     */
    public static boolean isGameReady = false;
    public GUIObject menuButton;
    public static CheckpointInfo checkpointInfo;
    /**
     * Re-entry guard for clearSubViews: it is true only while that method is tearing screens down,
     * and is set back to false at the end.
     */
    public boolean deallocated = false;
    /**
     * While the bonus button exists and showProgressBar is set, renderGui adds 0.0015 per GUI
     * frame, so going from 0 to 1 takes about 667 frames; resetProgress puts it back to 0 or 1.
     */
    public float progressValue = 0f;
    public ArrayList eventList = new ArrayList<>();
    /**
     * clearSubViews disposes this timer and sets it to null.
     */
    public Timer pauseDelayTimer = new Timer(2);

    /**
     * Casts the first player of playerQuery to the beat-'em-up type, or gives null when there is
     * no player. playerQuery must be set: the constructor creates it, and clearSubViews and
     * initStatic null it.
     */
    public static PlayerBeatEmUp getBeatEmUpPlayer()
    {

        return playerQuery.getFirstPlayer() == null ? null : (PlayerBeatEmUp) playerQuery.getFirstPlayer();
    }

    /**
     * Same result as getPlayerJA4; kept as the short name the rest of this class uses.
     */
    public static PlayerJA4 getPlayer()
    {
        return getPlayerJA4();
    }

    /**
     * Beat-'em-up upgrade levels of the current character, kept on its player. A level set with
     * save false only previews it (as the upgrades view does): it overrides the stored level until
     * the player loads its upgrade levels again. With save true it becomes the stored level.
     * getMax... gives the stored (bought) level, which bounds the preview.
     */
    public int getComboLevel(boolean override)
    {
        // Both the preview and the stored level are read from the player; getMaxComboLevel below
        // is this call with override false.
        return getBeatEmUpPlayer().getComboLevel(override);
    }

    public int getMaxComboLevel()
    {
        return getBeatEmUpPlayer().getComboLevel(false);
    }

    public void setComboLevel(int level, boolean save)
    {
        PlayerBeatEmUp player = getBeatEmUpPlayer();
        // Saving writes the level to the player and to Storage. Without saving, only the preview
        // override changes and nothing is persisted.
        if (save)
        {
            player.comboUpgradeLevel = level;
            // The override is reset to -999 in the same step, the value setSpecialAttackLevel also
            // writes when saving, so any earlier preview is dropped.
            player.comboLevelOverride = -999;
            // The key is per skin and the value is a decimal string: saving level 3 stores "3"
            // under "comboUpgradeLevel_" followed by the current skin name.
            Storage.putString("comboUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "" + level);
        }
        else
        {
            player.comboLevelOverride = level;
        }
    }

    public int getSpecialAttackLevel(boolean override)
    {
        // Works like getComboLevel, but for the special attack.
        return getBeatEmUpPlayer().getSpecialLevel(override);
    }

    public int getMaxSpecialAttackLevel()
    {
        return getBeatEmUpPlayer().getSpecialLevel(false);
    }

    /**
     * Mirrors setComboLevel: save writes the player field, clears the override to -999 and stores
     * a per-skin string, while a preview sets only the override.
     */
    public void setSpecialAttackLevel(int level, boolean save)
    {
        PlayerBeatEmUp player = getBeatEmUpPlayer();
        if (save)
        {
            player.specialAttackLevel = level;
            player.specialLevelOverride = -999;
            Storage.putString("specialAttackUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "" + level);
        }
        else
        {
            player.specialLevelOverride = level;
        }
    }

    /**
     * After the character changes: its stored upgrade levels are loaded onto the player.
     */
    public void refreshPlayer()
    {
        // Does nothing when there is no player, so it can be called before the map has created
        // one.
        if (getBeatEmUpPlayer() != null) getBeatEmUpPlayer().loadUpgradeLevels();
    }

    public void refreshHud()
    {
        HUDManagerBeatEmUp.updateHud();
    }

    /**
     * Reads the playerJA4 field of the first player in playerQuery; null when the query has no
     * player. It uses playerQuery without a null check, so it needs the query to exist.
     */
    public static PlayerJA4 getPlayerJA4()
    {
        if (playerQuery.getFirstPlayer() == null) {
            return null;
        }
        return playerQuery.getFirstPlayer().playerJA4;
    }

    public static MusicEventsTestView2 musicEventsView;
    public static ScreenNoInternet noInternetScreen;
    /**
     * updateView ticks this timer; when it fires it is stopped and tryShowMiddleAd runs unless the
     * top screen has id 404. pauseAutoTimer ends it early.
     */
    public static Timer adTimer = new Timer(4.8f);
    public static Screen secondaryScreen;
    public static Screen interstitialScreen;
    public static ScreenAdjustControls adjustControlsScreen;

    /**
     * Together with requestedScreen this is a single pending request: a later accepted showScreen
     * call before processScreenRequests replaces the earlier screen.
     */
    public static boolean screenChangePending;
    public static Screen requestedScreen;

    /**
     * Milliseconds since the current slow-motion tween started; updateSlowMotion adds 16 per
     * update and clamps it at the duration.
     */
    public static int tweenElapsed;
    public static float tweenStartSpeed;
    public static float tweenStartTimeScale;
    public static boolean isTweening;
    public static float tweenTargetSpeed;
    public static float tweenTargetTimeScale;
    /**
     * In seconds, as passed to startSlowMotion; updateSlowMotion turns it into whole milliseconds.
     */
    public static float tweenDuration;
    /**
     * Set by scheduleScreenClose. A null screenToRemove means the top screen is popped.
     */
    public static boolean screenRemovalPending;
    public static Screen screenToRemove;
    /**
     * Ordered from bottom to top: index 0 is painted first and last() is the screen that receives
     * input and update.
     */
    public static ArrayList screenStack;
    /**
     * Refreshed from the current music position on each updateView while a music level is playing.
     */
    public static float savedMusicTime;





    /**
     * Written by saveTimerSnapshot, and only while this view is the current view.
     */
    public static float savedTimerValue;

    /**
     * These screen slots are only destroyed and set to null in clearSubViews; spareScreenC is also
     * updated every frame in updateView when it is set.
     */
    public static Screen spareScreenX;
    public static Screen spareScreenY;
    public static Screen spareScreenZ;
    public static Screen resetScreen;
    public static Screen screenSaveMe;
    public static Screen spareScreenC;
    public static Screen screenGameOver;
    public static Screen warningScreen;
    public static Screen screenSaveYourProgress;
    public static Screen screenTutorial;
    public static Screen spareScreenH;
    public static Screen spareScreenI;
    public static Screen spareScreenJ;
    public static Screen spareScreenK;



    /**
     * Set on every press and cleared at the end of a release; pointerReleased opens pause from the
     * HUD only while it is set.
     */
    public boolean touchActive;
    /**
     * time controller level speed and music speed aka slow motion
     */
    public static float timeScale = 1f;
    /**
     * Read from OfflineLevelWallet.getBalance in the constructor; a value of zero or less lets the
     * periodic wallet check open the no-internet screen.
     */
    public int offlineWalletCount;
    public boolean showProgressBar;
    /**
     * -999 means no key is held; pointerReleased restores it when the released pointer id matches.
     */
    public int pressedKey;
    /**
     * Both effects update their layout each updateView and paint in renderGui, front first, but
     * only while no screen is open.
     */
    public ScreenRedEffect redEffectFront;
    public ScreenRedEffect redEffectBack;
    public static PlayerQuery playerQuery;


    /**
     * Created only in the constructor: the first two only with Game.debugLevelCheats, and the
     * bonus button only when a booster image exists and analytics are off.
     */
    public GUIObject lvlClearButton, dieButton,bonusButton;
    /**
     * A coordinate of exactly 0 counts as unset: dragCamera replaces it with the current pointer
     * position.
     */
    public Point dragOrigin;
    /**
     * Set by key 111 in keyPressed and cleared on its release; optionKeyHeld does the same for key
     * 105.
     */
    public static boolean escapeHeld;
    public static boolean optionKeyHeld;
    /**
     * Requested by goToNextScreen, and therefore by tryShowStartAd whenever no ad is shown.
     */
    public static Screen nextScreen;
    public static Screen pauseScreen;
    public static ScreenCutscene cutsceneScreen;
    public static HealthBar playerHealthBar;
    public static HealthBar secondaryHealthBar;
    /**
     * Working copies of GameData's booster stock, loaded by loadBoosterCounts and written back by
     * saveBoosterCounts.
     */
    public int booster1Count,booster2Count,booster3Count,booster4Count,booster5Count;
    /**
     * initStatic deallocates this entity's class data and clears the reference.
     */
    public static Entity cachedEntity;

    /**
     * showLevelEndScreen picks level1005EndScreen for game mode 1005 and this screen for every
     * other mode.
     */
    public static Screen defaultEndScreen;
    public static Screen level1005EndScreen;
    public PlayerStoppingDetector playerStoppingDetector ;

    /**
     * While set, the back key and pause do nothing, and renderGui paints this object in place of
     * the HUD.
     */
    public static CameraObject cameraObject;

    public TutorialPanel tutorialPanel;
    public static ArrayList debugLines;
    public static ViewGameplay instance = null;
    /**
     * Ticked every updateView; its length of 99999 seconds means it keeps running for the whole
     * level. The debug overlay and saveTimerSnapshot read it.
     */
    public static Timer levelTimer = new Timer(99999f);
    /**
     * Fixed sets of offsets: eight values from -20 to 20 in steps of 5, skipping 0, and a narrow
     * set of -20, -18 and -16.
     */
    public NumberPool<Integer> randomOffsetPool;
    public NumberPool<Integer> narrowOffsetPool;
    /**
     * drawDebugText ticks this timer by 1 per call; when it fires, the debug label is cleared
     * unless a camera shake is running.
     */
    public static Timer debugBlinkTimer = new Timer(1);
    public static String debugLabel;
    public static float debugValue;
    public static String debugTitle;

    /**
     * deallocate sets this to null.
     */
    public static Thread updateThread;
    public static boolean polygonUpdatePending;

    public final void loadMusicFrames()
    {

        FileHandle fileHandle = Gdx.files.internal("musicFrames.txt");
        // exists() guards readString, which throws for a missing internal file, so a level without
        // the file loads normally.
        if(fileHandle.exists())
        {
            fileHandle.readString();
        }
    }

    /**
     * Ticked in updateGameLogic; the wallet checks run only on updates where it fires and no
     * screen is open, at most once per its 2-second period.
     */
    public final Timer walletCheckTimer = new Timer(2);
    /**
     * Starts true, and is cleared the first time a wallet check finds no connection, so
     * OfflineLevelWallet.onOffline runs once per view.
     */
    public boolean walletCheckPending;

    /**
     * When set, chaser and targeted enemy bullets that reach the player fall instead of dying
     * (Bullet reads them). Both are off unless a level turns them on.
     */
    public boolean chaserBulletsFall;
    public boolean targettedBulletsFall;

    /**
     * Set by the player's level-clear paths once the level is finished; initStatic clears it.
     */
    public static boolean levelCompleted;

    /**
     * With fromScreenInformation set, level assets load at once through a temporary loading screen
     * that is discarded straight away; otherwise a loading screen is pushed onto the stack and
     * does the loading.
     */
    public ViewGameplay(boolean fromScreenInformation)
    {
        super("ViewGameplay");
        // Offset pools: eight spread values and three narrow ones.
        randomOffsetPool = new NumberPool<>(new Integer[]{-20, -15, -10, -5, 5, 10, 15, 20});
        narrowOffsetPool = new NumberPool<>(new Integer[]{-20, -18, -16});
        viewId = 500;
        ListsToDisposeLists.setEnabled(true);
        savedMusicTime = 0f;
        loadMusicFrames();
        MusicSpineEventManager.initialize();
        SafePoint.lastSafePoint = null;
        EnemyCustomAnim.isSucking = false;
        // The stack and playerQuery must exist before the loading step below: showLoadingScreen
        // pops from and pushes onto screenStack.
        screenStack = new ArrayList<>();
        pressedKey = -999;
        playerQuery = new PlayerQuery();
        SpriteVFX.initVFXPool();

        CameraAutoScroll.deltaX = 0;
        CameraAutoScroll.deltaY = 0;
        debugLines = new ArrayList<>();

        PlatformService.logMemoryStats();
        Sound.totalLoadTime=0;
        viewId = 500;
        // instance is set before any loading screen is built, because both loading paths pass
        // ViewGameplay.instance and showLoadingScreen reads it.
        instance = this;
        ViewGameplay.cameraObject = null;
        redEffectFront = new ScreenRedEffect(102);
        redEffectBack =  new ScreenRedEffect(101);


        // The temporary screen is initialized, loads with true, and is deactivated and deallocated
        // without ever joining screenStack.
        if (fromScreenInformation) {
            ScreenLoading screenLoading = new ScreenLoading(400, ViewGameplay.instance);
            screenLoading.initialize();
            screenLoading.loadLevelAssets(true);
            screenLoading.deactivate();
            screenLoading.deallocate();
        } else showLoadingScreen();
        playerStoppingDetector = new PlayerStoppingDetector();
        // Booster counts have to be loaded before getBoosterImagePath, which checks them.
        loadBoosterCounts();

        if (getBoosterImagePath() != null)
        {
            if(!Game.analyticsEnabled)
            {
                // The bonus button uses the image of the first booster that is both available and
                // in stock, and sits at (50, 800).
                Bitmap bitmap = new Bitmap(getBoosterImagePath());
                Point buttonPos = new Point(50, 800);
                this.bonusButton = GUIObject.createFromBitmap(111, buttonPos.x, buttonPos.y, bitmap);
            }

        }
        PowerUps.pickupCount=1;

        isGameReady = false;
        GameGDX.instance.onViewCreated();
        this.dynamicPackScreen = new DynamicPackScreen(this);

        // These buttons are placed at 90% and 80% of GameManager.designWidth across and 99% of
        // designHeight down; with 1000 for each, that is x 900, x 800 and y 990.
        if(Game.debugLevelCheats)
        {
            this.lvlClearButton = GUIObject.createText(44,"Lvl Clear", (int)(GameManager.designWidth * 0.9f),(int)(GameManager.designHeight * 0.99f),125,50);
            // 100 by 50, against 125 by 50 for the level-clear button.
            this.dieButton = GUIObject.createText(44,"DIE", (int)(GameManager.designWidth * 0.8f),(int)(GameManager.designHeight * 0.99f),100,50);

        }
        offlineWalletCount = OfflineLevelWallet.getBalance();
        walletCheckPending = true;
        // The wallet check flag and balance are ready before the first updateGameLogic runs.
        walletCheckTimer.end();

    }

    /**
     * Removal is deferred to processScreenRequests; passing null closes whatever screen is on top
     * at that time.
     */
    public static void scheduleScreenClose(Screen screen)
    {
        screenRemovalPending = true;
        screenToRemove = screen;
    }

    /**
     * Shared reset for both restart paths: lasers and respawner are cleared, booster counts are
     * reloaded from GameData (dropping unsaved in-level changes), and sounds stop. A checkpoint
     * restart runs screen shutter 1; a full restart pushes view 500, the id this view gives
     * itself. Needs instance to be set.
     */
    public static void restartGameplay(boolean fromCheckpoint)
    {
        Laser.resetLasers();
        Respawner.reset();
        instance.loadBoosterCounts();
        SoundManager.stopAllSounds();
        if (fromCheckpoint)
        {
            GameManager.startScreenShutter(1);
        }
        else
        {
            Game.pushView(500);
        }
    }

    /**
     * Re-applies what the checkpoint recorded: its music node tries to activate, and each named
     * switch is activated again. Each name is looked up in PolygonMap.entityMap and cast, so every
     * recorded name must exist in the loaded map.
     */
    public static void applyCheckpointState()
    {
        if (checkpointInfo != null)
        {
            String musicName = checkpointInfo.getMusicNodeName();
            if (musicName != null) ((MusicNode) PolygonMap.entityMap.get(musicName)).tryActivate();

            String[] switchNames = checkpointInfo.getSwitchNames();
            int i = 0;
            // A null name array skips the loop entirely.
            while (switchNames != null && i < switchNames.length)
            {
                ((Switch_v2) PolygonMap.entityMap.get(switchNames[i])).activate();
                i++;
            }
        }
    }

    /**
     * Duration is in seconds. A positive duration starts a tween that updateSlowMotion advances
     * each frame; zero or less applies the targets at once. Start values come from the current
     * Player.deltaTimeMultiplier and timeScale, so a tween started mid-tween carries on from
     * wherever the previous one had reached. Music is adjusted right away in both branches, not at
     * the end of the tween.
     */
    public static void startSlowMotion(float speedTarget, float timeScaleTarget, float duration) {
        if (duration > 0)
        {
            // Resetting the elapsed time replaces any tween already running instead of queuing
            // after it.
            tweenElapsed = 0;
            isTweening = true;

            tweenTargetSpeed = speedTarget;
            tweenTargetTimeScale = timeScaleTarget;
            tweenDuration = duration;

            tweenStartSpeed = Player.deltaTimeMultiplier;
            tweenStartTimeScale = timeScale;
            adjustMusicVolume(speedTarget, timeScaleTarget);
        } else {
            // Targets are applied in one step, so the next frame already runs at the new speed.
            adjustMusicVolume(speedTarget, timeScaleTarget);
            applyTimeScale(speedTarget, timeScaleTarget);
        }
    }

    /**
     * Sets the player speed multiplier and timeScale together and scales particles by 60 /
     * timeScale: a timeScale of 1 gives 60 and a timeScale of 0.5 gives 120.
     */
    public static void applyTimeScale(float speed, float timeScaleValue)
    {
        Player.deltaTimeMultiplier = speed;
        timeScale = timeScaleValue;
        ParticleEffect.setGlobalScale(60f / timeScale);
    }

    /**
     * Synchronized, pushes straight onto screenStack instead of going through showScreen, so the
     * loading screen is on the stack as soon as this returns. The current top screen is popped
     * first, so the loading screen replaces it. An exception from activate is logged, and the
     * screen stays on the stack.
     */
    public static synchronized void showLoadingScreen() {
        popTopScreen();
        Lights.disableAndReset();
        ScreenLoading.isActive = true;
        final ScreenLoading screenLoading = new ScreenLoading(400, instance);
        screenLoading.prepare();
        screenLoading.initialize();
        screenStack.add(screenLoading);
        try {
            screenLoading.activate();
        } catch (Exception e2) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    public static void showPauseScreen() {
        showScreen(pauseScreen);
    }

    public static void showQuitScreen() {
        showScreen(quitScreen);
    }

    /**
     * The request is dropped when another request is pending and the new screen is already the
     * requested one or is already on the stack. With nothing pending it is always taken. For
     * example, with A pending, asking for A again is ignored, while asking for B, not yet on the
     * stack, replaces A. A null screen asks to close the top screen and turns the Selector off at
     * once.
     */
    public static void showScreen(Screen screen) {
        if (requestedScreen == null || !(requestedScreen == screen || screenStack.contains(screen))) {
            screenChangePending = true;
            requestedScreen = screen;
            if (screen == null) {
                Selector.active = false;
            }
        }
    }

    /**
     * Runs once per updateView, but not while GameGDX is loading. A pending removal is handled
     * before a pending change, so one frame can close one screen and then open another.
     */
    public static void processScreenRequests() {
        if (screenRemovalPending)
        {
            screenRemovalPending = false;
            // An empty or missing stack consumes the removal request without doing anything.
            if (screenStack != null && screenStack.size() != 0)
            {
                if (screenToRemove == null)
                {
                    popTopScreen();
                }
                else
                {
                    // A screen no longer on the stack is ignored; otherwise it is deactivated and
                    // removed wherever it sits, not just from the top.
                    int index = screenStack.indexOf(screenToRemove);
                    if (index >= 0)
                    {
                        ((Screen) screenStack.get(index)).deactivate();
                        screenStack.removeAt(index);
                    }
                }
            }
        }

        if (screenChangePending)
        {
            screenChangePending = false;
            // A null request pops the top screen. When that leaves the stack empty, quitGame runs
            // and a "game_view_screen" analytics event is logged. The return skips the push below.
            if (requestedScreen == null) {
                popTopScreen();
                if (screenStack.size() == 0) {
                    quitGame();
                    try {
                        DictionaryKeyValue eventParams = new DictionaryKeyValue();
                        eventParams.put("ScreenName", "gameplayScreen");
                        AnalyticsManager.logEvent("game_view_screen", eventParams, false);
                    } catch (Exception e2) {
                        Debug.log("Error While Creating Analytics View gamePlay Event");
                    }
                }
                return;
            }
            // The screen is initialized and activated before it joins the stack. requestedScreen
            // is then cleared so the next showScreen call is accepted.
            requestedScreen.initialize();
            requestedScreen.activate();
            screenStack.add(requestedScreen);
            requestedScreen = null;
        }
    }

    public static void showLevelEndScreen() {
        if (LevelInfo.currentGameMode.id == 1005) {
            showScreen(level1005EndScreen);
        } else {
            showScreen(defaultEndScreen);
        }
    }

    public static void showBonusMessage() {
        // Message screen with id 407, showing the congratulation bitmap at scale 0.6 with 2000 as
        // its last argument; showLostMessage uses the same id and value with text.
        showScreen(new ScreenBonusMessage(407, getInstance(), BitmapCacher.congratsBitmap, 0.6f, 2000));
    }

    public static void showLostMessage() {
        showScreen(new ScreenBonusMessage(407, getInstance(), "YOU LOST!", "Better Luck Next Time!", 2000));
    }

    /**
     * Stores the booster counts this view holds back into GameData and saves them.
     */
    public void saveProgress() {
        saveBoosterCounts();
        GameData.save();
    }

    /**
     * Ends a timed secret level (time out or death): a living player gets the bonus message, a
     * dead one the lost message; both return to the level when they finish.
     */
    public static void endLevel() {
        // getPlayer may return null, and that case counts as a dead player.
        if (getPlayer() != null && getPlayer().currentHP > 0) showBonusMessage();
        else showLostMessage();
    }

    /**
     * Players that a secret level still waits for before it may end. Play here is single-player,
     * so nothing joins it and a secret level ends as soon as its timer or the player runs out.
     */
    public static ArrayList waitingPlayers = new ArrayList<>();

    /**
     * Cinematics queued with the player in them; the player takes no damage while one is queued.
     * No cinematic queues itself in this build, so it stays empty.
     */
    public static ArrayList cinematicQueue = new ArrayList<>();

    /**
     * Gameplay switches of the running level; 4 stops enemy explosions on VFX track 14. No level
     * sets any yet.
     */
    public final ArrayList flags = new ArrayList<>();

    public static ViewGameplay getGameplayInfo() {
        // Returns the same reference as getInstance.
        return instance;
    }

    /**
     * Moves the camera on its current node once, as the level update does each frame.
     */
    public void refreshCamera() {
        CameraController.update();
    }

    /**
     * The beat-'em-up level-clear screen keeps the level behind it running, as the bonus message
     * does.
     */
    public void updateBackground() {
        // Same order as updateGameLogic: the map, then its entities, then the camera. Without
        // this, the level would freeze while the screen that calls it is on top.
        PolygonMap.getInstance().update();
        PolygonMap.getInstance().updateMapEntities();
        CameraController.update();
    }

    /**
     * Called every frame while the boss warning screen is up: the level keeps running under it
     * (a reading: the warning screen itself draws only its skeleton).
     */
    public void showWarning() {
        updateBackground();
    }

    /**
     * Offset of the camera view from its target on the current camera node, in world units.
     */
    public void setCameraOffset(int x, int y) {
        // No camera node means nothing to offset, so the call does nothing.
        CamNode node = CameraController.getCurrentNode();
        if (node == null) return;
        node.smoothOffsetX = x;
        node.smoothOffsetY = y;
    }

    /**
     * Sets the offset and puts the view on the camera target at once, without easing.
     */
    public void snapCamera(int x, int y) {
        setCameraOffset(x, y);
        CameraController.update();
        // The camera update moves to the target using the new offset; setting the rect to its own
        // current value then fixes the view there.
        CameraController.setCameraRect(CameraController.currentRect);
    }

    /**
     * PlayerBoulder reports leaving the ground (cause 1 a bounce poly, 2 a jump) and, each frame
     * on the ground, being grounded; the first grounded frame after the air plays the impact.
     */
    public boolean boulderAirborne;

    public void onBoulderAirborne(int cause) {
        boulderAirborne = true;
    }

    /**
     * Plays the impact only on the first grounded report after an airborne one; later grounded
     * frames are silent until the next onBoulderAirborne.
     */
    public void onBoulderGrounded() {
        if (boulderAirborne) SoundManager.playSoundSimple(Constants.SOUND.BOULDER_IMPACT, 1f, false);
        boulderAirborne = false;
    }

    /**
     * Deactivates the top screen before removing it. An empty stack is a no-op, but the stack
     * itself must not be null.
     */
    public static void popTopScreen() {
        if (screenStack.size() == 0) {
            return;
        }
        ((Screen) screenStack.last()).deactivate();
        screenStack.removeLast();
    }

    /**
     * Depleted bars are dropped after their update in updateGameLogic; renderGui and later updates
     * then skip them through their null checks. The bars are not deallocated here.
     */
    private void releaseHealthBars() {
        if (playerHealthBar != null && playerHealthBar.isDepleted()) {
            playerHealthBar = null;
        }
        if (secondaryHealthBar != null && secondaryHealthBar.isDepleted()) {
            secondaryHealthBar = null;
        }
    }

    public static void quitGame() {

        // Ends the screen shutter, which processScreenRequests triggers when closing the last
        // screen empties the stack.
        GameManager.endScreenShutter();
    }

    /**
     * Searches from the bottom and returns the first screen with a matching id; a null stack or no
     * match gives null.
     */
    public static Screen findScreenById(int screenId) {
        for (int i = 0; screenStack != null && i < screenStack.size(); i++) {
            Screen checkScreen = (Screen) screenStack.get(i);
            if (checkScreen.id == screenId) {
                return checkScreen;
            }
        }
        return null;
    }

    public static ViewGameplay getInstance() {
        return instance;
    }

    /**
     * Gives the lowest ScreenLoading on the stack, or null.
     */
    public static ScreenLoading findLoadingScreen() {
        if (screenStack == null) return null;

        for (int i = 0; i < screenStack.size(); i++)
        {
            Screen screen = (Screen) screenStack.get(i);
            if (screen instanceof ScreenLoading) {
                return (ScreenLoading)screen;
            }
        }
        return null;
    }

    /**
     * Resets per-level static state between runs: the vine lock and levelCompleted flags, the
     * player query, both health bars, the cached entity, both end screens and any pending
     * requested screen are released. It then clears the sub views of the live instance and drops
     * instance.
     */
    public static void initStatic()
    {
        PlayerJA4.vineLock = false;
        levelCompleted = false;

        if(playerQuery!=null)
            playerQuery.deallocate();
        playerQuery=null;
        if(playerHealthBar != null)
            playerHealthBar.deallocate();
        playerHealthBar=null;
        if(secondaryHealthBar != null)
            secondaryHealthBar.deallocate();
        secondaryHealthBar=null;

        if(cachedEntity!=null)
            cachedEntity._deallocateClass();
        cachedEntity=null;
        if(defaultEndScreen!=null)
            defaultEndScreen.destroy();
        defaultEndScreen=null;

        if(level1005EndScreen!=null)
            level1005EndScreen.destroy();

        level1005EndScreen=null;

        if(requestedScreen!=null)
            requestedScreen.destroy();

        requestedScreen=null;
        // clearSubViews would also deallocate playerQuery, but it is already null at this point.
        if(instance!=null)
            instance.clearSubViews();
        instance=null;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Builds the map from the current level's path, or from the help screen map when the current
     * view is not a gameplay view. It loads with id 101 and this game's entity creator, notifies
     * entities that loading is complete, then targets the camera at the player. Always returns
     * true.
     */
    public static boolean loadLevelMap()
    {
        PolygonMap map = PolygonMap.create();

        String mapName = LevelInfo.getCurrentLevel().getMapPath();

        if(!(GameManager.currentView instanceof ViewGameplay)) mapName = "maps/helpScreen/helpScreen.map";
        map.load(101, new String[]{mapName}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
        map.notifyCreatedAllObjects();
        // Targets whatever getPlayerJA4 returns after the map has created its objects; that is
        // null when no player has been registered.
        CameraController.setCameraTarget(getPlayerJA4());
        return true;
    }

    public static void loadConfigs()
    {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.loadBulletPools("Configs/GameObjects/Bullets/BulletPool.csv");
    }

    /**
     * Only switches into or out of normal speed change Game.timeScale; when both the current and
     * target time scales differ from 1 it returns early. For example, going from 1 to 0.5 sets
     * 0.3, going from 0.5 back to 1 with speed 1 sets 1.0, and going from 0.5 to 0.3 changes
     * nothing. A target timeScale of 1 with speed 0.8 still takes the slow-motion branch.
     */
    public static void adjustMusicVolume(float speedTarget, float timeScaleTarget)
    {
        if (timeScale != 1f && timeScaleTarget != 1f) return;

        // Slowmo -> normal
        if (speedTarget == 1f && timeScaleTarget == 1f)
        {
            if (PlayerProfile.isMusicOn() && MusicManager.currentMusic != null) {
                // The current volume is read and set again right after Game.timeScale changes, and
                // only when music is on and a track exists.
                float volume = MusicManager.currentMusic.getVolume();
                Game.timeScale = 1.0f;
                MusicManager.setVolume(volume);
            }
        }
        // Entering slowmo
        else
        {
            if (PlayerProfile.isMusicOn() && MusicManager.currentMusic != null) {
                float volume = MusicManager.currentMusic.getVolume();
                Game.timeScale = 0.3f;
                MusicManager.setVolume(volume);
            }
        }
    }

    public static void noOpHook()
    {
        //do nothing
    }

    public static void saveTimerSnapshot()
    {
        // The snapshot is only taken while the current view is a gameplay view.
        if (GameManager.currentView instanceof ViewGameplay) savedTimerValue = levelTimer.getElapsedSeconds();
    }

    @Override
    public int getDefaultId()
    {
        // Returns 5 only when the current view has no sub views and the top screen has id 404 or
        // 405; the size check keeps last() from being reached on an empty stack.
        if (GameManager.currentView.getSubViews().size() <= 0 && screenStack.size() > 0 && (((Screen) screenStack.last()).id == 404 || ((Screen) screenStack.last()).id == 405))
            return 5;
        return -1;
    }

    @Override
    public int getFallbackId()
    {
        // Maps the top screen id to a fallback: 401 gives 4, 400 gives 3, 405 gives 6, and 404
        // gives 5 unless its victory is active. Anything else, including an empty stack, gives -1.
        if (screenStack == null || screenStack.size() == 0)
            return -1;

        switch (((Screen) screenStack.last()).id)
        {
            case 401:
                return 4;
            case 400:
                return 3;
            case 404:
                return (ScreenLevelClearJA4.victoryActive ? -1 : 5);
            case 405:
                return 6;
            default:
                return -1;
        }
    }


    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    /**
     * Plain copy from GameData; the order of the five assignments makes no difference.
     */
    public final void loadBoosterCounts() {
        this.booster1Count = GameData.booster1Stock;
        this.booster2Count = GameData.booster2Stock;
        this.booster4Count = GameData.booster4Stock;
        this.booster5Count = GameData.booster5Stock;
        this.booster3Count = GameData.booster3Stock;
    }

    public void saveBoosterCounts() {
        GameData.booster1Stock = this.booster1Count;
        GameData.booster2Stock = this.booster2Count;
        GameData.booster4Stock = this.booster4Count;
        GameData.booster5Stock = this.booster5Count;
        GameData.booster3Stock = this.booster3Count;
    }

    @Override
    public void keyPressed(int keyCode, int playerId)
    {

        // Keys 166 and 167 are handled only outside release builds.
        if (!Game.isReleaseBuild)
        {
            if(keyCode == 166) HUDManagerJA4.recordMusicFrame();
            if(keyCode == 167) {
                PolygonMap.getInstance().writePoolSizes();
            }
        }

        if (Debug.debugMode) {
            CinematicManager.onKeyEvent(keyCode);


        }

        // Key 109 starts screen shutter 2, but only while the camera rect is locked.
        if (keyCode == 109 && CameraController.isRectLocked()) {
            GameManager.startScreenShutter(2);
        }

        // Controllers get key presses except while the debug free scroller is active.
        if (!DebugFreeScroller.active)
        {
            ControllerManager.dispatchPress(keyCode, playerId);
        }

        // debug key bindings
        if (keyCode == 161)
        {
            // These key checks do not depend on build type or debug mode, and the ones that use
            // the player need one to exist.
            getPlayerJA4().reset();
        }
        if (keyCode == 165) goToNextScreen();

        if (keyCode == 164) teleportPlayer();
        if (keyCode == 162)
        {
            getPlayerJA4().playerJA4.reloadConfig();
        }
        if (keyCode == 158)
        {
            // Key 158 deals 101 damage with no source, the same call as the on-screen DIE button.
            getPlayerJA4().takeDamage(null, 101);
        }

        // Keys 111 and 105 stay flagged until their release arrives in keyReleased.
        if (keyCode == 111) {
            escapeHeld = true;
        }
        if (keyCode == 105) {
            optionKeyHeld = true;
        }
    }

    @Override
    public void keyReleased(int keyCode, int playerId)
    {
        // topScreen is null-checked, so an empty stack is expected here; the top screen gets the
        // release before the controllers do.
        Screen topScreen = (Screen) screenStack.last();

        if (topScreen != null) topScreen.keyReleased(keyCode);
        if (!DebugFreeScroller.active) ControllerManager.dispatchRelease(keyCode, playerId);

        if (keyCode == 111) {
            escapeHeld = false;
        }
        if (keyCode == 105) {
            optionKeyHeld = false;
        }
    }

    /**
     * Players whose last unlocked level is below the interstitial cap skip ads and go straight to
     * the next screen. Otherwise the start ad is tried first, then the middle ad, and the next
     * screen is shown only when neither is available. After an ad is shown this method does not
     * open the next screen.
     */
    public void tryShowStartAd() {
        if (LevelInfo.getLastUnlockedLevelId() < Game.interstitialLevelCap) {
            goToNextScreen();
            return;
        }
        if (!Game.adsDisabled && AdManager.isAdAvailable("start")) {
            // 52 here differs from the 53 that tryShowMiddleAd sets; pause skips its auto-pause
            // only on 53.
            Game.pendingViewAction = 52;
            AdManager.showAd("start");
            // After the start ad is shown, the middle and end ads are cached; after the middle ad,
            // the start ad is.
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
            return;
        }
        if (!Game.adsDisabled && AdManager.isAdAvailable("middle")) {
            Game.pendingViewAction = 52;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
            return;
        }

            goToNextScreen();
    }

    @Override
    public void onSizeChanged(int w, int h)
    {
        // Only the top screen is told about the size change.
        Screen topScreen = (Screen) screenStack.last();
        if (topScreen != null) topScreen.onSizeChanged(w, h);
    }

    public void goToNextScreen()
    {
        showScreen(nextScreen);
    }

    @Override
    public void onBackKey()
    {
        // While a camera object exists, the back key is ignored entirely.
        if (cameraObject != null) return;

        // With a screen open, back goes to that screen; with none open, it opens pause as a user
        // pause.
        if (screenStack.size() > 0)
        {
            ((Screen) screenStack.last()).onBackPressed();
        }
        else
        {
            ScreenPause.pausedByUser = true;
            showPauseScreen();
        }
    }

    /**
     * Stops the automatic ad timer first so it cannot fire again during this flow. Uses the same
     * cap and ad order as tryShowStartAd, but marks pendingViewAction 53 and falls back to the
     * interstitial screen instead of the next screen.
     */
    public void tryShowMiddleAd() {
        adTimer.stop();
        if (LevelInfo.getLastUnlockedLevelId() < Game.interstitialLevelCap) {
            showInterstitial();
            return;
        }
        if (!Game.adsDisabled && AdManager.isAdAvailable("start")) {
            Game.pendingViewAction = 53;
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
            return;
        }
        if (!Game.adsDisabled && AdManager.isAdAvailable("middle")) {
            Game.pendingViewAction = 53;
            AdManager.showAd("middle");
            AdManager.cacheAd("start");
            return;
        }
            showInterstitial();
    }

    /**
     * Nothing happens when the interstitial screen is already on top. Otherwise the middle ad is
     * prefetched if ads are enabled and it is neither loading nor available, the interstitial
     * screen is requested, and the pickup count is reset to 1.
     */
    public void showInterstitial() {
        if (((Screen) screenStack.last()) != interstitialScreen)
        {
            if (!Game.adsDisabled && !(AdManager.isAdLoading("middle") || AdManager.isAdAvailable("middle")))
            {
                AdManager.cacheAd("middle");
            }
            showScreen(interstitialScreen);

            PowerUps.pickupCount=1;
        }
    }

    public void pauseAutoTimer() {
        // Ending the timer stops it from firing in updateView.
        adTimer.end();
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
        // Puts the player's draw order into the debug display each frame when a player exists.
        if (getPlayerJA4() != null) {
            DebugScreenDisplay.addDebugValue("drawOrder", getPlayerJA4().drawOrder);
        }
        // With any screen open, all screens paint from the bottom up and the map is not drawn, so
        // screens are expected to draw what lies behind them.
        if (screenStack.size() > 0) {
            for (int i = 0; i < screenStack.size(); i++) {
                ((Screen) screenStack.get(i)).paint(batch);
            }
            return;
        }
        drawMap(batch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        // 3D entities are painted only while at least one screen is open.
        if (screenStack.size() != 0) {
            PolygonMap.getInstance().paint3DEntities(modelBatch);
        }
    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        // The standard alpha blend is set each frame before any GUI drawing.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (screenStack.size() == 0)
        {
            // A camera object replaces the whole HUD group, but the overlays, red effects, buttons
            // and tutorials below still paint.
            if(cameraObject != null)
            {
                cameraObject.paintOnGUI(batch);
            }
            else {


                // The combo display is painted only in debug mode.
                if (Debug.debugMode) ScoreManager.paintCombo(batch);
                if (ViewGameplay.playerHealthBar != null) {
                    ViewGameplay.playerHealthBar.paintHUD(batch);
                }
                if (ViewGameplay.secondaryHealthBar != null) {
                    ViewGameplay.secondaryHealthBar.paintHUD(batch);
                }
                ControllerManager.paintControllers(batch);
                HUDManagerBeatEmUp.paintHud(batch);
            }
            PolygonMap.getInstance().resetOnPaint(batch);
            CameraController.paintDebugOverlay(batch);

            redEffectFront.paintRed(batch);
            redEffectBack.paintRed(batch);


            if(this.lvlClearButton!=null)
                this.lvlClearButton.draw(batch);
            if(this.dieButton!=null)
                this.dieButton.draw(batch);

            if(bonusButton!=null)
            {
                bonusButton.draw(batch);
                if(showProgressBar)
                {
                    progressValue += 0.0015f;
                }

            }
            TutorialManagerJA4.paintTutorials(batch);


            // The JA4 HUD is hidden while the camera rect is locked.
            if (screenStack != null && screenStack.size() <= 0 && !CameraController.isRectLocked()) {
                HUDManagerJA4.render(batch);
            }
            if (screenStack.size() == 0 && musicEventsView != null)
            {
                musicEventsView.renderGui(batch);
            }
            drawDebugText(batch);
            drawDebugInfo(batch);
            return;
        }
        // With screens open, only the camera debug overlay, the screens' GUI and the debug info
        // are drawn.
        CameraController.paintDebugOverlay(batch);

        for (int i = 0; i < screenStack.size(); i++)
        {
            Screen screen = (Screen) screenStack.get(i);
            screen.paintGUI(batch);

            // Drawing stops after the first loading screen, so screens above it are not drawn and
            // drawDebugInfo is skipped.
            if (screen instanceof ScreenLoading) return;
        }
        drawDebugInfo(batch);
    }

    /**
     * The drag offset from the stored origin is scaled by (1 / zoom) + 0.8 and added to the main
     * player's velocity. At zoom 2 the scale is 1.3, so a 10-pixel drag adds 13. The origin is not
     * moved here, so each call adds the full offset from the origin again.
     */
    public void dragCamera(int x, int y)
    {
        if (this.dragOrigin == null) this.dragOrigin = new Point();
        Point dO = this.dragOrigin;
        if (dO.x == 0f) dO.x = (float) x;
        if (dO.y == 0f) dO.y = (float) y;
        float deltaX = x - dO.x;
        float deltaY = y - dO.y;

        float unscroolScaleX = (1f / GameManager.camera.getZoom()) + 0.8f;
        float unscroolScaleY = (1f / GameManager.camera.getZoom()) + 0.8f;

        deltaX *= unscroolScaleX;
        deltaY *= unscroolScaleY;

            ViewGameplay.playerQuery.getMainPlayer().velocity.x += deltaX;
            ViewGameplay.playerQuery.getMainPlayer().velocity.y += deltaY;
    }

    /**
     * Sets the reference point for later dragCamera calls; (0, 0) would be treated by dragCamera
     * as unset.
     */
    public void setDragOrigin(int x, int y)
    {
        if (this.dragOrigin == null) this.dragOrigin = new Point();
        Point dO = this.dragOrigin;
        dO.x = (float) x;
        dO.y = (float) y;
    }

    /**
     * Opens the pause screen whenever no screen is open. This is skipped while a camera object
     * exists, while the entity editor controls show, or while pendingViewAction is 53, the value
     * tryShowMiddleAd sets.
     */
    @Override
    public void pause()
    {
        if (cameraObject != null || DebugEntityEditor.showControls || Game.pendingViewAction == 53)
        {
            return;
        }

        if (screenStack.size() == 0)
        {
            showPauseScreen();
        }
    }

    /**
     * Receives pointer drags. The top screen gets the drag; controllers get it only while the
     * stack is empty.
     */
    @Override
    public void pointerDragged(int pointerId, int x, int y)
    {
        // The top screen gets the drag, if any; the controllers get it only when the stack is
        // empty.
        Screen screen = (Screen) screenStack.last();
        if (screen != null)
            screen.pointerDragged(pointerId, x, y);
        if (screenStack.size() == 0)
        {
            ControllerManager.dispatchTouchDragged(pointerId, x, y);
        }
    }

    /**
     * Receives pointer presses. touchActive is set first so the release can act on it.
     */
    @Override
    public void pointerPressed(int pointerId, int x, int y)
    {
        touchActive = true;

        // In debug mode with no screen open, a press can also select a cinematic.
        if (Debug.debugMode && screenStack.size() == 0)
        {
            CinematicManager.selectCinematicAt(pointerId,x,y);
        }

        if (screenStack.size() == 0)
        {
            // Controllers do not receive a press that falls inside the HUD.
            if(!HUDManagerJA4.containsTouch(x,y))
                ControllerManager.dispatchTouchDown(pointerId, x, y);
        }
        // The on-map buttons and the tutorial panel are checked only when no screen is open;
        // otherwise the top screen takes the press.
        Screen screen = (Screen) screenStack.last();
        if (screen != null)
        {
            screen.pointerPressed(pointerId, x, y);
        }
        else
        {
            // The press position is passed to HUDManagerBeatEmUp.onResize before the other checks
            // in this branch.
            HUDManagerBeatEmUp.onResize(x, y);

            if (tutorialPanel != null)
            {
                // The press is converted to world coordinates because the panel's decoration is
                // tested as a map entity.
                float worldX = Utility.screenToWorldX(x);
                float worldY = Utility.screenToWorldY(y);

                if (tutorialPanel.decoration != null && Utility.entityContainsPoint(tutorialPanel.decoration, worldX, worldY))
                {
                    tutorialPanel.tryActivate();
                }
            }

            // The level-clear button goes through the middle-ad flow, which ends at an ad or the
            // interstitial screen; the die button deals 101 damage to the player.
            if(this.lvlClearButton != null && this.lvlClearButton.contains(x,y))
            {
                tryShowMiddleAd();
            }
            else if(this.dieButton != null && this.dieButton.contains(x,y))
            {
                getPlayerJA4().takeDamage(null, 101);

            }
        }

    }

    /**
     * Receives pointer releases. Controllers get them only while no screen is open and no screen
     * change is pending.
     */
    @Override
    public void pointerReleased(int pointerId, int x, int y)
    {

        // A release while a screen change is pending is kept from the controllers, so a press that
        // opened a screen does not also act in the level.
        if (screenStack.size() == 0 && !screenChangePending)
        {
            if (!DebugFreeScroller.active) ControllerManager.dispatchTouchUp(pointerId, x, y);

            // touchActive is set by pointerPressed and cleared at the end of this method, so only the
            // release of a press can pause. The early return leaves touchActive set.
            if (HUDManagerJA4.containsTouch(x, y) && this.touchActive)
            {


                ScreenPause.pausedByUser = true;
                showPauseScreen();
                return;
            }
            // A release outside the HUD while no screen is open goes to
            // HUDManagerJA4.handleStubEvent.
            HUDManagerJA4.handleStubEvent(pointerId, x, y);


        }
        // When the stack was empty this is null, so only the branch above handled the release.
        Screen screen = (Screen) screenStack.last();

        if (screen != null) {
            screen.pointerReleased(pointerId, x, y);
        }

        if(pointerId==pressedKey)
            pressedKey = -999;

        touchActive = false;
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void onBlur()
    {
    }

    @Override
    public void onScreenChanged(Screen newScreen)
    {
        // The current top screen is recorded as pendingScreen before the new screen is requested;
        // the new screen opens only later, in processScreenRequests.
        pendingScreen = (Screen) screenStack.last();

        ViewGameplay.showScreen(newScreen);
    }

    public void resetProgress()
    {
        // Progress starts at 0 when a booster image exists, and at 1 otherwise.
        getInstance().showProgressBar = false;
        if (getBoosterImagePath() != null)
        {
            progressValue = 0;
        }
        else
        {
            progressValue = 1;
        }
    }

    /**
     * Moves the player to the origin of the next teleport node. CamNode.alwaysActive is on only
     * during one camera update so that update runs with every node active; the found node then
     * becomes current. Any exception, such as having no player, is printed and the teleport is
     * skipped.
     */
    public final void teleportPlayer()
    {
        try
        {
            Entity player = getPlayerJA4();
            CamNode node = CameraController.findNextTeleport();
            if (node != null)
            {
                player.position.x = node.origin.x;
                player.position.y = node.origin.y;
                CamNode.alwaysActive = true;
                CameraController.update();
                CamNode.alwaysActive = false;
                CameraController.setCurrentNode(node);
            }
            else
            {
                DebugScreenDisplay.showMessage("Teleport Node not found", 1000);
            }
        }
        catch (Exception e4)
        {
            e4.printStackTrace();
        }
    }

    @Override
    public void onEntityEvent(int eventId, Entity sender, Object[] data) {
        Debug.log("Event " + eventId + " from " + sender.getUID());
    }

    /**
     * After a removal, i is stepped back so the line shifted into that slot is checked too. For
     * finished lines [A, B]: A is removed at 0, B moves to 0, i returns to 0, and B is removed.
     */
    public final void removeFinishedDebugLines() {
        for (int i = 0; i < debugLines.size(); i++)
        {
            if (((DebugLineToDraw) debugLines.get(i)).isFinished())
            {
                debugLines.removeAt(i);
                i--;
            }
        }
    }



    @Override
    public void onEntityAdded(Entity entity)
    {

        Debug.log("Entity Destroy Event " + entity.getUID());
    }

    /**
     * One level update, run only while no screen is open: tutorials and debug lines first, then
     * controllers, the map, the stopping detector, map entities and the camera, then collisions,
     * health bars, difficulty, laser sound, combo, HUD and the offline wallet check.
     */
    public void updateGameLogic()
    {
        TutorialManagerJA4.updateTutorials();
        removeFinishedDebugLines();

        Fruit.updateHoverAnimation();
        // Laser sound state is reset before entities update and evaluated after collisions, so
        // only lasers active this frame count.
        LaserBeam.resetLaserSound();

        ControllerManager.tickAll();
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().update();
        }

        playerStoppingDetector.updateDetector();

        PolygonMap.getInstance().updateMapEntities();
        CameraController.update();


        // A missing camera node is reported with a short message and does not stop the frame; for
        // example, a null map that is also not initialized gives "polygon_null_notInit". Any
        // failure while reporting is swallowed.
        try {
            if (CameraController.currentNode == null) {
                String msg = "polygon_NOT_null";
                if (CameraController.polygonMap == null) {
                    msg = "polygon_null";
                }
                if (!CameraController.isInitialized()) {
                    msg += "_notInit";
                }
                PlatformService.reportException("CamNull_gamplay " + msg, new NullPointerException());
            }
        } catch (Throwable th) {
        }
        CollisionManager.processCollisions();
        if (playerHealthBar != null) {
            playerHealthBar.update();
        }
        if (secondaryHealthBar != null) {
            secondaryHealthBar.update();
        }
        releaseHealthBars();
        DynamicDifficulty.debugPrint();
        LaserBeam.updateLaserSound();
        ScoreManager.resetCombo();
        HUDManagerBeatEmUp.updateHud();

        //Offline Wallet
        OfflineLevelWallet.update();
        // Runs once each time the wallet timer fires while no screen is open.
        if (walletCheckTimer.tick() && screenStack.size() == 0) {
            // The no-internet screen needs the wallet enabled, no balance left, ads on, no ad
            // showing and no connection, and the current level number must be at least the
            // wallet's minimum level.
            if (OfflineLevelWallet.enabled && offlineWalletCount <= 0 && !Game.adsDisabled && !AdManager.isAdShowing() && !GameGDX.instance.platform.isConnected()) {
                try {
                    if (LevelInfo.getCurrentLevel().getLevelNumber() >= OfflineLevelWallet.minLevel)
                        showScreen(noInternetScreen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A second connection check, through the extensions utility, calls
            // OfflineLevelWallet.onOffline once per view.
            if (!com.taltavik.riextensions.utilities.Utility.isConnected() && walletCheckPending) {
                walletCheckPending = false;
                OfflineLevelWallet.onOffline();
            }
        }
    }

    @Override
    public void onEntityRemoved(Entity entity)
    {

        Debug.log("Entity Create Event " + entity.getUID());
    }

    /**
     * Each call advances the tween by a fixed 16 ms whatever the real frame time, and eases both
     * values from their start to their target with a cubic in-out curve. For a 0.1 s tween, the
     * duration is 100 ms and elapsed goes 16, 32, 48, 64, 80, 96, then 112 clamped to 100, so the
     * seventh update evaluates the end point and stops the tween.
     */
    public final void updateSlowMotion() {
        if (isTweening) {
            int duration = (int) (tweenDuration * 1000f);
            tweenElapsed += 16;
            if (tweenElapsed > duration) tweenElapsed = duration;

            float interpSpeed = TweenFunctions.Cubic.easeInOut(tweenStartSpeed, tweenTargetSpeed, tweenElapsed, (float) duration);
            float interpScale = TweenFunctions.Cubic.easeInOut(tweenStartTimeScale, tweenTargetTimeScale, tweenElapsed, (float) duration);

            applyTimeScale(interpSpeed, interpScale);

            if (tweenElapsed == duration) isTweening = false;
        }
    }

    /**
     * Tears down the level. The first group sits in its own try, so a failure there is printed and
     * the remaining releases still run. Screens, atlases, sounds, music, collisions and bullet
     * managers are then released, and gameplay statics are initialized again for the next level.
     */
    @Override
    public void deallocate()
    {
        try {
            Sound.asyncLoadTasks = null;
            MusicNode.musicLevelPlaying = true;
            updateThread = null;
            TutorialManagerJA4.deallocate();
            HUDManagerJA4.deallocate();
            ControllerManager.deallocate();
            BurstingConfettiGenerator.destroyInstance();
            PlayerStateHurt.hitSource = null;
            CameraController.deallocate();
            Boosters.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Game.isPauseOverlayShown = false;
        requestedScreen = null;
        screenChangePending = false;
        GameManager.camera.reset();
        ListsToDisposeLists.disposeAll();
        Bitmap.disposeAllAtlases();
        Bitmap.clearAtlases();
        // Sub views are cleared before DeallocateStatic runs and before the gameplay statics are
        // initialized again.
        clearSubViews();
        DeallocateStatic.deallocateStatics();
        SoundManager.releaseAllSounds();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();
        ExplosiveObject.disposeResources();
        FormationAttack.disposeResources();
        StackOfViewsEntered.clearStack();
        Respawner.reset();
        CollisionManager.deallocate();
        Collectible.resetVariantPool();
        GunAndMeleeItems.initGuns();
        BitmapTrail.clearActive();
        StaticInitializer.initGameplayStatics();
        InformationCenter.resetItemTimers();
        Bitmap.resetPackingTo(Bitmap.Packing.NONE);
        // The custom bullet statics are initialized, the manager's lists are reset and the manager
        // dropped, and finally the custom bullet statics are deallocated.
        CustomBullet._initStatic();
        CustomBulletManager cbm = CustomBulletManager.instance;
        if (cbm != null) {
            cbm.resetLists();
        }
        CustomBulletManager.instance = null;
        CustomBullet._deallocateStatic();


    }

    /**
     * Per-frame update: music position and timers first, then the slow-motion step, then screen
     * requests. The top screen updates if one is open; otherwise the level does. Red effects, the
     * automatic ad timer and confetti come last.
     */
    @Override
    public void updateView()
    {
        if (MusicNode.musicLevelPlaying && MusicManager.currentMusic != null) {
            savedMusicTime = MusicManager.currentMusic.getPosition();
        }
        if (screenStack.size() == 0 && musicEventsView != null) {
            musicEventsView.updateView();
        }
        levelTimer.tick();

        String[] dbg = Debug.tags;
        updateSlowMotion();

        // Screen requests wait while GameGDX is loading, so showScreen calls made during a load
        // stay pending.
        if (!GameGDX.instance.loading) processScreenRequests();

        HUDManagerJA4.update();

        // Only the top screen updates while the stack is not empty; the level stays frozen unless
        // that screen calls updateBackground.
        if (screenStack.size() > 0)
        {
            ((Screen) screenStack.last()).update();
        }
        else
        {
            this.updateGameLogic();
        }

        redEffectFront.updateLayout();
                if (spareScreenC != null) spareScreenC.update();
        redEffectBack.updateLayout();

        if (adTimer.tick())
        {
            adTimer.stop();
            // When the timer fires, the middle ad is not attempted while the top screen has id
            // 404.
            if (screenStack.size() == 0 || ((Screen) screenStack.last()).id != 404)
            {
                tryShowMiddleAd();
            }
        }

        // Confetti is not updated while a screen with id 400, the id given to loading screens
        // here, is on the stack.
        if (!hasScreenWithId(400) && !ConfettiGenerator.isDestroyed()) ConfettiGenerator.getInstance().updateConfetti();
    }

    @Override
    public void onCommand(int id, final String name) {
        // Commands are ignored until the map has built its entity lookup.
        if (PolygonMap.entityMap == null) return;

        Entity mapEntity = (Entity) PolygonMap.entityMap.get(name);

        // An unknown name shows an error outside release builds; a known one becomes the camera
        // target.
        if (mapEntity == null) {
            if (!Game.isReleaseBuild) {
                GameError.showError("Entity Not Found: " + name);
            }
        } else {
            CameraController.setCameraTarget(mapEntity);
        }
        // The command name is forwarded to the top screen whether or not an entity matched.
        if (screenStack.size() > 0) ((Screen) screenStack.last()).onCommand(name);
    }

    /**
     * Events 2007 and 2008 purchase unless button 1 was pressed; 2012 and 2013 purchase on any
     * button. The quit dialog uses Constants.QUIT_DIALOG_ID as its id, so choosing "Yes" (index 0)
     * pushes view 508 (the menu). Every event is also forwarded to the top screen.
     */
    @Override
    public void onActivityResult(int customId, int buttonPressed, final String[] paramArray)
    {
        if (customId == 2007)
        {
            if (buttonPressed == 1) return;
            ShopManagerV2.purchase(paramArray[0], 100, 1);
        }
        else if (customId == 2008)
        {
            if (buttonPressed == 1) return;
            ShopManagerV2.purchase(paramArray[0], 100, 0);
        }
        else if(customId == 2012)
        {
            ShopManagerV2.purchase(paramArray[0], 100,2);
        }
        else if(customId == 2013)
        {
            ShopManagerV2.purchase(paramArray[0], 100,2);
        }
        else if (screenStack.size() == 0 && customId == 2006)
        {
            // Event 2006 only raises the dialog, and only with no screen open; the answer comes
            // back through this method with QUIT_DIALOG_ID.
            PlatformService.showDialogWithButtonList(Constants.QUIT_DIALOG_ID, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        }
        else if (customId == Constants.QUIT_DIALOG_ID && buttonPressed == 0)
        {
            Game.pushView(508);
            StackOfViewsEntered.clearStack();
        }


        // The event also reaches the top screen after any branch above ran, except when a purchase
        // event with button 1 already returned.
        Screen topScreen = (Screen) screenStack.last();
        if (topScreen != null) topScreen.onCustomEvent(customId, buttonPressed, paramArray);
    }

    /**
     * Drawn only in debug mode with a label set: the title at 10% across and 5% down the design
     * size, the label and value at 10% down. With a 1000 by 1000 design size, that is (100, 50)
     * and (100, 100).
     */
    public final void drawDebugText(PolygonSpriteBatch gSpriteBatch) {
        if (debugLabel == null || !Debug.debugMode) {
            return;
        }
        Bitmap.drawString(gSpriteBatch, "" + debugTitle, GameManager.designWidth * 0.1f, GameManager.designHeight * 0.05f);
        Bitmap.drawString(gSpriteBatch, debugLabel + ": " + debugValue, GameManager.designWidth * 0.1f, GameManager.designHeight * 0.1f);
        if (debugBlinkTimer.tickBy(1)) {
            if (!CamShakeSpine.isShaking) {
                debugLabel = null;
            }
        }
    }

    /**
     * Boosters are checked in order 1 to 5, and the first one that is owned or free with a stock
     * above zero gives its image. With none, the result is null, which keeps the bonus button from
     * being created.
     */
    public final String getBoosterImagePath() {
        if ((GameData.booster1Owned || GameData.booster1Free) && this.booster1Count > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        }
        if ((GameData.booster2Owned || GameData.booster2Free) && this.booster2Count > 0) {
            return "Images/GUI/SkinSelect/booster2.png";
        }
        if ((GameData.booster3Owned || GameData.booster3Free) && this.booster3Count > 0) {
            return "Images/GUI/SkinSelect/booster3.png";
        }
        if ((GameData.booster4Owned || GameData.booster4Free) && this.booster4Count > 0) {
            return "Images/GUI/SkinSelect/booster4.png";
        }
        if ((GameData.booster5Owned || GameData.booster5Free) && this.booster5Count > 0) {
            return "Images/GUI/SkinSelect/booster5.png";
        }
        return null;
    }

    /**
     * The player query and player supplies are released on every call, before the re-entry guard.
     * The rest deallocates every stacked screen, drops the stack, and destroys the static screens,
     * the menu button, the timer and the pack screen. screenStack is null afterwards, so the stack
     * methods need a new view before use.
     */
    @Override
    public void clearSubViews()
    {
        if (playerQuery != null) playerQuery.deallocate();
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (deallocated) return;
        // Guards the teardown against nested calls; it is reset at the end so a later call can
        // tear down again.
        deallocated = true;

        for (int i = 0; screenStack != null && i < screenStack.size(); i++)
        {
            Screen screen = (Screen) screenStack.get(i);
            if (screen != null) screen.deallocate();
        }

        screenStack = null;

        if (pauseScreen != null) pauseScreen.destroy();


        if (adjustControlsScreen != null) adjustControlsScreen.destroy();
        adjustControlsScreen = null;
        pauseScreen = null;

        if (nextScreen != null) nextScreen.destroy();
        nextScreen = null;

        // The secondary and cutscene screens are deallocated as well as destroyed.
        if (secondaryScreen != null)
        {
            secondaryScreen.deallocate();
            secondaryScreen.destroy();
        }

        if (cutsceneScreen != null)
        {
            cutsceneScreen.deallocate();
            cutsceneScreen.destroy();
        }
        cutsceneScreen = null;

        if (interstitialScreen != null) interstitialScreen.destroy();
        interstitialScreen = null;

        if (quitScreen != null) quitScreen.destroy();
        quitScreen = null;

        if (spareScreenX != null) spareScreenX.destroy();
        spareScreenX = null;

        if (spareScreenY != null) spareScreenY.destroy();
        spareScreenY = null;

        if (spareScreenZ != null) spareScreenZ.destroy();
        spareScreenZ = null;

        if (screenSaveMe != null) screenSaveMe.destroy();
        screenSaveMe = null;

        if (resetScreen != null) resetScreen.destroy();
        resetScreen = null;

        if (spareScreenC != null) spareScreenC.destroy();
        spareScreenC = null;

        if (screenGameOver != null) screenGameOver.destroy();
        screenGameOver = null;

        if (warningScreen != null) warningScreen.destroy();
        warningScreen = null;

        if (screenSaveYourProgress != null) screenSaveYourProgress.destroy();
        screenSaveYourProgress = null;

        if (screenTutorial != null) screenTutorial.destroy();
        screenTutorial = null;

        if (spareScreenH != null) spareScreenH.destroy();
        spareScreenH = null;

        if (spareScreenI != null) spareScreenI.destroy();
        spareScreenI = null;

        if (spareScreenJ != null) spareScreenJ.destroy();
        spareScreenJ = null;

        if (spareScreenK != null) spareScreenK.destroy();
        spareScreenK = null;

        if (this.menuButton != null)
        {
            this.menuButton.disposeAll();
        }
        this.menuButton = null;

        this.tutorialPanel = null;

        if(pauseDelayTimer != null)
        {
            pauseDelayTimer.dispose();
        }

        if(dynamicPackScreen != null) {
            dynamicPackScreen.deallocate();
        }
        dynamicPackScreen = null;
        pauseDelayTimer =null;

        deallocated = false;
    }

    /**
     * Bottom-up search by id; a null stack gives false.
     */
    public boolean hasScreenWithId(int id)
    {
        for (int i = 0; screenStack != null && i < screenStack.size(); i++)
        {
            Screen screen = (Screen) screenStack.get(i);
            if (screen.id == id) return true;
        }
        return false;
    }

    /**
     * Lines are drawn relative to the offset, which drawMap passes as the map's camera position.
     */
    public final void drawDebugLines(PolygonSpriteBatch gSpriteBatch, Point offset) {
        for (int i = 0; i < debugLines.size(); i++) {
            ((DebugLineToDraw) debugLines.get(i)).paint(gSpriteBatch, offset);
        }
    }

    public void drawMap(PolygonSpriteBatch batch)
    {
        // Without a map, neither the map nor the debug lines are drawn.
        if (PolygonMap.getInstance() != null)
        {
            PolygonMap.getInstance().paint2(batch);
            drawDebugLines(batch, PolygonMap.getInstance().cameraPosition);
        }
    }

    /**
     * Outside release builds and while the debug screen display is hidden, draws a 450 by 50 strip
     * with color 0,0,0 and alpha value 100 at designHeight − 50, then music time, level time,
     * level name and either the free-scroll camera position or the player position.
     */
    public final void drawDebugInfo(PolygonSpriteBatch gSpriteBatch)
    {
        if (DebugScreenDisplay.isShowing) return;

        if (!Game.isReleaseBuild)
        {
            try
            {
                Bitmap.drawPixelInt(gSpriteBatch, 0, GameManager.designHeight - 50, 450, 50, 0, 0, 0, 100);
                Entity player = getPlayerJA4();
                // The inner try drops only the music time line when there is no current music; the
                // outer try drops the remaining lines, for example when there is no player.
                try
                {
                    Bitmap.drawStringScaled(gSpriteBatch, "music time: " + MusicManager.currentMusic.getPosition(), 0, GameManager.designHeight - 90, 0.5f);
                }
                catch (Exception e0) {}
                Bitmap.drawStringScaled(gSpriteBatch, "time: " + levelTimer.getElapsedSecondsWhole(), 0, GameManager.designHeight - 70, 1f);
                Bitmap.drawStringScaled(gSpriteBatch, "Level: " + LevelInfo.getCurrentLevel().getName(), 0, GameManager.designHeight - 30, 1f);
                if (DebugFreeScroller.active)
                {
                    Bitmap.drawStringScaled(gSpriteBatch, "Camera pos: : " + DebugFreeScroller.scroller.position, 0, GameManager.designHeight - 50, 1f);
                }
                else
                {
                    Bitmap.drawStringScaled(gSpriteBatch, "Player pos: " + player.position, 0, GameManager.designHeight - 50, 1f);
                }

            }
            catch (Exception e1) {}
        }
    }
}
