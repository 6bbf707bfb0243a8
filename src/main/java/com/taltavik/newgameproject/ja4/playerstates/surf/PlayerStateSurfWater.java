/*
 * Controls the player in water while surfing. onEnter swaps in lighter gravity and tighter
 * vertical speed limits, which onExit partly restores. Each update runs the shared movement, then
 * picks a run animation from whether y changed since the last frame, the sign of velocity.y and
 * whether the player is on a wave. It then checks for a jump or a landing. Transition clips play
 * once and are replaced by their looping clip through onAnimationEvent.
 */
package com.taltavik.newgameproject.ja4.playerstates.surf;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateJump;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateSurfWater extends PlayerStateMoveAbstract {

    public PlayerStateSurfWater(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    /**
     * The jump check comes first, so pressing jump while grounded jumps instead of landing; null
     * comes back while neither applies.
     */
    public PlayerState getNextWaterState() {
        PlayerStateJump jump = getJumpState();
        if (jump != null)
            return jump;

        if(player.isOnGround)
            return stateManager.getGroundedState();

        return null;
    }

    public PlayerStateJump getJumpState() {
        // Jumping is refused while surfing or on a wave, and while velocity.y is above zero. The
        // state with id 6 is used as a PlayerStateJump and gets jumpHeld set before it is
        // returned.
        if (!player.surfing && !player.surfingOnWave
                && player.jumpPressed && player.velocity.y <= 0) {
            PlayerStateJump jump = (PlayerStateJump) stateManager.getState(6);
            jump.jumpHeld = true;
            return jump;
        }

        return null;
    }

    @Override
    public void onAnimationEvent(int id) {
        // An event id equal to a transition clip swaps to the looping clip after it: up-to-down
        // leads to down, and down-to-up leads to up.
        if (id == Constants.playerConstants.SURF_WATER_RUN_UP_TO_DOWN) {
            player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN_DOWN, false, -1);
        } else if (id == Constants.playerConstants.SURF_WATER_RUN_DOWN_TO_UP) {
            player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN_UP, false, -1);
        }
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String data) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Falling uses 0.8 of gravity and rising 0.6, with fall speed capped at -15 and upward
        // speed at 8.
        player.setGravityFactorDown(0.8f);
        player.setGravityFactorUp(0.6f);
        player.maxFallSpeed = -15;
        player.maxVelocityY = 8;
    }

    @Override
    public void onExit(PlayerState nextState) {
        player.setGravityFactor(1f);
        player.maxVelocityY = player.baseMaxVelocityY;
    }

    @Override
    public PlayerState updateState() {
        super.updateState();
        if (player.surfingOnWave) {
            // Zero change in y since the previous frame means level travel, which gets the plain
            // run clip in both branches.
            if (Math.abs(player.oldY - player.position.y) == 0) {
                player.animation.setAnimation(Constants.playerConstants.SURF_UNDERWATER_RUN, false, -1);
            } else if (player.velocity.y >= 0) {
                player.animation.setAnimation(Constants.playerConstants.SURF_UNDERWATER_RUN_DOWN, false, -1);
            } else if (player.velocity.y < 0) {
                player.animation.setAnimation(Constants.playerConstants.SURF_UNDERWATER_RUN_UP, false, -1);
            }
        } else {
            if (Math.abs(player.oldY - player.position.y) == 0) {
                player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN, false, -1);
            } else if (player.velocity.y >= 0) {
                // From the entry clip the down loop starts at once. Otherwise the up-to-down
                // transition starts only if neither it nor the down loop is already playing, so it
                // is not restarted every frame.
                if (player.animation.currentAnimation == Constants.playerConstants.SURF_WATER_RUN_ENTER) {
                    player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN_DOWN, false, -1);
                } else if (player.animation.currentAnimation != Constants.playerConstants.SURF_WATER_RUN_DOWN && player.animation.currentAnimation != Constants.playerConstants.SURF_WATER_RUN_UP_TO_DOWN) {
                    player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN_UP_TO_DOWN, false, 1);
                }
            } else if (player.velocity.y < 0) {
                if (player.animation.currentAnimation != Constants.playerConstants.SURF_WATER_RUN_UP && player.animation.currentAnimation != Constants.playerConstants.SURF_WATER_RUN_DOWN_TO_UP) {
                    player.animation.setAnimation(Constants.playerConstants.SURF_WATER_RUN_DOWN_TO_UP, false, 1);
                }
            }
        }

        return getNextWaterState();
    }
}
