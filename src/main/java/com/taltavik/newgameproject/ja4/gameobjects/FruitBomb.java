/*
 * Runs a throwable fruit bomb: it is thrown, bounces off ground and walls, can ride a moving
 * platform and be carried by the player, and after a timed animation it plays its explode
 * animation and removes itself. A bomb comes from map data through the first constructor, or from
 * spawn, which uses the no-argument constructor and then initialize with BulletData. Either way,
 * initialize loads the shared CSV config, applies per-bomb overrides and then runs setupState to
 * pick one of three modes: tethered, non-destroyable or free. During play, updateBullet moves the
 * bomb, starts bounces when it is grounded and fires the explode animation when activeTimer ticks.
 * checkForTerrain handles walls first and then ground, and the remove and blink timers exist only
 * when a remove delay other than -999 was given.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FruitBomb extends Bullet
{
    /**
     * Static, so every FruitBomb shares one value; loadFromMapInfo overwrites it for all bombs
     * whenever a map-placed bomb initializes.
     */
    public static float bounceFactor = 4.f;
    public static ConfigrationAttributes config;
    public boolean isDeallocated = false;
    public float throwDuration;
    public Point trajectory;
    public boolean blastOnCollision;
    /**
     * Static and shared: loadAttributes rewrites both each time any bomb loads its attributes, and
     * bounce heights read throwSpeedY from here.
     */
    public static float throwSpeedX, throwSpeedY;
    public Entity sourceEntity;
    public float initialGravity;
    /**
     * Landing hops left in updateBullet; it counts down to -1, so a start value of 2 allows three
     * hops.
     */
    public int bounceCount;
    public Timer activeTimer;
    public BulletData bulletData;
    /**
     * Set only when the owner has ID 353; the bomb then follows bulletData.bone and uses low
     * gravity with collisions off.
     */
    public boolean tethered;
    public Timer removeTimer;
    public Timer dieBlinkTimer;
    /**
     * -999 means no remove timer: hasRemoveTimer returns false and initTimers creates none of the
     * three timers.
     */
    public float removeDelay;
    public Timer blinkTimer;
    /**
     * Whole elapsed second of removeTimer at which blinking begins: removeDelay minus
     * dieBlinkDelay, so 20 and 3 give 17.
     */
    public float blinkStartTime;
    public String animationName;
    public Timer drawOrderTimer;
    /**
     * Draw order that updateBullet applies once drawOrderTimer ticks; the integer layer plus UID
     * as a decimal fraction.
     */
    public float savedDrawOrder;
    /**
     * Multiplies the first-landing bounce in snapToGround; applyThrowVelocity halves it to 0.5.
     */
    public float bounceDamping = 1;
    public Bone boundingBoxBone;
    public ExplosionFrame explosionFrame;
    public boolean detonating;
    public int flyAnim,bounceAnim,explodeAnim;
    public boolean nonDestroyable, damageScaled;
    /**
     * Alternates 0 and 1 in snapToGround: a hard landing bounces and sets 1, and the next landing
     * stops the bomb and resets it to 0.
     */
    public int bounceCounter;
    public float spinSpeed;
    public float activeTime;

    public FruitBomb(EntityMapInfo entityMapInfo)
    {
        super(509, 1, entityMapInfo);
        animation = new SkeletonAnimation(this, BitmapCacher.fruitBombSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        explosionFrame = new ExplosionFrame();
        // Timers are built before initialize so initialize can start removeTimer; the "-999"
        // default leaves the bomb with no remove timer at all.
        initTimers(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("removeTimer", "-999")), Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("dieBlinkTime", "3")));
        initialize(null);
        // Creating this after initialize(null) works because only the BulletData path calls
        // setDrawOrderDelayed, which needs this timer.
        drawOrderTimer = new Timer(0.4f);
    }

    /**
     * The bomb must be initialized before addToList so it joins the map with its mode, animation
     * and timers already set.
     */
    public static FruitBomb spawn(BulletData bulletData) {
        FruitBomb fruitBomb = new FruitBomb();
        fruitBomb.initialize(bulletData);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), fruitBomb, fruitBomb.name, null);
        return fruitBomb;
    }

    /**
     * Only config defaults and timers are set here; spawn must call initialize afterwards, and
     * remove timers come from readBulletData.
     */
    public FruitBomb(){
        super(509, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.fruitBombSkeleton);
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        explosionFrame = new ExplosionFrame();
        loadConfig();
        loadAttributes();
        activeTimer = new Timer(activeTime);

        drawOrderTimer = new Timer(0.4f);
    }

    private void loadFromMapInfo() {
        if (entityMapInfo != null) {
            // Map attributes override the config, and the config falls back to 4; the result goes
            // into the shared static.
            bounceFactor = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("bounceFactor", "" + config.values.getOrDefault("bounceFactor", "4")));
            damage = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("damage", "" + config.damage));
            animationName = (String) entityMapInfo.attributes.getOrDefault("animationName", "" + config.animationName);
            maxVelocityY = Float.parseFloat((String)entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", "30.0"));
            blastOnCollision = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("blastOnCollision", "false"));
        }
    }

    private boolean hasRemoveTimer() {
        return removeDelay != -999;
    }


    private void show() {
        hide = false;
    }

    /**
     * Random horizontal speed of 4 in either direction with an upward 8; it also halves the next
     * bounce and sets gravity to 0.4.
     */
    public void applyThrowVelocity() {
        velocity.x = ((PlatformService.nextBoolean())) ? -4.0f : 4.0f;
        velocity.y = -8.0f;
        bounceDamping = 0.5f;
        gravity=0.4f;
    }

    public void _deallocateClass() {
        // Guards against re-entry while tearing down; the flag is cleared at the end so a later
        // call runs again.
        if (isDeallocated) return;
        isDeallocated = true;
        if (trajectory != null) trajectory.deallocate();
        trajectory = null;
        // Drops only the reference to the owner; the owner itself is not deallocated.
        sourceEntity = null;

        if (activeTimer != null) activeTimer.cancel();
        activeTimer = null;

        super._deallocateClass();
        isDeallocated = false;
    }

    public void updateRemoveTimers() {
        // At that whole second both blink timers get end(), the same call startRemoveTimer uses on
        // removeTimer; the bomb then flickers each time blinkTimer ticks (0.1 s) until
        // dieBlinkTimer ticks, stops, and leaves it shown.
        if (removeTimer.getElapsedSecondsWhole() == blinkStartTime) {
            dieBlinkTimer.end();
            blinkTimer.end();
        }

        if (dieBlinkTimer.tick()) {
            dieBlinkTimer.stop();
            show();
        }

        if (blinkTimer != null && blinkTimer.tick()) {
            hide = !hide;
        }
    }

    public void animationEvent(int eventId, float value, String eventName) {
    }

    public void animationStateComplete(int animationId) {
        // When the explode animation ends while the player holds this bomb (matched by UID), the
        // player throws it vertically with 0 before the bomb is killed.
        if (animationId == explodeAnim) {
            if (ViewGameplay.getPlayer().pickedUpObject != null && ViewGameplay.getPlayer().pickedUpObject.UID == UID) {
                ViewGameplay.getPlayer().throwObjectVertical(0);
                detonating = false;
            }
            killBullet(false);
        }
    }

    public final void snapToGround() {
        float leftBottomX = position.x;
        // The probe point sits at the bottom edge, shifted by this frame's vertical velocity, so
        // the ground is found before the bomb passes through it.
        float leftBottomY = position.y + this.collision.getHeight() / 2 + this.velocity.y;
        int collisionFlags = CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_VINES | CollisionPoly.FLAG_GRILL;
        // Type 2 (set for non-destroyable bombs) adds the enemy-bullet ignore flag, and type 1
        // (set for player throws) adds the bullet ignore flag.
        switch (type) {
            case 2:
                collisionFlags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
                break;
            case 1:
                collisionFlags |= CollisionPoly.FLAG_IGNORE_BULLETS;
                break;
        }
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(leftBottomX, leftBottomY, collisionFlags);
        if (poly == null) {
            isOnGround = false;
            return;
        }
        // A bomb in flight with blastOnCollision set dies on touching ground.
        if (detonating && blastOnCollision) {
            killBullet(false);
        }
        float[] d = poly.getIntersectionsAt(this.position.x, leftBottomY);
        // Only a fast landing (speed above 7.5) on an even landing bounces: with throwSpeedY 13.5,
        // bounceFactor 4 and damping 1, the new velocity.y is -3.375, or about -1.69 after
        // applyThrowVelocity. Horizontal speed drops to 0.5 with the same sign.
        if(bounceCounter < 1 && Math.abs(velocity.y)>7.5f){
            velocity.y = -(throwSpeedY / bounceFactor)*bounceDamping;
            velocity.x= 0.5f* Utility.signOf(velocity.x);
            bounceCounter++;
        }
        else if (bounceCounter == 1) {
            velocity.y = 0;
            velocity.x = 0;
            bounceCounter = 0;
        }
        // Picks the ground crossing nearest the probe and places the bomb's bottom on it.
        float snapY = Utility.nearestValue(d, leftBottomY);
        this.position.y = snapY - this.collision.getHeight() / 2;
        isOnGround = true;
        attachToPlatform(poly);
        spinSpeed=0;
        rotation=0;
    }

    public void checkRemoveTimer() {
        if (removeTimer.tick()) {
            removeTimer.stop();
            setRemove(true);
        }
    }

    public void checkForTerrain() {
        GameObjectUtils.preTerrainCheck(this);
        if (playerIsCarrying) {
            return;
        }
        checkWallCollision();
        snapToGround();
    }

    public final void checkWallCollision() {
        // Probes ahead by the full width plus this frame's horizontal speed in the moving
        // direction.
        float leftCenterX = position.x + (this.collision.getWidth() + this.velocity.x) * movingDirection;
        float leftCenterY = position.y;
        int collisionFlags = CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_VINES | CollisionPoly.FLAG_GRILL;
        switch (type) {
            case 2:
                collisionFlags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
                break;
            case 1:
                collisionFlags |= CollisionPoly.FLAG_IGNORE_BULLETS;
                break;
        }
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(leftCenterX, leftCenterY, collisionFlags);
        if (poly == null) {
            if (isOnGround && currentHP > 0) {
                // With no wall, a grounded bomb that still has HP asks GameObjectUtils whether it
                // can step ahead; otherwise it may always move.
                canMoveForward = GameObjectUtils.canStepAhead(gameObject);
            } else {
                canMoveForward = true;
            }
            return;
        }
        if (detonating && blastOnCollision) {
            killBullet(false);
        }
        float[] d = poly.getHorizontalIntersections(position.y);
        int minIndex = 0;
        // Even entries hold x values and the odd entry after each is read as its partner; this
        // keeps the crossing nearest the bomb's front edge plus its velocity.
        for (int i = 2; i < d.length; i += 2) {
            if (Math.abs(position.x + (movingDirection) * collision.getWidth() / 2 +(velocity.x*(movingDirection)) - d[minIndex]) >
                    Math.abs(position.x + (movingDirection) * collision.getWidth() / 2 +(velocity.x*(movingDirection)) - d[i])) {
                minIndex = i;
            }
        }
        float dic = d[minIndex + 1] * movingDirection;
        // A partner value times direction inside (-60, 0) only blocks forward motion; anything
        // else slows velocity.x tenfold, places the edge on the wall and reverses direction.
        if (dic < 0 && dic > -60) {
            this.canMoveForward = false;

        } else {
            velocity.x/=10;
            position.x = d[minIndex] + (-movingDirection) * collision.getWidth() / 2;
            movingDirection *= -1;
            this.canMoveForward = false;
        }
    }

    public boolean damageObject(GameObject o) {

        // An object with ID 432 decides through onBulletHit whether the bomb dies; any other
        // object kills it at once. The result is always false.
        if (o.ID == 432) {
            EnemyCustomAnim e = (EnemyCustomAnim) o;
            if (e.onBulletHit(this)) {
                killBullet(false);
            }
        } else {
            killBullet(false);
        }
        return false;
    }

    public final void attachToPlatform(CollisionPoly c) {
        Entity platform = null;
        try {
            // Any failure in the lookup or cast is swallowed and leaves platform null, so the bomb
            // simply stays unattached.
            String poolName = (String) c.properties.get("belongsTo");
            platform = (DecorationPolygonMoving) PolygonMap.entityMap.get(poolName);
        } catch (Exception e) {

        }
        // Only an entity with ID 9991 adopts the bomb as a child; updateBullet calls
        // breakFromParent every frame.
        if (platform != null && platform.ID == 9991) {
            platform.addChild(this);
        }
    }

    public void initTimers(float removeDelay, float dieBlinkDelay) {
        blinkStartTime = removeDelay - dieBlinkDelay;
        this.removeDelay = removeDelay;
        if (removeDelay != -999) {
            removeTimer = new Timer(removeDelay);
            dieBlinkTimer = new Timer(dieBlinkDelay);
            blinkTimer = new Timer(0.1f);
        }

    }

    /**
     * Loaded once and kept in a static field for every FruitBomb.
     */
    public final void loadConfig() {
        if (config == null) config = new ConfigrationAttributes("Configs/GameObjects/Bullets/FruitBomb.csv");
    }

    public void initialize(BulletData bulletData) {
        // Order matters: config defaults first, then BulletData or map overrides, then setupState,
        // which reads tethered, nonDestroyable and activeTime.
        animation.spineSkeleton.skeleton.setToSetupPose();
        loadConfig();
        loadAttributes();
        if (bulletData != null) {
            readBulletData(bulletData);
        } else {
            loadFromMapInfo();
        }
        setupState();
        // Spin of 10 per frame in the direction of velocity.x, but only for bombs that have an
        // owner.
        spinSpeed = sourceEntity == null ? 0 : Math.signum(this.velocity.x) * 10;
        // updateBullet rescales this bone every frame.
        boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
        // A bomb created with the sentinel has no timers, so none is started.
        if (hasRemoveTimer()) {
            if (removeTimer == null) {
                return;
            }
            startRemoveTimer();
        }
    }

    public final void loadAttributes() {
        initialGravity = config.gravity;
        throwDuration = Float.parseFloat(config.throwDuration);
        range = Float.parseFloat(config.range);
        // activeTime has no default, so the config must provide it.
        activeTime = Float.parseFloat((String) config.values.get("activeTime"));
        throwSpeedX = Float.parseFloat((String) config.values.getOrDefault("throwSpeedX", "8"));
        throwSpeedY = Float.parseFloat((String) config.values.getOrDefault("throwSpeedY", "13.5"));
        bounceCount = Integer.parseInt((String) config.values.getOrDefault("bounceCount", "2"));
        maxVelocityY=Integer.parseInt((String) config.values.getOrDefault("maxVelocityY", "30"));
        setScale(0.3f);
    }

    public final void loadAnimIds() {
        flyAnim= Constants.BULLET_ANIM.FRUIT_BOMB_IDLE;
        bounceAnim=Constants.BULLET_ANIM.FRUIT_BOMB_LOOP;
        explodeAnim=Constants.BULLET_ANIM.FRUIT_BOMB_ACTIVE;
    }

    public final void setupState() {
        loadAnimIds();
        activeTimer = new Timer(activeTime);

        // tethered is checked first, so a tethered bomb ignores nonDestroyable.
        if (tethered) {
            animation.setAnimation(flyAnim, false, -1);
            gravity = 0.2f;
            setCollisionType("ignoreCollisions");

        } else if (nonDestroyable) {
            animation.setAnimation(bounceAnim, false, -1);
            // A non-destroyable bomb starts its active countdown at once.
            activeTimer.end();
            setCollisionType("enemyBulletNonDestroyable");
            type = 2;
        } else {
            animation.setAnimation(flyAnim, false, -1);
            setCollisionType("explosiveObject");
        }

        // The condition is constant, so the skeleton's X scale always ends up negative.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((true) ? -1 : 1));
        maxVelocityY = maxVelocityY == 0 ? 30 : maxVelocityY;
        updateObjectBounds();
        maxHP = 1;
        currentHP = 1;
        // Computed from config throwDuration, range and gravity.
        trajectory = Utility.launchVelocity(throwDuration, range, initialGravity);
        detonating = false;
    }

    public final void setCollisionType(String key) {
        collision.setCollisionType(key);
    }

    public final void setDrawOrderDelayed(float a) {
        drawOrderTimer.resetDuration(0.4f);
        drawOrderTimer.end();
        // Joins the integer layer and UID as a decimal, so a=50 with UID 7 gives 50.7;
        // updateBullet applies it 0.4 s later.
        savedDrawOrder = Float.parseFloat((int) a + "." + UID);
    }

    public void onBulletDie() {
        activeTimer.stop();
    }

    public boolean onCollision(GameObject collider) {
        // Hits count only while airborne, not carried and not playing the fly animation. Bullets
        // and ID 112 are always skipped, and ID 100 is skipped only when bulletData sets
        // ignorePlayer.
        if ((!isOnGround && !playerIsCarrying && animation.currentAnimation != flyAnim)
                && (bulletData == null || !bulletData.ignorePlayer || collider.ID != 100)
                && !collider.isBullet && collider.ID != 112) {
            return super.onCollision(collider);
        }
        return false;
    }

    public void onCollisionBullet(GameObject gameObject) {
    }

    public void onCollisionFirstHit(GameObject gameObject) {
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onExternalEvent(int eventId, Entity sender) {
        switch (eventId) {
            case 604:
                // Re-runs initialization from map data and then reports 606 to the parent wave.
                initialize(null);
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                this.parentWave.onExternalEvent(607, this.parentWave);
                break;
            case 611:
                detonating = true;
                killBullet(false);
                break;
            case 620:
                // Random hop: speed 4 in either direction becomes movingDirection plus a positive
                // magnitude, with an upward 6.
                velocity.x= (Math.random()<=0.5)?4:-4;
                velocity.y=-6;
                movingDirection = Utility.signOf(velocity.x);
                velocity.x = Math.abs(velocity.x);
                break;
            default:
                super.onExternalEvent(eventId, sender);
        }

    }

    public void onPlayerPickUp() {
        super.onPlayerPickUp();
        // Drawn just behind the player while carried.
        drawOrder = ViewGameplay.getPlayer().drawOrder - 1;
        hide = false;
        // These timers exist only when initTimers created them, so they are stopped only then.
        if (removeTimer != null) {
            removeTimer.stop();
            blinkTimer.stop();
            dieBlinkTimer.stop();
        }
        activeTimer.stop();
        setCollisionType("ignoreCollisions");
        spinSpeed=0;
        rotation=0;
    }

    public void onThrownByPlayer(float velocityX, float velocityY, int direction) {
        super.onThrownByPlayer(velocityX, velocityY, direction);
        // damageScaled keeps the level multiplier from being applied on every throw.
        if (!damageScaled) {
            damage *= LevelInfo.getCurrentLevel().getFruitBombDmgMultiplier();
            damageScaled = true;
        }

        ArrayList enemies = PolygonMap.getInstance().getVisibleEnemies();

        EnemyCustomAnim nearestEnemy = null;
        // No distance is compared: the last visible, non-immune EnemyCustomAnim in list order that
        // is targetable or has a target bone becomes the target.
        for (int i = 0; i < enemies.size(); i++) {
            if (!((GameObject) enemies.get(i)).isImmune && enemies.get(i)instanceof EnemyCustomAnim ) {
                EnemyCustomAnim g = ((EnemyCustomAnim) enemies.get(i));
                if (g.isTargetable||g.targetBone != null){
                    nearestEnemy = g;
                }
            }
        }

        PlayerJA4 p = ViewGameplay.getPlayer();
        float targetX = 0;
        float targetY = 0;
        if (nearestEnemy != null) {
            targetX = nearestEnemy.position.x;
            targetY = nearestEnemy.position.y;
            if (nearestEnemy.targetBone != null) {
                targetX = nearestEnemy.targetBone.getWorldX();
                targetY = nearestEnemy.targetBone.getWorldY();
            }
        }
        if (p.currentHP <= 0) {
            // player is dead
            velocity.x = velocityX;
            velocity.y = velocityY;
        } else {
            // Aims only when the target is on the side the player faces; otherwise the bomb is
            // thrown straight up at throwSpeedY in the facing direction.
            if (nearestEnemy != null && ((p.facingDirection == 1 && p.position.x < targetX) || (p.facingDirection == -1 && p.position.x > targetX))) {
                float deltaY = Utility.magnitudeDiff(position.y, targetY);
                float deltaX = targetX - position.x;
                // This local shadows the field. With a vertical gap of 300 the duration is 300 and
                // the horizontal distance grows by 400 away from the bomb, which flattens the arc;
                // gaps of 200 or less use a fixed 200.
                float throwDuration = Math.max(200, deltaY);
                if (deltaY > 200) {
                    if (targetX < position.x) {
                        deltaX -= deltaY + 100;
                    } else {
                        deltaX += deltaY + 100;
                    }
                }
                velocity = Utility.launchVelocity(throwDuration, deltaX, initialGravity);
                movingDirection = Utility.signOrDefault(velocity.x, ViewGameplay.getPlayer().facingDirection);
                // Direction lives in movingDirection while velocity.x holds only the magnitude, as
                // in the rest of the movement code.
                velocity.x = Math.abs(velocity.x);
            } else {
                // no target in front of the player
                movingDirection = ViewGameplay.getPlayer().facingDirection;
                velocity.y = -throwSpeedY;
            }
        }
        setDrawOrderDelayed(50);
        playerIsCarrying = false;
        detonating = true;
        isPlayerBullet = true;
        spinSpeed=movingDirection*10;

        gravity = initialGravity;
        // A bomb whose countdown is not yet running switches to the bounce animation and starts it
        // now.
        if (!activeTimer.isRunning()) {
            animation.setAnimation(bounceAnim, false, -1);
            activeTimer.end();
        }
        setCollisionType("playerBullet");
        type = 1;
    }

    public void startRemoveTimer() {
        removeTimer.end();
    }

    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The hide flag toggled by blinking skips both skeleton and collision drawing.
        if (hide) return;

        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    public void playImpactVFX() {
        Entity vfx = VFX.createVFX(VFX.FRUIT_BOMB_VFX, position, false, 1, 0.0f, 2f, this);
        if(vfx != null)
            vfx.drawOrder = 250;
        // The 300 by 300 explosion carries this bomb's damage, including any throw multiplier.
        new ExplosionFrame().spawnAt(position, 300, 300, "playerExplosion", damage, null, 1);
    }

    public void readBulletData(BulletData bulletData) {
        super.readBulletData(bulletData);
        animationName = bulletData.animationName;
        sourceEntity = bulletData.ownerEntity;

        // Same layer-plus-UID encoding as setDrawOrderDelayed; the delayed call then moves it
        // behind the player after 0.4 s.
        drawOrder = Float.parseFloat((int) bulletData.drawOrder + "." + UID);

        setDrawOrderDelayed(ViewGameplay.getPlayer().drawOrder - 1);
        // A BulletData activeTime of 0 keeps the config value.
        activeTime = (bulletData.activeTime == 0) ? activeTime : bulletData.activeTime;
        tethered = false;
        // Every BulletData bomb is removed after 20 s, blinking from second 17.
        initTimers(20, 3);
        // ownerEntity must not be null here. bulletData is stored only for owner ID 353, so
        // elsewhere it stays null, as onCollision allows.
        if (sourceEntity.ID == 353) {
            tethered = true;
            this.bulletData = bulletData;
            if (bulletData.isPlayerBullet) type = 1;
            movementSpeed = bulletData.movementSpeed;
            movingDirection = Utility.signOf(velocity.x);
            velocity.x = Math.abs(velocity.x);
            velocity.y *= movementSpeed;
            damage = bulletData.bulletDamage;
        }

        // Applied last, after the tethered damage override.
        if (Debug.highDamageMode) damage *= 20;
    }

    public void updateBullet() {
        if (drawOrderTimer.tick()) {
            drawOrderTimer.stop();
            drawOrder = savedDrawOrder;
        }
        // A tethered bomb follows its bone until it detonates; with no bone it slides only while
        // it can move forward or cannot be picked up.
        if (tethered && !detonating) {
            if (bulletData.bone != null) {
                position.x = bulletData.bone.getWorldX();
                position.y = bulletData.bone.getWorldY();
                if (bulletData.rotateWithParentBone) rotation = -bulletData.bone.getRotation();

            } else if (canMoveForward || !canPlayerPickUp()) {
                position.x += velocity.x * movementSpeed * movingDirection;
            }
        } else {
            position.x += velocity.x * movingDirection;
        }

        rotation += spinSpeed;

        if (isOnGround) {
            // Each grounded frame with horizontal speed uses up one hop of -(throwSpeedY /
            // bounceFactor), -3.375 with defaults, at 0.5 horizontal speed.
            if (bounceCount >= 0 && velocity.x != 0) {
                bounceCount--;
                velocity.y = -(throwSpeedY / bounceFactor);
                velocity.x= 0.5f* Utility.signOf(velocity.x);
            }
            // Landing ends detonation and makes it an explosive object again; the shadow
            // attachment is shown only on the ground.
            setCollisionType("explosiveObject");
            detonating = false;
            animation.spineSkeleton.skeleton.setAttachment("shadow", "shadow");
        } else {
            animation.spineSkeleton.skeleton.setAttachment("shadow", null);

        }
        if (activeTimer.tick()) {
            // When the active time ends the explode animation plays, and its completion kills the
            // bomb in animationStateComplete.
            animation.setAnimation(explodeAnim, false, 1);
        }

        collision.update();
        animation.update();
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        // The bounding box is twice as wide on the ground and follows the bomb scale in the air.
        boundingBoxBone.setScale(isOnGround?2:getScaleX(), 1);
        breakFromParent();
        if (hasRemoveTimer()) {
            checkRemoveTimer();
            updateRemoveTimers();
        }
    }
}
