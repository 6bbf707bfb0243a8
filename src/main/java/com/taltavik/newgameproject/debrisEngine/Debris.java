/*
 * The constructor gives each piece a random launch velocity and spin, and update then steps
 * velocity, position, rotation and age by deltaTime every frame, removing the piece once its age
 * passes the lifetime. paint draws the region centered on the position with an alpha that falls
 * linearly with age, so the fade and the removal end together. The piece always updates, never
 * collides, and has no animation.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.PlatformService;

/**
 * One piece thrown off by DebrisManager: flies up and sideways, spins, falls under gravity and
 * fades out over its life.
 */
public class Debris extends GameObject {
    /**
     * Added to the vertical velocity per unit of deltaTime; positive y points down, since gravity
     * increases it.
     */
    private static final float GRAVITY = 0.6f;
    /**
     * Lifetime in deltaTime units; it sets both the removal point and the fade rate.
     */
    private static final float LIFE_FRAMES = 60;

    private final TextureRegion region;
    private final float width, height;
    private float spin;
    private float age;

    public Debris(TextureRegion region, float x, float y, float width, float height, float rotation, Entity owner) {
        super(0);
        this.region = region;
        this.width = width;
        this.height = height;
        position.x = x;
        position.y = y;
        this.rotation = rotation;
        // Horizontal speed is in -6..6 and vertical speed in -14..-8, so every piece starts moving
        // upward before gravity turns it back.
        velocity.set(PlatformService.nextFloatInRange(-6, 6), PlatformService.nextFloatInRange(-14, -8));
        spin = PlatformService.nextFloatInRange(-12, 12);
        // Drawn one step above its owner; without an owner the default draw order is kept.
        if (owner != null) drawOrder = owner.drawOrder + 1;
    }

    @Override
    public void update() {
        // Velocity is updated before position, so gravity already affects this frame's move.
        velocity.y += GRAVITY * deltaTime;
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        rotation += spin * deltaTime;
        age += deltaTime;
        // Removal happens on the first frame where age is above 60, e.g. with deltaTime 1 that is
        // frame 61.
        if (age > LIFE_FRAMES) setRemove(true);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide || region == null) return;
        // Alpha falls linearly from 1 to 0: age 30 gives 0.5, and ages past 60 are clamped to 0.
        float alpha = Math.max(0, 1 - age / LIFE_FRAMES);
        // Only the previous alpha is saved; the RGB is set back to white afterwards.
        float oldAlpha = batch.getColor().a;
        batch.setColor(1, 1, 1, alpha);
        // Offsets by half the size and uses the center as origin, so the piece spins about its own
        // center.
        batch.draw(region, position.x - cameraOffset.x - width / 2, position.y - cameraOffset.y - height / 2,
                width / 2, height / 2, width, height, 1, 1, rotation);
        batch.setColor(1, 1, 1, oldAlpha);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always true, so an offscreen piece keeps aging and is still removed on time.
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
    public void updateObjectBounds() {
        // The bounds are a box of the piece's size centered on its position, ignoring rotation.
        left = position.x - width / 2;
        right = position.x + width / 2;
        top = position.y - height / 2;
        bottom = position.y + height / 2;
    }
}
