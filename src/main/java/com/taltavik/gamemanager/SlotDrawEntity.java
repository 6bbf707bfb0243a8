/*
 * Draws another entity's Spine skeleton as a separate entity: attachTo links it to an owner,
 * shares the owner's animation and copies its position, and each update copies the position again.
 * Whether it updates follows the owner, and paint renders the owner's skeleton, plus the owner's
 * collision shape when debug drawing is on.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SlotDrawEntity extends Entity {
    public Entity owner;
	public ArrayList slotList;

	public void attachTo(Entity ownerEntity) {
	    owner = ownerEntity;
        position.copyFrom(ownerEntity.position);
        animation = ownerEntity.animation;
        // The bounds depend on the animation just shared, so they are computed after it is
        // assigned.
        updateObjectBounds();
	}
	
	@Override
	public void resetEntity() {

	}

	@Override
	public boolean shouldUpdateObject(Rect cameraBounds) {
		if (owner != null) {
            return owner.shouldUpdateObject(cameraBounds);
        }
		return true;
	}

	@Override
	public void update() {
		if (owner != null) {
            position.copyFrom(owner.position);
        }
	}

	@Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (hide) return;

        if (this.owner != null) {
            SpineSkeleton.renderAtPoint(polygonSpriteBatch, this.owner.animation.spineSkeleton.skeleton, cameraPoint);

            if (Debug.debugDraw) {
                if (this.owner.gameObject != null) this.owner.gameObject.collision.paint(polygonSpriteBatch, cameraPoint);
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        if (animation != null) {
            // The box is centred on the position: a width of 100 at scale 1 with x at 50 gives
            // left 0 and right 100.
            left = position.x - animation.getWidth() * getScaleX() / 2f;
            right = position.x + (animation.getWidth() * getScaleX()) / 2f;
            top = position.y - animation.getHeight() * getScaleY() / 2f;
            bottom = position.y + (animation.getHeight() * getScaleY()) / 2f;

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
}
