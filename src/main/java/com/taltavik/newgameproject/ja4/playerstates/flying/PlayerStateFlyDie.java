/*
 * Death state for flying: on enter it sets HP to 0, moves collision to the ignore layer, plays the
 * air-collision death animation and updates auto shooting. It never returns a successor, and fly
 * input is still read each frame while dying. When animation data event 999 arrives, it finishes
 * bonus screen 407 if a camera target exists, or restarts gameplay if there is none.
 */
package com.taltavik.newgameproject.ja4.playerstates.flying;

import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.screens.ScreenBonusMessage;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateFlyDie extends PlayerState {
    public PlayerStateFlyDie(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int eventID) {

    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) {
        // end of the death animation
        if (eventID == 999) {
            // With a camera target nothing restarts here; the cast expects screen 407 to be a
            // ScreenBonusMessage, and if the screen is not found the event does nothing.
            if(CameraController.getCameraTarget() != null) {
                Screen s = ViewGameplay.findScreenById(407);
                if (s != null) ((ScreenBonusMessage) s).finishBonus();
            }
            else
            {
                ViewGameplay.restartGameplay(false);
            }
        }

    }

    @Override
    public void onEnter(PlayerState fromState) {
        player.currentHP = 0;
        player.collision.setCollisionLayer("ignoreCollisions");
        player.animation.play(Constants.playerConstants.CART_AIR_COLLISION_DIE,false,1);
        player.updateAutoShooting();

    }

    @Override
    public void onExit(PlayerState toState) {
        // Puts the player back on the normal layer so collisions work again in whichever state
        // follows.
        player.collision.setCollisionLayer("playerLayer");

    }

    @Override
    public PlayerState updateState() {
        player.updateFlyInput();
        return null;
    }
}
