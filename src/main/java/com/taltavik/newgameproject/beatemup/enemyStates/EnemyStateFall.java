/*
 * Shows an enemy knocked into the air and landing, then chooses what it does next. update swaps
 * IN_AIR for LAND once the enemy is on the ground, onAnimationEvent marks the fall done when LAND
 * ends, and nextState acts only after that.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateFall extends EnemyState {
    /*
    Set Behaviour of the enemy when it is knocked down.
    */

    public boolean fallAnimDone;

    public EnemyStateFall(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
        super(enemy, stateManager, id);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        if (animationId == Constants.EnemyAnimations.LAND) {
            fallAnimDone = true;
        }
    }

    @Override
    public void onFrameEvent(int eventID, float value, String extraInfo) {
    }

    @Override
    public void onEnter(EnemyState oldState) {
        enemy.animation.setAnimation(Constants.EnemyAnimations.IN_AIR, false, -1);
        // Cleared on entry so a previous landing does not end this fall at once.
        fallAnimDone = false;
    }

    @Override
    public void onExit(EnemyState newState) {
    }

    @Override
    public EnemyState update() {
        // Checking the current animation starts LAND once instead of restarting it on every
        // grounded frame.
        if (enemy.isOnGround && enemy.animation.currentAnimation == Constants.EnemyAnimations.IN_AIR) {
            enemy.animation.setAnimation(Constants.EnemyAnimations.LAND, false, 1);
        }
        return nextState();

    }

    public EnemyState nextState() {
        if (fallAnimDone) {
            // Landing out of bounds kills the enemy by zeroing its HP and moving to state 11.
            if (enemy.isOutOfBounds()) {
                enemy.currentHP = 0;
                return enemy.stateManager.getState(11);
            } else {
                // The checks run in order: shoot, chase, then attack range. An enemy with no
                // movementSpeed or no patrolRange returns null and stays in this state, where the
                // same checks repeat each frame until the player comes in range.
                if (enemy.isPlayerInRange(enemy.shootRange, 2)) {
                    return stateManager.getDefaultState();
                } else if (enemy.isPlayerInRange(enemy.chaseRange, 0)) {
                    return enemy.nextAttackState();
                } else if (enemy.isPlayerInRange(enemy.attackRange, 4)) {
                    return stateManager.getState(25);
                } else if ((enemy.movementSpeed == 0 || enemy.patrolRange == 0)) {
                    return null;
                } else {
                    return stateManager.getMoveOrIdleState();
                }
            }
        }
        return null;
    }
}
