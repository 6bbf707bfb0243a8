/*
 * Runs a pooled hand grenade that falls in a ballistic arc, with its rotation held at 0.
 * checkForTerrain probes a point one velocity step ahead; a blocking polygon marks the grenade as
 * on the ground and kills it. killBullet is overridden so that the kill plays an explosion VFX and
 * a die animation and freezes all motion. The base killBullet runs only when that die animation
 * completes, in animationStateComplete. Leaving the camera rect instead sets the remove flag
 * directly, with no explosion. The VFX data, scales and hashed die-animation ids are static and
 * shared by all instances.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHandGrenade extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    /**
     * Eight effects, selected by bouncing, ground contact and critical state in getVFXData.
     */
    public static VFXData groundVFX = null, groundCriticalVFX = null, airVFX = null, airCriticalVFX = null;
    public static float groundScale, groundCriticalScale, airScale, airCriticalScale;
    public static VFXData bounceGroundVFX = null, bounceGroundCriticalVFX = null, bounceAirVFX = null, bounceAirCriticalVFX = null;
    /**
     * Scales paired one-for-one with the VFX fields above and selected by getVFXScale.
     */
    public static float bounceGroundScale, bounceGroundCriticalScale, bounceAirScale, bounceAirCriticalScale;
    public static int dieAnimId, dieCriticalAnimId;

    static {
        // Names are hashed once at class load, and the ids are later compared with
        // animation.currentAnimation.
        dieAnimId = PlatformService.hashAndStore("playerGrenadeDie");
        dieCriticalAnimId = PlatformService.hashAndStore("playerGrenadeDie_CR");
    }

    public boolean bouncing = false;
    public boolean deallocating = false;

    protected PlayerHandGrenade() {
        super(0, 0);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    private boolean isPassThrough(CollisionPoly collisionPoly) {
        // Any polygon flagged to ignore player bullets counts as pass-through.
        return ((collisionPoly.collisionFlags & CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS) != 0);
    }

    private void updatePhysics() {
        // Position moves before velocity changes, so each step uses last frame's velocity.
        // Horizontal speed decays by 0.10 per unit of deltaTime.
        position.x += velocity.x * deltaTime;

        velocity.x = approachZero(velocity.x, 0.10f * deltaTime);

        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    private void resetRotation() {
        // Rotation is forced to 0 every frame, so the grenade never tilts.
        rotation = 0;
    }

    private float approachZero(float velocity, float delta) {
        return Utility.moveTowards(velocity, 0, delta);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point drawPoint) {
        SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, drawPoint);
    }

    /**
     * Example: bouncing false, isOnGround true and isCritical true return groundCriticalVFX.
     */
    public VFXData getVFXData() {
        if (bouncing) {
            if (isOnGround) {
                return isCritical ? bounceGroundCriticalVFX : bounceGroundVFX;
            } else {
                return isCritical ? bounceAirCriticalVFX : bounceAirVFX;
            }
        } else {
            if (isOnGround) {
                return isCritical ? groundCriticalVFX : groundVFX;
            } else {
                return isCritical ? airCriticalVFX : airVFX;
            }
        }
    }

    /**
     * Follows the same branch order as getVFXData, so the scale always belongs to the chosen
     * effect.
     */
    public float getVFXScale() {
        if (bouncing) {
            if (isOnGround) {
                return isCritical ? bounceGroundCriticalScale : bounceGroundScale;
            } else {
                return isCritical ? bounceAirCriticalScale : bounceAirScale;
            }
        } else {
            if (isOnGround) {
                return isCritical ? groundCriticalScale : groundScale;
            } else {
                return isCritical ? airCriticalScale : airScale;
            }
        }
    }

    @Override
    public void checkForTerrain() {
        //Predicts the next collision point and checks the collision
        float x = position.x + velocity.x;
        // The probe point is position plus one full velocity, not scaled by deltaTime.
        float y = position.y + velocity.y;

        // FLAG_DEATH is always in the mask; type 2 also adds FLAG_IGNORE_ENEMY_BULLETS.
        int flag = CollisionPoly.FLAG_DEATH;

        if (type == 2) {
            flag |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
        }

        CollisionPoly collision = PolygonMap.getInstance().getCollisionPolyWithMask(x, y, flag);
        // A pass-through polygon is dropped unless it is marked to obstruct hand grenades.
        if (collision != null && isPassThrough(collision) && !collision.obstructsHandGrenade) {
            collision = null;
        }

        // Polygons that ignore bullets never stop the grenade. Ones that ignore rising bullets
        // stop it only while it is not rising; all others stop it at once.
        if (collision != null && !collision.ignoresBullets) {
            if (collision.ignoresRisingBullets) {
                if (!isRising()) {
                    // isOnGround is set before killBullet, so getVFXData picks a ground variant.
                    isOnGround = true;
                    killBullet(false);
                }
            } else {
                isOnGround = true;
                killBullet(false);
            }
        }
    }

    @Override
    public void checkForRemove() {
        // Going off camera skips killBullet, so no explosion or die animation plays.
        if (!Utility.entityOverlapsRect(this, PolygonMap.cameraRect)) setRemove(true);
    }

    @Override
    public void killBullet(boolean onScreen) {
        int id = animation.currentAnimation;
        // While a die animation is playing, further kills are ignored, so the VFX is not spawned
        // twice and the animation does not restart.
        if (id != dieAnimId && id != dieCriticalAnimId) {
            VFXData.spawn(getVFXData(), position.x, position.y, false, -1, 0.0f, getVFXScale(), false, this, false, null);
            animation.setAnimation(isCritical ? dieCriticalAnimId : dieAnimId, true, 1);
            velocity.x = 0.0f;
            velocity.y = 0.0f;
            // Velocity and gravity are zeroed so the grenade stays still during the die animation.
            gravity = 0.0f;
        }
    }

    @Override
    public void animationStateComplete(int id) {
        // Only a finished die animation ends the bullet, through the base killBullet.
        if (id == dieAnimId || id == dieCriticalAnimId) {
            super.killBullet(false);
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void updateBullet() {
        updatePhysics();
        resetRotation();
    }

    @Override
    public void onCollisionBullet(GameObject other) {

    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    @Override
    public void onBulletDie() {
        if (Utility.entityOverlapsRect(this, PolygonMap.cullRect)) {

        }
    }

    @Override
    public void onPlayedBloodEffect() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            // Deallocates every non-null pooled instance and empties each bin, then disposes the
            // pool.
            final Object[] data = pool.entries.values();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList bin = (ArrayList) data[i];
                for (int j = 0; j < bin.size(); j++) {
                    if (bin.get(j) != null) {
                        ((PlayerHandGrenade) bin.get(j))._deallocateClass();
                    }
                }
                bin.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
}
