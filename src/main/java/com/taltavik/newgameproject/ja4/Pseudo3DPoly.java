/*
 * Draws one depth band of a water surface as a scrolling textured strip and spawns effects inside
 * it. The band spans startZ to startZ plus size; updateObjectBounds projects both edges through
 * Pseudo3DUtils against the camera centre, and drawPoly then draws from the start edge's camera
 * point to the end edge's camera y, as wide as the start edge. Width shrinks linearly with depth,
 * reaching zero at z 1000. update scrolls the texture offset and, on each vfx timer tick, spawns
 * an effect either on the water line or at a random point in the band, added as a child of the
 * water.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class Pseudo3DPoly extends GameObject {
    public final WaterGameObject water;
    public final float width;
    public int vfxId;
    public int depth;
    public Point scrollSpeed;
    public Point uvOffset;
    public Bitmap texture;
    public float offsetY = 0f;
    public Color tint;
    public static Color whiteColor;
    public Pseudo3DSegmentEdge startEdge;
    public Pseudo3DSegmentEdge endEdge;
    public final float segmentLength;
    public float vertexColor = Color.WHITE.toFloatBits();
    public Timer vfxTimer;

    public Pseudo3DPoly(final WaterGameObject water, int depth, int i, Point scrollSpeed, float startZ, float width, float srtY, float size, Bitmap texture, int alpha, String vfx, float vfxTimer) {
        super(-1);
        this.water = water;
        this.depth = depth;
        this.scrollSpeed = scrollSpeed;
        this.uvOffset = new Point();
        this.texture = texture;
        this.width = width;
        // Alpha arrives as 0 to 255; a zero alpha stops both drawing and effect spawning.
        this.tint = new Color(1, 1, 1f, ((float) alpha / 255f));
        this.startEdge = new Pseudo3DSegmentEdge();
        this.endEdge = new Pseudo3DSegmentEdge();
        this.startEdge.origin.z = startZ;
        this.endEdge.origin.z = startZ + size;
        this.segmentLength = size;
        this.startEdge.origin.y = this.endEdge.origin.y = srtY;
        if (whiteColor == null) {
            whiteColor = new Color(1, 1, 1, 1);
        }
        // Each higher index draws further back, starting at -30.
        this.drawOrder = -(i + 30);
        this.vfxTimer = new Timer(vfxTimer);
        // The string "---" means no effect; otherwise the id is looked up and the timer is ended.
        if (!vfx.equals("---")) {
            vfxId = PlatformService.getId(vfx);
            this.vfxTimer.end();
        }

    }

    public final Point pointAt(int z) {
        return new Point(screenX(z), screenY(z), z);
    }

    public float screenX(float z) {
        float localX = startEdge.origin.x;
        // Half-width shrinks with depth: width 400 at z 500 gives 200 - 100 = 100, so the span is
        // origin x plus or minus 100, then clipped to the camera.
        float currentWidth = width / 2f - (width / 2f * (z / 1000f));
        float leftMax = localX - currentWidth;
        float rightMax = localX + currentWidth;

        float viewStartX = Math.max(CameraController.getLeft(), leftMax);
        float viewEndX = (int) Math.min(rightMax, CameraController.getRight());

        // -1 marks a band with no visible span; otherwise a random x in the visible part is
        // returned, which update uses to place effects.
        if (viewStartX > viewEndX) return -1;

        return PlatformService.random((int) viewStartX, (int) viewEndX);

    }

    public float screenY(float z) {

        float s = Pseudo3DUtils.lerpFactor(this, z);

        // Interpolates the edges' y by where z falls between their depths.
        return Utility.interpolateSimple(startEdge.origin.y, endEdge.origin.y, s);

    }

    public final void drawStrip(PolygonSpriteBatch pSB, float worldX, float srtY, float endX, float endY, float amplitude, float u, float u2, float alpha) {
        pSB.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        float[] quadVertices = new float[5 * 4];

        float srtX = worldX - amplitude;
        float endXLocal = worldX + amplitude;
        float cWidth = (endXLocal - srtX);

        // The strip is cut into pieces of about 500 px so off-screen pieces can be skipped. Widths
        // under 500 still use 1 iteration.
        int iterations = Math.max(1, (int) (cWidth / 500));


        // partU is how many texture widths the whole strip spans and partU2 is each piece's share,
        // so skipped pieces still advance U and the texture stays continuous.
        float partU = (2 * amplitude) / this.texture.getWidth();
        float partWidth = cWidth / iterations;
        float partU2 = partU / iterations;

        // Visible x limits come from the design size, camera offset and camera width scaled
        // against 1280; pieces wholly outside them are not drawn.
        float leftMax = Utility.rotatedPointX(GameManager.designWidth / 2, GameManager.designHeight / 2, 0 + GameManager.cameraOffsetX, 0, 0, CameraController.getWidth() / 1280f, 1);
        float rightMax = Utility.rotatedPointX(GameManager.designWidth / 2, GameManager.designHeight / 2, 1280f - GameManager.cameraOffsetX, 0, 0, CameraController.getWidth() / 1280f, 1);

        float srtU = 0;
        float endU = partU2;
        for (int i = 0; i <= iterations; i++) {
            float adjustedSrX = srtX + (partWidth * i);
            float adjustedEndX = (srtX + (partWidth * (i + 1)));
            if (adjustedEndX < leftMax || adjustedSrX > rightMax) {
                srtU += partU2;
                endU += partU2;
                continue;
            }

            // Each vertex is x, y, packed colour, u, v; v is 1 on the start row and 0 on the end
            // row, and triangles 0-1-3 and 2-3-1 cover the quad.
            quadVertices[0] = adjustedSrX;
            quadVertices[1] = srtY;
            quadVertices[2] = vertexColor;
            quadVertices[3] = srtU + uvOffset.x;
            quadVertices[4] = 1 + uvOffset.y;

            quadVertices[5] = adjustedEndX;
            quadVertices[6] = srtY;
            quadVertices[7] = vertexColor;
            quadVertices[8] = endU + uvOffset.x;
            quadVertices[9] = 1 + uvOffset.y;


            quadVertices[10] = adjustedEndX;
            quadVertices[11] = endY;
            quadVertices[12] = vertexColor;
            quadVertices[13] = endU + uvOffset.x;
            quadVertices[14] = 0 + uvOffset.y;

            quadVertices[15] = adjustedSrX;
            quadVertices[16] = endY;
            quadVertices[17] = vertexColor;
            quadVertices[18] = srtU + uvOffset.x;
            quadVertices[19] = 0 + uvOffset.y;
            short[] triangles = new short[]{0, 1, 3, 2, 3, 1};

            Bitmap.drawPolygon(pSB, quadVertices, 0, 0, 0, 0, 1, 1, triangles, texture, (int) (tint.r * 255), (int) (tint.g * 255), (int) (tint.b * 255), (int) (tint.a * 255));

            srtU += partU2;
            endU += partU2;

        }
    }

    public void drawPoly(PolygonSpriteBatch pSB) {
        if (tint.a > 0) {

            float s1 = startEdge.cameraPoint.x;
            float s2 = startEdge.cameraPoint.y;
            float e1 = endEdge.cameraPoint.y;
            float e2 = Math.abs(startEdge.halfWidth) / texture.getWidth();

            // amplitude is the start edge's half-width, so the strip is centred on the start
            // edge's camera x.
            drawStrip(pSB, s1, s2, s1, e1, startEdge.halfWidth, startEdge.halfWidth, e2, 1);

        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polySpriteBatch, Point point) {
        drawPoly(polySpriteBatch);
    }

    @Override
    public void update() {


        if (vfxTimer.tick()) {
            if (tint.a > 0) {
                // About 30% of ticks, when the water has a positive depthOffset, place the effect
                // on the line depthOffset below the water top, within the part of the water on
                // camera; other ticks use a random depth inside the band.
                if (PlatformService.random(0, 100) <= 30 && !(water.depthOffset <= 0)) {
                    if (Math.max(CameraController.getLeft(), water.left) < (int) Math.min(water.right, CameraController.getRight())) {
                        SpriteVFX vfx = SpriteVFX.createVFX(vfxId, new Point(PlatformService.random((int) Math.max(CameraController.getLeft(), water.left), (int) Math.min(water.right, CameraController.getRight())), water.top + water.depthOffset), false, 1, 0, 1, this);

                        if (vfx != null) {
                            vfx.drawOrder = water.drawOrder + 1;
                            vfx.setScale(getScaleX());
                            vfx.setOrigin(0.5, 1);
                            water.addChild(vfx);
                        }
                    }
                } else {
                    Point p = pointAt(PlatformService.random((int) startEdge.origin.z, (int) endEdge.origin.z));
                    // The -1 from screenX means the band has no visible span, so nothing spawns.
                    if (p.x != -1) {
                        SpriteVFX vfx = SpriteVFX.createVFX(vfxId, new Point(0, 0), false, 1, 0, 1, this);

                        if (vfx != null) {
                            vfx.pseudo3dPos = p;
                            vfx.drawOrder = drawOrder + 1;
                            // Deeper effects are smaller: scale 1, z 200 and depth 400 give 1 -
                            // 0.25 = 0.75.
                            vfx.setScale(getScaleX() - vfx.pseudo3dPos.z / depth * 0.5f);
                            vfx.setOrigin(0.5, 1);

                            water.addChild(vfx);
                        }
                    }
                }

            }
        }
        uvOffset.x += scrollSpeed.x;
        uvOffset.y += scrollSpeed.y;

        // Offsets are wrapped by whole texture widths so they stay near the -1 to 1 range instead
        // of growing without bound.
        if (uvOffset.x < -1) uvOffset.x += 1;
        if (uvOffset.x > 1) uvOffset.x -= 1;
        if (uvOffset.y < -1) uvOffset.y += 1;
        if (uvOffset.y > 1) uvOffset.y -= 1;
    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void updateFromParent(float dx, float dy, float dr, float sin, float cos) {
        super.updateFromParent(dx, dy, dr, sin, cos);
        // Only vertical parent movement shifts the edges; dx is not added to origin x.
        startEdge.origin.y += dy;
        endEdge.origin.y += dy;
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point point) {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject go) {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {

    }

    @Override
    public void updateObjectBounds() {
        //update edges
        if (!CameraController.isInitialized()) return;

        // drawPoly reads the cameraPoint and halfWidth values written here, so they stay unset
        // until the camera is initialized.
        Pseudo3DUtils.updateEdge(startEdge, CameraController.getCenterX(), CameraController.getCenterY(), PolygonMap.getInstance().cameraPosition);
        Pseudo3DUtils.updateEdge(endEdge, CameraController.getCenterX(), CameraController.getCenterY(), PolygonMap.getInstance().cameraPosition);

        startEdge.halfWidth = width / 2 - (width / 2 * (startEdge.origin.z / 1000f));
        endEdge.halfWidth = width / 2 - (width / 2 * (endEdge.origin.z / 1000f));


        // Horizontal bounds come from the start edge; top comes from the end edge and bottom from
        // the start edge.
        left = startEdge.projected.x - startEdge.halfWidth;
        right = startEdge.projected.x + startEdge.halfWidth;

        top = endEdge.projected.y;
        bottom = startEdge.projected.y;


    }


}
