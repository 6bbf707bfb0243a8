/*
 * Drives the game camera from cinematics and switch events. While manual control is on, each
 * update eases the CameraController rect toward this object's bounds and grows letterbox bars;
 * otherwise the bars shrink away. The bounds come from the map's bounds offsets, or, when the
 * object is attached to a skeleton bone, from the design size centred on the bone.
 * beginManualControl disables player input, saves and locks the camera rect and registers the
 * object as ViewGameplay.cameraObject. endManualControl or releaseManualControl unlock the rect
 * and re-enable input, and the top and bottom bars are drawn on the GUI layer.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * Camera changes go through the static CameraController and GameManager.camera, and
 * ViewGameplay.cameraObject records the instance that last began manual control.
 */
public class CameraObject extends GameObject {
    /*
     * Represents a tweenable camera
     * */
    public boolean isDeallocating = false;
    /**
     * Scratch rect, refilled from CameraController each update before the edges are eased.
     */
    public Rect cameraRect = new Rect();
    /**
     * Rect saved when manual control begins; endManualControl restores it, and
     * releaseManualControl overwrites it with the current rect.
     */
    public Rect savedCameraRect = new Rect();
    /**
     * Copy of the last rect this object pushed to CameraController.
     */
    public Rect boundsRect = new Rect();
    public boolean manualControl;
    /**
     * Starts as the map box and, under manual control, is overwritten each update with the eased
     * rect sent to the controller.
     */
    public Rect viewRect; //World rect
    /**
     * Bar opacity from 0 to 255; the letterbox methods ease it, but paintOnGUI forces it to 255.
     */
    public float blackBarAlpha = 0.0f;
    /**
     * Fraction used to ease the camera edges each update; "lerp" events change it, and the value
     * "default" restores defaultLerpSpeed.
     */
    public float lerpSpeed = 0.05f;
    public float defaultLerpSpeed = 0.05f;

    /**
     * Bar sizes as fractions of the design size; only the top and bottom bars are drawn in
     * paintOnGUI.
     */
    public float topBarAmount, bottomBarAmount, leftBarAmount, rightBarAmount;
    /**
     * Targets for the bar amounts, read from map attributes in the constructor.
     */
    public float letterBoxLeftLimit;
    public float letterBoxRightLimit;
    public float letterBoxTopLimit;
    public float letterBoxBottomLimit;
    public float letterBoxLerpSpeed;
    /**
     * Letterbox limits are read from map attributes as strings, with defaults of 0 for the sides
     * and 0.07 for top and bottom; a value that is not a number throws NumberFormatException.
     * Bounds are computed before viewRect is built, so viewRect starts as the map box.
     */
    public CameraObject(EntityMapInfo mapInfo) {
        super(9000, mapInfo);

        setScale(1, 1);
        updateBounds(this.entityMapInfo);
        viewRect = new Rect(left, top, right - left, bottom - top);

        letterBoxLeftLimit = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        letterBoxRightLimit = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTopLimit = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottomLimit = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        letterBoxLerpSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));

    }
    /**
     * With a parent bone, the box is centred on position: half of GameManager.designWidth each
     * side horizontally and half of GameManager.designHeight vertically, times scale. Without one,
     * the map bounds are offsets from position, e.g. x 100, bounds[0] -50, scale 1 gives left 50.
     */
    private void updateBounds(EntityMapInfo o) {
        float scaleX = getScaleX(), scaleY = getScaleY();

        if (parentBone != null) {
            left = position.x - scaleX * (GameManager.designWidth / 2);
            right = position.x + scaleX * (GameManager.designWidth / 2);
            top = position.y - scaleY * (GameManager.designHeight / 2);
            bottom = position.y + scaleY * (GameManager.designHeight / 2);
        } else {
            left = position.x + o.bounds[0] * scaleX;
            right = position.x + o.bounds[2] * scaleX;
            top = position.y + o.bounds[1] * scaleY;
            bottom = position.y + o.bounds[3] * scaleY;
        }
    }
    /**
     * Eases every bar and the alpha toward zero, the alpha at 1.5 times the bar speed. Once all
     * four bars are at 0.01 or less, it clears ViewGameplay.cameraObject only if that slot still
     * holds this object's UID, so a camera that took over stays registered.
     */
    public final void clearLetterBox() {
        leftBarAmount = Utility.lerp(leftBarAmount, 0, letterBoxLerpSpeed);
        rightBarAmount = Utility.lerp(rightBarAmount, 0, letterBoxLerpSpeed);
        topBarAmount = Utility.lerp(topBarAmount, 0, letterBoxLerpSpeed);
        bottomBarAmount = Utility.lerp(bottomBarAmount, 0, letterBoxLerpSpeed);
        blackBarAlpha = Utility.lerp(blackBarAlpha, 0, letterBoxLerpSpeed * 1.5f);

        if (leftBarAmount <= 0.01f && rightBarAmount <= 0.01f &&
                topBarAmount <= 0.01f && bottomBarAmount <= 0.01f) {
            if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.getUID() == UID) {
                ViewGameplay.cameraObject = null;
            }
        }
    }

    /**
     * Eases each bar toward its limit and the alpha toward 255; runs on every update while manual
     * control is on.
     */
    public final void lerpToLetterBox() {
        leftBarAmount = Utility.lerp(leftBarAmount, letterBoxLeftLimit, letterBoxLerpSpeed);
        rightBarAmount = Utility.lerp(rightBarAmount, letterBoxRightLimit, letterBoxLerpSpeed);
        bottomBarAmount = Utility.lerp(bottomBarAmount, letterBoxBottomLimit, letterBoxLerpSpeed);
        topBarAmount = Utility.lerp(topBarAmount, letterBoxTopLimit, letterBoxLerpSpeed);
        blackBarAlpha = Utility.lerp(blackBarAlpha, 255, letterBoxLerpSpeed * 1.5f);
    }
    /**
     * Only disables player input; beginManualControl builds on it.
     */
    public final void prepareManualControl() {
        ViewGameplay.playerQuery.disableInput();
    }

    /**
     * Restores the rect saved at beginManualControl, so the camera returns to where it was before
     * control began, then unlocks it, ends the screen shutter and re-enables input.
     * ViewGameplay.cameraObject stays set until clearLetterBox has shrunk the bars.
     */
    public final void endManualControl() {
        manualControl = false;
        CameraController.setCameraRect(savedCameraRect);
        CameraController.setRectLocked(false);
        GameManager.endScreenShutter();
        ViewGameplay.playerQuery.enableInput();
    }

    /**
     * The rect is saved before it is locked and before manualControl lets update move the camera,
     * so endManualControl has the pre-control rect to return to.
     */
    public final void beginManualControl() {
        prepareManualControl();
        CameraController.copyCurrentRectTo(savedCameraRect);
        CameraController.setRectLocked(true);
        ViewGameplay.cameraObject = this;
        manualControl = true;
    }

    /**
     * Unlike endManualControl, this keeps the camera where it is now. The current rect is saved,
     * the current camera node is snapped to it, and the same rect is set before unlocking, so
     * control passes back without a jump.
     */
    public final void releaseManualControl() {
        manualControl = false;
        CameraController.copyCurrentRectTo(savedCameraRect);
        CamNode cam = CameraController.getCurrentNode();
        if (cam != null) cam.snapTo(savedCameraRect);
        CameraController.setCameraRect(savedCameraRect);
        CameraController.setRectLocked(false);
        GameManager.endScreenShutter();
        ViewGameplay.playerQuery.enableInput();
    }

    @Override
    public void animationEvent(int eventId, float value, String name) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraFocusPoint) {

    }

    /**
     * Draws the bounds as yellow lines in screen space, found by subtracting the focus point, and
     * viewRect in red.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraFocusPoint) {
        int lineWidth = 3;
        Bitmap.drawLine(g, left - cameraFocusPoint.x, top - cameraFocusPoint.y, left - cameraFocusPoint.x, bottom - cameraFocusPoint.y, lineWidth, 255, 255, 0, 255); //left

        Bitmap.drawLine(g, left - cameraFocusPoint.x, top - cameraFocusPoint.y, right - cameraFocusPoint.x, top - cameraFocusPoint.y, lineWidth, 255, 255, 0, 255); //top

        Bitmap.drawLine(g, left - cameraFocusPoint.x, bottom - cameraFocusPoint.y, right - cameraFocusPoint.x, bottom - cameraFocusPoint.y, lineWidth, 255, 255, 0, 255); //bottom

        Bitmap.drawLine(g, right - cameraFocusPoint.x, bottom - cameraFocusPoint.y, right - cameraFocusPoint.x, top - cameraFocusPoint.y, lineWidth, 255, 255, 0, 255); //right


        //Cam Rect debug draw
        viewRect.paintDebug(g, "CameraObject ", cameraFocusPoint, 255, 0, 0, 255, 6.0f);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
        // The bars overhang the design area by the absolute horizontal camera offset plus 100 on
        // each side; an offset of -40 gives a margin of 140, so each bar is designWidth + 280
        // wide.
        float margin = Math.abs(GameManager.cameraOffsetX) + 100;
        float barHeight = 0;

        // The alpha is set to fully opaque on every paint, so the bars change only in size here.
        blackBarAlpha = 255;
        // Top bar height is GameManager.designHeight times topBarAmount, plus the margin above the
        // top.
        barHeight = topBarAmount;

        //Top Bar
        Bitmap.fillRect(g, -margin, -margin, GameManager.designWidth + 2 * margin, margin + GameManager.designHeight * barHeight, new ColorRGBA(0, 0, 0, (int) blackBarAlpha));

        //Bottom Bar
        barHeight = bottomBarAmount;
        // The bottom bar starts at designHeight * (1 - bottomBarAmount) and runs past the bottom by
        // the margin.
        Bitmap.fillRect(g, -margin, GameManager.designHeight - barHeight * GameManager.designHeight, GameManager.designWidth + 2 * margin, barHeight * GameManager.designHeight + margin, new ColorRGBA(0, 0, 0, (int) blackBarAlpha));
    }

    /**
     * While registered as ViewGameplay.cameraObject, the object updates whatever the culling rect,
     * so the bars keep shrinking after manual control ends until clearLetterBox unregisters it.
     */
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.UID == UID) {
            return true;
        }
        return super.shouldUpdateObject(cameraRect);
    }

    /**
     * Skipped while a cinematic plays, when updateAfterCinematicTimeLineUpdate does the camera
     * work. When attached to a bone, the bone's world position, scale and rotation are copied
     * first, so updateBounds centres the box on the bone.
     */
    @Override
    public void update() {
        if (isCinematicPlaying) return;
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            rotation = parentBone.getRotation();
        }

        updateBounds(this.entityMapInfo);

        // The camera rect is eased toward the bounds rather than set to them, so the camera glides
        // at lerpSpeed.
        if (CameraController.isInitialized() && manualControl) {
            GameManager.camera.setRotation(rotation); // the camera ends up turned by -rotation
            CameraController.copyCurrentRectTo(cameraRect);
            // Each edge is eased separately and then turned back into x, y, width and height, so
            // the size changes along with the position.
            float cLeft = cameraRect.left, cRight = cameraRect.right, cTop = cameraRect.top, cBot = cameraRect.bottom;
            cLeft = Utility.lerp(cLeft, left, lerpSpeed);
            cRight = Utility.lerp(cRight, right, lerpSpeed);
            cTop = Utility.lerp(cTop, top, lerpSpeed);
            cBot = Utility.lerp(cBot, bottom, lerpSpeed);

            viewRect.setX(cLeft);
            viewRect.setY(cTop);
            viewRect.setWidth(cRight - cLeft);
            viewRect.setHeight(cBot - cTop);
            CameraController.setCameraRect(viewRect);

            boundsRect.copyFrom(viewRect);

            lerpToLetterBox();
        } else {
            clearLetterBox();
        }

    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * isDeallocating stops re-entrant calls made while super._deallocateClass runs from repeating
     * the teardown.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (viewRect != null) viewRect.deallocate();
        viewRect = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject sourceObj) {
        return false;
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    /**
     * Clearing the bone makes updateBounds fall back to the map bounds offsets.
     */
    @Override
    public void breakFromParent() {
        super.breakFromParent();
        parentBone = null;
    }

    /**
     * When a bone drives the object, update copies the position from the bone, so the parent's
     * translation is zeroed here to keep it from being applied twice; rotation deltas still pass
     * through.
     */
    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        if (parentBone != null) {
            dx = 0;
            dy = 0;
        }
        super.updateFromParent(dx, dy, dtheta, sin, cos);
    }

    /**
     * Names are matched with contains, and the first branch whose text appears wins; value[1]
     * holds the lerp speed or "default".
     */
    @Override
    public void onCinematicEvent(String eventName, String[] value, Cinematic cnm) {
        if (eventName.contains("manualControlOn")) {
            beginManualControl();
        } else if (eventName.contains("manualControlOff")) {
            endManualControl();
        } else if (eventName.contains("manualControlRelease")) {
            releaseManualControl();
        } else if (eventName.contains("lerp")) {
            if (value[1].equalsIgnoreCase("default"))
                lerpSpeed = defaultLerpSpeed;
            else
                lerpSpeed = Float.parseFloat(value[1]);
        }
    }

    /**
     * Does the camera easing after the cinematic timeline moves this object, in place of update,
     * which returns early during cinematics; the bone transform is not copied here.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateBounds(this.entityMapInfo);
        if (CameraController.isInitialized() && manualControl) {
            GameManager.camera.setRotation(rotation); // the camera ends up turned by -rotation
            CameraController.copyCurrentRectTo(cameraRect);
            float cLeft = cameraRect.left, cRight = cameraRect.right, cTop = cameraRect.top, cBot = cameraRect.bottom;
            cLeft = Utility.lerp(cLeft, left, lerpSpeed);
            cRight = Utility.lerp(cRight, right, lerpSpeed);
            cTop = Utility.lerp(cTop, top, lerpSpeed);
            cBot = Utility.lerp(cBot, bottom, lerpSpeed);

            viewRect.setX(cLeft);
            viewRect.setY(cTop);
            viewRect.setWidth(cRight - cLeft);
            viewRect.setHeight(cBot - cTop);
            CameraController.setCameraRect(viewRect);

            boundsRect.copyFrom(viewRect);

            lerpToLetterBox();
        } else {
            clearLetterBox();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    /**
     * Resets the scale to 1 and recomputes the bounds once every map object exists.
     */
    @Override
    public void onCreatedAllObjects() {
        setScale(1, 1);
        updateBounds(this.entityMapInfo);
    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {

    }

    @Override
    public void updateObjectBounds() {
        updateBounds(this.entityMapInfo);

    }

    /**
     * Matches names the same way as the cinematic handler, but takes the value directly.
     * setParentBone looks up the named bone in the parent's skeleton.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, String value) {
        if (eventName.contains("manualControlOn")) {
            beginManualControl();
        } else if (eventName.contains("manualControlOff")) {
            endManualControl();
        } else if (eventName.contains("manualControlRelease")) {
            releaseManualControl();
        } else if (eventName.contains("lerp")) {
            if (value.equalsIgnoreCase("default"))
                lerpSpeed = defaultLerpSpeed;
            else
                lerpSpeed = Float.parseFloat(value);
        } else if (eventName.equals("setParentBone")) {
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(value);
        }
    }

    /**
     * Numeric variant: a lerp event sets the speed to the value directly, with no "default"
     * option, and no bone can be set.
     */
    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float value) {
        if (eventName.contains("manualControlOn")) {
            beginManualControl();
        } else if (eventName.contains("manualControlOff")) {
            endManualControl();
        } else if (eventName.contains("manualControlRelease")) {
            releaseManualControl();
        } else if (eventName.contains("lerp")) {
            lerpSpeed = value;
        }
    }
}
