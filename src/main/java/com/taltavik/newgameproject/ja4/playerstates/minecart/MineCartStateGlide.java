/*
 * Cart glide with an upward boost: onEnter plays the glide idle animation, sets gravity scale 1
 * and clears glideStarted and glideTimer. Once velocity.y exceeds glideStartSpeedThreshold,
 * gravity goes to 0 and velocity.y is eased toward glideMaxUpwardSpeed over
 * glideTimeToReachUpwardSpeed times 60 updates. After that, gravity becomes glideGravityFactor,
 * and the boost can start only once per entry. On the ground the state returns state 8, and when
 * minecartInAir is false it returns state 9; onExit restores gravity 1.
 */
package com.taltavik.newgameproject.ja4.playerstates.minecart;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class MineCartStateGlide extends PlayerStateMoveAbstract
{
    /**
     * Boost progress from 0 to 1; it serves as both the interpolation factor and the end test.
     */
    public float glideTimer;
    public boolean boosting;
    /**
     * Keeps the boost to one start per entry; it is reset only in onEnter.
     */
    public boolean glideStarted;

    public MineCartStateGlide(Player player, PlayerStateManager manager, int stateId)
    {
        super(player, manager, stateId);
    }

    public PlayerState nextState()
    {
        // Ground is checked first, so when both conditions hold state 8 wins over state 9.
        if (player.isOnGround) {
            return player.stateManager.getState(8);
        }

        if (!player.minecartInAir) {
            return player.stateManager.getState(9);
        }
        return null;
    }

    @Override
    public void onAnimationEvent(int eventID)
    {
        // Any animation event switches to the glide start animation.
        player.animation.play(Constants.playerConstants.getCartGlideStart(player.minecartWaterMode && player.inWater), false, -1);
    }

    @Override
    public void onAnimationEventData(int eventID, float value, String data) { }

    @Override
    public void onEnter(PlayerState fromState)
    {
        player.animation.play(Constants.playerConstants.getCartGlideIdle(player.minecartWaterMode && player.inWater), false, 1);
        player.setGravityScale(1f);
        glideStarted = false;
        glideTimer = 0;
    }

    @Override
    public void onExit(PlayerState toState)
    {
        boosting = false;
        // Gravity is set back to 1 because leaving mid-glide would otherwise keep scale 0 or
        // glideGravityFactor in the next state.
        player.setGravityScale(1f);
    }

    @Override
    public PlayerState updateState()
    {
        // ease the vertical velocity towards the upward glide speed
        if (boosting) {
            Point vel = player.velocity;
            // The timer is used before it is stepped, so the first boosted update interpolates
            // with factor 0.
            vel.y = Utility.interpolateSimple(vel.y, player.glideMaxUpwardSpeed, glideTimer);

            // Example: with glideTimeToReachUpwardSpeed 0.5 the step is 1/30, so the timer reaches
            // 1 and the boost ends after about 30 updates.
            glideTimer += 1f / (player.glideTimeToReachUpwardSpeed * 60f);

            if (glideTimer >= 1) {
                // Clearing boosting while glideStarted stays true means the boost cannot restart
                // until the state is entered again.
                glideTimer = 0;
                player.setGravityScale(player.glideGravityFactor);
                boosting = false;
            }
        }

        // Checked after the boost block, so the first interpolation happens on the next update.
        if (player.velocity.y > player.glideStartSpeedThreshold && !glideStarted) {
            glideStarted = true;
            player.setGravityScale(0);
            boosting = true;
        }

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
