/*
 * Places a Spine truck in the level that is always updated and never reacts to collisions itself;
 * its collision box follows the skeleton through CollisionSpineAABB. The two bones on top of the
 * skeleton are looked up once at construction. isFrontSide compares the player's horizontal
 * distance to each of those bones, so a caller can pick which top to land on. The bounding box
 * index is read from the map attributes and kept for other code to read.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

/**
 * Truck placed in the level (entity id 9001) that the player can land on. Its skeleton has a lower
 * cab roof (bone "frontTop") and a higher cargo top (bone "backTop"); the player lands on the one
 * of the side it is on.
 */
public class DecorationTruck extends GameObject {
    public Bone frontTopBone;
    public Bone backTopBone;
    /** The skeleton bounding box the player lands on. */
    public int boundingBoxIndex;

    public DecorationTruck(EntityMapInfo entityMapInfo) {
        super(9001, entityMapInfo);
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/truck/", BitmapCacher.truckScale));
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        frontTopBone = animation.spineSkeleton.skeleton.findBone("frontTop");
        backTopBone = animation.spineSkeleton.skeleton.findBone("backTop");
        // The attribute must be a String. A missing one gives 0, and one that is not an integer
        // makes Integer.parseInt throw NumberFormatException.
        boundingBoxIndex = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("boundingBoxIndex", "0"));
    }

    /** True while the player is nearer the cab roof than the cargo top. */
    public boolean isFrontSide() {
        float playerX = ViewGameplay.getPlayerJA4().position.x;
        // Only x counts. Example: with the player at 100, the cab bone at 80 and the cargo bone at
        // 150, 20 < 50 gives true. An exact tie returns false, which means the cargo side.
        return Math.abs(playerX - frontTopBone.getWorldX()) < Math.abs(playerX - backTopBone.getWorldX());
    }

    @Override
    public void update() {
        animation.update();
        // Runs after the animation, so the collision box is taken from the pose just computed.
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Updated wherever the view rectangle is, so the skeleton and collision box stay current
        // off screen.
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void _deallocateClass() {
        // Drops the bone references before the base class teardown.
        frontTopBone = null;
        backTopBone = null;
        super._deallocateClass();
    }
}
