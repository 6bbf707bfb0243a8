package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * Animation backed by a Spine skeleton; its size and bounds come from the vertices of a
 * "boundingbox" (or "boundingBox") slot attachment and stay zero when neither slot or attachment
 * exists.
 */
public class SkeletonAnimation extends Animation {

    public Bone rootBone;
    public Bone targetBone;

    public int width, height;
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

    /**
     * The skeleton must be assigned before setEntity, because setEntity positions the skeleton and
     * reads rootBone.
     */
    public SkeletonAnimation(Entity entity, SpineSkeleton skeleton)
    {
        super();
        this.skeleton = skeleton;
        rootBone = this.skeleton.skeleton.m();
        setEntity(entity);
        computeBoundingBox();
    }

    public boolean isUpdating = false;

    @Override
    public void reset() {
        // Guards against re-entry while super.reset runs, so a nested reset call returns at once
        // instead of recursing.
        if (isUpdating)
            return;

        isUpdating = true;
        rootBone = null;

        super.reset();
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
        if (skeleton != null && skeleton.resources != null)
            skeleton.resources.dispose();
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        entity = null;
    }

    @Override
    public void setAnimation(int _id, boolean forceReset, int loopCount) {
        // Listeners are notified only when the id changes or a reset is forced, but animationId is
        // stored either way.
        if ((_id != this.animationId || forceReset)) {   //if animation is changed or animation is forced reset.
            this.skeleton.setAnimation(_id, loopCount);
            if (skeleton.getStateListeners() != null) {
                Iterator i = skeleton.getStateListeners().iterator();
                while (i.hasNext()) {
                    SetStateListener bl = (SetStateListener) i.next();
                    bl.onStateSet(_id, forceReset, loopCount);
                }
            }
            this.loopCount = loopCount;
        }
        this.animationId = _id;
    }

    /**
     * Sets the loop count for the animation
     *
     * @param loopCount how many times the animation should loop
     */
    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
        this.skeleton.loopCount = loopCount;
    }

    @Override
    public void updatePosition() {
        updateTransform(this.entity.position.x, entity.position.y, entity.rotation);
    }

    /**
     * Rotation goes to targetBone when one is set, otherwise to rootBone, and is then added to the
     * other bones.
     */
    @Override
    public void updateTransform(float posX, float posY, float rotation) {
        skeleton.skeleton.C(posX);
        skeleton.skeleton.D(posY);
        if (targetBone != null) {
            targetBone.y(rotation);
        } else {
            rootBone.y(rotation);
        }
        applyTransformToBones(rotation);
        // The frame skip comes from the entity, so skeleton updates follow its throttling.
        skeleton.updateThrottled(entity.framesToSkip);
    }

    @Override
    public void advance(int time) {
        updateAt(entity.position.x, entity.position.y, entity.rotation, time);
    }

    /**
     * Unlike updateTransform this always rotates rootBone, ignoring targetBone, and advances by
     * the given time.
     */
    public void updateAt(float x, float y, float rotation, int time) {
        skeleton.skeleton.C(x);
        skeleton.skeleton.D(y);
        rootBone.y(rotation);
        applyTransformToBones(rotation);
        skeleton.updateThrottled(time);
    }

    @Override
    public void refresh(boolean updateBounds) {
        this.updateTransform(entity.position.x, entity.position.y, entity.rotation);
    }

    /**
     * Applies the box offsets to the given point, then scales by the root bone's two scale values;
     * nothing happens without bounds.
     */
    @Override
    public void updateBounds(float px, float py) {
        if (this.bounds == null)
            return;
        bounds.beginUpdate();
        bounds.setLeft(minX + px);
        bounds.setRight(maxX + px);
        bounds.setTop(minY + py);
        bounds.setBottom(maxY + py);
        bounds.scale(rootBone.k(), rootBone.m());
        bounds.endUpdate();
    }

    /**
     * Bones in n take the root bone's scale and the rotation added to their own, bones in p only
     * the rotation, and bones in o only the scale.
     */
    public final void applyTransformToBones(float rot) {
        for (int i = 0; i < skeleton.skeleton.n.r(); ++i)
        {
            Bone bone = (Bone) skeleton.skeleton.n.d(i);
            bone.B(bone.k() * rootBone.k());
            bone.C(bone.m() * rootBone.m());
            bone.y(bone.j() + rot);
        }
        for (int i = 0; i < skeleton.skeleton.p.r(); ++i)
        {
            Bone bone = (Bone) skeleton.skeleton.p.d(i);
            bone.y(bone.j() + rot);
        }


        for (int i = 0; i < skeleton.skeleton.o.r(); ++i)
        {
            Bone bone = (Bone) skeleton.skeleton.o.d(i);
            bone.B(bone.k() * rootBone.k());
            bone.C(bone.m() * rootBone.m());
        }
    }

    /**
     * bounds is replaced with an empty Rect first, so a skeleton without a usable box still has
     * non-null bounds.
     */
    public final void computeBoundingBox() {
        bounds = new Rect();

        // The bounds come from the vertices of the attachment in the "boundingbox" slot
        Slot boundingBoxSlot = skeleton.skeleton.c("boundingbox");
        if( boundingBoxSlot == null ) {
            boundingBoxSlot = skeleton.skeleton.c("boundingBox");
        }
        VertexAttachment attachment = null;
        if(boundingBoxSlot != null ) {
            attachment = (BoundingBoxAttachment) skeleton.skeleton.f(boundingBoxSlot.e().d(), boundingBoxSlot.e().a());
        }
        if(boundingBoxSlot == null ||  attachment == null ) {
            return;
        }
        BoundingBoxAttachment bb = (BoundingBoxAttachment)attachment;
        // Vertices are flat x,y pairs; the first pair seeds min and max, and the loop stops before
        // an unpaired trailing value. For example (0,0),(10,-4),(6,8) gives width 10 and height
        // 12.
        float[] bboxVerts = bb.j();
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

        // Width and height are truncated to int, so a span of 10.9 becomes 10, while the float min
        // and max values are kept exact for updateBounds.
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
        if (entity != null) {
            skeleton.setEntity(entity);
            updatePosition();
        }
    }

    /**
     * An unknown bone name leaves targetBone as the skeleton's lookup result, and the rotation
     * then falls back to rootBone when that is null.
     */
    public void setTargetBone(String boneName) {
        this.targetBone = this.skeleton.skeleton.b(boneName);
    }
}
