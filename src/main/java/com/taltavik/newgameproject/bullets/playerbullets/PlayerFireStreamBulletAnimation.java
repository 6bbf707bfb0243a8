/*
 * Flame stream driver: a bullet pinned to the player's fire bone that paints a particle effect,
 * emits collider bullets on a timer and fades a looping sound. Each frame, updateBullet follows
 * the bone and aim angle, ticks stopTimer, spawnTimer and damageTimer, and eases the sound volume.
 * When stopTimer fires, detachGun unlinks the FireGun and lets the particles play out.
 * particleEffectComplete then stops the sound and removes the bullet, and leaving the scroll
 * rectangle kills it early.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

public class PlayerFireStreamBulletAnimation extends Bullet {

    public static ConfigrationAttributes config;
    /**
     * The gun also holds a link back to this stream, and detachGun clears both sides.
     */
    public FireGun gun;
    public Timer stopTimer;
    public Timer spawnTimer;
    public Timer damageTimer;
    public ParticleFX particleFx;
    /**
     * Template reused for every collider spawned; its fields are overwritten before each create.
     */
    public BulletData colliderData;
    public Sound loopSound;
    public float currentVolume;
    public int targetVolume;
    public long soundId;
    public static ObjectPool pool;

    protected PlayerFireStreamBulletAnimation() {
        super(0, 0);
    }


    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;
        if (pool != null) {
            Object[] arr = pool.entries.values();

            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList va = ((ArrayList) arr[i]);
                for (int k = 0; k < va.size(); k++) {
                    if (va.get(k) != null) {
                        ((PlayerFireStreamBulletAnimation) va.get(k))._deallocateClass();
                    }
                }
                va.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public void setGun(FireGun gun) {
        this.gun = gun;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    public void detachGun() {
        if (gun != null) {
            gun.setStreamAnimation(null);
            setGun(null);
            // Restarting the timeline with remove-on-complete makes the stream end through
            // particleEffectComplete, and targetVolume 0 starts the fade-out.
            particleFx.restartTimeline();
            particleFx.setRemoveOnComplete();
            targetVolume = 0;
        }
    }

    @Override
    public void checkForRemove() {
        // Outside PolygonMap.scrollRect, the sound is stopped and the impact is marked as played,
        // so no impact effect is shown on death.
        if (!Utility.entityOverlapsRect(this, PolygonMap.scrollRect)) {
            if (loopSound != null) {
                loopSound.stopInstance(soundId);
            }
            isImpactPlayed = true;
            killBullet(false);
        }
    }

    @Override
    public void onDestroy() {
        pool.release(this);
        // A stopTimer that is still running means the gun was never detached, so it is detached
        // here.
        if (stopTimer.isRunning()) {
            detachGun();
            stopTimer.stop();
        }
    }

    @Override
    public void updateBullet() {
        // Position and rotation come from the player each frame, not from velocity.
        Bone bone = player.getFireBone();
        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        rotation = player.getAimAngle();
        particleFx.setBone(bone);
        // Maps the aim angle to the particle angle: rotation 30 gives 60, and rotation 90 gives 0.
        particleFx.setAngle(-rotation + 90);
        particleFx.update();
        // Stopping the timer after detaching makes this branch fire only once.
        if (stopTimer.tickBy(deltaTime)) {
            detachGun();
            stopTimer.stop();
        }
        if (spawnTimer.tickBy(deltaTime)) {
            // Unit vector of rotation with y negated: rotation 90 gives (0, -1).
            float xDir = Utility.cosDeg(rotation);
            float yDir = -Utility.sinDeg(rotation);
            colliderData.startX = position.x;
            colliderData.startY = position.y;
            colliderData.directionX = xDir;
            colliderData.directionY = yDir;
            colliderData.bulletHP = maxHP;
            colliderData.drawOrder = drawOrder + 1;
            colliderData.bulletDamage = damage;
            colliderData.isHoming = isCritical;
            // No colliders are emitted once the stream has stopped, even though spawnTimer keeps
            // ticking.
            if (stopTimer.isRunning()) {
                PlayerFireStreamBulletCollider.create(colliderData);
            }
        }
        if (damageTimer.tickBy(deltaTime)) {
            // Clearing the damaged list lets objects already hit take damage again every
            // damageTimer period.
            damagedObject.clear();
        }
        if (loopSound != null) {
            // Closes a tenth of the remaining gap each frame: going from 1 toward 0, the volume
            // becomes 0.9, then 0.81.
            currentVolume = Utility.lerp(currentVolume, targetVolume, 0.1f);
            loopSound.setVolume(soundId, currentVolume);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * Left empty, like updateCollision, so the base animation and collision updates do not run for
     * this particle-driven bullet.
     */
    @Override
    public void updateAnimation() {
    }

    @Override
    public void updateCollision() {
    }


    @Override
    public void paintBullet(PolygonSpriteBatch gl, Point cameraOffset) {
        particleFx.paint(gl, cameraOffset);
    }

    @Override
    public void onBulletDie() {

    }


    @Override
    public void onCollisionBullet(GameObject other) {
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {
    }


    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        if (loopSound != null) {
            loopSound.stopInstance(soundId);
        }
        setRemove(true);
    }

    @Override
    public void playImpactVFX() {
        if (bulletImpactVFX != 0) {
            // The impact effect is scaled to 0.4 of the bullet's x scale and oriented by rotation.
            AdditiveVFX.createAdditiveVFX(bulletImpactVFX, getImpactVFXPos(), false, 1, rotation, getScaleX() * 0.4f, false, this);
        }
    }

    /**
     * Left empty so the stream never dies on terrain.
     */
    @Override
    public void checkForTerrain() {
    }
}
