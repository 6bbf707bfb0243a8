/*
 * Drives a rope of Verlet points hung from a pendulum bob and draws it as a textured strip. Each
 * update steps the pendulum, refreshes the attachment check, unpins every point after index 0,
 * pins anchorPoint to the bob, integrates every point and then relaxes the links iterations times.
 * Painting draws each point, then the pendulum, then one textured quad per segment. The public
 * fields are used without null checks, so they must all be set before update or paint runs.
 */
package com.taltavik.gamemanager.ropePhysics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class Rope extends GameObject
{
    public RopePoint anchorPoint;
    public Bitmap texture;

    public int iterations;
    public ArrayList ropePoints;
    public Pendulum pendulum;
    /**
     * Render-space copies of the rope point positions, rebuilt on each render; renderRope reads
     * ropePoints by the same index, so it must hold at least as many points as this array.
     */
    public Point[] points;
    /**
     * Corners carried from one segment quad to the next; zeroed at the start of each render so the
     * first quad computes its own.
     */
    public Point startTangent;
    public Point endTangent;

    public Timer timer;

    @Override
    public void animationEvent(int eventId, float value, String eventName)
    {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    protected Rope()
    {
        super(0);
    }

    private void renderRope(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        Color col;

        // One quad: four vertices of five floats each (x, y, packed colour, u, v), reused for
        // every segment.
        float[] verts = new float[5 * 4];
        float x0, y0, x1, y1, x2, y2, x3, y3, th, uAlpha, u, v;
        int vPos;

        for (int i = 0; i < points.length; i++)
        {
            RopePoint p = (RopePoint) ropePoints.get(i);

            points[i].x = p.posX - point.x;
            points[i].y = p.posY - point.y;
        }

        startTangent.x = 0;
        startTangent.y = 0;
        endTangent.x = 0;
        endTangent.y = 0;

        vPos = 0;
        int len = ropePoints.count();
        for ( int i = 0; i < len - 1; ++i )
        {
            col = Color.WHITE;

            col.a = 1.0F;
            uAlpha = col.toFloatBits();
            // Segment angle plus 90, used to rotate the offsets of 20 on either side of each
            // point.
            th = (float) Utility.pointAngle(points[i], points[i + 1]) + 90;

            // After the first segment, the previous quad's far corners become this quad's near
            // corners, so neighbouring quads meet without gaps.
            if ( endTangent.x != 0 || endTangent.y != 0 )
            {
                x0 = startTangent.x;
                y0 = startTangent.y;
            }
            else
            {
                x0 = Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x - 20, points[i].y, th);
                y0 = Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x - 20, points[i].y, th);
            }

            //vertex 0: position, packed color, texture coordinates
            verts[vPos++] = x0;
            verts[vPos++] = y0;
            verts[vPos++] = uAlpha;
            verts[vPos++] = 0;

            // The fifth float runs along the rope as segment index over len - 1; with 5 points,
            // segment 2 spans 0.5 to 0.75. The fourth float, 0 or 1, picks the side across the
            // texture.
            u = i * (1.0f / (len - 1));

            verts[vPos++] = u;
            /////////////////////////////////////////////////////////////////
            x1 = Utility.rotatedOffsetX (points[i + 1].x, points[i + 1].y, points[i + 1].x - 20, points[i + 1].y, th);
            y1 = Utility.rotatedOffsetY (points[i + 1].x, points[i + 1].y, points[i + 1].x - 20, points[i + 1].y, th);

            verts[vPos++] = x1;
            verts[vPos++] = y1;
            verts[vPos++] = uAlpha;
            verts[vPos++] = 0;

            v = ( i + 1 ) * (1.0f / (len - 1));

            verts[vPos++] = v;
            /////////////////////////////////////////////////////////////////
            x2 = Utility.rotatedOffsetX (points[i + 1].x, points[i + 1].y, points[i + 1].x + 20, points[i + 1].y, th);
            y2 = Utility.rotatedOffsetY (points[i + 1].x, points[i + 1].y, points[i + 1].x + 20, points[i + 1].y, th);

            verts[vPos++] = x2;
            verts[vPos++] = y2;
            verts[vPos++] = uAlpha;
            verts[vPos++] = 1;
            verts[vPos++] = v;
            ////////////////////////////////////////////////////////////////
            if ( endTangent.x != 0 || endTangent.y != 0 )
            {
                x3 = endTangent.x;
                y3 = endTangent.y;
            }
            else
            {
                x3 = Utility.rotatedOffsetX (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);
                y3 = Utility.rotatedOffsetY (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);
            }

            verts[vPos++] = x3;
            verts[vPos++] = y3;
            verts[vPos++] = uAlpha;
            verts[vPos++] = 1;
            verts[vPos++] = u;
            ///////////////////////////////////////////////////////////////
            startTangent.x = verts[5];
            startTangent.y = verts[6];
            endTangent.x = verts[10];
            endTangent.y = verts[11];

            try
            {
                // Indices 0,1,3 and 3,1,2 split the quad into two triangles; a failed draw is
                // printed and the loop goes on with the next segment.
                Bitmap.drawPolygon(polygonSpriteBatch, verts, 0, 0, 0, 0, 1, 1, new short[] {0, 1, 3, 3, 1, 2}, texture, 255, 255, 255, 255);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Reset so the next segment overwrites the same buffer from the start.
            vPos = 0;
        }

        //////////////////////////////////////////////////////////////////////////
        int i;
        // In debug mode, draws a line across each point at its rotated offsets and a line along
        // each segment.
        if ( Debug.debugMode )
        {
            for ( i = 0; i < len - 1; ++i )
            {
                th = (float) Utility.pointAngle(points[i], points[i + 1]) + 90;

                x0 = Utility.rotatedOffsetX (points[i].x, points[i].y, points[i].x - 20, points[i].y, th);
                y0 = Utility.rotatedOffsetY (points[i].x, points[i].y, points[i].x - 20, points[i].y, th);

                x1 = Utility.rotatedOffsetX (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);
                y1 = Utility.rotatedOffsetY (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);

                Bitmap.drawLine(polygonSpriteBatch, x0, y0, x1, y1, 5, 0, 0xff, 0, 0xff);

                Bitmap.drawLine(polygonSpriteBatch, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, 5, 0, 0xff, 0, 0xff);
            }

            for ( i = 0; i < len - 1; ++i )
            {
                th = (float) Utility.pointAngle(points[i], points[i + 1]) + 90;

                x0 = Utility.rotatedOffsetX (points[i].x, points[i].y, points[i].x - 20, points[i].y, th);
                y0 = Utility.rotatedOffsetY (points[i].x, points[i].y, points[i].x - 20, points[i].y, th);

                x1 = Utility.rotatedOffsetX (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);
                y1 = Utility.rotatedOffsetY (points[i].x, points[i].y, points[i].x + 20, points[i].y, th);

                Bitmap.drawLine(polygonSpriteBatch, x0, y0, x1, y1, 5, 0, 0xff, 0, 0xff);

                Bitmap.drawLine(polygonSpriteBatch, points[i].x, points[i].y, points[i + 1].x, points[i + 1].y, 5, 0, 0xff, 0, 0xff);
            }
        }
    }

    public final void updateAttachment()
    {
        //once the timer is no longer running, look up the rope point nearest the player
        if ( timer.tick() )
        {
            // A tick that returns true stops the timer, so the nearest-point lookup below already
            // runs in this same call.
            timer.stop();
        }

        if ( timer.isRunning() )
        {
            return;
        }

        // Looks for a rope point within 40 units of the player.
        findNearestPoint(ViewGameplay.getPlayerJA4().position, 40f);
    }

    public RopePoint findNearestPoint(Point pt, float dist)
    {
        //find the rope point closest to pt, no farther than dist
        int i;
        float d;
        // Starts above any reachable squared distance; a point matches only if it also lies within
        // dist squared, e.g. dist 40 allows squared distances below 1600.
        float matchDist = Integer.MAX_VALUE;
        int matchInd = -1;

        for ( i = 0; i < ropePoints.size(); ++i )
        {
            RopePoint ropePoint = (RopePoint) ropePoints.get(i);
            d = Utility.squaredDistance(pt.x, pt.y, ropePoint.posX, ropePoint.posY);
            // Comparing squared values avoids a square root; strict less-than keeps the earliest
            // index when two points tie.
            if ( d < matchDist && d < dist * dist )
            {
                matchDist = d;
                matchInd = i;
            }
        }

        // No point lay within dist, which includes an empty ropePoints.
        if ( matchInd == -1 )
        {
            return null;
        }

        return (RopePoint) ropePoints.get(matchInd);
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        for ( int i = 0; i < ropePoints.size(); ++i )
        {
            ((RopePoint) ropePoints.get(i)).paint(polygonSpriteBatch, point);
        }
        pendulum.paint(polygonSpriteBatch, point);
        renderRope(polygonSpriteBatch, point);
    }

    @Override
    public void delayedUpdate()
    {

    }

    @Override
    public void update()
    {
        // The pendulum moves first so the anchor is pinned to this step's bob position.
        pendulum.update();
        updateAttachment();

        // Index 0 is skipped, so whatever pin it holds stays; the others are unpinned before the
        // anchor is pinned again.
        for ( int i = 1; i < ropePoints.size(); ++i )
        {
            ((RopePoint) ropePoints.get(i)).release();
        }

        anchorPoint.pinTo(pendulum.getBobX(), pendulum.getBobY()); //pin the anchor to the pendulum bob
        // Each point takes one Verlet step of time 1, pinned ones included; pinned points are put
        // back on their anchor in relaxLinks.
        for ( int i = 0; i < ropePoints.size(); ++i )
        {
            ((RopePoint) ropePoints.get(i)).integrate(1f);
        }
        // More iterations bring links closer to rest length; with iterations 0, links are not
        // enforced and pinned points are not put back.
        for ( int i = 0; i < iterations; ++i )
        {
            for ( int j = 0; j < ropePoints.size(); ++j )
            {
                ((RopePoint) ropePoints.get(j)).relaxLinks();
            }
        }
    }
}
