/*
 * Simulates a rectangle of falling confetti, storing each particle in index-matched arrays that
 * `initParticles` sizes to `particleCount`. Construction fills value ranges (from map attributes
 * or fixed defaults), normalizes the bounds, loads the confetti bitmaps and computes world bounds;
 * `initParticles` needs all of these first. Each update moves particles down with a sine sway,
 * fades them near the bottom and respawns any that pass it above the top with new random values.
 * `paint` draws only particles whose frame reaches the top edge. `enabled` gates both update and
 * paint, and switch events toggle it.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

public class FallingConfettiGenerator extends GameObject {

    /**
     * Index i addresses the same particle in every per-particle array.
     */
    public Point[] particles;
    public float[] fallSpeeds;
    public float[] alphas;
    public float[] rotations;
    public float[] rotationSpeeds;
    /**
     * Radian inputs to `Math.sin`; each update advances them by 0.01 × fall speed.
     */
    public float[] swayPhases;
    public float[] frameScales;
    public float[] objectScales;
    public float[] frameRotations;
    /**
     * Product of a 0.5–1 jitter, the frame set's scale and the per-particle object scale.
     */
    public float[] renderScales;

    public float[] bounds;
    /**
     * How far above the bottom fading starts, as a share of the height, between 0.01 and
     * `maxFadeFraction`.
     */
    public float[] fadeFractions;
    public float maxFadeFraction = 0.2f;
    public int particleCount;
    public float rotationSpeedMin,rotationSpeedMax;
    public final float velocityYMin, velocityYMax;
    /**
     * Stored by `setActive`; passing true also scatters particles vertically.
     */
    public boolean active;
    public FrameAnimation[] frameAnimations;
    public final float scaleMin, scaleMax;
    public final float movementXMin,movementXMax;
    /**
     * While false, `update` and `paint` return at once.
     */
    public boolean enabled;

    /**
     * Uses the world edges computed by `updateObjectBounds`.
     */
    public final float randomXInBounds() {
        return PlatformService.nextFloatInRange(left, right);
    }

    public final float randomYInBounds() {
        return PlatformService.nextFloatInRange(top, bottom);
    }

    /**
     * Picks from a band one bounds-height above the top; e.g. top 0, bottom 720 gives y in [-720,
     * 0].
     */
    public final float randomSpawnAboveY() {
        float h = bottom - top;
        float minY = top - h;
        return PlatformService.nextFloatInRange(minY, top);
    }

    public final float randomVelocityY() {
        return PlatformService.nextFloatInRange(velocityYMin, velocityYMax);
    }

    public final float randomRotationSpeed() {
        return PlatformService.nextFloatInRange(rotationSpeedMin, rotationSpeedMax);
    }

    public final float randomFadeFraction() {
        return PlatformService.nextFloatInRange(0.01f, maxFadeFraction);
    }

    private float randomScaleJitter() {
        return PlatformService.nextFloatInRange(0.5f, 1f);
    }

    /**
     * Applies the same respawn roll as `update`; fall speed and frame are kept.
     */
    public void resetAllParticles() {
        for (int i = 0; i < particleCount; i++) {
            particles[i].x = randomXInBounds();
            particles[i].y = randomSpawnAboveY();
            objectScales[i] = PlatformService.nextFloatInRange(scaleMin, scaleMax);
            renderScales[i] = randomScaleJitter() * frameScales[i] * objectScales[i];
            alphas[i] = 255f;
            rotations[i] = 0f;
            rotationSpeeds[i] = randomRotationSpeed();
            fadeFractions[i] = randomFadeFraction();
            swayPhases[i] = PlatformService.nextFloatInRange(movementXMin, movementXMax);
        }
    }

    /**
     * The first fill places particles inside the bounds rather than above them. `assignFrame` runs
     * before `renderScales` because the scale needs `frameScales`.
     */
    public final void initParticles() {
        this.particles = new Point[particleCount];
        this.renderScales = new float[particleCount];
        this.fallSpeeds = new float[particleCount];
        this.fadeFractions = new float[particleCount];
        this.swayPhases = new float[particleCount];
        this.alphas = new float[particleCount];
        this.rotationSpeeds = new float[particleCount];
        this.rotations = new float[particleCount];
        this.frameScales = new float[particleCount];
        this.objectScales = new float[particleCount];
        this.frameRotations = new float[particleCount];
        this.frameAnimations = new FrameAnimation[particleCount];
        for (int i = 0; i < particleCount; i++) {
            particles[i] = new Point();
            particles[i].x = randomXInBounds();
            particles[i].y = randomYInBounds();
            fallSpeeds[i] = randomVelocityY();
            swayPhases[i] = PlatformService.nextFloatInRange(movementXMin, movementXMax);
            objectScales[i] = PlatformService.nextFloatInRange(scaleMin, scaleMax);
            alphas[i] = 255f;
            rotations[i] = 0f;
            rotationSpeeds[i] = randomRotationSpeed();
            fadeFractions[i] = randomFadeFraction();
            frameAnimations[i] = new FrameAnimation(this);
            assignFrame(i);
            renderScales[i] = randomScaleJitter() * frameScales[i] * objectScales[i];
        }

    }
    /**
     * Uses fixed ranges and bounds from the camera offset to `designWidth` minus that offset, over
     * the full design height. The effect starts disabled.
     */
    public FallingConfettiGenerator(){
        super(508);

            this.particleCount = 120;
            this.velocityYMin = 3f;
            this.velocityYMax = 6f;
            this.rotationSpeedMin = 1f;
            this.rotationSpeedMax = 2f;
            this.scaleMin = 1f;
            this.scaleMax = 1.5f;
            this.movementXMin = 0f;
            this.movementXMax = 90f;

            final float startX = GameManager.cameraOffsetX + 0f;

            setBounds(new float[] { startX,0, GameManager.designWidth - GameManager.cameraOffsetX, GameManager.designHeight});

            BitmapCacher.loadConfetti();

            updateObjectBounds();
            initParticles();

            enabled = false;
    }
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // Scatters every particle's y inside the bounds so the screen fills at once instead of
            // waiting for confetti to fall in.
            for (int i = 0; i < particleCount; i++) {
                particles[i].y = randomYInBounds();
            }
        }
    }

    /**
     * Copies the bounds and swaps entries so that [0] ≤ [2] and [1] ≤ [3]. Example: {100,0,20,50}
     * becomes {20,0,100,50}. At least four entries are needed.
     */
    public final void setBounds(float[] b) {
        this.bounds = new float[b.length];
        for (int i = 0; i < bounds.length; i++)
            bounds[i] = b[i];
        if (bounds[2] < bounds[0]) {
            float t = bounds[0];
            bounds[0] = bounds[2];
            bounds[2] = t;
        }
        if (bounds[1] > bounds[3]) {
            float t = bounds[1];
            bounds[1] = bounds[3];
            bounds[3] = t;
        }
    }

    public final void assignFrame(int i) {
        // Picks a random confetti set, adds its frames with their duration, and records its scale
        // and fixed rotation (-999 lets the particle spin).
        int randFrame = PlatformService.nextIntBelow(BitmapCacher.confettiFrames.size());
        frameAnimations[i].addAnimation((SpriteFrame[]) BitmapCacher.confettiFrames.get(randFrame),(int) BitmapCacher.confettiDurations.get(randFrame));
        frameScales[i] = (float) BitmapCacher.confettiScales.get(randFrame);
        frameRotations[i] = (int) BitmapCacher.confettiRotations.get(randFrame);
    }

    public FallingConfettiGenerator(EntityMapInfo entityMapInfo) {
        super(508, entityMapInfo);
        this.particleCount = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("particleCount", "120"));
        // Ranges are written "min-max" and split on '-', e.g. "3-6" gives 3 and 6.
        String [] velocityRange = ((String) entityMapInfo.attributes.getOrDefault("velocityYRange", "3-6")).split("-");
        velocityYMin  = Float.parseFloat(velocityRange[0]);
        velocityYMax = Float.parseFloat(velocityRange[1]);

        String [] rotationRangle = ((String) entityMapInfo.attributes.getOrDefault("rotationSpeedRange", "1-2")).split("-");
        rotationSpeedMin  = Float.parseFloat(rotationRangle[0]);
        rotationSpeedMax = Float.parseFloat(rotationRangle[1]);

        String [] scaleRangle = ((String) entityMapInfo.attributes.getOrDefault("objectScaleRange", "1.0-1.5")).split("-");
        scaleMin  = Float.parseFloat(scaleRangle[0]);
        scaleMax = Float.parseFloat(scaleRangle[1]);

        String [] movementXRangle = ((String) entityMapInfo.attributes.getOrDefault("movementRangeX", "0-90")).split("-");
        movementXMin  = Float.parseFloat(movementXRangle[0]);
        movementXMax = Float.parseFloat(movementXRangle[1]);

        // Defaults to true; particles are scattered only when the effect starts enabled.
        enabled = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("activate", "true"));
        setBounds(entityMapInfo.bounds);
        BitmapCacher.loadConfetti();

        updateObjectBounds();
        initParticles();
        //enable particles
       if(enabled) setActive(true);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventType, float value) {
        if (eventType.equals("activate")) {
            // Only a value of exactly 1 enables; any other value disables.
            if (value == 1) {
                enabled = true;
                setActive(true);
            } else  {
                enabled = false;
                setActive(false);
            }

        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(!enabled) return;
        for (int i = 0; i < particleCount; i++) {
            // Draws a particle once the bottom of its scaled frame reaches the top edge. Example:
            // top 0, frame height 20, scale 1.5: drawn from y ≥ -15.
            if(particles[i].y + (frameAnimations[i].getFrameHeight() /2 * renderScales[i]) >= top){
                SpriteFrame frame = frameAnimations[i].frames[frameAnimations[i].currentAnimation][frameAnimations[i].frameIndex];
                // Screen position subtracts the camera point, and the frame centre is the rotation
                // origin.
                float screenX = particles[i].x - frameAnimations[i].getFrameWidth() / 2 - point.x;
                float screenY = particles[i].y - frameAnimations[i].getFrameHeight() / 2 - point.y;

                float originX = frameAnimations[i].getFrameWidth() / 2;
                float originY = frameAnimations[i].getFrameHeight() / 2;
                Bitmap.drawFrameRotatedAlpha(
                        polygonSpriteBatch,
                        frame,
                        screenX, screenY,
                        originX, originY,
                        renderScales[i], renderScales[i],
                        rotations[i],
                        (int) alphas[i]
                );
            }
        }
        // In debug mode, outlines the bounds rectangle.
        if (Debug.enabled) {
            float[] points = {
                    left, top,
                    right, top, right, bottom,
                    left, bottom
            };
            Bitmap.drawPolyline(polygonSpriteBatch, points, (int) CameraController.lineWidth, 4, 0xFF, 0x00, 0xFF, 0xFF, -point.x, -point.y);
        }
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void update() {
        if(!enabled) return;

        for (int i = 0; i < particleCount; i++) {
            // Only particles falling slower than 4 sway; faster ones fall straight. Example: speed
            // 3 at phase π/2 moves x by 1.5.
            float swayAmp = fallSpeeds[i] < 4f ? fallSpeeds[i] : 0f;
            float swayOffset = (float) (swayAmp * Math.sin(swayPhases[i])) / 2;

            particles[i].x += swayOffset;     // side to side
            particles[i].y += fallSpeeds[i];  // fall down

            rotations[i] += rotationSpeeds[i];
            // A set with a fixed rotation overrides the spin every frame.
            if(frameRotations[i] != -999) rotations[i] = frameRotations[i];

            // A particle past the bottom respawns above the top with fresh random values; its fall
            // speed and frame stay the same.
            if(particles[i].y > bottom) {
                particles[i].x = randomXInBounds();
                particles[i].y = randomSpawnAboveY();
                objectScales[i] = PlatformService.nextFloatInRange(scaleMin, scaleMax);
                renderScales[i] = randomScaleJitter() * frameScales[i] * objectScales[i];
                alphas[i] = 255f;
                rotations[i] = 0f;
                rotationSpeeds[i] = randomRotationSpeed();
                fadeFractions[i] = randomFadeFraction();
                swayPhases[i] = PlatformService.nextFloatInRange(movementXMin, movementXMax);
            }

            // Example: top 0, bottom 720, fraction 0.1 gives fadeStart 648. Below that line alpha
            // moves 10% toward 0 per update, truncated each time: 255 to 229 to 206.
            float fadeStart = bottom - (bottom - top) * fadeFractions[i];
            if (particles[i].y > fadeStart)
                alphas[i] = (int)  Utility.lerp(alphas[i], 0f, 0.1f);

            swayPhases[i] += 0.01f * fallSpeeds[i];
            frameAnimations[i].update();
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are offsets from `position`, truncated to whole numbers.
        this.right = (int) (this.position.x + bounds[2]);
        this.left = (int) (this.position.x + bounds[0]);
        this.bottom = (int) (this.position.y + bounds[3]);
        this.top = (int) (this.position.y + bounds[1]);
    }

    @Override
    public boolean onCollision(final GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                particles[i] = null;
            }
        }
        particles = null;

        if (fallSpeeds != null) fallSpeeds = null;
        if (renderScales != null) renderScales = null;
        if (swayPhases != null) swayPhases = null;

        if (frameAnimations != null) {
            for (int i = 0; i < frameAnimations.length; i++) {
                if (frameAnimations[i] == null) continue;
                // Each frame animation's entity link is cleared before it is deallocated.
                frameAnimations[i].entity = null;
                frameAnimations[i].deallocate();
                frameAnimations[i] = null;
            }
        }

        frameAnimations = null;
        active = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventType, String attributeName) {
        if (eventType.equals("activate")) {
            // `attributeName` is parsed as "true" or "false" to enable or disable the effect.
            boolean value = Boolean.parseBoolean(attributeName);
            if (value) {
                enabled = true;
                setActive(true);
            } else  {
                enabled = false;
                setActive(false);
            }
        }
    }

}
