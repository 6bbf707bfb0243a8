/*
 * Controls a glide that starts once the vertical speed passes a threshold. Gravity is then
 * switched off and the vertical speed is eased toward a configured upward speed, after which a
 * reduced gravity factor applies until the state exits. Each update runs the easing, the timer
 * tick and the inherited movement update in that order. nextGlideState then picks the exit and
 * ignores whatever the inherited update returned.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateGlide extends PlayerStateMoveAbstract {
    public Timer glideTimer;

    /**
     * True only during the upward easing phase; glideStarted ensures the phase triggers at most
     * once per entry.
     */
    public boolean gliding;
    public boolean glideStarted;
    public float glideTime;

    public PlayerStateGlide(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
        glideTimer = new Timer(player.playerJA4.glideDuration);
    }

    public PlayerState nextGlideState() {

        PlayerJA4 playerJA4 = player.playerJA4;

        // Checks run in priority order: ceiling, vine, wall slide, then landing. After those, the
        // glide continues only while jump is held and the timer is running; otherwise the player
        // drops to state 9.
        if (playerJA4.hangingFromCeiling) {
            return stateManager.getState(15);
        }
        if (playerJA4.currentVine != null) {
            return stateManager.getState(29);
        }
        if (playerJA4.wallSlideReady) {
            return player.stateManager.getState(12);
        }

        if (player.isOnGround) {
            if (playerJA4.onMovingSurface) {
                return player.stateManager.getState(14);
            }
            return player.stateManager.getState(8);
        }

        // Over a grill, holding jump switches to state 11 instead of staying in the glide.
        if ((player.jumpPressed)&&(glideTimer.isRunning())) {
            if (player.grillPoly != null) {
                return player.stateManager.getState(11);
            }
            return null;
        }
        return player.stateManager.getState(9);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        player.animation.setAnimation(Constants.playerConstants.GLIDE_IDLE, false, -1);
    }

    @Override
    public void onExit(PlayerState nextState) {
        gliding = false;
        player.setGravityFactor(1);
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.animation.setAnimation(Constants.playerConstants.GLIDE_START, false, 1);

        // The horizontal speed carries over as decelSpeed when the previous move state was still
        // decelerating or the previous state is 18.
        if (lastState instanceof PlayerStateMoveAbstract) {
            if (((PlayerStateMoveAbstract) lastState).decelSpeed != 0) {
                this.decelSpeed = player.velocity.x;
            }
        }

        if (lastState.stateId == 18) {
            this.decelSpeed = player.velocity.x;
        }
        player.setGravityFactor(1);

        glideStarted = false;
        glideTime = 0;
        // The duration is re-read from playerJA4 on every entry, so changes to glideDuration apply
        // from the next glide.
        glideTimer.resetDuration(player.playerJA4.glideDuration);
        glideTimer.end();
        player.applyVerticalOffset(-5f);
    }

    @Override
    public PlayerState updateState() {

        if (gliding) {
            player.velocity.y = Utility.interpolateSimple(player.velocity.y, player.playerJA4.glideMaxUpwardSpeed, glideTime);

            // With glideTimeToReachUpwardSpeed at 0.5 the step is 1/30, so the easing finishes
            // after 30 updates and gravity switches to glideGravityFactor.
            glideTime += 1f / (player.playerJA4.glideTimeToReachUpwardSpeed * 60);
            if (glideTime >= 1) {
                glideTime = 0;
                player.setGravityFactor(player.playerJA4.glideGravityFactor);
                gliding = false;
            }
        }
        // Checked after the easing block, so the easing first runs on the update after the
        // threshold is crossed.
        if (player.velocity.y > player.playerJA4.glideStartSpeedThreshold && !glideStarted) {
            glideStarted = true;
            player.setGravityFactor(0);
            gliding = true;
        }
        if (glideTimer.tick()) {
            glideTimer.stop();
        }

        super.updateState();
        return nextGlideState();
    }
}
