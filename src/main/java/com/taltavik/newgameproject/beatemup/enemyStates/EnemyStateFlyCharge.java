/*
 * Flies an enemy toward a point beside the player and offset 300 in y, then decides what to do
 * once near it. onEnter records the start and target points and either plays an alert animation,
 * whose end turns charging on, or charges at once. While charging, update claims a left or right
 * side of the player through flags shared with other flyers, recomputes the target each frame and
 * moves a capped fraction of the remaining gap. nextState acts only while charging: it leaves when
 * the enemy holds no side, and otherwise waits until the enemy is near the target.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class EnemyStateFlyCharge extends EnemyStateMoveAbstract {
    public float progress;
    public Point startPosition;
    public Point targetPosition;

    private boolean isNearTarget() {
        // Near means strictly less than 25 units from targetPosition.
        return Utility.pointDistance(this.enemy.position, this.targetPosition) < 25.0f;
    }

    protected EnemyStateFlyCharge() {
        // The base receives a null enemy and manager and id 0; onEnter and update both read enemy,
        // so it has to be in place before they run.
        super(null, null, 0);
    }

    @Override
    public void onEnter(EnemyState oldState) {
        progress = 0.0f;
        charging =false;

        int stateID = oldState.stateId;
        // Coming from state 1 or 12 plays an alert animation first, the weapon variant when a
        // melee weapon is held; the charge starts when that animation ends.
        if (stateID == 1 || stateID == 12) {
            if(enemy.meleeWeapon != null){
                enemy.animation.setAnimation(PlatformService.getAnimationId("weapon_stand_exclamationMark1"), false, 1);
            }else {
                enemy.animation.setAnimation(PlatformService.getAnimationId("stand_exclamationMark1"), false, 1);

            }

        } else {
            charging = true;
            enemy.animation.setAnimation(PlatformService.getAnimationId("charge"), false, -1);
        }
        startPosition = new Point(enemy.position.x, enemy.position.y);
        targetPosition = new Point(ViewGameplay.getPlayer().position.x, ViewGameplay.getPlayer().position.y);
        setSpeedAndDirection(enemy.chargeSpeed * enemy.facingDirection);
        // The rate is chargeSpeed divided by the distance to the target, capped at 0.3. For
        // example, chargeSpeed 20 at distance 400 gives 0.05, while at distance 50 it gives 0.4,
        // which is capped to 0.3.
        chargeRate = computeChargeRate();

        if (chargeRate > 0.3f) {
            chargeRate = 0.3f;
        }
    }

    @Override
    public void onExit(EnemyState newState) {
    }

    @Override
    public void onAnimationEvent(int animationId) {
        // Any animation event starts the charge and switches to the charge animation.
        charging = true;
        enemy.animation.setAnimation(PlatformService.getAnimationId("charge"), false, -1);
    }

    @Override
    public void onFrameEvent(int eventID, float value, String extraInfo) {
    }


    /**
     * charging gates both the movement in update and every transition in nextState.
     */
    public boolean charging;
    /**
     * Blend factor that computeSpeed uses when easing velocity.x.
     */
    public float smoothing;

    public float chargeRate;
    /**
     * Target y recorded while the player is grounded and reused while the player is airborne.
     */
    public float lockedY;

    /**
     * Horizontal offset of the target from the player, left at 0 when neither side can be taken.
     */
    public int sideOffset;
    @Override
    public EnemyState update() {
        enemy.updateObjectBounds();
        if (charging) {
            PlayerBeatEmUp playerBeatEmUp = ViewGameplay.getBeatEmUpPlayer();

            /*
             *   SIDE OFFSET
             *      - Where the flying enemy should be horizontally relative to the player
             *      - 300 with a wide fly offset, 200 otherwise
             */
            sideOffset = 0;

            // Player to the left of us
            if (enemy.position.x > playerBeatEmUp.position.x) {
                // With the player to the left, the right side is tried before the left, and a side
                // this enemy already holds counts as available to it. A wide fly offset uses 300,
                // otherwise 200.
                if(enemy.wideFlyOffset) {
                    if (playerBeatEmUp.flyerRightSideFree||enemy.holdsRightSide) {
                        sideOffset = 300;
                    }
                    else if (playerBeatEmUp.flyerLeftSideFree || enemy.holdsLeftSide) {
                        sideOffset = -300;
                    }
                }else{
                    if (playerBeatEmUp.flyerRightSideFree||enemy.holdsRightSide) {
                        sideOffset = 200;
                    }
                    else if (playerBeatEmUp.flyerLeftSideFree||enemy.holdsLeftSide) {
                        sideOffset = -200;
                    }
                }
            }

            // Player to the right of us
            else {
                // Mirror of the case above: with the player to the right, the left side is tried
                // first.
                if(enemy.wideFlyOffset) {
                    if (playerBeatEmUp.flyerLeftSideFree||enemy.holdsLeftSide) {
                        sideOffset = -300;
                    } else if (playerBeatEmUp.flyerRightSideFree||enemy.holdsRightSide) {
                        sideOffset = 300;
                    }
                }else {
                    if (playerBeatEmUp.flyerLeftSideFree||enemy.holdsLeftSide) {
                        sideOffset = -200;
                    } else if (playerBeatEmUp.flyerRightSideFree||enemy.holdsRightSide) {
                        sideOffset = 200;
                    }
                }
            }

            // Taking a free side clears its flag and marks the side as held, so the next enemy that reads
            // the flag moves to the other side.
            if(enemy.wideFlyOffset) {
                if (sideOffset == -300) {
                    playerBeatEmUp.flyerLeftSideFree = false;
                    enemy.holdsLeftSide = true;
                } else if (sideOffset == 300) {
                    playerBeatEmUp.flyerRightSideFree = false;
                    enemy.holdsRightSide = true;

                }
            }else {
                if (sideOffset == -200) {
                    playerBeatEmUp.flyerLeftSideFree = false;
                    enemy.holdsLeftSide = true;
                } else if (sideOffset == 200) {
                    playerBeatEmUp.flyerRightSideFree = false;
                    enemy.holdsRightSide = true;

                }
            }

            // The start point follows the enemy each frame, so the interpolation always begins
            // from the current position.
            this.startPosition.x = enemy.position.x;
            this.startPosition.y = enemy.position.y;
            this.targetPosition.x = ViewGameplay.getPlayer().position.x + sideOffset;

            /*
            * PLAYER Y POSITION
            *   - Where vertically the player is
            *   - This depends on whether the player is airborne/not
            */

            // If player is airborne
            if (!ViewGameplay.getPlayer().isOnGround && !ViewGameplay.getPlayer().onPlatform) {

                // If we have not locked in a y position, lock in a y pos
                if (this.targetPosition.y == 0) {
                    // The target is fixed at the player's y minus 300 only when targetPosition.y
                    // is exactly 0; because targetPosition persists between frames, later airborne
                    // frames take the else branch.
                    if(enemy.wideFlyOffset) {
                        this.targetPosition.y = ViewGameplay.getPlayer().position.y - 300;
                    }else{
                        this.targetPosition.y = ViewGameplay.getPlayer().position.y - 300;
                    }

                }

                // Else keep the locked y position, or our own y if none was locked
                else {
                    // A lockedY of 0 means none was recorded, and the enemy then holds its own
                    // height.
                    if (lockedY == 0) {
                        this.targetPosition.y = enemy.position.y;
                    } else {
                        this.targetPosition.y = lockedY;
                    }
                }
            }

            // Player is not airborne
            else {
                // Player is not airborne, target y pos should match
                if(enemy.wideFlyOffset) {
                    this.targetPosition.y = ViewGameplay.getPlayer().position.y - 300;
                }else{
                    this.targetPosition.y = ViewGameplay.getPlayer().position.y - 300;
                }

                // Remember this y position for when the player is airborne
                lockedY = this.targetPosition.y;
            }

            setSpeedAndDirection(enemy.chargeSpeed * enemy.facingDirection);
            // progress is reset every frame, so each frame moves a chargeRate fraction of the
            // remaining gap. For example, with a rate of 0.3 and a gap of 100 the enemy moves 30.
            chargeRate = computeChargeRate();
            progress = 0.0f;
            if (chargeRate > 0.3f) {
                chargeRate = 0.3f;
            }
            // After the reset, progress equals chargeRate, which is at most 0.3.
            if (progress <= 1) {
                progress += chargeRate;
            }

            if (progress > 1) {
                progress = 1;
            }

            // Because startPosition equals the current position, velocity is chargeRate times the
            // gap to the target. A gap of (200, -100) at rate 0.1 gives a velocity of (20, -10).
            this.enemy.velocity.x = Utility.interpolate(startPosition.x, targetPosition.x, progress) - this.enemy.position.x;
            this.enemy.velocity.y = Utility.interpolate(startPosition.y, targetPosition.y, progress) - this.enemy.position.y;
            // moveStep adds velocity.x scaled by deltaTime, while y is added on the next line
            // without that scaling.
            moveStep(false);
            enemy.position.y += enemy.velocity.y;
        }

        return nextState();
    }

    @Override
    public float computeSpeed(float targetSpeed) {
        // A zero target speed eases velocity.x toward zero with lerpSnapZero; otherwise velocity.x
        // moves a smoothing fraction of the way toward the target.
        float newSpeed = targetSpeed == 0 ? Utility.lerpSnapZero(enemy.velocity.x, smoothing) : Utility.lerp(enemy.velocity.x, targetSpeed, smoothing);
        return newSpeed;
    }

    @Override
    public void moveStep(boolean isMoving) {
        enemy.position.x += enemy.velocity.x * enemy.deltaTime;
        // signOrDefault keeps the previous moving direction when velocity.x is zero.
        enemy.movingDirection = Utility.signOrDefault(enemy.velocity.x, enemy.movingDirection);
    }

    public EnemyState nextState() {

        if (charging) {
            // An enemy holding neither side goes to state 7 at once. One that holds a side changes
            // state only when near the target, trying shoot range, then chase range, then charge
            // range, and otherwise goes to state 7. Away from the target it returns null and keeps
            // charging.
            if (!enemy.holdsRightSide && !enemy.holdsLeftSide) {
                return stateManager.getState(7);
            } else {
                if (enemy.isPlayerInRange(enemy.shootRange, 2) && isNearTarget()) {
                    return stateManager.getDefaultState();
                } else if (enemy.isPlayerInRange(enemy.chaseRange, 0) && isNearTarget()) {
                    return enemy.nextAttackState();
                } else if (isNearTarget()) {
                    if (enemy.isPlayerInRange(enemy.chargeRangeValue, 1)) {

                        return enemy.nextChargeState();
                    } else {
                        return stateManager.getState(7);
                    }
                }
            }
            }

        return null;
    }


    public final float computeChargeRate() {
        // Equals chargeSpeed divided by the distance; a zero distance gives infinity, which both
        // callers cap at 0.3.
        return 1.0f / (Utility.pointDistance(this.enemy.position, this.targetPosition) / enemy.chargeSpeed);
    }
}
