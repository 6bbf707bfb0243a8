/*
 * Slides two door halves in from above and below until they meet, holds them closed for a timer,
 * then slides them back out on request. onUpdate moves topY and bottomY 6 units per update,
 * clamped at their targets. onDraw passes each value through interpolate, so the drawn position
 * eases between the from and to values. State 0 closes and moves on to 1 by itself; state 2 opens
 * and ends in 3.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageDoor extends ScreenAnim {

    public Bitmap topImage;

    public Bitmap bottomImage;

    public float topY;

    public float bottomY;

    public float topFromY;

    public float topToY;

    public float bottomFromY;

    public float bottomToY;
    public Timer timer;
    public boolean deallocating;

    @Override
    public void deallocate()
    {
        // deallocating blocks re-entry and is cleared at the end, so a later call releases again
        // behind null checks. The shared cache fields in BitmapCacher are cleared too.
        if(deallocating)
            return;

        deallocating = true;

        if(topImage != null)
            topImage.dispose();
        topImage = null;
        BitmapCacher.doorTopBitmap = null;

        if(bottomImage != null)
            bottomImage.dispose();

        bottomImage = null;
        BitmapCacher.doorBottomBitmap = null;

        if(timer != null)
            timer.cancel();

        timer = null;

        super.deallocate();

        deallocating = false;
    }

    @Override
    public void releaseAssets() {
        bottomImage = null;
        topImage = null;
    }

    @Override
    public void onStart() {
        BitmapCacher.loadScreenDoors();
        topImage = BitmapCacher.doorTopBitmap;
        bottomImage = BitmapCacher.doorBottomBitmap;
        // setState(0) sets the closed start and target positions before the timer exists; that
        // path does not use the timer.
        setState(0);
        disposed = false;
        timer = new Timer(0.5f);
        timer.end();

    }

    @Override
    public void onDraw(PolygonSpriteBatch pbatch) {

        float interpolatedY = interpolate(topFromY , topToY , topY);
        Bitmap.drawBitmap(pbatch, topImage, GameManager.designWidth/2 - topImage.getWidth()/2, interpolatedY);

        interpolatedY = interpolate(bottomFromY , bottomToY , bottomY);
        Bitmap.drawBitmap(pbatch, bottomImage, GameManager.designWidth/2 - bottomImage.getWidth()/2, interpolatedY);

    }

    @Override
    public void onStateChanged(int state) {
        switch (state)
        {
            case 0:
                setClosedPositions();
                break;
            case 1:
                setOpenPositions();
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate()
    {
        switch (getState())
        {
            case 0:
                // The top half starts at minus the bottom image's height: for 300 it reaches 0
                // after 50 updates.
                topY = topY + 6;
                if(topY > topToY)
                    topY = topToY;

                bottomY = bottomY - 6;
                if(bottomY < bottomToY)
                    bottomY = bottomToY;

                // The timer is ticked only once both halves have reached their targets, so the
                // hold starts when the doors meet.
                if(topY == topToY && bottomY == bottomToY)
                {
                    if(timer.tick())
                        setState(1);
                }
                break;
            case 2:
                topY = topY - 6;
                if(topY < topToY)
                    topY = topToY;

                bottomY = bottomY + 6;
                if(bottomY > bottomToY)
                    bottomY = bottomToY;

                if(topY == topToY && bottomY == bottomToY)
                {
                    setState(3);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Orders the bounds so min is the smaller, then returns min plus smootherStep's result times
     * the range. If smootherStep gives 0.5, the result is the midpoint.
     */
    public final float interpolate(float from , float to , float t)
    {
        float min = from < to ? from : to;
        float max = min == from ? to : from;

        float range = max - min;

        t = Utility.smootherStep(min,max,t);

        return min + (t*range);
    }

    public final void setClosedPositions()
    {
        topFromY = -bottomImage.getHeight();
        topToY = 0;
        topY = topFromY;

        bottomFromY = GameManager.designHeight;
        bottomToY = GameManager.designHeight-bottomImage.getHeight();
        this.bottomY = bottomFromY;
    }

    /**
     * topY is left as it is: after state 0 it already sits at 0, the open start. The halves move
     * toward these targets only in state 2.
     */
    public final void setOpenPositions()
    {
        topFromY = 0;
        topToY = -topImage.getHeight();

        bottomFromY = GameManager.designHeight-topImage.getHeight();
        bottomToY = GameManager.designHeight;
    }
}
