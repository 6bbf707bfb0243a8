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
    /**
     * isStunned is set by the animation event and cleared by event 21 or when stunTimer fires.
     */
    public boolean isStunned;
    public Timer stunTimer = new Timer(0.4f);
    public boolean canExit;
    public float knockbackDistance;
    public float startX = 0;

    public EnemyStateHurt(EnemyJA4 owner, EnemyStateManager manager, int stateId) {
        super(owner, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int event) {
        // The state may only be left after the hurt animation sends its event.
        canExit = true;
        isStunned = true;
    }

    @Override
    public void onEvent(int event, float f, String s) {
        if (event == 21) {
            isStunned = false;
        }
    }

    @Override
    public void onEnter(EnemyState previous) {
        isStunned = false;
        owner.resetMotion();
        canExit = false;
        if (owner.heavyHit) {
            owner.animation.play(Constants.EnemyAnimations.HURT_ANIM, true, 1);
        } else {
            owner.animation.play(owner.getIdleAnimation(), true, 1);
        }

        owner.stopMoving();
        owner.velocity.y = 0;
        setSpeedAndDirection(0);
        startX = owner.position.x;
        float distanceFromPlayer = Utility.magnitudeDiff(startX, ViewGameplay.getPlayer().position.x);
        // Turn the gap into closeness within 120 units. Example: a gap of 30 gives 90,
        // knockbackDistance 30 and a speed of 2 along the player's facing.
        distanceFromPlayer = (120.0f - distanceFromPlayer);
        // Heavy hits and enemies 120 or more units away get no knockback.
        if (distanceFromPlayer < 120 && distanceFromPlayer > 0 && !owner.heavyHit) {
            knockbackDistance = distanceFromPlayer / 3;
            setSpeedAndDirection(((float) ViewGameplay.getPlayer().facingDirection * (knockbackDistance) / 15.0f));
        } else {
            knockbackDistance = 0;
        }
        // Consumed here so the flag only affects this one hurt entry.
        owner.heavyHit = false;
    }

    @Override
    public void onExit(EnemyState next) {
        owner.hitActive = false;
    }


    @Override
    public EnemyState update() {
        if (stunTimer.tick()) {
            owner.hitActive = false;
            isStunned = false;
            stunTimer.stop();
        }

        // Knockback stops once the travelled distance reaches knockbackDistance; with 0 it stops
        // on the first frame.
        if (Utility.magnitudeDiff(startX, owner.position.x) >= knockbackDistance || owner.forceStop) {
            owner.stopMoving();
            setSpeedAndDirection(0);
        }
        moveStep(false);
        return getNextState();
    }

    @Override
    public void moveStep(boolean useFacing) {
        if (owner.useFacingMove) {
            owner.position.x += owner.velocity.x * owner.movingDirection * owner.deltaTime;
            owner.movingDirection = Utility.signOrDefault(owner.velocity.x * owner.movingDirection, owner.movingDirection);
        } else {
            if(!owner.shouldMoveWithVelocity) super.moveStep(useFacing);
        }
    }

    public EnemyState getNextState() {
        // Stay hurt until the animation event arrives and while stunTimer is still running.
        if (!canExit || stunTimer.isRunning()) return null;
        if (owner.canPerformAction(owner.jumpAction, 2)) {
            return manager.getJumpState();
        } else if (owner.canPerformAction(owner.grabAction, 0)) {
            return owner.getGrabState();

        } else if (owner.canPerformAction(owner.attackAction, 1)) {
            return owner.getAttackState();
        }
        return manager.getIdleState();
    }
}
