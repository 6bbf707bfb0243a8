/*
 * Holds a position parsed from text of the form x,y or x,y,scale. An axis written with a +offset
 * suffix is pulled toward the screen centre by cameraOffsetX when it is read.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float posX, posY, scale = 1;
    public boolean  xOffset, yOffset;

    /**
     * Fewer than two comma parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    public ScreenPoint(String posF) {
        String[] pos = posF.split(",");
        setPosX(pos[0]);
        setPosY(pos[1]);
        if (pos.length > 2) setScale(pos[2]);
    }
    public float getPosX() {
        if (xOffset) {
            // For example, with designWidth 1000 and cameraOffsetX 40, x 100 becomes 140 and x
            // 900 becomes 860.
            if (posX < GameManager.designWidth / 2f) return posX + GameManager.cameraOffsetX;
            else return posX - GameManager.cameraOffsetX;
        } else return posX;
    }

    public float getPosY() {
        if (yOffset) {
            // The Y axis is shifted by cameraOffsetX as well.
            if (posY < GameManager.designHeight / 2f) return posY + GameManager.cameraOffsetX;
            else return posY - GameManager.cameraOffsetX;
        } else return posY;
    }

    public final void setScale(String scale) {
        this.scale = Float.parseFloat(scale);
    }

    public final void setPosX(String posX) {

        // Only the exact +offset text is removed, so another spelling that contains offset sets
        // the flag and then fails to parse.
        if (posX.contains("offset")) {
            xOffset = true;
            posX = posX.replace("+offset", "");
        }
        this.posX = Float.parseFloat(posX);
    }

    public final void setPosY(String posY) {
        if (posY.contains("offset")) {
            yOffset = true;
            posY = posY.replace("+offset", "");
        }
        this.posY = Float.parseFloat(posY);
    }
}
