/*
 * A collectible gem object that falls under gravity, bounces until it settles, and is then
 * collected either by touch or by being pulled into the player. onCollision calls tryCollect for
 * the active player (ID 100) or object 507, and tryCollect either collects at once or, while the
 * magnet booster is active, sets attracted so update lerps the coin toward the player and collects
 * it within 60 units. While ViewGameplay.isGameReady is set, update pulls every coin in the same
 * way. Contact with object 374 sets landed, which update reads that frame and then clears. Coins
 * spawned by a wave carry a life timer and report their destruction to that wave through event
 * 607.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.hud.HUDContainerGems;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PremiumCoin extends GameObject {
    /**
     * Vertical speed used in place of velocity.y when useFixedVelocityY is set on the
     * plain-velocity path; unlike the other moves it is not multiplied by speedScale.
     */
    public static float fixedVelocityY;
    public static final int coinEventId = PlatformService.hashAndStore("coin");
    public static final int coinAnimationId = PlatformService.hashAndStore("coin");
    /**
     * Compared squared against a squared distance, so 650 becomes 422500 and no square root is
     * taken.
     */
    public static float attractRange = 650;
    public static float attractSpeed = 5.1f;
    public static float bounceDamping = 0.5f;
    /**
     * Lerp fraction toward the player; it grows by 0.01 on each pulled frame, so each step covers
     * a larger share of the gap (0 moves nothing, 0.5 halves the gap).
     */
    public float attractStep;
    public boolean collected;
    public float speedScale;
    public boolean landed;
    public boolean attracted;
    public boolean atRest;
    /**
     * Ticked by checkLifetime while the coin moves with velocity, and set to a duration of 10 by
     * event 606.
     */
    public Timer lifeTimer;
    public boolean lifeStarted;
    public boolean useFixedVelocityY;
    /**
     * The type value that marks a coin worth 10 gems instead of 1.
     */
    public int bigCoinType;

    protected PremiumCoin(){
        super(0);
    }

    /**
     * Returns true when the coin can't be taken yet: it is still on its launch move (startingZ set
     * and the move unfinished) or has not come to rest. Otherwise it returns false after marking
     * the coin attracted when the magnet is on, or collecting it at once. The callers shown here
     * ignore the result.
     */
    public boolean tryCollect() {
        if (startingZ != -999 && !finishedMoveWithVelocity)
            return true;
        if (!atRest)
            return true;
        if (BoosterManager.isActive(BoosterManager.magnetBooster)) {
            attracted = true;
            return false;
        } else {
            collect();
            return false;
        }
    }

    public void collect() {
        // Setting collected makes onCollision return early, and the layer change takes the coin
        // out of later collisions before removal.
        collected = true;
        collision.setLayer("ignoreCollisions");
        if (type == bigCoinType) {
            ScoreManager.addGems(10);
            // The text starts half the collision height above the coin's centre, lasts 1500 and
            // drifts up by 4 on the y axis.
            PolygonMap.getInstance().addFloatingText("10$", 1500, new Point(position.x, position.y - collision.getHeight() / 2.0f), new Point(0, -4), 255, 255, 255);
        } else {
            ScoreManager.addGems(1);
            PolygonMap.getInstance().addFloatingText("1$", 1500, new Point(position.x, position.y - collision.getHeight() / 2.0f), new Point(0, -4), 255, 255, 255);
        }
        HUDContainerGems.ensureShown();
        VFX.createVFX(PlatformService.hashAndStore("coinTaken"), position.x, position.y, false, 1, this);
        PolygonMap.getInstance().addFont(null);
        setRemove(true);
    }

    /**
     * Runs only for coins owned by a wave. On the first call, the timer is ended when the map
     * entry names a parentWave.
     */
    public void checkLifetime() {
        if (parentWave != null) {
            if (!lifeStarted) {
                lifeStarted = true;
                if (entityMapInfo.attributes.containsKey("parentWave"))
                    lifeTimer.end();
            }
            // All three must hold for removal: the coin is outside the paint rect, the timer tick
            // reports completion, and the parent's ID is not 8999.
            if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect) && lifeTimer.tickBy(deltaTime) && parent.ID != 8999) {
                setRemove(true);
            }
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {
        // Both ids hash the same string "coin", so they are equal. When that animation completes, the
        // same animation restarts looping.
        if (animationId == coinEventId)
            animation.setAnimation(coinAnimationId, true, -1);
    }

    /**
     * Nothing reacts once the coin is collected, and the result is always false.
     */
    @Override
    public boolean onCollision(GameObject object) {
        if (collected)
            return false;
        if (object.ID == 100 && ViewGameplay.playerQuery.isPlayerActive(object))
            tryCollect();
        else if (507 == object.ID)
            tryCollect();
        else if (object.ID == 374) {
            // land on top of the object while falling onto it
            if (position.y + distanceFromCenterToBottom >= object.position.y - object.distanceFromCenterToTop
                    && position.y + distanceFromCenterToBottom <= object.position.y + object.distanceFromCenterToBottom
                    && velocity.y > 0) {
                // The coin's bottom is placed 25 units below the object's top. For an object at y
                // 500 with a top distance of 40 and a bottom distance of 65, y becomes 500 - 40 -
                // 65 + 25 = 420, which puts the coin's bottom at 485 against the object's top at
                // 460.
                position.y = object.position.y - object.distanceFromCenterToTop - distanceFromCenterToBottom + 25;
                // This is read by update, which skips gravity, physics and vertical movement, and
                // then clears it, so contact has to set it again every frame.
                landed = true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Raising 607 on itself forwards it to the wave. Clearing parentWave afterwards stops
        // checkLifetime and keeps a second destroy from reporting twice.
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }
    }

    @Override
    public void onExternalEvent(int eventType, Entity objectThatRaisedEvent) {
        super.onExternalEvent(eventType, objectThatRaisedEvent);
        // Both cases call into parentWave, so these events must arrive only while it is set.
        switch (eventType) {
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                lifeTimer.resetDuration(10);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        // The skeleton is drawn first and the collision shape on top of it.
        SpineSkeleton.renderAtPoint(polySpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
        collision.paint(polySpriteBatch, cameraPoint);
    }

    @Override
    public void update() {
        Entity _player = ViewGameplay.getPlayerJA4();
        // Once the player is inside the range with the magnet on, attracted stays true and gravity
        // and the other moves stop for good.
        if (BoosterManager.isActive(BoosterManager.magnetBooster) && !attracted && Utility.pointDistanceSquared(_player.position, position) < attractRange * attractRange)
            attracted = true;
        if (ViewGameplay.isGameReady || attracted) {
            // pull the coin toward the player, collecting it once close enough
            float dist = Utility.pointDistanceSquared(_player.position, position);
            // With attractStep 0.1, a coin at x 100 and the player at x 300 move to 120.
            position.x = Utility.lerp(position.x, _player.position.x, attractStep);
            position.y = Utility.lerp(position.y, _player.position.y, attractStep);
            attractStep += 0.01f;
            if (dist < 60 * 60)
                collect();
        } else
            PolygonMap.debugCount++;
        // Gravity and bouncing apply only to coins that are not being pulled.
        if (gravity != 0 && !attracted) {
            // Probes where the bottom would be after this frame's fall. Any non-enemy collision
            // poly there replaces the vertical speed with 2.
            float nextY = position.y - distanceFromCenterToBottom + velocity.y;
            if (PolygonMap.getInstance().getCollisionPolyWithMask(position.x, nextY, CollisionPoly.FLAG_IGNORE_ENEMY) != null)
                velocity.y = 2f;
            // Forced every frame, and this is the bottom offset the 374 landing test in
            // onCollision relies on.
            distanceFromCenterToBottom = 65f;
            GameObjectUtils.handleWallCollision(this);
            if (!landed)
                GameObjectUtils.updatePhysics(this);
            if (!canMoveForward)
                movingDirection = -movingDirection;
            if (!isOnGround && !landed)
                velocity.y += gravity;
            // The two grounded blocks stack: y ends at 2 regardless, and x is multiplied by 0.7
            // and then by 0.7 again, so 10 becomes 4.9.
            if (isOnGround || landed) {
                velocity.y = -(velocity.y * 0.7f);
                velocity.x *= 0.7f;
            }
            if (isOnGround || landed) {
                velocity.y = 2f;
                velocity.x -= velocity.x * 0.3f;
            }
            // The tight check zeroes x. After a grounded frame y is exactly 2, so only the looser
            // check below can mark rest. atRest is never cleared in this class.
            if (Utility.magnitudeDiff(0, velocity.x) < 0.5f && Utility.magnitudeDiff(0, velocity.y) < 2) {
                velocity.x = 0;
                atRest = true;
            }
            if (Utility.magnitudeDiff(0, velocity.x) < 4 && Utility.magnitudeDiff(0, velocity.y) < 4)
                atRest = true;
        }
        if (!attracted) {
            // Exactly one move mode runs: the velocity move with its lifetime check, a pathway, or
            // plain velocity.
            if (shouldMoveWithVelocity) {
                moveWithVelocity();
                checkLifetime();
            }
            else if (pathWay != null) {
                // The pathway step is scaled by speedScale and the path's speedFactor but not by
                // deltaTime.
                velocity = pathWay.advance(position, velocity, speedScale, pathType);
                position.x = position.x + velocity.x * speedScale * pathWay.speedFactor;
                position.y = position.y + velocity.y * speedScale * pathWay.speedFactor;
            }
            else {
                position.x += velocity.x * speedScale * movingDirection * deltaTime;
                if(!landed) {
                    if(useFixedVelocityY) {
                        velocity.y = fixedVelocityY;
                        position.y += velocity.y * deltaTime;
                    }
                    else
                        position.y += velocity.y * speedScale * deltaTime;
                }
                position.z += velocity.z * speedScale * deltaTime;
            }
            // This reads parent without a null check, so a coin reaching here needs a parent.
            if(parent.startingZ != -999)
                applyZScalingFromParent();
        }
        animation.update();
        collision.update();
        // Cleared last so a landing counts only for the frame in which the collision reported it.
        landed = false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollisionBodyToBody(GameObject object) {
        return false;
    }
}
