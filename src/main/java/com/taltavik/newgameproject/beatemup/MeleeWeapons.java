/*
 * Holds a weapon that stays hidden at its parent's position until launched. It then falls under
 * gravity, lands, and either stays as a pickup or blinks out and removes itself. launch starts the
 * fall, and update runs physics only while the animation is neither idle nor blank. After the
 * landing animation, animationStateComplete picks the outcome from the attached flag. Collision
 * tags switch with each phase, so only a resting pickup collides, and only with the player.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class MeleeWeapons extends GameObject {
    public static final int blankAnim = PlatformService.hashAndStore("weaponBlank");
    public static final int idleAnim = PlatformService.hashAndStore("weaponIdle");
    public static final int fallAnim = PlatformService.hashAndStore("weaponfall");
    public static final int landAnim = PlatformService.hashAndStore("weaponLand");
    public static final int blinkAnim = PlatformService.hashAndStore("weaponBlink");

    /**
     * Speeds used by launch. Positive velocity.y points down, so launchSpeedY is applied negated
     * to throw the weapon upward.
     */
    public float horizontalSpeed = 5;
    public float launchSpeedY = 25;
    public boolean attached = false;

    public MeleeWeapons(EntityMapInfo entityMapInfo) {
        super(378, entityMapInfo);
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        initComponents();
    }

    private void initComponents() {
        BitmapCacher.loadMeleeWeapons();
        animation = new SkeletonAnimation(this, BitmapCacher.meleeWeaponsSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        drawOrder = 50;
        reset();
    }

    public void launch() {
        animation.play(fallAnim, false, -1);
        Entity player = ViewGameplay.getPlayerJA4();

        // Thrown away from the player: with the player to the right, velocity.x is -5.
        velocity.x = player.position.x > position.x ? -horizontalSpeed : horizontalSpeed;
        velocity.y = -launchSpeedY;
    }

    /**
     * Also runs at construction, so a new weapon starts hidden and ignores collisions.
     */
    public void reset() {
        collision.setTag("ignoreCollisions");
        animation.play(blankAnim, false, -1);
        gravity = 1f;
        maxVelocityY = 30f;
        velocity.y = 2;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject otherObject) {

        return false;
    }

    @Override
    public void animationStateComplete(int id) {
        if (id == landAnim) {
            // An attached weapon rests as a pickup that collides only with the player. Any other
            // blinks once, and the blink's completion removes it.
            if (attached) {
                animation.play(idleAnim, false, -1);
                collision.setTag("onlyWithPlayer");
            } else {
                animation.play(blinkAnim, false, 1);
                collision.setTag("ignoreCollisions");
            }
        } else if (id == blinkAnim) {
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.renderAtPoint(g, animation.spineSkeleton.skeleton, cameraPosition);
        collision.paint(g, cameraPosition);
    }

    @Override
    public void update()
    {
        if (animation.frameIndex != idleAnim &&
            animation.frameIndex != blankAnim)
        {
            GameObjectUtils.updatePhysics(this);
            // On the ground velocity.y is pinned to 2, and a fall turns into the land animation
            // once.
            if (isOnGround) {
                velocity.y = 2;
                Animation animation = this.animation;
                if (animation.frameIndex == fallAnim) {
                    animation.play(landAnim, false, 1);
                }
            } else if (velocity.y >= 0) {
                position.x += velocity.x;
            }
        }

        // While hidden, the weapon follows its parent if it has one.
        if (animation.frameIndex == blankAnim && parent != null) {
            position.x = parent.position.x;
            position.y = parent.position.y;
        }
        animation.update();
        collision.updateBounds();
    }

    public MeleeWeapons(float x, float y) {
        super(378);
        position.x = x;
        position.y = y;
        initComponents();
    }
}
