/*
 * Represents one rectangular cell of a spatial grid. The constructor derives the cell's row,
 * column and world bounds from its index, and entities, collision polygons and categorized lookups
 * are then registered into it for per-cell queries. Entities pass through two stages: addEntity
 * and addToPending append to growable lists, and buildArrays snapshots those lists into arrays and
 * empties them, so the count and indexed getters see only what was added before the last
 * buildArrays. addToCellLists sorts an entity into maps by its flags, and callers read those maps
 * back through the getters. deallocate clears and drops the polygon map and the maps that
 * addToCellLists fills.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ja4.TargettedLaser;
import com.taltavik.newgameproject.ja4.gameobjects.FruitBomb;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class GridCell {

    /**
     * Index of this cell in the grid
     */
    public int totalSize;

    /**
     * Row of this cell (index / number of cells per row)
     */
    public int cellCount;
    /**
     * Column of this cell (index % number of cells per row)
     */
    public int remainder;

    /**
     * Coordinates of this cell
     */
    public float left, right, top, bottom;

    /**
     * Centre of the cell. cellWidth / 2 and cellHeight / 2 are integer divisions, so an odd width
     * of 101 puts centerX at left + 50, not left + 50.5.
     */
    public float centerX, centerY;

    /**
     * Arrays built from the lists by buildArrays()
     **/
    public Entity[] mainEntities, specialEntities, otherEntities;

    public boolean flagged = false;

    /**
     * Items in this cell
     */
    public ArrayList entities = new ArrayList();
    /**
     * Receives only entities whose ID is 99913, in addition to their entry in entities, and
     * becomes specialEntities in buildArrays.
     */
    public ArrayList specialEntityList = new ArrayList();
    public ArrayList pendingList = new ArrayList();

    /**
     * Filled by addToCellLists with every entity flagged as enemy or breakable. deallocate does
     * not clear it.
     */
    public HashSet enemyOrBreakables = new HashSet();
    public DictionaryKeyValue polygons = new DictionaryKeyValue();
    public DictionaryKeyValue gameObjects = new DictionaryKeyValue();
    /**
     * Maps UIDInteger to the entity's gameObject rather than to the entity itself, as
     * environmentalDamagers does too.
     */
    public DictionaryKeyValue targetables = new DictionaryKeyValue();
    /**
     * Keyed by entity.UID, unlike the other maps, which use UIDInteger.
     */
    public DictionaryKeyValue id309Entities = new DictionaryKeyValue();
    public DictionaryKeyValue environmentalDamagers = new DictionaryKeyValue();

    // <UIDInteger, Entity>
    public DictionaryKeyValue uidEntities = new DictionaryKeyValue();

    /**
     * totalSize is the cell's linear index and numberOfGridCells the count of cells per row. For
     * index 7 with 3 cells per row, cellCount is 2 and remainder 1. With 100 by 100 cells starting
     * at (0, 0) that gives left 100, right 200, bottom 200 and top 300.
     */
    public GridCell(int totalSize, int numberOfGridCells, int cellWidth, int cellHeight, float startX, float startY) {
        this.totalSize = totalSize;

        this.cellCount = totalSize / numberOfGridCells;
        this.remainder = totalSize % numberOfGridCells;

        left = startX + cellWidth * remainder;
        right = left + cellWidth;

        // y grows from bottom to top: top is bottom plus one cell height.
        bottom = startY + cellHeight * cellCount;
        top = bottom + cellHeight;

        centerX = left + (cellWidth / 2);
        centerY = bottom + (cellHeight / 2);
    }

    /**
     * Adds an entity to the pending list, which becomes the other-entities array in buildArrays().
     *
     * @param entity
     */
    public void addToPending(Entity entity) {
        pendingList.add(entity);
    }


    /**
     * Keys by UIDInteger. This map is separate from the entity lists and is not touched by
     * buildArrays or deallocate.
     */
    public void addByUid(Entity entity) {
        uidEntities.put(entity.UIDInteger, entity);
    }

    public void addPolygon(CollisionPoly polygon) {
        polygons.put(polygon.id, polygon);
    }

    /**
     * Every entity lands in entities. One with ID 99913 is also recorded in specialEntityList, so
     * after buildArrays it appears in both mainEntities and specialEntities.
     */
    public void addEntity(Entity entity) {
        entities.add(entity);
        if (entity.ID == 99913) {
            specialEntityList.add(entity);
        }
    }

    /**
     * After this call, addPolygon, removePolygon, addToCellLists and getId374Entities throw
     * NullPointerException, and the matching getters return null. entities, the pending and
     * special lists, uidEntities and enemyOrBreakables are left as they are.
     */
    public void deallocate() {
        if (polygons != null) polygons.clear();
        polygons = null;

        if (gameObjects != null) gameObjects.clear();

        if (id309Entities != null) id309Entities.clear();

        if (targetables != null) targetables.clear();
        if (environmentalDamagers != null) environmentalDamagers.clear();

        id309Entities = null;
        gameObjects = null;
        targetables = null;
        environmentalDamagers = null;
    }

    public void addToCellLists(Entity entity) {
        // Bullets are kept out of gameObjects unless they are a FruitBomb or a TargettedLaser.
        // Every other entity is added only if shouldAddGameObjectToCell returns true.
        if (entity.isBullet && !(entity instanceof FruitBomb) && !(entity instanceof TargettedLaser)) {
        } else {
            if (entity.shouldAddGameObjectToCell())
                gameObjects.put(entity.UIDInteger, entity);
        }

        // The remaining checks do not depend on the first one or on each other, so one entity can
        // appear in several of these collections at once.
        if (entity.targetable) {
            targetables.put(entity.UIDInteger, entity.gameObject);
        }

        if (entity.ID == 309) {
            id309Entities.put(entity.UID, entity);
        }

        if (entity.isEnemy || entity.isBreakable) {
            enemyOrBreakables.add(entity);
        }

        if (entity.doesEnvironmentalDamage) {
            environmentalDamagers.put(entity.UIDInteger, entity.gameObject);
        }

    }


    /**
     * Convert the lists to arrays and clear the lists
     */
    public void buildArrays() {
        // Until the first call the three arrays are null, so the count and indexed getters throw
        // before then.
        mainEntities = new Entity[entities.size()];
        for (int i = 0; i < mainEntities.length; i++) {
            mainEntities[i] = (Entity) entities.get(i);
        }
        // Clearing the list lets later additions start from empty, while the array keeps this
        // snapshot until buildArrays runs again.
        entities.clear();

        specialEntities = new Entity[specialEntityList.size()];
        for (int i = 0; i < specialEntities.length; i++) {
            specialEntities[i] = (Entity) specialEntityList.get(i);
        }
        specialEntityList.clear();

        otherEntities = new Entity[pendingList.size()];
        for (int i = 0; i < otherEntities.length; i++) {
            otherEntities[i] = (Entity) pendingList.get(i);
        }
        pendingList.clear();
    }

    public int getOtherEntityCount() {
        return otherEntities.length;
    }

    public Entity getOtherEntity(int index) {
        return otherEntities[index];
    }

    public DictionaryKeyValue getUidEntities() {
        return uidEntities;
    }

    public DictionaryKeyValue getPolygons() {
        return polygons;
    }

    public Entity getSpecialEntity(int index) {
        return specialEntities[index];
    }

    public Entity getMainEntity(int index) {
        return mainEntities[index];
    }

    public int getSpecialCount() {
        return specialEntities.length;
    }

    public int getMainCount() {
        return mainEntities.length;
    }

    public HashSet getEnemies() {
        return enemyOrBreakables;
    }

    public DictionaryKeyValue getEnvironmentalDamagers() {
        return environmentalDamagers;
    }

    public DictionaryKeyValue getId309Entities() {
        return id309Entities;
    }

    public DictionaryKeyValue getGameObjects() {
        return gameObjects;
    }

    /**
     * @return DictionaryKeyValue A copy of gameObjects filtered with only ID 374.
     */
    public DictionaryKeyValue getId374Entities() {
        // Builds a new map on each call, holding only the gameObjects entries whose entity has ID
        // 374, under the same keys. gameObjects itself is not changed. Its values are put there as
        // entities by addToCellLists, which is what makes the cast hold.
        DictionaryKeyValue newDict = new DictionaryKeyValue();

        Iterator iter = gameObjects.keyIterator();
        while (iter.hasNext()) {
            Entity obj = ((Entity) gameObjects.get(iter.current()));
            if (obj.ID == 374)
                newDict.put(iter.current(), gameObjects.get(iter.current()));
        }

        return newDict;
    }

    public DictionaryKeyValue getTargetables() {
        return targetables;
    }

    public void paintBorder(PolygonSpriteBatch batch, Point cameraOffset) {
        // Draws the left, right, bottom and top edges in screen space by subtracting the camera
        // offset from each world coordinate. All four use the same colour and the camera's current
        // line width cast to int.
        Bitmap.drawLine(batch, left - cameraOffset.x, bottom - cameraOffset.y, left - cameraOffset.x, top - cameraOffset.y, (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(batch, right - cameraOffset.x, bottom - cameraOffset.y, right - cameraOffset.x, top - cameraOffset.y, (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(batch, right - cameraOffset.x, bottom - cameraOffset.y, left - cameraOffset.x, bottom - cameraOffset.y, (int) CameraController.lineWidth, 255, 69, 0, 255);

        Bitmap.drawLine(batch, right - cameraOffset.x, top - cameraOffset.y, left - cameraOffset.x, top - cameraOffset.y, (int) CameraController.lineWidth, 255, 69, 0, 255);
    }

    public void removePolygon(CollisionPoly polygon) {

        // Removes whatever entry is stored under polygon.id, whichever polygon object it holds.
        polygons.remove(polygon.id);
    }
}
