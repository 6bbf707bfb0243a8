/*
 * Ride-out for the mine cart: onEnter plays the cart ride-out animation and sets horizontal speed
 * to -5. Each update calls player.updateMovementSpeed and then checks nextState. Any animation
 * event sets exiting, after which the manager's grounded state is returned; onExit clears the flag
 * for the next use.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartExit extends PlayerStateMoveAbstract
{
    public boolean exiting;

    public MineCartExit(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState() {
        // getGroundedState lets the manager choose the target instead of a fixed state id.
        if(exiting)
            return stateManager.getGroundedState();
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID) {
        exiting = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) {}

    @Override
    public void onEnter(PlayerState fromState) {
        player.animation.play(Constants.playerConstants.CART_RIDE_OUT, false, 1);
        player.setHorizontalSpeed(-5f);
    }

    @Override
    public void onExit(PlayerState toState)
    {
        exiting = false;
    }

    @Override
    public PlayerState updateState() { player.updateMovementSpeed(); return nextState(); }
}
