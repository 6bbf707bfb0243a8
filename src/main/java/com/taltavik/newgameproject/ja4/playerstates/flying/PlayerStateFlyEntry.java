/*
 * Ride-in for flying: onEnter clears ready, plays the air ride-in animation and sets horizontal
 * speed to -5. The first animation event of any id sets ready, and the next update then hands over
 * to state 2.
 */
package com.taltavik.newgameproject.ja4.playerstates.flying;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateFlyEntry extends PlayerState
{
    public boolean ready;

    public PlayerStateFlyEntry(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int eventID) {
        // Any event id counts, so the animation's first event marks the point of hand-over.
        ready = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) {}

    @Override
    public void onEnter(PlayerState fromState) {
        // Cleared on every entry; otherwise a second ride-in would leave at once on the flag left
        // by the previous run.
        ready = false;
        player.animation.play(Constants.playerConstants.CART_AIR_RIDE_IN, false, 1);
        player.setHorizontalSpeed(-5f);

    }

    @Override
    public void onExit(PlayerState toState) {}

    @Override
    public PlayerState updateState()
    {
        return nextState();
    }

    public PlayerState nextState() {
        if (ready)
            return stateManager.getState(2);
        return null;
    }

}
