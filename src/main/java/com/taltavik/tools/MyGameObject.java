/*
 * Gives a skeleton animation an owner object that has a position but no behaviour of its own,
 * since every override here does nothing and onCollision always reports no collision.
 */
package com.taltavik.tools;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

class MyGameObject extends GameObject
{

	public MyGameObject(int id) {
		super(id);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void animationEvent(int eventId, float value, String event) {

	}

	@Override
	public void animationStateComplete(int animationId) {

	}

	@Override
	public void update() {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {

	}

	@Override
	public boolean onCollision(GameObject polyObject) {
		return false;
	}

}
