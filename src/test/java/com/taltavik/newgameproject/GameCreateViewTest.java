/*
 * Checks that Game.createView installs a ViewBlank in GameManager.currentView for id 9999 and
 * leaves the existing view in place for an id it does not recognise. tearDown clears the static
 * view so later tests start without one.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewBlank;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class GameCreateViewTest {
    @After
    public void tearDown() {
        GameManager.currentView = null;
    }

    @Test
    public void viewIdPicksTheViewAndUnknownIdsKeepTheCurrentOne() {
        Game.createView(9999);
        GameView blank = GameManager.currentView;
        assertTrue(blank instanceof ViewBlank);
        // For an unknown id the same instance remains, so createView neither builds a new view nor
        // clears the old one.
        Game.createView(12345);
        assertSame(blank, GameManager.currentView);
    }
}
