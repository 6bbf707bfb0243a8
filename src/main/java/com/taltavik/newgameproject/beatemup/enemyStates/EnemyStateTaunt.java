/*
 * Plays a taunt chosen on entry from combo status and vertical distance to the player, then waits
 * for the clip's animation event before update picks a follow-up state. A combo left pending on
 * the attack state becomes a laugh and is consumed here. attackTriggered carries that case into
 * chooseTauntNextState so the enemy goes on to state 7.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateTaunt extends EnemyState {
    /**
     * Static and shared by every instance, yet each constructor replaces all three pools.
     */
    public static NumberPool laughVariants, callingVariants,teasingVariants;
    public boolean active = false, attackTriggered = false;

    public EnemyStateTaunt(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager,stateId);
        // The pools hold the clip suffixes each family has: two laughs, three calling clips and
        // three teasing clips.
        laughVariants = new NumberPool<>(new Integer[]{1, 2});
        callingVariants = new NumberPool<>(new Integer[]{1, 2, 3});
        teasingVariants = new NumberPool<>(new Integer[]{1, 2, 3});
    }

    @Override
    public void onAnimationEvent(int animationId) {
        this.active = true;
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
    }

    @Override
    public void enter(EnemyState fromState) {
        attackTriggered = false;
        active = false;
        // Only the y coordinates are compared, so a player far away on x but level with the enemy
        // counts as close.
        float distance = Utility.magnitudeDiff(enemy.position.y, ViewGameplay.getPlayer().position.y);

        // The combo case is checked first. After that, over 250 plays calling, strictly between
        // 150 and 250 plays teasing, and anything else plays a plain stand. So 300 calls, 200
        // teases, and exactly 250 or 150 just stands.
        if (((EnemyStateAttack) stateManager.getState(4)).isComboLinked()) {
            attackTriggered = true;
            ((EnemyStateAttack) stateManager.getState(4)).setComboPending(false);

            // Weapon-dropping enemies use the unnumbered clip names, with the weapon_ prefix while
            // holding a melee weapon. Other enemies get a numbered clip such as stand_laugh2 drawn
            // from the pool.
            if(enemy.isWeaponDroppingEnemy) {

                if(enemy.meleeWeapon != null){
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand_laugh"), true, 1);
                } else enemy.animation.setAnimation(PlatformService.stringToId("stand_laugh"), true, 1);

            } else
                enemy.animation.setAnimation(PlatformService.stringToId("stand_laugh" + laughVariants.take()), true, 1);

        } else if (distance > 250) {

            if(enemy.isWeaponDroppingEnemy) {
                if(enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_calling"), true, 1);
                } else enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling"), true, 1);

            } else
                enemy.animation.setAnimation(PlatformService.stringToId("taunt_calling" + callingVariants.take()), true, 1);

        } else if (distance < 250 && distance > 150) {

            if(enemy.isWeaponDroppingEnemy) {
                if(enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.stringToId("weapon_taunt_teasing"), true, 1);
                } else enemy.animation.setAnimation(PlatformService.stringToId("taunt_teasing"), true, 1);
            } else
                enemy.animation.setAnimation(PlatformService.stringToId("taunt_teasing" + teasingVariants.take()), true, 1);

        } else {
            // The plain stand picks the weapon clip from meleeWeapon alone, for weapon-dropping
            // enemies too.
            if(enemy.meleeWeapon != null){
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_stand"), true, 1);
            } else
                enemy.animation.setAnimation(PlatformService.stringToId("stand"), true, 1);
        }

        enemy.stopMoving();
    }

    @Override
    public void exit(EnemyState newState) {
    }

    @Override
    public EnemyState update() {
        enemy.facePlayer();
        return chooseTauntNextState();
    }

    public EnemyState chooseTauntNextState() {
        if (!active)
            return null;
        // When advanceIfStateMatches accepts this state, the taunt itself is returned to continue.
        if(enemy.advanceIfStateMatches(this)){
            return this;
        }

        if (attackTriggered) {
            // Cleared before returning so a later update cannot reuse it.
            attackTriggered = false;
            return stateManager.getState(7);
        } else if (enemy.checkCondition(enemy.shootRange, 2)) {
            return stateManager.getDefaultState();
        } else if (enemy.checkCondition(enemy.attackRange, 0)) {
            return enemy.nextAttackState();
        } else if (enemy.checkCondition(enemy.chargeRangeValue, 1)) {
            return enemy.nextChargeState();
        } else
            return stateManager.getState(7);
    }
}
