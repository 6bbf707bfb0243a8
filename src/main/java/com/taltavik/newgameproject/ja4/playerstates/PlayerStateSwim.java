/*
 * Handles the player in water: on entry it destroys and drops any carried object and turns gravity
 * off. Coming from states 7, 4, 126 or 3 while in water, the player just floats; otherwise a dive
 * starts. Each update turns the player toward its velocity and moves it, using updateVelocity
 * while recoiling and damped horizontal motion otherwise. It also handles the breath timer and
 * keeps the swim animation going while recoiling. Animation ends chain dive start to dive loop to
 * floating, and the hurt and surface animations return to swimming. Leaving the water gives the
 * grounded state or state 9.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateSwim extends PlayerStateMoveAbstract {

    /**
     * Set by playHurtAnimation; its end switches back to a swim animation chosen from speed and
     * input.
     */
    public int swimAnim;
    public Timer breathTimer = new Timer(0.5f);
    /**
     * Rotation in degrees that player.rotation eases toward each update.
     */
    public float targetRotation;

    public PlayerStateSwim(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    @Override
    public void onAnimationEnd(int animId) {
        if (animId == swimAnim || animId == Constants.playerConstants.SWIM_DIVE_END) {
            playSwimAnimation();
        }
        if (animId == Constants.playerConstants.SWIM_DIVE_START) {
            player.animation.setAnimation(Constants.playerConstants.SWIM_DIVE_LOOP, false, 1);
        }
        if (animId == Constants.playerConstants.SWIM_DIVE_LOOP) {
            floatInWater(false);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState previousState) {
        if (player.pickedUpObject!=null) {
            // A carried object is damaged by 999 and then thrown with zero velocity, so it never
            // comes into the water.
            player.pickedUpObject.takeDamage(player, 999);
            player.throwObject(0, 0);
        }
        player.setGravityFactor(0.0f);
        // These previous states skip the dive setup below and only float, provided the player is
        // already in water.
        if (previousState.stateId == 7 || previousState.stateId == 4 || previousState.stateId == 126 || previousState.stateId == 3) {
            if (player.inWater){
                floatInWater(true);
                return;
            }
        }
        player.recoiling = false;
        // A dive starts with a vertical velocity of 6, which the non-recoiling update adds to
        // position each step.
        player.velocity.y = 6f;
        targetRotation = 0f;
        player.lockAttack();
        player.animation.setAnimation(Constants.playerConstants.SWIM_DIVE_START, false, 1);
        breathTimer.end();
        player.stunCooldownTimer.end();
    }


    @Override
    public void onExit(PlayerState state) {
        // Rotation and gravity are restored only when leaving for state 6; other exits keep
        // gravity off.
        if (state.stateId == 6) {
            player.rotation = 0f;
            player.setGravityFactor(1.0f);
        }
    }

    @Override
    public PlayerState updateState() {
        updateFacing();
        if (player.recoiling) {
            // While recoiling, x is multiplied by facingDirection so the angle is mirrored when
            // facing left; a still player facing left is held at 0.
            if(player.facingDirection == -1 && player.velocity.x == 0 && player.velocity.y == 0){
                this.targetRotation = 0;
            }else{
                this.targetRotation = Utility.atan2Deg(player.facingDirection * player.velocity.x, -player.velocity.y);
            }
        }else{
            this.targetRotation = Utility.atan2Deg(player.velocity.x, -player.velocity.y);
        }
        // Rotation moves 10% of the wrapped angular gap per update, so it takes the short way
        // around.
        player.rotation = Utility.lerpAngleWrap(player.rotation, targetRotation, 0.1f);

        if (player.recoiling) {
            updateVelocity();
        }else{
            // Only horizontal velocity is damped; vertical velocity carries on unchanged until
            // floatInWater zeroes it.
            player.velocity.x = Utility.lerpSnapZero(player.velocity.x, 0.06f);
            player.position.x += player.velocity.x;
            player.position.y += player.velocity.y;
        }

        // When the timer finishes, the player floats. Before that, a running timer also makes the
        // player float early if it is in water and not recoiling. Both paths stop the timer, so
        // this happens at most once.
        if (!breathTimer.tick()) {
            if (breathTimer.isRunning()) {
                if (player.currentWater == null || player.recoiling) {

                } else {
                    floatInWater(false);
                    breathTimer.stop();
                }
            }
        } else {
            floatInWater(false);
            breathTimer.stop();
        }
        if (player.recoiling) {
            // While recoiling, any animation other than the hurt or surface animation is replaced
            // by a swim animation.
            if (player.animation.currentAnimation != swimAnim && player.animation.currentAnimation != Constants.playerConstants.SWIM_DIVE_END) {
                playSwimAnimation();
            }
        }
        return getSwimNextState();
    }

    public PlayerState getSwimNextState() {
        PlayerJA4 pPlayer = player;
        //stop if out of water
        if (!pPlayer.inWater) {
            // Leaving the water gives the grounded state on ground and state 9 in the air.
            if (pPlayer.isOnGround) {
                return this.stateManager.getGroundedState();
            }
            return this.stateManager.getState(9);
        }
        return null;
    }

    public final void playSwimAnimation() {
        // Below 3 on both axes counts as still; otherwise sprint or down input gives the dive loop
        // and anything else plain swimming.
        if (Utility.magnitudeDiff(0.0f, player.velocity.x) < 3.0f && Utility.magnitudeDiff(0.0f, player.velocity.y) < 3.0f) {
            player.animation.setAnimation(Constants.playerConstants.SWIM_STAND, false, -1);
        } else if (player.sprintInput || player.downPressed) {
            player.animation.setAnimation(Constants.playerConstants.SWIM_DIVE_LOOP, false, -1);
        } else {
            player.animation.setAnimation(Constants.playerConstants.SWIM, false, -1);
        }
    }

    public void playSurfaceAnimation() {
        player.animation.setAnimation(Constants.playerConstants.SWIM_DIVE_END, false, 1);
    }

    public void playHurtAnimation(Entity entity) {
        // A null source or a source skeleton with non-negative scaleX gives SWIM_HURT; a mirrored
        // source gives HURT_WATER.
        if (entity == null || entity.animation.spineSkeleton.skeleton.getScaleX() >= 0) {
            swimAnim = Constants.playerConstants.SWIM_HURT;
        } else {
            swimAnim = Constants.playerConstants.HURT_WATER;
        }
        player.animation.setAnimation(swimAnim, false, 1);
    }

    public final void floatInWater(boolean on) {
        // Always stops vertical motion and sets recoiling, so later updates steer through
        // updateVelocity; only on false is the target rotation reset to upright.
        player.velocity.y = 0.0f;
        player.recoiling = true;
        if (!on) {
            targetRotation = 0.0f;
        }
        player.animation.setAnimation(Constants.playerConstants.SWIM, false, -1);
    }

    @Override
    public void updateFacing() {
        // Any left, right or up input starts floating, but only while not already recoiling.
        if ((player.leftPressed || player.rightPressed || player.upPressed) && !player.recoiling) {
            floatInWater(true);
        }
    }

}
