/*
 * On entry, plays the hurt-water animation once and sets vertical velocity to minus 1.2 times the
 * jump speed, e.g. -24 for a jump speed of 20. Each update runs the inherited movement and then
 * checks whether to return to the default state.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateHurtWater extends PlayerStateMoveAbstract {
    public PlayerStateHurtWater(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
    }

    @Override
    public void onEnter(PlayerState prev) {
        player.animation.play(Constants.playerConstants.HURT_WATER, false, -1);
        player.velocity.y = -Player.jumpSpeed * 1.2f;
    }

    @Override
    public void onExit(PlayerState next) {

    }

    @Override
    public PlayerState updateState() {
        super.updateState();

        return pickLandingState();
    }

    public PlayerState pickLandingState() {
        // Requiring positive velocity means the grounded contact right after entry, while velocity
        // is still negative, cannot end the state at once.
        if(player.velocity.y > 0 && player.isOnGround) {
            return stateManager.getDefaultStateForType();
        }
        return null;
    }

    @Override
    public void onAnimationEnd(int animationId) {

    }

    @Override
    public void onAnimationEventData(int eventId, float value, String eventName) {

    }
}
