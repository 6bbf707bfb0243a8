/*
 * Gives a Spine skeleton's bounding-box attachments the Collision interface, so animated polygons
 * can be hit-tested against points, segments, boxes and other skeletons. The constructor runs
 * update, which refreshes the world-space polygons and their enclosing box in SkeletonBounds.
 * Every query reads that state, so update must run again after the skeleton moves and before the
 * next query. Queries usually reject cheaply against the enclosing box and then test each polygon
 * edge, wrapping the last vertex back to the first. isIntersecting records which attachments were
 * hit in name sets, and shares four scratch Points across its edge tests.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.HashSet;

public class CollisionSpine extends Collision {
    /**
     * Holds the polygons and enclosing box that update computes; index i of getPolygons() matches
     * index i of getBoundingBoxes(), which isIntersecting relies on to name a hit polygon.
     */
    public SkeletonBounds bounds;
    public Skeleton skeleton;

    /**
     * When false, and also false on the other object in a skeleton-to-skeleton test,
     * isIntersecting returns at the first hit instead of gathering every hit name.
     */
    public boolean collectHits;
    /**
     * Gains attachment names on each hit that isIntersecting records; isIntersecting never clears
     * it, so names build up across calls, unlike hitNames.
     */
    public HashSet<String> hitAttachments;

    public boolean disposing = false;
    /**
     * Cleared at the start of each isIntersecting call on this object, so after a call it holds
     * only that call's hit names.
     */
    public HashSet<String> hitNames;
    /**
     * Read only by the axis-aligned box branch of isIntersecting, which then writes into
     * lastHitName the name of each polygon it examines.
     */
    public boolean collectAttachmentNames;
    public String lastHitName;

    /**
     * These four Points are scratch storage that isIntersecting overwrites for every edge pair, so
     * it creates no Points per edge; because they are shared, two isIntersecting calls on one
     * object must not overlap.
     */
    public Point edgeStart = new Point();
    public Point edgeEnd = new Point();
    public Point otherStart = new Point();
    public Point otherEnd = new Point();


    /**
     * Leaves bounds, skeleton and both name sets null, so they must be assigned before any query
     * or update is called.
     */
    public CollisionSpine(){

    }
    /**
     * The name argument is not stored. The call to update at the end fills bounds, so queries work
     * right after construction.
     */
    public CollisionSpine(Skeleton skeleton, String name){
        this.id = Collision.idCounter++;
        bounds = new SkeletonBounds();
        hitAttachments = new HashSet<String>();
        hitNames = new HashSet<String>();
        this.skeleton = skeleton;
        // Other collisions reach this object through spineCollision, as isIntersecting shows with
        // the argument's field.
        spineCollision = this;
        update();
    }
    public CollisionSpine(Skeleton skeleton){
        this(skeleton,null);
    }

    public SkeletonBounds getBounds(){
        return bounds;
    }

    /**
     * The cheap enclosing-box test runs first, and only a point inside it is checked against the
     * polygons. The result is the name of the attachment whose polygon contains the point, or null
     * when no polygon does.
     */
    public String attachmentNameAt(float x, float y){
        if(bounds.aabbContainsPoint(x,y)){
            Attachment attachment = bounds.containsPoint(x,y);
            if(attachment!=null){
                return attachment.getName();
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    @Override
    public void deallocate() {
        if(disposing)return;
        disposing = true;
        bounds = null;
        skeleton = null;

        if(edgeStart != null)edgeStart.deallocate();
        edgeStart = null;

        if(edgeEnd != null)edgeEnd.deallocate();
        edgeEnd = null;

        if(otherStart != null)otherStart.deallocate();
        otherStart = null;

        if(otherEnd != null)otherEnd.deallocate();
        otherEnd = null;

        hitNames = null;


        super.deallocate();
        disposing = false;

    }

    /**
     * Same lookup as attachmentNameAt, but a miss gives an empty string, so callers can compare
     * the result without a null check.
     */
    public String attachmentNameAtOrEmpty(float x, float y){
        if(bounds.aabbContainsPoint(x,y)){
            Attachment attachment = bounds.containsPoint(x,y);
            if(attachment!=null){
                return attachment.getName();
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    public String attachmentNameOrEmpty(float x, float y){
        return attachmentNameAtOrEmpty(x, y);
    }

    @Override
    public float getBottom() {
        return bounds.getMaxY();
    }

    @Override
    public float getHeight() {
       return bounds.getHeight();
    }

    @Override
    public float getLeft() {
        return bounds.getMinX();
    }

    @Override
    public ArrayList getIntersectionPoints(Point start, Point end) {
        Array<FloatArray> polygons = bounds.getPolygons();
        ArrayList<Point> arrayList = new ArrayList<Point>();
        Point ret;
        for (int i=0; i<polygons.size; i++){
            float[] vertices = polygons.get(i).items;
            int vertexCount = polygons.get(i).size;

            for (int vi=0; vi<vertexCount; vi+=2){
                float sx = vertices[vi];
                float sy = vertices[vi+1];
                // Wraps the index to close the polygon: with four vertices (size 8) and vi = 6,
                // index 8 becomes 0 and 9 becomes 1, giving the edge from the last vertex back to
                // the first.
                float fx = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
                float fy = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

                if((ret = Utility.lineIntersection(sx,sy,fx,fy,start.x,start.y,end.x,end.y))!=null){
                    arrayList.add(ret);
                }
            }
        }
        return arrayList;

    }

    @Override
    public boolean findLineIntersection(Point clipStart, Point clipEnd, Point intersectionCDStart, Point intersectionCDEnd, Point result) {
        Point ret;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i=0; i<polygons.size; i++){
            float[] vertices = polygons.get(i).items;
            int vertexCount = polygons.get(i).size;

            for (int vi=0; vi<vertexCount; vi+=2){
                float cdsx = vertices[vi];
                float cdsy = vertices[vi+1];
                float cdex = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
                float cdey = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

                if((ret = Utility.lineIntersection(cdsx,cdsy,cdex,cdey,clipStart.x,clipStart.y,clipEnd.x,clipEnd.y))!=null){
                    result.copyFrom(ret);
                    intersectionCDStart.set(cdsx,cdsy);
                    intersectionCDEnd.set(cdex,cdey);
                    return true;
                }
            }
        }
        return false;
    }

    // Returns up to 4 x positions where the horizontal line at y crosses polygon edges, or null if none.
    @Override
    public float[] getXIntersections(float y) {
        // Slots with no crossing keep Float.MAX_VALUE, so callers must treat that value as empty
        // rather than as a position.
        float[] result = new float[]{Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
        Array<FloatArray> polygons = bounds.getPolygons();
        int intersections = 0;
        intersectionsFound:
        for (int i=0; i<polygons.size; i++){
            float[] vertices = polygons.get(i).items;
            int vertexCount = polygons.get(i).size;

            for (int vi=0; vi<vertexCount; vi+=2){
                // Checked before each edge, so once the fourth crossing is stored the scan of all
                // polygons ends at the next edge.
                if(intersections>=4)break intersectionsFound;
                float sx = vertices[vi];
                float sy = vertices[vi+1];
                float fx = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
                float fy = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

                // The strict comparisons skip horizontal edges and edges that only touch y at an
                // endpoint. This also makes fy differ from sy, so the slope is never zero and the
                // division below is defined.
                if((sy<y&&fy>y)||(sy>y&&fy<y)){
                    // For a vertical edge (fx equal to sx), slope is infinite and (y-sy)/slope is
                    // 0, so x comes out as sx. Example: edge (0,0) to (10,20) with y = 5 gives
                    // slope 2 and x = 5/2 + 0 = 2.5.
                    float slope = (fy-sy)/(fx-sx);
                    result[intersections++] = (y-sy)/(slope)+sx;
                }
            }
        }
        // Reaching four fills the array. The message is logged at level 2 whenever that happens,
        // even if the shape crosses the line exactly four times.
        if(intersections==4){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short) 2);
        }
        if(intersections==0)return null;

        return result;
    }

    // Returns up to 4 y positions where the vertical line at x crosses polygon edges, or null if none.
    @Override
    public float[] getYIntersections(float x) {
        float[] result = new float[]{Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};
        Array<FloatArray> polygons = bounds.getPolygons();
        int intersections = 0;
        intersectionsFound:
        for (int i=0; i<polygons.size; i++){
            float[] vertices = polygons.get(i).items;
            int vertexCount = polygons.get(i).size;

            for (int vi=0; vi<vertexCount; vi+=2){
                if(intersections>=4)break intersectionsFound;
                float sx = vertices[vi];
                float sy = vertices[vi+1];
                float fx = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
                float fy = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

                // The strict test on x keeps vertical edges out and makes fx differ from sx, so
                // this slope is always finite. Example: edge (0,0) to (10,20) with x = 5 gives y =
                // 2 * 5 + 0 = 10.
                if((sx<x&&fx>x)||(sx>x&&fx<x)){
                    float slope = (fy-sy)/(fx-sx);
                    result[intersections++] = slope*(x-sx)+sy;
                }
            }
        }
        if(intersections==4){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short) 2);
        }
        if(intersections==0)return null;

        return result;
    }

    @Override
    public float getRight() {
        return bounds.getMaxX();
    }

    @Override
    public float getTop() {
        return bounds.getMinY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public boolean isIntersectingSegment(float x, float y, float dx, float dy) {
        return bounds.aabbIntersectsSegment(x,y,dx,dy)&&bounds.intersectsSegment(x,y,dx,dy)!=null;
    }

    @Override
    public boolean isIntersecting(Collision collision) {
        // Only this object's names are cleared here. The other skeleton's set is cleared below,
        // and only after the enclosing boxes overlap, so a rejected pair leaves the other
        // skeleton's names from its last call in place.
        hitNames.clear();
        // Each collision kind exposes itself through a matching field (spineCollision, aabb,
        // collisionPoly, collisionCircle), and the branch taken depends on which one is set.
        CollisionSpine spine = collision.spineCollision;
        if(spine!=null){
            if(!bounds.aabbIntersectsSkeleton(spine.bounds)){
                return false;
            }else{
                spine.hitNames.clear();
            }
            Array<FloatArray> spinePolygons = spine.bounds.getPolygons();
            Array<FloatArray> thisPolygons = bounds.getPolygons();
            // The first of three passes: every edge of every polygon here is tested against every
            // edge of every polygon on the other skeleton. Each crossing adds the names of both
            // polygons involved to the sets of whichever side collects hits.
            for (int i=0; i<thisPolygons.size; i++){
                float[] verticesThis = thisPolygons.get(i).items;
                int vertexCountThis = thisPolygons.get(i).size;
                String attachmentNameThis = bounds.getBoundingBoxes().get(i).getName();
                for (int si=0; si<spinePolygons.size; si++){
                    float[] verticesOther = spinePolygons.get(si).items;
                    int vertexCountOther = spinePolygons.get(si).size;
                    String attachmentNameOther = spine.bounds.getBoundingBoxes().get(si).getName();
                    for (int vi=0; vi<vertexCountThis; vi+=2){
                        edgeStart.x = verticesThis[vi];
                        edgeStart.y = verticesThis[vi+1];
                        // The modulo closes the polygon the same way as the wrap in
                        // getIntersectionPoints.
                        edgeEnd.x = verticesThis[(vi+2)%vertexCountThis];
                        edgeEnd.y = verticesThis[(vi+3)%vertexCountThis];
                        for (int sv=0; sv<vertexCountOther; sv+=2){
                            otherStart.x = verticesOther[sv];
                            otherStart.y = verticesOther[sv+1];
                            otherEnd.x = verticesOther[(sv+2)%vertexCountOther];
                            otherEnd.y = verticesOther[(sv+3)%vertexCountOther];
                            if(Utility.segmentsIntersect(edgeStart,edgeEnd,otherStart,otherEnd)){
                                if(!collectHits && !spine.collectHits){
                                    return true;
                                }
                                if(collectHits){
                                    hitNames.add(attachmentNameThis);
                                    hitAttachments.add(attachmentNameThis);
                                }
                                if(spine.collectHits){
                                    spine.hitNames.add(attachmentNameOther);
                                    spine.hitAttachments.add(attachmentNameOther);
                                }
                            }
                        }
                    }
                }
            }
            // Edge crossings miss a polygon that lies wholly inside another. This pass finds those
            // by asking whether each vertex of the other skeleton lies inside a polygon here.
            // Example: a small box inside a large one crosses no edges, but its four corners test
            // as inside.
            for (int i=0; i<spinePolygons.size; i++) {
                float[] vertices = spinePolygons.get(i).items;
                int vertexCount = spinePolygons.get(i).size;
                String attachmentName = spine.bounds.getBoundingBoxes().get(i).getName();

                for (int sv=0; sv<vertexCount; sv+=2){
                    String attachment = attachmentNameAt(vertices[sv],vertices[sv+1]);
                    if(attachment!=null){
                        if(!collectHits && !spine.collectHits){
                            return true;
                        }
                        if(collectHits){
                            hitNames.add(attachment);
                            hitAttachments.add(attachment);
                        }
                        if(spine.collectHits){
                            spine.hitNames.add(attachmentName);
                            spine.hitAttachments.add(attachmentName);
                        }
                    }
                }
            }

            // The reverse containment check: vertices of this skeleton's polygons are tested
            // against the other skeleton, covering the case where this polygon lies inside the
            // other.
            for (int i=0; i<thisPolygons.size; i++){
                float[] verticesThis = thisPolygons.get(i).items;
                int vertexCountThis = thisPolygons.get(i).size;
                String attachmentNameThis = bounds.getBoundingBoxes().get(i).getName();
                for (int vi=0; vi<vertexCountThis; vi+=2){
                    String attachment = spine.attachmentNameAt(verticesThis[vi],verticesThis[vi+1]);
                    if(attachment!=null){
                        if(!collectHits && !spine.collectHits){
                            return true;
                        }
                        if(collectHits){
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                        if(spine.collectHits){
                            spine.hitNames.add(attachment);
                            spine.hitAttachments.add(attachment);
                        }
                    }
                }
            }

            // The result depends on the hitNames of both objects.
            if(hitNames.size()>0||spine.hitNames.size()>0){
                return true;
            }
            return false;
        }else if(collision.aabb!=null){
            CollisionAABB aabb = collision.aabb;
            // Overlap test between the box and this skeleton's enclosing box. Only when it passes
            // are edges and corners examined.
            if(aabb.left<=bounds.getMaxX()&&aabb.right>=bounds.getMinX()&&aabb.top<=bounds.getMaxY()&&aabb.bottom>=bounds.getMinY()){
                Array<FloatArray> thisPolygons = bounds.getPolygons();
                for (int i=0; i<thisPolygons.size; i++){
                    float[] verticesThis = thisPolygons.get(i).items;
                    int vertexCountThis = thisPolygons.get(i).size;
                    String attachmentNameThis = bounds.getBoundingBoxes().get(i).getName();
                    // lastHitName is written before the edges are tested. On an early return it
                    // names the polygon being examined, otherwise the last polygon in the list.
                    if(collectAttachmentNames&&(bounds.getBoundingBoxes().size-1)>=i){
                        lastHitName = bounds.getBoundingBoxes().get(i).getName();
                    }
                    for (int vi=0; vi<vertexCountThis; vi+=2){
                        edgeStart.x = verticesThis[vi];
                        edgeStart.y = verticesThis[vi+1];
                        edgeEnd.x = verticesThis[(vi+2)%vertexCountThis];
                        edgeEnd.y = verticesThis[(vi+3)%vertexCountThis];
                        // Each polygon edge is tested in turn against the box's left, right, top
                        // and bottom sides, reusing the scratch Points for each side.
                        otherStart.x = aabb.left;
                        otherStart.y = aabb.top;
                        otherEnd.x = aabb.left;
                        otherEnd.y = aabb.bottom;
                        if(Utility.segmentsIntersect(edgeStart,edgeEnd,otherStart,otherEnd)){
                            if(!collectHits){
                                return true;
                            }
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                        otherStart.x = aabb.right;
                        otherStart.y = aabb.top;
                        otherEnd.x = aabb.right;
                        otherEnd.y = aabb.bottom;
                        if(Utility.segmentsIntersect(edgeStart,edgeEnd,otherStart,otherEnd)){
                            if(!collectHits){
                                return true;
                            }
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                        otherStart.x = aabb.left;
                        otherStart.y = aabb.top;
                        otherEnd.x = aabb.right;
                        otherEnd.y = aabb.top;
                        if(Utility.segmentsIntersect(edgeStart,edgeEnd,otherStart,otherEnd)){
                            if(!collectHits){
                                return true;
                            }
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                        otherStart.x = aabb.left;
                        otherStart.y = aabb.bottom;
                        otherEnd.x = aabb.right;
                        otherEnd.y = aabb.bottom;
                        if(Utility.segmentsIntersect(edgeStart,edgeEnd,otherStart,otherEnd)){
                            if(!collectHits){
                                return true;
                            }
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                    }
                }

                // Box corners that fall inside a polygon catch a box lying wholly inside the
                // skeleton's shape. The name added is that of the attachment containing the
                // corner.
                String attachmentNameBottomLeft = attachmentNameAt(aabb.left,aabb.bottom);
                if(attachmentNameBottomLeft!=null){
                    if(!collectHits){
                        return true;
                    }
                    hitNames.add(attachmentNameBottomLeft);
                    hitAttachments.add(attachmentNameBottomLeft);
                }

                String attachmentNameTopLeft = attachmentNameAt(aabb.left,aabb.top);
                if(attachmentNameTopLeft!=null){
                    if(!collectHits){
                        return true;
                    }
                    hitNames.add(attachmentNameTopLeft);
                    hitAttachments.add(attachmentNameTopLeft);
                }

                String attachmentNameBottomRight = attachmentNameAt(aabb.right,aabb.bottom);
                if(attachmentNameBottomRight!=null){
                    if(!collectHits){
                        return true;
                    }
                    hitNames.add(attachmentNameBottomRight);
                    hitAttachments.add(attachmentNameBottomRight);
                }

                String attachmentNameTopRight = attachmentNameAt(aabb.right,aabb.top);
                if(attachmentNameTopRight!=null){
                    if(!collectHits){
                        return true;
                    }
                    hitNames.add(attachmentNameTopRight);
                    hitAttachments.add(attachmentNameTopRight);
                }

                // Polygon vertices inside the box catch a polygon lying wholly inside the box,
                // which neither edges nor corners detect. The loop bound of vertexCountThis-1
                // keeps vi+1 within the array.
                for (int i=0; i<thisPolygons.size; i++){
                    float[] verticesThis = thisPolygons.get(i).items;
                    int vertexCountThis = thisPolygons.get(i).size;
                    String attachmentNameThis = bounds.getBoundingBoxes().get(i).getName();
                    for (int vi=0; vi<vertexCountThis-1; vi+=2){
                        edgeStart.x = verticesThis[vi];
                        edgeStart.y = verticesThis[vi+1];
                        if(aabb.isInside(edgeStart.x,edgeStart.y)){
                            if(!collectHits){
                                return true;
                            }
                            hitNames.add(attachmentNameThis);
                            hitAttachments.add(attachmentNameThis);
                        }
                    }
                }
                // With hits not collected, every hit already returned true, so reaching here means
                // no contact.
                if(!collectHits){
                    return false;
                }
            }else{
                if(!collectHits){
                    return false;
                }
            }
            // When hits are collected, the answer is whether any pass above added a name; a box
            // that missed the enclosing box leaves the set empty, since it was cleared on entry.
            if(hitNames.size()>0){
                return true;
            }
            return false;
        }else if(collision.collisionPoly!=null){
            // Polygon and circle collisions get the test by reversal, passing this object to their
            // own isIntersecting.
            return collision.isIntersecting(this);
        }else if(collision.collisionCircle!=null){
            return collision.isIntersecting(this);
        }else{
            // A collision with none of the recognised shapes clears lastHitName and counts as no
            // contact.
            lastHitName = null;
            return false;
        }
    }

    @Override
    public boolean isInside(float x, float y) {
        return  bounds.aabbContainsPoint(x,y)&&bounds.containsPoint(x,y)!=null;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point vpc) {
        // Outlines are drawn only in debug mode, shifted by the negative of vpc so world
        // coordinates land in view space. The colour channels are scaled from 0..1 to 0..255.
        // polygon.size / 2 is the vertex count, because each vertex takes two floats.
        if(Debug.debugMode) {
            Array<FloatArray> polygons = bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                FloatArray polygon = polygons.get(i);
                float[] vertices = polygon.items;
                Bitmap.drawPolygon(batch, vertices, 0x03, polygon.size / 2, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), -vpc.x, -vpc.y);
            }
        }

    }

    @Override
    public void update() {
        // Passing true also recomputes the enclosing box, which every aabb* call in this class
        // reads. Without it those checks would test a stale box.
        bounds.update(skeleton, true);
    }


    // Returns pairs of (x position, edge angle) where the horizontal line at y crosses the given polygon, or null if none.
    public float[] getXIntersectionsWithAngles(float y, int attachmentIndex) {
        float[] result = {Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};

        FloatArray polygon = bounds.getPolygons().get(attachmentIndex);
        float[] vertices = polygon.items;
        int vertexCount = polygon.size;

        int intersections = 0;
        intersectionsFound:
        for (int vi=0; vi<vertexCount; vi+=2){
            if(intersections>=8)break intersectionsFound;
            float sx = vertices[vi];
            float sy = vertices[vi+1];
            float fx = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
            float fy = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

            if((sy<y&&fy>y)||(sy>y&&fy<y)){
                float slope = (fy-sy)/(fx-sx);
                // The position is worked out as in getXIntersections, including the vertical-edge
                // case where it comes out as sx.
                result[intersections++] = (y-sy)/(slope)+sx;
                // A vertical edge gives an infinite slope of either sign, and both are stored as
                // 90. Otherwise the angle is Utility.atanDeg of the absolute slope, given the
                // slope's sign.
                if (Float.isInfinite(slope)){
                    result[intersections++] = 90;
                }else{
                    result[intersections++] = slope>=0?Utility.atanDeg(Math.abs(slope)):-Utility.atanDeg(Math.abs(slope));
                }
            }
        }
        if(intersections==8){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short) 2);
        }
        if(intersections==0)return null;

        return result;
    }

    // Returns pairs of (y position, edge angle) where the vertical line at start crosses the given polygon, or null if none.
    public float[] getYIntersectionsWithAngles(float start, int attachmentIndex) {
        float[] result = {Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE,Float.MAX_VALUE};

        FloatArray polygon = bounds.getPolygons().get(attachmentIndex);
        float[] vertices = polygon.items;
        int vertexCount = polygon.size;

        int intersections = 0;
        intersectionsFound:
        for (int vi=0; vi<vertexCount; vi+=2){
            if(intersections>=8)break intersectionsFound;
            float sx = vertices[vi];
            float sy = vertices[vi+1];
            float fx = vertices[(vi+2)>=vertexCount?vi+2-vertexCount:vi+2];
            float fy = vertices[(vi+3)>=vertexCount?vi+3-vertexCount:vi+3];

            if((sx<start&&fx>start)||(sx>start&&fx<start)){
                float slope = (fy-sy)/(fx-sx);
                result[intersections++] = slope*(start-sx)+sy;
                if (Float.isInfinite(slope)){
                    result[intersections++] = 90;
                }else{
                    result[intersections++] = slope>=0?Utility.atanDeg(Math.abs(slope)):-Utility.atanDeg(Math.abs(slope));
                }
            }
        }
        if(intersections==8){
            Debug.print("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!",(short) 2);
        }
        if(intersections==0)return null;

        return result;
    }


}
