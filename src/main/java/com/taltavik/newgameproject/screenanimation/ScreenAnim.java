/*
 * Base for screen animations: start calls onStart, draw and paint call onDraw, update calls
 * onUpdate, and dispose calls releaseAssets and then sets disposed. draw and update skip their
 * hooks once disposed is set, and the subclasses shown clear it again in onStart.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class ScreenAnim {

    public int state;
    /** Has this screen animation been disposed yet. **/
    public boolean disposed;
    public boolean locked = false;

    public void deallocate()
    {
        if(locked)
            return;

        locked = false;
    }

    public int getState() {
        return state;
    }

    public void start()
    {
        onStart();
    }

    public void dispose() {
        releaseAssets();
        disposed = true;
    }

    /** Only draw stuff if the screen animation is not disposed yet. **/
    public void draw(PolygonSpriteBatch pbatch)
    {
        if(disposed)
        {
            return;
        }
        else
        {
            onDraw(pbatch);
        }
    }

    public void paint(PolygonSpriteBatch pbatch)
    {
        draw(pbatch);
    }

    /**
     * The state is stored before onStateChanged runs, so the hook and anything it calls see the
     * new value through getState.
     */
    public void setState(int state)
    {
        this.state = state;
        onStateChanged(state);
    }

    public void setStateWithParam(int state , int param)
    {
        this.state = state;
        onStateChanged(state);
    }

    public void update()
    {
        if(disposed)
        {
            return;
        }
        else
        {
            onUpdate();
        }
    }

    public abstract void releaseAssets();

    public abstract void onStart();

    public abstract void onDraw(PolygonSpriteBatch pbatch);

    public abstract void onStateChanged(int state);

    public abstract void onUpdate();
}
