/*
 * Runs a fixed set of eight confetti bursts as a lazily created singleton and draws them without
 * any camera offset. The constructor fills the per-burst arrays in initArrays and only then calls
 * createGameObjects, which needs the animations to exist already. While active, updateBursts ticks
 * each burst's timer. A timer whose tick() returns true raises that burst's flag and starts its
 * animation, and the callback object attached to that animation lowers the flag when the animation
 * completes. paintBursts draws only flagged bursts, so a burst shows from its timer firing until
 * its animation completes.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * Eight confetti bursts drawn in screen space, two in each quarter of the area set by
 * GameManager.designWidth (width) and GameManager.designHeight (height). Every per-burst array
 * is indexed 0 to 7.
 */
public class BurstingConfettiGenerator {
    /**
     * Shared instance, created on the first getInstance call; resetInstance drops it without
     * deallocating, while destroyInstance deallocates it first.
     */
    public static BurstingConfettiGenerator instance;
    public Point[] positions;
    public float[] rotations, spriteScales, alphas;
    public FrameAnimation[] animations;
    public boolean active;
    /**
     * True while a burst is showing: set by updateBursts when the burst's timer fires, and cleared
     * by the animation-complete callback built in createGameObjects.
     */
    public boolean[] burstFlags;
    /**
     * Each timer gets its own random length from PlatformService.nextFloatInRange(1, 5), so the
     * eight bursts fire out of step.
     */
    public Timer[] timers;
    public GameObject[] gameObjects;

    public BurstingConfettiGenerator() {
        initArrays();
        createGameObjects();
    }

    public static BurstingConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new BurstingConfettiGenerator();
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.deallocate();
        }
        instance = null;
    }

    /**
     * After this runs, setActive(true) followed by updateBursts would dereference the nulled
     * animations array, so the object is not meant to be reactivated.
     */
    public void deallocate() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;
        if (spriteScales != null) {
            spriteScales = null;
        }
        if (rotations != null) {
            rotations = null;
        }
        if (alphas != null) {
            alphas = null;
        }
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                animations[i] = null;
            }
        }
        animations = null;
        if (gameObjects != null) {
            gameObjects = null;
        }
        // Clearing active keeps paintBursts and updateBursts from reading the arrays nulled above.
        active = false;
    }

    public final void loadAnimation(int animationIndex) {
        // Exactly one of the three confetti frame sets is added per slot, so animation 0, which
        // updateBursts starts, is whichever set is picked here.
        int randomIndex = PlatformService.nextIntBelow(3);

        if (randomIndex == 0) {
            animations[animationIndex].addAnimation(BitmapCacher.burstConfettiFrames1, 1500);
        } else if (randomIndex == 1) {
            animations[animationIndex].addAnimation(BitmapCacher.burstConfettiFrames2, 1500);
        } else {
            animations[animationIndex].addAnimation(BitmapCacher.burstConfettiFrames3, 1500);
        }
    }

    public final void createGameObjects() {
        for (int i = 0; i < animations.length; i++) {
            // Effectively final copy of i, so each callback clears its own burst's flag.
            final int index = i;
            GameObject gameobject = new GameObject(-1) {
                @Override
                public void animationStateComplete(int animationId) {
                    // Reached when this slot's animation completes; it hides the burst, and from
                    // then on paintBursts skips it and updateBursts stops advancing it.
                    burstFlags[index] = false;
                }

                @Override
                public void animationEvent(int eventId, float value, String event) {

                }

                @Override
                public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {

                }

                @Override
                public void update() {

                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public boolean onCollision(GameObject p) {
                    return false;
                }
            };
            // Hooks the callback object onto the animation as its entity; this object's
            // animationStateComplete is the only code here that clears a burst flag.
            animations[i].entity = gameobject;
        }
    }

    public final void initArrays() {
        positions = new Point[8];
        rotations = new float[8];
        spriteScales = new float[8];
        alphas = new float[8];

        animations = new FrameAnimation[8];
        burstFlags = new boolean[8];
        timers = new Timer[8];

        for (int i = 0; i < 8; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            timers[i] = new Timer(PlatformService.nextFloatInRange(1, 5));
            loadAnimation(i);

        }

        // First 2 [ (20-W/2) , (20-H/2) ]
        for (int i = 0; i < 2; i++) {
            // Example: with designWidth 800 and designHeight 480, these two land in x 20..400
            // and y 20..240. Sizes below 40 put a lower bound above its upper.
            positions[i].x = PlatformService.nextIntInRange(20, GameManager.designWidth / 2);
            positions[i].y = PlatformService.nextIntInRange(20, GameManager.designHeight / 2);
        }
        // next 2 [ (W/2) , (20-H/2) ]
        for (int i = 2; i < 4; i++) {
            // Slots 2 and 3 take the right half of the top band, from the midline to 20 short of
            // the right edge; with width 800 that is x 400..780.
            positions[i].x = PlatformService.nextIntInRange(GameManager.designWidth / 2, GameManager.designWidth -20);
            positions[i].y = PlatformService.nextIntInRange(20, GameManager.designHeight / 2);
        }
        // next 2 [ (20-W/2) , (H/2) ]
        for (int i = 4; i < 6; i++) {
            // Slots 4 and 5 take the left half of the lower band, with y running from the midline
            // to designHeight - 20, which is 240..460 at height 480.
            positions[i].x = PlatformService.nextIntInRange(20, GameManager.designWidth / 2);
            positions[i].y = PlatformService.nextIntInRange(GameManager.designHeight / 2, GameManager.designHeight -20);
        }
        // next 2 [ (W/2) , (H/2) ]
        for (int i = 6; i < 8; i++) {
            // Slots 6 and 7 take the bottom-right quarter, with both upper bounds held 20 inside
            // the edges.
            positions[i].x = PlatformService.nextIntInRange(GameManager.designWidth / 2, GameManager.designWidth -20);
            positions[i].y = PlatformService.nextIntInRange(GameManager.designHeight / 2, GameManager.designHeight -20);
        }
    }

    public void paintBursts(PolygonSpriteBatch spriteBatch) {
        if (active) {
            for (int i = 0; i < 8; i++) {
                if (burstFlags[i]) {
                    // Subtracting half the frame size centres the frame on the stored point; no
                    // camera position is subtracted, unlike the entity version.
                    float x = positions[i].x - animations[i].getFrameWidth() / 2;
                    float y = positions[i].y - animations[i].getFrameHeight() / 2;
                    float scaleX = 1.2f;
                    float scaleY = 1.2f;
                    FrameAnimation sprite = animations[i];
                    Bitmap.drawFrameRotated(spriteBatch, sprite.frames[sprite.currentAnimation][sprite.frameIndex], x, y, sprite.getFrameWidth() / 2, sprite.getFrameHeight() / 2, scaleX, scaleY, 0f, 255, 255, 255, 255);
                }
            }
        }
    }

    /**
     * Turning on calls end() on all eight timers; turning off only stops updates and drawing, and
     * leaves the timers and flags as they are.
     */
    public void setActive(boolean isActive) {
        this.active = isActive;
        if (this.active) {
            for (int i = 0; i < 8; i++) {
                timers[i].end();
            }
        }
    }

    public void onIndexChanged(int index) {

    }


    public void updateBursts() {

        if (active) {
            for (int i = 0; i < 8; i++) {
                // A burst whose timer fires is flagged and given animation 0, the frame set chosen
                // in loadAnimation.
                if (timers[i].tick()) {
                    burstFlags[i] = true;
                    animations[i].setAnimation(0, true, 1);
                }

                if (burstFlags[i]) {
                    // Only flagged bursts advance, so an idle burst's animation stays where it
                    // stopped.
                    animations[i].update();

                }
            }
        }
    }

}
