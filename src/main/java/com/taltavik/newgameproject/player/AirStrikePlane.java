/*
 * Runs a plane along the top of the camera view that drops bombs on a timer and damages each enemy
 * it touches. Each update fixes the plane's height near the camera top, moves it with the player's
 * speed while the player moves, and flags it for removal once it passes the map's right edge plus
 * one animation width. When dropTimer fires, dropBomb starts a bomb at a random x across the view
 * and aims it at a screen slice taken from numberPool. hitObjects is static, so an enemy damaged
 * by any plane is skipped by every plane until _deallocateStatic clears it.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class AirStrikePlane extends GameObject {

    public static ConfigrationAttributes config;
    /**
     * Maps an enemy's UID to that enemy; _deallocateStatic deallocates each stored entity before
     * clearing the map.
     */
    public static DictionaryKeyValue hitObjects = null;
    public Bone spawnBone;
    public Timer dropTimer;
    public Player player;
    public NumberPool numberPool;
    public float angle;
    public BulletData bombData;
    public VFXData bombVfx;
    public boolean isDeallocating;

    public static void _initStatic() {
        config = null;
        hitObjects = null;
    }

    private void dropBomb() {

        float x = PlatformService.nextFloatInRange(CameraController.getLeft(), CameraController.getRight());
        float y = spawnBone.getWorldY() + (animation.getHeight() / 2);

        // aim at the middle of the screen slice (one tenth of the width) picked by the pool
        int id = (Integer) numberPool.take();
        // Averages the left and right edges of slice id, with the view cut into tenths: id 3 with
        // left 0 and width 1000 gives edges 200 and 300, so the bomb aims at x 250.
        float startX = ((CameraController.getLeft() + (CameraController.getWidth() * ((id - 1) / 10f))) + (CameraController.getLeft() + (CameraController.getWidth() * ((float) id / 10)))) / 2;
        float endY = CameraController.getBottom() - (CameraController.getHeight() * 0.1f);
        int a = (int) Utility.angleOfVector(x, y, startX, endY);

        // Passing drawOrder - 1 gives the bomb a draw order one below the plane's.
        bombData.setParams(x, y, 1f, 1f, 2f, 2f, 0, 1f, false, (drawOrder - 1));
        int angle = a;
        // directionX and directionY receive the unit direction toward the target as (cos, -sin), and
        // rotation receives the angle less 180.
        bombData.directionX = Utility.cosDeg(angle);
        bombData.directionY = -Utility.sinDeg(angle);
        bombData.rotation = angle - 180;
        bombData.hitVfx = bombVfx;
        AirStrikeBomb.spawn(bombData);
    }

    public static void _deallocateStatic() {

        if (config != null) config.dispose();
        config = null;

        if (hitObjects != null) {
            for (Iterator i = hitObjects.keyIterator(); i.hasNext();) {
                Object key = i.next();
                if (hitObjects.get(key) != null)
                    ((Entity) hitObjects.get(key))._deallocateClass();
            }
            hitObjects.clear();
        }
        hitObjects = null;
    }

    @Override
    public void _deallocateClass() {

        // The flag makes a nested call return at once during teardown. Clearing it at the end lets
        // a later call run in full.
        if (isDeallocating) return;
        isDeallocating = true;

        if (bombData != null) bombData.release();
        bombData = null;

        if (dropTimer != null) dropTimer.cancel();
        dropTimer = null;

        spawnBone = null;

        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        if (gameObject.isEnemy) {
            // Only the first contact with a given UID deals the 1 damage. Later contacts find the
            // entry and skip it.
            if (hitObjects.get(gameObject.getUID()) == null) {
                hitObjects.put(gameObject.getUID(), gameObject);
                gameObject.takeDamage(this, 1f);
            }
        }
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        collision.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void update() {

        // The plane only advances while the player moves, keeping pace with the player's speed.
        if (player.isMoving) position.x += player.moveSpeed * deltaTime;

        if (position.x > PolygonMap.getInstance().mapBounds.getRight() + animation.getWidth()) {
            setRemove(true);
        }

        angle += 1.5f;

        position.y = (float) (CameraController.getTop() - CameraController.getHeight() * 0.05);

        GameObjectUtils.advancePosition(this);

        // Each time tickBy reports that the interval has elapsed, exactly one bomb is dropped.
        if (dropTimer.tickBy(deltaTime)) dropBomb();

        animation.update();
        collision.update();
    }

    protected AirStrikePlane() {
        super(0);
    }
}
