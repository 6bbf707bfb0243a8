/*
 * Drives a Spine skeleton from an entity: each update copies the entity's position and rotation
 * onto the skeleton, pushes that rotation and the root bone's scale into bones that do not inherit
 * them from their parent, and then runs the skeleton's throttled update. The bounds are read once
 * at construction from the vertices of a bounding-box slot, and updateBounds later offsets that
 * box by a point and scales it by the root bone. Animation changes go to the skeleton and are
 * passed on to its state listeners. After deallocate the skeleton and entity references are null.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class SkeletonAnimation extends Animation {

    /**
     * Looked up again from the skeleton on every reset. It takes the rotation when targetBone is
     * unset, and its scale feeds applyTransformToBones and updateBounds.
     */
    public Bone rootBone;
    /**
     * When non-null, updateTransform rotates this bone instead of rootBone; updateAt ignores it.
     */
    public Bone targetBone;

    /**
     * Integer span of the bounding-box vertices, truncated by the cast; stays 0 when no box is
     * found.
     */
    public int width, height;
    /**
     * Box extents in skeleton space, before any offset or scale, as used by updateBounds.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;

    public SkeletonAnimation(Entity entity, SkeletonResources resources) {
        this(entity, new SpineSkeleton(entity, resources));
    }

    public SkeletonAnimation(Entity entity, SkeletonResources resources, boolean craeteNewAnimationState) {
        this(entity, new SpineSkeleton(entity, resources, craeteNewAnimationState));
    }

    public SkeletonAnimation(Entity entity, SpineSkeleton skeleton)
    {
        super();
        // spineSkeleton and rootBone must be set before setEntity, because setEntity calls
        // updatePosition, which moves the skeleton and rotates a bone.
        this.spineSkeleton = skeleton;
        rootBone = this.spineSkeleton.skeleton.getRootBone();
        setEntity(entity);
        computeBoundingBox();
    }

    /**
     * Guards reset against a nested call: while it is set, reset returns at once.
     */
    public boolean isUpdating = false;

    @Override
    public void reset() {
        if (isUpdating)
            return;

        isUpdating = true;
        // rootBone stays null during super.reset() and is looked up again afterwards only if a
        // skeleton is still attached.
        rootBone = null;

        super.reset();
        if (spineSkeleton != null)
            rootBone = spineSkeleton.skeleton.getRootBone();
        isUpdating = false;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void deallocate() {
        // Resources are disposed before the skeleton. The null checks mean a second call only
        // clears the references again.
        if (spineSkeleton != null && spineSkeleton.resources != null)
            spineSkeleton.resources.dispose();
        if (spineSkeleton != null)
            spineSkeleton.dispose();
        spineSkeleton = null;
        entity = null;
    }

    @Override
    public void setAnimation(int _id, boolean forceReset, int loopCount) {
        // Listeners are notified and loopCount is stored only when the id changes or a reset is
        // forced. currentAnimation is written in every case, so repeating the same id without
        // forceReset changes nothing else.
        if ((_id != this.currentAnimation || forceReset)) {   //if animation is changed or animation is forced reset.
            this.spineSkeleton.setAnimation(_id, loopCount);
            if (spineSkeleton.getStateListeners() != null) {
                Iterator i = spineSkeleton.getStateListeners().iterator();
                while (i.hasNext()) {
                    SetStateListener bl = (SetStateListener) i.next();
                    bl.onStateSet(_id, forceReset, loopCount);
                }
            }
            this.loopCount = loopCount;
        }
        this.currentAnimation = _id;
    }

    /**
     * Sets the loop count for the animation
     *
     * @param loopCount how many times the animation should loop
     */
    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        // Both copies are kept equal so the skeleton sees the new count too.
        this.spineSkeleton.loopCount = loopCount;
    }

    /**
     * Each frame the skeleton follows the entity and advances.
     */
    @Override
    public void update() {
        updatePosition();
    }

    @Override
    public void updatePosition() {
        updateTransform(this.entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void updateTransform(float posX, float posY, float rotation) {
        spineSkeleton.skeleton.setX(posX);
        spineSkeleton.skeleton.setY(posY);
        if (targetBone != null) {
            targetBone.setRotation(rotation);
        } else {
            rootBone.setRotation(rotation);
        }
        applyTransformToBones(rotation);
        // The frame skip comes from the entity, so spineSkeleton updates follow its throttling.
        spineSkeleton.updateThrottled(entity.framesToSkip);
    }

    @Override
    public void advance(int time) {
        // Passes the given time as the throttling argument in place of the entity's framesToSkip.
        updateAt(entity.position.x, entity.position.y, entity.rotation, time);
    }

    /**
     * Unlike updateTransform, this always rotates rootBone, even when targetBone is set, and
     * passes time straight to updateThrottled.
     */
    public void updateAt(float x, float y, float rotation, int time) {
        spineSkeleton.skeleton.setX(x);
        spineSkeleton.skeleton.setY(y);
        rootBone.setRotation(rotation);
        applyTransformToBones(rotation);
        spineSkeleton.updateThrottled(time);
    }

    @Override
    public void refresh(boolean updateBounds) {
        // The updateBounds flag is not read; every call re-applies the entity's transform.
        this.updateTransform(entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void updateBounds(float px, float py) {
        // Without a bounds rect there is nothing to update.
        if (this.bounds == null)
            return;
        bounds.beginUpdate();
        // Example: minX -20, maxX 20, minY -40 and maxY 0 at point (100, 300) give left 80, right
        // 120, top 260 and bottom 300, which are then scaled by the root bone's scale.
        bounds.setLeft(minX + px);
        bounds.setRight(maxX + px);
        bounds.setTop(minY + py);
        bounds.setBottom(maxY + py);
        bounds.scale(rootBone.getScaleX(), rootBone.getScaleY());
        bounds.endUpdate();
    }

    /**
     * Bones that inherit neither rotation nor scale from their parent (onlyTranslation) take the
     * root bone's scale and the rotation added to their own, bones that do not inherit rotation
     * only the rotation, and bones that do not inherit scale only the scale.
     */
    public final void applyTransformToBones(float rot) {
        // Each pass checks one transform mode, and a bone has only one mode, so a bone is changed
        // by at most one pass. Values are added to or multiplied into the bone's current ones:
        // with rot 30, a noRotationOrReflection bone at 10 ends at 40, and with a root scale of 2
        // a noScale bone at scale 1 ends at 2.
        for (int i = 0; i < spineSkeleton.skeleton.getBones().size; ++i)
        {
            Bone bone = spineSkeleton.skeleton.getBones().get(i);
            if (!isInGroup(bone, BoneData.TransformMode.onlyTranslation)) continue;
            bone.setScaleX(bone.getScaleX() * rootBone.getScaleX());
            bone.setScaleY(bone.getScaleY() * rootBone.getScaleY());
            bone.setRotation(bone.getRotation() + rot);
        }
        for (int i = 0; i < spineSkeleton.skeleton.getBones().size; ++i)
        {
            Bone bone = spineSkeleton.skeleton.getBones().get(i);
            if (!isInGroup(bone, BoneData.TransformMode.noRotationOrReflection)) continue;
            bone.setRotation(bone.getRotation() + rot);
        }


        for (int i = 0; i < spineSkeleton.skeleton.getBones().size; ++i)
        {
            Bone bone = spineSkeleton.skeleton.getBones().get(i);
            if (!isInGroup(bone, BoneData.TransformMode.noScale)) continue;
            bone.setScaleX(bone.getScaleX() * rootBone.getScaleX());
            bone.setScaleY(bone.getScaleY() * rootBone.getScaleY());
        }
    }

    public static boolean isInGroup(Bone bone, BoneData.TransformMode mode) {
        BoneData.TransformMode own = bone.getData().getTransformMode();
        // noScaleOrReflection bones count as noScale, so they get the root scale too; every other
        // mode needs an exact match.
        return own == mode || (mode == BoneData.TransformMode.noScale && own == BoneData.TransformMode.noScaleOrReflection);
    }

    /**
     * bounds is replaced with an empty Rect first, so a spineSkeleton without a usable box still has
     * non-null bounds.
     */
    public final void computeBoundingBox() {
        bounds = new Rect();

        // The bounds come from the vertices of the attachment in the "boundingbox" slot
        Slot boundingBoxSlot = spineSkeleton.skeleton.findSlot("boundingbox");
        // Both spellings of the slot name are tried, the lower-case b first.
        if( boundingBoxSlot == null ) {
            boundingBoxSlot = spineSkeleton.skeleton.findSlot("boundingBox");
        }
        VertexAttachment attachment = null;
        if(boundingBoxSlot != null ) {
            attachment = (BoundingBoxAttachment) spineSkeleton.skeleton.getAttachment(boundingBoxSlot.getData().getIndex(), boundingBoxSlot.getData().getAttachmentName());
        }
        // With no slot or no attachment, the extent fields keep their previous values and bounds
        // stays empty.
        if(boundingBoxSlot == null ||  attachment == null ) {
            return;
        }
        BoundingBoxAttachment bb = (BoundingBoxAttachment)attachment;
        float[] bboxVerts = bb.getVertices();
        // Vertices alternate x and y. The first pair seeds the extents and the loop reads each
        // later pair. Example: -10,0, 10,30, 5,-5 gives x from -10 to 10 and y from -5 to 30, so
        // width 20 and height 35.
        float boxMinX = bboxVerts[0];
        float boxMinY = bboxVerts[1];
        float boxMaxX = boxMinX;
        float boxMaxY = boxMinY;
        for(int i= 2; i< bboxVerts.length - 1; i = i + 2) {
            float vt = bboxVerts[i];
            if(vt > boxMaxX) {
                boxMaxX = vt;
            }
            if(vt < boxMinX) {
                boxMinX = vt;
            }
            vt = bboxVerts[i+1];
            if(vt > boxMaxY) {
                boxMaxY = vt;
            }
            if(vt < boxMinY) {
                boxMinY = vt;
            }
        }

        width = (int) (boxMaxX - boxMinX);
        height = (int) (boxMaxY - boxMinY);
        minX = boxMinX;
        maxX = boxMaxX;
        minY = boxMinY;
        maxY = boxMaxY;
        bounds.setBounds(boxMinX, boxMinY, (boxMaxX - boxMinX), (boxMaxY - boxMinY));
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        // A null entity is stored but leaves the skeleton's owner and position untouched.
        if (entity != null) {
            spineSkeleton.owner = entity;
            updatePosition();
        }
    }

    /**
     * An unknown bone name leaves targetBone as the spineSkeleton's lookup result, and the rotation
     * then falls back to rootBone when that is null.
     */
    public void setTargetBone(String boneName) {
        this.targetBone = this.spineSkeleton.skeleton.findBone(boneName);
    }
}
