/*
 * Plays a bonus animation, using the swimming variant in water, and holds the player until it
 * ends. The end then moves the camera into the bonus area, and the next update returns the swim
 * state 22 or the grounded state.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateBonusAreaEntered extends PlayerState {

    
    /**
     * Set by any animation end reported to this state. It is reset on entry, so each visit waits
     * for its own animation.
     */
    public boolean bonusActive;

    public PlayerStateBonusAreaEntered(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    @Override
    public void onAnimationEnd(int animationId) {
        bonusActive = true;
        CameraController.enterBonusArea();
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState fromState) {
        bonusActive = false;
        PlayerJA4 self = this.player;
        if (self.inWater) {
            self.animation.play(Constants.playerConstants.SWIM_STAND_HEALTH_TAKEN_BONUS, false, 1);
        } else {
            self.animation.play(Constants.playerConstants.HEALTH_TAKEN_STAND_BONUS, false, 1);
        }
        this.player.readyToLaunch = false;
    }

    @Override
    public void onExit(PlayerState toState) {
    }

    @Override
    public PlayerState updateState() {
        return pickExitState();
    }

    public PlayerState pickExitState() {
        // Water is checked at exit time, not at entry, so the follow-up matches where the player
        // is now.
        if (bonusActive) {
            PlayerJA4 self = this.player;
            if (self.inWater) {
                return stateManager.getState(22);
            } else {
                return stateManager.getGroundedState();
            }
        }
        return null;
    }
}
