/*
 * A falling parachute built from map data. Gravity and maximum downward velocity come from map
 * attributes when present, otherwise from a shared CSV config loaded by the first instance.
 * Collision is an AABB once a session has started, or else follows the Spine skeleton. Each update
 * applies gravity, snaps to the ground while it has no children and switches to the land animation
 * when on the ground with a child list. Once it leaves the falling animation it drifts against
 * SimpleObject's initial velocity, and finishing the exit or land animation flags it for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class Parachute  extends GameObject {
    public static ConfigrationAttributes config;
    /**
     * Static and shared, so deallocate on any instance disposes and clears it for every Parachute.
     */
    public static Bitmap texture;
    public boolean isDeallocating = false;

    public Parachute(EntityMapInfo entityMapInfo) {
        super(111, entityMapInfo);
        // The config must load before the map properties, since loadPropertiesFromMap falls back
        // on its values.
        loadConstantsFromConfig();
        BitmapCacher.loadParachute();

        this.loadPropertiesFromMap(entityMapInfo.attributes);
        setupAnimation();

    }

    private void loadPropertiesFromMap(DictionaryKeyValue collection) {
        // Attribute values are parsed from strings, so a non-numeric value throws
        // NumberFormatException.
        this.gravity = collection.containsKey("gravity") ?  Float.parseFloat((String) collection.get("gravity")) : config.gravity;
        this.maxVelocityY = collection.containsKey("maxDownwardVelocity") ?  Float.parseFloat((String) collection.get("maxDownwardVelocity")) : config.maxDownwardVelocity;
    }

    /**
     * Usable for any GameObject: probes the polygon map at the object's bottom edge (centre y plus
     * half the collision height), ignoring polygons flagged FLAG_HURT_NO_COLLISION. It snaps the
     * object onto the nearest surface crossing at its x and eases its rotation toward that slope.
     * With no polygon there, it only clears isOnGround.
     */
    public static void  alignToGround(GameObject gameObject){
        float x = gameObject.position.x;
        float y = gameObject.position.y + gameObject.collision.getHeight() / 2.0f;
        CollisionPoly collisionPoly = PolygonMap.getInstance().getCollisionPolyWithMask(x, y , CollisionPoly.FLAG_HURT_NO_COLLISION);
        if (collisionPoly != null) {
            // Intersections come in pairs of (y, slope angle).
            float[] verticalIntersections = collisionPoly.getVerticalIntersections(x);
            // Picks the crossing closest to the object's centre: for crossings {300, 10, 500, 0}
            // and y 480 the distances are 180 and 20, so index 2 (y 500) wins.
            float dist = Math.abs(gameObject.position.y - verticalIntersections[0]);
            int bestIntersectionIndex = 0;
            for (int i = 2; i < verticalIntersections.length; i += 2) {
                float distance = Math.abs(gameObject.position.y - verticalIntersections[i]);
                if (distance < dist) {
                    dist = distance;
                    bestIntersectionIndex = i;
                }
            }
            // An angle of exactly 90 gives rotation 0. Otherwise the angle is negated and scaled
            // by movingDirection, so 10 with direction 1 gives -10.
            float targetRotation = verticalIntersections[bestIntersectionIndex + 1] == 90.0f ? 0.0f : -gameObject.movingDirection * verticalIntersections[bestIntersectionIndex + 1];
            if (Math.abs(gameObject.rotation - targetRotation) > 180) targetRotation -= 360;


            // Each call closes 40% of the remaining gap, so the rotation eases toward the slope
            // over several frames.
            gameObject.rotation = Utility.lerp(gameObject.rotation, targetRotation, 0.4f);
            // Places the bottom on the surface, rounded up: surface 500 with collision height 40
            // gives y 480.
            gameObject.position.y = (float) Math.ceil(verticalIntersections[bestIntersectionIndex] - gameObject.collision.getHeight() / 2.0f);
            gameObject.isOnGround = true;



        } else {
            gameObject.isOnGround = false;
        }
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    private void updateWithSimpleObject(){
        if(SimpleObject.getInstance()!=null) {
            // Moves by the negative of SimpleObject's initial velocity, scaled by deltaTime.
            this.position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            this.position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }
    }

    public void playExitAnimation(){
        this.animation.setAnimation(Constants.PARACHUTE.EXIT,false,1);
    }

    public void setupAnimation(){
        this.animation = new SkeletonAnimation(this, BitmapCacher.parachuteSkeleton);
        this.animation.setAnimation(Constants.PARACHUTE.FALLING,false, -1);
        if (Game.isSessionStarted) {
            this.collision = new CollisionAABB(this);
        } else {
            this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        }
        this.animation.update();
        this.animation.update();
    }
    public final void playLandAnimation(){
        this.animation.setAnimation(Constants.PARACHUTE.LAND,false,1);

    }

    @Override
    public void _deallocateClass() {
        if (this.isDeallocating) {
            return;
        }
        this.isDeallocating = true;
        super._deallocateClass();
        this.isDeallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Only the exit and land animations end the parachute; completing the falling animation
        // does not remove it.
        if (animationId == Constants.PARACHUTE.EXIT || animationId == Constants.PARACHUTE.LAND) {
            setRemove( true);
        }
    }

    @Override
    public void deallocate() {
        if (texture != null) {
            texture.dispose();
        }
        texture = null;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    public void loadConstantsFromConfig() {
        // Loaded once; later instances reuse the same static config.
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/parachute.csv");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch,this.animation.spineSkeleton.skeleton,point);
        // The tint is set after rendering, so it shows from the next paint.
        if (this.tintColor != null) {
            this.animation.spineSkeleton.skeleton.setColor(this.tintColor);
        }
        if (this.collision != null) {
            this.collision.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        GameObjectUtils.applyGravity(this);
        // Ground snapping and collision updates run only while the parachute has no children.
        if (this.childrenList == null || this.childrenList.size() == 0) {
            alignToGround(this);
        }
        // isOnGround is refreshed only when alignToGround runs, so with children present this
        // reads the last value it set.
        if (this.childrenList != null && this.isOnGround) {
            this.playLandAnimation();
        }
        // No drift while falling; it starts once the land or exit animation replaces FALLING.
        if (this.animation.currentAnimation != Constants.PARACHUTE.FALLING) {
            this.updateWithSimpleObject();
        }
        this.animation.update();
        if (this.childrenList == null || this.childrenList.size() == 0) {
            this.collision.update();
        }
    }

    @Override
    public void updateObjectBounds() {
        this.left = this.position.x - ((this.animation.getWidth() * getScaleX()) / 2.0f);
        this.right = this.position.x + ((this.animation.getWidth() * getScaleX()) / 2.0f);
        this.bottom = this.position.y + ((this.animation.getHeight() * getScaleY()) / 2.0f);
        // The box is uneven: it reaches four scaled heights above the position but only half a
        // height below, so height 100 at y 500 gives top 100 and bottom 550.
        this.top = this.position.y - ((this.animation.getHeight() * getScaleY()) * 4.0f);
    }
}
