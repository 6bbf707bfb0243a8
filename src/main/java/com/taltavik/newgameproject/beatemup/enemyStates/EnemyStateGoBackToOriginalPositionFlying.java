/*
 * Walks an enemy back to its patrol center once its standing animation signals, by interpolating
 * both axes from the entry position to the center. onEnter records both points, turns toward the
 * center and picks a standing pose. The first animation event then sets isInterpolating and starts
 * the walk. Each update advances progress by a fixed step, turns the gap between the interpolated
 * point and the current position into velocity, and moves x through moveStep and y directly.
 * chooseNextState runs on every update, even before the walk starts, so an obstacle, arrival or a
 * usable action can end the state early.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateGoBackToOriginalPositionFlying extends EnemyStateMoveAbstract {
    public Point startPosition;
    public Point originalPosition;
    /**
     * Fraction of the trip covered, from 0 at entry to 1 at the patrol center; update clamps it at
     * 1.
     */
    public float progress;
    /**
     * Amount added to progress on each interpolating update, fixed once in onEnter.
     */
    public float progressStep;
    /**
     * Stays false from onEnter until the next animation event, so the enemy stands in place before
     * walking back.
     */
    public boolean isInterpolating;
    /**
     * Blend factor computeSpeed uses to ease velocity.x toward a target speed or down to zero.
     */
    public float deceleration2;

    protected EnemyStateGoBackToOriginalPositionFlying() {
        super(null, null, 0);
    }

    /**
     * The step is the inverse of the number of updates the trip should last: a 200 unit trip at
     * movementSpeed 4 lasts 50 updates, giving a step of 0.02.
     */
    private float computeProgressStep() {
        // Total time = distance / speed
        float distance = Utility.pointDistance(enemy.position, originalPosition);
        float totalTime = distance / enemy.movementSpeed;

        // Step per frame = 1 / totalTime
        return 1f / totalTime; // interpolation progress increment per frame
    }

    /**
     * A zero target eases velocity.x down with lerpSnapZero; any other target is lerped toward
     * with the same factor, deceleration2.
     */
    @Override
    public float computeSpeed(float targetSpeed) {
        return (targetSpeed == 0) ?
                Utility.lerpSnapZero(enemy.velocity.x, deceleration2)
                : Utility.lerp(enemy.velocity.x, targetSpeed, deceleration2);
    }

    @Override
    public void onEnter(EnemyState previous) {
        progress = 0f;
        isInterpolating = false;

        // Play a standing animation, a puzzled one when the player is far away vertically
        if (Utility.magnitudeDiff(enemy.position.y, ViewGameplay.getPlayer().position.y) > 250) {
            if (enemy.meleeWeapon != null) {
                enemy.animation.play(PlatformService.animationIdOf("weapon_stand_questionMark1"), true, 1);
            } else {
                enemy.animation.play(PlatformService.animationIdOf("stand_questionMark1"), true, 1);
            }
        } else {
            if (enemy.meleeWeapon != null) {
                enemy.animation.play(PlatformService.animationIdOf("weapon_stand"), true, 1);
            } else {
                // The plain stand pose is picked at random among numbered variants through
                // PlatformService.random(1, 5).
                enemy.animation.play(PlatformService.animationIdOf("stand" + PlatformService.random(1, 5)), true, 1);
            }
        }

        // signum gives -1, 0 or 1, so an enemy already at the center x gets facing 0 and an entry
        // speed of 0.
        float direction = Math.signum(enemy.patrolCenter.x - enemy.position.x);
        enemy.facingDirection = (int) direction;

        // Set interpolation points
        startPosition = new Point(enemy.position.x, enemy.position.y);
        originalPosition = new Point(enemy.patrolCenter.x, enemy.patrolCenter.y);

        setSpeedAndDirection(enemy.facingDirection * enemy.movementSpeed);
        // Computed after both points are set, since the step depends on the distance from the
        // current position to originalPosition.
        progressStep = computeProgressStep();
    }

    @Override
    public void moveStep(boolean useFacing) {

        enemy.position.x += enemy.velocity.x * enemy.deltaTime;

        // Update moving direction based on movement
        enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x, enemy.movingDirection);
    }

    @Override
    public EnemyState update() {
        if (isInterpolating) {
            // Increase progress every frame
            if (progress <= 1f) progress += progressStep;

            // Clamp progress
            if (progress > 1f) progress = 1f;

            // Interpolate X position
            enemy.velocity.x = Utility.interpolateSimple(startPosition.x, originalPosition.x, progress) - enemy.position.x;

            // Interpolate Y position
            enemy.velocity.y = Utility.interpolateSimple(startPosition.y, originalPosition.y, progress) - enemy.position.y;

            // velocity here holds the offset to the interpolated point, not a speed; moveStep
            // scales x by deltaTime, while y is added unscaled.
            moveStep(false);
            enemy.position.y += enemy.velocity.y;
        }

        return chooseNextState();
    }

    /**
     * Any animation event starts the trip, whichever animation raised it.
     */
    @Override
    public void onAnimationEvent(int animationId) {
        // Start moving back towards the original position
        isInterpolating = true;

        if (enemy.meleeWeapon != null) {
            enemy.animation.play(PlatformService.animationIdOf("weapon_walk_foward"), false, -1);
        } else {
            enemy.animation.play(PlatformService.animationIdOf("walk_foward"), false, -1);
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
    }

    @Override
    public void onExit(EnemyState next) {
    }

    /**
     * Checks run in a fixed order: a blocked way forward goes to state 7, being within 10 units of
     * the patrol center on x goes to state 1, then shoot, charge and attack reach are tried, and
     * null comes back when none applies.
     */
    public EnemyState chooseNextState() {
        if (!enemy.canMoveForward) {
            return stateManager.getState(7);
        }

        if (Math.abs(enemy.position.x - enemy.patrolCenter.x) < 10) {
            return stateManager.getState(1);
        }

        if (enemy.canPerformAction(enemy.shootRange, 2)) {
            return stateManager.getDefaultState();
        } else if (enemy.canPerformAction(enemy.chargeRangeValue, 1)) {
            return enemy.nextChargeState();
        } else if (enemy.canPerformAction(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        } else {
            return null;
        }
    }
}
