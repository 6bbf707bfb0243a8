/*
 * A screen that draws one background bitmap in the GUI pass and waits for a key release or a
 * pointer release. On the next updateView the flag is cleared and the view either pushes view 500
 * or, if returnView is set, assigns it straight to GameManager.currentView and clears it so it is
 * used only once. The remaining input and render hooks do nothing.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.debug.Debug;

/**
 * Static screen that shows one background. A key release or a touch release only requests exit; the switch
 * happens in updateView.
 */
public class HtmlSupportView extends GameView {

    /**
     * The view to go back to on exit; it is consumed and set to null on the first exit.
     */
    public GameView returnView;
    public boolean exitRequested;
    public Bitmap background;

    public HtmlSupportView() {
        Debug.log("htmlSupportView const. ");
        viewId = 530;
        // Loaded once here and released in deallocate, so renderGui must not run after deallocate.
        background= new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        // A swipe and a key press are ignored; only a key release flags an exit.
        exitRequested = true;
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void render(PolygonSpriteBatch s, float deltaTime) {

    }

    @Override
    public void render3D(ModelBatch s) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch s) {
        Bitmap.drawBitmap(s,background,0.0f,0.0f);
        Debug.log("paint htmlsupportview");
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
        // Unlike a key release, a touch release also plays the select sound.
        Game.playSelectSound();
        exitRequested = true;
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {
        // Expects background to be non-null, so deallocate must run only once for each
        // construction.
        background.dispose();
        background=null;
    }
    @Override
    public void updateView() {
        if (exitRequested) {
            exitRequested = false;
            // With no return view the game falls back to view 500 through Game.pushView; with one,
            // currentView is assigned directly and Game.pushView is not called.
            if (returnView == null) {
                Game.pushView(500);
            } else {
                GameManager.currentView = returnView;
                returnView = null;
            }
        }
    }

    @Override
    public void onCommand(int type, String command) {
    }

    @Override
    public void onActivityResult(int messageId, int intValue, String[] str2DArray) {
    }

    @Override
    public void onViewEvent(String viewEvent) {
    }

    @Override
    public void onAnalyticsEvent(String eventName) {
    }
}
