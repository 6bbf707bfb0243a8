/*
 * On entry the enemy stops, plays a knock-back start or idle animation depending on heavyHit, and
 * may start a short slide in the player's facing direction. Each update ends the slide once it
 * covers knockbackDistance or the AI is paused, then moves the enemy. The state can be left only
 * after an animation event has set canExit and while stunTimer is not running.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * this enemy state is used to change animation when enemy got hurt
 */
public class EnemyStateHurt extends EnemyStateMoveAbstract {
    public boolean isStunned;
    /**
     * When its tick ends it clears isStunned and isAttackHitting and the timer is stopped; while
     * it runs, chooseNextState keeps the enemy here.
     */
    public Timer stunTimer = new Timer(0.4f);
    public boolean canExit;
    public float knockbackDistance;
    public float startX = 0;

    public EnemyStateHurt(EnemyJA4 owner, EnemyStateManager manager, int stateId) {
        super(owner, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        canExit = true;
        isStunned = true;
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
        // Event 21 lifts the stun ahead of the timer.
        if (event == 21) {
            isStunned = false;
        }
    }

    @Override
    public void onEnter(EnemyState previous) {
        isStunned = false;
        enemy.stopHorizontalMovement();
        canExit = false;
        if (enemy.heavyHit) {
            enemy.animation.play(Constants.EnemyAnimations.HURT_KNOCK_BACK_START, true, 1);
        } else {
            enemy.animation.play(enemy.chooseIdleAnimation(), true, 1);
        }

        enemy.stopMoving();
        enemy.velocity.y = 0;
        setSpeedAndDirection(0);
        startX = enemy.position.x;
        float distanceFromPlayer = Utility.magnitudeDiff(startX, ViewGameplay.getPlayer().position.x);
        // Turns distance into closeness: a player 30 units away gives 90, so knockbackDistance is
        // 30 and the speed is facing times 30 / 15 = 2; at 120 or more, or at exactly 0, there is
        // no slide.
        distanceFromPlayer = (120.0f - distanceFromPlayer);
        if (distanceFromPlayer < 120 && distanceFromPlayer > 0 && !enemy.heavyHit) {
            knockbackDistance = distanceFromPlayer / 3;
            setSpeedAndDirection(((float) ViewGameplay.getPlayer().facingDirection * (knockbackDistance) / 15.0f));
        } else {
            knockbackDistance = 0;
        }
        // heavyHit is consumed here, so the next hit counts as light unless something sets it
        // again.
        enemy.heavyHit = false;
    }

    @Override
    public void onExit(EnemyState next) {
        enemy.isAttackHitting = false;
    }


    @Override
    public EnemyState update() {
        if (stunTimer.tick()) {
            enemy.isAttackHitting = false;
            isStunned = false;
            stunTimer.stop();
        }

        // With knockbackDistance 0 this holds at once, so a heavy or distant hit never slides.
        if (Utility.magnitudeDiff(startX, enemy.position.x) >= knockbackDistance || enemy.isAiPaused) {
            enemy.stopMoving();
            setSpeedAndDirection(0);
        }
        moveStep(false);
        return chooseNextState();
    }

    @Override
    public void moveStep(boolean useFacing) {
        if (enemy.autoMove) {
            // The autoMove branch multiplies velocity.x by movingDirection and derives the new
            // direction from the same product.
            enemy.position.x += enemy.velocity.x * enemy.movingDirection * enemy.deltaTime;
            enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x * enemy.movingDirection, enemy.movingDirection);
        } else {
            if(!enemy.shouldMoveWithVelocity) super.moveStep(useFacing);
        }
    }

    public EnemyState chooseNextState() {
        // Priority here is shoot, attack, then charge; the fallback is the manager's move-or-idle
        // state.
        if (!canExit || stunTimer.isRunning()) return null;
        if (enemy.canPerformAction(enemy.shootRange, 2)) {
            return stateManager.getDefaultState();
        } else if (enemy.canPerformAction(enemy.attackRange, 0)) {
            return enemy.nextAttackState();

        } else if (enemy.canPerformAction(enemy.chargeRangeValue, 1)) {
            return enemy.nextChargeState();
        }
        return stateManager.getMoveOrIdleState();
    }
}
