/*
 * Chooses where the player reappears and packages the result in a SpawnPointInfo. All state is
 * static and shared: initialize (or reset) must run before other calls, clear disposes and nulls
 * most of it, and clearAll only empties the per-pass lists between searches. computeSpawnInfo
 * follows a fixed priority order: the last touched safe point, a requested checkpoint, surfing,
 * the nearest activated on-screen safe point, the ground under the player, then candidates from
 * visible collision polygons and platforms, and finally any safe point or the camera centre.
 * SafePoint objects register through addSafePoint, and a respawn-area one narrows the search
 * through setScreenRect.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.ja4.CheckPointCharacter;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class Respawner {

    /**
     * Ids of polygons that are dontSpawn or ignore the player, gathered in the current pass so
     * other cells holding the same polygon skip it.
     */
    public static ArrayList<Integer> dontSpawnIds;
    /**
     * Ids already examined in the current pass, so a polygon listed in several grid cells yields
     * candidates once; an id is added before the screen-overlap test, so an off-screen polygon is
     * skipped afterwards too.
     */
    public static ArrayList<Integer> processedIds;
    /**
     * Scratch list filled by collectPlatformPoints; clear deallocates each entry before dropping
     * the list.
     */
    public static ArrayList<GameObject> platforms;
    /**
     * Once computeSpawnInfo reaches the candidate stage this is the same list object as the
     * player's spawnPoints.
     */
    public static ArrayList<Point> respawnPoints;
    /**
     * Registered safe points without duplicates; clear leaves this list alone, only initialize and
     * clearSafePoints reset it.
     */
    public static ArrayList<SafePoint> safePoints;
    /**
     * Shares the Point of the chosen safe point or checkpoint rather than holding a copy.
     */
    public static Point respawnPosition;
    public static CheckPointCharacter checkPoint;
    /**
     * One instance reused for every result, so a caller holding it sees it change on the next
     * computeSpawnInfo.
     */
    public static SpawnPointInfo spawnInfo;
    /**
     * Area that collision polygons must overlap to yield candidates; copied from the camera while
     * rectSet is false, otherwise the Rect given to setScreenRect.
     */
    public static Rect screenRect;
    /**
     * Maps a candidate Point to true when it came from no polygon or from one with a moving
     * decoration; SpawnPointInfo.set reads it into isSafe.
     */
    public static DictionaryKeyValue pointFlags;
    /**
     * Once set, computeSpawnInfo stops copying the camera rect and skips the point under the
     * player, and collectSpawnPoints clears old candidates first.
     */
    public static boolean rectSet;
    /**
     * One-shot request, reset the first time computeSpawnInfo reaches it, even when checkPoint is
     * null and the search falls through.
     */
    public static boolean respawnRequested;

    public static long startTiming() {
        long startTime = now();
        log("Start Time = " + startTime);
        log("Start Time in millis = " + (startTime / 1000000));
        return startTime;
    }

    public static long now() {
        return System.nanoTime();
    }

    /**
     * Logs elapsed nanoseconds, then whole milliseconds by long division and exact milliseconds as
     * a double, so 2,500,000 ns gives 2 and 2.5.
     */
    public static void logExecutionTime(long startTime) {
        long endTime = now() - startTime;
        log("End Time = " + endTime);
        log("End Time in millis = " + endTime / 1000000);
        log("Total execution time in millis : " + ((double) endTime / 1000000.0));
    }

    public static void log(String msg) {
        // Debug logging is disabled.
    }

    /**
     * Points, platforms and rects are disposed or deallocated before their references are nulled,
     * so initialize must run again before other methods; safePoints and checkPoint are kept.
     */
    public static void clear() {
        if (dontSpawnIds != null)
            dontSpawnIds.clear();
        dontSpawnIds = null;
        if (processedIds != null)
            processedIds.clear();
        processedIds = null;
        if (platforms != null) {
            for (int i = 0; i < platforms.size(); i++) {
                if (platforms.get(i) != null)
                    platforms.get(i)._deallocateClass();
            }
            platforms.clear();
        }
        platforms = null;
        if (respawnPoints != null) {
            for (int i = 0; i < respawnPoints.size(); i++) {
                if (respawnPoints.get(i) != null)
                    respawnPoints.get(i).dispose();
            }
            respawnPoints.clear();
        }
        respawnPoints = null;
        if (respawnPosition != null)
            respawnPosition.dispose();
        respawnPosition = null;
        spawnInfo = null;
        if (screenRect != null)
            screenRect.dispose();
        screenRect = null;
        pointFlags = null;
    }

    /**
     * rectSet starts false, so the next computeSpawnInfo copies the camera rect into the new
     * screenRect.
     */
    public static void initialize() {
        rectSet = false;
        dontSpawnIds = new ArrayList<Integer>();
        processedIds = new ArrayList<Integer>();
        platforms = new ArrayList<GameObject>();
        respawnPoints = new ArrayList<Point>();
        safePoints = new ArrayList<SafePoint>();
        respawnPosition = null;
        spawnInfo = new SpawnPointInfo();
        screenRect = new Rect();
        pointFlags = new DictionaryKeyValue();
    }

    public static void reset() {
        initialize();
    }

    public static DictionaryKeyValue getPointFlags() {
        return pointFlags;
    }

    /**
     * Snaps the candidate's y to the nearest of the source polygon's y intersections at its x; the
     * Point is changed in place even if it is then rejected by isValidSpawn or the band.
     */
    public static void tryAddPoint(Player player, Point candidate, CollisionPoly sourcePoly) {
        candidate.y = Utility.nearestValue(sourcePoly.getYIntersections(candidate.x), candidate.y);

        // Band rule: with camera top 0 and bottom 720, only 200 < y < 720 is kept.
        if (isValidSpawn(candidate, false) && candidate.y > CameraController.getTop() + START_OFFSET && candidate.y < CameraController.getBottom()) {
            player.spawnPoints.add(candidate);
            registerPoint(sourcePoly, candidate);
        }
    }

    public static void addSafePoint(SafePoint point) {
        if (!safePoints.contains(point)) {
            safePoints.add(point);
        }
    }

    /**
     * For player types other than 2 and 3, with no polygon 10 units below, tryAddPoint snaps the
     * point onto sourcePoly before accepting it; otherwise it is taken as given and flagged only
     * when a source exists.
     */
    public static void addSpawnCandidate(Player player, CollisionPoly sourcePoly, Point candidate) {
        CollisionPoly targetPoly = polyFromCandidate(candidate);

        if (player.type != 3 && player.type != 2 && targetPoly == null) {
            tryAddPoint(player, candidate, sourcePoly);
        } else {
            player.spawnPoints.add(candidate);
            if (sourcePoly != null) {
                registerPoint(sourcePoly, candidate);
            }
        }
    }

    public static void registerPoint(CollisionPoly sourcePoly, Point candidate) {
        // A null source counts as moving, so platform points and polygon-less ground points get
        // true.
        boolean isMovingSource = sourcePoly == null || sourcePoly.movingDecoration != null;
        pointFlags.put(candidate, isMovingSource);
    }

    /**
     * A width of 0 is taken as unset; screenRect then shares PolygonMap.paintRect by reference.
     */
    public static void updateScreenRect() {
        if (screenRect.getWidth() == 0.f) {
            screenRect = PolygonMap.paintRect;
        }
    }

    private static final int START_OFFSET = 200;

    /**
     * Empties the per-pass lists and the player's candidates but keeps the list objects;
     * safePoints, screenRect and respawnPosition are untouched.
     */
    public static void clearAll(Player who) {
        if (who != null && who.spawnPoints != null) {
            who.spawnPoints.clear();
        }
        if (dontSpawnIds != null) dontSpawnIds.clear();
        if (processedIds != null) processedIds.clear();
        if (platforms != null) platforms.clear();
        if (respawnPoints != null) respawnPoints.clear();
        if (pointFlags != null) pointFlags.clear();
    }

    /**
     * Gathers the player's candidate spawn points afresh, so the debug view (Player.paintDebug)
     * draws this frame's candidates.
     */
    public static void debugUpdate(Player who) {
        clearAll(who);
        updateScreenRect();
        collectSpawnPoints(who);
    }

    public static void resetForPlayer(Player who) {
        clearAll(who);
        respawnPosition = null;
    }

    /**
     * Tests one point just below the player's collision box, at y + height/2 + 2, so y 100 with
     * height 80 tests 142. It is accepted over a surf polygon, over a polygon without dontSpawn or
     * hazard flags, or when the player reports ground below, each still needing isValidSpawn.
     * Swimming skips all checks; a player outside paintRect gets null.
     */
    public static Point findSpawnPoint(Player who) {
        if (who.playerJA4.isSwimming()) {
            return getPlayerPoint(who);
        }
        if (!Utility.entityOverlapsRect(who, PolygonMap.paintRect)) {
            return null;
        }
        float px = who.position.x;
        float py = who.position.y + who.collision.getHeight() / 2f + 2f;

        Point p = new Point(px, py);
        PolygonMap map = PolygonMap.getInstance();
        CollisionPoly poly = map.getCollisionPolyAt(px, py);

        // Surf polygons are tested first, so they qualify even when also flagged dontSpawn or
        // hazardous.
        if (poly != null && (poly.collisionFlags & CollisionPoly.FLAG_SURF) != 0) {
            if (isValidSpawn(p, false)) {
                who.spawnPoints.add(p);
                registerPoint(poly, p);
                return p;
            }
        } else if (poly != null && !poly.isDontSpawn && !poly.isDeath && !poly.isHurtNoCollision && !poly.isShock) {
            if (isValidSpawn(p, false)) {
                who.spawnPoints.add(p);
                registerPoint(poly, p);
                return p;
            }
        } else if (who.playerJA4.groundBelow) {
            if (isValidSpawn(p, false)) {
                who.spawnPoints.add(p);
                registerPoint(poly, p);
                return p;
            }
        }

        return null;
    }

    /**
     * Without a set rect, results are appended to whatever the list holds: collision candidates
     * first, then platform points.
     */
    public static ArrayList<Point> collectSpawnPoints(Player who) {
        if (rectSet)
            who.spawnPoints.clear();
        collectCollisionCandidates(who);
        collectPlatformPoints(who);
        return who.spawnPoints;
    }

    /**
     * Euclidean scan skipping nulls; strict comparison keeps the earlier index on ties, and an
     * empty or all-null list returns 0.
     */
    public static int findClosestIndex(Player player, ArrayList<Point> list) {
        float minDist = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                float dist = Utility.pointDistance(player.position, list.get(i));
                if (dist < minDist) {
                    minDist = dist;
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * The first pass takes activated safe points overlapping paintRect that pass isValidSpawn or
     * have a parent with ID 506, nearest by squared distance, which orders like real distance. If
     * none and checkActivation is false, a second pass drops the screen and activation tests. Each
     * point's parent is dereferenced.
     */
    public static SafePoint findClosestSafePoint(boolean checkActivation) {
        SafePoint safePoint = null;

        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < safePoints.size(); i++) {
            SafePoint point = safePoints.get(i);
            if (Utility.entityOverlapsRect(point, PolygonMap.paintRect)) {
                Point pos = point.position;
                if (isValidSpawn(pos, false) || point.parent.ID == 506) {
                    float dist = Utility.pointDistanceSquared(ViewGameplay.getPlayerJA4().position, point.position);
                    if (dist < minDist) {
                        // Only activated points move minDist, so a nearer inactive point cannot
                        // hide a farther active one.
                        if (point.activated) {
                            minDist = dist;
                            safePoint = point;
                        }
                    }
                }
            }
        }
        minDist = Float.MAX_VALUE;
        if (safePoint == null && !checkActivation) {
            for (int i = 0; i < safePoints.size(); i++) {
                SafePoint point = safePoints.get(i);
                Point pos = point.position;
                if (isValidSpawn(pos, false) || point.parent.ID == 506)
                {
                    float dist = Utility.pointDistanceSquared(ViewGameplay.getPlayerJA4().position, point.position);
                    if (dist < minDist) {
                        minDist = dist;
                        safePoint = point;
                    }
                }
            }
        }
        return safePoint;
    }

    /**
     * Polygons from the camera's grid cells that are not dontSpawn, hazardous or already processed
     * yield up to three candidates on their minY edge when they overlap screenRect.
     */
    public static void collectCollisionCandidates(Player player) {
        int[] cellIndex = PolygonMap.getInstance().grid.getCellIdsForCameraView();
        DictionaryKeyValue[] colliders = new DictionaryKeyValue[cellIndex.length];
        for (int i = 0; i < cellIndex.length; i++) {
            try {
                colliders[i] = PolygonMap.getInstance().grid.getCell(cellIndex[i]).getPolygons();
            } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + cellIndex[i]);
            log("Collision Poly in screen  = " + colliders[i]);
        }
        for (int i = 0; i < cellIndex.length; i++) {
            if (colliders[i] == null) {
                continue;
            }
            Object[] keySetArray = colliders[i].keys();
            for (int c = 0; c < keySetArray.length; c++) {
                CollisionPoly poly = (CollisionPoly) colliders[i].get((Integer) keySetArray[c]);

                if (poly.isDontSpawn || poly.ignoresPlayer) {
                    log("Collider is dontSpawn !!" + poly.id);
                    dontSpawnIds.add(poly.id);
                } else if (dontSpawnIds.contains(poly.id)) {
                    log("Collider will be ignored since its dontSpawn");
                } else if (!processedIds.contains(poly.id) && !poly.isShock && !poly.isDeath && !poly.isHurtNoCollision && !poly.isHurt) {
                    processedIds.add(poly.id);
                    if (poly.overlapsRect(screenRect)) {
                        Point originalPoint = null;
                        float leftX = 0, rightX = 0;
                        log("Processing Collision ==> " + colliders[i].get((Integer) keySetArray[c]));

                        // Polygon spanning the whole view. With left 500, right 1300, minX 0, maxX
                        // 2000 and width 2000: poiL 700, poiR 500, width 800, so x is 900, leftX
                        // 660, rightX 1140.
                        if (poly.minX < CameraController.getLeft() && poly.maxX > CameraController.getRight()) {
                            float poiL = poly.maxX - CameraController.getRight();
                            float poiR = CameraController.getLeft() - poly.minX;
                            float width = Math.abs(poly.getWidth() - poiR - poiL);
                            float x = CameraController.getLeft() + (width / 2);
                            leftX = CameraController.getLeft() + (width / 5);
                            rightX = CameraController.getRight() - (width / 5);

                            originalPoint = new Point(x, poly.minY);
                        } else if (poly.minX < CameraController.getRight() && poly.minX > CameraController.getLeft() && poly.maxX > CameraController.getRight()) {
                            float dist = (CameraController.getRight() - poly.minX) / 2;
                            originalPoint = new Point(poly.minX + dist, poly.minY);
                        } else if (poly.maxX > CameraController.getLeft() && poly.maxX < CameraController.getRight() && poly.minX < CameraController.getLeft()) {
                            float dist = (poly.maxX - CameraController.getLeft()) / 2;
                            originalPoint = new Point(poly.maxX - dist, poly.minY);
                        } else {
                            originalPoint = new Point(poly.vertices[0].x, poly.minY);
                        }

                        // Failing the band here also skips the extra left and right points.
                        if (!(originalPoint.y > CameraController.getTop() + START_OFFSET && originalPoint.y < CameraController.getBottom())) {
                            continue;
                        }
                        if (isValidSpawn(originalPoint, false)) {
                            addSpawnCandidate(player, poly, originalPoint);
                        }
                        // leftX and rightX are only set in the spanning case, so only polygons
                        // wider than the view add extra points.
                        if (leftX != 0 && rightX != 0) {
                            Point p = new Point(leftX, poly.minY);
                            if (isValidSpawn(p, false)) {
                                addSpawnCandidate(player, poly, p);
                            }
                            p = new Point(rightX, poly.minY);
                            if (isValidSpawn(p, false)) {
                                addSpawnCandidate(player, poly, p);
                            }
                        }
                    }
                } else {
                    log("Collider already Processed !!" + poly.id);
                }
            }
        }
    }

    /**
     * A point fails when the map reports a nearest entity or targetable within 250, when a
     * non-grill surf polygon lies at y − 75 or else y − 25, or when the polygon 10 below is death,
     * hurt, hurt-without-collision or shock.
     */
    public static boolean isValidSpawn(Point point, boolean calledFromFindSpawnPoint) {
        PolygonMap map = PolygonMap.getInstance();
        GameObject intrectingGo = map.getNearestEntity(point, 250f, null);
        log("Go = " + intrectingGo);
        if (intrectingGo != null)
            return false;
        if (map.getNearestTargetable(point, 250f, null) != null)
            return false;
        CollisionPoly occupiedCol = PolygonMap.getInstance().getCollisionPolyWithMask(point.x, point.y - 75f, CollisionPoly.FLAG_SURF);
        if (occupiedCol == null)
            occupiedCol = PolygonMap.getInstance().getCollisionPolyWithMask(point.x, point.y - 25f, CollisionPoly.FLAG_SURF);
        if (occupiedCol != null && !occupiedCol.isGrill)
            return false;

        CollisionPoly cp = map.getCollisionPolyAt(point.x, point.y + 10f);
        if (cp != null && (cp.isDeath || cp.isHurtNoCollision || cp.isShock || cp.isHurt)) {
            return false;
        }
        return true;
    }

    /**
     * Uses the same y + 10 probe as the hazard test in isValidSpawn.
     */
    public static CollisionPoly polyFromCandidate(Point candidate) {
        PolygonMap map = PolygonMap.getInstance();
        return map.getCollisionPolyAt(candidate.x, candidate.y + 10f);
    }

    /**
     * Each object gives a point at its x and top; the band trims 200 from both camera edges, so
     * top 0 and bottom 1000 keep 200 < top < 800.
     */
    public static void collectPlatformPoints(Player player) {
        PolygonMap map = PolygonMap.getInstance();
        map.collectGameObjects(platforms);
        log("Platforms in Screen = " + platforms);

        for (int i = 0; i < platforms.size(); i++) {
            float px = platforms.get(i).position.x;
            float py = platforms.get(i).top;

            if (!(py > CameraController.getTop() + START_OFFSET && py < CameraController.getBottom() - 200))
                continue;

            Point p = new Point(px, py);
            if (isValidSpawn(p, false)) {
                player.spawnPoints.add(p);
            }
            // The flag is written whether or not the point passed isValidSpawn.
            registerPoint(null, p);
        }
    }

    public static Point getPlayerPoint(Player player) {
        // Without the centre option this returns lastSafePosition itself, not a copy.
        if (player.playerJA4.respawnInCenterOfScreen) {
            return new Point(CameraController.getCenterX(), CameraController.getCenterY());
        }
        return player.playerJA4.lastSafePosition;
    }

    public static SpawnPointInfo computeSpawnInfo(Player who) {
        long ms = startTiming();
        // The rect is recopied from the camera each call unless setScreenRect fixed it.
        if (!rectSet) {
            CameraController.copyCurrentRectTo(screenRect);
        }
        updateScreenRect();
        // Runs before any branch, so the player's previous candidates are gone even when an early
        // branch returns.
        clearAll(who);

        // isSafe from set is replaced by the parent-ID test or the boss-scene flag; the position
        // is shared, not copied.
        if (who.playerJA4.useLastTouchedSpawnPoint && SafePoint.lastSafePoint != null) {
            respawnPosition = SafePoint.lastSafePoint.position;
            spawnInfo.setWithEntityFlag(respawnPosition, 3, checkPoint, true);
            SafePoint sp = SafePoint.lastSafePoint;
            Entity parent = sp.parent;
            boolean safe =
                    parent.ID == 9999
                            || parent.ID == 301
                            || parent.ID == 9991
                            || parent.ID == 9001
                            || sp.isBossScene;

            spawnInfo.isSafe = safe;
            spawnInfo.spawnEntity = sp.parent;
            return spawnInfo;
        }

        if (respawnRequested) {
            respawnRequested = false;
            if (checkPoint != null) {
                respawnPosition = checkPoint.position;
                spawnInfo.setWithEntity(respawnPosition, 3, checkPoint);
                spawnInfo.isSafe = false;
                return spawnInfo;
            }
        }

        // forceRespawn is set only while surfing or on a wave, not merely for holding a surfboard.
        if (who.playerJA4.surfing || who.playerJA4.surfingOnWave || who.playerJA4.hasSurfboard) {
            respawnPosition = new Point(who.position);
            spawnInfo.set(respawnPosition, 1);

            if (who.playerJA4.surfing || who.playerJA4.surfingOnWave) {
                spawnInfo.forceRespawn = true;
            }
            return spawnInfo;
        }


        SafePoint sp = findClosestSafePoint(true);

        if (sp != null) {
            respawnPosition = sp.position;
            spawnInfo.setWithEntityFlag(respawnPosition, 3, checkPoint, true);
            Entity parent = sp.parent;
            boolean safe =
                    parent.ID == 9999
                            || parent.ID == 301
                            || parent.ID == 9991
                            || parent.ID == 9001
                            || sp.isBossScene;

            spawnInfo.isSafe = safe;
            spawnInfo.spawnEntity = sp.parent;
            return spawnInfo;
        }

        // With a fixed area this point is not returned; collectSpawnPoints then clears the list it
        // was added to.
        respawnPosition = findSpawnPoint(who);
        if (respawnPosition != null && !rectSet) {
            who.spawnPoints.add(respawnPosition);
            logExecutionTime(ms);
            spawnInfo.set(respawnPosition, 1);
            return spawnInfo;
        }

        respawnPoints = collectSpawnPoints(who);
        // With no candidates, any safe point qualifies; failing that, the camera centre is used
        // with a null entity, since sp is null there.
        if (respawnPoints.size() == 0) {
            sp = findClosestSafePoint(false);

            if (sp != null) {
                respawnPosition = sp.position;
                spawnInfo.setWithEntityFlag(respawnPosition, 3, checkPoint, true);
                Entity parent = sp.parent;
                boolean safe =
                        parent.ID == 9999
                                || parent.ID == 301
                                || parent.ID == 9991
                                || parent.ID == 9001
                                || sp.isBossScene;

                spawnInfo.isSafe = safe;
                spawnInfo.spawnEntity = sp.parent;
                return spawnInfo;
            }

            respawnPosition = new Point(CameraController.getCenterX(), CameraController.getCenterY());
            spawnInfo.setWithEntity(respawnPosition, 3, sp);
        } else {
            int index = findClosestIndex(who, respawnPoints);
            respawnPosition = respawnPoints.get(index);
            spawnInfo.set(respawnPosition, 2);
        }

        log("Respawn pos = " + respawnPosition.toString());
        logExecutionTime(ms);
        return spawnInfo;
    }

    /**
     * A respawn-area SafePoint passes a rect centred on its position and sized to its collision
     * box; it is stored by reference.
     */
    public static void setScreenRect(Rect r) {
        rectSet = true;
        screenRect = r;
    }

    /**
     * SafePoint.lastSafePoint is not reset here.
     */
    public static void clearSafePoints(Player who) {
        clearAll(who);
        safePoints.clear();
    }

    /**
     * position is allocated once and overwritten in place, so it is a copy, while spawnEntity is
     * shared.
     */
    public static class SpawnPointInfo {
        public Point position;
        public int spawnType;
        public boolean isSafe;
        public Entity spawnEntity;
        public boolean forceRespawn;

        /**
         * forceRespawn is left alone here; set resets it.
         */
        public void clear() {
            spawnEntity = null;
            position.x = 0;
            position.y = 0;
            spawnType = 0;
            isSafe = false;
        }

        public SpawnPointInfo() {
            position = new Point();
        }

        /**
         * isSafe is the pointFlags entry for this exact Point, false without one, and true
         * whenever a SimpleObject instance has a nonzero initial x velocity.
         */
        public void set(Point p, int spawnType) {
            clear();
            position.set(p);
            this.spawnType = spawnType;
            isSafe = (Respawner.getPointFlags().get(p) != null ? (boolean) Respawner.getPointFlags().get(p) : false);
            if (SimpleObject.getInstance() != null && SimpleObject.getInstance().initialVelocity.x != 0) {
                isSafe = true;
            }
            forceRespawn = false;
        }

        /**
         * The entity is recorded after set; here forceRespawn stays false, whereas
         * setWithEntityFlag takes it from its argument.
         */
        public void setWithEntity(Point p, int spawnType, Entity entity) {
            clear();
            set(p, spawnType);
            spawnEntity = entity;
            forceRespawn = false;
        }

        public void setWithEntityFlag(Point p, int spawnType, Entity entity, boolean forceRespawn) {
            clear();
            set(p, spawnType);
            spawnEntity = entity;
            this.forceRespawn = forceRespawn;
        }
    }

}
