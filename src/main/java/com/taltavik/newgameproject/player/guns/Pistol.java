/*
 * Abstract subtype with no members; discharge is inherited unchanged from Gun.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class Pistol extends Gun {
}
