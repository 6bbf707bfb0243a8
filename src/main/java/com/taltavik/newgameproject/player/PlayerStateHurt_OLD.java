/*
 * Plays a hurt reaction, then moves on to the manager's state 121. On entry it records the
 * previous state's id, picks a hurt animation from hurtType, the control mode and whether the
 * player is grounded, then shakes the camera and plays a sound. When the animation completes,
 * hurtPending is set and the next getNextState returns state 121. Until then, each call keeps any
 * linked object updated and returns null to stay.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt_OLD extends PlayerState {
    public int hurtType;
    public Entity source;
    public boolean hurtPending;
    public int previousStateId;

    protected PlayerStateHurt_OLD()
    {
        super(null, null, 0);
    }

    public boolean hurtStateExiting;
    @Override
    public void exitState() {
        if (this.hurtStateExiting ) {
            return;
        }
        this.hurtStateExiting = true;
        // The source entity is deallocated here, while onExit only drops the reference.
        if(source != null)
        {
            source._deallocateClass();
        }
        source = null;
        super.exitState();
        this.hurtStateExiting = false;
    }

    @Override
    public void onEnter(PlayerState previousState) {
        // previousState must not be null.
        this.previousStateId = previousState.stateId;
        playHurtAnimation();
        // Cleared on every entry so a completion left over from an earlier hurt cannot end this
        // one at once.
        hurtPending = false;
    }

    @Override
    public void onExit(PlayerState newState) {
        source = null;
    }

    @Override
    public PlayerState getNextState() {
        if (player.linkedObject != null) {
            player.updateLinkedObject();
        }
        return getHurtNextState();
    }

    public PlayerState getHurtNextState() {
        if(hurtPending)
        {
            return stateManager.getState(121);
        }
        return null;
    }

    @Override
    public void onAnimationComplete(int animationId) {
        hurtPending = true;
    }

    public void playHurtAnimation() {
        // hurtType 2 overrides the control mode, and mode 1 uses the in-air animation only when
        // the player is off the ground.
        if(hurtType == 2)
        {
            player.animation.setAnimation(player.animations.hurtFall, false, 1);
        }
        else {
            if(player.controlMode == 3)
            {
                player.animation.setAnimation(player.animations.hurtForMode3, false, 1);
            }
            else if(player.controlMode == 2)
            {
                player.animation.setAnimation(player.animations.hurtForMode2, false, 1);
            }
            else {
                if(player.controlMode == 1 && !player.isOnGround)
                {
                    player.animation.setAnimation(player.animations.hurtInAir, false, 1);
                }
                else
                {
                    player.animation.setAnimation(player.animations.hurt, false, 1);
                }

            }

        }
        // A reason text is passed only when debug is enabled; otherwise it is null.
        String reason = Debug.debugEnabled ? "Player Hurt" : null;
        CameraController.shake(Constants.CAM_SHAKE.hurtShake, 1, reason);

        SoundManager.playSoundLooped(363, false);

    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {

    }
}
