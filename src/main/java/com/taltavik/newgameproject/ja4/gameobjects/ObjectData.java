/*
 * Empty abstract type with no members.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

public abstract class ObjectData {
}
