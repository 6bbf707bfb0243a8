/*
 * Queues slow-motion draw requests and draws them in one place. Other entities reach it through
 * the static instance and add entries, and each paint renders every queued skeleton with its
 * optional text and then empties the queue. It always reports itself as updatable and visible, and
 * its draw order can be set through a switch event. drawInfos must be assigned before entries are
 * added or painted.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SlowMoDrawOrder extends Entity {
    public static SlowMoDrawOrder instance;

    public ArrayList drawInfos;

    public void addDrawInfo(SlowMoDrawInfo info) {
        drawInfos.add(info);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Each entry drawn moves the next one's text 50 pixels lower. Because entries are removed
        // while iterating, each one is drawn once, and anything added later waits for the next
        // paint.
        int yOffset = 0;
        Iterator i = drawInfos.iterator();
        while (i.hasNext()) {
            SlowMoDrawInfo info = (SlowMoDrawInfo) i.next();
            drawSlowMoInfo(spriteBatch, info.animation, cameraOffset, info.showText, info.text, yOffset);
            yOffset += 50;
            i.remove();
        }
    }

    @Override
    public void update() {

    }

    public void drawSlowMoInfo(PolygonSpriteBatch spriteBatch, Animation animation, Point cameraOffset, boolean drawInfo, String slowMoText, int yOffset) {
        SpineSkeleton.renderAtPoint(spriteBatch, (animation).spineSkeleton.skeleton, cameraOffset);

        if (drawInfo) {
            // The text position comes from the GameManager designWidth and designHeight values
            // scaled by 0.1 and 0.2, relative to the camera.
            Bitmap.drawString(spriteBatch, slowMoText, GameManager.designWidth * 0.1f -  cameraOffset.x, GameManager.designHeight * 0.2f- cameraOffset.y + yOffset);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 from, String key, float value) {
        switch (key) {
            case "drawOrder":
                // Draw order and depth are set to the same value.
                position.z = this.drawOrder = value;

                break;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRect) {
        return true;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 whichSwitch, String title, String content) {

    }
}
