/*
 * A falling-confetti overlay kept as a lazily created singleton of 120 particles. Each particle is
 * an index into parallel arrays of position, scale, speed, sway phase and frame animation.
 * setShowing switches it on and off. paintConfetti holds alpha at 255 while showing and fades it
 * otherwise, and updateConfetti moves particles only while alpha is above 0. destroy releases the
 * animations and drops the instance, so isDestroyed is true until getInstance builds a fresh one.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

public class ConfettiGenerator {
    public static ConfettiGenerator instance;
    public Point[] positions;
    public float[] scales;
    public float[] speeds;
    public float[] swayPhases;
    public GameObject hostObject;
    public FrameAnimation[] animations;
    public boolean showing;
    public float alpha;
    public ConfettiGenerator() {
        // Bitmaps load before particles because setRandomFrame reads confettiFrames, and the host
        // object must exist before the FrameAnimations that take it. Alpha 0 keeps everything
        // hidden until setShowing(true).
        BitmapCacher.loadConfetti();
        createHostObject();
        initParticles();
        alpha = 0;
    }

    /**
     * Any exception from deallocate is printed, and instance is still cleared.
     */
    public static void destroy() {
        if (instance != null) {
            try {
                instance.deallocate();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        instance = null;
    }

    public static ConfettiGenerator getInstance() {
        if (instance == null) {
            instance = new ConfettiGenerator();
        }
        return instance;
    }

    public static boolean isDestroyed() {
        return instance == null;
    }

    /**
     * Each FrameAnimation releases its resources before its slot is nulled; the arrays are gone
     * afterwards, so this object must not be painted or updated again.
     */
    public void deallocate() {
        if (positions != null) {
            for (int i = 0; i < positions.length; i++) {
                positions[i] = null;
            }
        }
        positions = null;

        if (speeds != null) {
            speeds = null;
        }

        if (scales != null) {
            scales = null;
        }

        if (swayPhases != null) {
            swayPhases = null;
        }

        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                animations[i].releaseResources();
                animations[i] = null;
            }
        }
        animations = null;

        if (hostObject != null) {
            hostObject = null;
        }

        showing = false;
    }

    /**
     * An inert GameObject whose only use is as the host every particle FrameAnimation is built
     * with.
     */
    public final void createHostObject() {
        EntityMapInfo pm = new EntityMapInfo();
        pm.reset();
        hostObject = new GameObject(-1, pm) {
            @Override
            public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

            }

            @Override
            public void resetGameObject() {

            }

            @Override
            public boolean onCollision(GameObject other) {
                return false;
            }

            @Override
            public void animationEvent(int eventId, float value, String animName) {

            }

            @Override
            public void animationStateComplete(int animationId) {

            }

            @Override
            public void update() {

            }

            @Override
            public void delayedUpdate() {

            }
        };
    }

    public final int randomStartX(int i) {
        // With designWidth 1280 and cameraOffsetX 40, x falls between 40 and 1240.
        return (PlatformService.nextIntInRange((int) (0.0f + GameManager.cameraOffsetX), (int) (GameManager.designWidth - GameManager.cameraOffsetX)));
    }

    public final float randomScale() {
        return PlatformService.nextFloatInRange(0.5f, 1f);
    }

    public final float randomSpeed() {
        return PlatformService.nextFloatInRange(3f, 6f);
    }

    /**
     * Start height is 0 or a multiple of -100 above the top, so a draw of 3 gives -300 and
     * particles enter staggered.
     */
    public final float randomStartY() {
        return PlatformService.nextIntBelow(5) * -100;
    }

    public final void initParticles() {
        // Every other array is sized from positions, so one index addresses the same particle in
        // all of them.
        positions = new Point[120];
        scales = new float[positions.length];
        speeds = new float[positions.length];
        swayPhases = new float[positions.length];
        animations = new FrameAnimation[positions.length];

        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();

            positions[i].x = randomStartX(i);
            positions[i].y = randomStartY();

            speeds[i] = randomSpeed();

            swayPhases[i] = PlatformService.nextFloat(90);

            scales[i] = randomScale();

            animations[i] = new FrameAnimation(hostObject);

            setRandomFrame(i);

        }
    }

    public void paintConfetti(PolygonSpriteBatch spriteBatch) {
        // While showing, alpha is held at 255. Otherwise it eases toward 0 and snaps to 0, after
        // which nothing is drawn.
        if (showing) {
            alpha = 255;
        } else {
            alpha = Utility.lerpSnapZero(alpha, 0.06f);
        }

        if (alpha > 0) {
            for (int i = 0; i < positions.length; i++) {

                float x = positions[i].x - (animations[i].getCurrentFrame()/ 2) * scales[i];
                float y = positions[i].y - (animations[i].getCurrentFrame() / 2) * scales[i];

                Animation animation = animations[i];
                Bitmap.drawFrameAlpha(spriteBatch, animation.frames[animation.currentAnimation][animation.frameIndex], x, y, (int) alpha);
            }
        }


    }

    public void setShowing(boolean b) {
        showing = b;
        // Turning on sends every particle back above the top with a new y, keeping its x, speed
        // and scale.
        if (showing) {
            for (int i = 0; i < positions.length; i++) {
                positions[i].y = randomStartY();
            }
        }
    }

    public final void setRandomFrame(int i) {
        // One cached confetti animation is picked by index, and its durations come from the
        // parallel list at the same index.
        int animId = PlatformService.nextIntBelow(BitmapCacher.confettiFrames.size());
        SpriteFrame[] frames = (SpriteFrame[]) BitmapCacher.confettiFrames.get(animId);
        Integer durations = (Integer) BitmapCacher.confettiDurations.get(animId);
        animations[i].addAnimation(frames, durations);
    }

    public void updateConfetti() {
        // Hidden confetti does not move, so particles freeze while alpha is 0 until
        // setShowing(true) resets their heights.
        if (alpha > 0) {
            for (int i = 0; i < positions.length; i++) {
                // Only particles slower than 4 sway, by up to half their speed: at speed 3, x
                // moves at most 1.5 per update.
                float offsetX = (speeds[i] < 4) ? (float) (Math.sin(swayPhases[i]) * speeds[i] / 2) : 0; //periodically sways
                positions[i].x += offsetX;
                positions[i].y += speeds[i];

                // A particle past the designHeight line gets a new x, y and scale, while its speed
                // and frames are kept.
                if (positions[i].y > GameManager.designHeight) {
                    positions[i].x = randomStartX(i);
                    positions[i].y = randomStartY();

                    scales[i] = randomScale();
                }

                // Phase advances in proportion to speed, 0.03 per update at speed 3.
                swayPhases[i] += speeds[i] * 0.01f;

                animations[i].update();
            }
        }
    }
}
