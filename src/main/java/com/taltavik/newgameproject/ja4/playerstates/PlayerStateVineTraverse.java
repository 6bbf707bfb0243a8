/*
 * Moves the player hand over hand along a hanging surface. On entry gravity is turned off, an
 * entry animation is chosen from the previous state, climbing mode and horizontal velocity, and
 * the player is drawn just above the hang surface's owner; onExit undoes these, keeping gravity
 * off when moving to state 7. Each update runs the base class, refreshes the walking animation,
 * reapplies the head-probe offset and picks the next state. While climbing, movement is applied
 * directly to x and facing and turning are skipped.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateVineTraverse extends PlayerStateMoveAbstract {

    // -999 marks that no draw order was saved
    public float savedDrawOrder = -999;

    /**
     * False while an entry animation plays; startTraverseAnimation sets it when that animation's
     * event arrives.
     */
    public boolean traverseAnimating;

    /**
     * Set when facing is blocked; cleared on exit.
     */
    public boolean jumpQueued;

    public PlayerStateVineTraverse(Player player, PlayerStateManager manager, int stateID) {
        super(player, manager, stateID);

    }

    @Override
    public void onAnimationEvent(int event) {
        if (event == Constants.playerConstants.HAND_WALK_ENTER || event == Constants.playerConstants.VINE_START_ANIM) {
            startTraverseAnimation();
        }

    }

    @Override
    public void onAnimationEventData(int event, float value, String event_data) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        // Coming from state 7 the walk starts at once; climbing plays VINE_START_ANIM; standing
        // still plays HAND_WALK_ENTER at 1.5x speed. Otherwise the flag stays true and
        // updateTraverseAnimation picks the animation on the next update.
        traverseAnimating = true;
        player.setGravityScale(0);
        if (lastState.stateId == 7) {
            startTraverseAnimation();
        } else if (player.isClimbing()) {
            this.traverseAnimating = false;
            player.animation.playAnimation(Constants.playerConstants.VINE_START_ANIM, false, 1);
        } else if (player.velocity.x == 0) {
            this.traverseAnimating = false;
            player.animation.spineSkeleton.setTimeScale(1.5f);
            player.animation.playAnimation(Constants.playerConstants.HAND_WALK_ENTER, false, 1);
        }
        player.releaseAllActions();
        player.setHeadProbeOffset(10);
        // hangPoly itself is dereferenced; only its owner is checked for null.
        Entity vine = this.player.hangPoly.owner;

        if (vine != null) {
            savedDrawOrder = this.player.drawOrder;
            // E.g. owner draw order 4 puts the player at 5; the old value is saved for onExit.
            this.player.drawOrder = vine.drawOrder + 1;
        }
    }

    @Override
    public void onExit(PlayerState newState) {
        player.animation.spineSkeleton.setTimeScale(1);
        jumpQueued = false;
        // Gravity stays off when moving to state 7, which enters this state again without the
        // entry animation.
        if (newState.stateId != 7) {
            player.setGravityScale(1);

        }

        if (savedDrawOrder != -999) {
            player.drawOrder = savedDrawOrder;
            // Resetting to the sentinel makes later exits leave drawOrder alone until a new value
            // is saved.
            savedDrawOrder = -999;
        }

    }

    @Override
    public PlayerState updateState() {
        PlayerState result = super.updateState();

        if (result != null) return result;
        updateTraverseAnimation();
        player.setHeadProbeOffset(10);


        PlayerState newState = getNextVineState();
        if (newState != null) return newState;

        return null;
    }

    /**
     * Reached from the entry animation's event or directly from state 7; time scale 1 undoes the
     * 1.5x used by HAND_WALK_ENTER.
     */
    public final void startTraverseAnimation() {
        player.animation.spineSkeleton.setTimeScale(1.0f);
        traverseAnimating = true;
        if (player.isClimbing()) {
            player.animation.playAnimation(Constants.playerConstants.HAND_WALK, false, -1);
        } else {
            player.animation.playAnimation(Constants.playerConstants.HAND_WALK_STAND, false, -1);
        }

    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        PlayerJA4 ja4 = player;
        if (ja4.isClimbing()) {

            if (this.player.canMoveForward || !respectCanMoveForward) {

                // Climbing bypasses the base movement: e.g. velocity.x 60, movingDirection -1 and
                // deltaTime 0.5 move x by -30.
                player.position.x += player.velocity.x * player.movingDirection * player.deltaTime;
            }
        } else {
            super.applyMovement(respectCanMoveForward);
        }
    }

    @Override
    public void updateFacing() {
        Player player = this.player;
        PlayerJA4 ja4 = (PlayerJA4) player;
        if (ja4.isClimbing()) return;
        // Blocked ahead, the player does not turn; the queued jump makes getNextVineState return
        // state 16 while still hanging.
        if(!player.canMoveForward){
            jumpQueued =true;
            return;
        }
        super.updateFacing();
    }

    @Override
    public void startTurn() {
        PlayerJA4 ja4 = player;
        if(ja4.isClimbing())return;
        // Speed is scaled by the cosine of the ledge angle: vineSpeed 100 at 60 degrees gives 50.
        moveSpeed = ja4.vineSpeed * Utility.cosDeg(ja4.ledgeAngle);
    }

    /**
     * Stays (null) while hanging from the ceiling with no wall ahead unless a jump is queued,
     * which gives state 16; losing the ceiling or meeting a wall starts the ledge cooldown and
     * returns state 9.
     */
    public PlayerState getNextVineState() {
        PlayerJA4 ja4 = player;
        if (ja4.hangingFromCeiling && !player.wallAhead) {
            if (jumpQueued) {
                return stateManager.getState(16);
            }
            return null;
        }

        ja4.startLedgeCooldown();
        return stateManager.getState(9);
    }

    private void updateTraverseAnimation() {
        if (!traverseAnimating) return;
        PlayerJA4 ja4 = player;
        if (ja4.isClimbing()) return;


        // Not climbing, the animation follows horizontal velocity: standing pose at zero, walking
        // otherwise.
        if (player.velocity.x == 0) {
            player.animation.playAnimation(Constants.playerConstants.HAND_WALK_STAND, false, -1);
        } else {
            player.animation.playAnimation(Constants.playerConstants.HAND_WALK, false, -1);
        }
    }
}
