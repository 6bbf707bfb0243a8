/*
 * Presents a libGDX model instance as a Spine Skeleton, so code written against Spine bones can
 * work with 3D nodes. Bones are found by node name, wrapped in Bone3D objects on first lookup and
 * cached. updateWorldTransform recomputes the instance's node transforms. Flips are kept as the
 * sign of the Spine scale, and getX and getY return 0, so placement comes from the instance
 * transform.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.DictionaryKeyValue;

public class Skeleton3D extends Skeleton{
    public Model3DSkeleton owner;
    public Entity entity;
    /**
     * Maps a bone name to its Bone3D, filled lazily by findBone.
     */
    public DictionaryKeyValue boneCache = new DictionaryKeyValue();
    public Model model;
    public ModelInstance modelInstance;
    public Skeleton3D(Entity e, Model3DSkeleton model3DSkeleton){
        // The model stands in for the skeleton data, so the Spine side starts empty.
        super(new SkeletonData());
        owner = model3DSkeleton;
        entity = e;
        model = owner.model;
        modelInstance = owner.modelInstance;
    }

    public void u(boolean facingLeft, boolean propagate) {
        // Keeps the magnitude of the X scale and sets only its sign, negative when facingLeft is
        // true.
        setScaleX(Math.abs(getScaleX()) * (facingLeft ? -1 : 1));
    }

    @Override
    public Bone getRootBone() {
        return findBone("root");
    }

    @Override
    public void setPosition(float x, float y) {

    }

    public void v(boolean flip) {
        setScaleX(Math.abs(getScaleX()) * (flip ? -1 : 1));
    }

    public void w(boolean flip) {
        setScaleY(Math.abs(getScaleY()) * (flip ? -1 : 1));
    }

    /**
     * A negative X scale counts as flipped, matching what v(true) sets.
     */
    public boolean k() {
        return getScaleX() < 0;
    }

    public boolean l() {
        return getScaleY() < 0;
    }

    @Override
    public void setToSetupPose() {

    }

    @Override
    public float getX() {
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void setX(float separation) {

    }

    @Override
    public void setSlotsToSetupPose() {

    }

    @Override
    public void setY(float separation) {
        super.setY(separation);
    }

    @Override
    public String toString() {

        return owner.toString();
    }

    @Override
    public Bone findBone(String boneName) {
        // Misses are not cached: a name with no matching node returns null and is looked up again
        // on the next call.
        Bone3D bone =(Bone3D) boneCache.get(boneName);
        if(bone == null){
            Node n =  owner.modelInstance.getNode(boneName);
            if(n != null){
                bone = new Bone3D(entity, n);
                boneCache.put(boneName, bone);
            }
        }
        return bone;
    }

    @Override
    public Slot findSlot(String slotName) {
        return null;
    }

    @Override
    public void updateWorldTransform(){
        this.owner.modelInstance.calculateTransforms();
    }

    public boolean hasBoundingBoxNode(){
       for(int i=0;i<modelInstance.nodes.size;i++){
            Node n = (modelInstance.nodes.get(i));
            // Matches any node whose id contains the text, the same test SkeletonBounds3D's
            // constructor uses when it collects outlines.
            if(n.id.contains("boundingBox")) return true;
        }
        return false;
    }
}
