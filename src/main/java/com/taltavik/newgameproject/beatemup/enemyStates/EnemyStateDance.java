/*
 * Plays the dance animation and, once that animation's event arrives, picks the next state from
 * the player's distance. update only polls nextState, so the enemy keeps dancing until
 * onAnimationEvent reports DANCE.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateDance extends EnemyState {
    /*
    Set behaviour of enemy to Dance.
    */
    public boolean animationFinished;

    public EnemyStateDance(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
        super(enemy, stateManager, id);
    }

    @Override
    public void onEnter(EnemyState oldState) {
        enemy.animation.setAnimation(Constants.EnemyAnimations.DANCE, true, 1);
        // Reset on every entry so that an earlier finished dance does not end this one at once.
        animationFinished = false;
    }

    @Override
    public void onExit(EnemyState newState) {
    }

    @Override
    public EnemyState update() {
        return nextState();
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Events from any other animation are ignored.
        if (animationId == Constants.EnemyAnimations.DANCE) {
            animationFinished = true;
        }
    }

    @Override
    public void onFrameEvent(int eventID, float value, String extraInfo) {
    }

    public EnemyState nextState() {
        // Ranges are checked in a fixed order, so a player within both shoot and chase range leads
        // to the default state; outside all three, the enemy moves or idles.
        if (animationFinished) {
            if (enemy.isPlayerInRange(enemy.shootRange, 2)) {
                return stateManager.getDefaultState();
            } else if (enemy.isPlayerInRange(enemy.chaseRange, 0)) {
                return enemy.nextAttackState();
            } else if (enemy.isPlayerInRange(enemy.chargeRangeValue, 1)) {
                return enemy.nextChargeState();
            } else {
                return stateManager.getMoveOrIdleState();
            }
        }
        return null;
    }
}
