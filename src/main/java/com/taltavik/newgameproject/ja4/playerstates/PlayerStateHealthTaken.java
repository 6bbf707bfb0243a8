/*
 * Plays the damage reaction and then chooses the exit. onEnter picks an animation from the
 * player's situation: air type, water, ground, surfing or airborne. Every later update re-applies
 * the matching animation through playHurtAnimation while carrying its progress over. Once any
 * animation completes, hurtPlaying switches nextHealthTakenState to the normal exits. Before that,
 * the player can leave early for a surf jump, a moving surface, a ceiling hang or a dive.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFly;
import com.taltavik.newgameproject.ja4.playerstates.surf.PlayerStateSurfWater;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateHealthTaken extends PlayerStateMoveAbstract {


    public boolean hurtPlaying;
    /**
     * Horizontal speed recorded on an airborne hit taken from state 6; 0 means none was recorded.
     */
    public float landingSpeed;
    /**
     * Set for the duration of super.update() so that a nested call returns at once.
     */
    public boolean reentrant = false;
    /**
     * True when the hit came while surfing; this lets the state hand over to the surf state's jump
     * before the animation ends.
     */
    public boolean wasAirborneSpecial;
    /**
     * Scales the swim speed in startTurn; it is reset to 1 on exit and by resetHurtState.
     */
    public float speedMultiplier = 1.0f;

    public PlayerStateHealthTaken(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }

    @Override
    public void startTurn() {
        if (player.inWater) {
            // For example, a rotation of 60 degrees halves the swim speed through the cosine, and
            // 90 degrees gives 0.
            moveSpeed = (Player.swimSpeed) * speedMultiplier * Utility.cosDeg(player.rotation);
        } else {
            super.startTurn();
        }

    }

    public PlayerState nextHealthTakenState() {
        // After the animation, air-type and grounded players return to the grounded state,
        // swimmers go to 22, airborne surfers go to 32 and everyone else goes to 9.
        if (hurtPlaying) {
            if (player.playerType == PlayerJA4.PlayerType.AIR) {
                return player.stateManager.getGroundedState();
            }
            if (player.inWater) {
                return player.stateManager.getState(22);
            }
            if (player.isOnGround) {
                return player.stateManager.getGroundedState();
            } else {
                if (player.surfing || player.surfingOnWave) {
                    return player.stateManager.getState(32);
                }
                return player.stateManager.getState(9);
            }
        }
        if (wasAirborneSpecial) {
            // Expects state 32 to be a PlayerStateSurfWater; a null jump state falls through to
            // the checks below.
            PlayerStateJump jumpState = ((PlayerStateSurfWater) stateManager.getState(32)).getJumpState();
            if (jumpState != null) {
                return jumpState;
            }
        }
        if (!player.inWater) {
            if (player.onMovingSurface) {
                return player.stateManager.getState(14);
            }
            if (player.hangingFromCeiling) {
                return player.stateManager.getState(15);
            }
        } else if (player.downPressed) {
            return player.stateManager.getState(22);
        }
        return null;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        hurtPlaying = true;
    }

    @Override
    public void onExit(PlayerState nextState) {
        hurtPlaying = false;
        speedMultiplier = 1.0f;
    }

    @Override
    public void updateFacing() {
        // Air-type players keep their facing during the reaction.
        if (player.playerType == PlayerJA4.PlayerType.AIR) {
            return;
        }
        super.updateFacing();
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    public final void playHurtAnimation(PlayerState lastState) {
        // Air-type players reuse the animation update of the PlayerStateFly held as state 2
        // instead of a hurt animation.
        if (player.playerType == PlayerJA4.PlayerType.AIR) {
            ((PlayerStateFly) stateManager.getState(2)).updateAnimation();
            return;
        }

        // keep the current frame when switching between the hurt animations
        float frac = 0;
        if (player.animation.currentAnimation == Constants.playerConstants.HEALTH_TAKEN_STAND) {
            frac = player.animation.spineSkeleton.getCurrentFrame(50);
        } else if (player.animation.currentAnimation == Constants.playerConstants.HEALTH_TAKEN_RUN) {
            frac = player.animation.spineSkeleton.getCurrentFrame(40);
        } else if (player.animation.currentAnimation == Constants.playerConstants.SWIM_STAND_HEALTH_TAKEN || player.animation.currentAnimation == Constants.playerConstants.SWIM_HEALTH_TAKEN) {
            frac = player.animation.spineSkeleton.getCurrentFrame(55);
        } else {
            frac = player.animation.spineSkeleton.getCurrentFrame(50);
        }

        // Checked in the same order as onEnter, so the animation follows the player as they move
        // between water, ground and air during the reaction.
        if (player.inWater) {
            // On each swimming update this resets the multiplier and, while jump is held, sets an
            // upward velocity.
            resetHurtState();
            if (player.velocity.x == 0) {
                player.animation.setAnimation(Constants.playerConstants.SWIM_STAND_HEALTH_TAKEN, false, 1);
            } else {
                player.animation.setAnimation(Constants.playerConstants.SWIM_HEALTH_TAKEN, false, 1);
            }
            player.animation.spineSkeleton.setCurrentFrame(frac, 55);
        } else if (player.isOnGround) {
            if (player.velocity.x == 0) {
                player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_STAND, false, 1);
                player.animation.spineSkeleton.setCurrentFrame(frac, 50);
            } else {
                if (player.hasSurfboard) {
                    // The surfboard run is set only when it is not already current, so it is not
                    // restarted on each update.
                    if (player.animation.currentAnimation != Constants.playerConstants.SURF_GROUND_HEALTH_TAKEN_RUN) {
                        player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_HEALTH_TAKEN_RUN, false, 1);
                        player.animation.spineSkeleton.setCurrentFrame(frac, 40);
                    }
                } else {
                    player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_RUN, false, 1);
                    player.animation.spineSkeleton.setCurrentFrame(frac, 40);
                }
            }
        } else {
            // Surfing keeps the slope animation chosen on entry.
            if (player.surfing || player.surfingOnWave) {
                return;
            }
            if (player.hasSurfboard) {
                player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_IN_AIR_HEALTH_TAKEN, false, 1);
                player.animation.spineSkeleton.setCurrentFrame(frac, 50);
            } else {
                player.animation.setAnimation(Constants.playerConstants.IN_AIR_HEALTH_TAKEN, false, 1);
                player.animation.spineSkeleton.setCurrentFrame(frac, 50);
            }
        }
    }

    public final void resetHurtState() {
        speedMultiplier = 1.0f;
        if (player.jumpPressed) {
            // Negative y is upward, so this launches the player at jumpSpeed.
            player.velocity.y = -Player.jumpSpeed;
        }
    }

    @Override
    public void onEnter(PlayerState lastState) {
        landingSpeed = 0;
        // Sampled once on entry; leaving the surf during the reaction does not change it.
        wasAirborneSpecial = player.surfing;
        if (player.playerType == PlayerJA4.PlayerType.AIR) {
            player.animation.setAnimation(Constants.playerConstants.CART_AIR_HEALTH_TAKEN_STAND, false, 1);
        } else {
            if (player.inWater) {
                if (player.velocity.x == 0) {
                    player.animation.setAnimation(Constants.playerConstants.SWIM_STAND_HEALTH_TAKEN, false, 1);
                } else {
                    player.animation.setAnimation(Constants.playerConstants.SWIM_HEALTH_TAKEN, false, 1);
                }
            } else if (player.isOnGround) {
                if (player.velocity.x == 0) {
                    player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_STAND, false, 1);
                } else {
                    if (player.hasSurfboard) {
                        player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_HEALTH_TAKEN_RUN, false, 1);
                    } else {
                        player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_RUN, false, 1);
                    }
                }
            } else if (player.surfing || player.surfingOnWave) {
                if (player.surfing) {
                    player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_SLOPE, false, 1);
                } else {
                    player.animation.setAnimation(Constants.playerConstants.HEALTH_TAKEN_SLOPE_RIGHT, false, 1);
                }
            } else {
                player.animation.setAnimation(Constants.playerConstants.IN_AIR_HEALTH_TAKEN, false, 1);

                // Entered from state 6 while airborne: the horizontal speed is kept for
                // updateMoveSpeed, and jumpPressed is cleared.
                if (lastState.stateId == 6) {
                    landingSpeed = player.velocity.x;
                    player.jumpPressed = false;
                }
            }
        }
    }

    @Override
    public void update() {
        // guards against update being re-entered from the superclass
        if (reentrant) {
            return;
        }
        reentrant = true;
        super.update();
        reentrant = false;
    }


    @Override
    public PlayerState updateState() {

        // Any state returned by the inherited update takes precedence; only otherwise is the
        // animation refreshed and the hurt exits checked.
        PlayerState tempState = super.updateState();
        if (tempState != null) {
            return tempState;
        }
        playHurtAnimation(null);
        return nextHealthTakenState();
    }


    @Override
    public void updateMoveSpeed() {
        // Only a positive landingSpeed is kept: 4 gives a moveSpeed of 4, while -4 or 0 falls back
        // to the inherited calculation.
        if (!player.isOnGround && !player.inWater && !player.surfing && !player.surfingOnWave && landingSpeed > 0) {
            this.moveSpeed = landingSpeed;
        } else {
            super.updateMoveSpeed();
        }
    }
}
