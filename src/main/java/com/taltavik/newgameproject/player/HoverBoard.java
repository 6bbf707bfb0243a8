/*
 * Runs a board that a Player can ride, moved by physics each frame. attachToPlayer records the
 * rider and sets its height from the seat bone, but does not set isRiding. While isRiding is true,
 * update copies the rider's x and calls leaveStandingPoly on it, and riding ends once the rider's
 * onHoverBoard turns false. Physics, root-bone scale, animation and collision then update in that
 * order.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.platform.SpineSkeleton;

public class HoverBoard extends GameObject {

    public Bone seatBone;

    public boolean isRiding;
    public Player rider;

    public void attachToPlayer(Player p) {
        // Keeps the rider's offset between the surfboard bone and position. Example: feet 140 and
        // position 100 give 40, so a seat at 200 puts the rider at 160.
        float difference =  p.surfboardBone.getWorldY() - p.position.y;
        p.position.y = seatBone.getWorldY() - difference;
        rider = p;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void deallocate() {

    }
    public boolean isDeallocating;

    @Override
    public void _deallocateClass() {

        // Blocks re-entry during teardown and is cleared afterwards so a later call runs again.
        if (isDeallocating) return;
        isDeallocating = true;
        seatBone = null;
        super._deallocateClass();
        isDeallocating = false;

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, point);

        collision.paint(spriteBatch, point);
    }

    @Override
    public void update() {

        // The board follows the rider horizontally, and the rider is taken off any standing
        // polygon while riding.
        if (isRiding) {
            position.x = rider.position.x;

            rider.leaveStandingPoly();
        }

        // The rider's onHoverBoard decides when riding stops. The rider reference is kept after
        // that.
        if(rider != null && !rider.onHoverBoard){
            isRiding = false;
        }

        GameObjectUtils.updatePhysics(this);

        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        animation.update();
        collision.update();

    }

    protected HoverBoard() {
        super(0);
    }
}
