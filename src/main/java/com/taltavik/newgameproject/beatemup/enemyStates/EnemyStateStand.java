/*
 * Holds an enemy idle in place and cycles idle animations. Each update turns it to the player,
 * unless it came from state 1, and then checks bounds, shooting range, melee range, chase range
 * and patrol settings in that order to pick the next state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateStand extends EnemyState {
    public boolean animationStarted,forced;
    public boolean needsCleanup = true;
    public EnemyStateStand(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        enemy.animation.setAnimation(enemy.chooseIdleAnimation(), true, 1);
        animationStarted = true;
    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void enter(EnemyState fromState) {
        // Entering from state 1 switches off the per-frame facePlayer call in update.
        if (fromState.stateId == 1) {
            needsCleanup = false;
        } else {
            needsCleanup = true;
        }

        enemy.stopMoving();
        animationStarted = false;
        enemy.animation.setAnimation(enemy.chooseIdleAnimation(), true, 1);
    }

    @Override
    public void exit(EnemyState newState) { }

    @Override
    public EnemyState update() {
        if (needsCleanup) enemy.facePlayer();

        return chooseStandNextState();
    }

    public EnemyState chooseStandNextState() {
        // A forced stand, set by EnemyStateShoot, returns null until onAnimationEvent has fired
        // once since entry.
        if(!animationStarted && forced)
            return null;
        if (enemy.isOutOfBounds()) {
            // Leaving the bounds zeroes HP and moves straight to state 11.
            enemy.currentHP = 0;
            return enemy.stateManager.getState(11);
        } else if (enemy.checkCondition(enemy.shootRange, 2)) {
            return stateManager.getDefaultState();
        } else if (enemy.checkCondition(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        } else if (enemy.checkCondition(enemy.chaseRange, 4)) {
            return stateManager.getState(25);
        } else if (enemy.movementSpeed != 0 && enemy.patrolRange != 0) {
            return stateManager.getMoveOrIdleState();
        } else {
            return null;
        }
    }
}
