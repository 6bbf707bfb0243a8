/*
 * A GameView whose callbacks are all empty and whose only logic is teardown of three fields: a
 * list of file handles, one file handle and an untyped dictionary of entries. deallocate clears
 * these through clearSubViews and then frees static state through
 * DeallocateStatic.deallocateStatics.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewCSVCombiner extends GameView {
    public boolean deallocating;

    public ArrayList<FileHandle> items;
    public FileHandle file;
    public DictionaryKeyValue entries;

    @Override
    public void onSwipe(int direction, int pointerId)
    {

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
    public void deallocate()
    {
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
        // The deallocating flag makes a nested call during teardown return at once instead of
        // clearing twice.
        if(deallocating) return;
        deallocating = true;

        if(items != null){
            // Clearing before nulling empties the list for any other holder of the same list
            // object, not just this view's reference.
            items.clear();
        }
        items = null;
        file = null;
        entries = null;
        // Resetting the flag lets a later deallocate run clearSubViews again; by then every field
        // is null, so it only reassigns nulls.
        deallocating = false;
    }



}
