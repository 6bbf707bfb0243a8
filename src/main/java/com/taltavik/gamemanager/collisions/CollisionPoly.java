/*
 * Models a polygon collider built from level data. Name substrings and keys in a property
 * dictionary become boolean fields and bits in collisionFlags. Vertices are stored relative to a
 * world-space offset, next to a cached world bounding box, and the class answers point, segment,
 * polygon and box overlap queries against them. The constructor parses properties before
 * initVertices, because createPathEdge reads the parsed flags when it turns near-horizontal edges
 * into Edge objects with path nodes registered on the PolygonMap singleton. Movement goes through
 * move/moveWithinMap, which re-file the poly in the map grid, or through setPosition and the
 * rotation setters that update drives from parentObject. Edge loops share the scratch points
 * edgeStart, edgeEnd, otherStart and otherEnd, so each query overwrites the values the previous
 * one left there.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.newgameproject.ja4.recordingPlayer.RIRecordPlayer;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;

/**
 * Collision polygon that can move
 */
public class CollisionPoly extends Collision
{
    /**
     * Set for poly colliders
     */
    public boolean isPolyCollider;
    // v Secret Area
    /**
     * The Opacity/transparent rate of secret area...
     */
    public float secretAlpha;
    /**
     * Secret area
     */
    public boolean isSecretArea;
    /**
     * Secret area owner
     */
    public Entity owner;
    // ^ Secret Area
    public boolean isKillVfx;
    /**
     * Death collider
     */
    public boolean isDeath;
    /**
     * Hurt collider
     */
    public boolean isHurt;
    /**
     * Hurt collider without collision
     */
    public boolean isHurtNoCollision;
    /**
     * Damage dealt by hurt colliders
     */
    public float damage;
    /**
     * Set by parseProperties, together with FLAG_GRILL, when the name contains "grill" in any
     * letter case.
     */
    public boolean isGrill;
    public boolean isSpike;
    public boolean isCamera;
    /**
     * Collider properties
     */
    public DictionaryKeyValue properties;
    public ArrayList tempList;
    /**
     * Polygon points relative to offset as origin
     */
    public Point[] vertices;
    /**
     * Speed property of the collider
     */
    public float speed;
    /**
     * Bounding box of the collider, relative to world space (offset included).
     */
    public float minX;
    /**
     * Bounding box of the collider, relative to world space (offset included).
     */
    public float maxX;
    /**
     * Bounding box of the collider, relative to world space (offset included).
     */
    public float minY;
    /**
     * Bounding box of the collider, relative to world space (offset included).
     */
    public float maxY;
    /**
     * Position of collider in world space (offset included.)
     */
    public float[] offset; //update x and y directly for better performance, dont assign a new array
    /**
     * Flag for which kind of objects ignore this collider
     */
    public int collisionFlags;
    /**
     * Collision priority
     */
    public float priority;

    //Specific flags for each type
    /**
     * Surf underwater collider
     */
    public boolean isSurfUnderwater;
    /**
     * Set by parseTerrainType when terrainType is squashCollider, or when the name contains that
     * word in any case and terrainType matched no earlier type.
     */
    public boolean isSquashCollider;
    /**
     * Set with FLAG_QUICK_SAND by the quickSand terrain type, which also fills quickSandVelocityY.
     */
    public boolean isQuickSand;
    public boolean ignoresPlayerSquash;
    /**
     * Set only when the name also matched the deathCollider, hurtNoCollisionCollider or
     * hurtCollider branch of parseProperties and contains "shock".
     */
    public boolean isShock;
    /**
     * Set by colliderType switchActivatorCollider, which also forces priority to -999.
     */
    public boolean isSwitchActivator;
    /**
     * The vines terrain sets this together with FLAG_VINES, and also makes the collider ignore
     * enemies.
     */
    public boolean isVines;
    public boolean autoMove;
    /**
     * Read from autoMoveSpeed with a default of -15, and only when the terrain type is vines.
     */
    public float autoMoveSpeed;
    /**
     * Set when the "skippable" key is present, whatever its value.
     */
    public boolean isSkippable;
    public boolean inheritsParentScale;
    public boolean hurtBounce;
    /**
     * Defaults to 1.2. Float.parseFloat accepts the trailing "f" in the default string "1.2f".
     */
    public float bounceMultiplier;
    /**
     * -999 marks "not given". The constructor presets it, and parseProperties overwrites it only
     * with a value different from -999.
     */
    public float wallSlideSpeed;
    /**
     * Slippery ground
     */
    public boolean isIceSlip;
    /**
     * the speed for slippery ice
     */
    public float iceSlipSpeed;
    /**
     * Set when a ground priority property is given
     */
    public boolean hasGroundPriority;
    /**
     * Written by setGroundPriority. Read hasGroundPriority to tell a given 0 from the default 0.
     */
    public float groundPriority;
    /**
     * Both flags are set by the mere presence of their keys (ignoreTopAndSideCollision,
     * ignoreTopCollision). A value such as "false" still sets them.
     */
    public boolean ignoresTopAndSide;
    public boolean ignoresTop;
    /**
     * Solid only from above: the player's wall, ceiling and swim probes pass through it.
     */
    public boolean isPassThroughSides;
    /**
     * The boulder takes this collider for empty space.
     */
    public boolean ignoresBoulder;
    /**
     * Set by the ignoreEnemy key, the vines terrain and killVFX. It also gives the green debug
     * outline and keeps createPathEdge from making path nodes.
     */
    public boolean ignoresEnemy;
    /**
     * Set by the surf keys, ignorePlayer and killVFX. At runtime, change it through
     * setIgnoresPlayer so that FLAG_IGNORE_PLAYER stays in step.
     */
    public boolean ignoresPlayer;
    public boolean ignoresBullets;
    public boolean ignoresPowerUps;
    public boolean ignoresRisingBullets;
    /**
     * Set for any deathCollider name as well as by the ignoreShadow key.
     */
    public boolean isShadowIgnored;
    public boolean isDontPatrol;
    public boolean forcesChaserHammer;
    public boolean obstructsAirStrikeBomb;
    public boolean obstructsHandGrenade;
    /**
     * These three take their value from whether the keys dontSpawn, allowSlide and dontSlide are
     * present.
     */
    public boolean isDontSpawn;
    public boolean allowsSlide;
    public boolean doesNotSlide;
    /**
     * Use as ground collider
     */
    public boolean isGroundCollider;
    /**
     * When true, createPathEdge builds no path nodes for any edge of this collider.
     */
    public boolean ignoresEdgeSpawn;
    /**
     * Restrict player property
     */
    public boolean restrictsPlayer; // For grill
    /**
     * Velocity of player when on quick sand
     */
    public float quickSandVelocityY;
    /**
     * Grill setting read from playerAutoLeaveOnGround, defaulting to true.
     */
    public boolean autoLeaveOnGround; // For grill
    /**
     * The last displacement applied by moveWithinMap or setPosition. For example, setPosition from
     * (10,20) to (15,18) leaves 5 and -2.
     */
    public float lastDeltaX;
    public float lastDeltaY;
    /**
     * Object this collider follows
     */
    public GameObject parentObject;
    /**
     * Set with FLAG_BOULDER by colliderType boulderCollider. For any other colliderType, it is set
     * when the name contains boulderCollider.
     */
    public boolean isBoulder;
    /**
     * Read from the addImpactVFXasParent key, default false.
     */
    public boolean addsImpactVfxAsParent;
    /**
     * Set when the name contains bossCollider or fishCollider, and only if no earlier name branch
     * of parseProperties matched.
     */
    public boolean isBossOrFish;
    /**
     * Node indices in the polygon map
     */
    public int[] nodeIndices;
    /**
     * Filled by createPathEdge during construction. paint draws every entry.
     */
    public ArrayList edges; //edges of this collision poly will be represented by these element
    /**
     * Nodes placed 30 units apart along each accepted edge. Each node is also added to the
     * PolygonMap pathNodes list.
     */
    public ArrayList pathNodes; //a list of all the path nodes generated from this collision polygon
    /**
     * slideSpeed, climbSpeed and slidingAngle are set together, by the sliding terrain type or by
     * setSlideSpeed.
     */
    public float slideSpeed;
    public float climbSpeed;
    public float slidingAngle;
    public float playerSlidingSpeed;
    public boolean ignoresEnemyBullets;
    /**
     * While null, getPlatformVelocityX and getPlatformVelocityY return 0. deallocate tears it down
     * with this collider.
     */
    public DecorationPolygonMoving movingDecoration;
    /**
     * Set once a moving decoration carries this collider.
     */
    public boolean isMoving;
    /**
     * Whether enemies standing on the moving collider are carried with it.
     */
    public boolean moveEnemy;
    /**
     * Players standing on this collider, carried when its decoration moves.
     */
    public HashSet playersOnTop = new HashSet();
    /**
     * Riders keep to the surface as it moves instead of being lifted off.
     */
    public boolean isSticky;
    public float boulderSpeed;
    /**
     * The last point PolygonMap found inside this collider.
     */
    public float queryX;
    /**
     * Pairs with queryX.
     */
    public float queryY;

    public float reservedFloat;
    public float spareFloat;
    /**
     * Deallocated together with this collider.
     */
    public SnakeCollision snakeCollision;
    /**
     * Scratch points for the edge loops. Any query overwrites them, so a caller must not hold one
     * of them across another call on the same collider.
     */
    public Point edgeStart;
    public Point edgeEnd;
    public Point otherStart;
    public Point otherEnd;
    public Point debugPoint;
    /**
     * Guards deallocate against running while a deallocation is already in progress.
     */
    public boolean isDisposing;
    /**
     * World-space points that setPosition shifts by the same delta as the collider. applyRotation
     * and applyScaleRotation transform each point once and then empty the list. paint draws them
     * as dots.
     */
    public ArrayList attachedPoints;
    /**
     * Created on first use by getIntersectionPoints, which clears and refills this same list on
     * every call. Copy its contents before the next call. paint replaces the list with a new one.
     */
    public ArrayList intersectionList;
    /**
     * When set and debug mode is on, paint writes a warning text over the collider.
     */
    public boolean hasTooManySides;
    /**
     * World point that starts at offset. moveWithinMap and setPosition shift it, and the rotation
     * setters use it as the pivot without changing it.
     */
    public Point origin;
    /**
     * Untransformed copies of the vertices. The rotation and scale setters always rebuild vertices
     * from these, so repeated rotations do not pile up rounding or angle.
     */
    public Point[] originalVertices;
    /**
     * Assigned by assignOwners. activate notifies it first, and owner is tried only when it is
     * null.
     */
    public Switch_v2 switchOwner;
    /**
     * Shared by every instance. clearStatics resets it to null.
     */
    public static ArrayList activePolys;
    /**
     * Set by move for any nonzero displacement. In this class only clearStatics clears it.
     */
    public static boolean isMovePending = false;

    /**
     * Each flag is a distinct power of two, from bit 0 to bit 21, so flags combine with | into
     * collisionFlags and are tested with &. The double from Math.pow is exact for these sizes, so
     * the int cast loses nothing.
     */
    public static final int FLAG_DEATH 				        = (int)Math.pow(2, 0);
    public static final int FLAG_IGNORE_PLAYER_BULLETS 		= (int)Math.pow(2, 1);
    public static final int FLAG_HURT 				        = (int)Math.pow(2, 2);
    public static final int FLAG_POLY				        = (int)Math.pow(2, 3);
    public static final int FLAG_IGNORE_ENEMY 		        = (int)Math.pow(2, 4);
    public static final int FLAG_IGNORE_PLAYER 				= (int)Math.pow(2, 5);
    public static final int FLAG_IGNORE_SHADOW			    = (int)Math.pow(2, 6);
    public static final int FLAG_DONT_PATROL 			    = (int)Math.pow(2, 7);
    public static final int FLAG_IGNORE_ENEMY_SIDE          = (int)Math.pow(2, 8);
    public static final int FLAG_RESERVED_512               = (int)Math.pow(2, 9);
    public static final int FLAG_IGNORE_BULLETS             = (int)Math.pow(2, 10);
    public static final int FLAG_HURT_NO_COLLISION 			= (int)Math.pow(2, 11);
    public static final int FLAG_IGNORE_ENEMY_BULLETS 	    = (int)Math.pow(2, 12);
    public static final int FLAG_KILL_VFX 					= (int)Math.pow(2, 13);
    public static final int FLAG_IGNORE_POWER_UPS           = (int)Math.pow(2, 14);
    public static final int FLAG_IGNORE_RISING_BULLETS      = (int)Math.pow(2, 15);
    public static final int FLAG_GRILL                      = (int)Math.pow(2, 16);
    public static final int FLAG_VINES                      = (int)Math.pow(2, 17);
    public static final int FLAG_QUICK_SAND                 = (int)Math.pow(2, 18);
    public static final int FLAG_RESERVED_524288            = (int)Math.pow(2, 19);
    public static final int FLAG_BOULDER                    = (int)Math.pow(2, 20);
    public static final int FLAG_SURF                       = (int)Math.pow(2, 21);

    /**
     * position is an x,y pair in world space. Each row of polygons is an x,y vertex relative to
     * that position. The four bounds are taken as given, not computed from the vertices.
     */
    public CollisionPoly(String name, float[] position, float[][] polygons, float minX, float maxX, float minY, float maxY, DictionaryKeyValue properties)
    {
        // Takes the next value of the shared counter. moveWithinMap removes the poly from grid
        // cells by this id, so ids must stay distinct.
        id = idCounter++;
        this.name = name;
        this.edgeStart = new Point();
        this.edgeEnd = new Point();
        this.otherStart = new Point();
        this.otherEnd = new Point();
        this.debugPoint = new Point();
        this.isDisposing = false;
        this.attachedPoints = new ArrayList();
        // -999 is the "not given" sentinel that parseProperties compares against.
        wallSlideSpeed = -999;
        // The caller's array is kept by reference, not copied, so writing to it moves the
        // collider.
        this.offset = position;
        this.origin = new Point(offset[0], offset[1]);
        // One vertex per row of polygons. initVertices reads index 0 as x and index 1 as y.
        int polyCount = polygons.length;
        this.vertices = new Point[polyCount];
        this.originalVertices = new Point[polyCount];
        this.properties = properties;
        this.tempList = new ArrayList();
        // Parsing must come before initVertices, because createPathEdge checks ignoresEnemy,
        // isDeath, isHurt and isHurtNoCollision. With null properties all of these stay false, so
        // every qualifying edge gets path nodes. parseColliderType runs after parseProperties, so
        // its -999 priority replaces a priority key.
        if (properties != null)
        {
            parseProperties(properties);
            parseColliderType();
            parseTerrainType();
        }
        // Both lists must exist before initVertices, which fills them through createPathEdge.
        this.edges = new ArrayList();
        this.pathNodes = new ArrayList();
        initVertices(polygons);
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        // Lets other colliders reach this one through the collisionPoly field, as isIntersecting
        // does with its argument.
        collisionPoly = this;
    }

    /**
     * Runs once all colliders exist, linking each one to the entity named by its belongsTo
     * property in PolygonMap.entityMap. Every collider in the list needs non-null properties,
     * because get is called on them without a check.
     */
    public static void assignOwners(ArrayList collisions)
    {
        for (int i = 0; i < collisions.size(); i++)
        {
            CollisionPoly c = (CollisionPoly)collisions.get(i);
            // Used only in the debug print below.
            String id = c.name.toUpperCase();
            String beLongsTo = (String)c.properties.get("belongsTo");
            Entity belong = (Entity)PolygonMap.entityMap.get(beLongsTo);
            Debug.print("Collider: " + id + " belongsTo: " + belong, (short) 1);

            // A decoration overlap collider is removed from the list and processing goes on with
            // the next collider, so later colliders in the list still get their owner.
            if (c.name.contains("decoOverlapPlayerCollider"))
            {
                // For these colliders, belongsTo must name a DecorationPolygon, because the cast
                // has no type check.
                DecorationPolygon decoration = (DecorationPolygon)belong;
                for (int j = 0; j < c.vertices.length; j++)
                {
                    // Rebases the vertices from this collider's offset to the decoration's
                    // position. With offset (100,50), decoration at (120,40) and vertex (10,10),
                    // the result is (-10,20). That is still world point (110,60), now measured
                    // from the decoration.
                    c.vertices[j].x -= decoration.position.x - c.offset[0];
                    c.vertices[j].y -= decoration.position.y - c.offset[1];
                }
                decoration.collisionPoints = c.vertices;
                collisions.remove(c);
                // remove shifts the next collider into slot i, so stepping i back keeps that
                // collider from being skipped.
                i--;
                continue;
            }
            else if (belong != null)
            {
                if (belong instanceof DecorationPolygonMoving)
                {
                    ((DecorationPolygonMoving)belong).setCollisionPoly(c);
                }
                else if (belong.ID == 9992)
                {
                    c.switchOwner = (Switch_v2)belong;
                }
            }
        }
    }

    /**
     * Resets the static state shared by all colliders. Code that reads activePolys afterwards has
     * to handle null.
     */
    public static void clearStatics()
    {
        isMovePending = false;
        activePolys = null;
    }

    /**
     * Links every edge with all other edges and hands the edge list to the path nodes of each edge
     */
    public static void connectEdges(ArrayList edgeList, boolean flag)
    {
        // Links every ordered pair of distinct edges, so n edges make n*(n-1) link calls: 3 edges
        // make 6. Each edge must be a key in PolygonMap.edgePathNodes, as createPathEdge registers
        // it. The gathered nodes then update their intersections against the whole edge list.
        ArrayList nodeLists = new ArrayList();
        for (int i = 0; i < edgeList.size(); i++)
        {
            Edge edge = (Edge)edgeList.get(i);
            for (int j = 0; j < edgeList.size(); j++)
            {
                if (i != j)
                {
                    edge.link((Edge)edgeList.get(j), flag);
                }
            }
            nodeLists.addAll((ArrayList)PolygonMap.getInstance().edgePathNodes.get(edge));
        }
        for (int i = 0; i < nodeLists.count(); i++)
        {
            ((PathFindingNode)nodeLists.get(i)).updateIntersections(edgeList);
        }
    }

    /**
     * Calls _deallocateClass on the owner, snake collision, moving decoration and parent object,
     * and deallocate on each Point it holds, then drops every reference before the superclass
     * runs. Each object is checked for null first, because any of them may never have been
     * created.
     */
    @Override
    public void deallocate()
    {
        if (isDisposing) return;
        isDisposing = true;
        offset = null;
        vertices = null;
        properties = null;
        if (owner != null)
            owner._deallocateClass();
        owner = null;
        if (snakeCollision != null)
            snakeCollision._deallocateClass();
        snakeCollision = null;
        if (movingDecoration != null)
            movingDecoration._deallocateClass();
        movingDecoration = null;
        if (edgeStart != null)
            edgeStart.deallocate();
        edgeStart = null;
        if (edgeEnd != null)
            edgeEnd.deallocate();
        edgeEnd = null;
        if (otherStart != null)
            otherStart.deallocate();
        otherStart = null;
        if (otherEnd != null)
            otherEnd.deallocate();
        otherEnd = null;
        if (debugPoint != null)
            debugPoint.deallocate();
        debugPoint = null;
        originalVertices = null;
        if (origin != null)
            origin.deallocate();
        origin = null;
        if (parentObject != null)
            parentObject._deallocateClass();
        parentObject = null;
        if (attachedPoints != null)
        {
            for (int i = 0; i < attachedPoints.size(); i++)
            {
                if (attachedPoints.get(i) != null)
                    ((Point)attachedPoints.get(i)).deallocate();
            }
            attachedPoints.clear();
        }
        attachedPoints = null;
        if (intersectionList != null)
        {
            for (int i = 0; i < intersectionList.size(); i++)
            {
                if (intersectionList.get(i) != null)
                    ((Point)intersectionList.get(i)).deallocate();
            }
            intersectionList.clear();
        }
        intersectionList = null;
        super.deallocate();
        // The flag is cleared after super.deallocate(), so a later call would dispose again and hit the
        // already-nulled fields.
        isDisposing = false;
    }

    /**
     * A nonzero speed re-reads climbSpeed (default 1) and slidingAngle (default 0) from
     * properties, so properties must still be non-null then. Zero clears all three fields.
     */
    public void setSlideSpeed(float slideSpeed)
    {
        if (slideSpeed != 0)
        {
            this.slideSpeed = slideSpeed;
            climbSpeed = Float.parseFloat(((String)properties.getOrDefault("climbSpeed", "1")));
            slidingAngle = Float.parseFloat(((String)properties.getOrDefault("slidingAngle", "0")));
        }
        else
        {
            this.slideSpeed = slideSpeed;
            this.climbSpeed = 0;
            this.slidingAngle = 0;
        }
    }

    /**
     * Matches terrainType case-insensitively, and only the first matching branch applies. Each
     * value missing from the dictionary takes the default written beside it, such as slideSpeed 6
     * for sliding.
     */
    public final void parseTerrainType()
    {
        String terrainType = (String)properties.getOrDefault("terrainType", "");
        if ("sliding".equalsIgnoreCase(terrainType))
        {
            Debug.log("terrain type sliding");
            slideSpeed = Float.parseFloat(((String)properties.getOrDefault("slideSpeed", "6")));
            climbSpeed = Float.parseFloat(((String)properties.getOrDefault("climbSpeed", "1")));
            slidingAngle = Float.parseFloat(((String)properties.getOrDefault("slidingAngle", "0")));
        }
        else if ("vines".equalsIgnoreCase(terrainType))
        {
            Debug.log("terrain type vines");
            isVines = true;
            autoMove = Boolean.parseBoolean(((String)properties.getOrDefault("autoMove", "false")));
            autoMoveSpeed = Float.parseFloat(((String)properties.getOrDefault("autoMoveSpeed", "-15")));
            // The vines terrain also turns on enemy ignoring, both as a flag bit and as the
            // ignoresEnemy field.
            collisionFlags |= FLAG_VINES;

            collisionFlags |= FLAG_IGNORE_ENEMY;
            ignoresEnemy = true;
        }
        else if ("iceSlip".equalsIgnoreCase(terrainType))
        {
            Debug.log("terrain type Slippery ice");
            isIceSlip = true;
            iceSlipSpeed = Float.parseFloat(((String)properties.getOrDefault("iceSlipSpeed", "0.03")));

        }
        else if ("quickSand".equalsIgnoreCase(terrainType))
        {
            Debug.log("terrain type QuickSand");
            quickSandVelocityY = Float.parseFloat(((String)properties.getOrDefault("velocityY", "2")));
            collisionFlags |= FLAG_QUICK_SAND;
            isQuickSand = true;

        }
        else if ("squashCollider".equalsIgnoreCase(terrainType) || name.toLowerCase().contains("squashCollider".toLowerCase()))
        {
            isSquashCollider = true;
        }

    }


    /**
     * Moves this collision by x and y and queues the move with the polygon map
     *
     * @param x
     * @param y
     */
    public void move(float x, float y)
    {
        // moveWithinMap runs even for a zero displacement, which re-files the poly in the grid.
        // Only a nonzero move is queued with the map and raises the shared isMovePending flag.
        PolygonMap polyMap = PolygonMap.getInstance();
        moveWithinMap(x, y, polyMap);

        if (x != 0 || y != 0)
        {
            isMovePending = true;

            polyMap.addPolyOffset(this, new Point(x, y));
        }
    }

    /**
     * Moves this collision immediately and refreshes it in the polygon map
     *
     * @param x       X distance to move
     * @param y       Y distance to move
     * @param polyMap map holding this collision
     */
    public void moveWithinMap(float x, float y, PolygonMap polyMap)
    {
        // Vertices stay relative to offset, so a move only shifts offset, origin and the bounds by
        // the same delta. Moving (5,-3) turns x bounds 0..100 and y bounds 0..50 into 5..105 and
        // -3..47. The poly is taken out of the cells listed in nodeIndices before the shift and
        // inserted again afterwards.
        for (int i = 0; i < nodeIndices.length; i++)
        {
            polyMap.grid.getCell(nodeIndices[i]).getPolygons().remove(id);
        }

        offset[0] += x;
        offset[1] += y;
        origin.x += x;
        origin.y += y;

        minX += x;
        maxX += x;
        minY += y;
        maxY += y;

        lastDeltaX = x;
        lastDeltaY = y;
        polyMap.grid.insertPoly(this);

    }

    /**
     * Recomputes the world-space bounding box from the vertices
     */
    public void updateBounds()
    {
        // Seeds both extremes from vertex 0. A vertex that lowers the minimum cannot also raise
        // the maximum, because the minimum never exceeds the maximum, so else-if is enough. The
        // local box is then moved into world space by offset, and the poly is re-inserted into the
        // grid when a map exists.
        minX = vertices[0].x;
        maxX = minX;
        minY = vertices[0].y;
        maxY = minY;
        for (int i = 0; i < vertices.length; i++)
        {
            if (minX > vertices[i].x)
                minX = vertices[i].x;
            else if (maxX < vertices[i].x)
                maxX = vertices[i].x;

            if (minY > vertices[i].y)
                minY = vertices[i].y;
            else if (maxY < vertices[i].y)
                maxY = vertices[i].y;
        }
        minX += offset[0];
        maxX += offset[0];
        minY += offset[1];
        maxY += offset[1];
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().grid.insertPoly(this);
    }

    public void setGroundPriority(float priority)
    {
        groundPriority = priority;
    }

    public float getGroundPriority()
    {
        return groundPriority;
    }

    /**
     * Changes nothing when the requested state is already set, and otherwise keeps
     * FLAG_IGNORE_PLAYER in step. Clearing on flags 33 (bits 0 and 5) leaves 1.
     */
    public void setIgnoresPlayer(boolean ignores)
    {
        if (!ignoresPlayer && ignores)
        {
            ignoresPlayer = true;
            collisionFlags |= FLAG_IGNORE_PLAYER;

        }
        else if (ignoresPlayer && !ignores)
        {
            ignoresPlayer = false;
            collisionFlags = (collisionFlags & ~FLAG_IGNORE_PLAYER);
        }
    }


    /**
     * Moves to an absolute world position by taking the delta from the old offset and applying it
     * to origin, the bounds and attachedPoints. From (10,20) to (15,18), the delta is (5,-2).
     * Unlike moveWithinMap, it does not touch the grid.
     */
    public void setPosition(float x, float y)
    {
        float dx = x - offset[0];
        float dy = y - offset[1];
        offset[0] = x;
        offset[1] = y;
        origin.x += dx;
        origin.y += dy;

        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        for (int i = 0; i < attachedPoints.size(); i++)
        {
            Point pitr = ((Point)attachedPoints.get(i));
            pitr.x += dx;
            pitr.y += dy;
        }
        lastDeltaX = dx;
        lastDeltaY = dy;
    }

    /**
     * Rebuilds vertices from originalVertices, then transforms and empties attachedPoints. The
     * bounds are then found with local maxX and maxY, which shadow the fields, and shifted by
     * offset into world space. The grid is not updated here.
     */
    public void applyRotation(float radian)
    {
        Utility.rotatePointsFromOrigin(originalVertices, radian, vertices);
        float cos = Utility.cosDeg(radian);
        float sin = Utility.sinDeg(radian);
        for (int i = 0; i < attachedPoints.size(); i++)
        {
            Point pitr = ((Point)attachedPoints.get(i));
            float x = Utility.affineX(offset[0], offset[1], pitr.x, pitr.y, sin, cos);
            float y = Utility.affineY(offset[0], offset[1], pitr.x, pitr.y, sin, cos);
            pitr.x = x;
            pitr.y = y;
        }
        attachedPoints.clear();
        minX = vertices[0].x;
        float maxX = this.minX;
        minY = vertices[0].y;
        float maxY = this.minY;
        for (int i = 1; i < vertices.length; i++)
        {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        minX += offset[0];
        this.maxX = maxX + offset[0];
        minY += offset[1];
        this.maxY = maxY + offset[1];
    }

    /**
     * Same steps as applyRotation, with scaling included both in the vertex rebuild and in the
     * attached point transform.
     */
    public void applyScaleRotation(float radian, float scaleX, float scaleY)
    {
        Utility.transformPointsFromOrigin(originalVertices, radian, scaleX, scaleY, vertices);
        float cos = Utility.cosDeg(radian);
        float sin = Utility.sinDeg(radian);
        for (int i = 0; i < attachedPoints.size(); i++)
        {
            Point pitr = ((Point)attachedPoints.get(i));
            float x = Utility.offsetXAlt(offset[0], offset[1], pitr.x, pitr.y, sin, cos, scaleX, scaleY);
            float y = Utility.offsetYAlt(offset[0], offset[1], pitr.x, pitr.y, sin, cos, scaleX, scaleY);
            pitr.x = x;
            pitr.y = y;
        }
        attachedPoints.clear();
        minX = vertices[0].x;
        float maxX = this.minX;
        minY = vertices[0].y;
        float maxY = this.minY;
        for (int i = 1; i < vertices.length; i++)
        {
            minX = Math.min(minX, vertices[i].x);
            maxX = Math.max(maxX, vertices[i].x);
            minY = Math.min(minY, vertices[i].y);
            maxY = Math.max(maxY, vertices[i].y);
        }
        minX += offset[0];
        this.maxX = maxX + offset[0];
        minY += offset[1];
        this.maxY = maxY + offset[1];
    }

    /**
     * Places offset by rotating position about origin, then rotates the vertices. origin itself is
     * left unchanged, so it stays the pivot for later calls.
     */
    public void setPositionRotation(Point position, float radian)
    {
        float x = Utility.rotatedOffsetX(position.x, position.y, origin.x, origin.y, radian);
        float y = Utility.rotatedOffsetY(position.x, position.y, origin.x, origin.y, radian);
        offset[0] = x;
        offset[1] = y;
        applyRotation(radian);
    }

    /**
     * Like setPositionRotation, with scale included in both the new offset and the vertex rebuild.
     */
    public void setPositionScaleRotation(Point position, float radian, float scaleX, float scaleY)
    {
        float x = Utility.rotatedPointX(position.x, position.y, origin.x, origin.y, radian, scaleX, scaleY);
        float y = Utility.rotatedPointY(position.x, position.y, origin.x, origin.y, radian, scaleX, scaleY);
        offset[0] = x;
        offset[1] = y;
        applyScaleRotation(radian, scaleX, scaleY);
    }

    /**
     * Iterates through collision properties given the current name, to determine what type of collision it is,
     */
    public final void parseProperties(DictionaryKeyValue properties)
    {
        // Scalar keys are parsed with defaults. A name-based type comes from the first match among
        // deathCollider, polyCollider, hurtNoCollisionCollider, hurtCollider and boss/fish. Most
        // ignore and obstruct keys act on presence alone, so a value of "false" still enables
        // them. Boolean keys go through Boolean.parseBoolean, where anything other than "true" in
        // any case counts as false.
        if (Boolean.parseBoolean((String)properties.getOrDefault("inheritParentScale", "false")))
            inheritsParentScale = true;
        if (Boolean.parseBoolean((String)properties.getOrDefault("hurtBounce", "false")))
            hurtBounce = true;
        bounceMultiplier = Float.parseFloat((String)properties.getOrDefault("bounceMultiplier", "1.2f"));
        speed = Float.parseFloat((String)properties.getOrDefault("speed", "2"));
        ignoresPlayerSquash = Boolean.parseBoolean((String)properties.getOrDefault("ignorePlayerSquash", "false"));

        // A wallSlideSpeed of exactly -999 counts as absent and leaves the preset sentinel in
        // place.
        float slideSpeed = Float.parseFloat((String)properties.getOrDefault("wallSlideSpeed", "-999"));
        if (slideSpeed != -999)
            wallSlideSpeed = slideSpeed;

        if (Utility.containsIgnoreCase(name, "deathCollider"))
        {

            isDeath = true;
            isShadowIgnored = true;


            collisionFlags |= FLAG_DEATH;

            if (Utility.containsIgnoreCase(name, "shock"))
                isShock = true;

        }
        else if (Utility.containsIgnoreCase(name, "polyCollider"))
        {
            isPolyCollider = true;
            collisionFlags |= FLAG_POLY;
        }

        else if (Utility.containsIgnoreCase(name, "hurtNoCollisionCollider"))
        {
            isHurtNoCollision = true;
            collisionFlags |= FLAG_HURT_NO_COLLISION;
            damage = Float.parseFloat(((String)properties.getOrDefault("damage", "1")));


            if (Utility.containsIgnoreCase(name, "shock"))
                isShock = true;

        }


        else if (Utility.containsIgnoreCase(name, "hurtCollider"))
        {

            isHurt = true;
            collisionFlags |= FLAG_HURT;
            damage = Float.parseFloat(((String)properties.getOrDefault("damage", "1")));

            if (Utility.containsIgnoreCase(name, "shock"))
                isShock = true;

        }

        else if (Utility.containsIgnoreCase(name, "bossCollider") || Utility.containsIgnoreCase(name, "fishCollider"))
        {
            isBossOrFish = true;
        }

        addsImpactVfxAsParent = Boolean.parseBoolean((String)properties.getOrDefault("addImpactVFXasParent", "false"));

        if (properties.containsKey("ignoreTopAndSideCollision"))
        {
            ignoresTopAndSide = true;
        }

        if (properties.containsKey("ignoreTopCollision"))
        {
            ignoresTop = true;
        }

        // The two property names are guesses, named like their neighbours.
        isPassThroughSides = properties.containsKey("ignoreSideCollision");
        ignoresBoulder = properties.containsKey("ignoreBoulder");

        if (properties.containsKey("ignoreEnemy"))
        {
            ignoresEnemy = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_ENEMY;
        }

        if (properties.containsKey("ignorePlayerBullets"))
        {
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER_BULLETS;
        }

        if (properties.containsKey("forceChaserHammerCollision"))
        {
            forcesChaserHammer = true;
        }

        if (properties.containsKey("obstructAirStrikeBomb"))
        {
            obstructsAirStrikeBomb = true;
        }

        if (properties.containsKey("obstructPlayerHandGrenade"))
        {
            obstructsHandGrenade = true;
        }

        // Either surf key sets the enemy and bullet ignoring only as bits in collisionFlags. Among
        // the boolean fields, only ignoresPlayer and, for the underwater variant, isSurfUnderwater
        // are set.
        if (Boolean.parseBoolean((String)properties.getOrDefault("surfWaveCollider", "false")))
        {
            ignoresPlayer = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER | FLAG_SURF | FLAG_IGNORE_ENEMY | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS;
        }
        else if (Boolean.parseBoolean((String)properties.getOrDefault("surfUnderwaterCollider", "false")))
        {
            ignoresPlayer = true;
            isSurfUnderwater = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER | FLAG_SURF | FLAG_IGNORE_ENEMY | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS;

        }


        if (properties.containsKey("ignorePlayer"))
        {
            ignoresPlayer = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_PLAYER);
        }
        if (properties.containsKey("ignoreBullets"))
        {
            ignoresBullets = true;

            collisionFlags = (collisionFlags | FLAG_IGNORE_BULLETS);
        }

        if (properties.containsKey("ignorePowerUps"))
        {
            ignoresPowerUps = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_POWER_UPS);
        }

        if (properties.containsKey("ignoreRisingBullets"))
        {
            ignoresRisingBullets = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_RISING_BULLETS);
        }

        if (properties.containsKey("ignoreShadow"))
        {
            isShadowIgnored = true;
            collisionFlags |= FLAG_IGNORE_SHADOW;
        }

        if (properties.containsKey("dontPatrol"))
        {
            isDontPatrol = true;
            collisionFlags |= FLAG_DONT_PATROL;
        }

        if (properties.containsKey("ignoreEnemySide"))
        {
            collisionFlags = (collisionFlags | FLAG_IGNORE_ENEMY_SIDE);
        }

        if (properties.containsKey("priority"))
        {
            setPriority(Float.parseFloat(((String)properties.getOrDefault("priority", "0"))));
        }
        if (properties.containsKey("groundPriority"))
        {
            setGroundPriority(Float.parseFloat(((String)properties.getOrDefault("groundPriority", "0"))));
            hasGroundPriority = true;
        }

        // Unlike most flags here, this one defaults to true when the key is missing.
        this.isGroundCollider = Boolean.parseBoolean((String)properties.getOrDefault("useAsGroundCollider", "true"));

        if (properties.containsKey("skippable"))
        {
            isSkippable = true;
        }

        if (properties.containsKey("playerSlidingSpeed"))
        {
            this.playerSlidingSpeed = Float.parseFloat((String)properties.get("playerSlidingSpeed"));
        }

        if (properties.containsKey("ignoreEnemyBullets"))
        {
            this.ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY_BULLETS;
        }

        // killVFX makes the collider ignore enemies, players, bullets and enemy bullets, in both
        // the fields and the flag bits.
        if (properties.containsKey("killVFX"))
        {

            isKillVfx = true;
            ignoresEnemy = true;
            ignoresPlayer = true;
            ignoresBullets = true;
            ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;

        }

        isDontSpawn = properties.containsKey("dontSpawn");
        this.allowsSlide = properties.containsKey("allowSlide");
        this.doesNotSlide = properties.containsKey("dontSlide");

        // Grill settings default to true when their keys are missing.
        if (Utility.containsIgnoreCase(name.toLowerCase(), ("grill")))
        {
            collisionFlags |= FLAG_GRILL;
            isGrill = true;
            restrictsPlayer = Boolean.parseBoolean((String)properties.getOrDefault("restrictPlayer", "true"));
            autoLeaveOnGround = Boolean.parseBoolean((String)properties.getOrDefault("playerAutoLeaveOnGround", "true"));


        }

    }

    /**
     * Matches colliderType exactly and case-sensitively, unlike the terrain types. It runs after
     * parseProperties, so its -999 priorities replace any priority key, and a
     * hurtNoCollisionCollider type can also set that flag after a name match.
     */
    public final void parseColliderType()
    {
        String colliderType = (String)properties.getOrDefault("colliderType", "");

        switch (colliderType)
        {
            case "secretAreaCollider": //Secret Area
                isSecretArea = true;
                secretAlpha = Float.parseFloat((String)properties.getOrDefault("setAlpha", "0.5"));
                // The owner is looked up while the collider is being built, so the entity must
                // already be in entityMap. Otherwise owner stays null.
                owner = (Entity)PolygonMap.entityMap.get(properties.get("belongsTo"));
                priority = -999;
                break;

            case "switchActivatorCollider":
                isSwitchActivator = true;
                priority = -999;
                break;
            case "boulderCollider":
                isBoulder = true;
                collisionFlags = (collisionFlags | FLAG_BOULDER);
                break;

            case "hurtNoCollisionCollider":
                isHurtNoCollision = true;
                collisionFlags = (collisionFlags | FLAG_HURT_NO_COLLISION);
                damage = Float.parseFloat(((String)properties.getOrDefault("damage", "1")));
                break;
            default:
                if (Utility.containsIgnoreCase(name, "boulderCollider"))
                {
                    isBoulder = true;
                    collisionFlags = (collisionFlags | FLAG_BOULDER);
                }
        }
    }

    /**
     * Prefers the decoration's velocity. When that is zero, it falls back to the position change
     * since oldY, but only when Utility.magnitudeDiff of the two exceeds 1. A null decoration
     * gives 0.
     */
    public float getPlatformVelocityY()
    {
        float velY = 0;
        if (movingDecoration == null)
            return 0f;

        if (movingDecoration.velocity.y != 0)
            velY = movingDecoration.velocity.y;
        else if (Utility.magnitudeDiff(movingDecoration.position.y, movingDecoration.oldY) > 1)
            velY = movingDecoration.position.y - movingDecoration.oldY;
        return velY;
    }

    /**
     * Same choice as getPlatformVelocityY, applied to x.
     */
    public float getPlatformVelocityX()
    {
        float velX = 0;
        if (movingDecoration == null)
            return 0;

        if (movingDecoration.velocity.x != 0)
            velX = movingDecoration.velocity.x;
        else if (Utility.magnitudeDiff(movingDecoration.position.x, movingDecoration.oldX) > 1)
            velX = movingDecoration.position.x - movingDecoration.oldX;
        return velX;
    }

    /**
     * Returns the intersection points of this polygon's edges with the edges of another polygon
     */
    public ArrayList getIntersections(CollisionPoly other)
    {
        // Tests every edge of this polygon against every edge of other, with the modulo closing
        // each polygon from its last vertex back to vertex 0. Hits go into a new list, one entry
        // per crossing edge pair.
        ArrayList list = new ArrayList();
        for (int i = 0; i < vertices.length; )
        {
            Point vertex = vertices[i];
            edgeStart.x = vertex.x + offset[0];
            edgeStart.y = vertex.y + offset[1];
            i++;
            edgeEnd.x = vertices[i % vertices.length].x + offset[0];
            edgeEnd.y = vertices[i % vertices.length].y + offset[1];
            Point[] otherVertices = other.vertices;
            for (int j = 0; j < otherVertices.length; )
            {
                Point otherVertex = otherVertices[j];
                otherStart.x = otherVertex.x + other.offset[0];
                otherStart.y = otherVertex.y + other.offset[1];
                j++;
                otherEnd.x = otherVertices[j % otherVertices.length].x + other.offset[0];
                otherEnd.y = other.offset[1] + otherVertices[j % otherVertices.length].y;
                Point hit = Utility.lineIntersection(edgeStart.x, edgeStart.y, edgeEnd.x, edgeEnd.y, otherStart.x, otherStart.y, otherEnd.x, otherEnd.y);
                if (hit != null)
                {
                    list.add(hit);
                }
            }
        }
        return list;
    }

    /**
     * Returns the intersections of the segment with this polygon's edges, with the angle of each hit edge
     */
    public ArrayList getIntersectionInfos(Point p1, Point p2)
    {
        // Each hit carries the angle of the crossed edge, found from its slope before
        // normalizeAngleDouble. An edge from (0,0) to (10,10) has slope 1 and gives 45, while
        // (0,0) to (10,-10) gives -45.
        ArrayList list = new ArrayList();
        for (int i = 0; i < vertices.length; )
        {
            Point vertex = vertices[i];
            edgeStart.x = vertex.x + offset[0];
            edgeStart.y = vertex.y + offset[1];
            i++;
            edgeEnd.x = vertices[i % vertices.length].x + offset[0];
            edgeEnd.y = vertices[i % vertices.length].y + offset[1];
            Point hit = Utility.lineIntersectionPoints(edgeStart, edgeEnd, p1, p2);
            if (hit != null)
            {
                float incline = (edgeEnd.y - edgeStart.y) / (edgeEnd.x - edgeStart.x);
                float angle = Utility.normalizeAngleDouble(incline >= 0 ? Utility.atanDeg(Math.abs(incline)) : -Utility.atanDeg(Math.abs(incline)));
                list.add(new IntersectionInfo(hit, angle));
            }
        }
        return list;
    }

    /**
     * returns true if a point is inside this polygon
     *
     * @param x
     * @param y
     * @return
     */
    public boolean containsPoint(float x, float y)
    {
        // A polygon narrower or shorter than 20 units never contains a point, whatever its shape.
        // The strict bounding-box test comes before the full point-in-polygon test.
        if (getWidth() < 20 || getHeight() < 20)
        {
            return false;
        }
        if (x > minX && x < maxX && y > minY && y < maxY)
        {
            Point[] polygon = vertices;

            return Utility.pointInPolygon(x, y, polygon, offset[0], offset[1]);
        }
        return false;
    }

    /**
     * Bounding boxes only, with strict inequalities, so boxes that merely touch do not overlap:
     * maxX 100 against minX 100 gives false.
     */
    public final boolean overlapsPoly(CollisionPoly polyCollider)
    {
        return minX < polyCollider.maxX && maxX > polyCollider.minX && minY < polyCollider.maxY && maxY > polyCollider.minY;
    }

    /**
     * Edge endpoints are fresh Points, not the scratch fields, because isIntersectingSegment
     * passes edgeStart and edgeEnd in as p1 and p2. Writing the scratch fields here would
     * overwrite the segment under test.
     */
    public boolean intersectsSegment(Point p1, Point p2)
    {
        for (int i = 0; i < vertices.length; )
        {
            Point e1 = vertices[i];
            Point[] vs = vertices;
            float[] offset = this.offset;
            e1 = new Point(e1.x + offset[0], e1.y + offset[1]);
            i++;
            Point e2 = new Point(vs[i % vs.length].x + offset[0], vs[i % vs.length].y + offset[1]);
            if (Utility.segmentsIntersect(p1, p2, e1, e2))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * top is the smaller y, matching getTop returning minY.
     */
    public boolean overlapsRect(Rect r)
    {
        return minX < r.right && maxX > r.left && minY < r.bottom && maxY > r.top;
    }

    /**
     * Notifies the owning switch, or applies the secret area alpha to the owner
     */
    public void activate()
    {
        if (switchOwner != null)
        {
            switchOwner.onExternalEvent(608, null);
        }
        else if (owner != null)
        {
            owner.tintColor.a = secretAlpha;
        }
    }

    /**
     * Draws the collider at the position mapped by the record player
     */
    public void drawRecorded(PolygonSpriteBatch batch, RIRecordPlayer player, Point offset)
    {
        // The collider's world offset is mapped to the recording's screen space before drawing.
        // The outline colour comes from the first matching flag, in the same order that paint
        // uses.
        float x = player.toScreenX(this.offset[0]);
        float y = player.toScreenY(this.offset[1]);
        if (ignoresEnemy)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 0, 255, 0, 255, -offset.x + x, -offset.y + y, true);
        else if (ignoresPlayer)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 0, 0, 255, 255, -offset.x + x, -offset.y + y, true);
        else if (isDeath)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 0, 0, 0, 255, -offset.x + x, -offset.y + y, true);
        else if (ignoresBullets)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 0, 100, 100, 255, -offset.x + x, -offset.y + y, true);
        else if (isHurt)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 250, 24, 150, 255, -offset.x + x, -offset.y + y, true);
        else if (isHurtNoCollision)
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 250, 70, 160, 255, -offset.x + x, -offset.y + y, true);
        else
            Bitmap.drawPointsOutline(batch, vertices, 4, vertices.length, 255, 0, 0, 255, -offset.x + x, -offset.y + y, true);
        Bitmap.drawDotOffset(batch, origin.x, origin.y, offset);
    }

    public float getPriority()
    {
        return priority;
    }

    /**
     * Where colliders overlap, the one with the highest Z, its priority, is taken.
     */
    public float getZ()
    {
        return getPriority();
    }

    public boolean contains(float x, float y)
    {
        return containsPoint(x, y);
    }

    public void setPriority(float priority)
    {
        this.priority = priority;
    }

    /**
     * Check if the vertex list is clockwise order - uses shoelace formula
     *
     * @param vertices
     * @return
     */
    public boolean isClockwise(Point[] vertices)
    {
        // Sums (x2-x1)*(y2+y1) over all edges, closing back to vertex 0. For
        // (0,0),(1,0),(1,1),(0,1), only the edge from (1,1) to (0,1) adds anything, -2, so the
        // result is true. With y growing downward, as getTop implies, that order is clockwise.
        double sum = 0.0;
        for (int i = 0; i < vertices.length; i++)
        {
            Point v1 = vertices[i];
            Point v2 = vertices[(i + 1) % vertices.length];
            sum += (v2.x - v1.x) * (v2.y + v1.y);
        }
        return sum < 0;
    }

    /**
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return True if this Collision intersects the segment
     */
    @Override
    public boolean isIntersectingSegment(float x1, float y1, float x2, float y2)
    {
        // The cheap bounding-box test runs first. The segment ends are stored in the scratch
        // points only to be passed to intersectsSegment.
        if (lineIntersectsBounds(x1, y1, x2, y2))
        {
            edgeStart.set(x1, y1);
            edgeEnd.set(x2, y2);
            return intersectsSegment(edgeStart, edgeEnd);
        }
        return false;
    }

    /**
     * First rejects segments whose two ends both lie beyond the same side of the box. It then
     * checks where the line through the points crosses the left and right x and the top and bottom
     * y. For a box 0..10 by 0..10, the segment (-5,5)-(15,5) has slope 0 and crosses the left side
     * at y 5, so the result is true.
     */
    public boolean lineIntersectsBounds(float x1, float y1, float x2, float y2)
    {
        float minYY = this.minY;
        float maxYY = this.maxY;
        float minXX = this.minX;
        float maxXX = this.maxX;

        if (x1 <= minXX && x2 <= minXX)
            return false;
        if (y1 <= minYY && y2 <= minYY)
            return false;
        if (x1 >= maxXX && x2 >= maxXX)
            return false;
        if (y1 >= maxYY && y2 >= maxYY)
            return false;

        float m = (y2 - y1) / (x2 - x1);
        if (m > 0)
        {
            float yAtLeft = y1 + (minXX - x1) * m;
            if (yAtLeft > minYY && yAtLeft < maxYY)
                return true;
            else
            {
                yAtLeft = y1 + (maxXX - x1) * m;
                if (yAtLeft > minYY && yAtLeft < maxYY)
                    return true;
                else
                {
                    float xAtBottom = x1 + (minYY - y1) / m;
                    if (xAtBottom > minXX && xAtBottom < maxXX)
                        return true;
                    else
                    {
                        return x1 + (maxYY - y1) / m > minXX && x1 + (maxYY - y1) / m < maxXX;
                    }
                }
            }
        }
        else
        {
            float yAtLeft = y1 + (minXX - x1) * m;
            if (yAtLeft > minYY && yAtLeft < maxYY)
                return true;
            else
            {
                yAtLeft = y1 + (maxXX - x1) * m;
                if (yAtLeft > minYY && yAtLeft < maxYY)
                    return true;
                else
                {
                    float xAtBottom = x1 + (maxYY - y1) / m;
                    if (xAtBottom > minXX && xAtBottom < maxXX)
                        return true;
                    else
                    {
                        return x1 + (minYY - y1) / m > minXX && x1 + (minYY - y1) / m < maxXX;
                    }
                }
            }
        }
    }

    /**
     * @param x X position in worldspace
     * @param y Y position in worldspace
     * @return
     */
    @Override
    public boolean isInside(float x, float y)
    {
        // Goes through containsPoint, so the 20-unit minimum size applies here too.
        return containsPoint(x, y);
    }

    /**
     * Generates a list of points where the given segment intersects the edges of this polygon.
     *
     * @return
     */
    @Override
    public ArrayList getIntersectionPoints(Point movement0, Point movement1)
    {
        // The returned list is the shared intersectionList field, refilled on each call. Hits come
        // in vertex order.
        if (intersectionList == null)
        {
            intersectionList = new ArrayList();
        }
        intersectionList.clear();
        for (int i = 0; i < vertices.length; )
        {
            Point p1 = vertices[i];
            Point[] vs = vertices;
            float[] offset = this.offset;
            edgeStart.x = p1.x + offset[0];
            edgeStart.y = p1.y + offset[1];
            i++;
            edgeEnd.x = vs[i % vs.length].x + offset[0];
            edgeEnd.y = vs[i % vs.length].y + offset[1];
            Point hit = Utility.lineIntersectionPoints(edgeStart, edgeEnd, movement0, movement1);

            if (hit != null)
            {
                intersectionList.add(hit);
                float incline = (edgeEnd.y - edgeStart.y)/(edgeEnd.x - edgeStart.x);
                float angleTan = (incline >= 0) ? Utility.atanDeg(Math.abs(incline)) : -Utility.atanDeg(Math.abs(incline));
                float slidingAngle = Utility.normalizeAngleDouble(angleTan);
            }
        }

        return intersectionList;
    }

    @Override
    public boolean findLineIntersection(Point p1, Point p2, Point lastStart, Point lastEnd, Point intersection)
    {
        // Returns the first edge hit in vertex order, not the one nearest p1. The hit and that
        // edge's world endpoints are copied into the caller's points.
        for (int i = 0; i < vertices.length; )
        {
            Point pitr = vertices[i];
            Point[] pvs = vertices;
            float os[] = offset;
            edgeStart.x = pitr.x + os[0];
            edgeStart.y = pitr.y + os[1];
            i++;
            edgeEnd.x = pvs[i % pvs.length].x + os[0];
            edgeEnd.y = pvs[i % pvs.length].y + os[1];
            Point hit = Utility.lineIntersectionPoints(edgeStart, edgeEnd, p1, p2);
            if (hit != null)
            {
                intersection.copyFrom(hit);
                lastStart.copyFrom(edgeStart);
                lastEnd.copyFrom(edgeEnd);
                return true;
            }

        }

        return false;
    }

    @Override
    public float getLeft()
    {
        return minX;
    }

    @Override
    public float getRight()
    {
        return maxX;
    }

    @Override
    public float getTop()
    {
        return minY;
    }

    @Override
    public float getBottom()
    {
        return maxY;
    }

    @Override
    public float getWidth()
    {
        return (maxX - minX);
    }

    @Override
    public float getHeight()
    {
        return (maxY - minY);
    }

    /**
     * Returns pairs of x intersection and edge angle where the edges cross the horizontal line y, at most 8 pairs
     */
    public float[] getHorizontalIntersections(float y)
    {
        // 16 slots hold up to 8 pairs of x and edge angle. Unused slots keep Float.MAX_VALUE as an
        // end marker. The strict comparisons leave out horizontal edges and endpoints lying
        // exactly on y. With offset (0,0), the edge (0,0)-(10,10) at y 5 gives x 5 and angle 45.
        // For a vertical edge the slope is infinite, so the x term becomes 0, x is the edge's x,
        // and the angle recorded is 90.
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 16; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.y + offset[1] < y && vvs.y + offset[1] > y || vitr.y + offset[1] > y && vvs.y + offset[1] < y)
            {
                float incline = (vvs.y - vitr.y) / (vvs.x - vitr.x);
                float x = (y - vitr.y - offset[1]) / incline + vitr.x + offset[0];
                intersectList[index++] = x;
                if (Float.isInfinite(incline)) intersectList[index++] = 90;
                else intersectList[index++] = Utility.atanDeg(Math.abs(incline)) * Math.signum(incline);
            }
        }
        if (index == 16)
        {
            Debug.print(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }

        return intersectList;
    }

    /**
     * Returns pairs of y intersection and edge angle where the edges cross the vertical line x, at most 8 pairs
     */
    public float[] getVerticalIntersections(float x)
    {
        // Same layout as getHorizontalIntersections. The non-strict comparisons count edges that
        // start or end exactly on x, so a vertex on the line can be reported by both edges that
        // meet there. The edge (0,0)-(10,20) at x 5 gives y 10, with an angle equal to atan 2.
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 16; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.x + offset[0] <= x && vvs.x + offset[0] >= x || vitr.x + offset[0] >= x && vvs.x + offset[0] <= x)
            {
                float incline = (vvs.y - vitr.y) / (vvs.x - vitr.x);
                float y = (x - vitr.x - offset[0]) * incline + vitr.y + offset[1];
                intersectList[index++] = y;
                if (Float.isInfinite(incline)) intersectList[index++] = 90;
                else intersectList[index++] = incline >= 0 ? Utility.atanDeg(Math.abs(incline)) : -Utility.atanDeg(Math.abs(incline));
            }
        }
        if (index == 16)
        {
            Debug.print(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }

        return intersectList;
    }

    /**
     * Y is not used. The result is the same as getYIntersections(X).
     */
    public float[] getIntersectionsAt(float X, float Y)
    {
        return getYIntersections(X);
    }

    /**
     * Returns the x coordinates where the polygon edges cross the horizontal line y
     *
     * @param y
     * @return list of x intersections, at most 8
     */
    @Override
    public float[] getXIntersections(float y)
    {


        // Up to 8 world x values, with Float.MAX_VALUE in unused slots. Edges crossed only at an
        // endpoint, and horizontal edges, are skipped.
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 8; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.y + offset[1] < y && vvs.y + offset[1] > y || vitr.y + offset[1] > y && vvs.y + offset[1] < y)
            {
                float xSlant = vvs.x - vitr.x;
                float ySlant = vvs.y - vitr.y;
                float ix = vitr.x + (y - vitr.y - offset[1]) / (ySlant / xSlant) + offset[0];
                intersectList[index++] = ix;
            }
        }
        if (index == 8)
        {
            Debug.print(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
        }

        return intersectList;
    }

    /**
     * Returns the y coordinates where the polygon edges cross the vertical line x
     *
     * @param x
     * @return list of y intersections, at most 8
     */
    @Override
    public float[] getYIntersections(float x)
    {
        // Up to 8 world y values, with Float.MAX_VALUE in unused slots. With offset (100,0), the
        // edge (0,10)-(20,30) at x 110 has slope 1 and gives 10 + (110 - 100) = 20.
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 8; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.x + offset[0] < x && vvs.x + offset[0] > x || vitr.x + offset[0] > x && vvs.x + offset[0] < x)
            {
                float xSlant = vvs.x - vitr.x;
                float ySlant = vvs.y - vitr.y;
                float iy = vitr.y + (ySlant / xSlant) * (x - vitr.x - offset[0]) + offset[1];
                intersectList[index++] = iy;
            }
        }
        if (index == 8)
        {
            Debug.print(name + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }

        return intersectList;
    }

    /**
     * Keeps an edge only when its angle lies in 0..20 for a clockwise polygon, or in 160..200 for
     * a counter-clockwise one. It must also be wider than 100 and not belong to an enemy-ignoring,
     * death or hurt collider. Nodes start at the leftmost control point and are spaced 30 apart,
     * numbering gap/30+1 with integer division: a gap of 95 gives 4 nodes. The edge goes into
     * PolygonMap's edgePathNodes and auxiliaryPolys and into edges.
     */
    public final void createPathEdge(Point p1, Point p2, boolean isClockWise)
    {
        Point result = Utility.unitVector(p1, p2);
        float angle = Utility.normalizeAngleDouble(Utility.atan2Deg(result.x, result.y));
        if (angle >= 0 && angle <= 20 && isClockWise || !isClockWise && angle >= 160 && angle < 200)
        {
            Edge edge = new Edge(offset, p1, p2, angle, this);
            if (edge.getWidth() > 100 && !ignoresEdgeSpawn && !ignoresEnemy && !isDeath && !isHurtNoCollision && !isHurt)//ignores enemies also becomes true when it is killvfx
            {
                Point starting = edge.controlA.x < edge.controlB.x ? edge.controlA : edge.controlB;
                int noOfNode = edge.getControlGap() / 30;
                ArrayList nodeList = new ArrayList();
                for (int i = 0; i < noOfNode + 1; i++)
                {
                    PathFindingNode node = new PathFindingNode((starting.x + (i * 30)), edge.controlA.y, edge);
                    pathNodes.add(node);
                    nodeList.add(node);
                    PolygonMap.getInstance().pathNodes.add(node);
                }
                PathFindingNode start = ((PathFindingNode)nodeList.get(0));
                PathFindingNode des = ((PathFindingNode)nodeList.get(noOfNode));
                edge.setNodes(start, des);
                PolygonMap.getInstance().edgePathNodes.put(edge, nodeList);
                // Orders the end nodes so the left one comes first.
                if (start.position.x > des.position.x)
                    edge.setNodes(des, start);
                else edge.setNodes(start, des);
                PolygonMap.getInstance().auxiliaryPolys.add(edge);
                edges.add(edge);
            }
        }
    }

    /**
     * Vertices and originalVertices get separate Point objects, so transforming the vertices
     * leaves the originals intact. The winding is found once, and an edge is offered for each
     * consecutive pair and then for the closing pair from last to first. At least one vertex is
     * required.
     */
    public final void initVertices(float[][] polygon)
    {
        for (int i = 0; i < vertices.length; i++)
        {
            vertices[i] = new Point(polygon[i][0], polygon[i][1]);
            originalVertices[i] = new Point(polygon[i][0], polygon[i][1]);
        }
        // Check if clockwise
        boolean isClockWise = isClockwise(vertices);
        // Format into starting position relative to position
        for (int i = 0; i < vertices.length - 1; i++)
        {
            Point v1 = vertices[i];
            Point v2 = vertices[(i + 1)];
            createPathEdge(v1, v2, isClockWise);
        }

        Point v1 = vertices[vertices.length - 1];
        Point v2 = vertices[0];

        createPathEdge(v1, v2, isClockWise);
    }

    @Override
    public boolean isIntersecting(Collision collision)
    {
        // Handles the kinds of collision in this order: spine bounding boxes, another polygon, an
        // axis-aligned box, then a spine box, which is handed back to that collision.
        CollisionSpine spine = collision.spineCollision;
        if (spine != null)
        {
            // hitNames is cleared here, but hitAttachments is not. When collectHits is set, every
            // crossing edge pair and every box vertex found inside adds the box name again, so
            // names can repeat.
            spine.hitNames.clear();
            Array boxes = spine.bounds.getPolygons();
            int len = vertices.length;
            for (int i = 0; i < boxes.size; i++)
            {
                FloatArray box = (FloatArray)boxes.get(i);
                String boxName = spine.bounds.getBoundingBoxes().get(i).getName();
                for (int j = 0; j < len; )
                {
                    Point vertex = vertices[j];
                    edgeStart.x = vertex.x + offset[0];
                    edgeStart.y = vertex.y + offset[1];
                    j++;
                    Point next = vertices[j % len];
                    edgeEnd.x = next.x + offset[0];
                    edgeEnd.y = next.y + offset[1];
                    // Box polygons are flat x,y arrays. The modulo closes each box from its last
                    // point back to the first.
                    for (int k = 0; k < box.size; k += 2)
                    {
                        otherStart.x = box.get(k);
                        otherStart.y = box.get(k + 1);
                        otherEnd.x = box.get((k + 2) % box.size);
                        otherEnd.y = box.get((k + 3) % box.size);
                        if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd))
                        {
                            if (!spine.collectHits)
                            {
                                return true;
                            }
                            spine.hitNames.add(boxName);
                            spine.hitAttachments.add(boxName);
                        }
                    }
                }
            }
            for (int i = 0; i < boxes.size; i++)
            {
                FloatArray box = (FloatArray)boxes.get(i);
                String boxName = spine.bounds.getBoundingBoxes().get(i).getName();
                for (int j = 0; j < box.size; j += 2)
                {
                    if (isInside(box.get(j), box.get(j + 1)))
                    {
                        if (!spine.collectHits)
                        {
                            return true;
                        }
                        spine.hitNames.add(boxName);
                        spine.hitAttachments.add(boxName);
                    }
                }
            }
            return spine.hitNames.size() > 0;
        }
        CollisionPoly other = collision.collisionPoly;
        if (other != null)
        {
            // A cheap bounding-box rejection runs before the edge-by-edge tests.
            if (!overlapsPoly(other))
            {
                return false;
            }
            int len = vertices.length;
            Point[] otherVertices = other.vertices;
            for (int i = 0; i < len; )
            {
                Point vertex = vertices[i];
                edgeStart.x = vertex.x + offset[0];
                edgeStart.y = vertex.y + offset[1];
                i++;
                Point next = vertices[i % len];
                edgeEnd.x = next.x + offset[0];
                edgeEnd.y = next.y + offset[1];
                for (int j = 0; j < otherVertices.length; )
                {
                    Point otherVertex = otherVertices[j];
                    otherStart.x = otherVertex.x + other.offset[0];
                    otherStart.y = otherVertex.y + other.offset[1];
                    j++;
                    otherEnd.x = otherVertices[j % otherVertices.length].x + other.offset[0];
                    otherEnd.y = otherVertices[j % otherVertices.length].y + other.offset[1];
                    if (Utility.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd))
                    {
                        return true;
                    }
                }
            }
            // A polygon fully inside the other crosses no edges: a vertex of either one, in world
            // space, lies inside the other.
            for (int j = 0; j < otherVertices.length; j++)
            {
                Point point = otherVertices[j];
                if (isInside(point.x + other.offset[0], point.y + other.offset[1]))
                {
                    return true;
                }
            }
            for (int j = 0; j < len; j++)
            {
                Point point = vertices[j];
                if (other.isInside(point.x + offset[0], point.y + offset[1]))
                {
                    return true;
                }
            }
            return false;
        }
        CollisionAABB box = collision.aabb;
        if (box != null)
        {
            // Box overlap here uses inclusive comparisons, unlike the strict overlapsPoly.
            int left = box.left;
            if (left <= maxX && box.right >= minX)
            {
                int top = box.top;
                if (top <= maxY && box.bottom >= minY)
                {
                    // The scratch points hold the box corners in order: top-left, top-right,
                    // bottom-right, bottom-left. isIntersectingSegment rewrites only edgeStart and
                    // edgeEnd, and reads its arguments before doing so, so the corners stored in
                    // otherStart and otherEnd survive for the later sides.
                    edgeStart.set(left, top);
                    edgeEnd.set(box.right, box.top);
                    otherStart.set(box.right, box.bottom);
                    otherEnd.set(box.left, box.bottom);
                    if (isIntersectingSegment(edgeStart.x, edgeStart.y, edgeEnd.x, edgeEnd.y))
                    {
                        return true;
                    }
                    if (isIntersectingSegment(edgeEnd.x, edgeEnd.y, otherStart.x, otherStart.y))
                    {
                        return true;
                    }
                    if (isIntersectingSegment(otherStart.x, otherStart.y, otherEnd.x, otherEnd.y))
                    {
                        return true;
                    }
                    if (isIntersectingSegment(otherEnd.x, otherEnd.y, left, top))
                    {
                        return true;
                    }
                    // A box with no side crossing an edge overlaps only if it lies inside the
                    // polygon, which the corner tests catch.
                    if (isInside(box.left, box.bottom))
                    {
                        return true;
                    }
                    if (isInside(box.left, box.top))
                    {
                        return true;
                    }
                    if (isInside(box.right, box.bottom))
                    {
                        return true;
                    }
                    return isInside(box.right, box.top);
                }
            }
            return false;
        }
        if (collision.collisionSpineAABB != null)
        {
            // Roles are reversed: the spine box collision tests itself against this polygon.
            return collision.isIntersecting(this);
        }
        return false;
    }

    /**
     * @param g
     * @param offset The x and y offset to draw, relative to world game space
     */
    @Override
    public void paint(PolygonSpriteBatch g, Point offset)
    {
        if (Debug.showCollisionBounds)
        {
            // Outline thickness follows the camera width. 1280 gives 2, 1920 gives 3 and 640 gives
            // 1, after the int cast.
            int size = (int)(CameraController.getWidth() / 1280f * 2f);

            if (ignoresEnemy)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 0, 255, 0, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            else if (ignoresPlayer)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 0, 0, 255, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);

            else if (isDeath)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 0, 0, 0, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            else if (ignoresBullets)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 0, 100, 100, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            else if (isHurt)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 250, 24, 150, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            else if (isHurtNoCollision)
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 250, 70, 160, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            else
                Bitmap.drawPointsOutline(g, vertices, size, vertices.length, 255, 0, 0, 255, -offset.x + this.offset[0], -offset.y + this.offset[1], true);
            Bitmap.drawDotOffset(g, origin.x, origin.y, offset);

        }

        if (Debug.debugMode && hasTooManySides)
        {
            Bitmap.drawStringColored(g, "This Collider has too many sides", this.offset[0] - offset.x, this.offset[1] - offset.y + 30, 255, 0, 0, 255);
        }

        // Attached points, edges and the width and height label are drawn even when collision
        // bounds are hidden.
        for (int i = 0; i < attachedPoints.size(); i++)
        {
            Point pitr = ((Point)attachedPoints.get(i));
            Bitmap.drawDot(g, pitr.x - offset.x, pitr.y - offset.y);
        }

        for (int i = 0; i < edges.size(); i++)
        {
            ((Edge)edges.get(i)).draw(g, offset);
        }
        intersectionList = new ArrayList();
        Bitmap.drawString(g, "w: " + getWidth() + ", h: " + getHeight(), this.offset[0] - offset.x, this.offset[1] - offset.y);
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public void update()
    {
        // setPosition runs first so that origin and attachedPoints follow the parent. The rotation
        // setter then recomputes offset around the moved origin and rebuilds the vertices from
        // originalVertices.
        if (parentObject != null)
        {
            setPosition(parentObject.position.x, parentObject.position.y);

            if (inheritsParentScale)
                setPositionScaleRotation(parentObject.position, parentObject.rotation,parentObject.getScaleX(), parentObject.getScaleY());
            else
                setPositionRotation(parentObject.position, parentObject.rotation);
        }
    }


}
