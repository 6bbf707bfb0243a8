/*
 * Cart throw attack: onEnter clears attacking and plays the throw animation, using the water
 * variant only when minecartWaterMode and inWater both hold. Each update runs the inherited
 * movement update. Once any animation event has set attacking, it returns state 2 if the player is
 * on the ground and state 9 otherwise. Facing and turning are switched off, and move speed mirrors
 * velocity.x.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateAttack extends PlayerStateMoveAbstract
{
    public boolean attacking;

    public MineCartStateAttack(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState()
    {
        if(attacking)
        {
            // Ground contact is read at the moment of hand-over, so a throw started in the air
            // that touches ground before the event still goes to state 2.
            if(player.isOnGround)
                return stateManager.getState(2);
            return stateManager.getState(9);
        }
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID)
    {
        attacking = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState)
    {
        attacking = false;
        player.animation.play(Constants.playerConstants.getCartThrow(player.minecartWaterMode && player.inWater), true,1);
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
    public void startTurn()
    {
    }

    @Override
    public void updateMoveSpeed()
    {

        // Keeps the cart at its current horizontal velocity during the throw.
        moveSpeed = player.velocity.x;
    }
}
