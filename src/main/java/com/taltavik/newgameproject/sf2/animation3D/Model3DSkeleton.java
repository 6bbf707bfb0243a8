/*
 * Plays a libGDX model through the Spine-style skeleton interface: animation ids are turned into
 * names through PlatformService and played on an AnimationController, with a cross-fade time
 * looked up from a mixing table keyed by the previous and the next id. The object registers itself
 * as the controller's listener, so onEnd raises a completion flag and onLoop re-arms the
 * animation's events. isReady is the per-frame step: it recomputes node transforms, advances the
 * controller by a fixed 1/60 second and fires due Event3D entries. It then either reports and
 * clears the completion flag or refreshes the world bounding box.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Model3DSkeleton extends SpineSkeleton implements AnimationController.AnimationListener{



    public Model model;
    /**
     * One instance per skeleton, built from the shared model, so several skeletons can pose the
     * same model independently.
     */
    public ModelInstance modelInstance;
    public AnimationController animationController;
    /**
     * Blend durations keyed by (previous id, next id); setMix and setMixByName fill it and
     * setAnimation reads it.
     */
    public MixingTable mixingTable;
    /**
     * Reused by setAnimation for each lookup, while setMix and setMixByName build a new key on
     * every call.
     */
    public MixingTableKey mixingTableKey;
    public String resourceName = "";

    public Skeleton3D skeleton3D;
    public DictionaryKeyValue events;

    /**
     * Static scratch vector used by renderSkeleton, shared by every instance of this class.
     */
    public static Vector3 tempTranslation = new Vector3();
    public Entity entity;
    public AnimationController.AnimationDesc currentAnim;
    /**
     * World-space box of the model, recomputed by isReady on every frame that does not report a
     * completion.
     */
    public BoundingBox boundingBox;

    /**
     * Copy of the instance transform with an extra -90 degree turn about Z, used only to place
     * boundingBox.
     */
    public Matrix4 transform;

    /**
     * Set by onEnd and consumed by the next isReady call, which returns true once and resets it.
     */
    public boolean animationCompleted;

    /**
     * The model instance and controller must exist before Skeleton3D is built, because its
     * constructor reads both from this object; the inherited skeleton field then points at it. The
     * bounding box starts as the untransformed model bounds.
     */
    public Model3DSkeleton(Entity e, SkeletonResources resources){
        entity = e;
        model = resources.model;
        resourceName = resources.basePath;
        modelInstance =  new ModelInstance(model);
        animationController = new AnimationController(modelInstance);
        mixingTable = new MixingTable();
        mixingTableKey = new MixingTableKey();
        skeleton3D = new Skeleton3D(e, this);
        skeleton = skeleton3D;
        events = resources.animationEvents;
        boundingBox = new BoundingBox();
        modelInstance.calculateBoundingBox(boundingBox);
        transform = new Matrix4();
    }

    @Override
    public void setAnimation(int animationId, int loopCount) {
        // The key pairs the animation still playing with the requested one, so it must be read
        // before this.animationId is overwritten below. Example: switching from id 3 to id 7 looks
        // up the mix stored under (3, 7).
        mixingTableKey.animationId = this.animationId;
        mixingTableKey.trackId = animationId;
        float blendTime = mixingTable.getWeight(mixingTableKey);
        this.animationId = animationId;
        this.loopCount = loopCount;

        // Only a positive blend time cross-fades; zero or less starts the new animation at once.
        if(blendTime > 0) {
            playAnimationWithBlend(PlatformService.getHashedString(animationId), loopCount, blendTime);
        }else{
            setAnimationByName(PlatformService.getHashedString(animationId), loopCount);
        }
    }

    @Override
    public void setAnimationLooped(int animationId, boolean looping) {
        // Looping maps to the controller's loop count of -1 (endless), otherwise one play; this
        // path skips the mixing table and leaves animationId and loopCount unchanged.
        setAnimationByName(PlatformService.getHashedString(animationId), looping ? -1 : 1);
    }

    @Override
    public void setAnimationByName(String name, int loopCount) {
        // Flags of the outgoing animation are reset before currentAnim changes, so its events fire
        // again if it is replayed.
        clearEventFlags();
        if (name == null) {
            throw new IllegalArgumentException("animation not found!!!: " + name);
        }
        // Passing this as the listener routes onEnd and onLoop back to this object.
        currentAnim = animationController.setAnimation(name, loopCount, this);
    }

    @Override
    public void setAnimationByNameLooped(String name, boolean looping) {
        setAnimationByName(name, looping ? -1 : 1);
    }

    @Override
    public void setTime(float setTime) {

    }

    @Override
    public void setNormalizedFrame(float animationId, float time) {

    }

    @Override
    public void setPlaybackSpeed(float speed) {

    }

    @Override
    public void setMix(int fromAnimationId, int toAnimationId, float duration) {
        // The duration is stored under (from, to) and only applies when switching in that
        // direction.
        if(fromAnimationId == -1 || toAnimationId == -1){
            throw new RuntimeException("Animation cannot be -1..."+fromAnimationId+"...."+toAnimationId);
        }

        MixingTableKey key = new MixingTableKey();
        key.animationId = fromAnimationId;
        key.trackId = toAnimationId;
        mixingTable.setWeight(key, duration);
    }

    @Override
    public void setMixByName(String fromName, String toName, float duration) {
        if(fromName == null || toName == null){
            throw new RuntimeException("Animation cannot be null..."+fromName+"...."+toName);
        }

        MixingTableKey key = new MixingTableKey();
        // Names become ids so these entries match the keys setAnimation builds from ids.
        key.animationId = PlatformService.getIdForName(fromName);
        key.trackId = PlatformService.getIdForName(toName);
        mixingTable.setWeight(key, duration);
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isReady() {

        // Node transforms are recomputed, then the controller advances a fixed 1/60 second
        // regardless of real frame time.
        skeleton3D.updateWorldTransform();
        animationController.update(0.016666668f);

        if(currentAnim != null) {
            triggerEvents();
        }

        // A completion frame returns true and skips the bounding box refresh.
        if(animationCompleted){
            animationCompleted = false;
            return true;
        }else {
            transform.set(modelInstance.transform);
            // The roll is applied to the copy only, so modelInstance.transform is left as it was.
            transform.rotate(0, 0, 1, -90);

            modelInstance.calculateBoundingBox(boundingBox);
            // calculateBoundingBox gives model-space bounds; multiplying by the transform moves
            // them to world space.
            boundingBox.mul(transform);
        }

        return false;
    }

    public void triggerEvents(){
        if(events == null){
            return;
        }
        // Events are stored per animation, keyed by the id of the animation now playing.
        Event3D[] events3D = (Event3D[]) events.get(currentAnim.animation.id);

        if(events3D == null){
           return;
        }

        // onSpineEvent and the entity callback below are each passed an event once per play, when
        // its time is reached.
        for(Event3D e : events3D){
            // An event fires once the elapsed time reaches its own time or its index counted as 60
            // fps frames, whichever comes first; index 30 fires at 0.5 s even if its time is
            // later. The fired flag stops repeats until clearEventFlags resets it.
            if(!e.fired) {
                if (currentAnim.time >= e.getTime()) {
                    e.fired = true;
                } else if (currentAnim.time >= e.index * 0.0166666679f) { //60fps
                    e.fired = true;
                }

                if (e.fired) {
                    super.onSpineEvent(-1, e);
                }
                if (e.fired && entity != null) {
                    entity.animationEvent(e.getInt(), e.getFloat(), e.getString());
                }
            }
        }
    }

    @Override
    public void onAnimationInterrupted(int animationID, int redirectedTo) {

    }

    @Override
    public void onEnd(AnimationController.AnimationDesc desc) {
        animationCompleted = true;
    }

    /**
     * Fixed value, which Model3DSkeletonAnimation reports as its total frame count.
     */
    public float getStartFrame() {
        return 100;
    }

    public float getEndFrame() {
        return 100;
    }

    /**
     * Does nothing until an animation has been set, and only resets the events of the current
     * animation.
     */
    public void clearEventFlags(){
        if(events == null){
            return;
        }

        if(currentAnim == null){
            return;
        }
        Event3D[] events3D = (Event3D[]) events.get(currentAnim.animation.id);

        if(events3D == null){
            return;
        }
        for(Event3D e : events3D){
            e.fired = false;
        }
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc desc) {
        // Each loop re-arms the events so they fire again on the next pass.
        clearEventFlags();
    }

    /**
     * playmode is passed as the controller's loop count and b as the cross-fade duration in
     * seconds.
     */
    public void playAnimationWithBlend(String animationName, int playmode, float b){
        clearEventFlags();
        if (animationName == null) {
            throw new IllegalArgumentException("animation not found!!!: " + animationName);
        }
        currentAnim = animationController.animate(animationName, playmode, this, b);
    }


    public void updateMixing(float speed){
        mixingTable.setDefaultWeight(speed);
    }

    @Override
    public float getCurrentTime() {
        if(currentAnim == null){
            throw new RuntimeException("Anim must be set before calling this...");
        }
        return currentAnim.duration;
    }

    @Override
    public float getFrameForTime(float time) {
        if(currentAnim == null){
            throw new RuntimeException("Anim must be set before calling this...");
        }
        float totalTime = getCurrentTime();
        float trackTime = getTrackTime();
        // Scales time by the ratio of track time to duration; track time 0.5 s of a 2 s animation
        // with time 40 gives 40 * 0.5 / 2 = 10.
        float f = (trackTime * time)/totalTime;
        return f;
    }

    @Override
    public float getTrackTime() {
        if(currentAnim == null){
            throw new RuntimeException("Anim must be set before calling this...");
        }
        return currentAnim.time;
    }

    @Override
    public float getPlaybackSpeed() {
        if(currentAnim == null){
            throw new RuntimeException("Anim must be set before calling this...");
        }
        return currentAnim.speed;
    }

    public static void renderSkeleton(ModelBatch modelBatch, Skeleton3D skeleton3D, Point cameraOffset){
        // The camera offset is subtracted in X and Y and written back into the instance transform,
        // so the shift stays until Model3DSkeletonAnimation rebuilds the transform in update or
        // setOffset.
        skeleton3D.modelInstance.transform.getTranslation(tempTranslation);
        skeleton3D.modelInstance.transform.setTranslation(tempTranslation.x-cameraOffset.x, tempTranslation.y-cameraOffset.y, tempTranslation.z);
        if (skeleton3D.entity != null) {
            // The tint replaces the diffuse colour of the first material only.
            skeleton3D.modelInstance.materials.get(0).set(ColorAttribute.createDiffuse(skeleton3D.entity.tintColor));
        }
        modelBatch.render(skeleton3D.modelInstance, (com.badlogic.gdx.graphics.g3d.Environment) null);
    }
}
