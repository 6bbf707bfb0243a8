/*
 * An Animation that reports the owner's bounds height as total frames and its width as the current
 * frame; every other call does nothing, and owner must be set before either getter runs.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;

class OwnerBoundsAnimation extends Animation {
    public EnemyDamagingObject owner;

    @Override
    public int getTotalFrames() {
        return (int) (owner.bottom - owner.top);
    }

    @Override
    public void setAnimation(int enumVal) {

    }

    @Override
    public int getCurrentFrame() {
        return (int) (owner.right - owner.left);
    }

    @Override
    public void update() {

    }

    @Override
    public void play(int animationID, boolean loopAnimation, int frameOffset) {

    }

    @Override
    public void deallocate() {

    }
}
