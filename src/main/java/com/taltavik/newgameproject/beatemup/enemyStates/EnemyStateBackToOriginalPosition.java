/*
 * Walks the enemy back to its patrolCenter. Entry plays a one-shot stand or question-mark
 * animation with walking false. When that completes, the walk loop starts and walking becomes
 * true, after which the inherited movement step runs each frame. Facing and target speed are
 * recomputed every frame from the sign of the gap to patrolCenter, so an overshoot turns the enemy
 * around.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateBackToOriginalPosition extends EnemyStateMoveAbstract {

    public boolean walking;

    protected EnemyStateBackToOriginalPosition() {
        super(null, null, 0);
    }


    @Override
    public void onEnter(EnemyState prev) {
        walking =false;
        // A vertical gap to the player above 250 picks the question-mark variant.
        if(Utility.magnitudeDiff(enemy.position.y, ViewGameplay.getPlayerJA4().position.y) > 250f){
            if(enemy.meleeWeapon != null) enemy.animation.setAnimation(PlatformService.hashAndStore("weapon_stand_questionMark1"), true, 1);
            else enemy.animation.setAnimation(PlatformService.hashAndStore("stand_questionMark1"), true, 1);
        }
        else{
            if(enemy.meleeWeapon != null) enemy.animation.setAnimation(PlatformService.hashAndStore("weapon_stand"), true, 1);
            else enemy.animation.setAnimation(PlatformService.hashAndStore("stand"+PlatformService.nextIntInRange(1, 5)), true, 1);
        }
        // signum gives -1, 0 or 1, so exactly at patrolCenter the direction and target speed are
        // 0.
        enemy.facingDirection = (int) Math.signum(enemy.patrolCenter.x - enemy.position.x);
        setSpeedAndDirection(enemy.facingDirection * enemy.movementSpeed);

    }

    @Override
    public void onExit(EnemyState next) {
    }

    @Override
    public EnemyState computeNextState() {
        if(walking){
            super.computeNextState();
        }
        enemy.facingDirection = (int) Math.signum(enemy.patrolCenter.x - enemy.position.x);
        setSpeedAndDirection(enemy.facingDirection * enemy.movementSpeed);
        return resolveTransition();
    }

    public EnemyState resolveTransition(){
        // Being blocked ahead or dashing abandons the return for mode 7.
        if (!enemy.canMoveForward || enemy.isDashing) return stateManager.getStateForMode(7);
        float dx = enemy.position.x - enemy.patrolCenter.x;
        // Within 10px of the original position
        if (Math.abs(dx) < 10) return stateManager.getStateForMode(1);
        // Here charge range is tested before melee range.
        if (enemy.canAttackPlayer(enemy.shootRange, 2)) return stateManager.getDefaultState();
        if (enemy.canAttackPlayer(enemy.chargeRangeValue, 1)) return enemy.nextChargeState();
        if (enemy.canAttackPlayer(enemy.attackRange, 0)) return enemy.nextAttackState();
        return null;
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {}
    @Override
    public void onAnimationComplete(int animationId){
        walking =true;
        if(enemy.meleeWeapon != null) enemy.animation.setAnimation(PlatformService.hashAndStore("weapon_walk_foward"), false, -1);
        else enemy.animation.setAnimation(PlatformService.hashAndStore("walk_foward"), false, -1);
    }

}
