/*
 * Runs a companion drone that flies beside the player, fires player bullets through a
 * BulletSpawner it creates, and leaves with an exit animation. The constructor maps the ability
 * name to an animation prefix and then calls initialize. initialize reads offsets and lerp
 * factors, sets up the timers and places the drone near the player. startSpawner has to run before
 * update or dismiss, since both use bulletSpawner. Each update eases the drone toward a side
 * offset chosen by its ID, checks the life timer and turns the spawner on at the first shoot
 * press; animationStateComplete removes the drone once its exit clip ends.
 */
package com.taltavik.newgameproject.sf2.activeAbilities;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DroneBooster extends BoosterParent {

    public float leftOffsetX;
    public float rightOffsetX;
    public float leftOffsetY;
    public float rightOffsetY;
    public float movementLerpX;
    public float movementLerpY;
    public BulletSpawner bulletSpawner;
    public boolean dismissed; // Set once the drone starts its exit

    public String animationPrefix = ""; // Default prefix

    /**
     * Optional spawner attributes; while null, getSpawnerParams builds a default set.
     */
    public DictionaryKeyValue spawnerParams;

    /**
     * Zero means unset, and getDroneScale then falls back to 0.3.
     */
    public float droneScale;

    public Timer lifeTimer;
    public boolean spawnerStarted;
    public static Timer sharedDroneTimer; // Static shared timer

    public ConfigrationAttributes configAttributes;

    public DroneBooster(int ID, EntityMapInfo entityMapInfo, String abilityName) {
        super(ID, entityMapInfo );
        BitmapCacher.loadAbilityPowerUps();
        this.entityMapInfo = entityMapInfo;

        // Set the animation prefix based on the ability name
        switch (abilityName) {
            case "targetingDroneLeft":
            case "targetingDroneRight":
                animationPrefix = "targettingDrone";
                break;
            case "machineGunDroneLeft":
            case "machineGunDroneRight":
                animationPrefix = "machineGunDrone";
                break;
            case "chaserDroneLeft":
            case "chaserDroneRight":
                animationPrefix = "chaserDrone";
                break;
            case "laserDroneLeft":
            case "laserDroneRight":
                animationPrefix = "laserDrone";
                break;
            // Any other name leaves the prefix empty, so the clip names become just "_idle",
            // "_exitLeft" and "_exitRight".
            default:
                break;
        }

        initialize(); // Call the initialize method after parsing the ability name
    }


    /**
     * Takes the value from this entity's own attributes first and falls back to the shared drone
     * config. The value must be a numeric string, and if both are missing Float.parseFloat
     * receives null and throws. configAttributes must already be set, which initialize does first.
     */
    private float readFloatAttribute(String key) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, configAttributes.values.get(key)));
    }

    /**
     * ID 505050 plays the prefixed "_exitRight" clip and 606060 plays "_exitLeft"; any other ID
     * plays no exit clip, so animationStateComplete never removes that drone.
     */
    private void playExitAnimation() {
        if (ID == 505050) {
            animation.spineSkeleton.setAnimationByNameLooped(animationPrefix + "_exitRight", false);
        } else if (ID == 606060) {
            animation.spineSkeleton.setAnimationByNameLooped(animationPrefix + "_exitLeft", false);
        }
    }

    @Override
    public void dismiss() {
        lifeTimer.stop();
        bulletSpawner.setRemove(true);
            playExitAnimation();
            dismissed = true;
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Builds an EntityMapInfo for a new BulletSpawner at the drone position plus the side offset,
     * registers it with the map and binds it to the drone's root bone. Example: a drone at (100,
     * 200) with ID 505050, LeftOffsetX -50 and LeftOffsetY 20 gives the position string "(50.0,
     * 220.0 , 9.0)".
     */
    public final void spawnBulletSpawner() {
        EntityMapInfo spawnerInfo = new EntityMapInfo();
        float spawnerX = position.x;
        float spawnerY = position.y;

        if (ID == 505050) {
            spawnerX += leftOffsetX;
            spawnerY += leftOffsetY;
        } else if (ID == 606060) {
            spawnerX += rightOffsetX;
            spawnerY += rightOffsetY;
        }

        // With droneScale left at 0, every axis is 0.3, giving "(0.3, 0.3, 0.3)".
        float xScale = getDroneScale();
        float yScale = getDroneScale();
        float zScale = getDroneScale();

        // Prepare dynamic attributes
        DictionaryKeyValue mapInfo = new DictionaryKeyValue();
        mapInfo.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.nextInt());
        mapInfo.put("position", "(" + spawnerX + ", " + spawnerY + " , 9.0)");
        mapInfo.put("type", "gameObject");
        mapInfo.put("mapPath", EntityMapInfo.lastMapPath);
        mapInfo.put("attributes", "");
        mapInfo.put("scale", "(" + xScale + ", " + yScale + ", " + zScale + ")");
        mapInfo.put("rotation", "(0, 0, 90)");
        mapInfo.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        spawnerInfo.loadBasicInfo(PolygonMap.getInstance(), mapInfo);
        // Replaces whatever loadBasicInfo stored for attributes with the result of
        // getSpawnerParams.
        spawnerInfo.attributes = getSpawnerParams();

        bulletSpawner = new BulletSpawner(null, spawnerInfo);
        PolygonMap.getInstance().addEntity(bulletSpawner);
        bulletSpawner.playerBullets = true;
        bulletSpawner.createdAllObjects();

        // Set last, so the field holds the drone's root bone whatever the parentBone attribute
        // says.
        bulletSpawner.parentBone = animation.spineSkeleton.skeleton.getRootBone();
    }


    public final float getDroneScale() {
        // Check if a custom scale is set, otherwise return default scale of 0.3
        if (droneScale != 0) {
            return droneScale;
        }
        return 0.3f;
    }

    /**
     * Returns the parameters given to setSpawnerParams if there are any. Otherwise it builds a
     * fresh default set on each call, with this drone's name as parent.
     */
    public DictionaryKeyValue getSpawnerParams() {
        if (spawnerParams != null) {
            return spawnerParams;
        }
        // Default parameters if none provided
        DictionaryKeyValue defaultParams = new DictionaryKeyValue();
        defaultParams.put("parent", name);
        defaultParams.put("activate", "true");
        defaultParams.put("angleRange", "90");
        defaultParams.put("animation", "playerBullet11");
        defaultParams.put("bulletDamage", "2");
        defaultParams.put("bulletSpeedRange", "35");
        defaultParams.put("isAdditiveAnim", "false");
        defaultParams.put("parentBone", "shoot");
        defaultParams.put("playerBullets", "true");
        defaultParams.put("spawnInterval", "0.1");
        defaultParams.put("simultaneousBullets", "2");
        defaultParams.put("offsetXGap", "50");
        defaultParams.put("offsetXNoOfBullets", "2");
        return defaultParams;
    }

    public void startSpawner() {
        spawnBulletSpawner();
    }

    /**
     * Must be called before startSpawner, because the parameters are read only when the spawner is
     * built.
     */
    public void setSpawnerParams(BoosterParent boosterParent, DictionaryKeyValue spawnerParams) {
        this.spawnerParams = spawnerParams;
    }

    /**
     * Also has to come before startSpawner, because the scale is read only when the spawner is
     * built. Passing 0 brings back the 0.3 default.
     */
    public void setDroneScale(float droneScale) {
        this.droneScale = droneScale;
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Use the animation prefix to compare
        if (PlatformService.getHashedString(animationId).equals(animationPrefix + "_exitRight")) {
            setRemove(true);
        } else if (PlatformService.getHashedString(animationId).equals(animationPrefix + "_exitLeft")) {
            setRemove(true);
        }
    }


    public void initialize() {
        // Assigned before any readFloatAttribute call below, because those calls fall back to it.
        configAttributes = BitmapCacher.droneConfig;

        animation = new SkeletonAnimation(this, BitmapCacher.abilityPowerUpsSkeleton);
        animation.spineSkeleton.setAnimationByNameLooped(animationPrefix + "_idle", true);


        collision = new CollisionAABB(this);
        collision.aabb.offsetX = 0;
        collision.aabb.offsetY = 0;
        collision.setLayer("playerLayer");

        // Initialize configuration attributes
        leftOffsetX = readFloatAttribute("LeftOffsetX");
        rightOffsetX = readFloatAttribute("RightOffsetX");
        leftOffsetY = readFloatAttribute("LeftOffsetY");
        rightOffsetY = readFloatAttribute("RightOffsetY");
        movementLerpX = readFloatAttribute("MovementLerpX");
        movementLerpY = readFloatAttribute("MovementLerpY");

        lifeTimer = new Timer(999999f);
        lifeTimer.end();

        // Initialize the shared droneTimer (only once for all instances)
        if (sharedDroneTimer == null) {
            sharedDroneTimer = new Timer(readFloatAttribute("DroneTimer"));
        }
        sharedDroneTimer.end();


        // Place the drone next to the player
        PlayerJA4 playerInstance = ViewGameplay.getPlayerJA4();

        // Starts the drone away from the player by the player's collision width and height; update
        // then eases it to the configured side offset.
        position.x = playerInstance.position.x + playerInstance.collision.getWidth();
        position.y = playerInstance.position.y + playerInstance.collision.getHeight();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManagerOLD.onAbilityEvent("drone");
    }

    @Override
    public void resetGameObject() {
    }



    @Override
    public void paint(PolygonSpriteBatch pbPolygonSpriteBatch, Point point) {
        animation.spineSkeleton.skeleton.getRootBone().setRotation(-90);
        SpineSkeleton.renderAtPoint(pbPolygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(pbPolygonSpriteBatch, point);
    }

    
    @Override
    public void update() {
        animation.update();
        collision.update();

        // Once dismissed, the drone stops tracking the player and keeps its position while the
        // exit clip plays.
        if (!dismissed) {
            Player player =ViewGameplay.getPlayerJA4();
            if (ID == 505050) {
                // Covers a fixed fraction of the remaining gap each frame: with position.x at 0, a
                // target of 100 and movementLerpX of 0.2, it moves to 20, then 36, then 48.8.
                position.x = MathUtils.lerp(position.x,player.position.getX()+ leftOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y,player.position.getY()+ leftOffsetY, movementLerpY);
            } else if (ID == 606060) {
                position.x = MathUtils.lerp(position.x,player.position.getX()+ rightOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y,player.position.getY()+ rightOffsetY, movementLerpY);
            }
        }

        // Update lifeTimer for individual drones
        if (lifeTimer.isRunning() && lifeTimer.tick()) {
            lifeTimer.stop();
            bulletSpawner.setRemove(true);
                playExitAnimation();
                dismissed = true;
        }
        else if (!lifeTimer.isRunning()) {
                bulletSpawner.setRemove(true);
            ViewGameplay.getInstance().resetProgress();
        }
        // While ViewGameplay.isGameReady is true, the spawner is kept inactive. Otherwise the
        // first shoot press activates it, and spawnerStarted keeps later presses from calling
        // activate again.
        if(ViewGameplay.isGameReady) {

            bulletSpawner.setActive(false);
        }
        else {
            if (ViewGameplay.getPlayerJA4().shootPressed&&!spawnerStarted) {
           spawnerStarted= true;
                bulletSpawner.activate();
            }
        }


    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position using the collision size, with top taking the smaller y
        // and bottom the larger.
        left = position.x - collision.getWidth() / 2.0f;
        right = position.x + collision.getWidth() / 2.0f;
        top = position.y - collision.getHeight() / 2.0f;
        bottom = position.y + collision.getHeight() / 2.0f;
    }
}
