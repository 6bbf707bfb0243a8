/*
 * Plays the get-up animation and, when any animation event arrives, picks the next state from the
 * player's distance; until then update returns null and the enemy stays down.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateGetUp extends EnemyState {
    /*
    Set behaviour of enemy to getUp.
    */

    public boolean getUpDone = false;

    public EnemyStateGetUp(EnemyJA4 enemy, EnemyStateManager stateManager, int id) {
        super(enemy, stateManager, id);
    }

    @Override
    public void onEnter(EnemyState oldState) {
        // Cleared on entry so a finished earlier get-up does not end this one at once.
        getUpDone = false;
        enemy.animation.setAnimation(Constants.EnemyAnimations.GET_UP, false, 1);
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
        // Any animation event counts, not only the end of GET_UP.
        getUpDone = true;


    }

    @Override
    public void onFrameEvent(int eventID, float value, String extraInfo) {
    }

    public EnemyState nextState() {
        // Shoot range is checked first, then chase range. A player outside charge range sends the
        // enemy to state 5, and one inside it sends the enemy to state 1.
        if (getUpDone) {
            if (enemy.isPlayerInRange(enemy.shootRange, 2)) {
                return stateManager.getDefaultState();
            } else if (enemy.isPlayerInRange(enemy.chaseRange, 0)) {
                return enemy.nextAttackState();
            } else if (!enemy.isPlayerInRange(enemy.chargeRangeValue, 1)) {
                return stateManager.getState(5);
            } else {
                return stateManager.getState(1);
            }
        }
        return null;
    }
}
