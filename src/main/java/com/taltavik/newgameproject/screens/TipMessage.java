/*
 * Holds a font, a position and rows of tip text; deallocate drops all three references.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

public class TipMessage {
    public GameFont font;
    public Point position;
    public String[][] textLines;

    public void deallocate() {
        textLines = null;
        font = null;
        position = null;
    }
}
