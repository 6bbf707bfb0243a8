/*
 * Runs a rolling boulder: it loads a cannon skeleton with a box collision, and once launched each
 * update eases its horizontal speed by tilt, spins the skeleton by distance rolled, adds gravity,
 * then probes below to snap, tilt, bounce or fall. checkGround and alignToSurface share isOnGround
 * and the trail list of probe points that paintDebug draws, cleared at the start of each update.
 * breakApart plays the break animation and animationStateComplete removes the object when it ends.
 * The constructor must load the animation before initMovement, which reads the collision height
 * for the radius.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerBoulder extends GameObject {
    public float spinAngle;
    public float restSpeed;
    public boolean activated;
    public boolean launched;
    public int jumpVelocity;
    public float radius;
    public Bone smokeBone;
    public Timer smokeTimer = new Timer(0.06f);
    public ArrayList trail = new ArrayList();

    public PlayerBoulder(EntityMapInfo entityMapInfo) {
        super(507, entityMapInfo);
        loadAnimation();
        // Absolute values drop any sign in the map scale, so a placement never mirrors the
        // boulder.
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));

        updateSkeleton();
        initMovement();
    }

    private void loadAnimation() {
        SkeletonResources r = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo, "cannon");
        animation = new SkeletonAnimation(this, r);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("layerPlayerBoulder");
        animation.setAnimation(Constants.PLAYER_BOULDER.STAND, false, -1);
        ((SkeletonAnimation) animation).setTargetBone("main");
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {

    }

    // Slopes change the target speed; the horizontal velocity eases toward it.
    private void updateHorizontalSpeed() {
        float targetSpeed;
        float lerpAmount;
        if (pathWay != null) return;

        float curSpeed = restSpeed;

        float rotFactor = -8f;
        // Tilt shifts the target by up to 8 either way: at rotation 30 sin is 0.5, so the target
        // is 32 - 4 = 28, and at rotation -30 it is 36.
        float extraSpeed = rotFactor * Utility.sinDeg(rotation);

        targetSpeed = curSpeed + extraSpeed;

        float objAngle = Utility.normalizeAngle(rotation);

        float diff = Utility.magnitudeDiff(objAngle, 360);
        // When tilted more than 10 from level the stored speed only rises to a higher target and
        // otherwise keeps its old value; when level the target is taken as is and velocity follows
        // slowly, so 20 toward 32 at 0.01 gives 20.12.
        if (diff > 10) {
            if (targetSpeed > movementSpeed || curSpeed != restSpeed) {
                movementSpeed = targetSpeed;
            }
            lerpAmount = 0.1f;
        } else {
            movementSpeed = targetSpeed;
            if (curSpeed != restSpeed) lerpAmount = 0.1f;
            else lerpAmount = 0.01f;
        }
        velocity.x = (Utility.lerp(velocity.x, movementSpeed, lerpAmount));


    }

    private void applyGravity() {
        if (!isOnGround) {
            velocity.y += gravity;

            if (velocity.y > maxVelocityY) {
                velocity.y = maxVelocityY;
            }

        }
        // Position moves even on the ground, where checkGround leaves velocity.y at 1 so the
        // boulder presses one unit into the surface each frame and the probe keeps finding it.
        position.y += velocity.y;

    }

    @Override
    public void animationStateComplete(int stateIndex) {
        if (stateIndex == Constants.PLAYER_BOULDER.BREAK)
            setRemove(true);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(polySpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polySpriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point point) {
        super.paintDebug(polySpriteBatch, point);
        for (int i = 0; i < trail.size(); i++) {
            Bitmap.drawColoredPoint(polySpriteBatch, ((Point) trail.get(i)).x - point.x, ((Point) trail.get(i)).y - point.y, ColorRGBA.debugColor);
        }
    }

    @Override
    public void update() {
        // trail holds only this frame's probe points.
        trail.clear();
        if (launched) {
            updateHorizontalSpeed();
            // Spin follows distance rolled: with velocity.x 32 and radius 64 the angle falls by 30
            // each frame.
            spinAngle -= 60 * velocity.x / radius;
            position.x += velocity.x;
            spawnParticles();
        }

        movingDirection = Utility.signOf(velocity.x);
        GameObjectUtils.updateCommon(this);

        applyGravity();
        checkGround();

        updateSkeleton();
        collision.update();
    }

    @Override
    public void delayedUpdate() {

    }

    public void activate() {
        activated = true;
    }

    /** Set by breakApart; a broken boulder cannot be picked up again. */
    public boolean isBroken;

    /** Plays the destroy animation; animationStateComplete removes the boulder when it ends. */
    public void breakApart() {
        isBroken = true;
        animation.setAnimation(Constants.PLAYER_BOULDER.BREAK, false, 1);
    }


    public void checkGround() {
        float x = position.x;
        // The probe sits at the bottom of the collision box plus the current vertical velocity, so
        // a falling boulder finds ground one step ahead.
        float y = position.y + collision.getHeight() / 2f + velocity.y;
        CollisionPoly groundPoly = PolygonMap.getInstance().getCollisionPolyWithMask(position.x, y, CollisionPoly.FLAG_IGNORE_PLAYER | CollisionPoly.FLAG_VINES | CollisionPoly.FLAG_GRILL);
        trail.add(new Point(x, y));
        // Polys with ignoresBoulder are treated as empty space.
        if (groundPoly == null || groundPoly.ignoresBoulder) {
            isOnGround = false;
            return;
        }
        // Death polys return without touching isOnGround, keeping the last frame's state.
        if (groundPoly.isDeath) return;
        if (groundPoly.hurtBounce) {
            // Bounce polys throw the boulder upward at the player's bounce speed scaled by the
            // poly's multiplier.
            velocity.y = -Player.bounceSpeed * groundPoly.bounceMultiplier;
            ViewGameplay.getInstance().onBoulderAirborne(1);
            isOnGround = false;
            return;
        }
        // isOnGround is set before aligning because alignToSurface clears it on slopes steeper
        // than 70, and the check below then skips the grounded callback.
        isOnGround = true;
        alignToSurface(groundPoly, y);
        if (!isOnGround) return;
        ViewGameplay.getInstance().onBoulderGrounded();
        velocity.y = 1;
        isOnGround = true;

    }

    public final void spawnParticles() {
        // Smoke spawns once per 0.06 of accumulated deltaTime and only while grounded, as a
        // randomly numbered boulderParticle effect at the smoke bone, one draw order below the
        // boulder.
        if (smokeTimer.tickBy(deltaTime) && isOnGround) {
            Entity particle = VFX.createVFX(PlatformService.getId("boulderParticle" + PlatformService.random(1, 5)), smokeBone, false, 1, 1, this);
            if (particle != null)
                particle.drawOrder = drawOrder - 1;
        }
    }

    public final void initMovement() {
        gravity = 1f;
        maxVelocityY = 20;
        movementSpeed = 32;
        restSpeed = 32;
        // Negative y is up: gravity adds 1 per frame, falling is capped at 20, and a jump starts
        // at -35.
        jumpVelocity = -35;
        radius = collision.getHeight() / 2f;
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    public void jump() {
        isOnGround = false;
        velocity.y = jumpVelocity;
        ViewGameplay.getInstance().onBoulderAirborne(2);
    }

    public void alignToSurface(CollisionPoly poly, float y) {
        float[] normals = poly.getVerticalIntersections(poly.queryX);
        // Intersections come in pairs: the even index nearest the probe y gives the surface y, and
        // the next slot holds the angle, negated here; 90 means flat.
        int index = Utility.nearestEvenIndex(normals, y);
        y = normals[index];
        trail.add(new Point(poly.queryX, y));
        float normal = -normals[index + 1];
        float targetRot;
        if (normal == 90) {
            targetRot = 0;
        } else targetRot = normal * movingDirection;
        if (rotation - targetRot > 180) {
            targetRot -= 360;
        }
        if (Math.abs(targetRot) > 70) {
            isOnGround = false;
            return;
        }

        // The centre is placed half a box above the surface and rounded up; rotation eases 8% per
        // frame, so 0 toward 20 gives 1.6.
        position.y = (float) Math.ceil(y - (collision.getHeight() / 2f));
        rotation = Utility.lerp(rotation, targetRot, 0.08f);

    }

    public void launch() {
        launched = true;
        smokeTimer.end();
    }

    public final void updateSkeleton() {
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        ((SkeletonAnimation) animation).setTargetBone("rotatorBone");
        animation.updateTransform(position.x, position.y, spinAngle);
        collision.update();
        smokeBone = animation.spineSkeleton.skeleton.findBone("smoke");
    }
}
