/*
 * Flies the player out of a cannon. onEnter turns the cannon's angle and speed into a horizontal
 * speed, kept in launchSpeed, and a vertical velocity, places the player at the aim point and
 * turns engine gravity off. Each update moves the player by hand, scaled by launchPower. While the
 * launch timer runs, flight stays straight; after that the player steers and this state applies
 * its own gravity, capped at maxVelocityY. takeHit freezes motion until HIT_ANIM ends. The exit is
 * the first match among ground, wall slide, blocked, vine, ceiling and grill.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.Cannon;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateCannonShoot extends PlayerState {

    public Cannon cannon;

    public Timer launchTimer;
    public float launchSpeed;
    public float launchPower;
    public boolean shotHit;
    /**
     * Counts updates while readyToLaunch is set, and the flag is cleared on the third.
     */
    public int airFrames;

    public PlayerStateCannonShoot(Player ph, PlayerStateManager manager, int id) {
        super(ph, manager, id);
        launchPower = 1f;
        launchTimer = new Timer(0f);
    }

    @Override
    public void onAnimationEnd(int animationId) {
        if (animationId == Constants.playerConstants.HIT_ANIM) {
            shotHit = false;
            PlayerJA4 self = this.player;
            if (self.playerType == PlayerJA4.PlayerType.MINECART) {
                self.animation.play(Constants.playerConstants.CART_JUMP_CANNON_SHOOT, false, -1);
            } else {
                self.animation.play(Constants.playerConstants.getCannonShoot(), false, -1);
            }
        }
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState fromState) {
        player.isOnGround = false;
        float angle = Utility.normalizeAngle(cannon.getRotationAngle());
        float speed = cannon.getShootSpeed();
        Point launchPoint = cannon.getAimPosition();
        launchPower = cannon.getSpeedScaleFactor();
        float duration = cannon.getGravityOffDuration();
        // The timer is touched only when the cannon gives a non-zero gravity-off duration.
        if (duration != 0f) {
            launchTimer.resetDuration(duration);
            launchTimer.end();
        }
        // The sine is negated, so positive angles give a negative y velocity. For example, angle 0
        // at speed 10 gives launchSpeed 10 and velocity.y 0, and angle 90 gives launchSpeed near 0
        // and velocity.y -10.
        float cos = Utility.cosDeg(angle);
        float sin = -Utility.sinDeg(angle);
        launchSpeed = cos * speed;
        player.velocity.y = sin * speed;
        // Engine gravity is off here; the update adds 0.5 × launchPower per step instead, and
        // onExit restores scale 1.
        player.setGravityScale(0f);
        // With no horizontal speed, the current facing is kept instead of a sign.
        player.movingDirection = launchSpeed == 0f ? player.facingDirection : Utility.signNonZero(launchSpeed);
        player.facingDirection = player.movingDirection;
        player.position.x = launchPoint.x;
        player.position.y = launchPoint.y;
        airFrames = 0;
    }

    @Override
    public void onExit(PlayerState toState) {
        player.readyToLaunch = false;
        shotHit = false;
        ControllerManager.enableInput();
        player.setGravityScale(1f);
        launchSpeed = 0f;
    }

    @Override
    public PlayerState updateState() {
        PlayerJA4 self = this.player;
        if (self.readyToLaunch) {
            airFrames = airFrames + 1;
            if (airFrames >= 3) {
                self.readyToLaunch = false;
            }
        }
        if (!shotHit) {
            self.position.x = self.position.x + launchSpeed * launchPower;
            self.position.y = self.position.y + self.velocity.y * launchPower;
            if (launchTimer.isRunning()) {
                if (launchTimer.tick()) {
                    launchTimer.stop();
                }
            } else {
                steer();
                // For example, with launchPower 1 a velocity.y of -10 climbs back to 0 after 20
                // updates.
                self.velocity.y = self.velocity.y + launchPower * 0.5f;
                if (self.velocity.y > self.maxVelocityY) {
                    self.velocity.y = self.maxVelocityY;
                }
            }
            player.movingDirection = Utility.signNonZero(launchSpeed);
        }
        return pickNextState();
    }

    public PlayerState pickNextState() {
        PlayerJA4 self = this.player;
        if (self.isOnGround) {
            return stateManager.getGroundedState();
        }
        if (self.wallSlideReady) {
            player.facingDirection = player.movingDirection;
            return stateManager.getState(12);
        }
        if (!self.canMoveForward) {
            return stateManager.getState(9);
        }
        if (self.currentVine != null) {
            return stateManager.getState(29);
        }
        if (self.hangingFromCeiling) {
            return stateManager.getState(15);
        }
        if (self.grillPoly != null) {
            return stateManager.getState(11);
        }
        return null;
    }

    /**
     * Damage is subtracted only when an enemy is given, and HP is not limited at zero here.
     */
    public void takeHit(Entity enemy) {
        shotHit = true;
        PlayerJA4 self = this.player;
        self.animation.play(Constants.playerConstants.HIT_ANIM, false, 1);
        if (enemy != null) {
            self.currentHP = self.currentHP - enemy.damage;
        }
    }

    public void setCannon(Cannon cannon) {
        this.cannon = cannon;
    }

    /**
     * Each pressed direction changes the speed by 0.5 × launchPower, clamped to ±maxSteerSpeed, so
     * holding both directions cancels out. A speed of exactly 0 sets the moving direction to -1.
     */
    public final void steer() {
        PlayerJA4 self = this.player;
        if (self.rightPressed) {
            launchSpeed += 0.5f * launchPower;
            if (launchSpeed > Player.maxSteerSpeed) {
                launchSpeed = Player.maxSteerSpeed;
            }
        }
        if (self.leftPressed) {
            launchSpeed -= 0.5f * launchPower;
            if (launchSpeed < -Player.maxSteerSpeed) {
                launchSpeed = -Player.maxSteerSpeed;
            }
        }
        if (launchSpeed > 0f) {
            self.movingDirection = 1;
        } else {
            self.movingDirection = -1;
        }
    }
}
