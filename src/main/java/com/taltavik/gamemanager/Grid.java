/*
 * A uniform spatial grid of cells covering a rectangle that starts at an origin; each cell is 1.2
 * design screens wide and tall. Entities, collision polygons and area lights are placed by mapping
 * their bounds to cell indices with getCellIdsForBounds, and those indices are stored back on the
 * object. Camera queries fill the shared queryRect from the current view before mapping it, so
 * each query overwrites the previous rect.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ja4.AreaLight;
import com.taltavik.platform.PlatformService;

public class Grid {
    /**
     * Cells are 1.2 times the designWidth and designHeight sizes, so a screen-sized view touches
     * at most a few cells per axis.
     */
    public int cellWidth = (int) (1.2f * GameManager.designWidth);
    public int cellHeight = (int) (1.2f * GameManager.designHeight);
    /**
     * Both counts are recomputed by the constructor.
     */
    public int rowCount = 1;
    public int columnCount = 1;
    public float originX, originY;
    public float gridHeight;
    public float gridWidth;
    public GridCell[] cells;
    public Rect queryRect = new Rect();
    public boolean disposing = false;
    /**
     * constructor initializes the grid instance
     *
     * @param x      starting point for x-axis
     * @param y      starting point for y-axis
     * @param width  width of the grid
     * @param height height of the grid
     */
    public Grid(float x, float y, float width, float height) {
        originX = x;
        originY = y;
        gridHeight = height;
        gridWidth = width;
        // Counts round up: a width of 2000 with cellWidth 1152 gives 2 columns. The last row and
        // column can therefore reach past the grid edge.
        rowCount = (int) (Math.ceil(height / cellHeight));
        columnCount = (int) (Math.ceil(width / cellWidth));
        cells = new GridCell[rowCount * columnCount];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new GridCell(i, columnCount, cellWidth, cellHeight, x, y);
        }
    }

    public void release() {
        // The disposing flag makes a nested call return at once. The cells are only dropped, not
        // deallocated; deallocate does that separately.
        if (disposing)
            return;

        disposing = true;
        cells = null;
        if (queryRect != null)
            queryRect.deallocate();
        queryRect = null;
        disposing = false;
    }

    public void insertEntity(Entity ge) {
        // Clamps the entity's own bounds to one unit inside each grid edge, so the change
        // persists: left -50 with originX 0 becomes 1.
        if (ge.left < originX) {
            ge.left = originX + 1;
        }

        if (ge.right > originX + gridWidth) {
            ge.right = originX + gridWidth - 1;
        }

        if (ge.top < originY) {
            ge.top = originY + 1;
        }

        if (ge.bottom > originY + gridHeight) {
            ge.bottom = originY + gridHeight - 1;
        }

        int[] cellIds = getCellIdsForBounds(ge.left, ge.right, ge.top, ge.bottom);
        for (int i = 0; i < cellIds.length; i++) {
            // An index past the cell array throws, and the catch marks the entity for removal
            // while the loop goes on. Negative indices are skipped.
            try {
                if (cellIds[i] >= 0)
                    cells[cellIds[i]].addEntity(ge);
            } catch (Exception e) {
                Debug.warn("Not inside grid Name " + ge.name);

                ge.setRemove(true);
            }
        }

        ge.cellID = cellIds;
    }

    public void insertPoly(CollisionPoly poly) {
        // Same clamping as insertEntity, written onto the polygon's min and max values.
        if (poly.minX < originX) {
            poly.minX = originX + 1;
        }

        if (poly.maxX > originX + gridWidth) {
            poly.maxX = originX + gridWidth - 1;
        }

        if (poly.minY < originY) {
            poly.minY = originY + 1;
        }

        if (poly.maxY > originY + gridHeight) {
            poly.maxY = originY + gridHeight - 1;
        }

        int[] cellIds = getCellIdsForBounds(poly.minX, poly.maxX, poly.minY, poly.maxY);
        poly.nodeIndices = cellIds;
        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] >= 0)
                cells[cellIds[i]].addPolygon(poly);
        }
    }

    /**
     * Same as insertEntity, but the entity goes into each cell's pending list through addToPending
     * instead of addEntity.
     */
    public void insertEntityIntoCells(Entity ge) {
        if (ge.left < originX) {
            ge.left = originX + 1;
        }

        if (ge.right > originX + gridWidth) {
            ge.right = originX + gridWidth - 1;
        }

        if (ge.top < originY) {
            ge.top = originY + 1;
        }

        if (ge.bottom > originY + gridHeight) {
            ge.bottom = originY + gridHeight - 1;
        }

        int[] cellIds = getCellIdsForBounds(ge.left, ge.right, ge.top, ge.bottom);
        for (int i = 0; i < cellIds.length; i++) {
            try {
                if (cellIds[i] >= 0)
                    cells[cellIds[i]].addToPending(ge);
            } catch (Exception e) {
                Debug.warn("Not inside grid Name " + ge.name);

                ge.setRemove(true);
            }
        }

        ge.cellID = cellIds;
    }

    public void deallocate() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].deallocate();
        }
    }

    public void addGameObject(Entity gameObject) {
        // Starts empty, so if the lookup fails the object records no cells.
        int[] cellIDArray = new int[0];
        try {
            cellIDArray = getCellIdsForBounds(gameObject.left, gameObject.right, gameObject.top, gameObject.bottom);
        } catch (OutOfMemoryError e) {
            Debug.warn("getCellIDForPolygon ERROR: " + gameObject);
            GameError.showError("BoundingBox possibly missing: " + gameObject + ", " + gameObject.animation.spineSkeleton.skeletonPath + ", anim: " + PlatformService.getStringFromId(gameObject.animation.currentAnimation));
            e.printStackTrace();
        }

        gameObject.cellID = cellIDArray;

        // cellID is set before this check, so objects that opt out still record their cells.
        if (!gameObject.shouldAddGameObjectToCell()) return;

        for (int i = 0; i < cellIDArray.length; i++) {
            // Out-of-range indices are skipped without a warning, and the bounds are not clamped
            // first.
            if (cellIDArray[i] >= 0 && cellIDArray[i] < cells.length) {
                cells[cellIDArray[i]].addByUid(gameObject);
                cells[cellIDArray[i]].addToCellLists(gameObject);
            }
        }
    }

    /**
     * Area lights are only added by uid, not to the cell lists.
     */
    public void addAreaLight(AreaLight lightInstance) {
        int[] cellIDArray = getCellIdsForBounds(lightInstance.left, lightInstance.right, lightInstance.top, lightInstance.bottom);

        lightInstance.cellID = cellIDArray;

        for (int i = 0; i < cellIDArray.length; i++) {
            if (cellIDArray[i] >= 0 && cellIDArray[i] < cells.length) {
                cells[cellIDArray[i]].addByUid(lightInstance);
            }
        }
    }
    public int[] getCellIdsAt(float pixelX, float pixelY) {
        // Returns the cells that a view shifted by pixelX and pixelY would cover.
        CameraController.getViewRect(queryRect);
        queryRect.translate(pixelX, pixelY);
        return getCellIdsForBounds(queryRect.getLeft(), queryRect.getRight(), queryRect.getTop(), queryRect.getBottom());
    }

    public GridCell getCell(int id) {
        return cells[id];
    }



    public int getCellIndex(float pX, float pY) {
        // Row-major index with the column from x and the row from y. With origin 0, cellWidth
        // 1152, cellHeight 648 and columnCount 3, the point (1200, 700) is column 1, row 1, index
        // 4. Small negative offsets truncate to 0, and an x past the last column spills into the
        // next row.
        return (int) ((pX - originX) / cellWidth) + (int) ((pY - originY) / cellHeight) * columnCount;
    }

    public int[] getCellIdsForBounds(float left, float right, float top, float bottom) {
        // Only three corners are mapped: top-left, bottom-left and top-right.
        int startIndex = getCellIndex(left, top);
        int endIndex = getCellIndex(left, bottom);
        int cornerIndex = getCellIndex(right, top);

        if (startIndex == endIndex && endIndex == cornerIndex) {
            return new int[]{startIndex};
        }

        // rows counts the cells spanned along x, and columns those along y, found from the index
        // gap divided by columnCount. With start 4, corner 5, end 7 and columnCount 3, the result
        // is {4, 7, 5, 8}.
        int rows = Math.abs(startIndex - cornerIndex) + 1;
        int columns = Math.abs(startIndex - endIndex) / columnCount + 1;
        int[] response = new int[rows * columns];
        int g = 0;

        for (int row = 0; row < rows; row++) {
            response[g++] = startIndex;
            int nextIndex = startIndex;

            for (int column = 1; column < columns; column++) {
                nextIndex += columnCount;
                response[g++] = nextIndex;
            }

            startIndex++;
        }

        return response;
    }

    public int[] getCellIdsForCameraView() {
        CameraController.getViewRect(queryRect);
        return getCellIdsForBounds(queryRect.getLeft(), queryRect.getRight(), queryRect.getTop(), queryRect.getBottom());
    }

    /**
     * The cells under the current view grown about its centre by scaleX and scaleY.
     */
    public int[] getCellIdsInView(float scaleX, float scaleY) {
        CameraController.getViewRect(queryRect);
        // The scale is set back to 1 afterwards, so queryRect is left unscaled.
        queryRect.setScale(scaleX, scaleY);
        int[] ids = getCellIdsForBounds(queryRect.getLeft(), queryRect.getRight(), queryRect.getTop(), queryRect.getBottom());
        queryRect.setScale(1, 1);
        return ids;
    }

    public boolean isValidCellIndex(int cellIndex) {
        // Index 0 is accepted by this check.
        return (cellIndex >= 0 && cellIndex < cells.length);
    }

    public void paintCells(PolygonSpriteBatch g, Point cameraPosition) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].paintBorder(g, cameraPosition);
        }
    }
}
