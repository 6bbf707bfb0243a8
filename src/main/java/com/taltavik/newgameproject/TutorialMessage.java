/*
 * Serves only as a namespace for ITutorialMessageUnit. Each unit keeps its own state, which update
 * advances and paint draws.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Tutorial popup messages. A message is made of units (text lines, icons, button prompts) that
 * ScreenTutorialMessage updates and draws at the panel's position.
 */
public class TutorialMessage {

    public interface ITutorialMessageUnit {
        /** Draws the unit relative to the panel position x, y. */
        void paint(PolygonSpriteBatch polygonSpriteBatch, float x, float y);

        /**
         * Called separately from paint, so a unit's state can change without it being drawn.
         */
        void update();
    }
}
