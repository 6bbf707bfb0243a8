/*
 * An invisible map object that, once switched on by a cinematic or switch event, spawns a limited
 * run of SniperMarker entities with pauses between them. The constructor runs loadConfig, which
 * reads the shot count and a comma-separated list of pauses from the map attributes and falls back
 * to a config file shared by all instances. It then runs initialize, which puts those pauses in a
 * NumberPool and starts a Timer. Each update ticks the timer while the object is active and has
 * shots left. When the timer fires, the next pause is taken from the pool and a marker is spawned.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;

public class SniperMarkerCreator extends GameObject {
    /**
     * Shared by every instance and loaded by the first loadConfig call, so later instances reuse
     * it. It only matters as the default shot count when a map entry has no "count" attribute.
     */
    public static ConfigrationAttributes missileConfig;
    public boolean active;
    public int shotsLeft;
    public NumberPool<Float> intervalPool;
    public Float[] timeIntervals;
    public float currentInterval;
    public Timer shotTimer;
    /**
     * The shot count from the map, kept so that each activate event can refill shotsLeft to it.
     */
    public int initialCount;
    /**
     * Guards _deallocateClass against running again while a call to it is still in progress.
     */
    public boolean deallocating = false;

    public SniperMarkerCreator(EntityMapInfo entityMapInfo) {
		super(336, entityMapInfo);
        // loadConfig must run first, because initialize builds its pool from the timeIntervals
        // array that loadConfig fills.
        loadConfig();
        initialize();
        updateBounds(entityMapInfo);
    }

    private void updateBounds(EntityMapInfo data) {
        // The bounds array holds offsets from position in the order left, top, right, bottom,
        // stored at indices 0, 1, 2 and 3.
        left = position.x + data.bounds[0];
        right = position.x + data.bounds[2];
        top = position.y + data.bounds[1];
        bottom = position.y + data.bounds[3];
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {}

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {
    }

    @Override
    public void animationStateComplete(int id) {
    }

    public static void _deallocateStatic() {
        if (missileConfig != null) {
            missileConfig.deallocate();
        }
        missileConfig = null;
    }
    public static void _initStatic() {
        missileConfig = null;
    }
    public final void fireMarker() {
        // Each marker is built from this creator's own map entry, so it shares the creator's name
        // and attributes.
        Entity marker = new SniperMarker(1, entityMapInfo);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), marker, marker.entityMapInfo.name, marker.entityMapInfo.attributes);
        // update stops firing once this reaches exactly 0, so a count of 0 never fires.
        shotsLeft--;
    }

    public void loadConfig() {
        if (missileConfig == null) {
            missileConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }
        // The attribute is stored as a string, so a non-numeric value makes Integer.parseInt throw
        // a NumberFormatException while the object is being built.
        this.shotsLeft = entityMapInfo.attributes.containsKey("count") ? Integer.parseInt((String) entityMapInfo.attributes.get("count")) : missileConfig.count;
        this.initialCount = shotsLeft;
        // With the default, splitting gives "1f", "2.5f" and "0.5f". Float.parseFloat accepts the
        // trailing f suffix, so this yields 1.0, 2.5 and 0.5.
        String intervalsString = (String) entityMapInfo.attributes.getOrDefault("timeInterval", "1f,2.5f,0.5f");
        String[] intervals = Utility.splitBy(intervalsString, ",");
        timeIntervals = new Float[intervals.length];
        for (int i = 0; i < timeIntervals.length; i++) {
            timeIntervals[i] = Float.parseFloat(intervals[i]);
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;

        intervalPool = null;
        timeIntervals = null;
        // The timer is cancelled before the reference is dropped.
        if (shotTimer != null) shotTimer.cancel();
        shotTimer = null;

        super._deallocateClass();
        // The flag is cleared so that a later deallocation can run again.
        deallocating = false;
    }

    public void initialize() {
        intervalPool = new NumberPool<>(timeIntervals);
        // The first pause is taken here at construction, so the first value update takes from the
        // pool is the one after it.
        currentInterval = (Float) intervalPool.take();
        shotTimer = new Timer(currentInterval);
        shotTimer.end();
    }

    @Override
    public void onCinematicEvent(String eventType, String[] parameters, Cinematic cinematicSource) {
        super.onCinematicEvent(eventType, parameters, cinematicSource);
        if (eventType.equals("activate")) {
            active = true;
            // Each activation refills the shots, so a later activation starts a full new run.
            shotsLeft = initialCount;
        } else if (eventType.equals("deactivate")) {
            active = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObj, String eventName, float value) {
        if (eventName.equals("activate")) {
            // A switch value of exactly 1 turns the object on and any other value turns it off. In
            // both cases the shot count is refilled.
            active = (value == 1);
            shotsLeft = initialCount;
        }
    }

    @Override
    public void update() {
        if (!active) return;
        if (shotsLeft == 0) return;
        if (shotTimer.tickBy(deltaTime)) {
            // The next pause is drawn and the timer is reset to it before firing, so the wait
            // after each shot uses a fresh value from the pool.
            currentInterval = (Float) intervalPool.take();
            shotTimer.end();
            shotTimer.resetDuration(currentInterval);
            fireMarker();
        }
    }
}
