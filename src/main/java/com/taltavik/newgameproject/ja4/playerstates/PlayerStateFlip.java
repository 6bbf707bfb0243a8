/*
 * Runs a one-shot flip. Entry records the previous state and picks a flip animation from it. Any
 * animation event then reverses the facing and marks the flip as done, and the next update leaves
 * for state 15 or the grounded state. updateState first defers to the inherited movement update,
 * so any state that update returns takes precedence over the flip's own exit.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateFlip extends PlayerStateMoveAbstract {

    public int lastStateCode;
    public boolean flipped;

    public PlayerStateFlip(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }

    @Override
    public void onAnimationComplete(int animationId) {
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
        // Toggles the facing, so facing 1 becomes -1; a second event in the same flip would turn
        // it back.
        player.facingDirection *= -1f;
        flipped = true;
    }

    @Override
    public void onEnter(PlayerState lastState) {
        flipped = false;
        // Kept after entry because updateState and nextFlipState both branch on whether the flip
        // began from state 15.
        lastStateCode = lastState.stateId;
        player.setGravityFactor(1);

        // From state 15, gravity stays off for the whole flip and the hand-walk variant plays.
        // From 1, 127 or 2 the normal flip plays with gravity 1, and any other previous state
        // starts no new animation.
        if (lastState.stateId == 15) {
            player.setGravityFactor(0);
            player.animation.setAnimation(Constants.playerConstants.HAND_WALK_FLIP, false, 1);
        } else if (lastState.stateId == 1 || lastState.stateId == 127) {
            player.animation.setAnimation(Constants.playerConstants.FLIP, false, 1);
        } else if (lastState.stateId == 2) {
            player.animation.setAnimation(Constants.playerConstants.FLIP, false, 1);
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
        // Gravity stays at 0 when handing back to state 15 and is restored to 1 for every other
        // next state.
        player.playerJA4.setGravityFactor(nextState.stateId == 15 ? 0 : 1);
        lastStateCode = -1;
    }

    @Override
    public void updateFacing() {
    }

    @Override
    public void startTurn() {
    }

    @Override
    public PlayerState updateState() {

        PlayerState temp = super.updateState();
        if (temp != null) {
            return temp;
        }

        // A flip that started from state 15 sets head probe offset 10 on every update until it leaves.
        if (lastStateCode == 15) {
            player.playerJA4.setHeadProbeOffset(10);
        }
        return nextFlipState();
    }

    public PlayerState nextFlipState() {

        // Returns null until the animation event has fired, which keeps the player in this state.
        if (flipped) {
            if (lastStateCode == 15) {
                return stateManager.getState(15);
            }
            return stateManager.getGroundedState();
        }
        return null;
    }
}
