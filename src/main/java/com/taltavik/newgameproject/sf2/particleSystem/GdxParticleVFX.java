/*
 * Wraps one pooled libGDX effect as a game entity. setup records the emitters' original angles,
 * places and starts the effect. Each update follows the bone, applies rotation on top of those
 * original angles and advances the effect by the frame delta. When the effect finishes, or has
 * been released, the entity flags itself for removal. Before the effect goes back to its pool, the
 * original angles are restored so the next user gets an unrotated effect.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

/**
 * A libGDX particle effect living as an entity (ID 361). It follows its bone when asked to, turns
 * its emitters by rotation, stops emitting on stopEmitting (the live particles finish) and removes
 * itself once the effect is complete. The pooled effect goes back to its pool on onDestroy or
 * destroyEffect.
 */
public class GdxParticleVFX extends GameObject {

    public ParticleEffectPool.PooledEffect effect;
    public String path;
    public Bone bone;
    public boolean followBone;
    public Entity owner;
    /**
     * The emitters' own angle ranges (low min, low max, high min, high max), which rotation turns.
     */
    private float[][] baseAngles;
    /**
     * The rotation last applied to the emitters, so the angles are rewritten only when rotation
     * changes.
     */
    private float appliedRotation;

    public GdxParticleVFX() {
        super(361);
    }

    public void setup(ParticleEffectPool.PooledEffect effect, String path, float x, float y, boolean followBone, int renderOrder, float rotation, float scale, boolean updateScale, float r, float g, float b, float alpha, Bone bone, Entity owner) {
        this.effect = effect;
        this.path = path;
        this.bone = bone;
        this.followBone = followBone;
        this.owner = owner;
        if (bone != null) {
            // A given bone overrides x and y for the start position, even when followBone is
            // false.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.rotation = rotation;
        // With an owner, the effect draws one step above it, and renderOrder is ignored.
        drawOrder = owner != null ? owner.drawOrder + 1 : renderOrder;
        tintColor.set(r, g, b, alpha);
        if (scale != 1) effect.scaleEffect(scale);
        Array<ParticleEmitter> emitters = effect.getEmitters();
        // Read right after obtain, before any rotation is applied, so these are the unrotated
        // values.
        baseAngles = new float[emitters.size][];
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
            baseAngles[i] = new float[]{angle.getLowMin(), angle.getLowMax(), angle.getHighMin(), angle.getHighMax()};
        }
        // NaN equals no value, so the first applyRotation always writes the angles, even for a
        // rotation of 0.
        appliedRotation = Float.NaN;
        effect.setPosition(position.x, position.y);
        effect.start();
        // A recycled entity might still carry a removal flag, so it is cleared here.
        setRemove(false);
    }

    private void applyRotation() {
        if (effect == null || rotation == appliedRotation) return;
        appliedRotation = rotation;
        Array<ParticleEmitter> emitters = effect.getEmitters();
        // The index is bounded by both lengths, in case the effect's emitter count differs from
        // the one recorded.
        for (int i = 0; i < emitters.size && i < baseAngles.length; i++) {
            ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
            // Rotation is added to each bound. For example, a low range of 80 to 100 with rotation
            // 90 becomes 170 to 190.
            angle.setLow(baseAngles[i][0] + rotation, baseAngles[i][1] + rotation);
            angle.setHigh(baseAngles[i][2] + rotation, baseAngles[i][3] + rotation);
        }
    }

    private void restoreAngles() {
        if (effect == null) return;
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for (int i = 0; i < emitters.size && i < baseAngles.length; i++) {
            ParticleEmitter.ScaledNumericValue angle = emitters.get(i).getAngle();
            angle.setLow(baseAngles[i][0], baseAngles[i][1]);
            angle.setHigh(baseAngles[i][2], baseAngles[i][3]);
        }
    }

    @Override
    public void update() {
        if (effect == null) {
            // After destroyEffect or onDestroy the effect is null, so the entity only asks to be
            // removed.
            setRemove(true);
            return;
        }
        if (followBone && bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        applyRotation();
        // Moving the effect before update makes new particles spawn at the current place.
        effect.setPosition(position.x, position.y);
        effect.update(Gdx.graphics.getDeltaTime());
        // isComplete becomes true only after emission stops and every particle has died, which
        // makes stopEmitting a soft removal.
        if (effect.isComplete()) {
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (effect == null) return;
        // Drawn in screen space, then put back in world coordinates so the next update works on
        // world positions.
        effect.setPosition(position.x - cameraOffset.x, position.y - cameraOffset.y);
        effect.draw(batch);
        effect.setPosition(position.x, position.y);
    }

    /**
     * No new particles are made; the live ones run out, and the effect then removes itself.
     */
    public void stopEmitting() {
        if (effect != null) effect.allowCompletion();
    }

    /**
     * Gives the effect back to its pool at once and removes this entity.
     */
    public void destroyEffect() {
        restoreAngles();
        // The field is nulled after free, so a later onDestroy or destroyEffect does not free the
        // same effect twice.
        if (effect != null) effect.free();
        effect = null;
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Same release as destroyEffect, without setting the removal flag, since the entity is
        // already being destroyed.
        restoreAngles();
        if (effect != null) effect.free();
        effect = null;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void _deallocateClass() {
        // Drops references to the owner and the skeleton so they are not kept alive by this
        // entity.
        owner = null;
        bone = null;
        super._deallocateClass();
    }
}
