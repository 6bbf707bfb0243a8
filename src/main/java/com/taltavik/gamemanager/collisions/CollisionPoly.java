package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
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
    public boolean isSquashCollider;
    public boolean isQuickSand;
    public boolean ignoresPlayerSquash;
    public boolean isShock;
    public boolean isSwitchActivator;
    public boolean isVines;
    public boolean autoMove;
    public float autoMoveSpeed;
    public boolean isSkippable;
    public boolean inheritsParentScale;
    public boolean hurtBounce;
    public float bounceMultiplier;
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
    public float groundPriority;
    public boolean ignoresTopAndSide;
    public boolean ignoresTop;
    public boolean ignoresEnemy;
    public boolean ignoresPlayer;
    public boolean ignoresBullets;
    public boolean ignoresPowerUps;
    public boolean ignoresRisingBullets;
    public boolean isShadowIgnored;
    public boolean isDontPatrol;
    public boolean forcesChaserHammer;
    public boolean obstructsAirStrikeBomb;
    public boolean obstructsHandGrenade;
    public boolean isDontSpawn;
    public boolean allowsSlide;
    public boolean doesNotSlide;
    /**
     * Use as ground collider
     */
    public boolean isGroundCollider;
    public boolean ignoresEdgeSpawn;
    /**
     * Restrict player property
     */
    public boolean restrictsPlayer; // For grill
    /**
     * Velocity of player when on quick sand
     */
    public float quickSandVelocityY;
    public boolean autoLeaveOnGround; // For grill
    public float lastDeltaX;
    public float lastDeltaY;
    /**
     * Object this collider follows
     */
    public GameObject parentObject;
    public boolean isBoulder;
    public boolean addsImpactVfxAsParent;
    public boolean isBossOrFish;
    /**
     * Node indices in the polygon map
     */
    public int[] nodeIndices;
    public ArrayList edges; //edges of this collision poly will be represented by these element
    public ArrayList pathNodes; //a list of all the path nodes generated from this collision polygon
    public float slideSpeed;
    public float climbSpeed;
    public float slidingAngle;
    public float playerSlidingSpeed;
    public boolean ignoresEnemyBullets;
    public DecorationPolygonMoving movingDecoration;

    public float reservedFloat;
    public float spareFloat;
    public SnakeCollision snakeCollision;
    public Point edgeStart;
    public Point edgeEnd;
    public Point otherStart;
    public Point otherEnd;
    public Point debugPoint;
    public boolean isDisposing;
    public ArrayList attachedPoints;
    public ArrayList intersectionList;
    public boolean hasTooManySides;
    public Point origin;
    public Point[] originalVertices;
    public Switch_v2 switchOwner;
    public static ArrayList activePolys;
    public static boolean isMovePending = false;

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

    public CollisionPoly(String name, float[] position, float[][] polygons, float minX, float maxX, float minY, float maxY, DictionaryKeyValue properties)
    {
        a = k++;
        this.h = name;
        this.edgeStart = new Point();
        this.edgeEnd = new Point();
        this.otherStart = new Point();
        this.otherEnd = new Point();
        this.debugPoint = new Point();
        this.isDisposing = false;
        this.attachedPoints = new ArrayList();
        // -999 marks an unset wall slide speed; parseProperties overwrites it only when a
        // different value is given.
        wallSlideSpeed = -999;
        // The position array is kept, not copied, so later writes to offset are seen by whoever
        // passed it in.
        this.offset = position;
        this.origin = new Point(offset[0], offset[1]);
        int polyCount = polygons.length;
        this.vertices = new Point[polyCount];
        this.originalVertices = new Point[polyCount];
        this.properties = properties;
        this.tempList = new ArrayList();
        // Without properties, no flags are parsed and all type fields keep their defaults.
        // parseTerrainType and parseColliderType read properties directly, so they must only run
        // when it is present.
        if (properties != null)
        {
            parseProperties(properties);
            parseColliderType();
            parseTerrainType();
        }
        this.edges = new ArrayList();
        this.pathNodes = new ArrayList();
        // Runs after property parsing because createPathEdge checks ignoresEnemy, isDeath, isHurt
        // and the other flags set by it.
        initVertices(polygons);
        // The bounds are taken as given rather than computed from the vertices; callers must pass
        // world-space values that include the offset.
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        g = this;
    }

    public static void assignOwners(ArrayList collisions)
    {
        for (int i = 0; i < collisions.r(); i++)
        {
            CollisionPoly c = (CollisionPoly)collisions.d(i);
            String id = c.h.toUpperCase();
            // Every collider here must have properties; a null properties throws. A missing
            // belongsTo gives a null owner and the collider is skipped.
            String beLongsTo = (String)c.properties.d("belongsTo");
            Entity belong = (Entity)PolygonMap.j0.d(beLongsTo);
            Debug.v("Collider: " + id + " belongsTo: " + belong, (short) 1);

            // Processing stops after the first decoration overlap collider. It is removed from the
            // list and the method returns, so later colliders in the list get no owner.
            if (c.h.contains("decoOverlapPlayerCollider"))
            {
                DecorationPolygon decoration = (DecorationPolygon)belong;
                for (int j = 0; j < c.vertices.length; j++)
                {
                    // Rebases the vertices from this collider's offset onto the decoration's
                    // position, so the decoration can use them directly in its own frame.
                    c.vertices[j].a -= decoration.position.a - c.offset[0];
                    c.vertices[j].b -= decoration.position.b - c.offset[1];
                }
                decoration.l = c.vertices;
                collisions.l(c);
                return;
            }
            else if (belong != null)
            {
                if (belong instanceof DecorationPolygonMoving)
                {
                    ((DecorationPolygonMoving)belong).A0(c);
                }
                else if (belong.ID == 9992)
                {
                    c.switchOwner = (Switch_v2)belong;
                }
            }
        }
    }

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
        ArrayList nodeLists = new ArrayList();
        // Every pair of edges is linked in both directions, which is quadratic in the number of
        // edges.
        for (int i = 0; i < edgeList.r(); i++)
        {
            Edge edge = (Edge)edgeList.d(i);
            for (int j = 0; j < edgeList.r(); j++)
            {
                if (i != j)
                {
                    edge.a((Edge)edgeList.d(j), flag);
                }
            }
            nodeLists.a((ArrayList)PolygonMap.a0().a.d(edge));
        }
        // Each path node gets the full edge list so it can reach every connected edge.
        for (int i = 0; i < nodeLists.i(); i++)
        {
            ((PathFindingNode)nodeLists.d(i)).i(edgeList);
        }
    }

    @Override
    public void a()
    {
        // Guards against re-entry while owned objects are deallocated, since they may call back
        // into this collider.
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
            edgeStart.a();
        edgeStart = null;
        if (edgeEnd != null)
            edgeEnd.a();
        edgeEnd = null;
        if (otherStart != null)
            otherStart.a();
        otherStart = null;
        if (otherEnd != null)
            otherEnd.a();
        otherEnd = null;
        if (debugPoint != null)
            debugPoint.a();
        debugPoint = null;
        originalVertices = null;
        if (origin != null)
            origin.a();
        origin = null;
        if (parentObject != null)
            parentObject._deallocateClass();
        parentObject = null;
        if (attachedPoints != null)
        {
            for (int i = 0; i < attachedPoints.r(); i++)
            {
                if (attachedPoints.d(i) != null)
                    ((Point)attachedPoints.d(i)).a();
            }
            attachedPoints.j();
        }
        attachedPoints = null;
        if (intersectionList != null)
        {
            for (int i = 0; i < intersectionList.r(); i++)
            {
                if (intersectionList.d(i) != null)
                    ((Point)intersectionList.d(i)).a();
            }
            intersectionList.j();
        }
        intersectionList = null;
        super.a();
        // The flag is cleared after super.a(), so a later call would dispose again and hit the
        // already-nulled fields.
        isDisposing = false;
    }

    public void setSlideSpeed(float slideSpeed)
    {
        // A nonzero speed rereads climb speed and angle from properties, so properties must not be
        // null at that point.
        if (slideSpeed != 0)
        {
            this.slideSpeed = slideSpeed;
            climbSpeed = Float.parseFloat(((String)properties.e("climbSpeed", "1")));
            slidingAngle = Float.parseFloat(((String)properties.e("slidingAngle", "0")));
        }
        else
        {
            this.slideSpeed = slideSpeed;
            this.climbSpeed = 0;
            this.slidingAngle = 0;
        }
    }

    public final void parseTerrainType()
    {
        String terrainType = (String)properties.e("terrainType", "");
        if ("sliding".equalsIgnoreCase(terrainType))
        {
            Debug.w("terrain type sliding");
            slideSpeed = Float.parseFloat(((String)properties.e("slideSpeed", "6")));
            climbSpeed = Float.parseFloat(((String)properties.e("climbSpeed", "1")));
            slidingAngle = Float.parseFloat(((String)properties.e("slidingAngle", "0")));
        }
        else if ("vines".equalsIgnoreCase(terrainType))
        {
            Debug.w("terrain type vines");
            isVines = true;
            autoMove = Boolean.parseBoolean(((String)properties.e("autoMove", "false")));
            autoMoveSpeed = Float.parseFloat(((String)properties.e("autoMoveSpeed", "-15")));
            collisionFlags |= FLAG_VINES;

            // Vines always ignore enemies, which also stops path edges from being created on them.
            collisionFlags |= FLAG_IGNORE_ENEMY;
            ignoresEnemy = true;
        }
        else if ("iceSlip".equalsIgnoreCase(terrainType))
        {
            Debug.w("terrain type Slippery ice");
            isIceSlip = true;
            iceSlipSpeed = Float.parseFloat(((String)properties.e("iceSlipSpeed", "0.03")));

        }
        else if ("quickSand".equalsIgnoreCase(terrainType))
        {
            Debug.w("terrain type QuickSand");
            quickSandVelocityY = Float.parseFloat(((String)properties.e("velocityY", "2")));
            collisionFlags |= FLAG_QUICK_SAND;
            isQuickSand = true;

        }
        else if ("squashCollider".equalsIgnoreCase(terrainType) || h.toLowerCase().contains("squashCollider".toLowerCase()))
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
        PolygonMap polyMap = PolygonMap.a0();
        moveWithinMap(x, y, polyMap);

        // The pending move is queued only for a nonzero delta, but the map removal and
        // re-insertion above always run.
        if (x != 0 || y != 0)
        {
            isMovePending = true;

            // A new Point is allocated for every nonzero move, so frequent small moves each
            // allocate.
            polyMap.p(this, new Point(x, y));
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
        for (int i = 0; i < nodeIndices.length; i++)
        {
            // Removes this collider from each grid node it was filed under before moving, so the
            // re-insertion below files it only under the nodes it now covers.
            polyMap.D.h(nodeIndices[i]).j().k(a);
        }

        offset[0] += x;
        offset[1] += y;
        origin.a += x;
        origin.b += y;

        minX += x;
        maxX += x;
        minY += y;
        maxY += y;

        lastDeltaX = x;
        lastDeltaY = y;
        // Re-inserts the collider after offset and bounds are updated; inserting before the update
        // would file it under the old cells.
        polyMap.D.c(this);

    }

    /**
     * Recomputes the world-space bounding box from the vertices
     */
    public void updateBounds()
    {
        // Starts from vertex 0, so an empty vertex array throws here. The else-if is safe because
        // the first vertex already seeds both min and max.
        minX = vertices[0].a;
        maxX = minX;
        minY = vertices[0].b;
        maxY = minY;
        for (int i = 0; i < vertices.length; i++)
        {
            if (minX > vertices[i].a)
                minX = vertices[i].a;
            else if (maxX < vertices[i].a)
                maxX = vertices[i].a;

            if (minY > vertices[i].b)
                minY = vertices[i].b;
            else if (maxY < vertices[i].b)
                maxY = vertices[i].b;
        }
        minX += offset[0];
        maxX += offset[0];
        minY += offset[1];
        maxY += offset[1];
        // Refreshes the collider's place in the polygon map only when a map exists, so bounds can
        // be updated during load without one.
        if (PolygonMap.a0() != null) PolygonMap.a0().D.c(this);
    }

    public void setGroundPriority(float priority)
    {
        groundPriority = priority;
    }

    public float getGroundPriority()
    {
        return groundPriority;
    }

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


    public void setPosition(float x, float y)
    {
        // The delta is worked out from the old offset before it is overwritten; offset, origin,
        // bounds and attached points all shift by the same dx, dy. For example, moving from (100,
        // 50) to (130, 40) shifts everything by (30, -10).
        float dx = x - offset[0];
        float dy = y - offset[1];
        offset[0] = x;
        offset[1] = y;
        origin.a += dx;
        origin.b += dy;

        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        // Attached points are kept in world space, so they must move with the collider. The
        // polygon map is not updated here, unlike in moveWithinMap.
        for (int i = 0; i < attachedPoints.r(); i++)
        {
            Point pitr = ((Point)attachedPoints.d(i));
            pitr.a += dx;
            pitr.b += dy;
        }
        lastDeltaX = dx;
        lastDeltaY = dy;
    }

    public void applyRotation(float radian)
    {
        // Rotation always starts from originalVertices, not the current vertices, so repeated
        // calls do not stack rotation error; radian is an absolute angle.
        Utility.e1(originalVertices, radian, vertices);
        float cos = Utility.A(radian);
        float sin = Utility.r0(radian);
        for (int i = 0; i < attachedPoints.r(); i++)
        {
            Point pitr = ((Point)attachedPoints.d(i));
            // Attached points are rotated about the current offset using the shared sin and cos,
            // then the list is cleared, so each point is rotated at most once.
            float x = Utility.b0(offset[0], offset[1], pitr.a, pitr.b, sin, cos);
            float y = Utility.d0(offset[0], offset[1], pitr.a, pitr.b, sin, cos);
            pitr.a = x;
            pitr.b = y;
        }
        attachedPoints.j();
        // Bounds are rebuilt with local maxX and maxY and written back with the offset added,
        // which keeps them in world space. At least one vertex is required.
        minX = vertices[0].a;
        float maxX = this.minX;
        minY = vertices[0].b;
        float maxY = this.minY;
        for (int i = 1; i < vertices.length; i++)
        {
            minX = Math.min(minX, vertices[i].a);
            maxX = Math.max(maxX, vertices[i].a);
            minY = Math.min(minY, vertices[i].b);
            maxY = Math.max(maxY, vertices[i].b);
        }
        minX += offset[0];
        this.maxX = maxX + offset[0];
        minY += offset[1];
        this.maxY = maxY + offset[1];
    }

    public void applyScaleRotation(float radian, float scaleX, float scaleY)
    {
        // Same as applyRotation, with scale applied to the original vertices at the same time.
        Utility.c1(originalVertices, radian, scaleX, scaleY, vertices);
        float cos = Utility.A(radian);
        float sin = Utility.r0(radian);
        for (int i = 0; i < attachedPoints.r(); i++)
        {
            Point pitr = ((Point)attachedPoints.d(i));
            float x = Utility.f0(offset[0], offset[1], pitr.a, pitr.b, sin, cos, scaleX, scaleY);
            float y = Utility.i0(offset[0], offset[1], pitr.a, pitr.b, sin, cos, scaleX, scaleY);
            pitr.a = x;
            pitr.b = y;
        }
        attachedPoints.j();
        minX = vertices[0].a;
        float maxX = this.minX;
        minY = vertices[0].b;
        float maxY = this.minY;
        for (int i = 1; i < vertices.length; i++)
        {
            minX = Math.min(minX, vertices[i].a);
            maxX = Math.max(maxX, vertices[i].a);
            minY = Math.min(minY, vertices[i].b);
            maxY = Math.max(maxY, vertices[i].b);
        }
        minX += offset[0];
        this.maxX = maxX + offset[0];
        minY += offset[1];
        this.maxY = maxY + offset[1];
    }

    public void setPositionRotation(Point position, float radian)
    {
        // The new offset is origin rotated about the parent position, so the collider orbits the
        // parent's pivot as it rotates.
        float x = Utility.a0(position.a, position.b, origin.a, origin.b, radian);
        float y = Utility.c0(position.a, position.b, origin.a, origin.b, radian);
        offset[0] = x;
        offset[1] = y;
        applyRotation(radian);
    }

    public void setPositionScaleRotation(Point position, float radian, float scaleX, float scaleY)
    {
        float x = Utility.e0(position.a, position.b, origin.a, origin.b, radian, scaleX, scaleY);
        float y = Utility.h0(position.a, position.b, origin.a, origin.b, radian, scaleX, scaleY);
        offset[0] = x;
        offset[1] = y;
        applyScaleRotation(radian, scaleX, scaleY);
    }

    /**
     * Iterates through collision properties given the current name, to determine what type of collision it is,
     */
    public final void parseProperties(DictionaryKeyValue properties)
    {
        if (Boolean.parseBoolean((String)properties.e("inheritParentScale", "false")))
            inheritsParentScale = true;
        if (Boolean.parseBoolean((String)properties.e("hurtBounce", "false")))
            hurtBounce = true;
        // The default string "1.2f" parses as 1.2 because Float.parseFloat accepts a trailing f.
        bounceMultiplier = Float.parseFloat((String)properties.e("bounceMultiplier", "1.2f"));
        speed = Float.parseFloat((String)properties.e("speed", "2"));
        ignoresPlayerSquash = Boolean.parseBoolean((String)properties.e("ignorePlayerSquash", "false"));

        // A wallSlideSpeed of exactly -999 in the properties is treated the same as leaving it
        // out.
        float slideSpeed = Float.parseFloat((String)properties.e("wallSlideSpeed", "-999"));
        if (slideSpeed != -999)
            wallSlideSpeed = slideSpeed;

        // Name-based types are checked in order, so a name containing both "deathCollider" and
        // "hurtCollider" is only a death collider.
        if (Utility.j(h, "deathCollider"))
        {

            isDeath = true;
            isShadowIgnored = true;


            collisionFlags |= FLAG_DEATH;

            if (Utility.j(h, "shock"))
                isShock = true;

        }
        else if (Utility.j(h, "polyCollider"))
        {
            isPolyCollider = true;
            collisionFlags |= FLAG_POLY;
        }

        else if (Utility.j(h, "hurtNoCollisionCollider"))
        {
            isHurtNoCollision = true;
            collisionFlags |= FLAG_HURT_NO_COLLISION;
            damage = Float.parseFloat(((String)properties.e("damage", "1")));


            if (Utility.j(h, "shock"))
                isShock = true;

        }


        else if (Utility.j(h, "hurtCollider"))
        {

            isHurt = true;
            collisionFlags |= FLAG_HURT;
            damage = Float.parseFloat(((String)properties.e("damage", "1")));

            if (Utility.j(h, "shock"))
                isShock = true;

        }

        else if (Utility.j(h, "bossCollider") || Utility.j(h, "fishCollider"))
        {
            isBossOrFish = true;
        }

        addsImpactVfxAsParent = Boolean.parseBoolean((String)properties.e("addImpactVFXasParent", "false"));

        if (properties.c("ignoreTopAndSideCollision"))
        {
            ignoresTopAndSide = true;
        }

        if (properties.c("ignoreTopCollision"))
        {
            ignoresTop = true;
        }

        if (properties.c("ignoreEnemy"))
        {
            ignoresEnemy = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_ENEMY;
        }

        if (properties.c("ignorePlayerBullets"))
        {
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER_BULLETS;
        }

        if (properties.c("forceChaserHammerCollision"))
        {
            forcesChaserHammer = true;
        }

        if (properties.c("obstructAirStrikeBomb"))
        {
            obstructsAirStrikeBomb = true;
        }

        if (properties.c("obstructPlayerHandGrenade"))
        {
            obstructsHandGrenade = true;
        }

        if (Boolean.parseBoolean((String)properties.e("surfWaveCollider", "false")))
        {
            ignoresPlayer = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER | FLAG_SURF | FLAG_IGNORE_ENEMY | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS;
        }
        else if (Boolean.parseBoolean((String)properties.e("surfUnderwaterCollider", "false")))
        {
            ignoresPlayer = true;
            isSurfUnderwater = true;
            collisionFlags = collisionFlags | FLAG_IGNORE_PLAYER | FLAG_SURF | FLAG_IGNORE_ENEMY | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS;

        }


        if (properties.c("ignorePlayer"))
        {
            ignoresPlayer = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_PLAYER);
        }
        if (properties.c("ignoreBullets"))
        {
            ignoresBullets = true;

            collisionFlags = (collisionFlags | FLAG_IGNORE_BULLETS);
        }

        if (properties.c("ignorePowerUps"))
        {
            ignoresPowerUps = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_POWER_UPS);
        }

        if (properties.c("ignoreRisingBullets"))
        {
            ignoresRisingBullets = true;
            collisionFlags = (collisionFlags | FLAG_IGNORE_RISING_BULLETS);
        }

        if (properties.c("ignoreShadow"))
        {
            isShadowIgnored = true;
            collisionFlags |= FLAG_IGNORE_SHADOW;
        }

        if (properties.c("dontPatrol"))
        {
            isDontPatrol = true;
            collisionFlags |= FLAG_DONT_PATROL;
        }

        if (properties.c("ignoreEnemySide"))
        {
            collisionFlags = (collisionFlags | FLAG_IGNORE_ENEMY_SIDE);
        }

        if (properties.c("priority"))
        {
            setPriority(Float.parseFloat(((String)properties.e("priority", "0"))));
        }
        if (properties.c("groundPriority"))
        {
            setGroundPriority(Float.parseFloat(((String)properties.e("groundPriority", "0"))));
            hasGroundPriority = true;
        }

        // Every collider is a ground collider unless useAsGroundCollider is false.
        this.isGroundCollider = Boolean.parseBoolean((String)properties.e("useAsGroundCollider", "true"));

        if (properties.c("skippable"))
        {
            isSkippable = true;
        }

        if (properties.c("playerSlidingSpeed"))
        {
            this.playerSlidingSpeed = Float.parseFloat((String)properties.d("playerSlidingSpeed"));
        }

        if (properties.c("ignoreEnemyBullets"))
        {
            this.ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY_BULLETS;
        }

        // killVFX turns on all four ignore flags together, which in turn keeps path edges from
        // being created for this collider.
        if (properties.c("killVFX"))
        {

            isKillVfx = true;
            ignoresEnemy = true;
            ignoresPlayer = true;
            ignoresBullets = true;
            ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY | FLAG_IGNORE_PLAYER | FLAG_IGNORE_BULLETS | FLAG_IGNORE_ENEMY_BULLETS | FLAG_KILL_VFX;

        }

        isDontSpawn = properties.c("dontSpawn");
        this.allowsSlide = properties.c("allowSlide");
        this.doesNotSlide = properties.c("dontSlide");

        // The grill check lower-cases the name first, so it matches any casing.
        if (Utility.j(h.toLowerCase(), ("grill")))
        {
            collisionFlags |= FLAG_GRILL;
            isGrill = true;
            restrictsPlayer = Boolean.parseBoolean((String)properties.e("restrictPlayer", "true"));
            autoLeaveOnGround = Boolean.parseBoolean((String)properties.e("playerAutoLeaveOnGround", "true"));


        }

    }

    public final void parseColliderType()
    {
        String colliderType = (String)properties.e("colliderType", "");

        switch (colliderType)
        {
            // Secret area and switch activator colliders get priority -999, replacing any priority
            // set earlier in parseProperties, since this runs after it.
            case "secretAreaCollider": //Secret Area
                isSecretArea = true;
                secretAlpha = Float.parseFloat((String)properties.e("setAlpha", "0.5"));
                // The owner lookup uses the entity map as it stands while the collider is built,
                // so the owner entity must already be registered.
                owner = (Entity)PolygonMap.j0.d(properties.d("belongsTo"));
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
                damage = Float.parseFloat(((String)properties.e("damage", "1")));
                break;
            default:
                // When colliderType is absent, a name containing "boulderCollider" still marks a
                // boulder.
                if (Utility.j(h, "boulderCollider"))
                {
                    isBoulder = true;
                    collisionFlags = (collisionFlags | FLAG_BOULDER);
                }
        }
    }

    public float getPlatformVelocityY()
    {
        float velY = 0;
        if (movingDecoration == null)
            return 0f;

        // A nonzero stored velocity wins; otherwise position change counts only when it is more
        // than 1 unit, so small drift reads as 0.
        if (movingDecoration.velocity.b != 0)
            velY = movingDecoration.velocity.b;
        else if (Utility.O(movingDecoration.position.b, movingDecoration.oldY) > 1)
            velY = movingDecoration.position.b - movingDecoration.oldY;
        return velY;
    }

    public float getPlatformVelocityX()
    {
        float velX = 0;
        if (movingDecoration == null)
            return 0;

        if (movingDecoration.velocity.a != 0)
            velX = movingDecoration.velocity.a;
        else if (Utility.O(movingDecoration.position.a, movingDecoration.oldX) > 1)
            velX = movingDecoration.position.a - movingDecoration.oldX;
        return velX;
    }

    /**
     * Returns the intersection points of this polygon's edges with the edges of another polygon
     */
    public ArrayList getIntersections(CollisionPoly other)
    {
        ArrayList list = new ArrayList();
        // Vertex i is paired with vertex (i + 1) % length, so the last edge closes the polygon
        // back to vertex 0.
        for (int i = 0; i < vertices.length; )
        {
            Point vertex = vertices[i];
            edgeStart.a = vertex.a + offset[0];
            edgeStart.b = vertex.b + offset[1];
            i++;
            edgeEnd.a = vertices[i % vertices.length].a + offset[0];
            edgeEnd.b = vertices[i % vertices.length].b + offset[1];
            Point[] otherVertices = other.vertices;
            for (int j = 0; j < otherVertices.length; )
            {
                Point otherVertex = otherVertices[j];
                otherStart.a = otherVertex.a + other.offset[0];
                otherStart.b = otherVertex.b + other.offset[1];
                j++;
                otherEnd.a = otherVertices[j % otherVertices.length].a + other.offset[0];
                otherEnd.b = other.offset[1] + otherVertices[j % otherVertices.length].b;
                Point hit = Utility.y0(edgeStart.a, edgeStart.b, edgeEnd.a, edgeEnd.b, otherStart.a, otherStart.b, otherEnd.a, otherEnd.b);
                if (hit != null)
                {
                    list.b(hit);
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
        ArrayList list = new ArrayList();
        for (int i = 0; i < vertices.length; )
        {
            Point vertex = vertices[i];
            edgeStart.a = vertex.a + offset[0];
            edgeStart.b = vertex.b + offset[1];
            i++;
            edgeEnd.a = vertices[i % vertices.length].a + offset[0];
            edgeEnd.b = vertices[i % vertices.length].b + offset[1];
            Point hit = Utility.z0(edgeStart, edgeEnd, p1, p2);
            if (hit != null)
            {
                // A vertical edge gives an infinite incline here; the signed arctangent then gives
                // about ±90 degrees.
                float incline = (edgeEnd.b - edgeStart.b) / (edgeEnd.a - edgeStart.a);
                float angle = Utility.t1(incline >= 0 ? Utility.K(Math.abs(incline)) : -Utility.K(Math.abs(incline)));
                list.b(new IntersectionInfo(hit, angle));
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
        // Colliders narrower or shorter than 20 units never report containing a point, whatever
        // their shape; this also makes every vertex-inside check in the overlap test skip thin
        // polygons.
        if (p() < 20 || g() < 20)
        {
            return false;
        }
        // The strict bounding box test runs first so the full polygon test only runs for points
        // inside the box; points exactly on the box edge count as outside.
        if (x > minX && x < maxX && y > minY && y < maxY)
        {
            Point[] polygon = vertices;

            return Utility.I0(x, y, polygon, offset[0], offset[1]);
        }
        return false;
    }

    /**
     * Quick box test with strict comparisons; boxes that only touch do not overlap.
     */
    public final boolean overlapsPoly(CollisionPoly polyCollider)
    {
        return minX < polyCollider.maxX && maxX > polyCollider.minX && minY < polyCollider.maxY && maxY > polyCollider.minY;
    }

    public boolean intersectsSegment(Point p1, Point p2)
    {
        for (int i = 0; i < vertices.length; )
        {
            Point e1 = vertices[i];
            Point[] vs = vertices;
            float[] offset = this.offset;
            // Allocates two Points for every edge on each call, unlike the other loops that reuse
            // edgeStart and edgeEnd.
            e1 = new Point(e1.a + offset[0], e1.b + offset[1]);
            i++;
            Point e2 = new Point(vs[i % vs.length].a + offset[0], vs[i % vs.length].b + offset[1]);
            if (Utility.n(p1, p2, e1, e2))
            {
                return true;
            }
        }
        return false;
    }

    public boolean overlapsRect(Rect r)
    {
        return minX < r.b && maxX > r.a && minY < r.d && maxY > r.c;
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
            // Applies the secret area alpha to the owner's tint when there is no switch owner; a
            // switch owner takes precedence.
            owner.tintColor.d = secretAlpha;
        }
    }

    /**
     * Draws the collider at the position mapped by the record player
     */
    public void drawRecorded(PolygonSpriteBatch batch, RIRecordPlayer player, Point offset)
    {
        float x = player.o0(this.offset[0]);
        float y = player.p0(this.offset[1]);
        if (ignoresEnemy)
            Bitmap.S(batch, vertices, 4, vertices.length, 0, 255, 0, 255, -offset.a + x, -offset.b + y, true);
        else if (ignoresPlayer)
            Bitmap.S(batch, vertices, 4, vertices.length, 0, 0, 255, 255, -offset.a + x, -offset.b + y, true);
        else if (isDeath)
            Bitmap.S(batch, vertices, 4, vertices.length, 0, 0, 0, 255, -offset.a + x, -offset.b + y, true);
        else if (ignoresBullets)
            Bitmap.S(batch, vertices, 4, vertices.length, 0, 100, 100, 255, -offset.a + x, -offset.b + y, true);
        else if (isHurt)
            Bitmap.S(batch, vertices, 4, vertices.length, 250, 24, 150, 255, -offset.a + x, -offset.b + y, true);
        else if (isHurtNoCollision)
            Bitmap.S(batch, vertices, 4, vertices.length, 250, 70, 160, 255, -offset.a + x, -offset.b + y, true);
        else
            Bitmap.S(batch, vertices, 4, vertices.length, 255, 0, 0, 255, -offset.a + x, -offset.b + y, true);
        Bitmap.L(batch, origin.a, origin.b, offset);
    }

    public float getPriority()
    {
        return priority;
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
        double sum = 0.0;
        for (int i = 0; i < vertices.length; i++)
        {
            Point v1 = vertices[i];
            Point v2 = vertices[(i + 1) % vertices.length];
            // This is the shoelace sum of (x2 - x1)(y2 + y1). A negative total is taken as
            // clockwise. For the square (0,0),(1,0),(1,1),(0,1) the terms are 0, 0, -2, 0, giving
            // -2, so it counts as clockwise here.
            sum += (v2.a - v1.a) * (v2.b + v1.b);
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
    public boolean q(float x1, float y1, float x2, float y2)
    {
        if (lineIntersectsBounds(x1, y1, x2, y2))
        {
            edgeStart.h(x1, y1);
            edgeEnd.h(x2, y2);
            return intersectsSegment(edgeStart, edgeEnd);
        }
        return false;
    }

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

        // A vertical segment (x1 == x2) gives an infinite or NaN slope; the division is not
        // guarded, so such segments rely on the float results of the comparisons below.
        float m = (y2 - y1) / (x2 - x1);
        // For a rising slope the segment meets the bottom edge (minY) before the top edge (maxY);
        // for a falling or zero slope the order flips, which is why the two branches swap minYY
        // and maxYY.
        if (m > 0)
        {
            // Tests the infinite line through the segment against the box sides. For example, from
            // (0,0) with slope 1 and minX 10, y at the left side is 10, which counts only if it
            // lies strictly between minY and maxY.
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
    public boolean s(float x, float y)
    {
        return containsPoint(x, y);
    }

    /**
     * Generates a list of points where the given segment intersects the edges of this polygon.
     *
     * @return
     */
    @Override
    public ArrayList i(Point movement0, Point movement1)
    {
        if (intersectionList == null)
        {
            intersectionList = new ArrayList();
        }
        // The same list is reused and cleared on every call, so callers must copy results before
        // the next call.
        intersectionList.j();
        for (int i = 0; i < vertices.length; )
        {
            Point p1 = vertices[i];
            Point[] vs = vertices;
            float[] offset = this.offset;
            edgeStart.a = p1.a + offset[0];
            edgeStart.b = p1.b + offset[1];
            i++;
            edgeEnd.a = vs[i % vs.length].a + offset[0];
            edgeEnd.b = vs[i % vs.length].b + offset[1];
            Point hit = Utility.z0(edgeStart, edgeEnd, movement0, movement1);

            if (hit != null)
            {
                intersectionList.b(hit);
                float incline = (edgeEnd.b - edgeStart.b)/(edgeEnd.a - edgeStart.a);
                float angleTan = (incline >= 0) ? Utility.K(Math.abs(incline)) : -Utility.K(Math.abs(incline));
                float slidingAngle = (float)Utility.t1(angleTan);
            }
        }

        return intersectionList;
    }

    @Override
    public boolean j(Point p1, Point p2, Point lastStart, Point lastEnd, Point intersection)
    {
        for (int i = 0; i < vertices.length; )
        {
            Point pitr = vertices[i];
            Point[] pvs = vertices;
            float os[] = offset;
            edgeStart.a = pitr.a + os[0];
            edgeStart.b = pitr.b + os[1];
            i++;
            edgeEnd.a = pvs[i % pvs.length].a + os[0];
            edgeEnd.b = pvs[i % pvs.length].b + os[1];
            Point hit = Utility.z0(edgeStart, edgeEnd, p1, p2);
            if (hit != null)
            {
                // Stops at the first hit in vertex order, not the nearest one to p1.
                intersection.j(hit);
                lastStart.j(edgeStart);
                lastEnd.j(edgeEnd);
                return true;
            }

        }

        return false;
    }

    @Override
    public float h()
    {
        return minX;
    }

    @Override
    public float n()
    {
        return maxX;
    }

    @Override
    public float o()
    {
        return minY;
    }

    @Override
    public float e()
    {
        return maxY;
    }

    @Override
    public float p()
    {
        return (maxX - minX);
    }

    @Override
    public float g()
    {
        return (maxY - minY);
    }

    /**
     * Returns pairs of x intersection and edge angle where the edges cross the horizontal line y, at most 8 pairs
     */
    public float[] getHorizontalIntersections(float y)
    {
        int len = vertices.length;
        // Sixteen slots hold up to 8 pairs of (x, angle); unused slots stay at Float.MAX_VALUE,
        // which callers can use as the end marker.
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 16; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            // Only edges that strictly cross the line count; an edge that just touches it at a
            // vertex, or a horizontal edge lying on it, is skipped, so an edge joining two
            // vertices on the line adds no entry.
            if (vitr.b + offset[1] < y && vvs.b + offset[1] > y || vitr.b + offset[1] > y && vvs.b + offset[1] < y)
            {
                // A vertical edge gives an infinite incline. x then works out to the edge's own x
                // because dividing by infinity gives 0, and the angle is stored as 90.
                float incline = (vvs.b - vitr.b) / (vvs.a - vitr.a);
                float x = (y - vitr.b - offset[1]) / incline + vitr.a + offset[0];
                intersectList[index++] = x;
                if (Float.isInfinite(incline)) intersectList[index++] = 90;
                else intersectList[index++] = (float)Utility.K(Math.abs(incline)) * Math.signum(incline);
            }
        }
        if (index == 16)
        {
            Debug.v(h + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!!", (short) 2);
        }

        return intersectList;
    }

    /**
     * Returns pairs of y intersection and edge angle where the edges cross the vertical line x, at most 8 pairs
     */
    public float[] getVerticalIntersections(float x)
    {
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
            Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 16; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            // Unlike the horizontal version, this uses inclusive tests, so an edge touching x at a
            // vertex is counted, and two edges that share a vertex on the line both add entries.
            if (vitr.a + offset[0] <= x && vvs.a + offset[0] >= x || vitr.a + offset[0] >= x && vvs.a + offset[0] <= x)
            {
                float incline = (vvs.b - vitr.b) / (vvs.a - vitr.a);
                // A vertical edge lying on x makes incline infinite and the product NaN (0 times
                // infinity), so that entry's y is not a number.
                float y = (x - vitr.a - offset[0]) * incline + vitr.b + offset[1];
                intersectList[index++] = y;
                if (Float.isInfinite(incline)) intersectList[index++] = 90;
                else intersectList[index++] = incline >= 0 ? (float)Utility.K(Math.abs(incline)) : -(float)Utility.K(Math.abs(incline));
            }
        }
        if (index == 16)
        {
            Debug.v(h + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }

        return intersectList;
    }

    public float[] getIntersectionsAt(float X, float Y)
    {
        // Y is ignored; this returns only the vertical-line crossings at X.
        return m(X);
    }

    /**
     * Returns the x coordinates where the polygon edges cross the horizontal line y
     *
     * @param y
     * @return list of x intersections, at most 8
     */
    @Override
    public float[] l(float y)
    {


        int len = vertices.length;
        // Eight slots, with MAX_VALUE marking the ones left unfilled; crossings beyond the eighth
        // are dropped after the warning below.
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 8; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.b + offset[1] < y && vvs.b + offset[1] > y || vitr.b + offset[1] > y && vvs.b + offset[1] < y)
            {
                float xSlant = vvs.a - vitr.a;
                float ySlant = vvs.b - vitr.b;
                // Horizontal edges never reach this line because of the strict crossing test, so
                // ySlant is never zero here.
                float ix = vitr.a + (y - vitr.b - offset[1]) / (ySlant / xSlant) + offset[0];
                intersectList[index++] = ix;
            }
        }
        if (index == 8)
        {
            Debug.v(h + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! ", (short) 2);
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
    public float[] m(float x)
    {
        int len = vertices.length;
        float[] intersectList = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int index = 0;
        for (int i = 0; i < len && index < 8; )
        {
            Point vitr = vertices[i];
            Point vvs = vertices[++i % vertices.length];
            if (vitr.a + offset[0] < x && vvs.a + offset[0] > x || vitr.a + offset[0] > x && vvs.a + offset[0] < x)
            {
                float xSlant = vvs.a - vitr.a;
                float ySlant = vvs.b - vitr.b;
                float iy = vitr.b + (ySlant / xSlant) * (x - vitr.a - offset[0]) + offset[1];
                intersectList[index++] = iy;
            }
        }
        if (index == 8)
        {
            Debug.v(h + ": CANT FIND MORE THAN 8 INTERSECTION POINTS!!!!! " + x, (short) 2);
        }

        return intersectList;
    }

    public final void createPathEdge(Point p1, Point p2, boolean isClockWise)
    {
        Point result = Utility.C(p1, p2);
        float angle = (float)Utility.t1(Utility.L(result.a, result.b));
        // Only nearly flat edges become walkable path edges: 0 to 20 degrees on clockwise
        // polygons, or 160 to under 200 degrees on counter-clockwise ones, which are the
        // upward-facing edges for each winding.
        if (angle >= 0 && angle <= 20 && isClockWise || !isClockWise && angle >= 160 && angle < 200)
        {
            Edge edge = new Edge(offset, p1, p2, angle, this);
            // Edges of 100 units or less, and edges on enemy-ignoring, death or hurt colliders,
            // get no path nodes.
            if (edge.b() > 100 && !ignoresEdgeSpawn && !ignoresEnemy && !isDeath && !isHurtNoCollision && !isHurt)//ignores enemies also becomes true when it is killvfx
            {
                Point starting = edge.c.a < edge.d.a ? edge.c : edge.d;
                // Nodes are spaced 30 units apart starting from the edge's leftmost end. For
                // example, a length of 95 gives 95 / 30 = 3, so 4 nodes at 0, 30, 60 and 90.
                int noOfNode = edge.c() / 30;
                ArrayList nodeList = new ArrayList();
                for (int i = 0; i < noOfNode + 1; i++)
                {
                    PathFindingNode node = new PathFindingNode((starting.a + (i * 30)), edge.c.b, edge);
                    pathNodes.b(node);
                    nodeList.b(node);
                    PolygonMap.a0().h.b(node);
                }
                PathFindingNode start = ((PathFindingNode)nodeList.d(0));
                PathFindingNode des = ((PathFindingNode)nodeList.d(noOfNode));
                edge.g(start, des);
                PolygonMap.a0().a.j(edge, nodeList);
                // The edge's end nodes are set again so the start is always the left node. The
                // first call on 1462 has already set the same pair.
                if (start.a.a > des.a.a)
                    edge.g(des, start);
                else edge.g(start, des);
                PolygonMap.a0().g.b(edge);
                edges.b(edge);
            }
        }
    }

    public final void initVertices(float[][] polygon)
    {
        // Copies the points into both the live and original arrays as separate Point objects, so
        // rotation can rebuild the live array from untouched originals.
        for (int i = 0; i < vertices.length; i++)
        {
            vertices[i] = new Point(polygon[i][0], polygon[i][1]);
            // Every polygon entry must hold at least two floats, x then y, relative to offset.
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

        // Closes the loop with the last-to-first edge, which the loop above leaves out.
        Point v1 = vertices[vertices.length - 1];
        Point v2 = vertices[0];

        createPathEdge(v1, v2, isClockWise);
    }

    @Override
    public boolean r(Collision collision)
    {
        CollisionSpine spine = collision.e;
        if (spine != null)
        {
            // Clears the set of hit box names before testing, so it holds only this call's hits.
            spine.m.b();
            Array boxes = spine.n.o();
            int len = vertices.length;
            for (int i = 0; i < boxes.size; i++)
            {
                FloatArray box = (FloatArray)boxes.get(i);
                String boxName = ((BoundingBoxAttachment)spine.n.i().get(i)).e();
                for (int j = 0; j < len; )
                {
                    Point vertex = vertices[j];
                    edgeStart.a = vertex.a + offset[0];
                    edgeStart.b = vertex.b + offset[1];
                    j++;
                    Point next = vertices[j % len];
                    edgeEnd.a = next.a + offset[0];
                    edgeEnd.b = next.b + offset[1];
                    for (int k = 0; k < box.size; k += 2)
                    {
                        otherStart.a = box.h(k);
                        otherStart.b = box.h(k + 1);
                        otherEnd.a = box.h((k + 2) % box.size);
                        otherEnd.b = box.h((k + 3) % box.size);
                        if (Utility.n(edgeStart, edgeEnd, otherStart, otherEnd))
                        {
                            // When the spine collider does not record names, the first hit ends
                            // the test; otherwise every box is checked so that all hit names are
                            // recorded.
                            if (!spine.w)
                            {
                                return true;
                            }
                            spine.m.a(boxName);
                            spine.l.a(boxName);
                        }
                    }
                }
            }
            // Catches boxes lying fully inside the polygon, whose edges never cross it.
            for (int i = 0; i < boxes.size; i++)
            {
                FloatArray box = (FloatArray)boxes.get(i);
                String boxName = ((BoundingBoxAttachment)spine.n.i().get(i)).e();
                for (int j = 0; j < box.size; j += 2)
                {
                    if (s(box.h(j), box.h(j + 1)))
                    {
                        if (!spine.w)
                        {
                            return true;
                        }
                        spine.m.a(boxName);
                        spine.l.a(boxName);
                    }
                }
            }
            return spine.m.e() > 0;
        }
        CollisionPoly other = collision.g;
        if (other != null)
        {
            // The box test rejects most pairs before the quadratic edge test.
            if (!overlapsPoly(other))
            {
                return false;
            }
            int len = vertices.length;
            Point[] otherVertices = other.vertices;
            for (int i = 0; i < len; )
            {
                Point vertex = vertices[i];
                edgeStart.a = vertex.a + offset[0];
                edgeStart.b = vertex.b + offset[1];
                i++;
                Point next = vertices[i % len];
                edgeEnd.a = next.a + offset[0];
                edgeEnd.b = next.b + offset[1];
                for (int j = 0; j < otherVertices.length; )
                {
                    Point otherVertex = otherVertices[j];
                    otherStart.a = otherVertex.a + other.offset[0];
                    otherStart.b = otherVertex.b + other.offset[1];
                    j++;
                    otherEnd.a = otherVertices[j % otherVertices.length].a + other.offset[0];
                    otherEnd.b = otherVertices[j % otherVertices.length].b + other.offset[1];
                    if (Utility.n(edgeStart, edgeEnd, otherStart, otherEnd))
                    {
                        return true;
                    }
                }
            }
            // A polygon fully inside this one crosses no edges. Its vertices are tested in its
            // local coordinates without its offset added.
            for (int j = 0; j < otherVertices.length; j++)
            {
                Point point = otherVertices[j];
                if (s(point.a, point.b))
                {
                    return true;
                }
            }
            for (int j = 0; j < otherVertices.length; j++)
            {
                Point point = otherVertices[j];
                if (s(point.a, point.b))
                {
                    return true;
                }
            }
            return false;
        }
        CollisionAABB box = collision.d;
        if (box != null)
        {
            int left = box.l;
            // Box sides are l and m for x, n and o for y. The four sides go through q, and then
            // the corners are tested to catch a box fully inside the polygon.
            if (left <= maxX && box.m >= minX)
            {
                int top = box.n;
                if (top <= maxY && box.o >= minY)
                {
                    edgeStart.h(left, top);
                    edgeEnd.h(box.m, box.n);
                    otherStart.h(box.m, box.o);
                    otherEnd.h(box.l, box.o);
                    if (q(edgeStart.a, edgeStart.b, edgeEnd.a, edgeEnd.b))
                    {
                        return true;
                    }
                    if (q(edgeEnd.a, edgeEnd.b, otherStart.a, otherStart.b))
                    {
                        return true;
                    }
                    if (q(otherStart.a, otherStart.b, otherEnd.a, otherEnd.b))
                    {
                        return true;
                    }
                    if (q(otherEnd.a, otherEnd.b, edgeStart.a, edgeStart.b))
                    {
                        return true;
                    }
                    if (s(box.l, box.o))
                    {
                        return true;
                    }
                    if (s(box.l, box.n))
                    {
                        return true;
                    }
                    if (s(box.m, box.o))
                    {
                        return true;
                    }
                    return s(box.m, box.n);
                }
            }
            return false;
        }
        if (collision.f != null)
        {
            // Hands the test to the other collision so that type does the check against this
            // polygon.
            return collision.r(this);
        }
        return false;
    }

    /**
     * @param g
     * @param offset The x and y offset to draw, relative to world game space
     */
    @Override
    public void t(PolygonSpriteBatch g, Point offset)
    {
        if (Debug.f)
        {
            // Outline thickness scales with the camera width, with 1280 as the reference width.
            // For example, a width of 2560 gives 4.
            int size = (int)(CameraController.v() / 1280f * 2f);

            if (ignoresEnemy)
                Bitmap.S(g, vertices, size, vertices.length, 0, 255, 0, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            else if (ignoresPlayer)
                Bitmap.S(g, vertices, size, vertices.length, 0, 0, 255, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);

            else if (isDeath)
                Bitmap.S(g, vertices, size, vertices.length, 0, 0, 0, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            else if (ignoresBullets)
                Bitmap.S(g, vertices, size, vertices.length, 0, 100, 100, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            else if (isHurt)
                Bitmap.S(g, vertices, size, vertices.length, 250, 24, 150, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            else if (isHurtNoCollision)
                Bitmap.S(g, vertices, size, vertices.length, 250, 70, 160, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            else
                Bitmap.S(g, vertices, size, vertices.length, 255, 0, 0, 255, -offset.a + this.offset[0], -offset.b + this.offset[1], true);
            Bitmap.L(g, origin.a, origin.b, offset);

        }

        if (Debug.c && hasTooManySides)
        {
            Bitmap.e0(g, "This Collider has too many sides", this.offset[0] - offset.a, this.offset[1] - offset.b + 30, 255, 0, 0, 255);
        }

        for (int i = 0; i < attachedPoints.r(); i++)
        {
            Point pitr = ((Point)attachedPoints.d(i));
            Bitmap.J(g, pitr.a - offset.a, pitr.b - offset.b);
        }

        for (int i = 0; i < edges.r(); i++)
        {
            ((Edge)edges.d(i)).f(g, offset);
        }
        // Drawing replaces the intersection list, dropping the one held for reuse.
        intersectionList = new ArrayList();
        Bitmap.c0(g, "w: " + p() + ", h: " + g(), this.offset[0] - offset.a, this.offset[1] - offset.b);
    }

    @Override
    public String toString()
    {
        return h;
    }

    @Override
    public void v()
    {
        if (parentObject != null)
        {
            // setPosition moves the offset to the parent position and shifts origin by the same
            // delta. The rotation call then places the offset relative to that origin.
            setPosition(parentObject.position.a, parentObject.position.b);

            if (inheritsParentScale)
                setPositionScaleRotation(parentObject.position, parentObject.rotation,parentObject.getScaleX(), parentObject.getScaleY());
            else
                setPositionRotation(parentObject.position, parentObject.rotation);
        }
    }


}
