/*
 * Static state for on-screen tutorial hints: a finger skeleton that points at a controller button
 * or screen point, and a help bubble kept above the player. loadTutorials must run first, since it
 * reads the shown-flags from Storage and creates both skeletons. showTutorial and playTutorialAnim
 * use fingerSkeleton without a null check, while paintTutorials and updateTutorials skip when it
 * is null. The start methods pick currentTutorial and the finger target. onPlayerAction and
 * tutorialTimer, ticked in updateTutorials, then decide together when hideTutorial clears it.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.DpadController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

public class TutorialManagerJA4 {
    public static boolean firstLevelTutorialShown = false;

    // Flag to track if cannon shoot tutorial was shown
    public static boolean cannonShootTutorialShown = false;
    public static boolean flyTutorialShown = false;
    public static boolean flyShootTutorialShown = false;

    // Enum to track different tutorials
    public enum tutorials {
        cannonShoot,
        fly,
        flyShoot,
        vineUp,
        vineDown,
        jump,
        attack;

        /**
         * Same order as the declaration; a new array is built on each call.
         */
        public static tutorials[] getAllTutorials() {
            return new tutorials[] {cannonShoot, fly, flyShoot, vineUp,  vineDown, jump,attack};
        }
    }

    /**
     * Null means no tutorial is active, and onPlayerAction then ignores input.
     */
    public static tutorials currentTutorial;

    public static tutorials getCurrentTutorial() {
        return currentTutorial;
    }

    public static Timer tutorialTimer;

    /**
     * startTutorial sets 1 to 4 for jump, attack, vine up and vine down; hideTutorial and
     * deallocate set 0.
     */
    public static int tutorialStep;
    public static SpineSkeleton fingerSkeleton;
    public static SpineSkeleton bubbleSkeleton;

    /**
     * Finger targets; updateTutorials uses targetEntity first, then targetBone, then targetPoint.
     */
    public static Bone targetBone;
    public static Point targetPoint;
    public static Entity targetEntity, bubbleTarget;
    public static Bone extraBone;
    public static Point extraPoint;

    /**
     * Animation ids resolved once from their names.
     */
    public final static int blankAnim = PlatformService.stringToId("blank"),
            defaultAnim = PlatformService.stringToId("default"),
            eventTapAnim = PlatformService.stringToId("eventTap"),
            doubleTapAnim = PlatformService.stringToId("doubleTap"),
            movementAnim = PlatformService.stringToId("movement");


    public static boolean isCannonShootTutorialShown() {
        return cannonShootTutorialShown;
    }
    public static boolean isFlyShootTutorialShown() {
        return flyShootTutorialShown;
    }

    public static boolean tapEventFired ;
    public static boolean isTapEventFired() {
        return tapEventFired;
    }
    public static boolean setTapEventFired(boolean tapEventFired) {
        return TutorialManagerJA4.tapEventFired = tapEventFired;
    }

    /**
     * actionPerformed and timerFinished form a handshake: whichever of the player action or the
     * timer end comes second hides the tutorial. timerFinished is cleared only by deallocate.
     */
    public static boolean actionPerformed;
    public static boolean timerFinished;

    /**
     * Only jump, attack and cannonShoot react to SHOOT or JUMP, and vineUp and vineDown react to
     * UP or DOWN; fly and flyShoot have no case here. Example: JUMP at 1 second into a 3 second
     * attack tutorial sets actionPerformed, and the timer tick at 3 seconds hides it.
     */
    public static void onPlayerAction(AG2Action action) {
        if (currentTutorial == null) return;

        switch (currentTutorial) {
            case jump:
            case attack:
            case cannonShoot:
                if (action == AG2Action.SHOOT || action == AG2Action.JUMP) {
                    if (timerFinished) {
                        hideTutorial();
                    } else {
                        actionPerformed = true;
                    }
                }
                break;
            case vineUp:
            case vineDown:
                if (action == AG2Action.UP || action == AG2Action.DOWN) {
                    if (timerFinished) {
                        hideTutorial();
                    } else {
                        actionPerformed = true;
                    }
                }
                break;
        }
    }

    public static void endVineTutorialIfActive() {
        if (currentTutorial == tutorials.vineUp || currentTutorial == tutorials.vineDown) {
            hideTutorial();
        }
    }

    /**
     * Frees both skeletons and resets the step and handshake flags, but leaves currentTutorial and
     * the shown-flags as they are.
     */
    public static void deallocate() {
        if (fingerSkeleton != null) {
            fingerSkeleton.deallocate();
            fingerSkeleton = null;
        }
        if (bubbleSkeleton != null) {
            bubbleSkeleton.deallocate();
            bubbleSkeleton = null;
        }
        tutorialStep = 0;
        actionPerformed = false;
        timerFinished=false;
    }

    /**
     * Each flag is stored as a string, and parseBoolean yields true only for "true" in any case,
     * so a missing key reads as false. Then both skeletons are built and every finger target is
     * cleared.
     */
    public static void loadTutorials() {
        // Load the saved tutorial flags
        String firstLevelTutorialFlag = Storage.getString("firstLevelTutorialShown", "false");
        firstLevelTutorialShown = Boolean.parseBoolean(firstLevelTutorialFlag);
        String cannonShootTutorialFlag = Storage.getString("cannonShootTutorialShown", "false");
        cannonShootTutorialShown = Boolean.parseBoolean(cannonShootTutorialFlag);
        String flyTutorialFlag = Storage.getString("flyTutorialShown", "false");
        flyTutorialShown = Boolean.parseBoolean(flyTutorialFlag);
        String flyTutorialShootFlag = Storage.getString("flyTutorialShown", "false");
        flyShootTutorialShown = Boolean.parseBoolean(flyTutorialShootFlag);

        SkeletonResources sr = new SkeletonResources("Images/GUI/GamePlayView/HUD/tutorialFinger", 1f);
        SkeletonResources helpSprite = new SkeletonResources("Images/GUI/GamePlayView/HUD/tutorialFinger/playerHelpBubble", 0.15f);
        // The bubble ignores all animation callbacks.
        bubbleSkeleton = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationEventOfSkeleton(int eventId, float value, String name) {
            }

            @Override
            public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {
            }
        }, helpSprite);


        // Any event other than the tap id clears the tap flag, and a finished movement animation
        // marks the fly tutorial as shown.
        fingerSkeleton = new SpineSkeleton(new AnimationEventListener() {

            @Override
            public void animationEventOfSkeleton(int eventId, float value, String name) {
                // id of the tap event
                if(eventId == 7860){
                    setTapEventFired(true);
                }
                else{
                    setTapEventFired(false);
                }
            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {
                if (animationId == movementAnim) {
                    markFlyTutorialShown();
                }
            }

            @Override
            public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
            }
        }, sr);

        // The finger starts on the blank animation, looped.
        fingerSkeleton.setAnimationLooped(blankAnim, true);
        bubbleTarget = targetEntity = null;

        targetBone = extraBone = null;
        extraPoint = targetPoint = null;

    }

    // Mark the cannon shoot tutorial as shown and saves it
    public static void markCannonShootTutorialShown() {
        cannonShootTutorialShown = true;
        Storage.putString("cannonShootTutorialShown", "true");
        showTutorial(null, blankAnim);
        currentTutorial=null;
    }
    /**
     * Persists under the flyTutorialShown key, then blanks the finger and clears the current
     * tutorial.
     */
    public static void markFlyShootTutorialShown() {
        flyShootTutorialShown = true;
        Storage.putString("flyTutorialShown", "true");
        showTutorial(null, blankAnim);
        currentTutorial=null;
    }

    public static void markFlyTutorialShown() {
        flyTutorialShown = true;
        Storage.putString("flyTutorialShown", "true");
        showTutorial(null, blankAnim);
        currentTutorial=null;
    }

    // Paints the finger and the help bubble
    public static void paintTutorials(PolygonSpriteBatch batch) {
        // The bubble is drawn after the finger, and both skeletons are expected to exist together
        // since loadTutorials creates both.
        if (fingerSkeleton == null) return;
        SpineSkeleton.renderSkeleton(batch, fingerSkeleton.skeleton);
        SpineSkeleton.renderSkeleton(batch, bubbleSkeleton.skeleton);
    }

    /**
     * The cast requires the primary controller to be a DpadController.
     */
    public static void startCannonShootTutorial() {
        currentTutorial = tutorials.cannonShoot;
        showTutorial(
                ((DpadController) ControllerManager.getPrimaryController()).shootPosition,
                eventTapAnim);
    }

    /**
     * The player's world position is converted to screen space, and the movement animation plays
     * on track 4.
     */
    public static void startFlyTutorial() {
        currentTutorial = tutorials.fly;
        playTutorialAnim(
                new Point(Utility.worldToScreenX(ViewGameplay.getPlayer().position.x), Utility.worldToScreenY(ViewGameplay.getPlayer().position.y)),
                movementAnim,
                4);
    }

    public static void showTutorial(Point p, int anim) {
        playTutorialAnim(p, anim, -1);
    }

    /**
     * Clearing targetBone lets the point take effect, though targetEntity still wins if set. The
     * animation changes only when it differs, so calling this every frame does not restart it. A
     * null point switches the finger to blank.
     */
    public static void playTutorialAnim(Point p, int anim, int track) {
        targetBone = null;
        targetPoint = p;

        if (targetPoint != null) {
            if (fingerSkeleton.animationId != anim) {
                fingerSkeleton.setAnimation(anim, track);
            }
        } else {
            if (fingerSkeleton.animationId != blankAnim)
                fingerSkeleton.setAnimation(blankAnim, -1);
        }
    }
    /**
     * The checks are independent ifs, so a bubble name matching several keywords runs several
     * branches and the last one wins. For example, "jumpDown" ends as vineDown with step 4.
     * "survive" pre-sets actionPerformed so the tutorial hides at the timer tick with no input.
     */
    public static void startTutorial(int time, String bubbleAnim) {
        tutorialTimer = new Timer(time);
        tutorialTimer.end();

        bubbleTarget = ViewGameplay.getPlayer();
        bubbleSkeleton.setAnimationByNameLooped(bubbleAnim, true);

        if (bubbleAnim.equals("survive")) {
            actionPerformed = true;
        }
        if(bubbleAnim.toLowerCase().contains("jump")){
            showTutorial(
                    ((DpadController) ControllerManager.getPrimaryController()).jumpPosition,
                    eventTapAnim);
            tutorialStep = 1;
            currentTutorial= tutorials.jump;
        }

        if(bubbleAnim.toLowerCase().contains("attack" )|| bubbleAnim.toLowerCase().contains("throw")){
            showTutorial(
                    ((DpadController) ControllerManager.getPrimaryController()).shootPosition,
                    eventTapAnim);
            tutorialStep = 2;
            currentTutorial= tutorials.attack;
        }

        // The current-tutorial check keeps a repeated call from reassigning the same vine
        // tutorial.
        if(bubbleAnim.toLowerCase().contains("up")  &&   currentTutorial != tutorials.vineUp){
            currentTutorial = tutorials.vineUp;
            showTutorial(
                ((DpadController) ControllerManager.getPrimaryController()).getDownPoint(),
                eventTapAnim);
            tutorialStep = 3;
        }
        if(bubbleAnim.toLowerCase().contains("down") && currentTutorial != tutorials.vineDown   ){
            currentTutorial = tutorials.vineDown;
            showTutorial(
                    ((DpadController) ControllerManager.getPrimaryController()).getUpPoint(),
                    eventTapAnim);
            tutorialStep = 4;
        }
    }

    /**
     * Stops the timer, resets the bubble to its default loop and blanks the finger.
     */
    public static void hideTutorial() {
        currentTutorial=null;
        tutorialStep = 0;
        if (tutorialTimer != null) {
            tutorialTimer.stop();
        }
        bubbleTarget = null;
        if (bubbleSkeleton != null) bubbleSkeleton.setAnimationLooped(defaultAnim, true);
        showTutorial(null, blankAnim);
    }

    /**
     * Timer handling comes first so a hide this frame takes effect before positioning. The finger
     * follows its target each frame, and the bubble sits 80 units above the player's screen
     * position. The bubble is updated only while fingerSkeleton exists.
     */
    public static void updateTutorials() {
        if (tutorialTimer != null) {
            if (tutorialTimer.tick()) {
                if (actionPerformed) {
                    actionPerformed = false;
                    hideTutorial();
                } else {
                    timerFinished = true;
                }
            }
        }
        if (fingerSkeleton != null) {
            if(targetEntity !=null){
                fingerSkeleton.skeleton.setPosition(Utility.worldToScreenX(targetEntity.position.x), Utility.worldToScreenY(targetEntity.position.y));
            }
            else if (targetBone != null) {
                fingerSkeleton.skeleton.setPosition(targetBone.getWorldX(), targetBone.getWorldY());
            }
            else if (targetPoint != null) {
                fingerSkeleton.skeleton.setPosition(targetPoint.x, targetPoint.y);
            }
            fingerSkeleton.update();

            if(bubbleTarget !=null){
                bubbleSkeleton.skeleton.setPosition(Utility.worldToScreenX(bubbleTarget.position.x), Utility.worldToScreenY(bubbleTarget.position.y)-80);
            }
            bubbleSkeleton.update();
        }
    }



}
