/*
 * Moves the player along a pathway toward the static pathTarget, using the path mechanics
 * inherited from PlayerStateShootOnPathAbstract. On entry it chooses an animation from the player
 * type and the target, runs the skeleton at double speed and marks the player airborne. Each
 * update first counts down readyToLaunch, then lets the inherited updateState pick a state, and
 * only then uses decideNextState's velocity, water, ground and wall checks. A pause animation sets
 * the shared paused flag, which stops path motion until that animation ends. On exit, input is
 * re-enabled unless a TeleportNode camera node is locking it.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.TeleportNode;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateShootOnPath extends PlayerStateShootOnPathAbstract {
    /**
     * Number of updates counted while readyToLaunch stays set; onEnter resets it to 0.
     */
    public int launchFrames;

    public PlayerStateShootOnPath(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
        // pathTarget is static and shared by every path state, so building an instance clears any
        // target already set.
        pathTarget = null;
    }

    /**
     * Must be given a non-null target before the state is entered, because the inherited onEnter
     * reads pathTarget.pathWay and pathTarget.ID.
     */
    public static void setPathTarget(GameObject pathTarget) {
        PlayerStateShootOnPathAbstract.pathTarget = pathTarget;
    }

    public PlayerState decideNextState() {
        // point is the player's own velocity object, so zeroing it below also stops the player.
        Point point = player.velocity; //get player velocity
        // With zero velocity the state goes to 22 in water, to the grounded state on ground, and
        // to 9 otherwise.
        if (point.x == 0 && point.y == 0) { //if velocity is 0
            if (player.inWater) { //if player is in water
                return this.stateManager.getState(22);
            } else {
                if (player.isOnGround) { //if player is on ground
                    return this.stateManager.getGroundedState(); //return ground state
                } else {
                    return this.stateManager.getState(9);
                }
            }
        }
        if (player.isOnGround) { //if player is on ground
            return this.stateManager.getGroundedState(); //return ground state
        } else if (player.wallSlideReady) {
            player.facingDirection = player.movingDirection;
            return this.stateManager.getState(12);
        } else if (!player.canMoveForward) {
            point.x = 0;
            point.y = 0;
            return this.stateManager.getState(9);
        }
        return null;
    }

    /**
     * Setting paused makes moveAlongPath return early until onAnimationEnd sees the pause
     * animation finish.
     */
    public void pauseOnPath(Entity entity) {
        paused = true;
        PlayerJA4 player = this.player;
        player.animation.setAnimation(Constants.playerConstants.pathPauseAnim, false, 1);
    }

    public void playPathAnimation() {
        PlayerJA4 player = this.player;
        PlayerJA4 ja4 = player;
        // Minecart players keep the cart airborne animation; otherwise an EnemyJA4 target gets the
        // jump animation and anything else the in-air animation.
        if (ja4.playerType == PlayerJA4.PlayerType.MINECART) {
            player.animation.setAnimation(Constants.playerConstants.CART_IN_AIR, false, -1);
        } else if (pathTarget instanceof EnemyJA4) {
            player.animation.setAnimation(ja4.getJumpAnim(), false, 1);
        } else {
            player.animation.setAnimation(Constants.playerConstants.getInAir(), false, -1);
        }
    }

    @Override
    public void onAnimationEnd(int animId) {
        // The end of the pause animation resumes motion and restarts the path animation; any other
        // animation end falls back to the in-air loop.
        if (animId == Constants.playerConstants.pathPauseAnim) {
            paused = false;
            playPathAnimation();
        } else {
            player.animation.setAnimation(Constants.playerConstants.getInAir(), false, -1);
        }
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    @Override
    public void onEnter(PlayerState previousState) {
        super.onEnter(previousState);
        playPathAnimation();
        // The doubled time scale is returned to 1 by the inherited onExit.
        player.animation.spineSkeleton.setTimeScale(2f);
        launchFrames = 0;
        // Clearing this keeps decideNextState's ground checks from acting on a value left over
        // from the previous state.
        player.isOnGround = false;
    }

    @Override
    public void onExit(PlayerState state) {
        // readyToLaunch is cleared before the inherited exit runs stopOnPath, so it never outlives
        // the state.
        super.player.readyToLaunch = false;
        super.onExit(state);
        CamNode camNode = CameraController.getCurrentNode();
        // While a TeleportNode that locks input is idle or in transition, input stays disabled; in
        // every other case it is turned back on.
        if (camNode instanceof TeleportNode && ((TeleportNode) camNode).baseConfig.lockInput && ((TeleportNode) camNode).isIdleOrTransition()) {

        } else {
            ControllerManager.enableInput();
        }
    }

    @Override
    public PlayerState updateState() {
        // readyToLaunch is held for 3 updates after entry, counting this one, and is then cleared.
        if (super.player.readyToLaunch) {
            launchFrames++;
            if (launchFrames >= 3) {
                super.player.readyToLaunch = false;
            }
        }
        // A state returned by the inherited update takes precedence over decideNextState.
        PlayerState pState = super.updateState();
        if (pState != null) return pState;

        //check for next state
        PlayerState state = decideNextState();
        // Both paths return the decided state; null keeps the player in this state.
        if (state != null) return state;
        return state;
    }
}
