/*
 * Manages a pooled, animated player bullet that travels with BulletUtils.moveBullet. create takes
 * an instance from the pool; when the pool is empty it shows a message and returns null, so
 * callers must check the result. initialize resets the instance, reads BulletData, picks the
 * animation and impact VFX by critical state, and sets HP to damage. Speed comes from the static
 * config, chosen by whether the data is homing. config therefore must be loaded before initialize
 * runs. Each frame the object scale is copied to the skeleton's root bone before the move.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {
    public static ObjectPool pool = null;
    public static ConfigrationAttributes config = null;
    public boolean deallocating = false;

    protected PlayerMachineGunBullet() {
        super(0, 0);
    }

    public static PlayerMachineGunBullet create(BulletData data) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) pool.obtain(PlayerMachineGunBullet.class);
        // An empty pool yields null here rather than a new instance.
        if (bullet == null) {
            showBulletPoolEmptyMsg("PlayerMachineGunBullet");
            return null;
        }
        // The bullet is fully initialized before PolygonMap sees it.
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        // Resets any pose left by the previous pooled use before the new animation is set.
        animation.spineSkeleton.skeleton.setToSetupPose();
        // Critical bullets take criticalAnimId and bulletCriticalImpactVFXId; normal ones take animId and
        // bulletImpactVFXId.
        int id = isCritical ? data.criticalAnimId : data.animId;
        int impactId = isCritical ? data.bulletCriticalImpactVFXId : data.bulletImpactVFXId;
        animation.setAnimation(id, true, -1);
        bulletImpactVFX = impactId;
        // Applies the new animation right away, so the skeleton is current before bounds and
        // collision are refreshed below.
        animation.update();
        // Both HP values equal the bullet's damage.
        maxHP = currentHP = damage;
        // Homing bullets get config.homingSpeed and all others config.speed.
        movementSpeed = (data.isHoming ? config.homingSpeed : config.speed);
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        collision.update();
        // Placed on the playerBullet collision layer on every reuse.
        collision.setLayer("playerBullet");
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void animationStateComplete(int indexOfAnimation) {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void updateBullet() {
        // The root bone takes the object scale each frame, so scale changes show up in the drawn
        // skeleton.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.moveBullet(this);
    }

    @Override
    public void onCollisionBullet(GameObject other) {

    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public static void _initStatic() {

        // Clears both statics, passes a null pool and this class to deallocatePool, and then
        // clears pool once more.
        pool = null;
        config = null;
        deallocatePool(null, PlayerMachineGunBullet.class);
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            // Every non-null pooled bullet is deallocated and each bin emptied before the pool is
            // disposed and dropped.
            final Object[] data = pool.entries.values();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList bin = (ArrayList) data[i];
                for (int j = 0; j < bin.size(); j++) {
                    if (bin.get(j) != null) {
                        ((PlayerMachineGunBullet) bin.get(j))._deallocateClass();
                    }
                }
                bin.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
}
