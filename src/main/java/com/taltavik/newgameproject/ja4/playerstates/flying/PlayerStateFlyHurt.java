/*
 * Hurt reaction while flying, built on PlayerStateFly: it keeps the parent's per-frame fly input
 * and refresh flow. Its updateAnimation is empty, so the hurt animation started on enter is not
 * replaced. The first animation event sets hurt, and the following update returns state 2.
 */
package com.taltavik.newgameproject.ja4.playerstates.flying;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateFlyHurt extends PlayerStateFly
{
    public boolean hurt = false;

    public PlayerStateFlyHurt(Player player, PlayerStateManager manager, int stateId) {
        super(player, manager, stateId);
    }

    @Override
    public void onAnimationEvent(int eventID) {
        hurt = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) {}

    /**
     * The parent's onEnter is not called, so gravity, rotation, speed and the tutorial setup of
     * PlayerStateFly stay as the previous state left them.
     */
    @Override
    public void onEnter(PlayerState fromState) {
        hurt = false;
        player.animation.play(Constants.playerConstants.CART_AIR_COLLISION_HURT, true,1);

    }

    @Override
    public void onExit(PlayerState toState) {}

    @Override
    public PlayerState updateState()
    {
        player.updateFlyInput();
        refreshAnimation();
        return nextState();
    }

    @Override
    public PlayerState nextState() {
        if (hurt)
            return stateManager.getState(2);
        return null;
    }

    /**
     * Empty so that refreshAnimation, called from updateState, leaves the hurt animation playing.
     */
    @Override
    public void updateAnimation() {}
}
