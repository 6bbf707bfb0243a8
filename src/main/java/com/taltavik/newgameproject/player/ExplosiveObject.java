/*
 * Places a breakable map object that takes damage, flashes red on hits and explodes when its HP
 * runs out, a switch fires or a cinematic asks for it. The constructor loads the shared config
 * once, reads map attributes with config fallbacks, picks shared skeleton resources by type, and
 * builds the animation and collision. takeDamage filters bullets by immunity and bullet type,
 * subtracts HP, and fires switches listed in hpSwitchToActivate as HP drops past each threshold.
 * explode plays the blast animation, spawns an ExplosionFrame and notifies the parent. When the
 * blast finishes, the object either plays its after-death animation or is removed.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ExplosiveObject extends GameObject {

    public static ConfigrationAttributes config;

    /**
     * One SkeletonResources per type name, shared by all instances. loadResources fills it lazily,
     * disposeResources disposes and nulls it, and _initStatic recreates it empty.
     */
    public static DictionaryKeyValue resourceCache = new DictionaryKeyValue();

    public ExplosionFrame explosionFrame;

    public VFXData explosionVfx;
    public String objectType;
    public boolean ignoreEnemyBullets;
    public boolean ignoreEnemy;
    public boolean ignoreBullets;
    public boolean breakFromParentOnExplode;
    public boolean allowClimbing;

    public Timer flashTimer;

    public boolean hasBreakAnimation;
    public float explosionScale;
    public int explosionWidth, explosionHeight;
    public boolean flipX, flipY;
    /**
     * Set by explode. takeDamage checks it so damage triggers explode at most once, though switch
     * and cinematic events call explode without checking it.
     */
    public boolean exploded;

    /**
     * Maps each HP threshold to the switch it activates. hpThresholds keeps the same thresholds in
     * attribute order and loses each one once it fires.
     */
    public DictionaryKeyValue hpSwitches;
    public ArrayList hpThresholds;
    public boolean isDeallocating = false;


    /**
     * The order matters. Config must load before applyProperties reads its defaults,
     * applyProperties sets objectType before loadImage uses it, and loadImage sets the resources
     * that initialize reads.
     */
    public ExplosiveObject(int gameObjectID, EntityMapInfo e) {
        super(gameObjectID, e);

        loadConstantsFromConfig();

        // A negative scale component in the map data marks that axis as flipped.
        flipX = Utility.signOf(e.scale[0]) == -1;
        flipY = Utility.signOf(e.scale[1]) == -1;

        applyProperties(e.attributes);
        loadImage();
        initialize();

        explosionFrame = new ExplosionFrame();
    }

    /**
     * Disposes every cached skeleton resource and drops the cache. A later loadResources call
     * creates a new empty cache.
     */
    public static void disposeResources() {
        if (resourceCache == null)
            return;

        for (Iterator i = resourceCache.keyIterator(); i.hasNext(); ) {
            ((SkeletonResources) resourceCache.get(i.next())).dispose();
        }

        if (resourceCache != null)
            resourceCache.clear();
        resourceCache = null;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

        // Objects whose skeleton has an AFTER_DIE animation stay on the map without collision to
        // play it. The others detach from their parent and are removed.
        if (stateIndex == Constants.EXPLOSIVE_OBJECT.BLAST) {
            if (hasBreakAnimation) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.AFTER_DIE, false, -1);
            } else {
                breakFromParent();

                setRemove(true);
            }
        }
    }

    @Override
    public void checkForPowerUp() {

    }

    private void explode() {

        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.BLAST, false, 1);

        // A nonzero explosionWidth, which defaults to "0" when neither the map nor the config sets
        // it, spawns a fixed explosionWidth by explosionHeight frame. Otherwise the rotated spawn
        // with 0.8f is used.
        if (explosionWidth != 0) {
            explosionFrame.spawnAt(position, explosionWidth, explosionHeight, "playerExplosion", damage, explosionVfx, explosionScale);
        } else {
            explosionFrame.spawnRotated(position, 0.8f, "playerExplosion", damage, explosionVfx, explosionScale);
        }

        // HP is forced to zero so an explosion started by a switch or cinematic also leaves the
        // object at no HP.
        currentHP = 0;

        collision.setCollisionTag("ignoreCollisions");

        parent.onExternalEvent(10, this);

        if (breakFromParentOnExplode)
            breakFromParent();

        exploded = true;

        if (canGivePowerUp) givePowerUp();
    }

    private void landOn(GameObject gameObject) {

        // Acts only when this object's y is less than the other's. It then snaps to the other's y
        // minus the two half-heights, plus 2: heights 20 and 40 with the other at y 300 give 272.
        if (position.y < gameObject.position.y) {
            velocity.y = 0f;
            isOnGround = true;
            position.y = gameObject.position.y - (collision.getHeight() / 2 + gameObject.collision.getHeight() / 2) + 2;
        }
    }

    /**
     * Expects comma-separated "threshold-switchName" pairs, such as "50-gateA,20-gateB". A
     * threshold that is not a number throws NumberFormatException. takeDamage stops at the first
     * threshold not yet reached, so thresholds need descending order.
     */
    private void loadHpSwitches() {
        String hpSwitchAttributes = (String) entityMapInfo.attributes.get("hpSwitchToActivate");

        if (hpSwitchAttributes != null) {
            hpThresholds = new ArrayList();
            hpSwitches = new DictionaryKeyValue();

            String[] hpSwitchAttributesSplit = hpSwitchAttributes.split(",");
            for (String hpSwitch : hpSwitchAttributesSplit) {
                String[] tokens = hpSwitch.split("-");
                float hpThreshold = Float.parseFloat(tokens[0]);
                hpSwitches.put(hpThreshold, (Switch_v2) PolygonMap.entityMap.get(tokens[1]));
                hpThresholds.add(hpThreshold);
            }

        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // Switch names are resolved through PolygonMap.entityMap, so parsing waits until all
        // objects exist.
        loadHpSwitches();
    }

    private void applyProperties(DictionaryKeyValue info) {

        // Each numeric property takes the map attribute if present, otherwise the config value
        // turned into a string and parsed back. HP sets both current and max.
        currentHP = maxHP = Float.parseFloat((String) info.getOrDefault("HP", "" + config.hp));

        damage = Float.parseFloat((String) info.getOrDefault("damage", "" + config.damage));

        explosionScale = Float.parseFloat((String) info.getOrDefault("explosionScale", "" + config.explosionScale));

        maxVelocityY = Float.parseFloat((String) info.getOrDefault("maxDownwardVelocity", "" + config.maxDownwardVelocity));

        gravity = Float.parseFloat((String) info.getOrDefault("gravity", "" + config.gravity));

        // Either attribute spelling enables ignoring bullets.
        ignoreBullets = (Boolean.parseBoolean((String) info.get("ignoreBullet")) || Boolean.parseBoolean((String) info.get("ignoreBullets")));

        // The fallback goes from the map attribute to the config's values column, and then to "0".
        explosionWidth = Integer.parseInt((String) info.getOrDefault("explosionWidth", config.values.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt((String) info.getOrDefault("explosionHeight", config.values.getOrDefault("explosionHeight", "0")));

        ignoreEnemy = Boolean.parseBoolean((String) info.getOrDefault("ignoreEnemy", config.values.getOrDefault("ignoreEnemy", "false")));

        explosionVfx = VFXData.parseDescriptor((String) info.getOrDefault("vfxType", config.values.getOrDefault("vfxType", "spine/inAirExplosionBIG")));

        if (info.containsKey("type"))
            objectType = (String) info.get("type");

        flashTimer = new Timer(0.08f);
        ignoreEnemyBullets = Boolean.parseBoolean((String) info.getOrDefault("ignoreEnemyBullets","false"));
        breakFromParentOnExplode = Boolean.parseBoolean((String)info.getOrDefault("breakFromParentOnExplode", "false"));
        allowClimbing = Boolean.parseBoolean((String)info.getOrDefault("allowClimbing","false"));
        isImmune = Boolean.parseBoolean((String)info.getOrDefault("isImmune","false"));
    }

    /**
     * Objects of the same type share one SkeletonResources, which is created from the type's
     * folder on first request.
     */
    private static SkeletonResources loadResources(String type) {
        if (resourceCache == null)
            resourceCache = new DictionaryKeyValue();

        SkeletonResources sr = (SkeletonResources) resourceCache.get(type);

        if (sr == null) {
            sr = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + type, BitmapCacher.explosiveObjectScale);
            resourceCache.put(type, sr);
        }

        return sr;
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
        resourceCache = new DictionaryKeyValue();
    }

    private void loadConstantsFromConfig() {
        if (config == null)
            config = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
    }

    public final boolean hasNoCollision(){
        return  (collision!=null && collision.getWidth() == 0f && collision.getHeight()==0f);
    }
    public final boolean isTypeTwoBullet(Entity entity){
        return entity != null && entity.bullet!=null && entity.bullet.type == 2;
    }
    public final boolean isTypeOneBullet(Entity entity){
        return entity != null && entity.bullet!=null &&  entity.bullet.type == 1;
    }
    /**
     * With no "type" attribute, the type is the part of the name after the first 't', up to the
     * first '.'. For example, "objectBarrel.3" yields "Barrel", and an empty result falls back to
     * "Barrel2". The result goes into the static BitmapCacher slot that initialize reads.
     */
    public final void loadImage() {
        String type = objectType;

        if (type == null) {
            // the type name follows the first 't' in the object name
            if (this.name.contains(".")) {
                type = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));
            } else {
                type = this.name.substring(this.name.indexOf('t') + 1);
            }
            if (type.isEmpty()) {
                type = "Barrel2";
            }
        }
        BitmapCacher.explosiveObjectResources = loadResources(type);
    }

    /**
     * Moves the obstacle to just outside this object on its own side, with edges touching, then
     * reverses its moving and facing direction. At x 100 and width 40, an obstacle at 150 with
     * width 20 gets sign -1 and lands at 100 + 10 + 20 = 130.
     */
    public final void pushBack(GameObject obstacle) {
        int sign = obstacle.position.x > position.x ? -1 : 1;

        obstacle.position.x = position.x - (obstacle.collision.getWidth() / 2 * sign) - (collision.getWidth() / 2 * sign);
        obstacle.movingDirection *= -1;
        obstacle.facingDirection *= -1;
    }

    /**
     * While flashTimer runs, further hits don't retint. updateFlash restores the map tint once
     * tickBy reports the timer done.
     */
    public final void flashHit() {
        if (flashTimer.isRunning())
            return;

        if (tintColor != null)
            tintColor.set(Enemy.redTint);

        flashTimer.end();
    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.explosiveObjectResources);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);

        // Climbable objects take their collision shape from the skeleton. Others get a 10 by 10
        // box scaled by the object's scale.
        if (allowClimbing) {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        } else {
            collision = new CollisionAABB(this, 10, 10);
            collision.aabb.setScale(getScaleX(), getScaleY());
        }
        collision.setCollisionTag("explosiveObject");

        // a sideways object swaps the width and height of its collision shape
        if (rotation == 90f || rotation == -90f) {
            if (collision.aabb != null) {
                // The box is updated first so the width and height being swapped reflect its
                // current scaled size.
                collision.update();
                float width = collision.getWidth();
                collision.aabb.setWidth(collision.getHeight());
                collision.aabb.setHeight(width);
            }
        }

        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.IDLE, false, -1);
        animation.update();
        collision.update();

        // Decides whether the blast ends in an after-death animation or in removal, by looking up
        // the hashed AFTER_DIE name in the skeleton data.
        hasBreakAnimation = animation.spineSkeleton.skeleton.getData().findAnimation(PlatformService.getHashedString(Constants.EXPLOSIVE_OBJECT.AFTER_DIE)) != null;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] args, Cinematic cinematicReference) {
        switch (eventName) {

            case "explode":
                explode();
                break;

        }
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;

        if(explosionFrame!=null)
            explosionFrame._deallocateClass();
        explosionFrame = null;

        if (flashTimer != null)
            flashTimer.cancel();
        flashTimer = null;

        super._deallocateClass();
        isDeallocating=false;

    }

    @Override
    public boolean onCollision(GameObject gameObject) {

        // An object with ID 100 is cast to Player and told about the contact, ID 421 is landed on,
        // and enemies other than ID 4003 are pushed back unless ignoreEnemy is set.
        if (gameObject.ID == 100)
            ((Player) gameObject).onExplosiveObjectCollision(this);

        if (gameObject.ID == 421) {
            landOn(gameObject);
        }

        if (gameObject.isEnemy && !ignoreEnemy && gameObject.ID != 4003) {
            pushBack(gameObject);
        }

        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String type, float value) {
        switch (type) {
            case "explode":
                // Only a value of exactly 1 explodes. The other two types treat 1 as true and
                // anything else as false.
                if ((value == 1f)) explode();
                break;
            case "isImmune":
                isImmune = value == 1f;
                break;
            case "ignoreBullets":
                ignoreBullets = value == 1f;
                break;

        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String type, String value) {
        switch (type) {
            case "explode":
                // Only the exact string "true" explodes, while the other types go through
                // Boolean.parseBoolean, which ignores case.
                if (value.equals("true")) explode();
                break;
            case "isImmune":
                isImmune = Boolean.parseBoolean(value);
                break;
            case "ignoreBullets":
                ignoreBullets = Boolean.parseBoolean(value);
                break;



        }
    }
    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, point);

        if (collision != null)
            collision.paint(spriteBatch, point);

        animation.spineSkeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        drawBounds(spriteBatch, point);
        drawPosition(spriteBatch, point);
    }

    @Override
    public void takeDamage(Entity entity, float dmg) {

        // Filters run in order. An immune object only sends event 12 back to a bullet. Type-2
        // bullets never damage and are notified unless ignoreEnemyBullets is set. Type-1 bullets
        // are dropped when ignoreBullets is set.
        if(isImmune && entity != null && entity.isBullet){
            entity.onExternalEvent(12,this);
            return;
        }
        if (entity.isBullet && isTypeTwoBullet(entity)) {
            if(!ignoreEnemyBullets)
                entity.bullet.onExternalEvent(12, this);
            return;
        }

        if(ignoreBullets && isTypeOneBullet(entity) )
              return;

        SoundManager.playSoundReturnId(229, volume, false);

        // Damage is the attacker's damage times its damageTakenMultiplier, so 10 at 1.5 removes 15
        // HP.
        currentHP -= (entity.damage * entity.damageTakenMultiplier);
        if (!exploded) {
            if (currentHP <= 0) {
                explode();
            } else {
                flashHit();
            }
        }
        if (hpThresholds != null) {
            // Each threshold at or above the new HP fires its switch once and is removed, and the
            // walk stops at the first threshold still above HP. With thresholds 50 then 20, a drop
            // to 15 fires both switches. This runs even after the object has exploded.
            for (Iterator i = hpThresholds.iterator(); i.hasNext(); ) {
                Float hp = (Float) i.next();

                if (currentHP <= hp) {
                    ((Switch_v2) hpSwitches.get(hp)).activate();
                    i.remove();
                } else {
                    return;
                }

            }
        }


    }

    public final void updateFlash() {

        if (flashTimer.tickBy(deltaTime)) {
            flashTimer.stop();
            tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
        }
    }

    @Override
    public void update() {

        updateFlash();

        if (gravity != 0f && collision != null)
            GameObjectUtils.updatePhysics(this);

        // Only the sign of each skeleton scale is reset each frame and its magnitude is kept. The
        // Y sign is negative unless flipY is set.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((flipX) ? -1 : 1));
        animation.spineSkeleton.skeleton.setScaleY(Math.abs(animation.spineSkeleton.skeleton.getScaleY()) * ((!flipY) ? -1 : 1));

        animation.update();

        if (collision != null)
            collision.update();

        // Recomputed every frame, so switch events that change immunity or bullet ignoring take
        // effect on the next update. A zero-size collision box also makes the object untargetable.
        targetable = !isImmune && !ignoreBullets && !hasNoCollision();
    }

    @Override
    public void updateObjectBounds() {
        // The horizontal bounds reach twice the scaled animation width on each side, and the
        // vertical bounds one scaled height. At x 100, width 30 and scale 1, left is -20 and right
        // is 220.
        left = position.x - animation.getWidth() * getScaleX() * 2;
        right = position.x + animation.getWidth() * getScaleX() * 2;

        top = position.y - animation.getHeight() * getScaleY() * 1;
        bottom = position.y + animation.getHeight() * getScaleY() * 1;
    }
}
