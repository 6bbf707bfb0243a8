/*
 * Ride-out for flying: onEnter plays the air ride-out animation, any animation event sets exiting,
 * and the next update returns state 9. onExit reads fly input once more and clears exiting for the
 * next use.
 */
package com.taltavik.newgameproject.ja4.playerstates.flying;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateFlyExit extends PlayerState
{
    public boolean exiting;

    public PlayerStateFlyExit(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int eventID) {
        // Unlike the entry state, this flag is reset in onExit rather than onEnter, so it starts
        // false only when the previous visit left through onExit.
        exiting = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState)
    {
        player.animation.play(Constants.playerConstants.CART_AIR_RIDE_OUT, false, 1);
    }

    @Override
    public void onExit(PlayerState toState) {
        // Fly input is not read during the ride-out updates, only here at the exit.
        player.updateFlyInput();
        exiting = false;
    }

    @Override
    public PlayerState updateState() {
        return nextState();
    }

    public PlayerState nextState() {
        if (exiting)
            return stateManager.getState(9);
        return null;
    }
}
