package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Subclasses implement raw key, touch and mouse-move handlers; key and touch handlers return a
 * boolean. A subclass may handle them under the other names below (onPointerPressed/Released
 * taking (pointer, x, y), onKeyPressed/Released, onPointerMoved, paintGui); the handle* calls
 * reach those by default.
 */
public abstract class GuiSubGameView extends GameView{
    public boolean handleKeyDown (int keyCode)
    {
        return onKeyPressed(keyCode);
    }

    public boolean handleKeyUp (int keyCode)
    {
        return onKeyReleased(keyCode);
    }

    public boolean handleTouchUp (int x, int y, int pointer)
    {
        return onPointerReleased(pointer, x, y);
    }

    public boolean handleTouchDown (int x, int y, int pointer)
    {
        return onPointerPressed(pointer, x, y);
    }

    public void handleMouseMove(int x, int y)
    {
        onPointerMoved(x, y);
    }

    public boolean onKeyPressed(int keyCode)
    {
        return false;
    }

    public boolean onKeyReleased(int keyCode)
    {
        return false;
    }

    public boolean onPointerPressed(int pointer, int x, int y)
    {
        return false;
    }

    public boolean onPointerReleased(int pointer, int x, int y)
    {
        return false;
    }

    @Override
    public void renderGui(PolygonSpriteBatch g)
    {
        super.renderGui(g);
        paintGui(g);
    }

    public void paintGui(PolygonSpriteBatch g)
    {
    }

    /**
     * Releases what the sub-view holds when its owner clears its sub-views.
     */
    public void disposeResources()
    {
    }
}
