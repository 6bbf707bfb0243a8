/*
 * Runs an enemy jump during which it fires its attached bullet spawners, then picks a follow-up
 * state. onEnter starts riseAnimation and clears shootFinished. onEvent launches the enemy upward
 * on event 26 and fires the spawners on event 10. update keeps the enemy facing the player and
 * swaps animations while it falls. onAnimationEvent sets shootFinished when jumpPeakAnimation
 * ends, and only then does chooseNextState return a state instead of null.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LaserBooster;

public class EnemyStateJumpShoot extends EnemyState {
    /**
     * Applied negated to velocity.y, so a negative y means rising and the positive y tested in
     * update means falling; being static, one value is shared by every instance.
     */
    public static float jumpVelocity = 24;
    public int riseAnimation, landAnimation;
    public int jumpStartAnimation, jumpPeakAnimation;
    public boolean shootFinished;

    @Override
    public void onAnimationEvent(int animationId) {
        // The end of landAnimation clears isJumping and loops jumpStartAnimation (count -1), which
        // update replaces with jumpPeakAnimation once the enemy is grounded.
        if (animationId == landAnimation) {
            enemy.isJumping = false;
            enemy.animation.setAnimation(jumpStartAnimation, true, -1);
        } else if (animationId == jumpPeakAnimation) {
            shootFinished = true;
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
        // Jump off the ground
        if (event == 26) {
            // The jump speed is negated because negative y is upward here.
            enemy.velocity.y = -jumpVelocity;
        }

        // Fire the attached bullet spawners
        if (event == 10) {
            if (enemy.childrenList != null) {
                for (int i = 0; i < enemy.childrenList.size(); i++) {
                    Entity e = enemy.childrenList.get(i);
                    // Only children with ID 353 are cast to BulletSpawner, so the cast depends on
                    // that ID; a spawner without a parentBone, or any spawner while LaserBooster
                    // is active, does not shoot.
                    if (e.ID == 353) {
                        BulletSpawner bullet = (BulletSpawner) e;
                        if (!LaserBooster.isActive && bullet.parentBone != null) {
                            bullet.shoot();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onEnter(EnemyState previous) {
        enemy.animation.setAnimation(riseAnimation, true, 1);
        shootFinished = false;
    }

    @Override
    public void onExit(EnemyState next) {
        enemy.isJumping = false;
    }

    @Override
    public EnemyState update() {
        enemy.facePlayer();
        // Phases advance only while falling: in the air riseAnimation gives way to landAnimation
        // and isJumping is set, and on the ground jumpStartAnimation gives way to
        // jumpPeakAnimation, whose end sets shootFinished.
        if (enemy.velocity.y > 0) {
            if (enemy.isOnGround) {
                if (enemy.animation.currentAnimation == jumpStartAnimation)
                    enemy.animation.setAnimation(jumpPeakAnimation, true, 1);
            }
            if (!enemy.isOnGround) {
                if (enemy.animation.currentAnimation == riseAnimation) {
                    enemy.animation.setAnimation(landAnimation, true, 1);
                    enemy.isJumping = true;
                }
            }
        }

        return chooseNextState();
    }

    public EnemyState chooseNextState() {
        // State 4 must be an EnemyStateAttack for this cast; a linked combo wins with state 5,
        // then attack range, then charge range, with state 7 as the fallback.
        if (shootFinished) {
            if (((EnemyStateAttack) stateManager.getState(4)).isComboLinked()) {
                return stateManager.getState(5);
            }
            if (enemy.checkStateCondition(enemy.attackRange, 0))
                return enemy.nextAttackState();
            else if (enemy.checkStateCondition(enemy.chargeRangeValue, 1))
                return enemy.nextChargeState();
            return stateManager.getState(7);
        }
        return null;
    }

    protected EnemyStateJumpShoot() {
        super(null, null, 0);
    }
}
