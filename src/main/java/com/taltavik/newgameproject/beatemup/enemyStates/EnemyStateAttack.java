/*
 * Runs one melee attack. On entry the enemy faces the player, stops moving and plays its attack
 * animation once. Completion of that animation sets attackFinished, and only then does
 * resolveTransition choose the follow-up. Animation events can drop one explosive mine per entry,
 * and exit resumes the AI and re-arms the mine drop.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.beatemup.ExplosiveMine;
import com.taltavik.platform.PlatformService;

public class EnemyStateAttack extends EnemyState {

    public boolean  attackFinished;
    public boolean  interrupted = false;
    public EnemyStateAttack(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
        attackFinished = false;
    }

    @Override
    public void onEnter(EnemyState prev) {
        enemy.faceTowardPlayer();
        attackFinished = false;

        if(enemy.meleeWeapon != null) {
            // A custom meleeAnimName is used with or without a weapon; the weapon only changes
            // which default attack animation plays.
            if(enemy.meleeAnimName != null) enemy.animation.setAnimation(PlatformService.hashAndStore(enemy.meleeAnimName), true, 1);
            else enemy.animation.setAnimation(Constants.EnemyAnimations.WEAPON_ATTACK, true, 1);
        }else{
            if(enemy.meleeAnimName != null) enemy.animation.setAnimation(PlatformService.hashAndStore(enemy.meleeAnimName), true, 1);
            else enemy.animation.setAnimation(Constants.EnemyAnimations.ATTACK_MELEE,true, 1);
        }

        enemy.stopHorizontalMovement();
        interrupted = false;
    }

    @Override
    public void onExit(EnemyState next) {
        enemy.resumeAi();
        // Reset here so the next entry into this state can drop a mine again.
        mineDropped = false;
    }

    @Override
    public void onInterrupted(){
        super.onInterrupted();
        this.setInterrupted(true);
    }

    @Override
    public EnemyState computeNextState() {
        return resolveTransition();
    }

    public boolean isComboLinked(){
        return false;
    }

    /**
     * Attacks are never linked into a combo (isComboLinked), so there is no pending combo to set.
     */
    public void setComboPending(boolean pending){
    }

    public boolean mineDropped = false;

    public void setInterrupted(boolean interrupted){
        this.interrupted = interrupted;
    }

    public EnemyState resolveTransition(){
        if (!attackFinished) return null;
        // The state registered for mode 4 must be an EnemyStateAttack or the cast throws.
        // isComboLinked here always returns false, so this branch is taken only where that state
        // overrides it.
        if (((EnemyStateAttack) stateManager.getStateForMode(4)).isComboLinked()) {
            return stateManager.getStateForMode(5);
        }
        // Checks run in order (shoot range, melee range, charge range, then move or idle), and the
        // first match wins.
        if (enemy.canAttackPlayer(enemy.shootRange, 2)) return stateManager.getDefaultState();
        if (enemy.canAttackPlayer(enemy.attackRange, 0)) {
            // The next attack state may be a stand state; the state with id 20 must be an
            // EnemyStateStand for the cast below.
            EnemyState state = enemy.nextAttackState();
            // Mark a stand state that directly follows an attack
            if (state.stateId == 20) {
                ((EnemyStateStand) state).forced = true;
            }
            return state;
        }
        if (enemy.canAttackPlayer(enemy.chargeRangeValue, 1)) return enemy.nextChargeState();
        return stateManager.getMoveOrIdleState();
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {
        // Any animation event qualifies, whatever its id; mineDropped limits this to one mine per
        // attack.
        if (enemy.dropExplosiveMine && !mineDropped) {
            Point pos = enemy.position;
            // The mine spawns at the enemy's current position and is added to the map at once.
            ExplosiveMine mine = new ExplosiveMine(pos.x, pos.y);
            PolygonMap.getInstance().addEntity(mine);
            mineDropped = true;
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Any completed animation ends the attack.
        attackFinished = true;
    }
}
