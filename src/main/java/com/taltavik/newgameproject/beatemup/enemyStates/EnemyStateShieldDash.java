/*
 * Makes a shielded enemy alert or taunt, then dash toward the x position the player held at entry,
 * brake, and choose a follow-up state. Entered from state 1, it plays an alert or taunt animation
 * with charging false, so update does not move it until that animation ends and onAnimationEvent
 * starts the charge loop; from any other state it charges at once. The dash ends once it passes
 * dashStartX, finds no ground ahead, is blocked, or is force-stopped: the enemy decelerates and
 * plays shieldDashEnd. The end of that animation sets dashDone for chooseNextState.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateShieldDash extends EnemyStateMoveAbstract {
    public boolean charging, ending;
    public boolean dashDone, forceStop;
    public float dashStartX;

    /**
     * Initialised from the inherited deceleration (1.0) when the object is built, so later changes
     * to deceleration do not reach it.
     */
    public float dashDeceleration = deceleration;

    @Override
    public void onAnimationEvent(int animationId) {
        // The end of any animation other than shieldDashEnd, in practice the alert or taunt,
        // starts the looping charge.
        if (animationId == PlatformService.getAnimationID("shieldDashEnd")) {
            dashDone = true;
        } else {
            charging = true;
            enemy.animation.setAnimation(PlatformService.getAnimationID("shieldDashCharge"), false, -1);
        }
    }

    @Override
    public void onEvent(int event, float value, String eventName) {

    }

    @Override
    public void onEnter(EnemyState previous) {

        this.forceStop = false;
        ending = false;
        dashDone = false;

        // From state 1 the enemy reacts first: a random roll below 80 plays the exclamation clip
        // and otherwise a taunt, with weapon variants when a melee weapon is held.
        if (previous.stateId == 1) {
            charging = false;
            // Play exclamation mark or taunt animation
            if (PlatformService.random(1, 101) < 80)
            {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.getAnimationID("weapon_stand_exclamationMark1"), false, 1);
                } else {
                    enemy.animation.setAnimation(PlatformService.getAnimationID("stand_exclamationMark1"), false, 1);
                }
            } else {
                if (enemy.meleeWeapon != null) {
                    enemy.animation.setAnimation(PlatformService.getAnimationID("weapon_taunt_calling"), false, 1);
                } else {
                    // random(1, 4) picks among numbered taunt clips; the exact range
                    // depends on PlatformService bounds.
                    enemy.animation.setAnimation(PlatformService.getAnimationID("taunt_calling" + PlatformService.random(1, 4)), false, 1);
                }
            }
        } else {
            charging = true;
            enemy.animation.setAnimation(PlatformService.getAnimationID("shieldDashCharge"), false, -1);
        }

        // The target is the player's x at entry and is not updated; the dash speed set here only
        // applies once charging makes update move the enemy.
        dashStartX = ViewGameplay.getPlayer().position.x;
        setSpeedAndDirection(enemy.facingDirection * enemy.dashSpeed);
    }

    @Override
    public void onExit(EnemyState next) {

    }


    @Override
    public void onReset() {
        // A reset only requests a stop; update applies it on its next run.
        super.onReset();
        setForceStop(true);
    }

    @Override
    public EnemyState update() {

        if (charging) {
            super.update();
        }

        // The ending flag keeps the stop and shieldDashEnd from repeating each frame; forceStop is
        // cleared as it is consumed.
        if ((hasReachedLimit() || forceStop) && !ending) {
            if (forceStop) {
                setForceStop(false);
            }
            setSpeedAndDirection(0);
            ending = true;
            enemy.animation.setAnimation(PlatformService.getAnimationID("shieldDashEnd"), false, 1);
        }

        return chooseNextState();
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        // Same easing as the base class but with dashDeceleration.
        if (targetSpeed == 0) {
            return Utility.lerpSnapZero(enemy.velocity.x, dashDeceleration);
        }
        return Utility.lerp(enemy.velocity.x, targetSpeed, dashDeceleration);
    }

    @Override
    public void moveStep(boolean applyGravity) {
        // Set New speed only along X-axis
        enemy.velocity.x = computeSpeed(targetSpeed);
        // Update position
        if ((enemy.canMoveForward && enemy.hasGroundAhead) || !applyGravity) {
            // Unlike the base moveStep, zero gravity gives no exemption: with applyGravity true
            // the enemy moves only with ground ahead and an open path.
            enemy.position.x += enemy.velocity.x * enemy.movingDirection * enemy.deltaTime;
        }
        enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x * enemy.movingDirection, enemy.movingDirection);
    }

    private boolean hasReachedLimit() {
        // The limit counts as reached once x passes dashStartX in the moving direction, e.g.
        // moving -1 from 300 toward 120 stops at x of 120 or less, or when ground ahead is missing
        // or movement is blocked.
        return (enemy.movingDirection == -1 && enemy.position.x <= dashStartX)
                || (enemy.movingDirection == 1 && enemy.position.x >= dashStartX)
                || (!enemy.hasGroundAhead) || !enemy.canMoveForward;
    }


    public EnemyState chooseNextState() {
        // After the end animation, shoot range returns the default state and attack range wins
        // next; otherwise a failed charge-range check returns state 5 and a passed one returns
        // nextChargeState.
        if (dashDone) {
            if (enemy.checkStateCondition(enemy.shootRange, 2)) {
                return stateManager.getDefaultState();
            }

            if (enemy.checkStateCondition(enemy.attackRange, 0))
                return enemy.nextAttackState();
            else if (!enemy.checkStateCondition(enemy.chargeRangeValue, 1))
                return stateManager.getState(5);
            else if (enemy.checkStateCondition(enemy.chargeRangeValue, 1))
                return enemy.nextChargeState();
            return stateManager.getState(7);
        }

        return null;
    }

    public void setForceStop(boolean b) {
        this.forceStop = b;
    }

    public EnemyStateShieldDash(EnemyJA4 enemy, EnemyStateManager manager, int stateId) {
        super(enemy, manager, stateId);
    }

    protected EnemyStateShieldDash() {
        super(null, null, 0);
    }
}
