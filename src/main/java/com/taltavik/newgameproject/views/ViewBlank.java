/*
 * A bare test view that draws the word TEST at the centre of the design area and reacts only to
 * pointer presses, by pushing another view through Game.pushView. Every other callback, including
 * deallocate, does nothing, since the view keeps no state.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

/**
 * Holds no fields, so there is nothing for deallocate or onDispose to free.
 */
public class ViewBlank extends GameView {

    @Override
    public void onSwipe(int direction, int pointerId)
    {
    }

    @Override
    public void keyPressed(int keyCode, int playerId)
    {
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
    public void render(PolygonSpriteBatch spriteBatch, float bottom)
    {
        // Places the label at half of GameManager.designWidth and half of
        // GameManager.designHeight.
        Bitmap.drawString(spriteBatch, "TEST", GameManager.designWidth/2, GameManager.designHeight/2);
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
        // Only a press at x below 100 pushes view 505; other presses do nothing.
        if(x < 100){

            // Only the pointer's x is tested; y and pointerId play no part in the choice.
            Game.pushView(505);

        }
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
    public void deallocate()
    {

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


}
