/*
 * Builds one composite collision shape from a Spine skeleton. The constructor walks the skeleton's
 * slots and turns each bounding-box attachment into a child: an axis-aligned box, or a polygon
 * when the attachment's name is in hitboxSpecialNames. It records each child's tag against its
 * index. update refreshes every child from the current bone pose and folds the children's bounds
 * into minX/maxX/minY/maxY, which the edge and size getters report. isIntersecting adds the
 * children that were hit to overlapping, and getLineHits, findLineIntersection and the X/Y
 * intersection queries look only at that set, so they give results only after isIntersecting has
 * run. dispose tears down the children, the owning game object and the cached points, with a guard
 * against re-entry.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class CollisionSpineAABB extends Collision {
    /**
     * True only while dispose runs, so a nested dispose call (for example from a child or the
     * owner) returns at once.
     */
    public boolean disposing = false;
    public SkeletonBounds skeletonBounds;
    public Skeleton skeleton;
    /**
     * Union bounds of all children, truncated to int; getTop reads minY and getBottom reads maxY.
     */
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    /**
     * Subtracted from the top of each box child in its updateBounds; polygon children never read
     * it.
     */
    public int yOffset = 0;
    public static int getYOffset(CollisionSpineAABB aabb){return aabb.yOffset;}

    /**
     * Maps a child's tag to its position in collisions; box children use their slot name as the
     * tag, and a later child with the same tag overwrites the earlier index.
     */
    public DictionaryKeyValue<String, Integer> nameToIndex;


    public ArrayList<Collision> collisions;
    public GameObject gameObject;
    /**
     * Children that any isIntersecting call has hit; isIntersecting adds to it but never clears
     * it.
     */
    public HashSet<Collision> overlapping;
    /**
     * Children hit by the latest isIntersecting call only; it is cleared at the start of each
     * call.
     */
    public HashSet<Collision> collidingSet;
    /**
     * Shared buffer that getLineHits and getIntersectionPoints clear, refill and return, so a
     * caller must copy it before the next query.
     */
    public ArrayList<Point> resultList;

    public Collision getCollision(int index) {
        return collisions.get(index);
    }

    /**
     * Returns -1 for an unknown name, and containsHit treats -1 as no hit.
     */
    public int findIndex(String name) {
        Integer index = nameToIndex.get(name);
        return index != null ? index : -1;
    }

    /**
     * Looks the child up on collisionSpineAABB, which the constructor points at this instance, and matches
     * the overlap set by id.
     */
    public boolean containsHit(int index) {
        if (index == -1) return false;
        Collision hitCollision = collisionSpineAABB.getCollision(index);
        if (hitCollision == null) return false;
        for (Iterator<Collision> it = collisionSpineAABB.overlapping.iterator(); it.hasNext(); ) {
            // Matches by id rather than by reference.
            if (it.next().id == hitCollision.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list or a null name gives false.
     */
    public final boolean containsName(String name, String[] names) {
        if(names != null && name != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Copies the attachment's flat x,y vertex list into pairs and takes its bounds. For example,
     * vertices [0,0, 10,0, 10,5] become [[0,0],[10,0],[10,5]] with minX 0, maxX 10, minY 0, maxY
     * 5. These are the attachment's own coordinates, not world coordinates, and the game object's
     * position is passed as the origin.
     */
    public CollisionSpineBoundingPolygon createPolygonCollision(GameObject gameObject, Slot slot, BoundingBoxAttachment bbAttachment, String attachmentName) {

        float[] origin = new float[]{gameObject.position.x, gameObject.position.y, gameObject.position.z};
        float[][] polyVertices = new float[bbAttachment.getVertices().length / 2][2];
        // The bounds start at the opposite integer extremes so that the first vertex replaces
        // them.
        float maxX = Integer.MIN_VALUE;
        float minX = Integer.MAX_VALUE;
        float maxY = Integer.MIN_VALUE;
        float minY = Integer.MAX_VALUE;
        int length = bbAttachment.getVertices().length;
        for (int i = 0; i < length; i += 2) {
            float x = bbAttachment.getVertices()[i];
            float y = bbAttachment.getVertices()[i + 1];

            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);


            polyVertices[i / 2][0] = x;
            polyVertices[i / 2][1] = y;
        }
        return new CollisionSpineBoundingPolygon(gameObject, slot, bbAttachment, attachmentName, origin, polyVertices,
                (int) minX, (int) maxX, (int) minY, (int) maxY);
    }

    public CollisionSpineAABB(Skeleton skeleton, GameObject _gameObject) {
        // Passes no special names, so containsName is always false and every bounding box becomes
        // a CollisionSpineBoundingBox.
        this(skeleton, _gameObject, null);
    }


    public CollisionSpineAABB(Skeleton skeleton, GameObject _gameObject, String... hitboxSpecialNames) {
        id = idCounter;
        idCounter++;
        skeletonBounds = new SkeletonBounds();
        // containsHit reads children and overlapping through this field.
        collisionSpineAABB = this;

        if (_gameObject != null) {
            // Advances the owner's animation first so the pose is current before the bounds are
            // read.
            _gameObject.animation.update();
        }

        this.skeleton = skeleton;
        skeletonBounds.update(skeleton, true);

        collisions = new ArrayList<Collision>();
        nameToIndex = new DictionaryKeyValue<String, Integer>();
        gameObject = _gameObject;
        overlapping = new HashSet<Collision>();
        collidingSet = new HashSet<Collision>();
        resultList = new ArrayList<Point>();

        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String slotName = slots.get(i).getData().getName();
            // Spine looks up the attachment in this slot whose name equals the slot name, so only
            // bounding boxes named like their slot become children.
            Attachment attachment = skeleton.getAttachment(slotName, slotName);

            if (attachment == null || !(attachment instanceof BoundingBoxAttachment))
                continue;


            Collision col;
            // Tests the attachment's name, but the child is always labelled with the slot name.
            if(containsName(attachment.getName(), hitboxSpecialNames)){
                col = createPolygonCollision(_gameObject, slots.get(i), (BoundingBoxAttachment) attachment, slotName);
            }
            else {
                col = new CollisionSpineBoundingBox(_gameObject, slots.get(i), (BoundingBoxAttachment) attachment, slotName);
            }

            collisions.add(col);

            // The recorded index is the position of the child just added.
            if (col.tag != null) nameToIndex.put(col.tag, collisions.size() - 1);
        }

        // Runs after collisions is fully filled.
        this.updateBounds();
    }

    @Override
    public void deallocate() {
        collisions = null;
        overlapping = null;
        skeletonBounds = null;
        skeleton = null;
        gameObject = null;
        collidingSet = null;
    }

    public void setYOffset(int yOffset){
        this.yOffset = yOffset;
    }

    /**
     * Unions the children's current bounds without refreshing them from the skeleton, unlike
     * update. With no children the fields stay at their sentinel extremes.
     */
    public void recomputeBounds() {
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;

        for (int i = 0; i < collisions.size(); i++) {
            Collision col = collisions.get(i);
            minX = Math.min(minX, (int) col.getMinX());
            maxX = Math.max(maxX, (int) col.getMaxX());
            minY = Math.min(minY, (int) col.getMinY());
            maxY = Math.max(maxY, (int) col.getMaxY());
        }
    }

    @Override
    public void dispose() {
        if(disposing){//recurcive dispose restricted by this statement
            return;
        }
        // Set before the children and the owner are released, so any call back into dispose stops
        // at the guard.
        disposing = true;
        if(collisions != null) {
            for (int i = 0; i < collisions.size(); i++) {
                if (collisions.get(i) != null)
                    collisions.get(i).dispose();
            }
            collisions.clear();
        }
        if(nameToIndex != null) nameToIndex.clear();
        nameToIndex = null;
        collisions = null;
        overlapping = null;
        skeletonBounds = null;
        skeleton = null;
        if(gameObject != null){
            // Disposing this shape also triggers the owning game object's teardown.
            gameObject._deallocateClass();
        }
        gameObject = null;
        collidingSet = null;
        if (resultList != null){
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i) != null)
                    resultList.get(i).dispose();
            }
            resultList.clear();
        }
        resultList = null;
        disposing = false;
    }

    @Override
    public float getBottom() {
        return maxY;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    @Override
    public float getLeft() {
        return minX;
    }

    public ArrayList<Point> getLineHits(Point from, Point to) {
        resultList.clear();

        for (Iterator<Collision> it = overlapping.iterator(); it.hasNext(); ) {
            // Only children in overlapping are tested, so this depends on an earlier
            // isIntersecting call.
            ArrayList<Point> hits = it.next().getIntersectionPoints(from, to);
            addAll(resultList, hits);
        }

        return resultList;
    }


    @Override
    public boolean findLineIntersection(Point p1, Point p2, Point from, Point to, Point intersection) {
        for (Iterator<Collision> it = overlapping.iterator(); it.hasNext(); ) {
            Collision c = it.next();
            // The first child that reports a crossing fills intersection; when several children
            // cross, which one wins depends on the set's iteration order.
            if (c.findLineIntersection(p1, p2, from, to, intersection)) {
                return true;
            }
        }
        return false;
    }


    @Override
    public ArrayList getIntersectionPoints(Point from, Point to) {
        resultList.clear();

        // Unlike getLineHits, this tests every child, whether or not it was ever hit.
        for (int i = 0; i < collisions.size(); i++) {
            ArrayList<Point> hits = collisions.get(i).getIntersectionPoints(from, to);
            addAll(resultList, hits);
        }

        return resultList;
    }


    public final void addAll(ArrayList<Point> target, ArrayList<Point> src) {
        for (int i = 0; i < src.size(); i++) {
            target.add(src.get(i));
        }
    }


    @Override
    public float[] getXIntersections(float v) {
        // Eight slots, with Float.MAX_VALUE marking a free one; each overlapping child's values
        // fill the free slots in order, and values beyond eight are dropped.
        float[] result = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        for (Iterator<Collision> it = overlapping.iterator(); it.hasNext(); ) {
            Collision c = it.next();

            float[] coords = c.getXIntersections(v);
            mergeMin(result, coords, Float.MAX_VALUE);
        }

        return result;
    }


    @Override
    public float[] getYIntersections(float v) {
        float[] result = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};

        for (Iterator<Collision> it = overlapping.iterator(); it.hasNext(); ) {
            Collision c = it.next();

            float[] coords = c.getYIntersections(v);
            mergeMin(result, coords, Float.MAX_VALUE);
        }

        return result;
    }


    // fills the unset slots of target, in order, with the set values of src
    public final void mergeMin(float[] target, float[] src, float limit) {
        // j advances only when a value is copied, so a limit entry in src before its set values
        // blocks the values behind it. Example: target [5, MAX, MAX] with src [7, 9, MAX] copies 7
        // at i=1 and 9 at i=2, giving [5, 7, 9].
        for (int i = 0, j = 0; i < target.length && j < src.length; i++) {
            if ((target[i] == limit) && (src[j] != limit)) {
                target[i] = src[j++];
            }
        }
    }


    @Override
    public float getRight() {
        return maxX;
    }

    @Override
    public float getTop() {
        return minY;
    }


    @Override
    public float getWidth() {
        return maxX - minX;
    }


    @Override
    public boolean overlapsRect(float minX, float minY, float maxX, float maxY) {
        for (int i = 0; i < collisions.size(); i++) {
            Collision c = collisions.get(i);
            if (c.overlapsRect(minX, minY, maxX, maxY)) return true;
        }

        return false;
    }


    @Override
    public boolean isIntersecting(Collision with) {
        // True exactly when at least one child intersects; each hit child goes into both
        // collidingSet and overlapping.
        boolean result = false;
        collidingSet.clear();

        for (int i = 0; i < collisions.size(); i++) {
            Collision c = collisions.get(i);

            if (c.isIntersecting(with)) {
                collidingSet.add(c);
                overlapping.add(c);
                result = true;
            }
        }

        if (collidingSet.size() > 0) {
            result = true;
        }

        return result;
    }

    @Override
    public boolean isInside(float x, float y) {
        boolean contains = false;

        for (int i = 0; i < collisions.size(); i++) {
            Collision c = collisions.get(i);

            // Delegates to each child's containsPoint and stops at the first match.
            if (c.containsPoint(x, y)) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Draws only the children, and only when the debug flag is on.
        if (Debug.showCollisionBounds) {
            // draw all of the individual bounding rectangles
            for (int i = 0; i < collisions.size(); i++) {
                Collision col = collisions.get(i);
                col.paint(g, cameraPos);
            }


        }
    }

    @Override
    public void setTag(String tag) {
        // Every child gets the new tag, but nameToIndex keeps the slot names captured at
        // construction, so findIndex still uses those.
        for (int i = 0; i < collisions.size(); i++) {
            Collision col = collisions.get(i);
            col.setTag(tag);
        }

        super.setTag(tag);
    }


    @Override
    public void update() {
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;

        for (int i = 0; i < collisions.size(); i++) {
            Collision col = collisions.get(i);
            col.updateBounds();

            minX = Math.min(minX, (int) col.getMinX());
            maxX = Math.max(maxX, (int) col.getMaxX());
            minY = Math.min(minY, (int) col.getMinY());
            maxY = Math.max(maxY, (int) col.getMaxY());
        }
    }

    /**
     * Inner (non-static) class, so updateBounds can reach the enclosing shape's yOffset.
     */
    public class CollisionSpineBoundingBox extends CollisionAABB {
        public Slot slot;
        public BoundingBoxAttachment boundingBox;
        /**
         * Scratch buffer for the world-space vertices, sized to the attachment's vertex array.
         */
        public float[] localVertices;

        public CollisionSpineBoundingBox(GameObject _gameObject, Slot slot, BoundingBoxAttachment bbAttachment, String slotName) {
            super(_gameObject);

            this.slot = slot;
            this.tag = slotName;
            this.boundingBox = bbAttachment;
            localVertices = new float[bbAttachment.getVertices().length];
        }

        @Override
        public void updateBounds() {
            // A slot with no attachment gets inverted sentinel bounds, so the box covers no area.
            if (slot.getAttachment() == null) {
                left = Integer.MAX_VALUE;
                right = Integer.MIN_VALUE;
                top = Integer.MAX_VALUE;
                bottom = Integer.MIN_VALUE;
                return;
            }

            // Transforms the attachment's vertices by the slot's bone into localVertices as x,y
            // pairs (stride 2).
            boundingBox.computeWorldVertices(slot, 0, localVertices.length, localVertices, 0, 2);

            float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            int length = localVertices.length;
            float x, y;
            for (int i = 0; i < length; i += 2) {
                x = localVertices[i];
                y = localVertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }

            // The cast truncates toward zero.
            this.left = (int) minX;
            this.right = (int) maxX;

            // Only the top is raised by the offset; for example minY 100 with yOffset 20 gives 80.
            this.top = (int) minY - CollisionSpineAABB.getYOffset(CollisionSpineAABB.this);
            this.bottom = (int) maxY;
        }
    }

    public class CollisionSpineBoundingPolygon extends CollisionPoly {
        public Slot slot;
        /**
         * Taken from the slot at construction; updateBounds asks slot.getBone() again instead.
         */
        public Bone bone;
        public BoundingBoxAttachment boundingBox;
        public float[] localVertices;

        public CollisionSpineBoundingPolygon(GameObject _gameObject, Slot _slot, BoundingBoxAttachment bbAttachment, String slotName,
                                             float[] polyOffset, float[][] vertices, float minX, float maxX, float minY, float maxY) {
            super(slotName, polyOffset, vertices, minX, maxX, minY, maxY, null);
            slot = _slot;
            bone = _slot.getBone();
            this.boundingBox = bbAttachment;
            localVertices = new float[bbAttachment.getVertices().length];
        }

        @Override
        public void updateBounds() {
            // With no attachment, the polygon collapses to a single point at zero and every vertex
            // is zeroed.
            if (slot.getAttachment() == null) {
                minX = 0;
                maxX = 0;
                minY = 0;
                maxY = 0;
                for (int i = 0; i < vertices.length; i++) {
                    vertices[i].set(0, 0);
                }
                return;
            }
            // offset holds the bone's world x and y; vertices below are stored relative to them, and
            // draw adds offset back.
            offset[0] = slot.getBone().getWorldX();
            offset[1] = slot.getBone().getWorldY();
            boundingBox.computeWorldVertices(slot, 0, localVertices.length, localVertices, 0, 2);

            float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
            int length = localVertices.length;
            float x, y;
            for (int i = 0; i < length; i += 2) {
                x = localVertices[i];
                y = localVertices[i + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);

                // The stored vertices are relative to the bone; for example, world (130,40) with
                // the bone at (100,30) is stored as (30,10).
                vertices[i / 2].x = (x - slot.getBone().getWorldX());
                vertices[i / 2].y = (y - slot.getBone().getWorldY());
            }

            // The bounds stay in world coordinates, unlike the vertices.
            this.minX = (int) minX;
            this.maxX = (int) maxX;
            this.minY = (int) minY;
            this.maxY = (int) maxY;
        }

        @Override
        public void paint(PolygonSpriteBatch g, Point cameraPos) {
            if (Debug.showCollisionBounds) {
                int length = vertices.length;
                // Colour components in 0..1 are scaled to 0..255.
                int red = (int) (color.r * 255);
                int green = (int) (color.g * 255);
                int blue = (int) (color.b * 255);
                int alpha = (int) (color.a * 255);
                // Adds offset back and subtracts the camera position to get screen coordinates.
                Bitmap.drawPointsOutline(g, this.vertices, 2, length, red, green, blue, alpha, -cameraPos.x + offset[0], -cameraPos.y + offset[1], true);

            }
        }
    }
}
