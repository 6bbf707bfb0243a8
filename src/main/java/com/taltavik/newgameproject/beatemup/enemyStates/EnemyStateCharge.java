/*
 * Rushes the enemy toward the player's x position as it was on entry. Coming from state 1, a
 * one-shot reaction animation plays first and charging stays false, so neither movement nor
 * transitions run until it completes and the looping charge animation begins. From any other state
 * the charge starts at once. Speed eases toward chargeSpeed along the current facing, and the
 * charge ends once the target x is passed, ground runs out ahead or forward movement is blocked.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateCharge extends EnemyStateMoveAbstract {
    /**
     * Fixed at entry, so the player moving later does not move the target.
     */
    public float targetX;
    /**
     * Initialized from the inherited deceleration and used as the lerp rate in computeSpeed.
     */
    public float smoothing = deceleration;
    public boolean charging;

    public EnemyStateCharge(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    protected EnemyStateCharge() {
        super(null, null,0);
    }

    @Override
    public void onAnimationComplete(int animationId){
        charging = true;
        enemy.animation.setAnimation(PlatformService.hashAndStore("charge"),false, -1);
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {}

    @Override
    public void onEnter(EnemyState prev) {
        if (prev.stateId == 1) {
            charging = false;
            // A roll below 90 plays the exclamation reaction; any other roll plays a taunt.
            if (PlatformService.nextIntInRange(1, 101) < 90) {
                if(enemy.meleeWeapon != null ){
                     enemy.animation.setAnimation(PlatformService.hashAndStore("weapon_stand_exclamationMark1"),false, 1);
                }
                else{
                     enemy.animation.setAnimation(PlatformService.hashAndStore("stand_exclamationMark1"),false, 1);
                }
            }
            else {
                if(enemy.meleeWeapon != null ){
                     enemy.animation.setAnimation(PlatformService.hashAndStore("weapon_taunt_calling"),false, 1);
                }
                else{
                     enemy.animation.setAnimation(PlatformService.hashAndStore("taunt_calling" + PlatformService.nextIntInRange(1, 4)),false, 1);
                }
            }
        } else {
            charging = true;
            if(enemy.meleeWeapon != null ){
                enemy.animation.setAnimation(Constants.EnemyAnimations.WEAPON_CHARGE, false, -1);
            }
            else{
                enemy.animation.setAnimation(Constants.EnemyAnimations.CHARGE, false, -1);
            }

        }
        targetX = ViewGameplay.getPlayerJA4().position.x;
        // Uses the facing already set on the enemy; this state does not turn it toward the player.
        setSpeedAndDirection(enemy.facingDirection * enemy.chargeSpeed);
    }


    @Override
    public void onExit(EnemyState next) {
    }

    @Override
    public EnemyState computeNextState() {
        if(charging){
            super.computeNextState();
        }
        return resolveTransition();
    }

    public EnemyState resolveTransition(){
        // Until charging starts, this state never asks to leave.
        if(!charging) return null;
        if (enemy.canAttackPlayer(enemy.shootRange, 2)) return stateManager.getDefaultState();
        if (enemy.canAttackPlayer(enemy.attackRange, 0)) return enemy.nextAttackState();
        // Stopped with the player out of charge range, so go to mode 5.
        if (shouldStopCharge() && !enemy.canAttackPlayer(enemy.chargeRangeValue, 1)) return stateManager.getStateForMode(5);
        // Stopped with no ground ahead and blocked while the player is still in charge range, so
        // start another charge.
        if (shouldStopCharge() && (enemy.canAttackPlayer(enemy.chargeRangeValue, 1) && !enemy.hasGroundAhead && !enemy.canMoveForward)) return enemy.nextChargeState();
        // Any other stop falls back to mode 7.
        if (shouldStopCharge()) return stateManager.getStateForMode(7);
        return null;
    }

    @Override
    public float computeSpeed(float targetSpeed){
        // A zero target eases velocity toward 0. Otherwise it lerps toward the target, with
        // smoothing as the rate.
        if (targetSpeed == 0) return Utility.lerpSnapZero(enemy.velocity.x, smoothing);
        else return Utility.lerp(enemy.velocity.x, targetSpeed, smoothing);
    }

    public final boolean shouldStopCharge(){
        // Example: moving left (-1) with targetX 300, a position.x of 295 stops the charge. At
        // movingDirection 0, only the ground and blocking tests can stop it.
        return (enemy.movingDirection == -1 && enemy.position.x <= targetX)
                || (enemy.movingDirection == 1 && enemy.position.x >= targetX)
                || !enemy.hasGroundAhead
                || !enemy.canMoveForward;
    }
}
