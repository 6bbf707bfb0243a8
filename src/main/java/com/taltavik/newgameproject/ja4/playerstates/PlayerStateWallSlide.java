/*
 * Slides the player down a wall with a capped fall speed. On entry it sets velocity to (0, -1),
 * releases actions, saves the player's maxVelocityY and replaces it with the wall-slide speed, and
 * records which walls are touched. A 0.5 timer first holds the fall cap at zero, then spawns a VFX
 * and lets the slide run at currentWallSlideSpeed. Each update returns the grounded state on
 * landing, or turns the player around to state 9 when wall slide is not ready or a wall is ahead
 * that was not touched at entry. onExit restores the saved cap.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateWallSlide extends PlayerStateMoveAbstract {
    /**
     * 1 or 0, set only in onEnter, so they describe the walls touched at entry.
     */
    public byte touchingLeftWall;
    public byte touchingRightWall;
    public float savedMaxVelocityY;
    public com.taltavik.gamemanager.Timer wallSlideTimer;

    public PlayerStateWallSlide(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);
        // Half-second hold at the top of the slide.
        wallSlideTimer = new Timer(0.5f);
    }

    @Override
    public void onAnimationEvent(int event) {

    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.velocity.set(0, -1F);
        player.releaseAllActions();
        // Saved because updateState overwrites maxVelocityY each update; onExit puts it back.
        savedMaxVelocityY = player.maxVelocityY;
        player.maxVelocityY = player.currentWallSlideSpeed;
        player.animation.playAnimation(Constants.playerConstants.WALL_SLIDE, false, -1);
        updateLeftWallFlag();
        updateRightWallFlag();
        wallSlideTimer.end();
    }

    @Override
    public void onExit(PlayerState newState) {
        player.removeChargeVFX();
        player.maxVelocityY = savedMaxVelocityY;
    }

    @Override
    public PlayerState updateState() {

        // hold the player in place while the timer runs
        if (wallSlideTimer.isRunning()) {

            // The first true tick stops the timer and spawns the VFX once; afterwards the else
            // branch applies the slide speed.
            if (wallSlideTimer.tick()){
                wallSlideTimer.stop();
                player.spawnVFXAtBone(Constants.VFX.PLAYER_WALL_SLIDE,player.vfxBone2);
            }
            player.maxVelocityY = 0;

        }else {
            player.maxVelocityY = player.currentWallSlideSpeed;
        }

        return updateWallState();
    }

    public PlayerState updateWallState() {
        if (player.isOnGround) {
            return stateManager.getGroundedState();
        }

        // When no wall slide is ready, the player turns around and leaves for state 9
        // immediately.
        if (!player.wallSlideReady) {
            return turnAround();
        }

        // Pushing into a wall keeps the slide. Otherwise a wall ahead turns the player around when
        // either entry flag is 0: entering with only a left wall (left 1, right 0) and then
        // meeting a wall ahead gives state 9.
        if (isPushingWall()) {

        } else if ((touchingRightWall == 0 && player.wallAhead) || (touchingLeftWall == 0 && player.wallAhead)) {

            return turnAround();
        }
        return null;
    }

    /**
     * Reverses both facing and moving directions and returns state 9.
     */
    public final PlayerState turnAround() {
        player.facingDirection = -player.facingDirection;
        player.movingDirection = -player.movingDirection;
        return stateManager.getState(9);
    }

    public final boolean isPushingWall() {
        // Pushing means facing -1 with a left wall or facing 1 with a right wall.
        return (player.leftWallPoly != null && player.facingDirection == -1) || (player.rightWallPoly != null && player.facingDirection == 1);
    }

    public void updateLeftWallFlag() {
        if (player.leftWallPoly != null) {
            touchingLeftWall = 1;
        } else {
            touchingLeftWall = 0;
        }
    }

    public void updateRightWallFlag() {
        if (player.rightWallPoly != null) {
            touchingRightWall = 1;
        } else {
            touchingRightWall = 0;
        }
    }
}
