/*
 * Animates a chain of points as a wave swinging around the first anchor and draws it as a textured
 * strip with a marker on the selected point. updateView eases the wave settings toward one of two
 * target sets depending on held keys, advances per-point phases and rewrites each point by
 * rotating its rest anchor around anchors[0]. The input handlers only set the held flags and
 * selectedIndex, which updateView reads on the next frame. render then reads the rewritten points,
 * and the Spine skeleton is advanced at the end of each update.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

class ViewTest extends GameView implements AnimationEventListener {

    // --- Wave motion ---
    public float waveSpeed, amplitude, spread, radius;

    /**
     * Per-index addition to spread for the tail points: point j swings with spread + j * 0.1, so
     * point 10 gets one more unit than spread.
     */
    private static final float SPRITE_STEP = 0.1f;
    // --- Bitmaps ---
    public Bitmap texture;

    /**
     * Scratch corners that carry the previous segment's far edge into the next quad inside render;
     * reset to (0,0) each render.
     */
    public Point leftCorner;
    public Point rightCorner;

    // --- Ropes  ---

    public ArrayList points;
    /**
     * Rest positions; anchors[0] is the pivot the others rotate around, and because points are
     * recomputed from these every frame, rotation error does not pile up.
     */
    public ArrayList anchors;

    /**
     * Per-point rotation about anchors[0]; render also prints angles[0].
     */
    public float[] angles;
    /**
     * Per-point wave phase passed to sinDeg; a phase grows only on frames when updateView moves
     * that point.
     */
    public float[] phases;
    /**
     * While a point's timer runs, a point past the selection is frozen; the timer is stopped once
     * tick returns true.
     */
    public Timer[] timers;
    public SpineSkeleton skeleton;
    // --- Selection ---

    public int pointCount, selectedIndex;

    public float blend;
    // --- Scaling input ---
    public boolean keyOneHeld;
    public boolean keyTwoHeld;

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // A key press of 116 or 117 sets the matching held flag and a key release of the same
        // key clears it; either flag switches the wave to its faster settings.
        if (keyCode == ButtonSelector.KEY_LEFT) {
            keyOneHeld = true;
        } else if (keyCode == ButtonSelector.KEY_RIGHT) {
            keyTwoHeld = true;
        }

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        if (keyCode == ButtonSelector.KEY_LEFT) {
            keyOneHeld = false;
        } else if (keyCode == ButtonSelector.KEY_RIGHT) {
            keyTwoHeld = false;
        }
    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch bitmapBatch, float alpha) {

        Point[] p1 = new Point[points.size()];
        for (int i = 0; i < p1.length; i++) {
            p1[i] = (Point) points.get(i);
        }
        // Four vertices of five floats each: x, y, packed colour, u across the width (0 or 1) and
        // v along the chain.
        float[] elements = new float[20];
        int rt = points.count();

        leftCorner.x = 0;
        leftCorner.y = 0;

        rightCorner.x = 0;
        rightCorner.y = 0;

        // One textured quad per segment; its near corners reuse the previous segment's far corners
        for (int i = 0; i < rt - 1; i++) {
            int j = i + 1;
            Color.WHITE.a = 1.0f;
            float alpha2 = Color.WHITE.toFloatBits();
            float angle = (float) Utility.pointAngle(p1[i], p1[j]) + 90;

            // rightCorner still at (0,0) marks the first segment; later segments reuse the
            // previous far corners so neighbouring quads share an edge.
            elements[0] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle) : leftCorner.x;
            elements[1] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle) : leftCorner.y;
            elements[2] = alpha2;
            elements[3] = 0;
            // v goes from 0 at the first point to 1 at the last; with 11 points, segment 3 spans v
            // 0.3 to 0.4.
            elements[4] = (1.0f / (rt - 1)) * i;

            elements[5] = Utility.rotatedOffsetX(p1[j].x, p1[j].y, p1[j].x - 20, p1[j].y, angle);
            elements[6] = Utility.rotatedOffsetY(p1[j].x, p1[j].y, p1[j].x - 20, p1[j].y,
                    angle);
            elements[7] = alpha2;
            elements[8] = 0;
            elements[9] = (1.0f / (rt - 1)) * (i + 1);

            elements[10] = Utility.rotatedOffsetX(p1[j].x, p1[j].y, p1[j].x + 20, p1[j].y, angle);
            elements[11] = Utility.rotatedOffsetY(p1[j].x, p1[j].y, p1[j].x + 20, p1[j].y, angle);
            elements[12] = alpha2;
            elements[13] = 1;
            elements[14] = (1.0f / (rt - 1)) * (i + 1);

            elements[15] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle) : rightCorner.x;
            elements[16] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle) : rightCorner.y;
            elements[17] = alpha2;
            elements[18] = 1;
            elements[19] = (1.0f / (rt - 1)) * (i);

            leftCorner.x = elements[5];
            leftCorner.y = elements[6];

            rightCorner.x = elements[10];
            rightCorner.y = elements[11];
            try {
                // Indices 0,1,3 and 3,1,2 split the quad into two triangles sharing the diagonal
                // from far-minus to near-plus.
                Bitmap.drawPolygon(bitmapBatch, elements, 0, 0, 0, 0, 1, 1, new short[]{0, 1, 3, 3, 1, 2}, texture,
                        255, 255, 255, 255);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // For each segment, draws a line across point i's width and one along the segment's
        // centre.
        if (Debug.enabled) {
            for (int i = 0; i < rt - 1; i++) {
                int j = i + 1;
                float angle = (float) Utility.pointAngle(p1[i], p1[j]) + 90;
                float x1 = Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle);
                float y1 = Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle);
                float x2 = Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle);
                float y2 = Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle);
                Bitmap.drawLine(bitmapBatch, x1, y1, x2, y2, 5, 0, 255, 0, 255);
                Bitmap.drawLine(bitmapBatch, p1[i].x, p1[i].y, p1[j].x, p1[j].y, 5, 0, 255, 0, 255);


            }
            for (int i = 0; i < rt - 1; i++) {
                int j = i + 1;
                float angle = (float) Utility.pointAngle(p1[i], p1[j]) + 90;
                float x1 = Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle);
                float y1 = Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x - 20, p1[i].y, angle);
                float x2 = Utility.rotatedOffsetX(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle);
                float y2 = Utility.rotatedOffsetY(p1[i].x, p1[i].y, p1[i].x + 20, p1[i].y, angle);
                Bitmap.drawLine(bitmapBatch, x1, y1, x2, y2, 5, 0, 255, 0, 255);
                Bitmap.drawLine(bitmapBatch, p1[i].x, p1[i].y
                        , p1[j].x, p1[j].y, 5, 0, 255, 0, 255);
            }

        }

        drawOverlay2(bitmapBatch);

        // The selected point goes through drawPoint and every other point is a white dot, so the
        // selection stands out.
        for (int j = 0; j < points.size(); j++) {
            if (j == selectedIndex) {
                Bitmap.drawPoint(bitmapBatch, ((Point) points.get(j)).x, ((Point) points.get(j)).y);

            } else {
                Bitmap.drawDotColored(bitmapBatch, ((Point) points.get(j)).x, ((Point) points.get(j)).y, ColorRGBA.WHITE);

            }
        }

        Bitmap.drawText(bitmapBatch, "TEST", 100, 100
        );
        // Prints angles[0] at 10% of the design width and 20% of the design height.
        Bitmap.drawText(bitmapBatch, "" + angles[0], GameManager.designWidth * 0.1f, GameManager.designHeight * 0.2f);


    }


    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Selection goes to the point nearest the input position on both a drag and a press.
        selectedIndex = Utility.nearestPointIndex(new Point(x, y), points);
        refreshSelection();
    }

    public final void refreshSelection() {
        for (int i = 0; i < pointCount - selectedIndex; i++) {
        }

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        selectedIndex = Utility.nearestPointIndex(new Point(x, y), points);
        refreshSelection();
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String customEvent) {

    }

    @Override
    public void updateView() {
        // Holding either key eases spread, amplitude, waveSpeed, radius and blend toward the
        // larger targets with factor 0.1; releasing eases them back with a factor ten times
        // smaller, so settling takes longer than building up.
        if (keyTwoHeld || keyOneHeld) {
            spread = Utility.lerp(spread, 60f, 0.1f);
            amplitude = Utility.lerp(amplitude, 60f, 0.1f);
            waveSpeed = Utility.lerp(waveSpeed, 2f, 0.1f);
            radius = Utility.lerp(radius, 26f, 0.1f);
            blend = Utility.lerp(blend, 1f, 0.1f);
        } else {
            spread = Utility.lerp(spread, 20f, 0.01f);
            amplitude = Utility.lerp(amplitude, 20f, 0.01f);
            waveSpeed = Utility.lerp(waveSpeed, 1f, 0.01f);
            radius = Utility.lerp(radius, 30f, 0.01f);
            blend = Utility.lerp(blend, 0f, 0.01f);
        }

        // angles, phases, timers and anchors must have at least points.size() entries, and phases
        // at least two because phases[1] is read.
        for (int j = 0; j < points.size(); j++) {
            // A running timer freezes only points past the selection; points at or below
            // selectedIndex move regardless.
            if (this.timers[j].tick()) {
                this.timers[j].stop();
            }
            if (!this.timers[j].isRunning() || j <= this.selectedIndex) {
                phases[j] += waveSpeed;
                if (j <= this.selectedIndex) {
                    // Every point up to the selection, point 0 included, reads phases[1], so they
                    // swing in step with amplitude as the peak angle.
                    angles[j] = Utility.lerp(angles[j], this.amplitude * Utility.sinDeg(this.phases[1]), 0.1f);
                } else {
                    // The tail's phase index is j - selectedIndex, which is at least 1; e.g.
                    // selectedIndex 2 and j 5 read phases[3] with a peak of spread + 0.5.
                    angles[j] = Utility.lerp(angles[j], (this.spread + j * SPRITE_STEP) * Utility.sinDeg(this.phases[j - this.selectedIndex]), 0.1f);
                }
                // Rotates the rest anchor around anchors[0] by the eased angle, so each point
                // keeps its rest distance from the pivot.
                float x = Utility.rotatedOffsetX(((Point) this.anchors.get(0)).x, ((Point) this.anchors.get(0)).y, ((Point) this.anchors.get(j)).x, ((Point) this.anchors.get(j)).y, this.angles[j]);
                float y = Utility.rotatedOffsetY(((Point) this.anchors.get(0)).x, ((Point) this.anchors.get(0)).y, ((Point) this.anchors.get(j)).x, ((Point) this.anchors.get(j)).y, this.angles[j]);
                ((Point) this.points.get(j)).x = x;
                ((Point) this.points.get(j)).y = y;
            }

        }
        // Advances the Spine skeleton once per frame, after the points are placed.
        skeleton.update();

    }

    public final void drawOverlay2(PolygonSpriteBatch batch) {

    }

    @Override
    public void onCommand(int commandIndex, String command) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void deallocate() {

    }
}
