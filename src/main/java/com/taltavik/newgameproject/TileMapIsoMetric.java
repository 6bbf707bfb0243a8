/*
 * Holds a diamond grid whose place on screen is set only by originX and originY. update shifts
 * that origin by a fixed step on each call while a pan flag of ViewIsoMetricTileMap is set. paint
 * walks every tile and draws its four edges, and handleTouch inverts the same projection to find
 * the tile under a point. selectedColumn and selectedRow hold -1 when no tile is selected.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * Isometric grid for ViewIsoMetricTileMap: tiles drawn as diamond outlines, panned while the
 * view's pan flags are held, and the tile under a touch selected (drawn highlighted).
 */
public class TileMapIsoMetric {
    /**
     * Each tile is twice as wide as it is tall.
     */
    private static final int TILE_WIDTH = 64;
    private static final int TILE_HEIGHT = 32;
    private static final float PAN_SPEED = 8;

    public int columns;
    public int rows;
    public float originX;
    public float originY;
    public int selectedColumn = -1;
    public int selectedRow = -1;

    public TileMapIsoMetric(int columns, int rows, float originX, float originY) {
        this.columns = columns;
        this.rows = rows;
        this.originX = originX;
        this.originY = originY;
    }

    public void update() {
        // Moves 8 units per call, not scaled by frame time. Right and left move the origin the
        // opposite way in x.
        if (ViewIsoMetricTileMap.panRightPressed) originX -= PAN_SPEED;
        if (ViewIsoMetricTileMap.panLeftPressed) originX += PAN_SPEED;
        if (ViewIsoMetricTileMap.panUpPressed) originY += PAN_SPEED;
        if (ViewIsoMetricTileMap.panDownPressed) originY -= PAN_SPEED;
    }

    /** Selects the tile under the screen point x, y; a point off the map clears the selection. */
    public void handleTouch(int x, int y) {
        float dx = (x - originX) / (TILE_WIDTH / 2f);
        float dy = (y - originY) / (TILE_HEIGHT / 2f);
        // Inverse of paint: dx is column minus row and dy is column plus row, both in half tiles.
        // Example with origin 0,0: the centre of tile 2,1 is at 32,64, which gives dx 1 and dy 4.
        // So column is floor(2.5) = 2 and row is floor(1.5) = 1.
        int column = (int) Math.floor((dx + dy) / 2);
        int row = (int) Math.floor((dy - dx) / 2);
        if (column >= 0 && column < columns && row >= 0 && row < rows) {
            selectedColumn = column;
            selectedRow = row;
        } else {
            selectedColumn = -1;
            selectedRow = -1;
        }
    }

    public void paint(PolygonSpriteBatch batch) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                boolean selected = column == selectedColumn && row == selectedRow;
                int green = selected ? 255 : 180;
                int thickness = selected ? 3 : 1;
                // cx is the diamond's centre in x and top is its upper vertex. The side vertices
                // are half a tile below top and the lower vertex a full tile below.
                float cx = originX + (column - row) * TILE_WIDTH / 2f;
                float top = originY + (column + row) * TILE_HEIGHT / 2f;
                float midY = top + TILE_HEIGHT / 2f;
                float bottom = top + TILE_HEIGHT;
                float left = cx - TILE_WIDTH / 2f;
                float right = cx + TILE_WIDTH / 2f;
                // The selected tile is drawn bright green and 3 thick; all others are grey-green
                // and 1 thick.
                Bitmap.drawLine(batch, cx, top, right, midY, thickness, 180, green, 180, 255);
                Bitmap.drawLine(batch, right, midY, cx, bottom, thickness, 180, green, 180, 255);
                Bitmap.drawLine(batch, cx, bottom, left, midY, thickness, 180, green, 180, 255);
                Bitmap.drawLine(batch, left, midY, cx, top, thickness, 180, green, 180, 255);
            }
        }
    }
}
