/*
 * Cart death: onEnter sets HP to 0, moves collision to the ignore layer and plays the death
 * animation. The water variant is used only when minecartWaterMode and inWater both hold.
 * updateState always returns null, so this state never picks a successor itself. On animation data
 * event 999, gameplay is restarted when there is no camera target; with a target the restart is
 * skipped.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class MineCartStateDie extends PlayerState
{

    public MineCartStateDie(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int eventID)
    {

    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data)
    {
        // end of the death animation
        if (eventID == 999) {
            if(CameraController.getCameraTarget() != null) {
                ViewGameplay.findScreenById(407);
            }
            else
            {
                ViewGameplay.restartGameplay(false);
            }
        }

    }

    @Override
    public void onEnter(PlayerState fromState)
    {
        player.currentHP = 0;
        player.collision.setCollisionLayer("ignoreCollisions");
        player.animation.play(Constants.playerConstants.getCartCollisionDie(player.minecartWaterMode && player.inWater), false,1);

    }

    @Override
    public void onExit(PlayerState toState)
    {
        // Puts the player back on the normal collision layer when leaving the death state.
        player.collision.setCollisionLayer("playerLayer");
    }

    @Override
    public PlayerState updateState()
    {
        // No input or movement update runs while dying, unlike PlayerStateFlyDie, which still
        // reads fly input.
        return null;
    }
}
