/*
 * Marks a place used by waves as a 100 by 100 box around its position. A point can stay fixed,
 * follow a parent bone, or keep a fixed offset from the camera. That offset is captured on the
 * first following update and then scaled with the camera size, using the static camera values that
 * updateCameraScale stores. Map attributes can give the point an entry velocity and value lists
 * for angle and speed, from which getOffsetX builds a velocity. Cinematic and switch events toggle
 * locking, camera following and activation, and WaveManager polls shouldUpdateObject to tell
 * whether any of its points is live.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {

    /**
     * Keeps the point at a fixed, camera-scaled offset from the camera. Such a point also always
     * counts as updating and as inside the paint rect.
     */
    public boolean followCamera;
    public boolean rotateWithParentBone;

    /**
     * Camera position minus point position, captured once by computeOffsets. The matching Computed
     * flag stops later updates from overwriting it.
     */
    public float offsetY;
    public float offsetX;

    public boolean offsetYComputed;
    public boolean offsetXComputed;
    /**
     * lockY zeroes the parent's vertical motion passed to updateFromParent, and lockX does the
     * same horizontally.
     */
    public boolean lockY;
    public boolean lockX;
    /**
     * Toggled by the "activate" events; paintDebug draws an inactive point dimmer.
     */
    public boolean activated;
    /** Free for a wave's unique spawn; waves take it and give it back when they reset. */
    public boolean isAvailable = true;
    /** Velocity given to enemies entering the level here ("enterVelocity" = "x,y"), or null. */
    public Point enterVelocity;
    /**
     * Values cycled for speed and angle. Each is null when its attribute is missing, and a null
     * angleRange makes getOffsetX return null.
     */
    public MultiValueList bulletSpeedRange;
    public MultiValueList angleRange;

    public WaveManagerSpawnPoint(EntityMapInfo entityMapInfo)
    {
        super(-1, entityMapInfo);

        // The bounds form a 100-unit square centred on the position, and are refreshed whenever
        // the position moves.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        lockY = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockY", "false"));
        lockX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockX", "false"));
        followCamera = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        // The attribute is negated: a point rotates with its parent bone unless
        // "dontRotateWithParentBone" is true.
        rotateWithParentBone = !Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));
        activated = true;
        if (entityMapInfo.attributes.containsKey("enterVelocity")) {
            // Expects "x,y"; for example, "0,-3" gives a velocity of (0, -3).
            float[] v = Utility.parseFloatArray((String) entityMapInfo.attributes.get("enterVelocity"));
            enterVelocity = new Point(v[0], v[1]);
        }

        if (followCamera) {
            CameraController.addListener(this);
        }

        bulletSpeedRange = parseValueList("bulletSpeedRange");
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = parseValueList("angleRange");
        }
        isGlobalEntity = true;
    }

    /**
     * Runs on every following update but sets each offset only the first time, from the static
     * cameraX and cameraY, so the point keeps its starting distance from the camera.
     */
    private void computeOffsets() {
        if (!offsetXComputed) {
            offsetX = cameraX - position.x;
            offsetXComputed = true;
        }

        if (!offsetYComputed) {
            offsetY = cameraY - position.y;
            offsetYComputed = true;
        }

    }

    public Point getEnterVelocity() {
        return enterVelocity;
    }

    /**
     * Shared by all spawn points. The base size is the camera size seen on the first
     * updateCameraScale call after a reset, and the scales compare the current size with it.
     */
    public static float baseCameraWidth, baseCameraHeight, cameraWidthScale, cameraHeightScale, cameraX, cameraY;

    /**
     * Base width and height are taken only while they are zero, so they hold until
     * _deallocateClass clears them. The width scale also shrinks by the horizontal camera margin:
     * a cameraOffsetX of 64 gives (1280 - 128) / 1280 = 0.9, so a camera still at base width
     * yields a width scale of 0.9.
     */
    public static void updateCameraScale() {
        if (baseCameraHeight == 0) {
            baseCameraHeight = CameraController.getHeight();
        }
        if (baseCameraWidth == 0) {
            baseCameraWidth =  CameraController.getWidth();
        }
        float tempWidth = CameraController.getWidth();
        float rootCamera = (1280.0F - (GameManager.cameraOffsetX * 2)) / 1280.0F;
        cameraWidthScale = tempWidth / baseCameraWidth * rootCamera;
        cameraHeightScale = CameraController.getHeight() / baseCameraHeight;
        cameraX = CameraController.getX();
        cameraY = CameraController.getY();

    }

    @Override
    public void _deallocateClass() {
        // Only clears the shared base camera size, so the next updateCameraScale call captures it
        // again.
        baseCameraWidth = 0;
        baseCameraHeight = 0;
    }

    @Override
    public void onCameraUpdate() {
        // Unlike update, this uses the live camera size and position, and the plain width ratio
        // without the margin factor in cameraWidthScale.
        if (followCamera) {
            // Calculate the scaled offsets
            float scaledOffsetX = (offsetX * (CameraController.getWidth() / baseCameraWidth));
            if(position == null) position = new Point();
            position.x = CameraController.getX() - scaledOffsetX;

            float scaledOffsetY = (offsetY * (CameraController.getHeight() / baseCameraHeight));
            position.y = CameraController.getY() - scaledOffsetY;

            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName) {

    }

    @Override
    public void animationStateComplete(int id) {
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
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {

    }

    /**
     * Returns its elements' values in turn and wraps to the first after the last; for example,
     * "10,20" yields 10, 20, 10 and so on.
     */
    public class MultiValueList {
        public int index;
        public ArrayList<BulletSpawner.MultiValueElement> elements;

        public void add(BulletSpawner.MultiValueElement element) {
            if (elements == null) {
                elements = new ArrayList<>();
            }
            elements.add(element);
        }

        public float nextValue() {
            BulletSpawner.MultiValueElement element = elements.get(index);
            index++;
            if (index >= elements.size()) {
                index = 0;
            }
            return element.getValue();
        }
    }

    public interface MultiValueElement {
    }

    public class RangeInt implements BulletSpawner.MultiValueElement {
        public int min, max;

        public RangeInt(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public float getValue() {
            return PlatformService.nextIntInRange(min, max + 1);
        }
    }

    public class RangeFloat implements BulletSpawner.MultiValueElement {
        public float min, max;

        public RangeFloat(String min, String max) {
            this.min = Float.parseFloat(min);
            this.max = Float.parseFloat(max);
        }

        @Override
        public float getValue() {
            return PlatformService.nextFloatInRange(min, max + 0.1f);
        }
    }

    public class SingleFloat implements BulletSpawner.MultiValueElement {
        public float value;

        public SingleFloat(String value) {
            this.value = Float.parseFloat(value);
        }

        @Override
        public float getValue() {
            return this.value;
        }
    }

    /**
     * Parses a comma list in which each part is a single number or a "min-max" range. A range with
     * "f" or "F" in either bound becomes a float range; any other range becomes an int range. For
     * example, "1-3,2.5f-4f,7" gives RangeInt(1,3), RangeFloat(2.5,4) and SingleFloat(7). Returns
     * null when the key is absent.
     */
    public final MultiValueList parseValueList(String key) {
        MultiValueList multiValueList = new MultiValueList();
        String attribute = (String) entityMapInfo.attributes.getOrDefault(key, null);
        if (attribute == null) {
            return null;
        }

        String[] parts = attribute.split(",");

        for (String part : parts) {
            if (part.contains("-")) {
                // Range detected, it can be either int or float
                String[] rangeParts = part.split("-");
                if (rangeParts[0].toLowerCase().contains("F".toLowerCase()) || rangeParts[1].toLowerCase().contains("F".toLowerCase())) {
                    RangeFloat range = new RangeFloat(rangeParts[0], rangeParts[1]);
                    multiValueList.add(range);
                } else {
                    RangeInt range = new RangeInt(rangeParts[0], rangeParts[1]);
                    multiValueList.add(range);
                }

            } else {
                // Single float value
                SingleFloat single = new SingleFloat(part);
                multiValueList.add(single);
            }
        }

        return multiValueList;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect parentRegion) {
        // Only camera-following points count as inside the paint rect; every other region uses the
        // normal bounds test.
        if (parentRegion.id == PolygonMap.paintRect.id) {
            return followCamera;
        } else {
            return super.areObjectBoundsInsideRect(parentRegion);
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] params, Cinematic cs)
    {
        switch (eventName) {
            // Cinematic events read lockX and lockY from params[1], but followCamera and activate
            // from params[0].
            case "lockX":
                lockX = Boolean.parseBoolean(params[1]);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(params[1]);
                break;
            case "followCamera":
                followCamera = params[0].equals("true") ? true : false;
                break;
            case "activate":
                activated = params[0].equals("true") ? true : false;
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventName, String value) {
        switch (eventName) {
            case "lockX":
                lockX = Boolean.parseBoolean(value);
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(value);
                break;
            case "followCamera":
                followCamera = value.equals("true");
                break;
            case "activate":
                activated = value.equals("true");
                break;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect worldRect) {
        // Camera-following points always update, which also makes WaveManager.anySpawnPointActive
        // true for any manager that holds one.
        return super.shouldUpdateObject(worldRect) || followCamera;
    }

    @Override
    public void update() {
        // While the camera is suspended, the point stays where it is.
        if (followCamera && !CameraController.isSuspended()) {
            computeOffsets();
            // Calculate the scaled offsets
            float scaledOffsetX = (offsetX * cameraWidthScale);
            position.x = cameraX - scaledOffsetX;

            float scaledOffsetY = (offsetY * cameraHeightScale);
            position.y = cameraY - scaledOffsetY;
        }

        // A parent bone overrides any camera-based position and always sets the scale. The bone's
        // rotation is copied only when rotateWithParentBone is set.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // With a parent bone, the translation deltas are always dropped, and the rotation delta is
        // dropped too when the point rotates with the bone, because update copies the bone
        // transform directly.
        if (lockY) {
            dy = 0;
        }
        if (lockX) {
            dx = 0;
        }
        if (parentBone != null) {
            if (rotateWithParentBone) {
                dx = 0;
                dy = 0;
                dtheta = 0;
            } else {
                dx = 0;
                dy = 0;
            }
        }
        super.updateFromParent(dx, dy, dtheta, sin, cos);
    }

    // Velocity from the next angle and speed; speed defaults to 5 without a speed range.
    public Point getOffsetX() {

        if (angleRange == null) {

            return null;
        }

        // For example, an angle of 90 with no speed range gives about (0, -5); y is negated, so
        // positive angles point toward smaller y.
        float angle = angleRange.nextValue();
        float baseVelX = Utility.cosDeg(angle);
        float baseVelY = -Utility.sinDeg(angle);


        if (bulletSpeedRange != null) {
            float speed = bulletSpeedRange.nextValue();

            baseVelX *= speed;
            baseVelY *= speed;
        } else {
            baseVelX *= 5;
            baseVelY *= 5;
        }


        return new Point(baseVelX, baseVelY);

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Re-applies the parent bone transform after a cinematic timeline step, as update does.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        super.paintDebug(spriteBatch, cameraPosition);
        // Active points are outlined in white and inactive ones in dark grey.
        int c = (activated) ? 255 : 96;
        Bitmap.drawPolyline(spriteBatch, new float[]{left, top, right, top, right, bottom, left, bottom}, (int) CameraController.lineWidth, 4, c, c, c, 255, -cameraPosition.x, -cameraPosition.y);
    }
}
