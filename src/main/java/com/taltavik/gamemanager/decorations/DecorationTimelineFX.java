/*
 * Turns the skeleton path into a folder and an effect name, builds the effect and gives it an
 * ownerless box to fill. The constructor then sets looping, position, rotation and scale, and
 * starts the effect. Each update pushes the current position and rotation, advances the effect and
 * copies the filled box into the entity's bounds. Paint draws the particles, and deallocation
 * stops the effect before dropping it.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A particle effect placed in the map as a skeletal decoration flagged isTimelineFX: the effect
 * named by the skeleton's file (without "_skeleton"), loaded from the skeleton's folder, plays at
 * the entity's position, rotation and scale. It loops unless the "playOnce" attribute is given.
 */
public class DecorationTimelineFX extends Entity {
    public TimelineFXAnimation timelineFX;
    /**
     * Box the effect's particles fill, which gives the entity its bounds.
     */
    public CollisionAABB particleBounds;
    public String effectName;

    public DecorationTimelineFX(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        String path = entityMapInfo.spineAnimationPath;
        // Example: "FX/fire_skeleton" gives slash 2, folder "FX/" and name "fire". A path without
        // "/" gives slash -1, folder "" and the whole path as the name.
        int slash = path.lastIndexOf("/");
        effectName = path.substring(slash + 1).replace("_skeleton", "");
        timelineFX = new TimelineFXAnimation(path.substring(0, slash + 1), effectName, this);
        animation = timelineFX;
        // With no owner, updateBounds returns at once, so the box keeps the sides the effect
        // writes into it.
        particleBounds = new CollisionAABB(null);
        timelineFX.setCollision(particleBounds);
        // Only the key's presence is checked, so any playOnce value, even "false", plays once.
        timelineFX.setLooping(!entityMapInfo.attributes.containsKey("playOnce"));
        timelineFX.setPosition(position.x, position.y);
        timelineFX.setRotation(rotation);
        // The particle scale is set only here and only from scaleX, so later scale changes do not
        // reach the effect.
        timelineFX.setParticleScale(getScaleX());
        timelineFX.start();
        updateObjectBounds();
    }

    /**
     * The particles' box once they are out; until then a point at the position.
     */
    @Override
    public void updateObjectBounds() {
        // Before anything is written the sides are all 0 and the box is empty, so the bounds fall
        // back to the position.
        if (particleBounds == null || particleBounds.isEmpty()) {
            left = right = position.x;
            top = bottom = position.y;
            return;
        }
        left = particleBounds.getLeft();
        right = particleBounds.getRight();
        top = particleBounds.getTop();
        bottom = particleBounds.getBottom();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hide || timelineFX == null) return;
        timelineFX.drawParticles(batch, cameraPosition);
    }

    @Override
    public void update() {
        if (timelineFX == null) return;
        // Position and rotation are pushed before the step, so this frame's particles start from
        // the entity's current place.
        timelineFX.setPosition(position.x, position.y);
        timelineFX.setRotation(rotation);
        timelineFX.update();
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void _deallocateClass() {
        // The effect is stopped before its reference is dropped.
        if (timelineFX != null) timelineFX.stop();
        timelineFX = null;
        particleBounds = null;
        super._deallocateClass();
    }
}
