/*
 * Plays a one-shot catch animation. Animation event 16 removes the enemy's boomerang, and
 * completion lets resolveTransition pick the next state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

public class EnemyStateBoomerangCollect extends EnemyState {

    /**
     * Animation played on entry; it is not set in this class.
     */
    public int animationId;
    public boolean collectFinished;

    protected EnemyStateBoomerangCollect() {
        super(null, null,0);
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {
        if(eventId == 16){
            enemy.boomerang.setRemove(true);
        }
    }

    @Override
    public void onEnter(EnemyState prev) {
        collectFinished = false;
        enemy.animation.setAnimation(animationId, false, 1);
    }

    @Override
    public void onExit(EnemyState next) {
    }

    @Override
    public EnemyState computeNextState() {
        return resolveTransition();
    }

    public EnemyState resolveTransition(){
        if(!collectFinished) return null;
        // Same combo test as the attack state, followed by shoot range, melee range, charge range,
        // and mode 7 as the fallback.
        if (((EnemyStateAttack) stateManager.getStateForMode(4)).isComboLinked()) {
            return stateManager.getStateForMode(5);
        }
        if (enemy.canAttackPlayer(enemy.shootRange, 2)) return stateManager.getDefaultState();
        if (enemy.canAttackPlayer(enemy.attackRange, 0)) return enemy.nextAttackState();
        if (enemy.canAttackPlayer(enemy.chargeRangeValue, 1)) return enemy.nextChargeState();
        return stateManager.getStateForMode(7);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        collectFinished = true;
    }
}
