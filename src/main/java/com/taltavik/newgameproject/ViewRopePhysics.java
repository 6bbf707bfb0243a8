/*
 * Simulates a rope of point masses and draws it as a textured strip. Each updateView call moves
 * the swinger, steers the selected mass toward the swinger's bob, integrates every mass, then runs
 * `iterations` sweeps of satisfyLinks. render reads each mass's dispX/dispY and builds one quad
 * per pair of neighbouring masses. Keys change which mass is steered and how fast the swinger
 * turns, and dragging pushes the last mass by the pointer's movement.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewRopePhysics extends GameView {
    /**
     * Pointer position from the previous press or drag event; pointerDragged subtracts it from the
     * new position to get the impulse, then overwrites it.
     */
    public int lastX;
    public int lastY;
    /**
     * Count of satisfyLinks sweeps over all masses in each updateView call, run after integration.
     */
    public int iterations;
    public ArrayList masses;
    /**
     * Index of the mass that updateView steers toward the swinger's bob; keyPressed keeps it
     * within 0 to masses.size() - 1.
     */
    public int selectedIndex;
    public SwingMover2 swinger;
    /**
     * While this runs, steering of the selected mass is skipped; updateView stops it once tick
     * returns true.
     */
    public Timer timer;

    /**
     * While true, updateView also skips the steering step.
     */
    public boolean dragging;
    public Bitmap texture;
    /**
     * Scratch corners that carry the previous segment's far edge into the next quad inside render;
     * reset to (0,0) at the start of each render.
     */
    public Point leftCorner;
    public Point rightCorner;

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // Key codes act as commands here: 153 and 155 step the driven mass index,
        // staying within the range of masses.
        if(keyCode == 153 && selectedIndex > 0){
            selectedIndex--;
        }else if(keyCode == 155 && selectedIndex < masses.size() - 1){
            selectedIndex++;
        }

        if(keyCode == ButtonSelector.KEY_RIGHT){
            // Scales the swing speed multiplicatively, e.g. an angular velocity of 10 becomes 12
            // on KEY_RIGHT or 8 on KEY_LEFT, and repeated presses compound.
            swinger.angularVelocity *=1.2f;
        }else if(keyCode == ButtonSelector.KEY_LEFT){
            swinger.angularVelocity *=0.8f;
        }

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
        for (int i = 0; i < masses.size(); i++) {
            ((PointMass) masses.get(i)).draw(spriteBatch);
        }
        swinger.draw(spriteBatch);

        // Copies each mass's dispX/dispY into Point objects so the pointAngle and rotatedOffset
        // helpers can take them.
        Point[] points = new Point[masses.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
            PointMass mass = (PointMass) masses.get(i);
            points[i].x = mass.dispX;
            points[i].y = mass.dispY;
        }

        // Four vertices of five floats each: x, y, packed colour, u across the rope (0 on the
        // minus-20 side, 1 on the plus-20 side) and v along the rope.
        float[] elements = new float[20];
        int rt = masses.count();

        leftCorner.x = 0;
        leftCorner.y = 0;

        rightCorner.x = 0;
        rightCorner.y = 0;
        // One textured quad per segment; its near corners reuse the previous segment's far corners
        for (int i = 0; i < rt - 1; i++) {
            int j = i + 1;
            // Writes into the shared Color.WHITE constant, then packs it with toFloatBits into the
            // colour slot every vertex receives.
            Color.WHITE.a = 1.0f;
            float alpha2 = Color.WHITE.toFloatBits();
            // Each corner is a point 20 units to one side of a rope point, rotated by this angle
            // around it, so every quad is 40 units wide.
            float angle = (float) Utility.pointAngle(points[i], points[j]) + 90;

            // rightCorner still at (0,0) marks the first segment, whose near corners come from
            // point i; later segments reuse the previous far corners so adjacent quads share an
            // edge and leave no seam.
            elements[0] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle) : leftCorner.x;
            elements[1] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle) : leftCorner.y;
            elements[2] = alpha2;
            elements[3] = 0;
            // v runs from 0 at the first mass to 1 at the last; with 5 masses, segment 1 spans v
            // 0.25 to 0.5.
            elements[4] = 1.0f / (rt - 1) * i;

            // The far edge rotates around point j, starting from point j's x, so it spans the same
            // width as the near edge.
            elements[5] = Utility.rotatedOffsetX(points[j].x, points[j].y, points[j].x - 20, points[j].y, angle);
            elements[6] = Utility.rotatedOffsetY(points[j].x, points[j].y, points[j].x - 20, points[j].y,
                    angle);
            elements[7] = alpha2;
            elements[8] = 0;
            elements[9] = 1.0f / (rt - 1) * (i + 1);

            elements[10] = Utility.rotatedOffsetX(points[j].x, points[j].y, points[j].x + 20, points[j].y, angle);
            elements[11] = Utility.rotatedOffsetY(points[j].x, points[j].y, points[j].x + 20, points[j].y, angle);
            elements[12] = alpha2;
            elements[13] = 1;
            elements[14] = 1.0f / (rt - 1) * (i + 1);

            elements[15] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle) : rightCorner.x;
            elements[16] = (rightCorner.x == 0 && rightCorner.y == 0) ? Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle) : rightCorner.y;
            elements[17] = alpha2;
            elements[18] = 1;
            elements[19] = 1.0f / (rt - 1) * i;

            // The far edge saved here becomes the next segment's near edge.
            leftCorner.x = elements[5];
            leftCorner.y = elements[6];

            rightCorner.x = elements[10];
            rightCorner.y = elements[11];
            try {
                // Indices 0,1,3 and 3,1,2 split the quad (near-minus, far-minus, far-plus,
                // near-plus) into two triangles that share the 1-3 diagonal.
                Bitmap.drawPolygon(spriteBatch, elements, 0, 0, 0, 0, 1, 1, new short[]{0, 1, 3, 3, 1, 2}, texture,
                        255, 255, 255, 255);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // For each segment, draws a line across point i's width and a line along the segment's
        // centre.
        if (Debug.enabled) {
            for (int i = 0; i < rt - 1; i++) {
                int j = i + 1;
                float angle = (float) Utility.pointAngle(points[i], points[j]) + 90;
                float x1 = Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle);
                float y1 = Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle);
                float x2 = Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle);
                float y2 = Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle);
                Bitmap.drawLine(spriteBatch, x1, y1, x2, y2, 5, 0, 255, 0, 255);
                Bitmap.drawLine(spriteBatch, points[i].x, points[i].y, points[j].x, points[j].y, 5, 0, 255, 0, 255);

            }
            for (int i = 0; i < rt - 1; i++) {
                int j = i + 1;
                float angle = (float) Utility.pointAngle(points[i], points[j]) + 90;
                float x1 = Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle);
                float y1 = Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x - 20, points[i].y, angle);
                float x2 = Utility.rotatedOffsetX(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle);
                float y2 = Utility.rotatedOffsetY(points[i].x, points[i].y, points[i].x + 20, points[i].y, angle);
                Bitmap.drawLine(spriteBatch, x1, y1, x2, y2, 5, 0, 255, 0, 255);
                Bitmap.drawLine(spriteBatch, points[i].x, points[i].y, points[j].x, points[j].y, 5, 0, 255, 0, 255);


            }

        }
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
    public void pointerDragged(int pointerId, int screenX, int screenY) {
        // Only the last mass is pushed; the pointer delta since the previous event is the impulse,
        // e.g. moving from (100,200) to (110,195) gives (10,-5).
        PointMass p2 = (PointMass) masses.getLast();
        Debug.log("x - lastX: " + (screenX - lastX) + ", y - lastY: " + (screenY - lastY));
        p2.addImpulse(screenX - lastX, screenY - lastY);
        this.lastY = (screenY);
        this.lastX = (screenX);

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // Re-bases the drag origin so the next drag does not jump by the distance moved while
        // released.
        lastX = x;
        lastY = y;
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }


    @Override
    public void updateView() {
        // Order matters: the swinger moves first so the target below uses this frame's bob,
        // targets are set before integration, and links are relaxed last so their corrections are
        // the frame's final positions.
        swinger.updatePosition();
        if (timer.tick()) {
            timer.stop();
        }
        // Starts at 1, so the first mass never gets update(); it is still integrated and relaxed
        // below, and its distance to the selected mass sets the swing length.
        for (int i = 1; i < masses.size(); i++) {
            ((PointMass) masses.get(i)).update();
        }
        if (!dragging && !timer.isRunning()) {
            PointMass p = (PointMass) masses.get(selectedIndex);
            // The swing length tracks the current distance from the selected mass to the first
            // mass, truncated to int, e.g. 57.8 becomes 57.
            int length = (int) p.distanceTo((PointMass) masses.getFirst());
            swinger.setLength(length);
            p.setTarget(swinger.getBobX(), swinger.getBobY());
        }
        for (int i = 0; i < masses.size(); i++) {
            ((PointMass) masses.get(i)).integrate(1.0f);
        }
        for (int i = 0; i < iterations; i++) {
            for (int j = 0; j < masses.size(); j++) {
                ((PointMass) masses.get(j)).satisfyLinks();
            }
        }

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
