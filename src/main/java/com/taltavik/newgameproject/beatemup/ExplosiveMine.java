/*
 * Drops a mine that falls under gravity and settles on the ground or on an object with ID 374. It
 * then burns a fuse and plays a blast animation that spawns an explosion and finally removes the
 * mine. initComponents, shared by both constructors, loads the skeleton, the collision box, the
 * four span bones and the thread bone. update runs physics until the mine has landed, shrinks the
 * thread with the fuse and starts the blast when the timer reports done. Animation event 14 spawns
 * the explosion, and the blast's completion removes the object.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Mine that starts a fuse once it has landed and blows up when the fuse runs out.
 */
public class ExplosiveMine extends GameObject
{
    public static final int idleAnim        = PlatformService.hashAndStore("idle");
    public static final int anticipationAnim= PlatformService.hashAndStore("anticipation");
    public static final int blastAnim       = PlatformService.hashAndStore("blast");

    /**
     * The world-space distances between the left and right bones and between the up and down bones
     * give the explosion's width and height.
     */
    public Bone upBone, downBone, leftBone, rightBone;
    public boolean triggered = false;
    public float radius = 9999;

    public ExplosionFrame explosion;

    public ExplosiveMine(EntityMapInfo entityMapInfo) {
        super(377, entityMapInfo);
        position.x = entityMapInfo.position[0];
        position.y = entityMapInfo.position[1];
        initComponents();
    }

    private void initComponents() {
        BitmapCacher.loadExplosiveMine();
        animation = new SkeletonAnimation(this, BitmapCacher.explosiveMineSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        upBone      = animation.spineSkeleton.skeleton.findBone("up");
        downBone    = animation.spineSkeleton.skeleton.findBone("down");
        leftBone    = animation.spineSkeleton.skeleton.findBone("left");
        rightBone   = animation.spineSkeleton.skeleton.findBone("right");
        collision.setTag("layerPowerUp");

        // Map entities read "radius" from their attributes, with "300" as the default. Without map
        // info the field keeps 9999.
        radius = entityMapInfo != null ? Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("radius", "300")) : radius;

        animation.play(idleAnim, false, -1);
        gravity = 1f;
        maxVelocityY = 30f;
        explosion = new ExplosionFrame();
        triggered = false;
        fuseTimer = new Timer(1f);
        // Looked up here so update can scale it each frame. The skeleton must contain a bone named
        // "thread".
        threadBone = animation.spineSkeleton.skeleton.findBone("thread");
    }

    public float getBoneSpanX() {
        return rightBone.getWorldX() - leftBone.getWorldX();
    }

    public float getBoneSpanY() {
        return downBone.getWorldY() - upBone.getWorldY();
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        SpineSkeleton.renderAtPoint(g, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPosition) {
        collision.paint(g, cameraPosition);
    }

    @Override
    public void update()
    {
        // Once onCollision has set landed, physics stops and the mine stays where it was snapped.
        if (!landed) {
            GameObjectUtils.updatePhysics(this);
        }

        if (isOnGround || landed) {
            velocity.y = 2;
        }

        if (isOnGround || landed) {
            if (!fuseTimer.isRunning()) {
                fuseTimer.end();
            }

            // The thread shrinks in step with the fuse: with a 1 s fuse and 0.25 s left, the scale
            // is 0.25.
            threadBone.setScale(1f * (fuseTimer.getRemainingSeconds() / fuseTimer.getDurationSeconds()));
        }

        // When tick() reports done, the timer is stopped and the blast plays once (loop count 1).
        // Its completion is handled in animationStateComplete.
        if (fuseTimer.tick()) {
            fuseTimer.stop();
            animation.play(blastAnim, false, 1);
        }

        position.x += velocity.x;

        // Only ground contact eases horizontal speed to zero and restarts the anticipation
        // animation each frame, and only while the blast is not playing. A landing on an object
        // with ID 374 does not.
        if (isOnGround && animation.frameIndex != blastAnim)
        {
            velocity.x = Utility.lerpSnapZero(velocity.x, 0.08f);
            animation.play(anticipationAnim, false, -1);
        }

        // The root bone takes the object's scale before the skeleton updates, so the drawing and
        // the collision box match.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.updateBounds();
    }

    public Bone threadBone;
    public Timer fuseTimer;
    public boolean landed;

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int id) {
        if (id == blastAnim) {
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
        // Event 14 spawns the mine effect and an explosion whose width and height are the current
        // bone spans.
        if (eventId == 14) {
            VFX.createVFX(VFX.MINE_VFX, position, false, 1, 0f, 5f, this);
            explosion.spawnAt(position, getBoneSpanX(), getBoneSpanY(), "enemyExplosion", 1f, null, 1f);
        }
    }

    @Override
    public float calculateDistFromCenterToBottomCollider() {
        // Uses the bottom of the first Spine box when there is one, else the polygon's bottom,
        // measured from position.y.
        return ((collision.collisionSpineAABB != null) ? collision.collisionSpineAABB.getCollision(0).getBottom() : collision.collisionPoly.getBottom()) - position.y;
    }

    public ExplosiveMine(float x, float y) {
        super(377);
        position.x = x;
        position.y = y;
        initComponents();
        initDrawOrder();
    }

    @Override
    public void initDrawOrder() {
        // Appends the UID as decimals, which keeps mines in the 50 layer while ordering them
        // apart: UID 7 gives 50.7.
        drawOrder = Float.parseFloat("50." + UID);
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        if (otherObject.ID == 374) {
            GameObject platform = otherObject;

            distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
            float thisBaseline = this.position.y + distanceFromCenterToBottom;

            float platformTop = platform.position.y - platform.distanceFromCenterToTop;
            float platformBottom = platform.position.y + platform.distanceFromCenterToBottom;

            // Lands only while moving down with its bottom inside the other object's vertical
            // extent. Example: another object at y 500 with a top offset of 20 has its top at 480.
            // A mine with a bottom offset of 40 moves to 480 - 40 + 30 = 470, so its bottom sits
            // 30 below that top.
            if (thisBaseline >= platformTop && thisBaseline <= platformBottom && this.velocity.y > 0) {
                this.position.y = platformTop - distanceFromCenterToBottom + 30;
                landed = true;
            }
        }

        // Always false, whatever was hit.
        return false;
    }
}
