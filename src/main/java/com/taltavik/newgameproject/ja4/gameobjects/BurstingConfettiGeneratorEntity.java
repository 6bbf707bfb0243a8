/*
 * Places eight confetti bursts inside a rectangle set by the level data, draws them relative to
 * the camera and turns them on or off through switch events. The constructor reads the scale and
 * burst-time range from the map attributes, normalizes the bound offsets, derives the world bounds
 * from them, and only then picks burst positions and timers, because each step reads what the one
 * before it set. While active, update fires bursts whose timers tick, and per-slot callback
 * objects clear each burst's flag when its animation completes. paint draws the flagged bursts
 * and, when Debug.showBounds is set, outlines the bounds.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class BurstingConfettiGeneratorEntity extends Entity {
    /**
     * Range for each timer's random length, parsed from the burstTime attribute; these must be set
     * before initArrays builds the timers.
     */
    public float minBurstTime, maxBurstTime;
    public float scale;
    /**
     * boundsOffsets holds the left, top, right and bottom offsets from position at indices 0 to 3,
     * the order updateObjectBounds reads them in.
     */
    public float[] rotations, alphas, angles, boundsOffsets;
    public Point[] positions;
    public FrameAnimation[] animations;
    /**
     * switchOn records the last activate switch value, while active is the flag update and paint
     * actually check.
     */
    public boolean switchOn, active;
    public boolean[] burstFlags;
    public Timer[] timers;
    public GameObject[] gameObjects;

    public BurstingConfettiGeneratorEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        loadConfig(entityMapInfo.attributes);
        copyBoundsOffsets(entityMapInfo.bounds);
        // The bounds must exist before initArrays, which spreads the burst positions between
        // left/right and top/bottom.
        updateObjectBounds();
        initArrays();

        createGameObjects();
    }

    private void initArrays() {
        positions = new Point[8];
        alphas = new float[8];
        rotations = new float[8];
        angles = new float[8];
        animations = new FrameAnimation[8];
        burstFlags = new boolean[8];
        timers = new Timer[8];

        for (int i = 0; i < 8; i++) {
            positions[i] = new Point();
            animations[i] = new FrameAnimation(null);
            timers[i] = new Timer(PlatformService.nextFloatInRange(minBurstTime, maxBurstTime));
            loadAnimation(i);
        }

        // Example: offsets {-100, -50, 100, 50} at position (500, 300) give left 400, right 600,
        // top 250 and bottom 350, so the centre is (500, 300) and slots 0 and 1 fall in x
        // 420..500, y 270..300.
        int center_x = (int) ( left + (right - left)/2 );
        int center_y = (int) ( top + (bottom - top)/2 );
        // { 1 , 2 }
        for (int i = 0; i < 2; i++) {
            // Burst points are absolute world coordinates fixed here, and updateObjectBounds does
            // not touch them.
            positions[i].x = PlatformService.nextIntInRange((int) (left+20), center_x);
            positions[i].y = PlatformService.nextIntInRange((int) (top+20), center_y);
        }
        // { 3 , 4 }
        for (int i = 2; i < 4; i++) {
            // Every outer edge is inset by 20, so a bounds side shorter than 40 makes a lower
            // range argument exceed its upper one.
            positions[i].x = PlatformService.nextIntInRange(center_x, (int) (right -20));
            positions[i].y = PlatformService.nextIntInRange((int) (top+20), center_y);
        }
        // { 5, 6 }
        for (int i = 4; i < 6; i++) {
            positions[i].x = PlatformService.nextIntInRange((int) (left+20), center_x);
            positions[i].y = PlatformService.nextIntInRange(center_y, (int) (bottom -20));
        }
        // { 7,8 }
        for (int i = 6; i < 8; i++) {
            positions[i].x = PlatformService.nextIntInRange(center_x, (int) (right -20));
            positions[i].y = PlatformService.nextIntInRange(center_y, (int) (bottom -20));
        }
    }

    private void loadConfig(DictionaryKeyValue attributes) {
        // Float.parseFloat accepts the trailing f in the default "1.2f", so a missing spriteScale
        // gives a scale of 1.2.
        scale = Float.parseFloat((String) attributes.getOrDefault("spriteScale", "1.2f"));
        float[] burstTimes = Utility.parseRange((String) attributes.getOrDefault("burstTime", "1-5"));
        minBurstTime = burstTimes[0];
        maxBurstTime = burstTimes[1];
    }

    private void copyBoundsOffsets(float[] otherBoundsOffsets) {
        // Copying keeps the swaps below from altering entityMapInfo.bounds; the source needs at
        // least four entries.
        boundsOffsets = new float[otherBoundsOffsets.length];
        for (int i = 0; i < boundsOffsets.length; i++) {
            boundsOffsets[i] = otherBoundsOffsets[i];
        }

        float rightOffset = boundsOffsets[2];
        float leftOffset = boundsOffsets[0];
        // Example: offsets {100, -50, -100, 50} become left -100 and right 100, so left ends up no
        // greater than right whatever order the map data uses.
        if(rightOffset < leftOffset) { // Right is less than Left
            boundsOffsets[0] = rightOffset; // Set Left as Right
            boundsOffsets[2] = leftOffset; // Set Right as Left
        }

        float topOffset = boundsOffsets[1];
        float bottomOffset = boundsOffsets[3];
        // The same normalization applied vertically leaves top no greater than bottom, which the y
        // ranges in initArrays rely on.
        if(topOffset > bottomOffset) { // Top is larger than Bottom
            boundsOffsets[1] = bottomOffset; // Set Top as Bottom
            boundsOffsets[3] = topOffset; // Set Bottom as Top
        }
    }

    public final void loadAnimation(int animationIndex) {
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
            final int index = i;
            GameObject gameobject = new GameObject(-1) {
                @Override
                public void animationStateComplete(int animationId) {
                    // Runs when this slot's animation completes and hides the burst; the entity's
                    // own animationStateComplete is empty, so completion is handled only through
                    // these per-slot objects.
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
            // Hooks the callback object onto the animation as its entity, the object whose
            // callback clears the flag.
            animations[i].entity = gameobject;
        }
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
        if (this.active) {
            for (int i = 0; i < 8; i++) {
                // Activation ends all eight timers; deactivation leaves timers and flags untouched
                // and only stops update and paint.
                timers[i].end();
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;
        if (rotations != null) {
            rotations = null;
        }
        if (alphas != null) {
            alphas = null;
        }
        if (angles != null) {
            angles = null;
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
        // Clearing active makes paint and update skip the arrays nulled above.
        active = false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 master, String action, float value) {
        // Only the activate action is handled: value 1 switches on, any other value switches off,
        // and other actions are ignored.
        if (action.equals("activate")) {
            if (value == 1) {
                switchOn = true;
                setActive(true);
            } else {
                switchOn = false;
                setActive(false);
            }
        }
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        if (active) {
            for (int i = 0; i < 8; i++) {
                if (burstFlags[i]) {
                    float c_scaleX = scale;
                    float c_scaleY = scale;
                    // Burst points are world coordinates, so the camera position is subtracted
                    // after the frame is centred on the point.
                    float x = positions[i].x - animations[i].getFrameWidth() / 2 - cameraPosition.x;
                    float y = positions[i].y - animations[i].getFrameHeight() / 2 - cameraPosition.y;
                    FrameAnimation sprite = animations[i];
                    Bitmap.drawFrameRotated(spriteBatch, sprite.frames[sprite.currentAnimation][sprite.frameIndex], x, y, sprite.getFrameWidth() / 2, animations[i].getFrameHeight() / 2, c_scaleX, c_scaleY, 0f, 255, 255, 255, 255);
                }
            }
        }

        // The bounds outline is drawn whether or not the generator is active.
        if(Debug.showBounds) {
            float[] boundsPolyLine = new float[8];
            boundsPolyLine[0] = left;   boundsPolyLine[1] = top;        // Top Left
            boundsPolyLine[2] = right;  boundsPolyLine[3] = top;        // Top Right
            boundsPolyLine[4] = right;  boundsPolyLine[5] = bottom;     // Bottom Right
            boundsPolyLine[6] = left;   boundsPolyLine[7] = bottom;     // Bottom Left

            // The negated camera position is passed as the offset, the same shift applied to the
            // bursts above.
            Bitmap.drawPolyline(spriteBatch, boundsPolyLine, (int) CameraController.lineWidth, 4, 255, 0, 255, 255, -cameraPosition.x, -cameraPosition.y);
        }
    }

    @Override
    public void update() {
        if (active) {
            for (int i = 0; i < 8; i++) {
                // A burst whose timer fires is flagged and given animation 0, the frame set chosen
                // in loadAnimation.
                if (timers[i].tick()) {
                    burstFlags[i] = true;
                    animations[i].setAnimation(0, true, 1);
                }

                if (burstFlags[i]) {
                    animations[i].update();

                }
            }
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are position plus offsets, truncated to int; since the offsets were normalized
        // and truncation keeps order, left <= right and top <= bottom.
        this.right = (int) (this.position.x + this.boundsOffsets[2]);
        this.left = (int) (this.position.x + this.boundsOffsets[0]);

        this.bottom = (int) (this.position.y + this.boundsOffsets[3]);
        this.top = (int) (this.position.y + this.boundsOffsets[1]);
    }
}
