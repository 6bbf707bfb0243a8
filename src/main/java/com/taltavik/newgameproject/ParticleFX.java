/*
 * Wraps one particle effect as a game object, loaded from a folder named after the effect and
 * drawn around a position or a skeleton bone. create builds a new instance, copies the owner's
 * volume, runs setup and can register it with the map. setup loads the animation, starts it and
 * hands it a collision box that later bounds the object. Each update can follow the bone, pushes
 * the position to the timeline and advances it. When an effect completes, the object may flag
 * itself for removal and passes the event on to the owner's game object. Deallocation cascades
 * once to the owner.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

public class ParticleFX extends GameObject {
    /**
     * Pool that onDestroy hands this object back to, so it must be assigned before any instance is
     * destroyed.
     */
    public static ObjectPool fxPool;
    /**
     * Half-size used, times 10, for the fallback bounds; the default 1 gives a 20 by 20 box.
     */
    public float boundsRadius = 1;
    public Bone bone;
    public CollisionAABB collisionBox;
    public boolean followBone;
    public String particleName;
    public boolean removeOnComplete;
    public Entity owner;
    public boolean inPool = false;
    /**
     * Stops re-entry into _deallocateClass while the cascade to the owner is running.
     */
    public boolean isDeallocating=false;

    public ParticleFX() {
        super(354);
        initialize();
    }

    public static ParticleFX create(String particle_name, float x, float y, boolean followBone, int renderOrder, float rotation, float particleScale, boolean updateScale, float r, float g, float b, float alpha, Bone bone, Entity owner, boolean useFxPool, boolean isUnbound, boolean addToMapManager) {


        ParticleFX fx = new ParticleFX();

        // Without an owner the effect plays at full volume.
        fx.volume = (owner == null ? 1.0f : owner.volume);

        fx.setup(particle_name, x, y, followBone, renderOrder, rotation, particleScale, updateScale, r, g, b, alpha, bone, owner, useFxPool, isUnbound);
        fx.gameObject = null;
        if (addToMapManager) PolygonMap.getInstance().addEntity(fx);
        return fx;
    }

    public void initialize() {

    }

    public final void setup(String particleName, float x, float y, boolean followBone, int renderOrder, float rotation, float particleScale, boolean updateScale, float r, float g, float b, float alpha, Bone bone, Entity owner, boolean useFxPool, boolean isUnbound) {
        // A bone overrides the given coordinates, so x and y matter only when bone is null.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        // update moves the object only by velocity.x, so clearing it keeps the effect still unless
        // something sets it later.
        velocity.set(0, 0);
        this.followBone = followBone;
        this.bone = bone;
        setScale(particleScale);
        this.rotation = rotation;
        this.owner = owner;
        // With an owner, the effect is drawn one step above it.
        if (owner != null) drawOrder = owner.drawOrder + 1;
        this.particleName = particleName;

        // For a particleName of "spark", the path is "Images/GameObjects/particleEffects/spark/".
        String path = "Images/GameObjects/particleEffects/" + particleName + "/";
        // A RuntimeException here is only logged. animation may stay null, and update then flags
        // the object for removal. collisionBox may stay null, and the bounds use boundsRadius.
        try {
            animation = new TimelineFXAnimation(path, particleName, this);
            animation.timelineFX.start();

            // The box has no owning object and is handed to the timeline; updateObjectBounds reads
            // its edges once it is not empty.
            collisionBox = new CollisionAABB(null);
            animation.timelineFX.setCollision(collisionBox);
        } catch (RuntimeException e) {
            try {
                Debug.print("ParticleFX Effect Missing: " + particleName + " From  " + owner, (short) 4);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }


        tintColor.set(r, g, b, alpha);
        updateObjectBounds();
        setVolume();
        setRemove(false);
        int viewId = GameManager.currentView.viewId;
        // The GUI flag is taken from the view active at setup time and set for every view id
        // except 500 and 524.
        isGUIEntity = viewId != 500 && viewId != 524;

    }

    public void setBone(Bone b) {
        bone = b;
    }

    @Override
    public void resetGameObject() {
        velocity.set(0, 0);

    }

    public void setSpeed(float speed) {
        if (animation != null && animation.timelineFX != null)
            animation.timelineFX.setSpeed(speed);
    }

    @Override
    public void updateObjectBounds() {
        // Fallback: at position (100, 50) with radius 1, the bounds are left 90, right 110, top 40
        // and bottom 60.
        if (collisionBox == null || collisionBox.isEmpty()) {
            left = position.x - boundsRadius * 10;
            right = position.x + boundsRadius * 10;
            top = position.y - boundsRadius * 10;
            bottom = position.y + boundsRadius * 10;
            return;
        }
        left = collisionBox.getLeft();
        right = collisionBox.getRight();
        top = collisionBox.getTop();
        bottom = collisionBox.getBottom();

        // An extent wider than 800 is replaced by an 800-wide span centred on the position; a box
        // from 0 to 1000 with position.x 300 becomes -100 to 700.
        if (right - left > 800) {
            left = position.x - 400;
            right = position.x + 400;
        }
        if (bottom - top > 800) {
            top = position.y - 400;
            bottom = position.y + 400;
        }
    }


    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect viewPort) {
        // Whether the effect is heard depends on its position point, not on its bounds.
        return viewPort.contains(position);
    }

    @Override
    public void setRemove(boolean removeFlag) {
        super.setRemove(removeFlag);
    }

    /**
     * The flag is read in particleEffectComplete, which then removes the object.
     */
    public void setRemoveOnComplete() {
        removeOnComplete = true;
    }

    public void stopEffect() {
        if (animation != null && animation.timelineFX != null)
            animation.timelineFX.stop();
    }

    /** Starts (or starts again) the effect's emission. */
    public void start() {
        if (animation != null && animation.timelineFX != null)
            animation.timelineFX.start();
    }

    public void stopEmitting() {
        stopEffect();
    }

    /**
     * Stopping first means the emission begins again from the start, not only resumes.
     */
    public void restartTimeline() {
        stopEffect();
        start();
    }

    public void setAngle(float angle) {
        // The rotation is stored on the object and, when a timeline exists, also pushed to it.
        rotation = angle;
        if (animation != null && animation.timelineFX != null)
            animation.timelineFX.setRotation(angle);
    }

    /** Stops following the bone; the effect stays where it is. */
    public void detach() {
        followBone = false;
        bone = null;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        // The owner can hide its timeline effects; nothing is drawn then, not even the collision
        // box.
        if(owner!=null&&!owner.showTimelineVFX){
            return;
        }
        if (animation != null && animation.timelineFX != null) {
            animation.timelineFX.drawParticles(polygonSpriteBatch, position);
        }
       if (collisionBox!= null) collisionBox.paint(polygonSpriteBatch, position);
    }

    public void update() {
        // Without a bone the position is kept.
        if (followBone && bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Only the horizontal velocity is applied here.
        position.x += velocity.x * deltaTime;
        if (animation != null) {
            // The timeline is placed before it advances, so particles emitted this frame start at
            // the current position.
            animation.timelineFX.setPosition(position.x, position.y);
            animation.update();
        } else {
            setRemove(true);
        }
        // This shift happens after the timeline was placed, so the timeline sees it only on the
        // next frame.
        if (SimpleObject.getInstance()!= null) {
             position.x -= SimpleObject.getInstance().velocity.x * deltaTime;
             position.y -= SimpleObject.getInstance().velocity.y * deltaTime;
        }
    }



    @Override
    public void onDestroy() {
        // Every destroyed effect goes back to the shared pool.
        fxPool.returnObject(this);
    }


    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + ": " + particleName + "]";
    }

    public void particleEffectComplete(ParticleEffect particleEffect) {
        super.particleEffectComplete(particleEffect);
        // Removal is flagged before the event is passed on, so the owner is notified even when the
        // effect removes itself.
        if (removeOnComplete) removeVFX();

        // owner may be null here; deallocate() clears it.
        if (owner != null && owner.gameObject != null) {
            owner.gameObject.particleEffectComplete(particleEffect);
        }

    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public void deallocate() {
        // Only the owner link is dropped here; the bone and animation stay.
        owner=null;
    }
    public  void _deallocateClass(){
        // A re-entrant call during the cascade returns at once.
        if(isDeallocating){
            return;
        }
        isDeallocating=true;
        if(owner!=null){
            // Deallocating an effect also deallocates its owner, before the references are
            // cleared.
            owner._deallocateClass();;
        }
        owner=null;
        bone=null;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName) {
    }

    @Override
    public void animationStateComplete(int animationID) {
    }

    @Override
    public void delayedUpdate() {
    }
}
