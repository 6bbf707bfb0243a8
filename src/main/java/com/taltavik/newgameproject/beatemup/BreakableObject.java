/*
 * A Spine-animated breakable prop whose HP comes from the map's "HP" attribute (default 3). The
 * object with ID 100 registers it as a nearby breakable, ID 507 destroys it outright, ID 435 in
 * state 27 damages it while it is idle, and another breakable (373) stacks on top of it. Damage
 * picks hurt, hurt2 or break. animationStateComplete returns it to idle or idle2, or removes it
 * after break, and coins spawn from an animation event.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BreakableObject extends GameObject {
    public static final int hurtAnimation = PlatformService.stringToId("hurt");
    public static final int idleAnimation = PlatformService.stringToId("idle");

    public static final int hurt2Animation = PlatformService.stringToId("hurt2");
    public static final int idle2Animation = PlatformService.stringToId("idle2");
    public static final int breakAnimation = PlatformService.stringToId("break");

    public Bone rootBone;

    public BreakableObject(SkeletonResources sr, EntityMapInfo entityMapInfo) {
        super(373, entityMapInfo);
        animation = new SkeletonAnimation(this, sr);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("layerBreakableObject");

        // The attribute is cast to String and parsed as a float, so a non-numeric value throws
        // during construction.
        maxHP = currentHP = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("HP", "3"));
        animation.setAnimation(idleAnimation, false, -1);
        rootBone = animation.spineSkeleton.skeleton.findBone("root");

        gravity = 1.0f;
        maxVelocityY = 30.0f;
        isBreakable = true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {

        // The extents are recomputed every frame before physics because the AABB follows the
        // animated skeleton.
        distanceFromCenterToTop = Math.abs(collision.getTop() - position.y);
        distanceFromCenterToBottom = Math.abs(collision.getBottom() - position.y);

        GameObjectUtils.updatePhysics(this);

        // The root bone copies the object's scale so the drawn skeleton and its hitbox match.
        if (this.rootBone != null) {
            this.rootBone.setScaleX(getScaleX());
            this.rootBone.setScaleY(getScaleY());
        }
        animation.update();
        collision.update();

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        if (other.ID == 100) {
            PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
            player.setNearbyBreakable(this);
        } else if (other.ID == 507) {
            // The layer is changed before the fatal damage so this object stops colliding while it
            // breaks.
            collision.setLayer("ignoreCollisions");
            takeDamage(other, 999);
        } else if (other.ID == 435) {
            EnemyJA4 attacker = (EnemyJA4) other;
            // Requiring idle or idle2 means a hurt animation in progress blocks further hits from
            // the same attacker until the object is back at idle.
            if (attacker.stateManager.currentState.stateId == 27 &&
                    (animation.currentAnimation == idleAnimation || animation.currentAnimation == idle2Animation)) {

                Player player = ViewGameplay.getPlayer();
                CameraController.shake(200, 50, 50);
                takeDamageFromPlayer(30, player);
            }
        } else if(other.ID == 373) {
            snapOntoObject(other);
        }
        return false;
    }

    public final void snapOntoObject(GameObject other) {
        if (position.y < other.position.y) {
            velocity.y = 0;
            isOnGround = true;
            // This runs only when this object's y is smaller than the other's. It places the two
            // centres half their heights apart and then adds 2 so they overlap slightly; other y
            // 500 with heights 40 and 60 gives 500 - 50 + 2 = 452.
            position.y = other.position.y - (collision.getHeight() / 2 + other.collision.getHeight() / 2) + 2;//Vertical position
        }
    }

    public final void playBreakAnimation() {
        collision.setLayer("ignoreCollisions");
        // Ignoring collisions stops further hits, and completion of the break animation removes
        // the object.
        animation.setAnimation(breakAnimation, false, 1);
    }

    /**
     * Unlike takeDamage, this path also records the contact on the player and triggers the
     * player's contact-damage response.
     */
    public final void takeDamageFromPlayer(float amount, Player player) {
        currentHP -= amount;
        player.addTouchedObject(this);
        player.onContactDamage(this, player.getAttackDamage(), position.x);

        if (currentHP <= 0)
            playBreakAnimation();
        else
            playHurtAnimation();
    }

    private void playHurtAnimation() {
        // The threshold is half of maxHP. With maxHP 3, a hit of 1 leaves 2 and plays hurt, and a
        // second hit leaves 1 and plays hurt2.
        if (currentHP <= maxHP / 2.0f)
            animation.setAnimation(hurt2Animation, true, 1);
        else
            animation.setAnimation(hurtAnimation, true, 1);
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        if (eventId == Constants.DEFAULT_SIZE) {
            // Coins are spawned when an animation event reports Constants.DEFAULT_SIZE as its
            // eventId.
            int coins = PlatformService.random(2, 4);
            generateCoins(coins);
        }

    }

    @Override
    public void animationStateComplete(int animationId) {
        // Only the hurt and hurt2 animations lead back to an idle. At half HP or below that idle is idle2.
        if (animationId == hurtAnimation || animationId == hurt2Animation) {
            if (currentHP <= maxHP / 2.0f)
                animation.setAnimation(idle2Animation, true, 1);
            else
                animation.setAnimation(idleAnimation, false, -1);
        } else if (animationId == breakAnimation)
            this.setRemove(true);
    }

    @Override
    public void takeDamage(Entity damageSource, float damage) {
        // The damage source is ignored, and the same break and hurt thresholds apply as in
        // takeDamageFromPlayer.
        currentHP -= damage;
        if (currentHP <= 0)
            playBreakAnimation();
        else {
            playHurtAnimation();
        }
    }

    @Override
    public void onExternalEvent(int eventType, Entity other) {
        super.onExternalEvent(eventType, other);
        // Event type 10 applies the other entity's damage through the player path, using the JA4
        // player.
        if(eventType == 10)
        {
            PlayerJA4 player = ViewGameplay.getPlayerJA4();
            takeDamageFromPlayer(other.damage, player) ;
        }
    }
}
