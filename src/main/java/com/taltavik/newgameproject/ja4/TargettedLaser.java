/*
 * Pooled enemy laser bullet drawn as a Spine skeleton stretched from a shoot bone to an end point,
 * with an anticipation phase before it deals damage. generateBullet takes an instance from the
 * static pool (filled by initMummyBulletPool) and calls initialize. After that, updateBullet runs
 * each frame: it pins the laser to shootBone, finds the end point, and scales the skeleton to
 * reach it. Follow lasers find the end point by probing for ground polygons, and rotate lasers
 * find it by cutting the beam against the scaled paint rect. checkForTerrain spawns the impact
 * effect at that point and moves it there, and onDestroy hands the object back to the pool.
 * shootBone is public and is not assigned by generateBullet or initialize, so the caller must set
 * it before the first update.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.IntersectionInfo;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class TargettedLaser extends Bullet {

    public static ObjectPool pool;
    /**
     * Values for laserType; updateBullet runs the follow branch for 1 and the rotate branch for 2,
     * and any other value runs neither.
     */
    public static final int FOLLOW_LASER = 1,  ROTATE_LASER = 2;

    /**
     * type of laser FOLLOW - laser turns towards the player, ROTATE - laser follows the rotation of the shoot bone
     */
    public  int laserType;
    public Bone shootBone;
    private float groundAngle;
    /**
     * groundDetectOffset is how far along the laser direction detectGround probes from the shoot
     * bone; each failed probe inside the paint rect adds groundDetectIncrement, and updateBullet
     * puts it back to 300 every frame for follow lasers.
     */
    private float groundDetectOffset = 300f, groundDetectIncrement = 50f;
    /**
     * Default only; generateBullet overwrites it before initialize copies it into the timer.
     */
    private float anticipationDuration = 2f;
    public float distanceToBottom;
    private AdditiveVFX groundImpact;
    private boolean isImpactVFXPlayed;
    public boolean stopLaser;
    private int anticipationAnim, laserAnim;
    private Timer anticipateTimer;
    /**
     * Damage read from the bullet data, kept here while damage itself is held at zero during
     * anticipation.
     */
    public float initialDamage;
    /**
     * Current end point of the beam, replaced every frame by detectGround or detectEdgeOfScreen,
     * and null when neither finds one.
     */
    private Point finalPostion;
    public boolean playImpactAnimOnScreenEdge = true;

    //fields required for laser at screen edge...
    private Point pt1Temp, pt2Temp, pt3Temp, pt4Temp, impactPos;
    private Rect tempRect, tempRect2;
    private float checkX, checkY;
    /**
     * Looked up once; detectEdgeOfScreen uses it as the far end of the segment that locates the
     * impact point.
     */
    private final Bone endBone;

    /**
     * Collision is built from the same skeleton as the animation, so hit shapes follow the
     * animated attachments; the timer is created here and initialize only resets it.
     */
    public TargettedLaser() {
        super(514, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.laserResources);
        endBone = animation.spineSkeleton.skeleton.findBone("end");
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        isAdditiveAnim = true;
        anticipateTimer = new Timer(anticipationDuration);
    }
    // number of ground detection attempts, caps the recursion of detectGround
    private int tries = 0;

    /**
     * Probes along the direction (cos r, -sin r) of the current rotation r. With r = 90 the probe
     * lands 300 units in negative y from the bone. A hit polygon yields the first intersection of
     * the segment from position to the probe point, and its angle is kept in groundAngle. A probe
     * inside the paint rect with no polygon counts as a gap, so the offset grows by the increment
     * and the method recurses (300, 350, 400 and so on with increment 50). A probe outside the
     * paint rect is returned as is.
     */
    private Point detectGround(Bone shootBone) {
        tries++;
        Point groundDirection = new Point(Utility.cosDeg(rotation), -Utility.sinDeg(rotation));
        float desiredX = shootBone.getWorldX() + (groundDirection.x * groundDetectOffset);
        float desiredY = shootBone.getWorldY() + (groundDirection.y * groundDetectOffset);

        finalPostion = new Point(desiredX , desiredY);
        CollisionPoly closestPoly = PolygonMap.getInstance().getCollisionPolyWithMask(desiredX,
                desiredY, CollisionPoly.FLAG_HURT_NO_COLLISION);
        if (closestPoly != null) {
            tries = 0;

            ArrayList<IntersectionInfo> segmentIntersections = closestPoly.getIntersectionInfos(
                    new Point(position.x, position.y), new Point(desiredX , desiredY));
            groundAngle = segmentIntersections.get(0).angle;
            return segmentIntersections.get(0).point;
        } else {
            //no polygon found inside the paint rect means we have detected a gap between polygons...
            if (PolygonMap.paintRect.contains(desiredX , desiredY))  {
                // After more than 50 recursive probes the counter resets and null is returned,
                // which updateBullet stores as the end point.
                if (tries > 50) {
                    tries = 0;
                    return null;
                }
                //...increase the offset and detect ground again...
                groundDetectOffset = groundDetectOffset + groundDetectIncrement;
                return detectGround(shootBone);
            }

            //if its outside paint rect, lets create a fake intersection point...
            return finalPostion;
        }

    }

    /**
     * Releases every pooled laser and drops the pool; initMummyBulletPool must run again before
     * generateBullet can be used.
     */
    public static void deallocatePool() {
        try {
            if (pool != null) {
                pool.releaseAll();
            }
            pool = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * create mummy laser...
     *
     * @param bd           bullet data
     * @param anticipationDuration duration of the anticipation timer
     * @param laserType    follow laser...rotate laser
     * @param bulletAssets animation ids to be assigned to mummyLaser
     * @return the laser taken from the pool, or null if the pool is empty
     */
    public static TargettedLaser generateBullet(BulletData bd, float anticipationDuration,
            int laserType, int[] bulletAssets) {
        // initMummyBulletPool creates only two lasers, so a third live laser gets null here.
        TargettedLaser laser = (TargettedLaser) pool.getObject(TargettedLaser.class);
        if (laser != null) {
            laser.laserType = laserType;
            // Must be set before initialize, which copies anticipationDuration into the timer.
            laser.anticipationDuration = anticipationDuration;
            laser.initialize(bd, bulletAssets);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), laser, laser.name);
        } else {
            Debug.print("MummyLaser POOL IS EMPTY", (short) 2);
        }
        return laser;
    }
    /**
     * Reentrancy guard: while a deallocation is in progress, nested calls reached through the
     * impact effect or the base class return at once.
     */
    boolean blockDeallocation = false;

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (groundImpact != null) {
            groundImpact._deallocateClass();
        }
        groundImpact = null;
        shootBone = null;
        if (anticipateTimer != null) {
            anticipateTimer.cancel();
        }
        anticipateTimer = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    public static void initMummyBulletPool() {
        try {
            pool = new ObjectPool();
            pool.createObjects(TargettedLaser.class, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is set first so checkForTerrain does not spawn a second effect; rotate lasers turn
     * the effect 90 degrees past the beam rotation.
     */
    private void playImpactVFX(float x, float y) {
        isImpactVFXPlayed = true;
        // this laser is notified by onAdditiveVFXComplete when the vfx finishes.
        this.groundImpact = AdditiveVFX.createAdditiveVFX(bulletImpactVFX,
                x, y, 0, this);
        if (groundImpact != null &&this. laserType == ROTATE_LASER) {
            groundImpact.rotation = rotation + 90;
        }
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animID) {
        // Clearing the flag lets checkForTerrain spawn a new effect when groundImpact is null.
        isImpactVFXPlayed = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
    }

    @Override
    public void animationStateComplete(int animID) {
    }

    @Override
    public void checkForTerrain() {
        // Spawns only after the anticipation timer has stopped and while no effect exists or is
        // playing.
        if (finalPostion != null && !anticipateTimer.isRunning() && groundImpact == null && !isImpactVFXPlayed) {
            playImpactVFX(finalPostion.x, finalPostion.y);
        }
        // impactPos is filled only by detectEdgeOfScreen and starts at (0, 0) from initialize, so
        // the effect is moved only once a point with both coordinates non-zero was found.
        if (groundImpact != null && impactPos.x!= 0 &&impactPos. y != 0) {
            groundImpact.position.x = impactPos.x;
            groundImpact.position.y = impactPos.y;
            if (laserType == ROTATE_LASER) {
                groundImpact.rotation = rotation + 90;
            }
        }
    }

    @Override
    public void checkForRemove() {
    }

    /**
     * Call order matters: the base initialize and readBulletData run before damage is captured
     * below. bulletAssets must hold at least three ids: anticipation animation, laser animation,
     * impact effect.
     */
    public void initialize(BulletData bd, int[] bulletAssets) {
        initialize();
        readBulletData(bd);
        owner = bd.ownerEntity;
        animation.spineSkeleton.skeleton.setToSetupPose();
        playImpactAnimOnScreenEdge = false;
        anticipationAnim = bulletAssets[0];
        laserAnim = bulletAssets[1];
        bulletImpactVFX = bulletAssets[2];
        animation.playAnimation(anticipationAnim, false, -1);
        // The multiplier is always 1, so this forces the X scale positive.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((false) ? -1 : 1));
        collision.setLayer("enemyBulletNonDestroyable");
        animation.updateFrame();
        collision.updateBounds();

        updateObjectBounds();
        setRemove(false);
        // The timer takes the requested anticipation duration and starts from zero here.
        // updateFollowLaser stops it when it fires, updateRotateLaser at once.
        anticipateTimer.resetDuration(anticipationDuration);
        anticipateTimer.end();
        // Damage stays zero until updateFollowLaser or updateRotateLaser restores it when the beam
        // fires.
        initialDamage = damage;
        damage = 0;
        isImpactVFXPlayed = false;
        stopLaser = false;
        damagedObject.clear();
        // Starting the end point at the laser's own position gives a zero-length beam until the
        // first update.
        finalPostion =new Point(position);
        tempRect = new Rect();
        tempRect2 = new Rect();
        pt1Temp = new Point();
        pt2Temp = new Point();
        pt3Temp = new Point();
        pt4Temp = new Point();
        impactPos = new Point();
    }

    @Override
    public void onCollisionBullet(GameObject gameObject) {
        // Only objects with ID 100 are hurt, and only once the anticipation timer is no longer
        // running.
        if (gameObject.ID == 100 && !anticipateTimer.isRunning()) {
            gameObject.takeDamage(this, damage);
        }
    }

    @Override
    public void onCollisionFirstHit(GameObject gameObject) {
    }

    /**
     * Only hides the laser; removal happens through stopLaser in updateBullet.
     */
    @Override
    public void onBulletDie() {
        hide = true;
    }

    @Override
    public void killBullet(boolean chainKill) {
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs before the object is handed back to the pool for reuse.
        super.onDestroy();
        pool.returnObject(this);
    }

    public void onObstacleCollision(GameObject gameObject) {
    }

    public void onGroundCollision(Collision collisionInfo) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        super.paint(polygonSpriteBatch, cameraPoint);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        drawString(polygonSpriteBatch, "" + currentHP, 0, cameraPoint);
    }

    /**
     * Runs every frame and stops the timer straight away, so rotate lasers have no anticipation
     * and deal full damage from the first frame. Rotation comes from the negated world rotation of
     * the bone. The length is the distance to the end point, raised to at least the camera width,
     * then divided by 915. Example: camera width 1280 and distance 900 give dst 1280 and xScale
     * about 1.40. When no end point was found, the previous scale stays.
     */
    private void updateRotateLaser() {
        anticipateTimer.stop();
        rotation = Utility.normalizeAngle(-shootBone.getWorldRotationX());
        animation.playAnimation(laserAnim, false, -1);
        damage = initialDamage;

        if (finalPostion != null) {
            float dst = Utility.pointDistance(position, finalPostion) / 915 * 915;
            dst = Utility.clamp(dst, CameraController.getWidth(), dst);
            float xScale=dst/ 915;
            float yScale =getScaleY();
            setScale(xScale,yScale);
            animation.spineSkeleton.skeleton.getRootBone().setScale(xScale,yScale);
        }

    }

    /**
     * The anticipation timer firing switches to the laser animation and restores damage. While the
     * anticipation animation plays, the rotation moves 5% of the wrapped angle gap toward the
     * player per frame, so rotation 0 with the player at 40 becomes 2 after one frame. xScale is
     * distance over 915, so an end point 1830 units away gives 2.
     */
    private void updateFollowLaser() {
        if (anticipateTimer.tick()) {
            anticipateTimer.stop();
            animation.playAnimation(laserAnim, false, -1);
            damage = initialDamage;
        }
        // Once stopLaser is set, aim and length freeze for the rest of the frame.
        if (!stopLaser) {
            if (animation.currentAnimation == anticipationAnim) {
                float dest = (float) Utility.pointAngle(position, ViewGameplay.getPlayer().position);
                rotation = Utility.lerpAngleWrap(rotation, dest, 0.05f);
            }
            //scale to reach the detected ground point..
            float xScale = Utility.pointDistance(position, finalPostion) / 915;
            float yScale = getScaleY();
            setScale(xScale, yScale);
            animation.spineSkeleton.skeleton.getRootBone().setScale(xScale,yScale);
        }
    }

    @Override
    public void updateBullet() {
        //follow the shoot bone always
        position.set(shootBone.getWorldX(), shootBone.getWorldY());

        if (laserType == FOLLOW_LASER) {
            groundDetectOffset = 300;
            if(LevelInfo.getCurrentLevel().getName().toLowerCase().contains("TempleBoss".toLowerCase())){
                // bigger step between ground detection tries on this level
                groundDetectIncrement = 150;
            }
            finalPostion = detectGround(shootBone);
            updateFollowLaser();
        }
        else if (laserType == ROTATE_LASER) {
            finalPostion = detectEdgeOfScreen(shootBone);
            updateRotateLaser();
        }

        // Handled after the type update: the impact effect and the laser are both flagged for
        // removal and the flag is reset.
        if (stopLaser) {
            if (groundImpact != null) {
                groundImpact.setRemove(true);
                groundImpact = null;
            }
            setRemove(true);
            stopLaser = false;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Object bounds mirror the collision shape's extent rather than the sprite.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom =  collision.getMaxY();
    }

    /**
     * Casts a ray one camera width long from the shoot bone along the rotation. The returned end
     * point is where the ray crosses the paint rect scaled to 1.1. impactPos comes from where the
     * bone-to-end-bone segment crosses the rect scaled to 0.9. The same pt3Temp object is returned
     * every call, so finalPostion shares it. Returns null when the ray does not cross the outer
     * rect.
     */
    private Point detectEdgeOfScreen(Bone shootBone) {
        Point groundDirection = new Point(Utility.cosDeg(rotation), -Utility.sinDeg(rotation));
        checkX = shootBone.getWorldX() + (groundDirection.x * CameraController.getWidth());
        checkY = shootBone.getWorldY() + (groundDirection.y * CameraController.getWidth());
        //check for intersection..
        tempRect.copyFrom(PolygonMap.paintRect);
        tempRect2.copyFrom(PolygonMap.paintRect);
        tempRect.scale(1.1f, 1.1f);
        tempRect2.scale(0.9f, 0.9f);
        //use paint rect to detect intersection
        pt1Temp.set(shootBone.getWorldX(), shootBone.getWorldY());
        pt2Temp.set(checkX, checkY);
        // Zeroed before use as the output point of lineIntersection.
        pt3Temp.set(0, 0);
        if (tempRect.lineIntersection(pt1Temp, pt2Temp, pt3Temp)) {
            //find the laser end point using tiny rect..
            pt1Temp.set(shootBone.getWorldX(), shootBone.getWorldY());
            pt2Temp.set(endBone.getWorldX(), endBone.getWorldY());
            pt4Temp.set(0, 0);

            if(tempRect2.lineIntersection(pt1Temp, pt2Temp, pt4Temp)){
                impactPos.copyFrom(pt4Temp);
            }

            return pt3Temp;
        }
        return null;
    }
}
