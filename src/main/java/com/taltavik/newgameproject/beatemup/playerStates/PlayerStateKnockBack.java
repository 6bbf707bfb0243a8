/*
 * Knocks the player away from the entity in the static attacker field; setAttacker must be called
 * before entry because onEnter reads that entity's position. Entry plays the big-hurt start
 * animation, leaves the ground and moves the player away at knockbackForce. The end of the start
 * animation switches to the in-air animation, and any later animation end sets knockBackActive. On
 * the ground, speed drops to zero; the player then dies at zero HP, or moves to state 15 once
 * horizontal velocity reaches zero.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateKnockBack extends PlayerStateMoveAbstract {
    /**
     * Static, so every instance shares it and the latest setAttacker call decides the push
     * direction.
     */
    public static Entity attacker;
    public boolean knockBackActive;
    public static void setAttacker(Entity entity) {
        attacker = entity;
    }
    public PlayerStateKnockBack(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }

    @Override
    public void updateMoveSpeed() {

    }

    @Override
    public void onEnter(PlayerState prev) {
        knockBackActive = false;
        player.animation.play(Constants.playerConstants.HURT_BIG_START, false, 1);
        player.isOnGround = false;
        // pushed away from the attacker, facing it
        int direction = Utility.signOrDefault(player.position.x - attacker.position.x, -player.facingDirection);
        player.facingDirection = -direction;
        player.movingDirection = direction;
        moveSpeed = player.knockbackForce;
        player.velocity.y = -15;
    }

    @Override
    public void onExit(PlayerState next) {

    }

    @Override
    public PlayerState updateState() {
        super.updateState();
        if(player.isOnGround) {
            player.animation.play(Constants.playerConstants.HURT_BIG_LAND, false, 1);
            // A zero moveSpeed sends lerpVelocityX to its snap-to-zero branch, so horizontal
            // velocity eases down instead of stopping at once.
            moveSpeed = 0;
        }
        return pickNextState();
    }

    public PlayerState pickNextState()
    {
        if(player.isOnGround) {
            // Death is checked first, so a grounded player at zero HP always calls die and goes to
            // state 3, whatever knockBackActive is.
            if (player.currentHP <= 0) {
                stateManager.die();

                return stateManager.getState(3);
            }

            // Both conditions must hold: an animation end after the start animation, and
            // horizontal velocity exactly 0.
            if(knockBackActive && player.velocity.x == 0) {
                return stateManager.getState(15);
            }
        }

        return null;
    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        // Always passes false, so the knockback moves the player even when canMoveForward is false.
        super.applyMovement(false);
    }

    @Override
    public float lerpVelocityX(float maxVel) {
        if(maxVel == 0) {

            return Utility.lerpSnapZero(player.velocity.x, 0.05f);
        }else {

            // With a factor of 1 the lerp reaches maxVel in one step, e.g. a knockbackForce of 12
            // gives velocity.x 12 on the first update.
            return Utility.lerp(player.velocity.x, maxVel, 1f);
        }
    }

    @Override
    public void onAnimationEnd(int animationId) {
        if (animationId == Constants.playerConstants.HURT_BIG_START) {
            player.animation.play(Constants.playerConstants.HURT_BIG_IN_AIR, false, -1);
        } else {
            // The flag alone does not end the state; pickNextState also needs the player grounded
            // with zero horizontal velocity.
            knockBackActive = true;
        }
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String eventName) {

    }
}
