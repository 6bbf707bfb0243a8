/*
 * Tests EnergyWave's static pool with no bullet skeleton loaded, so the pool cannot build a
 * bullet; _initStatic in setUp and tearDown resets the statics around each test.
 */
package com.taltavik.newgameproject.bullets;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The pooled bullets' shared spawn and return. A bullet's constructor reads the bullet skeleton,
 * which a headless run has not loaded, so the pool can make none: the error path is what runs.
 */
public class PooledSpineBulletTest {

    @Before
    public void setUp() {
        Gdx.files = new HeadlessFiles();
        EnergyWave._initStatic();
    }

    @After
    public void tearDown() {
        EnergyWave._initStatic();
    }

    @Test
    public void spawnGivesNoBulletWhenThePoolCannotMakeOne() {
        // Spawning then gives null, yet the pool exists afterwards and holds no EnergyWave.
        assertNull(EnergyWave.spawn(new BulletData()));
        assertNotNull("the pool is created on first spawn", EnergyWave.pool);
        assertEquals(0, EnergyWave.pool.getCount(EnergyWave.class));
    }

    @Test
    public void onlyTheBulletsThePoolMadeAreTakenBack() throws Exception {
        EnergyWave stranger = PlayerStateManagerTest.allocate(EnergyWave.class);
        // Destroyed once with no pool and once with a fresh one; because the pool never made it,
        // the pool neither grows nor hands it out.
        stranger.onDestroy();
        EnergyWave.pool = new ObjectPool();
        stranger.onDestroy();
        assertEquals(0, EnergyWave.pool.getCount(EnergyWave.class));
        assertNull(EnergyWave.pool.obtain(EnergyWave.class));
    }
}
