/*
 * Places a Spine prop whose skeleton loads from the bombSite image folder at
 * BitmapCacher.bombSiteScale, with a collision box built from that skeleton. Each update steps the
 * animation and then the collision, so the box follows the current pose. Its collision and
 * animation callbacks do nothing. The static canInteract flag is shared by every bomb site;
 * _initStatic sets it to true and _deallocateStatic sets it to false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * Site where the player can plant a bomb (entity id 350). Landing on it from above makes it a
 * platform; touching it from the side offers the interact button while canInteract is set.
 */
public class BombSite extends GameObject {
    /** Shared: whether bomb sites offer interaction now. */
    public static boolean canInteract;

    public BombSite(EntityMapInfo entityMapInfo) {
        super(350, entityMapInfo);
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/bombSite/", BitmapCacher.bombSiteScale));
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    public static void _initStatic() {
        canInteract = true;
    }

    public static void _deallocateStatic() {
        canInteract = false;
    }

    @Override
    public void update() {
        animation.update();
        // Runs after the animation step so the box matches this frame's pose.
        collision.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, cameraOffset);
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
}
