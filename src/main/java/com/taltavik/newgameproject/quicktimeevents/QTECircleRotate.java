/*
 * Runs a timing event in which a handle spins by cutsceneObject.rotationSpeed on each idle frame
 * and the player drags on its bounding box. After posing on each idle frame, the angles of four
 * rotate bones around the root set percent: 0 when out of range, 100 on target, otherwise a ratio.
 * A click, or the timer expiring with percent forced to 0, plays the exit animation, and its
 * completion sets DONE.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.SpineSkeleton;

public class QTECircleRotate extends QTEAbstract {

	public Bone handleBone;
	public Bone textBone;
	public Bone clockBone;
	public int percent;
	public float currentAngle;
	public float angleStep;

	public Bone rotateBone1;
	public Bone rotateBone2;
	public Bone rotateBone4;
	public Bone rotateBone3;

	public float angle2;
	public float angle1;
	public float angle3;
	public float angle4;

	public QTECircleRotate(String imageName, float activeDuration, CutsceneObject cutsceneObject){
		super(imageName, activeDuration, cutsceneObject);
		findBones();
		// Read after findBones; a negative rotationSpeed spins the other way, which the wrap in
		// update also handles.
		angleStep = cutsceneObject.rotationSpeed;

	}

	private void findBones() {
		handleBone = skeleton.skeleton.findBone("handle");
		textBone = skeleton.skeleton.findBone("text");
		clockBone = skeleton.skeleton.findBone("clock");
		currentAngle = handleBone.getWorldRotationX();

		rotateBone1 = skeleton.skeleton.findBone("rotate1");
		rotateBone2 = skeleton.skeleton.findBone("rotate2");
		rotateBone4 = skeleton.skeleton.findBone("rotate4");
		rotateBone3 = skeleton.skeleton.findBone("rotate3");


		currentAngle = handleBone.getWorldRotationX();
	}

	@Override
	public void update() {
		if(skeleton.animationId == idleAnim){
			currentAngle += angleStep;
			// Keeps the angle in 0 to 360 with a single wrap step: 358 plus 5 gives 363 and
			// becomes 3, while a step of -2 from 1 gives -1 and becomes 359.
			if (currentAngle > 360) {
				currentAngle -= 360;
			} else if (currentAngle < 0) {
				currentAngle += 360;
			}
			handleBone.setRotation(currentAngle);
			if(timer.tick()){
				percent = 0;
				timer.pause();
				skeleton.setAnimationLooped(exitAnim, false);
			}
		}

		skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
		skeleton.update();
		collision.updateBounds();

		// Measured after skeleton.update so bone world positions are current for this frame; once
		// idle ends, percent keeps its last value, which is the value a click leaves behind.
		if (skeleton.animationId == idleAnim) {
			Bone centerBone = skeleton.skeleton.getRootBone();

			angle2 = Utility.normalizeAngleDouble(Utility.boneAngle(centerBone, rotateBone2));
			angle1 = Utility.normalizeAngleDouble(Utility.boneAngle(centerBone, rotateBone1));
			angle3 = Utility.normalizeAngleDouble(Utility.boneAngle(centerBone, rotateBone3));
			angle4 = Utility.normalizeAngleDouble(Utility.boneAngle(centerBone, rotateBone4));

			if (isOutOfRange()) {
				percent = 0;
			} else if (isAtTarget()) {
				percent = 100;
			} else {
				// Both-true and both-false were handled above, so exactly one of these holds and
				// percent is always assigned here.
				boolean isInRange1 = Utility.isWithinAngle(angle2, angle1, angle4);
				boolean isInRange2 = Utility.isWithinAngle(angle2, angle1, angle3);

				if (isInRange1) {
					// Ratio of angle2's gap from angle4 to the angle3 to angle4 span: gaps of 30
					// and 60 give (int)(30 * 100 / 60) = 50.
					percent = (int) (Math.abs(Utility.angleDifference(angle2, angle4)) * 100 / Math.abs(Utility.angleDifference(angle3, angle4)));
				} else if (isInRange2) {
					percent = (int) (Math.abs(Utility.angleDifference(angle2, angle3)) * 100 / Math.abs(Utility.angleDifference(angle3, angle4)));
				}
			}
		}
	}

	/**
	 * True when isWithinAngle holds for angle2 against both the angle1–angle3 and the
	 * angle1–angle4 pairs; isOutOfRange is the case where neither holds.
	 */
	public final boolean isAtTarget() {
		boolean isInRange2 = Utility.isWithinAngle(angle2, angle1, angle3);
		boolean isInRange1 = Utility.isWithinAngle(angle2, angle1, angle4);

		return isInRange2 && isInRange1;
	}

	public final boolean isOutOfRange() {
		boolean isInRange2 = Utility.isWithinAngle(angle2, angle1, angle3);
		boolean isInRange1 = Utility.isWithinAngle(angle2, angle1, angle4);

		return !isInRange2 && !isInRange1;
	}

	@Override
	public void render(PolygonSpriteBatch dbs) {
		SpineSkeleton.renderSkeleton(dbs, skeleton.skeleton);
		collision.debugDraw(dbs, Point.ZERO);
		Game.blackWhiteFont.drawAtBone(dbs, percent + "%", textBone);
		Game.blackWhiteFont.drawAtBone(dbs, timer.getRemainingSeconds() + "", clockBone);
	}

	@Override
	public void start(){
		skeleton.setAnimationLooped(enterAnim, false);
		skeleton.skeleton.setX(GameManager.designWidth / 2);
		skeleton.skeleton.setY(GameManager.designHeight / 2);
		skeleton.update();
		collision.updateBounds();
		state = STATE_RUNNING;
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		if(animationId == enterAnim){
			skeleton.setAnimationLooped(idleAnim, true);
			timer.end();
		}
		else if(animationId == clickAnim){
			// Unlike the fill event, a completed click goes straight to exit rather than back to
			// idle, so one hit ends the event.
			skeleton.setAnimationLooped(exitAnim, false);
		}
		else if(animationId == exitAnim){
			state = STATE_DONE;
		}
	}

	@Override
	public int getPercent() {
		return percent;
	}

	@Override
	public void onPointerDown(int pointerId, int x, int y) {

	}

	@Override
	public void onPointerDragged(int pointerId, int x, int y) {
		//check collision

		String attachmentName = collision.attachmentNameOrEmpty(x, y);

		// Only a drag that lands on the attachment named "boundingbox" during idle counts; presses
		// and releases are ignored.
		if (attachmentName.equals("boundingbox") && skeleton.animationId == idleAnim) {
			skeleton.setAnimationLooped(clickAnim, false);
		}
	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {

	}
}
