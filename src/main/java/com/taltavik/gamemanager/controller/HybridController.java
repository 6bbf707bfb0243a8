/*
 * Controller whose overrides all do nothing, so only the inherited listener and tap-to-hold
 * converter are active. Its type stays 0, so while input is enabled,
 * ControllerManager.dispatchTouchDown replaces it with the dpad layout on the first touch.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HybridController extends Controller {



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
