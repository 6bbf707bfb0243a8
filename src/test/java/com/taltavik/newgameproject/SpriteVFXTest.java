package com.taltavik.newgameproject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpriteFrame;
import org.junit.After;
import org.junit.Test;

/** A sprite effect plays the frames loaded for it and ends after its loops, telling its caller. */
public class SpriteVFXTest {
    SpriteVFX done;

    @After
    public void tearDown() {
        SpriteVFX.deallocateVFXPool();
        PolygonMap.instance = null;
        GameManager.currentView = null;
    }

    @Test
    public void aOneLoopEffectPlaysItsFramesAndEnds() {
        Game.createView(9999);
        SpriteVFX.initVFXPool();
        PolygonMap.create().entities = new ArrayList();
        SpriteFrame[] frames = {new SpriteFrame(), new SpriteFrame(), new SpriteFrame()};
        int hash = 4242;
        SpriteVFX.spriteFramesLoaded.put(hash, frames);
        Player caller = new Player(null) {
            @Override
            public void onSpriteVFXComplete(SpriteVFX vfx, int track) {
                done = vfx;
            }
        };

        SpriteVFX vfx = SpriteVFX.createVFX(hash, 0, 0, 1, caller);
        vfx.update();
        assertFalse(vfx.shouldRemove());
        for (int i = 0; i < 120 && done == null; i++) vfx.update();

        assertSame(vfx, done);
        assertTrue(vfx.shouldRemove());
    }
}
