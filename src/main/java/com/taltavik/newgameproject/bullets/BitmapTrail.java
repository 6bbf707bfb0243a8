/*
 * Draws a textured ribbon that follows a bullet's owner entity, or a Spine bone when one is given,
 * as a strip of quads between a chain of points. `setup` binds the trail to its owner and to a
 * cached bitmap or frame animation and collapses every point onto the owner. `update` is then run
 * each frame to move the head to the anchor and drag the rest of the chain after it. In the chase
 * mode each point eases toward the one ahead of it; in the history mode the chain is a list of
 * recorded past anchor positions. `draw` turns consecutive point pairs into quads that share
 * corners, so the strip has no gaps.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class BitmapTrail {

    /**
     * Holds FrameAnimation objects, not trails, and each animation appears at most once however
     * many trails use it.
     */
    public static ArrayList activeTrails = new ArrayList();
    public Bitmap bitmap;
    public FrameAnimation animation;
    /**
     * Two triangles over the four quad corners: 0 is the left corner at point i, 1 the left at
     * i+1, 2 the right at i+1, 3 the right at i.
     */
    public static final short[] indices = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * One buffer shared by every trail, so each quad is filled and handed to drawPolygon before
     * the next one overwrites it.
     */
    public static final float[] vertices = new float[20];
    /**
     * Head position of the trail; quad vertices are stored relative to it, and the batch draws
     * them at the anchor minus sod.
     */
    public Point anchor;

    /**
     * The actual positions of the particles
     */
    public Point[] trailPoints;
    /**
     * The left corner positions of the particles
     */
    public Point[] leftPoints;
    /**
     * The right corner positions of the particles
     */
    public Point[] rightPoints;

    /**
     * The previous bottom left position of the rendered polygon, this is used
     * to ensure the trail is consistent.
     */
    public Point prevBottom;
    /**
     * The previous top left position of the rendered polygon, this is used to
     * ensure the trail is consistent.
     */
    public Point prevTop;

    /**
     * In chase mode the first follower eases toward the head with factor fadeStep, and each later
     * point uses taperStep less than the one before it.
     */
    public float fadeStep, taperStep;
    public int segmentCount;
    /**
     * Recorded anchor positions, oldest first, capped at segmentCount entries; these are the same
     * Point objects held in pointPool.
     */
    public ArrayList historyPoints;
    public Bone bone;
    public int minDistance;
    public Entity owner;
    public boolean useHistory;
    /**
     * Ring of segmentCount Points that the history reuses, so recording a position never
     * allocates.
     */
    public ArrayList pointPool;
    /**
     * Next pointPool slot to overwrite; it wraps to 0 at the pool size.
     */
    public int historyIndex;
    /**
     * Position where a history point was last recorded; the minDistance test measures from here.
     */
    public Point lastRecorded;
    public int alpha;

    public Timer timer = new Timer(0.01f);
    /**
     * Corners sit halfWidth to either side of a point before rotation, so the ribbon is twice
     * halfWidth wide.
     */
    public int halfWidth;
    /**
     * Added to every u coordinate, which shifts the texture along the strip.
     */
    public float uvOffset;

    public BitmapTrail() {
        prevTop = new Point();
        prevBottom = new Point();
        lastRecorded = new Point();
        anchor = new Point();
        halfWidth = 8;
        taperStep = 0.01f;
        fadeStep = 0.2f;
        segmentCount = 5;
        alpha = 255;
        useHistory = false;

        uvOffset = 0;
        // The point arrays are fixed at 16, so segmentCount must not exceed 16 or update and draw
        // index past the end.
        trailPoints = new Point[16];
        leftPoints = new Point[16];
        rightPoints = new Point[16];

        for (int i = 0; i < trailPoints.length; i++) {
            trailPoints[i] = new Point(0, 0);
            leftPoints[i] = new Point(0, 0);
            rightPoints[i] = new Point(0, 0);
        }
        historyIndex = 0;
        historyPoints = new ArrayList();
        pointPool = new ArrayList();

    }

    /**
     * Replaces the list without deallocating the animations in it; deallocateActive does that.
     */
    public static void clearActive() {
        if (activeTrails != null) {
            activeTrails.clear();
        }
        activeTrails = new ArrayList();
    }

    /**
     * Advances every registered trail animation once a frame. The animations are shared between
     * trails through BulletTrailPool's cache, so a trail's own update only registers its animation.
     */
    public static void updateTrails() {
        for (int i = 0; i < activeTrails.size(); i++) {
            ((FrameAnimation) activeTrails.get(i)).update();
        }
    }

    /**
     * Frees every registered animation before it empties the list, so the animations must not be
     * drawn afterwards.
     */
    public static void deallocateActive() {
        for (int i = 0; i < activeTrails.size(); i++) {
            ((FrameAnimation) activeTrails.get(i)).deallocate();
        }
        activeTrails.clear();
    }

    /**
     * Prepares a pooled trail for a new owner; obtain calls it on every reuse, so it must reset
     * all per-use state.
     */
    public void setup(BulletTrailMetaData trailMetaData, Entity owner) {
        minDistance = trailMetaData.minDistance;

		// Any positive minDistance switches to history mode. With a value of 0 the trail eases
		// points toward each other instead, unless segmentCount reaches 10.
		if(minDistance > 0) {
            useHistory = true;
        } else
            useHistory = false;
        timer.start(false);

        bone = trailMetaData.bone;
        this.owner = owner;

        try {
            animation = (FrameAnimation) BulletTrailPool.animationCache.get(trailMetaData.trailName);
            if (animation == null)
                bitmap = (Bitmap) BulletTrailPool.bitmapCache.get(trailMetaData.trailName);
            else
                bitmap = null;

        } catch (Exception e) {

                // If the animation lookup throws, the trail falls back to a bitmap of the same
                // name, then to the "t1" bitmap.
                bitmap = (Bitmap) BulletTrailPool.bitmapCache.get("" + trailMetaData.trailName);

            if (bitmap == null) {
                bitmap = (Bitmap) BulletTrailPool.bitmapCache.get("t1");
            }
        }
        segmentCount = trailMetaData.pointCount;
        // Every point starts on the owner, so the first frames draw a zero-length strip that then
        // stretches out.
        for (int i = 0; i < trailPoints.length; i++) {
            trailPoints[i].x = owner.position.x;
            trailPoints[i].y = owner.position.y;

            leftPoints[i].x = owner.position.x;
            leftPoints[i].y = owner.position.y;

            rightPoints[i].x = owner.position.x;
            rightPoints[i].y = owner.position.y;
        }

        // A two-point trail follows far more slowly (0.04 per update) than an animated one (0.15)
        // or a plain bitmap one (0.2).
        if (trailMetaData.pointCount == 2)
            fadeStep = 0.04f;
        else {
            if (animation != null) {
                fadeStep = 0.15f;
            } else {
                fadeStep = 0.2f;
            }
        }

        alpha = trailMetaData.alpha;
        halfWidth = trailMetaData.halfWidth;
        historyPoints.clear();
        // The pool is rebuilt only when its size differs from segmentCount, so trails reused with
        // the same count keep their Points.
        if (pointPool.size() != segmentCount) {
            pointPool.clear();
            for (int i = 0; i < segmentCount; i++) {
                pointPool.add(new Point(owner.position.x, owner.position.y));
            }
        }


    }

    /**
     * Each iteration builds one quad from point i to point i+1, with corners rotated to face along
     * the segment and made relative to anchor.
     */
    public void draw(PolygonSpriteBatch pbatch, Point sod) {
        prevTop.x = 0;
        prevTop.y = 0;
        prevBottom.x = 0;
        prevBottom.y = 0;

        int SEGMENT_COUNT = segmentCount;

        if (useHistory) {
            // In history mode the quad count follows how many positions have been recorded, so the
            // trail grows from nothing after setup.
            SEGMENT_COUNT = historyPoints.size() <= 0 ? segmentCount : historyPoints.size();
        }

        // n points make n-1 quads.
        SEGMENT_COUNT -= 1;
        Color color = new Color(Color.WHITE);
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            if(useHistory) {
                // In history mode alpha fades linearly along the strip; for example, with
                // segmentCount 5 the quads get 1, 0.75, 0.5 and 0.25.
                color.a = 1 - i * (1 / (float) (segmentCount - 1));
            }
            else {
                color.a = 1;
            }
            float colorfloat = color.toFloatBits();
            // Adding 90 degrees to the segment direction gives the rotation for the corner
            // offsets. It is used both for this quad's near end and for its far end.
            float angle = (float) Utility.pointAngle(trailPoints[i], trailPoints[i + 1]) + 90;
            float zx = 0, zy = 0;
            // A zero prevBottom marks the first quad. Later quads reuse the previous quad's far
            // corners as their near corners, which joins the strip even when segment angles
            // differ.
            if (!(prevBottom.x == 0 && prevBottom.y == 0)) {
                zx = prevTop.x;
                zy = prevTop.y;
            } else {
                zx = Utility.rotatedOffsetX(trailPoints[i].x, trailPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle) - anchor.x;
                zy = Utility.rotatedOffsetY(trailPoints[i].x, trailPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle) - anchor.y;
            }
            // each of the four corners takes five floats: x, y, packed color, u, v
            vertices[0] = zx;
            vertices[1] = zy;
            vertices[2] = colorfloat;
            // u runs from 0 at the head to 1 at the last point, in steps of 1/(segmentCount-1),
            // shifted by uvOffset; v is 0 on the left edge and 1 on the right.
            vertices[3] = i * (1 / (float) (segmentCount - 1)) + uvOffset;
            vertices[4] = 0;
            vertices[5] = Utility.rotatedOffsetX(trailPoints[i + 1].x, trailPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, angle) - anchor.x;
            vertices[6] = Utility.rotatedOffsetY(trailPoints[i + 1].x, trailPoints[i + 1].y, leftPoints[i + 1].x, leftPoints[i + 1].y, angle) - anchor.y;
            vertices[7] = colorfloat;
            vertices[8] = (i + 1) * (1 / (float) (segmentCount - 1)) + uvOffset;
            vertices[9] = 0;
            vertices[10] = Utility.rotatedOffsetX(trailPoints[i + 1].x, trailPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, angle) - anchor.x;
            vertices[11] = Utility.rotatedOffsetY(trailPoints[i + 1].x, trailPoints[i + 1].y, rightPoints[i + 1].x, rightPoints[i + 1].y, angle) - anchor.y;
            vertices[12] = colorfloat;
            vertices[13] = (i + 1) * (1 / (float) (segmentCount - 1)) + uvOffset;
            vertices[14] = 1;
            float bx = prevBottom.x, by = prevBottom.y;
            if (prevBottom.x == 0 && prevBottom.y == 0) {
                bx = Utility.rotatedOffsetX(trailPoints[i].x, trailPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle) - anchor.x;
                by = Utility.rotatedOffsetY(trailPoints[i].x, trailPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle) - anchor.y;
            }
            vertices[15] = bx;
            vertices[16] = by;
            vertices[17] = colorfloat;
            vertices[18] = i * (1 / (float) (segmentCount - 1)) + uvOffset;
            vertices[19] = 1;
            // Saves this quad's far corners so the next quad's near corners match them exactly.
            prevTop.x = vertices[5];
            prevTop.y = vertices[6];
            prevBottom.x = vertices[10];
            prevBottom.y = vertices[11];

            // A bitmap trail draws its own texture; an animated trail draws the current frame of
            // the shared animation. A failed draw is printed and skips only that quad.
            if (bitmap != null) {
                try {
					Bitmap.drawPolygon(pbatch, vertices, anchor.x - sod.x, anchor.y - sod.y, 0.0f, 0.0f, 1f, 1f, indices, bitmap, 255, 255, 255, alpha);
                } catch (Exception e) 					{
					e.printStackTrace();
				}
            } else if (animation != null) {
				try{
					Bitmap.drawPolygon(pbatch,vertices,anchor.x - sod.x,anchor.y - sod.y,0.0f,0.0f,1f,1f,indices,animation.frames[animation.currentAnimation][animation.frameIndex].image,255,255,255,alpha);
				}catch (Exception e){
					e.printStackTrace();
				}
            }
        }
        // Debug mode draws, at each point, green lines across from its left to its right corner
        // and along the centre to the next point. These use absolute positions, not
        // anchor-relative ones.
        if (Debug.debugMode) {
            for (int i = 0; i < segmentCount - 1; i++) {
                float angle = (float) Utility.pointAngle(trailPoints[i], trailPoints[i + 1]) + 90;

                float zlx = Utility.rotatedOffsetX(trailPoints[i].x, trailPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle);
                float zly = Utility.rotatedOffsetY(trailPoints[i].x, trailPoints[i].y, leftPoints[i].x, leftPoints[i].y, angle);
                float zrx = Utility.rotatedOffsetX(trailPoints[i].x, trailPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle);
                float zry = Utility.rotatedOffsetY(trailPoints[i].x, trailPoints[i].y, rightPoints[i].x, rightPoints[i].y, angle);
                Bitmap.drawLine(pbatch, zlx - sod.x, zly - sod.y, zrx - sod.x, zry - sod.y,5, 0, 255, 0, 255);
                Bitmap.drawLine(pbatch, trailPoints[i].x - sod.x, trailPoints[i].y - sod.y, trailPoints[i + 1].x - sod.x, trailPoints[i + 1].y - sod.y,5, 0, 255, 0, 255);
            }
        }
    }

    /**
     * Nulls the point arrays, so setup, update and draw must not be called on this trail
     * afterwards.
     */
    public void deallocate() {
        anchor = null;
        trailPoints = null;
        leftPoints = null;
        rightPoints = null;
    }

    /**
     * Moves the head to the current anchor and rebuilds the chain and its corners; call it before
     * draw every frame.
     */
    public void update() {
        if (animation != null) {
            // Registers the shared animation once so updateTrails advances it a single time per
            // frame.
            if (!activeTrails.contains(animation)) {
                activeTrails.add(animation);
            }
        }

        // Chase mode applies to short trails without a distance threshold; every other case takes
        // the history branch.
        if (segmentCount < 10 && !useHistory) {
            float accx = 0, accy = 0;
            if (bone != null) {
                anchor.x = bone.getWorldX();
                anchor.y = bone.getWorldY();
            } else {
                if (animation != null) {
                    // Without a bone, an animated trail leads the owner by 7.5 times its velocity;
                    // for example, velocity (2, 0) puts the head 15 units ahead.
                    accx = owner.velocity.x * 7.5f;
                    accy = owner.velocity.y * 7.5f;
                }
                anchor.x = owner.position.x + accx;
                anchor.y = owner.position.y + accy;
            }

            (trailPoints[0]).x = anchor.x;
            (trailPoints[0]).y = anchor.y;
            (leftPoints[0]).x = anchor.x - halfWidth;
            (leftPoints[0]).y = anchor.y;
            (rightPoints[0]).x = anchor.x + halfWidth;
            (rightPoints[0]).y = anchor.y;

            // With fadeStep 0.2 and taperStep 0.01, point 1 uses 0.19, point 2 0.18 and so on,
            // each scaled by the gameplay time scale. The tail therefore lags more the further it
            // is from the head.
            float fadeCounter = fadeStep;
            for (int i = 1; i < segmentCount; i++) {
                fadeCounter -= taperStep;
                (trailPoints[i].x) = Utility.lerp(trailPoints[i].x, trailPoints[i - 1].x, fadeCounter * ViewGameplay.getTimeScale());
                (trailPoints[i].y) = Utility.lerp(trailPoints[i].y, trailPoints[i - 1].y, fadeCounter * ViewGameplay.getTimeScale());
                (leftPoints[i].x) = (trailPoints[i].x) - halfWidth;
                (leftPoints[i].y) = (trailPoints[i].y);
                (rightPoints[i].x) = (trailPoints[i].x) + halfWidth;
                (rightPoints[i].y) = (trailPoints[i].y);
            }
        } else {
            if (bone != null) {
                anchor.x = bone.getWorldX();
                anchor.y = bone.getWorldY();
            } else {
                anchor.x = owner.position.x;
                anchor.y = owner.position.y;
            }

            float distX = Math.abs(anchor.x - lastRecorded.x);
            float distY = Math.abs(anchor.y - lastRecorded.y);
            // Records when the anchor moves at least minDistance on either axis; with minDistance
            // 10, a move of (6, 11) records. With 0, every update records.
            if (distX >= minDistance || distY >= minDistance) {
                // Reuses the slot at historyIndex. Once the history is full this is the oldest
                // entry, which the removeAt below drops from the front of the list while its new
                // copy stays at the back.
                Point p = (Point) pointPool.get(historyIndex % pointPool.size());
                lastRecorded.x = p.x = anchor.x;
                lastRecorded.y = p.y = anchor.y;
                historyPoints.add(p);
                historyIndex++;

                if (historyPoints.size() > segmentCount) {
                    historyPoints.removeAt(0);
                }

                if (historyIndex >= pointPool.size()) {
                    historyIndex = 0;
                }
            }

            // The head always sits on the live anchor, not on a recorded position.
            if (historyPoints.size() > 0) {
                (trailPoints[0]).x = anchor.x;
                (trailPoints[0]).y = anchor.y;
                (leftPoints[0]).x = (trailPoints[0]).x - halfWidth;
                (leftPoints[0]).y = (trailPoints[0]).y;
                (rightPoints[0]).x = (trailPoints[0]).x + halfWidth;
                (rightPoints[0]).y = (trailPoints[0]).y;
            }
            // Fills points from 1 onward with the newest recorded positions first and skips the
            // oldest entry. N recorded positions therefore give N chain points once the head is
            // counted.
            for (int i = 1, j = historyPoints.size() - 1; j > 0; j--) {
                try {
                    (trailPoints[i].x) = ((Point) historyPoints.get(j)).x;
                    (trailPoints[i].y) = ((Point) historyPoints.get(j)).y;

                    (leftPoints[i].x) = (trailPoints[i].x) - halfWidth;
                    (leftPoints[i].y) = (trailPoints[i].y);
                    (rightPoints[i].x) = (trailPoints[i].x) + halfWidth;
                    (rightPoints[i].y) = (trailPoints[i].y);
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
