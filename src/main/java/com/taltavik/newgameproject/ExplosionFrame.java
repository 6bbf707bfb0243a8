/*
 * Acts as a short-lived damage area for an explosion. spawn calls init and then registers the
 * object with the map's entity and collision lists. init builds an axis-aligned collision box
 * around the position and can attach a visual effect. update marks the object for removal once its
 * age passes lifeTime. While it lives, onCollision sends event 10 to each object it touches, but
 * only when this frame's collision layer fits that object, and at most once per object for each
 * init.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.platform.ArrayList;

public class ExplosionFrame extends GameObject {
    public Entity vfxEntity;

    public boolean deallocating = false;

    public float lifeTime;

    /**
     * Counts updates since the last removal; update multiplies it by deltaTime to get the age.
     */
    public int frameCounter;

    @SuppressWarnings("unchecked")
    public ArrayList hitObjects = new ArrayList();

    public ExplosionFrame() {
        super(309);
    }

    /**
     * Calls init before registration, so the collision box and effect exist before the object
     * enters the collision lists.
     */
    public final ExplosionFrame spawn(Point position, float width, float height, float rotation,
                                String collisionLayer, float damage, VFXData vfxData, float camSize){
        init(position, width, height, rotation, collisionLayer, damage, vfxData, camSize);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
        return this;
    }
    /**
     * A zero size factor means the box uses width and height directly, with zero defaulting to
     * 100.
     */
    public ExplosionFrame spawnAt(Point position, float width, float height,
                                  String collisionLayer, float damage, VFXData vfxData, float camSize){

        return spawn(position, width, height, 0f, collisionLayer, damage, vfxData, camSize);
    }
    /**
     * Its width argument goes to init's rotation parameter as a size factor, with zero width and
     * height. Without an effect the box stays 100 by 100; with one, its size is worked out from
     * the effect.
     */
    public ExplosionFrame spawnRotated(Point position,float width,
                                       String collisionLayer, float damage, VFXData vfxData, float camSize){
        return spawn(position, 0f, 0f, width, collisionLayer, damage, vfxData, camSize);
    }

    public final void init(Point position, float width, float height, float rotation,
                           String collisionLayer, float damage, VFXData vfxData, float camSize){
        // Clearing lets objects that were hit during an earlier use of this object be hit again.
        hitObjects.clear();

        this.position = position;
        this.damage = damage;

        if(width == 0){
            width = 100;
        }

        if(height == 0)
            height = 100;

        //Draw order follows the depth of the position
        drawOrder = position.z;
        if(vfxData!=null)
            vfxEntity = VFXData.spawnAtPoint(vfxData, position, false, 1, 0, camSize, false, this, false, null);
        // A new box is made on each init, and its edges are truncated to ints around the centre;
        // e.g. x 50 with width 100 gives left 0 and right 100, with top at y minus half the
        // height.
        collision = new CollisionAABB(this);
        ((CollisionAABB) collision).setCollisionLayer(collisionLayer);

        //Size the box from the effect when a size factor is given
        if(rotation!=0 && vfxEntity!=null){
            if(vfxData.timelineFxNames!=null) {
                // Timeline effects use a fixed base of 100, e.g. camSize 1 and factor 2 give a 200
                // by 200 box.
                width = 100 * camSize * rotation;
                height = width;
            }
            else{
                width = vfxEntity.animation.getWidth() * camSize * rotation;
                height = vfxEntity.animation.getHeight() * camSize * rotation;
            }
        }

        ((CollisionAABB)(collision)).left   = (int)(position.x - width/2f);
        ((CollisionAABB)(collision)).right  = (int)(position.x + width/2f);
        ((CollisionAABB)(collision)).top  = (int)(position.y - height/2f);
        ((CollisionAABB)(collision)).bottom  = (int)(position.y + height/2f);

        setRemove(false);
        // Compared against frameCounter times deltaTime in update.
        setLifeTime(3);
    }


    public void setLifeTime(final float val){
        this.lifeTime = val;
    }

    @Override
    public void _deallocateClass() {
        // Keeps a nested call from running the teardown twice while this one is still releasing
        // the effect.
        if(deallocating)
            return;

        deallocating = true;

        if(vfxEntity!=null)
            vfxEntity._deallocateClass();


        vfxEntity = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void update(){

        frameCounter++;
        // E.g. with deltaTime 0.5 and lifeTime 3, time is 3 on the 6th update, which is not above
        // 3, so removal comes on the 7th update at 3.5.
        float time = frameCounter * deltaTime;

        if(time > lifeTime){
            frameCounter = 0;
            setRemove(true);
            return;
        }
        // A frame with no collision box has nothing to do, so it is removed at once.
        if(collision == null){
            frameCounter = 0;
            setRemove(true);
            return;
        }
    }


    @Override
    public void delayedUpdate()
    {

    }


    @Override
    public boolean onCollision(GameObject obj) {

        // An object that has already been hit gets no further event during this spawn.
        if(hitObjects.contains(obj)){
            hitObjects.add(obj);
            return false;
        }
        // Objects whose ID is 100 are notified only by frames on the enemyExplosion layer, and all
        // others only by frames on the playerExplosion layer.
        if (obj.ID == 100) {
            if(this.collision.layerIndex == CollisionManager.getLayerIndex("enemyExplosion"))
                obj.onExternalEvent(10, this);
        }else{
            if(this.collision.layerIndex == CollisionManager.getLayerIndex("playerExplosion"))
                obj.onExternalEvent(10, this);
        }
        hitObjects.add(obj);
        // Always returns false, whether or not an event was sent.
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String event){

    }


    @Override
    public void paint(PolygonSpriteBatch polyRef, Point cameraPoint)
    {
        // Only the collision box is drawn here.
        if(collision != null)
            collision.paint(polyRef, cameraPoint);
    }

    @Override
    public void animationStateComplete(int animationId){

    }

    @Override
    public void resetGameObject()
    {
    }
}
