/*
 * Replays the player's recent motion on a second copy of the player skeleton, a fixed number of
 * frames behind, drawn with an optional tint. Poses arrive through recordFrame and animation
 * changes through onStateSet, and both are written into the ring-buffer slot at writeIndex. Once
 * the delay has passed, update reads the slot at readIndex, applies it with applyFrame and clears
 * it for reuse. Nothing is updated or drawn unless playing is true, and update turns playback off
 * as soon as the gameplay time scale is back to exactly 1.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGhost extends GameObject implements SetStateListener {
    // Ring buffer of recorded frames, replayed once delayFrames updates have passed
    public PlayerAnimFrameInfo[] frames;
    /**
     * Slot the next recordFrame fills. onStateSet also writes here, so an animation change lands
     * in the same slot as the pose recorded right after it.
     */
    public int writeIndex;
    /**
     * Slot the next replayed frame is read from. It only advances once the delay has passed.
     */
    public int readIndex;
    public final Bone torsoBone;
    public final int delayFrames;
    /**
     * Counts playing updates during the wait, rising to delayFrames + 1 and stopping there. With
     * delayFrames 3, the first frame is read on the fifth playing update.
     */
    public int frameCounter;
    public boolean playing;

    public PlayerGhost(int delayFrames, Color tintColor) {
        super(-1);

        this.animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);

        // Two slots more than the delay. Every slot starts reset, so an unwritten slot replays
        // with no animation change and a deltaTime of 1.
        this.frames = new PlayerAnimFrameInfo[delayFrames + 2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new PlayerAnimFrameInfo();
            frames[i].reset();
        }

        this.writeIndex = 0;
        this.readIndex = 0;

        this.delayFrames = delayFrames;
        this.tintColor = tintColor;

        // Looked up once. applyFrame writes each frame's recorded bone rotation into it.
        this.torsoBone = this.animation.spineSkeleton.skeleton.findBone("torso1");
    }

    public final void applyFrame(PlayerAnimFrameInfo source) {
        this.position.x = source.x;
        this.position.y = source.y;
        this.rotation = source.rotation;

        // Keeps the magnitude of the skeleton's horizontal scale and only sets its sign, which is
        // negative when the recorded frame was flipped.
        this.animation.spineSkeleton.skeleton.setScaleX(Math.abs(this.animation.spineSkeleton.skeleton.getScaleX()) * (source.flipped ? -1 : 1));
        setDeltaTime(source.deltaTime);

        // -1 is the reset value and means no animation change was recorded for this frame, so the
        // current animation keeps playing.
        if (source.animationIndex != -1) {
            this.animation.setAnimation(source.animationIndex, source.animationLoop, source.animationTrack);
        }

        torsoBone.setRotation(source.boneRotation);
    }

    public void stopPlayback() {
        this.playing = false;
    }

    public void recordFrame(float x, float y, float rotation, boolean flipped, float deltaTime) {
        // Overwrites only the pose fields. The animation fields in this slot keep whatever
        // onStateSet or reset put there.
        PlayerAnimFrameInfo dest = frames[writeIndex];
        dest.x = x;
        dest.y = y;
        dest.rotation = rotation;
        dest.flipped = flipped;
        dest.deltaTime = deltaTime;

        // Advance Write Index
        writeIndex++;
        if (writeIndex >= frames.length) {
            writeIndex = 0;
        }

    }

    @Override
    public void onStateSet(int id, boolean loop, int track) {
        // Does not advance writeIndex, so the change tags the slot that the next recordFrame call
        // completes.
        PlayerAnimFrameInfo dest = frames[writeIndex];
        dest.animationIndex = id;
        dest.animationLoop = loop;
        dest.animationTrack = track;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        if (!playing) {
            return;
        }

        // A null tint leaves the skeleton's colour as it is.
        if (tintColor != null) {
            this.animation.spineSkeleton.skeleton.setColor(tintColor);
        }
        SpineSkeleton.renderAtPointOptimized(polygonSpriteBatch, this.animation.spineSkeleton.skeleton, cameraPoint, false);
    }

    @Override
    public void update() {
        if (!playing) {
            return;
        }

        if (ViewGameplay.getTimeScale() == 1.0f) {
            stopPlayback();
            return;
        }

        // Until the delay has passed, only the counter moves, but the animation still updates
        // below.
        if (frameCounter > delayFrames) {
            PlayerAnimFrameInfo source = frames[readIndex];
            applyFrame(source);
            // Cleared after use so this slot's animation change is not played again when the
            // buffer wraps round.
            source.reset();

            readIndex++;
            if (readIndex >= frames.length) {
                readIndex = 0;
            }
        } else {
            frameCounter++;
        }

        animation.update();
    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int eventId, float value, String name) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    public class PlayerAnimFrameInfo {
        public float x;
        public float y;
        public float rotation;
        public boolean flipped;
        public float deltaTime;
        public int animationIndex;
        public boolean animationLoop;
        public int animationTrack;
        public float boneRotation;

        /**
         * boneRotation is not part of the reset and keeps its last value.
         */
        public void reset() {
            x = 0;
            y = 0;
            rotation = 0;
            flipped = false;
            deltaTime = 1;
            animationIndex = -1;
            animationLoop = false;
            animationTrack = -1;
        }
    }
}
