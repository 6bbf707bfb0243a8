/*
 * The engine calls update, paint, onCollision and the animation callbacks, and each one forwards
 * to an overridable hook. update runs initOnFirstUpdate once, then advances the hit-flash timer,
 * then the behaviour hook. Damage flows takeDamage -> applyDamage -> onHitFlash. The flash swaps
 * tintColor to red, keeps the old colour in savedTint, and restores it when effectTimer fires or
 * the object resets. Range is a separate sight-cone helper that tests and draws a wedge around an
 * owner entity.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Base of every hostile game object. The engine drives it through update, paint, onCollision and
 * the animation callbacks; subclasses fill in the per-frame hooks (updateBehaviour, paintBody,
 * onTouch, applyDamage, onAnimComplete, initOnFirstUpdate, onReset).
 */
public abstract class Enemy extends GameObject {

    /** Tint that a hit flashes on enemies (and on other objects that borrow it). */
    public static final Color redTint = new Color(1f, 0.3f, 0.3f, 1f);
    /** Switched by the level's "enemyBlink" global; when off, hits do not flash. */
    public static boolean blinkEnabled = true;
    /** Seconds a hit flash lasts. */
    public static final float HIT_FLASH_TIME = 0.1f;

    /**
     * Taken from ViewGameplay when the enemy is built, so it can be null if no player exists yet.
     */
    public Player player;
    /** The entity that spawned this enemy, when another one did; such kills do not count for combos. */
    public Entity owner;
    /** The entity that created this one (for effects that an enemy spawns). */
    public Entity creator;

    /**
     * Any one of isDamageable false, isInvulnerable or isImmune makes applyDamage ignore a hit
     * entirely, with no flash.
     */
    public boolean isDamageable = true;
    public boolean isInvulnerable;
    /**
     * Starts true; becomeAware only ever sets it back to true.
     */
    public boolean isAware = true;
    public boolean muteBulletHit;
    public boolean ignoresPlayer;
    public boolean canPickUp;
    public boolean dropsGemBunch;
    /** When set, hurt and death polys call takeDamageFromCollider instead of a plain takeDamage. */
    public boolean canHitWithPoly;
    public float defaultScale = 1;
    /** HP the health bar shows as empty. */
    public float minHp;
    /**
     * bounceCount goes back to 0 on every resetGameObject.
     */
    public float maxBounceVelocity;
    public int bounceCount;

    public Bone rootBone;
    public Bone scaleBone;
    /** The parachute's animation while this enemy hangs under one. */
    public Animation parachuteMotion;

    /** Runs while a hit flash shows; the tint is restored when it fires. */
    public Timer effectTimer = new Timer(HIT_FLASH_TIME);
    /**
     * Holds the tint from before the current flash, so stopEffectTimer can put it back.
     */
    public Color savedTint = new Color(1, 1, 1, 1);

    /**
     * Created on the first attachBoulder call and null until then.
     */
    public ArrayList attachedBoulders;
    /**
     * Never cleared by a reset, so initOnFirstUpdate runs once in the object's life.
     */
    public boolean hasInitialised;

    public Enemy(int id) {
        super(id);
        initEnemy();
    }

    /**
     * defaultScale is read after the map info is applied, so it records the placed scale.
     */
    public Enemy(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        initEnemy();
        defaultScale = getScaleX();
    }

    /**
     * isEnemy routes other enemies' onCollision to onCollisionEnemy. The timer is stopped so a new
     * enemy has no flash running.
     */
    private void initEnemy() {
        enemy = this;
        isEnemy = true;
        player = ViewGameplay.getPlayerJA4();
        effectTimer.stop();
    }

    public static void setBlink(boolean enabled) {
        blinkEnabled = enabled;
    }

    /**
     * The enemies whose contact hurts the player: custom animated enemies (432) and the jungle's
     * state-driven enemies (435).
     */
    public static boolean isSpecialEnemyId(int id) {
        return id == 432 || id == 435;
    }

    // ----- engine entry points -----

    @Override
    public void update() {
        if (!hasInitialised) {
            hasInitialised = true;
            // Runs before the first hit-timer tick and behaviour step, at a point when the whole
            // map exists, unlike in the constructor.
            initOnFirstUpdate();
        }
        // The flash timer ticks before the behaviour, so a flash that ends this frame has its tint
        // restored before subclass logic runs.
        updateHitTimers();
        updateBehaviour();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // Hidden enemies skip paintBody entirely, overrides included.
        if (hide) {
            return;
        }
        paintBody(polygonSpriteBatch, cameraOffset);
    }

    @Override
    public boolean onCollision(GameObject other) {
        // The branch depends only on the other object's isEnemy flag, and both branches return
        // false.
        if (other.isEnemy) {
            onCollisionEnemy(other);
        } else {
            onTouch(other);
        }
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
        onAnimComplete(animationId);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
        // Clears bounces and any running flash, restoring the tint, before the subclass hook runs.
        bounceCount = 0;
        stopEffectTimer();
        onReset();
    }

    // ----- hooks for subclasses -----

    public void initOnFirstUpdate() {
    }

    /**
     * The animation is advanced before the collider so hit boxes follow the new pose. Overrides
     * must do both steps themselves.
     */
    public void updateBehaviour() {
        if (animation != null) {
            animation.update();
        }
        if (collision != null) {
            collision.update();
        }
    }

    public void paintBody(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        EnemyUtils.paintEnemy(this, polygonSpriteBatch, cameraOffset);
    }

    /** Contact with a non-enemy object. */
    public void onTouch(GameObject other) {
    }

    /** Contact with another enemy. */
    public void onCollisionEnemy(GameObject other) {
    }

    public void onAnimComplete(int animId) {
    }

    public void onReset() {
    }

    public void onWaveSpawn() {
    }

    /**
     * Damage from an attacker: flashes, lowers HP scaled by damageTakenMultiplier (never below
     * minHp), and removes the enemy when it reaches it.
     */
    public void applyDamage(Entity attacker, float damage) {
        // The last check stops an enemy already at minHp from flashing or being removed again.
        // Example: HP 10, minHp 0, multiplier 2, damage 6 gives 10 - 12 = -2, which is clamped to
        // 0, and the enemy is removed.
        if (!isDamageable || isInvulnerable || isImmune || currentHP <= minHp) {
            return;
        }
        // The flash starts before HP drops, so even a killing hit flashes.
        onHitFlash(attacker);
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP <= minHp) {
            currentHP = minHp;
            setRemove(true);
        }
    }

    @Override
    public void takeDamage(Entity entity, float damage) {
        applyDamage(entity, damage);
    }

    /** Damage from a hurt, shock or death poly. */
    public void takeDamageFromCollider(CollisionPoly poly, float damage) {
        // The base version passes no attacker, so onHitFlash gets null.
        takeDamage(null, damage);
    }

    // ----- hit flash -----

    public void onHitFlash(Entity attacker) {
        // A second hit during a flash does not restart it. This keeps savedTint holding the
        // original colour rather than the red. Enemies without tintColor never flash.
        if (!blinkEnabled || tintColor == null || effectTimer.isRunning()) {
            return;
        }
        savedTint.set(tintColor);
        tintColor.set(redTint);
        effectTimer.start(true);
    }

    public void updateHitTimers() {
        // Once tick returns true, the flash ends and the tint goes back.
        if (effectTimer.isRunning() && effectTimer.tick()) {
            stopEffectTimer();
        }
    }

    public void stopEffectTimer() {
        // The tint is restored only while a flash runs, so calling this on an idle enemy never
        // overwrites tintColor with a stale savedTint.
        if (effectTimer.isRunning() && tintColor != null) {
            tintColor.set(savedTint);
        }
        effectTimer.stop();
    }

    // ----- movement and state -----

    public void initializeBones() {
        if (animation != null && animation.spineSkeleton != null) {
            rootBone = animation.spineSkeleton.skeleton.findBone("root");
            // A scaleBone set earlier, for example by a subclass, is kept; otherwise the root bone
            // stands in.
            if (scaleBone == null) {
                scaleBone = rootBone;
            }
        }
    }

    /** Moves along the pathway at movementSpeed. */
    public void followPath() {
        if (pathWay == null) {
            return;
        }
        // The pathway supplies the new velocity, and the position integrates it over deltaTime.
        // With velocity (50, 0) and deltaTime 0.02 the enemy moves 1 unit right.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
    }

    public void followPathway() {
        followPath();
    }

    /** The turn about the vertical axis that a 3D model enemy is drawn with (Model3DSkeletonAnimation). */
    public void setRotation(float angle) {
        rotationY = angle;
    }

    public boolean keepsRunning() {
        return false;
    }

    public boolean isDyingAnim() {
        // Ignores minHp: an enemy held at a positive minHp does not count as dying here.
        return currentHP <= 0;
    }

    public boolean isPickable() {
        // Only dead enemies with canPickUp set can be picked up.
        return canPickUp && currentHP <= 0;
    }

    public void becomeAware() {
        isAware = true;
    }

    public boolean isAttachedBoulder(GameObject boulder) {
        return attachedBoulders != null && attachedBoulders.contains(boulder);
    }

    public void attachBoulder(GameObject boulder) {
        if (attachedBoulders == null) {
            attachedBoulders = new ArrayList();
        }
        attachedBoulders.add(boulder);
    }

    /** The first hit box of a spine AABB collider, or the collider itself. */
    public Collision getFirstCollision() {
        // Without a spine AABB collider, or with no boxes in it, the whole collider is returned,
        // and that may be null.
        if (collision != null && collision.collisionSpineAABB != null && collision.collisionSpineAABB.collisions.count() > 0) {
            return collision.collisionSpineAABB.getCollision(0);
        }
        return collision;
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        // parachuteMotion is read after super has created the parachute, so parent already refers
        // to it.
        if (parent != null) {
            parachuteMotion = parent.animation;
        }
    }

    /** Leaves the parachute when touching ground. */
    public void landFromParachute() {
        if (parent instanceof Parachute) {
            ((Parachute) parent).playLandAnimation();
        }
        // The parachute plays its landing only when the parent is a Parachute, but the enemy
        // detaches from any parent.
        breakFromParent();
        parachuteMotion = null;
    }

    @Override
    public void _deallocateClass() {
        // Drops references to other objects before the engine frees the rest.
        player = null;
        owner = null;
        creator = null;
        rootBone = null;
        scaleBone = null;
        parachuteMotion = null;
        attachedBoulders = null;
        super._deallocateClass();
    }

    /**
     * A sight cone: points within range of the owner and between the two angles (degrees, measured
     * like Utility.angleOfVector, mirrored when the owner faces left).
     */
    public static class Range {
        public float range;
        public float maxAngle;
        public float minAngle;
        public Entity owner;

        public Range(float range, float maxAngle, float minAngle, Entity owner) {
            this.range = range;
            this.maxAngle = maxAngle;
            this.minAngle = minAngle;
            this.owner = owner;
        }

        public boolean containsPoint(Point point, boolean facingLeft) {
            // Distance is compared squared to avoid a square root. With range 100, a point at
            // offset (60, 80) gives 10000, which is not beyond 10000, so it passes.
            float dx = point.x - owner.position.x;
            float dy = point.y - owner.position.y;
            if (dx * dx + dy * dy > range * range) {
                return false;
            }
            // Mirroring dx makes a left-facing owner use the same minAngle and maxAngle as a
            // right-facing one.
            if (facingLeft) {
                dx = -dx;
            }
            float angle = (float) Utility.angleOfVector(0, 0, dx, dy);
            // The test is a plain interval with no wrap-around, so minAngle must not exceed
            // maxAngle for any point to match.
            return angle >= minAngle && angle <= maxAngle;
        }

        public void drawAll(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset, ColorRGBA color) {
            // Draws the cone for both facings, as when showing it for debugging.
            draw(polygonSpriteBatch, cameraOffset, color, false);
            draw(polygonSpriteBatch, cameraOffset, color, true);
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset, ColorRGBA color, boolean facingLeft) {
            float x = owner.position.x - cameraOffset.x;
            float y = owner.position.y - cameraOffset.y;
            // The arc is drawn as 8 straight segments. The two edge rays from the owner are drawn
            // only at the first and last step.
            int steps = 8;
            float prevX = 0, prevY = 0;
            for (int i = 0; i <= steps; i++) {
                float angle = minAngle + (maxAngle - minAngle) * i / steps;
                // angleOfVector negates the y-down angle, so the drawn point negates it back.
                float px = Utility.cosDeg(-angle) * range;
                float py = Utility.sinDeg(-angle) * range;
                if (facingLeft) {
                    px = -px;
                }
                if (i == 0 || i == steps) {
                    Bitmap.drawLine(polygonSpriteBatch, x, y, x + px, y + py, 2, color.red, color.green, color.blue, color.alpha);
                }
                if (i > 0) {
                    Bitmap.drawLine(polygonSpriteBatch, x + prevX, y + prevY, x + px, y + py, 2, color.red, color.green, color.blue, color.alpha);
                }
                prevX = px;
                prevY = py;
            }
        }
    }
}
