/*
 * A game object that strikes the nearest targetable within range with a lightning bolt entity. It
 * waits for that bolt to finish, then runs a cooldown before it can pick again. The static targets
 * list holds the UIDs currently being struck by any instance. initTargets must run before the
 * first update, because update reads and writes that list. The damage value comes from GameObject
 * and is handed to each bolt.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.ArrayList;

public class TargetedThunder extends GameObject {

    public static ArrayList targets;
    public GameObject target;
    public LightingBoltWithLerp bolt;
    public types targetType;
    public float range;
    public final String boltAnimationName;
    public final String impactEffectName;
    public Timer cooldownTimer;

    public TargetedThunder(int range, int damage, types targetType, String boltAnimationName, String impactEffectName, float cooldown) {
        super(370);
        this.targetType = targetType;
        this.range = range;
        this.damage = damage;
        this.boltAnimationName = boltAnimationName;
        this.impactEffectName = impactEffectName;
        this.cooldownTimer = new Timer(cooldown);
    }

    public static void initTargets(){
        targets = new ArrayList();
    }

    @Override
    public void update() {
        // A new target is sought only while none is held and the cooldown timer is not running.
        if(target == null && !cooldownTimer.isRunning()){

            if(targetType == types.nonUniqueTarget) {
                target = PolygonMap.getInstance().getNearestTargetable(position, range, null);
            }
            else{
                // Unique mode passes the shared UID list to the query, while nonUnique mode passes
                // null.
                target = PolygonMap.getInstance().getNearestTargetable(position, range, targets);
            }

            if(target != null) {
                // Checked before adding so an object picked by two instances appears once. The
                // first of their bolts to finish removes it for both.
                if(!targets.contains(target.UID)){
                    targets.add(target.UID);
                }
                bolt = new LightingBoltWithLerp();
                bolt.activate(this, target, boltAnimationName, VFXData.parseDescriptor(impactEffectName), 0.4f, 0.12f);
                bolt.setDamage(damage);

                // The bolt goes into the map's entity list. This object only watches it for
                // removal.
                PolygonMap.getInstance().entities.add(bolt);
            }
        }
        if(bolt != null && bolt.shouldRemove()){
            // After the bolt is removed, the timer is ended, the UID is freed and both references
            // are cleared, so the pick branch can run again once the timer stops running.
            cooldownTimer.end();
            targets.remove(bolt.targetObject.UID);
            bolt = null;
            target = null;
        }

        // When tick reports completion the timer is stopped, which reopens the pick condition
        // above on a later update.
        if(cooldownTimer.tick()){
            cooldownTimer.stop();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPos) {

    }

    @Override
    public void animationEvent(int eventId, float value, String label) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        return false;
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    public enum types {
        nonUniqueTarget,
        uniqueTarget;

        private types() {
        }

        public static types[] allValues() {
            return (new types[]{nonUniqueTarget, uniqueTarget});
        }
    }
}
