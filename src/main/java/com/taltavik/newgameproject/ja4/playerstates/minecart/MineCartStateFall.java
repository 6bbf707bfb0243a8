/*
 * Cart falling: onEnter plays the in-air animation, using the water variant when minecartWaterMode
 * and inWater both hold. Each update runs the inherited movement update and then checks
 * isOnGround. The first update that finds the player on the ground returns state 8; until then
 * null keeps the fall going. Facing and turning are switched off, and move speed mirrors
 * velocity.x.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateFall extends PlayerStateMoveAbstract
{
    public MineCartStateFall(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState()
    {
        if(player.isOnGround)
            return stateManager.getState(8);
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID) { }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState) {
        player.animation.play(Constants.playerConstants.getCartInAir(player.minecartWaterMode && player.inWater), true,-1);
    }

    @Override
    public void onExit(PlayerState toState) { }

    @Override
    public PlayerState updateState()
    {
        // Movement runs before the check, so isOnGround is read after this frame's step.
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
        moveSpeed = player.velocity.x;
    }
}
