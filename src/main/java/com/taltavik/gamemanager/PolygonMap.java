/*
 * Reads a level's map files into raw entity definitions and turns them into decorations,
 * colliders, lights, paths and caller-built objects, then indexes static entities, game objects,
 * area lights and collision polygons in a Grid sized to the MAPINFO rectangle. The order is load,
 * then init, then loadEntityMaps, then loadEntities, which runs createEntities and then buildGrid.
 * Each frame, update recomputes the camera-derived rects and cell-id arrays, updates entities,
 * moves game objects between cells and gathers de-duplicated active entities sorted by drawOrder.
 * paint2 then draws them in layers. The query methods (collision lookup, enemy and target
 * searches) read the grid cells picked by the latest update, and static fields share the maps,
 * rects and current instance with other code.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.Edge;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.beatemup.BreakableObject;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.PathFindingNode;
import com.taltavik.newgameproject.beatemup.PlatformGameObject;
import com.taltavik.newgameproject.beatemup.PlatformGameObjectSpine;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ja4.AreaLight;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.TargettedLaser;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.recordingPlayer.RIRecordPlayer;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.sf2.animation3D.EnemyCustomAnim3D;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

/**
 * Stores Map details, Entities active
 */
public class PolygonMap {

    /**
     * Frame and spawn counters shared across the game; resetStaticCounters zeroes drawFrame,
     * zoomScale and the pending, spawn, remove and debug counts.
     */
    public static int drawFrame;
    public static float zoomScale;
    public static int pendingCount;
    public static int spawnCount;
    public static int removeCount;
    /**
     * Map from entity name to entity, filled by the create methods in this class. A later entity
     * with the same name replaces the earlier entry, and disposeStatics deallocates every stored
     * value.
     */
    public static DictionaryKeyValue entityMap;
    /**
     * Bullet spawners by key; disposeStatics clears each spawner's spawnedBullets list and then
     * drops this map.
     */
    public static DictionaryKeyValue bulletSpawnerMap;
    public static DictionaryKeyValue waveMap;
    public static DictionaryKeyValue gameObjectMap;
    public static DictionaryKeyValue staticGameObjectMap;
    /**
     * These five rects are set to the camera bounds on each update and then scaled by different
     * factors. Entities inside cameraRect are updated, entities inside paintRect are painted and
     * count as on screen for the enemy queries, and cullRect is drawn as a debug outline.
     */
    public static Rect cameraRect;
    public static Rect cameraRectWide;
    public static Rect cullRect;
    public static Rect scrollRect;
    public static Rect paintRect;
    /**
     * Message of the latest exception caught while loading fonts, bitmaps or map files; null until
     * one occurs or after clearStatics.
     */
    public static String lastError;
    /**
     * Cell-id arrays refreshed by update: activeCellIds comes from the camera view, nearCellIds
     * from cameraRect's scale and farCellIds from paintRect's scale. Every grid query below reads
     * one of them, so they are valid only after the first update following buildGrid.
     */
    public static int[] activeCellIds;
    public static int[] nearCellIds;
    public static int[] farCellIds;
    public static Point zeroPoint;
    /**
     * The map created by create(); getInstance returns it, and disposeStatics disposes it and sets
     * it to null.
     */
    public static PolygonMap instance;
    public static int debugCount;

    public String[] mapPaths;
    public String bitmapExtension;
    public String assetsFolder;
    /**
     * Spatial index built by buildGrid from mapBounds; null before that and after dispose.
     */
    public Grid grid;
    /**
     * Created at the end of loadEntities. addFont, addFloatingText and paint2 need it to exist.
     */
    public MessageQueue messageQueue;
    /**
     * Set by load. Level code 101 sends most decorations to staticEntities and runs
     * ParticleEffectManager in update, and 102 skips atlas packing and loading-screen progress.
     */
    public int levelCode;
    public int updateCounter;
    public ArrayList externalEventListeners;
    public ArrayList eventEntities;
    /**
     * Size of activeEntities after the latest update, including GUI entities that
     * removeGUIEntities moves out afterwards.
     */
    public int activeEntityCount;
    public int paintEntityCount;
    /**
     * Open slots indexed by UID % 10000 that hold the UID of the entity added to activeEntities
     * this frame, or -1 when free. A second UID with the same remainder (for example 5 and 10005)
     * is refused while the first one holds the slot.
     */
    public int[] activeEntityIDHashSlot;
    public Set activeEntityIDHashEntry;
    public int[] activeGlobalEntityIDHashSlot;
    public Set activeGlobalEntityIDHashEntry;
    /**
     * Scratch reference overwritten by the collision queries with the polygon map of the cell they
     * looked at.
     */
    public DictionaryKeyValue cellCollisionPolys;
    public ArrayList removedEntities;
    /**
     * Names registered through addEntityName; resetEntities looks each one up in entityMap and
     * resets it.
     */
    public HashSet resettableEntityNames;
    public HashSet resettableSwitches;
    /**
     * Scratch structures for getNearestEnemyFromGrid: candidates by UID plus the same UIDs in
     * insertion order for the random pick.
     */
    public DictionaryKeyValue targetCandidates;
    public ArrayList targetCandidateIds;
    /**
     * When true, createDecorationImage skips images whose z position is 18 or more; load sets it
     * back to false.
     */
    public boolean skipHighLayerImages;
    public DictionaryKeyValue polyOffsets;
    /**
     * Added to cameraPosition.x at the start of paint2 and subtracted at its end, so the shift
     * applies only while painting.
     */
    public int paintOffset;
    /**
     * When set, createEntity builds only DECORATIONPOLYGON, COLLIDER and MAPINFO definitions and
     * drops the rest.
     */
    public boolean lowEndMode;
    public DictionaryKeyValue customValues;
    public ArrayList decorationAnimations;
    /**
     * Loaded bitmaps keyed by file name without extension, shared by loadEntities (atlases) and
     * loadBitmap; dispose disposes each value.
     */
    public DictionaryKeyValue bitmaps;
    /**
     * Handshake flag: update clears it and, when an update thread exists, waits until
     * updateVisibleEntities sets it.
     */
    public boolean visibleUpdateDone;
    public DictionaryKeyValue fonts;
    /**
     * Per-pool lists of log lines created by update on first use; writePoolSize appends them to
     * files and empties them.
     */
    public DictionaryKeyValue poolSizeLogs;
    public DictionaryKeyValue skeletonResources;
    /**
     * updateSwitches does nothing unless this switch is active.
     */
    public Switch_v2 lastDrawnSwitch;
    public ArrayList entities;
    /**
     * Pending switches that sortSwitches orders by activation time; updateSwitches activates them
     * from the front and removes them.
     */
    public ArrayList switches;
    public ArrayList collisionPolys;
    public ArrayList auxiliaryPolys;
    public ArrayList pathNodes;
    /**
     * Number of cell visits made by addToGrid this frame, shown on the debug screen;
     * globalGridOperationCount counts the visits for global entities only.
     */
    public int gridOperationCount;
    public ArrayList pendingEntities;
    public DictionaryKeyValue musicActionsByName;
    public DictionaryKeyValue musicActionsById;
    public ArrayList gameObjects;
    public ArrayList guiEntities;
    public ArrayList enemies;
    public ArrayList staticEntities;
    /**
     * Grid-cell entities added to activeEntities this frame; their hash slots are freed at the
     * next update before the list is rebuilt.
     */
    public ArrayList cellPaintEntities;
    /**
     * Entities found by updateVisibleEntities inside paintRect; update merges them into
     * activeEntities.
     */
    public ArrayList visibleEntities;
    /**
     * Entities to paint this frame, rebuilt by update and sorted by drawOrder.
     */
    public ArrayList activeEntities;
    public ArrayList activeGlobalEntities;
    /**
     * Entities flagged drawOnTopOfBullets, collected by paint2 and drawn after the bullets.
     */
    public ArrayList topLayerEntities;
    public DictionaryKeyValue pathWays;
    /**
     * World position of the view, starting at the top-left of mapBounds after loadMapInfo; paint
     * methods subtract it to get screen positions.
     */
    public Point cameraPosition;
    /**
     * The camera position before this frame's camera update; parallax layers move by the
     * difference.
     */
    public Point secondOffset;
    /**
     * The path-finding nodes laid along each walkable edge.
     */
    public DictionaryKeyValue<Edge, ArrayList<PathFindingNode>> edgePathNodes;
    /**
     * Scratch point allocated by init and disposed by dispose.
     */
    public Point tempPoint;
    /**
     * Map rectangle that sizes the grid. init sets a very large default, and loadMapInfo replaces
     * it with the MAPINFO bounds.
     */
    public Rect mapBounds;
    /**
     * UIDs already updated during one pass of updateCellEntities or updateVisibleEntities, cleared
     * when the pass ends.
     */
    public DictionaryKeyValue updatedEntityIds = new DictionaryKeyValue<>();
    public DictionaryKeyValue mapAttributes = new DictionaryKeyValue<>();
    /**
     * Set while dispose runs so that a nested dispose call returns at once; dispose resets it at
     * the end.
     */
    public boolean armed = false;
    /**
     * When true, writePoolSizes deletes the local poolSizes directory before its first write.
     */
    public boolean poolSizeDirPending = true;
    public int globalGridOperationCount = 0;
    /**
     * Number of comparisons made by the latest draw-order sort, shown on the debug screen.
     */
    public int sortIterations = 0;

    /**
     * Replaces the shared instance without disposing the previous one; init and load still have to
     * run before the map is usable.
     */
    public static PolygonMap create() {
        return instance = new PolygonMap();
    }

    /**
     * Called at the end of load and from resetOnPaint.
     */
    public static void resetStaticCounters() {
        debugCount = 0;
        drawFrame = 0;
        zoomScale = 0.0f;
        pendingCount = 0;
        spawnCount = 0;
        removeCount = 0;
    }

    /** The JA4 player of this map; PlayerJA4 sets itself here once it is set up from the map. */
    public PlayerJA4 player;

    /**
     * Stores the JA4 player reference; nothing in this class reads it.
     */
    public void setPlayer(PlayerJA4 player) {
        this.player = player;
    }

    /**
     * Returns the instance last set by create, or null after clearStatics or disposeStatics.
     */
    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Releases shared state in a fixed order: bullet spawners, atlases, the four entity maps (each
     * value deallocated before the map is cleared), the five rects, the cell-id arrays and then
     * the instance.
     */
    public static void disposeStatics() {
        // Bullet lists are cleared before the spawners are dropped. instance.dispose runs last,
        // after the static maps are already null.
        if (bulletSpawnerMap != null) {
            // Each spawner's spawnedBullets list is emptied and then set to null before the map
            // itself is cleared.
            Iterator iterator = bulletSpawnerMap.keyIterator();
            while (iterator.moveNext()) {
                if (((BulletSpawner) bulletSpawnerMap.get(iterator.current())).spawnedBullets != null) {
                    ((BulletSpawner) bulletSpawnerMap.get(iterator.current())).spawnedBullets.clear();
                }
                ((BulletSpawner) bulletSpawnerMap.get(iterator.current())).spawnedBullets = null;
            }
            bulletSpawnerMap.clear();
        }
        bulletSpawnerMap = null;

        // Atlases are disposed after the spawners and before any entity is deallocated.
        Bitmap.disposeAtlases();

        // Null values are skipped; every other entity gets _deallocateClass before the map is
        // emptied and dropped.
        if (entityMap != null) {
            Iterator iterator = entityMap.keyIterator();
            while (iterator.moveNext()) {
                if (entityMap.get(iterator.current()) != null) {
                    ((Entity) entityMap.get(iterator.current()))._deallocateClass();
                }
            }
            entityMap.clear();
        }

        entityMap = null;

        if (waveMap != null) {
            Iterator iterator = waveMap.keyIterator();
            while (iterator.moveNext()) {
                if (waveMap.get(iterator.current()) != null) {
                    ((Wave) waveMap.get(iterator.current()))._deallocateClass();
                }
            }

            waveMap.clear();
        }
        waveMap = null;

        if (gameObjectMap != null) {
            Iterator iterator = gameObjectMap.keyIterator();
            while (iterator.moveNext()) {
                if (gameObjectMap.get(iterator.current()) != null) {
                    ((GameObject) gameObjectMap.get(iterator.current()))._deallocateClass();
                }
            }

            gameObjectMap.clear();
        }

        gameObjectMap = null;

        if (staticGameObjectMap != null) {
            Iterator iterator = staticGameObjectMap.keyIterator();
            while (iterator.moveNext()) {
                if (staticGameObjectMap.get(iterator.current()) != null) {
                    ((GameObject) staticGameObjectMap.get(iterator.current()))._deallocateClass();
                }
            }
            staticGameObjectMap.clear();
        }

        staticGameObjectMap = null;

        // Each rect is disposed only when present and then set to null, so a second call finds
        // nothing left to release.
        if (cameraRect != null) {
            cameraRect.dispose();
        }
        cameraRect = null;

        if (cameraRectWide != null) {
            cameraRectWide.dispose();
        }
        cameraRectWide = null;

        if (cullRect != null) {
            cullRect.dispose();
        }
        cullRect = null;
        if (scrollRect != null) {
            scrollRect.dispose();
        }
        scrollRect = null;

        if (paintRect != null) {
            paintRect.dispose();
        }
        paintRect = null;

        activeCellIds = null;
        nearCellIds = null;
        farCellIds = null;

        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Drops the shared references without disposing anything. bulletSpawnerMap and the static
     * counters keep their values, and zeroPoint gets a new point.
     */
    public static void clearStatics() {
        entityMap = null;
        waveMap = null;
        gameObjectMap = null;
        staticGameObjectMap = null;
        cameraRect = null;
        cameraRectWide = null;
        cullRect = null;
        scrollRect = null;
        paintRect = null;
        lastError = null;
        activeCellIds = null;
        nearCellIds = null;
        farCellIds = null;
        zeroPoint = new Point(-2713.0f, -737.0f, 0.0f);
        instance = null;
    }

    /**
     * Builds one decoration animation from a map definition. TimelineFX definitions are delegated,
     * the createCustomAnimation hook is tried next, and otherwise a moving or static
     * DecorationAnimation is built, added to the entity lists and registered by name.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue dictionary, boolean register) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, dictionary);

        String skeletonPath = entityMapInfo.spineAnimationPath;
        if (skeletonPath != null)
            skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1).replace("_skeleton", "");

        // Any non-null isTimelineFX attribute hands the whole definition to
        // createDecorationTimelineFX, which does its own registration.
        if (entityMapInfo.attributes.get("isTimelineFX") != null) {
            return createDecorationTimelineFX(entityMapInfo);
        }

        String name = (String) dictionary.get("name");

        Debug.print("createDecorationAnimation: " + name);

        // The resources are null when the definition has no spine path, and the constructors below
        // receive that null.
        SkeletonResources resources = getSkeletonResources(entityMapInfo);
        // The hook returns null in this class, so the branch below runs. An object returned by an
        // override is neither listed nor put into entityMap here.
        DecorationAnimation decoAnim = createCustomAnimation(resources, entityMapInfo);
        if (decoAnim == null) {
            // subType is compared in lower case with "---" as the default, so "Moving" and
            // "moving" both select the moving variant.
            if (((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
                decoAnim = new DecorationAnimationMoving(resources, entityMapInfo);
                // Moving animations are added to both entities (updated each frame) and
                // staticEntities (placed in the grid), and they are not added to
                // decorationAnimations.
                this.entities.add(decoAnim);
                this.staticEntities.add(decoAnim);

            } else {
                decoAnim = new DecorationAnimation(resources, entityMapInfo);
                // For level code 101 the animation lives only in the grid through staticEntities;
                // for other levels it is updated through entities.
                if (this.levelCode == 101) {
                    this.staticEntities.add(decoAnim);
                } else {
                    this.entities.add(decoAnim);
                }
                this.decorationAnimations.add(decoAnim);
            }
            // The name key replaces any earlier entity of the same name.
            entityMap.put(name, decoAnim);
        }

        return decoAnim;
    }

    /**
     * Draws the 3D part of every active entity, using the positions and list from the latest
     * update.
     */
    public void paint3DEntities(ModelBatch batch) {
        for (int i = 0; i < activeEntities.size(); i++) {
            Entity e = (Entity) activeEntities.get(i);
            e.paint3D(batch, cameraPosition);
        }
    }

    /**
     * Builds a DecorationImage, a special subtype or a GUIDecoImages from a map definition. It
     * returns null when the image is skipped by low-end mode, hiding, layer or storage conditions.
     */
    public DecorationImage createDecorationImage(DictionaryKeyValue dictionary) {
        // For level code 101 bitmap packing is forced to DEFAULT while the image loads;
        // resetPacking before the successful return restores it.
        if (this.levelCode == 101)
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        String name = (String) dictionary.get("name");

        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, dictionary);


        // On low-end devices, images whose name contains "cloud" on a map path containing
        // LevelSelectScreen are not created at all.
        if (LowEndDeviceConfigManager.lowEndMode && entityMapInfo.mapPath.contains("LevelSelectScreen") && name.contains("cloud"))
            return null;


        // Hidden images are skipped, as are images with z of 18 or more while skipHighLayerImages
        // is set.
        if (!entityMapInfo.isHidden && !(this.skipHighLayerImages && entityMapInfo.position[2] >= 18f)) {
            // showWhen names a storage key that must exist for the image to be created, and
            // hideWhen names a key whose presence prevents it. Both are checked against Storage at
            // load time only.
            if (entityMapInfo.attributes.containsKey("showWhen") && Storage.get((String) entityMapInfo.attributes.get("showWhen"), null) == null) {
                Debug.print(name + " not initializing because storage doesn't have the key " + ((String) entityMapInfo.attributes.get("showWhen")));
                return null;
            }
            if (entityMapInfo.attributes.containsKey("hideWhen") && Storage.get((String) entityMapInfo.attributes.get("hideWhen"), null) != null) {
                Debug.print(name + " not initializing because storage have the key " + ((String) entityMapInfo.attributes.get("hideWhen")));
                return null;
            }

            // Special images matched by name or data take precedence over the plain and GUI
            // variants.
            DecorationImage decoImg = createSpecialDecorationImage(entityMapInfo);
            if (decoImg == null) {
                // The isGUIEntity attribute is set by loadEntityMaps for files flagged with '|',
                // and it selects GUIDecoImages.
                if (!entityMapInfo.attributes.containsKey("isGUIEntity"))
                    decoImg = new DecorationImage(entityMapInfo);
                else
                    decoImg = new GUIDecoImages(entityMapInfo);
            }
            entityMap.put(name, decoImg);

            // Images go to staticEntities (grid only) for level code 101 and for LevelSelectScreen
            // images whose name lacks "panel"; all other images are updated through entities.
            if (this.levelCode == 101 || (entityMapInfo.mapPath.contains("LevelSelectScreen") && !name.contains("panel"))) {
                this.staticEntities.add(decoImg);
            } else {
                this.entities.add(decoImg);
            }
            Bitmap.resetPacking();
            return decoImg;
        }
        return null;
    }

    /**
     * Debug drawing of every collision polygon, visible or not, offset by the current camera
     * position.
     */
    public void paintCollisionPolys(PolygonSpriteBatch g) {
        int roughActiveIndex = this.collisionPolys.size();
        for (int i = 0; i < roughActiveIndex; i++) {
            CollisionPoly p = ((CollisionPoly) collisionPolys.get(i));
            p.paint(g, cameraPosition);
        }
    }

    /**
     * Builds a mesh-based DecorationPolygon. Static ones go into entityMap and staticEntities;
     * moving ones go into the updated entities list.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue level) {
        if (this.levelCode == 101)
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);

        String name = (String) level.get("name");
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        // Unlike the image and animation builders, polygons load mesh info, which carries the
        // vertex data.
        entityMapInfo.loadMeshInfo(this, level);
        DecorationPolygon p = new DecorationPolygon(entityMapInfo);

        if (entityMapInfo.attributes != null) {
            String subType = (String) entityMapInfo.attributes.get("subType");
            // A subType of "moving" in any letter case puts the polygon in entities and returns it
            // without registering it in entityMap or staticEntities.
            if (subType != null && subType.equalsIgnoreCase("moving")) {
                this.entities.add(p);
                return p;
            }
        }

        entityMap.put(name, p);
        this.staticEntities.add(p);
        Bitmap.resetPacking();
        return p;
    }

    /**
     * Replays recorded collision-poly state for the given player, visiting every polygon with the
     * caller's camera position.
     */
    public void paintCollisionPolysForPlayer(PolygonSpriteBatch g, RIRecordPlayer player, Point cameraPos) {
        int roughActiveIndex = this.collisionPolys.size();
        for (int i = 0; i < roughActiveIndex; i++) {
            CollisionPoly p = ((CollisionPoly) collisionPolys.get(i));
            p.drawRecorded(g, player, cameraPos);
        }
    }

    /**
     * Builds a DecorationText, updated through entities except for level code 101, where it sits
     * in staticEntities, and registers it by name.
     */
    public final DecorationText createDecorationText(DictionaryKeyValue level) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, level);

        String entityName = entityMapInfo.name;
        DecorationText s = new DecorationText(entityMapInfo);

        if (this.levelCode != 101) {
            this.entities.add(s);
        } else {
            this.staticEntities.add(s);
        }
        entityMap.put(entityName, s);
        return s;
    }

    /**
     * Paints the GUI entities gathered by removeGUIEntities, unless an overlay screen is on the
     * stack. Both the painting path and the overlay path empty guiEntities, so the list has to be
     * refilled by the next update before it paints again.
     */
    public void paintEntities(PolygonSpriteBatch g, Point cameraPos) {

        if (guiEntities == null) {
            return;
        }

        // A null screen stack returns without clearing, so the GUI list is kept for the next call.
        ArrayList overlays = ViewGameplay.screenStack;

        if (overlays == null) {
            return;
        }

        int active = overlays.size();
        // GUI entities are not painted while an overlay is shown
        if (active > 0) {
            // While an overlay is shown, each GUI entity's ignoreGUIListFlagAfterAdding is reset
            // and nothing is painted.
            for (int j = 0; j < guiEntities.size(); j++) {
                ((Entity) guiEntities.get(j)).ignoreGUIListFlagAfterAdding = false;
            }
            clearVisibleEntities();
            return;
        }

        for (int i = 0; i < guiEntities.size(); i++) {
            Entity e = ((Entity) guiEntities.get(i));
            e.paint(g, cameraPos);
        }
        clearVisibleEntities();
    }

    /**
     * Builds a TimelineFX decoration, either the moving variant (in both entities and
     * staticEntities) or the plain one (placed by level code like other decorations), and
     * registers it by name.
     */
    public Entity createDecorationTimelineFX(EntityMapInfo entityMapInfo) {
        String name = entityMapInfo.name;

        Debug.print("createDecorationTimelineFX: " + name);

        DecorationTimelineFX timelineFX = null;

        if (((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase().equals("moving")) {
            timelineFX = new DecorationTimelineFXMoving(entityMapInfo);
            this.entities.add(timelineFX);
            this.staticEntities.add(timelineFX);

        } else {
            timelineFX = new DecorationTimelineFX(entityMapInfo);

            if (this.levelCode == 101) {
                this.staticEntities.add(timelineFX);
            } else {
                this.entities.add(timelineFX);
            }
        }

        entityMap.put(name, timelineFX);
        return timelineFX;
    }

    /**
     * Debug overlay for a list of entities: outlines, class name, entity name and property lines.
     * Entities flagged for removal are skipped.
     */
    public final void paintEntityDebug(PolygonSpriteBatch g2, ArrayList arrayList) {

        if (!Debug.debugEnabled) return;

        for (int i = 0; i < arrayList.size(); i++) {
            Entity e = (Entity) arrayList.get(i);
            if (e.shouldRemove()) {
                continue;
            }

            if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
                e.entityPaintDebug(g2, cameraPosition);
            }

            if (Debug.debugEnabled && Debug.showEntityProperties) {
                // Text starts 100 units above the entity in screen terms, and each further line
                // moves 25 units up; for example an entity at y 500 with camera y 200 starts at
                // 200, then 175, then 150.
                float x = e.position.x - this.cameraPosition.x;
                float y = e.position.y - this.cameraPosition.y - 100.0f;
                Bitmap.drawStringScaled(g2, e.getClass().getSimpleName(), x, y, 0.9f);
                y -= 25;
                if (e.name != null) {
                    Bitmap.drawStringScaled(g2, e.name, x, y, 0.9f);
                    y -= 25;
                }
                Iterator inOrder = e.entityProperiesDebug.iterator();
                while (inOrder.moveNext()) {
                    String prop = (String) inOrder.current();
                    Bitmap.drawStringWithOffset(g2, prop, x, y, Point.ZERO, 0.8f);
                    y -= 25;
                }
            }
            // Names are drawn at world positions and offset by the camera inside drawStringOffset.
            if (Debug.showEntityNames && e.name != null && e.position != null) {
                Bitmap.drawStringOffset(g2, e.name, e.position.x, e.position.y, cameraPosition);
            }
        }
    }

    /**
     * Builds an EnemyJA4 from a definition, trying the createEnemyJA4 hook first. The result is
     * not added to any list or map here, so the caller has to register it.
     */
    public Entity createEnemyJA4Entity(DictionaryKeyValue dictionary) {
        String name = (String) dictionary.get("name");

        Debug.print("createEnemyCustomAnimation: " + name);

        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, dictionary);

        // Null when the definition has no spine path; that null is passed on to the enemy.
        SkeletonResources resources = getSkeletonResources(entityMapInfo);
        EnemyJA4 enemyCustomAnim = createEnemyJA4(resources, entityMapInfo);
        ((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase();
        if (enemyCustomAnim == null) {
            enemyCustomAnim = new EnemyJA4(resources, entityMapInfo);
        }
        return enemyCustomAnim;
    }

    public void resetOnPaint(PolygonSpriteBatch g) {
        resetStaticCounters();
    }

    /**
     * Builds an EnemyCustomAnim, choosing the 3D subclass when the loaded resources are 3D. The
     * result is returned unregistered.
     */
    public Entity createEnemyCustomAnimEntity(DictionaryKeyValue dictionary) {
        String name = (String) dictionary.get("name");

        Debug.print("createEnemyCustomAnimation: " + name);

        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, dictionary);

        SkeletonResources resources = getSkeletonResources(entityMapInfo);

        EnemyCustomAnim enemyCustomAnim = createEnemyCustomAnim(resources, entityMapInfo);
        ((String) entityMapInfo.attributes.getOrDefault("subType", "---")).toLowerCase();
        if (enemyCustomAnim == null) {
            // Reached only when the factory gave no enemy; is3D is set when
            // loadSkeletonResourcesFromPath found a skeleton.g3db model.
            if (resources.is3D) {
                enemyCustomAnim = new EnemyCustomAnim3D(resources, entityMapInfo);
            } else {
                enemyCustomAnim = new EnemyCustomAnim(resources, entityMapInfo);
            }
        }
        return enemyCustomAnim;
    }

    /**
     * Registers the supplied atlases in bitmaps, records the extension and assets folder, creates
     * all entities, builds the grid and then creates the message queue, logging load time after
     * each stage.
     */
    public final void loadEntities(ArrayList definitions, Bitmap[] atlasBitmaps, String atlasPrefix, String assetsFolder, PolygonMapEntityCreator entityCreator) {
        if (atlasBitmaps != null) {
            for (int i = 0; i < atlasBitmaps.length; i++) {
                Bitmap atlas = atlasBitmaps[i];
                // The key is the file name without folder and .png; for example
                // "maps/l1/atlas2.png" becomes "atlas2".
                String name = atlas.path;
                name = name.substring(name.lastIndexOf("/") + 1).replace(".png", "");
                bitmaps.put(name, atlas);
            }
        }

        // Dots are removed, so ".png" becomes "png"; loadBitmap appends it after its own dot.
        this.bitmapExtension = atlasPrefix.replace(".", "");
        this.assetsFolder = assetsFolder;
        createEntities(entityCreator, definitions);
        LoadingTimeTracker.genTracker.logSegment("loadEntities");

        // buildGrid needs every entity, poly and path created first, because it links parents and
        // owners before inserting anything into cells.
        buildGrid();
        LoadingTimeTracker.genTracker.logSegment("setUpEntitiesMetaInfo");
        messageQueue = new MessageQueue();
    }

    /**
     * Dispatches one definition by its type, trimmed and upper-cased, to a builder in this class
     * or to the creator callback. Built entities get create() and then onEntityCreatedEvent.
     */
    public final void createEntity(PolygonMapEntityCreator entityCreator, DictionaryKeyValue level) {
        String entityType = ((String) level.get("type"));
        entityType = entityType.trim();
        entityType = entityType.toUpperCase();

        // A subType of exactly "decoAnim" in the attributes turns any type into
        // DECORATIONANIMATION, whatever the file says.
        if (level.containsKey("attributes") && ((String) Utility.parseKeyValues(Utility.splitString((String) level.get("attributes"), ";"), "=").getOrDefault("subType", "--")).equals("decoAnim")) {
            entityType = "DECORATIONANIMATION";
        }
        Debug.print("createEntity:: type:" + entityType + ", name:" + ((String) level.get("name")));
        // Definitions carrying a lowEndDevice key are dropped on every device before any type
        // check.
        if (level.containsKey("lowEndDevice"))
            return;
        else if (this.lowEndMode && !entityType.equals("DECORATIONPOLYGON") && !entityType.equals("COLLIDER") && !entityType.equals("MAPINFO")) {
            Debug.print("createEntity::Return type:" + entityType + ", name:" + ((String) level.get("name")));
            return;
        }
        Entity entity = null;
        switch (entityType) {
            // Colliders are built here and the creator is only notified; without a creator the
            // poly is still stored in collisionPolys.
            case "COLLIDER":
                CollisionPoly collisionPoly = createCollider(level);
                if (entityCreator != null)
                    entityCreator.onColliderCreatedEvent(collisionPoly, level);
                break;
            case "CAMRECT":
                if (entityCreator != null)
                    entityCreator.createCustomObject(this, level, entityType);
                break;
            case "CAMNODE":
                if (entityCreator != null)
                    entityCreator.createCustomObject(this, level, entityType);
                break;
            // Paths are kept by name; a later path with the same name replaces the earlier one.
            case "PATH":
                PathWay path = new PathWay(level);
                this.pathWays.put(path.name, path);
                break;
            // All five of these types are handed to createGameObject; with no creator they are
            // silently skipped.
            case "GAMEOBJECT":
            case "WAVE":
            case "WAVE_MANAGER":
            case "SPAWNPOINT":
            case "SPAWNPOINTPLAYER":
                if (entityCreator != null)
                    entityCreator.createGameObject(this, level);
                break;

            // Static lights go to staticEntities and entityMap and are created immediately; area
            // lights are added to Lights.mapLightEntities, which buildGrid reads.
            case "STATICLIGHT":
                entity = createStaticLight(level);
                entity.create();
                if (entityCreator != null)
                    entityCreator.onEntityCreatedEvent(this, entity);
                break;
            case "AREALIGHT":
                entity = createAreaLight(level);
                entity.create();
                if (entityCreator != null)
                    entityCreator.onEntityCreatedEvent(this, entity);
                break;

            case "CINEMATICNODE":
                if (entityCreator != null)
                    entityCreator.createCustomObject(this, level, entityType);
                break;
            // Takes the same route as DECORATIONANIMATION; a null result (which the default hook
            // cannot produce) skips create().
            case "DECOANIMMODIFIED":
                entity = createDecorationAnimation(level, true);
                if (entity != null) {
                    entity.create();
                    if (entityCreator != null)
                        entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;
            // A null image means it was skipped by a load condition, so nothing is created or
            // announced.
            case "DECORATIONIMAGE":
                entity = createDecorationImage(level);
                if (entity == null)
                    return;

                entity.create();
                if (entityCreator != null)
                    entityCreator.onEntityCreatedEvent(this, entity);

                break;
            case "DECORATIONANIMATION":
                entity = createDecorationAnimation(level, true);
                if (entity != null) {
                    entity.create();
                    if (entityCreator != null)
                        entityCreator.onEntityCreatedEvent(this, entity);
                }
                break;

            case "DECORATIONTEXT":
                entity = createDecorationText(level);
                entity.create();
                if (entityCreator != null)
                    entityCreator.onEntityCreatedEvent(this, entity);
                break;
            case "DECORATIONPOLYGON":
                Utility.parseKeyValues(Utility.splitString((String) level.get("attributes"), ";"), "=");
                entity = createDecorationPolygon(level);
                if (entity == null)
                    return;
                entity.create();
                if (entityCreator != null)
                    entityCreator.onEntityCreatedEvent(this, entity);
                break;
            // createEntities handles MAPINFO first, before this switch sees any other type, so
            // bounds and attributes exist for later definitions.
            case "MAPINFO":
                loadMapInfo(level);
                break;
            default:
                // Any type containing "GUI", such as "GUIBUTTON", goes to createGUIEntity; other
                // unknown types go to createCustomObject.
                if (entityType.contains("GUI")) {
                    if (entityCreator != null) {
                        entityCreator.createGUIEntity(this, level, entityType);
                    }
                    break;
                }
                if (entityCreator != null)
                    entityCreator.createCustomObject(this, level, entityType);
                break;
        }
    }

    // Quick sort of the list by drawOrder
    public void sortByDrawOrder(int left, int right, ArrayList arr) {
        int l = left;
        int r = right;
        // The pivot is held by reference, so its drawOrder stays the comparison value even when
        // swaps move it.
        Entity pivot = (Entity) arr.get(left + (right - left) / 2);
        while (l <= r) {
            sortIterations++;
            while (((Entity) arr.get(l)).drawOrder < pivot.drawOrder)
            {
                l++;
                sortIterations++;
            }

            while (((Entity) arr.get(r)).drawOrder > pivot.drawOrder)
            {
                r--;
                sortIterations++;
            }
            // After a swap both cursors step inward; the loop ends once they cross, leaving [left,
            // r] and [l, right] to sort.
            if (l <= r) {
                swapEntities(l, r, arr);
                l++;
                r--;
            }
        }
        if (left < r) {
            sortByDrawOrder(left, r, arr);
        }

        if (l < right) {
            sortByDrawOrder(l, right, arr);
        }
    }

    /**
     * Builds a platform object whose type comes from the definition; type 6 selects the
     * Spine-backed subclass. The result is not registered here.
     */
    public Entity createPlatformGameObject(DictionaryKeyValue dictionary) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, dictionary);
        SkeletonResources resources = getSkeletonResources(entityMapInfo);
        int type = PlatformGameObject.parseType(entityMapInfo);
        if (type == 6) {
            return new PlatformGameObjectSpine(resources, entityMapInfo, type);
        } else {
            return new PlatformGameObject(resources, entityMapInfo, type);
        }
    }

    /**
     * Returns a cached font by name, or loads it from the assets folder next to the parent file
     * and caches it.
     */
    public GameFont getOrLoadFont(String fontName, String parentFilePath) {

        GameFont font = null;

        try {
            font = (GameFont) this.fonts.get(fontName);
            if (font == null) {

                // For example parent "maps/l1/level.map", assets folder "assets" and font
                // "big.fnt" give "maps/l1/assets/big.fnt".
                String localPath = parentFilePath.substring(0, parentFilePath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fontName;
                font = new GameFont(localPath);

                this.fonts.put(fontName, font);

            }

        } catch (Exception e) {
            // On failure the method returns null, records the message in lastError and caches
            // nothing, so a later call tries again.
            Debug.print("================= exception message: " + e.getMessage());
            lastError = e.getMessage();
        }


        return font;
    }

    /**
     * Passes an empty type, which getScale turns into a scale of 1.0 for newly loaded resources.
     */
    public SkeletonResources getSkeletonResources(EntityMapInfo entityMapInfo) {
        return loadSkeletonResources(entityMapInfo, "");
    }

    /**
     * Sets mapBounds to the bounding box of the MAPINFO vertices shifted by its position, moves
     * the camera to its top-left corner and replaces mapAttributes.
     */
    public final void loadMapInfo(DictionaryKeyValue level) {

        String name = (String) level.get("name");
        float[] position = Utility.parseFloatArray((String) level.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitString((String) level.get("vertices"), "),("));
        DictionaryKeyValue attrs = Utility.parseKeyValues(Utility.splitString((String) level.get("attributes"), ";"), "=");

        // The vertex list must hold at least one vertex, since the first one seeds the minima and
        // maxima.
        float minPolyX = vertices[0][0];
        float maxPolyX = minPolyX;
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][0] < minPolyX) {
                minPolyX = vertices[i][0];
            }
            if (vertices[i][0] > maxPolyX) {
                maxPolyX = vertices[i][0];
            }
        }

        float minPolyY = vertices[0][1];
        float maxPolyY = minPolyY;
        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][1] < minPolyY) {
                minPolyY = vertices[i][1];
            }
            if (vertices[i][1] > maxPolyY) {
                maxPolyY = vertices[i][1];
            }
        }

        float left = minPolyX;
        float top = minPolyY;
        float right = maxPolyX;
        float bottom = maxPolyY;

        float width = right - left;
        float height = bottom - top;

        // For example position (100, 50) and vertices (0,0), (200,0), (200,80) give a rect at
        // (100, 50) that is 200 wide and 80 high.
        this.mapBounds = new Rect(position[0] + left, position[1] + top, width, height);

        this.cameraPosition.x = this.mapBounds.getLeft();
        this.cameraPosition.y = this.mapBounds.getTop();
        this.mapAttributes = attrs;
    }

    /**
     * Returns skeleton resources cached by spine path, loading them on first use. It returns null
     * for null info, a missing path or a load failure.
     */
    public SkeletonResources loadSkeletonResources(EntityMapInfo entityMapInfo, String type) {

        if (entityMapInfo == null) {
            return null;
        }

        try {
            if (entityMapInfo.spineAnimationPath == null) {
                return null;
            }
            // The cache key is the path alone, so the type given on the first load decides the
            // scale for later users of that path.
            SkeletonResources resources = (SkeletonResources) this.skeletonResources.get(entityMapInfo.spineAnimationPath);
            if (resources == null) {
                resources = loadSkeletonResourcesFromPath(entityMapInfo.spineAnimationPath, entityMapInfo.mapPath, type);
                this.skeletonResources.put(entityMapInfo.spineAnimationPath, resources);
                resources.setBasePath(entityMapInfo.spineAnimationPath);
            }
            return resources;

        } catch (Exception e) {
            // A failed load is not cached, so the next entity with that path tries again.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a mesh-based static light, places it in staticEntities for grid insertion and
     * registers it by name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue level) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadMeshInfo(this, level);
        StaticLight light = new StaticLight(entityMapInfo);
        this.staticEntities.add(light);
        entityMap.put(entityMapInfo.name, light);
        return light;
    }

    /**
     * Returns a cached bitmap by file name, or builds one from the assets folder next to
     * parentPath and caches it under the name without extension. It returns null when an exception
     * is caught.
     */
    public Bitmap loadBitmap(String fileName, String parentPath) {
        String localPath;
        if (parentPath != null) {
            // Bitmap.locationMap can redirect the computed path "<parent
            // dir>/<assetsFolder>/<fileName>.png" to another location.
            if (Bitmap.locationMap.containsKey(parentPath.substring(0, parentPath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fileName + ".png")) {
                localPath = (String) Bitmap.locationMap.get(parentPath.substring(0, parentPath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fileName + ".png");
            } else {
                localPath = parentPath.substring(0, parentPath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fileName + ".png";
            }
        } else {
            // With a null parentPath only a cached bitmap can be returned; building a new one
            // would throw and end in the catch below.
            localPath = "";
        }


        Bitmap bitmap = null;

        try {
            bitmap = (Bitmap) this.bitmaps.get(fileName);
            if (bitmap == null) {
                boolean isFileMissing = false;

                // When neither an atlas region nor an asset exists at the path, the name gets the
                // recorded extension, for example "tree" becomes "tree.png", and the bitmap is
                // built from that file name.
                if (Bitmap.hasRegion(localPath) || LoadResources.isAssetExists(localPath)) {
                } else {
                    isFileMissing = true;
                    fileName = fileName + "." + this.bitmapExtension;
                }


                if (isFileMissing) {
                    bitmap = new Bitmap(parentPath.substring(0, parentPath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fileName, 1, 1);
                } else {
                    bitmap = new Bitmap(parentPath.substring(0, parentPath.lastIndexOf('/')) + "/" + assetsFolder + "/" + fileName, 2, 2);
                }

                // Removing ".<extension>" stores the entry under the bare name, so a later call
                // with "tree" hits the cache.
                this.bitmaps.put(fileName.replace("." + bitmapExtension, ""), bitmap);
            }


        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.printStackTrace();
            lastError = e.getMessage();
        }

        return bitmap;
    }

    public ArrayList getCustomBullets() {
        return CustomBulletManager.getInstance().getEntityList();
    }

    /**
     * Sends external event 619 to every live custom bullet, with the shared InvalidEntity as
     * sender; resetEntities calls it last.
     */
    public void sendBulletExternalEvent() {
        ArrayList bullets = CustomBulletManager.getInstance().getEntityList();
        for (int i = 0; i < bullets.size(); i++) {
            ((CustomBullet) bullets.get(i)).onExternalEvent(619, InvalidEntity.getInstance());
        }
    }

    /**
     * Linear search that returns the first polygon whose name equals the given one, or null; every
     * polygon needs a non-null name.
     */
    public CollisionPoly getCollisionPolyByName(String name) {
        for (int i = 0; i < this.collisionPolys.size(); i++) {
            if (((CollisionPoly) this.collisionPolys.get(i)).name.equals(name)) {
                return (CollisionPoly) this.collisionPolys.get(i);
            }
        }
        return null;
    }

    /**
     * Deletes the entity's UID from the uid map of each cell it is listed in. A bad cell index is
     * logged at level 4 and the loop goes on with the next cell.
     */
    public void removeFromGrid(Entity entity) {
        for (int i = 0; i < entity.cellID.length; i++) {
            try {
                this.grid.getCell(entity.cellID[i]).getUidEntities().remove(entity.UIDInteger);
            } catch (IndexOutOfBoundsException e) {
                Debug.printWithLevel("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.cellID[i], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the collision-polygon map of the cell containing (x, y), or null when the point lies
     * outside the grid.
     */
    public DictionaryKeyValue getCellEntities(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex >= 0 && cellIndex <= this.grid.cells.length - 1) {
            return this.grid.getCell(cellIndex).getPolygons();
        }

        return null;
    }

    /**
     * Takes the entity out of the per-cell maps of its current cellID list so that
     * grid.addGameObject can reinsert it after the update. It works only when cellID is set and
     * the entity either needs a grid update or is being removed.
     */
    public void addToGrid(Entity entity) {

        if (entity.cellID == null || !(entity.shouldUpdateGridCell() || entity.shouldRemove())) {
            return;
        }
        for (int i = 0; i < entity.cellID.length; i++) {
            gridOperationCount++;
            if (entity.isGlobalEntity) {
                globalGridOperationCount++;
            }
            // An entity outside the grid is removed
            if (entity.cellID[i] < 0 || entity.cellID[i] > this.grid.cells.length - 1) {
                if (entity.ID != 100) {
                    entity.setRemove(true);
                }
                return;
            }
            // Entities with ID 309 also sit in a dedicated per-cell map keyed by UID.
            if (entity.ID == 309) {
                this.grid.getCell(entity.cellID[i]).getId309Entities().remove(entity.UIDInteger);
            }
            if (entity.isEnemy) {
                this.grid.getCell(entity.cellID[i]).getEnemies().remove(entity);

            }
            // The uid and game-object maps are cleaned only for entities that have a gameObject.
            if ((entity.gameObject != null)) {
                this.grid.getCell(entity.cellID[i]).getUidEntities().remove(entity.UIDInteger);
                this.grid.getCell(entity.cellID[i]).getGameObjects().remove(entity.UIDInteger);
            }
        }
    }

    /**
     * Factory hook for custom decoration animations; returning null here makes
     * createDecorationAnimation build the default kinds.
     */
    public DecorationAnimation createCustomAnimation(SkeletonResources resources, EntityMapInfo entityMapInfo) {
        return null;
    }

    /**
     * Resets every registered entity by name, then every resettable switch, and finally sends
     * event 619 to all bullets.
     */
    public void resetEntities() {

        Iterator iterator = this.resettableEntityNames.iterator();
        while (iterator.moveNext()) {

            Entity e = (Entity) entityMap.get(iterator.current());
            // A name with no entity is reported through GameError and skipped, so one stale name
            // does not stop the other resets.
            if (e == null) {
                GameError.report("Entity " + (String) iterator.current() + " is Null");
                continue;
            }
            e.reset();
        }

        for (Iterator it1 = this.resettableSwitches.iterator(); it1.moveNext(); ) {
            final Switch_v2 sw = (Switch_v2) it1.current();
            sw.reset();
        }

        sendBulletExternalEvent();
    }

    /**
     * Chooses a special image type from the entity name or the data attribute. The checks run in
     * order and the first match wins; null means a plain image.
     */
    public final DecorationImage createSpecialDecorationImage(EntityMapInfo entityMapInfo) {

        if (entityMapInfo.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(entityMapInfo);
        }
        if (entityMapInfo.name.contains("GoldRewardsForSurvival")) {
            return new GoldRewardsForSurvival(entityMapInfo);
        }
        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).contains("adDownload"))
            return new DecorationImageADDOWNLOAD(entityMapInfo);

        return null;
    }

    /**
     * Sets every path node's weight back to zero before a new path search.
     */
    public void resetPathNodes() {
        for (int i = 0; i < this.pathNodes.size(); i++) {
            PathFindingNode n = (PathFindingNode) this.pathNodes.get(i);
            n.weight = 0.0f;
        }
    }

    /**
     * Collects CustomVFX objects from the enemy lists of the active cells whose left or right edge
     * lies in the camera's horizontal range, widened by twice cameraOffsetX on each side.
     */
    public ArrayList getVisibleVfx() {
        ArrayList out = new ArrayList<>();
        for (int i = 0; i < activeCellIds.length; i++) {
            Iterator iterator = this.grid.getCell(activeCellIds[i]).getEnemies().iterator();
            while (iterator.moveNext()) {
                Entity e = (GameObject) iterator.current();

                if (!(e instanceof CustomVFX)) {
                    continue;
                }
                // An object listed in several cells is added once; the contains check costs a scan
                // of the result list.
                if (out.contains(e)) {
                    continue;
                }

                // With camera left 0, right 1280 and cameraOffsetX 40 the window is [-80, 1360];
                // an object spanning -100 to 50 passes through its right edge, while one spanning
                // -200 to 1500 passes neither test.
                if ((e.left >= CameraController.getLeft() - (GameManager.cameraOffsetX * 2) && e.left <= CameraController.getRight() + (GameManager.cameraOffsetX * 2)) ||
                        (e.right >= CameraController.getLeft() - (GameManager.cameraOffsetX * 2) && e.right <= CameraController.getRight() + (GameManager.cameraOffsetX * 2))) {
                    out.add(e);
                }

            }
        }
        return out;
    }

    public Rect getBounds() {
        return this.mapBounds;
    }

    /**
     * Fires every action registered under the track name; an unknown name does nothing.
     */
    public void playMusicAction(String trackName) {
        ArrayList list = (ArrayList) this.musicActionsByName.get(trackName);
        for (int i = 0; list != null && i < list.size(); i++) {
            ((MusicAction) list.get(i)).fire();
        }
    }

    /**
     * Same scan and horizontal window as getVisibleVfx, but for EnemyCustomAnim objects with
     * positive HP.
     */
    public ArrayList getVisibleEnemies() {
        ArrayList out = new ArrayList<>();
        for (int i = 0; i < activeCellIds.length; i++) {
            Iterator iterator = this.grid.getCell(activeCellIds[i]).getEnemies().iterator();
            while (iterator.moveNext()) {
                Entity e = (GameObject) iterator.current();

                if (!(e instanceof EnemyCustomAnim)) {
                    continue;
                }
                if (out.contains(e)) {
                    continue;
                }
                if ((e.left >= CameraController.getLeft() - (GameManager.cameraOffsetX * 2) && e.left <= CameraController.getRight() + (GameManager.cameraOffsetX * 2)) ||
                        (e.right >= CameraController.getLeft() - (GameManager.cameraOffsetX * 2) && e.right <= CameraController.getRight() + (GameManager.cameraOffsetX * 2))) {
                    if (e.currentHP > 0) {
                        out.add(e);
                    }
                }

            }
        }
        return out;
    }

    /**
     * Fires the actions registered under the id and, for each one fired, shows the id as red
     * floating text at the camera centre drifting by (0, -2).
     */
    public void playMusicActionWithText(int trackId) {
        ArrayList list = (ArrayList) this.musicActionsById.get(trackId);
        for (int i = 0; list != null && i < list.size(); i++) {
            ((MusicAction) list.get(i)).fire();
            Point position = new Point(CameraController.getCenterX(), CameraController.getCenterY());
            getInstance().addFloatingText("" + trackId, 5500, position, new Point(0.0f, -2.0f), 255, 0, 0);
        }
    }

    /**
     * Returns on-screen, living, non-immune and non-dying EnemyCustomAnim objects from the active
     * cells that are not in the excluded list, compared by object. Duplicates across cells are
     * dropped.
     */
    public ArrayList getEnemiesNotIn(ArrayList excluded) {

        ArrayList out = new ArrayList<>();

        for (int i = 0; i < activeCellIds.length; i++) {
            DictionaryKeyValue cellEntities = this.grid.getCell(activeCellIds[i]).getGameObjects();

            Iterator iterator = cellEntities.keyIterator();
            while (iterator.moveNext()) {
                Integer key = (Integer) iterator.current();
                GameObject e = (GameObject) cellEntities.get(key);
                // Entity has to be enemy
                if (!(e instanceof EnemyCustomAnim)) {
                    continue;
                }
                if (out.contains(e))
                    continue;
                // Entity has to be on screen, alive and targetable
                if (!e.isPositionInsideRect(paintRect) || !(e.currentHP > 0) || e.isImmune) {
                    continue;
                }

                if (excluded.contains(e))
                    continue;
                if (((EnemyCustomAnim) e).isDying)
                    continue;
                out.add(cellEntities.get(key));

            }
        }

        return out;
    }


    public void setLowEndMode() {
        this.lowEndMode = true;
    }

    /**
     * Same filter as getEnemiesNotIn, but with the shared paintRect's scale set to range while
     * scanning and the old x and y scales put back afterwards.
     */
    public ArrayList getEnemiesInRange(ArrayList excluded, float range) {

        ArrayList out = new ArrayList<>();

        float oldScaleX = paintRect.getScaleX();
        float oldScaleY = paintRect.getScaleY();

        for (int i = 0; i < activeCellIds.length; i++) {
            // The scale is applied to paintRect itself, so any other reader of paintRect during
            // this call sees the range scale.
            paintRect.setScale(range);

            DictionaryKeyValue cellEntities = this.grid.getCell(activeCellIds[i]).getGameObjects();

            Iterator iterator = cellEntities.keyIterator();
            while (iterator.moveNext()) {
                Integer key = (Integer) iterator.current();
                GameObject e = (GameObject) cellEntities.get(key);
                // Entity has to be enemy
                if (!(e instanceof EnemyCustomAnim)) {
                    continue;
                }
                if (out.contains(e))
                    continue;
                // Entity has to be on screen, alive and targetable
                if (!e.isPositionInsideRect(paintRect) || !(e.currentHP > 0) || e.isImmune) {
                    continue;
                }

                if (excluded.contains(e))
                    continue;
                if (((EnemyCustomAnim) e).isDying)
                    continue;
                out.add(cellEntities.get(key));

            }
        }

        // Restore the scale of the paint rect
        paintRect.setScaleX(oldScaleX);
        paintRect.setScaleY(oldScaleY);

        return out;
    }

    /**
     * Passes the font to the message queue, which has to exist already, that is after
     * loadEntities.
     */
    public void addFont(GameFont font) {

        this.messageQueue.setFont(font);
    }

    /**
     * Factory for enemies picked by the data attribute: "playerSkin" and "victoryClipPose" build
     * an EnemyCustomAnim, the latter except in low-end mode. It returns null otherwise.
     */
    public EnemyCustomAnim createEnemyCustomAnim(SkeletonResources resources, EntityMapInfo entityMapInfo) {

        if (entityMapInfo.attributes.get("data") == null)
            return null;

        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new EnemyCustomAnim(resources, entityMapInfo);
        }


        if (((String) entityMapInfo.attributes.get("data")).equals("victoryClipPose")) {
            if (LowEndDeviceConfigManager.lowEndMode) {
                return null;
            }
            return new EnemyCustomAnim(resources, entityMapInfo);
        }
        return null;
    }

    /**
     * Links parents, paths, poly owners, cinematics and waves, then creates the grid over
     * mapBounds and fills it with static entities, area lights, collision polygons and game
     * objects. It then resets both hash-slot tables and binds the camera nodes.
     */
    public final void buildGrid() {
        ChildParentManager.linkParents(this.entities, entityMap, this.staticEntities, gameObjectMap);
        PathWay.attachToOwners(this.pathWays);
        CollisionPoly.assignOwners(this.collisionPolys);
        CinematicManager.notifyCreatedAllObjects();
        WaveManager.registerWaves(waveMap);
        WaveManager.registerSpawnPoints(staticGameObjectMap);

        Wave.linkEntitiesToWaves(gameObjectMap);
        CollisionPoly.connectEdges(getInstance().auxiliaryPolys, false);
        // The grid covers mapBounds, so a map without MAPINFO uses the very large default set by
        // init.
        this.grid = new Grid(this.mapBounds.getLeft(), this.mapBounds.getTop(), this.mapBounds.getWidth(), this.mapBounds.getHeight());
        for (int i = 0; i < this.staticEntities.size(); i++) {
            Entity e = (Entity) this.staticEntities.get(i);
            // Static entities whose bounds fall outside mapBounds are logged and left out of the
            // grid.
            if (e.areObjectBoundsInsideRect(this.mapBounds)) {
                this.grid.insertEntity(e);
            } else {
                Debug.printColored(" Ignoring  " + e.name, (short) 1, "\u001b[30m", "\u001b[46m"); // Black FG, Cyan BG
            }
        }

        for (int i = 0; i < Lights.mapLightEntities.size(); i++) {
            final AreaLight areaLight = (AreaLight) Lights.mapLightEntities.get(i);
            if (areaLight.areObjectBoundsInsideRect(this.mapBounds)) {
                // Lights with a real parent (ID not -1) have their bounds refreshed and go into
                // cells; the others go into the grid's own list.
                if (areaLight.parent.ID != -1) {
                    areaLight.updateObjectBounds();
                    this.grid.insertEntityIntoCells(areaLight);
                } else {
                    this.grid.addAreaLight(areaLight);
                }
            } else {
                Debug.printColored(" Ignoring  " + areaLight.name, (short) 1, "\u001b[30m", "\u001b[46m"); // Black FG, Cyan BG
            }
        }

        // Cell arrays are built after the static entities and lights are inserted and before
        // polygons and game objects are added.
        for (int i = 0; i < this.grid.cells.length; i++) {
            this.grid.cells[i].buildArrays();
        }

        for (int i = 0; i < this.collisionPolys.size(); i++) {
            this.grid.insertPoly((CollisionPoly) this.collisionPolys.get(i));
        }

        // Each game object gets fresh bounds and a gameObject reference to itself, which addToGrid
        // and update rely on when moving it between cells.
        for (int i = 0; i < this.gameObjects.size(); i++) {
            if (((GameObject) this.gameObjects.get(i)).ID == 9991) {
                Debug.print("This is Wrong");
            }
            ((GameObject) this.gameObjects.get(i)).updateObjectBounds();
            ((GameObject) this.gameObjects.get(i)).gameObject = (GameObject) this.gameObjects.get(i);
            if (((GameObject) this.gameObjects.get(i)).shouldUpdateGridCell()) {
                this.grid.addGameObject((Entity) this.gameObjects.get(i));
            }
        }

        // Both tables get 10000 slots filled with -1 (free); update and addActiveEntity index them
        // by UID % 10000.
        activeEntityIDHashSlot = new int[10000];
        for (int i = 0; i < activeEntityIDHashSlot.length; i++) {
            activeEntityIDHashSlot[i] = -1;
        }

        activeGlobalEntityIDHashEntry = new java.util.HashSet<>();

        activeGlobalEntityIDHashSlot = new int[10000];
        for (int i = 0; i < activeGlobalEntityIDHashSlot.length; i++) {
            activeGlobalEntityIDHashSlot[i] = -1;
        }

        initializeCamNodes();
    }

    /**
     * Same selection by the data attribute as createEnemyCustomAnim, building EnemyJA4 objects
     * instead.
     */
    public EnemyJA4 createEnemyJA4(SkeletonResources resources, EntityMapInfo entityMapInfo) {

        if (entityMapInfo.attributes.get("data") == null)
            return null;

        if (((String) entityMapInfo.attributes.getOrDefault("data", "")).equals("playerSkin")) {
            return new EnemyJA4(resources, entityMapInfo);
        }

        if (((String) entityMapInfo.attributes.get("data")).equals("victoryClipPose")) {
            if (LowEndDeviceConfigManager.lowEndMode) {
                return null;
            }
            return new EnemyJA4(resources, entityMapInfo);
        }
        return null;
    }

    /**
     * Stores the value that paint2 adds to cameraPosition.x during painting.
     */
    public void setOffsetY(int offset) {
        this.paintOffset = offset;
    }

    /**
     * Appends to the caller's list the game objects from the active cells whose position is within
     * the camera bounds (edges included), that have a collision and are not being removed. Objects
     * already in the list are skipped.
     */
    public void collectGameObjects(ArrayList list) {
        for (int i = 0; i < activeCellIds.length; i++) {
            DictionaryKeyValue entities = this.grid.getCell(activeCellIds[i]).getGameObjects();

            Iterator iterator = entities.keyIterator();
            while (iterator.moveNext()) {
                Integer key = (Integer) iterator.current();
                GameObject gameObject = (GameObject) entities.get(key);

                if (list.contains(gameObject)) {
                    continue;
                }
                if (!(gameObject.position.x >= CameraController.getLeft()) || !(gameObject.position.x <= CameraController.getRight())) {
                    continue;
                }
                if (!(gameObject.position.y <= CameraController.getBottom()) || !(gameObject.position.y >= CameraController.getTop())) {
                    continue;
                }

                if (gameObject.collision == null) {
                    continue;
                }
                if (gameObject.shouldRemove()) {
                    continue;
                }

                list.add((GameObject) entities.get(key));
            }
        }
    }

    /**
     * Orders pending switches by activation time, earliest first, which updateSwitches needs
     * because it stops at the first switch that is not yet due.
     */
    public final void sortSwitches() {
        this.switches.sort(new Comparator<Switch_v2>() {
            @Override
            public int compare(Switch_v2 switch1, Switch_v2 switch2) {
                if (switch1.activateTimer.getTotalSeconds() > switch2.activateTimer.getTotalSeconds()) {
                    return 1;
                } else if (switch1.activateTimer.getTotalSeconds() < switch2.activateTimer.getTotalSeconds()) {
                    return -1;
                } else
                    return 0;
            }
        });
    }

    /**
     * Returns each entity in the uid maps of the active cells once, even when it spans several
     * cells.
     */
    public ArrayList getGridEntities() {
        ArrayList out = new ArrayList<>();
        for (int i = 0; i < activeCellIds.length; i++) {
            DictionaryKeyValue entities = this.grid.getCell(activeCellIds[i]).getUidEntities();
            Iterator iterator = entities.keyIterator();
            while (iterator.moveNext()) {

                Entity e = (Entity) entities.get((Integer) iterator.current());
                if (out.contains(e)) {
                    continue;
                }
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Sorts activeEntities by drawOrder and shows the time in microseconds plus the comparison
     * count on the debug screen.
     */
    public final void sortEntitiesByDrawOrder() {
        long time = System.nanoTime();
        sortIterations = 0;
        if (activeEntities.size() > 0) {
            sortByDrawOrder(0, activeEntities.size() - 1, activeEntities);
        }
        DebugScreenDisplay.addDebugText("Sorting Time ", ((System.nanoTime() - time) / 1000L) + " Iterations " + sortIterations);
    }

    /**
     * Releases everything the instance owns: the bitmap, font and skeleton caches, collision
     * polygons, game objects, GUI entities, enemies, static entities, paths, points, the grid and
     * the message queue. The armed flag makes a nested call return at once.
     */
    public void dispose() {
        if (this.armed) {
            return;
        }
        this.armed = true;

        if (this.polyOffsets != null)
            this.polyOffsets.clear();
        this.polyOffsets = null;
        this.musicActionsByName = null;
        this.musicActionsById = null;

        if (this.bitmaps != null) {
            Iterator iterator = this.bitmaps.keyIterator();
            while (iterator.moveNext()) {
                if (this.bitmaps.get(iterator.current()) != null)
                    ((Bitmap) this.bitmaps.get(iterator.current())).dispose();
            }
            this.bitmaps.clear();
        }
        this.bitmaps = null;

        if (this.fonts != null) {
            Iterator iterator = this.fonts.keyIterator();
            while (iterator.moveNext()) {
                if (this.fonts.get(iterator.current()) != null)
                    ((GameFont) this.fonts.get(iterator.current())).dispose();
            }
            this.fonts.clear();
        }
        this.fonts = null;

        this.switches = null;

        if (this.skeletonResources != null) {
            Iterator iterator = this.skeletonResources.keyIterator();
            while (iterator.moveNext()) {
                if (this.skeletonResources.get(iterator.current()) != null)
                    ((SkeletonResources) this.skeletonResources.get(iterator.current())).dispose();
            }
            this.skeletonResources.clear();
        }
        this.skeletonResources = null;

        // The entities and activeEntities lists are dropped without deallocating their members;
        // members also kept in the other lists are deallocated through those lists.
        this.entities = null;
        this.decorationAnimations = null;

        if (this.collisionPolys != null) {
            for (int i = 0; i < this.collisionPolys.size(); i++) {
                if (this.collisionPolys.get(i) != null)
                    ((CollisionPoly) this.collisionPolys.get(i)).dispose();
            }
            this.collisionPolys.clear();
        }

        this.collisionPolys = null;


        if (this.pendingEntities != null)
            this.pendingEntities.clear();
        this.pendingEntities = null;

        if (this.gameObjects != null) {
            for (int i = 0; i < this.gameObjects.size(); i++) {
                if (this.gameObjects.get(i) != null)
                    ((GameObject) this.gameObjects.get(i))._deallocateClass();
            }
            this.gameObjects.clear();
        }

        this.gameObjects = null;

        if (this.guiEntities != null) {
            for (int i = 0; i < this.guiEntities.size(); i++) {
                if (this.guiEntities.get(i) != null)
                    ((Entity) this.guiEntities.get(i))._deallocateClass();
            }
            this.guiEntities.clear();
        }

        this.guiEntities = null;

        if (this.enemies != null) {
            for (int i = 0; i < this.enemies.size(); i++) {
                if (this.enemies.get(i) != null)
                    ((Enemy) this.enemies.get(i))._deallocateClass();
            }
            this.enemies.clear();
        }
        this.enemies = null;

        if (this.staticEntities != null) {
            for (int i = 0; i < this.staticEntities.size(); i++) {
                if (this.staticEntities.get(i) != null)
                    ((Entity) this.staticEntities.get(i))._deallocateClass();
            }
            this.staticEntities.clear();
        }
        this.staticEntities = null;

        this.activeEntities = null;

        if (this.pathWays != null) {
            Iterator iterator = this.pathWays.keyIterator();
            while (iterator.moveNext()) {
                if (this.pathWays.get(iterator.current()) != null)
                    ((PathWay) this.pathWays.get(iterator.current())).dispose();
            }
            this.pathWays.clear();
        }
        this.pathWays = null;

        if (this.cameraPosition != null)
            this.cameraPosition.dispose();
        this.cameraPosition = null;

        if (this.tempPoint != null)
            this.tempPoint.dispose();
        this.tempPoint = null;

        if (this.mapBounds != null)
            this.mapBounds.dispose();
        this.mapBounds = null;

        this.mapAttributes = null;

        if (this.grid != null)
            this.grid.release();
        this.grid = null;

        if (this.messageQueue != null)
            this.messageQueue.releaseMessages();
        this.messageQueue = null;

        // Only the hash-entry set is dropped; the slot arrays are left for buildGrid to replace.
        this.activeEntityIDHashEntry = null;

        if (this.cellCollisionPolys != null) {
            Iterator iterator = this.cellCollisionPolys.keyIterator();
            while (iterator.moveNext()) {
                if (this.cellCollisionPolys.get(iterator.current()) != null)
                    ((CollisionPoly) this.cellCollisionPolys.get(iterator.current())).dispose();
            }
            this.cellCollisionPolys.clear();
        }

        this.cellCollisionPolys = null;

        if (this.removedEntities != null) {
            for (int i = 0; i < this.removedEntities.size(); i++) {
                if (this.removedEntities.get(i) != null)
                    ((Entity) this.removedEntities.get(i))._deallocateClass();
            }
            this.removedEntities.clear();
        }

        this.removedEntities = null;
        this.armed = false;
    }

    /**
     * Swaps inside the platform list's backing java list, which sortByDrawOrder calls for each
     * crossing pair.
     */
    public final void swapEntities(int a, int b, ArrayList arr) {
        Collections.swap(arr.list, a, b);
    }

    /**
     * Returns the closest on-screen, living EnemyCustomAnim from the active cells, other than the
     * given object and those in the excluded list (compared by object), or null when none
     * qualifies.
     */
    public GameObject getNearestEnemy(GameObject gameObject, ArrayList excluded) {

        ArrayList checkedEnemies = new ArrayList<>();
        float closestDistance = Float.MAX_VALUE;
        GameObject nearestEnemy = null;

        for (int i = 0; i < activeCellIds.length; i++) {
            DictionaryKeyValue cellEntities = this.grid.getCell(activeCellIds[i]).getGameObjects();

            Iterator iterator = cellEntities.keyIterator();
            while (iterator.moveNext()) {
                GameObject e = (GameObject) cellEntities.get((Integer) iterator.current());
                // Entity has to be enemy
                if (!(e instanceof EnemyCustomAnim)) {
                    continue;
                }
                if (checkedEnemies.contains(e))
                    continue;
                // Entity has to be on screen and alive
                if (!e.isPositionInsideRect(paintRect) || !(e.currentHP > 0) || e.equals(gameObject)) {
                    continue;
                }

                if (excluded != null) {
                    if (excluded.contains(e)) {
                        continue;
                    }
                }
                // Distances are compared directly, not squared, and ties keep the enemy found
                // first.
                float distance = Utility.pointDistance(gameObject.position, e.position);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    nearestEnemy = e;
                }
            }
        }

        return nearestEnemy;
    }

    /**
     * Sends a GUI event id to every non-null entity in the updated entities list; nothing happens
     * before init or after dispose.
     */
    public void sendGUIExternalEvent(int eventId) {
        ArrayList entities = this.entities;
        if (entities == null)
            return;
        Iterator iterator = new Iterator<>(entities.list.iterator());
        while (iterator.moveNext()) {
            Entity ent = (Entity) iterator.current();
            if (ent == null)
                continue;
            ent.onGUIExternalEvent(eventId);
        }
    }

    /**
     * Returns the nearest targetable, on-screen, non-immune enemy in the near cells whose squared
     * distance from center is under range squared and whose gameObject has positive HP.
     */
    public GameObject getNearestTargetable(Point center, float range, ArrayList excluded) {
        int[] cellIds = nearCellIds;
        float minPower2 = Float.MAX_VALUE;
        GameObject entity = null;
        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] < 0 || cellIds[i] >= this.grid.cells.length)
                continue;

            final DictionaryKeyValue slist = this.grid.getCell(cellIds[i]).getGameObjects();
            Iterator iterator = slist.keyIterator();
            while (iterator.moveNext()) {
                GameObject ent = (GameObject) slist.get(iterator.current());
                if (!ent.targetable)
                    continue;
                if (!ent.isPositionInsideRect(paintRect) || ent.isImmune)
                    continue;
                if (!ent.isEnemy)
                    continue;
                // excluded targets works only for UID
                if (excluded != null) {
                    int j = 0;
                    for (; j < excluded.size(); j++) {
                        if (ent.getUID() == ((Integer) excluded.get(j)).intValue())
                            break;
                    }
                    if (j < excluded.size())
                        continue;
                }
                // check range + nearest
                float p2 = Utility.pointDistanceSquared(center, ent.position);
                if (ent.gameObject.currentHP > 0) {
                    if (p2 < range * range && p2 < minPower2) {
                        entity = ent;
                        minPower2 = p2;
                    }
                }
            }
        }
        return entity;
    }

    /**
     * Runs one frame of map logic: rebuilds the camera rects and cell ids, fires due switches,
     * updates or sleeps each entity, moves game objects in the grid, gathers active entities from
     * entities, grid cells and the visible set, sorts them and releases object pools.
     */
    public void update() {
        PathFindingNode.resetCounters();
        DebugScreenDisplay.updatedEntityCount = 0;
        if (Debug.debugEnabled) {
            DebugScreenDisplay.activeEntityLog.clear();
            DebugScreenDisplay.updatedEntityLog.clear();
        }

        // Per-frame lists start empty; if the camera is missing the method returns here and
        // nothing is painted this frame.
        activeEntities.clear();
        activeGlobalEntities.clear();
        topLayerEntities.clear();
        removedEntities.clear();
        updateCounter = 0;
        if (GameManager.camera == null) {
            PlatformService.reportException("CamNull ", new NullPointerException());
            return;
        }

        CameraController.setToCameraBounds(cameraRect);
        CameraController.alignToCamera(cameraRect);
        // Horizontal factor for the camera offset: with cameraOffsetX 40 it is (1280 - 80) / 1280
        // = 0.9375, so cameraRect is scaled by 1.6875 across and 1.8 down.
        float f = (1280.0f - GameManager.cameraOffsetX * 2.0f) / 1280.0f;
        cameraRect.setScale(f * 1.8f, 1.8f);

        CameraController.setToCameraBounds(cameraRectWide);
        CameraController.alignToCamera(cameraRectWide);
        // The wide rect grows by 1 percent on both axes, with the vertical scale also multiplied
        // by the offset factor.
        cameraRectWide.setScale(cameraRectWide.getScaleX() * 1.01f, cameraRectWide.getScaleY() * 1.01f * f);

        CameraController.setToCameraBounds(cullRect);
        CameraController.alignToCamera(cullRect);

        GameMode mode = LevelInfo.currentGameMode;
        // Game mode 1002 gets a cull rect scaled 1.3 on both axes (x reduced by the offset
        // factor); other modes use 1.2 across and 1.4 down.
        if (mode != null && mode.id == 1002) {
            cullRect.setScale(f * 1.3f, 1.3f);
        } else
            cullRect.setScale(1.2f * f, 1.4f);

        CameraController.setToCameraBounds(scrollRect);
        CameraController.alignToCamera(scrollRect);
        scrollRect.setScale(0.97f * f);

        CameraController.setToCameraBounds(paintRect);
        paintRect.setScale(f * 1.1f, 1.1f);

        // These arrays must be set before the entity loop and before any grid query this frame,
        // since both read them.
        activeCellIds = this.grid.getCellIdsForCameraView();
        nearCellIds = grid.getCellIdsInView(cameraRect.getScaleX(), cameraRect.getScaleX());
        farCellIds = grid.getCellIdsInView(paintRect.getScaleX(), paintRect.getScaleY());

        // While the entity editor shows its controls, cameraRect and paintRect are forced to the
        // whole screen in world units, and the near and far cells become the cells under that
        // area.
        if (DebugEntityEditor.showControls) {
            // Use the whole screen in world coordinates
            float left = Utility.screenToWorldX(0.0f);
            float right = Utility.screenToWorldX(GameManager.designWidth);
            float top = Utility.screenToWorldY(0.0f);
            float bottom = Utility.screenToWorldY(GameManager.designHeight);
            float newW = right - left;
            cameraRect.setScale(newW / cameraRect.getWidth());
            paintRect.setScale(newW / paintRect.getWidth());
            cameraRect.left = left;
            cameraRect.right = right;
            cameraRect.top = top;
            cameraRect.bottom = bottom;

            paintRect.left = left;
            paintRect.right = right;
            paintRect.top = top;
            paintRect.bottom = bottom;

            nearCellIds = grid.getCellIdsForBounds(left, right, top, bottom);
            farCellIds = grid.getCellIdsForBounds(left, right, top, bottom);
        }

        // When an update thread exists, the wait loop later in this method ends only once
        // updateVisibleEntities sets visibleUpdateDone.
        this.visibleUpdateDone = false;
        if (ViewGameplay.updateThread != null) {
            ViewGameplay.polygonUpdatePending = true;
        }

        // Switches fire before entities update, so anything they activate is updated in the same
        // frame.
        updateSwitches();
        WaveManagerSpawnPoint.updateCameraScale();

        this.entities.beginBatch();

        this.globalGridOperationCount = 0;
        this.gridOperationCount = 0;

        // The size is read once, so entities added during the loop are first visited next frame.
        int roughActive = this.entities.size();
        for (int i = 0; i < roughActive; i++) {
            Entity entity = (Entity) this.entities.get(i);

            if (entity == null) {
                continue;
            }
            try {
                // Every entity's hash slot is freed before any entity is re-added, so a UID cannot
                // carry an active mark over from the previous frame.
                if (!entity.isGlobalEntity)
                    this.activeEntityIDHashSlot[entity.UID % activeEntityIDHashSlot.length] = -1;
                else this.activeGlobalEntityIDHashSlot[entity.UID % activeGlobalEntityIDHashSlot.length] = -1;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Entities that should update inside cameraRect and are not disabled are woken if they
            // slept last frame, taken out of their cells and updated. Others are either removed or
            // put to sleep.
            if (entity.shouldUpdateObject(cameraRect) && !entity.isDisabled) {
                if (!entity.wasUpdatedLastFrame()) {
                    entity.wakeUp();
                }

                addToGrid(entity);
                // In development builds exceptions from updateEntity are not caught, and editor
                // controls pause every entity.
                if (Game.developmentMode) {
                    if (!DebugEntityEditor.showControls) {
                        entity.updateEntity();
                    }
                } else {
                    try {
                        // When the editor is frozen with controls shown, only CustomVFX objects
                        // keep updating.
                        if (DebugEntityEditor.frozen && DebugEntityEditor.showControls) {
                            if (entity instanceof CustomVFX)
                                entity.updateEntity();
                        } else {
                            entity.updateEntity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PlatformService.reportException("EntityException", e);
                    }
                }
                DebugScreenDisplay.updatedEntityCount++;
                if (Debug.debugEnabled) {
                    DebugScreenDisplay.trackUpdatedEntity(entity);
                }
                // A removed entity is destroyed and dropped from entities, and its game object
                // removes its children and leaves gameObjects.
                if (entity.shouldRemove()) {
                    entity.destroy();
                    this.entities.remove(entity);
                    Entity gameObject = entity.gameObject;
                    if (gameObject != null) {
                        gameObject.removeChildrenOnSelfRemove();
                        this.gameObjects.remove(gameObject);
                    }
                } else {
                    entity.updateObjectBounds();

                    // Only entities whose bounds meet paintRect become active; global entities go
                    // into their own list and slot table.
                    if (entity.areObjectBoundsInsideRect(paintRect)) {
                        if (!entity.isGlobalEntity) {
                            addActiveEntity(entity);
                        } else
                            addGlobalEntity(entity);
                    }
                    // Game objects that need it are reinserted into the cells matching their new
                    // bounds, after addToGrid took them out above.
                    if (entity.gameObject != null && entity.shouldUpdateGridCell()) {
                        this.grid.addGameObject(entity);
                    }
                }

            } else if (entity.shouldRemove()) {
                entity.destroy();
                this.entities.remove(entity);

                Entity gameObject = entity.gameObject;
                if (gameObject != null) {
                    gameObject.removeChildrenOnSelfRemove();
                    this.gameObjects.remove(gameObject);
                }

                addToGrid(entity);
            } else {
                // Out-of-view entities are put to sleep once, when they pass from updated to not
                // updated, and keep fresh bounds.
                if (entity.wasUpdatedLastFrame()) {
                    entity.sleep();
                }
                entity.updateObjectBounds();
            }
        }
        DebugScreenDisplay.addDebugText("Grid Operations ", gridOperationCount);
        Fruit.updateBananaAnimation();
        // The trails' shared frame animations advance once a frame here; the trails only draw them.
        for (int i = 0; i < BitmapTrail.activeTrails.size(); i++) ((FrameAnimation) BitmapTrail.activeTrails.get(i)).update();
        DecorationAnimation.toggleAlternatingPhase();
        CustomBulletManager.getInstance().updateBullets();
        CinematicManager.updateCinematics();
        // Without an update thread the near-cell entities are updated here on the main thread;
        // with one, updateVisibleEntities does it.
        if (ViewGameplay.updateThread == null) {
            updateCellEntities();
        }

        // Slots taken by last frame's grid-cell entities are freed before this frame's list is
        // rebuilt.
        for (int i = 0; i < cellPaintEntities.size(); i++) {
            Entity e = (Entity) this.cellPaintEntities.get(i);
            this.activeEntityIDHashSlot[e.UID % activeEntityIDHashSlot.length] = -1;
        }
        this.cellPaintEntities.clear();
        // Main entities of the far cells become active when inside paintRect; while an update
        // thread exists, decoration animations are left to updateVisibleEntities.
        for (int cellId : farCellIds) {
            if (cellId < 0 || cellId > this.grid.cells.length - 1)
                continue;
            GridCell cell = this.grid.getCell(cellId);
            for (int i = 0; i < cell.getMainCount(); i++) {
                Entity e = cell.getMainEntity(i);
                if ((ViewGameplay.updateThread == null || !e.isDecoAnim)
                        && e.areObjectBoundsInsideRect(paintRect) && addActiveEntity(e)) {
                    cellPaintEntities.add(e);
                }
            }
        }

        if (ViewGameplay.updateThread != null) {
            // Wait for the update thread to finish the visible entities
            long waitTime = System.nanoTime();
            // Polls every 0.1 ms until the update thread reports the visible set is ready; the
            // waiting time in milliseconds goes to the debug screen.
            while (!this.visibleUpdateDone) {
                PlatformService.sleep(0);
                LockSupport.parkNanos(100000L);
            }

            DebugScreenDisplay.addDebugText("mainThreadWaitingTime", (System.nanoTime() - waitTime) / 1E06);
        }

        // The visible set from updateVisibleEntities or the previous frame joins activeEntities
        // through the same slot check.
        for (int i = 0; i < this.visibleEntities.size(); i++) {
            Entity e = (Entity) this.visibleEntities.get(i);
            if (addActiveEntity(e)) {
                cellPaintEntities.add(e);
            }
        }

        // Sorting runs after all sources are merged so paint2 can draw in order; endBatch comes
        // after the sort, and the pools are released after that.
        sortEntitiesByDrawOrder();
        this.entities.endBatch();
        releasePools();

        activeEntityCount = this.activeEntities.size();

        // For levels other than 101, GUI-flagged entities are moved out of activeEntities into
        // guiEntities; level 101 updates particle effects instead.
        if (this.levelCode != 101) {
            removeGUIEntities();
        } else {
            ParticleEffectManager.update();
        }

        // The eight log lists are created on the first update, and writePoolSize looks them up
        // under these exact names.
        if (this.poolSizeLogs == null) {
            this.poolSizeLogs = new DictionaryKeyValue<>();

            this.poolSizeLogs.put("additiveVFX", new ArrayList<>());
            this.poolSizeLogs.put("vfx", new ArrayList<>());
            this.poolSizeLogs.put("trailVFX", new ArrayList<>());
            this.poolSizeLogs.put("bullet", new ArrayList<>());
            this.poolSizeLogs.put("spriteVFX", new ArrayList<>());
            this.poolSizeLogs.put("LightingBoltWithLerp", new ArrayList<>());
            this.poolSizeLogs.put("TargettedLaser", new ArrayList<>());
            this.poolSizeLogs.put("BulletTrailPool", new ArrayList<>());
        }
    }

    /**
     * Queues floating text with a fixed scale of 2.5; the message queue must exist.
     */
    public void addFloatingText(String str, int font, Point position, Point velocity, int R, int G, int B) {
        this.messageQueue.addMessage(str, font, position, velocity, R, G, B, 2.5f);
    }

    /**
     * Returns the nearest enemy in range with the same filters and tie handling as
     * getNearestTargetable.
     */
    public GameObject getNearestEnemyInRange(Point center, float range, ArrayList excluded) {
        int[] cellIds = nearCellIds;
        float minPower2 = Float.MAX_VALUE;
        GameObject entity = null;
        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] < 0 || cellIds[i] >= this.grid.cells.length)
                continue;

            final DictionaryKeyValue slist = this.grid.getCell(cellIds[i]).getGameObjects();
            Iterator iterator = slist.keyIterator();
            while (iterator.moveNext()) {
                GameObject ent = (GameObject) slist.get(iterator.current());
                if (!ent.targetable)
                    continue;
                if (!ent.isPositionInsideRect(paintRect) || ent.isImmune)
                    continue;
                if (!ent.isEnemy)
                    continue;
                // excluded targets works only for UID
                if (excluded != null) {
                    int j = 0;
                    for (; j < excluded.size(); j++) {
                        if (ent.getUID() == ((Integer) excluded.get(j)).intValue())
                            break;
                    }
                    if (j < excluded.size())
                        continue;
                }
                // check range + nearest
                float p2 = Utility.pointDistanceSquared(center, ent.position);
                if (ent.gameObject.currentHP > 0) {
                    if (p2 < range * range && p2 < minPower2) {
                        entity = ent;
                        minPower2 = p2;
                    }
                }
            }
        }
        return entity;

    }

    /**
     * Update-thread counterpart of updateCellEntities. It updates near-cell entities inside
     * cameraRect once each, records those inside paintRect as visible and sets visibleUpdateDone
     * when it ends.
     */
    public void updateVisibleEntities() {
        this.visibleEntities.clear();
        for (int j = 0; j < nearCellIds.length; j++) {
            if (nearCellIds[j] < 0 || nearCellIds[j] > this.grid.cells.length - 1)
                continue;

            GridCell cell = this.grid.getCell(nearCellIds[j]);
            for (int i = 0; i < cell.getOtherEntityCount(); i++) {
                Entity e = cell.getOtherEntity(i);

                e.updateObjectBounds();
                // Each entity is updated only once per frame
                if (e.areObjectBoundsInsideRect(cameraRect) && this.updatedEntityIds.get(e.getUID()) == null) {
                    this.updatedEntityIds.put(e.getUID(), 1);

                    e.updateEntity();

                    if (e.areObjectBoundsInsideRect(paintRect)) {
                        this.visibleEntities.add(e);
                    }
                }
            }
        }
        this.updatedEntityIds.clear();
        this.visibleUpdateDone = true;
    }

    public void addFloatingTextWithScale(String str, int font, Point position, Point velocity, int R, int G, int B, float scale) {
        this.messageQueue.addMessage(str, font, position, velocity, R, G, B, scale);
    }

    /**
     * Returns the game object of the nearest targetable entity within range, excluding UIDs in the
     * list and entities flagged for removal. An ID 375 entity whose bounds strictly contain center
     * is returned at once.
     */
    public GameObject getNearestEntity(Point center, float range, ArrayList excluded) {
        int[] cellIds = nearCellIds;
        float minPower2 = Float.MAX_VALUE;
        GameObject entity = null;
        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] < 0 || cellIds[i] >= this.grid.cells.length)
                continue;


            // This search reads the cells' targetables maps rather than their game-object maps, so
            // non-enemy targets are included.
            final DictionaryKeyValue slist = this.grid.getCell(cellIds[i]).getTargetables();
            Iterator iterator = slist.keyIterator();
            while (iterator.moveNext()) {
                Entity ent = (Entity) slist.get(iterator.current());


                // excluded targets works only for UID
                if (excluded != null) {
                    int j = 0;
                    for (; j < excluded.size(); j++) {
                        if (ent.getUID() == ((Integer) excluded.get(j)).intValue())
                            break;
                    }
                    if (j < excluded.size())
                        continue;
                }

                if (ent.gameObject == null)
                    continue;

                // check range + nearest
                float p2 = Utility.pointDistanceSquared(center, ent.position);
                // The containment test runs before the removal check, so a qualifying ID 375
                // entity wins even when it is nearer nothing and even when it is flagged for
                // removal.
                if (ent.ID == 375) {
                    if (center.x > ent.left && center.x < ent.right)
                        if (center.y > ent.top && center.y < ent.bottom)
                            return ent.gameObject;
                }
                if (!ent.shouldRemove()) {
                    if (p2 < range * range && p2 < minPower2) {
                        entity = ent.gameObject;
                        minPower2 = p2;

                    }
                }
            }
        }
        return entity;
    }

    /**
     * Updates once each the near-cell entities whose refreshed bounds meet cameraRect, then clears
     * the UID marks for the next frame.
     */
    public final void updateCellEntities() {
        for (int j = 0; j < nearCellIds.length; j++) {
            if (nearCellIds[j] < 0 || nearCellIds[j] > this.grid.cells.length - 1)
                continue;

            GridCell cell = this.grid.getCell(nearCellIds[j]);
            for (int i = 0; i < cell.getOtherEntityCount(); i++) {
                Entity e = cell.getOtherEntity(i);

                e.updateObjectBounds();
                // Each entity is updated only once per frame
                if (e.areObjectBoundsInsideRect(cameraRect) && this.updatedEntityIds.get(e.getUID()) == null) {
                    this.updatedEntityIds.put(e.getUID(), 1);

                    e.updateEntity();
                }
            }
        }
        this.updatedEntityIds.clear();
    }

    /**
     * Appends the action to the list kept under its music name, creating the list when the name is
     * new.
     */
    public void addMusicActionByName(MusicAction action) {

        ArrayList list = (ArrayList) this.musicActionsByName.get(action.musicName);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(action);
        this.musicActionsByName.put(action.musicName, list);
    }

    /**
     * Linear scan for the path node closest to (x, y); returns null when there are no nodes, and
     * ties keep the earlier node.
     */
    public PathFindingNode getNearestPathNode(float x, float y) {
        PathFindingNode node = null;
        float closestDistance = Float.MAX_VALUE;

        for (int i = 0; i < pathNodes.size(); i++) {
            PathFindingNode pathFindingNode = (PathFindingNode) pathNodes.get(i);
            float distance = Utility.distance(x, y, pathFindingNode.position.x, pathFindingNode.position.y);

            if (distance < closestDistance) {
                closestDistance = distance;
                node = pathFindingNode;
            }
        }
        return node;
    }

    /**
     * Updates queued messages and every GUI entity; entities that ask to be removed leave
     * guiEntities and the uid maps of their cells.
     */
    public void updateMapEntities() {
        this.messageQueue.updateMessages();
        for (int i = 0; i < guiEntities.size(); i++) {

            Entity e = (Entity) guiEntities.get(i);
            e.updateEntity();

            if (e.shouldRemove()) {
                guiEntities.removeAt(i);
                if (e.cellID == null)
                    continue;
                for (int j = 0; j < e.cellID.length; j++) {
                    this.grid.getCell(e.cellID[j]).getUidEntities().remove(e.UIDInteger);
                }
            }
        }
    }

    /**
     * Stores the action under its index and adds the index to ViewGameplay's event list, which is
     * then sorted in ascending order; an index added twice appears twice in that list.
     */
    public void addMusicActionById(MusicAction action) {

        ArrayList list = (ArrayList) this.musicActionsById.get(action.index);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(action);
        this.musicActionsById.put(action.index, list);

        // keep the trigger ids sorted
        ViewGameplay.getInstance().eventList.add(action.index);
        ViewGameplay.getInstance().eventList.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer num1, Integer num2) {
                if (num1.intValue() > num2.intValue())
                    return 1;
                if (num1.intValue() < num2.intValue())
                    return -1;
                return 0;
            }
        });

        Debug.print("");
    }

    /**
     * Collects targetable, on-screen entities from the near cells, excluding UIDs in the list and
     * counting each UID once, and returns the game object of a randomly chosen one, or null when
     * there are none. No HP check is made.
     */
    public GameObject getNearestEnemyFromGrid(ArrayList excluded) {
        int[] cellIds = nearCellIds;
        targetCandidates.clear();
        targetCandidateIds.clear();

        for (int i = 0; i < cellIds.length; i++) {
            if (cellIds[i] < 0 || cellIds[i] >= this.grid.cells.length)
                continue;

            final DictionaryKeyValue slist = this.grid.getCell(cellIds[i]).getGameObjects();
            Iterator iterator = slist.keyIterator();
            while (iterator.moveNext()) {
                Entity ent = (GameObject) slist.get(iterator.current());
                if (!ent.targetable)
                    continue;
                if (!ent.isPositionInsideRect(paintRect))
                    continue;

                // excluded targets works only for UID
                if (excluded != null) {
                    int j = 0;
                    for (; j < excluded.size(); j++) {
                        if (ent.getUID() == ((Integer) excluded.get(j)).intValue())
                            break;
                    }
                    if (j < excluded.size()) {
                        continue;
                    }
                }
                if (!targetCandidates.containsKey(ent.UID)) {
                    targetCandidates.put(ent.UID, ent.gameObject);
                    targetCandidateIds.add(ent.UID);
                }
            }
        }


        if (targetCandidates.size() == 0) {
            return null;
        } else {
            // Picks a random candidate
            int index = PlatformService.random(targetCandidateIds.size());
            Integer in = (Integer) targetCandidateIds.get(index);
            return (GameObject) targetCandidates.get(in);
        }
    }

    /**
     * Writes the pending log lines of each pool to its file under poolSizes, deleting the
     * directory on the first call only; the bullet pool is skipped when it does not exist.
     */
    public void writePoolSizes() {
        if (poolSizeDirPending) {
            Gdx.files.local("poolSizes").deleteDirectory();
            poolSizeDirPending = false;
        }

        writePoolSize(AdditiveVFX.pool.getCount(AdditiveVFX.class), "additiveVFX");
        writePoolSize(VFX.pool.getCount(VFX.class), "vfx");
        writePoolSize(TrailVFX.pool.getCount(TrailVFX.class), "trailVFX");
        ObjectPool bulletPool = CustomBullet.pool;
        if (bulletPool != null)
            writePoolSize(bulletPool.getCount(CustomBullet.class), "bullet");
        writePoolSize(SpriteVFX.pool.getCount(SpriteVFX.class), "spriteVFX");
        writePoolSize(LightingBoltWithLerp.pool.getCount(LightingBoltWithLerp.class), "LightingBoltWithLerp");
        writePoolSize(TargettedLaser.pool.getCount(TargettedLaser.class), "TargettedLaser");
        writePoolSize(BulletTrailPool.trailPool.getCount(BitmapTrail.class), "BulletTrailPool");
    }

    /**
     * Adds the entity to activeEntities if its slot is free and marks the slot with its UID;
     * returns whether it was added.
     */
    public boolean addActiveEntity(Entity e) {

        if (this.activeEntityIDHashSlot[e.UID % activeEntityIDHashSlot.length] == -1) {
            this.activeEntities.add(e);
            this.activeEntityIDHashSlot[e.UID % activeEntityIDHashSlot.length] = e.UID;
            if (Debug.debugEnabled) {
                DebugScreenDisplay.trackActiveEntity(e);
            }
            return true;
        }

        return false;
    }

    /**
     * Looks up a scale by name in BitmapCacher.scaleConfig, defaulting to 1.0 for a null or empty
     * name, a missing config or a missing key. A stored value that is not a number makes
     * parseFloat throw.
     */
    public final float getScale(String name) {
        if (name != null && !name.equals("")) {
            if (BitmapCacher.scaleConfig != null) {
                return Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault(name, "1.0"));
            }
        }

        return 1.0f;
    }

    /**
     * Appends the collected lines for one pool to poolSizes/<name>.txt, one per line, then empties
     * the list; the name must be one of the keys created in update.
     */
    public final void writePoolSize(int size, String name) {
        ArrayList list = (ArrayList) poolSizeLogs.get(name);
        System.out.println("writing poolSizes/" + name + ".txt ... lines: " + list.size());
        FileHandle file = Gdx.files.local("poolSizes/" + name + ".txt");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append((String) list.get(i));
            sb.append("\n");
        }
        file.writeString(sb.toString(), true);
        list.clear();
    }

    /**
     * Adds the entity to guiEntities unless it is already there.
     */
    public void addMapEntity(Entity e) {

        if (!this.guiEntities.contains(e)) {
            this.guiEntities.add(e);
        }
    }

    /**
     * Creates every list, map and set the map uses, the shared entity maps and rects, and the
     * camera points. load calls it before reading any map file, so earlier contents of the shared
     * maps are replaced.
     */
    public final void init() {
        this.customValues = new DictionaryKeyValue<>();
        this.resettableSwitches = new HashSet<>();
        this.visibleEntities = new ArrayList<>();
        this.removedEntities = new ArrayList<>();
        this.musicActionsByName = new DictionaryKeyValue<>();
        this.musicActionsById = new DictionaryKeyValue<>();
        this.externalEventListeners = new ArrayList<>();
        this.eventEntities = new ArrayList<>();
        this.bitmaps = new DictionaryKeyValue<>();
        this.fonts = new DictionaryKeyValue<>();
        this.skeletonResources = new DictionaryKeyValue<>();
        this.entities = new ArrayList<>();
        this.decorationAnimations = new ArrayList<>();
        this.switches = new ArrayList<>();
        this.staticEntities = new ArrayList<>();
        this.cellPaintEntities = new ArrayList<>();
        this.collisionPolys = new ArrayList<>();
        this.auxiliaryPolys = new ArrayList<>();
        this.pathNodes = new ArrayList<>();
        this.pendingEntities = new ArrayList<>();
        this.gameObjects = new ArrayList<>();
        this.activeEntities = new ArrayList<>();
        this.activeGlobalEntities = new ArrayList<>();
        this.topLayerEntities = new ArrayList<>();
        this.guiEntities = new ArrayList<>();
        this.activeEntityIDHashEntry = new java.util.HashSet<>();
        this.enemies = new ArrayList<>();
        entityMap = new DictionaryKeyValue<>();
        gameObjectMap = new DictionaryKeyValue<>();
        waveMap = new DictionaryKeyValue<>();
        staticGameObjectMap = new DictionaryKeyValue<>();
        this.pathWays = new DictionaryKeyValue<>();
        this.resettableEntityNames = new HashSet<>();

        CinematicManager.init();
        this.cameraPosition = new Point(0.0f, 0.0f);
        this.secondOffset = new Point(0.0f, 0.0f);
        this.edgePathNodes = new DictionaryKeyValue<>();
        this.tempPoint = new Point(0.0f, 0.0f);
        // Very large default bounds, kept when no MAPINFO definition is loaded.
        this.mapBounds = new Rect(-9999999.0f, -9999999.0f, 9999999.0f, 9999999.0f);
        cameraRect = new Rect();
        cameraRectWide = new Rect();
        cullRect = new Rect();
        scrollRect = new Rect();
        paintRect = new Rect();
        paintRect.setId(1001);

        this.targetCandidates = new DictionaryKeyValue<>();
        this.targetCandidateIds = new ArrayList<>();

        boolean isPackaged = Game.isPackaged;
    }

    /**
     * Adds an entity to the updated list and, once the grid exists, places it in the cells
     * matching its bounds.
     */
    public void addEntity(Entity gameObject) {
        this.entities.add(gameObject);
        if (this.grid != null) {
            grid.addGameObject(gameObject);
        }
    }

    /**
     * Loads a level: strips a leading '/', splits '|' flags from each path, loads or packs the
     * atlas of each map folder, resets state with init, parses the map files and builds entities
     * and the grid, then zeroes the static counters.
     */
    public void load(int levelcode, String[] filePath, Bitmap[] texture, String bitmapExtension, String folderPrefix, PolygonMapEntityCreator creator) {
        this.skipHighLayerImages = false;
        this.levelCode = levelcode;
        this.mapPaths = new String[filePath.length];
        this.polyOffsets = new DictionaryKeyValue<>();
        boolean[] keepItGUI = new boolean[mapPaths.length];
        for (int t = 0; t < filePath.length; t++) {
            if (filePath[t].startsWith("/")) {
                filePath[t] = filePath[t].substring(1);
            }
            // A path may carry flags after '|' marking its entities as GUI entities
            String[] pathAndFlags = Utility.splitBy(filePath[t], "\\|");
            this.mapPaths[t] = pathAndFlags[0];
            if (pathAndFlags.length > 1) {
                keepItGUI[t] = true;
            }
            // Except for level code 102, each map folder's "package" is loaded when packing is
            // disabled; otherwise a runtime atlas is packed from its "gameData" folder and the
            // loading screen moves to 55.
            if (levelcode != 102) {
                if (Bitmap.packingDisabled) {
                    String pack = mapPaths[t];
                    Bitmap.loadPackage(pack.substring(0, pack.lastIndexOf("/")) + "/package");
                } else {
                    String pack = mapPaths[t];
                    Bitmap.packRuntimeAtlas(pack.substring(0, pack.lastIndexOf("/")) + "/gameData");
                    if (ViewGameplay.findLoadingScreen() != null) {
                        ViewGameplay.findLoadingScreen().setProgress(55);
                    }
                }
            }
        }

        init();
        LoadingTimeTracker.genTracker.logSegment("load .map");
        ArrayList definitions = loadEntityMaps(this.mapPaths, keepItGUI);
        // With no definitions the method returns before loadEntities, so grid and messageQueue
        // stay null.
        if (definitions.size() == 0) {
            return;
        }

        loadEntities(definitions, texture, bitmapExtension, folderPrefix, creator);

        resetStaticCounters();
    }

    /**
     * Moves GUI-flagged entities from activeEntities into a freshly cleared guiEntities. The index
     * steps back after each removal so the entity shifted into that position is still checked.
     */
    public void removeGUIEntities() {
        this.guiEntities.clear();
        for (int j = 0; j < activeEntities.size(); j++) {
            Entity e = (Entity) activeEntities.get(j);
            if (e.isGUIEntity) {
                this.guiEntities.add(e);
                this.activeEntities.remove(e);
                j--;
            }
        }
    }

    /**
     * Returns the polygon with the highest Z that contains (x, y) in the point's cell, or null
     * outside the grid. Each containing polygon records the query point.
     */
    public CollisionPoly getCollisionPolyAt(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());
            if (poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly;
                }
            }
        }

        return out;
    }

    public void updateEntityBounds(Entity e) {
        e.updateObjectBounds();
        if (e.gameObject != null) {
            this.grid.addGameObject(e);
        }
    }

    /**
     * Same as getCollisionPolyWithMaskAndFlag with type 0, that is the highest-Z match.
     */
    public CollisionPoly getCollisionPolyWithMask(float x, float y, int mask) {
        return getCollisionPolyWithMaskAndFlag(x, y, mask, 0);
    }

    public CollisionPoly getCollisionPoly(float x, float y, int mask) {
        return getCollisionPolyWithMask(x, y, mask);
    }

    /**
     * Registers the entity's name for resetEntities; the set holds a name only once.
     */
    public void addEntityName(Entity entity) {
        this.resettableEntityNames.add(entity.name);
    }

    /**
     * Finds the polygons in the point's cell that contain (x, y) and share no flag bit with mask.
     * It tracks the one with the highest Z and the one with the highest ground priority.
     */
    public CollisionPoly getCollisionPolyWithMaskAndFlag(float x, float y, int mask, int type) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly higherCollisionPoly = null;
        CollisionPoly higherWorldCollisionPoly = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());

            // apply mask
            if ((poly.collisionFlags & mask) != 0 || !poly.contains(x, y))
                continue;

            poly.queryX = x;
            poly.queryY = y;

            if (higherCollisionPoly == null || poly.getZ() > higherCollisionPoly.getZ()) {
                higherCollisionPoly = poly; // poly defined with maximum Z
            }

            if (poly.hasGroundPriority && (higherWorldCollisionPoly == null || poly.getGroundPriority() > higherWorldCollisionPoly.getGroundPriority())) {
                higherWorldCollisionPoly = poly;
            }
        }

        // Type 1 prefers the poly with the highest ground priority when there is one and falls
        // back to the top poly by Z.
        if (type == 1 && higherWorldCollisionPoly != null) {
            return higherWorldCollisionPoly;
        }

        return higherCollisionPoly;
    }

    /**
     * Adds a pending switch and records which switch gates updateSwitches; the list has to be
     * sorted again before switches fire in time order.
     */
    public void addSwitch(Switch_v2 object, Switch_v2 lastDrawnSwitch) {
        this.switches.add(object);
        this.lastDrawnSwitch = lastDrawnSwitch;
    }

    /**
     * Returns the current polygon when it still contains the point, without checking the mask.
     * Otherwise it returns the highest-Z polygon in the point's cell that shares no flag with
     * mask.
     */
    public CollisionPoly getCollisionPolyExcluding(float x, float y, int mask, CollisionPoly currentCollisionPoly) {
        if (currentCollisionPoly != null && currentCollisionPoly.contains(x, y)) {
            currentCollisionPoly.queryX = x;
            currentCollisionPoly.queryY = y;

            return currentCollisionPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());

            // apply mask
            if ((poly.collisionFlags & mask) != 0)
                continue;

            if (poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly; // poly defined with maximum Z
                }
            }
        }

        return out;
    }

    /**
     * Adds a global entity to activeGlobalEntities if its slot in the global table is free; an
     * occupied slot skips it without reporting.
     */
    public final void addGlobalEntity(Entity object) {
        if (this.activeGlobalEntityIDHashSlot[object.UID % activeGlobalEntityIDHashSlot.length] == -1) {
            this.activeGlobalEntities.add(object);
            this.activeGlobalEntityIDHashSlot[object.UID % activeGlobalEntityIDHashSlot.length] = object.UID;
            if (Debug.debugEnabled) {
                DebugScreenDisplay.trackActiveEntity(object);
            }
        }
    }

    /**
     * Like getCollisionPolyExcluding but without any mask: the current polygon is kept while it
     * contains the point, otherwise the highest-Z containing polygon is returned.
     */
    public CollisionPoly getCollisionPolyNear(float x, float y, CollisionPoly currentCollisionPoly) {
        if (currentCollisionPoly != null && currentCollisionPoly.contains(x, y)) {
            currentCollisionPoly.queryX = x;
            currentCollisionPoly.queryY = y;

            return currentCollisionPoly;
        }
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());

            if (poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly; // poly defined with maximum Z
                }
            }
        }

        return out;
    }

    public void addPolyOffset(CollisionPoly poly, Point offset) {
        this.polyOffsets.put(poly, offset);
    }

    /**
     * Gathers non-secret polygons overlapping the given rectangle from the camera-view cells, not
     * from the cells under the rectangle. An out-of-range cell id makes the whole result null.
     */
    public ArrayList getCollisionPolysInRect(float x2, float y2, float x3, float y3) {
        ArrayList res = new ArrayList<>();

        int[] cellIds = this.grid.getCellIdsForCameraView();

        for (int i = 0; i < cellIds.length; i++) {
            int cellIndex = cellIds[i];
            if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
                return null;

            this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
            for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
                final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());

                if (poly.overlapsRect(x2, y2, x3, y3) && !poly.isSecretArea) {
                    res.add(poly);
                }
            }
        }
        return res;

    }

    /**
     * Tells every entity, static entity and wave that loading is complete, builds the decoration
     * polygon group parents, adds the additive managers on level 101 when none exist yet, and
     * sorts the pending switches.
     */
    public void notifyCreatedAllObjects() {
        for (int i = 0; i < this.entities.size(); i++) {
            // Exceptions from updated entities are caught (and printed in debug) so one failure
            // does not stop the rest; static entities and waves are not guarded.
            try {
                ((Entity) this.entities.get(i)).createdAllObjects();
            } catch (Exception ex) {
                if (Debug.debugEnabled) {
                    ex.printStackTrace();
                }
            }
        }

        for (int i = 0; i < this.staticEntities.size(); i++) {
            ((Entity) this.staticEntities.get(i)).createdAllObjects();
        }

        // Wave
        for (final Iterator it = waveMap.keyIterator(); it.moveNext(); ) {
            String groupName = (String) it.current();
            ((Wave) waveMap.get(groupName)).createdAllObjects();
        }

        DecorationPolygon.createGroupParents();

        if (this.entities.size() != 0 && levelCode == 101 && AdditiveObjectManager.instances.size() == 0) {
            createAdditiveObjects();
        }

        this.sortSwitches();
    }

    /**
     * Returns the highest-Z polygon containing (x, y) in the point's cell, ignoring hurt-only
     * polygons. Unlike the other lookups it leaves cellCollisionPolys unchanged.
     */
    public CollisionPoly getTopCollisionPoly(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        DictionaryKeyValue cellPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;
        for (final Object colPolyID : cellPolys.keys()) {
            CollisionPoly poly = (CollisionPoly) cellPolys.get((Integer) colPolyID);
            if (poly.isHurtNoCollision)
                continue;

            if (poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly;
                }
            }
        }

        return out;
    }

    // Activates the switches whose trigger time has been reached
    public final void updateSwitches() {
        ArrayList switches = this.switches;
        if (switches != null && switches.size() > 0 && lastDrawnSwitch.isActive()) {
            float time = ViewGameplay.levelTimer.getElapsedSeconds();
            if (Game.useReplayTime) {
                java.util.ArrayList<Long> frames = GameplayRecorder.frameTimes;
                // In replay mode the time is the span between the first and last recorded frame
                // times in seconds; for example 0 and 2.5e9 ns give 2.5. An empty recording keeps
                // the level timer.
                time = frames.isEmpty() ? time : (frames.get(frames.size() - 1) - frames.get(0)) / 1e9f;
            }
            // Stops at the first switch not yet due, so later switches wait even if they are due,
            // which is why sortSwitches must have run.
            while (this.switches.size() > 0) {
                Switch_v2 sw = (Switch_v2) this.switches.get(0);
                if (!(sw.activateTimer.getTotalSeconds() <= time)) {
                    return;
                }
                sw.activate();
                this.switches.removeAt(0);
            }
        }
    }

    /**
     * Returns the highest-Z polygon containing the point whose moving decoration has a non-zero
     * speed, or null.
     */
    public CollisionPoly getMovingCollisionPolyAt(float x, float y) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());
            DecorationPolygonMoving moving = poly.movingDecoration;

            if (moving != null && moving.movementSpeed != 0.0f && poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly;
                }
            }
        }

        return out;
    }

    /**
     * Calls releaseAll on each object pool that exists, at the end of every update.
     */
    public final void releasePools() {
        ObjectPool pool = VFX.pool;
        if (pool != null) {
            pool.releaseAll();
        }
        ObjectPool pool1 = AdditiveVFX.pool;
        if (pool1 != null) {
            pool1.releaseAll();
        }
        ObjectPool pool2 = CustomBullet.pool;
        if (pool2 != null) {
            pool2.releaseAll();
        }
        ObjectPool boltPool = LightingBoltWithLerp.pool;
        if (boltPool != null) {
            boltPool.releaseAll();
        }
        ObjectPool pool3 = SpriteVFX.pool;
        if (pool3 != null) {
            pool3.releaseAll();
        }
        ObjectPool trailPool = Trail.trailPool;
        if (trailPool != null) {
            trailPool.releaseAll();
        }
        ObjectPool pool4 = TrailVFX.pool;
        if (pool4 != null) {
            pool4.releaseAll();
        }
        ObjectPool pool5 = TargettedLaser.pool;
        if (pool5 != null) {
            pool5.releaseAll();
        }
    }

    /**
     * The opposite of the mask lookups: only polygons sharing at least one flag bit with mask are
     * considered, and the highest Z wins.
     */
    public CollisionPoly getCollisionPolyMatchingMask(float x, float y, int mask) {
        int cellIndex = this.grid.getCellIndex(x, y);
        if (cellIndex < 0 || cellIndex > this.grid.cells.length - 1)
            return null;

        this.cellCollisionPolys = this.grid.getCell(cellIndex).getPolygons();
        CollisionPoly out = null;

        for (final Iterator it2 = this.cellCollisionPolys.keyIterator(); it2.moveNext(); ) {
            final CollisionPoly poly = (CollisionPoly) this.cellCollisionPolys.get(it2.current());

            if ((poly.collisionFlags & mask) != 0 && poly.contains(x, y)) {
                poly.queryX = x;
                poly.queryY = y;

                if (out == null || poly.getZ() > out.getZ()) {
                    out = poly;
                }
            }
        }

        return out;
    }

    /**
     * Empties guiEntities; paintEntities calls it after painting or skipping the GUI.
     */
    public void clearVisibleEntities() {
        this.guiEntities.clear();
    }

    /**
     * Binds each camera node by name to its polygon; does nothing when there are no nodes.
     */
    public final void initializeCamNodes() {
        DictionaryKeyValue camNodes = CameraController.nodesByName;
        if (camNodes == null) {
            return;
        }
        for (Object key : camNodes.keys()) {
            ((CamNode) CameraController.nodesByName.get((String) key)).bindPolygon();
        }
    }

    /**
     * Adds two AdditiveObjectManager entities at the player's position, with z set to the player's
     * drawOrder minus 1 and plus 1. The player has to exist by this point.
     */
    public final void createAdditiveObjects() {
        EntityMapInfo info = new EntityMapInfo();
        info.rotation = new float[3];
        info.scale = new float[]{1.0f, 1.0f, 1.0f};
        info.tintColor = new float[]{255.0f, 255.0f, 255.0f, 255.0f};
        info.attributes = new DictionaryKeyValue<>();
        // One manager just below and one just above the player
        info.position = new float[]{ViewGameplay.getPlayerJA4().position.x, ViewGameplay.getPlayerJA4().position.y, ViewGameplay.getPlayerJA4().drawOrder - 1.0f};
        AdditiveObjectManager manager = new AdditiveObjectManager(info);
        getInstance().entities.add(manager);
        // The same info object is reused, so both managers share its rotation, scale, tint and
        // attributes arrays, and only the position array is replaced.
        info.position = new float[]{ViewGameplay.getPlayerJA4().position.x, ViewGameplay.getPlayerJA4().position.y, ViewGameplay.getPlayerJA4().drawOrder + 1.0f};
        AdditiveObjectManager manager1 = new AdditiveObjectManager(info);
        getInstance().entities.add(manager1);
    }

    /**
     * Creates the first MAPINFO definition and removes it from the list, sets the level mode and
     * combo multipliers from the map attributes, then creates the remaining definitions while
     * moving the loading bar from 55 towards 90.
     */
    public final void createEntities(PolygonMapEntityCreator entityCreator, ArrayList levels) {
        // Progress step per definition: with 70 definitions T is 0.5, so the bar reaches 90 after
        // the last one. It is taken from the count before MAPINFO is removed.
        float T = (35 / (levels.size() * 1.0f));

        // Map info is created first
        for (int i = 0; i < levels.size(); i++) {
            DictionaryKeyValue level = (DictionaryKeyValue) levels.get(i);
            String entityType = ((String) level.get("type"));
            entityType = entityType.trim();
            entityType = entityType.toUpperCase();
            if (entityType.equals("MAPINFO")) {
                createEntity(entityCreator, level);
                levels.removeAt(i);
                break;
            }
        }

        if (this.mapAttributes != null && this.mapAttributes.get("levelType") != null) {

            // levelType "air" sets mode 22 and "water" mode 11, ignoring case; any other value
            // sets 33, and a missing key leaves the mode unchanged.
            if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("air")) {
                LevelInfo.currentMode = 22;
            } else if (((String) this.mapAttributes.get("levelType")).equalsIgnoreCase("water")) {
                LevelInfo.currentMode = 11;
            } else {
                LevelInfo.currentMode = 33;
            }
        }

        GameMode mode = LevelInfo.currentGameMode;
        // A null mapAttributes (after a MAPINFO without attributes) would make getOrDefault fail
        // here.
        if (mode == null || !mode.ignoreMapMultipliers) {
            // The defaults apply when the map leaves them out: a cash multiplier of 5 and an xp
            // multiplier of 1. A game mode that sets ignoreMapMultipliers keeps whatever values it
            // already had.
            // The cash multiplier goes to cashMultiplier and the xp multiplier to comboScale, which
            // weighs each kill's combo points (a best reading).
            ComboManager.setComboScaleA(Float.parseFloat(((String) this.mapAttributes.getOrDefault("cashMultiplier", "5"))));
            ComboManager.setComboScale(Float.parseFloat(((String) this.mapAttributes.getOrDefault("xpMultiplier", "1"))));
        }

        for (int i = 0; i < levels.size(); i++) {
            createEntity(entityCreator, (DictionaryKeyValue) levels.get(i));
            if (levelCode != 102 && ViewGameplay.findLoadingScreen() != null) {
                ViewGameplay.findLoadingScreen().setProgress((int) ((i + 1) * T + 55.0f));
            }
        }
    }

    /**
     * Builds a mesh-based area light, registers it by name and adds it to Lights.mapLightEntities,
     * which buildGrid inserts into the grid.
     */
    public final Entity createAreaLight(DictionaryKeyValue properties) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadMeshInfo(this, properties);
        AreaLight al = new AreaLight(entityMapInfo);

        entityMap.put(entityMapInfo.name, al);
        Lights.mapLightEntities.add(al);

        return al;
    }

    /**
     * Reads each map file and returns one key/value definition per entity block, tagged with its
     * mapPath and, for flagged files, isGUIEntity. A failure stops reading, and the definitions
     * parsed so far are returned.
     */
    public final ArrayList loadEntityMaps(String[] filePath, boolean[] keepItGUI) {
        ArrayList rawEntityDefinitions = new ArrayList<>();
        FileReader file = null;

        try {
            for (int i = 0; i < filePath.length; i++) {

                Debug.print("loadEntitiesToLoadList : " + filePath[i]);

                // The text .map file is used when present; otherwise the same path with .bin is
                // read in binary.
                if (LoadResources.isAssetExists(filePath[i])) {
                    Debug.printWithLevel("Loading..." + filePath[i], Debug.LOG_LOADING);
                    file = new StringFileReader(filePath[i]);
                } else {
                    Debug.printWithLevel("Loading..." + filePath[i].replace(".map", ".bin"), Debug.LOG_LOADING);
                    file = new BinaryFileReader(filePath[i].replace(".map", ".bin"));
                }

                String lineText;

                // Entities are written between a begin and an end marker line
                while ((lineText = file.readLine()) != null) {

                    if (lineText.trim().equals("")) {
                        continue;
                    }

                    // A block runs from a "=====###=====" line to a "=====***=====" line, and each
                    // line inside is split on ':' into a key and a value.
                    if (lineText.trim().equals("=====###=====")) {
                        // A block may hold at most 100 lines; a longer one overflows the array,
                        // which lands in the catch below.
                        String[] entityRawText = new String[100];
                        int entityLineCounter = 0;

                        while (true) {
                            lineText = file.readLine();

                            if (lineText.trim().equals("=====***=====")) {
                                break;
                            }
                            entityRawText[entityLineCounter++] = lineText;
                        }

                        String[] newObjectStringArray = new String[entityLineCounter];
                        System.arraycopy(entityRawText, 0, newObjectStringArray, 0, entityLineCounter);

                        DictionaryKeyValue d = Utility.parseKeyValues(newObjectStringArray, ":");
                        d.put("mapPath", filePath[i]);

                        rawEntityDefinitions.add(d);

                        if (keepItGUI[i])
                            d.put("isGUIEntity", "true");
                    }
                }

                Debug.print("closing Reader");
                file.close();
            }

        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();

            Debug.print("EXCEPTION CAUGHT: " + e.getMessage());
            for (int j = 0; j < stack.length; j++) {
                Debug.print("" + stack[j]);
            }


            if (file != null) {
                try {
                    Debug.print("closing Reader");
                    file.close();

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            // lastError keeps the message so callers can see why fewer definitions came back.
            lastError = e.getMessage();
            e.printStackTrace();
        }

        Debug.print("loadEntitiesToLoadList size : " + rawEntityDefinitions.size());
        return rawEntityDefinitions;
    }

    /**
     * Builds an unregistered BreakableObject with the definition's skeleton resources.
     */
    public Entity createBreakableObject(DictionaryKeyValue properties) {
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(this, properties);
        SkeletonResources resources = getSkeletonResources(entityMapInfo);
        return new BreakableObject(resources, entityMapInfo);
    }

    /**
     * Resolves the skeleton folder next to the map file and returns 3D resources when a
     * skeleton.g3db exists there, or 2D resources scaled by getScale(type) otherwise.
     */
    public final SkeletonResources loadSkeletonResourcesFromPath(String localPath, String p, String type) {

        Debug.print("Loading: " + localPath);
        // For example map "maps/l1/level.map", assets folder "assets" and path "hero/" give
        // "maps/l1/assets/hero/", checked for "maps/l1/assets/hero/skeleton.g3db".
        localPath = p.substring(0, p.lastIndexOf('/')) + "/" + assetsFolder + "/" + localPath;
        // A 3D model is used when present
        if (Gdx.files.internal(localPath + "skeleton.g3db").exists()) {
            return new SkeletonResources(localPath, true);
        }

        return new SkeletonResources(localPath, getScale(type));
    }

    /**
     * Builds an unregistered BulletSpawner with the definition's skeleton resources.
     */
    public Entity createBulletSpawner(EntityMapInfo entityMapInfo) {
        Debug.print("createBulletSpawner: " + entityMapInfo.name);
        SkeletonResources resources = getSkeletonResources(entityMapInfo);
        return new BulletSpawner(resources, entityMapInfo);
    }

    /**
     * Sends external event 622 with no sender to every registered listener, in list order.
     */
    public void notifyExternalEvent622() {

        for (int i = 0; i < externalEventListeners.size(); i++) {
            ((Entity) externalEventListeners.get(i)).onExternalEvent(622, null);
        }
    }

    /**
     * Parses name, position, bounds, vertices, edges and attributes from the definition and builds
     * the collision polygon.
     */
    public final CollisionPoly createCollider(DictionaryKeyValue level) {
        return createCollisionPoly(
                (String) level.get("name"), // Name
                Utility.parseFloatArray((String) level.get("position")), // Position
                Utility.parseFloatArray((String) level.get("bounds")), // Bounds
                Utility.parseFloatMatrix(Utility.splitString((String) level.get("vertices"), "),(")), // Vertices
                Utility.parseFloatMatrix(Utility.splitString((String) level.get("edges"), "),(")), // Edges
                Utility.parseKeyValues(Utility.splitString((String) level.get("attributes"), ";"), "=") // Attributes
        );
    }

    /**
     * Sends external event 621 with no sender to every registered listener, in list order.
     */
    public void notifyExternalEvent621() {

        for (int i = 0; i < externalEventListeners.size(); i++) {
            ((Entity) externalEventListeners.get(i)).onExternalEvent(621, null);
        }
    }

    /**
     * Builds a collision polygon from the convex hull of the vertices and edges, with world bounds
     * shifted by position, marks whether Utility.isPolygonCovered fails for 15, and stores it in
     * collisionPolys.
     */
    public final CollisionPoly createCollisionPoly(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges, DictionaryKeyValue atrrs) {
        float[][] poly = Utility.convexHull(vertices, edges);

        // Bounds are relative: position (100, 50) with bounds (-10, -20, 30, 40) gives left 90,
        // top 30, right 130 and bottom 90.
        float left = position[0] + bounds[0];
        float top = position[1] + bounds[1];
        float right = position[0] + bounds[2];
        float bottom = position[1] + bounds[3];

        CollisionPoly p = new CollisionPoly(name, position, poly, left, right, top, bottom, atrrs);

        // Warns if the poly is problematic.
        if (!Utility.isPolygonCovered(p, 15)) {
            Debug.print("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }

        p.hasTooManySides = !Utility.isPolygonCovered(p, 15);
        this.collisionPolys.add(p);

        return p;
    }

    /**
     * Paint entry point; all drawing happens in paint2.
     */
    public void paint(PolygonSpriteBatch g) {
        paint2(g);
    }

    /**
     * Draws one frame in layers: active entities (3D ones in their own pass), their debug overlay,
     * global entities, bullets, top-layer entities, debug rects, grid and polygons, then floating
     * messages. The paint offset is applied to the camera for the duration.
     */
    public void paint2(PolygonSpriteBatch g) {
        this.cameraPosition.x += (float) paintOffset;
        if (Debug.debugEnabled) {

            DebugScreenDisplay.addDebugText("total entities", "" + this.entities.size());

            if (levelCode == 101 && LevelInfo.getCurrentLevel() != null) {
                DebugScreenDisplay.addDebugHeader("map ", LevelInfo.getCurrentLevel().getMapPath());
            }
        }

        if (GameManager.debugFlag) {
            Debug.printRender("paint-------------------");
        }

        // Top-layer entities are collected again in each paint, from both the active and the
        // global lists.
        this.topLayerEntities.clear();

        ArrayList entities = this.activeEntities;

        this.paintEntityCount = entities.size() + this.activeGlobalEntities.size();

        for (int i = 0; i < entities.size(); i++) {
            Entity e = (Entity) entities.get(i);

            if (e.shouldRemove()) {
                continue;
            }

            if (e.drawOnTopOfBullets) {
                this.topLayerEntities.add(e);
            } else {
                // 3D entities close the 2D pass, draw with the model batch and reopen the pass
                // before drawing their 2D part.
                if (e.is3DEntity) {
                    GameGDX.instance.endRenderPass();
                    e.paint3D(GameGDX.instance.modelBatch, cameraPosition);
                    GameGDX.instance.beginRenderPass();
                    e.paintEntity(g, cameraPosition);
                    if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
                        e.entityPaintDebug(g, this.cameraPosition);
                    }
                    if (Debug.debugEnabled) {
                        e.entityPaintDebug(g, this.cameraPosition);
                    }
                } else {

                    // Entities with run-time lights register with Lights each time they are
                    // painted.
                    if (e.hasRunTimeLight) {
                        Lights.addLightEntity(e);
                    }
                    // A change in the batch's render call count while one entity paints shows that
                    // it switched textures, which is logged when debugFlag is on.
                    int before = g.renderCalls;
                    e.paintEntity(g, this.cameraPosition);
                    int after = g.renderCalls;

                    if (before != after && GameManager.debugFlag) {
                        Debug.printRender(after + " textureSwitchDetected by : " + e);
                    }
                }
            }
        }

        paintEntityDebug(g, entities);

        // Global entities are painted after the active ones and their debug overlay, so they
        // appear above them but below bullets and the top layer.
        for (int i = 0; i < this.activeGlobalEntities.size(); i++) {
            Entity gameObject = (Entity) this.activeGlobalEntities.get(i);

            if (gameObject.shouldRemove()) {
                continue;
            }

            if (gameObject.drawOnTopOfBullets) {
                this.topLayerEntities.add(gameObject);
                continue;
            }

            gameObject.paintEntity(g, this.cameraPosition);
            if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
                gameObject.entityPaintDebug(g, this.cameraPosition);
            }
            if (Debug.debugEnabled && Debug.showEntityProperties) {
                float x = gameObject.position.x - this.cameraPosition.x;
                float y = gameObject.position.y - this.cameraPosition.y - 100.0f;
                for (Iterator inOrder = gameObject.entityProperiesDebug.iterator(); inOrder.moveNext(); ) {
                    String prop = (String) inOrder.current();
                    Bitmap.drawStringScaled(g, prop, x, y, 0.9f);
                    y -= 25;
                }
            }
            if (Debug.showEntityNames) {
                if (gameObject.name != null && gameObject.position != null)
                    Bitmap.drawStringOffset(g, gameObject.name, gameObject.position.x, gameObject.position.y, cameraPosition);
            }
        }

        // Bullets are painted between the regular entities and the top layer.
        CustomBulletManager.getInstance().paint(g);

        for (int i = 0; i < this.topLayerEntities.size(); i++) {
            Entity gameObject = (Entity) this.topLayerEntities.get(i);

            if (gameObject.shouldRemove()) {
                continue;
            }
            gameObject.paint(g, this.cameraPosition);
            if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
                gameObject.entityPaintDebug(g, this.cameraPosition);
            }
        }
        if (Debug.debugEnabled) {
            CinematicManager.paintAllCinematics(g, this.cameraPosition);
            CinematicManager.paintUpdateList(g, this.cameraPosition);
        }
        if (Debug.debugEnabled && !DebugEntityEditor.showControls) {
            paintRect.paintDebug(g, "paintRect", this.cameraPosition, 0, 255, 0, 255, GameManager.camera.getZoom());
            cullRect.paintDebug(g, "objectRemoveRect", this.cameraPosition, 255, 0, 0, 255, GameManager.camera.getZoom());
        }
        if (Debug.showGrid) {
            this.grid.paintCells(g, this.cameraPosition);
        }
        if (Debug.showCollisionPolys) {
            paintCollisionPolys(g);
        }
        // Messages are painted last, above every entity and debug drawing.
        this.messageQueue.paintMessages(g, this.cameraPosition);

        // Undoes the shift made at the start so cameraPosition holds its unshifted value between
        // paints.
        this.cameraPosition.x -= (float) paintOffset;

        // The vertex and mesh counts shown here came from counters that spine-libgdx's
        // SkeletonRenderer does not keep.

    }
}
