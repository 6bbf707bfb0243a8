package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.GameManager;

import org.junit.After;
import org.junit.Test;

public class ParticleFXTest {

    @After
    public void tearDown() {
        GameManager.currentView = null;
    }

    /** An effect placed at a point with the follow flag and no bone stays where it was put. */
    @Test
    public void anEffectAtAPointFollowingNoBoneKeepsItsPlace() {
        Game.createView(9999);
        ParticleFX fx = ParticleFX.create("none", 100, 50, true, 1, 0, 1, false, 255, 255, 255, 255, null, null, false, false, false);
        fx.update();
        assertEquals(100, fx.position.x, 0);
        assertEquals(50, fx.position.y, 0);
    }
}
