/*
 * Plays a one-shot drop animation and, when it completes, hands over to mode 1. Both entry and
 * animation event 10 put the enemy's collision on the enemy layer. Event 10 also activates
 * matching bullet spawners among the enemy's children.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LaserBooster;

public class EnemyStateBombDrop extends EnemyState {

    /**
     * Animation played on entry; it is not set in this class.
     */
    public int dropAnimationId;
    public boolean dropFinished;

    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) {
        if(eventId == 10) {

            enemy.collision.setLayer("enemyLayer");

            // Without children, only the layer change happens.
            if (enemy.childrenList == null) return;
            // Activate attached bullet spawners (entity ID 353)
            for (int i = 0; i < enemy.childrenList.size(); i++) {
                Entity tempObj = enemy.childrenList.get(i);
                // Children with ID 353 are cast to BulletSpawner. One activates only if its name
                // matches entryBulletSpawnerName, LaserBooster is not active, and it has a parent
                // bone.
                if (tempObj.ID == 353) {
                    BulletSpawner bulletSpawner = (BulletSpawner) tempObj;
                    if (bulletSpawner.name.equals(enemy.entryBulletSpawnerName)) {
                        if (!LaserBooster.isActive) {
                            if (bulletSpawner.parentBone != null) {
                                bulletSpawner.activate();
                            }
                        }
                    }
                }
            }
        }
    }

    protected EnemyStateBombDrop() {
        super(null, null,0);
    }
    @Override


    public void onEnter(EnemyState prev) {
        dropFinished        = false;
        enemy.animation.setAnimation(dropAnimationId, false, 1);
        enemy.collision.setLayer("enemyLayer");
    }

    @Override
    public void onExit(EnemyState next) {
    }

    @Override
    public EnemyState computeNextState() {
        return resolveTransition();
    }

    public EnemyState resolveTransition(){
        if(dropFinished) return stateManager.getStateForMode(1);
        return null;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        dropFinished = true;
    }
}
