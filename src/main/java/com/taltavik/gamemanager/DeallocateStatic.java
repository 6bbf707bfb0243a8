/*
 * Resets static state across the game in one fixed pass. deallocateStatics first logs an analytics
 * event, then calls a static deallocate, clear, reset, dispose or init method on each listed class
 * in turn. No value is passed between the calls or returned, so the method's whole effect is the
 * sum of their side effects. The calls run in the written order on the calling thread. Only the
 * analytics step is guarded, so an exception from any later call ends the pass and leaves every
 * class below it untouched.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.MarkerMissileGenerator;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TrailVFX;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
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
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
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
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHandGrenade;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.ja4.FruitFormationManager;
import com.taltavik.newgameproject.ja4.TargettedLaser;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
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
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControls;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.sf2.activeAbilities.ImmunityShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingFireBalls;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AtlasPacker;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.KeyboardMapping;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class DeallocateStatic {
    /**
     * Takes no arguments and returns nothing; callers use it only for its side effects. Because
     * the calls are not individually guarded, a class that must be reset on every pass has to sit
     * above any call that may throw.
     */
    public static void deallocateStatics() {
        // Any Exception from the analytics call is caught and printed, so a logging failure does
        // not block the teardown below. Errors are not Exceptions and still propagate.
        try {
            // Logs a custom event named deallocate_static with an empty parameter dictionary.
            AnalyticsManager.logCustomEvent(
                    "deallocate_static" ,
                    new DictionaryKeyValue<>(), false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
        // The calls from here through CamNode.clearStatics target VFX, formation, bullet,
        // collision and camera helpers. They run before Camera2D.init and before the entity and
        // map teardown that follows.
        LightingBoltWithLerp.deallocatePool();
        FruitFormationManager.dispose();
        SpriteVFX.deallocateVFXPool();
        AbilityManager.loadAbilities();
        BulletSpawnerPowerUpVariants.releaseCache();
        EnemyJA4.clearStaticCaches();
        BulletSpawner.clearPresets();
        CollisionPoly.clearStatics();
        // This class is reached through getInstance rather than through a static method on the
        // class.
        MarkerMissileGenerator.getInstance().deallocate();
        Fruit.resetVariantPool();
        BulletTrailPool.clear();
        lightningBoltPool.clearPool();
        CameraController.deallocate();
        CamNode.clearStatics();
        // Camera2D and Controller get init calls instead of deallocation calls, so after this pass
        // they hold whatever state their init leaves.
        Camera2D.init();
        ChildParentManager.deallocateEntities();
        CinematicManager.deallocateAllCinematics();
        EntityTimeLineManager.clearStatics();
        Collision.clearStatics();
        Controller.init();
        // Entity, GameObjectManager and InvalidEntity statics are torn down before
        // PolygonMap.disposeStatics. PolygonMap is the class whose static entityMap and
        // getInstance entities such as CutsceneObject use.
        Entity._deallocateStatic();
        GameObjectManager.deallocateAll();
        InvalidEntity._deallocateStatic();
        PolygonMap.disposeStatics();
        Respawner.clear();
        GameMode.clearStatics();
        AdditiveVFX._deallocateStatic();
        BitmapCacher.disposeAll();
        BombSite._deallocateStatic();
        // From Bullet down to WallMachineBossLaser, every class except Bullet and
        // PlayerHandGrenade comes from the bullets.enemybullets package, and each gets a
        // _deallocateStatic call.
        Bullet._deallocateStatic();
        AirTargetMissiles._deallocateStatic();
        AriesBossBullet._deallocateStatic();
        BazookaBullet._deallocateStatic();
        BouncyBallBullet._deallocateStatic();
        BugBossRoofBomb._deallocateStatic();
        CannonBallBullet._deallocateStatic();
        ChaserBullet._deallocateStatic();
        CustomBullet._deallocateStatic();
        EnergyWave._deallocateStatic();
        HelicopterBombBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        KomodoAirBullet._deallocateStatic();
        KomodoMissile._deallocateStatic();
        LaserBullet._deallocateStatic();
        MachineGunBullet._deallocateStatic();
        MagneticBullets._deallocateStatic();
        PistolBullet._deallocateStatic();
        RainingBullet._deallocateStatic();
        RifleBullet._deallocateStatic();
        RoundingBullet._deallocateStatic();
        SagitarriusBossBullet._deallocateStatic();
        ScorpioBossBullet._deallocateStatic();
        ScorpioBossLaser._deallocateStatic();
        SideCollidingBullet._deallocateStatic();
        SniperMarkerMissile._deallocateStatic();
        WallMachineBossLaser._deallocateStatic();
        // From AircraftMissile through WideGunBullet the calls go mostly to classes from the
        // bullets.playerbullets package.
        AircraftMissile._deallocateStatic();
        AirStrikeBomb._deallocateStatic();
        AlienGunBullet._deallocateStatic();
        BouncyBullet._deallocateStatic();
        PlayerGrenadeBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        HammerBullet._deallocateStatic();
        HomingBullet._deallocateStatic();
        Laser._deallocateStatic();
        NuclearBlasterBullet._deallocateStatic();
        PlasmaGunBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        PlayerFireStreamBulletAnimation._deallocateStatic();
        Bullet._deallocateStatic();
        PlayerMachineGunBullet._deallocateStatic();
        PlayerTankMachineGunBullet._deallocateStatic();
        Rocket._deallocateStatic();
        ShotGunBullet._deallocateStatic();
        WeaponXBullet._deallocateStatic();
        WideGunBullet._deallocateStatic();
        // VFX, marker, laser-node, menu, spawner and drone classes follow. Most use
        // _deallocateStatic; the rest use their own clear, reset, dispose or init methods.
        TargettedLaser.deallocatePool();
        ComboManager.onLoad();
        CustomVFX._deallocateStatic();
        DailyRewards.reset();
        DirectionPointer._deallocateStatic();
        Disposal.clearStatics();
        SniperMarker._deallocateStatic();
        SniperMarkerCreator._deallocateStatic();
        EnemyDamagingObject._deallocateStatic();
        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();
        GuiDailyRewardManager.disposeResources();
        HUDManagerOLD.release();
        LaserBeam._deallocateStatic();
        LaserNode._deallocateStatic();
        ButtonSelector.clearStatics();
        CurrencyConvertorObject._deallocateStatic();
        MessageNotificationOnGUIPurchase.clearNotifications();
        ViewStory.initStatic();
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        AirStrikePlane._deallocateStatic();
        ChaserDrone._deallocateStatic();
        HeavyDrone._deallocateStatic();
        MachineGunDrone._deallocateStatic();
        ExplosiveObject._deallocateStatic();
        // Each gun class from the player.guns package gets a clearCache call, including the Gun
        // class.
        FireGun.clearCache();
        GrenadeLauncher.clearCache();
        Gun.clearCache();
        HammerGun.clearCache();
        HomingGun.clearCache();
        LaserGun.clearCache();
        NuclearBlaster.clearCache();
        PlasmaGun.clearCache();
        RocketLauncher1.clearCache();
        ThunderGun.clearCache();
        WeaponX.clearCache();
        WideGun.clearCache();
        // Player statics are deallocated before the PlayerState classes and PlayerWallet get their
        // init calls.
        Player._deallocateStatic();
        PlayerState.initStatic();
        PlayerStateMoveAbstract.init();
        PlayerStateEmpty.initStatic();
        PlayerState.initStatic();
        PlayerWallet.onInit();
        // From PowerUps through ViewGameplay, screen, shop and view classes get a mix of reset,
        // dispose and init calls.
        PowerUps._deallocateStatic();
        ScreenAnimImageRotate.noOp();
        DebugConfigView.initStatic();
        ScreenAdjustControls.resetStatics();
        ScreenBossFight.disposeCinematic();
        ScreenGameOver.resetStatic();
        ScreenLevelClear.resetStaticState();
        ScreenLoading.placeholder();
        ScreenPause.onPauseStart();
        ScreenSaveME.reset();
        ScreenTutorial.releaseTutorialResources();
        PaymentManager.disposeInstance();
        SimpleObject._deallocateStatic();
        TutorialScene._deallocateStatic();
        VFX._deallocateStatic();
        TrailVFX._deallocateStatic();
        CreditCategory.initialize();
        CreditContent.initialize();
        ViewCredits.initStatic();
        // ViewGameplay is the class holding the static cutsceneScreen that
        // CutsceneObject.startQuickTimeEvent fills.
        ViewGameplay.initStatic();
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        // Classes from the platform package and its inputmapping package come last among the
        // class-by-class calls.
        AtlasPacker.clearStatics();
        ParticleEffectManager.clearStatics();
        ParticleEffect.clearStatics();
        KeyboardMapping.clearStatics();
        Model3D.releaseTempVector();
        SpineSkeleton.init();
        // A direct field write, not a method call, made after the earlier
        // SpriteVFX.deallocateVFXPool. Code that reads SpriteVFX.pool afterwards sees null until
        // something assigns it again.
        SpriteVFX.pool = null;
        // Written with its full package name because the simple name PistolBullet is already
        // imported for the enemybullets class, and Java allows only one single-type import per
        // simple name.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._deallocateStatic();
        // clear() is called directly on the static instances collection. If it were null, a
        // NullPointerException would end the pass before the calls below.
        AdditiveObjectManager.instances.clear();
        BitmapCacher.deallocate();
        MarkerMissileGenerator.getInstance().deallocate();
        ConfettiGenerator.destroy();
        // Each active-ability class from sf2.activeAbilities gets clearInstance, and
        // TutorialManager.reset closes the pass.
        RotatingBouncyShield.clearInstance();
        RotatingLaserShield.clearInstance();
        RotatingShield.clearInstance();
        RotatingFireBalls.clearInstance();
        ImmunityShield.clearInstance();
        TutorialManager.reset();

    }
}
