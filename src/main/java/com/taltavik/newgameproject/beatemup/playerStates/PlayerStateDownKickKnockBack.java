/*
 * Pushes the player back after a down kick. Entry shakes the camera, sets vertical velocity to
 * minus half the jump speed and stops horizontal motion. Movement then runs opposite to the facing
 * direction at 0.8 times run speed. knockBackStarted becomes true when an animation ends, and only
 * after that can an airborne player move to state 9; landing moves to state 8 at any time.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateDownKickKnockBack extends PlayerStateMoveAbstract {
    public boolean knockBackStarted;
    public PlayerStateDownKickKnockBack(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }

    @Override
    public void updateMoveSpeed() {
        moveSpeed = Player.runSpeed * 0.8f;
        // Moving against facingDirection keeps the player facing forward while sliding back, since
        // updateFacing and startTurn do nothing.
        player.movingDirection = -player.facingDirection;
    }

    @Override
    public void onEnter(PlayerState prev) {
        // Reset on each entry so an animation end from an earlier knockback cannot allow the
        // airborne hand-over.
        knockBackStarted = false;
        CameraController.shake(100, 50.0f, 50);

        player.velocity.y = -Player.jumpSpeed * 0.5f;
        player.stopHorizontal();
    }

    @Override
    public void onExit(PlayerState next) {

    }

    @Override
    public PlayerState updateState() {
        super.updateState();
        return pickNextState();
    }

    public PlayerState pickNextState() {
        if (!player.isOnGround && knockBackStarted) {
            return stateManager.getState(9);
        }

        // The ground check does not depend on knockBackStarted, so landing before the animation
        // ends still leaves for state 8.
        if (player.isOnGround) {
            return stateManager.getState(8);
        }

        return null;
    }

    @Override
    public void onAnimationEnd(int animationId) {
        knockBackStarted = true;
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String eventName) {

    }

    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        // outside gameplay the player is stopped at the left map bound
        if(!(GameManager.currentView instanceof ViewGameplay)) {
            if(player.position.x > player.entityMapInfo.bounds[0]) {
                player.velocity.x = lerpVelocityX(moveSpeed);
            }else {
                player.stopHorizontal();
                moveSpeed = 0;
            }
        }else {
            player.velocity.x = lerpVelocityX(moveSpeed);
        }
        // The step is velocity times direction times frame time; velocity.x 8, movingDirection -1
        // and deltaTime 0.016 move the player 0.128 to the left.
        player.position.x = player.position.x + player.velocity.x * player.movingDirection * player.deltaTime;
    }
}
