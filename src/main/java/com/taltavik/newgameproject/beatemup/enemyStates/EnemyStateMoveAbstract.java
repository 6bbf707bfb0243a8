/*
 * Base for enemy states that move horizontally. Subclasses call setSpeedAndDirection, which stores
 * an unsigned targetSpeed and puts the sign into enemy.movingDirection. Each update, moveStep
 * eases velocity.x toward targetSpeed through computeSpeed and shifts the position along
 * movingDirection, scaled by deltaTime. Subclasses override computeSpeed for different easing or
 * moveStep for different movement gating.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateMoveAbstract extends EnemyState {
    /**
     * Always non-negative after setSpeedAndDirection; the direction is carried by
     * enemy.movingDirection.
     */
    public float targetSpeed;
    public float deceleration = 1.0F;

    public EnemyStateMoveAbstract(EnemyJA4 enemy, EnemyStateManager stateManager, int stateID) {
        super(enemy, stateManager, stateID);
    }

    @Override
    public void onAnimationEvent(int animationId) {

    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        enter(previous);
    }

    @Override
    public void onExit(EnemyState next) {

    }

    @Override
    public EnemyState update() {
        moveStep(true);
        return null;
    }

    public float computeSpeed(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.lerpSnapZero(enemy.velocity.x, deceleration);
        }
        return Utility.lerp(enemy.velocity.x, targetSpeed, deceleration);
    }

    /**
     * Position changes only when gravity is 0, when the path ahead is open with ground under it,
     * or when the caller passes false to bypass those checks.
     */
    public void moveStep(boolean applyGravity) {
        // Set New speed only along X-axis
        enemy.velocity.x = computeSpeed(targetSpeed);

        // Update position
        if (enemy.gravity == 0 || (enemy.canMoveForward && enemy.hasGroundAhead) || !applyGravity)
            enemy.position.x += enemy.velocity.x * enemy.movingDirection * enemy.deltaTime;
        // velocity.x is a magnitude along movingDirection, so a negative product flips the
        // direction and a zero product keeps the current one.
        enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x * enemy.movingDirection, enemy.movingDirection);
    }

    /** Hook for chasing states when their chase ends; does nothing here. */
    public void checkChaseEnd() { }

    public void setSpeedAndDirection(float targetSpeed) {
        // For example, -6 gives targetSpeed 6 and movingDirection -1, while 0 stops the enemy but
        // keeps its last direction.
        this.targetSpeed = Math.abs(targetSpeed);
        enemy.movingDirection = Utility.signOrDefault(targetSpeed, enemy.movingDirection);
    }
}
