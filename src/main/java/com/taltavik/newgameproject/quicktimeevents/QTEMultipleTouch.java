/*
 * Runs a tap-the-circle event with two Spine skeletons: the event's own skeleton and a TouchCircle
 * skeleton that appears at random screen positions. When the event's enter animation ends, the
 * circle is placed and the event loops idle; each accepted tap on the circle plays its click
 * animation and adds one share of 100 to percent. Each circle appearance runs enter, idle or
 * click, then exit, after which it is hidden. The circle's own timer moves it to another screen
 * quarter when it ticks. Completions from both skeletons arrive in
 * animationStateCompleteOfSkeleton, which tells them apart by this class's circle ids versus the
 * base class ids reached through super.
 */
package com.taltavik.newgameproject.quicktimeevents;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QTEMultipleTouch extends QTEAbstract {
    public Bone clockBone;
    public Bone textBone;
    public int percent;
    public int touchCount;
    /**
     * Integer share of 100 per touch; with touchCirclesToScore100 = 7 it is 14, with remainder 2.
     */
    public int perTouch;
    public final int remainder;
    /**
     * Quarter of the first placement: +1 when the coordinate is at or past the screen's midpoint,
     * otherwise -1.
     */
    public int startDirY;
    public int startDirX;
    /**
     * These four shadow the base class fields and hold the circle's animation ids set in
     * loadAnimations; the event skeleton's ids are read as super.enterAnim and so on.
     */
    public int enterAnim;
    public int idleAnim;
    public int circleExitAnim;
    public int clickAnim;
    public TouchCircle touchCircle;

    public QTEMultipleTouch(String overlayAnimated, float duration, CutsceneObject params) {
        super(overlayAnimated, duration, params);
        initBones();
        touchCount = params.touchCirclesToScore100;
        // touchCirclesToScore100 must be positive, or this division throws ArithmeticException.
        perTouch = 100 / touchCount;
        remainder = 100 % touchCount;
        // The circle's own timer uses params.touchCircleInterval, separate from the event's overall
        // duration.
        touchCircle = new TouchCircle(params.touchCircleInterval);
        // Must run after touchCircle is assigned, since it builds the circle's skeleton and
        // collision.
        initialize();
    }

    private void initBones() {
        textBone = skeleton.skeleton.findBone("text");
        clockBone = skeleton.skeleton.findBone("clock");
    }

    @Override
    public void start() {
        // super.enterAnim is the event skeleton's enter; the unqualified enterAnim here would be
        // the circle's.
        skeleton.setAnimationLooped(super.enterAnim, false);
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.designHeight / 2);
        skeleton.update();
        state = STATE_RUNNING;
        // The circle stays hidden and undrawn until placeCircle sets hidden to false to
        // show it.
        touchCircle.setHidden(true);

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == enterAnim) {
            // Circle idle plays once, not looped, so its completion moves on to the circle's exit
            // if the player never taps.
            touchCircle.getSkeleton().setAnimationLooped(idleAnim, false);
        } else if (animationId == idleAnim) {
            touchCircle.getSkeleton().setAnimationLooped(circleExitAnim, false);
        } else if (animationId == clickAnim) {
            touchCircle.getSkeleton().setAnimationLooped(circleExitAnim, false);
        } else if (animationId == circleExitAnim) {
            // When percent is 100, the event exits right after the circle leaves.
            if (percent == 100) {
                skeleton.setAnimationLooped(exitAnim, false);
                touchCircle.setHidden(true);
            } else if (timer.isRunning() && !timer.isPaused()) {
                touchCircle.getTimer().end();
                touchCircle.setHidden(true);
            } else if (timer.isPaused()) {
                touchCircle.setHidden(true);
                skeleton.setAnimationLooped(exitAnim, false);
            }
        } else if (animationId == super.enterAnim) {
            // Calls timer.end(), shows the first circle and starts the event's idle loop, during
            // which update ticks the timer.
            timer.end();
            placeCircle();
            skeleton.setAnimationLooped(super.idleAnim, true);
        } else if (animationId == super.clickAnim) {
        } else if (animationId == exitAnim) {
            state = STATE_DONE;
        }
    }

    @Override
    public int getPercent() {
        return percent;
    }

    public void initialize() {
        // The circle skeleton is built here, once touchCircle exists; the event's own skeleton
        // is built by the base constructor.
        touchCircle.createSkeleton();
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, percent + "%", textBone);
        Game.blackWhiteFont.drawAtBone(polygonSpriteBatch, "" + timer.getRemainingSeconds(), clockBone);
        if (!touchCircle.isHidden()) {
            SpineSkeleton.renderSkeleton(polygonSpriteBatch, touchCircle.getSkeleton().skeleton);
            touchCircle.getCollision().debugDraw(polygonSpriteBatch, Point.ZERO);
            if (Debug.enabled) {
                Bitmap.drawStringScaledCentered(polygonSpriteBatch, "" + PlatformService.idToString(touchCircle.getSkeleton().animationId), touchCircle.getSkeleton().skeleton.getX(), touchCircle.getSkeleton().skeleton.getY(), Point.ZERO, 1f);
            }
        }

        if (Debug.enabled) {
            Bitmap.drawStringScaledCentered(polygonSpriteBatch, "" + PlatformService.idToString(skeleton.animationId), GameManager.designWidth * 0.50f, GameManager.designHeight * 0.7f, Point.ZERO, 1f);
        }
    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        // Any non-empty attachment name under the point counts as a hit on the circle, not just
        // "boundingbox".
        if (!touchCircle.getCollision().attachmentNameOrEmpty(x, y).equals("")) {
            // Taps while hidden, clicking or exiting are ignored, so each appearance scores at
            // most once.
            if (!touchCircle.isHidden() && touchCircle.getSkeleton().animationId != clickAnim
                    && touchCircle.getSkeleton().animationId != circleExitAnim) {
                touchCircle.getSkeleton().setAnimationLooped(clickAnim, false);
                percent += perTouch;
                // the last touch also takes the leftover of the integer split
                if (100 - percent == remainder) {
                    percent += remainder;
                }
                if (percent > 100) {
                    // Taps after 100 would add another share, so percent is capped here.
                    percent = 100;
                }
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void loadAnimations(String fileName) {
        // The base class loads its ids first; the circle ids then fill the shadowing fields.
        super.loadAnimations(fileName);
        enterAnim = PlatformService.hashAndStore("multipleTapEvent_enter");
        idleAnim = PlatformService.hashAndStore("multipleTapEvent_idle");
        circleExitAnim = PlatformService.hashAndStore("multipleTapEvent_exit");
        clickAnim = PlatformService.hashAndStore("multipleTapEvent_click");

    }

    @Override
    public void update() {
        // The event timer only ticks while the event skeleton is idle. On expiry it is paused; if
        // the circle is hidden the event exits now and the circle timer stops, otherwise the exit
        // waits for the circle's exit animation.
        if (skeleton.animationId == super.idleAnim) {
            if (timer.tick()) {
                timer.pause();
                if (touchCircle.isHidden()) {
                    skeleton.setAnimationLooped(exitAnim, false);
                    touchCircle.getTimer().stop();
                }
            }
        }

        // The circle timer is checked every update whatever the event's state; stopping it before
        // the move means one tick causes one move.
        if (touchCircle.getTimer().tick()) {
            touchCircle.getTimer().stop();
            moveCircleToEdge();
        }
        skeleton.skeleton.getRootBone().setScale(cutsceneObject.getScaleX());
        skeleton.update();
        // Only the circle's collision bounds are refreshed, because taps are tested against the
        // circle, not the event skeleton.
        touchCircle.getSkeleton().update();
        touchCircle.getCollision().updateBounds();


    }

    public void placeCircle() {
        int offset = 50;
        // Keeps the centre 50 units inside every screen edge; with designWidth 1280, x falls
        // between 50 and 1230.
        float x = PlatformService.randomFloat(offset, GameManager.designWidth - offset);
        float y = PlatformService.randomFloat(offset, GameManager.designHeight - offset);
        startDirX = x >= GameManager.designWidth / 2 ? 1 : -1;
        startDirY = y >= GameManager.designHeight / 2 ? 1 : -1;
        touchCircle.getSkeleton().skeleton.setX(x);
        touchCircle.getSkeleton().skeleton.setY(y);
        touchCircle.getSkeleton().setAnimationLooped(enterAnim, false);
        // The pose is refreshed at the new position before the circle is shown.
        touchCircle.getSkeleton().update();
        touchCircle.setHidden(false);
    }

    public void moveCircleToEdge() {
        // Picks a random quarter; if it matches the first placement, one axis chosen at random is
        // flipped. The check always uses the first placement, not the previous move.
        int dirX = PlatformService.randomBoolean() ? 1 : -1;
        int dirY = PlatformService.randomBoolean() ? 1 : -1;
        // never pick the same screen quarter as the first placement
        if (dirX == startDirX && dirY == startDirY) {
            if (PlatformService.randomBoolean()) {
                dirX = -dirX;
            } else {
                dirY = -dirY;
            }
        }
        int offset = 50;
        float x = 0;
        float y = 0;
        if (dirX == 1) {
            // Quarter halves are inset 50 units only at the outer edges; with designWidth 1280 the
            // right half spans 640 to 1230.
            x = PlatformService.randomFloat(GameManager.designWidth / 2, GameManager.designWidth - offset);
        } else if (dirX == -1) {
            x = PlatformService.randomFloat(offset, GameManager.designWidth / 2);
        }
        if (dirY == 1) {
            y = PlatformService.randomFloat(GameManager.designHeight / 2, GameManager.designHeight - offset);
        } else if (dirY == -1) {
            y = PlatformService.randomFloat(offset, GameManager.designHeight / 2);
        }
        touchCircle.getSkeleton().skeleton.setX(x);
        touchCircle.getSkeleton().skeleton.setY(y);
        touchCircle.getSkeleton().setAnimationLooped(enterAnim, false);
        touchCircle.getSkeleton().update();
        touchCircle.setHidden(false);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String event) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    /**
     * Holds the circle's skeleton, collision, hidden flag and own timer; its listener methods are
     * empty because the skeleton reports to the outer event.
     */
    public class TouchCircle implements AnimationEventListener {

        public SpineSkeleton skeleton;
        public CollisionSpine collision;
        public boolean hidden = false;
        public Timer timer;

        public TouchCircle(float duration) {
            timer = new Timer(duration);
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean setHidden(boolean hidden) {
            return this.hidden = hidden;
        }

        public SpineSkeleton getSkeleton() {
            return skeleton;
        }

        public Timer getTimer() {
            return timer;
        }

        public CollisionSpine getCollision() {
            return collision;
        }

        public void createSkeleton() {
            // The outer event is passed as the skeleton's listener, so circle animation
            // completions reach QTEMultipleTouch.animationStateCompleteOfSkeleton.
            skeleton = new SpineSkeleton(QTEMultipleTouch.this, BitmapCacher.quickTimeEventSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
        }

        @Override
        public void animationEventOfSkeleton(int eventId, float value, String event) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

        }

        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {

        }
    }
}
