/*
 * Static helpers for degree-based trigonometry, 2D geometry, edge-chain tracing, number and string
 * formatting, and conversion between world and screen coordinates. Angle helpers take degrees and
 * go through sinDeg and cosDeg. The rotate and transform methods build a 2x2 matrix once from
 * those helpers and then apply it to every point. Both hull tracers walk an edge list with
 * findEndpoints and findRowByKey and mark each used row with -99. The class's one static field,
 * swingInterpolation, must be set by initSwingInterpolation before swingInterpolate is called.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.Interpolation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.text.NumberFormat;

public class Utility {

    /**
     * Null until initSwingInterpolation runs; swingInterpolate reads it without a check.
     */
    public static Interpolation.SwingIn swingInterpolation;


    /**
     * Converts to radians in double precision before taking the cosine, so cosDeg(90) comes back
     * as a tiny residue rather than exactly 0.
     */
    public static float cosDeg(  float d) {
        return (float)Math.cos(Math.toRadians(d));
    }

    // Other names used by callers for the methods below.

    /**
     * The distance between two values on one axis.
     */
    public static float distance(float a, float b) {
        // magnitudeDiff compares magnitudes by sign case, and the result works out to |a-b|:
        // distance(-3, 5) is 8 and distance(3, 5) is 2.
        return magnitudeDiff(a, b);
    }

    /**
     * The sin and cos aliases take degrees, not radians.
     */
    public static float sin(float degrees) {
        return sinDeg(degrees);
    }

    public static float cos(float degrees) {
        return cosDeg(degrees);
    }

    /**
     * The delimiter is a regular expression here; splitString is the literal-delimiter variant.
     */
    public static String[] split(String str, String regex) {
        return splitBy(str, regex);
    }

    public static int sign(float a) {
        return signOf(a);
    }

    public static double angleBetween(Point a, Point b) {
        return pointAngle(a, b);
    }

    public static boolean areLinesIntersecting(Point p1, Point p2, Point p3, Point p4) {
        return segmentsIntersect(p1, p2, p3, p4);
    }

    /**
     * Entities flagged forcedUpdate count as inside whatever their bounds are.
     */
    public static boolean isInsideRect(Entity e, Rect r) {
        return entityOverlapsRect(e, r);
    }

    public static float add(  float a,  float b) {
        return a + b;
    }

    /**
     * Coincident points make denom 0, so both components become 0/0 = NaN; unitVector is the
     * variant that returns (0,0) in that case.
     */
    public static Point normalizedDirection(float x1, float y1, float x2, float y2) {
        Point r     = new Point();
        r.x            = x2-x1;
        r.y            = y2-y1;
        float denom = (float) Math.sqrt(r.x * r.x + r.y * r.y);
        r.x /= denom;
        r.y /= denom;
        return r;
    }

    public static void initSwingInterpolation()
    {
        // libGDX SwingIn first pulls back below the start value and then runs forward; 1.1 sets
        // how far it pulls back.
        swingInterpolation = new Interpolation.SwingIn(1.1f);
    }

    public static Point unitVector(Point p1, Point p2) {
        Point r     = new Point();
        r.x            = p2.x-p1.x;
        r.y            = p2.y-p1.y;
        float t = r.x*r.x+r.y*r.y;
        // A zero squared length returns (0,0) instead of dividing by zero.
        if (t==0) { r.y            = 0; r.x            = 0; return r; }
        float denom = (float) Math.sqrt(t);
        r.x /= denom;
        r.y /= denom;
        return r;
    }

    // nudges x1 away from x0 when both are equal before dividing
    public static float lerpGuarded(  float x0,  float y0,  float x,
                                      float x1,  float y1) {

        // When x1 equals x0, a tiny constant stands in for the denominator.
        float denominator = (x1-x0 == 0 ? 0.0000000000001f : x1 - x0);
        // Maps x from the span x0..x1 onto y0..y1 and extrapolates outside it. For x0=0, y0=10,
        // x1=4, y1=30, x=1: 1*20/4+10 = 15.
        return (x-x0)*(y1-y0)/(denominator) + y0;
    }

    /**
     * Divides the raw offset p2-p1 by |t|, because sqrt(t*t) is |t|. For p1=(0,0), p2=(6,8), t=-2
     * the result is (3,4); t of 0 returns (0,0).
     */
    public static Point scaledDirection(Point p1, Point p2, float t) {
        Point r     = new Point();
        r.x            = p2.x-p1.x;
        r.y            = p2.y-p1.y;
        float scale = t*t;
        if (scale==0) { r.y            = 0; r.x            = 0; return r; }
        float denom = (float) Math.sqrt(scale);
        r.x /= denom;
        r.y /= denom;
        return r;
    }

    /**
     * Both offsets are measured from firstAngle and lifted into 0..360 by one addition of 360.
     * True when thirdAngle sits at or past secondAngle going in the positive direction. For
     * first=350, second=10, third=20: fs=20, ft=30, so true. A single addition only normalises
     * offsets that lie in -360..360.
     */
    public static boolean isWithinAngle(  float firstAngle,
                                          float secondAngle,
                                          float thirdAngle) {
        float fs = secondAngle - firstAngle;
        float ft = thirdAngle - firstAngle;

        if (ft < 0)  {
            ft += 360;
        }
        if (fs < 0) {
            fs += 360;
        }
        return ft >= fs;
    }

    public static  float distance(  float p1x,   float p1y,   float p2x,   float p2y) {
        float one = (p1x-p2x);
        float two = (p1y-p2y);
        return (float) Math.sqrt(one*one+two*two);
    }

    /**
     * For each wrapped vertex triple (i, i+1, i+2), forms a product difference of edge components
     * and counts positive against negative results. Returns -1 when positives outnumber negatives,
     * 1 when negatives do, and 0 on a tie.
     */
    public static int polygonWinding(  float[][] polygon) {
        int wind = 0;
        int size = polygon.length;
        // Fewer than three vertices cannot turn, so the result is 0.
        if (size < 3) return 0;
        for (int i = 0; i < size; i++) {
            float x1 = polygon[(i+1)%size][0] - polygon[i][0];
            float y1 = polygon[(i+2)%size][1] - polygon[(i+1)%size][1];
            float x2 = polygon[(i+2)%size][0] - polygon[(i+1)%size][0];
            float y2 = polygon[(i+1)%size][1] - polygon[i][1];
            double z = x1*y1-y2*x2;
            if (z < 0) {
                wind--;
            } else if (z > 0) {
                wind++;
            }
        }
        if (wind > 0) {
            return -1; // clockwise
        } else if (wind < 0) {
            return 1; // counter clockwise
        }
        return 0; // no dominant turn direction
    }

    /**
     * Reads Spine world positions, which reflect the bones' last world-transform update.
     */
    public static  float boneDistance(  Bone parent,   Bone child) {
        return distance(parent.getWorldX(), parent.getWorldY(), child.getWorldX(), child.getWorldY());
    }

    public static boolean entityOverlapsRect(  Entity e, Rect r) {
        // The comparisons are strict, so boxes that only touch along an edge do not overlap. top <
        // bottom implies y grows downward.
        if ((e.left < r.right && e.right > r.left && e.top < r.bottom && e.bottom > r.top) || e.forcedUpdate) {
            return true;
        }
        return false;
    }

    public static  float pointDistance(  Point p1,   Point p2) {
        return distance(p1.x,p1.y,p2.x,p2.y);
    }

    /**
     * Compares upper-cased copies; a null argument throws NullPointerException.
     */
    public static boolean equalsIgnoreCase(  java.lang.String x,   java.lang.String y)  {
        if (x.toUpperCase().equals(y.toUpperCase())) {
            return true;
        }
        return false;
    }

    public static  float inverseLerp(  float a,  float b,  float v) {
        // Inverse of lerp: a=10, b=20, v=15 gives 0.5. When a equals b, float division yields
        // infinity or NaN.
        return (v-a)/(b-a);
    }

    public static boolean entityContainsPoint(  Entity e,   float x,   float y) {
        // Strict bounds, so a point exactly on an edge is reported outside.
        if (e.left < x && e.right > x && e.top < y && e.bottom > y) return true;
        return false;
    }

    /**
     * A tie keeps the earliest index; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static int nearestIndex(  float[] values,   float v) {
        float shortestDistance = Math.abs(v - values[0]);
        int index = 0;
        for (int i = 1; i < values.length; i ++) {
            float  dist = Math.abs(v - values[i]);
            if (dist < shortestDistance) {
                index = i;
                shortestDistance = dist;
            }
        }
        return index;
    }

    /**
     * Even-odd ray casting against the polygon shifted by the offsets. Each edge whose half-open
     * y-span contains y, and whose crossing lies to the right of x, toggles the result. Because
     * the span is half-open, a vertex lying on the ray is counted once. A horizontal edge fails
     * the y test, so the division below never divides by zero.
     */
    public static boolean pointInPolygon(float x, float y, Point[] poly, float xOffset, float yOffset) {
        boolean oddNodes=false;
        // j trails i and starts at the last vertex, so the closing edge from the last vertex to
        // the first is tested.
        int j = poly.length-1;
        for (int i = 0; i < poly.length; i++) {
            if (poly[i].y+yOffset <= y && y < poly[j].y+yOffset || poly[j].y+yOffset <= y && y < poly[i].y+yOffset) {
                if (x < (poly[j].x+xOffset-(poly[i].x+xOffset))*(y-(poly[i].y+yOffset))/
                        (poly[j].y+yOffset-(poly[i].y+yOffset))+poly[i].x+xOffset) {
                    oddNodes=!oddNodes;
                }
            }
            j=i;
        }
        return oddNodes;
    }

    /**
     * Each row holds two vertex indices. A vertex named in exactly one row is an end of an open
     * chain. The first two such vertices are returned in ascending order; if fewer are found, the
     * unused slots stay 0.
     */
    public static int[] findEndpoints(  float[][] line) {
        int[] endpoints             = new int[2];
        int matchessSeenIndex       = 0;

        for (int i = 0; i <= line.length; i++) {
            int matchesSeen = 0;
            for (int j = 0; j < line.length; j++) {
                if (line[j][0] == i || line[j][1] == i) {
                    matchesSeen++;
                    // Only a count of exactly one matters, so scanning stops at the second match.
                    if (matchesSeen > 1) {
                        break;
                    }
                }
            }
            if (matchesSeen == 1)
            {
                endpoints[matchessSeenIndex] = i;
                matchessSeenIndex++;
                if (matchessSeenIndex == 2) {
                    return endpoints;
                }
            }
        }
        return endpoints;
    }

    /**
     * Only a bounding-box test, so it means "on the segment" only when p is already known to be
     * collinear, as in segmentsIntersect.
     */
    public static boolean isPointOnSegment(  Point p1,   Point p2,   Point p) {
        return p.x <= Math.max(p1.x, p2.x) && p.x >= Math.min(p1.x, p2.x) && p.y <= Math.max(p1.y, p2.y) && p.y >= Math.min(p1.y, p2.y);
    }

    /**
     * Result lies in -90..90 degrees.
     */
    public static  float atanDeg(  float d) {
        return (float)Math.toDegrees(Math.atan(d));
    }

    /**
     * v=0 gives start, v=1 gives finish, and values outside 0..1 extrapolate.
     */
    public static  float lerp(  float start,  float finish,  float v) {
        return start+v*(finish-start);
    }

    /**
     * The arguments are ordered (x, y) but passed to atan2 as (y, x); the result lies in -180..180
     * degrees.
     */
    public static  float atan2Deg(  float x,   float y) {
        return (float)Math.toDegrees(Math.atan2(y, x));
    }

    // Linearly interpolates between start and finish only interpolating the shortest distance in the circle
    public static  float lerpAngleWrap(  float start,  float finish,  float v) {
        // The inner term wraps finish-start into the short arc. For start 350, finish 10:
        // (10-350+540)%360-180 = 20, and v=0.5 gives 360.
        float toRet = start+((finish-start+360+180)%360-180)*v;
        // Adding 360 before the modulo keeps slightly negative results in 0..360, so the 360 above
        // becomes 0.
        toRet = (toRet+360)%360;
        return toRet;
    }

    /**
     * An empty array throws ArrayIndexOutOfBoundsException.
     */
    public static  float minOfArray(  float[] values) {
        float min = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    // Linearly interpolates from start towards finish, always moving in the positive direction around the circle
    public static  float lerpAngleShortest(  float start,  float finish,  float v) {

        // The wrapped difference is shifted into 0..360, so the motion runs in the positive
        // direction. For start 10, finish 350: -20 becomes 340, and v=0.5 lands on 180.
        float difference = ((finish-start+360+180)%360-180);
        if (difference < 0) {
            difference += 360;
        }
        float toRet = start+(difference)*v;
        toRet = (toRet+360)%360;
        return toRet;
    }

    /**
     * Compares only even slots; a tie keeps the earlier slot. The returned value is an array
     * position, not a pair number.
     */
    public static int minEvenIndex(  float[] values) {
        float min = values[0];
        int index = 0;
        for (int i = 2; i < values.length; i+=2) {
            if (values[i] < min) {
                min = values[i];
                index = i;
            }
        }
        return index;
    }

    // Interpolates start towards 0 by the given factor; results below 0.3 in magnitude become 0
    public static float lerpSnapZero(float start, float finish) {
        // finish acts as the fraction moved toward 0. Start 10 with 0.5 gives 5; start 0.5 with
        // 0.5 gives 0.25, which snaps to 0.
        float ret = lerp(start,0,finish);
        if (Math.abs(ret) < 0.3) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Equal signs subtract magnitudes; opposite signs, or a zero, add them. Either way the result
     * equals |x0-x1|, e.g. (-3, 5) gives 8.
     */
    public static float magnitudeDiff(  float x0,  float x1) {
        if ((x0 > 0 && x1 > 0) || (x0 < 0 && x1 < 0)) {
            if (Math.abs(x0) > Math.abs(x1)) {
                return Math.abs(x0) - Math.abs(x1);
            }
            return Math.abs(x1) - Math.abs(x0);
        }
        return Math.abs(x0) + Math.abs(x1);
    }

    public static  float interpolateSimple(  float start,  float end,  float v) {
        return interpolate(start,end,v);
    }

    /**
     * Returns the first row that names n and whose first cell is not the -99 used-marker written
     * by the hull tracers. The row itself is returned, so writes to it change the caller's array.
     */
    public static  float[] findRowByKey(  float[][] nodesAndEdges,   int n) {
        for (int i = 0; i < nodesAndEdges.length; i++) {
            if ((nodesAndEdges[i][0] == n || nodesAndEdges[i][1] == n) && (nodesAndEdges[i][0] != -99)) {
                return nodesAndEdges[i];
            }
        }
        return null;
    }

    public static  float interpolate(  float freshAlpha,  float lastAlpha,  float a) {
        // libGDX smoother is the smootherstep curve; a is the 0..1 progress from freshAlpha to
        // lastAlpha.
        return Interpolation.smoother.apply(freshAlpha, lastAlpha, a);
    }

    /**
     * With no arguments this returns -Float.MAX_VALUE.
     */
    public static  float maxOfValues(float ... values) {
        float max = -Float.MAX_VALUE;
        for (float value : values) {
            if (value >= max) {
                max = value;
            }
        }
        return max;
    }

    public static float average(float a, float b) {
        return (a+b)/2;
    }

    /**
     * With no arguments this returns Float.MAX_VALUE.
     */
    public static  float minOfValues(float ... values) {
        float min = Float.MAX_VALUE;
        for (float value : values) {
            if (value <= min) {
                min = value;
            }
        }
        return min;
    }

    public static Point midpoint(Point[] points) {
        // Only the first two elements are averaged; any further points are ignored.
        return new Point(average(points[0].x,points[1].x), average(points[0].y,points[1].y));
    }

    /**
     * Compares squared distances to avoid square roots. A tie keeps the earlier vertex, and an
     * empty array returns 0.
     */
    public static int nearestVertexIndex(  float[][] vertices,   Point p) {
        int nearestIndex = 0;
        for (int i = 0; i < vertices.length; i++) {
            if (pointDistanceSquared(p,new Point(vertices[i][0], vertices[i][1])) < pointDistanceSquared(p,new Point(vertices[nearestIndex][0], vertices[nearestIndex][1]))) {
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * Counts edges whose y-span, shifted by offset[1], strictly straddles y. An edge with an
     * endpoint exactly on y is not counted.
     */
    public static int countYCrossings(CollisionPoly poly, float y) {
        int crossings = 0;
        for (int i = 0; i < poly.vertices.length; i++) {
            Point p1 = poly.vertices[i];
            Point p2 = poly.vertices[(i + 1) % poly.vertices.length];
            if ((p1.y+poly.offset[1] < y && p2.y+poly.offset[1] > y) || (p1.y+poly.offset[1] > y && p2.y+poly.offset[1] < y)) {
                crossings++;
            }
        }
        return crossings;
    }

    /*
     Finds nearest vertex in a specified direction
     -1 = Left
     1 = Right
     */
    public static int nearestVertexInDirection(  float[][] poly,   Point p, int dir) {
        // Only vertices strictly on the requested side of p.x are candidates. If none qualify, or
        // dir is neither 1 nor -1, index 0 is returned.
        float nearestDistance = Float.MAX_VALUE;
        float dist;
        int si = 0;
        for (int i = 0; i < poly.length; i++) {
            float x = poly[i][0];
            float y = poly[i][1];
            float cx = poly[si][0];
            float cy = poly[si][1];

            dist = pointDistanceSquared(p,new Point(x,y));
            if (dist < nearestDistance && ((dir == 1 && x > p.x) || (dir == -1 && x < p.x))) {
                nearestDistance = dist;
                si = i;
            }
        }
        return si;
    }

    /**
     * Mirror of countYCrossings on the x axis, using offset[0].
     */
    public static int countXCrossings(CollisionPoly poly, float x) {
        int crossings = 0;
        for (int i = 0; i < poly.vertices.length; i++) {
            Point p1 = poly.vertices[i];
            Point p2 = poly.vertices[(i + 1) % poly.vertices.length];
            if ((p1.x+poly.offset[0] < x && p2.x+poly.offset[0] > x) || (p1.x+poly.offset[0] > x && p2.x+poly.offset[0] < x)) {
                crossings++;
            }
        }
        return crossings;
    }


    /**
     * points is a list of lists of Point. The matching Point object itself is returned, or null
     * when every inner list is empty.
     */
    public static  Point nearestPointInLists(  Point p,   ArrayList points) {
        float nearestDistance = Float.MAX_VALUE;
        float dist;
        Point nearestPoint = null;
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < ((ArrayList)points.get(i)).size(); j++) {
                Point testPoint = (Point) ((ArrayList)points.get(i)).get(j);
                dist = pointDistanceSquared(p,testPoint);
                if (dist < nearestDistance) {
                    nearestDistance = dist;
                    nearestPoint = testPoint;
                }
            }
        }
        return nearestPoint;
    }

    // takes an array of strings in format 'key<separator>value'
    public static  DictionaryKeyValue parseKeyValues(String[] kvPairStrings,   java.lang.String separator) {
        DictionaryKeyValue ret = new DictionaryKeyValue();
        for (int i = 0; i < kvPairStrings.length; i++) {
            // The separator is matched literally. Entries that do not split into exactly two parts
            // are skipped, e.g. "a=b=c" with "=" gives three parts.
            String[] t = splitString(kvPairStrings[i],separator);
            if (t.length == 2) {
                ret.put(t[0].trim(),t[1].trim());
            }
        }
        return ret;
    }

    /**
     * Returns null for an empty list.
     */
    public static  Point nearestPoint(  Point p,   ArrayList points) {
        float nearestDistance = Float.MAX_VALUE;
        float dist;
        Point nearestPoint = null;
        for (int i = 0; i < points.size(); i++) {
            Point testPoint = (Point) points.get(i);
            dist = pointDistanceSquared(p,testPoint);
            if (dist < nearestDistance) {
                nearestDistance = dist;
                nearestPoint = testPoint;
            }
        }
        return nearestPoint;
    }

    /**
     * Any entry that is not a number throws NumberFormatException.
     */
    public static  float[] parseFloats(String[] floatsAsString) {
        float[] toRet = new float[floatsAsString.length];
        for (int i = 0; i < toRet.length; i++) {
            toRet[i] = Float.parseFloat(floatsAsString[i]);
        }
        return toRet;
    }

    /**
     * An empty list returns 0, which looks the same as a match at index 0.
     */
    public static  int nearestPointIndex(  Point p,   ArrayList points) {
        float nearestDistance = Float.MAX_VALUE;
        float dist;
        int nearestIndex = 0;
        for (int i = 0; i < points.size(); i++) {
            dist = pointDistanceSquared(p,(Point)points.get(i));
            if (dist < nearestDistance) {
                nearestDistance = dist;
                nearestIndex = i;
            }

        }
        return nearestIndex;
    }

    // Parse a range in format '1-5' or just a single number '5'
    public static float[] parseRange(  String range) {
        // "max" becomes the int maximum as text, so "3-max" gives 3 and about 2.147E9. Every '-'
        // is read as the separator, so bounds must be non-negative; "-5" splits into an empty
        // first part, which Float.parseFloat rejects.
        range = range.replace("max","2147483647");
        float[] toRet = new float[2];
        if (range.contains("-")) {
            String[] t = range.split("-");
            toRet[0] = Float.parseFloat(t[0].trim());
            toRet[1] = Float.parseFloat(t[1].trim());
        } else {
            float t = Float.parseFloat(range.trim());
            toRet[0] = t;
            toRet[1] = t;
        }
        return toRet;
    }

    /**
     * The sign of the cross product of pq and qr: 0 means collinear, and 1 and 2 are the two
     * opposite turn directions.
     */
    public static int orientation(  Point p,   Point q,   Point r) {
        float val = (q.y - p.y) * (r.x - q.x) - (q.x - p.x)*(r.y - q.y);
        return val == 0 ? 0 : (val > 0 ? 1 : 2);
    }


    /**
     * Brackets are stripped and the text is split on literal commas. Blank entries stay 0, so
     * "(1,,3)" gives [1, 0, 3] and "" gives [0].
     */
    public static float[] parseFloatArray(String floats) {
        floats = floats.replace("(","");
        floats = floats.replace(")", "");
        floats = floats.replace("[","");
        floats = floats.replace("]","");
        String[] floatsAsString = splitString(floats, ",");
        float[] toRet = new float[floatsAsString.length];
        for (int i = 0; i < toRet.length; i++) {
            if (!floatsAsString[i].trim().equalsIgnoreCase("")) {
                toRet[i] = Float.parseFloat(floatsAsString[i].trim());
            }
        }
        return toRet;
    }

    /**
     * vy = sqrt(2gh) is the launch speed that rises h. The up-and-down flight takes 2vy/g, so vx =
     * x*g/(2vy) covers x in that time. With g=10, h=5, x=40: vy=10, flight 2s, vx=20. vy is
     * negated because up is negative y here.
     */
    public static  Point launchVelocity(  float h,   float x, float gravity) {
        float vy = (float)Math.sqrt(2*gravity*h);
        float vx = x*gravity/(2f*vy);
        return new Point(vx, -vy);
    }

    /**
     * Rows are parsed on their own, so they may differ in length.
     */
    public static  float[][] parseFloatMatrix(String[] matrixAsStrings) {
        float[][] toReturn = new float[matrixAsStrings.length][];
        for (int i = 0; i < toReturn.length; i++) {
            toReturn[i] = parseFloatArray(matrixAsStrings[i]);
        }
        return toReturn;
    }

    public static Point cameraPoint() {
        // Camera bounds are truncated to int before a random position inside the view is picked.
        int cax = PlatformService.random((int)CameraController.getLeft(),(int)CameraController.getRight());
        int cay = PlatformService.random((int)CameraController.getTop(),(int)CameraController.getBottom());

        return new Point(cax,cay);
    }

    /**
     * A first pass counts matches. With no match the same array instance is returned; otherwise a
     * new array keeps the remaining values in order.
     */
    public static  int[] removeIntValue(int[] source, int val)
    {
        int counter = 0;
        for(int i : source)
        {
            if(i==val)
                counter++;
        }
        if(counter==0)
            return source;
        int[] output = new int[source.length-counter];
        counter=0;
        for(int i : source)
        {
            if(i!=val)
            {
                output[counter]=i;
                counter++;
            }
        }
        return  output;
    }

    /**
     * Integer division truncates: 12345 gives "12K" and 1999999 gives "1M". Values under 10000,
     * including every negative, print unchanged.
     */
    public static  java.lang.String formatCompact(  int i) {
        if (i < 10000) {
            return i+"";
        }
        if (i < 1000000) {
            return i/1000+"K";
        }
        if (i < 1000000000) {
            return i/1000000+"M";
        }
        return i/1000000000+"B";
    }

    /**
     * The x part of rotating (px2,py2) about (px,py) by orientation degrees with the matrix [cos
     * sin; -sin cos].
     */
    public static  float rotatedOffsetX(  float px,   float py,   float px2,   float py2,   float orientation) {
        return  px                      +       (px2-px)*cosDeg(orientation)         + (py2-py)*sinDeg(orientation);
    }

    /*
     Strips off the trailing digits of a string:
     "Name1000" -> "Name"
     */
    public static  java.lang.String stripTrailingDigits(String name) {
        // Scans backward over trailing digits. For "Name1000", index moves from 7 down to 3 ('e'),
        // then steps back to 4, giving "Name". An empty string throws at charAt(-1).
        char atEndLetter = name.charAt(name.length()-1);
        int index = name.length()-1;
        while (atEndLetter >= '0' && atEndLetter <= '9') {
            index--;
            atEndLetter = name.charAt(index);
        }
        index++;
        return name.substring(0,index);
    }

    public static  java.lang.String formatCompactFloat(  String numArg) {
        // Float division keeps the fraction: "12345" gives "12.345K", and below 10000 the float
        // form prints, e.g. "5" gives "5.0".
        float i = Float.parseFloat(numArg);
        if (i < 10000) {
            return i+"";
        }
        if (i < 1000000) {
            return i/1000f+"K";
        }
        if (i < 1000000000) {
            return i/1000000f+"M";
        }
        return i/1000000000f+"B";
    }

    /**
     * Same as rotatedOffsetX, but the caller passes a precomputed sine and cosine so the
     * trigonometry is not redone on each call.
     */
    public static  float affineX(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation) {
        return  px                      +       (px2-px)*cosOrientation         + (py2-py)*sinOrientation;
    }

    public static void transformPoints(  Point origin, Point[] toTransform, float orientation, float xScale, float yScale,   Point[] result) {
        // Transforming the unit vectors (1,0) and (0,1) gives the matrix columns: xx = sx*cos, xy
        // = -sx*sin, yx = sy*sin, yy = sy*cos.
        float xx = rotatedPointX(0,0,1,0,orientation,xScale,yScale);    // affine matrix
        float xy = rotatedPointY(0,0,1,0,orientation,xScale,yScale);
        float yx = rotatedPointX(0,0,0,1,orientation,xScale,yScale);
        float yy = rotatedPointY(0,0,0,1,orientation,xScale,yScale);
        for (int i = 0; i < toTransform.length; i++) {
            float px = toTransform[i].x-origin.x;   // Translate the points to the origin
            float py = toTransform[i].y-origin.y;

            // result must already hold a Point at every index toTransform uses. px and py are read
            // before the writes, so result may be the same array as toTransform.
            result[i].x      =   xx*px+yx*py+origin.x;
            result[i].y      =   xy*px+yy*py+origin.y;
        }
    }

    public static  java.lang.String formatWithoutDecimal(  java.lang.String num) {
        String s = formatCompactFloat(num);
        // "12000" becomes "12.0K" and then "12K". The lookahead only strips a ".0" at the end or
        // right before the suffix, so "10.05K" is left alone.
        if (s.contains(".0")) {
            // drop only a trailing ".0" before the optional suffix
            s = s.replaceAll("\\.0(?=[KMB]?$)","");
        }
        return s;
    }

    public static  float rotatedOffsetY(  float px,   float py,   float px2,   float py2,   float orientation) {
        return  py                         -          (px2-px)*sinDeg(orientation) + (py2-py)*cosDeg(orientation);
    }

    /**
     * Point.ZERO as origin rotates and scales the points about (0,0) itself.
     */
    public static void transformPointsFromOrigin(  Point[] toTransform, float orientation, float xScale, float yScale,   Point[] result) {
        transformPoints(Point.ZERO,toTransform,orientation,xScale,yScale,result);
    }

    // steps current towards target by stepRate without overshooting
    public static float moveTowards(  float current,   float target,   float stepRate) {
        // If the step passes the target, the sign of target-current flips and the target is
        // returned. Current 9, target 10, step 3: 12 is past 10, so 10 comes back.
        if (current == target) {
            return current;
        }
        float dir = Math.signum(target-current);
        current += stepRate*dir;
        return dir == Math.signum(target-current) ? current: target;
    }

    public static  float affineY(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation) {
        return  py                         -          (px2-px)*sinOrientation + (py2-py)*cosOrientation;
    }

    public static void rotatePoints(  Point origin, Point[] toTransform, float orientation,   Point[] result) {
        // Same unit-vector trick as transformPoints, without scaling.
        float xx = rotatedOffsetX(0,0,1,0,orientation);    // affine matrix
        float xy = rotatedOffsetY(0,0,1,0,orientation);
        float yx = rotatedOffsetX(0,0,0,1,orientation);
        float yy = rotatedOffsetY(0,0,0,1,orientation);
        for (int i = 0; i < toTransform.length; i++) {
            float px = toTransform[i].x-origin.x;   // Translate the points to the origin
            float py = toTransform[i].y-origin.y;

            result[i].x      =   xx*px+yx*py+origin.x;
            result[i].y      =   xy*px+yy*py+origin.y;
        }
    }

    /**
     * Traces an open chain of edges, each row holding two vertex indices. It starts at the chain
     * end with the smaller x (a tie starts at t[1]) and outputs each vertex in walk order. Result
     * rows are the caller's vertex arrays themselves. If the chain runs out early, the remaining
     * rows stay at their zero pairs.
     */
    public static float[][] convexHull(  float[][] vertices,   float[][] edges) {
        float[][] result = new float[vertices.length][2];
        float[][] workingLines = new float[edges.length][2];

        // arraycopy copies row references, so the -99 marks written below land in the caller's
        // edge rows.
        System.arraycopy(edges,0,workingLines,0,edges.length);
        int[] t = findEndpoints(workingLines);
        int currentVertexIndex = t[1];
        if (vertices[t[0]][0] < vertices[t[1]][0]) {
            currentVertexIndex = t[0];
        }

        for (int i = 0; i < vertices.length; i++) {
            result[i] = vertices[currentVertexIndex];
            float[] row = findRowByKey(workingLines,currentVertexIndex);
            if (row == null) {
                break;
            }
            if (row[0] == currentVertexIndex) {
                currentVertexIndex = (int)row[1];
            } else {
                currentVertexIndex = (int)row[0];
            }
            // Marks the row as used so findRowByKey does not walk back along it.
            row[0] = -99;
        }
        return result;
    }

    /**
     * Scales the offset per axis by sx and sy, then applies the same rotation as rotatedOffsetX.
     */
    public static  float rotatedPointX(  float px,   float py,   float px2,   float py2,   float orientation,   float sx,   float sy) {
        return  px                                      + (px2-px)*sx*cosDeg(orientation) +(py2-py)*sy*sinDeg(orientation);
    }

    public static void rotatePointsFromOrigin(  Point[] toRotate, float orientation,   Point[] result) {
        rotatePoints(Point.ZERO,toRotate,orientation,result);
    }

    /**
     * Same walk as convexHull, also recording each output vertex's source index. Returns a
     * dictionary with the ordered vertices under "verts" and their source indices under "indices";
     * unfilled indices stay 0.
     */
    public static DictionaryKeyValue convexHullIndexed(  float[][] vertices,   float[][] edges) {
        int[] originIndices = new int[vertices.length];
        float[][] result = new float[vertices.length][2];
        float[][] workingLines = new float[edges.length][2];

        System.arraycopy(edges,0,workingLines,0,edges.length);
        int[] t = findEndpoints(workingLines);
        int currentVertexIndex = t[1];
        if (vertices[t[0]][0] < vertices[t[1]][0]) {
            currentVertexIndex = t[0];
        }

        for (int i = 0; i < vertices.length; i++) {
            result[i] = vertices[currentVertexIndex];
            originIndices[i] = currentVertexIndex;
            float[] row = findRowByKey(workingLines,currentVertexIndex);
            if (row == null) {
                break;
            }
            if (row[0] == currentVertexIndex) {
                currentVertexIndex = (int)row[1];
            } else {
                currentVertexIndex = (int)row[0];
            }
            row[0] = -99;
        }
        DictionaryKeyValue toRet = new DictionaryKeyValue();
        toRet.put("verts", result);
        toRet.put("indices", originIndices);
        return toRet;
    }

    public static float rotatedPointY(  float px,   float py,   float px2,   float py2,   float orientation,   float sx,   float sy) {
        return  py                                       -          (px2-px)*sx*sinDeg(orientation) + (py2-py)*sy*cosDeg(orientation);
    }

    /**
     * factor is 10^decimalPoints, with a minimum of 10 even for 0 or a negative count. For
     * n=1.2345 and 2 places: factor 100, 123.45 splits into 123 and .45, which is below .5, so the
     * result is 1.23.
     */
    public static  float roundToDecimals(  float n,   int decimalPoints) {
        int factor = 10;
        for (int i = 1; i < decimalPoints; i++) {
            factor *= 10;
        }
        n *= (float)factor;
        int i = (int)n;
        n -= i;
        if (n >= 0.5f) {
            i+=1;
        }
        return (float)i/(float)factor;
    }

    /**
     * Samples detail+1 vertical and horizontal lines evenly across the bounds, both borders
     * included. Any line that crosses more than four edges gives false. For detail 4 the lines sit
     * at min, min+1/4, ..., max of each axis.
     */
    public static boolean isPolygonCovered(CollisionPoly poly, int detail) {

        float xDetail = (poly.maxX - poly.minX)/detail;
        float yDetail = (poly.maxY - poly.minY)/detail;
        for (int i = 0; i <= detail; i++) {
            // scan vertical lines across the bounds and count the edges they cross
            if (countXCrossings(poly,poly.minX+xDetail*i) > 4) {
                return false;
            }
            // scan horizontal lines across the bounds and count the edges they cross
            if (countYCrossings(poly,poly.minY+yDetail*i) > 4) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same formula as offsetYAlt, offsetYWeighted and rotatedPointY, but with a precomputed sine
     * and cosine.
     */
    public static  float blendY(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation,   float sx,   float sy) {
        return     py                          -(px2-px)*sx*sinOrientation + (py2-py)*sy*cosOrientation;
    }

    public static  float offsetXAlt(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation,   float sx,   float sy) {
        return      px                       + (px2-px)*sx*cosOrientation          + (py2-py)*sy*sinOrientation;
    }

    /**
     * Normalises x into 0..1, clamps it, then applies 6x^5-15x^4+10x^3. Edges 0..10 with x=5 give
     * t=0.5 and 0.125*4 = 0.5.
     */
    public static float smootherStep(float edge0, float edge1, float x) {
        x = clamp(0.0f, 1.0f, (x - edge0) / (edge1 - edge0));
        return x * x * x * (x * (6 * x - 15) + 10);
    }

    /**
     * The argument order is (min, max, value), unlike libGDX MathUtils.clamp, which takes the
     * value first.
     */
    public static  float clamp(  float min,   float max,   float v) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    public static  java.lang.String[] splitBy(  java.lang.String str,   java.lang.String regex) {
        // The delimiter is a regular expression, and String.split drops trailing empty strings.
        return str.split(regex);
    }

    public static  java.lang.String formatWithGrouping(  int n) {
        // Grouping follows the default locale, e.g. "1,234,567" in a US locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(n);
    }

    public static  float offsetYWeighted(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation,   float sx,   float sy) {
        return py-(px2-px)*sx*sinOrientation + (py2-py)*sy*cosOrientation;
    }

    public static  java.lang.String[] splitAtIndex(  java.lang.String str,   int i) {
        // The character at i goes into neither part: "key=value" with i=3 gives "key" and "value".
        if (i < 0 || i > str.length()) {
            throw new IllegalArgumentException("Index out of bounds");
        }
        return new String[]{str.substring(0, i),str.substring(i+1)};
    }

    public static boolean containsIgnoreCase(  java.lang.String str,   java.lang.String test) {
        return str.toUpperCase().contains(test.toUpperCase());
    }

    public static  float offsetYAlt(  float px,   float py,   float px2,   float py2,   float sinOrientation,   float cosOrientation,   float sx,   float sy) {
        return     py                          -(px2-px)*sx*sinOrientation + (py2-py)*sy*cosOrientation;
    }

    /**
     * Two forms are handled. "Tile8;Tile11" takes its prefix from the first bound and counts from
     * 8 to 11, giving Tile8 through Tile11. Anything else is split on commas and kept untrimmed.
     * Leading zeros are lost: "A01;A03" gives A1, A2, A3.
     */
    public static  java.lang.String[] splitRangeOrList(  java.lang.String toSplit) {
        ArrayList result = new ArrayList();
        if (toSplit.contains(";")) {
            String[] bounds = toSplit.split(";");
            String begin = bounds[0];
            String end = bounds[1];
            String prefix = stripTrailingDigits(begin);
            int beginInt = Integer.parseInt(begin.substring(prefix.length()));
            int endInt = Integer.parseInt(end.substring(prefix.length()));
            while (beginInt <= endInt) {
                result.add(prefix+beginInt);
                beginInt++;
            }
        } else {
            String[] c = toSplit.split(",");
            for (int i = 0; i < c.length; i++) {
                result.add(c[i]);
            }
        }

        String[] toRet = new String[result.size()];
        for (int i = 0; i < toRet.length; i++) {
            toRet[i] = (String)result.get(i);
        }
        return toRet;
    }

    public static  void copyEntries(  DictionaryKeyValue source,   DictionaryKeyValue dest) {
        // Depends on keys() and values() returning parallel arrays; every key and value is cast to
        // String.
        Object[] sKeys = source.keys();
        Object[] sValues = source.values();
        for (int i = 0; i < sKeys.length; i++) {
            dest.put((java.lang.String)sKeys[i], (java.lang.String)sValues[i]);
        }
    }

    public static float worldToScreenX(  float x) {
        // offset from the camera centre, scaled and placed around the screen centre
        float xdelt = (x-(CameraController.getLeft()+CameraController.getWidth()*0.5f));
        // Camera left 100, width 800, x 600: the centre is 500, so delta 100; zoom 2 makes it 200;
        // a design width of 1280 gives 840.
        xdelt *= GameManager.camera.getZoomScale();
        return GameManager.designWidth/2+xdelt;
    }

    /**
     * Splits on a literal delimiter and keeps empty pieces, trailing ones included: "a,,b," gives
     * ["a", "", "b", ""]. A null input gives [""].
     */
    public static  String[] splitString(  java.lang.String str,   java.lang.String delim) {
        java.lang.String s;

        ArrayList ll = new ArrayList();

        if(str == null) {
            s = "";
        }else
            s = str;

        while(true) {
            int pos;
            if ((pos = s.indexOf(delim)) == -1) {
                break;
            }

            ll.add(s.substring(0, pos));

            s = s.substring(pos + delim.length());
        }

        ll.add(s);
        String[] toRet = new String[ll.size()];
        for (int i = 0; i < toRet.length; i++) {
            toRet[i] = (String)ll.get(i);
        }
        return toRet;
    }

    /**
     * "assets\\img" becomes "/assets/img/".
     */
    public static  java.lang.String normalizePath(  java.lang.String path) {
        path = path.replace("\\","/");
        if (!path.endsWith("/")) {
            path += "/";
        }
        if (!path.startsWith("/")) {
            path = "/"+path;
        }
        return path;
    }

    /**
     * Mirror of worldToScreenX on the y axis.
     */
    public static float worldToScreenY(  float y) {
        float ydelt = (y-(CameraController.getTop()+CameraController.getHeight()*0.5f));
        ydelt *= GameManager.camera.getZoomScale();
        return GameManager.designHeight/2+ydelt;
    }

    /**
     * The first arr.length slots are copied and the new slots are null; the grow helpers below
     * work the same way.
     */
    public static Entity[] growEntityArray(Entity[] arr, int by)
    {
        Entity[] newArr = new Entity[arr.length+by];
        System.arraycopy(arr,0,newArr,0,arr.length);
        return newArr;
    }

    /**
     * Float counterpart of Math.toRadians.
     */
    public static float toRadians(  float angdeg) {
        return (float)(angdeg * Math.PI / 180);
    }

    /**
     * Signed difference wrapped into -180..180; the +540 lifts the negative remainders that Java %
     * leaves. For 350 to 10: -340 becomes 200, and 200-180 = 20.
     */
    public static  float angleDifference(  float angle1,  float angle2) {
        return ((angle2 - angle1) % 360.0f + 540.0f) % 360.0f - 180.0f;
    }

    public static Object[] growObjectArray(Object[] arr, int by)
    {
        Object[] newArr = new Object[arr.length+by];
        System.arraycopy(arr,0,newArr,0,arr.length);
        return newArr;
    }

    /**
     * Distinct orientations on both sides mean the segments cross properly. The collinear cases
     * below catch touching or overlapping segments.
     */
    public static  boolean segmentsIntersect(  Point p1,   Point p2,   Point p3,   Point p4) {
        // Find the four orientations
        int o1 = orientation(p1, p2, p3);
        int o2 = orientation(p1, p2, p4);
        int o3 = orientation(p3, p4, p1);
        int o4 = orientation(p3, p4, p2);

        // General case
        if (o1 != o2 && o3 != o4) {
            return true;
        }

        // Special Cases
        // p1, p2 and p3 are colinear and p3 lies on segment p1p2
        if (o1 == 0 && isPointOnSegment(p1, p2, p3)) {
            return true;
        }

        // p1, p2 and p4 are colinear and p4 lies on segment p1p2
        if (o2 == 0 && isPointOnSegment(p1, p2, p4)) {
            return true;
        }

        // p3, p4 and p1 are colinear and p1 lies on segment p3p4
        if (o3 == 0 && isPointOnSegment(p3, p4, p1)) {
            return true;
        }

        // p3, p4 and p2 are colinear and p2 lies on segment p3p4
        if (o4 == 0 && isPointOnSegment(p3, p4, p2)) {
            return true;
        }

        return false; // Doesn't fall in any of the above cases
    }

    /**
     * Same formula as angleDifference.
     */
    public static  float angleDeltaSigned(  float a,  float b) {
        return ((b-a) % 360.0f + 540.0f) % 360.0f - 180.0f;
    }

    public static int[][] growIntMatrix(int[][] source, int by)
    {
        int[][] newArr = new int[source.length+by][];
        System.arraycopy(source,0,newArr,0,source.length);
        return newArr;
    }

    public static float interpolateSmooth(float a, float br, float v)
    {
        // libGDX exp10In starts slowly and rises sharply near the end.
        return Interpolation.exp10In.apply(a,br,v);
    }

    public static int signOf(float a){
        if(a<0)
            return -1;
        if(a>0)
            return 1;
        // NaN fails both tests, so NaN returns 0.
        return 0;
    }

    public static SpriteFrame[][] growSpriteFrameRows(SpriteFrame[][] arr, int by)
    {
        SpriteFrame[][] newArr = new SpriteFrame[arr.length+by][];
        System.arraycopy(arr,0,newArr,0,arr.length);
        return newArr;
    }

    public static double angularDistance(double a, double b ){
        // Java % keeps the sign, so adding 360 and taking the modulo again maps any angle into
        // 0..360. 350 and 10 give delta 340, so the shorter arc is 20.
        a=(a%360d+360d)%360d;
        b=(b%360d+360d)%360d;
        double delta=Math.abs(a-b);
        return Math.min(delta,360.0-delta);
    }

    /**
     * The default is used only for zero or NaN.
     */
    public static int signOrDefault(float a,int def){
        if(a<0)
            return -1;
        if(a>0)
            return 1;
        return def;
    }

    public static  DictionaryKeyValue splitToSet(  java.lang.String src,   java.lang.String separator) {
        String[] a = src.split(separator);
        DictionaryKeyValue b = new DictionaryKeyValue();
        for (int i = 0; i < a.length; i++) {
            // Every piece is stored with value 1, making a presence set in which repeated pieces
            // share one key.
            b.put(a[i],1);
        }
        return b;
    }


    public static double angleOfVector(float startX,float startY,float endX,float endY){
        float dx=endX-startX;
        float dy=endY-startY;
        // atan2Deg(dx, dy) is atan2(dy, dx) in degrees; negating it gives +90 for (0,0) to (0,-1),
        // straight up in y-down coordinates.
        return -atan2Deg(dx,dy);
    }

    public static int signNonZero(float a){
        if(a<0)
            return -1;
        // Zero, -0 and NaN all return 1.
        return 1;
    }

    public static float swingInterpolate(float start, float finish, float v)
    {
        // Throws NullPointerException if initSwingInterpolation has not run.
        return swingInterpolation.apply(start, finish, v);
    }

    public static double boneAngle(Bone a, Bone b){
        float dx=b.getWorldX()-a.getWorldX();
        float dy=b.getWorldY()-a.getWorldY();
        // Same negated-angle convention as angleOfVector, applied to bone world positions.
        return -atan2Deg(dx,dy);
    }

    public static  float sinDeg(  float d) {
        return (float)Math.sin(Math.toRadians(d));
    }

    public static  int[] parseInts(String[] intStrings) {
        int[] toRet = new int[intStrings.length];
        for (int i = 0; i < toRet.length; i++) {
            // Any entry that is not an integer throws NumberFormatException.
            toRet[i] = Integer.parseInt(intStrings[i]);
        }
        return toRet;
    }

    public static double pointAngle(Point a, Point b){
        float dx=b.x-a.x;
        float dy=b.y-a.y;
        // Same convention as angleOfVector, so it matches boneAngle for the same positions.
        return -atan2Deg(dx,dy);
    }

    public static  float squaredDistance(  float px,   float py,   float qx,   float qy) {
        float dx = px - qx;
        float dy = py - qy;
        // Squared distance, for comparisons that do not need a square root.
        return dx * dx + dy * dy;
    }

    public static float normalizeAngleDouble(double angle) {
        // Whole turns are removed: 725 becomes 5. -30 takes floor 1 and becomes 330; -360 takes
        // floor 2, lands on 360 and is reset to 0.
        if (angle >= 360) {  // bring into [0,360) by subtraction
            angle -= (int)(angle/360) * 360;
        }
        if (angle < 0) {  // bring into [0,360] by addition
            int floor = (int)((-angle)/360 + 1);
            angle += floor * 360;
            if (angle == 360) angle = 0; // fix rounding problems creating angle = 360
        }
        return (float)angle;
    }

    // returns the area of the mesh
    public static float meshArea( float[] verts,  int a, short[] trianglevertices,  int as )
    {
        // Each index triple in trianglevertices is one triangle. Vertex k keeps its x at
        // verts[k*a+as] and its y one slot later. The sum of absolute triangle areas is returned.
        float a2 = 0;
        for (int i = 0; i < trianglevertices.length; i+=3) {
            float area = polygonArea(new float[]{verts[trianglevertices[i]*a+as],verts[trianglevertices[i+1]*a+as],verts[trianglevertices[i+2]*a+as]},
                    new float[]{verts[trianglevertices[i]*a+1+as],verts[trianglevertices[i+1]*a+1+as],verts[trianglevertices[i+2]*a+1+as]});
            a2+=area;
        }
        return a2;
    }

    public static  float pointDistanceSquared(  Point p1,   Point p2) {
        return squaredDistance(p1.x,p1.y,p2.x,p2.y);
    }

    public static  float normalizeAngle(  float a) {
        if (a >= 360) {
            // Same steps as normalizeAngleDouble, in float.
            int floor = (int)((a)/360);
            a -= floor * 360;
        }
        if (a < 0) {
            int floor = (int)((-a)/360 + 1);
            a += floor * 360;
            if (a == 360) a = 0; // fix rounding problems creating angle = 360
        }
        return a;
    }

    /**
     * Shoelace formula. The absolute value makes the winding order irrelevant, so a unit square
     * gives 1.
     */
    public static float polygonArea(float[] x, float[] y) {
        int numPoints = x.length;
        int j = numPoints - 1;
        float area = 0.0f;

        for (int i = 0; i < numPoints; i++) {
            area += (x[j] + x[i]) * (y[j] - y[i]);
            j = i;
        }

        return Math.abs(area / 2.0f);
    }

    public static float tanDeg(float a)
    {
        // toRadians(90) is not exactly pi/2, so 90 gives a large finite value rather than
        // infinity.
        return (float)Math.tan(Math.toRadians(a));
    }

    public static float angleDiffAbs( float angle1,  float angle2) {
        // An unsigned gap in 0..180: 10 and 350 give 340, folded to 20.
        float diff = Math.abs(angle2 - angle1) % 360;
        return diff > 180 ? 360 - diff : diff;
    }

    public static  float lerpFactor(  float a,  float b,  float alpha) {
        // Same result as lerp, with the terms in another order.
        return (b - a) * alpha + a;
    }

    public static  float nearestValue(  float[] values,   float v) {
        // Same search as nearestIndex but returns the value; a tie keeps the earlier value.
        float shortestDistance = Math.abs(v - values[0]);
        int index = 0;
        for (int i = 1; i < values.length; i ++) {
            float  dist = Math.abs(v - values[i]);
            if (dist < shortestDistance) {
                index = i;
                shortestDistance = dist;
            }
        }
        return values[index];
    }

    public static  float screenToWorldX(  float x) {
        // With angle 0, rotatedPointX reduces to W/2 + (x-W/2)/zoom. W=1280, x=840, zoom 2 gives
        // 740, before the camera's x is added.
        return rotatedPointX(GameManager.designWidth / 2, GameManager.designHeight / 2, x, 0, 0, 1 / GameManager.camera.getZoomScale(), 1/GameManager.camera.getZoomScale())+PolygonMap.getInstance().cameraPosition.x;
    }

    public static int nearestEvenIndex(  float[] values,   float v) {
        // Compares only even slots of packed pairs; the returned value is the array position.
        float shortestDistance = Math.abs(v - values[0]);
        int index = 0;
        for (int i = 2; i < values.length; i += 2) {
            float  dist = Math.abs(v - values[i]);
            if (dist < shortestDistance) {
                index = i;
                shortestDistance = dist;
            }
        }
        return index;
    }

    /**
     * Intersection lists hold packed pairs (value, angle): the index of the value nearest v.
     */
    public static int getNearestIntersectionIndex(float[] intersections, float v) {
        return nearestEvenIndex(intersections, v);
    }

    public static  float screenToWorldY(  float y) {
        // With angle 0 this reduces to H/2 + (y-H/2)/zoom; the zero x argument drops out because
        // sin 0 is 0.
        return rotatedPointY(GameManager.designWidth/2,GameManager.designHeight/2,0, y, 0,1/GameManager.camera.getZoomScale(), 1/GameManager.camera.getZoomScale())+PolygonMap.getInstance().cameraPosition.y;
    }

    // Cantor pairing of two non-negative ints
    public static int triangularIndex( int a,  int b){
        // a=2, b=3: s=5, so 15+3 = 18. s*(s+1) overflows int once s passes about 46340.
        int s=a+b;
        return (s*(s+1))/2+b;

    }

    // intersection point of segments (a0,a1)-(a2,a3) and (b0,b1)-(b2,b3), or null
    public static Point lineIntersection(float a0, float a1, float a2, float a3, float b0, float b1, float b2, float b3) {
        // d is the cross product of the two direction vectors, and it is 0 for parallel or
        // collinear segments. Those return null even when they overlap. A PRECISION of 0 accepts
        // exactly the 0..1 range, endpoints included.
        double PRECISION = 0;
        double d = (b3 - b1) * (a2 - a0) - (b2 - b0) * (a3 - a1);
        if (d == 0.0) {
            return null; // parallel lines
        }
        // ua and ub are the fractions along each segment. For a=(0,0)-(2,2) and b=(0,2)-(2,0):
        // d=-8 and ua=-4/-8=0.5, so the point is (1,1).
        double ua = ((b2 - b0) * (a1 - b1) - (b3 - b1) * (a0 - b0)) / d;

        if(ua < -PRECISION || ua > 1 + PRECISION)
        {
            return null;
        }

        double ub = ((a2 - a0) * (a1 - b1) - (a3 - a1) * (a0 - b0)) / d;

        if(ub < -PRECISION || ub > 1 + PRECISION)
        {
            return null;
        }

        double x = a0 + ((a2 - a0) * ua);
        double y = a1 + ((a3 - a1) * ua);

        Point toReturn = new Point((float)x, (float)y);

        return toReturn;
    }

    // order-independent pairing of two ints
    public static int pairIndex( int a,  int b){
       // Putting the larger index first makes (3,5) and (5,3) map alike: triangularIndex(5,3) is
       // 36+3 = 39.
       return triangularIndex(Math.max(a,b),a>b?b:a);
    }

    public static Point lineIntersectionPoints(Point lineOneStart, Point lineOneEnd, Point lineTwoStart, Point lineTwoEnd)
    {
        // Point-based wrapper; returns null under the same conditions as lineIntersection.
        return lineIntersection(lineOneStart.x, lineOneStart.y, lineOneEnd.x, lineOneEnd.y, lineTwoStart.x, lineTwoStart.y, lineTwoEnd.x, lineTwoEnd.y);
    }
}
