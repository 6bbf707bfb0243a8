package com.taltavik.newgameproject.ja4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Headless;
import com.taltavik.newgameproject.SpriteVFXTest;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.GameGDX;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** A boss's aimed laser: it anticipates for the time it is generated with, then fires. */
public class TargettedLaserTest {
    final Files files = Gdx.files;
    final Graphics graphics = Gdx.graphics;
    final GL20 gl = Gdx.gl20;
    final SpriteVFXTest level = new SpriteVFXTest();

    @After
    public void tearDown() {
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
    public void theAnticipationLastsTheDurationItIsGeneratedWith() throws Exception {
        GdxNativesLoader.load(); // the laser's skeleton, on a GL that draws nothing
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> false);
        Gdx.files = Headless.filesUnder(new File("assets"));
        GameGDX.mainThreadId = Thread.currentThread().getId();
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        GameGDX.instance.skeletonRenderer = new SkeletonRenderer();
        BitmapCacher.bulletsScale = 1;
        BitmapCacher.loadEnemyBullets(false);
        BitmapCacher.loadTargettedLaser();
        CollisionManager.registerLayers();
        level.levelMap();
        TargettedLaser.initMummyBulletPool();
        BulletData data = new BulletData();
        data.ownerEntity = new Player(null);

        TargettedLaser laser = TargettedLaser.generateBullet(data, 0.5f, TargettedLaser.FOLLOW_LASER, new int[]{0, 0, 0});

        Field timer = TargettedLaser.class.getDeclaredField("anticipateTimer");
        timer.setAccessible(true);
        assertEquals("half a second", 30, ((Timer) timer.get(laser)).getDurationFrames(), 0.01f);
    }
}
