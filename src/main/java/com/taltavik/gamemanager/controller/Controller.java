/*
 * Base for input controllers. Each instance holds a listener that receives actions and a
 * TapToHoldConverter for the SHOOT action. The static mode and sub-mode fields are shared by all
 * controllers and keep the value from before the last change. Each tick goes through onTick, which
 * advances tap-to-hold before the subclass polls.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class Controller {

    public static int currentMode;
    public static int previousMode;

    public static int currentSubMode;
    public static int previousSubMode;

    public ControllerListener listener;

    public TapToHoldConverter tapToHold;
    public boolean isActive = false;
    /**
     * KeyboardController sets 1 and HybridController keeps the default 0.
     * ControllerManager.dispatchTouchDown switches to the dpad layout for any value other than 2.
     */
    public int type; // controller type, set by subclasses

    public Controller() {
        tapToHold = new TapToHoldConverter(this, AG2Action.SHOOT);
    }

    public static void init() {
    }

    /**
     * Rectangle of width w and height h centred on center, with inclusive edges. With h 10, w 20
     * and center (100, 50), x spans 90 to 110 and y spans 45 to 55, so (110, 55) is inside.
     */
    public static boolean isPointInRect(float h, float w, Point center, int x, int y) {
        float minY = center.y - h / 2;
        float maxY = center.y + h / 2;
        float minX = center.x - w / 2;
        float maxX = center.x + w / 2;

        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    public static void setSubMode(int subMode) {
        previousSubMode = currentSubMode;
        currentSubMode = subMode;
    }

    public static void onModeChanged(int mode) {
        setMode(mode);
    }

    /**
     * Setting the same mode twice leaves previousMode equal to currentMode.
     */
    public static void setMode(int mode) {
        previousMode = currentMode;
        currentMode = mode;
    }

    public void onAction(AG2Action action, String reason) {
    }

    public void setFlipped(boolean flipped) {
    }

    public void update() {
    }


    /*************************************************************************************
     *                            INHERITED
     *************************************************************************************/

    /** Updates the tap-to-hold state, then polls the controller. */
    public final void onTick() {
        tapToHold.update();
        onPoll();
    }

    /** Set the listener which will receive controller events **/
    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }


    /*************************************************************************************
     *                              ABSTRACTS
     *************************************************************************************/

    public abstract void keyPressed(int key);
    public abstract void keyReleased(int key);
    public abstract void paint(PolygonSpriteBatch batch);
    public abstract void onTouchDragged(int pointerId, int x, int y);
    public abstract void onTouchDown(int pointerId, int x, int y);
    public abstract void onTouchUp(int pointerId, int x, int y);
    public abstract void cancelInput();
    public abstract void resetLayout();
    public abstract void saveLayout();
    public abstract void onPoll();
    public abstract void deallocate();

}
