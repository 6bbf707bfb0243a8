/*
 * Aims a laser at the player. A one-shot startup animation plays first; when it completes, the
 * laser switches on and a looping aim animation starts. Every frame the enemy turns toward the
 * player and counts both frames since entry and consecutive frames of laser hits. It then returns
 * a next state, or null to keep aiming. Second thresholds are compared as frames at 60 per second.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

/**
 * EnemyStateAimTarget — aims a laser at the player.
 *
 * Timing thresholds, in seconds:
 *   minAimSeconds  — how long the laser must keep hitting before switching state.
 *   maxAimSeconds  — how long to aim before giving up.
 */
public class EnemyStateAimTarget extends EnemyState {

    /**
     * Consecutive frames with hasLaserHit; any missed frame resets it to 0.
     */
    public int    aimTimer;
    /**
     * Frames since entering. With maxAimSeconds 5, the timeout branch starts once this exceeds
     * 300.
     */
    public int    elapsedFrames;
    public float   minAimSeconds = 1f;
    public float   maxAimSeconds = 5f;
    /**
     * Set when the startup animation completes; until then the bone is not rotated toward the
     * target.
     */
    public boolean shotFired = false;

    public  EnemyStateAimTarget(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    @Override
    public void onEnter(EnemyState prev) {
        shotFired = false;
        enemy.animation.setAnimation(PlatformService.hashAndStore("shootTargetStart"), true, 1);
    }

    @Override
    public void onExit(EnemyState next) {
        // Leaving for any state switches the laser off and zeroes both counters for the next
        // entry.
        enemy.isLaserActive = false;
        aimTimer = 0;
        elapsedFrames =0;
    }

    @Override
    public EnemyState computeNextState() {
        if(shotFired){
            enemy.rotateBoneToTarget();
        }

        enemy.faceTowardPlayer();

        if (enemy.hasLaserHit) {
            aimTimer++;
        } else {
            aimTimer = 0;
        }

        elapsedFrames++;

        return resolveTransition();
    }


    public EnemyState resolveTransition() {

        // ---- 1. MAX AIM TIME EXCEEDED ----
        if (elapsedFrames > maxAimSeconds * 60) {

            // Laser missed
            if (!enemy.hasLaserHit) {

                // After the timeout, a missed laser with the player in shooting range still
                // returns null, so this check repeats each frame.
                if (enemy.canAttackPlayer(enemy.shootRange, 2)) {
                    return null;
                }

                if (enemy.canAttackPlayer(enemy.chargeRangeValue, 1)) {
                    return enemy.nextChargeState();
                }

                // Missed and outside both ranges, so fall back to mode 7.
                return stateManager.getStateForMode(7);
            }

            // Laser hit long enough
            if (aimTimer > minAimSeconds * 60) {
                // With minAimSeconds 1, a hit held for 61 frames passes the > 60 test.
                return stateManager.getStateForMode(16);
            }

            // A current hit not yet held long enough keeps aiming past the timeout.
            return null;
        }

        // ---- 2. NORMAL PRIORITY ORDER ----
        // 1) Melee range
        if (enemy.canAttackPlayer(enemy.attackRange, 0)) {
            // Before the timeout, melee range wins over a sustained laser hit.
            return enemy.nextAttackState();
        }


        // 2) Laser hit + min aim time
        if (enemy.hasLaserHit && aimTimer > minAimSeconds * 60) {
            return stateManager.getStateForMode(16);
        }

        return null;
    }
    @Override
    public void onAnimationEvent(int eventId, float value, String eventName) { }

    @Override
    public void onAnimationComplete(int animationId) {
        shotFired = true;
        enemy.isLaserActive = true;
        enemy.animation.setAnimation(PlatformService.hashAndStore("shootTarget"),true, -1);
    }
}
