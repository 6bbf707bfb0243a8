/*
 * Declares an empty package-private class with no members.
 */
package com.taltavik.newgameproject;

class SwingMover
{
}
