/*
 * Drives the player while riding a minecart. Each update re-picks the cart animation from
 * speedSegment and minecartWaterMode, then runs the shared move logic only before starting or
 * while right is held. It returns the state with id 9 once the player leaves the ground. On exit,
 * gravity, vertical velocity and rotation are reset, except on a grounded move into state 8, 4 or
 * 7, which keeps the riding setup.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

/**
 * Minecart riding state: gravity is switched off on entry and the run animation follows
 * speedSegment and whether the cart is on water.
 */
public class MineCartStateRun extends PlayerStateMoveAbstract
{
    /**
     * Read by updateState: while it is false, the base update runs every frame regardless of
     * input.
     */
    public boolean started = false;

    public MineCartStateRun(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    public PlayerState getFallState()
    {
        if(!player.isOnGround) {
            return stateManager.getState(9);
        }

        return null;
    }

    @Override
    public void onAnimationEvent(int id) {

    }

    @Override
    public void onAnimationEventData(int eventId, float value, String data) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.setGravityFactor(0f);
        player.animation.setAnimation(Constants.playerConstants.getCartRunning(player.minecartWaterMode), false, -1);
    }

    @Override
    public void onExit(PlayerState nextState) {
        int id = nextState.stateId;

        // Grounded moves into states 8, 4 or 7 return here, so gravity stays at zero and
        // velocity.y and rotation keep their riding values.
        if((id == 8 || id == 4 || id == 7) && player.isOnGround) return;

        player.setGravityFactor(1f);
        player.velocity.y = 0;
        player.rotation = 0;
    }

    @Override
    public PlayerState updateState()
    {
        // speedSegment 2 and 1 pick the two alternate cart animations; any other value falls
        // back to the run animation.
        if (player.speedSegment == 2) {
            player.animation.setAnimation(Constants.playerConstants.getCartRunningSlow(player.minecartWaterMode), false, -1);
        } else if (player.speedSegment == 1) {
            player.animation.setAnimation(Constants.playerConstants.getCartRunningFast(player.minecartWaterMode), false, -1);
        } else {
            player.animation.setAnimation(Constants.playerConstants.getCartRunning(player.minecartWaterMode), false, -1);
        }

        if (started == false || player.rightPressed) {
            super.updateState();
        }

        return getFallState();
    }

    @Override
    public void updateMoveSpeed() {
        // Copies the cart's horizontal velocity, so moveSpeed follows the cart rather than being
        // worked out here.
        moveSpeed = player.velocity.x;
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }
}
