/*
 * Throw state for a carried object. On entry it plays the grounded or airborne throw animation
 * when something is carried; the animation's data event launches and releases the object, and a
 * plain event sets throwReady. updateState gives the base class's input transitions priority, then
 * leaves to the grounded state or state 9 once throwReady is set. Movement is applied only while
 * airborne, and update is wrapped so a nested call does nothing.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateThrowObject extends PlayerStateMoveAbstract {
    public boolean throwReady;
    /**
     * True while super.update() is running.
     */
    public boolean inUpdate = false;

    public PlayerStateThrowObject(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);

    }

    @Override
    public void onAnimationEvent(int event) {
        this.throwReady = true;
    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {
        // The thrown entity is recorded as targetObject before release, because releaseCarried
        // follows. Entity ID 509 uses the player's configured offsets with Y negated; everything
        // else uses the fixed offset (25, -3).
        if (this.player.pickedUpObject != null) {
            this.player.targetObject = this.player.pickedUpObject;
            if (player.pickedUpObject.ID == 509) {
                this.player.throwObjectWithForce(player.throwSpeed,-player.throwHeight, this.player.facingDirection);
            }else {
                this.player.throwObjectWithForce(25, -3, this.player.facingDirection);
            }
            this.player.releaseCarried();
        }
    }

    // guards against re-entering update from the superclass
    @Override
    public void update() {
        if (inUpdate) return;
        inUpdate = true;
        super.update();
        // Cleared after super.update() returns so the next frame's update runs normally.
        inUpdate = false;
    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Cleared so that an event from a previous throw cannot end this one early.
        this.throwReady = false;
        // When nothing is carried no animation plays, and the state waits for an animation event
        // or a base-class transition.
        if (player.pickedUpObject != null) {
            if (this.player.isOnGround) {
                this.player.animation.playAnimation(Constants.playerConstants.PICKED_UP_THROW, false, 1);
            } else {
                this.player.animation.playAnimation(Constants.playerConstants.PICKED_UP_IN_AIR_THROW, false, 1);
            }
        }
    }

    @Override
    public void onExit(PlayerState newState) {
        this.throwReady = false;
    }

    @Override
    public PlayerState updateState() {
        // Base-class input transitions take priority over the throw finishing.
        PlayerState inputState = super.updateState();
        if (inputState != null) return inputState;

        return this.chooseAfterThrowState();
    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        // Movement is applied only in the air, which freezes a grounded thrower. canMoveForward is
        // always respected here.
        if (!this.player.isOnGround) {
            super.applyMovement(true);

        }
    }

    /**
     * Before throwReady is set this returns null and the throw continues; after it, a grounded
     * player goes to the grounded state and an airborne one to state 9.
     */
    public PlayerState chooseAfterThrowState() {
        if (this.throwReady) {
            if (this.player.isOnGround) {
                return this.player.stateManager.getGroundedState();
            } else {
                return stateManager.getState(9);
            }
        }

        return null;
    }


}
