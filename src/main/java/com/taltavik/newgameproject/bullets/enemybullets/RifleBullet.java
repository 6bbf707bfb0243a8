/*
 * Both hooks are empty static methods, so calling them in any order or repeatedly changes nothing.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

/**
 * Enemy bullet kind that the game only sets up and tears down with the other bullets
 * (StaticInitializer, DeallocateStatic). It keeps no statics, so neither hook has anything to reset.
 */
public class RifleBullet {

    public static void _initStatic() {
    }

    public static void _deallocateStatic() {
    }
}
