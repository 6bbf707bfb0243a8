/*
 * Drops a fruit image from above the screen to its centre, holds it there, then on request drops
 * it out past the bottom. setStateWithParam delays the switch to a target state until the timer
 * reports done, and while the timer runs the image does not move.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class ScreenAnimFruits extends ScreenAnim {

    public Timer timer;
    public Bitmap image;
    public Point position;
    public float duration = 1.5f;
    public int targetState;

    /**
     * super.start runs onStart, which builds the timer and position. State is then assigned
     * directly, so onStateChanged and its sound do not run here.
     */
    public ScreenAnimFruits()
    {
        super.start();
        state = 0;
    }

    @Override
    public void releaseAssets() {
        image = null;
    }

    @Override
    public void onStart() {
        timer = new Timer(duration);
        BitmapCacher.loadFruitAnim();
        image = BitmapCacher.fruitAnimBitmap;
        // The centre starts half an image above y 0; y grows downward as later updates add 15.
        position = new Point(GameManager.designWidth/2, -image.getHeight()/2);
        disposed = false;
    }

    @Override
    public void onDraw(PolygonSpriteBatch pbatch) {
        Bitmap.drawBitmap(pbatch, image, position.x - image.getWidth()/2, position.y - image.getHeight()/2);
    }

    @Override
    public void setState(int state)
    {
        super.setState(state);
    }

    @Override
    public void setStateWithParam(int state , int param)
    {
        // The switch is deferred: onUpdate applies targetState and calls onStateChanged once
        // timer.tick returns true.
        timer.setElapsedFrames(param);
        timer.end();
        this.targetState = state;
    }

    @Override
    public void onStateChanged(int state) {

        switch (state)
        {
            case 0:
                SoundManager.playSoundLooped(336, false);
                break;
            // Entering state 3 puts the image back above the screen, ready for another drop from
            // state 0.
            case 3:
                this.position.x = GameManager.designWidth/2;
                this.position.y = -image.getHeight()/2;
            default:
                break;
        }
    }

    @Override
    public void onUpdate() {

        if(timer.tick())
        {
            timer.stop();
            state = targetState;
            onStateChanged(state);
        }

        if(timer.isRunning())
            return;

        switch (getState())
        {
            case 0:
                // Example: with image height 200 and designHeight 720, the centre starts at -100
                // and passes 360 after 31 updates, at 365.
                this.position.y = this.position.y+ 15;
                // State 0 ends once the centre passes half of designHeight; state 2 ends once the
                // image is fully below designHeight.
                if( this.position.y > GameManager.designHeight/2)
                    setState(1);
                break;
            case 2:
                this.position.y = this.position.y + 15;
                if(this.position.y > GameManager.designHeight + image.getHeight()/2)
                    setState(3);
                break;
            default:
                break;
        }
    }
}
