/*
 * A decoration that, when a pathWay is set, advances along it each update by speed, velocity and
 * the path's speed factor, optionally turning to face its velocity. Without a path it falls back
 * to the parent class's update. Its bounds come from collision when collision exists, and its
 * culling also accepts a visible parent, path or timeline.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationAnimationMoving extends DecorationAnimation
{
	public float velocityY;
	public float velocityX;
	public int rotationType;
	public boolean movingDeallocating =false;
	public boolean noParentRotation;
	/**
	 * Unknown or missing rotation types leave rotationType at 0. noParentRotation depends only on
	 * the key being present, not on its value.
	 */
	public DecorationAnimationMoving(SkeletonResources res, EntityMapInfo eMapInfo)
	{
		super(res, eMapInfo);
		ID = 99914;
		noParentRotation = eMapInfo.attributes.containsKey("dontRotateWithParent");
		updateObjectBounds();
		String mode = (String)eMapInfo.attributes.getOrDefault("rotationType","");
		switch(mode)
		{
			case "once":
				rotationType = 2; break;
			case "loop":
				rotationType = 3; break;
			case "path":
				rotationType = 4; break;
			case "pingPong":
				rotationType = 1; break;

		}
	}
	/**
	 * The path returns the new direction, and the step is then applied from the stored velocity.
	 */
	private void moveAlongPath()
	{
		velocity = pathWay.advance(position,velocity,movementSpeed,pathType);
		applyVelocityStep();
	}
	/**
	 * This flag is separate from the superclass's own guard, so both layers block re-entry
	 * independently.
	 */
	@Override
	public void _deallocateClass()
	{
		if(movingDeallocating)
			return;
		movingDeallocating = true;
		super._deallocateClass();
		movingDeallocating = false;
	}
	/**
	 * Plain bounds overlap with no parallax shift.
	 */
	@Override
	public boolean areObjectBoundsInsideRect(Rect objectRect)
	{
		return left < objectRect.right && right > objectRect.left && top < objectRect.bottom && bottom > objectRect.top;
	}
	@Override
	public void resetEntity() {

	}

	@Override
	public void setKeepAlive() { }

	public final void translate(float dx, float dy)
	{
		position.x += dx;
		position.y += dy;
		updateObjectBounds();
	}
    /**
     * With no horizontal velocity it faces 90 for upward or zero y velocity and -90 for downward.
     * Each call moves rotation 10% of the way, with wrap-around.
     */
    public final void alignRotationToVelocity()
	{
		float targetRotation;
		if(velocity.x == 0)
			targetRotation = 90*(velocity.y <= 0? 1: -1);// vertical when there is no horizontal velocity
		else //set rotation with velocity;
			targetRotation = -Utility.atan2Deg(velocity.x,velocity.y);
		rotation = Utility.lerpAngleWrap(rotation,targetRotation,0.1f);
	}
	/**
	 * Speed 4, velocity (0.5, 0) and speed factor 2 give a step of (4, 0).
	 */
	public final void applyVelocityStep()
	{
		velocityX  = movementSpeed * velocity.x * pathWay.speedFactor;
		velocityY = movementSpeed * velocity.y * pathWay.speedFactor;
		translate(velocityX,velocityY);
	}
	/**
	 * parent is dereferenced without a null check. Any one of these sources keeps the object
	 * updating: its parent, its path, its timeline entity or its own bounds.
	 */
	@Override
	public boolean shouldUpdateObject(Rect objectRect)
	{
		if(parentWave != null)
			return true;
		boolean parentShouldUpdate = false;
		if(parent.ID != -1)
			parentShouldUpdate = parent.shouldUpdateObject(objectRect);
		boolean poliPathOnCamera = false;
		if(!parentShouldUpdate && pathWay != null)
			poliPathOnCamera = isPathWayInsideRect(objectRect);
		boolean timeLineOnCamera = currentEntityTimeLineManager != null ? currentEntityTimeLineManager.entity.shouldUpdateObject(objectRect): false;
		boolean shouldUpdate = parentShouldUpdate || poliPathOnCamera || timeLineOnCamera || areObjectBoundsInsideRect(objectRect);
		return shouldUpdate;
	}
	
	/**
	 * The path branch skips the parent's update, so music events, bone following, parallax and
	 * player proximity do not run while a path is set.
	 */
	@Override
	public void update()
	{
		if(pathWay != null)
		{
			moveAlongPath();
			// rotation type 4 follows the path direction
			if(rotationType == 4 && pathWay != null)
				alignRotationToVelocity();
			animation.spineSkeleton.skeleton.setPosition(position.x,position.y);
			applySkeletonSettings(true);
		}
		else
			super.update();
	}
	/**
	 * Reapplies skeleton scale and rotation after the cinematic timeline, then refreshes bounds.
	 */
	@Override
	public void updateAfterCinematicTimeLineUpdate()
	{
		animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (scaleXSign== -1 ? -1 : 1));
		animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
		animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
		animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
		if(isGUIEntity && collision!=null)
			collision.updateBounds();
		updateObjectBounds();
	}
	
	/**
	 * Collision bounds are refreshed first, because updateObjectBounds reads from them.
	 */
	@Override
	public void updateFromParent(float dx,float dy,float rotationDiff, float sinTheta, float cosTheta)
	{
		super.updateFromParent(dx,dy,rotationDiff,sinTheta,cosTheta);
		if(collision!=null)
		{
			collision.updateBounds();
			updateObjectBounds();
		}
	}

	@Override
	public void updateObjectBounds()
	{

		if(collision != null)
		{
			left = collision.getLeft();
			right = collision.getRight();
			top = collision.getTop();
			bottom = collision.getBottom();
		}
		else
			super.updateObjectBounds();
	}
}
