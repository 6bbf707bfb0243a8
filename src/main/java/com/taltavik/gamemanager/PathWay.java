/*
 * Moves an entity along a path built from map data: the constructor parses the vertices, keeps
 * only their indexed convex hull, offsets it by the path position and builds one speed per edge.
 * That instance acts as a shared template. createPathFor, attachCopy and attachNamedPath copy it
 * per entity, and initForEntity then picks the start vertex, step direction and first velocity.
 * Each frame, advance (plain or lerped) or advance3D checks whether the entity is within one step
 * of the next vertex. If it is, stepIndex moves currentIndex and nextIndex according to the path
 * type (circular, reverse or stop). The linear mode can also compute a slow-in/slow-out
 * speedFactor, using the segment lengths from computeLengths.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * Copies share the vertices and segmentLengths arrays with their template until computeLengths
 * replaces the lengths, but each copy gets its own speeds array.
 */
public class PathWay {

    /**
     * stepIndex sets this when an end is hit. advanceLerped clears it on its next vertex step
     * instead of loading a new edge speed.
     */
    public boolean endReached;

    /**
     * The vector that applySpeedToPoint scales by currentLerpSpeed. initForEntity fills it with
     * the already speed-scaled velocity, and advanceLerped replaces it with a unit direction.
     */
    public Point direction;

    /**
     * Target speed that applySpeedToPoint eases currentLerpSpeed toward in lerped mode.
     */
    public float currentSpeed;

    /**
     * Each row is x, y, z. The constructor adds the path position to all three components.
     */
    public float[][] vertices;     //path vertices, offset by the path position
    /**
     * Edge speeds indexed by the lower vertex index of an edge, so the edge between vertices i and
     * i+1 uses speeds[i].
     */
    public float[] speeds;
    /**
     * startIndex and lastTargetIndex are recorded by initialization so resetToStart can return to
     * them.
     */
    public int currentIndex, nextIndex, startIndex, lastTargetIndex;   //current, next, start and first target vertex
    public int updateStep;
    public Entity entity;
    /**
     * Direction through vertex indices. Initialization sets it to 1 or -1, and the reverse paths
     * negate it.
     */
    public int step = 1;
    /**
     * The step value at the end of initialization, after any boundary flip; resetToStart restores
     * it.
     */
    private int attachStep = 1;
    /**
     * Key-value pairs parsed from the path's "attributes" string; the attach helpers read
     * "belongsTo" from it. The copy constructor leaves this null on copies.
     */
    public DictionaryKeyValue attributes;
    public boolean disposed = false;
    /** Speed multiplier applied near the END of the path */
    public float slowOutMultiplier = -999.0f;

    /** Speed multiplier applied near the START of the path */
    public float slowInMultiplier = -999.0f;

    /** Travelled fraction of the path length from which the slow-out applies */
    public float slowOutStartThreshold = 0.60f;

    /** Travelled fraction of the path length up to which the slow-in applies */
    public float slowInStartThreshold = 0.40f;

    /** Internal: cached speed factor to apply */
    public float speedFactor;

    public Vector3 scratchVector = new Vector3();
    public Vector3 scratchVector2 = new Vector3();


    /**
     * World-space bounding box: the bounds values offset by the path position.
     */
    public float boundLeft, boundRight, boundBottom, boundTop;

    /**
     * start is a vertex index; a negative value makes initForEntity pick the vertex nearest the
     * entity.
     */
    public void attachTo(Entity entity, int start) {
        initForEntity(entity, start);
    }

    public void attachToEntity(Entity entity) {
        initForEntity(entity, -1);
    }

    /**
     * Teleports the entity to the recorded start vertex and restores the first target and step
     * direction. Requires an earlier initialization, because startIndex, lastTargetIndex and
     * attachStep come from it.
     */
    public void resetToStart() {
        entity.position.x = vertices[startIndex][0];
        entity.position.y = vertices[startIndex][1];
        currentIndex = startIndex;
        nextIndex = lastTargetIndex;
        step = attachStep;
        updateVelocity();
    }

    /**
     * Copies the template's state field by field. direction, attributes, currentSpeed and
     * endReached are not copied, so initForEntity must run before the copy is advanced.
     * initialVelocity and velocityBackup are shared Point references until initialization
     * allocates new ones.
     */
    public PathWay(PathWay other) {
        this.boundLeft = other.boundLeft;
        this.boundRight = other.boundRight;
        this.boundBottom = other.boundBottom;
        this.boundTop = other.boundTop;
        this.vertices = other.vertices;


        // A fresh speeds array keeps per-entity changes to edge speeds out of the template.
        this.speeds = new float[other.speeds.length];
        System.arraycopy(other.speeds, 0, this.speeds, 0, speeds.length);

        this.currentIndex = other.currentIndex;
        this.nextIndex = other.nextIndex;
        this.startIndex = other.startIndex;
        this.lastTargetIndex = other.lastTargetIndex;

        this.step = other.step;
        this.attachStep = other.attachStep;
        this.looped = other.looped;
        this.enabled = other.enabled;

        this.initialVelocity = other.initialVelocity;
        this.velocityBackup = other.velocityBackup;
        this.entity = other.entity;

        this.currentLerpSpeed = other.currentLerpSpeed;
        this.savedSpeed = other.savedSpeed;
        this.bufferedSpeed = other.bufferedSpeed;
        this.isLerp = other.isLerp;
        this.lerpStep = other.lerpStep;
        this.name = other.name;

        this.pathLength = other.pathLength;
        this.segmentLengths = other.segmentLengths;
        this.slowOutMultiplier = other.slowOutMultiplier;
        this.slowInMultiplier = other.slowInMultiplier;
        this.slowOutStartThreshold = other.slowOutStartThreshold;
        this.slowInStartThreshold = other.slowInStartThreshold;

    }


    public boolean looped;

    public float savedSpeed, bufferedSpeed;
    public boolean isLerp;
    /**
     * Sets up this path for an entity. It reads the entity's map attributes, picks currentIndex
     * (nearest vertex when start is negative), derives nextIndex from step with wrap-around or a
     * direction flip at the ends, then aims the entity's velocity at the next vertex and
     * recomputes the segment lengths.
     */
    public void initForEntity(Entity entity, int start) {
        DictionaryKeyValue info = entity.entityMapInfo.attributes;
        if (info != null) {
            if (info.containsKey("direction")) {
                // Any parsed value of zero or more gives step 1, and a negative one gives -1; a
                // value that is not a number makes parseFloat throw.
                step = Float.parseFloat((String) entity.entityMapInfo.attributes.get("direction")) >= 0 ? 1 : -1;
            }

            // Only the key's presence matters; any value turns looping on.
            if (entity.entityMapInfo.attributes.containsKey("isLooped")) {
                looped = true;
            }
        }

        if (start < 0) {
            currentIndex = Utility.nearestVertexIndex(vertices, entity.position);
        } else {
            currentIndex = start;
        }

        nextIndex = currentIndex + step;
        // Example with 4 vertices, currentIndex 0 and step -1: nextIndex is -1. When looped it
        // becomes 3. Otherwise step flips to 1 and nextIndex becomes 1.
        if (nextIndex < 0) {
            if (looped)
                nextIndex = vertices.length - 1;
            else {
                step = -step;
                nextIndex = currentIndex + step;
            }
        }

        // Example with 4 vertices, currentIndex 3 and step 1: when looped, (3 + 1) % 4 gives 0.
        // Otherwise step flips to -1 and nextIndex becomes 2.
        if (nextIndex >= vertices.length) {
            if (looped) {
                nextIndex = (currentIndex + step) % vertices.length;
            } else {
                step = -step;
                nextIndex = currentIndex + step;
            }
        }

        // Recorded after the boundary handling so resetToStart reproduces the corrected start
        // edge.
        this.startIndex = currentIndex;
        this.lastTargetIndex = this.nextIndex;

        // Given two vertices
        Point A = entity.position;
        // The velocity aims from the entity's actual position, not from vertices[currentIndex], so
        // an entity off the path heads straight to the next vertex.
        float[] target = vertices[nextIndex];
        Point B = new Point(target[0], target[1]);

        // Get the normalized velocity
        Point velocity = Utility.unitVector(A, B);

        // Apply it to the entity's velocity
        entity.velocity.set(velocity);


        // In lerped mode the velocity stays a unit vector, and speeds[1] becomes the target speed
        // that applySpeedToPoint eases toward.
        if (isLerp && speeds.length >= 2)
            this.currentSpeed = speeds[1];
        else {
            // Picks the edge speed by the lower of the two indices; with current 3 and next 2 this
            // is speeds[2]. When either index is 0, speeds[0] is used.
            if (currentIndex > 0 && nextIndex > 0) {
                entity.velocity.x *= speeds[Math.min(currentIndex, nextIndex)];
                entity.velocity.y *= speeds[Math.min(currentIndex, nextIndex)];
            } else {
                entity.velocity.x *= speeds[0];
                entity.velocity.y *= speeds[0];
            }
        }

        // The speed-scaled velocity is stored in three separate new Points, so later changes to
        // entity.velocity do not alter them.
        direction = new Point();
        direction.y = entity.velocity.y;
        direction.x = entity.velocity.x;

        initialVelocity = new Point();
        initialVelocity.x = entity.velocity.x;
        initialVelocity.y = entity.velocity.y;

        velocityBackup = new Point();
        velocityBackup.x = initialVelocity.x;
        velocityBackup.y = initialVelocity.y;

        // Requires vertices to be set; the copy's segmentLengths array replaces the one shared
        // with the template.
        computeLengths();
        this.attachStep = step;
    }

    /**
     * Same as initForEntity, but picks the start vertex according to the step direction
     * and does not recompute the segment lengths.
     */
    public void initForEntityDirectional(Entity entity, int start) {
        DictionaryKeyValue info = entity.entityMapInfo.attributes;
        if (info != null) {
            if (info.containsKey("direction")) {
                step = Float.parseFloat((String) entity.entityMapInfo.attributes.get("direction")) >= 0 ? 1 : -1;
            }

            if (entity.entityMapInfo.attributes.containsKey("isLooped")) {
                looped = true;
            }
        }

        if (start < 0) {
            // Chooses the start vertex by the step direction rather than by plain nearest
            // distance.
            currentIndex = Utility.nearestVertexInDirection(vertices, entity.position, step);
        } else {
            currentIndex = start;
        }

        nextIndex = currentIndex + step;
        if (nextIndex < 0) {
            if (looped)
                nextIndex = vertices.length - 1;
            else {
                step = -step;
                nextIndex = currentIndex + step;
            }
        }

        if (nextIndex >= vertices.length) {
            if (looped) {
                nextIndex = (currentIndex + step) % vertices.length;
            } else {
                step = -step;
                nextIndex = currentIndex + step;
            }
        }

        this.startIndex = currentIndex;
        // segmentLengths and pathLength are left as copied from the template, because
        // computeLengths is not called here.
        this.lastTargetIndex = this.nextIndex;

        // Given two vertices
        Point A = entity.position;
        float[] target = vertices[nextIndex];
        Point B = new Point(target[0], target[1]);

        // Get the normalized velocity
        Point velocity = Utility.unitVector(A, B);

        // Apply it to the entity's velocity
        entity.velocity.set(velocity);


        if (isLerp && speeds.length >= 2)
            this.currentSpeed = speeds[1];
        else {
            if (currentIndex > 0 && nextIndex > 0) {
                entity.velocity.x *= speeds[Math.min(currentIndex, nextIndex)];
                entity.velocity.y *= speeds[Math.min(currentIndex, nextIndex)];
            } else {
                entity.velocity.x *= speeds[0];
                entity.velocity.y *= speeds[0];
            }
        }

        direction = new Point();
        direction.y = entity.velocity.y;
        direction.x = entity.velocity.x;

        initialVelocity = new Point();
        initialVelocity.x = entity.velocity.x;
        initialVelocity.y = entity.velocity.y;

        velocityBackup = new Point();
        velocityBackup.x = initialVelocity.x;
        velocityBackup.y = initialVelocity.y;

        this.attachStep = step;
    }

    /**
     * Re-aims the entity at vertices[nextIndex] from its current position and scales by the
     * current edge speed. Unlike initialization it ignores isLerp and leaves direction unchanged.
     */
    public void updateVelocity () {
        // Given two vertices
        Point A = entity.position;
        float[] target = vertices[nextIndex];
        Point B = new Point(target[0], target[1]);

        // Get the normalized velocity
        Point velocity = Utility.unitVector(A, B);

        // Apply it to the entity's velocity
        entity.velocity.set(velocity);

        if (currentIndex > 0 && nextIndex > 0) {
            entity.velocity.x *= speeds[Math.min(currentIndex, nextIndex)];
            entity.velocity.y *= speeds[Math.min(currentIndex, nextIndex)];
        } else {
            entity.velocity.x *= speeds[0];
            entity.velocity.y *= speeds[0];
        }
    }

    /**
     * Reads the semicolon-separated key=value "attributes" string and returns its comma-separated
     * "speed" list as floats, or null when there is no speed key.
     */
    public static float[] parseSpeeds(DictionaryKeyValue info) {
        String[] parts = Utility.splitString((String) info.get("attributes"), ";");
        DictionaryKeyValue attributes = Utility.parseKeyValues(parts, "=");
        String speeds = (String) attributes.get("speed");

        if (speeds == null) return null;

        return Utility.parseFloats(Utility.splitString(speeds, ","));
    }

    /**
     * Edge speeds in the map data follow the order of the "edges" list. This reorders them to
     * follow the convex hull's vertex order, so speeds[i] belongs to hull edge i.
     */
    public static float[] buildEdgeSpeeds(DictionaryKeyValue info, int[] convexIndices) {
        String edgesStr = (String) info.get("edges");
        float[][] matrix = Utility.parseFloatMatrix(Utility.splitString(edgesStr, "),("));
        int[] edgeIndices = mapIndicesToEdges(convexIndices, matrix);
        float[] speeds = parseSpeeds(info);
        float[] allSpeeds = new float[edgeIndices.length];

        // Every edge index from mapIndicesToEdges must have an entry in the parsed speed list.
        if (speeds != null)
            for (int i = 0; i < allSpeeds.length; i++) {
                allSpeeds[i] = speeds[edgeIndices[i]];
            }
        else
            for (int i = 0; i < allSpeeds.length; i++) {
                // Without a speed attribute every edge moves at speed 1.
                allSpeeds[i] = 1;
            }

        return allSpeeds;
    }

    /**
     * For each hull vertex i, finds the edge row joining hull[i] and hull[i+1], wrapping at the
     * end, in either orientation. It stores that row's position. Example: hull [2,0,1] with edges
     * (0,1),(1,2),(2,0) gives [2,0,1]. An unmatched pair leaves 0, and if several rows match, the
     * last one wins.
     */
    public static int[] mapIndicesToEdges(int[] convexIndices, float[][] edgeIndices) {
        int count = edgeIndices.length;
        int[] result = new int[count];

        for (int i = 0; i < convexIndices.length; i++) {
            for (int j = 0; j < edgeIndices.length; j++) {
                float[] edge = edgeIndices[j];
                if ((edge[0] == convexIndices[i] && edge[1] == convexIndices[(i + 1) % convexIndices.length]) ||
                        edge[1] == convexIndices[i] && edge[0] == convexIndices[(i + 1) % convexIndices.length])
                    result[i % count] = j;
            }
        }

        return result;
    }

    //Copies pathway to the entity
    public static void attachCopy(Entity entity, PathWay path, PathWay copyFrom, int start) {
        // entity.pathWay points at the copy before initialization, so code reached from
        // initForEntity sees the new path.
        PathWay copy = new PathWay(copyFrom);
        entity.pathWay = copy;
        copy.entity = entity;
        copy.initForEntity(entity, start);
    }

    //Copies pathway to the entity
    public static void attachNamedPath(Entity entity, String name, int start) {
        // Does nothing when no map instance exists; the template is looked up by path name.
        if (PolygonMap.getInstance() != null) {
            PathWay copy = (PathWay) PolygonMap.getInstance().pathWays.get(name);
            attachCopy(entity, entity.pathWay, copy, start);
        }
    }

    //Attaches and inits listed entities
    public static void attachToListed(DictionaryKeyValue pathMap, ArrayList entities) {
        // Loops over every path template and its comma-separated "belongsTo" entity ids. Only
        // entities that also appear in the given list get a path.
        for (Iterator paths = pathMap.keyIterator(); paths.hasNext(); ) {
            PathWay path = (PathWay) pathMap.get((String) paths.next());
            String[] ids = Utility.splitBy((String) path.attributes.get("belongsTo"), ",");
            for (int i = 0; i < ids.length; i++) {
                Entity entity = (Entity) PolygonMap.entityMap.get(ids[i]);

                // skip missing entities and entities that belong to a wave
                if (entity == null || entity.parentWave != null) {
                    continue;
                }
                for (Iterator entityIterator = entities.iterator(); entityIterator.hasNext(); ) {
                    Entity item = (Entity) entityIterator.next();
                    // If an entity appears more than once in the list, createPathFor runs again
                    // and the last copy replaces the earlier one.
                    if (entity.ID == item.ID) {
                        createPathFor(path, entity);
                    }
                }
            }
        }
    }

    //Attaches and inits entities
    public static void attachToOwners(DictionaryKeyValue pathMap) {
        for (Iterator paths = pathMap.keyIterator(); paths.hasNext(); ) {
            PathWay path = (PathWay) pathMap.get((String) paths.next());
            String[] ids = Utility.splitBy((String) path.attributes.get("belongsTo"), ",");
            for (int i = 0; i < ids.length; i++) {
                Entity entity = (Entity) PolygonMap.entityMap.get(ids[i]);

                // skip missing entities and entities that belong to a wave
                if (entity == null || entity.parentWave != null) {
                    continue;
                }

                createPathFor(path, entity);

            }

        }
    }

    /**
     * Gives an entity its own copy of a template, starting at the vertex nearest the entity.
     */
    public static void createPathFor(PathWay sharedPath, Entity entity) {
        PathWay path = new PathWay(sharedPath);//create a copy
        entity.pathWay = path;
        path.initForEntity(entity, -1);
        path.entity = entity;
        // Runs last, so the callback sees the initialized indices and velocity.
        entity.onPathCreate(path);

    }

    /**
     * Builds the shared template from map info: position, raw vertices, edges, attributes and
     * bounds strings. Only the hull vertices returned by convexHullIndexed become the path, in
     * hull order.
     */
    public PathWay(DictionaryKeyValue info) {
        //Set vertices
        float[] position = Utility.parseFloatArray((String) info.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitString((String) info.get("vertices"), "),("));
        float[][] edges = Utility.parseFloatMatrix(Utility.splitString((String) info.get("edges"), "),("));
        String[] split = Utility.splitString((String) info.get("attributes"), ";");
        DictionaryKeyValue attributes = Utility.parseKeyValues(split, "=");

        DictionaryKeyValue convexMap = Utility.convexHullIndexed(vertices, edges);
        float[][] convexHull = (float[][]) convexMap.get("verts");
        int[] convexIndex = (int[]) convexMap.get("indices");

        //Set bounds
        float[] bounds = Utility.parseFloatArray((String) info.get("bounds"));

        // bounds[0..3] are left, top, right and bottom, each relative to the path position.
        this.boundLeft = bounds[0] + position[0];
        this.boundTop = bounds[1] + position[1];
        this.boundRight = position[0] + bounds[2];
        this.boundBottom = position[1] + bounds[3];

        this.attributes = attributes;

        //Set edge speeds
        this.speeds = buildEdgeSpeeds(info, convexIndex);
        this.name = (String) info.get("name");
        if (attributes.containsKey("isLerp"))
            isLerp = true;

        // Fraction of the gap to currentSpeed closed by each applySpeedToPoint call; defaults to
        // 0.05.
        lerpStep = Float.parseFloat((String) attributes.getOrDefault("lerpStep", "0.05"));

        //Set positions
        for (int j = 0; j < convexHull.length; j++) {
            // Each hull row needs three components here; the offset is applied in place.
            convexHull[j][0] += position[0];
            convexHull[j][1] += position[1];
            convexHull[j][2] += position[2];
        }

        this.vertices = convexHull;

        // parse speed-slowdown attributes
        slowOutMultiplier = Float.parseFloat((String) attributes.getOrDefault("slowOutMultiplier", "-999.0f"));
        slowInMultiplier = Float.parseFloat((String) attributes.getOrDefault("slowInMultiplier", "-999.0f"));
        // Thresholds are given in percent, so "60" becomes 0.60 of the path length.
        slowOutStartThreshold = Float.parseFloat((String) attributes.getOrDefault("slowOutStartThreshold", "60")) / 100.0f;
        slowInStartThreshold = Float.parseFloat((String) attributes.getOrDefault("slowInStartThreshold", "40")) / 100.0f;
    }

    /**
     * Requires at least one vertex; scans every z value.
     */
    public float maxZ() {
        float max = vertices[0][2];
        for (float[] point : vertices)
            if (max < point[2])
                max = point[2];
        return (max);
    }

    public float minZ() {
        float min = vertices[0][2];
        for (float[] point : vertices)
            if (min > point[2])
                min = point[2];
        return (min);
    }

    public boolean enabled;
    public Point initialVelocity, velocityBackup;
    /**
     * Eased speed in lerped mode. The linear and 3D modes overwrite it with the current edge
     * speed, which also sets the arrival radius.
     */
    public float currentLerpSpeed;
    public float lerpStep;

    /**
     * Releases the velocity snapshots, the direction point and the entity's class resources, then
     * drops the references. The flag only blocks a nested call while this runs; it is reset to
     * false at the end, so a later call releases again.
     */
    public void dispose() {
        if (disposed)
            return;

        disposed = true;

        attributes = null;

        if (initialVelocity != null)
            initialVelocity.deallocate();
        initialVelocity = null;

        if (velocityBackup != null)
            velocityBackup.deallocate();
        velocityBackup = null;

        if (entity != null)
            entity._deallocateClass();
        entity = null;

        if (direction != null)
            direction.deallocate();
        direction = null;

        disposed = false;
    }

    /**
     * Three-dimensional counterpart of advanceLinear. It returns the passed velocity unchanged
     * until the entity is within ratio times the edge speed of the next vertex. Example: ratio 2
     * and speed 3 trigger within 6 units, tested as squared distance 36 so no square root is
     * needed.
     */
    public Point advance3D(Point position, Point velocity, float ratio, int type) {
        Point newVelocity = velocity;  // Start with original velocity

        float curX = position.x, nextX = vertices[nextIndex][0];
        float curY = position.y, nextY = vertices[nextIndex][1];
        float curZ = position.z, nextZ = vertices[nextIndex][2];

        // The squared distance is compared against this edge's speed, so faster edges use a wider
        // arrival radius.
        currentLerpSpeed = speeds[Math.min(currentIndex, nextIndex)];

        // Check if entity is near the next waypoint
        if ((curX - nextX) * (curX - nextX)
                + (curY - nextY) * (curY - nextY)
                + (curZ - nextZ) * (curZ - nextZ)
                <= ratio * ratio * currentLerpSpeed * currentLerpSpeed) {

            entity.onEdgeComplete(vertices[nextIndex][0], vertices[nextIndex][1]);

            // On continuing, the new velocity runs from the entity's position to the new next
            // vertex, scaled by that edge's speed.
            if (stepIndex(type)) {
                currentLerpSpeed = speeds[Math.min(currentIndex, nextIndex)];

                Point vel = Utility3D.normalizedDirection(
                        position.x, position.y, position.z,
                        vertices[nextIndex][0], vertices[nextIndex][1], vertices[nextIndex][2]
                );

                // Apply speed to direction vector
                vel.x = vel.x * currentLerpSpeed;
                vel.y = vel.y * currentLerpSpeed;
                vel.z = vel.z * currentLerpSpeed;

                newVelocity = vel;

                // Snap position on the edge vertex if the entity asks for it
                if (entity.shouldSnapOnEdgeVertex) {
                    // Pulls the entity back by one step of the new velocity times its
                    // movementSpeed.
                    entity.position.x -= newVelocity.x * entity.movementSpeed;
                    entity.position.y -= newVelocity.y * entity.movementSpeed;
                    entity.position.z -= newVelocity.z * entity.movementSpeed;
                }

            } else {
                // If at end of path, stop movement
                newVelocity.x = 0;
                newVelocity.y = 0;
                newVelocity.z = 0;
            }
        }

        // Return the new direction vector with applied speed
        return newVelocity;
    }


    public String name;

    /**
     * Dispatches on the isLerp flag read from the path attributes.
     */
    public Point advance(Point position, Point velocity, float factor, int type) {
        return isLerp ? advanceLerped(position, velocity, factor, type) : advanceLinear(position, velocity, factor, type);
    }

    /**
     * Eased variant. The arrival radius uses currentLerpSpeed, and after the vertex check
     * applySpeedToPoint always overwrites the passed velocity with direction times the eased
     * speed.
     */
    public Point advanceLerped(Point position, Point velocity, float factor, int type) {
        float curX = position.x, nextX = vertices[nextIndex][0];
        float curY = position.y, nextY = vertices[nextIndex][1];

        if ((curX - nextX) * (curX - nextX)//distance to point
                + (curY - nextY) * (curY - nextY)
                <= factor * factor * currentLerpSpeed * currentLerpSpeed) {
            entity.onEdgeComplete(nextX, nextY);

            if (stepIndex(type)) {

                // On the step where stepIndex hit an end, the end speed it set is kept and the
                // flag is cleared. On later steps the new edge speed is loaded.
                if (!endReached)
                    currentSpeed = speeds[Math.min(currentIndex, nextIndex)];
                else
                    endReached = false;

                direction = Utility.normalizedDirection(position.x, position.y, vertices[nextIndex][0], vertices[nextIndex][1]);

            } else {
                // Zeroing the direction makes applySpeedToPoint output zero no matter what the
                // eased speed is.
                direction.x = 0f;
                direction.y = 0f;
            }
        }

        applySpeedToPoint(velocity, updateStep);
        return velocity;
    }

    /**
     * Moves the current and next indices along the path according to the path type.
     *
     * @param type 0 = circular, 1 = reverse, 2 = stop at the end
     * @return False if the path stopped at an end, true otherwise
     */
    public final boolean stepIndex(int type) {
        switch (type) {
            // Java's % keeps the sign, so only backward travel can go negative here. Example with
            // 5 vertices, step -1 and nextIndex 0: -1 wraps to 4 and reports the end. Forward 4
            // becomes 0 without a report.
            case 0: { /*circular*/
                // Advance to the next waypoint index
                nextIndex = (nextIndex + step) % vertices.length;
                if (nextIndex < 0) {
                    nextIndex = vertices.length - 1;
                    entity.onPathEndReached();
                    endReached = true;
                    currentSpeed = speeds[vertices.length - 2];
                }

                // Retrieve the new waypoint
                currentIndex = (nextIndex - step) % vertices.length;
                if (currentIndex < 0) {
                    currentIndex = vertices.length - 1;
                    entity.onPathEndReached();

                    endReached = true;
                    currentSpeed = speeds[vertices.length - 2];
                }
            }
            break;

            // Example with 4 vertices, step 1, current 2 and next 3: next becomes 4 and is out of
            // range. step flips to -1, next becomes 2, and the line after the block sets current
            // to (2 + 1) % 4 = 3, heading back.
            case 1: { /*reverse*/
                // Advance to the next waypoint index
                nextIndex = nextIndex + step;

                if (nextIndex >= vertices.length || nextIndex < 0) {
                    step = -step;
                    int overshotIndex = nextIndex;
                    nextIndex = currentIndex;
                    currentIndex = overshotIndex;
                    entity.onPathEndReached();

                    currentSpeed = speeds[vertices.length - 2];
                    endReached = true;
                }

                // Retrieve the previous point based on the new index for reversing
                currentIndex = (nextIndex - step) % vertices.length;
            }
            break;

            // Ends clamp both indices and return false, so the advance methods stop the entity.
            case 2: { /*stop*/
                // Advance to the next waypoint index
                nextIndex = nextIndex + step;
                currentIndex = nextIndex - step;

                // Check if at the end of the line
                if (nextIndex < 0) {
                    currentIndex = 0;
                    nextIndex = 0;

                    entity.onPathEndReached();

                    currentSpeed = speeds[vertices.length - 2];
                    endReached = true;

                    return false;
                } else if (nextIndex >= vertices.length) {
                    // At the far end both indices are set to vertices.length - 2.
                    currentIndex = vertices.length - 2;
                    nextIndex = vertices.length - 2;

                    entity.onPathEndReached();

                    currentSpeed = speeds[vertices.length - 2];
                    endReached = true;

                    return false;
                }
            }
            break;
        }


        // Any type other than 0, 1 or 2 leaves the indices unchanged and still reports true.
        return true;  // Continue path navigation

    }

    public Point advanceLinear(Point position, Point velocity, float factor, int type) {

        float curX = position.x, nextX = vertices[nextIndex][0];
        float curY = position.y, nextY = vertices[nextIndex][1];

        // Squared axis distances kept separate so the sine-wave cases below can replace one axis.
        float distanceToNextPointX = (curX - nextX) * (curX - nextX);
        float distanceToNextPointY = (curY - nextY) * (curY - nextY);

        // With sine-wave movement the entity wanders off the edge, so its own position is a poor
        // measure. The distance on that axis is then taken from the path point at the entity's
        // other coordinate.
        if (entity.xSineWaveMovementOnPath) {
            distanceToNextPointX = (getXForY(curY) - nextX) * (getXForY(curY) - nextX);
        }

        if (entity.ySineWaveMovementOnPath) {
            distanceToNextPointY = (getYForX(curX) - nextY) * (getYForX(curX) - nextY);
        }

        currentLerpSpeed = speeds[Math.min(currentIndex, nextIndex)];


        // Arrival test: within factor times the edge speed of the next vertex, compared in squared
        // form.
        if (distanceToNextPointX + distanceToNextPointY <= factor * factor * currentLerpSpeed * currentLerpSpeed) {
            entity.onEdgeComplete(vertices[nextIndex][0], vertices[nextIndex][1]);

            if (stepIndex(type)) {// If the path continues, aim at the new next vertex and apply its speed
                currentLerpSpeed = speeds[Math.min(currentIndex, nextIndex)];

                // velocity now refers to a new Point; the caller's original point is left
                // unchanged in this branch.
                velocity = Utility.normalizedDirection(position.x, position.y, vertices[nextIndex][0], vertices[nextIndex][1]);

                // Multiply the direction vector by the speed
                velocity.x = velocity.x * currentLerpSpeed;
                velocity.y = velocity.y * currentLerpSpeed;

                if (entity.shouldSnapOnEdgeVertex) {
                    // Pulls the entity back by one step of the new velocity.
                    entity.position.x -= velocity.x * factor;
                    entity.position.y -= velocity.y * factor;
                }
            } else {
                // If at the end of the path, stop movement
                velocity.x = 0f;
                velocity.y = 0f;
            }
        }

        // speedFactor is not applied to the returned velocity; it stays in the field with 1
        // meaning no slowdown.
        speedFactor = 1; // reset before new computation
        boolean need = (slowOutMultiplier != -999.0f) || (slowInMultiplier != -999.0f);
        // apply any slow-down near path ends
        if (need)
            updateSpeedFactor(position);

        return velocity;  // Return the updated velocity
    }

    /**
     * Estimates the travelled fraction of the whole path and sets speedFactor from the slow-out or
     * slow-in multiplier. Example with three edges of 10, currentIndex 1 moving forward, 4 units
     * past vertex 1: (10 + 4) / 30 is about 0.47.
     */
    public final void updateSpeedFactor(Point position) {

        float totalLength = pathLength; // full path length (sum of segments)
        // Despite the names, this is the start vertex of the current edge, since distanceAlong
        // adds the partial distance past it.
        float nextX = vertices[currentIndex][0], nextY = vertices[currentIndex][1];

        float curX = position.x;
        float curY = position.y;

        // With sine-wave movement one coordinate is taken from the path line, as in advanceLinear.
        if (entity.xSineWaveMovementOnPath)
            curX = getXForY(curY);

        if (entity.ySineWaveMovementOnPath)
            curY = getYForX(position.x);

        // Distance from current position to the current edge's start vertex
        float distanceToNext = Utility.distance(curX, curY, nextX, nextY);

        // Approximate distance travelled = sum of all previous edges + partial current edge
        float travelledFraction = distanceAlong(distanceToNext) / totalLength;

        // Clamp for safety
        travelledFraction = Utility.clamp(0f, 1f, travelledFraction);

        // Near the END of travel, apply slowOutMultiplier
        if (travelledFraction >= slowOutStartThreshold && slowOutMultiplier != -999) {
            // Map threshold..1  -> 0..1
            float tRaw = Utility.inverseLerp(slowOutStartThreshold, 1f, travelledFraction);
            // After the mapping, t runs from 1 at the threshold to 0 at the path end. Example:
            // threshold 0.6 and fraction 0.8 give tRaw 0.5 and t 0.5.
            float t = 1f - tRaw;
            speedFactor = Utility.lerpFactor(slowOutMultiplier, 1f, t);
            // Slow-out is checked first and returns, so it wins when both ranges overlap.
            return;
        }

        // Near the START of travel, apply slowInMultiplier
        if (travelledFraction <= slowInStartThreshold && slowInMultiplier != -999) {
            // Maps 0..threshold to 0..1 without inversion; if neither range applies, speedFactor
            // keeps the 1 set by the caller.
            float tRaw = Utility.inverseLerp(0f, slowInStartThreshold, travelledFraction);

            speedFactor = Utility.lerpFactor(slowInMultiplier, 1f, tRaw);
            return;
        }

    }

    /** Eases the current speed towards the target speed and writes the scaled direction into the given point. */
    public final void applySpeedToPoint(Point target, int type) {

        // Moves the eased speed toward currentSpeed by the lerpStep fraction per call. direction
        // must be non-null, which initialization guarantees.
        currentLerpSpeed = Utility.lerp(currentLerpSpeed, currentSpeed, lerpStep);

        // Apply the scaling to the direction vector
        target.x = direction.x * currentLerpSpeed;
        target.y = direction.y * currentLerpSpeed;
    }

    /**
     * Flips travel direction and returns a velocity along the new edge. It is measured from vertex
     * to vertex, not from the entity's position, and scaled by the edge speed. It does not set the
     * entity's velocity itself.
     */
    public Point reverse() {
        int previousNext = nextIndex;

        step = -step;

        int previousCurrent = currentIndex;

        // Equal indices happen after stop mode clamps both ends; then currentIndex is moved to the
        // last vertex so an edge exists again.
        if (previousNext == previousCurrent) {
            currentIndex = vertices.length - 1;
        } else {
            // Swap current and next vertex
            nextIndex = previousCurrent;
            currentIndex = previousNext;
        }

        // Compute the direction changes to
        float[] p1 = vertices[currentIndex];
        float[] p2 = vertices[nextIndex];

        Point velocity = new Point(p1[0], p1[1]);

        Point newVelocity = Utility.unitVector(velocity, new Point(p2[0], p2[1]));

        newVelocity.x *= speeds[Math.min(currentIndex, nextIndex)];
        newVelocity.y *= speeds[Math.min(currentIndex, nextIndex)];

        return newVelocity;

    }

    /**
     * Same index swap as reverse, but sets step to the given value instead of negating it. It then
     * re-aims the entity from its current position.
     */
    public void reverseWithDirection(int step) {
        int previousNext = nextIndex;
        this.step = step;
        int previousCurrent = currentIndex;
        if (previousNext == previousCurrent) {
            currentIndex = vertices.length - 1;
        } else {
            // Swap current and next vertex
            nextIndex = previousCurrent;
            currentIndex = previousNext;
        }

        updateVelocity();
    }

    /**
     * Reverses only when the current edge runs against the requested direction in x or y. Equal
     * coordinates and unknown words do nothing, and matching ignores case.
     */
    public void reverseOnDirection (String direction) {
        if(direction.equalsIgnoreCase("left") && vertices[nextIndex][0] > vertices[currentIndex][0])
            entity.velocity = reverse();
        else if (direction.equalsIgnoreCase("right") && vertices[nextIndex][0] < vertices[currentIndex][0])
            entity.velocity = reverse();
        else if (direction.equalsIgnoreCase("up") && vertices[nextIndex][1] > vertices[currentIndex][1])
            entity.velocity = reverse();
        else if (direction.equalsIgnoreCase("down") && vertices[nextIndex][1] < vertices[currentIndex][1])
            entity.velocity = reverse();

    }

    /**
     * segmentLengths[i] is the 2D distance from vertex i to i+1; a looped path's closing edge is
     * not included.
     */
    public float[] segmentLengths; // computed in computeLengths()
    public float pathLength; // sum of all

    /**
     * Uses x and y only. Example: (0,0), (3,4), (3,10) gives [5, 6] with a total of 11. A single
     * vertex gives an empty array and 0.
     */
    public final void computeLengths() {
        segmentLengths = new float[vertices.length - 1];

        float total = 0f;

        for (int i = 0; i < vertices.length - 1; i++) {
            float dx = vertices[i][0];
            float dy = vertices[i][1];
            float dx1 = vertices[i + 1][0];
            float dy1 = vertices[i + 1][1];

            float len = Utility.distance(dx, dy, dx1, dy1);
            total += len;

            segmentLengths[i] = len;
        }
        pathLength = total;
    }

    /**
     * Adds the lengths of the edges already passed to the given partial distance. Forward travel
     * sums the edges before currentIndex. Backward travel sums from the last edge down to just
     * past nextIndex; with lengths [5,6,7] and next 1 that is 7. Equal indices add nothing.
     */
    public final float distanceAlong(float lengthToNextVertex) {
        // total distance of all completed edges up to currentIndex
        float traveled = 0f;

        if (currentIndex < nextIndex) {
            // Moving forward along vertices
            for (int i = 0; i < currentIndex; i++)
                traveled += segmentLengths[i];
        } else if (currentIndex > nextIndex) {
            // Moving backward (current > next)
            for (int i = vertices.length - 2; i > nextIndex; i--)
                traveled += segmentLengths[i];
        }
        return traveled + lengthToNextVertex;
    }


    /**
     * Finds x on the first edge that strictly straddles y, using inverse-slope interpolation.
     * Example: edge (0,0) to (10,20) with y 5 gives 2.5. A y equal to a vertex's y fails the
     * strict test on both adjacent edges.
     */
    public float findXAtY(float[][] vertices, float y) {

        for (int i = 0; i < vertices.length - 1; i++) {
            float[] p1 = vertices[i];
            float x1 = p1[0], y1 = p1[1];
            float[] p2 = vertices[i + 1];
            float x2 = p2[0], y2 = p2[1];

            if ((y1 < y && y2 > y) || (y1 > y && y2 < y)) {
                return (y - y1) / ((y2 - y1) / (x2 - x1)) + x1;
            }
        }

        float[] p1 = vertices[0];

        // Outside the line, it clamps to the first vertex below its y or the last vertex above its
        // y. Otherwise it returns the -999 sentinel.
        if (y < p1[1])
            return p1[0];

        if (y > vertices[vertices.length - 1][1])
            return vertices[vertices.length - 1][0];

        // No intersection found
        return -999;
    }

    /**
     * Like findXAtY but with an inclusive test, so an x equal to a vertex's x matches. Example:
     * edge (0,0) to (10,20) with x 5 gives 10.
     */
    public float findYAtX(float[][] vertices, float x) {

        for (int i = 0; i < vertices.length - 1; i++) {
            float[] p1 = vertices[i];
            float x1 = p1[0], y1 = p1[1];
            float[] p2 = vertices[i + 1];
            float x2 = p2[0], y2 = p2[1];

            if ((x1 <= x && x2 >= x) || (x1 >= x && x2 <= x)) {
                // Linear interpolation to find y at x
                return (y2 - y1) / (x2 - x1) * (x - x1) + y1;
            }
        }

        float[] p1 = vertices[0];

        if (x < p1[0])
            return p1[1];

        if (x > vertices[vertices.length - 1][0])
            return vertices[vertices.length - 1][1];

        // If no intersection is found, return a fallback value
        return -999;
    }

    public float getXForY(float y) {
        return findXAtY(vertices, y);
    }

    public float getYForX(float x) {
        return findYAtX(vertices, x);
    }

    @Override
    public String toString() {
        return name + " belonging to " + entity;
    }

    public void debugDraw(PolygonSpriteBatch ps, Point drawPos) {
        // Draws nothing unless the global debug switch is on.
        if (!Debug.debugDraw)
            return;

        // Looped paths also draw the closing edge from the last vertex back to vertex 0, which
        // takes speeds[0] through the min.
        if (looped) {
            for (int i = 0; i < vertices.length; i++) {
                float x1 = vertices[i][0] - drawPos.x;
                float y1 = vertices[i][1] - drawPos.y;
                float x2 = vertices[(i + 1) % vertices.length][0] - drawPos.x;
                float y2 = vertices[(i + 1) % vertices.length][1] - drawPos.y;

                // Both color values are 100 plus ten times the edge speed; speed 5 gives 150.
                int r = (int) (100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10);
                int b = (int) (100 + speeds[Math.min(i, (i + 1) % this.vertices.length)] * 10);

                Bitmap.drawLine(ps, x1, y1, x2, y2, 3, r, b, 0, 255);
            }

            return;
        }

        // Open paths draw one line per consecutive vertex pair, offset by drawPos.
        for (int i = 0; i < vertices.length - 1; i++) {
            float x1 = vertices[i][0] - drawPos.x;
            float y1 = vertices[i][1] - drawPos.y;
            float x2 = vertices[(i + 1) % vertices.length][0] - drawPos.x;
            float y2 = vertices[(i + 1) % vertices.length][1] - drawPos.y;

            int r = (int) (100 + speeds[Math.min(i, (i + 1) % vertices.length)] * 10);
            int b = (int) (100 + speeds[Math.min(i, (i + 1) % this.vertices.length)] * 10);

            Bitmap.drawLine(ps, x1, y1, x2, y2, 3, r, b, 0, 255);
        }
    }

}
