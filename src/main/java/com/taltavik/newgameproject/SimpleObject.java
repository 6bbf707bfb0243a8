/*
 * A game object that either moves by its own velocity or, when the map attribute "followCamera" is
 * true, stays pinned relative to the camera. In follow mode, the first unlocked update records the
 * camera size and this object's offset from the camera. Later placement sets position to camera
 * position minus that offset, scaled by current over initial camera size. Both update and
 * onCameraUpdate place the object this way. Switch events set the velocity and push horizontal
 * speed to every player. The static instance holds the most recently constructed object.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class SimpleObject extends GameObject implements CameraEventListerner {

    /**
     * The last constructed object replaces any earlier one; _initStatic and _deallocateStatic
     * clear it.
     */
    public static SimpleObject instance;
    public boolean followCamera;

    public float offsetY;
    public float offsetX;
    public float initialCameraHeight;
    public float initialCameraWidth;

    public SimpleObject(EntityMapInfo entityMapInfo) {
        super(9999, entityMapInfo);
        this.velocity = new Point(0.0f, 0.0f);
        this.initialVelocity = new Point(0.0f, 0.0f);
        movementSpeed = 0.0f;
        instance = this;
        // parseBoolean is true only for "true", ignoring case; a missing attribute falls back to
        // "false". The cast expects a String value.
        followCamera = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        collision = new CollisionBlender(this, entityMapInfo.bounds);

        if (followCamera) {
            // Only following objects register for camera callbacks.
            CameraController.addListener(this);
        }
    }


    public static SimpleObject getInstance() {
        return instance;
    }

    @Override
    public void update() {
        if (followCamera) {
            // While the camera rect is locked, position is left unchanged and the size capture is
            // deferred.
            if (!CameraController.isRectLocked()) {
                captureCameraSize();

                // Example: initial width 1280, current width 640 and offsetX 200 give scaleX 0.5
                // and extPositionX 100, so x = camera x - 100.
                float scaleX = CameraController.getWidth() / initialCameraWidth;
                float extPositionX = (this.offsetX * scaleX);
                position.x = CameraController.getX() - extPositionX;

                float scaleY = CameraController.getHeight() / initialCameraHeight;
                float extPositionY = (offsetY * scaleY);
                position.y = CameraController.getY() - extPositionY;
            }

        } else {
            // Non-following objects integrate velocity over deltaTime each frame.
            this.position.x += (this.velocity.x) * this.deltaTime;
            this.position.y += this.velocity.y * this.deltaTime;
        }
        // Collision is refreshed in both modes.
        this.collision.update();

    }

    @Override
    public void updateObjectBounds() {
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        return true;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraBounds) {
        return true;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onCameraUpdate() {

        if (followCamera && initialCameraWidth != 0 && initialCameraHeight != 0) {

            // Skipped until captureCameraSize has run; uncaptured sizes are 0 and the division
            // would yield infinity or NaN.
            float scaleX = CameraController.getWidth() / initialCameraWidth;
            float extPositionX = (this.offsetX * scaleX);
            if (position == null) {
                position = new Point();
            }
            position.x = CameraController.getX() - extPositionX;

            float scaleY = CameraController.getHeight() / initialCameraHeight;
            float extPositionY = (offsetY * scaleY);
            position.y = CameraController.getY() - extPositionY;

            // A fixed 100 by 100 box around position; updateObjectBounds itself sets nothing.
            this.top = (this.position.y - 50.0f);
            this.bottom = (this.position.y + 50.0f);
            this.right = (this.position.x + 50.0f);
            this.left = (this.position.x - 50.0f);
        }
    }

    // Remembers the camera size and this object's offset from the camera the first time it is followed
    private void captureCameraSize() {
        // Zero marks a dimension as not yet captured, so each axis is recorded once and then kept.
        if (this.initialCameraHeight == 0) {
            this.initialCameraHeight = CameraController.getHeight();
            this.offsetY = CameraController.getY() - position.y;
        }

        if (this.initialCameraWidth == 0) {
            this.initialCameraWidth = CameraController.getWidth();
            this.offsetX = CameraController.getX() - position.x;
        }


    }

    /**
     * Holds the first nonzero speed received per axis through switch events.
     */
    public Point initialVelocity;


    @Override
    public void onSwitchEvent(Switch_v2 sw, String varName, float value) {
        if (varName.equals("speedX")) {
            // A new speedX also sets every player's horizontal velocity, with false as the second
            // argument.
            velocity.x = value;
            // The initial speed is recorded only while it is still zero; later speeds change
            // velocity alone.
            if (initialVelocity.x == 0) {
                initialVelocity.x = value;
            }
            Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
            while (iterator.hasNext()) {
                ((Player) iterator.next()).setVelocityX(velocity.x, false);
            }
        }

        if (varName.equals("speedY")) {
            velocity.y = value;
            if (initialVelocity.y == 0) {
                initialVelocity.y = value;
            }
        }

        if (varName.equals("removeSpeed")) {
            // The switch value is ignored; both points are reset.
            this.velocity.reset();
            this.initialVelocity.reset();
        }

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraOffset) {
        collision.paint(polySpriteBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point cameraOffset) {
        drawPosition(polySpriteBatch, cameraOffset);

        String information = "simpleObj";
        // The debug label shows "simpleObj:stopped" when velocity is zero, otherwise
        // "simpleObj:moving".
        information += velocity.isZero() ? ":stopped" : ":moving";
        drawString(polySpriteBatch, information, 0, cameraOffset);
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry; initialVelocity is released before the superclass tears down
        // the rest.
        if (deallocating)
            return;
        deallocating = true;

        if (initialVelocity != null)
            initialVelocity.deallocate();
        initialVelocity = null;

        super._deallocateClass();
        deallocating = false;
    }

    public static void _deallocateStatic() {
        // Deallocates the current instance, if any, and then clears the static reference.
        if (instance != null) {
            instance._deallocateClass();
        }

        instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    public boolean deallocating = false;
}
