/*
 * Keeps a singleton registry of custom bullets split into primary and secondary lists, and drives
 * their per-frame update, collision tests and painting. Each updateBullets call first moves queued
 * pendingBullets from the primary list to the secondary list. It then updates both lists, destroys
 * bullets that ask to be removed, and rebuilds the entities list of on-screen bullets through
 * addBullet, whose duplicate guard is uidSlotTable. paint draws from that entities list and from
 * gameEntities, which it then clears. checkAllCollisions tests primary bullets against everything
 * else, and the grid helpers turn an entity's bounds into cell indices on three grid sizes.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.lang.reflect.Array;

public class CustomBulletManager {

    public static CustomBulletManager instance;
    // Bullets waiting to be moved from the primary to the secondary list on the next update
    public static ArrayList pendingBullets;
    /**
     * bufferSize and the three short buffers are set only by initBuffers, which dispose calls; the
     * constructor leaves the buffers null.
     */
    public int bufferSize = 0;
    public short[] coordBuffer;
    /**
     * Entities whose trails paint draws this frame; paint clears this list afterwards.
     */
    public ArrayList gameEntities;
    public ArrayList gameObjects;
    /**
     * Primary bullets are the moving side of every collision test; getEntityList returns this same
     * list.
     */
    public ArrayList primaryBullets;
    /**
     * Filled from pendingBullets. These bullets are updated like primary ones, but in collisions
     * they only serve as targets of primary bullets.
     */
    public ArrayList secondaryBullets;
    public short[] flagBuffer;
    /**
     * Cell size and cell count for the grid layer last passed to updateGridSize.
     */
    public int cellWidth;
    public int cellHeight;
    public int gridColumns;
    public int gridRows;
    public short[] indexBuffer;
    /**
     * Bullets whose bounds were inside the scroll rectangle during the last updateBullets; paint
     * draws their trails and bodies.
     */
    public ArrayList entities;
    /**
     * Cleared at the start of each updateBullets; paint calls cachePaint on each value.
     */
    public DictionaryKeyValue bulletsByUid;
    public DictionaryKeyValue bulletCache;
    public DictionaryKeyValue pooledBullets;
    public DictionaryKeyValue namedBullets;
    public DictionaryKeyValue entityMap;
    /**
     * Enemy bullets share one trail description per animation id.
     */
    public DictionaryKeyValue<Integer, BulletTrailMetaData> metaDataByKey;
    /**
     * Animation id -> the bullet whose skeleton is updated as the shared template for that id.
     */
    public DictionaryKeyValue<Integer, CustomBullet> savedSkeletons;
    /**
     * Animation id -> draw-order slot -> the template's slot mesh (vertices, triangles, texture),
     * which every bullet of that id draws at its own place.
     */
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, float[]>> vertexCache;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, short[]>> indexCache;
    public DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Texture>> textureCache;
    /**
     * Bullets that the player reflected this run; they now count as player bullets.
     */
    public static ArrayList<CustomBullet> reflectedBullets = new ArrayList<>();
    /**
     * Cells per axis for grid layers 0, 1 and 2, which is 2, 4 and 8.
     */
    public static final int[] cellSizes = {(int) Math.pow(2.0d, 1.0d), (int) Math.pow(2.0d, 2.0d), (int) Math.pow(2.0d, 3.0d)};
    // Slot per UID (modulo length); -1 marks a free slot, used to avoid adding a bullet twice per frame
    public int[] uidSlotTable = new int[2000];
    /**
     * Holds one cell-index array per grid layer, filled by updateCellIndices. The 3 by 1 shape
     * only fixes the outer length, since each row is replaced.
     */
    public int[][] layerCells;

    public CustomBulletManager() {
        int[] dimensions = {3, 1};
        // Reflection builds a 3 by 1 int matrix, the same as new int[3][1].
        this.layerCells = (int[][]) Array.newInstance(int.class, dimensions);
        resetLists();
    }

    public static CustomBulletManager getInstance() {
        if (instance == null) {
            instance = new CustomBulletManager();
        }
        return instance;
    }

    public final void updateGridSize(int layer, float width, float height) {
        // The cell size divides the area rather than giving a cell's width. For example, width 100
        // on layer 2 gives cellWidth (int)(100/8) = 12 and gridColumns (int)(100/12) = 8. Width
        // and height need to be at least 8, or a cell size truncates to 0 and getCellIndices
        // divides by zero.
        int cellSize = cellSizes[layer];
        int newCellWidth = this.cellWidth = (int) (width / cellSize);
        int newCellHeight = this.cellHeight = (int) (height / cellSize);
        this.gridColumns = (int) (width / newCellWidth);
        this.gridRows = (int) (height / newCellHeight);
    }

    public final void addBullet(CustomBullet customBullet) {
        int[] slots = this.uidSlotTable;
        // The slot is UID modulo 2000. A bullet is skipped when its slot holds any UID, including
        // a different UID with the same remainder such as 5 and 2005. UIDs must be non-negative,
        // since a negative remainder is not a valid index.
        if (slots[customBullet.UID % slots.length] != -1) {
            return;
        }
        this.entities.add(customBullet);
        int[] slotTable = this.uidSlotTable;
        int uid = customBullet.UID;
        slotTable[uid % slotTable.length] = uid;
        if (Debug.enabled) {
            DebugScreenDisplay.trackBullet(customBullet);
        }
    }

    /**
     * The entry lasts one frame, because paint draws the entity's trail and then clears
     * gameEntities.
     */
    public void addEntity(Entity entity) {
        this.gameEntities.add(entity);
    }

    /**
     * Every layer uses the same width, height and origin, and only the cell size changes. The grid
     * fields are left set for layer 2, the last one computed.
     */
    public void updateCellIndices(Entity entity, Point point, int width, int height) {
        float widthValue = width;
        float heightValue = height;
        updateGridSize(0, widthValue, heightValue);
        this.layerCells[0] = getCellIndices(entity, point);
        updateGridSize(1, widthValue, heightValue);
        this.layerCells[1] = getCellIndices(entity, point);
        updateGridSize(2, widthValue, heightValue);
        this.layerCells[2] = getCellIndices(entity, point);
    }

    public void dispose() {
        // Unlike the constructor, this also allocates the 800-entry buffers.
        resetLists();
        initBuffers();
    }

    public boolean isCollisionAllowed(Entity entity, Bullet bullet, Point point, int width, int height) {
        // Permits every pair without reading any argument.
        return true;
    }

    public final void checkCollision(GameObject gameObject, CustomBullet customBullet) {
        // A bullet that was not updated last frame is never tested.
        if (customBullet.collision != null && gameObject.collision != null && customBullet.wasUpdatedLastFrame()) {
            int[][] matrix = CollisionManager.collisionMatrix;
            Collision collision = gameObject.collision;
            // The matrix is indexed by the object's layer first and the bullet's layer second, and
            // only the value 1 allows the pair.
            int[] row = matrix[collision.layerIndex];
            Collision bulletCollision = customBullet.collision;
            if (row[bulletCollision.layerIndex] != 1) {
                return;
            }
            if (collision.isIntersecting(bulletCollision)) {
                gameObject.onCollision(customBullet);
                // This is checked again after the object's handler, so the bullet's handler runs
                // only if both collisions are still set.
                if (gameObject.collision != null && customBullet.collision != null) {
                    customBullet.onCollision(gameObject);
                }
            }
        }
    }

    /**
     * point is not read. Primary-primary and secondary-secondary pairs are never tested. Each call
     * costs the primary count times (secondary count + game object count + active shields) checks.
     */
    public void checkAllCollisions(Point point) {
        int secondaryCount = this.secondaryBullets.size();
        int primaryCount = this.primaryBullets.size();
        // With no secondary entries, each game object is tested against each primary bullet.
        // Active shields are tested once per primary bullet.
        if (secondaryCount == 0) {
            // The bullet counts are taken before the loops, so bullets appended during a handler
            // are not tested in this call, while gameObjects.size() is read again on every pass.
            for (int j = 0; j < primaryCount; j++) {
                CustomBullet customBullet = (CustomBullet) this.primaryBullets.get(j);
                for (int i = 0; i < this.gameObjects.size(); i++) {
                    checkCollision((GameObject) this.gameObjects.get(i), customBullet);
                }
                if (RotatingShield.hasInstance()) {
                    checkCollision(RotatingShield.getInstance(), customBullet);
                }
                if (RotatingBouncyShield.hasInstance()) {
                    checkCollision(RotatingBouncyShield.getInstance(), customBullet);
                }
                if (RotatingLaserShield.hasInstance()) {
                    checkCollision(RotatingLaserShield.getInstance(), customBullet);
                }
            }
        } else if (secondaryCount > 0) {
            // Each secondary entry is tested against every primary bullet. gameObjects and shields
            // are tested once per primary bullet.
            for (int j = 0; j < primaryCount; j++) {
                CustomBullet customBullet = (CustomBullet) this.primaryBullets.get(j);
                for (int i = 0; i < secondaryCount; i++) {
                    checkCollision((GameObject) this.secondaryBullets.get(i), customBullet);
                }
                for (int k = 0; k < this.gameObjects.size(); k++) {
                    checkCollision((GameObject) this.gameObjects.get(k), customBullet);
                }
                if (RotatingShield.hasInstance()) {
                    checkCollision(RotatingShield.getInstance(), customBullet);
                }
                if (RotatingBouncyShield.hasInstance()) {
                    checkCollision(RotatingBouncyShield.getInstance(), customBullet);
                }
                if (RotatingLaserShield.hasInstance()) {
                    checkCollision(RotatingLaserShield.getInstance(), customBullet);
                }
            }
        } else {
            for (int i = 0; i < primaryCount; i++) {
                CustomBullet customBullet = (CustomBullet) this.primaryBullets.get(i);
                for (int j = 0; j < this.gameObjects.size(); j++) {
                    checkCollision((GameObject) this.gameObjects.get(j), customBullet);
                }
                if (RotatingShield.hasInstance()) {
                    checkCollision(RotatingShield.getInstance(), customBullet);
                }
                if (RotatingBouncyShield.hasInstance()) {
                    checkCollision(RotatingBouncyShield.getInstance(), customBullet);
                }
                if (RotatingLaserShield.hasInstance()) {
                    checkCollision(RotatingLaserShield.getInstance(), customBullet);
                }
            }
        }
    }

    public void initBuffers() {
        this.bufferSize = 800;
        this.indexBuffer = new short[800];
        this.coordBuffer = new short[800];
        this.flagBuffer = new short[800];
    }

    public void resetLists() {
        // The old pending list is emptied before it is replaced, so any other holder of that list
        // also sees it empty.
        ArrayList pending = pendingBullets;
        if (pending != null) {
            pending.clear();
        }
        pendingBullets = null;
        pendingBullets = new ArrayList<>();
        this.gameEntities = new ArrayList<>();
        this.primaryBullets = new ArrayList<>();
        this.secondaryBullets = new ArrayList<>();
        this.gameObjects = new ArrayList<>();
        this.entities = new ArrayList<>();
        this.bulletsByUid = new DictionaryKeyValue<>();
        this.pooledBullets = new DictionaryKeyValue<>();
        this.namedBullets = new DictionaryKeyValue<>();
        this.entityMap = new DictionaryKeyValue<>();
        this.bulletCache = new DictionaryKeyValue<>();
        this.bulletCache = new DictionaryKeyValue<>();
        this.metaDataByKey = new DictionaryKeyValue<>();
        this.savedSkeletons = new DictionaryKeyValue<>();
        this.vertexCache = new DictionaryKeyValue<>();
        this.indexCache = new DictionaryKeyValue<>();
        this.textureCache = new DictionaryKeyValue<>();
        // reflectedBullets and pendingBullets are static, so a reset also clears them for every
        // other instance.
        reflectedBullets.clear();
        int i = 0;
        // Marks every UID slot free (-1) so addBullet accepts each bullet again.
        while (true) {
            int[] slots = this.uidSlotTable;
            if (i >= slots.length) {
                return;
            }
            slots[i] = -1;
            i++;
        }
    }

    public void notifyAllBullets() {
        // Only primary bullets get this event; secondary bullets are not notified.
        for (int i = 0; i < this.primaryBullets.size(); i++) {
            ((CustomBullet) this.primaryBullets.get(i)).onExternalEvent(611, ViewGameplay.getPlayer());
        }
    }

    public ArrayList getEntityList() {
        // Returns the primary list itself, and updateBullets removes pending bullets through it.
        return this.primaryBullets;
    }

    // Returns the grid cell indices covered by the entity's bounds, column by column
    public final int[] getCellIndices(Entity entity, Point point) {
        float left = entity.left;
        float originX = point.x;
        float top = entity.top;
        float originY = point.y;
        float right = entity.right - originX;
        float bottom = entity.bottom - originY;
        int width = this.cellWidth;
        // The offset is cast to int before dividing, and both steps truncate toward zero, so
        // offsets between -width and 0 still fall in column 0.
        int firstColumn = (int) (left - originX) / width;
        int height = this.cellHeight;
        int firstRow = (int) (top - originY) / height;
        int lastColumn = (int) right / width;
        int lastRow = (int) bottom / height;
        int columns = this.gridColumns;
        // Corner cells are row * gridColumns + column. The bottom-right corner is not needed,
        // because the column and row counts follow from these three.
        int topLeft = firstRow * columns + firstColumn;
        int bottomLeft = firstColumn + lastRow * columns;
        int topRight = lastColumn + firstRow * columns;
        if (topLeft == bottomLeft && bottomLeft == topRight) {
            return new int[]{topLeft};
        }
        // Example: cells of 10 by 10, gridColumns 4, origin (0, 0), and bounds left 5, right 25,
        // top 5, bottom 15. These give corners 0, 4 and 2, which make 3 columns and 2 rows, so the
        // result is [0, 4, 1, 5, 2, 6].
        int columnCount = Math.abs(topLeft - topRight) + 1;
        int rowCount = (Math.abs(topLeft - bottomLeft) / this.gridColumns) + 1;
        int[] cells = new int[columnCount * rowCount];
        int index = 0;
        int column = 0;
        // Each pass writes one column's cells downward by adding gridColumns, then moves topLeft
        // one column right.
        do {
            cells[index] = topLeft;
            index++;
            int cell = topLeft;
            for (int row = 1; row < rowCount; row++) {
                cell += this.gridColumns;
                cells[index] = cell;
                index++;
            }
            topLeft++;
        } while (++column < columnCount);
        return cells;
    }

    public ArrayList getSecondaryBullets() {
        return this.secondaryBullets;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // bulletsByUid is cleared at the start of updateBullets, so this draws only what was
        // stored there after that point.
        Object[] keys = this.bulletsByUid.keys();
        PolygonMap polygonMap = PolygonMap.getInstance();
        for (Object key : keys) {
            ((CustomBullet) this.bulletsByUid.get((Integer) key)).cachePaint(polygonSpriteBatch);
        }
        // All trails, from on-screen bullets and from this frame's gameEntities, are drawn before
        // any bullet body, so bodies appear over every trail.
        for (int i = 0; i < this.entities.size(); i++) {
            Entity entity = (Entity) this.entities.get(i);
            if (!entity.shouldRemove()) {
                entity.paintTrail(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);
            }
        }
        for (int i = 0; i < this.gameEntities.size(); i++) {
            Entity entity = (Entity) this.gameEntities.get(i);
            if (!entity.shouldRemove()) {
                entity.paintTrail(polygonSpriteBatch, polygonMap.cameraPosition);
            }
        }
        // Because of this clear, addEntity must be called every frame for a trail to stay visible.
        this.gameEntities.clear();
        for (int i = 0; i < this.entities.size(); i++) {
            Entity entity = (Entity) this.entities.get(i);
            if (!entity.shouldRemove()) {
                entity.entityPaintDebug(polygonSpriteBatch, polygonMap.cameraPosition);
                entity.paintFromCache(polygonSpriteBatch, polygonMap.cameraPosition);
            }
        }
        // Additive object managers draw last, over bullets and trails.
        for (int i = 0; i < AdditiveObjectManager.instances.size(); i++) {
            ((AdditiveObjectManager) AdditiveObjectManager.instances.get(i)).paint(polygonSpriteBatch, polygonMap.cameraPosition);
        }
    }

    public void updateBullets() {
        // A bullet queued during an update stays in its old list for the rest of that call and
        // switches lists at the start of the next call. The switch goes through getInstance()
        // rather than this instance.
        for (int i = 0; i < pendingBullets.size(); i++) {
            CustomBullet pending = (CustomBullet) pendingBullets.get(i);
            getInstance().getEntityList().remove(pending);
            getInstance().getSecondaryBullets().add(pending);
        }
        pendingBullets.clear();
        // entities is rebuilt below from the bullets that stay on screen, so paint only sees
        // bullets kept this frame.
        this.entities.clear();
        Iterator it = this.primaryBullets.iterator();
        // Counts the primary bullets before any are removed this frame.
        PolygonMap.pendingCount += this.primaryBullets.size();
        this.bulletsByUid.clear();
        PolygonMap polygonMap = PolygonMap.getInstance();
        while (it.hasNext()) {
            CustomBullet customBullet = (CustomBullet) it.next();
            if (customBullet != null) {
                int[] slots = this.uidSlotTable;
                // Clearing the slot just before addBullet lets the same bullet be listed again
                // this frame.
                slots[customBullet.UID % slots.length] = -1;
                // Disabled bullets stay in the list but are not updated, listed for painting or
                // removed.
                if (!customBullet.isDisabled) {
                    if (!customBullet.wasUpdatedLastFrame()) {
                        customBullet.wakeUp();
                    }
                    // The bullet enters the map grid with its state from before this frame's
                    // update.
                    polygonMap.addToGrid(customBullet);
                    try {
                        // While the debug entity editor shows its controls, bullets are not
                        // updated, yet the removal and bounds steps below still run.
                        if (!DebugEntityEditor.showControls) {
                            customBullet.updateEntity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.reportException("BulletException", e);
                    }
                    if (Debug.enabled) {
                        DebugScreenDisplay.updatedCount++;
                        DebugScreenDisplay.trackBulletUpdate(customBullet);
                    }
                    if (customBullet.shouldRemove()) {
                        customBullet.destroy();
                        // The bullet is removed through the iterator during iteration, and its
                        // owning game object is then cleaned up as well.
                        it.remove();
                        Entity entity = customBullet.gameObject;
                        if (entity != null) {
                            entity.removeChildrenOnSelfRemove();
                            polygonMap.gameObjects.remove(entity);
                        }
                    } else {
                        // The on-screen test uses the bounds from before updateObjectBounds below,
                        // that is, from the previous refresh.
                        if (customBullet.areObjectBoundsInsideRect(PolygonMap.scrollRect)) {
                            addBullet(customBullet);
                        }
                        customBullet.updateObjectBounds();
                        if (customBullet.gameObject != null) {
                            polygonMap.grid.addGameObject(customBullet);
                        }
                    }
                }
            }
        }
        // Secondary bullets go through the same steps. Only the error reporting differs, and they
        // are not added to PolygonMap.pendingCount.
        Iterator secondaryIterator = this.secondaryBullets.iterator();
        while (secondaryIterator.hasNext()) {
            CustomBullet customBullet = (CustomBullet) secondaryIterator.next();
            if (customBullet != null) {
                int[] slots = this.uidSlotTable;
                slots[customBullet.UID % slots.length] = -1;
                if (!customBullet.isDisabled) {
                    if (!customBullet.wasUpdatedLastFrame()) {
                        customBullet.wakeUp();
                    }
                    polygonMap.addToGrid(customBullet);
                    try {
                        if (!DebugEntityEditor.showControls) {
                            customBullet.updateEntity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The report is wrapped so that an error while building or sending it does
                        // not escape the frame update.
                        try {
                            GameError.report("Exception in: " + customBullet);
                        } catch (Exception reportException) {
                            reportException.printStackTrace();
                        }
                    }
                    if (Debug.enabled) {
                        DebugScreenDisplay.updatedCount++;
                        DebugScreenDisplay.trackBulletUpdate(customBullet);
                    }
                    if (customBullet.shouldRemove()) {
                        customBullet.destroy();
                        secondaryIterator.remove();
                        Entity entity = customBullet.gameObject;
                        if (entity != null) {
                            entity.removeChildrenOnSelfRemove();
                            polygonMap.gameObjects.remove(entity);
                        }
                    } else {
                        if (customBullet.areObjectBoundsInsideRect(PolygonMap.scrollRect)) {
                            addBullet(customBullet);
                        }
                        customBullet.updateObjectBounds();
                        if (customBullet.gameObject != null) {
                            polygonMap.grid.addGameObject(customBullet);
                        }
                    }
                }
            }
        }
    }
}
