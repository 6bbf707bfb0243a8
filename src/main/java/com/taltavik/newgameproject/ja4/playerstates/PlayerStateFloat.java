/*
 * Holds the player in a floating animation with no exit of its own: nextFloatState always returns
 * null, so only a transition made elsewhere ends it.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateFloat extends PlayerState {

    public PlayerStateFloat(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Only the completion of FLOAT restarts it, here with a count of 1 instead of the -1 used
        // on entry; other completions are ignored.
        if (animationId == Constants.playerConstants.FLOAT) {
            player.animation.setAnimation(Constants.playerConstants.FLOAT, false, 1);
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState lastState) {

        player.animation.setAnimation(Constants.playerConstants.FLOAT, false, -1);
    }

    public PlayerState nextFloatState() {
        return null;
    }

    @Override
    public PlayerState updateState() {
        return nextFloatState();
    }
}
