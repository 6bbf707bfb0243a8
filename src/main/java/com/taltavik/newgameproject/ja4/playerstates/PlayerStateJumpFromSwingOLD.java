/*
 * Throws the player off a swing. On entry it reads which side of the swing the bone is on, sets a
 * fixed horizontal speed of 7 and upward speed of 25, and lets held left or right choose the
 * direction. The facing, turning and speed-update overrides do nothing, so these launch values
 * stay for the flight. setSwing must come before entry, and onExit clears the swing.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.gameobjects.SwingObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateJumpFromSwingOLD extends PlayerStateMoveAbstract {

    public SwingObject swing;
    public Bone swingBone;

    public PlayerStateJumpFromSwingOLD(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
    }

    public PlayerState chooseNextState() {
        // Transitions are only checked once the player is descending.
        if (player.velocity.y > 0) {
            if (player.grillPoly != null) return player.stateManager.getState(11);
            if (player.isOnGround) return stateManager.getGroundedState();
            if (player.playerJA4.wallSlideReady) return stateManager.getState(12);
            if (player.playerJA4.hangingFromCeiling) return stateManager.getState(15);
            if (player.rightPressed || player.leftPressed) return stateManager.getState(9);
        }
        return null;
    }

    public void setSwing(SwingObject object, Bone bone) {
        swing = object;
        swingBone = bone;
    }

    @Override
    public void updateMoveSpeed() {

    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }

    @Override
    public float lerpVelocityX(float destination) {
        // launchFromSwing sets lerpFactor to 1 for this blend.
        return Utility.lerp(player.velocity.x, destination, lerpFactor);
    }

    public final void launchFromSwing(float moveSpeed, float newVelY, int newDirection) {
        player.animation.setAnimation(Constants.playerConstants.getInAir(), false, -1);
        // The sign is dropped here and direction travels separately: a bone on the left gives -7,
        // stored as 7, with direction -1.
        this.moveSpeed = Math.abs(moveSpeed);
        // Upward whatever sign is passed.
        player.velocity.y = -Math.abs(newVelY);
        player.movingDirection = newDirection;
        player.facingDirection = newDirection;
        lerpFactor = 1.0f;
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onEnter(PlayerState srcState) {
        // Direction comes from the sign of the bone's normalized x on the swing.
        int direction = (Utility.signNonZero(swing.getNormalizedBoneX(swingBone)));
        // Returns the swing to its base draw order.
        swing.drawOrder = swing.baseDrawOrder;

        float newMoveSpeed = direction * 7;
        player.playerJA4.addJumpCount(1);

        float newVelY = 25.0f;
        // Held input overrides the swing direction, right taking priority
        int newDirection = player.rightPressed ? 1 : player.leftPressed ? -1 : direction;

        launchFromSwing(newMoveSpeed, newVelY, newDirection);
    }

    @Override
    public void onExit(PlayerState destinationState) {
        // Cleared so a later entry needs setSwing again.
        swing = null;
    }

    @Override
    public PlayerState updateState() {
        PlayerState newState = super.updateState();

        // A state returned by the parent takes priority.
        if (newState != null) return newState;

        // The in-air clip is set once the player starts descending.
        if (player.velocity.y > 0) player.animation.setAnimation(Constants.playerConstants.getInAir(), false, -1);

        return chooseNextState();
    }

}
