/*
 * Cart hurt reaction: onEnter clears hurt and plays the collision-hurt animation, using the water
 * variant only when minecartWaterMode and inWater both hold. Each update runs the inherited
 * movement update. After any animation event has set hurt, the next update returns state 2. Facing
 * and turning are switched off, and move speed mirrors velocity.x.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateHurt extends PlayerStateMoveAbstract
{
    public boolean hurt = false;

    public MineCartStateHurt(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState() {
        if (hurt)
            return stateManager.getState(2);
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID) {
        hurt = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState) {
        // Cleared on entry so that a new hit waits for a fresh animation event before leaving.
        hurt = false;
        player.animation.play(Constants.playerConstants.getCartCollisionHurt( player.minecartWaterMode && player.inWater), true,1);
    }

    @Override
    public void onExit(PlayerState toState) { }

    @Override
    public PlayerState updateState()
    {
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
        // The cart keeps its horizontal velocity while hurt.
        moveSpeed = player.velocity.x;
    }
}
