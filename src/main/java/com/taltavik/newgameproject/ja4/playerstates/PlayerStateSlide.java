/*
 * Runs the slide of a player on a moving surface, from the start animation through the slide loop
 * to an exit or end. On entry it picks the end animation depending on whether an object is
 * carried, turns gravity off and sets velocity and direction. Then startSlide either starts the
 * slide or ends it at once if input pushes against the slope. Each update resets speed and
 * friction, raises friction when the slide is slowing, runs updateSlideMotion and the inherited
 * update, and records the last downhill speed. It then chooses the next state: 9 in the air, 2
 * when stopping, otherwise it stays. On exit it restores gravity and rotation, and on a move to
 * state 9 it turns the saved speed into vertical velocity.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateSlide extends PlayerStateMoveAbstract {
    /**
     * Holds only negative values of surfaceSpeed * -sin(slopeAngle); onExit uses it for vertical
     * velocity when leaving for state 9.
     */
    public float lastSpeed;
    /**
     * shouldStop is recomputed at the start of every update; slideHeld is cleared by
     * beginSlideExit and set again when the exit animation ends.
     */
    public boolean shouldStop = false, slideHeld = false;
    public boolean wasOnGround = false;
    /**
     * Lerp factor applied to velocity.x each update: 0.02 while sliding, 0.09 while stopping.
     */
    public float friction = 0.02f;
    public int slideAnim;
    public boolean sliding;

    public PlayerStateSlide(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    // ============ ============ ============ ============ ============ BASE ============ ============ ============ ============ ============

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == Constants.playerConstants.slideStartAnim) {
            player.animation.setAnimation(Constants.playerConstants.SLOPE_SLIDE, true, -1);
        }
        // The end animation replays itself on finishing, so it keeps looping until the state
        // changes.
        if(animId == slideAnim) {
            sliding = true;
            player.animation.setAnimation(slideAnim, true, 1);
        }
        // Finishing the exit animation re-arms the slide and returns to the slope loop.
        if (animId == Constants.playerConstants.slideExitAnim) {
            sliding = true;
            slideHeld = true;
            player.animation.setAnimation(Constants.playerConstants.SLOPE_SLIDE, true, -1);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState previousState) {
        // Chooses the end animation that endSlide and onAnimationEnd use, depending on whether an
        // object is carried.
        if (player.pickedUpObject == null)
            slideAnim = Constants.playerConstants.slideEndAnim;
        else
            slideAnim = Constants.playerConstants.carrySlideEndAnim;

        sliding = true;
        slideHeld = true;
        player.setGravityFactor(0.0f);
        // Velocity is adjusted before the direction is set, because applySlideVelocity compares
        // the slide direction with the movingDirection still left by the previous state.
        applySlideVelocity();
        updateSlideDirection();
        startSlide();
    }

    @Override
    public void onExit(PlayerState state) {
        player.removeChargeVFX();
        friction = 0.02f;
        this.wasOnGround = false;
        this.shouldStop = false;
        player.rotation = 0.0f;
        player.setGravityFactor(1.0f);
        if (state.stateId == 9)
            player.velocity.y = lastSpeed * 1.4f;
        sliding = false;
        player.applyGravity(1);
        if(player.facingDirection != player.movingDirection)
            player.facingDirection = player.movingDirection;
    }

    @Override
    public PlayerState updateState() {
        this.shouldStop = false;
        // moveSpeed starts at 0 each update; only startTurn and updateMoveSpeed here set it, and
        // when neither does, applyMovement eases velocity.x toward 0 at the current friction.
        this.moveSpeed = 0;
        friction = 0.02f;

        // Below the angle threshold or off a moving surface, the slide is stopping and friction
        // rises to 0.09.
        if (!isAboveSpeedThreshold() || !player.onMovingSurface) {
            this.shouldStop = true;
            friction = 0.09f;
        }
        // Runs before the inherited update, so any end or exit animation is chosen before this
        // update's movement.
        updateSlideMotion();
        PlayerState pState = super.updateState();
        if (pState != null) return pState;
        player.applyJumpVelocity();
        //save last sliding vel
        float lyingSpeed = player.surfaceSpeed * -Utility.sinDeg(player.slopeAngle);
        // In Java 0f equals -0f, so this keeps only strictly negative values; e.g. surfaceSpeed 4
        // on a 30 degree slope gives -2 and is stored, while -30 degrees gives 2 and is skipped.
        if (lyingSpeed <= 0 && lyingSpeed != -0f) lastSpeed = lyingSpeed;

        //check for next state
        return getLandedState();
    }

    // ============ ============ ============ ============ ============ NAVIGATE ============ ============ ============ ============ ============

    public PlayerState getLandedState() {
        if (!player.isOnGround) { //if player is in air
            player.rotation = 0;
            return this.stateManager.getState(9);
        }
        // On a moving surface the slide continues while there is any horizontal velocity;
        // otherwise rotation is reset and the exit rules decide.
        if (player.onMovingSurface && player.velocity.x != 0)
            return null;
        player.rotation = 0;
        return getSlideExitState();
    }

    public PlayerState getSlideExitState() {
        PlayerState state;
        //slide exit action
        state = getDefaultSlideState();
        // getDefaultSlideState always returns null, so the only exit here is state 2 when
        // shouldStop is set.
        if (state != null) return state;
        if (shouldStop) return this.stateManager.getState(2);
        return null;
    }

    public final PlayerState getDefaultSlideState() {
        return null;
    }

    // ============ ============ ============ ============ ============ GROUND ============ ============ ============ ============ ============
    public final void applySlideVelocity() {
        // Without opposing input, horizontal velocity is zeroed only when the slide direction
        // differs from the current movingDirection.
        if (!isPushingAgainstSlope()) {
            int slideDirection = getSlideDirection();
            if (slideDirection != player.movingDirection)
                player.velocity.x = 0;
            return;
        }
        sliding = false;
        // With opposing input the slide is marked not sliding and horizontal velocity is set to
        // the surface acceleration.
        if (isPushingAgainstSlope()) {
            player.velocity.x = player.surfaceAcceleration;
        }
    }

    public final int getSlideDirection() {
        // A surfaceSpeed of exactly 0 counts as sliding left.
        if (player.surfaceSpeed > 0) return 1;
        return -1;
    }

    public final boolean shouldEndSlide() {
        // The slide ends when the surface stops moving or the slide has been released by
        // beginSlideExit.
        return !(player.onMovingSurface && slideHeld);
    }

    public final void faceInputDirection() {
        PlayerJA4 pPlayer = player;

        if (player.autoMoveEnabled) return;

        // Input against the slide direction turns only the facing; movingDirection stays with the
        // slide.
        if (pPlayer.surfaceSpeed > 0 && pPlayer.leftPressed) {
            player.facingDirection = -1;
        } else if (pPlayer.surfaceSpeed < 0 && pPlayer.rightPressed) {
            player.facingDirection = 1;
        }
    }

    public final void startSlide() {
        // Pushing against the slope on entry skips the start animation and plays the end animation
        // at once.
        if (isPushingAgainstSlope()) {
            endSlide();
            player.removeChargeVFX();
        } else {
            player.animation.setAnimation(Constants.playerConstants.slideStartAnim, false, 1);
            player.spawnBoltVFX(player.slidingVFX);
        }
    }

    public final void updateSlideDirection() {
        // Does nothing after endSlide has cleared sliding; facing from input is applied after the
        // slide sets the direction, so input wins for facing.
        if (!sliding) return;
        setSlideDirection();
        faceInputDirection();
    }

    public final void setSlideDirection() {
        PlayerJA4 pPlayer = player;
        if (pPlayer.surfaceSpeed > 0) {
            pPlayer.facingDirection = 1;
            pPlayer.movingDirection = 1;
            pPlayer.slideDirection = 1;
        } else {
            pPlayer.facingDirection = -1;
            pPlayer.movingDirection = -1;
            pPlayer.slideDirection = -1;
        }
    }

    public final void updateSlideMotion() {
        // Opposing input ends the slide and returns before the direction is updated.
        if (isPushingAgainstSlope()) {
            player.rotation = 0.0f;
            endSlide();
            return;
        }
        // Once the slide should end, direction is fixed one last time and the exit animation takes
        // over; its end sets slideHeld and sliding again.
        if (shouldEndSlide()) {
            setSlideDirection();
            beginSlideExit();
            return;
        }

        if (sliding) {
            // The VFX rotation takes the player rotation truncated to an int.
            player.setVFXRotation((int) player.rotation);
            player.animation.setAnimation(Constants.playerConstants.SLOPE_SLIDE, false, -1);
        } else {
            int id = player.animation.currentAnimation;
            // When not sliding, rotation is reset unless the slope loop or the start animation is
            // still playing.
            if (id != Constants.playerConstants.SLOPE_SLIDE && player.animation.currentAnimation != Constants.playerConstants.slideStartAnim) {
                player.rotation = 0.0f;
            }
        }

        updateSlideDirection();
    }

    public boolean isPushingAgainstSlope() {
        PlayerJA4 pPlayer = player;
        if (pPlayer.autoMoveEnabled) return false;
        if ((player.leftPressed && pPlayer.surfaceSpeed > 0) ||
                (player.rightPressed && pPlayer.surfaceSpeed < 0)) {
            return true;
        }
        return false;
    }

    public final void beginSlideExit() {
        slideHeld = false;
        player.animation.setAnimation(Constants.playerConstants.slideExitAnim, false, 1);
    }

    public final void endSlide() {
        sliding = false;
        player.animation.setAnimation(slideAnim, false, 1);
    }

    @Override
    public boolean isAboveSpeedThreshold() {
        // True while the ground is at least as steep as the slope, compared by absolute angle.
        return Math.abs(player.groundAngle) >= Math.abs(player.slopeAngle);
    }

    @Override
    public float lerpVelocityX(float targetX) {
        // With a zero target the velocity is eased with lerpSnapZero instead of a plain lerp.
        if (targetX == 0)
            return Utility.lerpSnapZero(player.velocity.x, friction);
        return Utility.lerp(player.velocity.x, targetX, friction);
    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        player.velocity.x = lerpVelocityX(moveSpeed);
        // Position moves by the full velocity; no speed factor or forward-block check is applied
        // here.
        player.position.x += player.velocity.x;
    }

    @Override
    public void updateFacing() {

        if (player.autoMoveEnabled) return;

        if (player.leftPressed) {
            player.facingDirection = -1;
            if (player.velocity.x < 0) player.movingDirection = -1;
            startTurn();
        }

        // With both directions held, right is handled second and so wins.
        if (player.rightPressed) {
            player.facingDirection = 1;
            if (player.velocity.x > 0)
                player.movingDirection = 1;
            startTurn();
        }
    }


    @Override
    public void startTurn() {
        if (player.autoMoveEnabled) return;
        if (!shouldStop) {
            // The horizontal target is the surface speed scaled by the cosine of the ground angle,
            // and it is left at 0 while stopping.
            this.moveSpeed = player.surfaceSpeed * Utility.cosDeg(this.player.groundAngle);
        }
        if (isPushingAgainstSlope()) {
            // Opposing input with a non-zero surface acceleration replaces that target with the
            // acceleration scaled the same way.
            if (player.surfaceAcceleration != 0) {
                this.moveSpeed = player.surfaceAcceleration * Utility.cosDeg(this.player.groundAngle);
            }
        }
    }

    @Override
    public void updateMoveSpeed() {
        if (!shouldStop) {
            this.moveSpeed = player.surfaceSpeed * Utility.cosDeg(this.player.groundAngle);
        }
    }

}
