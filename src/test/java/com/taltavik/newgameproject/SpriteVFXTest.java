/*
 * Drives SpriteVFX on a minimal game set-up: a blank view, the VFX pool, a PolygonMap, and fake
 * frame arrays registered under made-up hashes in spriteFramesLoaded. Tests create effects with
 * createVFX and step them with update, either directly or through map.update. Completion is seen
 * through a callback on a Player subclass, and pool reuse through instance identity. tearDown
 * frees the pool and clears the static map, cell lists, view, camera and design size, because the
 * tests set these globals.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpriteFrame;
import org.junit.After;
import org.junit.Test;

/**
 * A sprite effect plays the frames loaded for it and ends after its loops, telling its caller; an
 * effect in play keeps its pooled instance over a level's frames until it is removed.
 */
public class SpriteVFXTest {
    /**
     * The callback sets this when an effect reports that it has finished; it stays null until
     * then.
     */
    SpriteVFX done;
    /**
     * Captured when the test object is built, so tearDown can restore the design size that
     * levelMap changes.
     */
    final int screenWidth = GameManager.designWidth, screenHeight = GameManager.designHeight;

    @After
    public void tearDown() {
        SpriteVFX.deallocateVFXPool();
        PolygonMap.instance = null;
        PolygonMap.activeCellIds = PolygonMap.nearCellIds = PolygonMap.farCellIds = null; // left by update
        GameManager.currentView = null;
        GameManager.camera = null;
        GameManager.designWidth = screenWidth;
        GameManager.designHeight = screenHeight;
    }

    @Test
    public void aOneLoopEffectPlaysItsFramesAndEnds() {
        Game.createView(9999);
        SpriteVFX.initVFXPool();
        PolygonMap.create().entities = new ArrayList();
        SpriteFrame[] frames = {new SpriteFrame(), new SpriteFrame(), new SpriteFrame()};
        // Any unused key works, since the effect looks up its frames by it.
        int hash = 4242;
        SpriteVFX.spriteFramesLoaded.put(hash, frames);
        Player caller = new Player(null) {
            @Override
            public void onSpriteVFXComplete(SpriteVFX vfx, int animationId) {
                done = vfx;
            }
        };

        // The 1 here, against -1 for the looping glow below, makes the effect end after one pass.
        SpriteVFX vfx = SpriteVFX.createVFX(hash, 0, 0, 1, caller);
        vfx.update();
        // After a single update the three-frame effect is still running.
        assertFalse(vfx.shouldRemove());
        // The loop stops at 120 updates so an effect that never ends fails the assertion instead
        // of hanging.
        for (int i = 0; i < 120 && done == null; i++) vfx.update();

        assertSame(vfx, done);
        assertTrue(vfx.shouldRemove());
    }

    @Test
    public void anEffectAtAPointMovingWithItsParentKeepsItsPlace() {
        Game.createView(9999);
        SpriteVFX.initVFXPool();
        PolygonMap.create().entities = new ArrayList();
        int hash = 4244;
        SpriteVFX.spriteFramesLoaded.put(hash, new SpriteFrame[]{new SpriteFrame(), new SpriteFrame()});

        // The boolean asks the effect to follow its parent, and -1 gives no bone, so an update
        // should leave the position unchanged.
        SpriteVFX vfx = SpriteVFX.createVFX(hash, 100, 50, true, -1, new Player(null)); // no bone to follow
        float x = vfx.position.x, y = vfx.position.y;
        vfx.update();
        assertEquals(x, vfx.position.x, 0);
        assertEquals(y, vfx.position.y, 0);
    }

    /** An empty level map under a 1280x720 camera at the origin; tearDown drops it. */
    public PolygonMap levelMap() throws Exception {
        Game.createView(9999);
        SpriteVFX.initVFXPool();
        GameManager.designWidth = 1280; // the screen size the grid's cells are laid out by
        GameManager.designHeight = 720;
        GameManager.camera = PlayerStateManagerTest.allocate(Camera2D.class);
        // The current camera rectangle covers the design screen at the origin.
        CameraController.currentRect = new Rect(0, 0, 1280, 720);
        Lights.mapLightEntities = new ArrayList(); // as Lights.initLights leaves it, without its GL buffer
        PolygonMap map = PolygonMap.create();
        map.init();
        // The map bounds are set before loadEntities, which is given nothing to load.
        map.mapBounds = new Rect(0, 0, 5000, 2000);
        map.loadEntities(new ArrayList(), null, "", "", null);
        return map;
    }

    @Test
    public void effectsMadeInTwoFramesOfALevelAreTwoAndOneHandedBackIsReused() throws Exception {
        PolygonMap map = levelMap();
        int hash = 4243;
        SpriteVFX.spriteFramesLoaded.put(hash, new SpriteFrame[]{new SpriteFrame(), new SpriteFrame()});
        Player caller = new Player(null);

        // -1 loops without end, so the effect stays in play across map updates.
        SpriteVFX first = SpriteVFX.createVFX(hash, 100, 100, -1, caller); // a looping glow
        map.update(); // which ends with PolygonMap.releasePools
        SpriteVFX second = SpriteVFX.createVFX(hash, 200, 100, -1, caller);
        assertNotSame("an effect still in play is not handed out again", first, second);

        first.setRemove(true);
        map.update(); // removes it, and its onDestroy hands it back
        // After removal and one map update, the pool hands the same instance back at the next
        // request.
        assertSame(first, SpriteVFX.createVFX(hash, 300, 100, -1, caller));
    }
}
