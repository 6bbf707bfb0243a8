/*
 * Keeps textures, Spine skeletons, frame sequences, fonts and a 3D model in public static fields
 * that screens and game objects read directly. Most loaders build their resource only while its
 * field is null, so repeated calls reuse one instance. loadScales fills the scale floats and
 * scaleConfig that many loaders pass to SkeletonResources, so it must run before them. getFrames,
 * getFruitFrames, getWaterResources and getVine are keyed caches filled on demand. disposeAll
 * frees the resources it lists and nulls their fields so the loaders rebuild them, while
 * resetReferences only drops references and zeroes scales. loadModel runs G3D loading on the main
 * thread and waits on a volatile flag.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.beatemup.Water.WaterResourceData;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGenerator;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * A null field means "not loaded". The load methods test for it before building, and disposeAll,
 * disposeJoystick, disposePlayerSkeleton and resetReferences put it back, so the next load call
 * rebuilds. Every member is static, so the whole process shares one set of resources and every
 * caller reads the same fields.
 */
public class BitmapCacher {
    /**
     * Beam animation frames that loadLaserBeam loads together with laserNodeBitmap while atlas
     * packing is switched off. laserNodeBitmap, not this array, decides whether loadLaserBeam
     * loads again. disposeAll frees these frames with SpriteFrame.disposeFrames and then nulls the
     * field.
     */
    public static SpriteFrame[] laserBeamFrames;
    public static SkeletonResources cachedSkeleton1;
    public static SkeletonResources cachedSkeleton2;
    /**
     * Scale floats such as this one start at 0.0F. loadScales writes each one only when the config
     * file holds a matching key, and resetReferences sets most of them back to 0.0F. A loader that
     * reads one before loadScales has run therefore passes 0 to SkeletonResources.
     */
    public static float sensorBombScale;
    public static Bitmap cachedBitmap1;
    public static SkeletonResources shipSelectSkeleton;
    public static SkeletonResources cachedSkeleton3;
    public static SkeletonResources cachedSkeleton4;
    public static SpriteFrame[] cachedFrames1;
    public static SkeletonResources cachedSkeleton5;
    public static SkeletonResources cachedSkeleton6;
    public static float motherbotScale;
    public static Bitmap cachedBitmap2;
    public static SkeletonResources levelSelectSkeleton;
    public static SkeletonResources cachedSkeleton7;
    public static Bitmap laserNodeBitmap;
    public static SpriteFrame[] cachedFrames2;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources cachedSkeleton8;
    public static float runningBombScale;
    public static Bitmap cachedBitmap3;
    /**
     * Set by loadGameFont to the same object as Game.titleFont. No method in this class disposes
     * it, and a later change to Game.titleFont is not seen here until loadGameFont runs again.
     */
    public static GameFont gameFont;
    public static SkeletonResources cachedSkeleton9;
    /**
     * Stored by setParticleEffect and returned by getParticleEffect. This class neither creates
     * nor disposes the effect; it only holds the reference.
     */
    public static ParticleEffect particleEffect;
    public static SpriteFrame[] cachedFrames3;
    public static SkeletonResources cachedSkeleton10;
    public static SkeletonResources shopScreenSkeleton;
    public static float antBossScale;
    public static Bitmap cachedBitmap4;
    public static ConfigrationAttributes configAttributes;
    public static SkeletonResources cachedSkeleton11;
    public static SpriteFrame[] cachedFrames4;
    public static SkeletonResources cachedSkeleton12;
    public static SkeletonResources shopPackSkeleton;
    public static float airStrikePlaneScale;
    public static Bitmap controlsBackBitmap;
    /**
     * Guard for the sixteen joystick and d-pad bitmaps. loadJoystick creates all of them only
     * while this is null, and disposeJoystick disposes all of them only while it is non-null, so
     * the set is loaded and released as a unit.
     */
    public static Bitmap joystickBackground;
    public static SkeletonResources cachedSkeleton13;
    public static SpriteFrame[] cachedFrames5;
    public static SkeletonResources cachedSkeleton14;
    /**
     * Key-value map read from the file given to loadScales. loadNotification, loadQuickTimeEvent,
     * loadAbilitiesView, loadAbilityPowerUps, loadTrailVfx and loadCheckpoint call getOrDefault on
     * it, so they need it non-null. disposeAll sets it to null, whereas resetReferences leaves an
     * empty map, so after a reset those loaders fall back to their string defaults.
     */
    public static DictionaryKeyValue scaleConfig;
    public static float explosiveObjectScale;
    public static Bitmap controlsBackPressedBitmap;
    public static Bitmap joystickInner;
    public static SkeletonResources cachedSkeleton15;
    public static SpriteFrame[] cachedFrames6;
    public static SkeletonResources cachedSkeleton16;
    /**
     * Per-name cache filled by getWaterResources. disposeAll calls deallocate on every
     * WaterResourceData in it before dropping the map, so a later getWaterResources call rebuilds
     * the bitmaps from the water folder.
     */
    public static DictionaryKeyValue waterResources;
    public static float armyTruckScale;
    public static Bitmap resetBitmap;
    public static Bitmap dpadRight;
    public static SkeletonResources cachedSkeleton17;
    public static SpriteFrame[] cachedFrames7;
    public static SkeletonResources cachedSkeleton18;
    public static float fruitScale;
    public static float playerDroneScale;
    public static Bitmap resetPressedBitmap;
    public static Bitmap dpadRightPressed;
    public static SkeletonResources cachedSkeleton19;
    public static SkeletonResources playerSkeleton;
    public static SkeletonResources cachedSkeleton20;
    public static float powerUpGUIScale;
    public static float directionScale;
    public static Bitmap cachedBitmap5;
    public static Bitmap joystickJump;
    public static SkeletonResources cachedSkeleton21;
    public static SkeletonResources cachedSkeleton22;
    public static SkeletonResources cachedSkeleton23;
    public static float shotGunBulletScale;
    public static float laserNodeScale;
    public static SkeletonResources pauseScreenSkeleton;
    public static Bitmap joystickJumpPressed;
    public static SkeletonResources planeSelectorSkeleton;
    public static SkeletonResources cachedSkeleton24;
    public static SkeletonResources cachedSkeleton25;
    public static float bulletsScale;
    public static float platformScale;
    public static SkeletonResources fruitCountPanelSkeleton;
    public static Bitmap joystickAttack;
    public static SkeletonResources cachedSkeleton26;
    public static SkeletonResources cachedSkeleton27;
    public static SkeletonResources cachedSkeleton28;
    public static float vfxScale;
    public static float collapsingPlatformScale;
    public static Bitmap submitBitmap;
    public static Bitmap joystickAttackPressed;
    public static SkeletonResources markerMissileSkeleton;
    public static SkeletonResources cachedSkeleton29;
    public static SkeletonResources cachedSkeleton30;
    public static float flyingBot1Scale;
    public static float raftPlatformScale;
    public static Bitmap submitPressedBitmap;
    public static Bitmap joystickCannon;
    public static SkeletonResources notificationSkeleton;
    public static SkeletonResources cachedSkeleton31;
    public static SkeletonResources cachedSkeleton32;
    public static float flyingBot2Scale;
    public static float machineGunScale;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap joystickCannonPressed;
    public static Bitmap cachedBitmap6;
    public static SkeletonResources cachedSkeleton33;
    public static SkeletonResources cachedSkeleton34;
    public static float helicopterScale;
    public static float crawlerBotScale;
    public static Bitmap reviewFullBitmap;
    public static Bitmap joystickThrow;
    public static Bitmap cachedBitmap7;
    public static SkeletonResources cachedSkeleton35;
    public static SkeletonResources cachedSkeleton36;
    public static float bigGuyScale;
    public static float directionPointerScale;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap joystickThrowPressed;
    public static Bitmap cachedBitmap8;
    public static SkeletonResources cachedSkeleton37;
    public static SkeletonResources cachedSkeleton38;
    public static float fatGuyScale;
    public static float wallCrawlerBossScale;
    public static Bitmap cachedBitmap9;
    public static Bitmap joystickBulletShoot;
    public static Bitmap cachedBitmap10;
    public static SkeletonResources cachedSkeleton39;
    public static SkeletonResources cachedSkeleton40;
    public static float smallGuyScale;
    public static float formationAttackScale;
    public static Bitmap cachedBitmap11;
    public static Bitmap joystickBulletShootPressed;
    public static Bitmap cachedBitmap12;
    public static SkeletonResources cachedSkeleton41;
    public static Bitmap cachedBitmap13;
    public static float humanTurretScale;
    public static float ariesBossScale;
    public static Bitmap cachedBitmap14;
    public static Bitmap joystickSwitch;
    public static Bitmap cachedBitmap15;
    public static SkeletonResources cachedSkeleton42;
    public static Bitmap cachedBitmap16;
    public static float bombThrowerPlaneScale;
    public static float scorpioBossScale;
    public static Bitmap cachedBitmap17;
    public static Bitmap joystickSwitchPressed;
    public static Bitmap cachedBitmap18;
    public static SkeletonResources cachedSkeleton43;
    public static Bitmap cachedBitmap19;
    public static float smasherPlaneScale;
    public static float sagittariusBossScale;
    public static Bitmap cachedBitmap20;
    public static SkeletonResources abilityPowerUpsSkeleton;
    public static Bitmap cachedBitmap21;
    public static SkeletonResources cachedSkeleton44;
    public static Bitmap cachedBitmap22;
    public static float policeJeepScale;
    public static float geminiBossScale;
    public static SpriteFrame[] cachedFrames8;
    public static SkeletonResources levelClearSkeleton;
    public static Bitmap cachedBitmap23;
    public static SkeletonResources cachedSkeleton45;
    public static Bitmap cachedBitmap24;
    public static float truckScale;
    public static float zodiacBossScale;
    /**
     * Laser frame animations built by loadLaserAnimations, keyed by the last path segment of each
     * listed image. disposeAll deallocates each FrameAnimation, clears the map and nulls it, which
     * lets loadLaserAnimations run again.
     */
    public static DictionaryKeyValue laserAnimations;
    public static SkeletonResources gameOverSkeleton;
    public static Bitmap cachedBitmap25;
    public static SkeletonResources cachedSkeleton46;
    public static SkeletonResources heavyDroneSkeleton;
    public static float waveCompleteScale;
    public static float wallMachineBossScale;
    public static Bitmap cachedBitmap26;
    public static Bitmap vineJungleBitmap;
    public static SpriteFrame[] magnetFrames;
    public static SkeletonResources cachedSkeleton47;
    public static SkeletonResources chaserDroneSkeleton;
    public static float bugBossScale;
    public static float wallMachineBossSpawnerScale;
    public static Bitmap cachedBitmap27;
    public static Bitmap vineSnowBitmap;
    public static SpriteFrame[] bananaBunchFrames;
    public static SkeletonResources cachedSkeleton48;
    public static SkeletonResources mgDroneSkeleton;
    public static float jumBossScale;
    public static float wallMachineBossWeakSpotScale;
    public static Bitmap cachedBitmap28;
    public static Bitmap vineLavaBitmap;
    /**
     * loadCollectibles loads this array first and uses it as its guard, whereas disposeAll checks
     * magnetFrames for the same five arrays.
     */
    public static SpriteFrame[] gemFrames;
    public static SkeletonResources digitalTimerSkeleton;
    public static SkeletonResources cachedSkeleton49;
    public static SkeletonResources mgDroneAlternateSkeleton;
    public static float jumBossWaveScale;
    public static float komodoBossScale;
    public static Bitmap cachedBitmap29;
    public static SkeletonResources checkpointSkeleton;
    public static SpriteFrame[] gemBunchFrames;
    public static Bitmap congratsBitmap;
    public static SkeletonResources cachedSkeleton50;
    public static SkeletonResources cachedSkeleton51;
    public static float motherSpawnerBossScale;
    public static float dropPodScale;
    public static Bitmap cachedBitmap30;
    public static Bitmap healthBarFrame;
    /** The vertical boss bar drawn at the screen edge: back, fill, frame and top cap. */
    public static Bitmap hudHpBarBack, hudHpBarFill, hudHpBarFrame, hudHpBarTop;
    public static SpriteFrame[] healthFrames;
    public static SkeletonResources quickTimeEventSkeleton;
    public static SkeletonResources cachedSkeleton52;
    public static SkeletonResources cachedSkeleton53;
    public static float smallBugBotScale;
    public static float bombSiteScale;
    public static Bitmap cachedBitmap31;
    public static Bitmap healthBarFill;
    /**
     * Frame arrays keyed by the plain fruit name passed to getFruitFrames, such as "banana".
     * disposeAll disposes each array and nulls the map, and the next getFruitFrames call creates a
     * fresh one.
     */
    public static DictionaryKeyValue fruitFrameCache;
    /**
     * Filled by loadRain with ten bitmaps in a fixed order: indexes 0 to 4 hold waterDrop1 to
     * waterDrop5, and indexes 5 to 9 hold snowFlake1 to snowFlake5.
     */
    public static ArrayList rainBitmaps;
    public static SkeletonResources cachedSkeleton54;
    public static SkeletonResources cachedSkeleton55;
    public static float robotWithShieldScale;
    public static float explosiveMineScale;
    public static Bitmap cachedBitmap32;
    public static Bitmap healthBarHpFrame;
    /**
     * Frame arrays keyed by the normalised path built in getFrames. The map is created lazily by
     * the first getFrames call. disposeAll disposes every entry and nulls the map, after which
     * getFrames recreates it the same way.
     */
    public static DictionaryKeyValue frameCache;
    public static SkeletonResources levelClearTransitionSkeleton;
    public static SkeletonResources cachedSkeleton56;
    public static SkeletonResources cachedSkeleton57;
    public static float tank1Scale;
    public static float meleeWeaponsScale;
    public static Bitmap cachedBitmap33;
    public static Bitmap cachedBitmap34;
    public static Bitmap plusIcon;
    /**
     * Loaded with burstConfettiFrames2 and burstConfettiFrames3 in loadConfetti, only while this
     * one is null. disposeAll checks and frees each of the three on its own.
     */
    public static SpriteFrame[] burstConfettiFrames1;
    public static SkeletonResources cachedSkeleton58;
    public static SkeletonResources cachedSkeleton59;
    public static float tank2Scale;
    public static float boomerangScale;
    public static Bitmap cachedBitmap35;
    public static Bitmap cachedBitmap36;
    public static SkeletonResources abilitiesSelectorSkeleton;
    public static SpriteFrame[] burstConfettiFrames2;
    public static SkeletonResources cachedSkeleton60;
    public static SkeletonResources cachedSkeleton61;
    public static float tank3Scale;
    public static float shopScreenScale;
    public static Bitmap cachedBitmap37;
    public static Bitmap bossIconBitmap;
    /**
     * One SpriteFrame array per confetti kind, filled by loadConfetti. Index i here matches index
     * i in confettiDurations, confettiScales and confettiRotations, so adding a kind means adding
     * one value to each of the four lists.
     */
    public static ArrayList confettiFrames;
    public static SpriteFrame[] burstConfettiFrames3;
    public static SkeletonResources cachedSkeleton62;
    public static SkeletonResources cachedSkeleton63;
    public static float tank4Scale;
    public static float shopPalleteScale;
    public static Bitmap cachedBitmap38;
    public static Bitmap cachedBitmap39;
    /**
     * Integer duration for each confetti kind: 1200 for every entry except the sparkle at index
     * 14, which uses 300.
     */
    public static ArrayList confettiDurations;
    public static Bitmap fruitBitmap;
    public static SkeletonResources cachedSkeleton64;
    public static SkeletonResources cachedSkeleton65;
    public static float tank5Scale;
    public static SkeletonResources armyTruckSkeleton;
    public static Bitmap cachedBitmap40;
    public static float tutorialSceneScale;
    /**
     * Float scale for each confetti kind. Only index 0, the first orange circle, uses 1.6F; every
     * other entry, including the second orange circle at index 11, uses 1.0F.
     */
    public static ArrayList confettiScales;
    public static Bitmap headerBaseBitmap;
    public static SkeletonResources cachedSkeleton66;
    public static SkeletonResources cachedSkeleton67;
    public static float jellyFishScale;
    public static SkeletonResources directionSkeleton;
    public static Bitmap cachedBitmap41;
    public static float tutorialPanelScale;
    /**
     * Integer rotation value for each confetti kind. Indexes 17 to 21, the first five ribbon
     * sequences, hold 0; every other index, including the sixth ribbon at 22, holds -999.
     */
    public static ArrayList confettiRotations;
    public static Bitmap headerExtensionBitmap;
    public static SkeletonResources cachedSkeleton68;
    public static SkeletonResources cachedSkeleton69;
    public static float submarine1Scale;
    public static Bitmap cachedBitmap42;
    public static Bitmap cachedBitmap43;
    public static float watchScale;
    public static SkeletonResources tutorialFingerSkeleton;
    public static Bitmap halfCircleBitmap;
    public static SkeletonResources cachedSkeleton70;
    public static SkeletonResources cachedSkeleton71;
    public static float submarine2Scale;
    public static Bitmap cachedBitmap44;
    public static Bitmap cachedBitmap45;
    /**
     * The only scale float with a nonzero starting value; resetReferences restores it to 1.0F
     * rather than 0.0F.
     */
    public static float defaultScale = 1.0F;
    public static Bitmap priceButtonPressedBitmap;
    public static Bitmap lifeBoardBitmap;
    public static SkeletonResources cachedSkeleton72;
    public static SkeletonResources cachedSkeleton73;
    public static float submarine3Scale;
    public static Bitmap cachedBitmap46;
    public static Bitmap cachedBitmap47;
    public static float bulletsGUIScale;
    public static Bitmap priceButtonBitmap;
    public static Bitmap pauseBitmap;
    public static SkeletonResources cachedSkeleton74;
    public static SkeletonResources cachedSkeleton75;
    public static float parachuteScale;
    public static Bitmap cachedBitmap48;
    public static Bitmap cachedBitmap49;
    public static float vfxScaleGUI;
    public static SkeletonResources abilitiesInfoPanelSkeleton;
    public static Bitmap diamondBitmap;
    public static SkeletonResources cachedSkeleton76;
    public static SkeletonResources cachedSkeleton77;
    public static float powerUpScale;
    public static Bitmap cachedBitmap50;
    public static SkeletonResources palletteSkeleton;
    public static SkeletonResources cachedSkeleton78;
    public static SkeletonResources explosiveMineSkeleton;
    public static SkeletonResources playerInfoSkeleton;
    public static SkeletonResources cachedSkeleton79;
    public static SkeletonResources cachedSkeleton80;
    public static float playerScale;
    public static Bitmap cachedBitmap51;
    public static Bitmap smallBarBitmap;
    public static SkeletonResources cachedSkeleton81;
    public static SkeletonResources meleeWeaponsSkeleton;
    public static GameFont timedOutFont;
    public static SkeletonResources cachedSkeleton82;
    public static SkeletonResources cachedSkeleton83;
    public static float ninjaRoboScale;
    public static Bitmap cachedBitmap52;
    public static Bitmap smallFillBitmap;
    public static SkeletonResources cachedSkeleton84;
    public static SkeletonResources boomerangSkeleton;
    public static Bitmap fruitAnimBitmap;
    public static SkeletonResources cachedSkeleton85;
    public static SkeletonResources cachedSkeleton86;
    public static float aerialAIScale;
    public static Bitmap cachedBitmap53;
    public static Bitmap smallBarOutlineBitmap;
    public static SkeletonResources cachedSkeleton87;
    public static SkeletonResources upgradeArrowSkeleton;
    public static SkeletonResources shootAnimsSkeleton;
    public static SkeletonResources cachedSkeleton88;
    public static SkeletonResources laserNodeSkeleton;
    public static float mothertankBossScale;
    public static Bitmap cachedBitmap54;
    public static Bitmap cachedBitmap55;
    public static SkeletonResources cachedSkeleton89;
    public static SkeletonResources playerGuiSkeleton;
    public static SkeletonResources hurtAnimSkeleton;
    public static SkeletonResources enemyBulletsSkeleton;
    public static SkeletonResources cachedSkeleton90;
    public static float smasherScale;
    public static Bitmap cachedBitmap56;
    public static Bitmap cachedBitmap57;
    public static SkeletonResources cachedSkeleton91;
    public static SkeletonResources cloudSyncSkeleton;
    public static SkeletonResources redScreenSkeleton;
    public static SkeletonResources cachedSkeleton92;
    public static SkeletonResources cachedSkeleton93;
    public static float dancingBotScale;
    public static SpriteFrame[] cachedFrames10;
    public static Bitmap cachedBitmap58;
    public static SkeletonResources cachedSkeleton94;
    public static SkeletonResources cloudSyncButtonsSkeleton;
    public static SkeletonResources warningScreenSkeleton;
    /** Resources other parts read with no loader of their own here before; each is loaded like its neighbours. */
    public static Bitmap droneBitmap;
    public static SkeletonResources tetherSkeletonResources;
    /**
     * Attributes read from DroneBooster.csv by loadDroneBooster, in the same guarded block as
     * droneResources. Both are dropped together by resetReferences.
     */
    public static ConfigrationAttributes droneConfig;
    public static SkeletonResources droneResources;
    public static SkeletonResources customBulletResources;
    public static SkeletonResources customBulletAdditiveResources;
    public static SkeletonResources warningIndicatorResources;
    public static SkeletonResources victorySpineData;
    public static SkeletonResources nextButtonSpineData;
    public static SkeletonResources victoryStarsSkeleton;
    public static Bitmap infoButtonBitmap;
    public static Bitmap infoButtonPressedBitmap;
    public static Bitmap adjustControlsBackground;
    public static SkeletonResources laserResources;
    public static SkeletonResources fruitBombSkeleton;
    /** Set by ExplosiveObject to the skeleton of its object type. */
    public static SkeletonResources explosiveObjectResources;
    public static Bitmap doorTopBitmap;
    public static Bitmap doorBottomBitmap;
    public static SkeletonResources cachedSkeleton95;
    public static SkeletonResources cachedSkeleton96;
    public static float crawlerScale;
    public static SpriteFrame[] cachedFrames11;
    public static Bitmap cachedBitmap59;
    public static SkeletonResources cachedSkeleton97;
    /**
     * Result slot for loadModel. It is cleared at the start of every call and then written either
     * directly, or by the posted runnable through setModel when loadModel runs off the main
     * thread.
     */
    public static Model loadedModel = null;
    public static Bitmap goldenEggBar;
    public static SkeletonResources cachedSkeleton98;
    public static Bitmap cachedBitmap60;
    public static float switchScale;
    public static Bitmap cachedBitmap61;
    public static float formationBlastScale;
    public static SkeletonResources cachedSkeleton99;
    /**
     * Handshake between loadModel's waiting thread and the runnable on the main thread. It is
     * volatile so the polling loop sees the write that setModelLoaded makes on the other thread.
     */
    public static volatile boolean modelLoaded = false;
    public static Bitmap goldenEggFrame;
    public static SkeletonResources additiveVfxSkeleton;
    public static Bitmap cachedBitmap62;
    public static float giantRoboBossScale;
    public static SkeletonResources cachedSkeleton100;
    public static SkeletonResources shakeSkeleton;
    public static SkeletonResources cachedSkeleton101;
    public static Bitmap goldenEggFill;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources customVFXResources;
    public static SkeletonResources additiveCustomVFXResources;
    public static SkeletonResources fireVFXResources;
    public static SkeletonResources parachuteSkeleton;
    public static float wallTurretScale;
    public static Bitmap cachedBitmap63;
    public static SkeletonResources cachedSkeleton102;
    public static SkeletonResources cachedSkeleton103;
    public static Bitmap goldenEggSideFill;
    public static SkeletonResources trailVfxSkeleton;
    public static SkeletonResources cachedSkeleton104;
    public static float waterMineScale;
    public static GameFont whiteFont;
    public static SkeletonResources gunSkeleton;
    public static SkeletonResources cachedSkeleton105;
    public static SkeletonResources cachedSkeleton106;
    /**
     * Binary JSON reader handed to modelLoader, so models are read in the UBJSON-based .g3db
     * format.
     */
    public static UBJsonReader jsonReader = new UBJsonReader();
    /**
     * One loader shared by the inline path and by the runnable that loadModel posts.
     */
    public static final G3dModelLoader modelLoader = new G3dModelLoader(jsonReader);
    /**
     * Handed out by getConcurrentDictionary. resetReferences replaces it with a new empty instance
     * instead of clearing it, so anyone still holding the old reference keeps the old contents.
     */
    public static DictionaryKeyValueConcurrent concurrentDictionary = new DictionaryKeyValueConcurrent<>();

    /**
     * Loads the digital timer skeleton once at a fixed 0.5 scale, independent of loadScales. The
     * path uses backslashes, unlike most paths in this class, and is passed on unchanged.
     */
    public static void loadDigitalTimer() {
        if (digitalTimerSkeleton == null) {
            digitalTimerSkeleton = new SkeletonResources("Images\\GUI\\digitalTimer", 0.5F);
        }
    }

    /**
     * Disposes the player skeleton and nulls the field. Both loadPlayerAirSkeleton and
     * loadPlayerWaterSkeleton load only while playerSkeleton is null, so this is what makes them
     * build a fresh one. gunSkeleton is left as it is.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeleton != null)
            playerSkeleton.dispose();
        playerSkeleton = null;
    }

    /**
     * Builds the direction skeleton at directionScale. That scale is 0 until loadScales reads the
     * "directionScale" key, so call order matters on the first load.
     */
    public static void loadDirection() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    /**
     * Loads every joystick, button and d-pad bitmap at once, guarded by joystickBackground. Each
     * button's normal and pressed images are loaded side by side, and disposeJoystick releases
     * them as the same group.
     */
    public static void loadJoystick() {
        if (joystickBackground == null) {
            joystickBackground = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/backgroundCircle.png");
            joystickInner = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/innerCircle.png");
            dpadRight = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/right.png");
            dpadRightPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/dpad/rightPressed.png");
            joystickJump = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jump.png");
            joystickJumpPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/jumpPressed.png");
            joystickAttack = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/attack.png");
            joystickAttackPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/attackPressed.png");
            joystickCannon = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/cannon.png");
            joystickCannonPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/cannonPressed.png");
            joystickThrow = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/throw.png");
            joystickThrowPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/throwPressed.png");
            joystickBulletShoot = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/bulletShoot.png");
            joystickBulletShootPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/bulletShootPressed.png");
            joystickSwitch = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/switch.png");
            joystickSwitchPressed = new Bitmap("Images/GUI/GamePlayView/HUD/controller/joystick/switchPressed.png");
        }
    }

    /**
     * Army truck skeleton at armyTruckScale from loadScales. disposeAll and resetReferences both
     * null it, so the next call loads it again.
     */
    public static void loadArmyTruck() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Explosive mine skeleton at explosiveMineScale. loadScales reads that scale, but unlike most
     * scales resetReferences does not zero it.
     */
    public static void loadExplosiveMine() {
        if (explosiveMineSkeleton == null) {
            explosiveMineSkeleton = new SkeletonResources("Images/GameObjects/explosiveMine", explosiveMineScale);
        }
    }

    /**
     * Loads the fruit animation sheet once from a bare relative file name.
     */
    public static void loadFruitAnim() {
        if (fruitAnimBitmap == null) {
            fruitAnimBitmap = new Bitmap("fruitAnim.png");
        }
    }

    /**
     * Copies the reference held in Game.titleFont, so it only has the intended effect once that
     * font exists. Called earlier, it stores whatever Game.titleFont holds at that moment,
     * possibly null.
     */
    public static void loadGameFont() {
        gameFont = Game.titleFont;
    }

    /**
     * Loads what a gameplay session needs at world scale. First comes the enemy laser texture,
     * which is stored in EnemyCustomAnim.laserBitmap and wrapped in the same statement. Then come
     * the congrats bitmap, bullets, VFX, light, custom bullets, fruit bomb, targeted laser, drone
     * booster and screen doors. The bullet, VFX and drone loaders read bulletsScale, vfxScale and
     * playerDroneScale, so loadScales must run first; the false arguments pick vfxScale over
     * vfxScaleGUI. The laser bitmap, congrats bitmap and enemy bullets skeleton are rebuilt on
     * every call.
     */
    public static void loadGameplayResources() {
        (EnemyCustomAnim.laserBitmap = new Bitmap("laser.png")).setWrap(1, 1);
        congratsBitmap = new Bitmap("Images/GameObjects/PowerUp/congrats.png");
        loadEnemyBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadLight();
        loadCustomBullet();
        loadFruitBomb();
        loadTargettedLaser();
        loadDroneBooster();
        loadScreenDoors();
    }

    /**
     * Loads the four golden egg bar layers with no null check, so each call builds four new
     * bitmaps and overwrites the fields. disposeAll disposes and nulls all four.
     */
    public static void loadGoldenEggBar() {
        goldenEggBar = new Bitmap("Images/GameObjects/QuickTimeEvent/goldenEggBar/bar.png");
        goldenEggFrame = new Bitmap("Images/GameObjects/QuickTimeEvent/goldenEggBar/frame.png");
        goldenEggFill = new Bitmap("Images/GameObjects/QuickTimeEvent/goldenEggBar/fill.png");
        goldenEggSideFill = new Bitmap("Images/GameObjects/QuickTimeEvent/goldenEggBar/sideFill.png");
    }

    /**
     * Loads the player info HUD: the HUD font into Game.hudFont, the header, life, pause and
     * diamond bitmaps, and the HUD skeleton at a fixed 0.22 scale. Nothing here is guarded, so
     * each call reloads everything. A font IOException is printed, the rest still loads, and
     * Game.hudFont keeps its previous value.
     */
    public static void loadPlayerInfoHud() {
        try {
            Game.hudFont = new GameFont("Images/GUI/GamePlayView/HUD/playerInfo/font/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        fruitBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/fruit.png");
        headerBaseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/headerBase.png");
        headerExtensionBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/headerExtention.png");
        halfCircleBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/half_circle.png");
        loadPlayerInfoExtras();
        lifeBoardBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/lifeBoard.png");
        pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/pause.png");
        diamondBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/playerInfo/diamond.png");
        playerInfoSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/playerInfo/skeleton_addu_hud", 0.22F);
    }

    /**
     * Loads the white font once, with atlas packing turned off. resetPacking runs after the try,
     * so packing is restored both when the font loads and when it throws IOException, which is
     * only printed.
     */
    public static void loadWhiteFont() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont == null) {
                whiteFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap.resetPacking();
    }

    /**
     * healthBarFrame guards all eleven health bar bitmaps, including the four HUD bar layers, so
     * they are loaded as one set.
     */
    public static void loadHealthBar() {
        if (healthBarFrame == null) {
            healthBarFrame = new Bitmap("Images/GUI/HealthBar/framebg.png");
            healthBarFill = new Bitmap("Images/GUI/HealthBar/fill.png");
            healthBarHpFrame = new Bitmap("Images/GUI/HealthBar/hpbarframe.png");
            bossIconBitmap = new Bitmap("Images/GUI/HealthBar/bossIcon.png");
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
            hudHpBarBack = new Bitmap("Images/GUI/HealthBar/HUD/back.png");
            hudHpBarFill = new Bitmap("Images/GUI/HealthBar/HUD/fill.png");
            hudHpBarFrame = new Bitmap("Images/GUI/HealthBar/HUD/frame.png");
            hudHpBarTop = new Bitmap("Images/GUI/HealthBar/HUD/top.png");
        }
    }

    /** Fallback skeletons of custom VFX entities whose map entry names no skeleton. */
    public static void loadCustomVFX() {
        if (customVFXResources == null) {
            customVFXResources = new SkeletonResources("Images/GameObjects/CustomVFX/", vfxScale);
        }
        // Each custom VFX skeleton has its own null check, so one can be rebuilt without the
        // other. Both use vfxScale, which loadScales sets from the "vfxScale" key.
        if (additiveCustomVFXResources == null) {
            additiveCustomVFXResources = new SkeletonResources("Images/GameObjects/CustomVFX/additive/", vfxScale);
        }
    }

    /**
     * Fire VFX skeleton at vfxScale. It is loaded once and stays until disposeAll frees it.
     */
    public static void loadFireVFX() {
        if (fireVFXResources == null) {
            fireVFXResources = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
    }

    /**
     * Plus icon, loaded once. disposeAll disposes it and resetReferences nulls it, and after
     * either one the next call loads it again.
     */
    public static void loadPlusIcon() {
        if (plusIcon == null) {
            plusIcon = new Bitmap("Images\\GUI\\GamePlayView\\HUD\\plus.png");
        }
    }

    /**
     * Loads the heavy drone skeleton at playerDroneScale, which comes from the "playerDrone" key
     * in the scale config. On every call it also makes sure the shared drone icon is loaded.
     */
    public static void loadHeavyDrone() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
        loadDroneIcon();
    }

    /**
     * Hurt animation skeleton at a fixed scale of 1.0, independent of loadScales.
     */
    public static void loadHurtAnims() {
        if (hurtAnimSkeleton == null) {
            hurtAnimSkeleton = new SkeletonResources("Images/hurtAnims/", 1.0F);
        }
    }

    public static void loadPlayerInfoExtras() {
    }

    /**
     * Builds one FrameAnimation per image found under Images/lasers/animated, using an extracted
     * asset-bundle copy of that folder when one exists. listPngFiles is called with alternatePath
     * true, so each listed path keeps its extension, and the map key is the text after its last
     * slash. The frame speed comes from laserAnimSpeeds.csv under that key, or 150 when the key is
     * absent. Because the map is created before the loop, the method does not run again, even if
     * some entries failed, until disposeAll nulls the map.
     */
    public static void loadLaserAnimations() {
        if (laserAnimations == null) {
            laserAnimations = new DictionaryKeyValue<>();
            DictionaryKeyValue animSpeeds = LoadResources.loadKeyValueFile("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList list = new ArrayList<>();
            listPngFiles("Images/lasers/animated", list, true);
            for (int i = 0; i < list.size(); i++) {
                FrameAnimation animation = new FrameAnimation(null);
                // An IOException from one path is printed and skips only that path; the loop
                // carries on with the remaining images.
                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames((String) list.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // Example: "Images/lasers/animated/red/red.png" splits on "/" into five parts,
                    // and parts[4], "red.png", becomes both the csv lookup key and the map key. A
                    // csv value that is not an integer makes Integer.parseInt throw
                    // NumberFormatException, which the IOException handler does not catch.
                    String[] parts = ((String) list.get(i)).split("/");
                    // frame duration from the csv, keyed by the animation folder name
                    animation.addAnimation(frames,
                            animSpeeds.get(parts[parts.length - 1]) != null ? Integer.parseInt((String) animSpeeds.get(parts[parts.length - 1]))
                            : 150);
                    laserAnimations.put(parts[parts.length - 1], animation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * laserNodeBitmap guards both the node bitmap and the beam frames, and both are loaded while
     * atlas packing is switched off.
     */
    public static void loadLaserBeam() {
        try {
            if (laserNodeBitmap == null) {
                Bitmap.setPacking(Bitmap.Packing.NONE);
                laserNodeBitmap = new Bitmap("Images/GameObjects/laserNode/laser.png");
                laserBeamFrames = SpriteFrame.loadFrames("Images/GameObjects/laserNode/laserBeam/laser");
                Bitmap.resetPacking();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Laser node skeleton at laserNodeScale, set by loadScales from the "laserNodeScale" key.
     * disposeAll frees it.
     */
    public static void loadLaserNode() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SkeletonResources("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * Builds the level clear, transition and game over skeletons on every call, replacing the
     * fields, while the rate-us bitmaps and the victory stars load only once.
     */
    public static void loadLevelClearScreen() {
        // The current level picks the variant. A level whose startingPowerUp is non-null gets the
        // withBoosters folder at 0.8 scale; any other level gets the plain folder at 1.0.
        if (LevelInfo.getCurrentLevel().startingPowerUp != null) {
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/withBoosters/", 0.8F);
        } else {
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1.0F);
        }
        levelClearTransitionSkeleton = new SkeletonResources("Images/GUI/levelClearTransition_skeleton/", 1.0F);
        gameOverSkeleton = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0F);
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        // submitBitmap also guards its pressed twin, so the two are loaded together.
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
        if (victoryStarsSkeleton == null) {
            victoryStarsSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/victoryStars/", 1.0F);
        }
    }

    /**
     * Level select skeleton and its pallette skeleton, each guarded separately and each at a fixed
     * scale, 0.68 and 0.36.
     */
    public static void loadLevelSelect() {
        if (levelSelectSkeleton == null) {
            levelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 0.68F);
        }
        if (palletteSkeleton == null) {
            palletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 0.36F);
        }
    }

    /**
     * mgDroneSkeleton also guards the alternate MG drone skeleton, so both load together at
     * playerDroneScale. The drone icon check runs on every call.
     */
    public static void loadMgDrone() {
        if (mgDroneSkeleton == null) {
            mgDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            mgDroneAlternateSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
        loadDroneIcon();
    }

    /**
     * Marker missile skeleton at a fixed 1.0 scale; disposeAll and resetReferences both null it.
     */
    public static void loadMarkerMissile() {
        if (markerMissileSkeleton == null) {
            markerMissileSkeleton = new SkeletonResources("Images/GameObjects/markerMissile", 1.0F);
        }
    }

    public static void loadMeleeWeapons() {
        if (meleeWeaponsSkeleton == null) {
            meleeWeaponsSkeleton = new SkeletonResources("Images/GameObjects/MeleeWeapons", meleeWeaponsScale);
        }
    }

    /**
     * Reads the notification scale from scaleConfig under "notification", defaulting to "1".
     * scaleConfig must therefore be non-null when this first runs, as it is after loadScales or
     * resetReferences but not after disposeAll.
     */
    public static void loadNotification() {
        if (notificationSkeleton == null) {
            notificationSkeleton = new SkeletonResources("Images/GUI/notification", Float.parseFloat((String) scaleConfig.getOrDefault("notification", "1")));
        }
    }

    public static void loadParachute() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * Frees the resources this class caches, each only when its field is non-null: bitmaps and
     * skeletons through dispose, frame arrays through SpriteFrame.disposeFrames, and water and
     * laser entries through deallocate. It then nulls each field so the matching loader rebuilds
     * it. It also clears scaleConfig, Parachute.texture and the confetti generator instance, and
     * runs disposeJoystick. After this call, loadScales has to run again before any loader that
     * reads a scale or scaleConfig.
     */
    public static void disposeAll() {
        if (cloudSyncButtonsSkeleton != null)
            cloudSyncButtonsSkeleton.dispose();
        cloudSyncButtonsSkeleton = null;

        if (cloudSyncSkeleton != null)
            cloudSyncSkeleton.dispose();
        cloudSyncSkeleton = null;

        if (controlsBackBitmap != null)
            controlsBackBitmap.dispose();
        controlsBackBitmap = null;

        if (controlsBackPressedBitmap != null)
            controlsBackPressedBitmap.dispose();
        controlsBackPressedBitmap = null;

        if (cachedBitmap4 != null)
            cachedBitmap4.dispose();
        cachedBitmap4 = null;

        if (resetBitmap != null)
            resetBitmap.dispose();
        resetBitmap = null;


        if (resetPressedBitmap != null)
            resetPressedBitmap.dispose();
        resetPressedBitmap = null;

        // Every cached frame array is disposed before the map goes away; getFrames creates a new
        // map on its next call.
        if (frameCache != null) {
            Object[] frameCacheKeys = frameCache.getAllKeys();
            for (int i = 0; i < frameCacheKeys.length; i++) {
                SpriteFrame.disposeFrames((SpriteFrame[]) frameCache.get((String) frameCacheKeys[i]));
            }
            frameCache = null;
        }

        if (fruitFrameCache != null) {
            Object[] frameCacheKeys = fruitFrameCache.getAllKeys();
            for (int i = 0; i < frameCacheKeys.length; i++) {
                SpriteFrame.disposeFrames((SpriteFrame[]) fruitFrameCache.get((String) frameCacheKeys[i]));
            }
            fruitFrameCache = null;
        }

        // Each water entry frees its own bitmaps through deallocate. The map is nulled afterwards,
        // whether or not it existed.
        if (waterResources != null) {
            Object[] frameCacheKeys = waterResources.getAllKeys();
            for (int i = 0; i < frameCacheKeys.length; i++) {
                ((WaterResourceData) waterResources.get((String) frameCacheKeys[i])).deallocate();
            }
        }
        waterResources = null;

        timedOutFont = null;
        if (levelClearTransitionSkeleton != null)
            levelClearTransitionSkeleton.dispose();
        levelClearTransitionSkeleton = null;
        digitalTimerSkeleton = null;
        fruitAnimBitmap = null;
        cachedSkeleton106 = null;
        cachedSkeleton4 = null;
        if (checkpointSkeleton != null)
            checkpointSkeleton.dispose();
        checkpointSkeleton = null;

        if (shopPackSkeleton != null) {
            shopPackSkeleton.dispose();
            shopPackSkeleton = null;
        }
        // loadConfetti loads the three burst confetti sequences together, but here each one is
        // checked and freed on its own.
        if (BitmapCacher.burstConfettiFrames1 != null) {
            SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames1);
        }
        burstConfettiFrames1 = null;
        if (BitmapCacher.burstConfettiFrames2 != null) {
            SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames2);
        }
        burstConfettiFrames2 = null;

        if (BitmapCacher.burstConfettiFrames3 != null) {
            SpriteFrame.disposeFrames(BitmapCacher.burstConfettiFrames3);
        }
        burstConfettiFrames3 = null;

        // Resets BurstingConfettiGenerator's instance in the same pass that frees the burst
        // confetti frames.
        BurstingConfettiGenerator.resetInstance();

        if (BitmapCacher.vineJungleBitmap != null) {
            BitmapCacher.vineJungleBitmap.dispose();
        }
        vineJungleBitmap = null;

        if (BitmapCacher.vineSnowBitmap != null) {
            BitmapCacher.vineSnowBitmap.dispose();
        }
        vineSnowBitmap = null;

        if (BitmapCacher.vineLavaBitmap != null) {
            BitmapCacher.vineLavaBitmap.dispose();
        }
        vineLavaBitmap = null;

        if (playerGuiSkeleton != null)
            playerGuiSkeleton.dispose();
        playerGuiSkeleton = null;

        if (fruitBitmap != null)
            fruitBitmap.dispose();
        fruitBitmap = null;

        if (headerBaseBitmap != null)
            headerBaseBitmap.dispose();
        headerBaseBitmap = null;

        if (headerExtensionBitmap != null)
            headerExtensionBitmap.dispose();
        headerExtensionBitmap = null;

        if (playerInfoSkeleton != null)
            playerInfoSkeleton.dispose();
        playerInfoSkeleton = null;

        if (lifeBoardBitmap != null)
            lifeBoardBitmap.dispose();
        lifeBoardBitmap = null;


        if (pauseBitmap != null)
            pauseBitmap.dispose();
        pauseBitmap = null;

        if (diamondBitmap != null)
            diamondBitmap.dispose();
        diamondBitmap = null;

        if (halfCircleBitmap != null)
            halfCircleBitmap.dispose();
        halfCircleBitmap = null;

        if (quickTimeEventSkeleton != null)
            quickTimeEventSkeleton.dispose();
        quickTimeEventSkeleton = null;

        if (shopScreenSkeleton != null) {
            shopScreenSkeleton.dispose();
            shopScreenSkeleton = null;
        }

        if (upgradeArrowSkeleton != null) {
            upgradeArrowSkeleton.dispose();
            upgradeArrowSkeleton = null;
        }

        if (BitmapCacher.levelClearSkeleton != null)
            BitmapCacher.levelClearSkeleton.dispose();
        BitmapCacher.levelClearSkeleton = null;

        if (BitmapCacher.levelClearTransitionSkeleton != null)
            BitmapCacher.levelClearTransitionSkeleton.dispose();
        BitmapCacher.levelClearTransitionSkeleton = null;


        if (BitmapCacher.gameOverSkeleton != null)
            BitmapCacher.gameOverSkeleton.dispose();
        BitmapCacher.gameOverSkeleton = null;

        if (laserNodeBitmap != null)
            laserNodeBitmap.dispose();
        laserNodeBitmap = null;

        if (abilitiesInfoPanelSkeleton != null)
            abilitiesInfoPanelSkeleton.dispose();
        abilitiesInfoPanelSkeleton = null;

        if (priceButtonBitmap != null)
            priceButtonBitmap.dispose();
        priceButtonBitmap = null;

        if (priceButtonPressedBitmap != null)
            priceButtonPressedBitmap.dispose();
        priceButtonPressedBitmap = null;

        if (tutorialFingerSkeleton != null)
            tutorialFingerSkeleton.dispose();
        tutorialFingerSkeleton = null;

        if (levelSelectSkeleton != null)
            levelSelectSkeleton.dispose();
        levelSelectSkeleton = null;

        if (palletteSkeleton != null)
            palletteSkeleton.dispose();
        palletteSkeleton = null;

        if (confettiFrames != null) {
            for (int i = 0; i < confettiFrames.size(); i++) {
                SpriteFrame[] frames = (SpriteFrame[]) confettiFrames.get(i);
                if (frames != null) {
                    SpriteFrame.disposeFrames(frames);
                }
            }
        }
        confettiFrames = null;

        if (abilitiesSelectorSkeleton != null)
            abilitiesSelectorSkeleton.dispose();
        abilitiesSelectorSkeleton = null;

        if (plusIcon != null)
            plusIcon.dispose();
        plusIcon = null;

        // magnetFrames is the only guard for all five collectible frame sets here, so they are
        // disposed together only when magnetFrames is non-null.
        if (magnetFrames != null) {
            SpriteFrame.disposeFrames(magnetFrames);
            SpriteFrame.disposeFrames(bananaBunchFrames);
            SpriteFrame.disposeFrames(gemBunchFrames);
            SpriteFrame.disposeFrames(healthFrames);
            SpriteFrame.disposeFrames(gemFrames);

        }

        healthFrames = null;
        gemFrames = null;
        gemBunchFrames = null;
        bananaBunchFrames = null;
        magnetFrames = null;

        if (notificationSkeleton != null)
            notificationSkeleton.dispose();
        notificationSkeleton = null;

        if (markerMissileSkeleton != null)
            markerMissileSkeleton.dispose();
        markerMissileSkeleton = null;

        // Clears the texture reference kept on Parachute as part of the same teardown.
        Parachute.texture = null;
        // disposeJoystick frees and nulls the sixteen controller bitmaps as one group.
        disposeJoystick();
        if (abilityPowerUpsSkeleton != null)
            abilityPowerUpsSkeleton.dispose();
        abilityPowerUpsSkeleton = null;

        if (cachedSkeleton26 != null)
            cachedSkeleton26.dispose();
        cachedSkeleton26 = null;

        if (shootAnimsSkeleton != null)
            shootAnimsSkeleton.dispose();
        shootAnimsSkeleton = null;
        if (hurtAnimSkeleton != null)
            hurtAnimSkeleton.dispose();
        hurtAnimSkeleton = null;
        if (cachedBitmap7 != null) {
            cachedBitmap7.dispose();
            cachedBitmap7 = null;
        }
        if (cachedBitmap6 != null) {
            cachedBitmap6.dispose();
            cachedBitmap6 = null;
        }
        if (cachedBitmap6 != null) {
            cachedBitmap6.dispose();
            cachedBitmap6 = null;
        }
        if (cachedBitmap8 != null) {
            cachedBitmap8.dispose();
            cachedBitmap8 = null;
        }
        if (cachedBitmap18 != null) {
            cachedBitmap18.dispose();
            cachedBitmap18 = null;
        }
        if (cachedBitmap12 != null) {
            cachedBitmap12.dispose();
            cachedBitmap12 = null;
        }
        if (cachedBitmap15 != null) {
            cachedBitmap15.dispose();
            cachedBitmap15 = null;
        }
        if (cachedBitmap25 != null) {
            cachedBitmap25.dispose();
            cachedBitmap25 = null;
        }
        if (cachedBitmap21 != null) {
            cachedBitmap21.dispose();
            cachedBitmap21 = null;
        }
        if (cachedBitmap23 != null) {
            cachedBitmap23.dispose();
            cachedBitmap23 = null;
        }
        if (cachedBitmap10 != null) {
            cachedBitmap10.dispose();
            cachedBitmap10 = null;
        }
        if (laserBeamFrames != null)
            SpriteFrame.disposeFrames(laserBeamFrames);
        laserBeamFrames = null;

        if (cachedFrames8 != null) {
            SpriteFrame.disposeFrames(cachedFrames8);
        }
        cachedFrames8 = null;

        if (cachedFrames1 != null) {
            SpriteFrame.disposeFrames(cachedFrames1);
        }
        cachedFrames1 = null;

        if (cachedFrames2 != null) {
            SpriteFrame.disposeFrames(cachedFrames2);
        }
        cachedFrames2 = null;

        if (cachedFrames3 != null) {
            SpriteFrame.disposeFrames(cachedFrames3);
        }
        cachedFrames3 = null;

        if (cachedFrames11 != null) {
            Disposal.disposeFrames(cachedFrames11);
        }
        cachedFrames11 = null;

        if (cachedFrames10 != null) {
            Disposal.disposeFrames(cachedFrames10);
        }
        cachedFrames10 = null;

        if (cachedFrames4 != null) {
            SpriteFrame.disposeFrames(cachedFrames4);
        }
        cachedFrames4 = null;

        if (cachedFrames5 != null) {
            SpriteFrame.disposeFrames(cachedFrames5);
        }
        cachedFrames5 = null;

        if (cachedFrames6 != null) {
            SpriteFrame.disposeFrames(cachedFrames6);
        }
        cachedFrames6 = null;

        if (cachedFrames7 != null) {
            SpriteFrame.disposeFrames(cachedFrames7);
        }
        cachedFrames7 = null;

        if (playerSkeleton != null)
            playerSkeleton.dispose();
        playerSkeleton = null;

        if (cachedSkeleton22 != null)
            cachedSkeleton22.dispose();
        cachedSkeleton22 = null;

        if (cachedSkeleton24 != null)
            cachedSkeleton24.dispose();
        cachedSkeleton24 = null;

        if (cachedSkeleton27 != null)
            cachedSkeleton27.dispose();
        cachedSkeleton27 = null;

        if (cachedSkeleton29 != null)
            cachedSkeleton29.dispose();
        cachedSkeleton29 = null;

        if (cachedSkeleton31 != null)
            cachedSkeleton31.dispose();
        cachedSkeleton31 = null;

        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;

        if (cachedSkeleton33 != null)
            cachedSkeleton33.dispose();
        cachedSkeleton33 = null;

        if (cachedSkeleton35 != null)
            cachedSkeleton35.dispose();
        cachedSkeleton35 = null;

        if (cachedSkeleton37 != null)
            cachedSkeleton37.dispose();
        cachedSkeleton37 = null;

        if (cachedSkeleton39 != null)
            cachedSkeleton39.dispose();
        cachedSkeleton39 = null;

        if (cachedSkeleton41 != null)
            cachedSkeleton41.dispose();
        cachedSkeleton41 = null;

        if (cachedSkeleton42 != null)
            cachedSkeleton42.dispose();
        cachedSkeleton42 = null;

        if (cachedSkeleton43 != null)
            cachedSkeleton43.dispose();
        cachedSkeleton43 = null;

        if (cachedSkeleton44 != null)
            cachedSkeleton44.dispose();
        cachedSkeleton44 = null;

        if (cachedSkeleton45 != null)
            cachedSkeleton45.dispose();
        cachedSkeleton45 = null;

        if (cachedSkeleton46 != null)
            cachedSkeleton46.dispose();
        cachedSkeleton46 = null;

        if (cachedSkeleton47 != null)
            cachedSkeleton47.dispose();
        cachedSkeleton47 = null;

        if (cachedSkeleton48 != null)
            cachedSkeleton48.dispose();
        cachedSkeleton48 = null;

        if (cachedSkeleton49 != null)
            cachedSkeleton49.dispose();
        cachedSkeleton49 = null;

        if (cachedSkeleton50 != null)
            cachedSkeleton50.dispose();
        cachedSkeleton50 = null;

        if (cachedSkeleton52 != null)
            cachedSkeleton52.dispose();
        cachedSkeleton52 = null;

        if (cachedSkeleton54 != null)
            cachedSkeleton54.dispose();
        cachedSkeleton54 = null;

        if (cachedSkeleton56 != null)
            cachedSkeleton56.dispose();
        cachedSkeleton56 = null;

        if (cachedSkeleton58 != null)
            cachedSkeleton58.dispose();
        cachedSkeleton58 = null;

        if (cachedSkeleton60 != null)
            cachedSkeleton60.dispose();
        cachedSkeleton60 = null;

        if (cachedSkeleton62 != null)
            cachedSkeleton62.dispose();
        cachedSkeleton62 = null;

        if (cachedSkeleton64 != null)
            cachedSkeleton64.dispose();
        cachedSkeleton64 = null;

        if (cachedSkeleton66 != null)
            cachedSkeleton66.dispose();
        cachedSkeleton66 = null;

        if (cachedSkeleton68 != null)
            cachedSkeleton68.dispose();
        cachedSkeleton68 = null;

        if (cachedSkeleton70 != null)
            cachedSkeleton70.dispose();
        cachedSkeleton70 = null;

        if (cachedSkeleton72 != null)
            cachedSkeleton72.dispose();
        cachedSkeleton72 = null;

        if (cachedSkeleton74 != null)
            cachedSkeleton74.dispose();
        cachedSkeleton74 = null;

        if (cachedSkeleton76 != null)
            cachedSkeleton76.dispose();
        cachedSkeleton76 = null;

        if (cachedSkeleton79 != null)
            cachedSkeleton79.dispose();
        cachedSkeleton79 = null;

        if (cachedSkeleton82 != null)
            cachedSkeleton82.dispose();
        cachedSkeleton82 = null;

        if (cachedSkeleton85 != null)
            cachedSkeleton85.dispose();
        cachedSkeleton85 = null;

        if (cachedSkeleton88 != null)
            cachedSkeleton88.dispose();
        cachedSkeleton88 = null;

        if (enemyBulletsSkeleton != null)
            enemyBulletsSkeleton.dispose();
        enemyBulletsSkeleton = null;

        if (cachedSkeleton92 != null)
            cachedSkeleton92.dispose();
        cachedSkeleton92 = null;

        if (cachedSkeleton95 != null)
            cachedSkeleton95.dispose();
        cachedSkeleton95 = null;

        if (cachedSkeleton98 != null)
            cachedSkeleton98.dispose();
        cachedSkeleton98 = null;

        if (additiveVfxSkeleton != null)
            additiveVfxSkeleton.dispose();
        additiveVfxSkeleton = null;

        if (vfxSkeleton != null)
            vfxSkeleton.dispose();
        vfxSkeleton = null;

        if (customVFXResources != null)
            customVFXResources.dispose();
        customVFXResources = null;

        if (additiveCustomVFXResources != null)
            additiveCustomVFXResources.dispose();
        additiveCustomVFXResources = null;

        if (fireVFXResources != null)
            fireVFXResources.dispose();
        fireVFXResources = null;

        if (trailVfxSkeleton != null)
            trailVfxSkeleton.dispose();
        trailVfxSkeleton = null;

        if (cachedSkeleton1 != null)
            cachedSkeleton1.dispose();
        cachedSkeleton1 = null;

        if (cachedSkeleton5 != null)
            cachedSkeleton5.dispose();
        cachedSkeleton5 = null;

        if (warningScreenSkeleton != null)
            warningScreenSkeleton.dispose();
        warningScreenSkeleton = null;

        if (redScreenSkeleton != null)
            redScreenSkeleton.dispose();
        redScreenSkeleton = null;

        if (powerUpSkeleton != null)
            powerUpSkeleton.dispose();
        powerUpSkeleton = null;

        if (cachedSkeleton10 != null)
            cachedSkeleton10.dispose();
        cachedSkeleton10 = null;

        if (cachedSkeleton12 != null)
            cachedSkeleton12.dispose();
        cachedSkeleton12 = null;

        if (cachedSkeleton14 != null)
            cachedSkeleton14.dispose();
        cachedSkeleton14 = null;

        if (cachedSkeleton18 != null)
            cachedSkeleton18.dispose();
        cachedSkeleton18 = null;

        if (cachedSkeleton16 != null)
            cachedSkeleton16.dispose();
        cachedSkeleton16 = null;

        if (cachedSkeleton96 != null)
            cachedSkeleton96.dispose();
        cachedSkeleton96 = null;

        if (cachedSkeleton20 != null)
            cachedSkeleton20.dispose();
        cachedSkeleton20 = null;

        if (cachedSkeleton23 != null)
            cachedSkeleton23.dispose();
        cachedSkeleton23 = null;

        if (cachedSkeleton25 != null)
            cachedSkeleton25.dispose();
        cachedSkeleton25 = null;

        if (cachedSkeleton28 != null)
            cachedSkeleton28.dispose();
        cachedSkeleton28 = null;

        if (cachedSkeleton30 != null)
            cachedSkeleton30.dispose();
        cachedSkeleton30 = null;

        if (cachedSkeleton32 != null)
            cachedSkeleton32.dispose();
        cachedSkeleton32 = null;

        if (cachedSkeleton34 != null)
            cachedSkeleton34.dispose();
        cachedSkeleton34 = null;

        if (cachedSkeleton36 != null)
            cachedSkeleton36.dispose();
        cachedSkeleton36 = null;

        if (cachedSkeleton38 != null)
            cachedSkeleton38.dispose();
        cachedSkeleton38 = null;

        if (cachedSkeleton40 != null)
            cachedSkeleton40.dispose();
        cachedSkeleton40 = null;

        if (cachedBitmap13 != null)
            cachedBitmap13.dispose();
        cachedBitmap13 = null;

        if (cachedBitmap16 != null)
            cachedBitmap16.dispose();
        cachedBitmap16 = null;

        if (cachedBitmap19 != null)
            cachedBitmap19.dispose();
        cachedBitmap19 = null;

        if (cachedBitmap22 != null)
            cachedBitmap22.dispose();
        cachedBitmap22 = null;

        if (cachedBitmap24 != null)
            cachedBitmap24.dispose();
        cachedBitmap24 = null;

        if (heavyDroneSkeleton != null)
            heavyDroneSkeleton.dispose();
        heavyDroneSkeleton = null;

        if (chaserDroneSkeleton != null)
            chaserDroneSkeleton.dispose();
        chaserDroneSkeleton = null;

        if (mgDroneSkeleton != null)
            mgDroneSkeleton.dispose();
        mgDroneSkeleton = null;

        if (mgDroneAlternateSkeleton != null)
            mgDroneAlternateSkeleton.dispose();
        mgDroneAlternateSkeleton = null;

        if (cachedSkeleton51 != null)
            cachedSkeleton51.dispose();
        cachedSkeleton51 = null;

        if (cachedSkeleton53 != null)
            cachedSkeleton53.dispose();
        cachedSkeleton53 = null;

        if (cachedSkeleton55 != null)
            cachedSkeleton55.dispose();
        cachedSkeleton55 = null;

        if (cachedSkeleton57 != null)
            cachedSkeleton57.dispose();
        cachedSkeleton57 = null;

        if (cachedSkeleton59 != null)
            cachedSkeleton59.dispose();
        cachedSkeleton59 = null;

        if (cachedSkeleton61 != null)
            cachedSkeleton61.dispose();
        cachedSkeleton61 = null;

        if (cachedSkeleton63 != null)
            cachedSkeleton63.dispose();
        cachedSkeleton63 = null;

        if (cachedSkeleton65 != null)
            cachedSkeleton65.dispose();
        cachedSkeleton65 = null;

        if (cachedSkeleton67 != null)
            cachedSkeleton67.dispose();
        cachedSkeleton67 = null;

        if (cachedSkeleton69 != null)
            cachedSkeleton69.dispose();
        cachedSkeleton69 = null;

        if (cachedSkeleton71 != null)
            cachedSkeleton71.dispose();
        cachedSkeleton71 = null;

        if (cachedSkeleton73 != null)
            cachedSkeleton73.dispose();
        cachedSkeleton73 = null;

        if (cachedSkeleton75 != null)
            cachedSkeleton75.dispose();
        cachedSkeleton75 = null;

        if (cachedSkeleton77 != null)
            cachedSkeleton77.dispose();
        cachedSkeleton77 = null;

        if (cachedSkeleton80 != null)
            cachedSkeleton80.dispose();
        cachedSkeleton80 = null;

        if (cachedSkeleton83 != null)
            cachedSkeleton83.dispose();
        cachedSkeleton83 = null;

        if (cachedSkeleton86 != null)
            cachedSkeleton86.dispose();
        cachedSkeleton86 = null;

        if (laserNodeSkeleton != null)
            laserNodeSkeleton.dispose();
        laserNodeSkeleton = null;

        if (cachedSkeleton90 != null)
            cachedSkeleton90.dispose();
        cachedSkeleton90 = null;

        if (cachedSkeleton93 != null)
            cachedSkeleton93.dispose();
        cachedSkeleton93 = null;

        if (cachedBitmap60 != null)
            cachedBitmap60.dispose();
        cachedBitmap60 = null;

        if (cachedBitmap62 != null)
            cachedBitmap62.dispose();
        cachedBitmap62 = null;

        if (parachuteSkeleton != null)
            parachuteSkeleton.dispose();
        parachuteSkeleton = null;

        if (cachedSkeleton104 != null)
            cachedSkeleton104.dispose();
        cachedSkeleton104 = null;

        if (cachedSkeleton2 != null)
            cachedSkeleton2.dispose();
        cachedSkeleton2 = null;

        if (cachedSkeleton6 != null)
            cachedSkeleton6.dispose();
        cachedSkeleton6 = null;

        if (cachedSkeleton8 != null)
            cachedSkeleton8.dispose();
        cachedSkeleton8 = null;

        // From here on scaleConfig is null, so the loaders that call getOrDefault on it need
        // loadScales to run first.
        scaleConfig = null;

        if (armyTruckSkeleton != null)
            armyTruckSkeleton.dispose();
        armyTruckSkeleton = null;
        if (directionSkeleton != null)
            directionSkeleton.dispose();
        directionSkeleton = null;

        if (cachedBitmap42 != null)
            cachedBitmap42.dispose();
        cachedBitmap42 = null;

        if (cachedBitmap44 != null)
            cachedBitmap44.dispose();
        cachedBitmap44 = null;

        if (cachedBitmap46 != null)
            cachedBitmap46.dispose();
        cachedBitmap46 = null;

        if (cachedBitmap48 != null)
            cachedBitmap48.dispose();
        cachedBitmap48 = null;

        if (cachedBitmap50 != null)
            cachedBitmap50.dispose();
        cachedBitmap50 = null;

        if (cachedBitmap51 != null)
            cachedBitmap51.dispose();
        cachedBitmap51 = null;

        if (cachedBitmap53 != null)
            cachedBitmap53.dispose();
        cachedBitmap53 = null;

        if (cachedBitmap54 != null)
            cachedBitmap54.dispose();
        cachedBitmap54 = null;

        if (cachedBitmap56 != null)
            cachedBitmap56.dispose();
        cachedBitmap56 = null;

        if (cachedBitmap61 != null)
            cachedBitmap61.dispose();
        cachedBitmap61 = null;

        if (cachedSkeleton100 != null)
            cachedSkeleton100.dispose();
        cachedSkeleton100 = null;

        if (cachedBitmap63 != null)
            cachedBitmap63.dispose();
        cachedBitmap63 = null;

        if (whiteFont != null)
            whiteFont.dispose();
        whiteFont = null;

        if (shakeSkeleton != null)
            shakeSkeleton.dispose();
        shakeSkeleton = null;

        if (cachedSkeleton78 != null)
            cachedSkeleton78.dispose();
        cachedSkeleton78 = null;

        if (cachedSkeleton81 != null)
            cachedSkeleton81.dispose();
        cachedSkeleton81 = null;

        if (cachedSkeleton84 != null)
            cachedSkeleton84.dispose();
        cachedSkeleton84 = null;

        if (cachedSkeleton87 != null)
            cachedSkeleton87.dispose();
        cachedSkeleton87 = null;

        if (cachedSkeleton89 != null)
            cachedSkeleton89.dispose();
        cachedSkeleton89 = null;

        if (cachedSkeleton91 != null)
            cachedSkeleton91.dispose();
        cachedSkeleton91 = null;

        if (cachedSkeleton94 != null)
            cachedSkeleton94.dispose();
        cachedSkeleton94 = null;

        if (cachedSkeleton97 != null)
            cachedSkeleton97.dispose();
        cachedSkeleton97 = null;

        if (cachedSkeleton99 != null)
            cachedSkeleton99.dispose();
        cachedSkeleton99 = null;

        if (cachedSkeleton101 != null)
            cachedSkeleton101.dispose();
        cachedSkeleton101 = null;

        if (cachedSkeleton103 != null)
            cachedSkeleton103.dispose();
        cachedSkeleton103 = null;

        if (cachedSkeleton105 != null)
            cachedSkeleton105.dispose();
        cachedSkeleton105 = null;

        if (cachedSkeleton3 != null)
            cachedSkeleton3.dispose();
        cachedSkeleton3 = null;

        if (cachedSkeleton7 != null)
            cachedSkeleton7.dispose();
        cachedSkeleton7 = null;

        if (cachedSkeleton9 != null)
            cachedSkeleton9.dispose();
        cachedSkeleton9 = null;

        if (cachedSkeleton11 != null)
            cachedSkeleton11.dispose();
        cachedSkeleton11 = null;

        if (cachedSkeleton13 != null)
            cachedSkeleton13.dispose();
        cachedSkeleton13 = null;

        if (cachedSkeleton15 != null)
            cachedSkeleton15.dispose();
        cachedSkeleton15 = null;

        if (cachedSkeleton17 != null)
            cachedSkeleton17.dispose();
        cachedSkeleton17 = null;

        if (cachedSkeleton19 != null)
            cachedSkeleton19.dispose();
        cachedSkeleton19 = null;

        if (cachedSkeleton102 != null)
            cachedSkeleton102.dispose();
        cachedSkeleton102 = null;

        if (cachedBitmap1 != null)
            cachedBitmap1.dispose();
        cachedBitmap1 = null;

        if (cachedBitmap2 != null)
            cachedBitmap2.dispose();
        cachedBitmap2 = null;

        if (cachedBitmap3 != null)
            cachedBitmap3.dispose();
        cachedBitmap3 = null;

        if (cachedBitmap4 != null)
            cachedBitmap4.dispose();
        cachedBitmap4 = null;

        if (cachedBitmap5 != null)
            cachedBitmap5.dispose();
        cachedBitmap5 = null;

        if (pauseScreenSkeleton != null)
            pauseScreenSkeleton.dispose();
        pauseScreenSkeleton = null;

        if (fruitCountPanelSkeleton != null)
            fruitCountPanelSkeleton.dispose();
        fruitCountPanelSkeleton = null;

        if (submitBitmap != null)
            submitBitmap.dispose();
        submitBitmap = null;

        if (submitPressedBitmap != null)
            submitPressedBitmap.dispose();
        submitPressedBitmap = null;

        if (rateUsBaseBitmap != null)
            rateUsBaseBitmap.dispose();
        rateUsBaseBitmap = null;

        if (reviewFullBitmap != null)
            reviewFullBitmap.dispose();
        reviewFullBitmap = null;

        if (reviewEmptyBitmap != null)
            reviewEmptyBitmap.dispose();
        reviewEmptyBitmap = null;

        if (cachedBitmap9 != null)
            cachedBitmap9.dispose();
        cachedBitmap9 = null;

        if (cachedBitmap11 != null)
            cachedBitmap11.dispose();
        cachedBitmap11 = null;

        if (cachedBitmap14 != null)
            cachedBitmap14.dispose();
        cachedBitmap14 = null;

        if (cachedBitmap17 != null)
            cachedBitmap17.dispose();
        cachedBitmap17 = null;

        if (cachedBitmap20 != null)
            cachedBitmap20.dispose();
        cachedBitmap20 = null;

        if (cachedBitmap26 != null)
            cachedBitmap26.dispose();
        cachedBitmap26 = null;

        if (gunSkeleton != null)
            gunSkeleton.dispose();
        gunSkeleton = null;

        if (cachedBitmap27 != null)
            cachedBitmap27.dispose();
        cachedBitmap27 = null;

        if (cachedBitmap28 != null)
            cachedBitmap28.dispose();
        cachedBitmap28 = null;

        if (cachedBitmap29 != null)
            cachedBitmap29.dispose();
        cachedBitmap29 = null;

        if (cachedBitmap30 != null)
            cachedBitmap30.dispose();
        cachedBitmap30 = null;

        if (cachedBitmap31 != null)
            cachedBitmap31.dispose();
        cachedBitmap31 = null;

        if (cachedBitmap32 != null)
            cachedBitmap32.dispose();
        cachedBitmap32 = null;

        if (cachedBitmap33 != null)
            cachedBitmap33.dispose();
        cachedBitmap33 = null;

        if (cachedBitmap35 != null)
            cachedBitmap35.dispose();
        cachedBitmap35 = null;

        if (cachedBitmap37 != null)
            cachedBitmap37.dispose();
        cachedBitmap37 = null;

        if (playerInfoSkeleton != null)
            playerInfoSkeleton.dispose();
        playerInfoSkeleton = null;

        if (cachedBitmap38 != null)
            cachedBitmap38.dispose();
        cachedBitmap38 = null;

        if (cachedBitmap40 != null)
            cachedBitmap40.dispose();
        cachedBitmap40 = null;

        if (cachedBitmap41 != null)
            cachedBitmap41.dispose();
        cachedBitmap41 = null;

        if (cachedBitmap43 != null)
            cachedBitmap43.dispose();
        cachedBitmap43 = null;

        if (cachedBitmap45 != null)
            cachedBitmap45.dispose();
        cachedBitmap45 = null;

        if (cachedBitmap47 != null)
            cachedBitmap47.dispose();
        cachedBitmap47 = null;

        if (cachedBitmap49 != null)
            cachedBitmap49.dispose();
        cachedBitmap49 = null;

        if (healthBarFrame != null)
            healthBarFrame.dispose();
        healthBarFrame = null;
        // loadHealthBar creates the four HUD bar layers together, so hudHpBarBack alone decides
        // whether all four are disposed.
        if (hudHpBarBack != null) {
            hudHpBarBack.dispose();
            hudHpBarFill.dispose();
            hudHpBarFrame.dispose();
            hudHpBarTop.dispose();
        }
        hudHpBarBack = hudHpBarFill = hudHpBarFrame = hudHpBarTop = null;

        if (healthBarFill != null)
            healthBarFill.dispose();
        healthBarFill = null;

        if (healthBarHpFrame != null)
            healthBarHpFrame.dispose();
        healthBarHpFrame = null;

        if (cachedBitmap34 != null)
            cachedBitmap34.dispose();
        cachedBitmap34 = null;

        if (cachedBitmap39 != null)
            cachedBitmap39.dispose();
        cachedBitmap39 = null;

        if (cachedBitmap36 != null)
            cachedBitmap36.dispose();
        cachedBitmap36 = null;

        if (bossIconBitmap != null)
            bossIconBitmap.dispose();
        bossIconBitmap = null;

        if (smallBarBitmap != null)
            smallBarBitmap.dispose();
        smallBarBitmap = null;

        if (smallFillBitmap != null)
            smallFillBitmap.dispose();
        smallFillBitmap = null;

        if (smallBarOutlineBitmap != null)
            smallBarOutlineBitmap.dispose();

        if (cachedBitmap55 != null)
            cachedBitmap55.dispose();
        cachedBitmap55 = null;

        if (cachedBitmap57 != null)
            cachedBitmap57.dispose();
        cachedBitmap57 = null;

        if (cachedBitmap58 != null)
            cachedBitmap58.dispose();

        if (cachedBitmap59 != null)
            cachedBitmap59.dispose();

        smallBarOutlineBitmap = null;
        cachedBitmap59 = null;
        cachedBitmap58 = null;
        cachedBitmap57 = null;
        cachedBitmap55 = null;

        if (goldenEggBar != null)
            goldenEggBar.dispose();
        goldenEggBar = null;

        if (goldenEggFrame != null)
            goldenEggFrame.dispose();
        goldenEggFrame = null;

        if (goldenEggFill != null)
            goldenEggFill.dispose();
        goldenEggFill = null;

        if (goldenEggSideFill != null)
            goldenEggSideFill.dispose();
        goldenEggSideFill = null;

        // Each FrameAnimation is deallocated before the map is cleared and dropped, which lets
        // loadLaserAnimations build it again.
        if (laserAnimations != null) {
            Object[] animationKeys = laserAnimations.getAllKeys();
            for (int i = 0; i < animationKeys.length; i++) {
                ((FrameAnimation) laserAnimations.get((String) animationKeys[i])).deallocate();
            }
            laserAnimations.clear();
            laserAnimations = null;
        }

        if (explosiveMineSkeleton != null)
            explosiveMineSkeleton.dispose();
        explosiveMineSkeleton = null;

        if (meleeWeaponsSkeleton != null)
            meleeWeaponsSkeleton.dispose();
        meleeWeaponsSkeleton = null;

        if (boomerangSkeleton != null)
            boomerangSkeleton.dispose();
        boomerangSkeleton = null;
    }

    /**
     * Pause screen skeleton and fruit count panel skeleton, each loaded once at scale 1.0 and each
     * guarded separately.
     */
    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1.0F);
        }
        if (fruitCountPanelSkeleton == null) {
            fruitCountPanelSkeleton = new SkeletonResources("Images/GUI/PauseScreen/fruitCountPanel_skeleton/", 1.0F);
        }
    }

    /**
     * Drops references and zeroes scale floats without calling dispose, so it releases no native
     * resources itself. It also replaces concurrentDictionary, empties BloodSplatter's cache and
     * leaves scaleConfig as a new empty map, so the config-based loaders use their defaults until
     * loadScales runs again. defaultScale goes back to 1.0F, and every loader that tests its field
     * for null builds a fresh instance on its next call.
     */
    public static void resetReferences() {
        droneBitmap = null;
        tetherSkeletonResources = null;
        droneConfig = null;
        droneResources = null;
        customBulletResources = null;
        customBulletAdditiveResources = null;
        warningIndicatorResources = null;
        victorySpineData = null;
        nextButtonSpineData = null;
        victoryStarsSkeleton = null;
        infoButtonBitmap = null;
        infoButtonPressedBitmap = null;
        adjustControlsBackground = null;
        laserResources = null;
        fruitBombSkeleton = null;
        explosiveObjectResources = null;
        doorTopBitmap = null;
        doorBottomBitmap = null;
        cloudSyncButtonsSkeleton = null;
        cloudSyncSkeleton = null;
        controlsBackBitmap = null;
        controlsBackPressedBitmap = null;
        resetBitmap = null;
        resetPressedBitmap = null;
        fruitFrameCache = null;
        checkpointSkeleton = null;
        // Lights keeps its own bitmap field; nulling it here makes loadLight create a new one.
        Lights.lightBitmap = null;
        shopPackSkeleton = null;
        shopScreenSkeleton = null;
        upgradeArrowSkeleton = null;
        burstConfettiFrames1 = null;
        burstConfettiFrames2 = null;
        burstConfettiFrames3 = null;
        boomerangSkeleton = null;
        explosiveMineSkeleton = null;
        playerGuiSkeleton = null;
        meleeWeaponsSkeleton = null;
        redScreenSkeleton = null;
        levelClearSkeleton = null;
        gameOverSkeleton = null;
        abilitiesInfoPanelSkeleton = null;
        priceButtonBitmap = null;
        priceButtonPressedBitmap = null;
        tutorialFingerSkeleton = null;
        palletteSkeleton = null;
        levelSelectSkeleton = null;
        confettiFrames = null;
        abilitiesSelectorSkeleton = null;
        plusIcon = null;
        magnetFrames = null;
        notificationSkeleton = null;
        markerMissileSkeleton = null;
        abilityPowerUpsSkeleton = null;
        // A new dictionary rather than a cleared one, so callers that fetched the old one through
        // getConcurrentDictionary still see their old entries.
        concurrentDictionary = new DictionaryKeyValueConcurrent<>();
        shootAnimsSkeleton = null;
        hurtAnimSkeleton = null;
        cachedFrames11 = null;
        cachedFrames10 = null;
        cachedSkeleton5 = null;
        cachedSkeleton26 = null;
        cachedBitmap33 = null;
        cachedFrames8 = null;
        cachedFrames4 = null;
        cachedFrames5 = null;
        cachedFrames6 = null;
        cachedFrames7 = null;
        cachedBitmap26 = null;
        cachedSkeleton33 = null;
        cachedSkeleton92 = null;
        cachedSkeleton1 = null;
        scaleConfig = null;
        // From here the scale floats are 0.0F, so any skeleton built before the next loadScales
        // call gets scale 0.
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        truckScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        waveCompleteScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap42 = null;
        cachedBitmap44 = null;
        cachedBitmap46 = null;
        cachedBitmap48 = null;
        cachedBitmap50 = null;
        cachedBitmap51 = null;
        cachedBitmap52 = null;
        cachedBitmap53 = null;
        cachedBitmap54 = null;
        cachedBitmap56 = null;
        cachedBitmap61 = null;
        cachedSkeleton100 = null;
        cachedBitmap63 = null;
        whiteFont = null;
        cachedBitmap1 = null;
        cachedBitmap2 = null;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        pauseScreenSkeleton = null;
        fruitCountPanelSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        laserBeamFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton24 = null;
        cachedSkeleton27 = null;
        cachedSkeleton29 = null;
        cachedSkeleton31 = null;
        cachedSkeleton35 = null;
        cachedSkeleton37 = null;
        cachedSkeleton39 = null;
        cachedSkeleton41 = null;
        cachedSkeleton42 = null;
        cachedSkeleton43 = null;
        cachedSkeleton44 = null;
        cachedSkeleton45 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        cachedSkeleton48 = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton52 = null;
        cachedSkeleton54 = null;
        cachedSkeleton56 = null;
        cachedSkeleton58 = null;
        cachedSkeleton60 = null;
        cachedSkeleton62 = null;
        cachedSkeleton64 = null;
        cachedSkeleton66 = null;
        cachedSkeleton68 = null;
        cachedSkeleton70 = null;
        cachedSkeleton72 = null;
        cachedSkeleton74 = null;
        cachedSkeleton76 = null;
        cachedSkeleton79 = null;
        cachedSkeleton82 = null;
        cachedSkeleton85 = null;
        cachedSkeleton88 = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton95 = null;
        cachedSkeleton98 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        trailVfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton10 = null;
        cachedSkeleton12 = null;
        cachedSkeleton14 = null;
        cachedSkeleton18 = null;
        cachedSkeleton16 = null;
        cachedSkeleton20 = null;
        cachedSkeleton23 = null;
        cachedSkeleton25 = null;
        cachedSkeleton28 = null;
        cachedSkeleton30 = null;
        cachedSkeleton32 = null;
        cachedSkeleton34 = null;
        cachedSkeleton36 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedBitmap13 = null;
        cachedBitmap16 = null;
        cachedBitmap19 = null;
        cachedBitmap22 = null;
        cachedBitmap24 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        mgDroneSkeleton = null;
        mgDroneAlternateSkeleton = null;
        cachedSkeleton51 = null;
        cachedSkeleton53 = null;
        cachedSkeleton55 = null;
        cachedSkeleton57 = null;
        cachedSkeleton59 = null;
        cachedSkeleton61 = null;
        cachedSkeleton63 = null;
        cachedSkeleton65 = null;
        cachedSkeleton67 = null;
        cachedSkeleton69 = null;
        cachedSkeleton71 = null;
        cachedSkeleton73 = null;
        cachedSkeleton75 = null;
        cachedSkeleton77 = null;
        cachedSkeleton80 = null;
        cachedSkeleton83 = null;
        cachedSkeleton86 = null;
        laserNodeSkeleton = null;
        cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton104 = null;
        cachedSkeleton2 = null;
        cachedSkeleton6 = null;
        cachedSkeleton8 = null;
        // scaleConfig ends up as an empty map rather than null, so getOrDefault callers get their
        // defaults instead of a null reference.
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap42 = null;
        cachedBitmap44 = null;
        cachedBitmap46 = null;
        cachedBitmap48 = null;
        cachedBitmap50 = null;
        cachedBitmap51 = null;
        cachedBitmap52 = null;
        cachedBitmap53 = null;
        cachedBitmap54 = null;
        cachedBitmap56 = null;
        cachedBitmap61 = null;
        cachedSkeleton100 = null;
        cachedBitmap63 = null;
        whiteFont = null;
        cachedBitmap1 = null;
        cachedBitmap2 = null;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        laserBeamFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton24 = null;
        cachedSkeleton27 = null;
        cachedSkeleton29 = null;
        cachedSkeleton31 = null;
        cachedSkeleton35 = null;
        cachedSkeleton37 = null;
        cachedSkeleton39 = null;
        cachedSkeleton41 = null;
        cachedSkeleton42 = null;
        cachedSkeleton43 = null;
        cachedSkeleton44 = null;
        cachedSkeleton45 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        cachedSkeleton48 = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton52 = null;
        cachedSkeleton54 = null;
        cachedSkeleton56 = null;
        cachedSkeleton58 = null;
        cachedSkeleton60 = null;
        cachedSkeleton62 = null;
        cachedSkeleton64 = null;
        cachedSkeleton66 = null;
        cachedSkeleton68 = null;
        cachedSkeleton70 = null;
        cachedSkeleton72 = null;
        cachedSkeleton74 = null;
        cachedSkeleton76 = null;
        cachedSkeleton79 = null;
        cachedSkeleton82 = null;
        cachedSkeleton85 = null;
        cachedSkeleton88 = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton95 = null;
        cachedSkeleton98 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton10 = null;
        cachedSkeleton12 = null;
        cachedSkeleton14 = null;
        cachedSkeleton18 = null;
        cachedSkeleton16 = null;
        cachedSkeleton20 = null;
        cachedSkeleton23 = null;
        cachedSkeleton25 = null;
        cachedSkeleton28 = null;
        cachedSkeleton30 = null;
        cachedSkeleton32 = null;
        cachedSkeleton34 = null;
        cachedSkeleton36 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedBitmap13 = null;
        cachedBitmap16 = null;
        cachedBitmap19 = null;
        cachedBitmap22 = null;
        cachedBitmap24 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        mgDroneSkeleton = null;
        mgDroneAlternateSkeleton = null;
        cachedSkeleton51 = null;
        cachedSkeleton53 = null;
        cachedSkeleton55 = null;
        cachedSkeleton57 = null;
        cachedSkeleton59 = null;
        cachedSkeleton61 = null;
        cachedSkeleton63 = null;
        cachedSkeleton65 = null;
        cachedSkeleton67 = null;
        cachedSkeleton69 = null;
        cachedSkeleton71 = null;
        cachedSkeleton73 = null;
        cachedSkeleton75 = null;
        cachedSkeleton77 = null;
        cachedSkeleton80 = null;
        cachedSkeleton83 = null;
        cachedSkeleton86 = null;
        laserNodeSkeleton = null;
        cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton104 = null;
        cachedSkeleton2 = null;
        cachedSkeleton6 = null;
        cachedSkeleton8 = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap42 = null;
        cachedBitmap44 = null;
        cachedBitmap46 = null;
        cachedBitmap48 = null;
        cachedBitmap50 = null;
        cachedBitmap51 = null;
        cachedBitmap52 = null;
        cachedBitmap53 = null;
        cachedBitmap54 = null;
        cachedBitmap56 = null;
        cachedBitmap61 = null;
        cachedSkeleton100 = null;
        cachedBitmap63 = null;
        whiteFont = null;
        cachedBitmap1 = null;
        cachedBitmap2 = null;
        cachedBitmap3 = null;
        // Also empties the BloodSplatter cache as part of the reset.
        BloodSplatter.clearCache();
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        defaultScale = 1.0F;
        laserBeamFrames = null;
        cachedFrames1 = null;
        playerSkeleton = null;
        cachedSkeleton24 = null;
        cachedSkeleton27 = null;
        cachedSkeleton29 = null;
        cachedSkeleton35 = null;
        cachedSkeleton37 = null;
        cachedSkeleton31 = null;
        cachedSkeleton46 = null;
        cachedSkeleton47 = null;
        cachedSkeleton48 = null;
        cachedSkeleton49 = null;
        cachedSkeleton50 = null;
        cachedSkeleton52 = null;
        cachedSkeleton54 = null;
        cachedSkeleton56 = null;
        cachedSkeleton58 = null;
        cachedSkeleton60 = null;
        cachedSkeleton62 = null;
        cachedSkeleton64 = null;
        cachedSkeleton66 = null;
        cachedSkeleton68 = null;
        cachedSkeleton70 = null;
        cachedSkeleton72 = null;
        cachedSkeleton74 = null;
        cachedSkeleton76 = null;
        cachedSkeleton79 = null;
        cachedSkeleton82 = null;
        cachedSkeleton85 = null;
        cachedSkeleton88 = null;
        enemyBulletsSkeleton = null;
        cachedSkeleton95 = null;
        cachedSkeleton98 = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        cachedSkeleton10 = null;
        cachedSkeleton12 = null;
        cachedSkeleton14 = null;
        cachedSkeleton18 = null;
        cachedSkeleton16 = null;
        cachedSkeleton20 = null;
        cachedSkeleton23 = null;
        cachedSkeleton25 = null;
        cachedSkeleton28 = null;
        cachedSkeleton30 = null;
        cachedSkeleton32 = null;
        cachedSkeleton34 = null;
        cachedSkeleton36 = null;
        cachedSkeleton38 = null;
        cachedSkeleton40 = null;
        cachedBitmap13 = null;
        cachedBitmap16 = null;
        cachedBitmap19 = null;
        cachedBitmap22 = null;
        cachedBitmap24 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        mgDroneSkeleton = null;
        mgDroneAlternateSkeleton = null;
        cachedSkeleton51 = null;
        cachedSkeleton53 = null;
        cachedSkeleton55 = null;
        cachedSkeleton57 = null;
        cachedSkeleton59 = null;
        cachedSkeleton61 = null;
        cachedSkeleton63 = null;
        cachedSkeleton65 = null;
        cachedSkeleton102 = null;
        cachedSkeleton67 = null;
        cachedSkeleton69 = null;
        cachedSkeleton71 = null;
        cachedSkeleton73 = null;
        cachedSkeleton75 = null;
        cachedSkeleton77 = null;
        cachedSkeleton80 = null;
        cachedSkeleton83 = null;
        cachedSkeleton86 = null;
        laserNodeSkeleton = null;
        cachedFrames2 = null;
        cachedFrames3 = null;
        parachuteSkeleton = null;
        cachedSkeleton104 = null;
        cachedSkeleton2 = null;
        cachedSkeleton6 = null;
        cachedSkeleton8 = null;
        scaleConfig = new DictionaryKeyValue<>();
        bulletsScale = 0.0F;
        vfxScale = 0.0F;
        flyingBot1Scale = 0.0F;
        flyingBot2Scale = 0.0F;
        helicopterScale = 0.0F;
        bigGuyScale = 0.0F;
        fatGuyScale = 0.0F;
        smallGuyScale = 0.0F;
        humanTurretScale = 0.0F;
        bombThrowerPlaneScale = 0.0F;
        smasherPlaneScale = 0.0F;
        policeJeepScale = 0.0F;
        bugBossScale = 0.0F;
        waveCompleteScale = 0.0F;
        jumBossScale = 0.0F;
        jumBossWaveScale = 0.0F;
        motherSpawnerBossScale = 0.0F;
        smallBugBotScale = 0.0F;
        robotWithShieldScale = 0.0F;
        tank1Scale = 0.0F;
        tank2Scale = 0.0F;
        tank3Scale = 0.0F;
        tank4Scale = 0.0F;
        tank5Scale = 0.0F;
        jellyFishScale = 0.0F;
        submarine1Scale = 0.0F;
        submarine2Scale = 0.0F;
        submarine3Scale = 0.0F;
        parachuteScale = 0.0F;
        powerUpScale = 0.0F;
        playerScale = 0.0F;
        ninjaRoboScale = 0.0F;
        aerialAIScale = 0.0F;
        mothertankBossScale = 0.0F;
        smasherScale = 0.0F;
        dancingBotScale = 0.0F;
        crawlerScale = 0.0F;
        switchScale = 0.0F;
        giantRoboBossScale = 0.0F;
        wallTurretScale = 0.0F;
        waterMineScale = 0.0F;
        sensorBombScale = 0.0F;
        motherbotScale = 0.0F;
        runningBombScale = 0.0F;
        antBossScale = 0.0F;
        airStrikePlaneScale = 0.0F;
        explosiveObjectScale = 0.0F;
        armyTruckScale = 0.0F;
        playerDroneScale = 0.0F;
        directionScale = 0.0F;
        laserNodeScale = 0.0F;
        platformScale = 0.0F;
        collapsingPlatformScale = 0.0F;
        raftPlatformScale = 0.0F;
        machineGunScale = 0.0F;
        crawlerBotScale = 0.0F;
        directionPointerScale = 0.0F;
        wallCrawlerBossScale = 0.0F;
        formationAttackScale = 0.0F;
        ariesBossScale = 0.0F;
        scorpioBossScale = 0.0F;
        sagittariusBossScale = 0.0F;
        geminiBossScale = 0.0F;
        zodiacBossScale = 0.0F;
        wallMachineBossScale = 0.0F;
        wallMachineBossSpawnerScale = 0.0F;
        wallMachineBossWeakSpotScale = 0.0F;
        komodoBossScale = 0.0F;
        dropPodScale = 0.0F;
        armyTruckSkeleton = null;
        directionSkeleton = null;
        cachedBitmap42 = null;
        cachedBitmap44 = null;
        cachedBitmap46 = null;
        cachedBitmap48 = null;
        cachedBitmap50 = null;
        cachedBitmap51 = null;
        cachedBitmap52 = null;
        cachedBitmap53 = null;
        cachedBitmap54 = null;
        cachedBitmap56 = null;
        cachedBitmap61 = null;
        cachedSkeleton100 = null;
        cachedBitmap63 = null;
        whiteFont = null;
        cachedBitmap1 = null;
        cachedBitmap2 = null;
        tutorialSceneScale = 0.0F;
        tutorialPanelScale = 0.0F;
        cachedBitmap3 = null;
        cachedBitmap4 = null;
        cachedBitmap5 = null;
        pauseScreenSkeleton = null;
    }

    /**
     * Loads the current skin's air-mode skeleton at playerScale. The atlas comes from the skin
     * folder, and the binary skeleton from its skel/max_air subfolder through AssetsBundleManager.
     * Example: for skin name "red" the atlas is Images/GameObjects/Player/Skin/red/skeleton.atlas
     * and the skeleton file sits in that skin's skel/max_air folder. The gun skeleton is loaded
     * afterwards if it is still null.
     */
    public static void loadPlayerAirSkeleton() {
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");
            float scale = BitmapCacher.playerScale;
            TextureAtlas atlas = Bitmap.loadAtlasFile("Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/skeleton.atlas");
            // The scale set on SkeletonBinary is applied while readSkeletonData builds the
            // skeleton data, so it has to be set before that call.
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/skel/max_air/";
            // When the skeleton file is absent the method returns before the gun check, so neither
            // playerSkeleton nor gunSkeleton changes and a later call tries again.
            if (AssetsBundleManager.isFileMissing(skeletonPath + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFile(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        // The gun skeleton is shared by the air and water player loaders and is built once at a
        // fixed 0.1 scale.
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    /**
     * Returns its argument so the runnable in loadModel can store the loaded model within a single
     * expression.
     */
    public static Model setModel(Model model) {
        BitmapCacher.loadedModel = model;
        return model;
    }

    public static void loadPlayerGui() {
        if (playerGuiSkeleton == null) {
            playerGuiSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/PlayerGUI/", 1.0F);
        }
    }

    public static G3dModelLoader getModelLoader() {
        return modelLoader;
    }

    /**
     * Loads a named skin's skeleton from the skin folder itself rather than a skel subfolder, at
     * playerScale. It returns a new SkeletonResources without caching it, so nothing in this class
     * disposes the result. It returns null when the skeleton file is absent.
     */
    public static SkeletonResources loadPlayerSkinSkeleton(String skinName) {
        Debug.print("Loading loadPlayerSkeleton");
        float scale = BitmapCacher.playerScale;
        TextureAtlas atlas = Bitmap.loadAtlasFile("Images/GameObjects/Player/Skin/" + skinName + "/skeleton.atlas");
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(scale);
        String skeletonPath = "Images/GameObjects/Player/Skin/" + skinName + "/";
        if (AssetsBundleManager.isFileMissing(skeletonPath + "/skeleton.skel")) {
            return null;
        }
        SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFile(skeletonPath + "/skeleton.skel"));
        return new SkeletonResources(atlas, data);
    }

    public static void deallocate() {
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    /**
     * Called from the finally block of loadModel's runnable, so the waiting thread is released
     * even when loading throws.
     */
    public static boolean setModelLoaded(boolean loaded) {
        BitmapCacher.modelLoaded = loaded;
        return loaded;
    }

    /**
     * Loads the current skin's skeleton from the skin folder at a fixed 1.0 scale instead of
     * playerScale. There is no null check, so each call replaces playerSkeleton. It returns
     * without changes when the skeleton file is absent and never touches gunSkeleton.
     */
    public static void loadPlayerDefaultSkeleton() {
        Debug.print("Loading loadPlayerSkeleton");
        TextureAtlas atlas = Bitmap.loadAtlasFile("Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/skeleton.atlas");
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(1.0F);
        String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/";
        if (AssetsBundleManager.isFileMissing(skeletonPath + "/skeleton.skel")) {
            return;
        }
        SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFile(skeletonPath + "/skeleton.skel"));
        playerSkeleton = new SkeletonResources(atlas, data);
    }

    public static ParticleEffect getParticleEffect() {
        return particleEffect;
    }

    /**
     * Same steps as loadPlayerAirSkeleton, but reads the skel/max_water subfolder. Both methods
     * fill playerSkeleton only while it is null, so switching between air and water needs
     * disposePlayerSkeleton in between.
     */
    public static void loadPlayerWaterSkeleton() {
        if (playerSkeleton == null) {
            Debug.print("Loading loadPlayerSkeleton");
            float scale = BitmapCacher.playerScale;
            TextureAtlas atlas = Bitmap.loadAtlasFile("Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/skeleton.atlas");
            SkeletonBinary binary = new SkeletonBinary(atlas);
            binary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName() + "/skel/max_water/";
            if (AssetsBundleManager.isFileMissing(skeletonPath + "/skeleton.skel")) {
                return;
            }
            SkeletonData data = binary.readSkeletonData(AssetsBundleManager.getFile(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, data);
        }
        if (gunSkeleton == null) {
            gunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1F);
        }
    }

    /**
     * Stores the effect and returns it, so a caller can assign and use it in one expression.
     */
    public static ParticleEffect setParticleEffect(ParticleEffect effect) {
        particleEffect = effect;
        return effect;
    }

    /**
     * Power-up skeleton at powerUpScale, set by loadScales from the "powerUpScale" key.
     */
    public static void loadPowerUp() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    public static DictionaryKeyValueConcurrent getConcurrentDictionary() {
        return concurrentDictionary;
    }

    /**
     * Float.parseFloat accepts a trailing f, so the "1.0f" default parses as 1.0. scaleConfig must
     * be non-null here, which holds after loadScales or resetReferences.
     */
    public static void loadQuickTimeEvent() {
        if (quickTimeEventSkeleton == null) {
            quickTimeEventSkeleton = new SkeletonResources("Images/GameObjects/QuickTimeEvent/",
                    Float.parseFloat((String) scaleConfig.getOrDefault("QuickTimeEvent", "1.0f")));
        }
    }

    /**
     * Returns the frame array for a path, loading and caching it on first use. Example:
     * \Images\fx\boom\ becomes /Images/fx/boom/, then Images/fx/boom/ once the leading slash goes,
     * then Images/fx/boom; only one leading and one trailing slash are removed. On IOException the
     * error is printed, nothing is cached and null is returned, so the next call tries again.
     */
    public static SpriteFrame[] getFrames(String path) {
        // normalise the path so it can be used as a cache key
        String key = path.replace('\\', '/');
        if (key.startsWith("/")) {
            key = key.substring(1);
        }
        if (key.endsWith("/")) {
            key = key.substring(0, key.length() - 1);
        }
        if (frameCache == null) {
            frameCache = new DictionaryKeyValue<>();
        }
        // A cache hit returns the stored array itself, so every caller shares it and disposing it
        // affects them all.
        SpriteFrame[] frames = (SpriteFrame[]) frameCache.get(key);
        if (frames == null) {
            try {
                frames = SpriteFrame.loadFrames(key);
                frameCache.put(key, frames);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return frames;
    }

    /**
     * Registers the rain package, then builds the ten drop and flake bitmaps into a new list.
     * There is no null check, so each call replaces rainBitmaps.
     */
    public static void loadRain() {
        Bitmap.loadPackage("Images/Rain/package");
        (rainBitmaps = new ArrayList<>()).add(new Bitmap("Images/Rain/waterDrop1.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop2.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop3.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop4.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/waterDrop5.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake1.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake2.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake3.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake4.png"));
        rainBitmaps.add(new Bitmap("Images/Rain/snowFlake5.png"));
    }

    /**
     * Returns the frames for a fruit, loading them on first use from
     * collectibles/fruits/<name>/<name>; for "banana" the path is
     * Images/GameObjects/collectibles/fruits/banana/banana. Any exception shows an error naming
     * the fruit and falls back to the "apple" frames by calling this method again.
     */
    public static SpriteFrame[] getFruitFrames(String fruitName) {
        try {
            if (fruitFrameCache == null) {
                fruitFrameCache = new DictionaryKeyValue<>();
            }
            // Hits return the shared cached array; only a miss reaches SpriteFrame.loadFrames.
            SpriteFrame[] frames = (SpriteFrame[]) fruitFrameCache.get(fruitName);
            if (frames == null) {
                frames = SpriteFrame.loadFrames("Images/GameObjects/collectibles/fruits/" + fruitName + "/" + fruitName);
                fruitFrameCache.put(fruitName, frames);
            }
            return frames;
        } catch (Exception e) {
            GameError.showError("Fruit not found : " + fruitName, 3);
            return getFruitFrames("apple");
        }
    }

    public static void loadRedScreen() {
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67F);
        }
    }

    // walks the directory tree and collects the png files it contains
    public static void collectPngFiles(FileHandle handle, ArrayList list, boolean alternatePath) {
        // Walks the tree depth-first in the order handle.list returns. A file is taken when its
        // name contains "png" anywhere, and alternatePath chooses between the full path with
        // extension and the path without it.
        for (FileHandle child : handle.list()) {
            if (child.isDirectory()) {
                collectPngFiles(child, list, alternatePath);
            } else if (child.name().contains("png")) {
                if (alternatePath) {
                    list.add(child.path());
                } else {
                    list.add(child.pathWithoutExtension());
                }
            }
        }
    }

    /**
     * Cloud sync skeleton, loaded once at a fixed 0.5 scale; disposeAll frees it.
     */
    public static void loadCloudSync() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/cloudSync_skeleton", 0.5F);
        }
    }

    /**
     * Loads a G3D model from an internal file and returns it, or null if loading failed. On the
     * main thread it loads inline. From any other thread it posts the load to the application
     * thread, then polls modelLoaded with a short sleep until the runnable's finally block sets
     * it.
     */
    public static Model loadModel(String path) {
        // Cleared first so that a failed load is reported as null rather than as the previous
        // model.
        loadedModel = null;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            // models must be loaded on the GL thread, so hand the work over and wait for it
            modelLoaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapCacher.setModel(BitmapCacher.getModelLoader().loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal)));
                    } finally {
                        BitmapCacher.setModelLoaded(true);
                    }
                }
            });
            // The calling thread blocks here. The main thread has to keep running its loop
            // meanwhile, because only the posted runnable sets the flag.
            while (!modelLoaded) {
                PlatformService.sleep(5);
            }
        } else {
            // On the main thread the model loads inline and the flag is not used.
            loadedModel = modelLoader.loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal));
        }
        return loadedModel;
    }

    /**
     * Loads the scale config file into scaleConfig and copies known keys into the scale floats.
     * fruitScale always gets a value, "1" when its key is absent. Every other float changes only
     * when its key exists and otherwise keeps its current value, which is 0.0F after
     * resetReferences. A few keys differ from their field names: "bombThrowerPlane",
     * "smasherPlane", "aerialAI" and "playerDrone". A malformed number throws
     * NumberFormatException out of this method.
     */
    public static void loadScales(String configPath) {
        // scaleConfig is replaced by the newly loaded map in the same expression that reads
        // fruitScale, so the later checks all read the new file.
        fruitScale = Float.parseFloat((String) (scaleConfig = LoadResources.loadKeyValueFile(configPath)).getOrDefault("fruitScale", "1"));
        if (scaleConfig.containsKey("tutorialSceneScale")) {
            tutorialSceneScale = Float.parseFloat((String) scaleConfig.get("tutorialSceneScale"));
        }
        if (scaleConfig.containsKey("tutorialPanelScale")) {
            tutorialPanelScale = Float.parseFloat((String) scaleConfig.get("tutorialPanelScale"));
        }
        if (scaleConfig.containsKey("watchScale")) {
            watchScale = Float.parseFloat((String) scaleConfig.get("watchScale"));
        }
        if (scaleConfig.containsKey("bigGuyScale")) {
            bigGuyScale = Float.parseFloat((String) scaleConfig.get("bigGuyScale"));
        }
        if (scaleConfig.containsKey("fatGuyScale")) {
            fatGuyScale = Float.parseFloat((String) scaleConfig.get("fatGuyScale"));
        }
        if (scaleConfig.containsKey("smallGuyScale")) {
            smallGuyScale = Float.parseFloat((String) scaleConfig.get("smallGuyScale"));
        }
        if (scaleConfig.containsKey("humanTurretScale")) {
            humanTurretScale = Float.parseFloat((String) scaleConfig.get("humanTurretScale"));
        }
        if (scaleConfig.containsKey("bombThrowerPlane")) {
            bombThrowerPlaneScale = Float.parseFloat((String) scaleConfig.get("bombThrowerPlane"));
        }
        if (scaleConfig.containsKey("smasherPlane")) {
            smasherPlaneScale = Float.parseFloat((String) scaleConfig.get("smasherPlane"));
        }
        if (scaleConfig.containsKey("flyingBot1Scale")) {
            flyingBot1Scale = Float.parseFloat((String) scaleConfig.get("flyingBot1Scale"));
        }
        if (scaleConfig.containsKey("flyingBot2Scale")) {
            flyingBot2Scale = Float.parseFloat((String) scaleConfig.get("flyingBot2Scale"));
        }
        if (scaleConfig.containsKey("wallTurretScale")) {
            wallTurretScale = Float.parseFloat((String) scaleConfig.get("wallTurretScale"));
        }
        if (scaleConfig.containsKey("tank1Scale")) {
            tank1Scale = Float.parseFloat((String) scaleConfig.get("tank1Scale"));
        }
        if (scaleConfig.containsKey("tank2Scale")) {
            tank2Scale = Float.parseFloat((String) scaleConfig.get("tank2Scale"));
        }
        if (scaleConfig.containsKey("tank3Scale")) {
            tank3Scale = Float.parseFloat((String) scaleConfig.get("tank3Scale"));
        }
        if (scaleConfig.containsKey("tank4Scale")) {
            tank4Scale = Float.parseFloat((String) scaleConfig.get("tank4Scale"));
        }
        if (scaleConfig.containsKey("tank5Scale")) {
            tank5Scale = Float.parseFloat((String) scaleConfig.get("tank5Scale"));
        }
        if (scaleConfig.containsKey("bulletsScale")) {
            bulletsScale = Float.parseFloat((String) scaleConfig.get("bulletsScale"));
        }
        if (scaleConfig.containsKey("powerUpGUIScale")) {
            powerUpGUIScale = Float.parseFloat((String) scaleConfig.get("powerUpGUIScale"));
        }
        if (scaleConfig.containsKey("shotGunBulletScale")) {
            shotGunBulletScale = Float.parseFloat((String) scaleConfig.get("shotGunBulletScale"));
        }
        if (scaleConfig.containsKey("bulletsGUIScale")) {
            bulletsGUIScale = Float.parseFloat((String) scaleConfig.get("bulletsGUIScale"));
        }
        if (scaleConfig.containsKey("vfxScaleGUI")) {
            vfxScaleGUI = Float.parseFloat((String) scaleConfig.get("vfxScaleGUI"));
        }
        if (scaleConfig.containsKey("formationBlastScale")) {
            formationBlastScale = Float.parseFloat((String) scaleConfig.get("formationBlastScale"));
        }
        if (scaleConfig.containsKey("policeJeepScale")) {
            policeJeepScale = Float.parseFloat((String) scaleConfig.get("policeJeepScale"));
        }
        if (scaleConfig.containsKey("truckScale")) {
            truckScale = Float.parseFloat((String) scaleConfig.get("truckScale"));
        }
        if (scaleConfig.containsKey("waveCompleteScale")) {
            waveCompleteScale = Float.parseFloat((String) scaleConfig.get("waveCompleteScale"));
        }
        if (scaleConfig.containsKey("armyTruckScale")) {
            armyTruckScale = Float.parseFloat((String) scaleConfig.get("armyTruckScale"));
        }
        if (scaleConfig.containsKey("helicopterScale")) {
            helicopterScale = Float.parseFloat((String) scaleConfig.get("helicopterScale"));
        }
        if (scaleConfig.containsKey("smallBugBotScale")) {
            smallBugBotScale = Float.parseFloat((String) scaleConfig.get("smallBugBotScale"));
        }
        if (scaleConfig.containsKey("robotWithShieldScale")) {
            robotWithShieldScale = Float.parseFloat((String) scaleConfig.get("robotWithShieldScale"));
        }
        if (scaleConfig.containsKey("jellyFishScale")) {
            jellyFishScale = Float.parseFloat((String) scaleConfig.get("jellyFishScale"));
        }
        if (scaleConfig.containsKey("submarine1Scale")) {
            submarine1Scale = Float.parseFloat((String) scaleConfig.get("submarine1Scale"));
        }
        if (scaleConfig.containsKey("submarine2Scale")) {
            submarine2Scale = Float.parseFloat((String) scaleConfig.get("submarine2Scale"));
        }
        if (scaleConfig.containsKey("submarine3Scale")) {
            submarine3Scale = Float.parseFloat((String) scaleConfig.get("submarine3Scale"));
        }
        if (scaleConfig.containsKey("vfxScale")) {
            vfxScale = Float.parseFloat((String) scaleConfig.get("vfxScale"));
        }
        if (scaleConfig.containsKey("waterMineScale")) {
            waterMineScale = Float.parseFloat((String) scaleConfig.get("waterMineScale"));
        }
        if (scaleConfig.containsKey("sensorBombScale")) {
            sensorBombScale = Float.parseFloat((String) scaleConfig.get("sensorBombScale"));
        }
        if (scaleConfig.containsKey("bugBossScale")) {
            bugBossScale = Float.parseFloat((String) scaleConfig.get("bugBossScale"));
        }
        if (scaleConfig.containsKey("jumBossScale")) {
            jumBossScale = Float.parseFloat((String) scaleConfig.get("jumBossScale"));
        }
        if (scaleConfig.containsKey("jumBossWaveScale")) {
            jumBossWaveScale = Float.parseFloat((String) scaleConfig.get("jumBossWaveScale"));
        }
        if (scaleConfig.containsKey("ninjaRoboScale")) {
            ninjaRoboScale = Float.parseFloat((String) scaleConfig.get("ninjaRoboScale"));
        }
        if (scaleConfig.containsKey("motherSpawnerBossScale")) {
            motherSpawnerBossScale = Float.parseFloat((String) scaleConfig.get("motherSpawnerBossScale"));
        }
        if (scaleConfig.containsKey("parachuteScale")) {
            parachuteScale = Float.parseFloat((String) scaleConfig.get("parachuteScale"));
        }
        if (scaleConfig.containsKey("playerScale")) {
            playerScale = Float.parseFloat((String) scaleConfig.get("playerScale"));
        }
        if (scaleConfig.containsKey("powerUpScale")) {
            powerUpScale = Float.parseFloat((String) scaleConfig.get("powerUpScale"));
        }
        if (scaleConfig.containsKey("mothertankBossScale")) {
            mothertankBossScale = Float.parseFloat((String) scaleConfig.get("mothertankBossScale"));
        }
        if (scaleConfig.containsKey("aerialAI")) {
            aerialAIScale = Float.parseFloat((String) scaleConfig.get("aerialAI"));
        }
        if (scaleConfig.containsKey("motherbotScale")) {
            motherbotScale = Float.parseFloat((String) scaleConfig.get("motherbotScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("runningBombScale")) {
            runningBombScale = Float.parseFloat((String) scaleConfig.get("runningBombScale"));
        }
        if (scaleConfig.containsKey("antBossScale")) {
            antBossScale = Float.parseFloat((String) scaleConfig.get("antBossScale"));
        }
        if (scaleConfig.containsKey("smasherScale")) {
            smasherScale = Float.parseFloat((String) scaleConfig.get("smasherScale"));
        }
        if (scaleConfig.containsKey("airStrikePlaneScale")) {
            airStrikePlaneScale = Float.parseFloat((String) scaleConfig.get("airStrikePlaneScale"));
        }
        if (scaleConfig.containsKey("explosiveObjectScale")) {
            explosiveObjectScale = Float.parseFloat((String) scaleConfig.get("explosiveObjectScale"));
        }
        if (scaleConfig.containsKey("formationAttackScale")) {
            formationAttackScale = Float.parseFloat((String) scaleConfig.get("formationAttackScale"));
        }
        if (scaleConfig.containsKey("playerDrone")) {
            playerDroneScale = Float.parseFloat((String) scaleConfig.get("playerDrone"));
        }
        if (scaleConfig.containsKey("dancingBotScale")) {
            dancingBotScale = Float.parseFloat((String) scaleConfig.get("dancingBotScale"));
        }
        if (scaleConfig.containsKey("switchScale")) {
            switchScale = Float.parseFloat((String) scaleConfig.get("switchScale"));
        }
        if (scaleConfig.containsKey("crawlerScale")) {
            crawlerScale = Float.parseFloat((String) scaleConfig.get("crawlerScale"));
        }
        if (scaleConfig.containsKey("directionScale")) {
            directionScale = Float.parseFloat((String) scaleConfig.get("directionScale"));
        }
        if (scaleConfig.containsKey("wallCrawlerBossScale")) {
            wallCrawlerBossScale = Float.parseFloat((String) scaleConfig.get("wallCrawlerBossScale"));
        }
        if (scaleConfig.containsKey("ariesBossScale")) {
            ariesBossScale = Float.parseFloat((String) scaleConfig.get("ariesBossScale"));
        }
        if (scaleConfig.containsKey("scorpioBossScale")) {
            scorpioBossScale = Float.parseFloat((String) scaleConfig.get("scorpioBossScale"));
        }
        if (scaleConfig.containsKey("sagittariusBossScale")) {
            sagittariusBossScale = Float.parseFloat((String) scaleConfig.get("sagittariusBossScale"));
        }
        if (scaleConfig.containsKey("geminiBossScale")) {
            geminiBossScale = Float.parseFloat((String) scaleConfig.get("geminiBossScale"));
        }
        if (scaleConfig.containsKey("zodiacBossScale")) {
            zodiacBossScale = Float.parseFloat((String) scaleConfig.get("zodiacBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossScale")) {
            wallMachineBossScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossSpawnerScale")) {
            wallMachineBossSpawnerScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossSpawnerScale"));
        }
        if (scaleConfig.containsKey("wallMachineBossWeakSpotScale")) {
            wallMachineBossWeakSpotScale = Float.parseFloat((String) scaleConfig.get("wallMachineBossWeakSpotScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("komodoBossScale")) {
            komodoBossScale = Float.parseFloat((String) scaleConfig.get("komodoBossScale"));
        }
        if (scaleConfig.containsKey("giantRoboBossScale")) {
            giantRoboBossScale = Float.parseFloat((String) scaleConfig.get("giantRoboBossScale"));
        }
        if (scaleConfig.containsKey("laserNodeScale")) {
            laserNodeScale = Float.parseFloat((String) scaleConfig.get("laserNodeScale"));
        }
        if (scaleConfig.containsKey("platformScale")) {
            platformScale = Float.parseFloat((String) scaleConfig.get("platformScale"));
        }
        if (scaleConfig.containsKey("collapsingPlatformScale")) {
            collapsingPlatformScale = Float.parseFloat((String) scaleConfig.get("collapsingPlatformScale"));
        }
        if (scaleConfig.containsKey("raftPlatformScale")) {
            raftPlatformScale = Float.parseFloat((String) scaleConfig.get("raftPlatformScale"));
        }
        if (scaleConfig.containsKey("machineGunScale")) {
            machineGunScale = Float.parseFloat((String) scaleConfig.get("machineGunScale"));
        }
        if (scaleConfig.containsKey("crawlerBotScale")) {
            crawlerBotScale = Float.parseFloat((String) scaleConfig.get("crawlerBotScale"));
        }
        if (scaleConfig.containsKey("directionPointerScale")) {
            directionPointerScale = Float.parseFloat((String) scaleConfig.get("directionPointerScale"));
        }
        if (scaleConfig.containsKey("dropPodScale")) {
            dropPodScale = Float.parseFloat((String) scaleConfig.get("dropPodScale"));
        }
        if (scaleConfig.containsKey("bombSiteScale")) {
            bombSiteScale = Float.parseFloat((String) scaleConfig.get("bombSiteScale"));
        }
        if (scaleConfig.containsKey("explosiveMineScale")) {
            explosiveMineScale = Float.parseFloat((String) scaleConfig.get("explosiveMineScale"));
        }
        if (scaleConfig.containsKey("meleeWeaponsScale")) {
            meleeWeaponsScale = Float.parseFloat((String) scaleConfig.get("meleeWeaponsScale"));
        }
        if (scaleConfig.containsKey("boomerangScale")) {
            boomerangScale = Float.parseFloat((String) scaleConfig.get("boomerangScale"));
        }
        if (scaleConfig.containsKey("shopScreenScale")) {
            shopScreenScale = Float.parseFloat((String) scaleConfig.get("shopScreenScale"));
        }
        if (scaleConfig.containsKey("shopPalleteScale")) {
            shopPalleteScale = Float.parseFloat((String) scaleConfig.get("shopPalleteScale"));
        }
    }

    /**
     * abilitiesSelectorSkeleton guards the selector and info panel skeletons and all four button
     * bitmaps. The skeleton scales come from scaleConfig, with "1f" and "0.9f" as defaults that
     * Float.parseFloat reads as 1.0 and 0.9.
     */
    public static void loadAbilitiesView() {
        if (abilitiesSelectorSkeleton == null) {
            abilitiesSelectorSkeleton = new SkeletonResources("Images/GUI/abilitiesView/abilitiesSelector_skeleton",
                    Float.parseFloat((String) scaleConfig.getOrDefault("abilityButtonScale", "1f")));
            priceButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton.png");
            priceButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/priceButton_pressed.png");
            abilitiesInfoPanelSkeleton = new SkeletonResources("Images/GUI/abilitiesView/infoPanel",
                    Float.parseFloat((String) scaleConfig.getOrDefault("infoPanelScale", "0.9f")));
            infoButtonBitmap = new Bitmap("Images/GUI/TabbedView/packed/infoButton.png");
            infoButtonPressedBitmap = new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed.png");
        }
    }

    public static void loadShake() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/shake", 1.0F);
        }
    }

    /**
     * Ability power-up skeleton scaled by the "abilityScale" entry of scaleConfig, or 0.2 when
     * absent.
     */
    public static void loadAbilityPowerUps() {
        if (abilityPowerUpsSkeleton == null) {
            abilityPowerUpsSkeleton = new SkeletonResources("Images/GameObjects/abilityPowerUps",
                    Float.parseFloat((String) scaleConfig.getOrDefault("abilityScale", "0.2")));
        }
    }

    public static void loadShootAnims() {
        if (shootAnimsSkeleton == null) {
            shootAnimsSkeleton = new SkeletonResources("Images/shootAnims/", 1.0F);
        }
    }

    /**
     * forGui picks vfxScaleGUI over vfxScale, but only the first call after the field is cleared
     * uses that choice. Later calls skip the load whatever the flag says, so whichever caller
     * loads first fixes the scale.
     */
    public static void loadAdditiveVfx(boolean forGui) {
        float scale = vfxScale;
        if (forGui) {
            scale = vfxScaleGUI;
        }
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", scale);
        }
    }

    /**
     * Shop pack skeleton at shopPalleteScale, set by loadScales from the "shopPalleteScale" key.
     */
    public static void loadShopPack() {
        if (shopPackSkeleton == null) {
            shopPackSkeleton = new SkeletonResources("Images/GUI/skeleton_shopPack", shopPalleteScale);
        }
    }

    public static void loadUpgradeArrow() {
        if (upgradeArrowSkeleton == null) {
            upgradeArrowSkeleton = new SkeletonResources("Images/GUI/upgradesScreen/arrow", 1.0F);
        }
    }

    /**
     * Shop screen skeleton at shopScreenScale, set by loadScales from the "shopScreenScale" key.
     */
    public static void loadShopScreen() {
        if (shopScreenSkeleton == null) {
            shopScreenSkeleton = new SkeletonResources("Images/GUI/skeleton_shopScreen", shopScreenScale);
        }
    }

    /**
     * controlsBackBitmap also guards its pressed twin; loadControlsScreen calls this first.
     */
    public static void loadControlsBack() {
        if (controlsBackBitmap == null) {
            controlsBackBitmap = new Bitmap("Images/GUI/ControlsScreen/back.png");
            controlsBackPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/backPressed.png");
        }
    }

    /**
     * Builds the ship select and plane selector skeletons on every call, replacing the fields.
     */
    public static void loadSkinSelect() {
        shipSelectSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1.0F);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1.0F);
    }

    public static void loadBoomerang() {
        if (boomerangSkeleton == null) {
            boomerangSkeleton = new SkeletonResources("Images/GameObjects/Boomerang", boomerangScale);
        }
    }

    /**
     * If the font throws IOException the field stays null, so the next call retries.
     */
    public static void loadTimedOutFont() {
        if (timedOutFont == null) {
            try {
                timedOutFont = new GameFont("fonts/timedOut/timedOut");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the enemy bullet skeleton on every call at bulletsScale; loadGameplayResources
     * calls this each time it runs.
     */
    public static void loadEnemyBullets(boolean forGui) {
        enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", bulletsScale);
    }

    /**
     * Trail VFX skeleton scaled by the "TrailVFX" entry of scaleConfig, or 1.0 when absent.
     */
    public static void loadTrailVfx() {
        if (trailVfxSkeleton == null) {
            trailVfxSkeleton = new SkeletonResources("Images/GameObjects/TrailVFX",
                    Float.parseFloat((String) scaleConfig.getOrDefault("TrailVFX", "1.0f")));
        }
    }

    /**
     * Cloud sync button skeleton, loaded once at a fixed 1.3 scale.
     */
    public static void loadCloudSyncButtons() {
        if (cloudSyncButtonsSkeleton == null) {
            cloudSyncButtonsSkeleton = new SkeletonResources("Images/GUI/cloudSync_skeleton/buttons_skeleton/", 1.3F);
        }
    }

    public static void loadTutorialFinger() {
        if (tutorialFingerSkeleton == null) {
            tutorialFingerSkeleton = new SkeletonResources("Images/GUI/tutorialFinger", 0.2F);
        }
    }

    /** The drone icon drawn beside a drone's ammo count. */
    public static void loadDroneIcon() {
        // loadHeavyDrone, loadMgDrone and loadChaserDrone all call this, so the icon is shared and
        // created by whichever drone loads first.
        if (droneBitmap == null) {
            droneBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/drone.png");
        }
    }

    /** The tether's skeleton; its beam frames come from the animated lasers. */
    public static void loadTether() {
        if (tetherSkeletonResources == null) {
            tetherSkeletonResources = new SkeletonResources("Images/GameObjects/Tether", bulletsScale);
        }
        // Runs on every call; loadLaserAnimations returns at once when its map already exists.
        loadLaserAnimations();
    }

    /**
     * droneResources also guards droneConfig, and the skeleton scales with playerDroneScale.
     */
    public static void loadDroneBooster() {
        if (droneResources == null) {
            droneConfig = new ConfigrationAttributes("Configs/GameObjects/DroneBooster.csv");
            droneResources = new SkeletonResources("Images/GameObjects/Player/Drones/Booster", playerDroneScale);
        }
    }

    /**
     * customBulletResources also guards the additive bullet skeleton and the warning indicator;
     * all three use bulletsScale.
     */
    public static void loadCustomBullet() {
        if (customBulletResources == null) {
            customBulletResources = new SkeletonResources("Images/GameObjects/Bullets/customBullet", bulletsScale);
            customBulletAdditiveResources = new SkeletonResources("Images/GameObjects/Bullets/customBullet/additive", bulletsScale);
            warningIndicatorResources = new SkeletonResources("Images/GameObjects/Bullets/warningIndicator", bulletsScale);
        }
    }

    /**
     * Fruit bomb skeleton at bulletsScale; resetReferences nulls it so the next call reloads it.
     */
    public static void loadFruitBomb() {
        if (fruitBombSkeleton == null) {
            fruitBombSkeleton = new SkeletonResources("Images/GameObjects/FruitBomb", bulletsScale);
        }
    }

    /**
     * Targeted laser skeleton at bulletsScale, guarded by laserResources.
     */
    public static void loadTargettedLaser() {
        if (laserResources == null) {
            laserResources = new SkeletonResources("Images/GameObjects/targettedLaser", bulletsScale);
        }
    }

    /**
     * Victory skeleton, loaded once at 1.0; resetReferences is the method here that nulls it.
     */
    public static void loadVictoryAssets() {
        if (victorySpineData == null) {
            victorySpineData = new SkeletonResources("Images/GUI/LevelClearScreen/victory/", 1.0F);
        }
    }

    /**
     * Next-button skeleton, loaded once at 1.0; resetReferences is the method here that nulls it.
     */
    public static void loadNextButtonAssets() {
        if (nextButtonSpineData == null) {
            nextButtonSpineData = new SkeletonResources("Images/GUI/LevelClearScreen/nextButton/", 1.0F);
        }
    }

    /** The two halves of the door screen transition. */
    public static void loadScreenDoors() {
        // doorTopBitmap guards both halves, so they load together.
        if (doorTopBitmap == null) {
            doorTopBitmap = new Bitmap("Images/GUI/screenAnimation/doorTop.png");
            doorBottomBitmap = new Bitmap("Images/GUI/screenAnimation/doorBottom.png");
        }
    }

    /**
     * Chaser drone skeleton at playerDroneScale, plus the shared drone icon.
     */
    public static void loadChaserDrone() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
        loadDroneIcon();
    }

    /**
     * As in loadAdditiveVfx, the forGui choice of scale matters only on the first load after the
     * field is cleared.
     */
    public static void loadVfx(boolean forGui) {
        float scale = vfxScale;
        if (forGui) {
            scale = vfxScaleGUI;
        }
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", scale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Checkpoint skeleton scaled by the "checkpoint" entry of scaleConfig, or 1 when absent.
     */
    public static void loadCheckpoint() {
        if (checkpointSkeleton == null) {
            checkpointSkeleton = new SkeletonResources("Images/GameObjects/checkpointCharacter",
                    Float.parseFloat((String) scaleConfig.getOrDefault("checkpoint", "1")));
        }
    }

    /**
     * Returns the vine bitmap for "snow", "jungle" or "lava", loading each on first request. Any
     * other theme returns null. The comparisons call equals on theme, so theme must not be null.
     */
    public static Bitmap getVine(String theme) {
        if (theme.equals("snow")) {
            if (vineSnowBitmap == null) {
                vineSnowBitmap = new Bitmap("Images/GameObjects/Vine/vine_snow.png");
            }
            return vineSnowBitmap;
        }
        if (theme.equals("jungle")) {
            if (vineJungleBitmap == null) {
                vineJungleBitmap = new Bitmap("Images/GameObjects/Vine/vine_jungle.png");
            }
            return vineJungleBitmap;
        }
        if (theme.equals("lava")) {
            if (vineLavaBitmap == null) {
                vineLavaBitmap = new Bitmap("Images/GameObjects/Vine/vine_lava.png");
            }
            return vineLavaBitmap;
        }
        return null;
    }

    /**
     * gemFrames is loaded first and guards the whole block. If a later load throws, the method
     * will not retry until disposeAll clears gemFrames. The collectibles package is registered
     * before any frames load.
     */
    public static void loadCollectibles() {
        if (gemFrames == null) {
            try {
                Bitmap.loadPackage("Images/GameObjects/collectibles/package");
                // This path uses backslashes while the four loads after it use forward slashes.
                gemFrames = SpriteFrame.loadFrames("Images\\GameObjects\\collectibles\\fruits\\gem\\gem");
                bananaBunchFrames = SpriteFrame.loadFrames("Images/GameObjects/collectibles/bananaBunch/bananaBunch");
                healthFrames = SpriteFrame.loadFrames("Images/GameObjects/collectibles/health/health");
                gemBunchFrames = SpriteFrame.loadFrames("Images/GameObjects/collectibles/gemBunch/gemBunch");
                magnetFrames = SpriteFrame.loadFrames("Images/GameObjects/collectibles/magnet/magnet");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadWarningScreen() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1.0F);
        }
    }

    /**
     * Registers the confetti package, then rebuilds the four parallel confetti lists on every
     * call, with 23 entries each. Each entry's frames load before its duration, scale and rotation
     * are added, so an IOException leaves all four lists the same length and skips the burst
     * frames.
     */
    public static void loadConfetti() {
        Bitmap.loadPackage("Images/Confetti/package");
        try {
            confettiFrames = new ArrayList<>();
            confettiDurations = new ArrayList<>();
            confettiRotations = new ArrayList<>();
            confettiScales = new ArrayList<>();
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange"));
            confettiDurations.add(1200);
            confettiScales.add(1.6F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/red/red"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/pinkRed/pinkRed"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/lightYellow/lightYellow"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/blue/blue"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/darkBlue/darkBlue"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/blueBright/blueBright"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/green/green"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/lightGreen/lightGreen"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/pink/pink"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/lightPink/lightPink"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/circle/orange/orange"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/red/red"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/lightRed/lightRed"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/sparkle/sparkle"));
            confettiDurations.add(300);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/orange/orange"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/square/orangeLight/orangeLight"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/1"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(0);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/2"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(0);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/3"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(0);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/4"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(0);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/5"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(0);
            confettiFrames.add(SpriteFrame.loadFrames("Images/Confetti/ribbons/6"));
            confettiDurations.add(1200);
            confettiScales.add(1.0F);
            confettiRotations.add(-999);
            // The burst sequences load once even though the lists above are rebuilt on each call;
            // burstConfettiFrames1 guards all three.
            if (burstConfettiFrames1 == null) {
                try {
                    burstConfettiFrames1 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/01");
                    burstConfettiFrames2 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/02");
                    burstConfettiFrames3 = SpriteFrame.loadFrames("Images/Sprites/burstConfetti/03");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and caches the textures for one body of water from water/<name>/. 1.png is the
     * surface, 2.png and 3.png become waveFrames[0] and [1], and frontWave.png becomes
     * reflectionBitmap when it has a texture. Every file whose extensionless path contains
     * "frontSurface" becomes a ripple frame, in listing order. Later calls with the same name
     * return the cached object.
     */
    public static WaterResourceData getWaterResources(String waterName) {
        if (waterResources == null) {
            waterResources = new DictionaryKeyValue<>();
        }
        WaterResourceData cached = (WaterResourceData) waterResources.get(waterName);
        if (cached != null) {
            return cached;
        }
        WaterResourceData data = new WaterResourceData();
        // For "lake" the surface is water/lake/1.png and the waves are water/lake/2.png and
        // water/lake/3.png.
        String surfacePath = "water/" + waterName + "/1.png";
        Bitmap surface = new Bitmap(surfacePath);
        surface.setWrap(1, 1);
        String frontWavePath = "water/" + waterName + "/frontWave.png";
        Bitmap frontWave = new Bitmap(frontWavePath);
        // the front wave is optional
        if (frontWave.texture != null) {
            frontWave.setWrap(1, 1);
        } else {
            frontWave.dispose();
            frontWave = null;
        }
        Bitmap[] waves = new Bitmap[2];
        for (int i = 0; i < 2; i++) {
            // i + 2 maps loop index 0 to 2.png and index 1 to 3.png.
            String wavePath = "water/" + waterName + "/" + (i + 2) + ".png";
            Bitmap wave = new Bitmap(wavePath);
            wave.setWrap(1, 1);
            waves[i] = wave;
        }
        data.surfaceBitmap = surface;
        data.waveFrames = waves;
        data.reflectionBitmap = frontWave;
        // The listing reads only the internal file store, without the extracted-bundle check that
        // listPngFiles makes.
        FileHandle[] handles = Gdx.files.internal("water/" + waterName + "/").list();
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < handles.length; i++) {
            String filePath = handles[i].pathWithoutExtension();
            // contains matches anywhere in the path, so files named, say, frontSurface1 and
            // frontSurface2 are both taken.
            if (filePath.contains("frontSurface")) {
                Bitmap frontSurface = new Bitmap(filePath);
                frontSurface.setWrap(1, 1);
                list.add(frontSurface);
            }
        }
        // Copied into a plain array sized to the matches; with no frontSurface files it is an
        // empty array rather than null.
        data.rippleFrames = new Bitmap[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data.rippleFrames[i] = (Bitmap) list.get(i);
        }
        waterResources.put(waterName, data);
        return data;
    }

    /**
     * Loads the controls screen's back, reset and background bitmaps. Reset and its pressed twin
     * share one guard; the background has its own.
     */
    public static void loadControlsScreen() {
        loadControlsBack();
        if (resetBitmap == null) {
            resetBitmap = new Bitmap("Images/GUI/ControlsScreen/reset.png");
            resetPressedBitmap = new Bitmap("Images/GUI/ControlsScreen/resetPressed.png");
        }
        if (adjustControlsBackground == null) {
            adjustControlsBackground = new Bitmap("Images/GUI/ControlsScreen/background.png");
        }
    }

    // extracted asset bundles take precedence over the packaged assets
    public static boolean listPngFiles(String directory, ArrayList list, boolean alternatePath) {
        // Example: for "Images/lasers/animated", the local path
        // assets_bundles_extracted/Images/lasers/animated is scanned when it exists, and the
        // internal copy otherwise.
        if (Gdx.files.local("assets_bundles_extracted/" + directory).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + directory), list, alternatePath);
        } else {
            collectPngFiles(Gdx.files.internal(directory), list, alternatePath);
        }
        return false;
    }

    /**
     * The light bitmap lives on Lights rather than here. resetReferences nulls it, after which
     * this method loads a new one.
     */
    public static void loadLight() {
        if (Lights.lightBitmap == null) {
            Lights.lightBitmap = new Bitmap("water/light.png");
        }
    }

    /**
     * joystickBackground decides whether all sixteen bitmaps are disposed, while the nulling below
     * runs in every case, so a repeat call only sets the fields to null again.
     */
    public static void disposeJoystick() {
        if (joystickBackground != null) {
            joystickBackground.dispose();
            dpadRight.dispose();
            dpadRightPressed.dispose();
            joystickInner.dispose();
            joystickJump.dispose();
            joystickJumpPressed.dispose();
            joystickAttack.dispose();
            joystickAttackPressed.dispose();
            joystickCannon.dispose();
            joystickCannonPressed.dispose();
            joystickThrow.dispose();
            joystickThrowPressed.dispose();
            joystickBulletShoot.dispose();
            joystickBulletShootPressed.dispose();
            joystickSwitch.dispose();
            joystickSwitchPressed.dispose();
        }
        joystickBackground = null;
        dpadRight = null;
        dpadRightPressed = null;
        joystickInner = null;
        joystickJump = null;
        joystickJumpPressed = null;
        joystickAttack = null;
        joystickAttackPressed = null;
        joystickCannon = null;
        joystickCannonPressed = null;
        joystickThrow = null;
        joystickThrowPressed = null;
        joystickBulletShoot = null;
        joystickBulletShootPressed = null;
        joystickSwitch = null;
        joystickSwitchPressed = null;
    }
}
