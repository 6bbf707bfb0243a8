/*
 * Abstract base for enemy states: each keeps an index and a locked flag, and subclasses provide
 * enter and update.
 */
package com.taltavik.newgameproject.enemies;

public abstract class State
{
    public int index;
    public boolean locked;

    public abstract void enter();
    public abstract void update();
    public void reset()
    {
        if(locked)
        {
            return;
        }

        locked = false;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName();
    }
}
