/*
 * Declares a view whose input, drawing and per-frame callbacks all do nothing, plus fields for
 * animation files, names and two lists. clearSubViews empties and drops those fields, and
 * deallocate calls it before releasing the static data.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

public class ViewSearchAnimations extends GameView
{
    
    public FileHandle[] animationFiles;
    public Array animationNames;
    public ArrayList animationList;
    public ArrayList frameList;
    /**
     * Guards clearSubViews against re-entry while it is running.
     */
    public boolean releasing;
    
    public ViewSearchAnimations()
    {
    }
    
    public void onSwipe(int direction, int pointerId)
    {
    }
    
    public void keyPressed(int keyCode, int playerId)
    {
    }
    
    public void keyReleased(int keyCode, int playerId)
    {
    }
    
    public void onBackKey()
    {
    }
    
    public void pause()
    {
        
    }
    
    public void render(PolygonSpriteBatch polygonSpriteBatch, float extraTime)
    {
    }

    @Override
    public void render3D(ModelBatch batch) {

    }

    public void renderGui(PolygonSpriteBatch polygonSpriteBatch)
    {
    }
    
    public void pointerDragged(int pointerId, int x, int y)
    {
    }
    
    public void pointerPressed(int pointerId, int x, int y)
    {
    }
    
    public void pointerReleased(int pointerId, int x, int y)
    {
    }
    
    public void onDispose()
    {
    }
    
    public void deallocate()
    {
    	// Fields are released before the static data.
    	clearSubViews();
    	DeallocateStatic.deallocateStatics();
    }
    
    public void updateView()
    {
    }
    
    public void onCommand(int commandId, String commandName)
    {
    }
    
    public void onActivityResult(int id, int resultId, String args[])
    {
    }
    
    /**
     * A nested call made while releasing is true returns at once; the flag is cleared again at the
     * end, so later calls run in full.
     */
    public void clearSubViews()
    {
        if(releasing)
            return;
        releasing = true;
        
        animationNames = null;
        
        // Lists are cleared before being dropped; null lists are skipped, so a second call does
        // nothing harmful.
        if(animationList != null)
            animationList.clear();
        animationList = null;
        
        if(frameList != null)
            frameList.clear();
        frameList = null;
        
        animationFiles = null;
        
        releasing = false;
    }

    /**
     * An Entity subclass whose every callback is a no-op.
     */
    private static class EmptyEntity extends Entity {
        @Override
        public void animationEvent(int eventId, float value, String data) {}

        @Override
        public void animationStateComplete(int animationId) {}

        @Override
        public void delayedUpdate() {}

        @Override
        public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {}

        @Override
        public void resetEntity() {}

        @Override
        public void update() {}
    }
}
