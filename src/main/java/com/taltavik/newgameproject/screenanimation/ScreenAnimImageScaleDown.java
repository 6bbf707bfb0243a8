/*
 * Shows a head image that shrinks toward the centre inside a frame of four filled rects, then
 * grows back out on request. onStart loads the image and enters state 0 at scale 7. State 0
 * subtracts scaleStep on each update until the scale is below 0.000001, and state 2 adds a growing
 * step until 6.5. After each step, onUpdate rebuilds the rects around the scaled image and records
 * the scale in static fields.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageScaleDown extends ScreenAnim {

    public Bitmap image;
    public float scale;
    public float rotateStep;
    public float rotation;
    public float imageX;
    public float imageY;
    public float pivotX;
    public float pivotY;
    public float scaleStep;
    public Rect topRect;
    public Rect bottomRect;
    public Rect leftRect;
    public Rect rightRect;
    public boolean deallocating;

    public static float savedAngle;
    public static float savedScale;

    public int alpha;

    @Override
    public void deallocate() {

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

        // A new bitmap is created on every start, and deallocate() disposes it.
        image = new Bitmap("Images/GUI/playerDieScreen/head.png");
        // setState(0) runs onStateChanged, which sets scale 7 and alpha 255 and plays the sound
        // before the rects are built.
        setState(0);

        // imageX and imageY still hold earlier values here, 0 on the first start. Each onUpdate
        // resets all four rects with set, so these bounds only matter for a draw before the first
        // update.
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
        // This class never assigns rotation, so the image is drawn at its starting angle.
        Bitmap.drawTransformed(pbatch, image, imageX, imageY, pivotX, pivotY, rotation, scale , scale);
    }

    @Override
    public void onStateChanged(int state) {

        // State 1 pins the scale near zero. onUpdate has no case for it, so the image holds there
        // until state 2 is set.
        if(state == 1)
            scale = 0.000001f;

        if(state == 0) {
            scale = 7f;
            alpha = 255;
            rotateStep = 2f;
            SoundManager.playSoundLooped(336, false);
        }
    }

    @Override
    public void onUpdate() {

        switch(getState())
        {
            case 0:
                scale = scale - scaleStep;
                if(scale < 0.000001f)
                    setState(1);
                break;
            case 2:
                 // If scaleStep is 0 when state 2 begins, the step grows by 0.01 per update and
                 // the scale passes 6.5 on the 37th update, at 6.66.
                 scale = scale + scaleStep;
                 scaleStep = scaleStep + 0.01f;

                 if(scale >= 6.5f)
                 {
                   setState(3);
                 }
                 break;
            default:
                break;
        }
        alpha = alpha > 255 ? 255 : alpha;

        float borderHeight = scale*image.getHeight();
        float borderWidth = scale*image.getWidth();

        imageX = GameManager.designWidth/2-image.getWidth()/2;
        imageY = GameManager.designHeight/2 - image.getHeight()/2;

        // The frame is built from the scaled box centred on the design area. It overlaps the box
        // by padding, a quarter of the scaled width and at least 20, so the opening is smaller
        // than the image box.
        float availableX = GameManager.designWidth/2-borderWidth/2;
        float availableY = GameManager.designHeight/2 - borderHeight/2;

        float padding = image.getWidth()*0.25f*scale;
        padding = padding < 20 ? 20 : padding;

        pivotX = image.getWidth()/2;
        pivotY = image.getHeight()/2;

        // cameraOffsetX trims each horizontal edge, and the rects overshoot the screen by about 10
        // units.
        topRect.set(-10 + GameManager.cameraOffsetX, -10, GameManager.designWidth + 20 - (GameManager.cameraOffsetX*2), availableY + padding);
        bottomRect.set(-10 + GameManager.cameraOffsetX, availableY + borderHeight - padding, GameManager.designWidth + 10 - (GameManager.cameraOffsetX*2), GameManager.designHeight -borderHeight-availableY+padding+10);
        leftRect.set((-10+ GameManager.cameraOffsetX), availableY-20, availableX+padding-GameManager.cameraOffsetX, borderHeight+20);
        rightRect.set(availableX+borderWidth-padding, availableY-20, GameManager.designWidth-borderWidth-availableX+padding+10- GameManager.cameraOffsetX, borderHeight+20);

        // These static fields are shared by every instance and hold the values from the most
        // recent update.
        savedAngle = rotation;
        savedScale = scale;
    }
}
