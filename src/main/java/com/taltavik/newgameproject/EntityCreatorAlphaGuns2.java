/*
 * Builds game entities from map object definitions and registers them with the map. An object's
 * upper-cased name is searched for keywords to choose the class, and type and name decide which
 * camera, sound, music, switch or cinematic handler takes a custom object. Most built entities are
 * returned to the private createGameObject, which applies animToSet and adds them to the static
 * PolygonMap name maps and the map's entity and game-object lists. Some branches register their
 * objects themselves and return null, so the caller does nothing more. createGameObjectOnRuntime
 * builds the property dictionary a map file would supply and feeds it through the same path. After
 * creation, onEntityCreatedEvent swaps decoration polygons whose subType is "moving" for moving
 * copies.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.CutsceneObject;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.StaticLight;
import com.taltavik.gamemanager.SwingingVine;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.newgameproject.beatemup.Collectible;
import com.taltavik.newgameproject.beatemup.DummyTarget;
import com.taltavik.newgameproject.beatemup.ExplosiveMine;
import com.taltavik.newgameproject.beatemup.MeleeWeapons;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpBeatEmUp;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.ja4.CheckPointCharacter;
import com.taltavik.newgameproject.ja4.DirectionCharacter;
import com.taltavik.newgameproject.ja4.PlayerBoulder;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.Boulder;
import com.taltavik.newgameproject.ja4.gameobjects.BurstingConfettiGeneratorEntity;
import com.taltavik.newgameproject.ja4.gameobjects.Cannon;
import com.taltavik.newgameproject.ja4.gameobjects.FallingConfettiGenerator;
import com.taltavik.newgameproject.ja4.gameobjects.FruitBomb;
import com.taltavik.newgameproject.ja4.gameobjects.SwingObject;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.sf2.RainGenerator;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

/**
 * Implements the PolygonMapEntityCreator callbacks; most of its helpers are static and write into
 * the static PolygonMap maps as well as the given map's lists.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    int randomno = 0;

    /**
     * Spawns an object by name at runtime with a fixed ±30 bounds box and z of 15; e.g. x 10, y 20
     * gives the position string "(10.0,20.0,15)", because float concatenation adds ".0".
     */
    public void createGameObjectOnRuntime(PolygonMap map, String name, float x, float y) {
        String position = x + "," + y + "," + 15;
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("name", name);
        dictionaryKeyValue.put("rotation", "(0,0,0");
        dictionaryKeyValue.put("bounds", "(-30,-30,30,30)");
        dictionaryKeyValue.put("scale", "(1,1,1");

        String attribute = "";

        // attributes of a .csv object are flattened into "key=value;key=value"
        if(name.endsWith(".csv")){
            DictionaryKeyValue dic = LoadResources.loadKeyValueFile(name);
            Iterator<String> keys = dic.keyIterator();
            while (keys.moveNext()) {
                attribute += (keys.current() + "=" + dic.get(keys.current()) + ";");
            }
            // Drops the trailing separator: keys a=1 and b=2 build "a=1;b=2;", which is stored as
            // "a=1;b=2".
            dictionaryKeyValue.put("attributes", attribute.substring(0, attribute.length() - 1));
        } else {
            dictionaryKeyValue.put("attributes", "");
        }

        dictionaryKeyValue.put("position", "(" + position + ")");
        dictionaryKeyValue.put("type", "gameObject");

        // Going through the public overload means runtime objects get the same lowEndDevice filter
        // as objects loaded from the map.
        createGameObject(map, dictionaryKeyValue);

    }

    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> properties) {

        EntityMapInfo entityMapInfo = new EntityMapInfo();
        // Fills the fields read later from the raw properties: name, type, position, bounds,
        // attributes, rawProperties and lowEndDevice.
        entityMapInfo.loadBasicInfo(map, properties);

        // Definitions with a lowEndDevice key are never created.
        if (entityMapInfo.lowEndDevice) return;

        createGameObject(map, entityMapInfo);
    }

    private void createGameObject(PolygonMap map, EntityMapInfo entityMapInfo) {
        // Null means either that no keyword matched or that the chosen branch already created and
        // registered the object itself.
        Entity gameObject = getGameObject(map, entityMapInfo);
        if (gameObject == null) {
            return;
        }
        // A missing animToSet attribute passes null to parseAnimToSet.
        gameObject.parseAnimToSet((String) entityMapInfo.attributes.getOrDefault("animToSet", null));

        // objects belonging to a wave are only registered by name, not added to the map lists
        if (gameObject.entityMapInfo.attributes.containsKey("parentWave")) {
            // These name-only entries are what a Wave, which is kept in waveMap, can look members
            // up by.
            PolygonMap.entityMap.put(gameObject.entityMapInfo.name, gameObject);
            PolygonMap.gameObjectMap.put(gameObject.entityMapInfo.name, gameObject.gameObject);

        } else {
            addToList(map, gameObject, entityMapInfo.name, entityMapInfo.attributes);
        }
    }

    /**
     * Registers under the name, overwriting any earlier entity with that name; the game object
     * joins the map list only when it is not null.
     */
    public static void addToList(PolygonMap map, Entity e, String name) {
        PolygonMap.entityMap.put(name, e);
        map.entities.add(e);
        if (e.gameObject != null) {
            map.gameObjects.add(e.gameObject);
        }
    }

    /**
     * The map argument is not read; the bullet goes to the CustomBulletManager singleton's
     * secondary list, and a null name skips the name-map entry.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet e, String name) {
        CustomBulletManager.getInstance().getSecondaryBullets().add(e);
        if (name != null) PolygonMap.entityMap.put(name, e);
    }

    /**
     * The properties argument is not read, so this overload behaves exactly like the
     * three-argument one.
     */
    public static void addToList(PolygonMap map, Entity e, String name, DictionaryKeyValue<String, String> properties) {
        PolygonMap.entityMap.put(name, e);
        map.entities.add(e);
        if (e.gameObject != null) {
            map.gameObjects.add(e.gameObject);

        }
    }

    /**
     * Only names containing "enemyCustomAnim" build an enemy; any other name reaching the Enemy
     * branch gets null, so nothing is created for it.
     */
    private Entity createEnemyObject(PolygonMap map, EntityMapInfo entityMapInfo) {
        Entity entity = null;

        if ((entityMapInfo.name.toUpperCase().contains("enemyCustomAnim".toUpperCase()))) {
            // parseBoolean accepts "true" in any case and treats everything else, including the
            // default, as false; false builds the JA4 enemy and true the custom-anim enemy.
            boolean ignoreStates = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("ignoreStates", "false"));
            if (!ignoreStates) {
                entity = PolygonMap.getInstance().createEnemyJA4Entity(entityMapInfo.rawProperties);
            } else {
                entity = PolygonMap.getInstance().createEnemyCustomAnimEntity(entityMapInfo.rawProperties);
            }

        }
        if (entity != null) {
            entity.create();
            // The cast needs both factories to return Enemy instances; the caller still adds the
            // returned entity to the general lists, so it sits in both.
            map.enemies.add((Enemy) entity);
        }
        return entity;
    }


    // The entity type is chosen from keywords in the object's name; the first match wins.
    public Entity getGameObject(PolygonMap map, EntityMapInfo entityMapInfo) {
        // Matching uses substrings of the upper-cased name, so order matters. A name like
        // "fruitBomb_3" becomes "FRUITBOMB_3" and is caught before the Fruit test. In the same way
        // bunchOfGems comes before Gem, playerBoulder before player, Wave_Manager before wave, and
        // SniperMarkerCreator before SniperMarkerSingle.
        if (entityMapInfo.name.toUpperCase().contains("DirectionCharacter".toUpperCase())) {
            return new DirectionCharacter(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("WaterRippleGenerator".toUpperCase())) {
            // Returning null here creates no entity, and the caller stops without registering
            // anything; scrollObjectParent below works the same way.
            return null;
        } else if (entityMapInfo.name.toUpperCase().contains("EmptyObject".toUpperCase())) {
            return new EmptyObject(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("BulletSpawner".toUpperCase())) {
            return map.createBulletSpawner(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("dummyTarget".toUpperCase())) {
            return new DummyTarget(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("checkPoint".toUpperCase())) {
            return new CheckPointCharacter(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("SpawnPointPlayer".toUpperCase())) {
            return new SafePoint(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("scrollObjectParent".toUpperCase())) {
            return null;
        } else if (entityMapInfo.name.toUpperCase().contains("BurstingConfettiGenerator".toUpperCase())) {
            return new BurstingConfettiGeneratorEntity(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("FallingConfettiGenerator".toUpperCase())) {
            return new FallingConfettiGenerator(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("RainGenerator".toUpperCase())) {
            return new RainGenerator(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("CustomVFX".toUpperCase())) {
            return new CustomVFX(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("FRUITBOMB".toUpperCase())) {
            return new FruitBomb(entityMapInfo);
        }else if(entityMapInfo.name.toUpperCase().contains("Fruit".toUpperCase())) {
            return new Fruit(entityMapInfo,359);
        }else if(entityMapInfo.name.toUpperCase().contains("Health".toUpperCase())) {
            return new Collectible(entityMapInfo,357);
        }else if(entityMapInfo.name.toUpperCase().contains("bunchOfGems".toUpperCase())) {
            return new Collectible(entityMapInfo,512);
        }else if(entityMapInfo.name.toUpperCase().contains("bunchOfBananas".toUpperCase())) {
            return new Collectible(entityMapInfo,513);
        }else if(entityMapInfo.name.toUpperCase().contains("CutsceneObject".toUpperCase())) {
            return new CutsceneObject(entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("Gem".toUpperCase())) {
            return new Collectible(entityMapInfo,510);
        }else if (entityMapInfo.name.toUpperCase().contains("Magnet".toUpperCase())) {
            return new Collectible(entityMapInfo,511);
        }else if(entityMapInfo.name.toUpperCase().contains("breakableObject".toUpperCase())) {
            // The singleton factories get rawProperties, the unparsed dictionary, rather than the
            // EntityMapInfo.
            return PolygonMap.getInstance().createBreakableObject(entityMapInfo.rawProperties);
        } else if (entityMapInfo.name.toUpperCase().contains("swing".toUpperCase())) {
            return new SwingObject(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("vine".toUpperCase())) {
            return new SwingingVine(entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("cannon".toUpperCase())) {
            return new Cannon(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("playerBoulder".toUpperCase())) {
            return new PlayerBoulder(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("Platform".toUpperCase())) {
            return PolygonMap.getInstance().createPlatformGameObject(entityMapInfo.rawProperties);
        } else if (entityMapInfo.name.toUpperCase().contains("Enemy".toUpperCase())) {
            // Any name containing "Enemy" stops here, even if it also holds a later keyword such
            // as SpawnPoint.
            return createEnemyObject(map, entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("water".toUpperCase())) {
            return new WaterGameObject(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("boulder".toUpperCase())) {
          return new Boulder(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("explosiveMine".toUpperCase())) {
           return new ExplosiveMine(entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("meleeWeapons".toUpperCase())) {
            return new MeleeWeapons(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("player".toUpperCase()) && !entityMapInfo.name.toUpperCase().contains("spawnPoint".toUpperCase())) {
            Debug.print("player found");
                // When the first map path contains "playerGuns", the definition is ignored and no
                // player is built.
                if (map.mapPaths[0].contains("playerGuns")) {
                    return null;
            }
            // The player registers itself here (players list, entity and collision lists,
            // controller listener) and the branch falls through to return null, so the caller adds
            // nothing more. Returning the player instead would register it twice. A "playerBeatEmUp"
            // name builds the beat-'em-up player.
            PlayerJA4 player = entityMapInfo.name.toUpperCase().contains("BeatEmUp".toUpperCase()) ? new PlayerBeatEmUp(entityMapInfo) : new PlayerJA4(entityMapInfo);
            player.create();
            player.reset();
            player.initFromMapInfo(entityMapInfo,true);
            player.initDrawOrder();
            // The controller index is fixed at 1 and then passed to ControllerManager, so this
            // player receives index 1 input.
            player.setControllerIndex(1);
            ViewGameplay.playerQuery.add(player);
            addtoEntityAndCollisionList(map, player, entityMapInfo.name);
            ControllerManager.setListener(player, player.controllerIndex);
        } else if (entityMapInfo.name.toUpperCase().contains("Wave_Manager".toUpperCase())) {
            // The wave manager registers itself: it goes into the entity list and name map and
            // then straight into gameObjects, and the branch falls through to null so the caller
            // does not add it again.
            WaveManager waveManager =  new WaveManager(entityMapInfo);
            waveManager.create();
            addElementEntityList(map, waveManager, entityMapInfo.name);
            map.gameObjects.add(waveManager);
        } else if (entityMapInfo.name.toUpperCase().contains("AdditiveObjectManager".toUpperCase())) {
            return new AdditiveObjectManager(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("FormationAttack".toUpperCase())) {
            // Once Game.isSessionStarted is true, FormationAttack definitions fall through to null
            // and nothing is created.
            if (!Game.isSessionStarted) {
                return new FormationAttack(entityMapInfo);
            }
        } else if (entityMapInfo.name.toUpperCase().contains("GlobalObject".toUpperCase())) {
            return GlobalObject.getInstance(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("laserNode".toUpperCase())) {
            return new LaserNode(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("directionPointer".toUpperCase())) {
            return new DirectionPointer(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("wave".toUpperCase())) {
            // A wave is only stored in waveMap under its name; it never reaches the entity or
            // game-object lists.
            Wave wave = new Wave(entityMapInfo);
            PolygonMap.waveMap.put(entityMapInfo.name, wave);
        } else if (entityMapInfo.name.toUpperCase().contains("SpawnPoint".toUpperCase()) && !entityMapInfo.name.toUpperCase().contains("player".toUpperCase())) {
            // Other spawn points enter the entity list, the name map and staticGameObjectMap, but
            // not gameObjects, so they are not in the map's game-object list.
            WaveManagerSpawnPoint waveManagerSpawnPoint  = new WaveManagerSpawnPoint(entityMapInfo);
            addElementEntityList(map,waveManagerSpawnPoint,entityMapInfo.name);
            PolygonMap.staticGameObjectMap.put(entityMapInfo.name, waveManagerSpawnPoint);
        }else if(entityMapInfo.name.toUpperCase().contains("powerup".toUpperCase())){
            return new PowerUpBeatEmUp(entityMapInfo);
        }else if(entityMapInfo.name.toUpperCase().contains("SimpleObject".toUpperCase())) {
            return new SimpleObject(entityMapInfo);
        } else if(entityMapInfo.name.toUpperCase().contains("CameraObject".toUpperCase())) {
            return new CameraObject(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("SniperMarkerCreator".toUpperCase())) {
            return  new SniperMarkerCreator(entityMapInfo);
        } else if (entityMapInfo.name.toUpperCase().contains("SniperMarkerSingle".toUpperCase())) {
            return  new SniperMarker(2, entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("RewardBasket".toUpperCase())) {
            return  new RewardBasket(113, entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("ExplosiveObject".toUpperCase())) {
            return  new ExplosiveObject(421, entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("DecorationTruck".toUpperCase())) {
            return new DecorationTruck(entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("Switch".toUpperCase())) {
            // createSwitch already registers the switch, and the branch returns null, so animToSet
            // is applied here because the caller's call is skipped.
            createSwitch(map, entityMapInfo).parseAnimToSet((String) entityMapInfo.attributes.getOrDefault("animToSet", null));
        }else if (entityMapInfo.name.toUpperCase().contains("CameraAutoScroll".toUpperCase())) {
            return new CameraAutoScroll(entityMapInfo);
        }else if (entityMapInfo.name.toUpperCase().contains("BubbleGenerator".toUpperCase())) {
            return new BubbleGenerator(entityMapInfo);
        }
        return null;
    }

    /**
     * The cast requires the entity to also be a GameObject; otherwise ClassCastException is thrown
     * after the entity was already added to the entity list.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, Entity e, String name) {
        addElementEntityList(map, e, name);
        addElementCollisionList(map, (GameObject) e);
    }

    /**
     * Does the same as addtoEntityAndCollisionList, step for step.
     */
    public static void addtoEntityAndCollisionListForWave(PolygonMap map, Entity entity, String name) {
        addElementEntityList(map, entity, name);
        addElementCollisionList(map, (GameObject) entity);
    }

    /**
     * Adds only to the map's game-object list; it adds no entity-list or name-map entry.
     */
    public static void addElementCollisionList(PolygonMap map, GameObject gameObject) {
        map.gameObjects.add(gameObject);
    }

    /**
     * A null name still adds the entity to the list but leaves the static name map untouched.
     */
    public static void addElementEntityList(PolygonMap map, Entity e, String name) {
        map.entities.add(e);
        if (name != null) PolygonMap.entityMap.put(name, e);
    }

    /**
     * Unlike addToPlayerCustomBulletList, this writes to the entity list of the manager passed in
     * rather than the singleton's secondary list.
     */
    public static void addElementToCustomBulletList(CustomBulletManager custom, CustomBullet e, String name) {
        custom.getEntityList().add(e);
        if (name != null) PolygonMap.entityMap.put(name, e);
    }

    private Entity createSwitch(PolygonMap map, EntityMapInfo entityMapInfo) {
        Switch_v2 entity = null;
        entity = new Switch_v2(entityMapInfo);

        // A switch in a wave is still added to the lists, unlike other wave members, and its game
        // object is also put into gameObjectMap under the name; other switches get only the
        // addToList registration.
        if(entity.entityMapInfo.attributes.containsKey("parentWave")){
            addToList(map, entity, entityMapInfo.name,entityMapInfo.attributes);
            PolygonMap.gameObjectMap.put( entity.entityMapInfo.name, entity.gameObject);
        }else {
            addToList(map,entity,entityMapInfo.name,entityMapInfo.attributes);
        }
        // onCreate runs only after the switch is in the entity list and name map; the switch is
        // returned so callers can apply animToSet.
        entity.onCreate();
        return entity;
    }

    // Replaces a static decoration polygon with a moving one that copies its state.
    private void loadMovingDecoPoly(PolygonMap map,DecorationPolygon entity ){
        // Attributes are read as strings with defaults and parsed below, so a non-numeric value
        // throws NumberFormatException; stopTimer and stopDivisions must be integers because they
        // go through parseInt.
        String startAngle = (String)entity.entityMapInfo.attributes.getOrDefault("startAngle","0");
        String destinationAngle = (String)entity.entityMapInfo.attributes.getOrDefault("destinationAngle","360");
        String speed = (String)entity.entityMapInfo.attributes.getOrDefault("angularVelocity","0");
        String type = (String)entity.entityMapInfo.attributes.get("rotationType");
        String baseSpeed = (String)entity.entityMapInfo.attributes.getOrDefault("speed","0");
        String pathType = (String)entity.entityMapInfo.attributes.getOrDefault("pathType","loop");
        String stopTimerS = (String)entity.entityMapInfo.attributes.getOrDefault("stopTimer","0");
        String stopDevisionsS = (String)entity.entityMapInfo.attributes.getOrDefault("stopDivisions","1");

        DecorationPolygonMoving decoPoly = new DecorationPolygonMoving(entity.entityMapInfo);
        decoPoly.name = entity.name;
        // position is the same object as the original's, while initialPosition gets copied
        // coordinates and so keeps the starting point.
        decoPoly.position = entity.position;
        decoPoly.initialPosition.x=entity.position.x;
        decoPoly.initialPosition.y=entity.position.y;
        decoPoly.setPreviousPosition(entity.position.x,entity.position.y);
        decoPoly.bounds=entity.bounds;
        decoPoly.faces=entity.faces;
        decoPoly.parallaxFactor=entity.parallaxFactor;
        decoPoly.rotation=entity.rotation;
        // lockX, lockY, staticX and staticY count only when the value is exactly "true", so "True"
        // is false; dontRotateWithParent counts whenever the key exists, whatever its value.
        decoPoly.lockX = ((String)entity.entityMapInfo.attributes.getOrDefault("lockX","false")).equals("true");
        if(entity.entityMapInfo.attributes.containsKey("dontRotateWithParent"))decoPoly.ignoreParentRotation = true;
        decoPoly.lockY = ( (String) entity.entityMapInfo.attributes.getOrDefault("lockY","false")).equals("true");
        decoPoly.ignoreParentX = ((String)entity.entityMapInfo.attributes.getOrDefault("staticX","false")).equals("true");
        decoPoly.ignoreParentY = ((String)entity.entityMapInfo.attributes.getOrDefault("staticY","false")).equals("true");
        decoPoly.left = entity.left;
        decoPoly.right = entity.right;
        decoPoly.bottom =entity.bottom;
        decoPoly.top = entity.top;


        // The static polygon leaves the entity list and the moving one takes its place, and the
        // name-map entry with the same name is overwritten to point at the new object.
        map.entities.remove(entity);
        map.entities.add(decoPoly);
        PolygonMap.entityMap.put(decoPoly.name,decoPoly);

        decoPoly.setParentName(entity.entityMapInfo.attributes);

        decoPoly.setSweepParams(Float.parseFloat(startAngle),Float.parseFloat(destinationAngle),Float.parseFloat(speed));
        decoPoly.setSweepDelay(Integer.parseInt(stopTimerS+""));
        int reflections = Integer.parseInt(stopDevisionsS + "");
        // The sweep span is split into stopDivisions equal parts; for example a span of 360 with
        // stopDivisions 4 gives an angularPeriod of 90, and the default of 1 keeps the whole span.
        decoPoly.angularPeriod = (float) Math.abs(decoPoly.sweepTarget - decoPoly.sweepStart) / reflections;
        decoPoly.setBaseSpeed(Float.parseFloat(baseSpeed));
        // The default "loop" and any unknown value leave the path direction as the constructor set
        // it; pingPong sets 1 and once sets 2.
        if(pathType.equalsIgnoreCase("pingPong")){
            decoPoly.setPathDirection(1);
        }else if(pathType.equalsIgnoreCase("once")) {
            decoPoly.setPathDirection(2);

        }
        // Known rotationType values set mode 2, 1, 3 or 4, and an unknown value leaves the mode
        // unchanged. With no rotationType, the sweep parameters are reset to zero after
        // angularPeriod was already computed from the earlier values.
        if(type!=null) {
            if (type.equalsIgnoreCase("once")) {
                decoPoly.setRotationMode(2);
            } else if (type.equalsIgnoreCase("pingPong")) {
                decoPoly.setRotationMode(1);
            }  else if (type.equalsIgnoreCase("loop")) {
                decoPoly.setRotationMode(3);
            }else if (type.equalsIgnoreCase("path")) {
                decoPoly.setRotationMode(4);
            }
        }else{
            decoPoly.setSweepParams(0,0,0);
        }
        PolygonMap.entityMap.put(decoPoly.name,decoPoly);
        decoPoly.create();
    }



    @Override
    public void onEntityCreatedEvent(PolygonMap map , Entity entity){
        if(entity instanceof StaticLight) {

        }
        // Called for each entity created from the map; only a DecorationPolygon whose subType is
        // "moving", in any case, is replaced, and other entities pass through.
        if(entity instanceof DecorationPolygon){
            DecorationPolygon decoPoly = (DecorationPolygon)entity;
            String subType = (String)decoPoly.entityMapInfo.attributes.get("subType");
            if(subType!=null && subType.equalsIgnoreCase("moving")){
                loadMovingDecoPoly(map,decoPoly);
            }
        }
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly collider,DictionaryKeyValue<String,String> properties){

    }

    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> properties,String type) {

    }
    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> properties, String type) {
        // Custom objects go through loadBasicInfo but not through the lowEndDevice check or
        // getGameObject.
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        entityMapInfo.loadBasicInfo(map, properties);

        String entityName = entityMapInfo.name;
        String entityType = entityMapInfo.type;
        String name = entityMapInfo.name.toUpperCase();

        // Name keywords are tested before the type argument, so an object named "SwitchSound" with
        // type soundNode becomes a switch; cameraBound and levelSelectArea match first and lead to
        // no entity.
        if (name.contains("cameraBound".toUpperCase())) {
        }else if(name.contains("testConvex".toUpperCase())){
            String verticesS = properties.get("vertices");
            float[][] vertices = Utility.parseFloatMatrix(Utility.splitString( verticesS,"),("));
            String EdgesS = properties.get("edges");
            float[][] edges = Utility.parseFloatMatrix(Utility.splitString( EdgesS,"),("));
          int windingOrder =  Utility.polygonWinding( Utility.convexHull(vertices,edges));

        } else if (name.contains("levelAnimation".toUpperCase())) {
            float[] scale = Utility.parseFloatArray(properties.get("scale"));
        } else if(name.contains("levelSelectArea".toUpperCase())){
        }  else if (entityType.equalsIgnoreCase("CAMNODE")) {
            // Camera nodes are chosen by the entity type CAMNODE and then by name: TeleportNode,
            // LevelSelectNode, or a plain cam node otherwise.
            if(name.contains("TeleportNode".toUpperCase())) {
                CameraController.createTeleportNode(entityMapInfo.position, properties);
            }else if(name.contains("LevelSelectNode".toUpperCase())){
                CameraController.createLevelSelectNode(entityMapInfo.position, properties);
            }else {
                CameraController.createCamNode(entityMapInfo.position, properties);
            }
        } else if (entityType.equalsIgnoreCase("CAMRECT")) {
            CameraController.addCameraRect(entityMapInfo.position,properties);
        } else if(name.contains("Switch".toUpperCase())) {
            // Unlike the Switch branch in getGameObject, animToSet is not applied to switches made
            // here.
            createSwitch(map, entityMapInfo);
        } else if (Utility.equalsIgnoreCase(type, "soundNode")) {
            // Sound and music nodes join the entity list and name map but not gameObjects.
            SoundNode soundNode = new SoundNode(entityMapInfo);
            addElementEntityList(map, soundNode, entityName);
        } else if (Utility.equalsIgnoreCase(type, "musicNode")) {
            MusicNode musicNode = new MusicNode(entityMapInfo);
            addElementEntityList(map, musicNode, entityName);
        } else if(type.equalsIgnoreCase("cinematicNode") || name.contains("Animation_Node".toUpperCase()) || name.contains("Cinematic_Node".toUpperCase())) {
            Cinematic cinematic = new Cinematic(entityName, entityMapInfo.position, entityMapInfo.bounds, entityMapInfo.attributes,map, entityMapInfo);
            CinematicManager.registerCinematic(cinematic);
            PolygonMap.entityMap.put( entityName, cinematic);
        }

    }

}
