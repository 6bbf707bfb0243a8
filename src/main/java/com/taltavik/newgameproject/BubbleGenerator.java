/*
 * Simulates up to twelve bubbles in fixed parallel arrays, where alive marks the slots in use.
 * Each update first follows the owner's bone, or ends the generator once the owner is marked for
 * removal. It then lets the spawn timer fill one free slot and ages, raises and sways every live
 * bubble. paint draws each live bubble as a circle that fades with age. Both constructors start
 * the timer at once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Underwater bubbles rising from a point: either a generator placed in the level (at its map
 * position) or one attached to an object's "bubbles" bone, which ends with that object. A bubble
 * leaves every "interval" seconds (0.4 by default), drifts sideways and pops after its life.
 */
public class BubbleGenerator extends GameObject {
    private static final int MAX_BUBBLES = 12;
    private static final float RISE_SPEED = 2.5f;
    private static final float LIFE_FRAMES = 90;

    private GameObject owner;
    private Bone bone;
    private final Timer spawnTimer;
    private final float[] bubbleX = new float[MAX_BUBBLES];
    private final float[] bubbleY = new float[MAX_BUBBLES];
    private final float[] bubbleRadius = new float[MAX_BUBBLES];
    private final float[] bubbleAge = new float[MAX_BUBBLES];
    private final boolean[] alive = new boolean[MAX_BUBBLES];

    public BubbleGenerator(EntityMapInfo entityMapInfo) {
        super(0, entityMapInfo);
        // The interval attribute must parse as a float; anything else throws here.
        spawnTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("interval", "0.4")));
        spawnTimer.start(false);
    }

    public BubbleGenerator(GameObject owner, Bone bone) {
        super(0);
        this.owner = owner;
        this.bone = bone;
        // Draws just above its owner; both owner and bone must be non-null.
        drawOrder = owner.drawOrder + 1;
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        spawnTimer = new Timer(0.4f);
        spawnTimer.start(false);
    }

    @Override
    public void update() {
        if (owner != null) {
            // Checked first, so once the owner is going this update neither reads the bone nor
            // spawns.
            if (owner.shouldRemove()) {
                setRemove(true);
                return;
            }
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        if (spawnTimer.tickBy(deltaTime)) {
            // Only the first free slot is filled; with all twelve alive, the tick spawns nothing.
            for (int i = 0; i < MAX_BUBBLES; i++) {
                if (!alive[i]) {
                    alive[i] = true;
                    bubbleX[i] = position.x;
                    bubbleY[i] = position.y;
                    bubbleRadius[i] = PlatformService.nextFloatInRange(3, 8);
                    bubbleAge[i] = 0;
                    break;
                }
            }
        }
        for (int i = 0; i < MAX_BUBBLES; i++) {
            if (!alive[i]) continue;
            bubbleAge[i] += deltaTime;
            // y shrinks, and top is the smaller y in the bounds, so bubbles move up the screen.
            bubbleY[i] -= RISE_SPEED * deltaTime;
            // The sway follows a sine of age. At age 10 the step is sin(1.5) times 0.6, about 0.6
            // times deltaTime.
            bubbleX[i] += (float) Math.sin(bubbleAge[i] * 0.15f) * 0.6f * deltaTime;
            // Age grows by deltaTime each update, so a bubble lives until the ages it has added up
            // pass 90.
            if (bubbleAge[i] > LIFE_FRAMES) alive[i] = false;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        for (int i = 0; i < MAX_BUBBLES; i++) {
            if (!alive[i]) continue;
            // Alpha falls linearly from 200 at birth to 0 at age 90; at age 45 it is 100.
            int alpha = (int) (200 * (1 - bubbleAge[i] / LIFE_FRAMES));
            Bitmap.drawCircleOffset(batch, bubbleX[i], bubbleY[i], bubbleRadius[i], 2, 10, 220, 240, 255, alpha, cameraOffset);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Always updated, so bubbles keep rising even off screen.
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
        // Only the bubbles are cleared; the spawn timer keeps its state.
        for (int i = 0; i < MAX_BUBBLES; i++) alive[i] = false;
    }

    @Override
    public void _deallocateClass() {
        owner = null;
        bone = null;
        super._deallocateClass();
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
