/*
 * Drives the player's horizontal movement. Each updateState call clears decelSpeed when grounded,
 * then computes moveSpeed from a path speed or a decaying decelSpeed. It then updates facing from
 * left/right input, lerps horizontal velocity toward moveSpeed, advances the position and spawns
 * cart particles. moveSpeed and decelSpeed are shared across these steps, so their order decides
 * which speed a frame uses. updateVelocity is a separate two-axis path that updateState does not
 * call.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.platform.PlatformService;

public abstract class PlayerStateMoveAbstract extends PlayerState {

    /**
     * moveSpeed holds a magnitude only; applyMovement takes the sign from player.movingDirection.
     */
    public float moveSpeed;
    /**
     * A nonzero decelSpeed is leftover momentum that updateMoveSpeed copies into moveSpeed and
     * lowers by getDecelRate each frame; zero means none.
     */
    public float decelSpeed;
    public float smoothVelocityX;
    public float smoothVelocityY;
    public float targetVelocityX;
    public float targetVelocityY;
    public float lerpFactor = 0.2f;
    public boolean isUpdating = false;

    public static void init() {
    }

    public PlayerStateMoveAbstract(Player player, PlayerStateManager stateManager, int currentState) {
        super(player, stateManager, currentState);

    }

    @Override
    public void update() {
        // A nested call made while super.update is running returns at once, so the parent update
        // never re-enters on the same instance.
        if(isUpdating)
            return;
        isUpdating = true;
        super.update();
        isUpdating = false;
    }

    @Override
    public PlayerState updateState() {
        //reset decel speed
        if (player.isOnGround) {
            // Landing drops any leftover momentum, so on the ground only input or a path gives
            // speed.
            decelSpeed = 0;
        }
        // Order matters: updateFacing may call startTurn, which replaces the moveSpeed just
        // computed with run speed, and applyMovement then uses whichever value is left.
        updateMoveSpeed();
        updateFacing();
        applyMovement(true);

        spawnCartParticles();

        // Null means no state change; subclasses test for non-null before doing their own work.
        return null;
    }

    /** Timer used to throttle cart particle spawning. */
    public Timer particleTimer;
    {
        // Runs in an instance initializer, before the constructor body: the interval is 1/10 and
        // end is called straight away.
        particleTimer = new Timer(1/10f); particleTimer.end();
    }

    /**
     * Spawns minecart particles based on cart movement and surface.
     * Called from {@code updateState}.
     */
    public final void spawnCartParticles() {
        // Only minecart players emit cart particles.
        if (player.playerJA4.playerType != PlayerJA4.PlayerType.MINECART) return;

        // On water or descending: base rate on vertical speed
        float timerIncrement = (player.playerJA4.currentWater != null || player.playerJA4.minecartWaterMode)? Math.abs(player.velocity.y / 10f) + 1 : player.movementSpeed / PlayerJA4.minecartSpeed;

        // On water the step is |velocity.y| / 10 + 1, so a velocity.y of -20 gives 3. On land it
        // is movementSpeed / minecartSpeed, which is 1 when movementSpeed equals minecartSpeed.
        // Faster carts reach a spawn sooner.
        if (!particleTimer.tickBy(timerIncrement)) return;

        if (player.playerJA4.currentWater == null && !player.playerJA4.minecartWaterMode) {
            // The suffix comes from PlatformService.getRandom(1, 5), picking one of several
            // numbered particle ids.
            int vfxId = PlatformService.getStringId("cartParticle" + PlatformService.getRandom(1, 5));
            // When created, the particle is drawn one step behind the player.
            Entity vfx = VFX.createVFX(vfxId, player.playerJA4.vfxBone, false, 1, player);
            if(vfx != null)
                vfx.drawOrder = player.drawOrder - 1;
        } else {
            int vfxId = PlatformService.getStringId("cartWaterParticle" + PlatformService.getRandom(1, 5));
            Entity vfx = VFX.createVFX(vfxId, player.playerJA4.vfxBone, false, 1, player);
            if(vfx != null)
                vfx.drawOrder = player.drawOrder - 1;
        }
    }

    /**
     * A fixed decay per frame; subclasses can override it to change how fast momentum runs out.
     */
    public float getDecelRate() {
        return 0.1f;
    }

    /**
     * Works on an unsigned speed. A zero target goes through Utility.lerpSnapZero, and any other
     * target through Utility.lerp with lerpFactor.
     */
    public float lerpVelocityX(float targetVelocityX) {
        float ret;
        if (targetVelocityX == 0) {
            ret = Utility.lerpSnapZero(player.velocity.x, lerpFactor);
        } else {
            ret = Utility.lerp(player.velocity.x, targetVelocityX, lerpFactor);
        }
        return ret;
    }

    /**
     * forceStop lerps velocity toward zero instead of toward moveSpeed.
     */
    public void applyMovement(boolean respectCanMoveForward) {
        //X axis
        if (player.forceStop) {
            player.velocity.x = lerpVelocityX(0);
        } else {
            player.velocity.x = lerpVelocityX(moveSpeed);
        }

        // Position advances only when forward movement is allowed. Passing
        // respectCanMoveForward = false forces the advance regardless.
        if (player.canMoveForward || !respectCanMoveForward) {
            // For example, velocity 200, direction -1 and deltaTime 0.016 move x by -3.2.
            player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
        }
    }


    public void updateFacing() {
        // On a path, facing follows the moving direction and input is ignored.
        if ((player.pathWay != null)) {
            player.facingDirection = player.movingDirection;
            player.movingDirection = player.movingDirection;
            return;
        } else if (decelSpeed != 0) {
            // Pressing against current motion while momentum remains does not flip at once.
            // decelSpeed is lerped toward run speed, and the direction flips only when it comes
            // within 1.0 of it.
            if (player.leftPressed && player.movingDirection > 0) {
                decelSpeed = Utility.lerp(decelSpeed, Player.runSpeed, lerpFactor);
                if (Utility.magnitudeDiff(decelSpeed, Player.runSpeed) < 1.0f) {
                    player.facingDirection = -1;
                    player.movingDirection = -1;
                    decelSpeed = 0;
                }
                return;
            }
            if (player.rightPressed && player.movingDirection < 0) {
                decelSpeed = Utility.lerp(decelSpeed, Player.runSpeed, lerpFactor);
                if (Utility.magnitudeDiff(decelSpeed, Player.runSpeed) < 1.0f) {
                    player.facingDirection = 1;
                    player.movingDirection = 1;
                    decelSpeed = 0;
                }
                return;
            }
            // With both held and momentum above run speed, the early return skips startTurn, so
            // the momentum survives.
            if ((player.rightPressed || player.leftPressed) && decelSpeed > Player.runSpeed) {
                return;
            }
        }
        if (player.leftPressed) {
            player.facingDirection = -1;
            player.movingDirection = -1;
            startTurn();
        }
        // When both keys are held, right is checked last and wins.
        if (player.rightPressed) {
            player.facingDirection = 1;
            player.movingDirection = 1;
            startTurn();
        }
    }

    public void setMoveDirection(float direction) {
        // For example, -3 gives moveSpeed 3 and hands the sign to Utility.signOrDefault with the
        // current direction as fallback.
        moveSpeed = Math.abs(direction);
        player.movingDirection = Utility.signOrDefault(direction, player.movingDirection);
    }

    public void startTurn() {
        decelSpeed = 0;
        if ((player.pathWay != null)) {
            return;
        }
        // Run speed is scaled by the cosine of the ground angle in degrees: 0° gives full runSpeed
        // and 60° gives half.
        moveSpeed = Player.runSpeed * Utility.cosDeg(player.groundAngle);
    }

    public void updateMoveSpeed() {
        if ((player.pathWay != null)) {
                boolean conSpeed = player.playerJA4.keepConstantSpeed;
                if (conSpeed) {
                    moveSpeed = player.playerJA4.pathSpeed;
                } else {
                    moveSpeed = player.playerJA4.pathSpeed * Utility.cosDeg(player.groundAngle);
                }

        } else {
            // With decelSpeed 0.25 and rate 0.1, moveSpeed runs 0.25, 0.15, 0.05. On the next
            // frame decelSpeed is -0.05, still nonzero, so moveSpeed goes negative and both are
            // clamped to 0.
            if (decelSpeed != 0) {
                moveSpeed = decelSpeed;
                decelSpeed -= getDecelRate();
                if (moveSpeed < 0) {
                    moveSpeed = 0;
                    decelSpeed = 0;
                }
            } else {
                // With no momentum, speed is 0 unless updateFacing's startTurn sets run speed
                // afterwards.
                moveSpeed = 0;
            }

        }
    }

    public void updateVelocity() {
        // Smoothing uses the targets from the previous call, so a change in sprint state reaches
        // velocity one call later. Index 0 is horizontal and index 1 is vertical.
        smoothVelocityX = Utility.lerp(smoothVelocityX, targetVelocityX, 0.1f);
        smoothVelocityY = Utility.lerp(smoothVelocityY, targetVelocityY, 0.1f);
        if (player.playerJA4.sprintInput  || player.playerJA4.forceSprint) {
            targetVelocityX = player.playerJA4.swimSprintSpeeds[0];
            targetVelocityY = player.playerJA4.swimSprintSpeeds[1];
        } else {
            targetVelocityX = player.playerJA4.swimSpeeds[0];
            targetVelocityY = player.playerJA4.swimSpeeds[1];
        }

        // Combine input with smooth velocity
        if (player.playerJA4.inputDirection.x != 0 && player.playerJA4.inputDirection.y != 0) {
            player.velocity.x = player.playerJA4.inputDirection.x * smoothVelocityX;
            player.velocity.y = player.playerJA4.inputDirection.y * smoothVelocityY;
        } else {
            if (player.leftPressed) {
                player.velocity.x = -smoothVelocityX;
            } else if (player.rightPressed) {
                player.velocity.x = smoothVelocityX;
            } else {
                player.velocity.x = 0;
            }

            if (player.upPressed) {
                player.velocity.y = -smoothVelocityY;
            } else if (player.downPressed) {
                player.velocity.y = smoothVelocityY;
            } else {
                player.velocity.y = 0;
            }
        }
        if (player.isFastFalling) {
            // Fast fall overrides vertical input with the downward speed.
            player.velocity.y = smoothVelocityY;
        }

        // Zero horizontal velocity leaves facing unchanged.
        if (player.velocity.x > 0) {
            player.facingDirection = 1;
            player.movingDirection = 1;
        } else if (player.velocity.x < 0) {
            player.facingDirection = -1;
            player.movingDirection = -1;
        }

        if (player.isOverPit) {
            // Position moves by raw velocity here, without the deltaTime scaling applyMovement
            // uses.
            player.position.x += player.velocity.x;
            player.position.y += player.velocity.y;
        }
    }
}
