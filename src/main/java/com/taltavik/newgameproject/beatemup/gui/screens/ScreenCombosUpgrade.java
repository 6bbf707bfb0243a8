/*
 * Declares a Screen subclass in which every lifecycle, pause, visibility, draw and pointer
 * callback does nothing. The protected constructor passes 0 and null to Screen. Because the
 * constructor is protected, only classes in this package or subclasses can create it.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;

public class ScreenCombosUpgrade extends Screen{
    protected ScreenCombosUpgrade(){
        super(0, null);
    }


    @Override
    public void update() {

    }

    @Override
    public void onViewEvent(String message) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] s) {

    }


    @Override
    public void onEnterView() {

    }

    @Override
    public void onExitView() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onPauseChanged(int reason) {

    }

    @Override
    public void onVisibilityChanged(int reason) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }
}
