/*
 * A watch-style timer shown on the GUI layer. While running, each update takes 16.666 from
 * remainingTime, adds about the same to elapsedTime, moves secondAnimation onto the anchor bone
 * and turns the needle bone by rotationSpeed. Once remainingTime is at or under 9000, the main
 * skeleton plays the watchDance animation. needleBone, anchorBone, secondAnimation and animation
 * are used without null checks in update and paintOnGUI, so they must be assigned before the timer
 * runs or is drawn. SecretLevelDigitalTimer overrides the drawing, update and objective behaviour.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SecretLevelTimer extends GameObject {
    public static final int WATCH_ID = PlatformService.hashAndStore("watch");
    public static final int WATCH_DANCE_ID = PlatformService.hashAndStore("watchDance");
    public Bone needleBone;
    public Bone anchorBone;
    public float remainingTime;
    public boolean running;
    public boolean visible;
    public float elapsedTime;
    public SkeletonAnimation secondAnimation;
    public float rotationSpeed, rotationAngle;
    public boolean disposing = false;
    public Point skeletonPosition = new Point();

    public SecretLevelTimer() {
        super(356);
    }

    public float getRemainingTime() {
        return remainingTime;
    }

    public void setObjective(boolean show, String objectiveType) {
        this.visible = show;

        // A switch on a null String throws NullPointerException, so objectiveType must be non-null
        // here; an unknown type changes nothing but visible.
        switch (objectiveType) {
            case "collectFruits":
                animation.spineSkeleton.skeleton.setAttachment("Collect", "CollectAllFruits");
                break;
            case "reachEnd":
                animation.spineSkeleton.skeleton.setAttachment("Collect", "reachTheGoal");
                break;
            case "killEnemies":
                animation.spineSkeleton.skeleton.setAttachment("Collect", "defeatAllEnemies");
                break;
        }
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: the bones are only dropped, while the second animation and the skeleton
        // position are released before the parent.
        if (this.disposing) {
            return;
        }

        this.disposing = true;

        needleBone = null;
        this.anchorBone = null;


        if (this.secondAnimation != null) {
            this.secondAnimation.deallocate();
        }
        this.secondAnimation = null;
        if (this.skeletonPosition != null) {
            this.skeletonPosition.deallocate();
        }
        this.skeletonPosition = null;
        super._deallocateClass();


        this.disposing = false;
    }


    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int completedAnimationState) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // A hidden timer, or a top screen with id 401, suppresses drawing.
        if (!visible || (ViewGameplay.screenStack.size() != 0 && ((Screen) ViewGameplay.screenStack.peek()).id == 401))
            return;
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, skeletonPosition);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, secondAnimation.spineSkeleton.skeleton, skeletonPosition);
        // Shows elapsed time in whole thousands at fixed coordinates, so an elapsedTime of 2500
        // prints "Time : 2".
        Bitmap.drawString(polygonSpriteBatch, "Time : " + (int) (elapsedTime / 1000), 650.0f, 200.0f);

    }

    @Override
    public void update() {
        if (!running) return;
        remainingTime -= 16.666;
        // From this point on, setAnimation(WATCH_DANCE_ID) is called on every update, not just
        // once.
        if (remainingTime <= 9000) {
            animation.setAnimation(WATCH_DANCE_ID, false, -1);
        }

        animation.updateFrame();
        // The second skeleton follows the anchor bone, 55 above it in y, and the needle copies the
        // anchor's world scale.
        secondAnimation.updateTransform(anchorBone.getWorldX(), anchorBone.getWorldY() + 55, rotation);
        needleBone.setScale(anchorBone.getWorldScaleX(), anchorBone.getWorldScaleY());
        // rotationAngle accumulates without wrapping, so the needle turns by rotationSpeed on each
        // update.
        rotationAngle += rotationSpeed;
        needleBone.setRotation(rotationAngle);

        elapsedTime += 16.666666f;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventCode, Entity entity) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }


}
