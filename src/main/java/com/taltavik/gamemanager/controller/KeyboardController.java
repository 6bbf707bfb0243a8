/*
 * Controller of type 1 that ignores keys, touches and polling. ControllerManager creates it when
 * setListener finds no controller for a key, and in resetToKeyboard. Because its type is not 2, a
 * touch while input is enabled replaces it with the dpad layout.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;

/**
 * Type 1; only cancelInput does anything, turning it into a listener cancel.
 */
public class KeyboardController extends Controller {

    /**
     * With designWidth 1000 and designHeight 600, leftButton is (318, 660) and rightButton is
     * (718, 660). The 1.1 factor places both beyond designHeight.
     */
    public final Point leftButton;
    public final Point rightButton;

    public KeyboardController() {
        type = 1;
        // Button positions are fractions of GameManager.designWidth and designHeight, read once
        // when constructed.
        leftButton = new Point(((float) GameManager.designWidth * 0.318f), ((float) GameManager.designHeight * 1.1f));
        rightButton = new Point(((float) GameManager.designWidth * 0.718f), ((float) GameManager.designHeight * 1.1f));
    }

    @Override
    public void keyPressed(int key) {
    }

    @Override
    public void keyReleased(int key) {
    }

    @Override
    public void paint(PolygonSpriteBatch batch) {
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {
    }

    @Override
    public void cancelInput() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void resetLayout() {

    }

    @Override
    public void saveLayout() {

    }

    @Override
    public void onPoll() {

    }

    @Override
    public void deallocate() {

    }
}
