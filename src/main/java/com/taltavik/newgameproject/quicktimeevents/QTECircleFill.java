/*
 * Runs a fill-the-circle event: after the enter animation the skeleton idles, each drag during
 * idle or click raises a target fill, and update eases the handle bone's scale toward that target
 * and reports the scale as a percent. When the timer ticks out the exit animation plays, and its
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

public class QTECircleFill extends QTEAbstract {

	public Bone handleBone;
	public Bone textBone;
	public Bone clockBone;
	public int percent;
	public float currentProgress;
	public float targetProgress;
	/**
	 * Added on each drag as speed / 100, so the default 5 raises the target by 0.05 and 20 drags
	 * reach the cap of 1.
	 */
	public float speed = 5;

	public QTECircleFill(String imageName, float activeDuration, CutsceneObject cutsceneObject){
		super(imageName, activeDuration, cutsceneObject);
		findBones();
	}

	private void findBones() {
		handleBone = skeleton.skeleton.findBone("handle");
		textBone = skeleton.skeleton.findBone("text");
		clockBone = skeleton.skeleton.findBone("clock");
	}

	@Override
	public void update() {
		// Progress only moves while idle or mid-click; during enter and exit only the scale and
		// pose are refreshed.
		if(skeleton.animationId == idleAnim || skeleton.animationId == clickAnim){
			currentProgress = Utility.lerp(currentProgress, targetProgress, 0.1f);
			handleBone.setScale(currentProgress);
			// Truncated, not rounded: a scale of 0.999 shows 99.
			percent = (int)(handleBone.getScaleX() * 100);
			if(timer.tick()){
				skeleton.setAnimationLooped(exitAnim, false);
				timer.pause();
			}
		}

		// Root scale follows the cutscene object every frame before skeleton.update, so the pose
		// and the collision bounds use the current size.
		skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
		skeleton.update();
		collision.updateBounds();
	}

	@Override
	public void render(PolygonSpriteBatch dbs) {
		SpineSkeleton.renderSkeleton(dbs, skeleton.skeleton);
		collision.debugDraw(dbs, Point.ZERO);
		Game.blackWhiteFont.drawAtBone(dbs, percent + "%", textBone);
		Game.blackWhiteFont.drawAtBone(dbs, timer.getRemainingSeconds()+"", clockBone);
	}

	@Override
	public void start(){
		skeleton.setAnimationLooped(enterAnim, false);
		skeleton.skeleton.setX(GameManager.designWidth / 2);
		skeleton.skeleton.setY(GameManager.designHeight / 2);
		handleBone.setScale(currentProgress);
		skeleton.update();
		collision.updateBounds();
		state = STATE_RUNNING;
		currentProgress = 0;
		targetProgress = 0;
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		// Entering idle also calls timer.end; when a click completes the skeleton returns to
		// looped idle so that further drags count.
		if(animationId == enterAnim){
			skeleton.setAnimationLooped(idleAnim, true);
			timer.end();
		}
		else if(animationId == clickAnim){
			skeleton.setAnimationLooped(idleAnim, true);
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
		if(skeleton.animationId == idleAnim || skeleton.animationId == clickAnim){
			skeleton.setAnimationLooped(clickAnim, false);
			targetProgress += speed / 100;
			if(targetProgress > 1) targetProgress = 1;
		}
	}

	@Override
	public void onPointerUp(int pointerId, int x, int y) {

	}

}
