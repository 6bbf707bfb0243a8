package com.taltavik.gamemanager;

/**
 * Subclasses implement raw key, touch and mouse-move handlers; key and touch handlers return a
 * boolean.
 */
public abstract class GuiSubGameView extends GameView{
    public abstract boolean handleKeyDown (int keyCode);

    public abstract boolean handleKeyUp (int keyCode);

    public abstract boolean handleTouchUp (int x, int y, int pointer);

    public abstract boolean handleTouchDown (int x, int y, int pointer);

    public abstract void handleMouseMove(int x, int y);
}
