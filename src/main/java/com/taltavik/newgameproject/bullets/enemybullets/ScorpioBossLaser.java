/*
 * The only hook is an empty static method, so calling it any number of times changes nothing.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

/**
 * Enemy bullet kind that the game only tears down with the other bullets (DeallocateStatic). It
 * keeps no statics, so the hook has nothing to release.
 */
public class ScorpioBossLaser {

    public static void _deallocateStatic() {
    }
}
