package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;

public class EnemyStateAutoMove extends EnemyStateMoveAbstract {

    public EnemyStateAutoMove(EnemyJA4 sword, EnemyStateManager enemyStateManager, int stateId) {
        super(sword, enemyStateManager, stateId);
    }

    @Override
    public void onEnter(EnemyState prevState) {
        super.onEnter(prevState);
        // The animation loops for as long as the state lasts.
        enemy.animation.setAnimation(Constants.EnemyAnimations.WALK,true, -1);
    }

    /**
     * Moves the enemy horizontally by its velocity in the moving direction.
     *
     * @param isLedgeON not used by this state.
     */
    @Override
    public void moveStep(boolean isLedgeON) {

        // APPLY MOVEMENT VELOCITY
        enemy.position.x += enemy.velocity.x * enemy.movingDirection * enemy.deltaTime;

        // --- LINKED DIRECTION ---
        // The moving direction follows the sign of the resulting velocity.
        enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x * enemy.movingDirection, enemy.movingDirection);
    }

    /**
     * Runs the base movement step first. resolveAutoTransition returns null, so this state never
     * exits on its own.
     */
    @Override
    public EnemyState computeNextState() {
        super.computeNextState();
        return resolveAutoTransition();
    }

    public EnemyState resolveAutoTransition(){
        return null;
    }
}
