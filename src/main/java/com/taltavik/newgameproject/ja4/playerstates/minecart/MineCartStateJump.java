/*
 * Cart jump: onEnter releases water, plays the jump animation, marks the player as airborne with
 * jumpHeld cleared and sets the upward jump velocity. It also spawns a jump effect and plays a
 * jump or fall sound. When the jump animation signals CART_JUMP or CART_JUMP_2, the in-air
 * animation starts. Each update runs the inherited movement update, and the state returns state 8
 * as soon as isOnGround is true.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateJump extends PlayerStateMoveAbstract
{
    public MineCartStateJump(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState() {
        if (this.player.isOnGround)
            return stateManager.getState(8);
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID)
    {
        if ((Constants.playerConstants.CART_JUMP == eventID) || (Constants.playerConstants.CART_JUMP_2 == eventID)) {
            player.animation.play(Constants.playerConstants.getCartInAir( player.minecartWaterMode && player.inWater), false, -1);
        }
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState) {
        // The PlayerJA4-typed local refers to the same object as the field and gives access to
        // releaseWater and the cart fields.
        PlayerJA4 player = this.player;

        player.releaseWater();
        player.animation.play(Constants.playerConstants.getCartJump(player.minecartWaterMode && player.inWater), true, 1);
        // Without this, isOnGround could still be true from the previous state, and nextState
        // would return state 8 at once.
        player.isOnGround = false;
        player.jumpHeld = false;
        // A wall jump scales the jump speed by boostJumpMultiplier; a normal jump uses JUMP_SPEED as it
        // is. Negative y is upward.
        player.velocity.y = (-Player.jumpSpeed * (player.wallJumping ? player.boostJumpMultiplier : 1f));
        // The wall-jump flag is used up here, so the boost applies to one jump only.
        player.wallJumping = false;

        // The water splash effect needs water mode, no locked target and no jump over an enemy; in
        // every other case the regular jump effect is created and turned to the player's rotation.
        if(player.minecartWaterMode && player.lockedTarget==null && !player.jumpedOverEnemy)
            VFX.createVFX(Constants.VFX.CART_WATER_JUMP, player.vfxBone, false, 1, player);
        else
        {
            Entity vfx = VFX.createVFX(Constants.VFX.CART_JUMP, player.vfxBone, false, 1, player);
            if(vfx!=null)
                vfx.rotation = this.player.rotation;
        }
        // Cleared after the effect is chosen, so it affects only this jump's effect.
        this.player.jumpedOverEnemy = false;

        Player jumpingPlayer = this.player;
        // Example: with maxJumps 2 and a jump count of 1 the difference is 1 and the jump sound
        // plays; at count 2 the fall sound plays instead.
        if (jumpingPlayer.maxJumps - jumpingPlayer.getJumpCount() > 0) {
            playJumpSound();
        } else {
            playFallSound();
        }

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
        moveSpeed = player.velocity.x;
    }
}
