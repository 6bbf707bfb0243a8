/*
 * Base for map-placed game objects: the constructor turns EntityMapInfo attributes into fields,
 * createdAllObjects() resolves names through PolygonMap.entityMap once every entity exists,
 * updateEntity() runs each frame and destroy() and deallocateEntity() tear down. Each frame runs
 * either update() or the current cinematic timeline, then pushes position, rotation and scale
 * changes to children. Spine events reaching animationEventOfSkeleton spawn or stop VFX, fire
 * switches and bullet spawners, toggle bone followers and move slots to other draw orders. Static
 * tables keyed by Slot, shared by every entity, let an owner draw the entities attached to its
 * skeleton's slots.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugLineToDraw;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.VelocitySet;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.FollowBoneJsonInfo;
import com.taltavik.newgameproject.enemies.FollowBoneTracker;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.recordingPlayer.RIRecordPlayer;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.particleSystem.GdxParticleVFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {
	/**
	 * Sets all three axes at once. The two-argument form below leaves scaleZ alone, so Z scale
	 * changes only through this overload, the three-argument one or applyZScaling.
	 */
	public void setScale(float scale) {
		scaleX = scale;
		scaleY = scale;
		scaleZ = scale;
	}

	/**
	 * The constructor and resetEntityVariables use this form with the map scale, so a map entity
	 * keeps the scaleZ it had (1 on a fresh instance) after loading.
	 */
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public void setScale(float scaleX, float scaleY, float scaleZ) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.scaleZ = scaleZ;
	}

	/**
	 * Default handler for string-valued switch attributes that entitySwitchEvent does not
	 * recognise: it only prints a four-line block at debug level 2, so a subclass must override it
	 * to react.
	 */
	public void onSwitchEvent(Switch_v2 switchV2, String varName, String status) {
		Debug.print("===", (short) 2);
		Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
		Debug.print("Switch: " + switchV2 + ", Attribute: " + varName + ", value: " + status, (short) 2);
		Debug.print("===", (short) 2);
	}

	/**
	 * Float-valued counterpart. entitySwitchEvent calls it after its own handling of every float
	 * attribute, including the ones it already acted on, so without an override each float switch
	 * event prints this block.
	 */
	public void onSwitchEvent(Switch_v2 switchV2, String varName, float value) {
		Debug.print("===", (short) 2);
		Debug.print("Switch event called for: " + name + ", but has not been implemented", (short) 2);
		Debug.print("Switch: " + switchV2 + ", Attribute: " + varName + ", value: " + value, (short) 2);
		Debug.print("===", (short) 2);
	}

	/**
	 * Holds the latest VFX spawned from a Spine event for each "effectName/boneName" key;
	 * spawnVFXFromEvent replaces and winds down the previous one, a stop event removes it, and
	 * destroy winds all of them down.
	 */
	private DictionaryKeyValue<String, Entity> vfxFromSpineEventsTable;
	/**
	 * Keyed by the raw data string of a slot draw-order event, so the same event string reuses one
	 * SlotDrawEntity instead of creating another each time it fires.
	 */
	private DictionaryKeyValue<String, SlotDrawEntity> slotDrawOrderEntityTable;
	/**
	 * Emitters for spawn events with a nonzero offset, keyed "effectName/boneName"; they are
	 * stopped whenever the animation is interrupted or completes and polled in updateEmitters.
	 */
	private DictionaryKeyValue<String, SpineVFXEmitter> activeEmitters;

	/**
	 * Filled by loadSwitchEvents from the switchToActivate attribute; activateSwitchFromEvent
	 * looks up the second comma-separated field of a switchEvent string here.
	 */
	public DictionaryKeyValue<String, Switch_v2> switchesToActivateOnAnimEvent;
	public DictionaryKeyValue<String, BulletSpawner> bulletSpawnerToActivateOnAnimEvent;
	public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
	public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
	/**
	 * spawnVFXFromEvent reads this by the event's sourceName to decide whether a looping (negative
	 * count) event may spawn again.
	 */
	private DictionaryKeyValue<String, Entity> loopingVFXFromSpineEvents; //Only one vfx can be created per event in a spine anim

	/**
	 * Static counter shared by every Entity; UID takes the next value during field initialisation,
	 * so instances are numbered in construction order whichever constructor runs.
	 */
	private static int nextUID;
	public int ID;
	/**
	 * Besides identity, UID becomes the fractional digits of drawOrder in initDrawOrder and the
	 * Z-scaling methods, which separates entities sharing the same integer depth.
	 */
	public final int UID = nextUID++;
	public Integer UIDInteger = UID;
	public GameObject gameObject;
	public Animation animation;
	private boolean afterDieVFXTriggered;

	public Point position = new Point();
	public Point velocity = new Point();
	public Enemy enemy;
	public Bullet bullet;
	public float rotationX, rotationY;
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	public int type;
	/**
	 * left, right, top and bottom are the bounds read by bounds drawing, areaBoundsInside and the
	 * camera volume factors; oldX and oldY hold the position saved by saveOldParameters so
	 * updateChildren can compute this frame's movement.
	 */
	public float left, right, top, bottom, damage = 0, currentHP = 0, maxHP = 0, oldX, oldY;
	public int order_in_wave;
	public float damageTakenMultiplier = 1;
	public float movementSpeed;
	public Point setUpScale = new Point(1, 1, 1);
	/**
	 * moveWithVelocity eases velocity toward this value each call; loadVelocities seeds it from
	 * the starting velocity and velocity sets overwrite it when their timer fires.
	 */
	protected Point targetVelocity = new Point(); //For dynamic velocities
	public Point setUpRotation = new Point();
	public Color tintColor = new Color(1, 1, 1, 1);
	public boolean isInDecoList, isAdditiveAnim, isAdditiveAnim2, isDecoAnim;
	public boolean forcedUpdate, playerIsCarrying, lastFrameUpdated, enterWithVelocity, ignoreGUIListFlagAfterAdding, enemyNotNormalSpawn = false;
	protected boolean useVolumeScaling = true;
	public boolean targetable;
	public boolean killBulletsOnDie;
	public boolean ignoreSoundsOutOfScreen;
	public boolean followPlayerX;
	private boolean createVFXFromSpine = true;
	public float followPlayerXLerp;
	public boolean SpawnAtPlayerX;
	public boolean SpawnAtPlayerY;
	public EntityMapInfo entityMapInfo, storedEntityMapInfo;
	public String name;
	public boolean hideHealthBar;
	public boolean hide;
	public boolean isCinematicPlaying;
	public boolean showTimelineVFX;
	public boolean showWarningLine;
	public boolean is3DEntity;
	public boolean isBreakable;
	public boolean isGlobalEntity;
	public boolean doesEnvironmentalDamage;
	public boolean useEntityScaleForAnimEventVFX;
	public boolean inheritParentScale;
	public boolean drawOnTopOfBullets;
	public int framesToSkip = 0;

	private String lightOnAnim;
	private String lightOffAnim;
	private Switch_v2 lightOnSwitch;
	private Switch_v2 lightOffSwitch;

	public abstract void resetEntity();

	/**
	 * this() runs first so the event tables exist and parent holds the InvalidEntity sentinel
	 * before any attribute is read. Numeric and boolean attributes go through parseFloat and
	 * parseBoolean, so a malformed number makes the constructor throw NumberFormatException.
	 * loadVelocities and readLightAttributes read entityMapInfo and therefore come after it is
	 * assigned.
	 */
	public Entity(EntityMapInfo entityMapInfo) {
		this();
		this.entityMapInfo = entityMapInfo;
		// An exception from initDrawOrder is printed and swallowed, leaving drawOrder at 0 instead
		// of aborting construction.
		try {
			initDrawOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
		storedEntityMapInfo = entityMapInfo;
		name = entityMapInfo.name;
		setPosition(entityMapInfo.position);
		// Copied before any initialOffsetY is applied, so moveToOriginalPosition returns the
		// entity to its map position.
		originalPosition = new Point(position);
		// Only stored here; checkForAppliedOffsetAndMoveToOriginalPosition adds it to position.y
		// once.
		initialOffsetY = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("initialOffsetY", "0"));
		inheritParentScale = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("inheritParentScale", "false"));
		// Only the Z component of the map rotation is used as the 2D rotation.
		rotation = entityMapInfo.rotation[2];
		setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
		drawOnTopOfBullets = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("drawOnTopOfBullets", "false"));
		// steamScaleY replaces the Y scale set from the map scale just above, keeping the X scale.
		if (entityMapInfo.attributes.containsKey("steamScaleY")) {
			setScale(getScaleX(), Float.parseFloat((String) entityMapInfo.attributes.get("steamScaleY")));
		}
		velocity = new Point(0, 0);
		damageTakenMultiplier = 1;
		setTintFromMapInfo(entityMapInfo);
		setParentName(entityMapInfo.attributes);
		healthBar = getHealthBar(entityMapInfo);
		useUniqueSpawnPoints = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("useUniqueSpawnPoints", "false"));
		loadPathAttributes(entityMapInfo);
		setVolumeAttribute(entityMapInfo);
		setCinematicUpdateType(entityMapInfo);
		setSpawnPosition(entityMapInfo);
		setFollowPlayerX(entityMapInfo);
		isGUIEntity = entityMapInfo.attributes != null
				&& ((String) entityMapInfo.attributes.getOrDefault("isGUIEntity", "false")).equalsIgnoreCase("true");
		// Only the presence of removeForSteam matters; any value, even "false", marks the entity
		// for removal.
		if (entityMapInfo.attributes.containsKey("removeForSteam")) {
			setRemove(true);
		}
		skipFrameAfterAnimToSet = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("skipFrameAfterAnimToSet", "false"));
		// Likewise, the mere presence of givePowerUp sets canGivePowerUp.
		if (entityMapInfo.attributes.containsKey("givePowerUp")) {
			canGivePowerUp = true;
		}
		// Float.parseFloat accepts a trailing f, so the "0.5f" default parses to 0.5.
		minZScaleMultiplier = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("minZScaleMultiplier", "0.5f"));
		suppressSwitchToActivateWarning = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("suppressSwitchToActivateWarning", "false"));
		loadVelocities();
		readLightAttributes();
	}

	/**
	 * Shown is the opposite of hide.
	 */
	public void setVisible(boolean visible) {
		hide = !visible;
	}

	/**
	 * Builds a new Point instead of writing into the existing one, so any reference kept to the
	 * previous position object stops tracking the entity.
	 */
	public void setPosition(float[] coords) {
		position = new Point(coords);
	}

	public float getHeightForTutorial() {
		return getTutorialHeightOffset();
	}

	public float getWidthForTutorial() {
		return 0;
	}

	public float getTutorialWidthOffset() {
		return 0;
	}

	public float getTutorialHeightOffset() {
		return 0;
	}

	public void showTimelineVFX(boolean show) {
		this.showTimelineVFX = show;
	}

	/**
	 * Sets current and maximum HP together, leaving the entity at full health.
	 */
	public void resetHP(float hp) {
		currentHP = hp;
		maxHP = hp;
	}

	/**
	 * Re-entrancy guard for _deallocateClass: parent and children deallocate each other, so when
	 * the cascade comes back to an entity already being deallocated it returns at once instead of
	 * recursing endlessly.
	 */
	boolean blockDeallocation = false;

	/**
	 * Disposes and nulls the objects this entity holds and cascades into its switches, bullet
	 * spawners, game object, enemy, bullet, parent, children, parent wave and health bar. After it
	 * returns, position, velocity and the tables are null, so the entity cannot be updated or
	 * painted again. The guard is cleared at the end so the method can run again later.
	 */
	public void _deallocateClass() {
		if (blockDeallocation) {
			return;
		}
		blockDeallocation = true;
		if (entityMapInfo != null) {
			entityMapInfo.dispose();
		}
		entityMapInfo = null;
		if (storedEntityMapInfo != null) {
			storedEntityMapInfo.dispose();
		}
		storedEntityMapInfo = null;
		if (switchesToActivateOnAnimEvent != null) {
			// Each switch linked to an animation event is deallocated before the table is cleared,
			// so switches named by this entity are torn down with it.
			Iterator it = switchesToActivateOnAnimEvent.keyIterator();
			while (it.hasNext()) {
				Object key = it.next();
				if (switchesToActivateOnAnimEvent.get(key) != null) {
					switchesToActivateOnAnimEvent.get(key)._deallocateClass();
				}
			}
			switchesToActivateOnAnimEvent.clear();
		}
		switchesToActivateOnAnimEvent = null;
		if (bulletSpawnerToActivateOnAnimEvent != null) {
			Iterator it = bulletSpawnerToActivateOnAnimEvent.keyIterator();
			while (it.hasNext()) {
				Object key = it.next();
				if (bulletSpawnerToActivateOnAnimEvent.get(key) != null) {
					bulletSpawnerToActivateOnAnimEvent.get(key)._deallocateClass();
				}
			}
			bulletSpawnerToActivateOnAnimEvent.clear();
		}
		bulletSpawnerToActivateOnAnimEvent = null;
		if (gameObject != null) {
			gameObject._deallocateClass();
		}
		gameObject = null;
		if (position != null) {
			position.dispose();
		}
		position = null;
		if (velocity != null) {
			velocity.dispose();
		}
		velocity = null;

		if (enemy != null) {
			enemy._deallocateClass();
		}
		enemy = null;

		if (bullet != null) {
			bullet._deallocateClass();
		}
		bullet = null;
		tintColor = null;
		if (pathWay != null) {
			pathWay.dispose();
		}

		pathWay = null;
		// Deallocation also travels up to the parent, which in turn cascades through its other
		// children; blockDeallocation stops it from looping back here.
		if (parent != null) {
			parent._deallocateClass();
		}

		parent = null;
		if (childrenList != null) {
			for (int i = 0; i < childrenList.size(); i++) {
				if (childrenList.get(i) != null) {
					childrenList.get(i)._deallocateClass();
				}
			}
			childrenList.clear();
		}
		childrenList = null;
		if (childrenName != null) {
			childrenName.clear();
		}
		childrenName = null;
		cellID = null;

		if (listenerList != null) {
			listenerList.clear();
		}
		listenerList = null;
		if (currentEntityTimeLineManager != null) {
			currentEntityTimeLineManager.dispose();
		}
		currentEntityTimeLineManager = null;
		if (setUpRotation != null) {
			setUpRotation.dispose();
		}
		setUpRotation = null;
		if (setUpScale != null) {
			setUpScale.dispose();
		}
		setUpScale = null;
		spawnPointsFromWave = null;
		if (parentWave != null) {
			parentWave._deallocateClass();
		}
		parentWave = null;
		targetBoneChaserBullet = null;
		if (healthBar != null) {
			healthBar.deallocate();
		}
		healthBar = null;
		blockDeallocation = false;
	}

	public static void _deallocateStatic() {
	}

	/**
	 * updateEntity skips an entity entirely while PlayerJA4.isExitingBonusArea is set unless this
	 * returns true.
	 */
	public boolean ignoreBonusAreaExitFreeze() {
		return false;
	}

	/**
	 * volume is recomputed from maxVolume every frame by setVolumeRelativeToCamera; maxVolume
	 * comes from the maxVolume attribute.
	 */
	public float volume = 1.0f;
	public float maxVolume = 1.0f;
	public DictionaryKeyValue<Integer, Long> soundIDInstanceTable = new DictionaryKeyValue<Integer, Long>();
	public DictionaryKeyValue<Integer, Long> ALLsoundIDInstanceTable = new DictionaryKeyValue<Integer, Long>();
	public float prevKeyFrameVolume = 1.0f;
	public float xpMultiplier = 1;
	public float bulletHitBoxReduction = 0;
	public int randomlyPickedSoundIndex = -1;

	public boolean hideUpdateAndPaint;
	public boolean moveWithPlayer;
	//############### PATHWAY THINGS ##################
	public ArrayList<Point> debugPoints = new ArrayList<Point>();
	public boolean xSineWaveMovementOnPath = false, ySineWaveMovementOnPath = false;
	public float sineWaveBaseX, sineWaveBaseY, sineWaveTargetBaseX, sineWaveTargetBaseY, sineWaveAmplitude, sinewaveAngle = 0, sineWaveAngularRotation = 0.05f, rotation = 0;
	/**
	 * 0 loops, 1 ping-pongs and 2 plays once, as set by loadPathAttributes and changePathType.
	 */
	public int pathType = 0;
	public boolean shouldSnapOnEdgeVertex;
	public boolean shouldMoveWithVelocity;
	public PathWay pathWay;
	public boolean finishedMoveWithVelocity = false;

	/**
	 * Snaps to the reached vertex only when the snapToEdge attribute was present; otherwise the
	 * path's own movement decides the position.
	 */
	public void onEdgeComplete(float nextPointX, float nextPointY) {
		if (shouldSnapOnEdgeVertex) {
			position.x = nextPointX;
			position.y = nextPointY;
		}
	}

	public boolean isHandlingChildPositions() {
		return false;
	}

	public void onPathCreate(PathWay pathWay) {
		Debug.log("Created Path with name " + pathWay.name);
	}

	/**
	 * Forwards the event down the whole child tree, depth first.
	 */
	public void onPathEndReached() {
		if (childrenList != null) {
			for (int i = 0; i<childrenList.size(); i++) {
				childrenList.get(i).onPathEndReached();
			}
		}
	}

	/**
	 * pathType matches case-insensitively: "pingPong" gives 1, "once" gives 2, and any other
	 * value, "loop" included, leaves pathType unchanged, which is 0 on a fresh entity. A sine axis
	 * is enabled only when its amplitude attribute parses above zero, and only then is
	 * sineWaveAngularRotation read, defaulting to 0.05.
	 */
	public final void loadPathAttributes(EntityMapInfo info) {
		shouldSnapOnEdgeVertex = info.attributes.containsKey("snapToEdge");

		//PATH TYPE
		String type = "loop";
		if (info.attributes.containsKey("pathType"))
			type = (String) info.attributes.get("pathType");
		if (type.equalsIgnoreCase("pingPong"))
			pathType = 1;
		else if (type.equalsIgnoreCase("once"))
			pathType = 2;

		//SINEWAVE
		if (info.attributes.containsKey("sineWaveXAmplitude")) {
			sineWaveAmplitude = Float.parseFloat((String) info.attributes.getOrDefault("sineWaveXAmplitude", "0"));
			if (sineWaveAmplitude > 0) {
				xSineWaveMovementOnPath = true;
				sineWaveAngularRotation = Float.parseFloat((String) info.attributes.getOrDefault("sineWaveAngularRotation", "0.05"));
			}
		}
		if (info.attributes.containsKey("sineWaveYAmplitude")) {
			sineWaveAmplitude = Float.parseFloat((String) info.attributes.getOrDefault("sineWaveYAmplitude", "0"));
			if (sineWaveAmplitude > 0) {
				ySineWaveMovementOnPath = true;
				sineWaveAngularRotation = Float.parseFloat((String) info.attributes.getOrDefault("sineWaveAngularRotation", "0.05"));
			}
		}
	}

	/**
	 * Leaving mode 2 asks the path to recompute its velocity, so pathWay must be non-null whenever
	 * the previous type was 2.
	 */
	public void changePathType(int type) {
		int prevPathType = pathType;
		pathType = type;
		if (prevPathType == 2)
			pathWay.updateVelocity();
	}
	//############### PATHWAY THINGS ##################

	public int[] cellID;

	/**
	 * Allocates a new Color from the four map tint entries, so tintColor must have four values.
	 */
	public void setTintFromMapInfo(EntityMapInfo info) {
		tintColor = new Color(info.tintColor[0], info.tintColor[1], info.tintColor[2], info.tintColor[3]);
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getScaleZ() {
		return scaleZ;
	}

	/**
	 * Restores a reused entity to its map state: position, velocity, scale, rotation and tint are
	 * zeroed, then, if a stored copy exists, entityMapInfo is refreshed from it and a subset of
	 * the constructor's parsing runs again. Velocity sets, lights, spawn and follow flags keep
	 * their current values; movementSpeed is read from the "speed" attribute here.
	 */
	public void resetEntityVariables() {
		position.reset();
		velocity.reset();
		damageTakenMultiplier = 1;
		setUpScale.set(1, 1, 1);
		setUpRotation.reset();
		tintColor.set(1, 1, 1, 1);
		setRemove(false);
		if (storedEntityMapInfo != null) {
			// copyFrom refreshes the existing entityMapInfo object from the stored one, so
			// entityMapInfo must be non-null whenever storedEntityMapInfo is; initDrawOrder reads
			// it and so must come after the copy.
			entityMapInfo.copyFrom(storedEntityMapInfo);

			initDrawOrder();

			name = storedEntityMapInfo.name;
			setPosition(storedEntityMapInfo.position);

			rotation = storedEntityMapInfo.rotation[2];
			setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
			tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);

			setParentName(storedEntityMapInfo.attributes);
			healthBar = getHealthBar(storedEntityMapInfo);
			loadPathAttributes(storedEntityMapInfo);
			setVolumeAttribute(storedEntityMapInfo);
			setCinematicUpdateType(storedEntityMapInfo);
			// Unlike the constructor, this reads attributes without a null check.
			isGUIEntity = Boolean.parseBoolean((String) storedEntityMapInfo.attributes.getOrDefault("isGUIEntity", "false"));
			movementSpeed = Float.parseFloat((String) storedEntityMapInfo.attributes.getOrDefault("speed", "0"));
		}
		// Runs even without stored info: the entity leaves its current parent and reattaches to
		// the one named in the map.
		resetParent();

	}

	/**
	 * The "reset" switch attribute reaches this, which defers entirely to the subclass's
	 * resetEntity.
	 */
	public void reset() {
		resetEntity();
	}

	/**
	 * Uses the InvalidEntity singleton as a no-parent sentinel so parent is never null; the code
	 * here treats a parent with ID -1 as no parent.
	 */
	public void setParentInvalid() {
		parent = InvalidEntity.getInstance();
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public abstract void paint(PolygonSpriteBatch ps, Point inLoc);

	public abstract void update();


	public void paintDebug(PolygonSpriteBatch ps, Point inLoc) {
	}

	/**
	 * Subclass debug drawing comes first, then a selected entity gets a translucent green fill
	 * over its bounds.
	 */
	public final void entityPaintDebug(PolygonSpriteBatch ps, Point inLoc) {
		paintDebug(ps, inLoc);
		if (isSelected) {
			Bitmap.fillRect(ps, left - inLoc.x, top - inLoc.y, Math.abs(left - right), Math.abs(top - bottom), 0, 255, 0, 150);
		}
	}


	/**
	 * When the entity has a Spine skeleton, the slot pass blanks the slots it must not draw, then
	 * the entity paints itself and the entities attached to its slots, then the slots' alphas are
	 * restored. An entity that is itself attached to a slot is skipped here, because its owner
	 * draws it inside paintSlotChildren. The debug lines added at the end are cleared at the start
	 * of each updateEntity.
	 */
	public void paintEntity(PolygonSpriteBatch ps, Point inLoc) {

		Skeleton slotPassSkeleton = null;
		if (animation != null && animation.spineSkeleton != null) {
			// The forced draw and hide states from slot draw-order events pick the slots this
			// pass draws: a draw entity draws only the separated slots, its owner all others.
			slotPassSkeleton = animation.spineSkeleton.skeleton;
			beginSlotPass(slotPassSkeleton, forceSlotsToDraw, forceSlotsToHide);
		}
		Entity e = this;
		if (slotParent == null) {
			paintFromSlot(ps, inLoc);
			if (slotPassSkeleton != null)
				paintSlotChildren(ps, inLoc, slotPassSkeleton);
		}
		if (slotPassSkeleton != null)
			endSlotPass(slotPassSkeleton);

		if (Debug.showEntityProperties) {
			if (e.gameObject != null) {
				if (maxHP != 0) {
					entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);
				}
				if (damage != 0) {
					entityProperiesDebug.add("dmg: " + damage);
				}
			}

			//SHOW CURRENT ANIMATION
			if (e.animation != null && e.animation.spineSkeleton != null) {
				String yu = PlatformService.idToString(e.animation.currentAnimation);
				if (yu != null)
					entityProperiesDebug.add("anim: " + yu);
			}
		}
	}

	/**
	 * Default: entities without a Spine skeleton have their blend function reset before painting;
	 * Spine entities keep whatever the batch holds.
	 */
	public boolean resetBlendMode() {//VFX is needed to change its blend mode, method can be overridden if it only needed for VFX
		return (animation == null || animation.spineSkeleton == null);
	}

	/**
	 * ID 9997 gets its own blend function; every other entity is switched to the default pair only
	 * when resetBlendMode() allows it. With Debug.hideGameplayEntities on, entities with a game
	 * object and all VFX, AdditiveVFX and ParticleFX are not painted, while other entities without
	 * a game object still are. The health bar is painted after the entity so it sits on top.
	 */
	public void paintFromSlot(PolygonSpriteBatch ps, Point inLoc) {
		if (ID == 9997) {
			ps.setBlendFunction(774, 1);
		} else if (resetBlendMode()) {
			ps.setBlendFunction(770, 771);
		}

		if (!Debug.hideGameplayEntities || (gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX) && !(this instanceof ParticleFX))) {
			paint(ps, inLoc);
			paintHealthBar(ps, inLoc);
		}
	}

	public void paintHealthBar(PolygonSpriteBatch ps, Point inLoc) {
		if (healthBar != null) {
			healthBar.paint(ps, inLoc);
		}
	}

	public void paint3D(ModelBatch modelBatch, Point inLoc) {

	}

	public boolean isCollisionWith(Collision otherCollision) {
		return false;
	}

	public void clearCollisions() {
	}

	//### LISTENER THINGS
	public ArrayList<EntityLifecycleListener> listenerList = new ArrayList<EntityLifecycleListener>();

	/**
	 * Listeners are called in registration order with this entity as the source.
	 */
	public void notifyEvent(int eventCode, Object[] details) {
		for (int i = 0; i < listenerList.size(); i++) {
			EntityLifecycleListener l = listenerList.get(i);
			l.onEntityEvent(eventCode, this, details);
		}
	}

	/**
	 * No duplicate check: a listener registered twice is notified twice.
	 */
	public void registerForlifecycleListener(EntityLifecycleListener l) {
		listenerList.add(l);
	}

	public void unregisterForlifecycleListener(EntityLifecycleListener l) {
		listenerList.remove(l);
	}


	//### END LISTENER THINGS


	//############# PARENT CHILD SYSTEM ###############
	public Entity parent;
	public ArrayList<Entity> childrenList;
	public ArrayList<String> childrenName;
	/**
	 * Resolved in checkForParentBone from the parentBone attribute; breakFromParent clears it and
	 * applyChildDrawOrder matches children by its name.
	 */
	public Bone parentBone;
	public String parentNameFromMap;
	public boolean followParentHead;

	public void onParentBoneInitialized() {
	}


	public int getUID() {
		return UID;
	}

	/**
	 * Walks up the parent chain from this entity: it returns false on reaching the ID -1 sentinel
	 * and true, printing an error, when some ancestor equals the argument. addChild calls it on
	 * the new parent with the child, so making A (parent of B) a child of B is refused because B's
	 * parent is A. It relies on parent never being null.
	 */
	public boolean isAncestor(Entity parent) {
		if (this.parent.ID == -1) {
			return false;
		}
		if (this.parent.equals(parent)) {
			Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", Debug.LOG_ERROR);
			return true;
		}
		return this.parent.isAncestor(parent);
	}

	/**
	 * Records the child under the slot in the shared static table, sets child.slotParent so
	 * paintEntity stops drawing it on its own, and keeps it in slotChildrenList so
	 * disconnectSlotChildren can undo the link later.
	 */
	public void addSlotChild(Slot slot, Entity child) {
		ArrayList<Entity> children = slotChildEntities.get(slot);
		if (children == null) {
			children = new ArrayList<Entity>();
			slotChildEntities.put(slot, children);
		}
		children.add(child);
		child.slotParent = slot;
		slotChildrenList.add(child);
	}

	/**
	 * The slot's entry is dropped once its list is empty, which keeps the isEmpty early return in
	 * paintSlotChildren effective.
	 */
	public void disconnectFromSlotParent() {

		if (slotParent != null) {
			ArrayList<Entity> children = slotChildEntities.get(slotParent);
			if (children != null) {
				children.remove(this);
				if (children.size() == 0)
					slotChildEntities.remove(slotParent);
			}
			slotParent = null;
		}
	}

	/**
	 * Entities drawn as part of a slot, and the slots that a draw entity paints on its own draw
	 * order. spine-libgdx keeps no such data on Slot, so it is held here by slot.
	 */
	private static final java.util.IdentityHashMap<Slot, ArrayList<Entity>> slotChildEntities = new java.util.IdentityHashMap<Slot, ArrayList<Entity>>();
	/**
	 * Slots that a draw-order event put on a separate draw order; beginSlotPass reads it to decide
	 * which slots each pass blanks.
	 */
	private static final java.util.Set<Slot> separatelyDrawnSlots = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Slot, Boolean>());
	/**
	 * Original alphas of the slots blanked by the current pass, keyed by identity. beginSlotPass
	 * and endSlotPass are paired inside one paintEntity call, and paintSlotChildren calls
	 * paintFromSlot rather than paintEntity, so a second pass does not start while this map holds
	 * values.
	 */
	private static final java.util.IdentityHashMap<Slot, Float> slotPassAlphas = new java.util.IdentityHashMap<Slot, Float>();

	/**
	 * Makes the slots this pass must not draw transparent: with drawSeparated only the separated
	 * slots stay, with hideSeparated those are the ones left out. endSlotPass restores them.
	 */
	private static void beginSlotPass(Skeleton skeleton, boolean drawSeparated, boolean hideSeparated) {
		// Neither flag set means the whole skeleton draws and nothing is blanked.
		if (!drawSeparated && !hideSeparated)
			return;
		com.badlogic.gdx.utils.Array<Slot> slots = skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			Slot slot = slots.get(i);
			boolean separated = separatelyDrawnSlots.contains(slot);
			// A draw entity (drawSeparated) blanks every non-separated slot; its owner
			// (hideSeparated) blanks the separated ones. For example, with a slot S separated and
			// T not, a draw entity saves T's alpha, say 0.8, sets it to 0, and leaves S untouched.
			if (drawSeparated ? !separated : separated) {
				slotPassAlphas.put(slot, slot.getColor().a);
				slot.getColor().a = 0;
			}
		}
	}

	/**
	 * Restores only the slots of this skeleton that the pass saved, removing them from the map so
	 * the next pass starts empty.
	 */
	private static void endSlotPass(Skeleton skeleton) {
		if (slotPassAlphas.isEmpty())
			return;
		com.badlogic.gdx.utils.Array<Slot> slots = skeleton.getSlots();
		for (int i = 0; i < slots.size; i++) {
			Float alpha = slotPassAlphas.remove(slots.get(i));
			if (alpha != null)
				slots.get(i).getColor().a = alpha;
		}
	}

	/**
	 * Entities attached to the skeleton's slots are painted after it, in the slots' draw order,
	 * skipping slots this pass leaves out.
	 */
	private static void paintSlotChildren(PolygonSpriteBatch ps, Point inLoc, Skeleton skeleton) {
		if (slotChildEntities.isEmpty())
			return;
		com.badlogic.gdx.utils.Array<Slot> drawOrder = skeleton.getDrawOrder();
		for (int i = 0; i < drawOrder.size; i++) {
			Slot slot = drawOrder.get(i);
			ArrayList<Entity> children = slotChildEntities.get(slot);
			// Slots blanked in this pass also skip their attached entities, so attached VFX
			// disappear together with their slot.
			if (children == null || slotPassAlphas.containsKey(slot))
				continue;
			for (int j = 0; j < children.size(); j++)
				children.get(j).paintFromSlot(ps, inLoc);
		}
	}

	/**
	 * Each child clears its own slot entry while the iterator's remove empties this entity's list,
	 * so both sides of the link are gone afterwards.
	 */
	public void disconnectSlotChildren() {
		Iterator it = slotChildrenList.iterator();
		while (it.hasNext()) {
			((Entity) it.next()).disconnectFromSlotParent();
			it.remove();
		}
	}

	public void addChildren(ArrayList<Entity> childList) {
		for (int i = 0; i < childList.size(); i++) {
			final Entity d = childList.get(i);
			addChild(d);
		}
	}

	/**
	 * Refuses a child that is already an ancestor of this entity, which would create a cycle. A
	 * child with a real parent is first broken away from it, so each entity has at most one
	 * parent, and the child's name goes into the parallel childrenName list.
	 */
	public void addChild(Entity child) {
		if (isAncestor(child)) {
			return;
		}
		if (childrenList == null) {
			childrenList = new ArrayList<Entity>();
			childrenName = new ArrayList<String>();
		}
		if (child.parent != null && child.parent.ID != -1) {
			child.breakFromParent();
		}
		childrenList.add(child);
		childrenName.add(child.name);
		child.parent = this;
	}


	/**
	 * The child's parent becomes the sentinel even when it was not found in this entity's lists.
	 */
	public void removeChild(Entity child) {
		if (childrenList != null) {
			childrenList.remove(child);
			childrenName.remove(child.name);
		}
		child.setParentInvalid();
	}

	/**
	 * Iterates backwards because breakFromParent calls removeChild, which shrinks childrenList
	 * during the loop.
	 */
	public void removeAllChildren() {
		if (childrenList != null) {

			for (int i = childrenList.size() - 1; i >= 0; i--) {
				Entity child = childrenList.get(i);
				child.breakFromParent();
			}
			childrenList.clear();
		}
	}

	/**
	 * Children for which removeWithParent() returns true, the default, are marked for removal; the
	 * others are detached and kept. Both child lists are then dropped and this entity detaches
	 * from its own parent.
	 */
	public void removeChildrenOnSelfRemove() {
		if (childrenList != null) {
			for (int i = childrenList.size() - 1; i >= 0; i--) {
				Entity child = childrenList.get(i);
				if (child.removeWithParent()) {
					child.setRemove(true);
				} else {
					child.breakFromParent();
				}
			}
			childrenList.clear();
			if (childrenName != null) {
				childrenName.clear();
			}
			childrenList = null;
			childrenName = null;
		}
		breakFromParent();
	}

	public boolean removeWithParent() {
		return true;
	}

	/**
	 * Searches direct children only and returns the first whose name matches, or null.
	 */
	public Entity getChildEntityByName(String name) {
		for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
			Entity child = childrenList.get(i);
			if (child == null) continue;
			if (child.name != null && child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Counts live children with ID 359 and recurses only into children with other IDs, so a
	 * counted child's own children are not searched. Children [359, X holding two 359 children, a
	 * 359 marked for removal] give 1 + 2 = 3.
	 */
	public int getFruitsFromChildren() {
		int fruits = 0;
		for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
			Entity child = childrenList.get(i);
			if (!child.shouldRemove()) {
				if (child.ID == 359) {
					fruits++;
				} else {
					fruits += child.getFruitsFromChildren();
				}
			}
		}
		return fruits;
	}

	/**
	 * Deltas are measured against the values saveOldParameters and saveOldScale stored before this
	 * frame's update, and sin and cos of the rotation change are computed once and passed down the
	 * tree. If the parent moved from (10,0) to (15,0) without rotating, each child receives dx 5,
	 * dy 0. Scale is passed as a ratio: a change from 2 to 3 gives 1.5, and a child with
	 * inheritParentScale at 0.4 becomes 0.6.
	 */
	public void updateChildren() {
		if (childrenList == null) {
			return;
		}
		float dx = position.x - oldX;
		float dy = position.y - oldY;
		float dr = rotation - oldRotation;

		if ((dx != 0) || dr != 0 || dy != 0) {
			float sin = Utility.sin(dr);
			float cos = Utility.cos(dr);
			for (int i = 0; i<childrenList.size(); i++) {
				childrenList.get(i).updateFromParent(dx, dy, dr, sin, cos);
			}
		}
		float dScaleX = getScaleX() / oldScaleX_forParentCheck;
		float dScaleY = getScaleY() / oldScaleY_forParentCheck;
		if (dScaleX != 1 || dScaleY != 1) {
			for (int i = 0; i<childrenList.size(); i++) {
				Entity c = childrenList.get(i);
				if (c.inheritParentScale)
					c.updateScaleFromParent(dScaleX, dScaleY);
			}
		}

	}


	/**
	 * Start at 1 so the first scale ratio is well defined before saveOldScale has run.
	 */
	private float oldScaleX_forParentCheck = 1, oldScaleY_forParentCheck = 1;

	/**
	 * removeChild sets parent to the sentinel, so after this call the entity has no parent and no
	 * bone link.
	 */
	public void breakFromParent() {
		parentBone = null;
		parent.removeChild(this);
	}

	/**
	 * Saves its own old values first, so its own updateChildren passes on only this change. The
	 * child is translated by the parent's movement and then rotated about the parent's
	 * already-updated position; the two += lines assign the rotated coordinates. A game object
	 * that needs a grid cell update is re-added to the polygon map grid before the change moves
	 * further down the tree.
	 */
	public void updateFromParent(float dx, float dy, float dr, float sin, float cos) {
		//Save old positions
		saveOldParameters();

		//SET NEW X,Y for children
		position.x += dx;
		position.y += dy;

		//ROTATE AROUND PARENT
		float NEW_X = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
		float NEW_Y = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);

		position.x += NEW_X - position.x;
		position.y += NEW_Y - position.y;

		if (PolygonMap.getInstance() != null) {
			if (gameObject != null && gameObject.shouldUpdateGridCell()) {
				PolygonMap.getInstance().grid.addGameObject(this);
			}
		}

		updateChildren();
	}

	/**
	 * Multiplies only the X and Y scale by the parent's ratio, updates the grid cell and continues
	 * down the tree.
	 */
	public void updateScaleFromParent(float dScaleX, float dScaleY) {
		saveOldScale();

		//SET NEW Scale for children
		setScale(getScaleX() * dScaleX, getScaleY() * dScaleY);

		if (PolygonMap.getInstance() != null) {
			if (gameObject != null && gameObject.shouldUpdateGridCell()) {
				PolygonMap.getInstance().grid.addGameObject(this);
			}
		}

		updateChildren();
	}

	public void updateFromParentEmpty() {
	}

	public void setCustomPositionForChild(Point point) {
	}

	/**
	 * Looks the parent up by the map name and falls back to the sentinel; addChild is then called
	 * on whichever entity was found.
	 */
	public final void attachToNamedParent() {
		parent = (Entity) PolygonMap.entityMap.getOrDefault(parentNameFromMap, InvalidEntity.getInstance());
		parent.addChild(this);
	}

	/**
	 * Resolves the parentBone attribute against the parent's skeleton once; a bone name that does
	 * not exist throws, so a map error here stops loading. It assumes a parent with an animation
	 * also has a Spine skeleton.
	 */
	public void checkForParentBone() {
		if (parentBone == null && parent.animation != null) {
			if (entityMapInfo != null && entityMapInfo.attributes != null && entityMapInfo.attributes.containsKey("parentBone")) {
				String boneName = String.valueOf(entityMapInfo.attributes.get("parentBone"));
				parentBone = parent.animation.spineSkeleton.skeleton.findBone(boneName);
				if (parentBone == null) {
					throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
				}
				onParentBoneInitialized();
			}
		}
	}
	//###############################################


	public void particleEffectComplete(ParticleEffect particleEffect) {
		particleEffect.finish();
		ParticleEffectManager.release(particleEffect);
	}

	public void particleEffectEmissionComplete(ParticleEffect particleEffect) {

	}

	public float deltaTime = 1;

	/**
	 * Also drives the Spine time scale, so animation speed follows the game's time scale;
	 * updateEntity calls this every frame with ViewGameplay.getTimeScale().
	 */
	public void setDeltaTime(float deltaTime) {
		this.deltaTime = deltaTime;
		if (animation != null && animation.spineSkeleton != null) {
			animation.spineSkeleton.setTimeScale(deltaTime);
		}
	}

	@Override
	public void animationEventOfSkeleton(int eventId, float value, String data) {
		handleSpineVFXEvent(eventId, value, data);
		handleSpinePermanenceEvent(value, data);
		if (data.contains("switchEvent"))
			activateSwitchFromEvent(data);
		else if (data.contains("animCompleteSwitchEvent")) {
			if (animation.spineSkeleton.isAnimationFinished()) {
				activateSwitchFromEvent(data);
			}
		}

		if (data.contains("bulletSpawnerEvent")) {
			activateBulletSpawner(data);
		}
		if (eventId == 75) { // start trail
			if (Trail.trailDataTable != null) {
				int d = PlatformService.stringToId(data);
				TrailJsonData jsonData = (TrailJsonData) Trail.trailDataTable.get(d);
				if (jsonData != null)
					Trail.spawn(jsonData, position.x, position.y, false, null, this);
			}
		} else if (eventId == 1080) { // follow bone
			enableFollowBone(data);

		} else if (eventId == 1081) { // stop follow bone
			disableFollowBone(data);
		} else if (eventId == 647) { // child draw order
			applyChildDrawOrder(data);
		}
		checkAnimToSetEvent(eventId, value, data);
		handleSlotDrawOrderEvent(eventId, value, data);
		animationEvent(eventId, value, data);
	}

	/**
	 * Event 6969 changes the animation only when the current one has finished at the moment the
	 * event arrives.
	 */
	public void checkAnimToSetEvent(int eventId, float value, String data) {
		if (eventId == 6969 && animation.spineSkeleton.isAnimationFinished()) {
			parseAnimToSet(data);
		}
	}

	/**
	 * Data like "childDrawOrder=arm-3,leg-5" gives children bound to bone "arm" a draw order of 3
	 * plus a random fraction, such as 3.42, from PlatformService.random(10, 99) divided by 100.
	 * The fraction is chosen once per entry and shared by all children on that bone; children
	 * without a parent bone keep their draw order.
	 */
	public final void applyChildDrawOrder(String data) {
		if (childrenList == null || childrenList.size() == 0) return;
		data = data.replace("childDrawOrder=", "");
		String[] split = data.split(",");
		for (int i = 0; i<split.length; i++) {
			String s = split[i];
			final String id = s.split("-")[0];
			String draworder = s.split("-")[1];
			int draw = Integer.parseInt(draworder);
			float finalDraw = draw + PlatformService.random(10, 99) / (float) 100;
			for (int j = 0; j<childrenList.size(); j++) {
				Entity c = childrenList.get(j);
				if (c.parentBone != null && c.parentBone.getData().getName().equals(id)) {
					c.drawOrder = finalDraw;
				}
			}
		}
	}

	/**
	 * Activates only the first tracker whose bone name equals the event data; without trackers,
	 * which onCreatedAllObjects builds from the follow-bone JSON, nothing happens.
	 */
	public final void enableFollowBone(String data) {
		if (followBoneTrackerArrayList == null) return;
		for (int i = 0; i<followBoneTrackerArrayList.size(); i++) {
			FollowBoneTracker f = followBoneTrackerArrayList.get(i);
			if (f.bone.getData().getName().equals(data)) {
				f.active = true;
				break;
			}
		}
	}

	public final void disableFollowBone(String data) {
		if (followBoneTrackerArrayList == null) return;
		for (int i = 0; i<followBoneTrackerArrayList.size(); i++) {
			FollowBoneTracker f = followBoneTrackerArrayList.get(i);
			if (f.bone.getData().getName().equals(data)) {
				f.active = false;
				break;
			}
		}
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
		stopActiveEmitters();
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		stopActiveEmitters();
		animationStateComplete(animationId);
	}

	public final void stopCinematicTimeLineEvents() {
		if (currentEntityTimeLineManager != null) {
			Iterator it = currentEntityTimeLineManager.timeLines.iterator();
			while (it.hasNext()) {
				((CinematicTimeLine) it.next()).stop(this);
			}
		}
	}

	/**
	 * Only AudioCinematicTimeline entries are asked to loop their sounds; other timelines are
	 * skipped.
	 */
	public final void notifyAudioTimelines() {
		if (currentEntityTimeLineManager != null) {
			Iterator it = currentEntityTimeLineManager.timeLines.iterator();
			while (it.hasNext()) {
				CinematicTimeLine t = (CinematicTimeLine) it.next();
				if (t instanceof AudioCinematicTimeline)
					((AudioCinematicTimeline) t).loopSounds(this);
			}
		}
	}

	/**
	 * Drops the emitters without stopping them; destroy calls it after winding the VFX down.
	 */
	public final void clearActiveEmitters() {
		activeEmitters.clear();
	}

	public final void stopActiveEmitters() {
		Iterator it = activeEmitters.keyIterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			activeEmitters.get(key).stop();
		}
	}

	/**
	 * A finished emitter spawns its VFX again. The emitter's event copy has offset 0, so
	 * spawnVFXFromEvent takes the direct spawn path instead of registering another emitter.
	 */
	public void updateEmitters() {
		if (activeEmitters.size() > 0) {
			Iterator it = activeEmitters.keyIterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				SpineVFXEmitter emitter = activeEmitters.get(key);
				if (emitter.isFinished()) {
					spawnVFXFromEvent(emitter.event);
				}
			}
		}
	}

	/**
	 * The second comma field of the data names the key from switchToActivate, so data must contain
	 * a comma. A found switch is activated and, in debug mode, a green line to it is queued for
	 * drawing; an unknown key opens a dialog unless suppressSwitchToActivateWarning is set.
	 */
	public final void activateSwitchFromEvent(String data) {
		String[] switchName = data.split(",");
		Switch_v2 s = switchesToActivateOnAnimEvent.get(switchName[1]);
		if (s != null) {
			s.activate();
			if (Debug.debugMode) {
				DebugLineToDraw l = new DebugLineToDraw(0.4f);
				l.startX = position.x;
				l.startY = position.y;
				l.endX = s.position.x;
				l.endY = s.position.y;
				l.color = new ColorRGBA(50, 255, 50, 255);
				ViewGameplay.debugLines.add(l);
			}
		} else if (!suppressSwitchToActivateWarning) {
			String aniemName = PlatformService.idToString(animation.currentAnimation);
			PlatformService.showDialogSimple("switchToActivate ATTRIBUTE MISSING IN " + name, "Switch Event received: " + switchName[1] + " in anim: " + aniemName);
		}
	}

	private boolean suppressSwitchToActivateWarning;

	/**
	 * Same lookup as for switches, but an unknown key is ignored without a warning.
	 */
	public final void activateBulletSpawner(String data) {
		String[] switchName = data.split(",");
		BulletSpawner s = bulletSpawnerToActivateOnAnimEvent.get(switchName[1]);
		if (s != null) {
			s.activate();
		}
	}

	/**
	 * Trackers update only while currentHP is above 0, so an entity with no HP never moves its
	 * followers.
	 */
	public final void updateFollowBones() {
		if (currentHP > 0) {
			for (int i = 0; followBoneTrackerArrayList != null && i<this.followBoneTrackerArrayList.size(); i++) {
				followBoneTrackerArrayList.get(i).update();
			}
		}
	}

	public final void updateHealthBar() {
		if (healthBar != null)
			healthBar.update();
	}

	public void stopSoundsOnSleep() {
		stopSpineSounds();
		stopCinematicTimeLineEvents();
	}

	public void stopSpineSounds() {
		if (animation!=null &&animation.spineSkeleton!=null)
			animation.spineSkeleton.stopAllSounds();
	}

	public Entity[] tutsEntitiesToDraw;

	public void paintForTutorialGUI(PolygonSpriteBatch ps, Point cameraOffset) {

		if (tutsEntitiesToDraw == null) return;
		for (int i = 0; i<tutsEntitiesToDraw.length; i++) {
			tutsEntitiesToDraw[i].paint(ps, cameraOffset);
		}

	}

	public void paintForTutorialGUIOnPaint(PolygonSpriteBatch ps, Point cameraOffset) {

		if (tutsEntitiesToDraw == null) return;
		for (int i = 0; i<tutsEntitiesToDraw.length; i++) {
			tutsEntitiesToDraw[i].paint(ps, cameraOffset);
		}

	}

	public void onPressedEventForTutorial(int guiTouchX, int guiTouchY, int point) {
	}

	public void onReleasedEventForTutorial(int guiTouchX, int guiTouchY, int point) {
	}

	private ArrayList<Entity> slotChildrenList = new ArrayList<Entity>();
	private Slot slotParent;
	private Timer velocitySetTimer;
	private ArrayList<VelocitySet> velocitySetList;
	public int velocitySetListIndex;


	/**
	 * updateEntity runs delayedUpdate whenever its counter reaches this value, so 3 means every
	 * third update. A value below 1 is never reached by the incrementing counter in practice.
	 */
	public void callDelayedUpdateEvery(int frames) {
		delayedUpdateFactor = frames;
	}

	private int delayedUpdateFactor = 1;
	public int updateCounter;
	/**
	 * -999 is the sentinel for normal playback; any other value makes cinematicUpdateEntity step
	 * the timeline toward that frame.
	 */
	public float cinematicForcedFrame = -999;
	public boolean isAcidBody;
	public boolean doesShockDamage;

	public void setCinematicForcedFrame(float frame) {
		cinematicForcedFrame = frame;
	}

	/**
	 * Draw entities created by slot draw-order events are marked for removal together with their
	 * owner.
	 */
	public final void removeSlotDrawEntities() {
		Iterator it = slotDrawOrderEntityTable.keyIterator();
		while (it.hasNext()) {
			SlotDrawEntity drawEntity = slotDrawOrderEntityTable.get((String) it.next());
			drawEntity.setRemove(true);
		}
	}

	public abstract void delayedUpdate();

	/**
	 * The subclass hook runs before listeners get onEntityAdded, so they see a fully created
	 * entity.
	 */
	public final void create() {
		onCreate();
		notifyListenersCreated();
	}

	public void onCreate() {
		createBubblesObj();
	}

	public void createBubblesObj() {

	}

	/**
	 * Runs after every map entity exists: subclass setup first, then music, switch and bullet
	 * spawner events, which resolve names through PolygonMap.entityMap, then the parent bone
	 * lookup and bounds.
	 */
	public final void createdAllObjects() {
		Debug.log("onCreatedAllObjects call for: " + this);
		onCreatedAllObjects();
		loadMusicEvents();
		loadSwitchEvents();
		loadBulletSpawnerEvents();
		checkForParentBone();
		updateObjectBounds();
	}

	/**
	 * Reads the tutorial entity list, registers light switch listeners, builds follow-bone
	 * trackers from per-level JSON and scales HP. The HP multiplier is applied to maxHP and
	 * currentHP is refilled, so maxHP 100 with a multiplier of 1.5 gives 150 of 150; running it
	 * twice multiplies again.
	 */
	public void onCreatedAllObjects() {
		if (entityMapInfo != null && entityMapInfo.attributes != null) {
			try {
				// An exception while reading the pipe-separated entity list is printed and leaves
				// tutsEntitiesToDraw as it was.
				String entitiesTodraw = (String) entityMapInfo.attributes.get("entitiesToDrawForTuts");
				if (entitiesTodraw != null) {
					String[] entities = Utility.split(entitiesTodraw, "\\|");
					tutsEntitiesToDraw = new Entity[entities.length];
					for (int i = 0; i<entities.length; i++) {
						tutsEntitiesToDraw[i] = (Entity) PolygonMap.entityMap.get(entities[i]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		if (entityMapInfo != null) {
			// Registering in the map's listener lists is what lets onExternalEvent receive events
			// 621 and 622 for the light switches and animations; the contains checks keep the
			// entity from being added twice.
			if (entityMapInfo.attributes.containsKey("lightOnSwitch")) {
				lightOnSwitch = (Switch_v2) PolygonMap.entityMap.get(entityMapInfo.attributes.get("lightOnSwitch"));
				if (!PolygonMap.getInstance().externalEventListeners.contains(this)) {
					PolygonMap.getInstance().externalEventListeners.add(this);
				}

			}
			if (entityMapInfo.attributes.containsKey("lightOffSwitch")) {
				lightOffSwitch = (Switch_v2) PolygonMap.entityMap.get(entityMapInfo.attributes.get("lightOffSwitch"));
				if (!PolygonMap.getInstance().eventEntities.contains(this)) {
					PolygonMap.getInstance().eventEntities.add(this);
				}
			}
			if (entityMapInfo.attributes.containsKey("lightOnAnim")) {
				if (!PolygonMap.getInstance().externalEventListeners.contains(this)) {
					PolygonMap.getInstance().externalEventListeners.add(this);
				}
				lightOnAnim = (String) entityMapInfo.attributes.get("lightOnAnim");
			}
			if (entityMapInfo.attributes.containsKey("lightOffAnim")) {
				if (!PolygonMap.getInstance().eventEntities.contains(this)) {
					PolygonMap.getInstance().eventEntities.add(this);
				}
				lightOffAnim = (String) entityMapInfo.attributes.get("lightOffAnim");
			}
		}
		String currentLevelName = LevelInfo.getCurrentLevel().getName();
		// Follow-bone info is keyed by level name and then by entity name; each JSON child maps a
		// bone name to the name of the entity drawn at that bone.
		DictionaryKeyValue levelFollowBone = (DictionaryKeyValue) FollowBoneJsonInfo.boneInfoByName.get(currentLevelName);
		if (levelFollowBone != null) {
			JsonValue entityFollowBoneInfo = (JsonValue) levelFollowBone.get(name);
			if (entityFollowBoneInfo != null) {
				followBoneTrackerArrayList = new ArrayList<FollowBoneTracker>();
				JsonValue.JsonIterator j = entityFollowBoneInfo.iterator();
				while (j.hasNext()) {
					JsonValue j1 = j.next();
					String boneName = j1.name;
					String drawEntityName = j1.asString();
					FollowBoneTracker followBoneTracker = new FollowBoneTracker(this, boneName, drawEntityName);
					followBoneTrackerArrayList.add(followBoneTracker);
				}
			}
		}

		float offset = LevelInfo.getCurrentLevel().getEnemyHpMultiplier(name);
		maxHP *= offset;
		currentHP = maxHP;
	}

	/**
	 * Event 604 puts a velocity-driven entity back at its starting Z; 621 and 622 activate the
	 * light switch and set the light animation. parseAnimToSet ignores a null name, so a missing
	 * light animation is harmless.
	 */
	public void onExternalEvent(int eventID, Entity entity) {
		if (eventID == 604 && shouldMoveWithVelocity) {
			position.z = startingZ;
		}
		if (eventID == 621) {
			if (lightOnSwitch != null) {
				lightOnSwitch.activate();
			}
			parseAnimToSet(lightOnAnim);
		}
		if (eventID == 622) {
			if (lightOffSwitch != null) {
				lightOffSwitch.activate();
			}
			parseAnimToSet(lightOffAnim);
		}
	}

	public void onDestroy() {
		resetAnimations();
	}

	public void resetAnimations() {
	}

	public final void onDestroyHook() {
	}

	/**
	 * Order matters: slot links go first so no attached VFX is drawn against a dying owner, then
	 * VFX spawned by Spine events are wound down by type. ID 354 (a ParticleFX) stops emitting and
	 * restarts, 433 (a SpriteVFX) is removed only when it loops forever (loopCount -1), 361 stops
	 * emitting, and any other is removed. Sounds, hooks, listeners and cinematic links follow.
	 */
	public final void destroy() {
		disconnectFromSlotParent();
		disconnectSlotChildren();
		removeSlotDrawEntities();
		Iterator it = vfxFromSpineEventsTable.keyIterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Entity particleEffect = vfxFromSpineEventsTable.get(key);
			int id = particleEffect.ID;
			if (id == 354) {
				ParticleFX v = ((ParticleFX) particleEffect);
				v.stopEmitting();
				v.start();
			} else if (id == 433) {
				SpriteVFX ps = (SpriteVFX) particleEffect;
				if (ps.loopCount == -1) {
					particleEffect.setRemove(true);
				}
			} else if(id == 361) {
				GdxParticleVFX gdxParticleVFX = (GdxParticleVFX)particleEffect;
				gdxParticleVFX.stopEmitting();
			} else {
				particleEffect.setRemove(true);
			}
		}
		clearActiveEmitters();
		stopSpineSounds();

		onDestroy();
		onDestroyHook();
		notifyListenersDestroyed();
		removeFromCinematicTimeLines();
	}

	/**
	 * Subclass hooks free their own data before Deallocator processes the entity.
	 */
	public final void deallocateEntity() {
		deallocate();
		deallocateGameObject();
		Deallocator.deallocate(this, null, false);
	}

	public void deallocate() {
	}

	public void deallocateGameObject() {
	}

	public final void notifyListenersCreated() {
		for (int i = 0; i < listenerList.size(); i++) {
			EntityLifecycleListener l = listenerList.get(i);
			l.onEntityAdded(this);
		}
	}

	/**
	 * The list is cleared after notifying, so listeners are not kept by a destroyed entity.
	 */
	public final void notifyListenersDestroyed() {
		for (int i = 0; i < listenerList.size(); i++) {
			EntityLifecycleListener l = listenerList.get(i);
			l.onEntityRemoved(this);
		}
		listenerList.clear();
	}


	public void drawPosition(PolygonSpriteBatch gLSpriteBatch, Point gameParallax) {
		if (Debug.debugMode) {
			Bitmap.drawPoint(gLSpriteBatch, position, gameParallax);
		}
	}

	public void drawBounds(PolygonSpriteBatch ps, Point inLoc) {
		if (Debug.showBounds) {
			Bitmap.drawLine(ps, left - inLoc.x, top - inLoc.y, left - inLoc.x, bottom - inLoc.y, 3, 255, 255, 0, 255);
			Bitmap.drawLine(ps, right - inLoc.x, top - inLoc.y, right - inLoc.x, bottom - inLoc.y, 3, 255, 150, 0, 255);
			Bitmap.drawLine(ps, right - inLoc.x, top - inLoc.y, left - inLoc.x, top - inLoc.y, 3, 64, 224, 208, 255); //Turquoise
			Bitmap.drawLine(ps, right - inLoc.x, bottom - inLoc.y, left - inLoc.x, bottom - inLoc.y, 3, 0, 0, 255, 255);
		}
	}

	public void drawBoundsDirectly(PolygonSpriteBatch ps, Point inLoc) {
		Bitmap.drawLine(ps, left - inLoc.x, top - inLoc.y, left - inLoc.x, bottom - inLoc.y, 3, 255, 255, 0, 255);
		Bitmap.drawLine(ps, right - inLoc.x, top - inLoc.y, right - inLoc.x, bottom - inLoc.y, 3, 255, 150, 0, 255);
		Bitmap.drawLine(ps, right - inLoc.x, top - inLoc.y, left - inLoc.x, top - inLoc.y, 3, 64, 224, 208, 255); //Turquoise
		Bitmap.drawLine(ps, right - inLoc.x, bottom - inLoc.y, left - inLoc.x, bottom - inLoc.y, 3, 0, 0, 255, 255);
	}

	public void drawBoundsWithParallax(PolygonSpriteBatch ps, Point inLoc) {
	}

	public boolean shouldRemove() {
		return remove;
	}

	public void paintLights(PolygonSpriteBatch ps, Point cameraOffset, int alpha, int r, int g, int b) {
		float x = position.x - Lights.lightBitmap.getWidth()/2;
		float y = position.y - Lights.lightBitmap.getHeight()/2;
		Bitmap.drawBitmapRotatedRGB(ps, Lights.lightBitmap, x - cameraOffset.x, y - cameraOffset.y, Lights.lightBitmap.getWidth()/2, Lights.lightBitmap.getHeight()/2, 0, lightScale, lightScale, r, g, b, alpha);

	}

	public void paintPlayback(PolygonSpriteBatch ps, Point cameraOffset, float alpha, RIRecordPlayer recordPlayer) {

	}

	public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

	}

	/**
	 * musicEvent holds pipe-separated entries; each is split at its first hyphen, so
	 * "fadeIn-5-true" has title "fadeIn" and its parameters after it. musicFrame entries use the
	 * same format, but their title must be an integer, used as the action's index; anything else
	 * throws NumberFormatException. "---" is the default meaning the attribute is absent.
	 */
	public final void loadMusicEvents() {
		if (this.entityMapInfo != null) {
			if (this.entityMapInfo.attributes != null) {
				String musicAttributes = (String) entityMapInfo.attributes.getOrDefault("musicEvent", "---");
				if (!musicAttributes.equals("---")) {
					String allEvents = musicAttributes;
					String[] split = allEvents.split("\\|");
					for (int i = 0; i<split.length; i++) {
						String musicEvents = split[i];
						int index = musicEvents.indexOf("-"); //e.g. fadeIn-5-true
						String[] temp = Utility.splitAtIndex(musicEvents, index);
						String title = temp[0];
						String params = temp[1];
						MusicAction action = new MusicAction(title, this, params);
						PolygonMap.getInstance().addMusicActionByName(action);
					}
				}
				musicAttributes = (String) this.entityMapInfo.attributes.getOrDefault("musicFrame", "---");

				if (!musicAttributes.equals("---")) {
					String frameAllEvent = musicAttributes;
					String[] splitFrame = frameAllEvent.split("\\|");
					for (int i = 0; i<splitFrame.length; i++) {
						String frameMusicEvents = splitFrame[i];
						int index = frameMusicEvents.indexOf("-");
						String[] temp = Utility.splitAtIndex(frameMusicEvents, index);

						String title = temp[0];
						String params = temp[1];
						MusicAction action = new MusicAction(title, this, params);
						action.index = Integer.parseInt(title);
						PolygonMap.getInstance().addMusicActionById(action);
					}
				}
			}
		}
	}

	/**
	 * switchToActivate is a comma list of "key-switchName", such as "open-door1,close-door2",
	 * mapping "open" to door1. Entries without a hyphen throw, and a named entity that is not a
	 * Switch_v2 throws ClassCastException.
	 */
	public final void loadSwitchEvents() {
		if (this.entityMapInfo != null) {
			if (this.entityMapInfo.attributes != null) {
				String switchAttributes = (String) entityMapInfo.attributes.getOrDefault("switchToActivate", "---");
				if (!switchAttributes.equals("---")) {
					String allEvents = switchAttributes;
					String[] split = allEvents.split(",");
					for (int i = 0; i<split.length; i++) {
						String switchEvent = split[i];
						String[] temp = switchEvent.split("-");
						String animName = temp[0];
						String switchName = temp[1];
						switchesToActivateOnAnimEvent.put(animName, (Switch_v2) PolygonMap.entityMap.get(switchName));
					}
				}
			}
		}
	}

	/**
	 * Same format as switchToActivate, with the named entities cast to BulletSpawner.
	 */
	public final void loadBulletSpawnerEvents() {
		if (this.entityMapInfo != null) {
			if (this.entityMapInfo.attributes != null) {
				String bulletAttributes = (String) entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
				if (!bulletAttributes.equals("---")) {
					String allEvents = bulletAttributes;
					String[] split = allEvents.split(",");
					for (int i = 0; i<split.length; i++) {
						String bulletEvent = split[i];
						String[] temp = bulletEvent.split("-");
						String animName = temp[0];
						String bulletName = temp[1];

						bulletSpawnerToActivateOnAnimEvent.put(animName, (BulletSpawner) PolygonMap.entityMap.get(bulletName));
					}
				}
			}
		}
	}

	public void printCurrentlyLoopingSounds() {
		notifyAudioTimelines();
		printSkeletonSounds();
		printDecoPolySounds();
	}

	public void printDecoPolySounds() {

	}

	public void printSkeletonSounds() {

	}

	/**
	 * Before the camera is initialised volume keeps its previous value.
	 */
	public void setVolume() {
		if (!CameraController.isInitialized())
		{
			return;
		}
		setVolumeRelativeToCamera();
	}


	/**
	 * The attribute defaults to "false", so volume scaling is off unless the map sets
	 * useVolumeScaling, whatever the field initialiser says.
	 */
	public void setVolumeAttribute(EntityMapInfo info) {
		this.maxVolume = (info.attributes.containsKey("maxVolume")) ? Float.parseFloat((String) info.attributes.get("maxVolume")) : maxVolume;
		useVolumeScaling = Boolean.parseBoolean((String) info.attributes.getOrDefault("useVolumeScaling", "false"));
		ignoreSoundsOutOfScreen = Boolean.parseBoolean((String) info.attributes.getOrDefault("ignoreSoundsOutOfScreen", "false"));
	}

	/**
	 * Full maxVolume while the bounds are inside the paint rect; otherwise maxVolume times the X
	 * and Y falloff factors. The base areObjectBoundsInsideRect always returns true, so only
	 * subclasses that override it get any falloff.
	 */
	public void setVolumeRelativeToCamera() {
		volume = maxVolume;
		if (useVolumeScaling && !areObjectBoundsInsideRect_forSound(PolygonMap.paintRect)) {
			float cameraScaledVolX = getCameraScaledVolumeX();
			float cameraScaledVolY = getCameraScaledVolumeY();

			volume = maxVolume * cameraScaledVolX * cameraScaledVolY;
		}
	}

	public static void upScaleTexture(Bitmap texture) {

		// Upscaling applies only on one map type and doubles the region size once. The
		// dirty flag prevents a second application.
		if (PolygonMap.getInstance().levelCode != 101) {
			return;
		}
		// Passes a factor of 2, doubling the sprite size in both axes.
		float xScaleFactor = 2f;
		downScaleTexture(texture, xScaleFactor);
	}

	public static void downScaleTexture(Bitmap texture) {
	}

	/**
	 * The dirty flag makes this run once per texture. Zoom depends on whether two thirds of the
	 * width is a whole number: width 300 gives 200, a whole number, so zoom is 0; width 100 gives
	 * 66.67, so zoom is 0.4.
	 */
	public static void downScaleTexture(Bitmap texture, float factor) {
		if (!texture.dirty) {
			float width = texture.getWidth();
			float height = texture.getHeight();
			float xScaleFactor = (2 * width / 3);
			if (xScaleFactor % (int) xScaleFactor == 0)
				texture.zoom = 0;
			else
				texture.zoom = 0.4f;
			texture.sprite.setSize(width * factor, height * factor);
			texture.dirty = true;
		}
	}

	/**
	 * The falloff runs from the camera edge on the entity's side to the same edge of the wider
	 * camera rect, measured at the entity's edge nearest the camera.
	 */
	public float getCameraScaledVolumeY() {

		float cameraScaledVolY = 1f;
		//Scale the volume by how far the entity is from the camera rect.

		if (position.y > CameraController.getCenterY()) {
			cameraScaledVolY = getVolumeFactor(CameraController.getBottom()
					, PolygonMap.cameraRectWide.getBottom()
					, getTopWithParallax());
		} else {
			cameraScaledVolY = getVolumeFactor(CameraController.getTop()
					, PolygonMap.cameraRectWide.getTop()
					, getBottomWithParallax());
		}
		return cameraScaledVolY;
	}


	/**
	 * Entities right of the camera's left edge are measured from the right edges using their left
	 * bound; others from the left edges using their right bound.
	 */
	public float getCameraScaledVolumeX() {
		float cameraScaledVolX;
		//Scale the volume by how far the entity is from the camera rect.
		if (position.x > CameraController.getLeft()) {
			cameraScaledVolX = getVolumeFactor(CameraController.getRight()
					, PolygonMap.cameraRectWide.getRight()
					, getLeftWithParallax());
		} else {
			cameraScaledVolX = getVolumeFactor(CameraController.getLeft()
					, PolygonMap.cameraRectWide.getLeft()
					, getRightWithParallax());
		}
		return cameraScaledVolX;
	}

	public float getLeftWithParallax() {
		return left;
	}

	public float getRightWithParallax() {
		return right;
	}

	public float getTopWithParallax() {
		return top;
	}

	public float getBottomWithParallax() {
		return bottom;
	}

	/**
	 * Linear falloff clamped to 0..1: near 100, far 300 and nearest edge 200 give 1 - 100/200 =
	 * 0.5; an edge at or before nearDist gives 1 and at or beyond farDist gives 0.
	 */
	public static float getVolumeFactor(float nearDist, float farDist, float objectNearestEdge) {
		return Utility.clamp(0, 1, 1 - (objectNearestEdge - nearDist) / (farDist - nearDist));
	}

	/**
	 * Caches the result in isInsideSoundRect for other code to read.
	 */
	public boolean areObjectBoundsInsideRect_forSound(Rect cameraRect) {
		isInsideSoundRect = areObjectBoundsInsideRect(cameraRect);
		return isInsideSoundRect;
	}

	public boolean areObjectBoundsInsideRect(Rect cameraRect) {
		return true;
	}

	/**
	 * Strict overlap with top as the smaller Y; rectangles that only touch do not count as inside.
	 */
	public boolean areaBoundsInside(GameObject cameraRect) {

		return (top < cameraRect.bottom && bottom > cameraRect.top &&
				left < cameraRect.right && right > cameraRect.left);
	}

	public boolean isPositionInsideRect(Rect rect) {
		return position.x > rect.getLeft() && position.x < rect.getRight() && position.y > rect.getTop() && position.y < rect.getBottom();
	}

	public boolean shouldUpdateObject(Rect rect) {
		return true;
	}

	/**
	 * Clears lastFrameUpdated before the hook so wasUpdatedLastFrame reports false for a sleeping
	 * entity.
	 */
	public final void sleep() {
		lastFrameUpdated = false;
		onSleep();
	}

	public void onSleep() {

		stopSoundsOnSleep();

	}

	/**
	 * A woken entity with a big health bar hands it to the gameplay view again.
	 */
	public final void wakeUp() {
		lastFrameUpdated = true;
		onAwake();
		if (healthBar != null) {
			transferHealthBar();
		}
	}

	/**
	 * The initial offset is applied only once, on the first call with a nonzero value. The return
	 * to the original position, started by the moveToOriginalPosition switch attribute, steps each
	 * coordinate by the switch's speed per call and ends only when both coordinates equal the
	 * original exactly.
	 */
	public void checkForAppliedOffsetAndMoveToOriginalPosition() {
		if (!appliedInitialOffset) {
			if (initialOffsetY != 0) {
				position.y += initialOffsetY;
				appliedInitialOffset = true;
				isInOffsettedPosition = true;
			}
		}

		if (moveToOriginalPosition) {
			position.x = Utility.moveTowards(position.x, originalPosition.x, moveToOriginalPosSpeed);
			position.y = Utility.moveTowards(position.y, originalPosition.y, moveToOriginalPosSpeed);
			if (position.x == originalPosition.x && position.y == originalPosition.y) {
				isInOffsettedPosition = false;
				moveToOriginalPosition = false;
			}
		}
	}

	public boolean wasUpdatedLastFrame() {
		return lastFrameUpdated;
	}


	//Decoration movables
	public CollisionPoly belowCollisionPoly;
	public CollisionPoly sideCollisionPoly;
	public CollisionPoly aboveCollisionPoly;

	public boolean isSelected;

	//############################## WAVE #################
	public String[] spawnPointsFromWave;
	public Wave parentWave;

	//########################### SPAWNER #####################
	public boolean spawnerTargettingPlayer;
	public float spawnerTargetAngle;


	protected float velocityLerp;

	//################### INSTANCE VARIABLES ##################
	public float oldRotation;
	public Bone targetBoneChaserBullet;

	/**
	 * Every constructor passes through here, so the event tables exist and parent is never null.
	 * Subclasses that call it directly get no attribute parsing and a null entityMapInfo.
	 */
	public Entity() {
		setParentInvalid();
		vfxFromSpineEventsTable = new DictionaryKeyValue<>();
		slotDrawOrderEntityTable = new DictionaryKeyValue<>();
		activeEmitters = new DictionaryKeyValue<>();
		loopingVFXFromSpineEvents = new DictionaryKeyValue<>();
		switchesToActivateOnAnimEvent = new DictionaryKeyValue<String, Switch_v2>();
		bulletSpawnerToActivateOnAnimEvent = new DictionaryKeyValue<>();
		deltaTime = 1;
		entityProperiesDebug = new ArrayList<>();
		showTimelineVFX(true);
	}

	/**
	 * Requires an active timeline manager; it supplies the cinematic passed to the handler.
	 */
	public final void onCinematicAction(String action, String[] params) {
		Debug.log("Cinematic Event in " + name + " action " + action);
		onCinematicEvent(action, params, currentEntityTimeLineManager.cinematic);
	}

	/**
	 * setParent and setChild take the other entity's name from params[1]; unknown actions are
	 * ignored.
	 */
	public void onCinematicEvent(String action, String[] params, Cinematic cinematic) {
		// With a label naming another entity, the event is forwarded to that entity in entityMap
		// and not handled here.
		if (cinematic.label != null && PolygonMap.entityMap.get(cinematic.label) != this) {
			Entity perform = (Entity) PolygonMap.entityMap.get(cinematic.label);
			perform.onCinematicEvent(action, params, cinematic);
		} else {
			switch (action) {
				case "breakFromParent":
					breakFromParent();
					break;

				case "setParent":
					Entity parent = (Entity) PolygonMap.entityMap.get(params[1]);
					parent.addChild(this);
					break;
				case "setChild":
					Entity child = (Entity) PolygonMap.entityMap.get(params[1]);
					addChild(child);
					break;
				case "hide":
					hide = true;
					break;
				case "unHide":
					hide = false;
					break;
				default:
					break;
			}
		}
	}

	public void onCinematicStartEvent(Cinematic cinematic) {

	}

	public void onCinematicTimeLineApplied(CinematicTimeLine timeline, float prevValue, Cinematic currentCinematic) {}

	/**
	 * The base class only forwards the event to the labelled entity.
	 */
	public void onCinematicFinishEvent(Cinematic cinematic) {
		if (cinematic.label != null && PolygonMap.entityMap.get(cinematic.label) != this) {
			Entity perform = (Entity) PolygonMap.entityMap.get(cinematic.label);
			perform.onCinematicFinishEvent(cinematic);
		}
	}

	/**
	 * Binds the manager to this entity and stores it under the cinematic's UID, where
	 * onCinematicStarted later finds it.
	 */
	public void addCinematicData(int cinematicUID, EntityTimeLineManager entityTimeLineManager) {
		entityTimeLineManager.setEntity(this);
		entityTimeLineManagerCollection.put(cinematicUID, entityTimeLineManager);
	}

	public ArrayList<ChasingSlot> chasingSlotArrayList;

	public DictionaryKeyValue<Integer, EntityTimeLineManager> entityTimeLineManagerCollection = new DictionaryKeyValue<Integer, EntityTimeLineManager>();
	public EntityTimeLineManager currentEntityTimeLineManager;

	/**
	 * Only one cinematic drives an entity at a time: a different running cinematic is deactivated
	 * first. The manager must have been registered with addCinematicData, otherwise start() is
	 * called on null.
	 */
	public final void onCinematicStarted(Cinematic cinematic) {

		if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != cinematic.UID) {

			Debug.log("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " " + "because of: " + cinematic.name);
			currentEntityTimeLineManager.cinematic.deactivate();

		}
		currentEntityTimeLineManager = entityTimeLineManagerCollection.get(cinematic.getUID());
		isCinematicPlaying = true;
		currentEntityTimeLineManager.start();
		onCinematicStartEvent(cinematic);
	}

	/**
	 * A finish from a cinematic that is no longer current is ignored, so it cannot clear the newer
	 * one.
	 */
	public final void onCinematicFinished(Cinematic cinematic) {
		if (currentEntityTimeLineManager != null) {
			if (currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
				currentEntityTimeLineManager = null;
				isCinematicPlaying = false;
				onCinematicFinishEvent(cinematic);
			}
		}
	}

	public final void onCinematicReversed(Cinematic cinematic) {

		if (isCinematicPlaying) {
			currentEntityTimeLineManager.reverse();
		}
		cinematicReversed(cinematic);

	}

	public void cinematicReversed(Cinematic cinematic) {

	}

	public void onCinematicPositionChanged(float x, float y, float angle) {
	}

	/**
	 * The default update type (-1) advances only the timeline; 0 also updates animation and
	 * collision, and 1 runs the full update. With a forced frame, the timeline is stepped one
	 * frame per loop toward it: currentTime 10 and forced frame 14 give four steps with frameStep
	 * 1. The forced frame is not cleared here, so later calls keep stepping toward it.
	 */
	public final void cinematicUpdateEntity() {
		if (cinematicForcedFrame == -999) {
			updateBeforeCinematicTimeLineUpdate();
			if (currentEntityTimeLineManager != null) {
				currentEntityTimeLineManager.update();
				if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
					if (animation != null) {
						animation.update();
					}
					if (gameObject != null && gameObject.collision != null) {
						gameObject.collision.update();
					}
				} else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
					update();
				}
				updateAfterCinematicTimeLineUpdate();
			}
		} else {
			int framesToMove = (int) Math.abs(currentEntityTimeLineManager.currentTime - cinematicForcedFrame);
			if (framesToMove > 0) {
				int step = cinematicForcedFrame > currentEntityTimeLineManager.currentTime ? 1 : -1;
				while (framesToMove > 0) {
					framesToMove--;
					try {
						currentEntityTimeLineManager.frameStep = step;
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateBeforeCinematicTimeLineUpdate();
					if (currentEntityTimeLineManager != null) {
						currentEntityTimeLineManager.update();
						if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION) {
							if (animation != null) {
								animation.update();
							}
							if (gameObject != null && gameObject.collision != null) {
								gameObject.collision.update();
							}
						} else if (cinematicUpdateType == CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC) {
							update();
						}
						updateAfterCinematicTimeLineUpdate();
					}
				}
			}
		}
	}

	/**
	 * Each cinematic drops this actor and the iterator empties the collection, so no cinematic
	 * keeps a reference to a destroyed entity.
	 */
	public void removeFromCinematicTimeLines() {
		Iterator it = entityTimeLineManagerCollection.keyIterator();
		while (it.hasNext()) {
			entityTimeLineManagerCollection.get(it.next()).cinematic.removeActor(this);
			it.remove();
		}
		if (currentEntityTimeLineManager != null) {
			isCinematicPlaying = false;
			currentEntityTimeLineManager = null;
		}
	}

	public void updateBeforeCinematicTimeLineUpdate() { //CALLED BEFORE TIME LINE UPDATE
	}

	public void updateAfterCinematicTimeLineUpdate() { //CALLED AFTER TIME LINE UPDATE
	}

	/**
	 * Per-frame driver: the debug list is cleared first, selected entities are frozen, the time
	 * scale and old values are stored before this frame's update so updateChildren sees only this
	 * frame's change, then the cinematic or normal update runs. delayedUpdate runs every
	 * delayedUpdateFactor frames, and children, health bar, emitters, power-ups and bone followers
	 * follow the entity's own movement.
	 */
	public final void updateEntity() {
		entityProperiesDebug.clear();
		if (isSelected) {
			return;
		}
		if (PlayerJA4.isExitingBonusArea && !ignoreBonusAreaExitFreeze()) {
			return;
		}
		setDeltaTime(ViewGameplay.getTimeScale());
		saveOldParameters();
		saveOldScale();
		setVolume();
		if (isCinematicPlaying) {
			cinematicUpdateEntity();
		} else {
			update();
		}
		if (++updateCounter == delayedUpdateFactor) {
			updateCounter = 0;
			delayedUpdate();
		}
		updateChildren();
		updateHealthBar();
		updateEmitters();
		checkForPowerUp();
		updateFollowBones();
	}


	public void saveOldParameters() {

		this.oldX = position.x;
		this.oldY = position.y;
		this.oldRotation = rotation;

	}


	public void paintFromCache(PolygonSpriteBatch ps, Point point) {
	}

	/**
	 * -999 marks an entity without Z scaling; loadVelocities sets -50 when the entity has Z
	 * velocities.
	 */
	public float startingZ = -999;
	public float minZScaleMultiplier = 0.5f;

	/**
	 * Scale grows from minZScaleMultiplier times the base scale at startingZ up to the base scale
	 * at the player's Z. An entity halfway from startingZ to the player's Z gets 0.5 + 0.5 × 0.5 =
	 * 0.75 of the base with the default multiplier. Draw order is refreshed from Z before the
	 * scale is set.
	 */
	public void applyZScaling() {
		if (startingZ==-999) return;
		float defaultScale = baseScaleZ;
		float minScale = (minZScaleMultiplier * defaultScale);
		float farZ = ViewGameplay.getPlayerJA4().position.z;
		float lerpValueZ = Utility.clamp(0, 1,Utility.distance(position.z, startingZ)/Utility.distance(farZ, startingZ));
		lerpValueZ = (minScale + ((defaultScale - minScale) * lerpValueZ));
		changeDrawOrderOnZChange();
		setScale(lerpValueZ,lerpValueZ,lerpValueZ);

	}
	/**
	 * Same scaling, driven by the parent's Z travel, with the draw order taken from the parent's Z
	 * and this entity's UID.
	 */
	public void applyZScalingFromParent() {
		if (parent.startingZ==-999) return;
		float defaultScale = baseScaleZ;
		float minScale = (minZScaleMultiplier * defaultScale);
		float farZ = ViewGameplay.getPlayerJA4().position.z;
		float lerpValueZ = Utility.clamp(0, 1,Utility.distance(parent.position.z, parent.startingZ)/Utility.distance(farZ, parent.startingZ));
		lerpValueZ = (minScale + ((defaultScale - minScale) * lerpValueZ));
		drawOrder = Float.parseFloat( ((int)(parent.position.z)+ "." + UID));
		setScale(lerpValueZ,lerpValueZ,lerpValueZ);

	}

	/**
	 * Integer part of Z, then UID after the point: Z 12.7 and UID 345 give 12.345.
	 */
	public void changeDrawOrderOnZChange() {
		drawOrder = Float.parseFloat( ((int)(position.z)+ "." + UID));
	}

	private float baseScaleZ;

	/**
	 * A comma in velocityX switches to velocity sets: entry i of velocityX, velocityY,
	 * velocityTimer and velocityLerp forms set i, so those lists need an entry for each velocityX
	 * entry, while velocityZ may be shorter. For example velocityX "2,0", velocityY "0,3",
	 * velocityTimer "60,30" give two sets; the first is applied at once. Without a comma single
	 * values are read, with a velocityLerp default of 0.1.
	 */
	public void loadVelocities() {
		String attributeX = (String) entityMapInfo.attributes.getOrDefault("velocityX", "0");
		String attributeY = (String) entityMapInfo.attributes.getOrDefault("velocityY", "0");
		String attributeZ = (String) entityMapInfo.attributes.getOrDefault("velocityZ", "0");
		boolean useVelocitySet = attributeX.contains(",") ;
		boolean useZ = false;
		if (useVelocitySet) {
			String[] velocityX = attributeX.split(",");
			String[] velocityY = attributeY.split(",");
			String[] velocityZ = attributeZ.split(",");
			useZ = velocityZ.length > 0 && !attributeZ.equals("0");
			String velocityTimer = (String) entityMapInfo.attributes.getOrDefault("velocityTimer", "0");
			String[] timers = velocityTimer.split(",");
			String velocityLerpString = (String) entityMapInfo.attributes.getOrDefault("velocityLerp", "0.1f");
			String[] velocityLerp = velocityLerpString.split(",");
			velocitySetList = new ArrayList<>(velocityX.length);
			for (int i = 0; i<velocityX.length; i++) {
				VelocitySet set = new VelocitySet();
				set.velocityX = Float.parseFloat(velocityX[i]);
				set.velocityY = Float.parseFloat(velocityY[i]);
				if (velocityZ.length > i)
					set.velocityZ = Float.parseFloat(velocityZ[i]);
				set.duration = Float.parseFloat(timers[i]);
				set.lerp = Float.parseFloat(velocityLerp[i]);
				velocitySetList.add(set);
			}
			velocitySetListIndex = 0;
			velocity.x = velocitySetList.get(0).velocityX;
			velocity.y = velocitySetList.get(velocitySetListIndex).velocityY;
			velocity.z = velocitySetList.get(velocitySetListIndex).velocityZ;
			this.velocityLerp = velocitySetList.get(velocitySetListIndex).lerp;
			float duration = velocitySetList.get(velocitySetListIndex).duration;

			velocitySetTimer = new Timer(duration);
			velocitySetTimer.end();
		} else {
			velocity.x = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityX", "0"));
			velocity.y = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityY", "0"));
			velocity.z = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityZ", "0"));
			velocityLerp = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("velocityLerp", "0.1"));

		}
		targetVelocity = new Point();
		targetVelocity.copyFrom(velocity);
		targetVelocityBackup = new Point();
		targetVelocityBackup.copyFrom(targetVelocity);

		// Movement is on if any starting component is nonzero. Z-only movement, or any Z list,
		// sets startingZ to -50 so applyZScaling takes effect, and the current X scale becomes the
		// base for it.
		shouldMoveWithVelocity = !(velocity.x == 0 && velocity.y == 0&&velocity.z == 0);
			baseScaleZ = getScaleX();
		if (velocity.z!=0&&velocity.x==0&&velocity.y==0) {
			hasOnlyZMovement  = true;
			startingZ = -50;
		} else if (useZ) {
			startingZ = -50;
		}
	}

	public Point targetVelocityBackup;

	public boolean hasOnlyZMovement;

	/**
	 * velocity eases toward targetVelocity before moving. When the set timer fires the next set
	 * becomes the target; after the last set finishedMoveWithVelocity is set and the call returns
	 * before Z scaling for that frame.
	 */
	public void moveWithVelocity() {
		velocity.x = Utility.lerp(velocity.x, targetVelocity.x, velocityLerp);
		velocity.y = Utility.lerp(velocity.y, targetVelocity.y, velocityLerp);
		velocity.z = Utility.lerp(velocity.z, targetVelocity.z, velocityLerp);
		updatePositionWithVelocity();
		if (velocitySetList != null) {
			if (velocitySetTimer.tick()) {
				velocitySetListIndex++;
				if (velocitySetList.size() == velocitySetListIndex) {
					finishedMoveWithVelocity = true;
					velocitySetTimer.stop();
					return;
				}
				targetVelocity.x = velocitySetList.get(velocitySetListIndex).velocityX;
				targetVelocity.y = velocitySetList.get(velocitySetListIndex).velocityY;
				targetVelocity.z = velocitySetList.get(velocitySetListIndex).velocityZ;
				velocityLerp = velocitySetList.get(velocitySetListIndex).lerp;
				float duration = velocitySetList.get(velocitySetListIndex).duration;
				velocitySetTimer.resetDuration(duration);
				velocitySetTimer.end();
			}
		}
		applyZScaling();
	}

	/**
	 * Each component is scaled by deltaTime, so movement follows the game's time scale.
	 */
	public void updatePositionWithVelocity() {
		position.x += velocity.x * deltaTime;
		position.y += velocity.y * deltaTime;
		position.z += velocity.z * deltaTime;
	}

	/**
	 * parseAnimToSet stores the ID here whenever the animation name contains "die".
	 */
	public int dieAnimSet = -1;
	public String animToSetPrefix = "";
	private float DEFAULT_LIGHT_SCALE = 3f;
	protected float lightScale = DEFAULT_LIGHT_SCALE;
	private ArrayList<FollowBoneTracker> followBoneTrackerArrayList;

	/**
	 * hasLight registers the entity with Lights; lightScale defaults to 3.
	 */
	public void readLightAttributes() {
		hasRunTimeLight = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("hasLight", "false"));
		if (hasRunTimeLight) {
			Lights.addLightEntity(this);
		}
		lightScale = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("lightScale", "" + DEFAULT_LIGHT_SCALE));
	}


	/**
	 * IF THE ENTITY NEEDS TO WAIT WITH THE EVENT, RETURN FALSE
	 */
	public boolean canDoAnimToSet(Switch_v2 switchSetThis) {
		return true;
	}

	public void applyCameraAutoScrollCompensation() {
		position.x -= CameraAutoScroll.deltaX;
        position.y -= CameraAutoScroll.deltaY;
	}

	public abstract void animationEvent(int eventId, float value, String data);

	public abstract void animationStateComplete(int animationId);


	/**
	 * positionY is negated on the way in. A reset value of -999 is ignored. Every float attribute,
	 * handled or not, is forwarded to onSwitchEvent afterwards.
	 */
	public final void entitySwitchEvent(Switch_v2 switchV2, String attribute, float value) {
		if (attribute.equalsIgnoreCase("positionX")) {
			position.x = value;
		} else if (attribute.equalsIgnoreCase("positionY")) {
			position.y = -value;
		}
		if (attribute.equalsIgnoreCase("reset")) {
			if (value == -999) return;
			reset();
		} else if (attribute.equalsIgnoreCase("HP")) {
			setHPFromSwitch(value);
		} else if (attribute.equalsIgnoreCase("moveToOriginalPosition")) {
			moveToOriginalPosSpeed = value;
			moveToOriginalPosition = true;
		}
		onSwitchEvent(switchV2, attribute, value);
	}


	/**
	 * Only value "true" acts on hpBarVisible, creating the bar if there is none. Unknown
	 * changePathType values select ping-pong (1). Attributes not listed go to onSwitchEvent.
	 */
	public final void entitySwitchEvent(Switch_v2 s, String attribute, String value) {
		switch (attribute) {
			case "setChild":
				Entity child = (Entity) PolygonMap.entityMap.get(value);
				addChild(child);
				break;
			case "setParent":
				((Entity) PolygonMap.entityMap.get(value)).addChild(this);
				break;
			case "breakFromParent":
				breakFromParent();
				break;
			case "hideHealthBar":
				hideHealthBar = Boolean.parseBoolean(value);
				break;
			case "hpBarVisible":
				if (value.equals("true")) {
					if (healthBar == null) {
						healthBar = getHealthBar(entityMapInfo);
						transferHealthBar();
					}
					HealthBar h = healthBar;
					if (h != null) {
						if (h.showMode != Constants.SHOW_HP_BAR.SMALL) {
							transferHealthBar();
						}
					}
				}
				break;
			case "changePathType":
				switch (value) {
					case "loop":
						changePathType(0);
						break;
					case "once":
						changePathType(2);
						break;
					default:
						changePathType(1);
				}
				break;
			case "changePath":
				PathWay.attachNamedPath(this ,value,-1);
				break;
			case "changeDirection":
				pathWay.reverseOnDirection(value);
				break;
			case "animToSet":
				if (canDoAnimToSet(s)) {
					parseAnimToSet(value);
				}
				break;
			default:
				onSwitchEvent(s, attribute, value);
		}
	}

	/**
	 * Requires a non-null healthBar. BIG and BIG_LEFT bars move to the gameplay view and the
	 * entity drops its reference, so it no longer updates or paints them; other modes stay on the
	 * entity.
	 */
	public final void transferHealthBar() {
		healthBar.init();
		if (healthBar.showMode == Constants.SHOW_HP_BAR.BIG) {
			ViewGameplay.playerHealthBar = healthBar;
			healthBar = null;
		} else if (healthBar.showMode == Constants.SHOW_HP_BAR.BIG_LEFT) {
			ViewGameplay.secondaryHealthBar = healthBar;
			healthBar = null;
		}
	}

	/**
	 * "walk*3" sets animToSetPrefix + "walk", looping, with 3 as the third setAnimation argument;
	 * "walk" alone passes -1. The part after the asterisk must be an integer. With
	 * skipFrameAfterAnimToSet, the animation is advanced twice at once.
	 */
	public void parseAnimToSet(String value) {
		if (value == null) return;
		if (animation != null && animation.spineSkeleton != null) {
			String[] animSpeedSplit = value.split("\\*");
			if (animSpeedSplit.length > 1) {
				String animNameString = animSpeedSplit[0];
				String animName = animToSetPrefix + animNameString;
				int anim = PlatformService.stringToId(animName);
				Debug.log("ANIM TO SET " + animName + " , HP: " + currentHP + ", name: " + name);
				if (animName.contains("die")) {
					dieAnimSet = anim;
				}
				boolean looping = true;
				animation.setAnimation(anim, looping, Integer.parseInt(animSpeedSplit[1]));
				if (skipFrameAfterAnimToSet) {
					animation.update();
					animation.update();
				}
			} else {
				String animNameString = animSpeedSplit[0];
				String animName = animToSetPrefix + animNameString;
				int anim = PlatformService.stringToId(animName);
				Debug.log("ANIM TO SET " + animName + " , HP: " + currentHP + ", name: " + name);
				if (animName.contains("die")) {
					dieAnimSet = anim;
				}
				boolean looping = true;
				animation.setAnimation(anim, looping, -1);
				if (skipFrameAfterAnimToSet) {
					animation.update();
					animation.update();
				}
			}
		}
	}

	/**
	 * Keyed by event value 26, not event ID, so it is separate from the slot draw-order event with
	 * ID 26.
	 */
	public final void handleSpinePermanenceEvent(float value, String data) {
		if (value == 26) {
			SpinePermanenceParticle.spawn(this, animation.spineSkeleton, data);
		}
	}

	/**
	 * Format "<drawOrder>,<slot>,...". One draw entity is created per distinct event string and
	 * reused afterwards. The entity hides those slots and the draw entity draws them. Event 27
	 * with the same string reverses this.
	 */
	public final void handleSlotDrawOrderEvent(int eventId, float value, String data) {
		// Each trigger re-registers the slots as separately drawn and sets the owner to hide them
		// and the draw entity to show them.
		if (eventId == 26) { // show slots on a separate draw order
			SlotDrawEntity drawEntity = slotDrawOrderEntityTable.get(data);
			if (drawEntity == null) {
				drawEntity = new SlotDrawEntity();
				slotDrawOrderEntityTable.put(data, drawEntity);
				String[] split = data.split(",");
				float slotDrawOrder = Float.parseFloat(split[0]);
				ArrayList slots = new ArrayList<>();
				for (int i = 1; i < split.length; i++) {
					slots.add(animation.spineSkeleton.skeleton.findSlot(split[i]));
				}
				drawEntity.slotList = slots;
				drawEntity.drawOrder = slotDrawOrder;
				drawEntity.attachTo(this);
				EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), drawEntity, name + "_drawOrderEntity");
			}
			for (int i = 0; i < drawEntity.slotList.size(); i++) {
				Slot slot = (Slot) drawEntity.slotList.get(i);
				separatelyDrawnSlots.add(slot);
			}
			forceSlotsToHide = true;
			drawEntity.forceSlotsToDraw = true;
			drawEntity.hide = false;
		} else if (eventId == 27) { // restore slot draw order
			// Clears the flags on both sides and hides the draw entity instead of removing it, so
			// a later event 26 with the same string reuses it.
			Entity drawEntity = slotDrawOrderEntityTable.get(data);
			if (drawEntity != null) {
				forceSlotsToHide = false;
				forceSlotsToDraw = false;
				drawEntity.forceSlotsToDraw = false;
				drawEntity.forceSlotsToHide = false;
				drawEntity.hide = true;
			}
		}
	}

	public final void handleSpineVFXEvent(int eventId, float value, String data) {
		if (animation == null) {
			return;
		}
		// Spine event data is looked up by the event value, not by the event string. A spawn event
		// returns right away, so the same event is never also treated as a stop.
		SpineEventData eventData = (SpineEventData) animation.spineSkeleton.eventData.get(value);
		if (createVFXFromSpine && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX) {
			if (animation != null && animation.spineSkeleton != null) {
				spawnVFXFromEvent(eventData);
				return;
			}
		}
		// An active offset emitter is stopped first; otherwise the recorded VFX is wound down and
		// its key removed. ID 354 stops emitting when Game.fadeOutParticles is set, and any other
		// VFX is removed.
		if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX) {
			if (animation != null && animation.spineSkeleton != null) {
				Debug.log("Received Particle Stop Event: " + this + ": " + data);
				String vfxName = eventData.effectName;
				String boneName = eventData.boneName;
				String key = vfxName + "/" + boneName;
				if (activeEmitters.get(key) != null) {
					activeEmitters.get(key).stop();
				} else {
					Entity vfx = vfxFromSpineEventsTable.get(key);
					if (vfx != null) {
						if (vfx.ID == 354 && Game.fadeOutParticles) {
							((ParticleFX) vfx).stopEmitting();
						} else {
							vfx.setRemove(true);
						}
						vfxFromSpineEventsTable.remove(vfxName + "/" + boneName);
					}
				}
			}
		}
	}

	/**
	 * A nonzero offset registers an emitter from a copy with offset 0, or restarts the existing
	 * one, and spawns nothing now. Otherwise a "-" separated bone list picks one bone at random.
	 */
	public final void spawnVFXFromEvent(SpineEventData data) {
		if (data.offset != 0) {
			String key = data.effectName + "/" + data.boneName;
			if (activeEmitters.get(key) == null) {
				SpineEventData emitterData = data.copy();
				emitterData.offset = 0;
				SpineVFXEmitter emitter = new SpineVFXEmitter(emitterData, data.offset);
				activeEmitters.put(key, emitter);
			} else {
				activeEmitters.get(key).start();
			}
			return;
		}
		String boneName = data.boneName;
		float drawOrderOffset = data.drawOrderOffset;
		int loopCount = data.count;
		boolean attachToBone = data.moveWithBone;
		VFXData vfxData = data.vfxData;
		String vfxName = data.effectName;
		if (boneName.contains("-")) {
			String[] boneNames = boneName.split("-");
			boneName = boneNames[PlatformService.random(0, boneNames.length)];
		}
		Entity loopingVFX = loopingVFXFromSpineEvents.get(data.sourceName);
		// && binds tighter than ||: a non-negative count always spawns, while a looping (negative
		// count) event spawns only when its source has no recorded VFX and afterDieVFXTriggered is
		// unset.
		if (!afterDieVFXTriggered && loopingVFX == null || data.count >= 0) {
			Slot slot;
			if (data.drawOrderSlot != null) {
				slot = animation.spineSkeleton.skeleton.findSlot(data.drawOrderSlot);
			} else {
				slot = null;
			}
			Bone bone = animation.spineSkeleton.skeleton.findBone(boneName);
			// A missing bone is reported and nothing spawns.
			if (bone == null) {
				GameError.report("Bone missing: " + boneName + " from: " + animation.spineSkeleton.skeletonPath + " in: " + this + " | anim: "
						+ PlatformService.idToString(animation.currentAnimation), 1);
				return;
			}
			float angle = data.angle;
			// With boneRotation the bone's world rotation replaces the event angle, turned by 180
			// when flipBoneRotation is set and the skeleton is not mirrored.
			if (data.boneRotation) {
				angle = bone.getWorldRotationX();
				if (data.flipBoneRotation && !(animation.spineSkeleton.skeleton.getScaleX() < 0)) {
					angle += 180;
				}
			}
			float boneScale = bone.getScaleX();
			// Bone scale, multiplied by the entity's X scale when useEntityScaleForAnimEventVFX is
			// on.
			float scale = useEntityScaleForAnimEventVFX ? boneScale * getScaleX() : boneScale;
			Entity vfx;
			// The first non-null VFXData array picks the branch. Each created VFX draws at this
			// entity's draw order plus the event offset plus a random fraction.
			if (vfxData.trailIds != null) {
				vfx = VFXData.createVFX(vfxData, position, false, -1, angle, scale, false, this, attachToBone, bone);
				if (vfx != null) {
					Entity trail = (Trail) vfx;
					trail.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
				}
			} else if (vfxData.timelineFxNames != null) {
				float particleAngle = data.boneRotation ? angle + 90 : angle;
				vfx = VFXData.createVFX(vfxData, position, false, -1, particleAngle, scale, false, this, attachToBone, bone);
				if (vfx != null) {
					ParticleFX fx = (ParticleFX) vfx;
					if (data.useAngle) {
						fx.setAngle(particleAngle);
					}
					fx.start();
					fx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
					vfxCreated(fx);
				}
			} else if (vfxData.spineIds != null) {
				// The branches below take the VFXData arrays as: spine VFX mirrored by facing, trail
				// VFX that follow ground movement, additive VFX only on screen, sprites mirrored by
				// the bone, particle effects once per key (a best reading).
				vfx = VFXData.createVFX(vfxData, position, false, loopCount, angle, scale,
						gameObject != null && gameObject.facingDirection == -1, this, attachToBone, bone);
				if (vfx != null) {
					vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
				}
			} else if (vfxData.trailVfxIds != null) {
				vfx = VFXData.createVFX(vfxData, position, false, loopCount, angle, scale,
						gameObject != null && gameObject.facingDirection == -1, this, attachToBone, bone);
				if (vfx != null) {
					vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
				}
				checkForGroundMovementForVFX(vfx);
			} else if (vfxData.additiveSpineIds != null) {
				if (Utility.isInsideRect(this, PolygonMap.paintRect)) {
					vfx = VFXData.createVFX(vfxData, position, false, loopCount, angle, scale, false, this, attachToBone, bone);
					if (vfx != null) {
						vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
					}
					checkForGroundMovementForVFX(vfx);
				} else {
					vfx = null;
				}
			} else if (vfxData.spriteNames != null) {
				boolean mirror = bone.getScaleX() < 0;
				vfx = VFXData.createVFX(vfxData, position, false, loopCount, angle, scale, mirror, this, attachToBone, bone);
				if (vfx != null) {
					vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
				}
			} else if (vfxData.particleEffectNames != null && vfxFromSpineEventsTable.get(vfxName + "/" + boneName) == null) {
				vfx = VFXData.createVFX(vfxData, position, false, loopCount, angle, scale, false, this, attachToBone, bone);
				if (vfx != null) {
					vfx.drawOrder = drawOrder + drawOrderOffset + PlatformService.random(10, 99) / 100f;
				}
			} else {
				vfx = null;
			}
			// The previous VFX for the same key is wound down by ID: 354 restarts, 360 stops its
			// trail, 434 is left alone and others are removed. The new one is then recorded under
			// both keys and attached to the event's slot, if any.
			if (vfx != null) {
				Entity previous = vfxFromSpineEventsTable.get(vfxName + "/" + boneName);
				if (previous != null) {
					int id = previous.ID;
					if (id == 354) {
						ParticleFX fx = (ParticleFX) previous;
						fx.stopEmitting();
						fx.start();
					} else if (id == 360) {
						((Trail) previous).stopTrail();
					} else if (id != 434) {
						previous.setRemove(true);
					}
				}
				vfxFromSpineEventsTable.put(vfxName + "/" + boneName, vfx);
				loopingVFXFromSpineEvents.put(data.sourceName, vfx);
				if (slot != null) {
					addSlotChild(slot, vfx);
				}
			}
		}
	}

	/**
	 * Only for the player: a VFX spawned while standing on a moving ground polygon becomes a child
	 * of the polygon's owner and moves with it.
	 */
	public void checkForGroundMovementForVFX(Entity vfx) {
		if (vfx == null) {
			return;
		}
		if (UID == ViewGameplay.getPlayerJA4().UID) {
			PlayerJA4 player = ViewGameplay.getPlayerJA4();
			CollisionPoly groundPoly = player.groundPoly;
			if (groundPoly != null && player.isOnGround && groundPoly.isMoving) {
				Entity owner = groundPoly.owner;
				if (owner != null) {
					owner.addChild(vfx);
				}
			}
		}
	}

	/**
	 * Blocks only spawn commands from Spine events; stop commands are still handled.
	 */
	public void turnOffSpineVFXCreation() {
		createVFXFromSpine = false;
	}

	public void turnOnSpineVFXCreation() {
		createVFXFromSpine = true;
	}

	private boolean moveToOriginalPosition;
	private boolean appliedInitialOffset;
	public boolean isInOffsettedPosition;
	private float initialOffsetY;
	private Point originalPosition;

	private float moveToOriginalPosSpeed;
	private boolean remove;
	public boolean skipFrameAfterAnimToSet;

	public void onFireVFXComplete(FireVFX fireVFX, int animationId) {
	}

	public void onFireVFXEvent(FireVFX fireVFX, int eventId, float value, String eventData) {

	}


	public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int animationId) {
	}

	public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int eventId, float value, String eventData) {

	}


	public void onSpriteVFXComplete(SpriteVFX spriteVFX, int animationId) {
	}


	public void onVFXComplete(VFX vfx, int animationId) {
	}

	public void onVFXEvent(VFX vfx, int eventId, float value, String eventData) {
	}


	public void vfxCreated(ParticleFX particleFX) {
	}


	public void onAwake() {

	}


	public PolygonFace[] getFaces() {
		return null;
	}

	public void onGUIExternalEvent(int eventID) {
	}

	public void paintTrail(PolygonSpriteBatch ps, Point cameraOffset) {
	}

	public void cachePaint(PolygonSpriteBatch ps) {
	}

	public boolean hasRunTimeLight;

	public void checkForPowerUp() {
	}

	public void onPlayerPickUp() {
	}

	/**
	 * Builds a PowerUps entity named powerUpName plus a unique ID, two Z units in front of this
	 * entity. Its jump height, flying and on-screen attributes come from powerUp* attributes with
	 * the defaults shown, and it has no box and is removed on a timer.
	 */
	public void givePowerUp() {
		String jumpHeight = (String) entityMapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
		String powerUpName = (String) entityMapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
		String isFlying = (String) entityMapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
		String moveInScreen = (String) entityMapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
		String powerUpEntityName = powerUpName + "." + PlatformService.getUniqueId();
		EntityMapInfo info = new EntityMapInfo();
		DictionaryKeyValue<String, String> properties = new DictionaryKeyValue<>();
		info.setValues(powerUpEntityName, new float[]{position.x, position.y, position.z + 2}, new float[3],
				new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, properties);
		info.attributes.put("hasBox", "false");
		info.attributes.put("removeOnTimer", "true");
		info.attributes.put("isFlying", isFlying);
		info.attributes.put("jumpHeight", jumpHeight);
		info.attributes.put("moveInScreen", moveInScreen);
		PowerUps powerUp = new PowerUps(info);
		EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, properties);
	}

	/**
	 * The parachute copies this entity's map info under a random "parachute." name. This entity's
	 * info names it as parent, the parachute records this entity in activeWithChild and loses any
	 * parent of its own, and gravity values go across only when nonzero. Its Z is one below this
	 * entity's draw order, it adopts the entity as a child and has no game object.
	 */
	public void createParachuteObject() {
		float gravity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
		float maxDownwardVelocity = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));
		EntityMapInfo parachuteInfo = new EntityMapInfo(entityMapInfo);
		parachuteInfo.name = "parachute." + PlatformService.random(111, 555);
		entityMapInfo.attributes.put("parent", parachuteInfo.name);
		parachuteInfo.attributes.put("activeWithChild", entityMapInfo.name);
		parachuteInfo.attributes.remove("parent");
		if (gravity != 0) {
			parachuteInfo.attributes.put("gravity", "" + gravity);
		}
		if (maxDownwardVelocity != 0) {
			parachuteInfo.attributes.put("maxDownwardVelocity", "" + maxDownwardVelocity);
		}
		parachuteInfo.position = new float[]{position.x, position.y, drawOrder - 1};
		Entity parachute = new Parachute(parachuteInfo);
		parachute.addChild(this);
		parachute.gameObject = null;
		EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), parachute, entityMapInfo.name, entityMapInfo.attributes);
	}


	/**
	 * Map Z 5 and UID 27 give 5.27.
	 */
	public void initDrawOrder() {
		drawOrder = Float.parseFloat( ((int)(entityMapInfo.position[2])+ "." + UID));
	}
	public final void saveOldScale() {
		oldScaleX_forParentCheck = scaleX;
		oldScaleY_forParentCheck = scaleY;
	}


	public float drawOrder;
	public boolean forceSlotsToDraw;
	public boolean forceSlotsToHide;

	/**
	 * keepAlive entities are registered by name with the polygon map.
	 */
	public void setKeepAlive() {
		keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
		if (keepAlive) {
			PolygonMap.getInstance().addEntityName(this);
		}

	}


	/**
	 * Each parent-child link is drawn as two halves: green from the parent to the midpoint, orange
	 * from there to the child.
	 */
	public void showRelations(PolygonSpriteBatch ps, Point cameraOffset) {
		if (childrenList != null) {
			for (int i = 0; i < childrenList.size(); i++) {
				Entity c = childrenList.get(i);
				float tx = (position.x + c.position.x) / 2;
				tx -= cameraOffset.x;
				float ty = (position.y + c.position.y) / 2;
				ty -= cameraOffset.y;
				Bitmap.drawLine(ps, position.x - cameraOffset.x, position.y - cameraOffset.y, (tx),
						 ty, 3, 0, 255, 0, 255);
				Bitmap.drawLine(ps, tx, ty, c.position.x - cameraOffset.x,
						 c.position.y - cameraOffset.y, 3, 255, 165, 0, 255);
			}

		}

	}

	public boolean isGUIEntity;
	public boolean isInsideSoundRect;
	public HealthBar healthBar;

	/* Returns the health bar to show for the entity,
	 * if "showHPBar" is present in its properties.
	 */
	public HealthBar getHealthBar(EntityMapInfo info) {
		if(info.attributes.containsKey("showHPBar")) {
			
			HealthBar healthBar = new HealthBar(this,(String) info.attributes.get("showHPBar"), position);
			if(((String) info.attributes.getOrDefault("bossBar", "false")).equals("true"))
				healthBar.useAltSprites= true;
		
			if(((String) info.attributes.getOrDefault("fadeOutBar", "true")).equals("true"))
				healthBar.fadeOut= true;
			return healthBar;
		}
		return null;
		
	}

	/**
	 * Replaces any existing bar with one that follows the given bone.
	 */
	public void giveHealthBar(String type, Bone bone) {
		healthBar = new HealthBar(this, type, position, bone);
	}
	
	public void setHPFromSwitch(float hp) {
		maxHP = hp;
		currentHP = hp;
	}
	
	public boolean isDisabled;
	public boolean isDrone;
	
	
	public boolean useUniqueSpawnPoints;
	public void setFacing(int facingDirection) {
	}
	
	/**
	 * No attribute gives -1, which makes cinematicUpdateEntity advance only the timeline; an
	 * unrecognised value leaves the current type unchanged.
	 */
	public void setCinematicUpdateType(EntityMapInfo info) {
		String x = (String) info.attributes.getOrDefault("cinematicUpdateType", null);
		if (x == null) {
			setCinematicUpdateType(-1);
		} else if (x.equalsIgnoreCase("updateAnimationAndCollision")) {
			setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
		} else if (x.equalsIgnoreCase("updatePhysics")) {
			setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
		}
	}
	
	public void setCinematicUpdateType(int updateType) {
		cinematicUpdateType = updateType;
	}
	
	private int cinematicUpdateType = -1;
	
	public boolean shouldAddGameObjectToCell() {
		return gameObject != null && gameObject.collision != null;
	}

	public boolean shouldUpdateGridCell() {
		return true;
	}
	
	/**
	 * Only "true" or "false" (any case) change a flag, and a missing attribute clears it; other
	 * values leave it as it was.
	 */
	public void setSpawnPosition(EntityMapInfo info) {
		String x = (String) info.attributes.getOrDefault("spawnAtPlayerX", null);
		if (x == null) {
			SpawnAtPlayerX = false;
		} else if (x.equalsIgnoreCase("true")) {
			SpawnAtPlayerX = true;
		} else if (x.equalsIgnoreCase("false")) {
			SpawnAtPlayerX = false;
		}
		String y = (String) info.attributes.getOrDefault("spawnAtPlayerY", null);
		if (y == null) {
			SpawnAtPlayerY = false;
		} else if (y.equalsIgnoreCase("true")) {
			SpawnAtPlayerY = true;
		} else if (y.equalsIgnoreCase("false")) {
			SpawnAtPlayerY = false;
		}
	}

	public ArrayList<String> entityProperiesDebug;
	public boolean keepAlive;

	/**
	 * followPlayerXLerp defaults to 0.5, and an unparsable value also falls back to 0.5 after the
	 * stack trace is printed.
	 */
	public void setFollowPlayerX(EntityMapInfo info) {
		String x = (String) info.attributes.getOrDefault("followPlayerX", null);
		if (x == null) {
			followPlayerX = false;
		} else if (x.equalsIgnoreCase("true")) {
			followPlayerX = true;
			String lerp = (String) info.attributes.getOrDefault("followPlayerXLerp", null);
			if (lerp == null) {
				followPlayerXLerp = 0.5f; //DEFAULT
			} else {
				try {
					followPlayerXLerp = Float.parseFloat(lerp);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					followPlayerXLerp = 0.5f;
				}
			}

		} else if (x.equalsIgnoreCase("false")) {
			followPlayerX = false;
		}
	}


	/**
	 * A missing parent attribute keeps the previous name, so after a reset the entity reattaches
	 * to the same parent.
	 */
	public void setParentName(DictionaryKeyValue<String, String> properties) {
		if (properties.containsKey("parent")) {
			parentNameFromMap = properties.get("parent");
		}
	}

	/**
	 * Detaches from a real parent first, then reattaches by map name, falling back to the
	 * sentinel.
	 */
	public final void resetParent() {
		if (parent.ID != -1) {
			parent.removeChild(this);
		}
		attachToNamedParent();
	}

	public boolean isOnGround;
	public boolean canGivePowerUp;

	/**
	 * Returns the integer frame interval widened to float.
	 */
	public float getDelayedUpdateFactor() {
		return delayedUpdateFactor;
	}

	public void modifyAttribute(AbilityInfo abilityInfo, String attribute, String value) {
	}

	public void onEntityMapInfoUpdate() {
	}

	public void onSRTChangedInEntityEditor(String attribute, float x, float y, float rotation, float scaleX, float scaleY, float z) {
	}

	public void updateObjectBounds() {
	}

	@Override
	public String toString() {
		// Produces "[ClassName :: name]", used in log and error messages.
		return "[" + getClass().getSimpleName() + " :: " + name + "]";
	}

	public boolean isPlatform;
	public boolean isEnemy;
	public boolean isBullet;
}
