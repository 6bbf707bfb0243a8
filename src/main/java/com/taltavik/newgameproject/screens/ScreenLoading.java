/*
 * Runs a level's loading screen: a Spine skeleton shows a bar and a percentage while update drives
 * the load in stages and then hands over to gameplay. The first update call launches the platform
 * loading thread and returns. The next call runs loadLevelAssets, which loads sounds, configs,
 * bitmaps, gameplay screens, the level map and player state while moving the static progress value
 * through 0, 25, 35, 40, 50, 90, 100 and 105. update then sets 110, and a later call that sees 110
 * preloads effect pools, sends the Level_Start event and shows gameplay.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenCutscene;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TrailVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearJA4;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelFailJA4;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.enemies.FollowBoneJsonInfo;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.ja4.FruitFormationManager;
import com.taltavik.newgameproject.ja4.TargettedLaser;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGenerator;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenLoading extends Screen {

    /**
     * Set in onEnter and cleared in onExit, after dispose has already run.
     */
    public static boolean isActive;
    /**
     * Set from the platform clock in milliseconds partway through loadLevelAssets, after the
     * per-level sound loads and the config steps.
     */
    public static long startTime = 0;
    /*Loading*/
    public static float progress = 0;
    /**
     * Written only by requestLoad and resetLoadRequest; onShow reads it to pick the challenge idle
     * animation and to look up the player2, opponent and you parts.
     */
    public static boolean loadRequested = false;
    public static String loadName = "";
    /**
     * -1 means no pending request, the value resetLoadRequest restores.
     */
    public static int loadId = -1;

    /**
     * Used by sendLevelStartEvent to count repeated starts of one level; -1 means no level has
     * started since the last reset.
     */
    public static int lastLevelId = -1;
    public static int levelAttempt = 0;

    /**
     * Animation ids are resolved by name once, when the class loads.
     */
    public static final int idleAnim = PlatformService.getAnimationId("idle");
    public static final int idleChallengeAnim = PlatformService.getAnimationId("idle_challenge");

    public SpineSkeleton skeleton;
    public Bone barBone;
    public Bone numberBone;
    public Slot playerSlot;
    public Slot player2Slot;
    public Bone opponentBone;
    public Bone youBone;
    /**
     * Filled only on the challenge path of onShow.
     */
    public String randomTip;
    /**
     * Staging flags for update: both start false on a new instance and no shown code clears them,
     * so one instance runs its load sequence once.
     */
    public boolean threadStarted;
    public boolean assetsLoaded;
    /**
     * Re-entry guard for dispose.
     */
    public boolean disposing = false;


    public ButtonSelector buttonSelector;

    public ScreenLoading(int id, GameView view) {
        super(id, view, "screenLoading");
    }

    /**
     * A new load starts from an empty bar: progress is static and still holds the previous load's
     * final value.
     */
    public void prepare() {
        progress = 0;
    }

    public static void placeholder() {

    }

    /**
     * Only records the request in static fields; nothing here starts a load.
     */
    public static void requestLoad(String loadName, int loadId) {
        ScreenLoading.loadName = loadName;
        ScreenLoading.loadRequested = true;
        ScreenLoading.loadId = loadId;
    }

    public static void resetLoadRequest() {
        ScreenLoading.loadRequested = false;
        ScreenLoading.loadName = "";
        ScreenLoading.loadId = -1;
    }

    public static int getLoadId() {
        return loadId;
    }

    /**
     * After this, the next start of any level whose id is not -1 counts as attempt 1.
     */
    public static void resetLevelAttempts() {
        lastLevelId = -1;
        levelAttempt = 0;
    }

    public static boolean isLoadRequested() {
        return loadRequested;
    }


    @Override
    public void onPointerDown(int id, int touchX, int touchY) {

    }


    @Override
    public void onPointerUp(int id, int touchX, int touchY) {

    }

    @Override
    public void update() {
        try {
            /*Start Threaded Loading*/
            if (!threadStarted) {
                // The first call only starts the platform loading thread and returns, so asset
                // loading begins on a later call.
                Debug.log("loading screen startLoadingThread");
                PlatformService.launchLoadingThread();
                threadStarted = true;
                return;
            } else if (!assetsLoaded) {
                loadLevelAssets(false);

                Sound.runPendingLoads();
                LoadingTimeTracker.logLoadingEnd();
                PlatformService.resetState();
                ViewGameplay.levelTimer.resetElapsed();
                ViewGameplay.levelTimer.start();
                setProgress(110);
                return;
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            Thread currentThread = GameGDX.instance.loadingThread;
            if (currentThread != null) {
                if (currentThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.resetState();
                }
            } else {
                PlatformService.resetState();
            }
            return;
        }

        // Reached only after both stages; handover needs progress of at least 110, which only the
        // second stage sets.
        if (progress >= 110) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
            preloadEffects(false);
            sendLevelStartEvent();  //Sending level Start analytics to the server
            ViewGameplay.showScreen(null);
        }

    }

    @Override
    public void onViewEvent(String event) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    /**
     * Runs every load step in a fixed order on the calling thread. onlyMajor true skips building
     * the gameplay screens and starting music track 4. Later steps read what earlier ones set, for
     * example the player loop and controller setup use the players that exist after loadLevelMap.
     */
    public void loadLevelAssets(boolean onlyMajor) {

        // Boss sounds are matched on the level name with spaces removed and lower-cased, so "Lion
        // Boss 2" becomes "lionboss2" and matches. The four checks are independent, so one name
        // can load several sets.
        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("lionboss")) {
            SoundManager.loadSoundByPath("audio/enemies/roomBoss/Phase1/Phase1Entry/Roar.ogg", true);
            try {
                // Blocks the calling thread for two seconds after loading the roar; an interrupt
                // only prints its trace and loading goes on.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("tree")) {
            SoundManager.loadSoundByPath("audio/enemies/treeBoss/phase1/phase1Entry-roar.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/treeBoss/phase1/phase1Entry-wood.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/treeBoss/phase1/phase1Taunt-swings.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/treeBoss/phase1/phase1Taunt-roar.ogg", true);
        }

        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("statue")) {
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-female.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-male.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-riser.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-roar.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-stone.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Entry-stoneblast.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/castelboss/phase1/phase1Taunt.ogg", true);
        }

        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("temple")) {
            SoundManager.loadSoundByPath("audio/enemies/templeBoss/weakPoint/bothLeg_enter/MagicaleSpell.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/templeBoss/weakPoint/bothLeg_enter/MidPartOpen.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/templeBoss/weakPoint/bothLeg_enter/CoverStoneClose.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/templeBoss/legRoom/legRoom_phase1_idle/LegUpStone.ogg", true);
            SoundManager.loadSoundByPath("audio/enemies/templeBoss/weakPoint/bothLeg_enter/MidEnter.ogg", true);
        }

        SoundManager.loadSoundByPath("audio/player/land.ogg", true);

        // Totals are cleared before the general tracker marks its start, so logged timings begin
        // with this load.
        LoadingTimeTracker.resetTotals();
        //Loading Time Tracker Started
        LoadingTimeTracker.genTracker.markStart();
        LoadingTimeTracker.genTracker.logSegment("---" + "ScreenLoading" + "---");

        logStep("Loading Start");

        LevelInfo.loadLevelConfig();
        FollowBoneJsonInfo.load();
        logStep("FollowBoneJsonInfo.loadJson()");


        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");
        logStep("Bitmap.loadPackage(\"Images/GUI/GamePlayView/HUD/package\");");

        TutorialManagerJA4.loadTutorials();
        logStep("TutorialManagerJA4.init()");

        HUDManagerJA4.initialize();
        SoundManager.loadPlayerSounds();
        logStep("HUDManagerJA4.init()");


        // Initialise player profiles ...
        int startingProfile = PlayerProfile.getCurrentProfileIndex();
        PlayerProfile.setProfile(startingProfile, true);
        SoundManager.loadRhythmSounds();
        PowerUpManager.initialize();

        //reads the configurable values from the remote config data
        RemoteConfigReader.applyRemoteConfig();
        logStep("RemoteConfigReader.readAtomicValuesForGamePlay()");

        ConfettiGenerator.getInstance().setShowing(false);

        PlayerDataManager.onLevelLaunch();
        logStep("PlayerDataManager.onLevelLaunch()");


        // Skipped when no bullet manager instance exists.
        if (CustomBulletManager.instance != null) {
            CustomBulletManager.instance.resetLists();
        }

        GameManager.instance.timer.resetElapsed();

        startTime = PlatformService.getCurrentTimeMillis();

        // Drops the bar back to zero here, whatever value an earlier load or call left.
        setProgress(0);

        Debug.log("Init Controller");
        ControllerManager.resetToKeyboard(true);
        logStep("ControllerManager.init(true)");

        Debug.log("Loading loadConfigFiles");
        PlayerSupplies.initSupplies();
        logStep("PlayerSupplies.init()");


        ViewGameplay.startSlowMotion(1, 1, 0);
        ViewGameplay.loadConfigs();
        logStep("ViewGameplay.loadConfigFiles()");
        setProgress(25);

        Debug.log("Loading loadGeneralBitmaps");
        BitmapCacher.loadGameplayResources();
        logStep("BitmapCacher.loadGeneralBitmaps()");

        Debug.log("Loading loadViewGamePlayScreens");
        // Screens are rebuilt only for a full load.
        if (!onlyMajor) {
            createScreens();
            logStep("loadViewGamePlayScreens()");
        }


        setProgress(35);
        BurstingConfettiGenerator.getInstance().setActive(false);

        SoundManager.loadGuiSounds();
        SoundManager.loadEnemyHurtSounds();
        logStep("SoundManager.loadGuiSounds()");

        SoundManager.loadBossSounds();
        logStep("SoundManager.loadPlayerGunSounds()");

        SoundManager.loadEffectSounds();
        logStep("SoundManager.loadVfxSounds()");

        setProgress(40);
        Debug.log("Loading initializePolygonMap");
        HUDManagerBeatEmUp.resetHud();

        setProgress(50);

        ScoreManager.resetState();
        logStep("ScoreManager.preInit()");

        ViewGameplay.loadLevelMap();
        logStep("ViewGameplay.initializePolygonMap()");

        setProgress(90);
        // Every player the query returns at this point, after loadLevelMap, gets its supplies set
        // up.
        Iterator it = ViewGameplay.playerQuery.getPlayers().iterator();

        while (it.hasNext()) {
            PlayerSupplies.setupPlayer((Player) it.next());
        }

        ViewGameplay.applyCheckpointState();
        // The active player is cleared only when the current view is gameplay.
        if (GameManager.currentView instanceof ViewGameplay) {
            Player.setActivePlayer(null);
        }

        setProgress(100);
        // Camera setup receives the loaded polygon map and a flag that is true when
        // ViewGameplay.cameraObject is set.
        CameraController.initialize(PolygonMap.getInstance(), ViewGameplay.cameraObject != null);


        // The main player must exist here, or these calls throw into update's catch. Its
        // controller index binds input, and mode 8 is chosen when it has no touch controls, 7 when
        // it has them.
        ControllerManager.setListener(ViewGameplay.playerQuery.getMainPlayer(), ViewGameplay.playerQuery.getMainPlayer().controllerIndex);
        Controller.setSubMode(1);
        if (ViewGameplay.playerQuery.getMainPlayer().touchControls == null) {
            Controller.onModeChanged(8);
        } else {
            Controller.onModeChanged(7);
        }

        ScoreManager.startLevel();
        Respawner.reset();
        InputToGameMapper.setEnabled(false);

        setProgress(105);

        HUDManagerJA4.onLevelLoaded();

        // update reads this only after the method returns, since the call is synchronous, so the
        // steps below still finish first.
        assetsLoaded = true;

        if (!onlyMajor) {
            MusicManager.playTrack(4);
        }

        // When input is active, the keyboard reset done earlier is followed by a switch to
        // keyboard.
        if (GameGDX.inputActive) {
            ControllerManager.switchToKeyboard();
        }

        DynamicDifficulty.loadConfig();

        logStep("end");

    }

    public static void logStep(String s) {
        logLoadMessage(s, "LOADING SCREEN");
    }

    public static void logLoadMessage(String s, String tag) {
    }

    /**
     * Builds fresh gameplay overlay screens under fixed ids and stores them on ViewGameplay,
     * replacing those from an earlier load. The save-your-progress screen is built only when cloud
     * sync should show; otherwise that field keeps its earlier value.
     */
    public final void createScreens() {
        //Core Screens of the Gameplay
        ViewGameplay.adjustControlsScreen = new ScreenAdjustControls(403, parent);
        ViewGameplay.pauseScreen = new ScreenPause(401, parent);
        ViewGameplay.cutsceneScreen = new ScreenCutscene(450, parent, "ScreenCutscene");

        ViewGameplay.defaultEndScreen = new ScreenLevelClearJA4(404, parent);
        ViewGameplay.resetScreen = new ScreenReset(406, parent);

        //save me screen
        ViewGameplay.screenSaveMe = new ScreenSaveME(418, parent);
        ViewGameplay.screenGameOver = new ScreenLevelFailJA4(405, parent);
        ViewGameplay.noInternetScreen = new ScreenNoInternet(440, parent);

        ViewGameplay.warningScreen = new ScreenWarning(421, parent);
        ViewGameplay.getInstance().dynamicPackScreen = new DynamicPackScreen(ViewGameplay.getInstance());

        if (Game.shouldShowCloudSync()) {
            ViewGameplay.screenSaveYourProgress = new ScreenSaveYourProgress(439, parent, "ScreenSaveYourProgress");
        }

    }



    /**
     * Writes the one static value that update and paint read, so a call on any instance moves the
     * same bar.
     */
    public void setProgress(int progress) {
        ScreenLoading.progress = progress;
    }




    @Override
    public void dispose() {

        // The flag blocks re-entry while releasing and is cleared at the end, so a later dispose
        // works again.
        if(disposing ){
            return;
        }

        disposing = true;

        if (skeleton != null) skeleton.dispose();

        if(buttonSelector != null)buttonSelector.release();
        buttonSelector = null;



        disposing = false;
    }

    @Override
    public void onEnter() {
        isActive = true;
    }

    @Override
    public void onExit() {

        // Skeleton and button selector are released before the screen is marked inactive.
        dispose();
        isActive = false;

    }

    @Override
    public void onShow() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            // Zeroed again so paint starts from an empty bar with the new skeleton.
            progress = 0;
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));

            barBone = skeleton.skeleton.findBone("barScale");
            numberBone = skeleton.skeleton.findBone("number");

            // A pending load request selects the challenge layout, which also has a second player
            // slot and opponent and you bones.
            if (loadRequested) {
                skeleton.setAnimationLooped(idleChallengeAnim, true);
                playerSlot = skeleton.skeleton.findSlot("player");
                player2Slot = skeleton.skeleton.findSlot("player2");
                opponentBone = skeleton.skeleton.findBone("opponent");
                youBone = skeleton.skeleton.findBone("you");
                int randomAvail = 8;
                // The tip is the number returned by getRandomInt for the range 1 to 8, kept as a
                // string.
                randomTip = "" + PlatformService.getRandomInt(1, randomAvail);
            } else {
                playerSlot = skeleton.skeleton.findSlot("player");
                skeleton.setAnimationLooped(idleAnim, true);
            }

            // Centred on the design resolution.
            skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);

            skeleton.update();
            skeleton.update();

        } catch (Exception e) {
            // A failure while building the skeleton is only printed; paint then draws the bar only
            // if skeleton was set.
            e.printStackTrace();
        }

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    public void onMessage(int msg) {

    }


    @Override
    public void onHide() {
    }

    /**
     * Eased copy of progress on the 0 to 1 bar scale, so the bar glides between load stages.
     */
    public float displayedProgress = 0;

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        if (skeleton != null) {
            // The target is progress over 95, bounded to 0 and 1: 50 gives about 0.53, and
            // anything from 95 up fills the bar. Each paint eases displayedProgress toward it with
            // factor 0.1.
            this.displayedProgress = Utility.lerp(displayedProgress, Utility.clamp(0, 1, progress / 95f), 0.1f);
            barBone.setScaleX(displayedProgress);
            skeleton.update();
            SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        }

        // The text is capped at 100, so the 105 and 110 stages still read 100%.
        Game.whiteBorderFont.drawAtBone(polygonSpriteBatch, ((int) (Math.min(progress, 100))) + "%", numberBone);

    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void deallocate() {

    }


    /**
     * Creates the effect and bullet-trail pools and loads the fruit-collect and glow sprite
     * frames; update calls it just before gameplay is shown.
     */
    public static void preloadEffects(boolean onlyMajor) {
        FruitFormationManager.initialize();
        BulletTrailPool.load(5);

        VFX.initVFXPool();
        SpriteVFX.initVFXPool();
        TrailVFX.initTrailVFXPool();
        AdditiveVFX.initAdditiveVFXPool();
        TargettedLaser.initMummyBulletPool();
        LightingBoltWithLerp.initPool();

        Bitmap.loadPackage("Images/Sprites/fruitCollect/package");
        // Loads fruitCollect1 and fruitCollect2.
        for (int i = 0; i < 2; i++) {
            SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/GameObjects/collectibles/collectVFX/fruitCollect" + (i + 1)));
        }
        SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/GameObjects/collectibles/glow1/glow1"));
        SpriteVFX.loadSpriteFrame(Utility.normalizePath("Images/GameObjects/collectibles/glow2/glow2"));
    }

    /**
     * Starting level 7 first gives attempt 1, starting 7 again gives 2, and then starting 9 gives
     * 1. Wallet balance index 1 is sent as currency and index 0 as premium currency. Any exception
     * is logged and the event is not sent.
     */
    public static void sendLevelStartEvent() {
        try {
            if (lastLevelId != LevelInfo.getCurrentLevel().getId()) {
                levelAttempt = 1;
                lastLevelId = LevelInfo.getCurrentLevel().getId();
            } else {
                levelAttempt++;
            }
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("lives", "NA");
            dictionary.put("currency", "" + PlayerWallet.getBalance(1));
            dictionary.put("premiumCurrency", "" + PlayerWallet.getBalance(0));
            dictionary.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            dictionary.put("attempt", "" + levelAttempt);
            dictionary.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
            AnalyticsManager.logEvent("Level_Start", dictionary, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }



}
