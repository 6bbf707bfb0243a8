/*
 * Runs a timing event that scores how close a moving bone is to a handle bone at the moment of a
 * single press. While the skeleton is idle, update recomputes percent each frame. A press during
 * idle starts the click animation, after which percent is no longer recomputed, so the score at
 * the press stays fixed. The click's completion plays the exit animation, whose completion sets
 * STATE_DONE. If the timer ticks before a press, the score is set to 0 and the exit plays.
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

public class QTEPerfectTap extends QTEAbstract {
    public int percent;

    public Bone textBone;
    public Bone clockBone;
    /**
     * Top and bottom bones mark the far ends used to scale the distance into a percent.
     */
    public Bone topBone;

    public Bone bottomBone;
    public Bone movingBone;
    public Bone handleBone;
    public QTEPerfectTap(String overlayAnimated, float duration, CutsceneObject params) {
        super(overlayAnimated, duration, params);
        initBones();
    }

    private void initBones() {
        topBone = skeleton.skeleton.findBone("top");
        bottomBone = skeleton.skeleton.findBone("bottom");
        movingBone = skeleton.skeleton.findBone("movingBone");
        handleBone = skeleton.skeleton.findBone("handle");
        textBone = skeleton.skeleton.findBone("text");
        clockBone = skeleton.skeleton.findBone("clock");
    }

    @Override
    public void start() {
        skeleton.setAnimationLooped(enterAnim, false);
        skeleton.skeleton.setX( GameManager.designWidth / 2);
        skeleton.skeleton.setY( GameManager.designHeight /2);
        skeleton.update();
        collision.updateBounds();
        state = STATE_RUNNING;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            skeleton.setAnimationLooped(idleAnim, true);
            timer.end();
        } else if (animationId == clickAnim) {
            // The click goes straight to exit, so only one press is ever scored.
            skeleton.setAnimationLooped(exitAnim,false);
        } else if (animationId == exitAnim) {
            state = STATE_DONE;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, percent +"%", textBone);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, ""+timer.getRemainingSeconds(), clockBone);
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Presses are accepted only while the idle animation is playing.
        if (skeleton.animationId == idleAnim) {
            // After this the skeleton is no longer idle, so later presses are ignored and the
            // score stays at its current value.
            skeleton.setAnimationLooped(clickAnim,false);
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void update() {
        if(skeleton.animationId == idleAnim){
            // score is how close the moving bone is to the handle
            Bone bone = movingBone.getWorldY() < handleBone.getWorldY() ? topBone : bottomBone;
            float maxAbsoluteDistance = Utility.boneDistance(handleBone, bone);
            float currentDistance = Utility.boneDistance(handleBone, movingBone);
            // With max distance 200 and current 50, percent is (1 - 0.25) * 100 = 75; a current
            // distance beyond the max gives a negative value.
            int percent = (int)((1 -currentDistance/maxAbsoluteDistance)*100);
            this.percent = percent;
            // Snaps near-perfect and near-miss results: a current distance of 3 out of 200 gives
            // 98, which becomes 100, and 192 out of 200 gives 4, which becomes 0.
            if(percent >=98){
                this.percent = 100;
            } else if(percent <= 4){
                this.percent = 0;
            }
            if (timer.tick()) {
                // Running out of time scores 0 whatever position the bones were in.
                this.percent = 0;
                skeleton.setAnimationLooped(exitAnim,false);
                timer.pause();
            }
        }
        // The scale is applied before the skeleton and collision updates, so this frame's bounds
        // match the scaled pose.
        skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
        skeleton.update();
        collision.updateBounds();
    }
}
