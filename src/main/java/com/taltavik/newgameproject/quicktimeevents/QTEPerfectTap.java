package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.SpineSkeleton;

/**
 * Timing event: a tap freezes the moving bone and the score is how close it sits to the handle.
 */
public class QTEPerfectTap extends QTEAbstract {
    public int percent;

    public Bone textBone;
    public Bone clockBone;
    public Bone topBone;

    public Bone bottomBone;
    public Bone movingBone;
    public Bone handleBone;
    public QTEPerfectTap(String overlayAnimated, float duration, CutsceneObject params) {
        super(overlayAnimated, duration, params);
        initBones();
    }

    private void initBones() {
        topBone = skeleton.skeleton.b("top");
        bottomBone = skeleton.skeleton.b("bottom");
        movingBone = skeleton.skeleton.b("movingBone");
        handleBone = skeleton.skeleton.b("handle");
        textBone = skeleton.skeleton.b("text");
        clockBone = skeleton.skeleton.b("clock");
    }

    @Override
    public void start() {
        skeleton.setAnimationLooped(startAnim, false);
        skeleton.skeleton.C( GameManager.pendingRequests / 2);
        skeleton.skeleton.D( GameManager.retryCount /2);
        skeleton.update();
        collision.updateBounds();
        state = STATE_ACTIVE;
    }

    @Override
    public void animationEventOfSkeleton(int animationID, float trackTime, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackID, int animationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == startAnim) {
            skeleton.setAnimationLooped(loopAnim, true);
            timer.end();
        } else if (animationID == pressAnim) {
            skeleton.setAnimationLooped(exitAnim,false);
        } else if (animationID == exitAnim) {
            state = STATE_DONE;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.origin);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, percent +"%", textBone);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, ""+timer.getRemainingSeconds(), clockBone);
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Presses are accepted in any animation, even during start or exit.
        skeleton.setAnimationLooped(pressAnim,false);
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
    }

    @Override
    public void update() {
        if(skeleton.animationId == loopAnim){
            // score is how close the moving bone is to the handle
            Bone bone = movingBone.t() < handleBone.t() ? topBone : bottomBone;
            float maxAbsoluteDistance = Utility.boneDistance(handleBone, bone);
            float currentDistance = Utility.boneDistance(handleBone, movingBone);
            // Example: distance 10 of a maximum 50 gives 80; a distance past the maximum goes
            // negative.
            int percent = (int)((1 -currentDistance/maxAbsoluteDistance)*100);
            this.percent = percent;
            // Snaps near-perfect scores to 100 and near-misses to 0.
            if(percent >=98){
                this.percent = 100;
            } else if(percent <= 4){
                this.percent = 0;
            }
            if (timer.tick()) {
                // Letting the timer run out without tapping scores zero.
                this.percent = 0;
                skeleton.setAnimationLooped(exitAnim,false);
                timer.pause();
            }
        }
        skeleton.skeleton.m().z(entity.getScaleX());
        skeleton.update();
        collision.updateBounds();
    }
}
