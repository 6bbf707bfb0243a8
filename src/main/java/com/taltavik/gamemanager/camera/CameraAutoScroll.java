/*
 * An invisible map entity that the camera follows so a level scrolls by itself. It reads its
 * speed, zoom, delay and velocity from the map attributes and makes itself the camera target. It
 * starts moving when the "isActive" attribute is set, when its running timer finishes, or on an
 * "activate" switch. Each update then moves it along pathWay, or by a fixed velocity if there is
 * no path, and the static deltaX/deltaY publish that frame's movement. When the path ends, the
 * camera goes back to the player; a reset restores the start point and re-attaches the camera.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraAutoScroll extends GameObject {
    /**
     * Static, so every instance shares one value, and the last map attribute or switch that sets
     * it wins.
     */
    public static float velocityYLerp = 0.5f;
    public boolean isActive;
    public float startX;
    public float startY;
    public float timeInterval;
    public Timer timer;
    public static float deltaX;
    public static float deltaY;
    public boolean deallocating = false;

    public CameraAutoScroll(EntityMapInfo entityMapInfo) {
        super(9996, entityMapInfo);
        initialize();
        loadSettings(entityMapInfo.attributes);
        // Rebuilt after loadSettings, because the timer made in initialize() used timeInterval
        // before the map value was read.
        timer = new Timer(timeInterval);
    }

    private void moveAlongPath() {
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        // The step is velocity × movementSpeed × deltaTime × speedFactor, for example 1 × 6 ×
        // 0.016 × 1 = 0.096 units per frame.
        position.x += velocity.x * movementSpeed * deltaTime * pathWay.speedFactor;
        position.y += velocity.y * movementSpeed * deltaTime * pathWay.speedFactor;
    }

    public final void loadSettings(DictionaryKeyValue dictionaryKeyValue) {
        movementSpeed = Float.parseFloat((String) dictionaryKeyValue.getOrDefault("speed", "6"));
        // The default is the camera's current zoom scale, so a map without "scale" leaves the
        // scale as it is.
        GameManager.camera.setZoom(Float.parseFloat((String) dictionaryKeyValue.getOrDefault("scale", GameManager.camera.getZoomScale() + "")));
        timeInterval = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("timeInterval", "3"));
        isActive = Boolean.parseBoolean((String) dictionaryKeyValue.getOrDefault("isActive", "false"));
        velocity.x = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("velocityX", "1"));
        velocity.y = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("velocityY", "1"));

        // Float.parseFloat accepts the trailing "f", so the default parses as 0.5.
        velocityYLerp  = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("velocityYLerp", "0.5f"));
    }

    public final void snapToCamera() {
        // While the delay timer is running the entity keeps its own position; otherwise it jumps
        // to the camera centre, so taking over the camera causes no visible jump.
        if (!timer.isRunning()) {
            position.x = CameraController.getCenterX();
            position.y = CameraController.getCenterY();
        }
        if (pathWay != null) pathWay.initForEntity(this, -1);
        CameraController.setCameraTarget(this);
    }

    @Override
    public void _deallocateClass()
    {
        // Guards against re-entry if super._deallocateClass() leads back here.
        if(deallocating)
            return;

        deallocating = true;
        if(timer != null)
            timer.cancel();
        timer = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }
    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        startX = position.x;
        startY = position.y;
        velocity = new Point(1,1);
        pathType = 2;
        CameraController.setCameraTarget(this);
        timer = new Timer(timeInterval);
        collision = new CollisionAABB(this) {
            @Override
            public void updateBounds() {
                // 100x100 box centred on the owner's position
                left = (int) (owner.position.x - 50);
                right = (int) owner.position.x + 50;
                top = (int) owner.position.y - 50;
                bottom = (int) (owner.position.y + 50);
                updateRect(offsetX, offsetY);
            }
        };
    }

    @Override
    public void onPathEndReached() {
        // Control of the camera goes back to the player, but isActive stays true, so a later
        // update sets this entity as the target again.
        CameraController.setCameraTarget(ViewGameplay.getPlayer());
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch_v2, String key, float val) {
        if (key.equalsIgnoreCase("activate")) {
            if (val != 0) {
                // Snaps only on the inactive-to-active transition, so repeated activate events do
                // not reset the path.
                if (!isActive) {
                    snapToCamera();
                    isActive = true;
                }
            } else if (isActive) {
                isActive = false;
            }
        } else if (key.equalsIgnoreCase("posX")) {
            // posX and posY change only the start values, which take effect at the next
            // resetGameObject.
            startX = val;
        } else if(key.equalsIgnoreCase("posY")){
            // The switch value is negated here, so its Y axis runs opposite to this entity's.
            startY =  -1*val;
        }

        // These keys are matched case-sensitively, unlike the keys above.
        if(key.equals("velocityX"))
            velocity.x = val;
        if(key.equals("velocityY"))
            velocity.y = val;
        if(key.equals("velocityYLerp"))
            velocityYLerp = val;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.debugDraw) {
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x, position.y - point.y, 5f, 5f, 0, 0, 255, 255);
            Bitmap.drawStringColored(polygonSpriteBatch, "autoScroll: " + isActive, position.x - point.x, position.y - point.y, 255, 0, 0, 255);
            if (pathWay != null) pathWay.debugDraw(polygonSpriteBatch, point);
        }
    }

    @Override
    public void resetGameObject() {
        isActive = false;
        position.x = startX;
        position.y = startY;
        if (pathWay != null) pathWay.initForEntity(this, -1);
        // The timer is ended before snapToCamera() so that the method's position check sees a
        // timer that is not running.
        timer.end();
        snapToCamera();
    }

    @Override
    public void update() {
        collision.updateBounds();
        if (timer.isRunning()) {
            if (timer.tick()) {
                isActive = true;
                timer.stop();
            }
        }
        if (isActive) {
            CameraController.setCameraTarget(this);
            if (pathWay != null) {
                moveAlongPath();
            } else {
                // Without a path, movementSpeed is not applied: velocity (1,1) moves deltaTime
                // units on each axis per frame.
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }
        }

        // Old minus new, so the value is positive when the entity moves towards smaller
        // coordinates.
        deltaX = oldX - position.x;
        deltaY = oldY - position.y;


    }
}
