/*
 * A shield booster that sits on the player's "body" bone and ends when the shared durationTimer
 * ticks or when it is deactivated. Both endings stop the timer, mark the booster for removal and
 * reset gameplay progress. Deactivation and destruction also remove the "shield" HUD indicator. It
 * is drawn with its root bone turned to -90 degrees, and collisions are not handled.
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

public class ShieldBooster extends BoosterParent {

    /**
     * Static and shared by every instance; update and onDeactivate dereference it, so it must be
     * created elsewhere first.
     */
    public static Timer durationTimer;

    protected ShieldBooster() {
        super(0, null);
    }

    @Override
    public void onDeactivate() {
        HUDManagerOLD.removeIndicator("shield");
        durationTimer.stop();
        setRemove( true);
        ViewGameplay.getInstance().resetProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManagerOLD.removeIndicator("shield");
    }

    @Override
    public void updateObjectBounds()
    {
        // Bounds are centred on position; for example, width 100 at x 500 gives left 450 and right
        // 550.
        left = position.x - collision.getWidth() / 2.0f;
        right = position.x + collision.getWidth() / 2.0f;
        top  = position.y - collision.getHeight() / 2.0f;
        bottom = position.y  + collision.getHeight() / 2.0f;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraOffset)
    {
        // The rotation is set on every paint, overriding whatever the animation update left.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.renderAtPoint(polySpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
        collision.paint(polySpriteBatch, cameraOffset);
    }

    @Override
    public void update() {
        animation.update();
        collision.update();
        Entity player = ViewGameplay.getPlayer();

        // Position is copied from the player's body bone world coordinates each frame, after this
        // object's own animation and collision updates.
        position.x = player.animation.spineSkeleton.skeleton.findBone("body").getWorldX();
        position.y = player.animation.spineSkeleton.skeleton.findBone("body").getWorldY();

        // The && stops tick from being called unless the timer is running; a single true tick ends
        // the shield.
        if (durationTimer.isRunning() && durationTimer.tick()) {
            durationTimer.stop();
            setRemove( true);
            ViewGameplay.getInstance().resetProgress();
        }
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
    public boolean onCollision(final GameObject other) {
        return false;
    }
}
