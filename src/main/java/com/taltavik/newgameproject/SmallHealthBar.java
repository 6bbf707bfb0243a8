/*
 * Draws a health bar for a parent entity and moves it with that entity. Each update eases
 * displayedHP toward parent.currentHP. When trackHPChanges is set, it also jumps flashAlpha to 255
 * whenever HP changes and fades it out after flashTimer fires. When a parent bone is set, the bar
 * snaps to that bone. paint stacks a background, a fill cropped to displayedHP / maxHP and an
 * outline, all at flashAlpha, and the alternate bitmap set adds an icon to the left. Bounds checks
 * and update culling are passed to the parent.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class SmallHealthBar extends GameObject {

    /**
     * trackHPChanges turns on updateDamageFlash. useAlternateBitmaps picks the bitmap set in
     * paint. orbitParent makes updateFromParent rotate the bar around the parent. inheritRotation
     * and inheritScale control what followParentBone copies from the bone.
     */
    public boolean trackHPChanges, useAlternateBitmaps, orbitParent, inheritRotation, inheritScale;
    /**
     * displayedHP is the eased value that paint draws. lastHP is the parent HP seen on the
     * previous flash update and is used to detect a change.
     */
    public float displayedHP, lastHP;
    public Timer flashTimer;
    /**
     * flashAlpha is the alpha for every bitmap drawn in paint. flashTargetAlpha is the value it
     * eases toward.
     */
    public int flashAlpha, flashTargetAlpha;

    protected SmallHealthBar() {
        super(0);
    }

    /**
     * Runs from update only when parentBone is set, and replaces the delta-based movement in
     * updateFromParent.
     */
    public final void followParentBone() {

        position.x = parentBone.getWorldX();
        position.y = parentBone.getWorldY();
        if (inheritRotation) {
            rotation = parentBone.getRotation();
        }
        // Scale is copied from the bone only when inheritScale is true, matching the
        // rotation check.
        if (inheritScale) {
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }


    }

    /**
     * Any difference from lastHP ends the timer and puts alpha and target at 255, so every hit
     * shows the bar fully. When tickBy reports the timer elapsed, the target drops to 0 and the
     * 0.1 lerp fades the bar out over the following updates.
     */
    public final void updateDamageFlash() {
        if (lastHP != parent.currentHP) {
            flashTimer.end();
            flashAlpha = 255;
            flashTargetAlpha = 255;
        }
        flashAlpha = (int) Utility.lerp(flashAlpha, flashTargetAlpha, 0.1f);
        if (flashTimer.tickBy(deltaTime)) {
            flashTargetAlpha = 0;
        }
        // Stored after the comparison so the next call only reacts to a new change.
        lastHP = parent.currentHP;
    }

    /**
     * The lerp factor is scaled by deltaTime, and it is doubled once the parent has no HP left.
     * This drains the bar faster, so paint's hide condition (displayedHP <= 0.1 with a dead
     * parent) is reached sooner.
     */
    public final void updateDisplayedHP() {
        float speed = 0;
        if (parent.currentHP <= 0) {
            speed = 0.1f;
        } else {
            speed = 0.05f;
        }
        displayedHP = Utility.lerp(displayedHP, parent.currentHP, speed * deltaTime);
    }

    /**
     * The bar reports the parent's bounds, so it is culled together with its owner.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return parent.areObjectBoundsInsideRect(r);
    }

    @Override
    public void _deallocateClass() {
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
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
    public boolean onCollision(GameObject gameObjectB) {
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void onExternalEvent(int externalEventType, Entity causer) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String stateName, String value) {

        //Switch event for visible
        {
            if (stateName.equalsIgnoreCase("visible")) {
                // Any value other than "true", compared case-insensitively, hides the bar.
                hide = !(value.equalsIgnoreCase("true"));
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {

        // && binds tighter than ||, so the last test is (displayedHP <= 0.1 and parent dead): a
        // bar that is still draining after death keeps drawing.
        if (parent == null || parent.hide || hide || displayedHP <= 0.1f && parent.currentHP <= 0) {
            return;
        }
        // Converts the world position to screen coordinates by subtracting the camera position.
        float x = position.x - cameraPosition.x;
        float y = position.y - cameraPosition.y;

        float angle = rotation;
        float scaleX = getScaleX(), scaleY = getScaleY();

        // Example: displayedHP 30 with maxHP 120 gives 0.25, so only the left quarter of the fill
        // bitmap is drawn.
        float ratio = displayedHP / parent.maxHP;

        {
            Bitmap bg = (useAlternateBitmaps ? BitmapCacher.healthBarFrame : BitmapCacher.smallBarBitmap);
            // Each bitmap is offset by half its size and pivots at its centre, so rotation and
            // scale act around the bar's position.
            Bitmap.drawRegion(polygonSpriteBatch, bg,
                    x - bg.getWidth() / 2, y - bg.getHeight() / 2,
                    -1, -1, -1, -1,
                    255, 255, 255, flashAlpha,
                    bg.getWidth() / 2, bg.getHeight() / 2, angle, scaleX, scaleY);
        }

        {

            Bitmap fill = (useAlternateBitmaps ? BitmapCacher.healthBarFill : BitmapCacher.smallFillBitmap);

            // The source region starts at 0,0 and only its width shrinks, so the fill keeps its
            // left edge and empties from the right.
            Bitmap.drawRegion(polygonSpriteBatch, fill,
                    x - fill.getWidth() / 2, y - fill.getHeight() / 2,
                    0, 0, fill.getWidth()*ratio, fill.getHeight(),
                    255, 255, 255, flashAlpha,
                    fill.getWidth() / 2, fill.getHeight() / 2, angle, scaleX, scaleY);
        }
        {

            // The outline is drawn after the fill so it stays on top of it.
            Bitmap frame = (useAlternateBitmaps ? BitmapCacher.healthBarHpFrame : BitmapCacher.smallBarOutlineBitmap);

            Bitmap.drawRegion(polygonSpriteBatch, frame,
                    x - frame.getWidth() / 2, y - frame.getHeight() / 2,
                    -1, -1, -1, -1,
                    255, 255, 255, flashAlpha,
                    frame.getWidth() / 2, frame.getHeight() / 2, angle, scaleX, scaleY);
        }

        {
            if (useAlternateBitmaps) {
                Bitmap icon = BitmapCacher.bossIconBitmap;
                // Example at scale 1 with a 200-wide HP frame and a 40-wide icon: x - 100 - 20 -
                // 20 = x - 140 is the icon's left edge. Its centre sits at x - 120, which touches
                // the frame's left edge at x - 100.
                Bitmap.drawRegion(polygonSpriteBatch, icon,
                        x - BitmapCacher.healthBarHpFrame.getWidth() * scaleX * .5f - BitmapCacher.bossIconBitmap.getWidth() * scaleX * .5f - icon.getWidth() / 2, y - icon.getHeight() / 2,
                        -1, -1, -1, -1,
                        255, 255, 255, flashAlpha,
                        icon.getWidth() / 2, icon.getHeight() / 2, angle, scaleX, scaleY);
            }
        }

        if (Debug.debugMode) {
            Bitmap.drawDotOffsetColored(polygonSpriteBatch, position.x, position.y, cameraPosition, ColorRGBA.GREEN);
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point offset) {
        super.paintDebug(polygonSpriteBatch, offset);
        Bitmap.drawDotColored(polygonSpriteBatch, position.x - offset.x, position.y - offset.y, ColorRGBA.GREEN);
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Updates follow the parent's culling, so the bar never updates while its owner is skipped.
     */
    @Override
    public boolean shouldUpdateObject(Rect r) {
        return parent.shouldUpdateObject(r);
    }

    /**
     * HP easing runs before the flash, and the flash compares against lastHP before the bone snap
     * moves the bar.
     */
    @Override
    public void update() {
        updateDisplayedHP();
        if (trackHPChanges) {
            updateDamageFlash();
        }
        if (parentBone != null) {
            followParentBone();
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {

        // With no translation and no rotation there is nothing to move, and children are not
        // updated either.
        if (dtheta == 0.0f && dy == 0.0f && dx == 0.0f) {
            return;
        }
        if (parentBone != null) {
            // Bone-attached bars are positioned only by followParentBone.
            return;
        }
        saveOldParameters();
        // The bar first moves by the parent's translation.
        float x = (position.x += dx);
        float y = (position.y += dy);
        // The translated point is rotated around the parent's position using the given sin and
        // cos. The difference is added back and the bar's own rotation grows by dtheta. Both
        // affine calls see the same point, because position already equals x,y here.
        if (orbitParent) {
            float x1 = Utility.affineX(parent.position.x, parent.position.y, x, y, sin, cos);
            float y1 = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
            float x2 = position.x;
            float y2 = position.y;
            rotation += dtheta;

            position.x += x1 - x2;
            position.y += y1 - y2;
        }
        // Map bounds are refreshed only when a map instance exists and gameObject is set.
        if (PolygonMap.getInstance() != null) {
            if (gameObject != null) {
                PolygonMap.getInstance().updateEntityBounds(this);
            }
        }

        updateChildren();
    }

    @Override
    public void updateObjectBounds() {

        // A fixed 200 by 200 box around the position, independent of bitmap size or scale.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }
}
