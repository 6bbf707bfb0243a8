/*
 * Static per-frame movement and terrain steps for a GameObject, all querying the shared PolygonMap
 * instance. Gravity integrates velocity.y into position.y. Then landOnPoly or snapToSlope probe
 * below the bottom edge, set y so the object rests on the nearest surface, and record the hit in
 * belowCollisionPoly and isOnGround. Ground is sought at position.y plus the distance to the
 * bottom, so larger y lies lower. handleWallCollision and canStepAhead probe ahead along
 * movingDirection to decide canMoveForward, which preTerrainCheck resets to true.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;

/**
 * Shared physics and movement utilities for game objects:
 * gravity, ground and slope snapping, and wall collision detection.
 */
public class GameObjectUtils
{

    /**
     * Gravity runs before landing, so the landing probe already includes this frame's fall.
     */
    public static void updatePhysics(GameObject go) {
        applyGravity(go);
        landOnPoly(go);
    }

    /**
     * Shared per-frame step of objects that move themselves (PlayerBoulder): once the caller has
     * set movingDirection, the wall and ground ahead decide canMoveForward.
     */
    public static void updateCommon(GameObject go) {
        handleWallCollision(go);
    }

    /** Before an object's own wall and ground tests: the last frame's wall result is cleared. */
    public static void preTerrainCheck(GameObject go) {
        go.canMoveForward = true;
    }

    /** Full per-frame movement: gravity + slope snapping. */
    public static void stepMovement(GameObject go)
    {
        // Objects flagged isInOffsettedPosition skip both gravity and snapping for the frame.
        if(go.isInOffsettedPosition)
            return;

        applyGravity(go);

        // Objects with an enemy pass FLAG_IGNORE_ENEMY as the exclude flags of the ground query,
        // and all others pass zero.
        if (go.enemy != null)
            snapToSlope(go, CollisionPoly.FLAG_IGNORE_ENEMY);
        else
            snapToSlope(go, 0);
    }
    /**
     * Probes for collision polys in front of the entity at half its width,
     * at several heights below its center.
     */
    public static boolean canStepAhead(GameObject go) {
        // Enemies with a Spine collision use their first collision's size instead of the object's
        // own collision size.
        float collisionWidth = go.collision.getWidth();
        float collisionHeight = go.collision.getHeight();
        if(go.enemy != null && go.enemy.collision.spineCollision != null)
        {
            collisionWidth = go.enemy.getFirstCollision().getWidth();
            collisionHeight = go.enemy.getFirstCollision().getHeight();
        }
        // Probe at front distance
        boolean hasGround = false;
        // Three probes at the front edge, half the width along movingDirection, go ever lower:
        // with height 40 they test y+20, y+24 and y+44, and the first hit means there is ground
        // ahead.
        if (PolygonMap.getInstance().getCollisionPolyWithMask(
                go.position.x + go.movingDirection * collisionWidth * 0.5f,
                go.position.y + collisionHeight / 2f,
                CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null) {
            hasGround = true;
        } else {
            // Retry with lower front probes
            if (PolygonMap.getInstance().getCollisionPolyWithMask(
                    go.position.x + go.movingDirection * collisionWidth * 0.5f,
                    go.position.y + collisionHeight * 0.6f,
                    CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null) {
                hasGround = true;
            } else {
                if (PolygonMap.getInstance().getCollisionPolyWithMask(
                        go.position.x + go.movingDirection * collisionWidth * 0.5f,
                        go.position.y + collisionHeight * 1.1f,
                        CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH) != null) {
                    hasGround = true;
                }
            }
        }
        return hasGround;
    }

    /**
     * Detects horizontal wall collisions ahead of the entity and updates canMoveForward.
     */
    public static void handleWallCollision(GameObject go)
    {
        // Probe x is the front edge plus this frame's travel: x 100, width 40, speed 60, delta 0.5
        // and direction -1 give 100 - (20 + 30) = 50.
        float probeX = go.position.x + (go.collision.getWidth() / 2 + go.velocity.x * go.deltaTime) * go.movingDirection;
        float probeY = go.position.y;

        CollisionPoly sideHit = PolygonMap.getInstance().getCollisionPolyExcluding(probeX, probeY, CollisionPoly.FLAG_IGNORE_ENEMY | CollisionPoly.FLAG_DEATH, go.sideCollisionPoly);

        // With no wall, a grounded, living object may go on only if canStepAhead finds ground
        // ahead; airborne or dead objects stay free to move.
        if (sideHit == null)
        {
            if(go.isOnGround && go.currentHP>0)
            {
                go.canMoveForward = canStepAhead(go);
            }
            else
                go.canMoveForward = true;
            return;
        }

        // The hit poly is kept and handed to the next frame's query as its poly argument.
        go.sideCollisionPoly = sideHit;

        // Bullets pass through polys marked ignoresBullets.
        if (go.isBullet && sideHit.ignoresBullets)
            {go.canMoveForward = true; return; }

        // Find the wall segment closest to the entity's front edge
        float[] wallSegments = sideHit.getHorizontalIntersections(go.position.y);

        // Intersections come as pairs of x and angle, so the loop steps by two and compares each x
        // with the front edge shifted by velocity.x.
        int closestWallIdx = 0;
        for (int i = 2; i < wallSegments.length; i += 2)
        {
            if (Math.abs((go.position.x + go.movingDirection * go.collision.getWidth() / 2 + go.movingDirection * go.velocity.x) - wallSegments[closestWallIdx]) > Math.abs((go.position.x + go.movingDirection * go.collision.getWidth() / 2 + go.movingDirection * go.velocity.x) - wallSegments[i]))
                closestWallIdx = i;
        }

        // Multiplying by the direction makes the angle relative to travel, and values strictly
        // between -60 and 0 take the early return below.
        float wallAngle = wallSegments[closestWallIdx + 1] * go.movingDirection;

        // Sloped wall - block without snapping position
        if (wallAngle < 0 && wallAngle > -60)
        {
            go.canMoveForward = false;

            return;
        }

        // Otherwise the front edge is placed on the wall: wall x 200, width 40 and direction 1
        // give x = 180.
        go.position.x = wallSegments[closestWallIdx] + (-go.movingDirection) * go.collision.getWidth() / 2;
        go.canMoveForward = false;
    }

    /** Checks for ground below and snaps vertical position. */
    public static CollisionPoly landOnPoly(GameObject go)
    {
        float px = go.position.x;
        float py = go.position.y;
        // A zero distanceFromCenterToBottom means half the collision height is used instead.
        float distY = go.distanceFromCenterToBottom == 0 ? go.collision.getHeight() / 2 : go.distanceFromCenterToBottom;

        CollisionPoly groundPoly = PolygonMap.getInstance().getCollisionPolyExcluding(px, py + distY + go.velocity.y, CollisionPoly.FLAG_IGNORE_ENEMY, go.belowCollisionPoly);

        // Landing only happens while velocity.y is zero or positive, so an object moving toward
        // smaller y passes up through the poly.
        if (groundPoly != null && go.velocity.y >= 0)
        {
        	// On a poly with both ignoresEdgeSpawn and isSurfUnderwater, the object is parented to
        	// its moving decoration; any other ground detaches it.
        	if(groundPoly.ignoresEdgeSpawn && groundPoly.isSurfUnderwater)
				groundPoly.movingDecoration.addChild(go);
        	else
        		go.breakFromParent();
            float[] groundLevels = groundPoly.getYIntersections(px);
            float groundY = Utility.nearestValue(groundLevels, py + distY + go.velocity.y);
            // The bottom goes onto the nearest ground y, rounded up, plus 5: ground 300.4 with
            // bottom distance 20 gives ceil(280.4) + 5 = 286.
            go.position.y = (float) Math.ceil(groundY - (go.distanceFromCenterToBottom == 0 ? go.collision.getHeight() / 2 : go.distanceFromCenterToBottom))+5;
            go.isOnGround = true;
            go.belowCollisionPoly = groundPoly;
            // velocity.y is reset to a small positive 2, which the next frame's probe adds below
            // the bottom.
            go.velocity.y = 2;

            // Instant-kill death floors
            if (go.enemy != null && groundPoly.isDeath)
                go.enemy.takeDamage(null, 999);

            return groundPoly;
        }

        // With no ground below, or while rising, the object is marked airborne.
        go.isOnGround = false;
        return null;
    }

    /** Adds gravity acceleration with terminal velocity cap. No-op if grounded. */
    public static void applyGravity(GameObject go)
    {
        if (!go.isOnGround)
        {
        	if(go.parent!=null&& go.parent.ID==111)
        		return;
            // Velocity is updated before position: velocity 10, gravity 20 and delta 0.5 give 20,
            // which is capped at a maxVelocityY of 15, and y then grows by 7.5.
            go.velocity.y += go.gravity * go.deltaTime;

            if (go.velocity.y > go.maxVelocityY)
                go.velocity.y = go.maxVelocityY;
            go.position.y += go.velocity.y * go.deltaTime;

        }
    }

    /**
     * Ground snapping with slope orientation.
     * 1. Probes ground below the entity
     * 2. Lerp-rotates to match the surface angle
     * 3. Snaps vertical position to slope surface
     * 4. Applies bounce physics (if configured)
     */
    public static CollisionPoly snapToSlope(GameObject go, int excludeFlags)
    {
        float px = go.position.x;
        float probeOffset;
        // Without a collision, half the sprite's scaled top-to-bottom extent is used as the bottom
        // distance.
        if(go.collision == null)
            probeOffset = (go.bottom - go.top)/2 * go.getScaleY();
        else
            probeOffset = go.distanceFromCenterToBottom == 0 ? go.collision.getHeight() / 2 : go.distanceFromCenterToBottom;
        float py = go.position.y + probeOffset + go.velocity.y;

        CollisionPoly groundPoly = PolygonMap.getInstance().getCollisionPolyExcluding(px, py, excludeFlags, go.belowCollisionPoly);

        if (groundPoly != null)
        {
            go.belowCollisionPoly = groundPoly;

            // Intersections are pairs of y and surface angle, and the pair whose y is nearest the
            // center is picked.
            float[] intersections = groundPoly.getVerticalIntersections(px);
            float closestDist = Math.abs(go.position.y - intersections[0]);
            int resultIdx = 0;

            for (int i = 2; i < intersections.length; i += 2)
            {
                float dist = Math.abs(go.position.y - intersections[i]);
                if (dist < closestDist)
                {
                    resultIdx = i;
                    closestDist = dist;
                }
            }

            // An angle of 90 is treated as flat, and other angles are mirrored by facingDirection.
            // A gap over 180 degrees is taken the short way, so rotation 10 toward 350 aims at
            // -10.
            float targetAngle = (intersections[resultIdx + 1] == 90)? 0
                    : go.facingDirection * intersections[resultIdx + 1];
            if (Math.abs(go.rotation - targetAngle) > 180) targetAngle -= 360;

            // Smoothly rotate to match slope
            go.rotation = Utility.lerp(go.rotation, targetAngle, 0.08f);
            // Unlike landOnPoly, there is no +5 offset and no velocity check: y becomes the
            // nearest surface minus the bottom distance, rounded up.
            go.position.y = (float) Math.ceil(intersections[resultIdx] - probeOffset);

            go.isOnGround = true;

            // Attach to the poly's moving decoration, then apply bounce physics
            if(groundPoly.ignoresEdgeSpawn && groundPoly.isSurfUnderwater)
                groundPoly.movingDecoration.addChild(go);
            // Each landing raises bounceCount and bounces at maxBounceVelocity divided by it,
            // counting twice per bounce. With 30 the bounces are -30, -10 and -6, and the next one
            // of about -4.3 is weaker than -5, so the enemy stays grounded.
            if (go.enemy != null && go.enemy.maxBounceVelocity > 0)
            {
                go.enemy.bounceCount++;
                float bounceVelocity = -go.enemy.maxBounceVelocity / go.enemy.bounceCount;
                if (bounceVelocity < -5)
                {
                    go.enemy.bounceCount++;
                    go.isOnGround = false;
                    go.velocity.y = bounceVelocity;
                }
            }
            return groundPoly;
        }

        go.isOnGround = false;
        return null;
    }

    /**
     * Uses the same downward probe as snapToSlope. The hit goes into sideCollisionPoly while
     * belowCollisionPoly is still passed to the query, and y is snapped to the nearest
     * intersection without rotation, bounce or parenting.
     */
    public static CollisionPoly snapToWallSurface(GameObject go, int excludeFlags)
    {
        float px = go.position.x;

        float probeOffset;
        if(go.collision == null)
            probeOffset = ((go.bottom - go.top) * go.getScaleY());
        else
            probeOffset = go.collision.getHeight();
        // probeOffset is the full height here, so halving it reaches the bottom edge.
        float py = go.position.y + probeOffset/2;

        CollisionPoly groundPoly = PolygonMap.getInstance().getCollisionPolyExcluding(px, py, excludeFlags, go.belowCollisionPoly);

        if (groundPoly != null)
        {
            go.sideCollisionPoly = groundPoly;

            float[] intersections = groundPoly.getVerticalIntersections(px);
            float closestDist = Math.abs(go.position.y - intersections[0]);
            int resultIdx = 0;

            for (int i = 2; i < intersections.length; i += 2)
            {
                float dist = Math.abs(go.position.y - intersections[i]);
                if (dist < closestDist)
                {
                    resultIdx = i;
                    closestDist = dist;
                }
            }

            go.position.y = (float) Math.ceil(intersections[resultIdx] - probeOffset/2);

            go.isOnGround = true;

            return groundPoly;
        }

        go.isOnGround = false;
        return null;
    }
    /**
     * Advances entity position horizontally along its moving direction.
     */
    public static void advancePosition(GameObject go)
    {
        // Direction -1, speed 120 and delta 0.016 move x by -1.92.
        go.position.x += go.movingDirection * go.velocity.x * go.deltaTime;
    }
}
