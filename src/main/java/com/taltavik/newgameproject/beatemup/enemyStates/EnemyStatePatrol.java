/*
 * Moves an enemy in one of three ways: back and forth between minX and maxX around its patrol
 * center, along a pathway, or standing idle facing the player. It switches to combat states when
 * the player comes in range. Until the enemy first overlaps the camera rectangle, update does
 * nothing and makes no transitions. Range patrols use the inherited horizontal movement and turn
 * at the limits, with an optional stand pause first. onAnimationEvent and update share reachedEnd
 * and pauseStarted to coordinate that turn.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStatePatrol extends EnemyStateMoveAbstract {
    public static final int walkAnimId = PlatformService.getAnimationID("walk");
    public static final int standAnimId = PlatformService.getAnimationID("stand");
    public float minX = 0;
    public float maxX = 0;
    public boolean reachedEnd;
    public boolean pauseStarted;
    /**
     * Set only by playAnimation; onAnimationEvent and the turn-around in update compare against
     * it.
     */
    public int currentAnimId;

    public EnemyStatePatrol(EnemyJA4 enemy, EnemyStateManager stateManager, int stateID) {
        super(enemy, stateManager, stateID);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // The end of the custom animation resumes the looping walk; the end of any other
        // animation, such as the stand pause, sets reachedEnd so update turns the enemy, and
        // without a patrol range it also restarts an idle animation.
        if (animationId == currentAnimId) {
            enemy.animation.setAnimation(Constants.EnemyAnimations.WALK, true, -1);
        } else {
            reachedEnd = true;

            if (enemy.patrolRange == 0) {
                enemy.animation.setAnimation(enemy.chooseIdleAnimation(), true, 1);
            }
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        reachedEnd = false;
        pauseStarted = false;
        // If there is no patrol range specified, then stand idle

        if (enemy.patrolRange == 0 && enemy.pathWay == null) {
            enemy.animation.setAnimation(enemy.chooseIdleAnimation(), true, 1);
        } else {
            enemy.animation.setAnimation(Constants.EnemyAnimations.WALK, true, -1);
        }

        // Range mode uses patrolCenter plus or minus patrolRange, e.g. center 100 and range 40
        // give 60 to 140, and starts walking in the facing direction; coming from state 20 marks
        // the stand pause as already used.
        if (enemy.pathWay == null) {
            minX = enemy.patrolCenter.x - enemy.patrolRange;
            maxX = enemy.patrolCenter.x + enemy.patrolRange;
            setSpeedAndDirection(enemy.facingDirection * enemy.movementSpeed);
            if (previous.stateId == 20) {
                pauseStarted = true;
            }
        } else {
            // Path mode restarts at startIndex heading for lastTargetIndex, with velocity set to
            // the unit vector from the enemy to that vertex.
            enemy.pathWay.currentIndex = enemy.pathWay.startIndex;
            enemy.pathWay.nextIndex = enemy.pathWay.lastTargetIndex;

            Point toNext = Utility.unitVector(enemy.position, new Point(enemy.pathWay.vertices[enemy.pathWay.nextIndex][0], enemy.pathWay.vertices[enemy.pathWay.nextIndex][1]));
            enemy.velocity.copyFrom(toNext);
        }

    }

    @Override
    public void onExit(EnemyState next) {

    }

    @Override
    public EnemyState update() {

        // Activation needs the enemy or its parent overlapping the camera rectangle, plus either a
        // grounded enemy with room ahead, zero gravity, or a fall state.
        if (!enemy.isActivated) {
            if (Utility.entityOverlapsRect(enemy, PolygonMap.cameraRect) || Utility.entityOverlapsRect(enemy.parent, PolygonMap.cameraRect)) {
                if ((enemy.gravity > 0 && enemy.isOnGround && enemy.canMoveForward) || enemy.gravity == 0 || enemy.useFallState) {
                    enemy.isActivated = true;
                }
            }
            return null;
        }

        // Move Enemy if it is patrolling
        if (enemy.patrolRange == 0) {
            if (enemy.pathWay != null) {
                // Advance On Path
                enemy.velocity = enemy.pathWay.advance(enemy.position, enemy.velocity, enemy.movementSpeed, 0);
                // Movement here is movementSpeed times the direction returned by advance times
                // speedFactor, without deltaTime; facing follows the sign of velocity.x and keeps
                // movingDirection when x is 0.
                enemy.position.x += enemy.movementSpeed * enemy.velocity.x * enemy.pathWay.speedFactor;
                enemy.position.y += enemy.movementSpeed * enemy.velocity.y * enemy.pathWay.speedFactor;
                enemy.facingDirection = enemy.velocity.x != 0 ? Utility.signOf(enemy.velocity.x) : enemy.movingDirection;
                enemy.movingDirection = enemy.facingDirection;
            } else {
                setSpeedAndDirection(0);
                enemy.facePlayer();
            }
        } else {
            // Call the base update method
            super.update();

            // With a parent, the limits are recomputed every frame: from the nearest path node's
            // edge when state 14 exists, otherwise from patrolCenter.
            if (enemy.parent != null) {
                if (stateManager != null && stateManager.getState(14) != null) {
                    Edge edge = PolygonMap.getInstance().getNearestPathNode(enemy.position.x, enemy.position.y).edge;
                    minX = edge.minX;
                    maxX = edge.maxX;
                } else {
                    minX = enemy.patrolCenter.x - enemy.patrolRange;
                    maxX = enemy.patrolCenter.x + enemy.patrolRange;
                }
            }
            // If the enemy reaches patrol range limit
            if ((enemy.position.x <= minX && enemy.velocity.x * enemy.movingDirection < 0) || (enemy.position.x >= maxX && enemy.velocity.x * enemy.movingDirection > 0)
                    || (!enemy.hasGroundAhead && enemy.gravity > 0) || !enemy.canMoveForward) {

                // The limit test fires only while heading outward past minX or maxX, at a ledge
                // under gravity, or when blocked. With allowStandInPatrol the first hit stops and
                // plays the stand animation. The turn then waits for reachedEnd, set here on a
                // later hit or by onAnimationEvent when that animation ends.
                if (enemy.allowStandInPatrol) {
                    if (!pauseStarted) {
                        pauseStarted = true;
                        enemy.animation.setAnimation(standAnimId, false, 1);
                        setSpeedAndDirection(0);
                    } else {
                        reachedEnd = true;
                    }
                } else {
                    reachedEnd = true;
                }
            }

            if (reachedEnd) {
                // Walking resumes unless the playAnimation clip is playing; facing then flips and
                // the enemy walks back at movementSpeed.
                if (enemy.animation.currentAnimation != currentAnimId) {
                    enemy.animation.setAnimation(walkAnimId, false, -1);
                }
                reachedEnd = false;
                pauseStarted = false;
                enemy.facingDirection = -enemy.facingDirection;
                setSpeedAndDirection(enemy.facingDirection * enemy.movementSpeed);
            }
        }

        return chooseNextState();
    }

    public EnemyState chooseNextState() {
        // Checks run in priority order: falling to state 19, shoot range to the default state,
        // attack, charge, zero movementSpeed to the default state, then out of bounds, which
        // zeroes HP before returning state 11.
        if (enemy.useFallState && !enemy.isOnGround) return stateManager.getState(19);

        if (enemy.checkStateCondition(enemy.shootRange, 2)) {
            return stateManager.getDefaultState();
        }

        if (enemy.checkStateCondition(enemy.attackRange, 0))
            return enemy.nextAttackState();
        else if (enemy.checkStateCondition(enemy.chargeRangeValue, 1))
            return enemy.nextChargeState();

        if (enemy.movementSpeed == 0) {
            return enemy.stateManager.getDefaultState();
        }

        if (enemy.isOutOfBounds()) {
            enemy.currentHP = 0;
            return enemy.stateManager.getState(11);
        }
        return null;
    }

    public void playAnimation(String name) {
        // Stores the id so that its end restores the walk in onAnimationEvent and a limit turn
        // does not override it.
        currentAnimId = PlatformService.getAnimationID(name);
        enemy.animation.setAnimation(currentAnimId, true, 1);
    }
}
