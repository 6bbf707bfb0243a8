/*
 * Adapts a Screen to the GameView callbacks: render calls screen.paint and drawBackground calls
 * screen.paintGUI. Pointer, swipe, back key, command, activity result and lifecycle callbacks do
 * nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;

/**
 * Forwards view callbacks to screen: the key codes of keyPressed and keyReleased go to its own,
 * and updateView drives screen.update. screen must be set before any of these run.
 */
class ViewControllerTest extends GameView {
    public Screen screen;

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // playerId is dropped, so input from every player reaches the screen the same way.
        screen.keyPressed(keyCode);
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        screen.keyReleased(keyCode);
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float deltaTime) {
        // deltaTime is not passed on; the screen paints from its own state.
        screen.paint(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch2) {
        // GUI painting goes through drawBackground with the batch given there, separate from the
        // render batch.
        screen.paintGUI(spriteBatch2);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void updateView() {
        screen.update();
    }

    @Override
    public void onCommand(int eventId, String text) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void deallocate() {

    }
}
