/*
 * Sets up a headless game around the real bullet assets, then fires CustomBullets from BulletData
 * filled as a spawner fills it and steps the level map to check pooling, life timers and spawner
 * cleanup. The headless setup loads the natives, uses a GL with no device and a Graphics proxy
 * answering false, reads files from the assets folder and takes a level map from SpriteVFXTest.
 * loadBullets must run before generateBullet, since it loads the bullet skeletons and sizes the
 * pool. The fields keep the Gdx globals found before the test, and tearDown puts them back after
 * clearing the static pools and caches the tests fill.
 */
package com.taltavik.newgameproject.bullets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Headless;
import com.taltavik.newgameproject.SpriteVFXTest;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.ja4.TargettedLaser;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** An enemy's custom bullets, fired as a BulletSpawner fires them, fly on a level's frames. */
public class CustomBulletTest {
    /**
     * Captured when the test object is made, before a test swaps Gdx.files, graphics and gl, so
     * tearDown can restore them for the next test class.
     */
    final Files files = Gdx.files;
    final Graphics graphics = Gdx.graphics;
    final GL20 gl = Gdx.gl20;
    /**
     * Supplies levelMap(), the PolygonMap whose custom-bullet list the tests fill, and its own
     * tearDown is run last in this tearDown.
     */
    final SpriteVFXTest level = new SpriteVFXTest();

    @After
    public void tearDown() {
        CustomBullet._deallocateStatic();
        Bullet._deallocateStatic();
        CustomBulletManager.instance = null;
        TargettedLaser.deallocatePool();
        BitmapCacher.resetReferences();
        BitmapCacher.enemyBulletsSkeleton = null;
        GameGDX.instance = null;
        level.tearDown();
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
    }

    @Test
    public void aSpawnerFiringAgainHasBothBulletsInFlight() throws Exception {
        // A pool of two lets both fired bullets be live together.
        PolygonMap map = loadBullets(2);
        BulletData data = firedLeft();

        CustomBullet first = CustomBullet.generateBullet(data);
        map.update();
        CustomBullet second = CustomBullet.generateBullet(data);
        map.update();

        assertNotSame(first, second);
        assertFalse(first.shouldRemove());
        assertFalse(second.shouldRemove());
        // The bullet is fired at x 1400, moving left at speed 2, so one map update moves it only a
        // few pixels and it stays within 20 of 1400.
        assertEquals("a few px a frame, not the spawner's x", 1400, first.position.x, 20);
        // The first bullet has had one more update than the second, so they are one step apart:
        // movementSpeed 2 times the bullet's deltaTime.
        assertEquals("fired a frame earlier, it is one step of speed 2 further", 2 * first.deltaTime, second.position.x - first.position.x, 0.01);
    }

    @Test
    public void aSpawnerDestroyingAllBulletsTwiceLeavesTheLevelsOtherBulletsInFlight() throws Exception {
        PolygonMap map = level.levelMap();
        CustomBullet other = PlayerStateManagerTest.allocate(CustomBullet.class); // its owner gone, so not killed
        map.getCustomBullets().add(other);
        BulletSpawner spawner = PlayerStateManagerTest.allocate(BulletSpawner.class);
        spawner.activeBullets = new ArrayList();

        spawner.destroyAllBullets(); // by a cinematic event
        spawner.destroyAllBullets(); // and again by its onDestroy

        // activeBullets is empty, and the bullet added to the map directly survives both calls, so
        // the map still holds exactly one.
        assertEquals(1, map.getCustomBullets().size());
    }

    @Test
    public void aSpawnerThatTracksNoBulletsIsRemovedAtOnce() throws Exception {
        BulletSpawner spawner = PlayerStateManagerTest.allocate(BulletSpawner.class); // no link, no speed schedule

        spawner.setRemove(true); // as when it has fired its maxBullets

        assertTrue(spawner.shouldRemove());
    }

    @Test
    public void aReusedBulletWithoutLifeTimeIsNotKilledByTheLastUsesTimer() throws Exception {
        // With a one-bullet pool, the second generateBullet must hand back the first object, which
        // assertSame confirms.
        PolygonMap map = loadBullets(1);
        BulletData timed = firedLeft();
        timed.lifeTimerDuration = 0.5f; // dies after 30 frames
        CustomBullet first = CustomBullet.generateBullet(timed);
        map.update();
        first.killBullet(false); // hit something before its time ran out
        map.update();

        BulletData endless = firedLeft();
        endless.lifeTimerDuration = -1; // no life timer
        CustomBullet second = CustomBullet.generateBullet(endless);
        // Sixty frames is twice the 30 that the earlier 0.5 s timer lasted, so any countdown left
        // from the first use would have ended by now.
        for (int frame = 0; frame < 60; frame++) map.update();

        assertSame("the pool's only bullet", first, second);
        assertFalse(second.shouldRemove());
    }

    @Test
    public void aTargettedLaserAnticipatesForTheDurationItIsGeneratedWith() throws Exception {
        loadBullets(1);
        BitmapCacher.loadTargettedLaser();
        TargettedLaser.initMummyBulletPool();

        // The second argument, 0.5, is the anticipation length in seconds, and at 60 frames a
        // second it must come out as 30 frames.
        TargettedLaser laser = TargettedLaser.generateBullet(firedLeft(), 0.5f, TargettedLaser.FOLLOW_LASER, new int[]{0, 0, 0});

        // anticipateTimer is private, so it is read by reflection.
        Field timer = TargettedLaser.class.getDeclaredField("anticipateTimer");
        timer.setAccessible(true);
        assertEquals("half a second", 30, ((Timer) timer.get(laser)).getDurationFrames(), 0.01f);
    }

    PolygonMap loadBullets(int poolSize) throws Exception {
        GdxNativesLoader.load(); // the bullets' skeletons, on a GL that draws nothing
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> false);
        Gdx.files = Headless.filesUnder(new File("assets"));
        GameGDX.mainThreadId = Thread.currentThread().getId();
        // Allocated without its constructor; only skeletonRenderer is set on it for the bullet
        // skeletons.
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        GameGDX.instance.skeletonRenderer = new SkeletonRenderer();
        BitmapCacher.bulletsScale = 1;
        BitmapCacher.loadEnemyBullets(false);
        BitmapCacher.loadCustomBullet();
        // Sizes the custom-bullet pool that generateBullet draws from.
        Bullet.initCustomBulletPool(poolSize);
        CollisionManager.registerLayers();
        return level.levelMap();
    }

    /**
     * Fills in a bullet as a spawner would: it starts at (1400, 500), moves left at speed 2 for a
     * 5-second life at scale 1, and is owned by a Player built with a null argument.
     */
    static BulletData firedLeft() {
        BulletData data = new BulletData(); // as BulletSpawner.fireBullet fills it
        data.startX = 1400; // the spawner's x
        data.startY = 500; // its y
        data.directionX = -1; // fired to the left
        data.movementSpeed = 2; // bulletSpeedRange
        data.lifeTimerDuration = 5; // lifeTime
        data.bulletScaleX = data.bulletScaleY = 1; // its scale
        data.ownerEntity = new Player(null);
        return data;
    }
}
