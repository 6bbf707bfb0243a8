/*
 * Keeps the player standing still and chooses when to leave: on entry it prepares the stand, plays
 * the stand or carry-stand animation and ends the idle timer. Each update sets readyToIdle when
 * the player can idle and returns getIdleState, which checks in priority order: vine, moving
 * surface, surfing, auto-move, horizontal input, airborne, and finally the idle timer for state
 * 127. The first check that matches decides. On exit the timer is stopped and readyToIdle is
 * cleared.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateStand extends PlayerState {
    /**
     * Runs for PlayerJA4.idleTime; getIdleState's tick on it decides the move to state 127.
     */
    public Timer idleTimer = new Timer(PlayerJA4.idleTime);
    /**
     * Set during updates and cleared only on exit; getIdleState does not read it.
     */
    public boolean readyToIdle;

    public PlayerStateStand(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
    }

    @Override
    public void onAnimationEnd(int animId) {
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.prepareStand();
        if (player.pickedUpObject != null)
            player.animation.setAnimation(Constants.playerConstants.PICKED_UP_STAND, false, -1);
        else
            player.animation.setAnimation(Constants.playerConstants.STAND, false, -1);
        idleTimer.end();
    }

    @Override
    public void onExit(PlayerState state) {
        idleTimer.stop();
        readyToIdle = false;

    }

    @Override
    public PlayerState updateState() {
        if (player.canIdle()) {
            readyToIdle = true;
        }

        PlayerState pState = getIdleState();

        if (pState != null) return pState;

        return pState;
    }

    //update idle/stand bevavior
    public PlayerState getIdleState() {
        PlayerJA4 pPlayer = player;

        // Order matters: a current vine overrides every other check, and input is checked before
        // the air check.
        if (pPlayer.currentVine != null)//check for vine behavior
            return stateManager.getState(29);
        // A moving surface steep enough per isAboveSpeedThreshold sends the player to state 14.
        if (pPlayer.onMovingSurface && isAboveSpeedThreshold()) // check camera push
            return stateManager.getState(14);

        if (pPlayer.surfingOnWave || pPlayer.surfing) //check slope
            return pPlayer.stateManager.getState(32);
        // Auto-move and left or right input both lead to state 2.
        if (pPlayer.autoMoveEnabled)
            return pPlayer.stateManager.getState(2);
        if (pPlayer.leftPressed || pPlayer.rightPressed) //check input
            return pPlayer.stateManager.getState(2);
        if (!pPlayer.isOnGround) { //if player is in air
            return stateManager.getState(9);
        }
        //auto idle state
        if (!LevelInfo.getCurrentLevel().autoIdleDisabled && player.pickedUpObject == null && idleTimer.tick()) {
            if (!CameraController.lerpPending)
                return stateManager.getState(127);
        }
        return null; //return none
    }
}
