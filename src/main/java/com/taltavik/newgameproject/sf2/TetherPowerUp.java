/*
 * A beam that follows a bullet spawner and latches onto the nearest targetable within range. It
 * deals damagePerSecond divided by 60 each update while its end point is within 50 units of the
 * target. tetherPoint eases toward the target, or back to the spawner when unlinked, at the rate
 * lerpFactor. paint stretches a laser frame from the player's impact bone to tetherPoint and draws
 * a skeleton there. lifeTimer gates new picks and reattachTimer bounds one link. The static
 * linkedTargets list is shared by all instances and must be created by initLinkedTargets first.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TetherPowerUp extends GameObject{

    public GameObject target;
    public static ArrayList linkedTargets;
    public final float damagePerSecond;
    public float lerpFactor;
    public Point tetherPoint = new Point();
    public types targetType;
    public final int range;
    public FrameAnimation frameAnimation;
    public SpineSkeleton spineSkeleton;
    public final BulletSpawner spawner;
    public Point playerPosition;
    public Timer lifeTimer;
    public Timer reattachTimer;

    /**
     * Requires the gameplay player to exist, since drawOrder is set 0.1 below the player's.
     */
    public TetherPowerUp(BulletSpawner spawner, int range, float damagePerSecond, String frameAnimationName, String animationName, types targetType, float lifeTime, float reattachTime) {
        super(371);
        this.range = range;
        this.damagePerSecond = damagePerSecond;
        this.targetType = targetType;
        lerpFactor = 1;
        spineSkeleton = new SpineSkeleton(this, BitmapCacher.tetherSkeletonResources);
        spineSkeleton.setAnimation(PlatformService.hashAndStore(animationName), -1);
        frameAnimation = (FrameAnimation) BitmapCacher.laserAnimations.get(frameAnimationName);
        drawOrder = ViewGameplay.getPlayerJA4().drawOrder - 0.1f;

        this.spawner = spawner;
        playerPosition = new Point();

        lifeTimer = new Timer(lifeTime);
        reattachTimer = new Timer(reattachTime);
    }

    public static void initLinkedTargets(){
        linkedTargets = new ArrayList();
    }

    @Override
    public void onAwake() {
        lifeTimer.end();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {
        // The beam starts at the player's impact bone, read fresh at paint time rather than taken
        // from position.
        playerPosition.x = ViewGameplay.getPlayerJA4().impactBone.getWorldX();
        playerPosition.y = ViewGameplay.getPlayerJA4().impactBone.getWorldY();

        Bitmap b = frameAnimation.frames[frameAnimation.currentAnimation][frameAnimation.frameIndex].image;

        // The length is divided by the x scale because the draw multiplies by it again. For
        // example, a 300 unit gap at scale 1.5 gives a 200 wide source that scales back to 300.
        // The half-height offset and the (0, height/2) pivot centre the beam on the bone and
        // rotate it about its start.
        Bitmap.drawBitmapTransOffset(polygonSpriteBatch, b, playerPosition.x, playerPosition.y - b.getHeight()/2,
                        0, -1, (int)(Utility.pointDistance(playerPosition, tetherPoint) * (1.0f / getScaleX())), b.getHeight(), 0, b.getHeight()/2,
                                (float) Utility.pointAngle(playerPosition, tetherPoint), getScaleX(), getScaleY(), cameraDrawPos);

        SpineSkeleton.renderAtPoint(polygonSpriteBatch, spineSkeleton.skeleton, cameraDrawPos);
    }

    public void playImpactVFX(){

    }

    @Override
    public void update() {
        if(spawner != null){
            position.x = spawner.position.x;
            position.y = spawner.position.y;
            setScale(spawner.getScaleX());
        }

        // A pick happens only while unlinked and while lifeTimer is not running. Unique mode
        // passes linkedTargets to the query, and nonUnique mode passes null.
        if(target == null && !lifeTimer.isRunning()){
            if(targetType == types.nonUniqueTarget){
                target = PolygonMap.getInstance().getNearestTargetable(position, range, null);
            }
            else{
                target = PolygonMap.getInstance().getNearestTargetable(position, range, linkedTargets);
            }

            if(target != null){
                // A new link ends reattachTimer and drops lerpFactor to 0.1, so the end point
                // eases slowly toward the target.
                reattachTimer.end();
                lerpFactor = 0.1f;
                if(!linkedTargets.contains(target.UID))
                    linkedTargets.add(target.UID);
            }
        }

        // Held between 0.1 and 1 and then raised by 0.006 each update, so the easing speeds up.
        // Starting from 0.1 it reaches 1 after 150 updates and then stays at 1.006.
        lerpFactor = Utility.clamp(0.1f, 1, lerpFactor) + 0.006f;

        if(target != null) {
            tetherPoint.x = Utility.lerp(tetherPoint.x, target.position.x, lerpFactor);
            tetherPoint.y = Utility.lerp(tetherPoint.y, target.position.y, lerpFactor);
        }
        else{
            tetherPoint.x = Utility.lerp(tetherPoint.x, position.x, lerpFactor);
            tetherPoint.y = Utility.lerp(tetherPoint.y, position.y, lerpFactor);
        }

        if(target != null){
            float pointDistance = Utility.pointDistance(tetherPoint, target.position);
            if(pointDistance < 50) {
                // Damage per update is damagePerSecond / 60, which matches the per-second rate at
                // 60 updates per second. For example, 120 per second deals 2 per update.
                target.takeDamage(this, damagePerSecond / 60.0f);
            }
            //still linked check
            boolean isTargetMissed = Utility.pointDistance(position, target.position) > range && pointDistance < 50;
            // The link breaks when the target is dead, immune or outside the camera rect, when
            // reattachTimer completes, or when the target is beyond range while the beam end is on
            // it. Breaking frees the UID, sets lerpFactor to 0.3 for the return and ends lifeTimer
            // before another pick.
            if(target.currentHP <= 0 || target.isImmune || reattachTimer.tick() || isTargetMissed || !target.isPositionInsideRect(PolygonMap.cameraRect)){
                reattachTimer.stop();
                lerpFactor = 0.3f;
                linkedTargets.remove(target.UID);
                lifeTimer.end();
                target = null;
            }
        }
        else{
            float pointDistance = Utility.pointDistance(tetherPoint, position);
            if(pointDistance < 50) {
                // Once the end point is back within 50 units of the spawner, lerpFactor becomes 1
                // so it snaps to the spawner.
                lerpFactor = 1;
            }
        }

        frameAnimation.update();
        // Placed after tetherPoint is updated, so the skeleton sits on this update's beam end.
        spineSkeleton.skeleton.setPosition(tetherPoint.x, tetherPoint.y);
        spineSkeleton.update();
        playImpactVFX();

        // The beam is removed together with its spawner.
        if(spawner.shouldRemove())
            setRemove(true);

        if(lifeTimer.tick()){
            lifeTimer.stop();
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String label) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public boolean shouldUpdateObject(Rect cullRect){
        // Always updated regardless of the cull rect, so the beam keeps tracking even when off
        // screen.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cullRect){
        // Always reported as inside the cull rect, so culling never skips the beam.
        return true;
    }

    public enum types {
        nonUniqueTarget,
        uniqueTarget;

        private types() {
        }

        public static types[] allValues() {
            return (new types[]{nonUniqueTarget, uniqueTarget});
        }
    }

}
