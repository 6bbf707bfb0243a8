/*
 * Simulates and draws a hanging vine built from a chain of points that sway like a pendulum, can
 * travel along a path, and can hold the player. The constructor reads tuning values from a CSV
 * config shared by all vines, with per-entity overrides. It then lays the points straight down
 * from the position and keeps a separate copy as rest points. Each update moves the vine along its
 * path when allowed, tries to attach the player, eases the swing back toward its configured
 * values, and rotates each rest point around the first one to get the swung point. paintVine turns
 * neighbouring swung points into textured quads, and every move handler shifts both point lists by
 * the same offset so the rest shape follows the vine.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class SwingingVine extends GameObject {
    /**
     * One timer per segment; while a segment's timer is running, update skips that segment unless
     * its index is at or below attachedIndex.
     */
    public Timer[] segmentTimers;

    /**
     * Current swung positions, one per segment; each point's z holds its own index, which the
     * touch handlers cast back to an int.
     */
    public ArrayList segmentPoints;
    /**
     * Unswung layout that update rotates around restPoints[0]; it is only ever translated, never
     * swung.
     */
    public ArrayList restPoints;

    /**
     * Smoothed rotation in degrees per segment, eased each update toward a target angle rather
     * than set directly.
     */
    public float[] segmentAngles;
    /**
     * Phase in degrees, kept between 0 and 360 by update; its sine scales the swing amplitude.
     */
    public float[] segmentPhase;
    public float[] prevSegmentPhase;

    public int segmentCount = 20;

    /**
     * Starts at 0 and eases toward maxAngleDeviation, so a new vine's swing grows from nothing.
     */
    public float currentMaxAngle;
    /**
     * Amplitude used for segments at or below attachedIndex, eased in the same step as
     * currentMaxAngle.
     */
    public float currentMaxAngleOnPress = 20;

    public float currentAngularSpeed = 1;

    /**
     * Bottom corners of the previous quad in paintVine; (0,0) means no quad has been built yet
     * this frame.
     */
    public Point lastLeftEdge = new Point(), lastRightEdge = new Point();
    /**
     * Eased toward 0 in update whenever reattachTimer is idle.
     */
    public float pressBlend = 1;

    public Bitmap vineBitmap;

    public int vineHeight;

    /**
     * Defaults that readConfigValues overwrites in the constructor.
     */
    public float maxAngleDeviation = 45;
    public float angularSpeed = 1;
    public float lerpRate = 0.01f;

    public float maxAngleDeviationOnBtnPress = 60;
    public float angularSpeedOnBtnPress = 2;
    public float lerpToBtnPressValues = 0.1f;

    public boolean moveWhenAttached;
    public int attachedIndex;
    public boolean stiffenWhenAttached;

    /**
     * Loaded lazily by the first vine and then reused by every later one.
     */
    public static ConfigrationAttributes sharedConfig;
    /**
     * Taken from the sign of the start rotation and multiplied into every phase step, so it sets
     * which way the phase advances.
     */
    public int swingDirection;

    public float climbSpeedMultiplier;

    /**
     * Added once per segment index to the amplitude, so lower segments swing wider; with
     * currentMaxAngle 45 and an increment of 0.1, segment 10 gets 46 degrees.
     */
    public float angleIncrement = 0.1f;

    /**
     * Preallocated camera-relative copies of segmentPoints that paintVine overwrites each frame.
     */
    public final Point[] drawPoints;

    public SwingingVine(EntityMapInfo eiEntityMapInfo) {
        super(506, eiEntityMapInfo);
        // loadConfig must run before readConfigValues, because every read falls back to
        // sharedConfig.
        loadConfig();
        readConfigValues();
        String s = (String) eiEntityMapInfo.attributes.getOrDefault("vineType", "jungle");

        vineBitmap = BitmapCacher.getVine(s);
        if (vineBitmap == null) {
            Debug.log("VINE TYPE NOT FOUND: " + s + " in " + name);
        }

        // The bounds extend vineHeight to each side because a swinging vine can reach sideways up
        // to its full length.
        vineHeight = (int) (vineBitmap.getHeight() * getScaleY());
        left = position.x - vineHeight;
        right = position.x + vineHeight;
        top = position.y - 10;
        bottom = position.y + vineHeight;

        // keep each segment roughly 45..55 units long
        if ((float) vineHeight / segmentCount > 55 || (float) vineHeight / segmentCount < 45) {
            // Example: a vineHeight of 600 gives 600/20 = 30 per segment, which is below 45, so
            // the count becomes 600/50 = 12 and each segment is 50 long.
            segmentCount = vineHeight / 50;
        }


        attachCooldown = new Timer(0.4f);
        segmentTimers = new Timer[segmentCount];
        segmentPoints = new ArrayList();
        restPoints = new ArrayList();
        segmentAngles = new float[segmentCount];
        segmentPhase = new float[segmentCount];
        prevSegmentPhase = new float[segmentCount];
        float initialX = position.x;
        float initialY = position.y;
        // The map rotation's z value becomes every segment's starting phase.
        float startAngle = eiEntityMapInfo.rotation[2];
        swingDirection = Utility.signNonZero(startAngle);
        float segmentLength = (float) vineHeight / segmentCount;
        float gapBetweenPendulum = 10;
        // With 20 segments this is 10/20 × 0.05 = 0.025, so segment i's timer lasts i × 0.025;
        // segment 19's timer lasts 0.475.
        float timeDurationBetweenPendulum = gapBetweenPendulum / segmentCount * 0.05f;

        for (int i = 0; i < segmentCount; i++) {
            segmentTimers[i] = new Timer(i * timeDurationBetweenPendulum + 0f);
            segmentTimers[i].end();
            segmentPhase[i] = startAngle;
            prevSegmentPhase[i] = 0;
            Point point1 = new Point();
            point1.x = initialX;
            // Points are stacked straight down, segmentLength apart, with the index stored in z.
            point1.y = initialY + segmentLength * i;
            point1.z = i;
            segmentPoints.add(point1);
            // The rest point is a separate Point, so swinging segmentPoints leaves the rest layout
            // untouched.
            restPoints.add(new Point(point1));
        }

        drawPoints = new Point[segmentPoints.size()];
        for (int i = 0; i < drawPoints.length; i++) {
            drawPoints[i] = new Point();
        }

        // While this timer runs, update skips the easing back to normal values;
        // onPointTouchedByPlayer restarts it with 0.5.
        reattachTimer = new Timer(999);
    }

    public final boolean readBoolConfig(String s) {
        // An entity attribute overrides the shared value; a key missing from both becomes the
        // string "null", which Boolean.parseBoolean reads as false.
        return Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault(s, "" + (String) sharedConfig.values.get(s)));
    }

    public final float readFloatConfig(String s) {
        // Same lookup as readBoolConfig, but a key missing from both gives "null", and
        // Float.parseFloat then throws NumberFormatException.
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(s, "" + (String) sharedConfig.values.get(s)));
    }

    public final void loadConfig() {
        if (sharedConfig == null) {
            sharedConfig = new ConfigrationAttributes("Configs/GameObjects/SwingingVine.csv");
        }
    }

    public final void readConfigValues() {
        maxAngleDeviation = readFloatConfig("maxAngleDeviation");
        // The config key "speed" feeds movementSpeed and "lerpToNormalValues" feeds lerpRate; the
        // other keys match their fields.
        movementSpeed = readFloatConfig("speed");
        moveWhenAttached = readBoolConfig("moveWhenPlayerAttached");
        angularSpeed = readFloatConfig("angularSpeed");
        lerpRate = readFloatConfig("lerpToNormalValues");

        maxAngleDeviationOnBtnPress = readFloatConfig("maxAngleDeviationOnBtnPress");
        angularSpeedOnBtnPress = readFloatConfig("angularSpeedOnBtnPress");
        lerpToBtnPressValues = readFloatConfig("lerpToBtnPressValues");
        stiffenWhenAttached = readBoolConfig("stiffenWhenPlayerAttached");

        climbSpeedMultiplier = readFloatConfig("climbSpeedMultiplier");
        angleIncrement = readFloatConfig("angleIncrement");
    }

    public final boolean isPlayerAttached(Player player) {
        PlayerJA4 ja4Player = player.playerJA4;
        // Matches by UID, not reference; currentVine must be non-null whenever onVine is true.
        return ja4Player.onVine && ja4Player.currentVine.UID == UID;
    }

    public Timer reattachTimer;

    @Override
    public void resetGameObject() {

    }

    /**
     * Every segment and rest point shifts by the same step, so the swing shape stays relative to
     * the moved vine; the player moves with it only when moveAttachedPlayer is true.
     */
    public final void moveVine(boolean moveAttachedPlayer, Player player) {

        // advance returns the next direction along the path, which becomes the new velocity.
        Point newVelocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        velocity = newVelocity;
        position.x += velocity.x * movementSpeed * pathWay.speedFactor;
        position.y += velocity.y * movementSpeed * pathWay.speedFactor;

        for (int i = 0; i < segmentCount; i++) {
            Point p = (Point) segmentPoints.get(i);
            Point restPoint = (Point) restPoints.get(i);

            p.x += velocity.x * movementSpeed;
            p.y += velocity.y * movementSpeed;
            restPoint.x += velocity.x * movementSpeed;
            restPoint.y += velocity.y * movementSpeed;
        }

        if (moveAttachedPlayer) {
                player.position.x += velocity.x * movementSpeed;
                player.position.y += velocity.y * movementSpeed;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (pathWay != null) {
            pathWay.debugDraw(polygonSpriteBatch, point);
        }
        paintVine(polygonSpriteBatch, point);
    }

    /**
     * Builds one quad per pair of neighbouring points, each vertex being five floats: x, y, packed
     * colour, a value that is 0 on the left edge and 1 on the right, and the fraction along the
     * vine.
     */
    public final void paintVine(PolygonSpriteBatch ge, Point point) {
        for (int i = 0; i < segmentPoints.size(); i++) {
            Point segmentPoint = (Point) segmentPoints.get(i);
            Point drawPoint = drawPoints[i];
            drawPoint.x = segmentPoint.x - point.x;
            drawPoint.y = segmentPoint.y - point.y;
        }

        float edgeWidth = 1.2f;

        // Each edge is offset by width from the centre line, so each quad is 2 × width across.
        float width = edgeWidth * vineBitmap.getWidth();

        float[] p = new float[20];

        int totalPoints = drawPoints.length;

        // Clearing these to (0,0) makes the first quad compute its own top corners.
        lastLeftEdge.x = 0;
        lastLeftEdge.y = 0;
        lastRightEdge.x = 0;
        lastRightEdge.y = 0;

        for (int i = 0; i < totalPoints - 1; i++) {
            Color c = Color.WHITE;
            c.a = 1;
            float alpha = c.toFloatBits();
            // The segment's angle plus 90 degrees rotates the horizontal ±width offsets around the
            // segment's end points.
            float angle = (float) Utility.pointAngle(drawPoints[i], drawPoints[i + 1]) + 90;

            //Top Left Vertex
            p[0] = (lastRightEdge.x == 0 && lastRightEdge.y == 0 ? Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle) : lastLeftEdge.x);
            p[1] = (lastRightEdge.x == 0 && lastRightEdge.y == 0 ? Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle) : lastLeftEdge.y);
            p[2] = alpha;  //Colour Alpha
            p[3] = 0;      //Colour Shift
            // With 12 points, quad 3 runs from 3/11 at its top to 4/11 at its bottom.
            p[4] = i * (1f / (totalPoints - 1));

            //Bottom Left Vertex
            p[5] = Utility.rotatedOffsetX(drawPoints[i + 1].x, drawPoints[i + 1].y, drawPoints[i].x - width, drawPoints[i + 1].y, angle);
            p[6] = Utility.rotatedOffsetY(drawPoints[i + 1].x, drawPoints[i + 1].y, drawPoints[i].x - width, drawPoints[i + 1].y, angle);
            p[7] = alpha;  //Colour Alpha
            p[8] = 0;      //Colour Shift
            p[9] = (i + 1) * (1f / (totalPoints - 1));

            //Bottom Right Vertex
            p[10] = Utility.rotatedOffsetX(drawPoints[i + 1].x, drawPoints[i + 1].y, drawPoints[i].x + width, drawPoints[i + 1].y, angle);
            p[11] = Utility.rotatedOffsetY(drawPoints[i + 1].x, drawPoints[i + 1].y, drawPoints[i].x + width, drawPoints[i + 1].y, angle);
            p[12] = alpha; //Colour Alpha
            p[13] = 1;     //Colour Shift
            p[14] = (i + 1) * (1f / (totalPoints - 1));

            //Top Right Vertex
            p[15] = (lastRightEdge.x == 0 && lastRightEdge.y == 0 ? Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle) : lastRightEdge.x);
            p[16] = (lastRightEdge.x == 0 && lastRightEdge.y == 0 ? Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle) : lastRightEdge.y);
            p[17] = alpha; //Colour Alpha
            p[18] = 1;     //Colour Shift
            p[19] = i * (1f / (totalPoints - 1));

            // This quad's bottom corners become the next quad's top corners, so consecutive quads
            // join without gaps even when their angles differ.
            lastLeftEdge.x = p[5];
            lastLeftEdge.y = p[6];

            lastRightEdge.x = p[10];
            lastRightEdge.y = p[11];

            try {
                // Two triangles, 0-1-3 and 3-1-2, cover the quad, whose vertices are ordered
                // top-left, bottom-left, bottom-right, top-right.
                short[] triangleArray = new short[]{0, 1, 3, 3, 1, 2};
                Bitmap.drawVertices(ge, p, 0, 0, 0, 0, 1, 1, triangleArray, vineBitmap, 255, 255, 255, 255);
            } catch (Exception e) {
                // A failed draw is only printed, and the loop goes on to the next quad.
                e.printStackTrace();
            }
        }
        // In debug mode, draws each segment's cross-section line and its centre line on top of the
        // vine.
        if (Debug.enabled) {
            for (int i = 0; i < totalPoints - 1; i++) {
                float angle = (float) Utility.pointAngle(drawPoints[i], drawPoints[i + 1]) + 90;
                Bitmap.drawLine(ge, Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle), Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle),
                        Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle), Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle), 1, 0, 255, 0, 255);

                Bitmap.drawLine(ge, drawPoints[i].x, drawPoints[i].y, drawPoints[i + 1].x, drawPoints[i + 1].y, 1, 0, 255, 0, 255);
            }
            for (int i = 0; i < totalPoints - 1; i++) {
                float angle = (float) Utility.pointAngle(drawPoints[i], drawPoints[i + 1]) + 90;
                Bitmap.drawLine(ge, Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle), Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x - width, drawPoints[i].y, angle),
                        Utility.rotatedOffsetX(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle), Utility.rotatedOffsetY(drawPoints[i].x, drawPoints[i].y, drawPoints[i].x + width, drawPoints[i].y, angle), 1, 0, 255, 0, 255);

                Bitmap.drawLine(ge, drawPoints[i].x, drawPoints[i].y, drawPoints[i + 1].x, drawPoints[i + 1].y, 1, 0, 255, 0, 255);
            }
        }

    }

    @Override
    public void paintDebug(PolygonSpriteBatch ge, Point point) {

        for (int i = 0; i < segmentPoints.size(); i++) {
            Point vertex = (Point) segmentPoints.get(i);
            Bitmap.drawPoint(ge, vertex.x, vertex.y, point);
            // The radius of 30 matches the search radius that tryAttachPlayer uses.
            Bitmap.drawCircle(ge, vertex, 30, 2, 30, 255, 0, 0, 255, point);
        }
    }

    public void updateObjectBounds() {
        // Same bounds as the constructor sets, recomputed from the current position.
        left = position.x - vineHeight;
        right = position.x + vineHeight;
        top = position.y - 10;
        bottom = position.y + vineHeight;
    }

    public Timer attachCooldown;

    public final void tryAttachPlayer(Player player) {
        // The cooldown is stopped once tick reports it finished; while it still runs, no attach is
        // attempted.
        if (attachCooldown.tick()) {
            attachCooldown.stop();
        }
        if (attachCooldown.isRunning()) return;

        // A player within 30 units of any segment point is attached; squared distance must be
        // strictly under 900.
        Point nearestPoint = findPointWithin(player.position, 30);
        if (nearestPoint == null) return;
        // Only sets currentVine; isPlayerAttached also needs onVine, which this method does not
        // set.
        player.playerJA4.currentVine = this;
    }

    public void onSwitchEvent(Switch_v2 switchV2, String varName, String value) {
        // Matches any name containing "speed"; a value that is not a number throws
        // NumberFormatException.
        if (varName.contains("speed")) {
            movementSpeed = Float.parseFloat(value);
        }
    }

    public boolean shouldUpdateObject(Rect rect) {
        Entity entity = parent;
        // When the parent entity has ID 8999, the parent's decision is used instead of this vine's
        // own bounds.
        if (entity != null && entity.ID == 8999) {
            return parent.shouldUpdateObject(rect);
        }
        return super.shouldUpdateObject(rect);
    }

    public void update() {
        // Runs first so the rest of this update sees whether reattachTimer is still running.
        if (reattachTimer.tick()) {
            reattachTimer.stop();
        }
        PlayerJA4 player = ViewGameplay.getPlayerJA4();
        boolean isPlayerAttached = isPlayerAttached(player);
        if (pathWay != null) {
            // With moveWhenAttached false the vine always follows its path; with it true, the vine
            // moves only while the player is attached.
            if (moveWhenAttached && isPlayerAttached) {
                moveVine(isPlayerAttached, player);
            } else if (!moveWhenAttached) {
                moveVine(isPlayerAttached, player);
            }
        }
        tryAttachPlayer(player);
        // Easing back to the normal amplitude and speed is paused while reattachTimer runs.
        if (!reattachTimer.isRunning()) {
            currentMaxAngle = Utility.lerp(currentMaxAngle, maxAngleDeviation, lerpRate);
            currentMaxAngleOnPress = Utility.lerp(currentMaxAngleOnPress, maxAngleDeviation, lerpRate);
            currentAngularSpeed = Utility.lerp(currentAngularSpeed, angularSpeed, lerpRate);

            pressBlend = Utility.lerp(pressBlend, 0, lerpRate);
        }

        for (int i = 0; i < segmentPoints.size(); i++) {
            if (segmentTimers[i].tick()) {
                segmentTimers[i].stop();
            }
            // A segment whose timer is still running keeps its last pose unless it lies at or
            // below attachedIndex.
            if (segmentTimers[i].isRunning()) {
                if (i <= attachedIndex) {

                } else {
                    continue;
                }
            }

            prevSegmentPhase[i] = segmentPhase[i];
            segmentPhase[i] += ((currentAngularSpeed) * swingDirection);
            // Wraps into 0..360; for example, 359.5 + 1 = 360.5 becomes 0.5.
            if (segmentPhase[i] > 360) {
                segmentPhase[i] -= 360;
            } else if (segmentPhase[i] < 0) {
                segmentPhase[i] += 360;
            }

            float angle;
            // Segments up to attachedIndex all read one shared phase, so that part of the vine
            // moves together.
            if (i <= attachedIndex) {
                angle = currentMaxAngleOnPress * Utility.sinDeg(segmentPhase[1]);
            } else {
                float maxRotationAngle = currentMaxAngle + i * angleIncrement;
                // The part below the hold swings like a new vine hanging from it: with
                // attachedIndex 4, segment 7 reads phase 3 and has an amplitude of currentMaxAngle
                // + 7 × angleIncrement.
                angle = maxRotationAngle * Utility.sinDeg(segmentPhase[i - attachedIndex]);
                // When both configured deviations are zero, the lower segments hang straight.
                if (maxAngleDeviation == 0 && maxAngleDeviationOnBtnPress == 0) {
                    angle = 0;
                }
            }
            // While an index is held, angles ease at 0.05 per update instead of 0.1, so the vine
            // responds more slowly.
            if (attachedIndex > 0) {
                segmentAngles[i] = Utility.lerp(segmentAngles[i], angle, 0.05f);
            } else {
                segmentAngles[i] = Utility.lerp(segmentAngles[i], angle, 0.1f);
            }

            // Each point is its rest point rotated around the top rest point by its own angle, so
            // no point's position depends on its neighbours.
            float newX = Utility.rotatedOffsetX(((Point) restPoints.get(0)).x, ((Point) restPoints.get(0)).y, ((Point) restPoints.get(i)).x, ((Point) restPoints.get(i)).y, segmentAngles[i]);
            float newY = Utility.rotatedOffsetY(((Point) restPoints.get(0)).x, ((Point) restPoints.get(0)).y, ((Point) restPoints.get(i)).x, ((Point) restPoints.get(i)).y, segmentAngles[i]);
            ((Point) segmentPoints.get(i)).x = newX;
            ((Point) segmentPoints.get(i)).y = newY;
        }
    }

    public void animationStateComplete(int animationId) {

    }

    public void animationEvent(int eventId, float value, String data) {

    }

    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // Skips the work when nothing moved; only dx and dy are applied to the points, and dtheta
        // is not.
        if (dtheta != 0 || dy != 0 || dx != 0) {
            super.updateFromParent(dx, dy, dtheta, sin, cos);

            // Both lists must shift together, or update would rotate the points back toward their
            // old rest positions.
            for (int i = 0; i < segmentCount; i++) {
                Point p = (Point) segmentPoints.get(i);
                Point restPoint = (Point) restPoints.get(i);

                p.x += dx;
                p.y += dy;
                restPoint.x += dx;
                restPoint.y += dy;
            }
        }
    }

    public void onSwitchEvent(Switch_v2 switchV2, String varName, float value) {
        // Float overload of the switch handler, with the same name match as the String version.
        if (varName.contains("speed")) {
            movementSpeed = value;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    public Point findNearestPoint(Point searchPoint) {
        Point nearestPoint;
        int nearestIndex = 0;
        // Starts at the largest int value as a float, so the first point always becomes the
        // nearest.
        float shortestDistSq = Integer.MAX_VALUE;
        for (int i = 0; i < segmentPoints.size(); i++) {
            Point currentVertex = (Point) segmentPoints.get(i);
            float distSq = Utility.squaredDistance(searchPoint.x, searchPoint.y, currentVertex.x, currentVertex.y);
            if (distSq < shortestDistSq) {
                shortestDistSq = distSq;
                nearestIndex = i;
            }
        }
        nearestPoint = ((Point) segmentPoints.get(nearestIndex));
        return nearestPoint;
    }

    public Point findPointWithin(Point searchPoint, float searchRadius) {
        Point nearestPoint;
        int nearestIndex = -1;
        float shortestDistSq = Integer.MAX_VALUE;
        for (int i = 0; i < segmentPoints.size(); i++) {
            Point currentVertex = (Point) segmentPoints.get(i);
            float distSq = Utility.squaredDistance(searchPoint.x, searchPoint.y, currentVertex.x, currentVertex.y);
            // Only points strictly inside the radius count; null is returned when none qualifies.
            if (distSq < shortestDistSq && distSq < searchRadius * searchRadius) {
                shortestDistSq = distSq;
                nearestIndex = i;
            }
        }
        if (nearestIndex == -1) return null;
        nearestPoint = ((Point) segmentPoints.get(nearestIndex));
        return nearestPoint;
    }

    public void onPointTouched(Point vertex) {
        if (!stiffenWhenAttached) return;
        // z stores the point's index, so the cast recovers which segment was touched.
        setAttachedIndex((int) vertex.z);
    }

    public void onPointTouchedByPlayer(Point vertex, Player player) {
        int index = (int) vertex.z;
        if (stiffenWhenAttached) {
            setAttachedIndex(index);
        }

        float previousPhase = Utility.sinDeg(prevSegmentPhase[index]);
        float nextPhase = Utility.sinDeg(segmentPhase[index]);

        float x = player.position.x;

        // Restarting this timer pauses the easing back to normal swing in update for the new
        // duration.
        reattachTimer.resetDuration(0.5f);
    }

    public void releasePlayer() {
        // Ends the attach cooldown and sets attachedIndex back to 0, so the vine swings from the
        // top again.
        attachCooldown.end();
        setAttachedIndex(0);
    }

    public final void setAttachedIndex(int calculatedIndex) {
        if (attachedIndex == calculatedIndex) return;
        attachedIndex = calculatedIndex;
    }

    public void setCustomPositionForChild(Point nextPoint) {
        // A child is placed at the middle point; with 12 points that is index 6.
        int midIndex = (segmentPoints.size() / 2);
        nextPoint.set((Point) segmentPoints.get(midIndex));
    }

    @Override
    public void onCinematicPositionChanged(float x, float y, float z) {
        // A zero move changes nothing, so the loop is skipped.
        if (x == 0 && y == 0) return;

        for (int i = 0; i < segmentCount; i++) {
            Point p = (Point) segmentPoints.get(i);
            Point restPoint = (Point) restPoints.get(i);

            p.x += x;
            p.y += y;
            restPoint.x += x;
            restPoint.y += y;
        }
    }

    @Override
    public void onSRTChangedInEntityEditor(String s, float translateX, float translateY, float dz, float rotation, float dsx, float dsy) {
        // Only translation is applied; rotation, scale and dz are ignored, and an attached player
        // moves with the vine.
        for (int i = 0; i < segmentCount; i++) {
            Point p = (Point) segmentPoints.get(i);
            Point restPoint = (Point) restPoints.get(i);

            p.x += translateX;
            p.y += translateY;
            restPoint.x += translateX;
            restPoint.y += translateY;
        }

        PlayerJA4 player = ViewGameplay.getPlayerJA4();
        if (isPlayerAttached(player)) {
            player.position.x += translateX;
            player.position.y += translateY;
        }
    }

    public double getAngleFromAnchor(Point point) {
        Point anchorPoint = ((Point) restPoints.get(0));
        // Returns the angle of the point as seen from the anchor.
        return Utility.angleOfVector(anchorPoint.x, anchorPoint.y, point.x, point.y);
    }

    /**
     * Number of points along the vine; getPointAt takes indices below it.
     */
    public int getPointCount() {
        return segmentPoints.size();
    }

    public Point getPointAt(int index) {
        // Any index outside 0..size-1 gives null instead of an exception.
        if (index < 0) return null;
        if (index >= segmentPoints.size()) return null;

        return (Point) segmentPoints.get(index);
    }

    public float getLastIndex() {
        // Returned as a float; with 12 points this is 11.0.
        return segmentPoints.size() - 1;
    }

    public float getClimbSpeedMultiplier() {
        return climbSpeedMultiplier;
    }
}
