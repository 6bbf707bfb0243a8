/*
 * Builds 2D hit polygons for a 3D model and answers Spine-style bounds queries on them. The
 * constructor finds each node whose id contains "boundingBox" and reads its first mesh part. It
 * keeps the vertex positions with Y and Z swapped, reduces the triangles to their outer edge loop,
 * stores that loop as an XYZ polygon and clears the node's parts so it has nothing to draw. update
 * multiplies each stored polygon by the model instance transform into pooled XY world polygons and
 * may recompute the min/max box. The query methods read those world polygons and that box, so
 * update must run before them.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.platform.ArrayList;

public class SkeletonBounds3D extends SkeletonBounds{
    /**
     * Local-space outlines with three floats (x, y, z) per point, one per boundingBox node, built
     * once in the constructor.
     */
    public Array polygons = new Array();
    /**
     * World-space outlines with two floats (x, y) per point, rebuilt by update from pooled
     * FloatArrays.
     */
    public Array worldPolygons = new Array();
    public Pool floatArrayPool = new Pool() {@Override public Object newObject () {return new FloatArray();}};

    public float minX, minY, maxX, maxY;

    public Matrix4 transform = new Matrix4();
    /**
     * Holds the globalTransform of the last matching node found.
     */
    public Matrix4 nodeTransform;

    public SkeletonBounds3D(Skeleton3D skeleton3D) {
        for(int i=0;i<skeleton3D.modelInstance.nodes.size;i++){
            Node n = (skeleton3D.modelInstance.nodes.get(i));
            if(n.id.contains("boundingBox")) {
                MeshPart mp = n.parts.get(0).meshPart;
                Mesh mesh = mp.mesh;
                // getVertexSize is in bytes, so dividing by 4 gives floats per vertex; the loop
                // below reads the first three floats of each vertex as the position.
                int vertexStride = (mesh.getVertexSize() / 4);
                nodeTransform = n.globalTransform;
                float[] vertices = new float[mesh.getNumVertices() * vertexStride];
                float[] vertices4 = new float[mesh.getNumVertices() * 3];

                mesh.getVertices(vertices);
                int indexCount = mesh.getNumIndices();
                short[] indices = new short[indexCount];
                mesh.getIndices(indices);
                int src = 0;
                int dst = 0;
                // keep the position only, swapping Y and Z and negating the new Y
                while (src < vertices.length){
                    // Example: a vertex at (1, 2, 3) is stored as (1, -3, 2).
                    vertices4[dst] = vertices[src];
                    vertices4[dst+1] = -vertices[src+2];
                    vertices4[dst+2] = vertices[src+1];
                    src+=vertexStride;
                    dst+=3;
                }

                //outline
                ArrayList<edge> triangles  = new ArrayList<>();

                int indexPos = 0;
                int triangle = 0;

                // every triangle gives three edges, the last one closing back to its first index
                while(indexPos<indexCount){
                    // Position p closes its triangle when p+1 is a multiple of 3; indices [0,1,2,
                    // 2,1,3] give edges 0-1, 1-2, 2-0, 2-1, 1-3, 3-2.
                    if((indexPos+1)%3 == 0){
                        triangles.add(new edge(indices[indexPos], indices[triangle*3]));
                        triangle++;
                    }
                    else{
                        triangles.add(new edge(indices[indexPos], indices[indexPos+1]));
                    }

                    indexPos++;
                }

                // edges shared by two triangles in opposite direction are inner edges
                ArrayList<edge> outline = new ArrayList<>();
                for(int k =0;k<triangles.size();k++){
                    boolean skip = false;
                    edge currentE = triangles.get(k);
                    for(int ij = 0;ij<triangles.size();ij++){
                        edge e = triangles.get(ij);
                        // Continuing the example, 1-2 and 2-1 match each other and are both
                        // dropped, leaving 0-1, 2-0, 1-3, 3-2.
                        if (k != ij) {
                            if (currentE.start == e.end) {
                                if (currentE.end == e.start) {
                                    skip = true;
                                }
                            }
                        }
                    }
                    if(!skip){
                        outline.add(currentE);
                    }
                }

                ArrayList<Short> finalOutline = new ArrayList<>();
                // An empty outline throws here. The walk starts with the first edge and repeatedly
                // takes the edge that starts where the last one ended until it is back at the
                // start; the example yields 0, 1, 3, 2, 0.
                edge firstE = outline.get(0);
                short start = firstE.start;
                short current = firstE.end;
                finalOutline.add(start);
                finalOutline.add(current);
                while (start != current) {
                    for (int m = 1; m < outline.size(); m++) {
                        edge curr = outline.get(m);
                        if (curr.start == current) {
                            finalOutline.add(curr.end);
                            current = curr.end;
                            break;
                        }
                    }
                }

                float[] finalVertices = new float[mesh.getNumVertices() * 3];
                int index = 0;
                // The last entry repeats the start index and is skipped, so the example copies the
                // points of indices 0, 1, 3 and 2 in that order.
                for(int k =0;k<finalOutline.size()-1;k++) {
                    int index2 = finalOutline.get(k) * 3;
                    finalVertices[index] = vertices4[index2];
                    finalVertices[index+1] = vertices4[index2+1];
                    finalVertices[index+2] = vertices4[index2+2];
                    index += 3;
                }
                FloatArray finalVertices4 = new FloatArray(finalVertices);
                polygons.add(finalVertices4);
                n.parts.clear();
                //outline end
            }
        }
    }

    /**
     * A directed edge between two mesh indices; direction matters because inner edges are found as
     * reversed pairs.
     */
    public static class edge {
        public short start;
        public short end;

        public edge(short start, short end) {
            this.start = start;
            this.end = end;
        }
    }

    public void updateBounds(){
        Array polygons = worldPolygons;
        int polygonCount = polygons.size;
        // Starting from the int extremes means empty worldPolygons leave min above max, so
        // aabbContainsPoint is false for every point.
        float minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < polygonCount; i++) {
            FloatArray polygon = (FloatArray)polygons.get(i);
            float[] vertices = polygon.items;
            // Steps two floats at a time because world polygons are XY pairs.
            for (int ii = 0, nn = polygon.size; ii < nn; ii += 2) {
                float x = vertices[ii], y = vertices[ii + 1];
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }


    @Override
    public boolean aabbContainsPoint (float x, float y) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    @Override
    public boolean aabbIntersectsSegment (float x1, float y1, float x2, float y2) {
        float minX = this.minX;
        float minY = this.minY;
        float maxX = this.maxX;
        float maxY = this.maxY;
        // Segments lying wholly beyond one side of the box are rejected; the rest are tested
        // against each box edge using the segment's slope. Example: box 0..10 and segment (-5, 5)
        // to (5, 5) give m = 0 and y = 5 at x = 0, inside, so true.
        if ((x1 <= minX && x2 <= minX) || (y1 <= minY && y2 <= minY) || (x1 >= maxX && x2 >= maxX) || (y1 >= maxY && y2 >= maxY))
            return false;
        float m = (y2 - y1) / (x2 - x1);
        float y = m * (minX - x1) + y1;
        if (y > minY && y < maxY) return true;
        y = m * (maxX - x1) + y1;
        if (y > minY && y < maxY) return true;
        float x = (minY - y1) / m + x1;
        if (x > minX && x < maxX) return true;
        x = (maxY - y1) / m + x1;
        if (x > minX && x < maxX) return true;
        return false;
    }

    @Override
    public boolean containsPoint (FloatArray polygon, float x, float y) {
        float[] vertices = polygon.items;
        int n = polygon.size;
        // Even-odd test: each edge that straddles the horizontal line through y and crosses it
        // left of x toggles inside, and prevIndex starts at the last point so the closing edge
        // counts. For the square (0,0), (2,0), (2,2), (0,2) and point (1,1), only the left edge
        // crosses, at x = 0, so inside is true.
        int prevIndex = n - 2;
        boolean inside = false;
        for (int i = 0; i < n; i += 2) {
            float vertexY = vertices[i + 1];
            float prevY = vertices[prevIndex + 1];
            if ((vertexY < y && prevY >= y) || (prevY < y && vertexY >= y)) {
                float vertexX = vertices[i];
                if (vertexX + (y - vertexY) / (prevY - vertexY) * (vertices[prevIndex] - vertexX) < x) inside = !inside;
            }
            prevIndex = i;
        }
        return inside;
    }

    @Override
    public float getHeight () {
        return maxY - minY;
    }

    @Override
    public float getMaxX () {
        return maxX;
    }

    @Override
    public float getMaxY () {
        return maxY;
    }

    /** The world XY coordinates of the bounding polygons. The array should not be modified. */
    @Override
    public Array getPolygons () {
        return worldPolygons;
    }

    /** The width of the bounding box of all polygons. */
    @Override
    public float getWidth () {
        return maxX - minX;
    }

    @Override
    public float getMinX () {
        return minX;
    }

    @Override
    public float getMinY () {
        return minY;
    }

    @Override
    public boolean intersectsSegment (FloatArray polygon, float x1, float y1, float x2, float y2) {
        float[] vertices = polygon.items;
        int n = polygon.size;

        // Intersects the segment's line with each edge's line by determinants and accepts the
        // point only inside both ranges; x3, y3 start at the last point so the closing edge is
        // tested. Parallel lines give det 0, and the resulting NaN or infinite x fails the range
        // checks.
        float width12 = x1 - x2, height12 = y1 - y2;
        float det12 = x1 * y2 - y1 * x2;
        float x3 = vertices[n - 2], y3 = vertices[n - 1];
        for (int ii = 0; ii < n; ii += 2) {
            float x4 = vertices[ii], y4 = vertices[ii + 1];
            float det34 = x3 * y4 - y3 * x4;
            float width34 = x3 - x4, height34 = y3 - y4;
            float det = width12 * height34 - height12 * width34;
            float x = (det12 * width34 - width12 * det34) / det;
            if (((x >= x3 && x <= x4) || (x >= x4 && x <= x3)) && ((x >= x1 && x <= x2) || (x >= x2 && x <= x1))) {
                float y = (det12 * height34 - height12 * det34) / det;
                if (((y >= y3 && y <= y4) || (y >= y4 && y <= y3)) && ((y >= y1 && y <= y2) || (y >= y2 && y <= y1))) return true;
            }
            x3 = x4;
            y3 = y4;
        }
        return false;
    }

    @Override
    public void update (Skeleton skeleton, boolean updateAabb) {
        if (skeleton == null) throw new IllegalArgumentException("skeleton cannot be null.");
        Array polygons = worldPolygons;
        int slotCount = this.polygons.size;

        // The previous call's world polygons go back to the pool before the list is rebuilt, so
        // arrays returned earlier by getPolygons are reused by later calls.
        this.floatArrayPool.freeAll(polygons);
        polygons.clear();

        // Only the model instance transform is applied, and the argument must be a Skeleton3D for
        // this cast.
        transform.set(((Skeleton3D)skeleton).modelInstance.transform);

        for (int i = 0; i < slotCount; i++) {
            FloatArray polygon = (FloatArray)this.polygons.get(i);
            FloatArray worldPolygon = (FloatArray)floatArrayPool.obtain();
            Vector3 vector3 = new Vector3();
            int count = polygon.size;
            // Each XYZ point becomes one XY pair, so 12 floats (4 points) give 8; Z after the
            // transform is dropped.
            worldPolygon.setSize(count / 3 * 2);
            int f = 0;
            for (int ii = 0; ii < count; ii+=3, f+=2) {
                vector3.x = polygon.get(ii);
                vector3.y = polygon.get(ii+1);
                vector3.z = polygon.get(ii+2);
                vector3.mul(transform);
                worldPolygon.set(f, vector3.x);
                worldPolygon.set(f+1, vector3.y);
            }
            polygons.add(worldPolygon);
        }

        // Without an AABB update the box spans the whole int range, so the aabb tests pass for any
        // point within it.
        if (updateAabb)
            updateBounds();
        else {
            minX = -Integer.MAX_VALUE;
            minY = -Integer.MAX_VALUE;
            maxX = Integer.MAX_VALUE;
            maxY = Integer.MAX_VALUE;
        }
    }
}
