/*
 * Plays a shield knock-back that pushes the enemy backward at speed 3 and then picks a follow-up
 * state. canMove starts true, and update moves the enemy only while canMove is false. The push
 * therefore runs from animation event 21, which clears canMove, until event 22, which sets it
 * again and cancels the attack. The end of any animation sets knockbackDone, which chooseNextState
 * needs before it leaves unless the enemy leaves the ground first.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateShieldKnockback extends EnemyStateMoveAbstract {
    public boolean knockbackDone;
    public boolean canMove;

    @Override
    public void onAnimationEvent(int animationId) {
        // Any animation ending counts, not only shieldKnockBack.
        knockbackDone = true;
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
        if (event == 21) {
            canMove = false;
        } else if (event == 22) {
            enemy.cancelAttack();
            canMove = true;
        }
    }

    @Override
    public void onEnter(EnemyState previous) {
        canMove = true;
        knockbackDone = false;
        enemy.animation.setAnimation(PlatformService.getAnimationID("shieldKnockBack"), true, 1);
        // For example, facing 1 gives -3: targetSpeed 3 with movingDirection -1, away from the
        // facing.
        setSpeedAndDirection(-enemy.facingDirection * 3f);
    }

    @Override
    public void onExit(EnemyState next) {

    }

    @Override
    public EnemyState update() {

        if (!canMove && !enemy.isBlockedByObject) {
            // moveStep(false) bypasses the base ground and wall gating, so isBlockedByObject is
            // the only obstacle check here.
            moveStep(false);
        }

        return chooseNextState();
    }

    public EnemyState chooseNextState() {
        // Once done: shoot range returns the default state, then attack, then charge, else state
        // 1; before that, leaving the ground goes to state 19.
        if (knockbackDone) {
            if (enemy.checkStateCondition(enemy.shootRange, 2)) {
                return stateManager.getDefaultState();
            }

            if (enemy.checkStateCondition(enemy.attackRange, 0))
                return enemy.nextAttackState();
            else if (enemy.checkStateCondition(enemy.chargeRangeValue, 1))
                return enemy.nextChargeState();
            else return stateManager.getState(1);
        } else if (!enemy.isOnGround) {
            return stateManager.getState(19);
        }
        return null;
    }

    public EnemyStateShieldKnockback(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    protected EnemyStateShieldKnockback() {
        super(null, null, 0);
    }
}
