/*
 * Base for abilities attached to the player. Each update copies the player's position, draws one
 * layer above the player and scales with the player, then advances animation and collision.
 * Subclasses call super.update() before their own timer logic.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class RotatingAbility extends GameObject {
    /**
     * NaN marks the object's own scale as not yet captured; the first update stores it.
     */
    private float baseScale = Float.NaN;

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        SpineSkeleton.renderAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
        collision.paint(polyBatch,cameraOffset);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {


    }

    @Override
    public void update() {
        // Uses the scale set in the previous update, because setScale below runs after this line.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        drawOrder = ViewGameplay.getPlayerJA4().drawOrder + 1;

        position.x = ViewGameplay.getPlayerJA4().position.x;
        position.y = ViewGameplay.getPlayerJA4().position.y;
        if (Float.isNaN(baseScale)) baseScale = getScaleX();
        // Example: an own scale of 0.5 and a player scale of 2 give 1.0.
        setScale(baseScale*ViewGameplay.getPlayerJA4().getScaleX());

        animation.update();
        collision.update();

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    protected RotatingAbility() {
        super(0);
    }
}
