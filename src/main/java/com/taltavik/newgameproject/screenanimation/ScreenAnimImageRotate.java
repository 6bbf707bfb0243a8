/*
 * Shows a head image that spins and shrinks toward the screen centre while four filled rects frame
 * it, then grows and spins back out on request. onUpdate advances rotation and scale for states 0
 * and 2, then recomputes the image position, the pivot and all four rects from the current scale.
 * Rotation and scale are copied into static fields on every update, and entering state 1 restores
 * rotation from savedAngle.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {

    public boolean deallocating = false;
    /**
     * Loaded when the object is created, not in onStart, so calling deallocate() and then restarting
     * would leave image null.
     */
    public Bitmap image = new Bitmap("Images/GUI/playerDieScreen/head.png");
    public float baseScale = 1;
    public float scaleStep;
    public float rotateStep;
    public float rotation;
    public float scale;
    public float imageX;
    public float imageY;
    public float pivotX;
    public float pivotY;
    public float fadeSpeed;
    public int alpha;

    public Rect topRect;
    public Rect bottomRect;
    public Rect leftRect;
    public Rect rightRect;

    public static float savedAngle;
    public static float savedScale;

    public ScreenAnimImageRotate()
    {
        // super.start runs onStart, which needs image already loaded by its field initialiser and
        // builds the four rects.
        super.start();
        scaleStep = 0.032f*baseScale;
        rotateStep = 2.8f*baseScale;
        rotation = 0;
        scale = 0;
        state = 0;
    }

    @Override
    public void deallocate() {

        // deallocating guards only against re-entry and is reset at the end, so later calls release
        // again, with null checks.
        if(deallocating)
            return;
        else
            deallocating = true;

        if(image != null)
            image.dispose();
        image = null;

        if(topRect != null)
            topRect.deallocate();
        topRect = null;

        if(bottomRect != null)
            bottomRect.deallocate();

        bottomRect = null;

        if(leftRect != null)
            leftRect.deallocate();
        leftRect = null;

        if(rightRect != null)
            rightRect.deallocate();

        rightRect = null;
        super.deallocate();

        deallocating = false;
    }

    @Override
    public void releaseAssets() {
        image = null;
        Debug.log("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void onStart() {
        scaleStep = 0.032f*baseScale;
        rotateStep = 2.8f*baseScale;
        rotation = 0;
        scale = 0;

        // With scale just set to 0, both border sizes are 0, and imageX and imageY still hold
        // earlier values, 0 on the first start. Each onUpdate overwrites all four rects through
        // set anyway.
        float borderHeight = scale*image.getHeight();
        float borderWidth = scale*image.getWidth();

        this.topRect = new Rect(-10,-10,GameManager.designWidth+20, imageY +10);
        this.bottomRect = new Rect(-10,imageY+borderHeight-20,GameManager.designWidth+10, GameManager.designHeight -borderHeight-imageY+10);
        this.leftRect = new Rect(-10,imageY-20,imageX+10, borderHeight+10);
        this.rightRect = new Rect(imageX+borderWidth-20,imageY-20,GameManager.designWidth-borderWidth-imageX+10, borderHeight+10);
        disposed = false;
    }

    @Override
    public void onDraw(PolygonSpriteBatch pbatch) {
        Bitmap.drawPixel(pbatch, topRect.getX(), topRect.getY(), topRect.getWidth(), topRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(pbatch, bottomRect.getX(), bottomRect.getY(), bottomRect.getWidth(), bottomRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(pbatch, leftRect.getX(), leftRect.getY(), leftRect.getWidth(), leftRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawPixel(pbatch, rightRect.getX(), rightRect.getY(), rightRect.getWidth(), rightRect.getHeight(), 0, 0, 0, alpha);
        Bitmap.drawTransformed(pbatch, image, imageX, imageY, pivotX, pivotY, rotation, scale , scale);
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 pins the image at a near-zero scale with the last recorded angle. onUpdate has
        // no case for it, so it holds until state 2 is set.
        if(state == 1){
            scale = 0.000001f;
            rotation = savedAngle;
        }

        if(state == 0){
            SoundManager.playSoundLooped(336, false);
            rotation = 0;
            scale = 5f;
            alpha = 255;
            fadeSpeed = 2f;
        }

    }

    @Override
    public void onUpdate()
    {
        switch (getState())
        {
            case 0:
                // Example: from scale 5 with step 0.032, the scale is 0.008 after 156 updates and
                // drops below 0.000001 on the 157th, which enters state 1.
                rotation = rotation + rotateStep;
                scale = scale - (scaleStep);
                if(scale < 0.000001f)
                    setState(1);
                break;
            case 2:
                rotation = rotation - rotateStep;
                // scaleStep grows by 0.003 per update and is reset only by onStart. From a
                // near-zero scale with step 0.032, the scale reaches 6.612 on the 57th update and
                // enters state 3.
                scale = scale + scaleStep;
                scaleStep = scaleStep + 0.003f;

                if(scale >= 6.5f)
                    setState(3);
                break;
            default:
                break;
        }

        alpha = alpha > 255 ? 255 : alpha;

        float borderHeight = scale*image.getHeight();
        float borderWidth = scale*image.getWidth();

        imageX = GameManager.designWidth/2-image.getWidth()/2;
        imageY = GameManager.designHeight /2- image.getHeight()/2;

        // availableX and availableY are the top-left corner of the scaled image's box, centred on
        // the design area.
        float availableX = GameManager.designWidth/2-borderWidth/2;
        float availableY = GameManager.designHeight /2- borderHeight/2;

        // The rects overlap the image box by a quarter of its scaled width, at least 20. Width 200
        // at scale 1 gives 50; at scale 0.05 the 2.5 is raised to 20.
        float padding = image.getWidth()*0.25f*scale;
        padding = padding < 20 ? 20 : padding;

        pivotX = image.getWidth()/2;
        pivotY = image.getHeight()/2;

        // Horizontal extents are shifted and shrunk by cameraOffsetX on each side, and the rects
        // overshoot the screen edges by about 10 units.
        topRect.set(-10 + GameManager.cameraOffsetX, -10, GameManager.designWidth + 20 - (GameManager.cameraOffsetX*2), availableY + padding);
        bottomRect.set(-10 + GameManager.cameraOffsetX, availableY + borderHeight - padding, GameManager.designWidth + 10 - (GameManager.cameraOffsetX*2), GameManager.designHeight -borderHeight-availableY+padding+10);
        leftRect.set((-10+ GameManager.cameraOffsetX), availableY-20, availableX+padding-GameManager.cameraOffsetX, borderHeight+20);
        rightRect.set(availableX+borderWidth-padding, availableY-20, GameManager.designWidth-borderWidth-availableX+padding+10- GameManager.cameraOffsetX, borderHeight+20);

        savedAngle = rotation;
        savedScale = scale;
    }

    public static void noOp(){
    }
}
