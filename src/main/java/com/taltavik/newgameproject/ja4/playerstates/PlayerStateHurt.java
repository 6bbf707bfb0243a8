/*
 * Handles a knockback reaction. Entry reverses the movement direction and picks a hurt animation
 * from the player's situation. Updates then either push the player directly or run the inherited
 * movement. When the animation completes, hurtPending lets nextHurtState leave for the grounded
 * state, the surf state 32 or state 9. The hit source is a static field shared by all instances;
 * setHitSource fills it before entry and onExit clears it.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateHurt extends PlayerStateMoveAbstract {

    public boolean hitBySpecial;
    public boolean hurtPending = false;
    /**
     * Static, so it must be set before this state is entered to affect onEnter; null means a hit
     * without a source.
     */
    public static Entity hitSource;

    public PlayerStateHurt(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }

    public static void setHitSource(Entity hitSource, float knockbackPower) {
        PlayerStateHurt.hitSource = hitSource;
    }

    public PlayerState nextHurtState() {

        if (hurtPending) {
            if (player.isOnGround) {
                return stateManager.getGroundedState();
            } else {
                if (player.surfing || player.surfingOnWave) {
                    return stateManager.getState(32);
                }
                return stateManager.getState(9);
            }
        }

        // A big airborne hit ends as soon as the player lands, going to state 8 before the
        // animation completes.
        if (player.isOnGround && hitBySpecial) {
            return stateManager.getState(8);
        }

        // On the slope hurt animation while off the surf, holding jump while not moving downward
        // starts a jump with jumpHeld already set.
        if ((player.animation.currentAnimation == Constants.playerConstants.HURT_SLOPE) && !player.surfing && !player.surfingOnWave) {
            if (player.jumpPressed) {
                if (player.velocity.y <= 0) {
                    PlayerStateJump jumpState = (PlayerStateJump) stateManager.getState(6);
                    jumpState.jumpHeld = true;
                    return jumpState;
                }
            }
        }

        return null;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        hurtPending = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState lastState) {
        hurtPending = false;
        // Without a source, the player moves away from the facing direction at speed 0; with a
        // source, the current moving direction is reversed at speed 2.
        if (hitSource == null) {
            player.movingDirection = player.facingDirection * -1;
            moveSpeed = 0;
        } else {
            player.movingDirection = -player.movingDirection;
            moveSpeed = 2;
        }

        if (player.surfingOnWave) {
            player.animation.setAnimation(Constants.playerConstants.HURT_SLOPE_RIGHT, true, 1);
        } else if (player.surfing) {
            player.animation.setAnimation(Constants.playerConstants.HURT_SLOPE, true, 1);
        } else if (player.hasSurfboard) {
            player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_HURT, true, 1);
        } else if (player.inWater) {
            player.animation.setAnimation(Constants.playerConstants.SWIM_HURT, true, 1);
        } else if (player.isOnGround) {
            player.animation.setAnimation(Constants.playerConstants.HURT_SMALL, true, 1);
        } else {
            // Only entity ID 375 triggers the big hurt animation and sets hitBySpecial.
            if (hitSource != null && hitSource.ID == 375) {
                hitBySpecial = true;
                player.animation.setAnimation(Constants.playerConstants.HURT_BIG, true, 1);
            } else {
                player.animation.setAnimation(Constants.playerConstants.IN_AIR_HURT, true, 1);
            }
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
        hitBySpecial = false;
        hitSource = null;
    }

    @Override
    public PlayerState updateState() {

        if (player.playerJA4.hasSurfboard) {

            // Switching to HURT_SLOPE at the same track time keeps the animation's progress when a
            // surfboard hurt turns into surfing.
            if (player.animation.currentAnimation == Constants.playerConstants.SURF_GROUND_HURT && player.surfing) {
                float f = player.animation.spineSkeleton.getTrackTime();
                player.animation.setAnimation(Constants.playerConstants.HURT_SLOPE, true, 1);
                player.animation.spineSkeleton.setTime(f);
            }

            super.updateState();

        } else if ((!player.playerJA4.isOnGround || player.isOnGround)) {
            // Here the position moves directly, so direction -1 with moveSpeed 2 moves 2 units
            // left per update, and the inherited movement update is skipped.
            player.position.x += (player.movingDirection * moveSpeed);

        } else {
        	super.updateState();
        }
        // Results of the inherited update are ignored; nextHurtState alone decides the exit.
        return nextHurtState();
    }
}
