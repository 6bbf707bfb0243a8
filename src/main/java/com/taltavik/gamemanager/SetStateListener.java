/*
 * One callback method: the implementer gets the animation id, a flag and an int each time an
 * animation is set.
 */
package com.taltavik.gamemanager;

/**
 * Told each time an animation is set on a skeleton it listens to: the animation id, whether the
 * animation was forced to restart, and its loop count.
 */
public interface SetStateListener
{
    void onStateSet(int id, boolean loop, int track);
}
