/*
 * The death state. Entry sets HP to 0, turns off collisions and picks a death animation from the
 * surfing, surfboard and ground flags. updateState never leaves, so the run ends only when the
 * animation sends event 999: a lost message when the camera rectangle is locked, otherwise a
 * restart. onExit restores gravity and the player collision layer.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateDie extends PlayerState {

    public PlayerStateDie(Player ph, PlayerStateManager manager, int id) {
        super(ph, manager, id);
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
        if (eventId == 999) {
            if (CameraController.isRectLocked()) {
                ViewGameplay.showLostMessage();
            } else {
                ViewGameplay.restartGameplay(false);
            }
        }
    }

    @Override
    public void onEnter(PlayerState fromState) {
        PlayerJA4 self = this.player;
        this.player.currentHP = 0f;
        // Copies diedOnPlatform into wasDiedOnPlatform and then clears it.
        self.wasDiedOnPlatform = self.diedOnPlatform;
        self.diedOnPlatform = false;
        if (self.isRespawning) {
            this.player.setGravityScale(1f);
        }
        self.collision.setMode("ignoreCollisions");
        // Surfing on a wave plays DEATH_SLOPE_ANIM. Surfing, or holding a surfboard in the air,
        // plays DEATH_HURT_ANIM. A surfboard on the ground plays SURF_GROUND_DIE. Without a
        // surfboard, DIE2 plays on the ground and DIE_AIR plays in the air.
        if (self.surfingOnWave) {
            self.animation.play(Constants.playerConstants.DEATH_SLOPE_ANIM, false, 1);
        } else if (!self.surfing) {
            if (!self.hasSurfboard || self.isOnGround) {
                if (!self.hasSurfboard || !self.isOnGround) {
                    if (self.isOnGround) {
                        self.animation.play(Constants.playerConstants.DIE2, false, 1);
                    } else {
                        // With a locked camera rectangle, the body nearly hovers under a gravity
                        // scale of 0.005 and no vertical speed. Otherwise it starts with
                        // velocity.y -20.
                        if (CameraController.isRectLocked()) {
                            this.player.setGravityScale(0.005f);
                            this.player.velocity.y = 0f;
                        } else {
                            this.player.velocity.y = -20f;
                        }
                        self.animation.play(Constants.playerConstants.DIE_AIR, false, 1);
                    }
                } else {
                    self.animation.play(Constants.playerConstants.SURF_GROUND_DIE, false, 1);
                }
            } else {
                self.animation.play(Constants.playerConstants.DEATH_HURT_ANIM, false, 1);
            }
        } else {
            self.animation.play(Constants.playerConstants.DEATH_HURT_ANIM, false, 1);
        }
        this.player.bounce(-5f);
        this.player.setSliding(false);
    }

    @Override
    public void onExit(PlayerState toState) {
        this.player.setGravityScale(1f);
        this.player.collision.setMode("playerLayer");
    }

    @Override
    public PlayerState updateState() {
        return null;
    }
}
