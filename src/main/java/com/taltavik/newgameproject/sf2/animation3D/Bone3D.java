/*
 * Adapts a 3D model node to the Spine bone interface, so code that reads Spine bones gets its
 * positions and angles from the node instead of from Spine's own transform math. World X and Y
 * come from passing the node through the owning entity's position, scale and three rotations.
 * Rotation is read from the node's global transform. The scratch vectors and quaternion are shared
 * by the getters and overwritten on each call.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility3D;

public class Bone3D extends Bone {
    public Node modelNode;
    public Vector3 tempPosition;
    public Vector3 scale;
    public Vector3 rotationEuler;
    public Entity entity;
    public Quaternion rotationQuaternion;

    public Bone3D(Entity entity, Node node) {
        // Spine bones need bone data and a skeleton; the node stands in for both, so empty ones do.
        super(new BoneData(0, node.id, null), new Skeleton(new SkeletonData()), null);
        this.modelNode = node;
        this.tempPosition = new Vector3();
        this.scale = new Vector3();
        this.rotationEuler = new Vector3();
        this.entity = entity;
        this.rotationQuaternion = new Quaternion();
    }

    /**
     * Left empty so Spine's transform pass does nothing here; the world getters compute positions
     * when they are asked.
     */
    @Override
    public void updateWorldTransform() {

    }

    @Override
    public float getRotation() {
        // Only the angle about the z axis is reported, read from the node's global transform into
        // the scratch quaternion.
        return modelNode.globalTransform.getRotation(rotationQuaternion).getAngleAround(0f,0f,1f);
    }

    @Override
    public float getWorldRotationX() {
        // Same in-plane angle read as above, sharing the same scratch quaternion.
        return modelNode.globalTransform.getRotation(rotationQuaternion).getAngleAround(0f,0f,1f);
    }

    @Override
    public float getWorldX() {
        // Scale and rotation are copied from the entity on every call, so the result follows the
        // entity's current state with nothing cached; getWorldY repeats the same transform for its
        // y.
        scale.x = entity.getScaleX();
        scale.y = entity.getScaleY();
        scale.z = entity.getScaleZ();
        rotationEuler.y = entity.rotationY;
        rotationEuler.x = entity.rotationX;
        rotationEuler.z = entity.rotation;
        Utility3D.transformNode(modelNode, entity.position, scale, rotationEuler, tempPosition);

        return tempPosition.x;
    }

    @Override
    public float getWorldY() {
        scale.x = entity.getScaleX();
        scale.y = entity.getScaleY();
        scale.z = entity.getScaleZ();
        rotationEuler.y = entity.rotationY;
        rotationEuler.x = entity.rotationX;
        rotationEuler.z = entity.rotation;
        Utility3D.transformNode(modelNode, entity.position, scale, rotationEuler, tempPosition);

        return tempPosition.y;
    }

    @Override
    public float getX() {
        // Local position is reported as zero; the node's placement only shows through the world
        // getters.
        return 0;
    }

    @Override
    public float getY() {
        return 0;
    }

    @Override
    public void setScale(float scale) {
        // One factor goes to all three axes of the node, not to the Spine bone's own scale.
        modelNode.scale.z = scale;
        modelNode.scale.y = scale;
        modelNode.scale.x = scale;
    }

}
