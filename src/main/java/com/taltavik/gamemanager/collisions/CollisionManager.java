/*
 * Keeps a static collision system. Named layers are registered with a colour and an index, and a
 * square int matrix marks which layer pairs may collide. Once per frame, processCollisions runs
 * its passes in a fixed order: player against bullets, enemies in near cells against secondary
 * bullets, entity pairs within each near cell, the bullet manager's own check, water entities
 * against water-aware bullets, then queued fruits against the player or held boulder. The passes
 * share currentObject, currentOther and the per-frame collidedPairs keys. registerLayers must run
 * before processCollisions or deallocate, because it creates the waterEntities and specialEntities
 * containers those methods clear.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

public class CollisionManager {
    /**
     * Maps a layer name to its Integer index, which is also the layer's row and column in
     * collisionMatrix.
     */
    public static DictionaryKeyValue layerIndexByName = new DictionaryKeyValue();
    /**
     * Debug colour per layer index; several layers share a colour, so a colour does not identify a
     * layer.
     */
    public static DictionaryKeyValue layerColorByIndex = new DictionaryKeyValue();
    public static DictionaryKeyValue layerNameByIndex = new DictionaryKeyValue();
    /**
     * Entry [a][b] is 1 when layers a and b may collide, otherwise 0; setLayerCollision always
     * writes both [a][b] and [b][a].
     */
    public static int[][] collisionMatrix = new int[0][0];
    /**
     * Reassigned in the cell pass to whatever dictionary the current grid cell returns, so after a
     * frame it holds the last processed cell's entities.
     */
    public static DictionaryKeyValue entitiesByUid = new DictionaryKeyValue();

    public static Object[] cellEntityIds;
    public static HashSet entitiesInCell = new HashSet();
    /**
     * The pair being tested; every pass overwrites both fields and they keep the last pair until
     * deallocate.
     */
    public static GameObject currentObject;
    public static GameObject currentOther;
    public static int[] cellIndices;
    /**
     * Keys from Utility.pairIndex for pairs already handled this frame, so a pair met again under
     * the same key in a later cell or pass is not tested twice.
     */
    public static DictionaryKeyValue collidedPairs = new DictionaryKeyValue();
    /**
     * Stays null until registerLayers creates it; the cell pass fills it with ID 375 objects for
     * the water pass.
     */
    public static ArrayList waterEntities;
    /**
     * Keyed by UIDInteger so an object seen in several near cells enters waterEntities only once
     * per frame.
     */
    public static DictionaryKeyValue specialEntities;
    public static int collisionCount;
    public static int collisionQueries;

    /**
     * Queue of fruits for the current frame only; processCollisions empties it at the end, so each
     * fruit must be added again every frame to stay tested.
     */
    public static ArrayList fruits = new ArrayList();


    /**
     * A repeated name only logs a warning and keeps the existing index, colour and matrix entries.
     */
    public static void addLayer(String name, Color layerColor) {
        if (layerIndexByName.containsKey(name)) {
            Debug.print(name + "already exists unable to create new one", (short) 2);
            return;
        }

        // Indices run in call order. With 3 layers the matrix is 3x3, so the new layer gets index
        // 3 and the matrix grows to 4x4.
        int newLayerIndex = collisionMatrix.length;

        layerIndexByName.put(name, newLayerIndex);
        layerColorByIndex.put(newLayerIndex, layerColor);
        layerNameByIndex.put(newLayerIndex, name);
        // A new Java int array starts at zero, so the new layer's row and column begin with no
        // allowed collisions and the old entries are copied across.
        int[][] newCollisionMatrix = new int[collisionMatrix.length + 1][collisionMatrix.length + 1];

        for (int i = 0; i < collisionMatrix.length; i++) {
            for (int j = 0; j < collisionMatrix.length; j++) {
                newCollisionMatrix[i][j] = collisionMatrix[i][j];
            }
        }
        collisionMatrix = newCollisionMatrix;
    }

    public static void addFruit(Fruit entity) {
        fruits.add(entity);
    }

    /**
     * Each pair test follows the same steps: skip if either side lacks a collision or was not
     * updated last frame, skip if the matrix forbids the layers, skip if the pair key is already
     * taken, then record it, clear both objects' collisions, and notify both sides if they
     * intersect.
     */
    public static void processCollisions() {
        // With no camera the whole frame is skipped, so counters and collidedPairs keep the values
        // from the previous run.
        if (GameManager.camera == null) {
            return;
        }
        long startTime = System.currentTimeMillis();

        collidedPairs.clear();
        if(Debug.debugMode)DebugScreenDisplay.collisionPairs.clear();
        collisionCount = 0;
        collisionQueries = 0;
        // The camera size, truncated to int, is passed to the bullet manager's cell and permission
        // checks in every bullet pass.
        int offsetX = (int) CameraController.getWidth();
        int offsetY = (int) CameraController.getHeight();

        CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        PolygonMap polygonMap = PolygonMap.getInstance();

        // The buffers are set up before the entity list is fetched and before cell indices are
        // computed for the player, which the first pass relies on.
        customBulletManager.initBuffers();
        ArrayList customBulletEntities = customBulletManager.getEntityList();
        PlayerJA4 player = ViewGameplay.getPlayerJA4();
        customBulletManager.updateCellIndices(player, polygonMap.cameraPosition, offsetX, offsetY);
        int bulletEliminations = 0;
        int bulletSuccess = 0;

        for (int i = 0; i < customBulletEntities.size(); i++) {
            //We always assume first will be player
            CustomBullet second = (CustomBullet) customBulletEntities.get(i);
            currentObject = player;
            // Bullets the manager rejects are only counted in bulletEliminations and never reach
            // the pair test.
            if (customBulletManager.isCollisionAllowed(player, second, polygonMap.cameraPosition, offsetX, offsetY)) {
                currentOther = second;
                bulletSuccess++;

                // The player's own collision is checked here rather than once before the loop
                // because a handler on an earlier bullet may have removed it.
                if (currentOther.collision == null || !currentOther.wasUpdatedLastFrame() || currentObject.collision == null) {
                    continue;
                }

                int currentObjectLayerIndex = currentObject.collision.layerIndex;
                int currentOtherLayerIndex = currentOther.collision.layerIndex;

                if (collisionMatrix[currentObjectLayerIndex][currentOtherLayerIndex] != 1) {
                    continue;
                }

                // The pair is recorded before the intersection test, so a pair that does not touch
                // is still not tested again this frame.
                int pairHash = Utility.pairIndex(currentObject.UID, currentOther.UID);
                if (collidedPairs.containsKey(pairHash))
                    continue;

                collisionCount++;
                if (Debug.debugMode) DebugScreenDisplay.addCollisionPair(currentObject, currentOther);
                collidedPairs.put(pairHash, 1);
                // Both objects' collisions are cleared before the intersection test, whether or
                // not they touch.
                currentObject.clearCollisions();
                currentOther.clearCollisions();

                if (currentObject.collision.isIntersecting(currentOther.collision)) {
                    currentObject.onCollision(currentOther);
                    // The first handler may drop either collision, so the second side is notified
                    // only when both remain.
                    if (currentObject.collision == null || currentOther.collision == null) {
                        continue;
                    }
                    currentOther.onCollision(currentObject);
                    if (currentObject.collision == null || currentOther.collision == null) {
                        continue;
                    }
                }

            } else {
                bulletEliminations++;
            }
        }


        // These are reset before the cell pass refills them; they would throw here if
        // registerLayers had not created them.
        waterEntities.clear();
        specialEntities.clear();

        cellIndices = PolygonMap.nearCellIds;

        // With no near cells the enemy and in-cell passes and their two debug values are skipped,
        // but the later passes still run.
        if (cellIndices != null) {

            int enemySuccess = 0;
            int bulletSuccess2 = 0;
            for (int i = 0; i < cellIndices.length; i++) {
                //skip cells outside the grid
                if (cellIndices[i] < 0 || cellIndices[i] > polygonMap.grid.cells.length - 1)
                    continue;

                entitiesByUid = polygonMap.grid.getCell(cellIndices[i]).getUidEntities();
                cellEntityIds = entitiesByUid.keys();

                entitiesInCell = polygonMap.grid.getCell(cellIndices[i]).getEnemies();

                ArrayList secondaryBullets = customBulletManager.getSecondaryBullets();
                // Holds the size of the secondary bullet list as read for the last processed cell,
                // which is the figure later reported as bulletSuccess.
                bulletSuccess2 = secondaryBullets.size();

                Iterator iterator = entitiesInCell.iterator();


                while (iterator.hasNext()) {

                    Entity triggerEntity = (Entity) iterator.next();
                    // Counted once per cell visit, so an enemy listed in two near cells adds 2.
                    enemySuccess++;

                    currentObject = (GameObject) triggerEntity;
                    // Cell indices are recomputed for this enemy before its bullet loop.
                    customBulletManager.updateCellIndices(triggerEntity, polygonMap.cameraPosition, offsetX, offsetY);
                    for (int bulletIndex = 0; bulletIndex < secondaryBullets.size(); bulletIndex++) {
                        CustomBullet b = (CustomBullet) secondaryBullets.get(bulletIndex);
                        if (customBulletManager.isCollisionAllowed(player, b, polygonMap.cameraPosition, offsetX, offsetY)) {
                            currentOther = b;
                            bulletSuccess++;
                            if (currentOther.collision == null || !currentOther.wasUpdatedLastFrame() || currentObject.collision == null) {
                                continue;
                            }

                            int currentObjectLayerIndex = currentObject.collision.layerIndex;
                            int currentOtherLayerIndex = currentOther.collision.layerIndex;

                            if (collisionMatrix[currentObjectLayerIndex][currentOtherLayerIndex] != 1) {
                                continue;
                            }

                            int pairHash = Utility.pairIndex(currentObject.UID, currentOther.UID);
                            if (collidedPairs.containsKey(pairHash))
                                continue;

                            collisionCount++;
                            if(Debug.debugMode)DebugScreenDisplay.addCollisionPair(currentObject, currentOther);
                            collidedPairs.put(pairHash, 1);
                            currentObject.clearCollisions();
                            currentOther.clearCollisions();

                            if (currentObject.collision.isIntersecting(currentOther.collision)) {
                                currentObject.onCollision(currentOther);
                                if (currentObject.collision == null || currentOther.collision == null) {
                                    continue;
                                }
                                currentOther.onCollision(currentObject);
                                if (currentObject.collision == null || currentOther.collision == null) {
                                    continue;
                                }

                            }

                        } else {
                            bulletEliminations++;
                        }
                    }

                }


                // Each unordered pair in a cell is reached once. With 4 entities, collisionQueries
                // grows by 4 outer plus 3+2+1 inner, which is 10.
                for (int index = 0; index < cellEntityIds.length; index++) {

                    collisionQueries++;
                    GameObject first = ((Entity) entitiesByUid.get((Integer) cellEntityIds[index])).gameObject;
                    currentObject = (first);

                    // objects of type 375 are kept for the water check against bullets below
                    if (currentObject.ID == 375 && !specialEntities.containsKey(currentObject.UIDInteger)) {
                        specialEntities.put(currentObject.UIDInteger, currentObject);
                        waterEntities.add(currentObject);
                    }


                    // ID 375 objects are collected above before this check, so they reach the
                    // water pass even when they have no collision or were not updated.
                    if (currentObject.collision == null || !currentObject.wasUpdatedLastFrame()) {
                        continue;
                    }

                    for (int j = index + 1; j < cellEntityIds.length; j++) {
                        collisionQueries++;
                        GameObject second = ((Entity) entitiesByUid.get((Integer) cellEntityIds[j])).gameObject;
                        currentOther = (second);

                        // Partners that have no collision or were not updated are skipped without
                        // touching collidedPairs.
                        if (currentOther.collision == null || !currentOther.wasUpdatedLastFrame()) {
                            continue;
                        }

                        // Checked inside the inner loop because a handler run for an earlier
                        // partner may have removed currentObject's collision, which stops its
                        // remaining pairs.
                        if (currentObject.collision == null) {
                            continue;
                        }

                        int currentObjectLayerIndex = currentObject.collision.layerIndex;
                        int currentOtherLayerIndex = currentOther.collision.layerIndex;

                        if (collisionMatrix[currentObjectLayerIndex][currentOtherLayerIndex] != 1) {
                            continue;
                        }

                        int pairHash = Utility.pairIndex(currentObject.UID, currentOther.UID);
                        if (collidedPairs.containsKey(pairHash))
                            continue;

                        collisionCount++;
                        if (Debug.debugMode) DebugScreenDisplay.addCollisionPair(currentObject, currentOther);
                        collidedPairs.put(pairHash, 1);
                        currentObject.clearCollisions();
                        currentOther.clearCollisions();

                        if (currentObject.collision.isIntersecting(currentOther.collision)) {
                            currentObject.onCollision(currentOther);
                            if (currentObject.collision == null || currentOther.collision == null) {
                                continue;
                            }
                            currentOther.onCollision(currentObject);
                            if (currentObject.collision == null || currentOther.collision == null) {
                                continue;
                            }
                        }
                    }
                }
            }
            DebugScreenDisplay.setDebugValue("enemiesInScreen", enemySuccess);
            DebugScreenDisplay.setDebugValue("bulletSuccess", bulletSuccess2);
        }

        // Runs after the cell pass and before the water pass, using the map's camera position.
        customBulletManager.checkAllCollisions(PolygonMap.getInstance().cameraPosition);


        //Checking collision against water
        if (waterEntities.size() > 0) {
            // Reuses the bullet list fetched at the start of the frame and recomputes cell indices
            // for each water entity before its bullets are checked.
            for (int trigger = 0; trigger < waterEntities.size(); trigger++) {
                Entity triggerEntity = (Entity) waterEntities.get(trigger);
                currentObject = triggerEntity.gameObject;
                customBulletManager.updateCellIndices(triggerEntity, polygonMap.cameraPosition, offsetX, offsetY);
                for (int i = 0; i < customBulletEntities.size(); i++) {
                    Entity second = (Entity) customBulletEntities.get(i);
                    CustomBullet customBullet = (CustomBullet) second;

                    // Bullets that do not ask for water collision are skipped before the
                    // permission check, so they count neither as successes nor as eliminations.
                    if (!customBullet.requiresCollisionWithWater()) continue;

                    if (customBulletManager.isCollisionAllowed(player, customBullet, polygonMap.cameraPosition, offsetX, offsetY)) {
                        currentOther = customBullet;
                        bulletSuccess++;
                        if (currentOther.collision == null || !currentOther.wasUpdatedLastFrame() || currentObject.collision == null) {
                            continue;
                        }

                        int currentObjectLayerIndex = currentObject.collision.layerIndex;
                        int currentOtherLayerIndex = currentOther.collision.layerIndex;

                        if (collisionMatrix[currentObjectLayerIndex][currentOtherLayerIndex] != 1) {
                            continue;
                        }

                        int pairHash = Utility.pairIndex(currentObject.UID, currentOther.UID);
                        if (collidedPairs.containsKey(pairHash))
                            continue;

                        collisionCount++;
                        if (Debug.debugMode) DebugScreenDisplay.addCollisionPair(currentObject, currentOther);
                        collidedPairs.put(pairHash, 1);
                        currentObject.clearCollisions();
                        currentOther.clearCollisions();

                        if (currentObject.collision.isIntersecting(currentOther.collision)) {
                            currentObject.onCollision(currentOther);
                            if (currentObject.collision == null || currentOther.collision == null) {
                                continue;
                            }
                            currentOther.onCollision(currentObject);
                            if (currentObject.collision == null || currentOther.collision == null) {
                                continue;
                            }
                        }

                    } else {
                        bulletEliminations++;
                    }
                }
            }
        }

        // Fruits are tested against the player, or against the held boulder instead while one is
        // held. The pass stops once playerh has no collision.
        GameObject playerh = ViewGameplay.getPlayerJA4();
        if (ViewGameplay.getPlayerJA4().heldBoulder != null) {
            playerh = ViewGameplay.getPlayerJA4().heldBoulder;
        }
        for (int i=0; i<fruits.size(); i++) {
            Fruit s = (Fruit)fruits.get(i);
            // Checked on every fruit because a handler on an earlier fruit may have removed
            // playerh's collision.
            if (playerh.collision == null) {
                break;
            }
            if (playerh.collision.isIntersecting(s.collision)) {
                int layer0 = playerh.collision.layerIndex;
                int layer1 = s.collision.layerIndex;
                if (collisionMatrix[layer0][layer1] == 1) {
                    playerh.onCollision(s);
                    if (s.collision == null || playerh.collision == null) {
                        continue;
                    }
                    s.onCollision(playerh);
                    if (s.collision == null || playerh.collision == null) {
                        continue;
                    }
                }
            }
        }
        // The queue is emptied whether or not any fruit was tested, including when the loop
        // stopped early.
        fruits.clear();

        // Elapsed time is measured in whole milliseconds, so a fast frame reports 0.
        long endTime = System.currentTimeMillis();

        // In debug mode the bulletSuccess value set in the cell pass is overwritten here with the
        // running total from all passes.
        if(Debug.debugMode){
            DebugScreenDisplay.setDebugValue("collisionCount", collisionCount);
            DebugScreenDisplay.setDebugValue("collisionQueries", collisionQueries);
            DebugScreenDisplay.setDebugValue("bulletEliminations", bulletEliminations);
            DebugScreenDisplay.setDebugValue("bulletSuccess", bulletSuccess);
        }
        // Reported in every mode, unlike the counters above.
        DebugScreenDisplay.setDebugValue("collisionTime", endTime - startTime);
    }

    /**
     * An unknown index logs a warning and falls back to black rather than returning null.
     */
    public static Color getLayerColor(int index) {
        Object layer = layerColorByIndex.get(index);
        if (layer == null) {
            Debug.print("No Layer Found With index " + index + " setting to Default", (short) 2);
            return Color.BLACK;
        }
        return (Color) layer;
    }

    /**
     * Resets only the per-frame state; layers, the collision matrix and the fruit queue are kept.
     * It needs registerLayers to have run, because it clears waterEntities and specialEntities.
     * entitiesInCell gets a new empty set instead of being cleared.
     */
    public static void deallocate() {
        specialEntities.clear();
        waterEntities.clear();
        entitiesByUid.clear();
        collidedPairs.clear();

        cellEntityIds = null;
        currentObject = null;
        currentOther = null;
        cellIndices = null;
        entitiesInCell = new HashSet();
    }

    /**
     * An unknown name logs a warning and returns the index of defaultLayer, which is 0 when
     * registerLayers ran on an empty matrix. If defaultLayer is absent too, unboxing the null
     * lookup throws a NullPointerException.
     */
    public static int getLayerIndex(String name) {
        Object index = layerIndexByName.get(name);
        if (index == null) {
            Debug.print("No Layer Found With Name " + name + " setting to Default", (short) 2);
            return (Integer) layerIndexByName.get("defaultLayer");
        }
        return (Integer) index;
    }

    /**
     * Layers must all exist before any setLayerCollision call names them. On an empty matrix the
     * 24 layers get indices 0 to 23 in call order: defaultLayer 0, playerLayer 1, enemyLayer 3,
     * layerBoulder 22 and layerBreakableObject 23.
     */
    public static void registerLayers() {
        addLayer("defaultLayer", Color.RED);
        Color playerLayerColor = Color.OLIVE;
        addLayer("playerLayer", playerLayerColor);
        Color playerBulletColor = Color.GREEN;
        addLayer("playerBullet", playerBulletColor);
        Color enemyBullet = Color.BLUE;
        addLayer("enemyLayer", enemyBullet);
        addLayer("enemyBulletDestroyable", Color.GOLD);
        addLayer("enemyBulletNonDestroyable", Color.SALMON);
        addLayer("playerExplosion", Color.NAVY);
        addLayer("enemyExplosion", Color.FIREBRICK);
        addLayer("layerPowerUp", Color.DARK_GRAY);
        addLayer("rideableVehicle", Color.MAGENTA);
        Color switchLayer = Color.LIME;
        addLayer("switch", switchLayer);
        addLayer("switch_with_bullet", switchLayer);
        Color environmentalLayer = Color.YELLOW;
        addLayer("environmentalDamage", environmentalLayer);
        addLayer("layerPlayerBoulder", environmentalLayer);
        addLayer("bulletCollidePlatform", Color.BROWN);
        addLayer("bulletIgnorePlatform", Color.CHARTREUSE);
        addLayer("enemyRide", Color.CYAN);
        // No setLayerCollision call below names this layer, so its row and column stay zero and
        // its objects fail every matrix check.
        addLayer("ignoreCollisions", new Color(1, 1, 1, 0));
        addLayer("explosiveObject", Color.ROYAL);
        addLayer("switch_with_enemy", Color.GOLDENROD);
        addLayer("onlyWithPlayer", playerLayerColor);
        addLayer("layerWater", enemyBullet);
        addLayer("layerBoulder", playerBulletColor);
        addLayer("layerBreakableObject", playerLayerColor);

        // Collisions are only switched on here; each call adds allowed pairs and none is ever set
        // back to 0.
        setLayerCollision("layerWater", "onlyWithPlayer", "playerLayer", "enemyLayer", "playerBullet", "bulletCollidePlatform", "bulletIgnorePlatform", "layerPowerUp");
        setLayerCollision("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "switch", "switch_with_bullet", "onlyWithPlayer");
        setLayerCollision("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "layerPlayerBoulder", "switch_with_bullet");
        setLayerCollision("enemyLayer", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder");
        // Naming its own layer sets the diagonal entry, so two breakable objects may collide with
        // each other; explosiveObject does the same below.
        setLayerCollision("layerBreakableObject", "layerBreakableObject", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "playerLayer", "bulletCollidePlatform");
        setLayerCollision("enemyRide", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "switch", "enemyLayer");
        setLayerCollision("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder");
        setLayerCollision("layerPowerUp", "rideableVehicle", "onlyWithPlayer", "layerPlayerBoulder");
        setLayerCollision("rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "switch", "switch_with_bullet", "onlyWithPlayer");
        setLayerCollision("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        setLayerCollision("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "switch", "switch_with_bullet");
        setLayerCollision("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        setLayerCollision("enemyExplosion", "playerLayer", "rideableVehicle");
        setLayerCollision("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        setLayerCollision("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "layerPlayerBoulder", "bulletCollidePlatform");
        setLayerCollision("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
        // On the indices above, this sets [22][1], [1][22], [22][3] and [3][22] to 1.
        setLayerCollision("layerBoulder", "playerLayer", "enemyLayer");
        // These containers are created last, and calling registerLayers again replaces them with
        // empty ones. The repeated addLayer calls only log warnings, and the collision pairs are
        // set again.
        specialEntities = new DictionaryKeyValue();
        waterEntities = new ArrayList();
    }

    /**
     * Unknown names throw a RuntimeException. Pairs set from names before the failing one stay
     * set, and an empty list of other layers changes nothing.
     */
    public static void setLayerCollision(String layerName, String... otherLayers) {
        Integer x = (Integer) layerIndexByName.get(layerName);
        if (x == null) {
            throw new RuntimeException("CollisionManager : Layer With Name " + layerName + " does not exists");
        }
        for (int i = 0; i < otherLayers.length; i++) {
            Integer v = (Integer) layerIndexByName.get(otherLayers[i]);
            if (v == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + otherLayers[i] + " does not exists");
            }
            // Both entries are written, so the matrix stays symmetric and the passes may test
            // either object's layer first.
            collisionMatrix[x][v] = 1;
            collisionMatrix[v][x] = 1;
        }
    }
}
