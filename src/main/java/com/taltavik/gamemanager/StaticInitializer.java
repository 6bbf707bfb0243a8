/*
 * Restores the program's static fields to a starting state, writing some directly and calling
 * reset, init, clear or release methods on many other classes. The direct writes null the custom
 * bullet manager, the sprite effect pool and the gameplay screen fields, and set a new ad timer
 * and the English locale. initAll is the full entry point and hands menu, shop and credits state
 * to initMenuStatics and gameplay state to initGameplayStatics. Everything runs as plain static
 * calls in the written order, on the calling thread, and the class keeps no state of its own.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGenerator;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.OfflineLevelWallet;
import com.taltavik.newgameproject.screens.ScreenAdjustControls;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.DynamicDifficulty;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.RemoteConfigReader;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

/**
 * Has no fields and no constructor logic; all three methods are public and static, so a caller can
 * run the whole reset or only the menu or gameplay part.
 */
public class StaticInitializer {


    /**
     * Runs the full reset with no arguments and no result. Storage and platform singletons come
     * first, then audio and managers, then menu statics, the loading request and gameplay statics,
     * and then graphics caches, input, player data and the remaining subsystems. Any exception
     * thrown by a callee stops the steps after it.
     */
    public static void initAll() {
        // Storage is initialised before the remote config cache is cleared and before the dispose
        // lists are built.
        Storage.init();
        RemoteConfigReader.clearCache();
        ConfettiGenerator.destroy();
        ListsToDisposeLists.initLists();
        // The locale goes back to English on every call, whatever an earlier session had chosen.
        LocalizationManager.currentLocale = LocalizationManager.locale.english;

        // The current manager is read into a local so its lists can be reset while it is still
        // reachable. When no manager exists yet, the reset is skipped and the field is nulled
        // anyway.
        CustomBulletManager cbm = CustomBulletManager.instance;
        if (cbm != null) {
            cbm.resetLists();
        }
        CustomBulletManager.instance = null;

        // The new client interface is assigned before initialize runs, so it is in place for that
        // call instead of any instance left from an earlier run.
        ExtensionGDX.clientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();

        OfflineLevelWallet.reset();
        OfflineLevelWallet.reset();
        // These writes drop the sprite effect pool, the gameplay screen stack and any requested
        // screen. screenChangePending is cleared with them, so no change stays marked while the
        // request is null.
        SpriteVFX.pool = null;
        ViewGameplay.screenStack = null;
        ViewGameplay.requestedScreen = null;
        ViewGameplay.screenChangePending = false;
        // A new Timer replaces the previous one, so any state the old instance held is discarded.
        // Timer is resolved from this package because it is not imported.
        ViewGameplay.adTimer = new Timer(4.8F);

        Debug.reset();

        GameData.reset();

        BurstingConfettiGenerator.resetInstance();

        // The game and platform service statics are reset after the debug, game data and confetti
        // state.
        GameGDX.resetStaticState();

        PlatformService.reset();

        Storage.init();

        GuiDailyRewardManager.clearReferences();
        // Bitmap, Music and Sound are set up before MusicManager.initialize, so the music manager
        // starts only after these lower-level classes have been prepared.
        Bitmap.initialize();

        AbilityManager.resetAbilities();
        Music.resetInstanceCount();
        Sound.initialize();

        MusicManager.initialize();

        // Both managers are reset before the menu and gameplay statics are walked. They are
        // resolved from this package because neither is imported.
        GameManager.resetState();
        GameObjectManager.resetLists();

        // Menu, shop and credits state is reset here, ahead of the loading request and the
        // gameplay classes.
        initMenuStatics();

        // Clearing the loading screen's request sits between the menu reset and the gameplay
        // reset.
        ScreenLoading.resetLoadRequest();

        initGameplayStatics();

        // Once the gameplay statics are done, the polygon map, the camera and the GUI patch cache
        // are released, followed by the particle manager and the particle effect statics.
        PolygonMap.clearStatics();
        CameraController.deallocate();
        GuiViewAssetCacher.clearPatches();

        ParticleEffectManager.resetStatics();

        ParticleEffect.releaseStatics();

        // Controller input is set up after the graphics caches are released. Player data is
        // unloaded before the thunder and tether target lists are created.
        ControllerManager.init();

        PlayerDataManager.unload();

        TargetedThunder.initTargets();

        TetherPowerUp.initLinkedTargets();

        BulletSpawnerPowerUpVariants.releaseCache();

        // Difficulty, tabbed view state and game config are cleared before lights and the swing
        // interpolation are set up as the final steps. Utility resolves from this package.
        DynamicDifficulty.reset();

        TabbedViewBase.resetState();

        GameConfigManager.clear();

        Lights.initLights();

        Utility.initSwingInterpolation();

    }

    /**
     * Resets menu-side statics in this order: level info, currency convertor, view stack, wallet
     * balances, shop classes, then the credits classes. initAll calls it between the manager
     * resets and the loading-screen reset, and because it is public it can also run alone.
     */
    public static void initMenuStatics() {

        LevelInfo.reset();

        CurrencyConvertorObject._initStatic();
        StackOfViewsEntered.initStack();
        // Wallet balances are reset before the shop's information center, item builder and payment
        // manager, which all follow.
        PlayerWallet.resetBalances();

        InformationCenter.resetState();
        ItemBuilder.init();

        PaymentManager.clearInstance();
        StoreConstants.reset();

        // The credits category, content and view statics are reset together as the last menu step.
        CreditCategory.resetStatics();
        CreditContent.resetStatics();
        ViewCredits.resetStatics();

    }



    /**
     * Resets gameplay statics in this order: additive effects and the bitmap cache, then the
     * imported bullet classes, effects and markers, player objects and guns, player state,
     * power-ups, score, screens, sound, tutorial, waves and drones. initAll calls it after
     * ScreenLoading.resetLoadRequest; it takes no arguments.
     */
    public static void initGameplayStatics() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();


        // Bitmap cache references are reset after the additive object and effect statics and
        // before any bullet class.
        BitmapCacher.resetReferences();

        // Enemy bullet classes from the enemybullets package come first, with the Bullet class and
        // a few player bullet classes placed among them.
        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        BugBossRoofBomb._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        CustomBullet._initStatic();
        EnergyWave._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        MagneticBullets._initStatic();
        PistolBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();
        // The fully qualified name is needed because the simple name PistolBullet is imported from
        // the enemybullets package. This line reaches the player-side PistolBullet class.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();
        // From here on, mainly player bullet classes from the playerbullets package are reset.
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();
        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();
        // After the bullets come combat helpers and effects: combo state, custom, fire and pointer
        // effects, disposal, sniper markers, bomb sites, formation attacks, the old HUD, and laser
        // beams and nodes.
        ComboManager.resetCombo();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal.reset();
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();
        BombSite._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManagerOLD.resetState();
        LaserBeam._initStatic();
        LaserNode._initStatic();

        // The object spawner and parachute statics are reset between the laser classes and the
        // player objects.
        ObjectSpawner._initStatic();
        Parachute._initStatic();

        // Player-side objects follow: the air strike plane, explosive objects, and then each
        // imported gun class through resetStatics, Gun included.
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        FireGun.resetStatics();
        GrenadeLauncher.resetStatics();
        Gun.resetStatics();
        HammerGun.resetStatics();
        HomingGun.resetStatics();
        LaserGun.resetStatics();
        ThunderGun.resetStatics();
        PlasmaGun.resetStatics();
        NuclearBlaster.resetStatics();
        RocketLauncher1.resetStatics();

        WeaponX.resetStatics();

        WideGun.resetStatics();

        PlayerState.releaseStatic();
        PlayerState.releaseStatic();
        PlayerState.releaseStatic();
        PlayerState.releaseStatic();

        // Power-ups, score and the screen classes come next. ScreenBossFight, ScreenLevelClear,
        // ScreenPause and ScreenTutorial each get their own named entry point, called here in
        // sequence.
        PowerUps._initStatic();

        ScoreManager.resetState();
        DebugConfigView.resetStatics();
        ScreenAdjustControls.resetStatics();
        ScreenBossFight.clearCinematic();
        ScreenLevelClear.resetStaticState();
        ScreenPause.onPauseEnd();
        ScreenTutorial.clearTutorialReferences();
        SimpleObject._initStatic();
        // Sound manager setup follows the simple object statics and comes before the tutorial and
        // wave classes.
        SoundManager.init();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();
        // The drone classes close the sequence: HeavyDrone and ChaserDrone clear their
        // configuration, and MachineGunDrone uses a release call.
        HeavyDrone.clearConfig();
        ChaserDrone.clearConfig();
        MachineGunDrone.releaseConfig();
    }

}
