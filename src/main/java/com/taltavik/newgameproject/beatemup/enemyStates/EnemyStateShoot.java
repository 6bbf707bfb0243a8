/*
 * Runs an enemy's ranged attack. Enter turns the enemy to the player, halts it and plays its shoot
 * animation. Each event fired by that clip spawns projectiles through onEvent. Once
 * onAnimationEvent has set triggered, update picks the next state from range checks. The triggered
 * flag is the only state shared between the callbacks and update, so no transition is chosen
 * before the animation reports back.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.beatemup.Boomerang;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateShoot extends EnemyState {

    public boolean attacking, triggered = false;

    public EnemyStateShoot(EnemyJA4 enemy, EnemyStateManager manager,int stateId) {
        super(enemy, manager,stateId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        this.triggered = true;
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
        // Enemies with their own shoot behaviour fire directly. Otherwise each child entity with
        // ID 353 is fired as a BulletSpawner, skipping the spawner named as the entry spawner and
        // any spawner without a parent bone, and skipping all of them while LaserBooster is
        // active.
        if(enemy.hasShootBehaviour)
            enemy.shoot();
        else if(enemy.childrenList !=null) {
            for (int i = 0; i < enemy.childrenList.size(); i++) {
                Entity e = enemy.childrenList.get(i);
                if (e.ID == 353) {
                    BulletSpawner bs = (BulletSpawner) e;
                    if (!bs.name.equals(enemy.entryBulletSpawnerName) && !LaserBooster.isActive && bs.parentBone != null)
                        bs.shoot();
                }
            }
        }
        // A boomerang is added on top of whichever shot ran above, starting at the shoot bone's
        // world position.
        if(enemy.isBoomerangEnemy){
            Boomerang s = new Boomerang(enemy.shootBone.getWorldX(), enemy.shootBone.getWorldY(),enemy);
            PolygonMap.getInstance().addEntity(s);
        }
    }

    @Override
    public void enter(EnemyState fromState) {
        enemy.facePlayer();
        // Cleared on every entry so a stale event from a previous shot cannot end this one early.
        triggered = false;
        if(enemy.shootAnimName != null){
            enemy.animation.setAnimation(PlatformService.stringToId(enemy.shootAnimName), true, 1);
        } else {
            enemy.animation.setAnimation(Constants.EnemyAnimations.ATTACK_SHOOT, true, 1);
        }
        enemy.stopMoving();
        attacking = false;
    }

    @Override
    public void exit(EnemyState newState) {
        enemy.endShoot();
    }

    @Override
    public EnemyState update() {
        return chooseShootNextState();
    }

    public EnemyState chooseShootNextState() {
        if(triggered) {
            if (!enemy.staysShooting) {
                if(enemy.checkCondition(enemy.shootRange, 2))
                    {
                    EnemyState state = enemy.nextShootState();
                    // Marking a stand state as forced makes EnemyStateStand return null until its
                    // idle animation has reported once, so the enemy pauses after shooting.
                    if(state.stateId == 20) {
                        ((EnemyStateStand) state).forced = true;
                    }
                    return state;
                }
                // A pending combo on the attack state (state 4) takes priority over the melee and
                // charge choices and sends the enemy to state 5.
                if(((EnemyStateAttack)stateManager.getState(4)).isComboLinked())
                    return stateManager.getState(5);

                if (enemy.checkCondition(enemy.attackRange, 0)) {
                    return enemy.nextAttackState();
                } else if (enemy.checkCondition(enemy.chargeRangeValue, 1)) {
                    return enemy.nextChargeState();
                } else {
                    return stateManager.getMoveOrIdleState();
                }
            } else {
                // An enemy that stays shooting only leaves for the default state when this check
                // passes; otherwise null is returned and it keeps shooting.
                if(enemy.checkCondition(enemy.attackRange, 2))
                return stateManager.getDefaultState();
            }
        }
        return null;
    }

}
