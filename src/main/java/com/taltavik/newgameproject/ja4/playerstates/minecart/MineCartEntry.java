/*
 * Ride-in for the mine cart: onEnter clears ready, plays the cart ride-in animation and sets
 * horizontal speed to -5. Each update runs the inherited movement update before checking for a
 * hand-over. Any animation event sets ready, and the next nextState then returns state 2. Facing
 * and turning are switched off, and move speed mirrors the horizontal velocity.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartEntry extends PlayerStateMoveAbstract
{
    public boolean ready;

    public MineCartEntry(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState()
    {
        if(ready)
            return stateManager.getState(2);
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID)
    {
        ready = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState)
    {
        ready = false;
        player.animation.play(Constants.playerConstants.CART_RIDE_IN, false,1);
        player.setHorizontalSpeed(-5f);
    }

    @Override
    public void onExit(PlayerState toState) { }

    @Override
    public PlayerState updateState()
    {
        // The parent update runs first, so this frame's movement still happens on the frame the
        // state is left.
        super.updateState();
        return nextState();
    }

    @Override
    public void updateFacing()   { }

    @Override
    public void startTurn()    { }

    @Override
    public void updateMoveSpeed()
    {
        // moveSpeed is taken from velocity.x each time rather than set to a value of its own, so
        // the cart keeps its current horizontal speed.
        moveSpeed = player.velocity.x;
    }
}
