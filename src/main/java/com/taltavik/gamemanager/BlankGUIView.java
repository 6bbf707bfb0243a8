/*
 * A GUI sub-view that ignores all input and draws nothing, kept as a lazily created singleton with
 * view id 4. Its only behavior is attaching itself to the current game view's sub-views, and only
 * when no sub-view with the same id is already there, so repeated attachToGameView calls add it
 * once.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.ArrayList;

public class BlankGUIView extends GuiSubGameView{
    /**
     * Set only by getInstance on its first call; instances built directly with the constructor are
     * not stored here.
     */
    public static BlankGUIView instance;

    public BlankGUIView(int viewId)
    {
        this.viewId=viewId;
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
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch modelbatch) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void onCommand(int eventId, String text) {

    }

    public static BlankGUIView getInstance() {
        if (instance == null)
        {
            // The singleton always uses view id 4, which isInGameViews matches against.
            instance = new BlankGUIView(4);
        }

        return instance;
    }

    @Override
    public boolean handleKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keycode) {
        return false;
    }

    @Override
    public void handleMouseMove(int screenX, int screenY) {

    }

    @Override
    public boolean handleTouchDown(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean handleTouchUp(int x, int y, int pointer) {
        return false;
    }
    public boolean isInGameViews()
    {
        GameView currentView = GameManager.currentView;
        // With no current view this reports true, which keeps attachToGameView from calling
        // addSubView on a null view.
        if(currentView == null)
            return true;
        ArrayList<GuiSubGameView>gameViews = currentView.getSubViews();
        for (int i =0;i<gameViews.size();i++)
        {
            GuiSubGameView gameView = gameViews.get(i);
            // Matches by viewId, not by identity, so any other sub-view with id 4 counts as
            // present and this one is not added.
            if(gameView.viewId == viewId)
                return true;
        }
        return false;
    }
    public void attachToGameView()
    {
        // Adds to the current view only when no sub-view with this id is found.
        if(isInGameViews()==false)
            GameManager.currentView.addSubView(this);
    }

}
