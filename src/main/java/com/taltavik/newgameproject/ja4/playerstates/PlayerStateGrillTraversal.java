/*
 * Moves the player across a grill surface with gravity off, writing velocity straight into
 * position on each update. Input sets the speed from grillSpeeds, with index 0 horizontal and 1
 * vertical, and autoMove can override the horizontal part. A rotating grill rotates the resulting
 * vector and the player's sprite. Restricted grills allow movement only where the probes report
 * room, and the final velocity then picks the walking animation and the facing. nextGrillState
 * leaves when the grill reference is cleared or, on grills flagged for it, when the player touches
 * ground.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateGrillTraversal extends PlayerStateMoveAbstract {

    public boolean traversing;

    public PlayerStateGrillTraversal(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Any completed animation, including the entry one, falls back to the standing loop.
        player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_STAND, false, -1);
        traversing = true;
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.resetMovement();
        player.velocity.y = 0;
        player.applyVerticalOffset(-5f);
        player.setGravityFactor(0);
        player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_ENTER, false, 1);
        // Traversal is active from entry, so movement does not wait for the entry animation to
        // finish.
        traversing = true;

        // The landing effect plays only when the grill is reached from state 6.
        if (lastState.stateId == 6) {
            VFX.createVFX(VFX.PLAYER_GRILL_LAND, player.vfxBone.getWorldX(), player.vfxBone.getWorldY(), false, 1, player);
        }
    }

    @Override
    public void onExit(PlayerState nextState) {
        // Gravity stays off when moving to state 7 and is restored for any other next state.
        if (nextState.stateId != 7) {
            player.setGravityFactor(1);
        }
        traversing = false;
    }

    /**
     * Empty, so the inherited turn handling does not run on the grill.
     */
    @Override
    public void startTurn() {
    }

    public PlayerState nextGrillState() {

        if (player.grillPoly == null) {
            return stateManager.getState(9);
        }

        if (player.isOnGround) {
            if (player.grillPoly.autoLeaveOnGround) {
                return stateManager.getGroundedState();
            }
        }
        return null;
    }

    @Override
    public PlayerState updateState() {
        if (traversing && player.grillPoly != null) {
            DecorationPolygonMoving poly = player.playerJA4.grillPoly.movingDecoration;
            // analog input drives the speed unless the grill rotates the player
            if ((player.playerJA4.inputDirection.x != 0 || player.playerJA4.inputDirection.y != 0) && !poly.applyRotationToPlayer) {
                player.velocity.x = player.playerJA4.grillSpeeds[0] * player.playerJA4.inputDirection.x;
                player.velocity.y = player.playerJA4.grillSpeeds[1] * player.playerJA4.inputDirection.y;
            } else {
                // Digital fallback: down wins over up and right wins over left. For example,
                // holding right and left together gives grillSpeeds[0] to the right.
                if (player.downPressed) {
                    player.velocity.y = player.playerJA4.grillSpeeds[1] * 1;
                } else if (player.upPressed) {
                    player.velocity.y = player.playerJA4.grillSpeeds[1] * -1;
                } else {
                    player.velocity.y = 0;
                }

                if (player.rightPressed) {
                    player.velocity.x = player.playerJA4.grillSpeeds[0] * 1;
                } else if (player.leftPressed) {
                    player.velocity.x = player.playerJA4.grillSpeeds[0] * -1;
                } else {
                    player.velocity.x = 0;
                }
            }

            if (player.playerJA4.autoMoveEnabled) {
                player.velocity.x = player.playerJA4.autoMoveSpeed;
            }

            // Rotating by the grill's total rotation turns input relative to the grill into world
            // movement; the sprite rotation is mirrored when facing left.
            if (poly.applyRotationToPlayer) {
                float rotation = poly.getTotalRotation();
                float x = Utility.rotatedOffsetX(0, 0, player.velocity.x, player.velocity.y, rotation);
                float y = Utility.rotatedOffsetY(0, 0, player.velocity.x, player.velocity.y, rotation);
                player.velocity.set(x, y);
                player.rotation = player.facingDirection == -1 ? -rotation : rotation;
            }
            // On restricted grills, horizontal movement happens only while wallAhead is set.
            if (!player.playerJA4.grillPoly.restrictsPlayer || player.playerJA4.wallAhead) {
                player.position.x +=  player.velocity.x;
            }

            if (player.playerJA4.grillPoly.restrictsPlayer) {
                // Negative y is upward here. Moving up needs ceilingAbove and moving down needs
                // groundBelow; otherwise the vertical step is dropped.
                if ((player.velocity.y < 0 && player.playerJA4.ceilingAbove) || (player.velocity.y > 0 && player.playerJA4.groundBelow)) {
                    player.position.y += player.velocity.y;
                }
            } else {
                player.position.y += player.velocity.y;
            }

            // Below 3 units of horizontal speed, the vertical direction picks the animation. For
            // example, vx 2 with vy -4 plays walk-up, while vx 2 with vy 0 keeps whatever was
            // already playing.
            if (Math.abs(player.velocity.x) < 3) {
                if (player.velocity.y < 0) {
                    player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_UP, false, -1);
                } else if (player.velocity.y > 0) {
                    player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_DOWN, false, -1);
                }
            } else {
                if (player.velocity.x < 0) {
                    player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_RIGHT_2, false, -1);
                } else if (player.velocity.x > 0) {
                    player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_RIGHT, false, -1);
                }
            }

            // Runs after the direction checks, so a full stop always shows the standing loop.
            if (player.velocity.x == 0 && player.velocity.y == 0) {
                player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_STAND, false, -1);
            }

            // Zero horizontal speed leaves the facing and moving direction unchanged.
            if (player.velocity.x > 0) {
                player.facingDirection = 1;
                player.movingDirection = 1;
            } else if (player.velocity.x < 0) {
                player.facingDirection = -1;
                player.movingDirection = -1;
            }
        }
        return nextGrillState();
    }
}
