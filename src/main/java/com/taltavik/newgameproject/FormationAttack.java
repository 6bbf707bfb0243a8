/*
 * Places a Spine formation in which each bone whose name contains "energyBall" carries an enemy
 * bullet, then launches the formation across the screen. Settings come from map attributes with
 * defaults, and skeleton resources are cached per formation name in a static map shared by all
 * instances. Before launch, only the animation runs. fireBullets is started by an "activate"
 * switch at full progress or by external event 604; it spawns a CustomBullet as a child at each
 * bone. After launch, the object grows to full scale, then moves by its velocity, and is removed
 * when its timer elapses or when it leaves the cull rectangle after entering the camera view.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class FormationAttack extends GameObject {
    public static final int animationId = PlatformService.hashAndStore("animation");
    /**
     * Shared by all instances; disposeResources disposes and nulls it, and getSkeletonResources
     * recreates it on demand.
     */
    public static DictionaryKeyValue resourcesCache = new DictionaryKeyValue<>(); // skeleton resources by formation name
    public boolean removeOnOwnerDie;
    /**
     * Set once the position has been inside the camera view; only after that can leaving the cull
     * rect remove the object.
     */
    public boolean hasEnteredScreen;
    public String formationName;
    public String objectAnim;
    public float animationSpeed;
    public float removeTime;
    public Array energyBallBones;
    public ArrayList bulletData;
    public Timer removeTimer;
    public boolean isLaunched;
    public Enemy spawner;
    public boolean blockDeallocation = false;

    public FormationAttack(EntityMapInfo e) {
        super(428, e);
        // Properties must be read before initialize, which uses removeTime, formationName and
        // animationSpeed.
        readProperties(e.attributes);
        initialize();
        updateObjectBounds();
        isBullet = true;
    }

    public static void disposeResources() {

        if (resourcesCache == null) {
            return;
        }

        Iterator k = resourcesCache.keyIterator();
        while (k.hasNext()) {
            ((SkeletonResources) resourcesCache.get(k.next())).dispose();
        }

        if (resourcesCache != null) {
            resourcesCache.clear();
        }

        resourcesCache = null;
    }

    private void readProperties(DictionaryKeyValue attributes) {
        // Attributes are strings. Missing keys fall back to speed 0, 0, formation "star", ball
        // animation "energyBall9", no additive, speed 1, removeTime 300 and removal on owner
        // death. A non-numeric value makes parseFloat throw.
        velocity.x = Float.parseFloat((String) attributes.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat((String) attributes.getOrDefault("speedY", "0"));
        formationName = (String) attributes.getOrDefault("formationName", "star");
        objectAnim = (String) attributes.getOrDefault("objectAnim", "energyBall9");
        isAdditiveAnim = Boolean.parseBoolean((String) attributes.getOrDefault("isAdditiveAnim", "false"));
        animationSpeed = Float.parseFloat((String) attributes.getOrDefault("animationSpeed", "1"));
        removeTime = Float.parseFloat((String) attributes.getOrDefault("removeTime", "300"));
        removeOnOwnerDie = Boolean.parseBoolean((String) attributes.getOrDefault("removeOnOwnerDie", "true"));
    }

    public static void _initStatic() {
        FormationAttack.resourcesCache = new DictionaryKeyValue<>();
    }

    public void fireBullets() {
        isLaunched = true;
        removeTimer.end();
        // Two animation updates refresh the bones' world positions before they are read below.
        animation.update();
        animation.update();
        updateObjectBounds();
        for (int i = 0; i < bulletData.size(); i++) {
            BulletData bd = ((BulletData) bulletData.get(i));
            // Start points are re-read from the bones, because the values stored by
            // setupEnergyBalls date from initialization.
            bd.startX = bd.bone.getWorldX();
            bd.startY = bd.bone.getWorldY();
            CustomBullet b = CustomBullet.generateBullet(bd);
            // A bullet the generator cannot supply is skipped, so the formation fires fewer
            // bullets.
            if (b == null) {
                continue;
            }
            b.ignoreTerrain = true;
            b.damage = 1.0F;
            addChild(b);
        }

    }

    /**
     * Creates the resources once per formation name and reuses them afterwards; for "star" the
     * path is Images/GameObjects/FormationAttack/star at BitmapCacher.formationAttackScale.
     */
    public final SkeletonResources getSkeletonResources(String formationName) {
        // The cache may have been nulled by disposeResources, so it is rebuilt here.
        if (resourcesCache == null) {
            resourcesCache = new DictionaryKeyValue<>();
        }
        SkeletonResources sr = ((SkeletonResources) resourcesCache.get(formationName));

        if (sr == null) {
            String formationPath = "Images/GameObjects/FormationAttack/" + formationName;
            sr = new SkeletonResources(formationPath, BitmapCacher.formationAttackScale);
            resourcesCache.put(formationName, sr);
        }

        return sr;


    }

    public final void setupEnergyBalls() {
        Array bones = animation.spineSkeleton.skeleton.getBones();
        energyBallBones = new Array();
        for (int i = 0; i < bones.size; i++) {
            // The match is case-sensitive, so a bone named "EnergyBall1" would not qualify.
            if (((Bone) bones.get(i)).toString().contains("energyBall")) {
                energyBallBones.add((bones.get(i)));
            }
        }
        bulletData = new ArrayList();
        // one bullet per energy ball bone, spawned at the bone's position
        for (int i = 0; i < energyBallBones.size; i++) {
            Bone bone = (Bone) energyBallBones.get(i);
            BulletData bd = new BulletData();
            bd.ownerEntity = this;
            bd.isPlayerBullet = false;
            bd.additiveSpine = isAdditiveAnim;

            bd.startX = bone.getWorldX();
            bd.startY = bone.getWorldY();

            bd.bulletScaleX = 1;
            bd.bulletScaleY = 1;
            bd.rotation = 1;
            bd.bone = bone;
            // Every ball gets drawOrder -1 and the same animation, taken from objectAnim.
            bd.drawOrder = -1;
            bd.animId = PlatformService.hashAndStore(objectAnim);
            bd.applyVelocityBasedRotation = false;

            bulletData.add(bd);
        }
    }


    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        energyBallBones = null;
        if (removeTimer != null) {
            removeTimer.cancel();
        }
        removeTimer = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public void initialize() {
        removeTimer = new Timer(removeTime);
        animation = new SkeletonAnimation(this, getSkeletonResources(formationName));
        animation.play(animationId, false, -1);
        animation.spineSkeleton.setPlaybackSpeed(animationSpeed);
        // The root bone mirrors the object's scale, so the whole formation is posed at that size.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        setupEnergyBalls();
    }

    public void deallocate() {

    }

    public void update() {
        if (isLaunched) {
            if (!hasEnteredScreen) {
                // Entering the screen requires the position to be strictly inside the camera's
                // left, right, top and bottom edges.
                if (position.x > CameraController.getLeft() && position.x < CameraController.getRight() && position.y > CameraController.getTop() && position.y < CameraController.getBottom()) {
                    hasEnteredScreen = true;
                }
            }

            // When the timer elapses, the object is marked for removal and the timer is stopped so
            // it cannot fire again.
            if (removeTimer.tickBy(deltaTime)) {
                setRemove(true);
                removeTimer.stop();
            }
            // grow to full size first, then start moving
            if (getScaleX() < 1) {
                setScale(getScaleX() + 0.01f);
            } else {
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }

            this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), this.getScaleY());

            // Requiring entry first keeps a formation that starts off screen from being removed
            // before it flies in.
            if (hasEnteredScreen && (Utility.entityOverlapsRect(this, PolygonMap.cullRect) == false)) {
                setRemove(true);
            }
        }
        animation.update();

    }

    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
    }


    @Override
    public boolean onCollision(GameObject collidedWith) {
        return false;
    }


    @Override
    public void paintDebug(PolygonSpriteBatch g, Point offset) {
        if (Debug.debugDraw) {
            for (int i = 0; energyBallBones != null && i < energyBallBones.size; i++) {
                Bitmap.fillRect(g, (int) ((Bone) energyBallBones.get(i)).getWorldX() - offset.x - 10, (int) ((Bone) energyBallBones.get(i)).getWorldY() - offset.y - 10, 20, 20, new ColorRGBA(255, 255, 0, 255));
            }
        }
        if (Debug.showEntityProperties) {
            entityProperiesDebug.add("animSpeed: " + animation.spineSkeleton.getPlaybackSpeed());
        }
        drawBounds(g, offset);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {
    }

    @Override
    public void animationStateComplete(int stateIndex) {
    }

    public void resetGameObject() {
    }

    @Override
    public void updateObjectBounds() {
        // Starts from the object's own bounds and widens them to cover every entity in
        // childrenList.
        super.updateObjectBounds();
        if (childrenList != null) {

            for (int i = 0; i < childrenList.size(); i++) {
                Entity e = (childrenList.get(i));
                left = Math.min(left, e.left);
                right = Math.max(right, e.right);
                top = Math.min(top, e.top);
                bottom = Math.max(bottom, e.bottom);
            }
        }


    }

    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    public void onDestroy() {
        // Inside a wave, destruction is reported as event 607, which onExternalEvent forwards to
        // the parent wave.
        if (parentWave != null) {
            onExternalEvent(607, this);
        }
    }

    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        return null;
    }

    public void onCreatedAllObjects() {
        // The spawner is looked up by name only after all map objects exist; the entity is cast to
        // Enemy, so it must be one.
        String spawnerName = (String) entityMapInfo.attributes.get("spawner");
        if (spawnerName != null) {
            spawner = (Enemy) PolygonMap.entityMap.get(spawnerName);
        }
    }

    public void onSwitchEvent(Switch_v2 _switch, String openEvent, float progress) {
        // Bullets fire only on the "activate" event at full progress, 1; partial progress is
        // ignored.
        if (openEvent.equals("activate") && progress == 1) {
            fireBullets();
        }
    }

    public void onExternalEvent(int eventId, Entity sender) {

        switch (eventId) {
            case 604:
                fireBullets();
                break;

            // Events 606 and 607 are passed up to the parent wave, with the wave as sender;
            // parentWave must be set.
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 611:
                // Event 611 removes the formation only when removeOnOwnerDie is set, which is the
                // default.
                if (removeOnOwnerDie) {
                    setRemove(true);
                }
                break;
        }
    }

}
