/*
 * Shows a two-digit countdown through a Spine skeleton on the GUI layer. start sets counting and
 * runs a 2.0 countdownTimer, during which the centred objective banner stays up. When that timer
 * ticks, the banner animates to the right and timeLeft begins falling by 16.666 per update. Each
 * update writes the whole seconds into the skeleton's "0" and "1" slots, switching to red
 * attachments and shaking the camera once when under 11 seconds remain. When the move-right
 * animation completes, the skeleton settles on RIGHT and the objective text is removed.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SecretLevelDigitalTimer extends SecretLevelTimer {
    public static final int CENTER_TO_RIGHT = PlatformService.hashAndStore("centerToRight");
    public static final int CENTER = PlatformService.hashAndStore("center");
    public static final int RIGHT = PlatformService.hashAndStore("right");
    public boolean objectiveVisible;
    public boolean digitalDisposing = false;
    /**
     * Render point for paintOnGUI; it is released in _deallocateClass.
     */
    public Point guiPosition = new Point();
    public Timer countdownTimer = new Timer(2.0f);
    public float initialTime;
    public float timeLeft;
    public boolean counting;
    public boolean shakeTriggered;
    public Bone timerBone;

    public SecretLevelDigitalTimer(int countDownMillis) {
        super();

        position = new Point(GameManager.designWidth / 2, GameManager.designHeight / 2);
        BitmapCacher.loadDigitalTimer();
        animation = new SkeletonAnimation(this, BitmapCacher.digitalTimerSkeleton);

        animation.setAnimation(CENTER, false, -1);
        animation.updateFrame();

        // Kept in the same unit as the 16.666 step in update, so 30000 displays as "30".
        this.initialTime = countDownMillis;
        this.timeLeft = this.initialTime;

        this.counting = false;
        this.shakeTriggered = false;

        // A two-digit value fills both slots, so 30000 gives "3" and "0"; a single digit, such as
        // 5000, goes in slot "1" with slot "0" cleared, whereas update later fills that slot with
        // "0".
        String s = (int) (timeLeft / 1000.0f) + "";
        if (s.length() > 1) {
            animation.spineSkeleton.skeleton.setAttachment("0", s.charAt(0) + "");
            animation.spineSkeleton.skeleton.setAttachment("1", s.charAt(1) + "");
        } else {
            animation.spineSkeleton.skeleton.setAttachment("1", s.charAt(0) + "");
            animation.spineSkeleton.skeleton.setAttachment("0", null);
        }

        timerBone = animation.spineSkeleton.skeleton.findBone("bone4");

    }

    @Override
    public float getRemainingTime() {
        return timeLeft;
    }

    @Override
    public void setObjective(boolean show, String objectiveType) {
        this.objectiveVisible = show;

        // Unlike the base class, this tolerates a null objectiveType; an unknown type leaves the
        // Collect attachment as it was.
        if (show == true && objectiveType != null) {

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
    }

    @Override
    public void start() {
        counting = true;
        countdownTimer.start(false);
    }

    @Override
    public void stop() {
        counting = false;
    }


    public final void shakeCamera() {
        // Only the first call sends a shake; nothing in this class clears shakeTriggered.
        if(shakeTriggered) return;
        shakeTriggered = true;
        CameraController.sendCameraEvent(Constants.CAM_SHAKE.CAM_SHAKE_SMALL,1,"");
    }

    public final void refreshSkeleton(){
        animation.updateFrame();
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the parent release runs.
        if (digitalDisposing) return;
        digitalDisposing = true;

        if (guiPosition != null) guiPosition.deallocate();
        guiPosition = null;

        super._deallocateClass();

        digitalDisposing = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int completedAnimationState) {
        // Ends the banner's move, so the timer stays at RIGHT with the objective text hidden.
        if (completedAnimationState == CENTER_TO_RIGHT) {
            animation.setAnimation(RIGHT, false, -1);
            animation.spineSkeleton.skeleton.setAttachment("Collect", null);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing is drawn while the objective is hidden or while the top screen on
        // ViewGameplay.screenStack has id 401.
        if (!objectiveVisible || (ViewGameplay.screenStack.size() != 0 && ((Screen) ViewGameplay.screenStack.peek()).id == 401))
            return;

        // updateFrame runs here rather than in update, so the skeleton only advances while it is
        // being drawn.
        refreshSkeleton();
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, guiPosition);

    }

    @Override
    public void update() {
        if(!counting) return;


        // the objective banner is shown first; the countdown starts once it has been dismissed
        if(countdownTimer.isRunning()) {

            if (countdownTimer.tick()) {
                animation.setAnimation(CENTER_TO_RIGHT, false, 1);
                countdownTimer.stop();
            }

        }else {

            // Each update removes 16.666, so 60 updates take about 1000 off, which is one
            // displayed second.
            timeLeft -= 16.666;
        }


        // Clamped at 0, so the display never shows a negative number even though timeLeft can go
        // below it.
        String s = (int) (Math.max(0f, timeLeft) / 1000.0f) + "";
        String suffix  = "";
        // Example: timeLeft 10900 gives 10.9, which is under 11, so the digits turn red and the
        // shake fires; this also happens during the banner phase if the start value is already
        // under 11000.
        if(timeLeft / 1000 < 11){
            shakeCamera();
            suffix = "_red";
        }

        if (s.length() > 1) {
            animation.spineSkeleton.skeleton.setAttachment("0", s.charAt(0) + suffix);
            animation.spineSkeleton.skeleton.setAttachment("1", s.charAt(1) + suffix);
        } else {
            animation.spineSkeleton.skeleton.setAttachment("1", s.charAt(0) + suffix);
            // A single digit is padded with a leading "0", so 9000 shows "09".
            animation.spineSkeleton.skeleton.setAttachment("0", "0" + suffix);
        }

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
