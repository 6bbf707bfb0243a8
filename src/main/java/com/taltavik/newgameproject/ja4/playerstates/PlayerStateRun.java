/*
 * Handles running on foot. Each update picks a run, sprint, surf or carrying animation from the
 * flags, runs the shared movement of the superclass, and then asks `nextStateAfterRun` for a
 * transition. Pressing backward without auto-move queues a flip, which the next update turns into
 * the flip state instead of turning in place.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateRun extends PlayerStateMoveAbstract {

    public PlayerStateRun(Player player, PlayerStateManager manager, int state) {
        super(player, manager, state);
    }

    @Override
    public void onEnter(PlayerState fromState) {
        if(player.pickedUpObject!=null) player.animation.setAnimation(Constants.playerConstants.PICKED_UP_RUN, false, -1);
        else player.animation.setAnimation(Constants.playerConstants.RUN, false, -1);
    }

    /**
     * The checks run in priority order: queued flip (16), vine (29), slide (14) on a fast moving
     * surface, no input to the grounded state, then fall (9) when off the ground. Null keeps
     * running.
     */
    public PlayerState nextStateAfterRun() {
        if (flipQueued) {
            flipQueued = false;
            return stateManager.getState(16);
        }
        if (player.playerJA4.currentVine != null) {
            return stateManager.getState(29);
        }
        if (player.playerJA4.onMovingSurface && isAboveSpeedThreshold())
            return stateManager.getState(14);
        // With no input this yields stand (1), since `getGroundedState` returns run only with
        // auto-move or a pressed direction.
        if (!player.autoMoveEnabled && !player.leftPressed && !player.rightPressed)
            return player.stateManager.getGroundedState();
        if (!player.isOnGround)
            return stateManager.getState(9);

        return null;
    }

    @Override
    public void onAnimationEventData(int event, float value, String stringData) {

    }

    public boolean flipQueued;

    @Override
    public void onAnimationEvent(int event) {

    }

    @Override
    public void updateFacing() {
        // Moving backward without auto-move sets the flag instead of turning; the next
        // `nextStateAfterRun` clears it and returns flip.
        if (player.isMovingBackward() && !player.autoMoveEnabled) {
            flipQueued = true;
        } else {
            super.updateFacing();
        }
    }

    @Override
    public void startTurn() {
        // With auto-move on, the speed is left unchanged.
        if (player.playerJA4.autoMoveEnabled) return;
        decelSpeed=0;
        if(player.playerJA4.sprintInput){
            // Speed is scaled by the cosine of the ground angle; on a 60° slope cos is 0.5, so
            // `moveSpeed` is half the sprint speed.
            moveSpeed= PlayerJA4.sprintSpeed * Utility.cosDeg(player.groundAngle);
        }else {
            moveSpeed =Player.runSpeed  * Utility.cosDeg(player.groundAngle);
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        // Clearing the flag keeps a flip queued in an earlier run from firing on the next entry.
        flipQueued = false;
    }
    @Override
    public PlayerState updateState() {
        // Surfboard wins over a carried object, which wins over the plain animation. With
        // auto-move only `forceSprint` picks the sprint set; without it, `sprintInput` or
        // `forceSprint` does.
        if (player.playerJA4.autoMoveEnabled) {
            if (player.playerJA4.forceSprint) {
                if(player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN, false, -1);
                else if(player.pickedUpObject!=null) player.animation.setAnimation(Constants.playerConstants.RUN_SPRINT_PICK_UP, false, -1);
                else player.animation.setAnimation(Constants.playerConstants.RUN_SPRINT, false, -1);
            } else {
                if(player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN, false, -1);
                else if(player.pickedUpObject!=null) player.animation.setAnimation(Constants.playerConstants.PICKED_UP_RUN, false, -1);
                else player.animation.setAnimation(Constants.playerConstants.RUN, false, -1);
            }
        } else if (player.playerJA4.sprintInput || player.playerJA4.forceSprint) {
            if(player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN, false, -1);
            else if(player.pickedUpObject!=null) player.animation.setAnimation(Constants.playerConstants.RUN_SPRINT_PICK_UP, false, -1);
            else player.animation.setAnimation(Constants.playerConstants.RUN_SPRINT, false, -1);
        } else {
            if(player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_RUN, false, -1);
            else if(player.pickedUpObject!=null) player.animation.setAnimation(Constants.playerConstants.PICKED_UP_RUN, false, -1);
            else player.animation.setAnimation(Constants.playerConstants.RUN, false, -1);
        }

        // The superclass update runs first, and its returned state is ignored; the transition
        // comes only from `nextStateAfterRun`.
        super.updateState();

        return nextStateAfterRun();
    }
}
