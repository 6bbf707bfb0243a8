/*
 * A screen whose every callback is empty, so showing it draws nothing and no key or pointer input
 * has any effect.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Screen;

public class ScreenWeaponUpgrades extends Screen {
    @Override
    public void update() {

    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbSpriteBatchObj) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbSpriteBatchObj) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, String[] s) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Protected, so only subclasses and code in this package can create it; it hands Screen id 0
     * and a null view.
     */
    protected ScreenWeaponUpgrades() {
        super(0, null);
    }
}
