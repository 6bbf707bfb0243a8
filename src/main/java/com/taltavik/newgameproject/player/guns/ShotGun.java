/*
 * Abstract subtype that adds nothing; subclasses inherit Gun's discharge and statics directly.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class ShotGun extends Gun {
}
