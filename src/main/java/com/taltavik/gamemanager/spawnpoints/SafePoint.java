package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * A map object that registers itself with Respawner as a respawn target. It is never placed in
 * grid cells.
 */
public class SafePoint extends GameObject implements CameraEventListerner {
    public float initialCamWidth, initialCamHeight, offsetX, offsetY;
    public final String touchEvent = "touch";
    public final String enterScreenEvent = "enterScreen";
    public final String respawnAreaEvent = "respawnArea";
    public boolean followCamera;
    public boolean activated;
    public boolean deallocating = false;
    public String activation;
    public boolean rotateWithParent;
    public boolean triggered = true;
    public boolean isBossScene;
    public Point childPosition = new Point();

    public static SafePoint lastSafePoint;

    public SafePoint(EntityMapInfo eMapInfo) {
        super(-1, eMapInfo);
        loadParams(eMapInfo);

        collision = new CollisionBlender(this, eMapInfo.bounds);
        collision.setMode("onlyWithPlayer");
        this.gameObject = this;
    }

    public final boolean matchesActivation(String expected) {
        // True when the configured activation text occurs inside expected, not the other way
        // round.
        return expected.contains(activation);
    }

    public final boolean isPlayerInside() {
        Entity player = ViewGameplay.getPlayerJA4();
        return collision.aabb.isInside(player.position.x, player.position.y);
    }

    public final void loadParams(EntityMapInfo eMapInfo) {
        // The defaults are activated and enterScreen activation. A respawnArea key overrides any
        // activation value given.
        activated = Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("activate", "true"));
        activation = (eMapInfo.attributes.containsKey("activation") ? (String) eMapInfo.attributes.get("activation") : enterScreenEvent);
        // Rotation with the parent stays on unless dontRotateWithParent parses as true.
        rotateWithParent = !Boolean.parseBoolean((String) eMapInfo.attributes.get("dontRotateWithParent"));
        if (eMapInfo.attributes.containsKey(respawnAreaEvent))
            activation = respawnAreaEvent;

        isBossScene = eMapInfo.attributes.containsKey("isBossSceneWithVFX") && Boolean.parseBoolean((String) eMapInfo.attributes.get("isBossSceneWithVFX"));

        followCamera = Boolean.parseBoolean((String) eMapInfo.attributes.getOrDefault("followCamera", "false"));
        if (followCamera)
            CameraController.addListener(this);
    }

    // Captures the camera size and the offset from the camera centre the first time they are needed.
    public final void initCameraOffsets() {
        if (initialCamHeight == 0) {
            initialCamHeight = CameraController.getHeight();
            // The offset is measured from the camera centre to the point: a centre y of 500 and a
            // position y of 400 give 100.
            offsetY = CameraController.getCenterY() - position.y;
        }

        if (initialCamWidth == 0) {
            initialCamWidth = CameraController.getWidth();
            offsetX = CameraController.getCenterX() - position.x;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, String value) {
        switch (event) {
            case "activate":
                activated = Boolean.parseBoolean(value);
                break;
            case "followCamera":
                followCamera = Boolean.parseBoolean(value);
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float value) {
        switch (event) {
            case "activate":
                // Only exactly 1 turns the flag on; every other value turns it off.
                activated = (value == 1);
                break;
            case "followCamera":
                followCamera = (value == 1);
                break;
        }
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void _deallocateClass() {
        // This guard stops a second deallocation while the parent's deallocation is still running.
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;

    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only an object with ID 100 and a touch activation marks this as the last safe point.
        if (activated && other.ID == 100 && matchesActivation(touchEvent)) {
            lastSafePoint = this;
            Respawner.addSafePoint(this);
            return true;
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        collision.paint(polyBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pSB, Point cameraOffset) {
        Bitmap.drawStringBetween(pSB, "SafePoint " + activated, this.position, cameraOffset);
    }

    @Override
    public void update() {
        // Check if the safe point should follow the camera
        if (followCamera && !CameraController.isFrozen()) {
            // Offsets scale with the camera size. An offset of 100 with the height growing from
            // 600 to 900 becomes 150.
            initCameraOffsets();

            // Calculate the width ratio between the initial camera width and the current camera width
            float widthRatio = CameraController.getWidth() / initialCamWidth;

            // Scale the offset X based on the width ratio
            float offsetXScaled = offsetX * widthRatio;

            // Calculate the new X position based on the camera's position and scaled offset
            position.x = CameraController.getCenterX() - offsetXScaled;

            // Calculate the height ratio between the initial camera height and the current camera height
            float heightRatio = CameraController.getHeight() / initialCamHeight;

            // Scale the offset Y based on the height ratio
            float offsetYScaled = offsetY * heightRatio;

            // Calculate the new Y position based on the camera's position and scaled offset
            position.y = CameraController.getCenterY() - offsetYScaled;
        }

        // If the safe point has a parent entity with ID 506, update its position relative to the parent
        if (parent != null && parent.ID == 506) {
            // This runs after the camera follow, so a parent with ID 506 overrides any
            // camera-based position.
            parent.setCustomPositionForChild(childPosition);
            position.copyFrom(childPosition);
        }

        // Update the collision state of the object
        collision.update();

        // If the safe point is activated
        if (activated) {
            // Check if the object's screen bounds are inside the paint rectangle
            if (Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
                // If the object should be activated when it enters the screen
                if ((matchesActivation(enterScreenEvent) || matchesActivation(respawnAreaEvent)) && triggered) {
                    // Nothing here sets triggered back to true, so each activation path fires at
                    // most once.
                    triggered = false;

                    // If the activation type is 'Respawn Area'
                    if (activation.equals(respawnAreaEvent)) {
                        // The bounds are refreshed before building the rect, which is centred on
                        // position. That rect replaces the camera rect in Respawner.
                        collision.update();

                        // Set the screen rectangle based on the object's collision bounds
                        Respawner.setScreenRect(new Rect(
                                (position.x - collision.getWidth() / 2),
                                (position.y - collision.getHeight() / 2),
                                collision.getWidth(),
                                collision.getHeight()
                        ));
                    } else {
                        // Add the current object to the list of safe points
                        Respawner.addSafePoint(this);
                    }
                }
            }

            // If the activation type is 'Touch' and the player is inside the object's area
            if (triggered && matchesActivation(touchEvent) && isPlayerInside()) {
                // Only the touch path also sets lastSafePoint; entering the screen just registers
                // the point.
                triggered = false;

                // Add the current object to the list of safe points
                Respawner.addSafePoint(this);

                // Set this safe point as the last one
                lastSafePoint = this;
            }
        }
    }



    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        boolean inside = super.areObjectBoundsInsideRect(r);
        return inside;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * This uses the initial sizes captured by initCameraOffsets. The bounds form a fixed 100 by
     * 100 box around the new position.
     */
    @Override
    public void onCameraUpdate() {
        // Check if the safe point follows the camera
        if (followCamera) {
            // Calculate the ratio of the current camera width to the initial camera width
            float widthRatio = CameraController.getWidth() / initialCamWidth;

            // Scale the initial offset by the width ratio
            float offsetXScaled = offsetX * widthRatio;

            // Initialize the position if it is null
            if (position == null) {
                position = new Point();
            }

            // Update the X-coordinate of the safe point based on the camera's position and scaled offset
            position.x = CameraController.getCenterX() - offsetXScaled;

            // Calculate the ratio of the current camera height to the initial camera height
            float heightRatio = CameraController.getHeight() / initialCamHeight;

            // Scale the initial offset by the height ratio
            float offsetYScaled = offsetY * heightRatio;

            // Update the Y-coordinate of the safe point based on the camera's position and scaled offset
            position.y = CameraController.getCenterY() - offsetYScaled;

            // Define the bounds of the safe point
            top = position.y - 50;      // top edge
            bottom = position.y + 50;   // bottom edge
            right = position.x + 50;    // right edge
            left = position.x - 50;     // left edge
        }
    }


    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos)
    {
        saveOldParameters();
        position.x += dx;
        position.y += dy;
        if (!rotateWithParent) {
            sin = 0;
            cos = 1;
        }
        // The parent delta is applied first, and then the point is transformed about the parent.
        // Without rotateWithParent, sin 0 and cos 1 are passed in.
        float localX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        float localY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        position.x += localX - position.x;
        position.y += localY - position.y;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.addGameObject(this);
        }
        // Children are updated last, so they see this object's final position.
        updateChildren();
    }
}
