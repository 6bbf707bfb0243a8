package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * Flying return to the spawn point: stays in place until an animation event starts the move, then
 * slides along a straight line from where it stood to the spawn point.
 */
public class EnemyStateGoBackToOriginalPositionFlying extends EnemyStateMoveAbstract {
    public Point startPosition;
    public Point originalPosition;
    public float progress;
    public float progressStep;
    public boolean isInterpolating;
    public float deceleration2;

    protected EnemyStateGoBackToOriginalPositionFlying() {
        super(null, null, 0);
    }

    private float computeProgressStep() {
        // Total time = distance / speed
        float distance = Utility.pointDistance(owner.position, originalPosition);
        // A distance of 0 gives totalTime 0 and a step of Infinity, so progress reaches 1 on the
        // first frame; a moveSpeed of 0 also gives a step of 0 here.
        float totalTime = distance / owner.moveSpeed;

        // Step per frame = 1 / totalTime
        return 1f / totalTime; // interpolation progress increment per frame
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        // A target of 0 decays the current x velocity toward zero; otherwise it blends toward the
        // target by deceleration2.
        return (targetSpeed == 0) ?
                Utility.lerpSnapZero(owner.velocity.x, deceleration2)
                : Utility.lerp(owner.velocity.x, targetSpeed, deceleration2);
    }

    @Override
    public void onEnter(EnemyState previous) {
        progress = 0f;
        isInterpolating = false;

        // Play a standing animation, a puzzled one when the player is far away vertically
        if (Utility.magnitudeDiff(owner.position.y, ViewGameplay.getPlayer().position.y) > 250) {
            if (owner.weapon != null) {
                owner.animation.play(PlatformService.animationIdOf("weapon_stand_questionMark1"), true, 1);
            } else {
                owner.animation.play(PlatformService.animationIdOf("stand_questionMark1"), true, 1);
            }
        } else {
            if (owner.weapon != null) {
                owner.animation.play(PlatformService.animationIdOf("weapon_stand"), true, 1);
            } else {
                owner.animation.play(PlatformService.animationIdOf("stand" + PlatformService.randomRange(1, 5)), true, 1);
            }
        }

        // signum gives 0 when already level with the spawn x, so facingDirection can become 0 and
        // the speed set below is then 0.
        float direction = Math.signum(owner.spawnPosition.x - owner.position.x);
        owner.facingDirection = (int) direction;

        // Set interpolation points
        startPosition = new Point(owner.position.x, owner.position.y);
        originalPosition = new Point(owner.spawnPosition.x, owner.spawnPosition.y);

        setSpeedAndDirection(owner.facingDirection * owner.moveSpeed);
        // Must run after originalPosition is set, since the step is measured against it.
        progressStep = computeProgressStep();
    }

    @Override
    public void moveStep(boolean useFacing) {

        // Only x is applied here; update adds the y velocity itself.
        owner.position.x += owner.velocity.x * owner.deltaTime;

        // Update moving direction based on movement
        owner.movingDirection = Utility.signOrDefault(owner.velocity.x, owner.movingDirection);
    }

    @Override
    public EnemyState update() {
        if (isInterpolating) {
            // Increase progress every frame
            if (progress <= 1f) progress += progressStep;

            // Clamp progress
            if (progress > 1f) progress = 1f;

            // Interpolate X position
            owner.velocity.x = Utility.interpolateSimple(startPosition.x, originalPosition.x, progress) - owner.position.x;

            // Interpolate Y position
            owner.velocity.y = Utility.interpolateSimple(startPosition.y, originalPosition.y, progress) - owner.position.y;

            moveStep(false);
            owner.position.y += owner.velocity.y;
        }

        // The next state is checked every frame, even while still waiting for the animation event.
        return getNextState();
    }

    @Override
    public void onAnimationEvent(int event) {
        // Start moving back towards the original position
        isInterpolating = true;

        if (owner.weapon != null) {
            owner.animation.play(PlatformService.animationIdOf("weapon_walk_foward"), false, -1);
        } else {
            owner.animation.play(PlatformService.animationIdOf("walk_foward"), false, -1);
        }
    }

    @Override
    public void onEvent(int event, float f, String s) {
    }

    @Override
    public void onExit(EnemyState next) {
    }

    public EnemyState getNextState() {
        if (!owner.canMoveForward) {
            return manager.getState(7);
        }

        // Within 10 units of spawn x counts as arrived; only x is compared, y is not checked.
        if (Math.abs(owner.position.x - owner.spawnPosition.x) < 10) {
            return manager.getState(1);
        }

        if (owner.canPerformAction(owner.jumpAction, 2)) {
            return manager.getJumpState();
        } else if (owner.canPerformAction(owner.attackAction, 1)) {
            return owner.getAttackState();
        } else if (owner.canPerformAction(owner.grabAction, 0)) {
            return owner.getGrabState();
        } else {
            return null;
        }
    }
}
