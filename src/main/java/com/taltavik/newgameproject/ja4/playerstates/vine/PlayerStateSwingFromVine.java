/*
 * Keeps the player hanging from a SwingingVine. onEnter snaps the player to the nearest vine
 * point, attaches the vine to a skeleton slot and raises the draw order. Each update moves a
 * fractional position along the vine's point indices with up and down, places the player between
 * two neighbouring points, eases rotation toward the vine's angle and picks a swing or climb
 * animation. A jump press detaches the player with a horizontal launch speed and returns state 6,
 * and onExit undoes the vine setup.
 */
package com.taltavik.newgameproject.ja4.playerstates.vine;

import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SwingingVine;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateSwingFromVine extends PlayerState {

    /**
     * Found once by name in the skeleton; onEnter attaches the vine to it, and onExit disconnects
     * slot children.
     */
    public final Slot vineSlot;

    /**
     * Static, so every instance shares it. It is set on each entry as 15 times scaleX, truncated
     * (scale 1.5 gives 22), and releaseVine reads it as the launch speed.
     */
    public static int swingSpeed;

    public PlayerStateSwingFromVine(Player player, PlayerStateManager manager, int id) {
        super(player, manager, id);
        vineSlot = player.animation.spineSkeleton.skeleton.findSlot("vine");
    }

    /**
     * Reused by each update to hold the interpolated point instead of allocating a new one.
     */
    public Point vinePoint = new Point();

    public SwingingVine vine;
    public Point grabPoint;
    public Point attachPoint;
    /**
     * Fractional index along the vine's points: the integer part picks the segment and the
     * fraction gives how far along it. updateState keeps it between 1 and getLastIndex().
     */
    public float vinePosition;
    public float swingStep;
    public boolean isMovingAlongVine;

    public float savedDrawOrder;

    @Override
    public void onAnimationEvent(int eventId) {
        if(eventId == Constants.playerConstants.SWING_ENTER)
        {
            if(isMovingAlongVine)
            {
                if(player.downPressed)
                {
                    player.animation.setAnimation(Constants.playerConstants.SWING_CLIMB_DOWN, false,-1);
                }
                else
                {
                    player.animation.setAnimation(Constants.playerConstants.SWING_CLIMB, false,-1);
                }
            }
            else
            {
                player.animation.setAnimation(Constants.playerConstants.SWING, false,-1);
            }
        }
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String data) {

    }

    @Override
    public void onEnter(PlayerState lastState)
    {
        swingSpeed = (int)(15*player.getScaleX());

        player.isOnGround = false;
        player.rotation = 0.0f;

        player.animation.setAnimation(Constants.playerConstants.SWING_ENTER, false, 1);
        player.onVine = true;
        player.prepareForVine();

        PlayerJA4 owner = player;
        vine = owner.currentVine;
        grabPoint = vine.findNearestPoint(player.position);
        vine.onPointTouchedByPlayer(grabPoint, player);

        player.position.set(grabPoint.x, grabPoint.y);

        vinePosition = grabPoint.z;

        // How much vinePosition changes per update while climbing; with climbSpeed 10, multiplier
        // 1 and scale 1 it is 0.07, so about 14 updates per point.
        swingStep = player.climbSpeed * 0.007f * vine.getClimbSpeedMultiplier() * player.getScaleX();

        savedDrawOrder = player.drawOrder;
        // One above the vine's draw order, so the player is ordered after the vine; the old value
        // is restored on exit.
        player.drawOrder = vine.drawOrder + 1.0f;

        player.addSlotChild(vineSlot, vine);

        player.applyOffset(player.facingDirection * 8, -5);
    }

    @Override
    public void onExit(PlayerState nextState)
    {
        // vine is already null after releaseVine, which releases the player itself, so this check
        // keeps the release from running twice.
        if (vine != null)
            vine.releasePlayer();
        vine = null;

        player.onVine = false;
        player.currentVine = null;

        player.rotation = 0.0f;
        player.drawOrder = savedDrawOrder;
        player.disconnectSlotChildren();
        TutorialManagerJA4.endVineTutorialIfActive();
    }

    @Override
    public PlayerState updateState()
    {
        isMovingAlongVine = false;

        if (player.upPressed) {
            isMovingAlongVine = true;
            vinePosition -= swingStep;

            if (vinePosition < 1) {
                isMovingAlongVine = false;
                vinePosition = 1;
            }
        } else {
            if (player.downPressed) {
                isMovingAlongVine = true;
                vinePosition += swingStep;

                if (vinePosition > vine.getLastIndex()) {
                    vinePosition = vine.getLastIndex();
                    isMovingAlongVine = false;
                }
            } else {
                if (vinePosition < 1) {
                    vinePosition = 1;
                } else {
                    if (vinePosition > vine.getLastIndex()) {
                        vinePosition = vine.getLastIndex();
                    }
                }
            }
        }

        int vinePosIntPart = (int) vinePosition;
        // Equals the fractional part of vinePosition: 2.37 gives 23.7 % 10 = 3.7, then 0.37.
        float vinePosDecimalPart = (vinePosition * 10f) % 10f / 10f;

        Point p1 = vine.getPointAt(vinePosIntPart);
        Point p2 = vine.getPointAt(vinePosIntPart + 1);

        Vector2 lerpVec = Vector2.fromPoints(p1.x, p1.y, p2.x, p2.y);
        // LERP on X and Y to move smoothly
        Vector2.scaleBy(lerpVec, vinePosDecimalPart);

        vinePoint.copyFrom(p1);
        vinePoint.x += lerpVec.xValue;
        vinePoint.y += lerpVec.yValue;

        float x = vinePoint.x;
        float y = vinePoint.y;

        player.setPosition(x, y);

        attachPoint = vine.findNearestPoint(player.position);
        vine.onPointTouched(attachPoint);

        float rotationAngle = (float) vine.getAngleFromAnchor(attachPoint);

        rotationAngle += 90.0f; // Rotation angle is needed 90 degree ahead.

        //For facing
        if (player.rightPressed) {
            player.facingDirection = 1;
        } else {
            if (player.leftPressed) {
                player.facingDirection = -1;
            }
        }

        // Facing left negates the angle to mirror the rotation.
        if (player.facingDirection == -1) {
            rotationAngle = -rotationAngle;
        }

        rotationAngle = Utility.normalizeAngle(rotationAngle);

        // Blends toward the target with factor 0.1 each update, so rotation eases instead of
        // snapping.
        player.rotation = Utility.lerp(player.rotation, rotationAngle, 0.1f);

        if (player.animation.currentAnimation != Constants.playerConstants.SWING_ENTER) // the grab animation switches on its own when it ends
        {
            if (isMovingAlongVine) {
                if(player.downPressed)
                {
                    player.animation.setAnimation(Constants.playerConstants.SWING_CLIMB_DOWN, false, -1);
                }
                else
                {
                    player.animation.setAnimation(Constants.playerConstants.SWING_CLIMB, false, -1);
                }
            } else {
                player.animation.setAnimation(Constants.playerConstants.SWING, false, -1);
            }
        }

        return releaseVine();
    }

    public PlayerState releaseVine()
    {
        PlayerState stateJump = null;

        if(player.jumpPressed)
        {
            vine.releasePlayer();
            player.onVine = false;
            player.currentVine = null;

            player.rotation = 0;
            player.velocity.x = swingSpeed;
            // Left wins over right, and with neither pressed the current facing sets the sign. The
            // sign then moves into movingDirection and velocity.x keeps only the magnitude: left
            // with swingSpeed 15 gives movingDirection -1 and velocity.x 15.
            player.velocity.x *= player.leftPressed ? -1f : player.rightPressed ? 1f : player.facingDirection;
            player.movingDirection = Utility.sign(player.velocity.x);
            player.velocity.x = Math.abs(player.velocity.x);
            
            // Cleared so a later onExit finds it null and does not release again.
            vine = null;

            stateJump = stateManager.getState(6);
        }

        return stateJump;
    }

}//class
