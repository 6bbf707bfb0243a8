/*
 * Hosts a TileMapIsoMetric: render paints it, updateView updates it, and pointer presses go to its
 * handleTouch. The arrow keys set four static pan flags while held, and this class only sets and
 * clears them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.ButtonSelector;

public class ViewIsoMetricTileMap extends GameView {

    /**
     * Never created here, so it must be assigned before render, updateView or pointerPressed run.
     */
    public TileMapIsoMetric tileMap;


    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    /**
     * Static, so the pan state belongs to the class and is shared across instances.
     */
    public static boolean panRightPressed;
    public static boolean panLeftPressed;
    public static boolean panUpPressed;
    public static boolean panDownPressed;

    /**
     * Horizontal and vertical keys are checked separately, so pressing right and then up leaves
     * both flags true.
     */
    @Override
    public void keyPressed(int keyCode, int playerId) {
        if (keyCode == ButtonSelector.KEY_RIGHT) {
            panRightPressed = true;
        } else if (keyCode == ButtonSelector.KEY_LEFT) {
            panLeftPressed = true;
        }
        if (keyCode == ButtonSelector.KEY_UP) {
            panUpPressed = true;
        } else if (keyCode == ButtonSelector.KEY_DOWN) {
            panDownPressed = true;
        }
    }

    /**
     * Clears the same flags set on key press. Nothing else resets them.
     */
    @Override
    public void keyReleased(int keyCode, int playerId) {
        if (keyCode == ButtonSelector.KEY_RIGHT) {
            panRightPressed = false;
        } else if (keyCode == ButtonSelector.KEY_LEFT) {
            panLeftPressed = false;
        }
        if (keyCode == ButtonSelector.KEY_UP) {
            panUpPressed = false;
        } else if (keyCode == ButtonSelector.KEY_DOWN) {
            panDownPressed = false;
        }
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float a) {
        // Only render draws the map; drawBackground draws nothing.
        tileMap.paint(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }


    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void pause() {


    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Only x and y reach the tile map; pointerId is dropped.
        tileMap.handleTouch(x, y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateView() {
        // The map is updated in updateView; tileMap must be set before the first call.
        tileMap.update();
    }

    @Override
    public void onCommand(int command, String params) {

    }

    @Override
    public void onActivityResult(int eventType, int id, String[] parameters) {

    }

}
