/*
 * Walks an enemy sideways along x while it keeps facing the player, switching between forward and
 * backward walk clips as its movement direction turns. A turn comes either from turnTimer running
 * out, which sets turning so that onAnimationEvent flips direction at the end of a walk cycle, or
 * at once when the path is blocked or an engaged player lies ahead. directionTimer bounds the
 * strafe: once it has stopped, the next animation event sets pendingExit, and chooseExitState then
 * picks an attack, charge, shoot or move state.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class EnemyStateStrafe extends EnemyStateMoveAbstract {
    
    public boolean turning,pendingExit;
    public int direction;
    public int turnCount;
    public int maxTurns;
    /**
     * Initialised from the inherited deceleration and used by computeSpeed both to accelerate and
     * to brake.
     */
    public float smoothing = deceleration;

    //timers
    public Timer turnTimer,directionTimer;

    public EnemyStateStrafe(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
        // No config gives these durations (a guess): reverseDirection resets the turn timer to
        // 0.7 to 1 seconds.
        turnTimer = new Timer(1f);
        directionTimer = new Timer(2f);
    }

    /**
     * Creates neither timer, so turnTimer and directionTimer stay null with this constructor.
     */
    protected EnemyStateStrafe() {
        super(null, null,0);
    }

    @Override
    public void onAnimationEvent(int animationId) {
        if(turning){
            turning = false;
            reverseDirection();
        }
        playWalkAnimation(true);
        if(!directionTimer.isRunning()){
            pendingExit = true;
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {
    }

    @Override
    public void enter(EnemyState fromState) {

        pendingExit = false;
        turnCount =0;
        directionTimer.end();
        // Starts moving against the current facing, so the first clip is the backward walk.
        direction = -enemy.facingDirection;

        enemy.stopMoving();
        setSpeedAndDirection(direction * enemy.strafeSpeed);
        turnTimer.end();
        // Short 0.1 second mixes in both directions smooth the frequent forward and backward
        // switches.
        enemy.animation.spineSkeleton.setMixByName("walk_backward", "walk_foward", 0.1f);
        enemy.animation.spineSkeleton.setMixByName("walk_foward", "walk_backward", 0.1f);
        playWalkAnimation(true);
        enemy.animation.advance(1);

    }

    @Override
    public void exit(EnemyState newState) {
    }

    @Override
    public EnemyState update() {
        super.update();
        enemy.facePlayer();

        playWalkAnimation(false);

        // A turn only sets turning here; the flip itself waits for onAnimationEvent unless the
        // following check finds the way blocked.
        if (turnTimer.tick() || (enemy.isPlayerInMovingDirection() && enemy.turnWhenEngaged) || !enemy.isInsideArena || !enemy.canMoveForward) {
            turnTimer.stop();
            turning = true;
            if ((enemy.isPlayerInMovingDirection() && enemy.turnWhenEngaged) || !enemy.isInsideArena || !enemy.canMoveForward) {
                // blocked: turn right away instead of waiting for the animation
                turning = false;
                reverseDirection();
                playWalkAnimation(true);
            }
        }

        // Stopping directionTimer lets the next animation event set pendingExit.
        if(directionTimer.tick()){
            directionTimer.stop();
        }

        return chooseExitState();
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        if (targetSpeed == 0) {
            return Utility.lerpSnapZero(enemy.velocity.x, smoothing);
        }
        return Utility.lerp(enemy.velocity.x, targetSpeed, smoothing);
    }

    public final void reverseDirection(){

        // Each reversal counts toward maxTurns and restarts turnTimer with a random duration
        // between 0.7 and 1 second.
        turnCount++;
        turnTimer.resetDuration(PlatformService.randomFloat(0.7f,1f));
        turnTimer.end();
        direction *= -1;
        enemy.stopMoving();
        setSpeedAndDirection(direction * enemy.strafeSpeed);
    }

    public EnemyState chooseExitState(){

        // Exit is considered either after the direction time has passed and a walk cycle has
        // ended, or after more than maxTurns reversals. With maxTurns at 0, one reversal makes
        // turnCount 1 and already passes.
        if((!directionTimer.isRunning() && pendingExit) || turnCount > maxTurns){

            if(enemy.advanceIfStateMatches(this)){
                return this;
            }

            if(enemy.checkCondition(enemy.shootRange,2)){
                return stateManager.getDefaultState();
            }

            // When the player is not ahead and the enemy does not attack while engaged, it leaves
            // strafing only for a melee attack in range. Otherwise it returns null, and this check
            // repeats on every update.
            if(!enemy.isPlayerInMovingDirection() && !enemy.attacksWhileEngaged){
                if(enemy.checkCondition(enemy.attackRange,0)){
                    return enemy.nextAttackState();
                }
                return null;
            }

            if((enemy.checkCondition(enemy.chargeRangeValue,1))){
                return enemy.nextChargeState();
            } else {
                return stateManager.getState(1);
            }
        }

        return null;
    }

    public final void playWalkAnimation(boolean pushToQueue){
        // The backward clip plays whenever movement direction differs from facing, with the
        // weapon_ variant if a melee weapon is held. Update calls this without queueing; animation
        // events call it with queueing.
        if(direction != enemy.facingDirection){
            if(enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_backward"), pushToQueue, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("walk_backward"), pushToQueue, 1);
            }
        } else {
            if(enemy.meleeWeapon != null) {
                enemy.animation.setAnimation(PlatformService.stringToId("weapon_walk_foward"), pushToQueue, 1);
            } else {
                enemy.animation.setAnimation(PlatformService.stringToId("walk_foward"), pushToQueue, 1);
            }
        }
    }
}
