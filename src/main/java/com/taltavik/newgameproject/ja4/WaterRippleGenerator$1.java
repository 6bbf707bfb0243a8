package com.taltavik.newgameproject.ja4;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;

class WaterRippleGenerator$1 extends Animation {
    public WaterRippleGenerator ripple;

    @Override
    public void setAnimation(final int n) {
    }

    @Override
    public void update() {
    }

    /**
     * Height of the ripple bounds, truncated to int.
     */
    @Override
    public int getTotalFrames() {
        final Entity ripple = this.ripple;
        return (int)(ripple.bottom - ripple.top);
    }

    /**
     * Width of the ripple bounds, truncated to int.
     */
    @Override
    public int getCurrentFrame() {
        final Entity ripple = this.ripple;
        return (int)(ripple.right - ripple.left);
    }

    @Override
    public void play(final int n, final boolean b, final int n2) {
    }

    @Override
    public void deallocate() {
    }
}
