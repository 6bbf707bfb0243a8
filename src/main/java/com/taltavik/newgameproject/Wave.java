/*
 * Spawns the entities that map data assigns to one wave, one at a time, at spawn points owned by
 * its `waveManager`. `linkEntitiesToWaves` fills each wave's `waveEntities` and sorts sequence
 * waves by `order_in_wave`. `startWave` then spawns the first entity, and each `update` ticks
 * `spawnTimer` until `advanceToNext` spawns the next one, in list order or in random order drawn
 * from `randomIndexPool`. External events 606 and 607 keep `liveEnemyCount` and
 * `activeSpawnCount`, which gate the spawn limit and `canFinish`. When all entities have spawned,
 * the wave is removed or reset, its end switches are activated and `waveManager.onWaveEnd` is
 * called.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.ChildParentManager;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class Wave extends GameObject implements EntityLifecycleListener {
    /**
     * Shared by every wave. It is read once from the CSV by `loadConstantsFromConfig` and supplies
     * the fallback for map attributes that a wave omits.
     */
    public static ConfigrationAttributes config;

    public WaveManager waveManager;
    public ArrayList waveEntities;
    public boolean isActive;
    public Timer spawnTimer;
    public float startTime;
    /**
     * When set, `updateSpawnTimer` stops ticking while `activeSpawnCount` is at or above
     * `spawnLimit`. It is set from the map attribute or from a switch event.
     */
    public boolean hasSpawnLimit = false;
    public int spawnLimit;
    /**
     * Two strings from an attribute such as "2-4", giving {"2","4"}. They are parsed on every
     * spawn as the lower and upper bound of the random delay, so the value needs two numbers
     * around a dash.
     */
    public String[] intervalRange;
    /**
     * Built only for non-sequence waves, by `createSpawnPool`. Each `take()` yields an index into
     * `waveEntities`.
     */
    public NumberPool randomIndexPool;
    public boolean isSequence;
    public boolean countAsSurvivalWave;
    public ArrayList waveEndSwitches;
    public boolean waitForEnemiesToDie;
    /**
     * `totalSpawnCount` is the list size at `startWave`. `spawnedCount` counts spawns started,
     * including the one in progress. `remainingCount` is always `totalSpawnCount` minus
     * `spawnedCount`.
     */
    public int totalSpawnCount;
    public int remainingCount;
    public int currentIndex;
    public int spawnedCount;
    public boolean isDeallocated = false;
    /**
     * Maps a spawn VFX's UID to the entity that `onVFXComplete` adds to the map once that VFX
     * finishes.
     */
    public DictionaryKeyValue pendingVfxEntities;
    public Entity currentEntity;
    public int spawnsDone;
    /**
     * -999 means no kill target. Any other value is counted down by event 607 while the wave is
     * active.
     */
    public int enemiesToFinish;

    /**
     * Both counters go up on event 606 and down on event 607. `liveEnemyCount` gates `canFinish`,
     * and `activeSpawnCount` gates the spawn limit.
     */
    public int liveEnemyCount;
    public int activeSpawnCount;

    /**
     * Config is loaded before `readMapInfo` because `readMapInfo` falls back on config fields.
     */
    public Wave(EntityMapInfo entityMapInfo) {
        super(-1, entityMapInfo);
        loadConstantsFromConfig();
        pendingVfxEntities = new DictionaryKeyValue();
        readMapInfo(entityMapInfo.attributes);
        waveEntities = new ArrayList();
        registerForlifecycleListener(this);
    }

    public static void _deallocateStatic() {
        if (config != null) config.deallocate();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    /**
     * Reads this wave's settings from its map attributes, using the config where a key is absent.
     */
    private void readMapInfo(DictionaryKeyValue p) {
        this.intervalRange = Utility.splitBy((String) (p.containsKey("intervalBetweenTwoObjects") ? p.get("intervalBetweenTwoObjects") : config.intervalBetweenTwoObjects), "-");
        this.isSequence = (p.containsKey("isSequence")) ? Boolean.parseBoolean((String) p.get("isSequence")) : config.isSequence;
        // Only the presence of the key counts, so even the value "false" enables it.
        countAsSurvivalWave = p.containsKey("countAsSurvivalWave");
        // Defaults to true, so the wave waits for its enemies to die unless the map sets "false".
        waitForEnemiesToDie = Boolean.parseBoolean((String) p.getOrDefault("waitForEnemiesToDie", "true"));
        if (p.containsKey("limitSpawnedEnemies")){
            this.hasSpawnLimit = true;
            this.spawnLimit = Integer.parseInt((String) (p.get("limitSpawnedEnemies")));
        }
        // A missing key yields -999, which the rest of the class treats as "no target".
        this.enemiesToFinish = Integer.parseInt((String) (p.getOrDefault("enemiesToFinish","-999")));

    }

    /**
     * Fills `spawnPointsFromWave` from the comma-separated "spawnlocations" attribute and applies
     * the optional scale. It returns the "parentWave" name, which callers use to look up the
     * owning wave. `relinkEntities` reuses it for freshly created entities.
     */
    public static  String readSpawnInfo(Entity e) {
        String parentWave =(String) e.entityMapInfo.attributes.get("parentWave");
        e.spawnPointsFromWave = Utility.splitBy ( (String) e.entityMapInfo.attributes.get("spawnlocations"),",");
        if(e.entityMapInfo.attributes.get("scale") != null)
        {
            e.setScale(Float.parseFloat((String) e.entityMapInfo.attributes.get("scale")));
        }
        return parentWave;
    }
    /**
     * Defaults to 0. `sortEntitiesByOrder` uses the value directly as an array slot.
     */
    public static void readOrderInWave(Entity e) {
        e.order_in_wave = Integer.parseInt((String) e.entityMapInfo.attributes.getOrDefault("order_in_wave", "0"));
    }
    /**
     * Every entity in `dic` gets its spawn info read. Only those whose "parentWave" names a wave
     * in `waveMap` are added to it, given an order and finished with `createdAllObjects`.
     */
    public static void linkEntitiesToWaves(DictionaryKeyValue dic) {
            Object[] keys = dic.getKeys();
            for (int i = 0; i < keys.length; i++) {
                Entity e = (Entity) dic.get(keys[i]);

                String parentWave = readSpawnInfo(e);

                Wave wave = (Wave) PolygonMap.waveMap.get(parentWave);
                if (wave != null) {
                    wave.addEntity(e);
                    readOrderInWave(e);
                    e.createdAllObjects();
                }
            }
        // Sorting happens only after every entity has been added, since a slot index can refer to
        // any entity in the wave.
        Iterator iterator = PolygonMap.waveMap.keyIterator();
        while(iterator.moveNext())
        {
            if(((Wave)PolygonMap.waveMap.get(iterator.current())).isSequence) ((Wave)PolygonMap.waveMap.get(iterator.current())).sortEntitiesByOrder();
        }

    }

    /**
     * Loads once. Later calls return early until `_deallocateStatic` clears `config`.
     */
    public static void loadConstantsFromConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Wave.csv");
    }

    /**
     * `waveEndSwitches` stays null when the map has no "waveEndSwitch" attribute, so nothing is
     * activated.
     */
    public final void activateWaveEndSwitches() {
        if(waveEndSwitches != null) {
            Iterator<Switch_v2> iterator = waveEndSwitches.iterator();
            while (iterator.moveNext()) {
                iterator.current().activate();
            }
        }
    }

    public void addEntity(Entity e) {
        waveEntities.add(e);
    }

    /**
     * Used by `update` for single-entity waves. A non-looping manager removes this wave, and a
     * looping one resets it, both once `canFinish` holds. A looping manager with only one wave
     * resets and finishes even while enemies are alive. Otherwise nothing happens, and the check
     * repeats on the next update.
     */
    public final void checkWaveEnd() {
        if (remainingCount <= 0) {
            if (!waveManager.isLoop && canFinish()) {
                this.setRemove(true);
                finishWave();
            } else if (waveManager.isLoop && canFinish()) {
                resetEntity();
                finishWave();
            } else if (waveManager.isLoop && waveManager.waves.size() == 1) {
                resetEntity();
                finishWave();
            }
        }
    }

    /**
     * Fills the pool with every list index, e.g. 3 entities give {0,1,2}. Each entity is therefore
     * drawn once per pool.
     */
    public final void createSpawnPool() {
        int count = waveEntities.size();
        Integer[] indices = new Integer[count];
        for (int i = 0; i < count; i++) indices[i] = i;
        randomIndexPool = new NumberPool<Integer>(indices);
    }

    /**
     * A unique entity marks the spawn point it used as unavailable until `resetSpawnPoints` runs.
     * Unique means the entity's own flag is set or its ID is one of the listed IDs.
     */
    public final boolean isUniqueSpawnEntity(Entity e) {
        boolean unique = e.useUniqueSpawnPoints;
        if (unique) return true;
        switch (e.ID) {
            case 435:
            case 432:
            case 342:
                return true;
            default:
                return false;
        }
    }

    /**
     * The sequence branch takes entities in list order through `currentIndex`. The other branch
     * draws an index from the random pool. Both branches scale HP, place the entity, set the next
     * timer and hand the entity to `handleSpawnEffect`.
     */
    public final void spawnNextEntity() {
        if (isSequence && currentIndex < waveEntities.size()) {
            currentEntity = (Entity) waveEntities.get(currentIndex);
            // For example, `maxHP` 100, multiplier 2 and percent 10 give 100 + 2 × 100 × 0.1 =
            // 120. `currentHP` is then refilled to that value.
            currentEntity.maxHP = currentEntity.maxHP + waveManager.hpIncreaseMultiplier * currentEntity.maxHP * (waveManager.hpIncreasePercent / 100.0F);
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;

            if(currentEntity.enemy != null) {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.onExternalEvent(606,currentEntity);
            }
            else currentEntity.onExternalEvent(606,currentEntity);

            WaveManagerSpawnPoint monspawnpoint = (WaveManagerSpawnPoint) findSpawnPoint();

            Debug.log("Wave create: " + currentEntity.name + ", spawn point: " + monspawnpoint + " by " + name);

            // Claims the point so later unique spawns skip it in `findSpawnPoint`.
            if (monspawnpoint != null && isUniqueSpawnEntity(currentEntity)) monspawnpoint.isAvailable = false;

            Point p = new Point();
            // Without a spawn point, `p` stays at a freshly constructed `Point`.
            if (monspawnpoint != null) p.copyFrom(monspawnpoint.position);


            // An X override replaces only x. The Y override is checked only when X is not set.
            if(currentEntity.SpawnAtPlayerX)
            {
                p.x = ViewGameplay.getPlayer().position.x;
            }
            else if(currentEntity.SpawnAtPlayerY)
            {
                p.y = ViewGameplay.getPlayer().position.y;
            }
            Point enterVelocity = monspawnpoint != null ? monspawnpoint.getEnterVelocity() : null;
            // Enter velocity is applied only to IDs 435 and 432. ID 435 is also cast to `EnemyJA4`
            // so its entry state can start.
            if (enterVelocity != null && (currentEntity.ID == 435 || currentEntity.ID == 432)) {
                currentEntity.velocity.x = enterVelocity.x;
                currentEntity.velocity.y = enterVelocity.y;
                if (currentEntity.ID == 435) {
                    currentEntity.enterWithVelocity = true;
                    ((EnemyJA4) currentEntity).stateManager.enterEntry();
                }
            }

            // Spawn with Parachute
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(p);
                currentEntity.createParachuteObject();

                if (currentEntity.enemy != null) {
                    Enemy enemy = currentEntity.enemy;
                    enemy.parachuteMotion.setSpeed(10);
                }

            } else {
                // Entities with ID 9992 keep their own position
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(p);
                }
            }
            if(currentEntity.enemy != null) currentEntity.enemy.onWaveSpawn();
            currentEntity.onExternalEvent(604,waveManager);
            if (currentEntity.pathWay != null) currentEntity.pathWay.attachTo(currentEntity, -1);

            // Children spawn right after their parent
            if (waveEntities.size() > currentIndex + 1 && ((Entity) waveEntities.get(currentIndex + 1)).parent.equals(currentEntity)) {
                spawnTimer = new Timer(0);
            } else {
                // With `intervalRange` {"2","4"}, the delay is a random value from 2 to 4.
                spawnTimer = new Timer(PlatformService.getRandomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));  // add some variety to their spawn interval
            }
            spawnTimer.end();
            // Either adds the entity to the map now, or defers that until a spawn VFX completes.
            handleSpawnEffect();
        } else if (spawnedCount <= waveEntities.size()) {
            // Pick a random entity
            currentIndex = (int) randomIndexPool.take();
            Entity e = (Entity) waveEntities.get(currentIndex);

            currentEntity = e;
            currentEntity.maxHP = currentEntity.maxHP + waveManager.hpIncreaseMultiplier * currentEntity.maxHP * (waveManager.hpIncreasePercent / 100.0F);
            currentEntity.currentHP = currentEntity.maxHP;
            currentEntity.setRemove(false);
            currentEntity.parentWave = this;
            if(currentEntity.enemy !=null)
            {
                currentEntity.enemy.enemyNotNormalSpawn = true;
                currentEntity.enemy.onWaveSpawn();
            }
            currentEntity.onExternalEvent(606,currentEntity);

            WaveManagerSpawnPoint spawnPoint = (WaveManagerSpawnPoint) findSpawnPoint();
            Debug.log("Wave create: " + e.name + ", spawn point: " + spawnPoint + " by " + name);

            if (spawnPoint != null && isUniqueSpawnEntity(e)) spawnPoint.isAvailable = false;
            Point p = new Point();
            if (spawnPoint != null) {
                p.copyFrom(spawnPoint.position);
            }
            if(currentEntity.SpawnAtPlayerX)
            {
                p.x = ViewGameplay.getPlayer().position.x;
            }
            else if(currentEntity.SpawnAtPlayerY)
            {
                p.y = ViewGameplay.getPlayer().position.y;
            }
            if (currentEntity.ID == 435 || currentEntity.ID == 432) {
                Point enterVelocity = spawnPoint != null ? spawnPoint.getEnterVelocity() : null;
                if (enterVelocity != null) {
                    currentEntity.velocity.x = enterVelocity.x;
                    currentEntity.velocity.y = enterVelocity.y;
                    if (currentEntity.ID == 435) {
                        currentEntity.enterWithVelocity = true;
                        ((EnemyJA4) currentEntity).stateManager.enterEntry();
                    }

                }
            }
            // Spawn with Parachute
            if (currentEntity.entityMapInfo.attributes.get("spawnWithParachute") != null) {
                currentEntity.position.set(p);
                currentEntity.createParachuteObject();

                if (currentEntity.enemy != null) {
                    Enemy enemy = currentEntity.enemy;
                    enemy.parachuteMotion.setSpeed(10);
                }

            } else {
                // Entities with ID 9992 keep their own position
                if (currentEntity.ID != 9992) {
                    currentEntity.position.set(p);
                }
            }
            currentEntity.onExternalEvent(604,waveManager);
            e = currentEntity;
            if (e.pathWay != null) e.pathWay.attachTo(e, -1);

            // Children spawn right after their parent
            if (waveEntities.size() > currentIndex + 1 && ((Entity) waveEntities.get(currentIndex + 1)).parent.equals(e)) {
                spawnTimer = new Timer(0);
            } else {
                spawnTimer = new Timer(PlatformService.getRandomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));  // add some variety to their spawn interval
            }

            spawnTimer.end();
            handleSpawnEffect();


        }
    }

    /**
     * Applies the same three outcomes as `checkWaveEnd`, but gated on `isAllSpawned` instead of
     * `remainingCount`.
     */
    public final void tryFinishWave() {
        if (isAllSpawned() && !waveManager.isLoop && canFinish()) {
            this.setRemove(true);
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && canFinish()) {
            resetEntity();
            finishWave();
        } else if (isAllSpawned() && waveManager.isLoop && waveManager.waves.size() == 1) {
            resetEntity();
            finishWave();
        }

    }

    /**
     * For example, with `waitForEnemiesToDie` true and 2 enemies alive, this returns false until
     * event 607 has arrived twice.
     */
    public final boolean canFinish() {
        return !waitForEnemiesToDie || liveEnemyCount <= 0;
    }

    /**
     * Counters are updated before the spawn, so they already include the entity about to appear.
     * For example, a total of 5 with `spawnedCount` 2 moves to `spawnedCount` 3 and
     * `remainingCount` 2.
     */
    public final void advanceToNext() {
        currentIndex++;
        spawnedCount++;
        remainingCount = totalSpawnCount - spawnedCount;
        spawnNextEntity();
    }

    public final void handleSpawnEffect() {
        GameObject pendingEntity = null;
        // `advanceToNext` calls `spawnNextEntity`, which calls back here. Consecutive 9992 entries
        // are therefore all processed within one call.
        if (currentEntity.ID == 9992) {
            // Nothing is created for this ID, so the next entity follows at once
            if (remainingCount > 0) {
                spawnTimer.stop();
                advanceToNext();
            } else if (remainingCount <= 0) {
                tryFinishWave();
            }
            return;
        } else if (currentEntity.ID != 44) {
            switch (currentEntity.ID) {
                case 432: {
                    if (currentEntity.showWarningLine) {
                        if (currentEntity.SpawnAtPlayerX) {
                            // The VFX lines up with the entity's x at the vertical middle of the
                            // design screen. The Y variant below uses the horizontal middle and
                            // the entity's y. Passing `this` makes this wave receive
                            // `onVFXComplete`.
                            pendingEntity = (GameObject) VFX.createVFX(VFX.SPAWN_EFFECT_X, currentEntity.position.x, Utility.screenToWorldY(GameManager.designHeight / 2.0f), 120, 5, this);
                        } else if (currentEntity.SpawnAtPlayerY) {
                            pendingEntity = (GameObject) VFX.createVFX(VFX.SPAWN_EFFECT_Y, Utility.screenToWorldX(GameManager.designWidth / 2.0f), currentEntity.position.y, 120, 5, this);
                        }
                    }
                    break;
                }

                default:
            }

            // A created VFX defers the entity, keyed by the VFX UID. Otherwise the entity is added
            // at once, using this wave's map type and attributes.
            if (pendingEntity != null) {
                System.out.println("Adding TO list = " + pendingEntity.UID + " currentGameEntity " + currentEntity);
                pendingVfxEntities.put(pendingEntity.UID, currentEntity);
            }else {
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), currentEntity, this.entityMapInfo.type, this.entityMapInfo.attributes);
            }
        }
    }

    /**
     * Stopping the timer first keeps `update` from spawning during the end callbacks.
     */
    public final void finishWave() {
        if (spawnTimer != null) {
            spawnTimer.stop();
        }
        activateWaveEndSwitches();
        waveManager.onWaveEnd();
    }

    /**
     * Returns null when the parent positions its children. Otherwise it prefers the named points
     * in `spawnPointsFromWave`, and falls back to the manager's own points.
     */
    public GameObject findSpawnPoint() {
        if (currentEntity.parent != null && currentEntity.parent.isHandlingChildPositions()) {
            return null;
        }

        ArrayList filtered = new ArrayList();

        String[] spawnPoints = currentEntity.spawnPointsFromWave;
        for (int i = 0; i < spawnPoints.length; i++) {
            String wantedName = spawnPoints[i];
            // An empty name ends the scan, so names after it are ignored.
            if (wantedName.equals("")) break;
            for (int j = 0; j < waveManager.spawnPoints.size(); j++) {
                WaveManagerSpawnPoint sp = waveManager.spawnPoints.get(j);
                // Names match case-insensitively, and only the first point with a given name is
                // taken.
                if (sp.name.equalsIgnoreCase(wantedName)) {
                    filtered.add(sp);
                    break;
                }
            }
        }

        if (filtered.size() > 0) {
            // Among named points, only the X override picks the nearest point. Every other case
            // picks at random.
            if (currentEntity.SpawnAtPlayerX) {
                int nearestIndex = -1;
                // A point is chosen as nearest only if its distance is below 9999. If none
                // qualifies, `nearestIndex` stays -1 and the pick is random.
                float nearestDist = 9999;
                for (int i = 0; i < filtered.size(); i++) {
                    WaveManagerSpawnPoint ent = (WaveManagerSpawnPoint) filtered.get(i);
                    float dist = Math.abs(ViewGameplay.getPlayer().position.x - ent.position.x);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearestIndex = i;
                    }
                }

                if (nearestIndex >= 0) {
                    return (GameObject) filtered.get(nearestIndex);
                } else {
                    return (GameObject) filtered.get(PlatformService.getRandomInt(filtered.size()));
                }

            } else {
                return (GameObject) filtered.get(PlatformService.getRandomInt(filtered.size()));
            }

        } else {
            // With no manager spawn points, the manager object itself is returned as the spawn
            // location.
            if(waveManager.spawnPoints.size() <= 0 || waveManager.spawnPoints.get(0) == null) return waveManager;

            ArrayList waveManagerSpawnPointsFiltered = new ArrayList();
            for (int i = 0; i < waveManager.spawnPoints.size(); i++) {

                WaveManagerSpawnPoint wmsp = waveManager.spawnPoints.get(i);
                // Unavailable points are skipped only for unique entities. Other entities may
                // share a claimed point.
                if (wmsp.isAvailable || !isUniqueSpawnEntity(currentEntity)) {
                    waveManagerSpawnPointsFiltered.add(waveManager.spawnPoints.get(i));
                }
            }

            if (currentEntity.SpawnAtPlayerX) {
                int nearestIndex = -1;
                float nearestDist = 9999;
                for (int i = 0; i < waveManagerSpawnPointsFiltered.size(); i++) {
                    WaveManagerSpawnPoint ent = (WaveManagerSpawnPoint) waveManagerSpawnPointsFiltered.get(i);
                    float dist = Math.abs(ViewGameplay.getPlayer().position.x - ent.position.x);
                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearestIndex = i;
                    }
                }

                if (nearestIndex >= 0) {
                    return (GameObject) waveManagerSpawnPointsFiltered.get(nearestIndex);
                } else {
                    return (GameObject) waveManagerSpawnPointsFiltered.get(PlatformService.getRandomInt(waveManagerSpawnPointsFiltered.size()));
                }

            } else if (currentEntity.SpawnAtPlayerY) {
                int nearestIndex = -1;
                float nearestDist = 9999;
                for (int i = 0; i < waveManagerSpawnPointsFiltered.size(); i++) {
                    WaveManagerSpawnPoint ent = (WaveManagerSpawnPoint) waveManagerSpawnPointsFiltered.get(i);
                    float dist = Math.abs(ViewGameplay.getPlayer().position.y - ent.position.y);

                    if (dist < nearestDist) {
                        nearestDist = dist;
                        nearestIndex = i;
                    }
                }

                if (nearestIndex >= 0) {
                    return (GameObject) waveManagerSpawnPointsFiltered.get(nearestIndex);
                } else {
                    return (GameObject) waveManagerSpawnPointsFiltered.get(PlatformService.getRandomInt(waveManagerSpawnPointsFiltered.size()));
                }

            } else {
                return (GameObject) waveManagerSpawnPointsFiltered.get(PlatformService.getRandomInt(waveManagerSpawnPointsFiltered.size()));
            }
        }

    }

    public boolean isAllSpawned() {
        // For example, with 4 entities this becomes true once `spawnedCount` reaches 4.
        return waveEntities != null && spawnedCount >= waveEntities.size();
    }

    /**
     * Called by `startWave` so that unique entities can claim every point again.
     */
    public final void resetSpawnPoints() {
        int c = waveManager.spawnPoints.size();
        for (int i = 0; i < c; i++) {
            WaveManagerSpawnPoint snp = waveManager.spawnPoints.get(i);
            snp.isAvailable = true;
        }
    }

    /**
     * Replaces each ordinary entity with a new instance built from its stored map info, at the
     * same index, and registers it by name. Parents are linked in a second pass, so a parent
     * stored later in the list already exists. Pathways are attached last.
     */
    public void relinkEntities() {
        for (int i = 0; i < waveEntities.size(); i++) {
            Entity e = (Entity) waveEntities.get(i);
            if (!Constants.isSpawnerId(e.ID) && e.ID != 9992) {

                EntityMapInfo storedInfo = e.storedEntityMapInfo;

                // Removing and then inserting at `i` keeps every other entity's index unchanged.
                waveEntities.remove(i);

                Entity spawnedEnemy = this.waveManager.entityCreator.getGameObject(PolygonMap.getInstance(), storedInfo);

                waveEntities.insert(i, spawnedEnemy);

                PolygonMap.entityMap.put(spawnedEnemy.name, spawnedEnemy);
            }
        }

        for (int i = 0; i < waveEntities.size(); i++) {
            Entity entity = (Entity) waveEntities.get(i);
            if (!Constants.isSpawnerId(entity.ID) && entity.ID != 9992) {
                ChildParentManager.linkParent(entity);
                entity.createdAllObjects();
                readSpawnInfo(entity);
                readOrderInWave(entity);
            }
        }
        PathWay.attachToListed(PolygonMap.getInstance().pathWays, waveEntities);
    }

    public void deactivate() {
        isActive = false;
    }

    /**
     * `order_in_wave` is the target slot, e.g. orders {2,0,1} place the three entities in reverse
     * list order. A duplicate slot throws a `RuntimeException`, which is not caught here. An
     * out-of-range order shows an error and leaves that entity out, and its null slot is still
     * copied back into the list.
     */
    public final void sortEntitiesByOrder() {
        Entity[] sorted = new Entity[waveEntities.size()];

        for (int i = 0; i < waveEntities.size(); i++) {
            Entity e = (Entity) this.waveEntities.get(i);
            try {
                if (sorted[e.order_in_wave] != null)
                    throw new RuntimeException("Order In Wave slot is not empty: " + e + ", " + name + ", order:" + e.order_in_wave);
                sorted[e.order_in_wave] = e;
            } catch (ArrayIndexOutOfBoundsException exc) {
                GameError.showError(name + ": invalid order_in_wave: " + e.order_in_wave + ", " + e.name);
            }
        }

        this.waveEntities.clear();
        for (int i = 0; i < sorted.length; i++) {
            this.waveEntities.add(sorted[i]);
        }
    }

    /**
     * While entities remain and the spawn limit is not reached, the timer advances by `deltaTime`
     * plus the player's interval reduction. The reduction applies only when the ability is active
     * and the manager allows it. For example, 0.016 plus 0.01 advances the timer by 0.026 per
     * update. At the limit the timer does not advance. Once nothing remains, finishing is retried
     * on every update.
     */
    public final void updateSpawnTimer() {
        if (remainingCount > 0) {
            if (hasSpawnLimit && activeSpawnCount >= spawnLimit) {
            } else {
                float eff = AbilityManager.isAbilityActive("reducePowerUpInterval") && this.waveManager.allowsIntervalReduction ?
                        ViewGameplay.getPlayer().powerUpIntervalReduction : 0.0f;

                if (spawnTimer != null && spawnTimer.tickBy((deltaTime + eff))) {
                    spawnTimer.stop();
                    advanceToNext();
                }
            }
        } else tryFinishWave();
    }

    /**
     * Requires `waveManager` to be set. The first spawn is counted before `spawnNextEntity`, so 3
     * entities start with `spawnedCount` 1 and `remainingCount` 2. The random pool is created only
     * when the wave is not a sequence.
     */
    public void startWave() {
        if (countAsSurvivalWave) HUDManagerOLD.onSurvivalWaveStarted();
        totalSpawnCount = waveEntities.size();
        if (!isSequence) createSpawnPool();
        spawnedCount++;
        remainingCount = totalSpawnCount - spawnedCount;
        isActive = true;
        this.waveManager.onWaveStart(startTime);
        resetSpawnPoints();
        spawnNextEntity();

    }

    //Entity Lifecycle callbacks not used
    @Override
    public void onEntityAdded(Entity e) {

    }

    @Override
    public void onEntityRemoved(Entity e) {

    }

    @Override
    public void onEntityEvent(int eventId, Entity e, Object[] o) {

    }

    @Override
    public void onAwake() {

    }

    /**
     * Runs after all map objects exist, so each comma-separated switch name can be looked up in
     * `entityMap`.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (entityMapInfo.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ArrayList();
            String[] switchNames = Utility.splitBy((String) entityMapInfo.attributes.get("waveEndSwitch"), ",");
            for (int i = 0; i < switchNames.length; i++) {
                Switch_v2 waveEndSwitch = (Switch_v2) PolygonMap.entityMap.get(switchNames[i]);
                waveEndSwitches.add(waveEndSwitch);
            }
        }
    }

    /**
     * A single-entity wave skips the spawn timer and uses `checkWaveEnd`. The remaining kill
     * target is pushed to the HUD on each update while it is set.
     */
    @Override
    public void update() {
        if (isActive) {
            if (waveEntities.size() == 1) {
                checkWaveEnd();
            } else {
                updateSpawnTimer();
            }
            if(enemiesToFinish != -999)
            {
                HUDManagerJA4.showEnemiesToFinish(enemiesToFinish);
            }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Draws nothing outside debug mode. In debug mode it shows wave info while the wave is
        // active.
        if (!Debug.enabled) return;
        if (isActive && Debug.enabled) {
            DebugScreenDisplay.showWaveInfo(this, liveEnemyCount);
        }
    }

    /**
     * Clears only the spawn counters and stops the timer. `waveEntities` and their scaled HP are
     * kept, and `startWave` must run again to respawn.
     */
    @Override
    public void resetEntity() {
        totalSpawnCount = 0;
        remainingCount = 0;
        currentIndex = 0;
        spawnedCount = 0;
        isActive = false;
        if (spawnTimer != null) spawnTimer.stop();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int eventId, float value, String data) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    public void activate() {
        isActive = true;
    }

    /**
     * Waves stay out of grid cells but are updated for every cell rect.
     */
    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect cellRect) {
        return true;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cullingRect) {
        // Culling uses the manager's bounds, since a wave has no area of its own.
        return waveManager.areObjectBoundsInsideRect(cullingRect);
    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    /**
     * `isDeallocated` is true while this runs, so re-entrant calls from the manager or switches
     * return at once. It is cleared at the end, after the wave's manager, timer, pool and switches
     * have been released.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;
        if (waveManager != null) waveManager._deallocateClass();
        waveManager = null;
        if (spawnTimer != null) spawnTimer.cancel();
        spawnTimer = null;
        randomIndexPool = null;

        if(waveEndSwitches != null) {
            for (int i = 0; i < waveEndSwitches.size(); i++) {
                if (waveEndSwitches.get(i) != null)
                    ((Switch_v2) waveEndSwitches.get(i))._deallocateClass();
            }
            waveEndSwitches.clear();
        }
        waveEndSwitches = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    @Override
    public void onVFXComplete(VFX vfx, int animId) {
        System.out.println("VFX oomplete = " + vfx.UID + " anim " + PlatformService.getHashedString(animId));
        super.onVFXComplete(vfx, animId);
        // Only VFX started by `handleSpawnEffect` have an entry. Any other completed VFX finds
        // null and adds nothing.
        Entity entityToCreate = (Entity) pendingVfxEntities.get(vfx.UID);
        if (entityToCreate != null) {
            //create pending entity
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), entityToCreate, this.entityMapInfo.type, this.entityMapInfo.attributes);
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity entity) {
        super.onExternalEvent(eventId, entity);
        // For example, with `enemiesToFinish` 3, three 607 events while active bring it to 0 and
        // notify the manager. Each later decrement that stays at or below 0 notifies it again.
        switch (eventId) {
            case 606:
                liveEnemyCount++;
                activeSpawnCount++;
                break;
            case 607:
                liveEnemyCount--;
                activeSpawnCount--;

                if(isActive && enemiesToFinish != -999) {
                    enemiesToFinish--;
                    if(enemiesToFinish <= 0) this.waveManager.onEnemiesToFinishReached();
                }
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String event, float value) {
        // Only "limitSpawnedEnemies" is handled. The value is truncated, so 3.7 gives a limit of
        // 3.
        switch (event){
            case "limitSpawnedEnemies":
                this.hasSpawnLimit = true;
                this.spawnLimit = (int) value;
                break;
        }
    }
}
