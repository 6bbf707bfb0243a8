/*
 * Knocks a hit enemy away from the player, runs the knock-back animations, and hands off to death,
 * idle or a recovery state. onEnter picks a facing, lifts the enemy, sets a horizontal push
 * opposite that facing, and starts or ends a Timer of 0.2 depending on shortKnockBack. update runs
 * the inherited horizontal movement with the ground checks skipped. It stops the push when the
 * enemy lands or the timer ticks out, and reverses at half speed off walls and objects.
 * chooseNextState waits for the ground (or a short knock-back), the finished-animation flag and
 * zero horizontal speed.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class EnemyStateKnockBack extends EnemyStateMoveAbstract {
    /**
     * Set when any animation other than the knock-back start ends, normally the end animation
     * started in update; reset on each entry.
     */
    public boolean knockbackFinished = false;
    public Timer stunTimer;

    public EnemyStateKnockBack(EnemyJA4 enemy, EnemyStateManager stateManager, int stateID) {
        super(enemy, stateManager, stateID);
        stunTimer = new Timer(0.2f);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // The start animation chains into the looping loop animation (count -1), so the state
        // cannot finish until update starts HURT_KNOCK_BACK_END.
        if (animationId == Constants.EnemyAnimations.HURT_KNOCK_BACK_START) {
            enemy.animation.setAnimation(Constants.EnemyAnimations.HURT_KNOCK_BACK_LOOP, false, -1);
        } else {
            knockbackFinished = true;
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {
        if (!enemy.shortKnockBack) {
            SoundManager.playSoundLooped(229, false);
        }
        knockbackFinished = false;
        // Bounds and animation are refreshed alternately three times so the collision bounds
        // follow the advanced start animation before the first movement step.
        enemy.animation.setAnimation(Constants.EnemyAnimations.HURT_KNOCK_BACK_START, false, 1);
        enemy.updateObjectBounds();
        enemy.animation.update();
        enemy.updateObjectBounds();
        enemy.animation.update();
        enemy.updateObjectBounds();
        enemy.animation.update();

        enemy.cancelAttack();
        // With the player in state 13, the enemy faces against the player's movement instead of toward
        // the player, so it is pushed along the player's motion.
        if (ViewGameplay.getPlayer().stateManager.isInState(13)) {
            enemy.facingDirection = -ViewGameplay.getPlayer().movingDirection;
        } else {
            enemy.facePlayer();
        }
        // For example, facing 1 with knockBackSpeed 8 calls setSpeedAndDirection(-8), giving
        // targetSpeed 8 and movingDirection -1, away from the facing.
        enemy.velocity.y = -enemy.knockBackSpeedY;
        setSpeedAndDirection(-1 * enemy.facingDirection * enemy.knockBackSpeed);

        // A short knock-back ends the stun timer at once and also skips the looped sound above.
        if (enemy.shortKnockBack) {
            stunTimer.end();
        } else {
            stunTimer.start();
        }

        if (enemy.hasKnockBackAnim) {
            enemy.onKnockBack();
        }
    }

    @Override
    public void onExit(EnemyState next) {

    }

    @Override
    public EnemyState update() {
        super.update();

        // Landing or the stun timer running out zeroes the target speed; the end animation plays
        // only while HP is above 0, because a dead enemy leaves through state 11 instead.
        if (enemy.isOnGround || stunTimer.tick()) {
            stunTimer.stop();
            if(enemy.currentHP > 0) {
                enemy.animation.setAnimation(Constants.EnemyAnimations.HURT_KNOCK_BACK_END, false, 1);
            }
            setSpeedAndDirection(0);
        }

        // Hitting a wall or object while still pushed reverses at half speed and flips facing,
        // e.g. direction 1 with targetSpeed 8 becomes direction -1 at 4; only a wall hit spawns
        // the impact VFX at the leading edge, rotated 270 when moving right and 90 when moving
        // left.
        if ((!enemy.canMoveForward || enemy.isBlockedByObject) && targetSpeed != 0) {
            if (!enemy.isBlockedByObject) {
                VFX.createVFX(Constants.EnemyAnimations.HURT_KNOCK_BACK_LOOP, enemy.position.x + enemy.movingDirection * (enemy.collision.getWidth() / 2.0F), enemy.bottom, false, 1, enemy.movingDirection == 1 ? 270.0F : 90.0F, 6f, enemy);
            }
            setSpeedAndDirection(-enemy.movingDirection * (targetSpeed / 2));
            enemy.facingDirection = -enemy.facingDirection;
        }

        return chooseNextState();
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        // A zero target eases velocity.x toward zero with factor 0.1 in place of the inherited
        // deceleration; a nonzero target uses factor 1.0.
        if(targetSpeed == 0) {
            return Utility.lerpSnapZero(enemy.velocity.x, 0.1F);
        }
        return Utility.lerp(enemy.velocity.x, targetSpeed, 1.0F);
    }

    @Override
    public void moveStep(boolean applyGravity) {
        // Always passes false, so the base moveStep moves the position regardless of
        // canMoveForward, ground ahead or gravity.
        super.moveStep(false);
    }

    public EnemyState chooseNextState() {
        // Death takes priority once grounded or short; otherwise both knockbackFinished and a
        // velocity.x of exactly 0 are needed, with short knock-backs returning to state 1 and long
        // ones to state 13.
        if(enemy.isOnGround || enemy.shortKnockBack) {
            if(enemy.currentHP <= 0) {
                return stateManager.getState(11);
            }

            if (knockbackFinished && enemy.velocity.x == 0) {
                if (enemy.shortKnockBack) return stateManager.getState(1);
                else return stateManager.getState(13);
            }
        }
        return null;
    }
}
