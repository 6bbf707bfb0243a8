package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Thrown by an EnemyJA4. It flies out along the thrower's facing direction and turns back once it
 * is more than maxDistance from its origin on the x axis. On the way back it is either caught by
 * the thrower or removed once it leaves the map bounds.
 */
public class Boomerang extends GameObject {

    public final int idleAnimationId;
    public final int hitDamage;
    public final float returnRange;

    public EnemyJA4 thrower;
    public Point origin;
    public Point moveVelocity;
    public boolean returning = false;

    /**
     * Pixels per update. The launch speed is this value times the thrower's facingDirection.
     */
    public final float baseSpeed = 22.0f;
    /**
     * Measured only on the x axis, from origin.
     */
    public final float maxDistance = 800.0f;


    public Boomerang(float x, float y, EnemyJA4 thrower) {
        super(379);
        this.idleAnimationId = PlatformService.stringToId("idle");
        this.hitDamage = 5;
        this.returnRange = 250.0f;
        this.position.x = x;
        this.position.y = y;
        this.thrower = thrower;

        this.origin = new Point();
        this.origin.x = this.position.x;
        this.origin.y = this.position.y;

        this.velocity = new Point();
        this.moveVelocity = new Point();

        // Initialize the Spine skeleton and play the idle animation
        initSkeleton();

        // Launch direction matches where the thrower was facing
        velocity.x = moveVelocity.x = baseSpeed * this.thrower.facingDirection;
    }

    /**
     * Creates the Spine skeleton and initial hitbox for the boomerang.
     */
    public final void initSkeleton() {
        // Using BitmapCacher to fetch boomerang skeleton
        BitmapCacher.loadBoomerang();
        animation = new SkeletonAnimation(this, BitmapCacher.boomerangSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        collision.setLayer("environmentalDamage");
        animation.setAnimation(idleAnimationId, false, -1);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only ID 100 is handled, and it is cast to PlayerBeatEmUp. While the player has state 4,
        // there is no damage and no impact effect.
        if (other.ID == 100) {
            PlayerBeatEmUp player = (PlayerBeatEmUp) other;
            if (!player.stateManager.isInState(4)) {
                other.takeDamage(this, hitDamage);
                VFX.createVFX(PlatformService.stringToId("enemyKnifeImpact"), other.position.x, this.position.y, 1, this);
            }
            // Never reports a consumed collision, so the boomerang keeps flying after a hit.
            return false;
        }

        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.drawAtPoint(spriteBatch, this.animation.spineSkeleton.skeleton, point);
        collision.paint(spriteBatch, point);
    }

    /**
     * Boomerang update loop:
     * - Outbound: lerp velocity toward moveVelocity, then reverse after maxDistance.
     * - Inbound: if the thrower is close enough and in a catching state, hand the boomerang over to it.
     * - Loss: if it leaves the bounds without being caught, despawn.
     */
    @Override
    public void update() {
        // Lerp x velocity toward the target velocity
        velocity.x = Utility.lerp(velocity.x, moveVelocity.x, 0.03f);

        position.x += velocity.x;

        // Turn around once the boomerang has travelled far enough from its origin
        if (!returning && Utility.magnitudeDiff(position.x, origin.x) > maxDistance) {
            // returning is never cleared here, so the turn happens once per boomerang.
            returning = true;
            moveVelocity.x = -moveVelocity.x; // Flip to return to thrower
        }

        if (returning) {
            // Inbound: check if thrower is close enough to catch
            float horizontalDist = Utility.magnitudeDiff(position.x, thrower.position.x);

            if (horizontalDist <= returnRange) {
                // Only certain thrower states can catch the boomerang
                int state = thrower.stateManager.currentState.stateId;
                // Only these thrower state ids catch it. In any other state the boomerang flies
                // past and can be removed at the bounds.
                if (state == 2 || state == 7 || state == 20) {

                    thrower.facingDirection = (position.x > thrower.position.x) ? 1 : -1;
                    thrower.stateManager.onBoomerangCaught();
                    // The boomerang is handed to the thrower. The early return below skips the
                    // bounds check, so a caught boomerang is not removed by this method.
                    thrower.boomerang = this;

                    animation.update();
                    collision.update();

                    return;
                }
            }

            // Not caught: despawn once it leaves the bounds
            if (!Utility.isInsideRect(this, PolygonMap.getInstance().getBounds())) {
                setRemove(true);
            }
        }

        animation.update();
        collision.update();
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {}

    @Override
    public void animationStateComplete(int animationId) {}

    @Override
    public void delayedUpdate() {}
}
