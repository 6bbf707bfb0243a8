/*
 * Pendulum view. updateView advances the angle with a semi-implicit Euler step and places the bob
 * relative to the pivot. render draws the rod and prints the angle, acceleration and velocity, and
 * the arrow keys change speed and rod length. Every field starts at zero, so gravity, length,
 * timeStep and the pivot must be set before anything moves.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;

/**
 * Simple pendulum stepped once per updateView call.
 */
public class ViewPendulumPhysics extends GameView {
    /**
     * angle is in radians; 0 puts the bob straight along +y from the pivot.
     */
    public double angle, angularVelocity,
            angularAcceleration, gravity;

    public int length;

    public double timeStep;

    public float pivotX, pivotY; // pivot point
    public float bobX, bobY; // position of the bob

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // Key 117 scales velocity by 1.2, 116 by 0.8, 114 shortens length by 50, 115
        // lengthens it. Nothing bounds length.
        if (keyCode == ButtonSelector.KEY_RIGHT) {
            // Scaling keeps the swing direction, and a velocity of zero stays zero.
            angularVelocity = angularVelocity * 1.2f;
        } else if (keyCode == ButtonSelector.KEY_LEFT) {
            angularVelocity = angularVelocity * 0.8f;
        }

        if (keyCode == ButtonSelector.KEY_UP) {
            // At length zero updateView forces the acceleration to 0. A negative length puts the
            // bob on the side opposite the angle.
            length -= 50;
        } else if (keyCode == ButtonSelector.KEY_DOWN) {
            length += 50;
        }

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float a) {

        Bitmap.drawLine(spriteBatch, pivotX, pivotY, bobX, bobY, 1, 255, 0, 0, 255);

        Bitmap.drawStringScaled(spriteBatch, "angleInDegrees: " + ((float) Math.toDegrees(angle)), 100, 0, 1f);
        Bitmap.drawStringScaled(spriteBatch, "angleAccel: " + (int) angularAcceleration * 10000f / 100f, 100, 30, 1f);
        Bitmap.drawStringScaled(spriteBatch, "angleVelocity: " + angularVelocity, 100, 60, 1f);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void updateView() {

        Debug.log("angle: " + (float) Math.toDegrees(angle));

        // Gives -(gravity / length) * sin(angle); for example, gravity 9.8, length 98 and angle
        // pi/2 give -0.1. A zero length skips the division.
        angularAcceleration = length != 0 ? (-1 * gravity / length) * Math.sin(angle) : 0;
        // Velocity is updated before angle, so the angle step uses the new velocity.
        angularVelocity += angularAcceleration * timeStep;
        angle += angularVelocity * timeStep;

        // The offsets are cut to whole units; for example, angle 0 and length 100 put the bob at
        // (pivotX, pivotY + 100).
        bobX = pivotX + (int) (Math.sin(angle) * length);
        bobY = pivotY + (int) (Math.cos(angle) * length);
    }

    @Override
    public void onCommand(int command, String params) {

    }

    @Override
    public void onActivityResult(int eventType, int id, String[] parameters) {

    }

    @Override
    public void deallocate() {

    }
}
