/*
 * Victory state at the end of a level. On entry it plays an airborne dance or one of two randomly
 * chosen dance intros, puts collision in ignoreCollisions mode, marks the level-clear screen's
 * victory flag and sets horizontal speed. An event matching either intro starts the looping dance,
 * and data event 765 exits the level once. updateState returns null in every case, so this state
 * does not end itself.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearJA4;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class PlayerStateVictory extends PlayerState {

    public boolean victoryTriggered;

    public PlayerStateVictory(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);

    }

    @Override
    public void onAnimationEvent(int event) {
        // Events numbered like either intro switch to the looping DANCE animation.
        if (event == Constants.playerConstants.DANCE_START1 || event == Constants.playerConstants.DANCE_START1_2) {
            player.animation.playAnimation(Constants.playerConstants.DANCE, true, -1);
        }
    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {
        // victoryTriggered, reset on entry, limits exitLevel to one call even if event 765
        // repeats.
        if (event == 765 && !victoryTriggered) {
            this.victoryTriggered = true;
            this.player.exitLevel();
        }

    }

    @Override
    public void onEnter(PlayerState lastState) {
        this.victoryTriggered = false;
        if (!this.player.isOnGround) {
            this.player.animation.playAnimation(Constants.playerConstants.CART_AIR_RUNNING_DANCE, false, -1);
        } else {
            // A result of 0 or 1 picks an intro; any other value plays none.
            int random = PlatformService.randomInt(2);
            if (random == 0) {
                this.player.animation.playAnimation(Constants.playerConstants.DANCE_START1, false, 1);
            } else if (random == 1) {
                this.player.animation.playAnimation(Constants.playerConstants.DANCE_START1_2, false, 1);
            }
        }
        player.collision.setMode("ignoreCollisions");

        ScreenLevelClearJA4.victoryActive = true;
        player.setHorizontalSpeed(-5);

    }

    @Override
    public void onExit(PlayerState newState) {

    }

    @Override
    public PlayerState updateState() {
        // While airborne the player's fly input keeps being processed.
        if (!player.isOnGround) {
            player.updateFlyInput();
        }
        return null;
    }
}
