/*
 * Holds the player on a swinging object and walks them to its grab bone. On entry it takes the
 * swing's grab bone, starts the swing rotating toward the player's moving direction, plays the
 * swing animation and releases all actions. Each update pins the skeleton time from the swing's
 * track range, moves the player toward the bone, then offers a jump-off transition. The swing
 * being ridden is a static field, so it is shared by every instance; setCurrentSwing must fill it
 * before entry, and onExit restores the swing's draw order and clears it.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.gameobjects.SwingObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateSwingOLD extends PlayerStateMoveAbstract {
    public float moveStep;
    public Bone swingBone;
    public boolean reachedSwingBone;
    public int lastMovingDirection;
    /**
     * Static, so one swing is shared by all instances; onEnter dereferences it without a null
     * check and onExit sets it back to null.
     */
    public static SwingObject currentSwing;


    public PlayerStateSwingOLD(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);

    }

    @Override
    public void onAnimationEvent(int event) {

    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {

    }


    @Override
    public void onEnter(PlayerState lastState) {
        lastMovingDirection = player.movingDirection;
        reachedSwingBone = false;
        swingBone = currentSwing.getGrabBone();
        currentSwing.startRotation(player.movingDirection == 1);

        // Distance the player may close toward the grab bone per update before snapping onto it.
        moveStep = 10;

        int swingAnim = Constants.playerConstants.SWING;
        player.animation.playAnimation(swingAnim, false, -1);
        player.releaseAllActions();

        player.setHorizontalSpeed(-5);
    }

    public void setCurrentSwing(SwingObject currentSwing) {
        PlayerStateSwingOLD.currentSwing = currentSwing;
    }

    @Override
    public void onExit(PlayerState newState) {
        currentSwing.drawOrder = currentSwing.baseDrawOrder;
        currentSwing.playLoopingAnimation();
        currentSwing = null;
        player.animation.spineSkeleton.setTimeScale(1);
    }

    @Override
    public PlayerState updateState() {
        PlayerState result = super.updateState();
        if (result != null) return result;

        float endTime = currentSwing.getTrackEnd();
        float counterSwingTime = currentSwing.getTrackStart();

        // Moving right (or any direction but -1) uses the track end; moving left adds half the
        // track start, e.g. end 2 and start 1 give 2.5.
        float curr = endTime;
        if (player.movingDirection == -1) {
            curr = endTime + counterSwingTime / 2f;
        }
        player.animation.spineSkeleton.setTime(curr);
        // lastMovingDirection is updated here, so the animation reset runs once per direction
        // change rather than every update.
        if (player.movingDirection != lastMovingDirection) {
            player.animation.reset();
            player.animation.reset();

            lastMovingDirection = player.movingDirection;

        }

        moveToSwingBone();

        PlayerState newState = jumpOffSwing();
        if (newState != null) return newState;

        return null;
    }

    @Override
    public void startTurn() {
        player.velocity.x = 0;
    }

    /**
     * Returns null, keeping the swing state, unless the player's own currentSwing is set; then it
     * grabs this state's swing and passes it and the grab bone to state 18 before returning that
     * state.
     */
    public PlayerState jumpOffSwing() {

        if (!player.canMoveForward) {
            player.animation.reset();
        }

        // This reads the player's currentSwing field, not this class's static one.
        if (player.currentSwing == null) return null;
        player.grabSwing(currentSwing);
        // state 18 is the jump-from-swing state
        PlayerStateJumpFromSwingOLD jumpFromSwing = (PlayerStateJumpFromSwingOLD) player.stateManager.getState(18);
        jumpFromSwing.setSwing(currentSwing, swingBone);
        return stateManager.getState(18);
    }

    public final void moveToSwingBone() {

        float boneWorldX = swingBone.getWorldX();
        float boneWorldY = swingBone.getWorldY();

        // reachedSwingBone latches: once the player is within moveStep of the bone, every later
        // update snaps them onto the bone even if it moves farther away than moveStep.
        if (reachedSwingBone || Utility.distance(player.position.x, player.position.y, boneWorldX, boneWorldY) <= moveStep) {
            reachedSwingBone = true;
            player.position.x = boneWorldX;
            player.position.y = boneWorldY;
            player.velocity.y = 0;
            return;
        }

        // Each axis is stepped toward the bone separately by Utility.moveTowards with moveStep;
        // vertical velocity is cleared in both branches, so this placement is not combined with a
        // leftover fall speed.
        player.position.x = Utility.moveTowards(player.position.x, boneWorldX, moveStep);
        player.position.y = Utility.moveTowards(player.position.y, boneWorldY, moveStep);
        player.velocity.y = 0;

    }
}
