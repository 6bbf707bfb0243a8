/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.newgameproject.sf2;

public class AbilityPool {
}
