/*
 * A GameView whose input, render, lifecycle and command callbacks all do nothing; its only state
 * is an atlases array, and its only work is teardown. deallocate first drops that array through
 * clearSubViews and then frees static state through DeallocateStatic.deallocateStatics.
 * getFallbackId, onHide, setPendingState, onViewEvent and onAnalyticsEvent just pass through to
 * GameView.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest_ALLMAPS extends GameView {
    public boolean deallocating;

    /**
     * Untyped libGDX Array, set to null by clearSubViews.
     */
    public Array atlases;

    @Override
    public void onSwipe(int direction, int pointerId)
    {

    }
    @Override
    public int getFallbackId(){
        return super.getFallbackId();
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId)
    {

    }

    @Override
    public void onBackKey()
    {

    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float bottom)
    {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderGui (com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch spriteBatch)
    {
    }



    @Override
    public void pause()
    {

    }


    @Override
    public void pointerDragged(int pointerId, int x, int y)
    {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y)
    {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y)
    {

    }


    @Override
    public void onDispose()
    {

    }

    @Override
    public void setPendingState(int newState) {
        super.setPendingState(newState);
    }

    @Override
    public void deallocate()
    {
        // Drops the view's own reference before static state is freed through DeallocateStatic.
        clearSubViews();
        DeallocateStatic.deallocateStatics();
    }

    @Override
    public void updateView()
    {

    }

    @Override
    public void onCommand(int commandID, String command)
    {

    }


    @Override
    public void onActivityResult(int eventType, int id, String subID[])
    {

    }

    @Override
    public void clearSubViews()
    {
        // Returns at once if a release is already under way; otherwise it nulls atlases and leaves
        // the flag false.
        if(deallocating) return;

        atlases = null;

        deallocating = false;
    }

    @Override
    public void onViewEvent(String eventString) {
        super.onViewEvent(eventString);


    }

    @Override
    public void onAnalyticsEvent(String eventString){
        super.onAnalyticsEvent(eventString);
    }
}
