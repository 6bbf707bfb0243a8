/*
 * Drives a pointing-finger tutorial skeleton. attachTo chooses the bone it follows and its
 * animation, positionSkeleton moves it there and advances it, and paintTutorial renders it.
 * instance, the skeleton and the targets are static, with instance created lazily; the constructor
 * loads the finger assets and reads tutorial flags from Storage. Skeleton events drive state: ids
 * 41 and 42 set and clear isEventActive, and id 6969 carries a "name*number" string that starts
 * another animation.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class TutorialManager implements AnimationEventListener {

    /**
     * Animation ids are hashed once at class load and compared against the skeleton's current
     * animationId.
     */
    public static final int blankAnimation = PlatformService.hashAndStore("blank");
    public static final int upAnimation = PlatformService.hashAndStore("tutorial_up");
    public static final int downAnimation = PlatformService.hashAndStore("tutorial_down");
    public static final int down2Animation = PlatformService.hashAndStore("tutorial_down_2");
    public static final int idleAnimation = PlatformService.hashAndStore("tutorial_idle");
    public static final int upgradeAnimation = PlatformService.hashAndStore("tutorial_upgrade");
    public static final int startAnimation = PlatformService.hashAndStore("tutorial_start");
    public static final int releaseAnimation = PlatformService.hashAndStore("tutorial_release");
    public static TutorialManager instance;
    public static SpineSkeleton tutorialSkeleton;
    public static Bone targetBone;
    public static Point targetPoint;
    public boolean isEventActive;
    public boolean introActive = false;
    public boolean purchaseTutShown = false;
    public boolean attackActive = false;

    public boolean jumpTutShown = false;
    public boolean attackTutShown = false;
    public boolean jumpTutDone = false;
    public boolean specialAttackTutShown = false;

    /**
     * Unlike releaseInstance, reset also clears targetPoint. Neither clears tutorialSkeleton; the
     * next constructor replaces it.
     */
    public static void reset() {
        targetPoint = null;
        targetBone = null;
        instance = null;
    }
    public static TutorialManager getInstance() {
        // The first call builds the manager, which loads the finger assets and reads the stored
        // flags.
        if(instance == null) instance = new TutorialManager();
        return instance;
    }

    public static void releaseInstance() {
        instance = null;
        targetBone = null;
    }

    public static boolean isInstanceReleased() {
        return TutorialManager.instance == null;
    }

    public TutorialManager() {
        BitmapCacher.loadTutorialFinger();
        // The manager is the skeleton's listener, so its animation events arrive at
        // animationEventOfSkeleton.
        tutorialSkeleton = new SpineSkeleton(this, BitmapCacher.tutorialFingerSkeleton);
        tutorialSkeleton.setAnimationLooped(blankAnimation, true);
        purchaseTutShown = Boolean.parseBoolean(Storage.getString("purchaseTutShown", "false"));
        jumpTutShown = Boolean.parseBoolean(Storage.getString("jumpTutorialShown", "false"));
        attackTutShown = Boolean.parseBoolean(Storage.getString("isAttackTutorialShown", "false"));
        // Reads the same key as jumpTutShown, so both flags start equal.
        jumpTutDone = Boolean.parseBoolean(Storage.getString("jumpTutorialShown", "false"));
        specialAttackTutShown = Boolean.parseBoolean(Storage.getString("specialAttackTutorialShown", "false"));
    }

    private void playAnimationFromEvent(String event) {
        // split takes a regex, so * is escaped. For example, "tutorial_up*-1" sets tutorial_up
        // with -1 as the second argument. A string without * makes vals[1] throw, and a
        // non-numeric part makes parseInt throw.
        String[] vals = event.split("\\*");
        tutorialSkeleton.setAnimation(PlatformService.hashAndStore(vals[0]), Integer.parseInt(vals[1]));
        // The test searches the whole event string, number included, for "entry".
        if (event.contains("entry")) {
            // entry animations are advanced two steps right away
            tutorialSkeleton.update();
            tutorialSkeleton.update();
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String event) {
        if (eventId == 41) isEventActive = true;
        else if (eventId == 42) isEventActive = false;

        if (eventId == 6969) {
            playAnimationFromEvent(event);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    public boolean hasActiveTarget() {
        // attachTo always clears targetPoint and never sets it, so through this class only a bone
        // keeps this true.
        return targetBone != null || targetPoint != null;
    }

    public boolean isIntroActive() {
        return introActive;
    }

    public boolean isAttackActive() {
        return attackActive;
    }

    public boolean isPurchaseTutShown() {
        return purchaseTutShown;
    }

    public void startIntro() {
        introActive = true;
        attachTo(null, blankAnimation);
    }

    public void startAttack() {
        attackActive = true;
        attachTo(null, blankAnimation);
    }

    public void completeTutorial() {
        purchaseTutShown = true;
        Storage.putString("purchaseTutShown", "true");
        attachTo(null, blankAnimation);
        // The analytics event is sent only on the first completion, guarded by the stored
        // TutorialShown flag. A logging exception is printed, and the flag is still saved
        // afterwards.
        if(Storage.getString("TutorialShown", "false").equals("false")) {
            try {
                AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue(), false);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            Storage.putString("TutorialShown", "true");
        }
    }

    public void paintTutorial(PolygonSpriteBatch skn2DRenderer) {
        SpineSkeleton.renderSkeleton(skn2DRenderer, tutorialSkeleton.skeleton);
    }

    public void attachTo(Bone bone, int animationID) {
        // A non-null bone gets the requested animation, and a null bone gets blank. setAnimation
        // is skipped when that animation is already playing, so it is not restarted.
        isEventActive = false;

        targetPoint = null;
        targetBone = bone;
        if (bone != null) {
            if (tutorialSkeleton.animationId != animationID) tutorialSkeleton.setAnimation(animationID, -1);
        }
        else {
            if (tutorialSkeleton.animationId != blankAnimation) tutorialSkeleton.setAnimation(blankAnimation, -1);
        }
    }

    public void positionSkeleton() {
        // A bone takes priority over a point. With neither, the skeleton stays where it was but is
        // still advanced.
        if (targetBone != null) {
            tutorialSkeleton.skeleton.setPosition(targetBone.getWorldX(), targetBone.getWorldY());
        }
        else if (targetPoint != null) {
            tutorialSkeleton.skeleton.setPosition(targetPoint.x, targetPoint.y);
        }

        tutorialSkeleton.update();
    }

}
