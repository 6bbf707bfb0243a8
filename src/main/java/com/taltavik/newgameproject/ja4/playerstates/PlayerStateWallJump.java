/*
 * Jumps the player away from a wall and limits their control for a time. On entry it reverses the
 * facing and moving directions, sets vertical and horizontal launch velocity, adds to the jump
 * count and plays animation, sound and VFX. Facing and turning stay disabled until jumpTimer
 * ticks; move speed stays at wallJumpSpeed until the player is back at the starting height, then
 * decays. The start and contact coordinates are static, so all instances share them. Each update
 * gives base-class input transitions priority before choosing a landing, wall, vine, ceiling or
 * grill state.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateWallJump extends PlayerStateMoveAbstract {
    public Timer jumpTimer;

    public boolean controlEnabled;
    public boolean contactRecorded;
    /**
     * Static: startX and startY are written on each entry and contactX and contactY once per jump
     * in updateState.
     */
    public static float startY, startX, contactX, contactY;


    public PlayerStateWallJump(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);
        // The timer length comes from PlayerJA4.wallJumpRestrictTimer, and the cast requires the
        // player to be a PlayerJA4.
        jumpTimer = new Timer(((PlayerJA4) player).wallJumpRestrictTimer);
    }

    @Override
    public void onAnimationEvent(int event) {

    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        startY = player.position.y;
        startX = player.position.x;
        // Called on every entry so that jumpTimer's tick in updateState governs when control
        // returns for this jump.
        jumpTimer.end();

        player.addJumpCount(2);

        int wallJumpAnimation = Constants.playerConstants.getWallJump();
        player.animation.playAnimation(wallJumpAnimation, false, 1);

        player.velocity.y = -player.wallJumpHeight;
        player.isOnGround = false;

        // jump away from the wall
        player.movingDirection = player.facingDirection = -player.facingDirection;

        // E.g. wallJumpSpeed 8 with the new facing -1 gives velocity.x -8.
        player.velocity.x = player.wallJumpSpeed * player.facingDirection;

        SoundManager.playSoundLooped(352, false);

        VFX.createVFX(Constants.VFX.PLAYER_WALL_JUMP, player.vfxBone, false, 1, player.facingDirection == -1, player);
    }

    /**
     * Priority: landing gives state 8, then wall slide 12, vine 29, ceiling hang 15; falling
     * (velocity.y > 0) with a grill gives 11; otherwise null keeps the jump.
     */
    public PlayerState chooseNextState() {
        if (player.isOnGround) {
            return stateManager.getState(8);
        } else {
            Player player = this.player;
            PlayerJA4 ja4Abstract = (PlayerJA4) player;
            if (ja4Abstract.wallSlideReady) {
                return stateManager.getState(12);
            } else if (ja4Abstract.currentVine != null) {
                return stateManager.getState(29);
            } else if (ja4Abstract.hangingFromCeiling) {
                return stateManager.getState(15);
            }

            if (player.velocity.y > 0 && ja4Abstract.grillPoly != null) {
                return player.stateManager.getState(11);
            }
        }

        return null;
    }

    public boolean hasReachedStartHeight() {
        // True once y is back at startY or greater; onEnter set startY from the launch position.
        return player.position.y >= startY;
    }

    @Override
    public void onExit(PlayerState newState) {
        controlEnabled = false;
        contactRecorded = false;
        jumpTimer.stop();
    }

    @Override
    public PlayerState updateState() {
        // contactRecorded, cleared on exit, makes this capture happen once per jump.
        if (hasReachedStartHeight() && !contactRecorded) {
            contactRecorded = true;
            contactX = player.position.x;
            contactY = player.position.y;
        }

        if (jumpTimer.tick()) {
            // Horizontal velocity is cleared when moving right with a left wall present or moving
            // left with a right wall present.
            if ((player.leftWallPoly != null && player.velocity.x > 0) || (player.rightWallPoly != null && player.velocity.x < 0)) {
                player.velocity.x = 0;
            }

            controlEnabled = true;
            jumpTimer.stop();

        }

        // Base-class input transitions take priority over chooseNextState.
        PlayerState inputState = super.updateState();
        if (inputState != null) return inputState;
        return chooseNextState();
    }

    @Override
    public float lerpVelocityX(float targetMoveSpeed) {
        // A zero target decays velocity.x with lerpSnapZero; otherwise it lerps toward the target,
        // both at wallJumpInertia.
        if (targetMoveSpeed == 0) {
            return Utility.lerpSnapZero(player.velocity.x, player.wallJumpInertia);
        }
        return Utility.lerp(player.velocity.x, targetMoveSpeed, player.wallJumpInertia);
    }


    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        super.applyMovement(respectCanMoveForward);
    }

    @Override
    public void updateFacing() {
        if (controlEnabled) {
            super.updateFacing();
        }
    }

    @Override
    public void startTurn() {
        if (controlEnabled) {
            super.startTurn();
        }
    }


    @Override
    public void updateMoveSpeed() {
        // Before the start height is reached, speed stays at wallJumpSpeed; afterwards
        // lerpSnapZero with 0.1 shrinks it each update.
        if (!contactRecorded) {
            moveSpeed = player.wallJumpSpeed;
        } else {
            moveSpeed = Utility.lerpSnapZero(moveSpeed, 0.1f);
        }
    }


}
