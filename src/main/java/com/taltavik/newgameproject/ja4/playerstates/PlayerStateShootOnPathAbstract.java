/*
 * Moves the player along a pathway in place of gravity, as the shared base for path-shooting
 * states. onEnter turns gravity off, switches path movement on only when the target has a pathWay,
 * and picks a starting speed. From then on, applyMovement calls moveAlongPath, which eases the
 * speed upward, asks the pathway for a direction, moves the position and updates facing. onExit
 * restores the time scale and calls stopOnPath, which turns the last direction back into an
 * ordinary velocity and clears all path state. pathTarget, pathActive and stepDelta are static and
 * so shared by every instance.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public abstract class PlayerStateShootOnPathAbstract extends PlayerStateMoveAbstract {
    public static GameObject pathTarget;
    public static boolean pathActive;
    /**
     * Last non-zero path direction, kept so stopOnPath can launch the player even when the final
     * step returned zero velocity.
     */
    public Point lastVelocity;
    /**
     * Movement of the last step without the pathway's speedFactor.
     */
    public static Point stepDelta;
    public float pathSpeed;
    public boolean paused;

    public PlayerStateShootOnPathAbstract(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
        pathTarget = null;
        pathActive = false;
        lastVelocity = new Point();
        stepDelta = new Point();
    }

    public void moveAlongPath() {
        if(paused) return;
        // Speed only rises toward player.pathSpeed, by 10% of the gap per step, e.g. 4 toward 10
        // gives 4.6 and then 5.14; a speed above the target is left unchanged.
        if (pathSpeed < player.pathSpeed) pathSpeed = Utility.lerp(pathSpeed, player.pathSpeed, 0.1f);
        // The pathway returns the new velocity, which acts as a direction that is scaled by
        // pathSpeed below.
        player.velocity = player.pathWay.advance(player.position, player.velocity, pathSpeed, 2);
        PlayerJA4 player = this.player;
        if (player.velocity.x != 0 || player.velocity.y != 0) {
            lastVelocity.x = player.velocity.x;
            lastVelocity.y = player.velocity.y;
        }
        // Position is scaled by the pathway's speedFactor, while stepDelta below is not.
        player.position.x += player.velocity.x * pathSpeed * player.pathWay.speedFactor;
        player.position.y += player.velocity.y * pathSpeed * player.pathWay.speedFactor;
        stepDelta.x = player.velocity.x * pathSpeed;
        stepDelta.y = player.velocity.y * pathSpeed;
        int direction;
        // The sign of the horizontal velocity sets the direction; a purely vertical step keeps the
        // previous moving direction.
        if (player.velocity.x != 0) {
            direction = Utility.signNonZero(player.velocity.x);
        } else {
            direction = player.movingDirection;
        }
        player.facingDirection = direction;
        player.movingDirection = direction;
    }

    public void stopOnPath() {
        PlayerJA4 player = this.player;
        // The exit velocity uses the player's full pathSpeed, not the eased pathSpeed of this
        // state.
        player.velocity.x = lastVelocity.x * player.pathSpeed;
        player.velocity.y = lastVelocity.y * player.pathSpeed;
        player.setGravityFactor(1.0f);
        pathActive = false;
        this.player.pathWay = null;
        pathTarget = null;
    }

    @Override
    public void onEnter(PlayerState previousState) {
        player.setGravityFactor(0.0f);
        // pathTarget must be set before entry; a target without a pathWay leaves pathActive false,
        // so applyMovement does nothing.
        if (pathTarget.pathWay != null)
            pathActive = true;
        else
            pathActive = false;
        // A target with ID 435 starts at the magnitude of the saved horizontal velocity instead of
        // the player's path speed.
        if(pathTarget.ID == 435){
            pathSpeed = Math.abs(player.savedVelocityX);
        }else{
            pathSpeed = player.pathSpeed;
        }
    }

    @Override
    public void onExit(PlayerState state) {
        player.animation.spineSkeleton.setTimeScale(1.0f);
        paused = false;
        stopOnPath();
    }

    /**
     * Left empty so that only moveAlongPath sets facing while on the path.
     */
    @Override
    public void updateFacing() {

    }


    @Override
    public void startTurn() {

    }


    @Override
    public void applyMovement(boolean respectCanMoveForward) {
        // Movement happens only while a pathway is active; otherwise the player holds still with
        // gravity off.
        if (pathActive) {
            moveAlongPath();
        }
    }
}
