/*
 * Keeps the player in this state until any animation end sets getUpRequested, then hands over to
 * the state manager's default state for the player's type; the flag is cleared on every entry so a
 * stale value cannot skip the animation.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateGetUp extends PlayerState {
    public boolean getUpRequested;
    public PlayerStateGetUp(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
    }

    @Override
    public void onEnter(PlayerState prev) {
    getUpRequested = false;
    }

    @Override
    public void onExit(PlayerState next) {

    }

    @Override
    public PlayerState updateState() {
        return pickGetUpState();
    }

    public PlayerState pickGetUpState() {
        if(getUpRequested) {
            return stateManager.getDefaultStateForType();
        }
        return null;
    }

    @Override
    public void onAnimationEnd(int animationId) {
        // Any animation id counts here, not just a get-up animation.
        getUpRequested = true;
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String eventName) {

    }
}
