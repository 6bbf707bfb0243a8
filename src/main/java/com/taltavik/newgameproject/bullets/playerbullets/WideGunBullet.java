/*
 * Both hooks are empty static methods, so calling them in any order or repeatedly changes nothing.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

/**
 * Player bullet kind that the game only sets up and tears down with the other bullets
 * (StaticInitializer, DeallocateStatic). It keeps no statics, so neither hook has anything to reset.
 */
public class WideGunBullet {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
