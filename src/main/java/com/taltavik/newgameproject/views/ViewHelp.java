/*
 * Wraps a ViewGameplay so the help screen plays like a level. The constructor picks level 0,
 * builds the gameplay view, makes this view current and only then loads the map. Every frame,
 * input and dialog callback is then forwarded to the wrapped view. Swipes and pause are ignored,
 * onDispose frees nothing, and deallocate frees the gameplay view.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

/**
 * Help view (504): the player tries the controls on the help map. A gameplay view is built with its
 * assets loaded at once; with this view current, ViewGameplay.loadLevelMap then loads the help map
 * in place of the level's. Drawing, updates and input go to that gameplay view; back returns to
 * level select.
 */
public class ViewHelp extends GameView {
    public ViewGameplay gameplay;

    public ViewHelp() {
        super("ViewHelp");
        LevelInfo.selectLevelById(0);
        gameplay = new ViewGameplay(true);
        // The order matters: this must happen before loadLevelMap, or the level's own map would be
        // loaded instead of the help map.
        GameManager.currentView = this;
        viewId = 504;
        ViewGameplay.loadLevelMap();
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        gameplay.keyPressed(keyCode, playerId);
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        gameplay.keyReleased(keyCode, playerId);
    }

    @Override
    public void onBackKey() {
        // Back is not forwarded, so it always goes to 505, whatever the gameplay view would do
        // with the key.
        Game.pushView(505);
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
        gameplay.render(batch, alpha);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
        gameplay.render3D(modelBatch);
    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        gameplay.renderGui(batch);
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        gameplay.pointerDragged(pointer, x, y);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        gameplay.pointerPressed(pointer, x, y);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        gameplay.pointerReleased(pointer, x, y);
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {
        // This view holds nothing else to free.
        gameplay.deallocate();
    }

    @Override
    public void updateView() {
        gameplay.updateView();
    }

    @Override
    public void onCommand(int id, String name) {
        gameplay.onCommand(id, name);
    }

    @Override
    public void onActivityResult(int customId, int buttonPressed, String[] params) {
        // Dialog answers are forwarded, so dialogs opened by the gameplay view during help still
        // get their results.
        gameplay.onActivityResult(customId, buttonPressed, params);
    }
}
