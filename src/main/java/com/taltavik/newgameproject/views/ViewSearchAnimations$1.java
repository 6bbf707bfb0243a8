package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;

/**
 * An Entity with every callback left empty. It draws nothing, updates nothing and keeps no state
 * of its own.
 */
class ViewSearchAnimations$1 extends Entity {
    @Override
    public void animationEvent(int trackId, float time, String data) {}

    @Override
    public void animationStateComplete(int trackId) {}

    @Override
    public void delayedUpdate() {}

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {}

    @Override
    public void resetEntity() {}

    @Override
    public void update() {}
}
