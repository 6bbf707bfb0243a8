/*
 * Runs a timed magnet booster that follows the player. Each update moves it onto the player
 * skeleton's "body" bone and ticks a static timer shared by the class. When the timer finishes, or
 * onBoosterEnd() is called, the booster stops the timer, flags itself for removal and resets
 * gameplay progress, and on destruction it notifies the HUD with the "magnet" ability event.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class MagnetBooster extends BoosterParent{
    /**
     * Static, so every MagnetBooster reads and stops the same timer.
     */
    public static Timer boosterTimer;

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera)
    {
        // The root bone is set to -90 degrees before every render, so the skeleton is always drawn
        // at that fixed rotation.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.renderAtPoint(polyBatch, animation.spineSkeleton.skeleton, camera);
        collision.paint(polyBatch, camera);
    }

    @Override
    public void onBoosterEnd() {
        boosterTimer.stop();
        setRemove(true);
        ViewGameplay.getInstance().resetProgress();
    }
    @Override
    public void updateObjectBounds()
    {
        // The bounds are the collision's width and height centred on the position, which update()
        // keeps on the player's body bone.
        left = position.x - collision.getWidth()/2.0f;
        right = position.x + collision.getWidth()/2.0f;
        top = position.y - collision.getHeight()/2.0f;
        bottom = position.y + collision.getHeight()/2.0f;
    }

    @Override
    public void update()
    {
        animation.update();

        collision.update();

        Entity player = ViewGameplay.getPlayerJA4();
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        // The timer is only ticked while it is running, so a stopped timer never triggers the
        // removal below.
        if(boosterTimer.isRunning())
        {
            if(boosterTimer.tick())
            {
                boosterTimer.stop();
                setRemove(true);
                ViewGameplay.getInstance().resetProgress();
            }
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        HUDManagerOLD.onAbilityEvent("magnet");
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    protected MagnetBooster() {
        super(0, null);
    }
}
