/*
 * Thin static helper. disposeFrames hands the array straight to SpriteFrame.disposeFrames, and
 * reset and clearStatics do nothing.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.SpriteFrame;

/**
 * Releases cached frame arrays. It keeps no state of its own, so its static reset and clear at
 * level start and exit have nothing to restore.
 */
public class Disposal {

    public static void disposeFrames(SpriteFrame[] frames) {
        SpriteFrame.disposeFrames(frames);
    }

    public static void reset() {
    }

    public static void clearStatics() {
    }
}
