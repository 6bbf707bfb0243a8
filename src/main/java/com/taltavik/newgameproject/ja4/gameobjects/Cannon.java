/*
 * Implements a cannon game object whose settings come from a shared CSV config, overridden per
 * entity by map attributes. Setup runs in a fixed order: config, attributes, skeleton animation
 * and AABB collision, bone lookup, then bounding-box scale. Each frame, `update` moves or sweeps
 * the cannon according to `type`, turns `rotatorBone` toward a target or angle, and starts the
 * THROW animation once aligned or when the player is near the muzzle. Animation-complete callbacks
 * chain CATCH into an inside idle state and THROW or APPEAR back to IDLE_AUTO. Switch and
 * cinematic events change speed, visibility and the collision tag.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class Cannon extends GameObject {
    /**
     * The sweep turns at this angle and swaps it with `limitAngle`; `rotateBy` uses it as the
     * upper bound, and `aimAtTarget` aims at it when `target` is null.
     */
    public float targetAngle;
    public float gravityOffDuration;
    public float speedScaleFactor;
    public float shootSpeed;
    public float angularVelocity;
    public Point target;
    public Bone rootBone;
    public Bone aimBone;
    public Bone rotatorBone;
    public Bone boundingBoxBone;
    public boolean dontRotateWithParent;
    public boolean dontSetToInitialRotation;
    public boolean ignorePlayer;
    public boolean rotatesAroundCenter;
    public boolean activated;
    public boolean fired;
    /**
     * Lower bound for `rotateBy` and the far end of the sweep; `initialize` sets it to 0.
     */
    public float limitAngle;
    public float currentAngle;
    /**
     * Guards against re-entering `_deallocateClass` while it is still running.
     */
    public boolean deallocating = false;
    /**
     * Set by `aimAtTarget` whenever alignment is checked; `tryFire` and `fireIfReady` do nothing
     * while it is false.
     */
    public boolean canFire = true;
    public boolean aiming;
    /** Set while the player is inside; exitRequested asks the inside state to let the player out. */
    public boolean occupied;
    public boolean exitRequested;
    /** Seconds the player keeps this cannon as its current one after leaving it. */
    public float cooldown = 1.0f;

    /**
     * `update` restores the player-only collision tag when this timer's tick reports true.
     */
    public Timer ignoreCollisionTimer;
    public static ConfigrationAttributes config;
    public float collisionScale;
    /**
     * Either +1 or -1; `updateSweepRotation` negates it at each end of the sweep.
     */
    public int rotationDirection = 1;

    /**
     * Moves the cannon along its path: `advance` returns a direction, which is scaled by speed and
     * the path's speed factor. Example: direction (1,0), speed 2 and factor 1.5 move x by 3. A
     * missing path is reported and the cannon does not move.
     */
    private void updatePathMovement() {
        if(pathWay ==null){GameError.report("Path is Missing.", 1); return;}
        Point v = pathWay.advance(this.position, velocity, this.movementSpeed, this.pathType);
        velocity = v;
        this.position.x += v.x * this.movementSpeed * this.pathWay.speedFactor;
        this.position.y += v.y * this.movementSpeed * this.pathWay.speedFactor;
    }

    private void loadConfig() {
        // `config` is static, so the CSV is read once and shared by every cannon.
        if (config == null) {
            config = new ConfigrationAttributes("Configs\\GameObjects\\cannon.csv");
        }
    }
    private void loadAttributes() {

        // Map attributes are strings, so each config default is turned into a string and every
        // value goes through the same parse.
        type = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("type", "" + config.type));
        gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravity", "" + config.gravity));
        targetAngle = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("targetAngle", "" + config.values.get("targetAngle")));
        shootSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("shootSpeed", "" + config.shootSpeed));
        gravityOffDuration = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("gravityOffDuration", config.values.get("gravityOffDuration")));
        speedScaleFactor = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speedScaleFactor", config.values.get("speedScaleFactor")));
        angularVelocity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("angularVelocity", "" + config.angularVelocity));
        movementSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("speed", "" + config.speed));

        // Defaults to true. This flag decides whether `update` aims or only fires by proximity,
        // and whether parent rotation is added.
        dontRotateWithParent = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("dontRotateWithParent", "true"));
        dontSetToInitialRotation = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("dontSetToInitialRotation", "false"));
        rotatesAroundCenter = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("centerRotation", "false"));
        collisionScale = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("collisionScale", "1"));
        ignorePlayer = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("ignorePlayer", "false"));
        hide = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("hide", "false"));
    }

    private void createAnimationAndCollision() {
        SkeletonResources basicRes = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo,"cannon");
        animation = new SkeletonAnimation(this, basicRes);
        animation.setAnimation(Constants.CANNON.IDLE_AUTO, false, -1);

        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton,this);
        // A hidden cannon starts with collisions ignored; otherwise it collides only with the
        // player.
        if (hide) collision.setTag("ignoreCollisions");
        else enableOnlyWithPlayerCollision();
    }

    // fires once the player gets close to the muzzle, unless idle or still activating
    public final void tryFire() {
        // Only types 0, 1 and 7 fire by proximity, and never while IDLE_AUTO, CATCH or CATCH_FAST
        // is playing.
        if (type == 0 || type == 1 ||type == 7) {
            if(animation.currentAnimation != Constants.CANNON.IDLE_AUTO && animation.currentAnimation != Constants.CANNON.CATCH && animation.currentAnimation != Constants.CANNON.CATCH_FAST) {

                // Fires when the player is less than 15 units from the world position of the aim
                // bone.
                if (Utility.pointDistance(ViewGameplay.getPlayerJA4().position, getAimPosition()) < 5 + 10 ) {
                    if (!canFire) return;
                    playFireAnimation();
                }

            }
        }
    }



    public float getGravityOffDuration(){
        return this.gravityOffDuration;
    }

    public Point getAimPosition() {
        // Returns a new Point in the world coordinates of the "bone" bone on every call.
        return new Point(aimBone.getWorldX(), aimBone.getWorldY());
    }

    public float getRotationAngle(){
        // Uses the same negated, normalized world rotation that `aimAtTarget` treats as the
        // current angle.
        return Utility.normalizeAngle(-rotatorBone.getWorldRotationX());
    }

    public float getShootSpeed(){
        return shootSpeed;
    }

    public float getSpeedScaleFactor(){
        return this.speedScaleFactor;
    }
    /** A cannon the map marks for the cannon-shoot tutorial. */
    public boolean isTutorialCannon() {
        return Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isTutorialCannon", "false"));
    }

    public boolean isMovingType(){
        // The same type set that the first branch of `fireIfReady` fires for.
        return type == 3 || type == 5 || type ==6;
    }


    public boolean isFiring() {
        return animation.currentAnimation == Constants.CANNON.THROW;
    }

    public final void updateSweepRotation() {
        // The sweep freezes while THROW plays.
        if (isFiring()) return;

        currentAngle = rotatorBone.getRotation() + (angularVelocity * rotationDirection);
        rotatorBone.setRotation(currentAngle);

        // Reverses one step before passing the end. Example: target 15, speed 2, direction +1: 12
        // moves to 14; 14+2=16>15, so the target becomes the old limit 0, the limit becomes 15 and
        // the direction becomes -1.
        if ((rotationDirection > 0 && currentAngle + angularVelocity > targetAngle) || (rotationDirection < 0 && currentAngle - angularVelocity < targetAngle)) {
            float temp = targetAngle;
            targetAngle = limitAngle;
            limitAngle = temp;
            rotationDirection = -rotationDirection;
        }
    }


    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        rotatorBone = null;
        rootBone = null;
        aimBone = null;
        // Releases the target point before the references are dropped and the superclass cleans
        // up.
        if (target != null) target.deallocate();
        target = null;
        super._deallocateClass();
        deallocating =false;

    }

    public final void rotateBy(float angle) {
        float current = rotatorBone.getRotation();
        float newAngle = current + angle;
        // Rejects the step if the new angle, padded by one `angularVelocity`, would leave
        // [limitAngle, targetAngle]; a `targetAngle` of 360 removes the limit. Example: target 45,
        // speed 2, 42+2=44, 44+2=46>45, so the bone stays.
        if (targetAngle!=360 && (newAngle + angularVelocity > targetAngle || newAngle - angularVelocity < limitAngle)) return;
        rotatorBone.setRotation(newAngle);
    }

    @Override
    public void animationEvent(final int eventId, final float value, final String event) {
        if (eventId == 1) {
            // Any event with id 1 sets fired; this class never clears it.
            fired = true;
        }
    }

    @Override
    public void animationStateComplete(final int animationId) {
        if (animationId == Constants.CANNON.CATCH || animationId == Constants.CANNON.CATCH_FAST) {
            // Type 4 enters the manual inside-idle variant after a catch; other types enter the
            // plain one.
            if (type == 4) animation.setAnimation(Constants.CANNON.IDLE_PLAYER_INSIDE_MANUAL, false, -1);
            else {
                 animation.setAnimation(Constants.CANNON.IDLE_PLAYER_INSIDE, false, -1);
            }
        }
        // After a throw or appear finishes the cannon returns to IDLE_AUTO, which `tryFire` skips
        // until another animation is set.
        if (animationId == Constants.CANNON.THROW) {
            animation.setAnimation(Constants.CANNON.IDLE_AUTO, false, -1);
        } else if (animationId == Constants.CANNON.APPEAR) {
            animation.setAnimation(Constants.CANNON.IDLE_AUTO, false, -1);
        }
    }

    public void findBones(){
        // Bones are looked up by name in the skeleton, so this must run after
        // `createAnimationAndCollision`.
        rootBone = animation.spineSkeleton.skeleton.findBone("root");
        aimBone = animation.spineSkeleton.skeleton.findBone("bone");

        //if it is centerRotation cannon
        if (!rotatesAroundCenter) rotatorBone = animation.spineSkeleton.skeleton.findBone("rotatar");
        else rotatorBone = animation.spineSkeleton.skeleton.findBone("rotatarCenter");

        boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
    }

    public final void updateBoundingScale(){
        // Scales the bounding-box bone to `collisionScale` times the object's x scale, e.g. 1.5 ×
        // 2 = 3.
        boundingBoxBone.setScale(collisionScale * getScaleX());
    }

    public final void enableOnlyWithPlayerCollision(){
        collision.setTag("onlyWithPlayer");
    }

    @Override
    public boolean onCollision(final GameObject other) {

        return false;
    }

    public final void aimAtTarget() {
        float current = Utility.normalizeAngle(-rotatorBone.getWorldRotationX());

        // The desired angle points from the cannon's position to `target`, or is `targetAngle`
        // when there is no target; the difference is then normalized.
        float desiredAngle = target != null ? (float) Utility.pointAngle(this.position, target) : targetAngle;
        float deltaAngle = Utility.normalizeAngle(desiredAngle - current);

        // A gap under 1 degree, or over 359 after wrapping, counts as aligned and allows firing.
        if (Math.abs(deltaAngle) < 1.0f || Math.abs(deltaAngle) > 359f) {
            canFire = true;
            tryFire();
        } else {
            canFire = false;
        }
        float currentBoneAngle = rotatorBone.getRotation();

        // Each call closes part of the gap: 30% for types 0, 1 and 7, 10% for others. Example: a
        // 20-degree gap turns the bone 6 degrees for a fast type.
        switch (type) {
            case 0, 7, 1 -> rotatorBone.setRotation(Utility.lerpAngleWrap(currentBoneAngle, currentBoneAngle + deltaAngle, 0.3f));
            default -> rotatorBone.setRotation(Utility.lerpAngleWrap(currentBoneAngle, currentBoneAngle + deltaAngle, 0.1f));
        }
    }

    public void prepareForActivation() {
        if(type == 0 || type == 5){
            // Types 0 and 5 aim at the next path vertex (`currentIndex + step`), so `pathWay` must
            // have a vertex at that index.
            target = new Point(pathWay.vertices[pathWay.currentIndex+pathWay.step][0],pathWay.vertices[pathWay.currentIndex+pathWay.step][1]);
            aiming = !dontSetToInitialRotation;
        } else if(type == 7 || type == 6 || type==3 || type ==1){
            aiming = !dontSetToInitialRotation;
        }
        // Types 0, 1 and 7 play the fast catch; all other types play the normal catch.
        if (type == 7 || type == 0 || type==1) {
            animation.setAnimation(Constants.CANNON.CATCH_FAST, false, 1);
        } else {
            animation.setAnimation(Constants.CANNON.CATCH, false, 1);
        }
    }

    public final void playFireAnimation() {
        animation.setAnimation(Constants.CANNON.THROW, false, 1);
    }

    public void fireIfReady() {
        // Fires only for types 2, 3, 5 and 6, not during a throw and not while `canFire` is false;
        // other types return without firing.
        if (isFiring()) return;
        if(!canFire)return;

        if (type == 3 || type == 5 || type ==6) {
            playFireAnimation();
        } else if (type == 2) {

            playFireAnimation();

        }
    }

    /**
     * The order matters: attributes read `config`, bone lookup needs the skeleton, and the
     * bounding scale needs `boundingBoxBone` and `collisionScale`.
     */
    public void initialize() {
        loadConfig();
        loadAttributes();
        createAnimationAndCollision();
        findBones();
        updateBoundingScale();
        limitAngle = 0;
        ignoreCollisionTimer = new Timer(collisionScale);
    }

    public final void applyManualRotation() {
        // Only type 4 turns by input; if both keys are held, left wins.
        if (this.type == 4) {
            if (ViewGameplay.getPlayerJA4().leftPressed) rotateBy(angularVelocity);
            else if (ViewGameplay.getPlayerJA4().rightPressed) rotateBy(-angularVelocity);
        }
    }

    @Override
    public void onCinematicEvent(String label, String[] parameters, Cinematic parentCineamtic) {
        // A label containing "deactivate" also contains "activate", so both branches run and the
        // ignore tag set last is the one that stays.
        if (label.contains("activate")) {
            enableOnlyWithPlayerCollision();
        }
        if (label.contains("deactivate")) {
            collision.setTag("ignoreCollisions");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventType, float value) {
        // contains() also matches "deactivate" here. Both this branch and "speed" reuse the
        // value argument as the new movement speed.
        if (eventType.contains("activate")) {

            movementSpeed = value;
        } else if (eventType.contains("speed")) {

            movementSpeed = value;
        }else if (eventType.contains("ignoreCollision")){
            // The ignore tag set here is replaced with player-only again in `update` when the
            // timer's tick reports true or the player's HP drops to zero or below.
            ignoreCollisionTimer.resetDuration(value);
            ignoreCollisionTimer.end();
            collision.setTag("ignoreCollisions");
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String eventType, String attributeName) {
        if (eventType.equals("hide")) {
            // `attributeName` carries "true" or "false". Unhiding plays APPEAR and steps the
            // animation twice before player collision is re-enabled.
            hide = Boolean.parseBoolean(attributeName);
            if (hide)
                collision.setTag("ignoreCollisions");
            else {
                animation.setAnimation(Constants.CANNON.APPEAR, false, 1);
                animation.update();
                animation.update();
                enableOnlyWithPlayerCollision();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // A hidden cannon draws nothing. Otherwise the path and collision outlines are drawn after
        // the skeleton.
        if(hide) return;
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        if(pathWay!=null) pathWay.debugDraw(polygonSpriteBatch,point);
        if (collision != null)
            collision.draw(polygonSpriteBatch,point);
    }

    @Override
    public void resetGameObject() {
        // Returns the barrel to 0 and the object to its map z-rotation, stops aiming and
        // reattaches the path.
        rotatorBone.setRotation(0);
        this.rotation = entityMapInfo.rotation[2];
        aiming = false;
        if (pathWay != null) pathWay.attachToEntity(this);
    }

    @Override
    public void setKeepAlive() {
        // Defaults to true; a kept-alive cannon registers its name with the map.
        this.keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive) PolygonMap.getInstance().addEntityName(this);
    }

    public Cannon(final EntityMapInfo entityMapInfo) {
        super(503, entityMapInfo);
        // `initialize` runs after the superclass constructor, which receives the `entityMapInfo`
        // the loaders read.
        initialize();
    }

    @Override
    public void update() {

        // Type 2 sweeps only while `activated`; types 1 and 3 follow their path.
        if (type == 2) {if (activated) updateSweepRotation();}
        else if (type == 1 || type ==3) updatePathMovement();

        if(ignoreCollisionTimer.tick() || ViewGameplay.getPlayerJA4().currentHP <=0) {ignoreCollisionTimer.stop();enableOnlyWithPlayerCollision();}
        // When the cannon follows its parent's rotation it skips aiming and fires by proximity
        // alone.
        if (aiming && dontRotateWithParent) aimAtTarget();
        if (!dontRotateWithParent){
            tryFire();
        }
        if (activated) applyManualRotation();
        // The root bone's scale is set before the animation update, and bounds are refreshed after
        // it so collision matches the new pose.
        animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX());
        animation.update();
        collision.updateBounds();

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate(){
        // Manual rotation is also applied ahead of the cinematic timeline update.
        if (activated) applyManualRotation();
    }

    @Override
    public void updateFromParent(float dx, float dy, float dr, float sin, float cos) {
        super.updateFromParent(dx, dy, dr, sin, cos);
        // Parent rotation is added only when `dontRotateWithParent` is false.
        this.rotation += (dontRotateWithParent ? 0 : dr);
    }

    @Override
    public void updateObjectBounds() {
        // `top` takes the minimum y and `bottom` the maximum, so y grows downward.
        top = collision.getMinY();
        bottom = collision.getMaxY();
        right = collision.getMaxX();
        left = collision.getMinX();
    }

}
