/*
 * A game object that shows a line of text on screen while active and marks itself for removal when
 * its timer reports done. Switch events drive it: "setText" sets the text, "activate" turns it on
 * or off, and "textTime" adjusts the timer. While active, update ticks the timer and paint draws
 * the text; while inactive, both return at once.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
    public String text;
    public boolean isActive;
    public Timer timer;
    public boolean isDeallocating = false;

    protected HelpText() {
        super(0);
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if the superclass teardown calls back into this method, the
        // nested call returns instead of cancelling the timer and running the teardown a second
        // time.
        if (isDeallocating)
            return;
        isDeallocating = true;

        if (timer != null)
            timer.cancel();
        timer = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean onCollision(GameObject entity) {
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String event, float value) {
        if (event.equalsIgnoreCase("activate"))
        {
            // Only a value of exactly 1 activates. Any other value, such as 0 or 0.5, deactivates.
            isActive = value ==1 ? true:false ;
            if ( isActive )
            {
				ViewGameplay.showScreen(ViewGameplay.spareScreenX);
            }
        }
        if (event.equalsIgnoreCase("textTime"))
        {
            // timer must be non-null here. The new duration is applied first, then end() is called
            // on the same timer.
            timer.resetDuration(value);
            timer.end();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 source, String event, String value) {
        if (event.equalsIgnoreCase("setText")) {
            text = value;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

            if (!isActive) return;
            // The text is drawn at three times scale, 20 units above position.y, in
            // camera-relative coordinates.
            Bitmap.drawStringScaled(spriteBatch, text, position.x - cameraOffset.x, position.y + 20 - cameraOffset.y, 3f);

    }

    @Override
    public void update() {

            if (!isActive) return;
            // timer must be set before the object is activated, or this throws
            // NullPointerException. Once tick() returns true, the object is marked for removal.
            if (timer.tick())
            {
                setRemove(true);
            }

    }


    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }
}
