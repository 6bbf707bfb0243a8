/*
 * Cart landing: onEnter plays sound 228, clears landed and plays the land animation, using the
 * water variant when minecartWaterMode and inWater both hold. Outside water mode it also spawns a
 * landing effect rotated to slopeAngle. While currentWater is null, each update forces a downward
 * vertical speed from the slope and steps the position by it before the inherited movement update.
 * Any animation event sets landed, after which state 2 is returned.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateLand extends PlayerStateMoveAbstract
{
    public boolean landed = false;

    public MineCartStateLand(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState() {
        if (landed)
            return stateManager.getState(2);
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID) {
        landed = true;
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState) {
        SoundManager.play(228, false);
        landed = false;
        player.animation.play(Constants.playerConstants.getCartLand(player.minecartWaterMode && player.inWater), false, 1);
        // The effect depends on minecartWaterMode alone, while the animation variant also needs
        // inWater.
        if(!player.minecartWaterMode) {
            Entity vfx = VFX.createVFX(Constants.VFX.CART_LAND, player.vfxBone, false, 1, player);
            if (vfx != null)
                vfx.rotation = player.slopeAngle;
        }
    }

    @Override
    public void onExit(PlayerState toState)
    {

    }

    @Override
    public PlayerState updateState()
    {
        // keep the cart pressed down onto the slope while not in water
        if(player.currentWater==null) {
            Point vel = player.velocity;
            // vel.y becomes the larger of 6 and |vel.x| times minus the sine of slopeAngle.
            // Example: vel.x -8 on a slope of -30 degrees gives 8*0.5 = 4, so 6 is used; on -60
            // degrees it gives about 6.93. On positive slope angles the product is negative, so 6
            // is used.
            vel.y = Math.max(6, Math.abs(vel.x) * (-Utility.sinDeg(player.slopeAngle)));
            // The position is stepped by the new vel.y directly, before the inherited update runs.
            player.position.y += player.velocity.y;
        }
        super.updateState();
        return nextState();
    }

    @Override
    public void updateFacing()   { }

    @Override
    public void updateMoveSpeed()
    {
        moveSpeed = player.velocity.x;
    }
}
