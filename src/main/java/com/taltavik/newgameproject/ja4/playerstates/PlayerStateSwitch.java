/*
 * Plays a push or pull animation toward the switch the player is touching and returns to the
 * grounded state once an animation event arrives. The choice of animation depends on whether the
 * switch is already active and on which side of it the player stands, and the player is turned to
 * face the switch first. A data event forwards event 605 to the switch. switchActivated is cleared
 * on both entry and exit, so an event from an earlier visit cannot end a new one.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateSwitch extends PlayerState {

    public boolean switchActivated;

    public PlayerStateSwitch(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);

    }

    @Override
    public void onAnimationEvent(int event) {
        // Any animation event, whatever its id, marks the switch animation finished.
        this.switchActivated = true;
    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {
        if (this.player.touchedSwitch != null) {
            // Forwards event 605 with the player to the touched switch, if any.
            this.player.touchedSwitch.onExternalEvent(605, this.player);
        }
    }


    @Override
    public void onEnter(PlayerState lastState) {

        Switch_v2 activeSwitch = player.touchedSwitch;
        if (activeSwitch != null) {
            PlayerJA4 ja4 = player;
            // Inactive switch: player left of it gets push, right of it gets pull; active switch:
            // left gets pull, right gets push.
            if (!activeSwitch.isActive()) {
                // Left of the switch, the player is turned to face right only if currently facing
                // left.
                if (ja4.position.x < ja4.touchedSwitch.position.x) {
                    if (ja4.facingDirection == -1) {
                        ja4.movingDirection = 1;
                        ja4.facingDirection = 1;
                    }
                    ja4.animation.playAnimation(Constants.playerConstants.SWITCH_ACTIVATION_PUSH, false, 1);
                } else {
                    if (ja4.facingDirection == 1) {
                        ja4.movingDirection = -1;
                        ja4.facingDirection = -1;
                    }
                    ja4.animation.playAnimation(Constants.playerConstants.SWITCH_ACTIVATION_PULL, false, 1);
                }
            } else {
                if (ja4.position.x < ja4.touchedSwitch.position.x) {
                    if (ja4.facingDirection == -1) {
                        ja4.movingDirection = 1;
                        ja4.facingDirection = 1;
                    }
                    ja4.animation.playAnimation(Constants.playerConstants.SWITCH_ACTIVATION_PULL, false, 1);
                } else {
                    if (ja4.facingDirection == 1) {
                        ja4.movingDirection = -1;
                        ja4.facingDirection = -1;
                    }
                    ja4.animation.playAnimation(Constants.playerConstants.SWITCH_ACTIVATION_PUSH, false, 1);
                }
            }
        }

        // With no touched switch no animation starts, so the state leaves once an animation event
        // arrives.
        this.switchActivated = false;
    }

    @Override
    public void onExit(PlayerState newState) {
        this.switchActivated = false;
    }

    @Override
    public PlayerState updateState() {
        return checkSwitchExit();
    }

    /**
     * Returns the grounded state once the flag is set; null keeps the player in this state.
     */
    public PlayerState checkSwitchExit() {
        if (this.switchActivated) {
            return stateManager.getGroundedState();
        }
        return null;
    }
}
