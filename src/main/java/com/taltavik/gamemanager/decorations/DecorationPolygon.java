/*
 * Draws a decoration made of textured polygon faces, shifted by parallax against the camera, with
 * optional UV scrolling, alpha fading and per-face culling. The constructor turns map info into
 * faces that store five floats per vertex (x, y, packed colour, u, v). It then reads attributes
 * for depth, locks, visibility and scroll speed, and may cut the faces into vertical slices.
 * Polygons that scroll and carry originalBounds are filed in two static tables. createGroupParents
 * must run after those polygons are built: it groups them under an EmptyObject per shared position
 * and empties the tables. Batched polygons scroll their UVs in updateFromParentEmpty; all others
 * scroll in paint.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.ja4.recordingPlayer.RIRecordPlayer;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class DecorationPolygon extends Entity {
    /**
     * Holds each distinct local bounds array filed by registerSharedBounds; createGroupParents
     * walks it and then empties it.
     */
    public static final HashSet sharedBoundsSet = new HashSet<>();
    /**
     * Maps a bounds array held in sharedBoundsSet to the polygons registered with equal values;
     * lookups always use the exact array instance stored in the set.
     */
    public static final DictionaryKeyValue polygonsByBounds = new DictionaryKeyValue<>();
    /**
     * Multiplier on the camera-to-position gap that gives the parallax shift: minus depth over
     * 1000 for moving polygons and 0 otherwise, so depth 500 gives -0.5.
     */
    public float parallaxFactor;
    /**
     * World edges at construction; updateFromParent moves them with the parent, and no other
     * method in this class changes them.
     */
    public float initialRight;
    public float initialLeft;
    public float initialTop;
    public float initialBottom;
    public boolean lockY;
    public boolean lockX;
    /**
     * Third comma-separated value of the bakedRotation attribute; getTotalRotation adds it to the
     * live rotation.
     */
    public float bakedRotation;
    /**
     * Copied from PolygonMap.paintRect at each paint and read by isFaceInView.
     */
    public float cullLeft;
    public float cullRight;
    public float cullBottom;
    public float cullTop;
    /**
     * Local edge offsets from position, ordered left, top, right, bottom, as the constructor and
     * updateObjectBounds read them.
     */
    public float[] bounds;
    /**
     * Write cursor used by wrapAndBisect; after a run from zero it equals the number of faces
     * produced.
     */
    public int faceCount;
    /**
     * Set by registerSharedBounds; a batched polygon scrolls its UVs in updateFromParentEmpty, an
     * unbatched one in paint.
     */
    public boolean isBatched = false;
    public PolygonFace[] faces;
    /**
     * UV units added to every u per scroll step: minus the configured speed over the bounds width,
     * so a speed of 2 over a width of 400 gives -0.005.
     */
    public float uvScrollSpeedX;
    public float uvScrollSpeedY;
    /**
     * Fraction handed to Utility.lerp on each paint to move tintColor.a toward targetAlpha; 0
     * switches the fade off.
     */
    public float alphaLerpAmount;
    /**
     * Cached for drawTexturedPolygon and refreshed only by paintPlayback,
     * onCinematicTimeLineApplied and onSRTChangedInEntityEditor, so paint uses whatever values
     * they last stored.
     */
    public float rotationCos;
    public float rotationSin;

    /**
     * Alpha on a 0 to 255 scale that paint draws with; it is eased toward tintColor.a, or forced
     * to 100 in translucent debug mode or when a player is inside collisionPoints.
     */
    public int currentAlpha;
    /**
     * Fade target on a 0 to 255 scale, set by the setAlphaWithLerp switch and divided by 255
     * before it is lerped into tintColor.a.
     */
    public int targetAlpha;
    /**
     * Outline placed at the parallax-shifted position; a player inside it makes paint draw the
     * polygon at alpha 100.
     */
    public Point[] collisionPoints;
    /**
     * Switch-controlled gate on scrolling in paint and updateFromParentEmpty; paintPlayback does
     * not check it.
     */
    public boolean startScrolling = true;
    /**
     * Makes a nested _deallocateClass call return at once while an outer call is still running.
     */
    public boolean isDeallocating = false;
    /**
     * Running total of scrolled UV; the scroll loops fold it back by one each time it passes 1 or
     * -1.
     */
    public float uvOffsetX;
    public float uvOffsetY;
    /**
     * True when the depth magnitude exceeds 20, unless the move attribute says otherwise, or
     * whenever moveWithPlayer is present; only moving polygons get a nonzero parallaxFactor.
     */
    public boolean isMoving;
    /**
     * When false, paint still advances scrolling and the fade but draws nothing.
     */
    public boolean visible;

    /**
     * Distance between the local corners (left, top) and (right, bottom).
     */
    public float diagonalLength;

    public DecorationPolygon(final EntityMapInfo info) {
        super(info);
        // The array is shared with info, not copied.
        bounds = info.bounds;

        // buildFacesDefault reads these edges, so they must be set before any face is built; the
        // initial copies feed updateFromParent.
        left = initialLeft = info.position[0] + bounds[0];
        right = initialRight = info.position[0] + bounds[2];
        top = initialTop = info.position[1] + bounds[1];
        bottom = initialBottom = info.position[1] + bounds[3];
        faces = new PolygonFace[info.vertices.length];

        // Per-vertex colors take priority over per-face colors. Plain info.tintColor is used only when
        // neither is present.
        if (info.tintColorPolygons != null) {
            buildFacesWithColorsB(info);
        } else if (info.tintColors != null) {
            buildFacesWithColorsA(info);
        } else {
            buildFacesDefault(info);
        }

        // Only an exact count of two is merged: the second face's vertices are appended to the
        // first and the array shrinks to that one face. Any other count is left as built.
        if (faces.length == 2) {
            PolygonFace[] fa = new PolygonFace[faces.length / 2];
            int index = 0;
            for (int i = 0; i < faces.length; i += 2, index++) {
                faces[i].addVertices(faces[i + 1].vertices);
                fa[index] = faces[i];
            }
            faces = fa;
        }
        // The default "0,0,0" gives a baked rotation of 0; only the third value is read.
        String arr[] = ((String) info.attributes.getOrDefault("bakedRotation", "0,0,0")).split(",");
        bakedRotation = Float.parseFloat(arr[2]);
        // The move attribute, when present, replaces the depth-based guess; the default string
        // carries the computed value, so without the attribute the guess stands.
        isMoving = Math.abs(info.position[2]) > 20f;
        isMoving = Boolean.parseBoolean((String) info.attributes.getOrDefault("move", isMoving + ""));

        // moveWithPlayer forces movement and writes its own depth into both the map info and the
        // live position.
        if (info.attributes.containsKey("moveWithPlayer")) {
            isMoving = true;
            moveWithPlayer = true;
            info.position[2] = Float.parseFloat((String) info.attributes.get("moveWithPlayer"));
            position.z = info.position[2];
        }
        // Example: depth 500 gives -0.5 and depth -200 gives 0.2, so the sign of depth flips the
        // direction of the shift.
        parallaxFactor = isMoving ? -info.position[2] / 1000 : 0;
        lockX = Boolean.parseBoolean((String) info.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean((String) info.attributes.getOrDefault("lockY", "false"));
        // expandBoundsForParallax reads parallaxFactor, lockX and lockY, so it must come after
        // they are set; polygons deeper than 1000 keep their plain edges.
        if (Math.abs(info.position[2]) <= 1000) {
            expandBoundsForParallax(info);
        }

        // Uses local offsets, so the length does not depend on position.
        diagonalLength = Utility.distance(bounds[0], bounds[1], bounds[2], bounds[3]);
        visible = true;
        if (Boolean.parseBoolean((String) info.attributes.getOrDefault("hide", "false"))) {
            visible = false;
        }
        if (info.attributes.containsKey("uvScrollSpeedX")) {
            float bounds[] = this.bounds;
            //if polygon is bisected this data is used for scroll speed.
            if (info.attributes.get("originalBounds") != null) {
                bounds = Utility.parseFloatArray((String) info.attributes.get("originalBounds"));
            }
            float boundsW = Math.abs(bounds[2] - bounds[0]);
            // Dividing by the width turns the attribute into UV units per step; a speed of 4 over
            // an original width of 800 gives -0.005.
            uvScrollSpeedX = (-(Float.parseFloat((String) info.attributes.get("uvScrollSpeedX")))) / (boundsW);

            //register original polygon bounds so polygons sharing them can be grouped under one parent
            if (info.attributes.get("originalBounds") != null) {
                registerSharedBounds(bounds);
            }
        }
        if (info.attributes.containsKey("uvScrollSpeedY")) {
            float bounds[] = this.bounds;
            //if polygon is bisected this data is used for scroll speed.
            if (info.attributes.get("originalBounds") != null) {
                bounds = Utility.parseFloatArray((String) info.attributes.get("originalBounds"));
            }
            float boundsH = Math.abs(bounds[3] - bounds[1]);
            uvScrollSpeedY = (-(Float.parseFloat((String) info.attributes.get("uvScrollSpeedY")))) / (boundsH);
            //register original polygon bounds so polygons sharing them can be grouped under one parent
            if (info.attributes.get("originalBounds") != null && !isBatched) {
                registerSharedBounds(bounds);
            }
        }

        // Starts the drawn alpha at the tint alpha on a 0 to 255 scale; 0.5 gives 127 after the
        // int cast.
        currentAlpha = (int) (tintColor.a * 255);

        // Slicing runs last, after the two-face merge and scroll setup, so wrapAndBisect works on
        // the final face set.
        if (info.attributes.get("subType") != null && ((String) info.attributes.get("subType")).equals("dontWrapAndBisect")) {
            wrapAndBisect();// split the polygon into slices along x
        }
    }

    /**
     * The narrowing cast keeps the low 16 bits, so an index above 32767 comes out negative.
     */
    public static short[] toShortArray(int[] intArray) {
        short[] shortArray = new short[intArray.length];
        for (int i = 0; i < intArray.length; i++) {
            shortArray[i] = (short) intArray[i];
        }
        return shortArray;
    }

    /**
     * For each shared bounds it makes one EmptyObject per distinct (x, y) position among the filed
     * polygons, adds the polygons at that position as its children, and registers the parent with
     * PolygonMap. Both static tables are cleared at the end, so the next batch of registrations
     * starts empty and a second call with nothing new does nothing.
     */
    public static void createGroupParents() {
        Iterator itb = sharedBoundsSet.iterator();
        ArrayList<Point> usedPositions = new ArrayList<>();
        boolean discard = false;
        while (itb.hasNext()) {
            usedPositions.clear();
            float bounds[] = (float[]) itb.next();
            ArrayList<DecorationPolygon> poly = (ArrayList<DecorationPolygon>) polygonsByBounds.get(bounds);
            for (int i = 0; i < poly.size(); i++) {
                discard = false;
                //skip positions that already have a parent
                if (usedPositions.size() == 0) {
                    usedPositions.add(poly.get(i).position);
                } else {
                    for (int j = 0; j < usedPositions.size(); j++) {
                        Point p = usedPositions.get(j);

                        // Exact float equality, so positions that differ by a rounding error count
                        // as different.
                        if (p.x == poly.get(i).position.x && p.y == poly.get(i).position.y)
                            discard = true;
                    }
                    if (!discard)
                        usedPositions.add(poly.get(i).position);
                }
            }

            for (int j = 0; j < usedPositions.size(); j++) {
                EntityMapInfo info = new EntityMapInfo();
                info.reset();
                info.position[0] = usedPositions.get(j).x;
                info.position[1] = usedPositions.get(j).y;
                info.position[2] = 0;
                info.bounds = bounds;
                // The array's identity hash plus a unique id keeps every parent name distinct,
                // even when two parents share the same bounds.
                info.name = "EmptyObject" + bounds.hashCode() + PlatformService.getUniqueId();

                EmptyObject parent = new EmptyObject(info);
                parent.childrenList = new ArrayList<Entity>();
                for (int i = 0; i < poly.size(); i++) {
                    // A polygon becomes a child only of the parent whose position matches its own
                    // exactly.
                    if (poly.get(i).position.x == parent.position.x && poly.get(i).position.y == parent.position.y) {
                        parent.childrenList.add(poly.get(i));

                        if (poly.get(i).moveWithPlayer) {
                            // Unbatching sends this child's scrolling back to paint, since
                            // updateFromParentEmpty only scrolls batched polygons.
                            poly.get(i).isBatched = false;
                        }
                    }
                }
                parent.useEmptyChildUpdate = true;
                PolygonMap.getInstance().updateEntityBounds(parent);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parent, info.name, info.attributes);
            }
        }
        usedPositions.clear();
        sharedBoundsSet.clear();
        polygonsByBounds.clear();
    }

    /**
     * Marks this polygon batched and files it under a bounds key. Values are compared element by
     * element, and the array already in the set is reused as the key, so all polygons with equal
     * bounds share one list even though each one parsed its own array.
     */
    public final void registerSharedBounds(float[] bounds) {
        // if entity has moveWithPlayer tag, it should not be batched along with polygon with same bounds.
        isBatched = true;
        // The empty-set branch and the no-match path after the loop do the same thing: add this
        // array as a new key whose list holds this polygon.
        if (sharedBoundsSet.size() == 0) {
            sharedBoundsSet.add(bounds);
            ArrayList<DecorationPolygon> poly = (ArrayList<DecorationPolygon>) polygonsByBounds.get(bounds);
            if (poly == null) {
                poly = new ArrayList<>();
            }
            poly.add(this);
            polygonsByBounds.put(bounds, poly);
        } else {
            Iterator iterator = sharedBoundsSet.iterator();
            while (iterator.hasNext()) {
                float[] it = (float[]) iterator.next();
                if (it[0] == bounds[0] && it[1] == bounds[1] && it[2] == bounds[2] && it[3] == bounds[3]) {
                    ArrayList<DecorationPolygon> poly = (ArrayList<DecorationPolygon>) polygonsByBounds.get(it);
                    if (poly == null) {
                        poly = new ArrayList<>();
                    }
                    poly.add(this);
                    polygonsByBounds.put(it, poly);
                    return;
                }
            }
            sharedBoundsSet.add(bounds);
            ArrayList<DecorationPolygon> poly = (ArrayList<DecorationPolygon>) polygonsByBounds.get(bounds);
            if (poly == null) {
                poly = new ArrayList<>();
            }
            poly.add(this);
            polygonsByBounds.put(bounds, poly);
        }
    }

    /**
     * Cuts the polygon into vertical slices. Each copy of the faces takes one slice of the x range
     * and one step of u. Vertices that sit exactly on the extreme x or u values are the ones
     * moved, so interior vertices stay where they are.
     */
    public final void wrapAndBisect() {
        // Edges are refreshed first; the minimum and maximum below come from face vertices in
        // local coordinates.
        updateObjectBounds();
        float minX = minX(faces);
        float maxX = maxX(faces);
        float uvDiff = maxX - minX;
        float noOfSlices = uvDiff / 20;
        float thresholdSlices = 1500;
        float noOfSlicesH = noOfSlices > thresholdSlices ? thresholdSlices : noOfSlices;

        // Below the cap the count works out to 20, so a width of 400 gives 20 slices of 20 units.
        // A width of 40000 would ask for 2000, so the cap of 1500 applies and the count becomes
        // (int)(40000 / 1500) = 26.
        int noOfSliceV = (int) (uvDiff / noOfSlicesH);

        float minU = minU(faces);
        float maxU = maxU(faces);

        // The u step is the largest u divided by the slice count. It is not the u range.
        float uStep = maxU / noOfSliceV;

        // The local array shadows the field; it holds one copy of every face per slice and is
        // filled through faceCount.
        PolygonFace[] faces = new PolygonFace[this.faces.length * noOfSliceV];
        float xCurrent = minX;
        float xStep = (maxX - minX) / noOfSliceV;
        float xCurrentNew = minX + xStep;

        // Example: with maxU 1 and 20 slices, uStep is 0.05, so slice 0 spans u 0 to 0.05 and
        // slice 1 spans 0.05 to 0.1.
        float uCurrent = uStep;
        float uCurrentNew = 0;

        for (int v = 0; v < noOfSliceV; v++) {
            for (int i = 0; i < this.faces.length; i++) {
                float vertices[] = new float[this.faces[i].vertices.length];
                for (int j = 0; j < vertices.length; j++) {
                    vertices[j] = this.faces[i].vertices[j];
                    // j % 5 == 0 picks x and j % 5 == 3 picks u; y, colour and v are copied
                    // unchanged.
                    if (j % 5 == 0) {
                        if (vertices[j] == minX) {
                            vertices[j] = xCurrent;
                        }
                        if (vertices[j] == maxX) {
                            vertices[j] = xCurrentNew;
                        }
                    }
                    if (j % 5 == 3) {
                        // Vertices at the largest u take the slice's upper u, and those at the
                        // smallest u take its lower u.
                        if (vertices[j] == maxU) {
                            vertices[j] = uCurrent;
                        }
                        if (vertices[j] == minU) {
                            vertices[j] = uCurrentNew;
                        }
                    }
                }
                PolygonFace f = new PolygonFace();
                f.vertices = vertices;
                f.calculateBounds();
                // Texture and index arrays are shared with the source face, not copied.
                f.texture = this.faces[i].texture;
                f.indices = this.faces[i].indices;
                faces[faceCount++] = f;
            }
            xCurrent += xStep;
            xCurrentNew += xStep;
            uCurrentNew += uStep;
            uCurrent += uStep;
        }
        // The field takes the sliced array here; the original faces are dropped.
        this.faces = faces;
        Debug.print("");
    }

    /**
     * Builds one face per vertex group, putting the single colour from info.tintColor on every
     * vertex.
     */
    public final void buildFacesDefault(EntityMapInfo info) {
        for (int index = 0; index < info.vertices.length; index++) {
            int numVertices = info.vertices[index].length;

            float vertices[] = new float[5 * numVertices];
            int counter = 0;
            for (int i = 0; i < numVertices; i++) {
                // For names containing auto_bisected, each vertex moves 0.001 away from the box
                // centre on both axes, judged by its world position against the edges. The change
                // is written back into info.vertices; with left 0 and right 100, a vertex at world
                // x 30 ends at 29.999.
                if (name.contains("auto_bisected")) {
                    if (position.x + info.vertices[index][i][0] < left + (right - left) / 2) {
                        info.vertices[index][i][0] -= 0.001f;
                    } else {
                        info.vertices[index][i][0] += 0.001f;
                    }
                    if (position.y + info.vertices[index][i][1] < top + (bottom - top) / 2) {
                        info.vertices[index][i][1] -= 0.001f;
                    } else {
                        info.vertices[index][i][1] += 0.001f;
                    }
                }
                vertices[counter++] = info.vertices[index][i][0];
                vertices[counter++] = info.vertices[index][i][1];
                // Colour is packed into one float by Color.toFloatBits so that it fits the
                // five-float vertex layout.
                vertices[counter++] = Color.toFloatBits(info.tintColor[0], info.tintColor[1], info.tintColor[2], info.tintColor[3]);
                vertices[counter++] = info.uvs[index][i][0];
                vertices[counter++] = info.uvs[index][i][1];
            }
            faces[index] = new PolygonFace(vertices, toShortArray(info.triangles[index]), info.bitmaps[index]);
        }
    }

    /**
     * One colour per face, tintColors[j], is applied to every vertex of that face.
     */
    public final void buildFacesWithColorsA(EntityMapInfo info) {
        for (int j = 0; j < info.vertices.length; j++) {
            int numFaceVertices = info.vertices[j].length;
            float vertices[] = new float[5 * numFaceVertices];
            if (info.tintColors != null) {
                int counter = 0;
                for (int i = 0; i < numFaceVertices; i++) {
                    vertices[counter++] = info.vertices[j][i][0];
                    vertices[counter++] = info.vertices[j][i][1];
                    vertices[counter++] = Color.toFloatBits(info.tintColors[j][0], info.tintColors[j][1], info.tintColors[j][2], info.tintColors[j][3]);
                    vertices[counter++] = info.uvs[j][i][0];
                    vertices[counter++] = info.uvs[j][i][1];
                }
            }
            faces[j] = new PolygonFace(vertices, toShortArray(info.triangles[j]), info.bitmaps[j]);
        }
    }

    /**
     * Colour is read per vertex from tintColorPolygons[j][i], so the colour can vary across a
     * face.
     */
    public final void buildFacesWithColorsB(EntityMapInfo info) {
        for (int j = 0; j < info.vertices.length; j++) {
            int numFaceVertices = info.vertices[j].length;
            float vertices[] = new float[5 * numFaceVertices];
            if (info.tintColorPolygons != null) {
                int counter = 0;
                for (int i = 0; i < numFaceVertices; i++) {
                    vertices[counter++] = info.vertices[j][i][0];
                    vertices[counter++] = info.vertices[j][i][1];
                    vertices[counter++] = Color.toFloatBits(info.tintColorPolygons[j][i][0], info.tintColorPolygons[j][i][1], info.tintColorPolygons[j][i][2], info.tintColorPolygons[j][i][3]);
                    vertices[counter++] = info.uvs[j][i][0];
                    vertices[counter++] = info.uvs[j][i][1];
                }
            }
            faces[j] = new PolygonFace(vertices, toShortArray(info.triangles[j]), info.bitmaps[j]);

        }
    }

    /**
     * Scans the u slot (offset 3) of every vertex; k counts whole vertices, so a trailing partial
     * group is skipped. With no vertices it returns -Float.MAX_VALUE.
     */
    public final float maxU(PolygonFace[] faces) {
        float max = -Float.MAX_VALUE;
        for (int j = 0; j < faces.length; j++) {
            for (int i = 3, k = 0; k < faces[j].vertices.length / 5; i += 5, k++) {
                if (faces[j].vertices[i] > max)
                    max = faces[j].vertices[i];
            }
        }
        return max;
    }

    /**
     * Same scan over the x slot (offset 0).
     */
    public final float maxX(PolygonFace[] faces) {
        float max = -Float.MAX_VALUE;
        for (int j = 0; j < faces.length; j++) {
            for (int i = 0, k = 0; k < faces[j].vertices.length / 5; i += 5, k++) {
                if (faces[j].vertices[i] > max)
                    max = faces[j].vertices[i];
            }
        }
        return max;
    }

    /**
     * Smallest u over all vertices; with no vertices it returns Float.MAX_VALUE.
     */
    public final float minU(PolygonFace[] faces) {
        float min = Float.MAX_VALUE;
        for (int j = 0; j < faces.length; j++) {

            for (int i = 3, k = 0; k < faces[j].vertices.length / 5; i += 5, k++) {
                if (faces[j].vertices[i] < min)
                    min = faces[j].vertices[i];
            }
        }
        return min;
    }

    /**
     * Smallest x over all vertices, with the same empty result as minU.
     */
    public final float minX(PolygonFace[] faces) {
        float min = Float.MAX_VALUE;
        for (int j = 0; j < faces.length; j++) {
            for (int i = 0, k = 0; k < faces[j].vertices.length / 5; i += 5, k++) {
                if (faces[j].vertices[i] < min)
                    min = faces[j].vertices[i];
            }
        }
        return min;
    }

    /**
     * Baked rotation from the map plus the live rotation.
     */
    public float getTotalRotation() {
        return bakedRotation + this.rotation;
    }

    /**
     * dx and dy are the world offset of the polygon, including parallax. cullBottom and cullTop
     * are filled from the paint rect's bottom and top, so here minY is compared against the bottom
     * edge and maxY against the top edge.
     */
    public boolean isFaceInView(PolygonFace face, float dx, float dy) {
        // Cull face
        return face.minX + dx < cullRight && face.maxX + dx > cullLeft && face.minY + dy < cullBottom && face.maxY + dy > cullTop;
    }

    @Override
    public void _deallocateClass() {
        // After the outer call finishes, faces and bounds are null, so any later paint or bounds
        // method would dereference null.
        if (isDeallocating)return;
        isDeallocating=true;
        faces = null;
        bounds=null;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void delayedUpdate() {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * For the rect whose id is 1001, the test uses the unexpanded local bounds shifted by a
     * parallax offset from CameraController. Every other rect goes through shouldUpdateObject,
     * which uses the widened edges and the rect's centre.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // GUI entities are tested against a screen-sized box anchored at zeroPoint.
        // designWidth and designHeight serve as its width and height.
        if (isGUIEntity) {
            return (left - PolygonMap.zeroPoint.x < GameManager.designWidth &&
                    right - PolygonMap.zeroPoint.x > 0 &&
                    top - PolygonMap.zeroPoint.y < GameManager.designHeight &&
                    bottom - PolygonMap.zeroPoint.y > 0);
        }
        if (rect.id == 1001) {
            // Example: with factor -0.5 and the camera 200 to the right of position, dx is -100,
            // so the box moves 100 to the left.
            float dx = (CameraController.getX() - position.x) * (lockX ? 0 : parallaxFactor);
            float dy = (CameraController.getY() - position.y) * (lockY ? 0 : parallaxFactor);
            if ((position.x + dx + bounds[0]) < rect.right
                    && (position.x + dx + bounds[2]) > rect.left
                    && (position.y + dy + bounds[1]) < rect.bottom
                    && (position.y + dy + bounds[3]) > rect.top)
                return true;
            else
                return false;
        } else {
            return shouldUpdateObject(rect);
        }
    }

    /**
     * Widens each unlocked axis by (design size × 4.2 / 2 ∓ local edge × sign of parallaxFactor) ×
     * |z| / (1000 − |z|). Example with a design width of 1000, z of 500 and bounds[0] of -50: the
     * ratio is 1 and the sign is -1, so dxMin = 2100 − 50 = 2050 and left drops by 2050. The
     * margin does not depend on isMoving; with a factor of 0 the sign term vanishes and the margin
     * stays nonzero.
     */
    public void expandBoundsForParallax(EntityMapInfo info) {
        if (!lockX) {
            float dxMin = (GameManager.designWidth * 4.2000003f / 2 - bounds[0] * Math.signum(parallaxFactor)) * (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))); //extra Length
            left -= Math.abs(dxMin);
            float dxMax = (GameManager.designWidth * 4.2000003f / 2 + bounds[2] * Math.signum(parallaxFactor)) * (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])));
            right += Math.abs(dxMax);

        }
        if (!lockY) {
            float dyMin = (GameManager.designHeight * 4.2000003f / 2 - bounds[1] * Math.signum(parallaxFactor)) * (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2]))); //extra Length
            top -= Math.abs(dyMin);
            float dyMax = (GameManager.designHeight * 4.2000003f / 2 + bounds[3] * Math.signum(parallaxFactor)) * (Math.abs(info.position[2]) / (1000 - Math.abs(info.position[2])));
            bottom += Math.abs(dyMax);
        }

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // A manager whose direction is 0 is left untouched here, so this method never restarts it.
        if (currentEntityTimeLineManager == null ) return;
        if ( currentEntityTimeLineManager.direction==0) return;
        updateObjectBounds();
        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying && currentEntityTimeLineManager.elapsedTime != 0) {
            PolygonMap map = PolygonMap.getInstance();
            // dx is the gap between the camera and the map's second offset along x.
            float dx =  map.cameraPosition.x  - map.secondOffset.x;
            // Example: width 400, currentTime 5 and endTime 10 give newLength 200. A dx of 50
            // gives a ratio of 0.75, so direction 1 and speed 0.75. A dx of 300 gives -0.5, so
            // direction -1 and speed 0.5.
            float newLength = currentEntityTimeLineManager.currentTime * (bounds[2] - bounds[0]) / currentEntityTimeLineManager.endTime;
            float timeLineRatio = (newLength - dx) / newLength;

            if(Math.abs(dx) > 0){
                if (timeLineRatio < 0){
                    currentEntityTimeLineManager.direction = -1;
                }else {
                    currentEntityTimeLineManager.direction = 1;
                }
                currentEntityTimeLineManager.speed = Math.abs(timeLineRatio);
            }else{
                currentEntityTimeLineManager.speed = 1;
                currentEntityTimeLineManager.direction = 1;
            }

        }

    }

    @Override
    public void drawBoundsWithParallax(final PolygonSpriteBatch spriteBatch, final Point camPosition) {
        // The parallax here comes from PolygonMap.cameraRect's centre, not from CameraController
        // as in paint.
        float dx = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float dy = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        // Outlines the widened edges in four colours, only while Debug.showBounds is set.
        if (Debug.showBounds) {
            // Left
            Bitmap.drawLine(spriteBatch, left + dx - camPosition.x, top + dy - camPosition.y, left + dx - camPosition.x, bottom + dy - camPosition.y, 3, 255, 255, 0, 255);
            // Right
            Bitmap.drawLine(spriteBatch, right + dx - camPosition.x, top + dy - camPosition.y, right + dx - camPosition.x, bottom + dy - camPosition.y, 3, 255, 150, 0, 255);
            // Top
            Bitmap.drawLine(spriteBatch, right + dx - camPosition.x, top + dy - camPosition.y, left + dx - camPosition.x, top + dy - camPosition.y, 3, 64, 224, 208, 255);
            // Bottom
            Bitmap.drawLine(spriteBatch, right + dx - camPosition.x, bottom + dy - camPosition.y, left + dx - camPosition.x, bottom + dy - camPosition.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public void drawBounds(final PolygonSpriteBatch spriteBatch, final Point camPosition) {
        // Same outline without any parallax shift.
        if (Debug.showBounds) {
            // Left
            Bitmap.drawLine(spriteBatch, left - camPosition.x, top - camPosition.y, left - camPosition.x, bottom - camPosition.y, 3, 255, 255, 0, 255);
            // Right
            Bitmap.drawLine(spriteBatch, right - camPosition.x, top - camPosition.y, right - camPosition.x, bottom - camPosition.y, 3, 255, 150, 0, 255);
            // Top
            Bitmap.drawLine(spriteBatch, right - camPosition.x, top - camPosition.y, left - camPosition.x, top - camPosition.y, 3, 64, 224, 208, 255);
            // Bottom
            Bitmap.drawLine(spriteBatch, right - camPosition.x, bottom - camPosition.y, left - camPosition.x, bottom - camPosition.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getBottomWithParallax() {
        // Each with-parallax getter returns an edge plus the shift computed from cameraRect's
        // centre; a locked axis adds nothing.
        float dy = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom + dy;
    }

    @Override
    public PolygonFace[] getFaces() {
        return faces;
    }

    @Override
    public float getLeftWithParallax() {
        float dx = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + dx;
    }

    @Override
    public float getRightWithParallax() {
        float dx = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + dx;
    }

    @Override
    public float getTopWithParallax() {
        float dy = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top + dy;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The GUI test only runs when zeroPoint exists; otherwise GUI entities fall through to the
        // parallax test below.
        if (isGUIEntity && PolygonMap.zeroPoint != null) {
            return (left - PolygonMap.zeroPoint.x < GameManager.designWidth &&
                    right - PolygonMap.zeroPoint.x > 0 &&
                    top - PolygonMap.zeroPoint.y < GameManager.designHeight &&
                    bottom - PolygonMap.zeroPoint.y > 0);
        }
        // The shift is taken from the tested rect's centre, and the edges include any widening
        // from expandBoundsForParallax.
        float dx = (rect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float dy = (rect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);

        if ((left + dx) < rect.right
                && (right + dx) > rect.left
                && (top + dy) < rect.bottom
                && (bottom + dy) > rect.top)
            return true;
        else
            return false;
    }

    @Override
    public void updateFromParent(final float dx, final float dy, final float dtheta, final float sin, final float cos) {
        // Only the translation moves the edges; dtheta, sin and cos go to super alone.
        super.updateFromParent(dx, dy, dtheta, sin, cos);
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
        initialLeft += dx;
        initialRight += dx;
        initialTop += dy;
        initialBottom += dy;
    }

    @Override
    public void updateFromParentEmpty() {
        super.updateFromParentEmpty();
        if (isBatched && startScrolling) {
            if (uvScrollSpeedX != 0 && !Game.isPauseOverlayShown) {
                // The offset is the running total of scrolled UV. Once it passes 1 or -1, every u
                // value is shifted back toward zero by a whole unit and the offset moves by 1, so
                // coordinates do not grow without bound. For example, at 1.05 all u values lose 1
                // on top of the step, and the offset becomes 0.05.
                uvOffsetX += uvScrollSpeedX;
                for (PolygonFace face : faces) {
                    for (int i = 3; i < face.vertices.length; i += 5) {
                        face.vertices[i] = face.vertices[i] + (uvOffsetX > 1 ? -1 : (uvOffsetX < -1 ? 1 : 0)) + uvScrollSpeedX;
                    }
                }
                if (uvOffsetX > 1) {
                    uvOffsetX -= 1;
                } else if (uvOffsetX < -1) {
                    uvOffsetX += 1;
                }
            }
            // Same wrapping scheme applied to v, at offset 4 of each vertex.
            if (uvScrollSpeedY != 0 && !Game.isPauseOverlayShown) {
                uvOffsetY += uvScrollSpeedY;
                for (PolygonFace face : faces) {
                    for (int i = 4; i < face.vertices.length; i += 5) {
                        face.vertices[i] = face.vertices[i] + (uvOffsetY > 1 ? -1 : (uvOffsetY < -1 ? 1 : 0)) + uvScrollSpeedY;
                    }
                }
                if (uvOffsetY > 1) {
                    uvOffsetY -= 1;
                } else if (uvOffsetY < -1) {
                    uvOffsetY += 1;
                }
            }
        }
    }

    /**
     * Recomputes the edges from position and local bounds; any widening by expandBoundsForParallax
     * is not reapplied.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x + bounds[0];
        right = position.x + bounds[2];
        top = position.y + bounds[1];
        bottom = position.y + bounds[3];
    }

    @Override
    public void update() {
    }

    @Override
    public void setTintFromMapInfo(EntityMapInfo info) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPosition) {
        // The fade runs before the stopped check, so it keeps going while decoPolygonStopped halts
        // everything after it.
        if (alphaLerpAmount != 0) {
            tintColor.a = Utility.lerp(tintColor.a, targetAlpha / 255f, alphaLerpAmount);
        }
        if (ViewOptimization.decoPolygonStopped) {
            return;
        }
        // Unbatched polygons scroll here, except while the pause overlay is up or startScrolling
        // is false.
        if (!isBatched && !Game.isPauseOverlayShown && startScrolling) {
            if (uvScrollSpeedX != 0) {
                uvOffsetX += uvScrollSpeedX;
                for (PolygonFace face : faces) {
                    for (int i = 3; i < face.vertices.length; i += 5) {
                        face.vertices[i] = face.vertices[i] + (uvOffsetX > 1 ? -1 : (uvOffsetX < -1 ? 1 : 0)) + uvScrollSpeedX;
                    }
                }
                if (uvOffsetX > 1) {
                    uvOffsetX -= 1;
                } else if (uvOffsetX < -1) {
                    uvOffsetX += 1;
                }
            }

            if (uvScrollSpeedY != 0) {
                uvOffsetY += uvScrollSpeedY;
                for (PolygonFace face : faces) {
                    for (int uvYIndex = 4; uvYIndex < face.vertices.length; uvYIndex += 5) {
                        face.vertices[uvYIndex] = face.vertices[uvYIndex] + (uvOffsetY > 1 ? -1 : (uvOffsetY < -1 ? 1 : 0)) + uvScrollSpeedY;
                    }
                }
                if (uvOffsetY > 1) {
                    uvOffsetY -= 1;
                } else if (uvOffsetY < -1) {
                    uvOffsetY += 1;
                }
            }
        }
        // Hidden polygons have already scrolled and faded this frame; only drawing is skipped.
        if (!visible )return;

        // Example: factor 0.2 and the camera 100 left of position give dx = -100 × 0.2 = -20.
        float dx = (CameraController.getX() - position.x) * (lockX ? 0 : parallaxFactor);
        float dy = (CameraController.getY() - position.y) * (lockY ? 0 : parallaxFactor);

        if (Debug.translucentPolygons) {
            currentAlpha = 100;
        } else {
            // Eases the drawn alpha toward the tint alpha by a tenth each frame; the int cast
            // truncates each step.
            currentAlpha = (int) Utility.lerp(currentAlpha, tintColor.a * 255, 0.1f);
        }

        if (collisionPoints != null) {
            for (int i = 0; i < collisionPoints.length; i++) {
                for (Iterator<Player> it = ViewGameplay.playerQuery.getPlayers().iterator(); it.hasNext(); ) {
                    Player player = it.next();
                    Point playerPoint = player.position;
                    // Both the player point and the outline are placed in screen space, with the
                    // outline offset by the parallax shift, so the test matches what is drawn.
                    if (Utility.pointInPolygon(playerPoint.x - camPosition.x, playerPoint.y - camPosition.y, collisionPoints, position.x - camPosition.x + dx, position.y - camPosition.y + dy)) {
                        currentAlpha = 100;
                        break;
                    }
                }
            }
        }

        // The cull rectangle is refreshed every frame, before any face is tested.
        this.cullLeft = PolygonMap.paintRect.getLeft();
        this.cullRight = PolygonMap.paintRect.getRight();
        this.cullTop = PolygonMap.paintRect.getTop();
        this.cullBottom = PolygonMap.paintRect.getBottom();
        if (Debug.debugMode) {
            // In debug mode an exception while drawing is logged with the polygon's name instead
            // of propagating.
            try {
                for (PolygonFace face : faces) {
                    // Faces flagged checkVisibility are drawn only when they overlap the cull
                    // rectangle; all other faces are always drawn.
                    if (face.checkVisibility) {
                        if (isFaceInView(face, position.x + dx, position.y + dy)) {
                            Bitmap.drawTexturedPolygon(spriteBatch, face.vertices, position.x - camPosition.x + dx, position.y - camPosition.y + dy, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), currentAlpha, rotationSin, rotationCos);
                        } else {
                            Debug.onPolygonCulled();
                        }
                    } else {
                        Bitmap.drawTexturedPolygon(spriteBatch, face.vertices, position.x - camPosition.x + dx, position.y - camPosition.y + dy, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), currentAlpha, rotationSin, rotationCos);
                    }
                }
            } catch (Exception e) {
                GameError.logError(name + ": Draw Textured Polygon issue");
                e.printStackTrace();
            }
        } else {
            for (PolygonFace face : faces) {
                if (face.checkVisibility) {
                    if (isFaceInView(face, position.x + dx, position.y + dy)) {
                        Bitmap.drawTexturedPolygon(spriteBatch, face.vertices, position.x - camPosition.x + dx, position.y - camPosition.y + dy, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), currentAlpha, rotationSin, rotationCos);
                    } else {
                        Debug.onPolygonCulled();
                    }
                } else {
                    Bitmap.drawTexturedPolygon(spriteBatch, face.vertices, position.x - camPosition.x + dx, position.y - camPosition.y + dy, position.z, rotation, getScaleX(), getScaleY(), face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), currentAlpha, rotationSin, rotationCos);
                }
            }
        }
    }

    /**
     * Replays a recording. It is skipped entirely while a timeline manager is attached, and it
     * scrolls without the pause, batching or startScrolling checks used in paint.
     */
    @Override
    public void paintPlayback(final PolygonSpriteBatch spriteBatch, final Point camPosition, final float camZoom, final RIRecordPlayer recordPlayer) {
        if (currentEntityTimeLineManager != null)return;
        if (uvScrollSpeedX != 0) {
            uvOffsetX += uvScrollSpeedX;
            for (PolygonFace face : faces) {
                for (int i = 3; i < face.vertices.length; i += 5) {
                    face.vertices[i] = face.vertices[i] + (uvOffsetX > 1 ? -1 : (uvOffsetX < -1 ? 1 : 0)) + uvScrollSpeedX;
                }
            }
            if (uvOffsetX > 1) {
                uvOffsetX -= 1;
            } else if (uvOffsetX < -1) {
                uvOffsetX += 1;
            }
        }

        if (uvScrollSpeedY != 0) {
            uvOffsetY += uvScrollSpeedY;
            for (PolygonFace face : faces) {
                for (int uvYIndex = 4; uvYIndex < face.vertices.length; uvYIndex += 5) {
                    face.vertices[uvYIndex] = face.vertices[uvYIndex] + (uvOffsetY > 1 ? -1 : (uvOffsetY < -1 ? 1 : 0)) + uvScrollSpeedY;
                }
            }
            if (uvOffsetY > 1) {
                uvOffsetY -= 1;
            } else if (uvOffsetY < -1) {
                uvOffsetY += 1;
            }
        }



        // The shift uses the passed camera position, and recordPlayer maps the shifted world point
        // to the screen.
        float dx = (camPosition.x - position.x) * (lockX ? 0 : parallaxFactor);
        float dy = (camPosition.y - position.y) * (lockY ? 0 : parallaxFactor);
        float xPos =recordPlayer.toScreenX(position.x+dx);
        float yPos = recordPlayer.toScreenY(position.y+dy);
        // Refreshing the cache here also updates what paint will use afterwards.
        rotationCos = Utility.cosDeg(rotation);
        rotationSin = Utility.sinDeg(rotation);
        super.paintPlayback(spriteBatch, camPosition, camZoom, recordPlayer);
        for (PolygonFace face : faces) {
            // Scale is multiplied by camZoom, alpha is taken straight from tintColor instead of
            // currentAlpha, and no face is culled.
            Bitmap.drawTexturedPolygon(spriteBatch, face.vertices, xPos, yPos, position.z, rotation, getScaleX()*camZoom, getScaleY()*camZoom, face.indices, face.texture, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (tintColor.a * 255), rotationSin, rotationCos);
        }
    }

    @Override
    public void setKeepAlive() {
        // Defaults to true, so the polygon is registered by name unless the keepAlive attribute is
        // false.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().addEntityName(this);
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {

    }

    @Override
    public void onCinematicEvent(String eventName, String[] valueArray, Cinematic cinematic) {
        // Reads the second entry of valueArray; any value other than "true", ignoring case, hides
        // the polygon.
        if (eventName.equalsIgnoreCase("visible"))
            visible = valueArray[1].equalsIgnoreCase("true");
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, String value) {
        if (key.equalsIgnoreCase("visible"))
            visible = value.equalsIgnoreCase("true");

        // The value is "target-amount", so "0-0.05" sets targetAlpha to 0 and alphaLerpAmount to
        // 0.05.
        if (key.equalsIgnoreCase("setAlphaWithLerp")) {
            String[] valueReplaced = value.split("-");
            targetAlpha = Integer.parseInt(valueReplaced[0]);
            alphaLerpAmount = Float.parseFloat(valueReplaced[1]);
        } else if (key.equals("startScrolling")) {
            startScrolling = Boolean.parseBoolean(value);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventId, float value) {
        super.onSwitchEvent(aSwitch, eventId, value);
        // The value goes straight into tintColor.a, on the scale that the rest of the class
        // multiplies by 255.
        if (eventId.equalsIgnoreCase("setAlpha")) {
            tintColor.a = value;
        }

        // Same formula as in the constructor, but nothing is registered, so isBatched keeps its
        // current value.
        if (eventId.equals("uvScrollSpeedX")) {
            float bounds[] = this.bounds;
            //if polygon is bisected this data is used for scroll speed.
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                bounds = Utility.parseFloatArray((String) entityMapInfo.attributes.get("originalBounds"));
            }
            float boundsW = Math.abs(bounds[2] - bounds[0]);
            uvScrollSpeedX = (-(value)) / (boundsW);
        }
        if (eventId.equals("uvScrollSpeedY")) {
            float bounds[] = this.bounds;
            //if polygon is bisected this data is used for scroll speed.
            if (entityMapInfo.attributes.get("originalBounds") != null) {
                bounds = Utility.parseFloatArray((String) entityMapInfo.attributes.get("originalBounds"));
            }
            float boundsH = Math.abs(bounds[3] - bounds[1]);
            uvScrollSpeedY = (-(value)) / (boundsH);
        }
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void onCinematicTimeLineApplied(CinematicTimeLine timeLine, float playbackTime, Cinematic cinematic) {
        super.onCinematicTimeLineApplied(timeLine, playbackTime, cinematic);
        // Only rotation and scale timelines refresh the cached sine and cosine.
        if (timeLine.type == CinematicTimeLine.TimeLineType.ROTATION || timeLine.type == CinematicTimeLine.TimeLineType.SCALE) {
            rotationCos = Utility.cosDeg(rotation);
            rotationSin = Utility.sinDeg(rotation);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Faces hold their own vertex copies and short index arrays made by the builders, so the
        // raw arrays are no longer read by this class.
        super.onCreatedAllObjects();
        entityMapInfo.vertices = null;
        entityMapInfo.triangles = null;
        entityMapInfo.uvs = null;
    }

    @Override
    public void onSRTChangedInEntityEditor(String transformType, float dx, float dy, float dz, float sx, float sy, float sz) {
        // Only scale and rotate edits refresh the cached sine and cosine.
        if (transformType.equals("SCALE") || transformType.equals("ROTATE")) {
            rotationCos = Utility.cosDeg(rotation);
            rotationSin = Utility.sinDeg(rotation);
        }
    }
}
