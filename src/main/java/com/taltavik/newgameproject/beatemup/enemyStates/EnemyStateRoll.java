/*
 * Turns the enemy into a rolling shell that keeps its horizontal velocity under its own gravity of
 * 0.5. It hits each touched enemy once and deals itself 9999 damage on a wall or when its hit
 * count runs out. onEnter saves the enemy's gravity, marks it as an acid body, tags its collision
 * and starts the roll animation. onExit restores gravity, default velocity and the acid flag.
 * chooseNextState always returns null, so this state never selects its own successor.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class EnemyStateRoll extends EnemyState {

    public boolean rolling, stopped;
    public static int shellRollAnimId = PlatformService.getAnimationID("shellRoll");

    public boolean damageEnabled = false;
    public float savedGravity;

    public Timer lifeTimer = new Timer(2);

    /**
     * UIDs of enemies already hit, so repeated contact with one enemy damages it and counts a hit
     * only once; only killOnWall clears it.
     */
    public ArrayList hitList = new ArrayList();

    public long rollSoundId;
    public Sound rollSound;

    public EnemyStateRoll(EnemyJA4 enemy, EnemyStateManager stateManager, int stateID) {
        super(enemy, stateManager, stateID);
    }

    @Override
    public void onAnimationEvent(int animationId) {
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
    }

    @Override
    public void onEnter(EnemyState previous) {
        stopped = false;
        // Gravity is saved before being replaced so restoreAfterRoll can put it back when the
        // state exits.
        savedGravity = enemy.gravity;
        enemy.gravity = 0.5f;
        enemy.isAcidBody = true;
        rolling = true;
        enemy.collision.setTag("bulletCollidePlatform");
        enemy.isAcidBody = true;
        enemy.animation.setAnimation(shellRollAnimId, false, -1);
    }

    @Override
    public void onExit(EnemyState next) {
        restoreAfterRoll(next);
    }

    @Override
    public void onCollision(GameObject otherObject) {
        // Only a not-yet-hit enemy whose body touches this one is hit: ID 432 takes the roller's
        // normal damage and any other ID takes 9999; each hit spends one of rollHits.
        if (otherObject.isEnemy && !hitList.contains(otherObject.getUID())) {
            if (otherObject.isBodyTouched(enemy)) {
                hitList.add(otherObject.getUID());

                if (otherObject.ID != 432) {
                    otherObject.takeDamage(enemy, 9999);
                } else {
                    otherObject.takeDamage(enemy, enemy.damage);
                }

                decrementHitsAndDie();
            }
        }
    }

    @Override
    public EnemyState update() {
        enemy.rotation = 0;
        EnemyUtils.applyGravity(enemy);
        EnemyUtils.handleSideCollision(enemy);

        // Horizontal motion uses velocity.x per frame without deltaTime; being blocked while still
        // moving triggers killOnWall.
        if (enemy.canMoveForward || enemy.velocity.x == 0f) {
            enemy.position.x += enemy.movingDirection * enemy.velocity.x;
        } else {
            killOnWall();
        }

        updateRollSound();
        return chooseNextState();
    }

    public EnemyState chooseNextState() {
        return null;
    }

    public void killOnWall() {
        enemy.takeDamage(enemy, 9999f);
        if (this.hitList != null) {
            this.hitList.clear();
        }
    }

    public void restoreAfterRoll(EnemyState next) {
        enemy.isAcidBody = false;
        enemy.velocity.set(enemy.defaultVelocity);
        enemy.gravity = savedGravity;
        if (lifeTimer != null) {
            lifeTimer.stop();
        }
    }

    public final void decrementHitsAndDie() {
        // For example, rollHits 2 survives the first hit and dies on the second; a value already
        // at 0 or below dies on the first hit.
        enemy.rollHits--;
        if (enemy.rollHits <= 0) {
            enemy.takeDamage(enemy, 9999.0f);
        }
    }

    public final void updateRollSound() {
        // The volume tracks enemy.volume each frame only when a roll sound has been assigned and
        // its instance is still playing.
        if (rollSound != null && rollSound.isInstancePlaying(rollSoundId)) {
            rollSound.setVolume(rollSoundId, enemy.volume);
        }
    }
}
