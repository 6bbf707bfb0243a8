/*
 * Counts each entry into the screen in a static counter that resetStatic clears. Choosing an
 * ability schedules the screen to close and then restarts gameplay.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Game-over screen that offers an ability chest. Once an ability is picked (AbilityChest calls
 * onAbilitySelected), the screen closes and the level restarts from its checkpoint with that
 * ability. shownCount counts the game-overs of the session.
 */
public class ScreenGameOver extends Screen {
    public static int shownCount;

    public ScreenGameOver(int id, GameView parent) {
        super(id, parent, "ScreenGameOver");
    }

    public static void resetStatic() {
        shownCount = 0;
    }

    @Override
    public void onEnter() {
        // onEnter runs once per display, so this counts showings, not game-overs that never
        // reached the screen.
        shownCount++;
    }

    public void onAbilitySelected() {
        // The close is scheduled before the restart.
        ViewGameplay.scheduleScreenClose(this);
        ViewGameplay.restartGameplay(true);
    }
}
