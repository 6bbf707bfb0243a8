/*
 * A game object that runs a spawn attempt each time its timer elapses while active, picks a random
 * spawn offset and computes a random spawn point. With camera bounds the point lies on a 25-unit
 * grid along the camera rect's top, otherwise, when usesArea is set, inside the spawner's own
 * bounds. With finiteSpawns each attempt uses up one of remainingSpawns, and once none are left
 * and no children remain it removes itself and leaves its parent. Switch events turn it on and
 * off, and reset refills the count from maxSpawns.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ObjectSpawner extends GameObject {
    /**
     * Shared by all spawners; _deallocateStatic releases it and _initStatic clears it.
     */
    public static ConfigrationAttributes config;
    public boolean active;
    public boolean finiteSpawns;
    public int maxSpawns;
    public int remainingSpawns;
    /**
     * update returns early while this is empty, so the random index drawn from its length always
     * has a positive bound.
     */
    public int[] spawnOffsets;
    public Timer spawnTimer;
    public boolean usesCameraBounds;
    public boolean usesArea;
    public Entity watchedEntity;
    public boolean waitsForEntity;
    public Rect cameraBounds;
    public int width;
    public int height;
    /**
     * Re-entry guard for _deallocateClass, which deallocates the watched entity and then the
     * superclass.
     */
    public boolean isDeallocating = false;

    protected ObjectSpawner() {
        super(0);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Children still attached keep a depleted spawner alive; once all three conditions hold it is
     * flagged for removal and detached from its parent.
     */
    public final void removeWhenDepleted() {
        if (this.finiteSpawns && this.remainingSpawns <= 0 && this.childrenList.size() <= 0) {
            setRemove(true);
            breakFromParent();
        }
    }

    public final void computeSpawnPoint(int i) {
        Point point = this.position;
        Point spawnPoint = new Point(point.x, point.y);
        // A camera or area point is only computed when the spawner is not waiting, or the watched
        // entity is missing or flagged for removal. Otherwise the point stays at the spawner's
        // position.
        if (!this.waitsForEntity || this.watchedEntity == null || this.watchedEntity.shouldRemove()) {
            if (this.usesCameraBounds) {
                CameraController.copyCurrentRectTo(this.cameraBounds);
                // x is the rect's x plus one of 32 steps of 25, so 0 to 775 past it; with rect x
                // 100 and a roll of 4, x is 200. y is 20 less than the rect's y.
                spawnPoint.x = this.cameraBounds.getX() + (PlatformService.nextIntBelow(32) * 25);
                spawnPoint.y = this.cameraBounds.getY() - 20.0f;
            } else if (this.usesArea) {
                // The area comes from the bounds set in updateObjectBounds: width 200 at x 500
                // gives left 400 and a random offset below 200.
                int areaWidth = (int) Math.abs(this.right - this.left);
                int areaHeight = (int) Math.abs(this.bottom - this.top);
                spawnPoint.x = this.left + (PlatformService.nextIntBelow(areaWidth));
                spawnPoint.y = this.top + (PlatformService.nextIntBelow(areaHeight));
            }
        }
    }

    /**
     * In finite mode an attempt happens only while remainingSpawns is positive and consumes one.
     * Otherwise every call attempts.
     */
    public final void trySpawn(int i) {
        if (this.finiteSpawns) {
            if (this.remainingSpawns > 0) {
                int[] offsets = this.spawnOffsets;
                int index = PlatformService.nextIntBelow(offsets.length);
                computeSpawnPoint(offsets[index]);
                this.remainingSpawns--;
                return;
            }
            return;
        }
        int[] offsets = this.spawnOffsets;
        int index = PlatformService.nextIntBelow(offsets.length);
        computeSpawnPoint(offsets[index]);
    }

    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        if (this.spawnTimer != null) {
            this.spawnTimer.cancel();
        }
        this.spawnTimer = null;
        this.spawnOffsets = null;
        // The watched entity is deallocated together with the spawner, not just dropped.
        if (this.watchedEntity != null) {
            this.watchedEntity._deallocateClass();
        }
        this.watchedEntity = null;
        if (this.cameraBounds != null) {
            this.cameraBounds.deallocate();
        }
        this.cameraBounds = null;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // A spawner using camera bounds passes this check wherever it sits, since its spawn points
        // follow the camera rather than its own position.
        return super.areObjectBoundsInsideRect(rect) || this.usesCameraBounds;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String str, float var) {
        // The switch event name is matched ignoring case; a value of exactly 1.0 activates, and
        // any other value deactivates.
        if (str.equalsIgnoreCase("activate")) {
            this.active = var == 1.0f;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Debug only: a grey 50 by 50 square centred on the position, a magenta 6 by 6 centre dot,
        // and the bounds drawn before and after them.
        if (Debug.enabled) {
            drawBounds(polygonSpriteBatch, point);
            Bitmap.drawPixel(polygonSpriteBatch, this.position.x - point.x - 25.0f, this.position.y - point.y - 25.0f, 50.0f, 50.0f, 175, 175, 175, 255);
            Bitmap.drawPixel(polygonSpriteBatch, this.position.x - point.x - 3.0f, this.position.y - point.y - 3.0f, 6.0f, 6.0f, 255, 0, 255, 255);
            drawBounds(polygonSpriteBatch, point);
        }
    }

    @Override
    public void reset() {
        this.remainingSpawns = this.maxSpawns;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        saveOldParameters();
        // The depletion check runs before the active test, so an inactive spawner can still be
        // removed.
        removeWhenDepleted();
        if (!this.active) {
            return;
        }
        if (this.spawnOffsets.length <= 0) {
            return;
        }
        // Children are updated only past these early returns, so an inactive spawner or one
        // without offsets leaves its children unupdated.
        if (this.spawnTimer.tickBy(this.deltaTime)) {
            trySpawn(PlatformService.nextIntBelow(this.spawnOffsets.length));
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        try {
            // width / 2 is integer division, so a width of 101 spans 50 on each side.
            this.left = this.position.x - (this.width / 2);
            this.right = this.position.x + (this.width / 2);
            this.top = this.position.y - (this.height / 2);
            this.bottom = this.position.y + (this.height / 2);
        } catch (Exception e) {
            Debug.log("ID ................ " + this.ID);
            e.printStackTrace();
        }
    }
}
