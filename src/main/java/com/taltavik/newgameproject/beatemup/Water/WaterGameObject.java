/*
 * Simulates a strip of water as a row of spring-driven nodes and draws it as textured quads placed
 * by a chain of Pseudo3DPoly depth segments. initialize reads the entity attributes, builds the
 * collision box, allocates the node arrays through initializeNodes and creates the depth polygons;
 * onCreatedAllObjects later links an optional parent water. Each update advances UV scrolling, the
 * visible node range and the spring and spread passes, while the splash and impact calls set one
 * node's velocity from an object's x position. paint calls drawWater, which ticks frameCounter so
 * getWaveOffset knows when to refresh its cached offsets. The currentNode field is the shared loop
 * index of update, initializeNodes, resetWaveState and drawWaterLayers.
 */
package com.taltavik.newgameproject.beatemup.Water;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.ja4.Pseudo3DPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class WaterGameObject extends GameObject {
    public float currentNodePos;
    /**
     * Static copy of the last distanceBetweenNodes parsed by any instance; splash mapping and the
     * visible range use instanceNodeSpacing instead.
     */
    public static int nodeSpacing = 30;
    private int instanceNodeSpacing = 30;
    // Node data
    public int currentNode;
    public int nodeCount;
    /**
     * Each node's y is its vertical displacement from rest; x stays 0, since nodes are only
     * created or set at (0, 0) and only y is changed afterwards.
     */
    public Point[] nodes;
    /**
     * Per-node wave offsets reused by getWaveOffset between refreshes; resetWaveState does not
     * clear them.
     */
    public float[] cachedWaves;
    public float[] velocities;
    /**
     * Neighbour pushes from the last spread pass, reused by update to nudge visible node positions
     * directly.
     */
    public float[] leftDeltas;
    public float[] rightDeltas;
    // Wave properties
    public int width;
    /**
     * Per-frame spring constant and damping: with y = 10 and velocity 0 the force is -0.1, so
     * velocity becomes -0.1 and y becomes 9.9.
     */
    public final float stiffness = 0.01f;
    public final float damping = 0.01f;
    /**
     * Fraction of a height difference pushed into a neighbour's velocity per spread pass; a node
     * 10 above its neighbour adds 0.08.
     */
    public final float spread = 0.008f;

    public WaterResourceData resources;
    public int frameCounter;
    /**
     * getWaveOffset recomputes only on frames where frameCounter equals this; with the default 1,
     * drawWater makes that true on every draw.
     */
    public int frameInterval = 1;
    public float bounceMultiplier;

    public boolean bounceHurt;

    /**
     * Alphas on a 0 to 255 scale, multiplied by the tint alpha when drawn; readSettings may
     * override each one.
     */
    public int frontWaveAlpha = 76;
    public int frontAlpha = 76;
    public int wavesAlpha = 178;
    public int depthAlpha = 178;

    public boolean disposed = false;

    //Parallax
    public ArrayList depthPolygons;
    public float depthOffset;
    public boolean hasDepth;
    public int firstSegmentHeight = 94;

    /**
     * Splits the quad corners, in the order top-left, top-right, bottom-right, bottom-left, into
     * two triangles.
     */
    public static short[] triangleIndices = new short[]{0, 1, 3, 3, 1, 2};
    /**
     * Room for one quad: four vertices of five floats, filled as x, y, packed tint, u, v.
     */
    public float[] quadVertices = new float[20];
    public float segmentLength;
    public float time;
    public float xOffset;
    /**
     * Half-open node range [firstVisibleNode, lastVisibleNode) that is drawn and position-nudged,
     * set by updateVisibleRange each update.
     */
    public int firstVisibleNode;
    public int lastVisibleNode;
    /**
     * One speed and one accumulated offset per '|'-separated pair; index 0 scrolls the depth
     * surface, 1 goes to the depth polygons, 2 scrolls the front band and 3 onward the wave
     * layers.
     */
    public Point[] uvScrollSpeeds;
    public Point[] uvOffsets;
    /**
     * Optional parent water named by the belongsTo attribute; every splash or impact here is also
     * sent to it through applySplashVelocity.
     */
    public WaterGameObject belongsToWater;
    public WaterGameObject(EntityMapInfo e) {
        super(375, e);
        // Starts at -1 so the first update brings it to 0.
        time = -1;
        initialize();
    }

    /**
     * A missing key falls back to the field's current value, so the field initializers act as
     * defaults; a present but non-numeric value throws NumberFormatException.
     */
    private void readSettings(DictionaryKeyValue info) {
        hasDepth = Boolean.parseBoolean((String) info.getOrDefault("hasDepth", "true"));
        frontWaveAlpha = Integer.parseInt((String) info.getOrDefault("frontWaveAlpha", frontWaveAlpha + ""));
        frontAlpha = Integer.parseInt((String) info.getOrDefault("frontAlpha", frontAlpha + ""));
        wavesAlpha = Integer.parseInt((String) info.getOrDefault("wavesAlpha", wavesAlpha + ""));
        depthAlpha = Integer.parseInt((String) info.getOrDefault("depthAlpha", depthAlpha + ""));
    }

    @Override
    public void update() {
        // Offsets drift by their speed and are wrapped into [-1, 1] by one step of 1: x at 0.98
        // with speed 0.05 becomes 1.03, then 0.03.
        for (int i = 0; i < uvScrollSpeeds.length; i++) {
            uvOffsets[i].x += uvScrollSpeeds[i].x;
            uvOffsets[i].y += uvScrollSpeeds[i].y;
            if (uvOffsets[i].x < -1) uvOffsets[i].x += 1;
            if (uvOffsets[i].x > 1) uvOffsets[i].x -= 1;
            if (uvOffsets[i].y < -1) uvOffsets[i].y += 1;
            if (uvOffsets[i].y > 1) uvOffsets[i].y -= 1;
        }
        updateVisibleRange();

        time++;
        if (time >= Float.MAX_VALUE) {
            time = 0;
        }
        // Apply spring force
        for (currentNode = 0; currentNode < nodeCount; currentNode++) {
            // Damped spring pulling each node back to 0: the force -stiffness*y - damping*velocity
            // changes velocity first, then position.
            float x = nodes[currentNode].y;
            float k = -stiffness * x - damping * velocities[currentNode];
            velocities[currentNode] += k;
            nodes[currentNode].y += velocities[currentNode];
        }

        // Eight spread passes let a disturbance travel several nodes per frame; each pass adds
        // spread times the height difference to both neighbours' velocities, so a raised node
        // lifts its neighbours.
        for (int j = 0; j < 8; j++) {
            for (currentNode = 0; currentNode < nodeCount; currentNode++) {
                if (currentNode > 0) {
                    leftDeltas[currentNode] = spread * (nodes[currentNode].y - nodes[currentNode - 1].y);
                    velocities[currentNode - 1] += leftDeltas[currentNode];
                }

                if (currentNode < nodeCount - 1) {
                    rightDeltas[currentNode] = spread * (nodes[currentNode].y - nodes[currentNode + 1].y);
                    velocities[currentNode + 1] += rightDeltas[currentNode];
                }
            }
        }
        // Only the last pass's deltas become direct position nudges, and only in the visible
        // range; stopping at lastVisibleNode - 1 keeps currentNode + 1 inside the arrays, since
        // lastVisibleNode never exceeds nodeCount.
        for (currentNode = firstVisibleNode; currentNode < lastVisibleNode - 1; currentNode++) {
            if (currentNode > 0) {
                nodes[currentNode - 1].y += leftDeltas[currentNode];
            }

            if (currentNode < nodeCount - 1) {
                nodes[currentNode + 1].y += rightDeltas[currentNode];
            }
        }

        collision.update();

    }

    @Override
    public boolean onCollision(GameObject collidedWith) {
        return false;
    }


    /**
     * Any move flattens the surface and rebuilds the bounds from the new position.
     */
    public void onPositionChanged(float x, float y) {
        resetWaveState();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Strict overlap test, so a rectangle that only touches an edge does not count; top is
        // refreshed from the collision box afterwards, so the new value only affects later calls.
        boolean touched = !(left >= rect.right || right <= rect.left) && !(top >= rect.bottom || bottom <= rect.top);
        top = collision.getTop();
        return touched;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void delayedUpdate() {
    }


    /**
     * Resets frameCounter if it has reached frameInterval; drawWater has already done so before
     * calling this.
     */
    public void postDraw(PolygonSpriteBatch p) {
        if (frameInterval == frameCounter) {
            frameCounter = 0;
        }
    }

    public void applySplashVelocity(GameObject b) {
        // Velocity comes from b's vertical velocity times 1.2, passed through Utility.clamp with
        // bounds 15 and 20.
        float v = Utility.clamp(15, 20, b.velocity.y * 1.2f);

// Get nearest node index
        float nodeIndex = (b.position.x - left) / instanceNodeSpacing;
        // x maps to a node by spacing and is clamped to the node range; with left 0 and spacing
        // 30, x = 95 gives 3.17, cast down to node 3.
        if (nodeIndex >= nodeCount) nodeIndex = nodeCount - 1;
        if (nodeIndex < 0) nodeIndex = 0;
        velocities[(int) nodeIndex] = v;
        if (belongsToWater != null) belongsToWater.applySplashVelocity(b);
    }

    public void applySplash(GameObject b, float v) {
        // Same mapping as applySplashVelocity, but driven by v and multiplied by the sign of v.
        float vel = Math.signum(v) * Utility.clamp(15, 20, v * 1.2f);
        float nodeIndex = (b.position.x - left) / instanceNodeSpacing;
        if (nodeIndex >= nodeCount) nodeIndex = nodeCount - 1;
        if (nodeIndex < 0) nodeIndex = 0;
        velocities[(int) nodeIndex] = vel;
        if (belongsToWater != null) belongsToWater.applySplashVelocity(b);
    }

    public void applyImpact(GameObject b, float v) {
        // signum(v) times v is the magnitude of v, so the set velocity is 1.2 times |v| and never
        // negative; v = -10 gives 12.
        float vel = Math.signum(v) * (v * 1.2f);
        float nodeIndex = (b.position.x - left) / instanceNodeSpacing;
        if (nodeIndex >= nodeCount) nodeIndex = nodeCount - 1;
        if (nodeIndex < 0) nodeIndex = 0;
        velocities[(int) nodeIndex] = vel;
        if (belongsToWater != null) belongsToWater.applySplashVelocity(b);
    }

    /**
     * Returns half a node's offset: on refresh frames it recomputes a sum of sine terms of x and
     * time and caches it at index i, otherwise it returns the cached value.
     */
    public float getWaveOffset(float x, int i) {
        float f = cachedWaves[i];
        if (frameCounter == frameInterval) {
            f = (float) (5 * (float) Math.sin(x * 0.039 + time * 0.062) - 1.891)
                    + (float) (5 * (float) Math.sin(x * 5f + time * 0.073) - 0.098)
                    + (float) (5 * (float) Math.sin(x * 0.029 + time * 0.045) - 2.864)
                    + (float) (0 * (float) Math.sin(x * 0.067 + time * 0.008) + 2.99);
            cachedWaves[i] = f;
        }
        return f / 2;
    }
    public final void drawWaterLayers(PolygonSpriteBatch b, float packedTint) {
        // Shift grows with how far the water top is below the camera: firstSegmentHeight 94 and a
        // gap of 250 give 94 * 0.5 = 47.
        depthOffset = hasDepth ? (firstSegmentHeight * ((top - CameraController.getY()) / 500)) : 0;
        Pseudo3DPoly poly = (Pseudo3DPoly) depthPolygons.get(0);
        // Screen-space left edge of the water, taken from the first depth polygon's start edge
        // centre minus half its width, so depthPolygons must not be empty.
        xOffset = (poly.startEdge.cameraPoint.x - poly.startEdge.halfWidth);
        float frontTop = poly.startEdge.cameraPoint.y + depthOffset;
        // depthOffset cancels, so the bottom is the start edge's y plus the collision height.
        float waterBottom = poly.startEdge.cameraPoint.y + depthOffset + (collision.getHeight() - depthOffset);
        // Both edges are clipped to the paint rectangle in camera space so the quads stop at the
        // visible area.
        if (PolygonMap.paintRect.bottom - PolygonMap.getInstance().cameraPosition.y < waterBottom)
            waterBottom = (PolygonMap.paintRect.bottom - PolygonMap.getInstance().cameraPosition.y);
        if (PolygonMap.paintRect.top - PolygonMap.getInstance().cameraPosition.y > frontTop)
            frontTop = (PolygonMap.paintRect.top - PolygonMap.getInstance().cameraPosition.y);

        // Horizontal distance between drawn nodes; a 300-wide box with 11 nodes gives 30.
        segmentLength = (collision.getWidth() / (nodeCount - 1)) * 1.0f;

        // The front texture band runs from frontTop to frontTop plus the front bitmap's height. The wave
        // layers start where this band ends.
        float wavesTop = (frontTop) + (resources.reflectionBitmap != null ? resources.reflectionBitmap.getHeight() : 0);
        // First layer: the reflection bitmap as a band from frontTop to wavesTop, one quad per
        // visible segment, both edges following node heights plus wave offsets and scrolling with
        // uvOffsets[2].
        for (currentNode = firstVisibleNode; currentNode < lastVisibleNode - 1; currentNode++) {
            //Main texture
            int i = 0;
            if (frontAlpha > 0 && resources.reflectionBitmap != null) {

                quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                quadVertices[i++] = nodes[currentNode].y + frontTop + getWaveOffset(currentNode * segmentLength, currentNode);
                quadVertices[i++] = packedTint;
                quadVertices[i++] = currentNode * segmentLength / resources.reflectionBitmap.getWidth() + uvOffsets[2].x;
                quadVertices[i++] = 0 + uvOffsets[2].y;

                quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                quadVertices[i++] = nodes[currentNode + 1].y + frontTop + getWaveOffset((currentNode + 1) * segmentLength, (currentNode + 1));
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode + 1) * segmentLength / resources.reflectionBitmap.getWidth() + uvOffsets[2].x;
                quadVertices[i++] = 0 + uvOffsets[2].y;

                quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                quadVertices[i++] = nodes[currentNode + 1].y + wavesTop + getWaveOffset((currentNode + 1) * segmentLength, (currentNode + 1));
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode + 1) * segmentLength / resources.reflectionBitmap.getWidth() + uvOffsets[2].x;
                // On this corner the node height cancels, so v is the band height over the bitmap
                // height, capped at 1; the next corner mixes two nodes, so its v shifts with their
                // height difference.
                quadVertices[i++] = Math.min(1, Math.abs((nodes[currentNode + 1].y + wavesTop) - (nodes[currentNode + 1].y + frontTop)) / resources.reflectionBitmap.getHeight()) + uvOffsets[2].y;

                quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                quadVertices[i++] = nodes[currentNode].y + wavesTop + getWaveOffset((currentNode) * segmentLength, (currentNode));
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode) * segmentLength / resources.reflectionBitmap.getWidth() + uvOffsets[2].x;
                quadVertices[i++] = Math.min(1, Math.abs((nodes[currentNode].y + wavesTop) - (nodes[currentNode + 1].y + frontTop)) / resources.reflectionBitmap.getHeight()) + uvOffsets[2].y;

                // Alpha is frontAlpha scaled by the tint alpha, e.g. 76 at full tint.
                Bitmap.drawPolygon(b, quadVertices, 0, 0, 0, 0, 1, 1, triangleIndices, resources.reflectionBitmap, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (frontAlpha * tintColor.a));
            }
        }

        // Second layer: each wave frame from wavesTop down to waterBottom per visible segment;
        // only the top edge adds the wave offset, and u is shifted by 0.8 plus the frame's scroll
        // offset.
        for (currentNode = firstVisibleNode; currentNode < lastVisibleNode - 1; currentNode++) {

            if (frontAlpha > 0 && resources.waveFrames != null) {
                for (int k = 0; k < resources.waveFrames.length; k++) {
                    Point uvOffset = Point.ZERO;
                    // Frame k scrolls with uvOffsets[k + 3], clamped to the last entry, and does
                    // not scroll when four or fewer pairs were given.
                    if (uvOffsets.length > 3) {
                        uvOffset = uvOffsets[Math.min(k + 3, uvOffsets.length - 1)];
                    }
                    Bitmap
                            b2 = resources.waveFrames[k];

                    int i = 0;
                    quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                    quadVertices[i++] = nodes[currentNode].y + wavesTop + getWaveOffset(currentNode * segmentLength, currentNode);
                    quadVertices[i++] = packedTint;
                    quadVertices[i++] = (currentNode) * segmentLength / b2.getWidth() + 0.8f + uvOffset.x;
                    quadVertices[i++] = 0 + uvOffset.y;

                    quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                    quadVertices[i++] = nodes[currentNode + 1].y + wavesTop + getWaveOffset((currentNode + 1) * segmentLength, (currentNode + 1));
                    quadVertices[i++] = packedTint;
                    quadVertices[i++] = (currentNode + 1) * segmentLength / b2.getWidth() + 0.8f + uvOffset.x;
                    quadVertices[i++] = 0 + uvOffset.y;

                    quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                    quadVertices[i++] = nodes[currentNode + 1].y + waterBottom;
                    quadVertices[i++] = packedTint;
                    quadVertices[i++] = (currentNode + 1) * segmentLength / b2.getWidth() + 0.8f + uvOffset.x;
                    quadVertices[i++] = Math.abs((nodes[currentNode + 1].y + waterBottom) - (nodes[currentNode + 1].y + wavesTop)) / b2.getHeight() + uvOffset.y;

                    quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                    quadVertices[i++] = nodes[currentNode].y + waterBottom + 0;
                    quadVertices[i++] = packedTint;
                    quadVertices[i++] = (currentNode) * segmentLength / b2.getWidth() + 0.8f + uvOffset.x;
                    quadVertices[i++] = Math.abs((nodes[currentNode].y + waterBottom) - (nodes[currentNode + 1].y + wavesTop)) / b2.getHeight() + uvOffset.y;

                    Bitmap.drawPolygon(b, quadVertices, 0, 0, 0, 0, 1, 1, triangleIndices, b2, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (frontAlpha * tintColor.a));
                }
            }
        }
        // Third layer, only with depth: the surface bitmap from the start edge's y down to
        // frontTop plus node height and wave offset, v from 0 to 1, scrolled by uvOffsets[0] and
        // faded by wavesAlpha.
        if (hasDepth) {
            Bitmap b2 = resources.surfaceBitmap;
            for (currentNode = firstVisibleNode; currentNode < lastVisibleNode - 1; currentNode++) {

                // Restores the unclipped frontTop, since the first pass clipped it to the paint
                // rectangle.
                xOffset = (poly.startEdge.cameraPoint.x - poly.startEdge.halfWidth);
                frontTop = poly.startEdge.cameraPoint.y + depthOffset;

                int i = 0;
                quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                quadVertices[i++] = poly.startEdge.cameraPoint.y;
                quadVertices[i++] = packedTint;
                quadVertices[i++] = currentNode * segmentLength / (b2.getWidth() * 1.0f) + uvOffsets[0].x;
                quadVertices[i++] = 0 + uvOffsets[0].y;

                quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                quadVertices[i++] = poly.startEdge.cameraPoint.y;
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode + 1) * segmentLength / (b2.getWidth() * 1.0f) + uvOffsets[0].x;
                quadVertices[i++] = 0 + uvOffsets[0].y;

                quadVertices[i++] = xOffset + (currentNode + 1) * segmentLength;
                quadVertices[i++] = (frontTop + nodes[currentNode + 1].y + getWaveOffset((currentNode + 1) * segmentLength, (currentNode + 1)));
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode + 1) * segmentLength / (b2.getWidth() * 1.0f) + uvOffsets[0].x;
                quadVertices[i++] = 1 + uvOffsets[0].y;

                quadVertices[i++] = xOffset + (currentNode > 0 ? currentNode * segmentLength : 0);
                quadVertices[i++] = frontTop + nodes[currentNode].y + getWaveOffset(currentNode * segmentLength, currentNode);
                quadVertices[i++] = packedTint;
                quadVertices[i++] = (currentNode) * segmentLength / (b2.getWidth() * 1.0f) + uvOffsets[0].x;
                quadVertices[i++] = 1 + uvOffsets[0].y;

                Bitmap.drawPolygon(b, quadVertices, 0, 0, 0, 0, 1, 1, triangleIndices, b2, (int) (tintColor.r * 255), (int) (tintColor.g * 255), (int) (tintColor.b * 255), (int) (wavesAlpha * tintColor.a));
            }
        }

    }

    @Override
    public void paint(PolygonSpriteBatch b, Point cameraPoint) {
        drawWater(b, cameraPoint);
        collision.paint(b, cameraPoint);
        drawBounds(b, cameraPoint);
        // Without depth, also resets frameCounter when it has reached frameInterval.
        if (!hasDepth && frameInterval == frameCounter) frameCounter = 0;
    }

    public final void drawWater(PolygonSpriteBatch b, Point p) {
        float packedTint = tintColor.toFloatBits();

        // Incremented before drawing so getWaveOffset sees it equal to frameInterval on refresh
        // frames, then reset after.
        frameCounter++;
        drawWaterLayers(b, packedTint);
        if (frameInterval == frameCounter) frameCounter = 0;
        postDraw(b);
    }

    public final void initializeNodes() {
        // Bounds are offsets from position; width is their absolute horizontal span.
        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
        width = (int) Math.abs(right - left);

        // One node per spacing plus the end node: width 100 with spacing 30 gives ceil(3.33) + 1 =
        // 5 nodes. This local nodeSpacing shadows the static field.
        float nodeSpacing = width * 1f / instanceNodeSpacing;
        nodeCount = (int) (Math.ceil(nodeSpacing) + 1.0);

        nodes = new Point[nodeCount];
        velocities = new float[nodeCount];
        leftDeltas = new float[nodeCount];
        rightDeltas = new float[nodeCount];
        cachedWaves = new float[nodeCount];

        for (currentNode = 0; currentNode < nodeCount; currentNode++) {
            nodes[currentNode] = new Point(0, 0);
            velocities[currentNode] = 0;
        }
        this.setScale(1, 1);
        collision.update();
        // Goes through resetWaveState, so nodes start flat and at rest.
        onPositionChanged(position.x, position.y);
    }

    /**
     * Rebuilds the bounds and zeroes node heights and velocities but keeps nodeCount and the
     * arrays, so a changed width does not change the node count.
     */
    public final void resetWaveState() {

        left = position.x + entityMapInfo.bounds[0];
        top = position.y + entityMapInfo.bounds[1];
        right = position.x + entityMapInfo.bounds[2];
        bottom = position.y + entityMapInfo.bounds[3];
        width = (int) Math.abs(right - left);

        for (currentNode = 0; currentNode < nodeCount; currentNode++) {
            nodes[currentNode].set(0, 0);
            velocities[currentNode] = 0;
        }
        this.setScale(1, 1);
        collision.update();
    }

    public final void updateVisibleRange() {
        // Paint rectangle widened by 100 on each side and turned into node indices: with left 0,
        // spacing 30 and paint left 250, the first node is 150 / 30 = 5; the ends are clamped to 0
        // and nodeCount.
        int row1 = (int) ((PolygonMap.paintRect.left - 100 - this.left) / instanceNodeSpacing);
        if (row1 < 0) row1 = 0;
        int row2 = (int) ((PolygonMap.paintRect.right + 100 - this.left) / instanceNodeSpacing);
        if (row2 >= nodeCount) row2 = nodeCount;
        firstVisibleNode = row1;
        lastVisibleNode = row2;
    }

    @Override
    public void _deallocateClass() {
        // The flag makes a nested call during super._deallocateClass return at once; it is cleared
        // afterwards, so a later call runs the teardown again.
        if (this.disposed) {
            return;
        }

        belongsToWater = null;

        this.disposed = true;
        nodes = null;
        velocities = null;
        leftDeltas = null;
        rightDeltas = null;
        quadVertices = null;

        super._deallocateClass();
        this.disposed = false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean isBodyTouched(GameObject otherGameObject) {

        // Only Spine AABB collisions are tested, and only against their first box; any other
        // collision type counts as not touched.
        if (otherGameObject.collision instanceof CollisionSpineAABB) {
            return collision.isIntersecting(((CollisionSpineAABB) otherGameObject.collision).getCollision(0));
        }

        return false;
    }

    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        // Runs once every entity exists, so belongsTo can be resolved through the entity map; the
        // named entity must be a WaterGameObject or the cast throws.
        PolygonMap.getInstance().updateEntityBounds(this);
        String belong = (String) entityMapInfo.attributes.get("belongsTo");
        if (belong != null) {
            belongsToWater = (WaterGameObject) PolygonMap.entityMap.get(belong);
        }
    }

    public void initialize(){
        // A surfaceVFX other than "---" becomes a path under water/effects, its sprite frames are
        // loaded, and that path is what the depth polygons receive.
        String surfaceVFX = (String)entityMapInfo.attributes.getOrDefault("surfaceVFX", "---");
        if(!surfaceVFX.equals("---"))
        {
            surfaceVFX = Utility.normalizePath("water/effects/"+surfaceVFX+"/"+surfaceVFX);
            SpriteVFX.loadSpriteFrame(surfaceVFX);
        }

        // Each instance keeps its own "distanceBetweenNodes" for mapping splashes and visible
        // ranges; the static nodeSpacing holds the last loaded value.
        instanceNodeSpacing = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("distanceBetweenNodes", "30"));
        nodeSpacing = instanceNodeSpacing;
        // Handed to each depth polygon as its wave intensity.
        float waveIntensity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("vfxTimer", "0.5f"));
        this.resources = BitmapCacher.getWaterResources((String) entityMapInfo.attributes.getOrDefault("type", "default"));
        readSettings(entityMapInfo.attributes);
        // The collision box must exist before initializeNodes, which updates it.
        collision = new CollisionBlender(this, entityMapInfo.bounds);

        initializeNodes();

        damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("acidicBodyDamage", "0"));
        // bounceHurt is read only for damaging water; otherwise it is forced off.
        if (damage > 0) {
            bounceHurt = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("bounceHurt", "true"));
        } else bounceHurt = false;


        bounceMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("bounceMultiplier", "1.2f"));


        // Read from the hurtEnemy key; for damaging water, true puts the collision on the
        // environmental damage layer and false marks this object as an enemy on the enemy layer.
        boolean hurtPlayer = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("hurtEnemy", "true"));


        // Pairs "x,y" separated by '|', with four zero pairs by default; a pair without a comma or
        // with a non-number throws. Index 1 is read below and index 2 when drawing, so at least
        // three pairs are needed.
        String uvScrollSpeedsStr = (String) entityMapInfo.attributes.getOrDefault("uvScrollSpeeds", "0.0,0|0,0|0.0,0|0,0");

        String[] uvScrollSpeeds = uvScrollSpeedsStr.split("\\|");

        this.uvScrollSpeeds = new Point[uvScrollSpeeds.length];
        this.uvOffsets = new Point[uvScrollSpeeds.length];
        for (int i = 0; i < uvScrollSpeeds.length; i++) {
            String[] speedStr = uvScrollSpeeds[i].split(",");
            this.uvScrollSpeeds[i] = new Point(Float.parseFloat(speedStr[0]), Float.parseFloat(speedStr[1]));
            this.uvOffsets[i] = new Point();
        }
        if (damage > 0) {
            if (hurtPlayer) {
                doesEnvironmentalDamage = true;
                collision.setLayer("environmentalDamage");
            } else {
                isEnemy = true;
                collision.setLayer("enemyLayer");
            }
        } else collision.setLayer("layerWater");


        firstSegmentHeight = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("firstSegmentHeight", "94"));
        // maxSegments splits mapZDepth into equal integer slices, e.g. 300 / 4 = 75; zero segments
        // would divide by zero, and drawing needs at least one polygon.
        int numofSegments = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("maxSegments", "1"));
        int mapZDepth = Integer.parseInt((String) entityMapInfo.attributes.getOrDefault("mapZDepth", "300"));
        int sectionz = (mapZDepth / numofSegments);

        depthPolygons = new ArrayList();
        for (int i = 0; i < numofSegments; i++) {
            Pseudo3DPoly poly = null;
            // The first segment starts at position.z only when its magnitude exceeds 15, otherwise
            // at 0; each later one starts where the previous one ends.
            float z = i == 0 ? (Math.abs(position.z) > 15 ? position.z : 0) : ((Pseudo3DPoly) depthPolygons.get(i - 1)).endEdge.origin.z;
            // The last segment gets ripple frame 1 and the others frame 0; polygons get depthAlpha
            // only when hasDepth, else alpha 0.
            poly = new Pseudo3DPoly(this, mapZDepth, i, this.uvScrollSpeeds[1], z, width,
                    position.y - (collision.getHeight() * 0.5f), sectionz, resources.rippleFrames[i == numofSegments - 1 ? 1 : 0], hasDepth ? depthAlpha : 0, surfaceVFX, waveIntensity);
            poly.startEdge.origin.x = position.x;
            poly.endEdge.origin.x = position.x;
            depthPolygons.add(poly);
            // Each polygon is registered with the map and attached as a child.
            PolygonMap.getInstance().entities.add(poly);
            this.addChild(poly);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_now, String keyID, String value) {
        super.onSwitchEvent(switch_now, keyID, value);
        // Updates the existing speed points in place and keeps the accumulated offsets; the value
        // may hold no more pairs than initialize parsed.
        if (keyID.equals("uvScrollSpeeds")) {
            String[] uvScrollSpeeds = value.split("\\|");

            for (int i = 0; i < uvScrollSpeeds.length; i++) {
                String[] speedStr = uvScrollSpeeds[i].split(",");
                this.uvScrollSpeeds[i].x = Float.parseFloat(speedStr[0]);
                this.uvScrollSpeeds[i].y = Float.parseFloat(speedStr[1]);
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }
}
