/*
 * Loads a key-value file once in the constructor and turns selected keys into typed public fields,
 * keeping the raw map for any other key. Floats and ints are parsed with Float.parseFloat and
 * Integer.parseInt, and booleans with Boolean.parseBoolean. bulletImpactVFX is hashed into an id.
 * A missing key leaves its field at the default. dispose and its two aliases drop only the raw
 * map, so the typed fields stay readable afterwards.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

/**
 * Default values of a game object type, read from a config file of "name;value" lines
 * ("//" starts a comment). Every pair is kept in {@link #values}; the typed fields below are read
 * from the key of the same name and keep 0, false or null when the file lacks that key.
 * Map attributes of an entity override these defaults in the callers.
 */
public class ConfigrationAttributes {

    /** Every name;value pair of the file, values as trimmed strings. */
    public DictionaryKeyValue values;

    public float hp, maxHP, damage, speed, movementSpeed, gravity, maxDownwardVelocity, damageMultiplier;
    public float shootSpeed, angularVelocity, enemyAngularVelocity, playerAngularVelocity;
    public float homingSpeed, turnRate, homingTurnRate, homingTimeout;
    public float cycleTime, lifeTime, explosionScale;
    public float defaultDamage, defaultSpeed, defaultRange, defaultRangeY, defaultExplosionScale;
    public int type, count, defaultHP;
    /** Animation id (hash of the name in the file), 0 when the file names none. */
    public int bulletImpactVFX;
    public boolean isLoop, isSequence, isActivatedFormWaveSwitch;
    public String animationName, throwDuration, range, intervalBetweenTwoWaves, intervalBetweenTwoObjects;
    public String explosionName, explosionNames;

    public ConfigrationAttributes(String path) {
        // Backslashes become forward slashes first, so Configs\enemy.txt loads as
        // Configs/enemy.txt.
        values = LoadResources.loadKeyValueFile(path.replace("\\", "/"));

        // Each field reads only its own key, so the order does not matter, but one bad number in
        // any float key aborts the whole constructor.
        hp = getFloat("hp");
        maxHP = getFloat("maxHP");
        damage = getFloat("damage");
        speed = getFloat("speed");
        movementSpeed = getFloat("movementSpeed");
        gravity = getFloat("gravity");
        maxDownwardVelocity = getFloat("maxDownwardVelocity");
        damageMultiplier = getFloat("damageMultiplier");
        shootSpeed = getFloat("shootSpeed");
        angularVelocity = getFloat("angularVelocity");
        enemyAngularVelocity = getFloat("enemyAngularVelocity");
        playerAngularVelocity = getFloat("playerAngularVelocity");
        homingSpeed = getFloat("homingSpeed");
        turnRate = getFloat("turnRate");
        homingTurnRate = getFloat("homingTurnRate");
        homingTimeout = getFloat("homingTimeout");
        cycleTime = getFloat("cycleTime");
        lifeTime = getFloat("lifeTime");
        explosionScale = getFloat("explosionScale");
        defaultDamage = getFloat("defaultDamage");
        defaultSpeed = getFloat("defaultSpeed");
        defaultRange = getFloat("defaultRange");
        defaultRangeY = getFloat("defaultRangeY");
        defaultExplosionScale = getFloat("defaultExplosionScale");

        // Ints must be whole numbers: "3" gives 3, while "3.5" makes Integer.parseInt throw.
        type = getInt("type");
        count = getInt("count");
        defaultHP = getInt("defaultHP");

        String impact = getString("bulletImpactVFX");
        bulletImpactVFX = impact == null || impact.isEmpty() ? 0 : PlatformService.hashAndStore(impact);

        // parseBoolean ignores case and treats null or anything other than "true" as false, so
        // "TRUE" gives true and "yes" gives false.
        isLoop = Boolean.parseBoolean(getString("isLoop"));
        isSequence = Boolean.parseBoolean(getString("isSequence"));
        isActivatedFormWaveSwitch = Boolean.parseBoolean(getString("isActivatedFormWaveSwitch"));

        // String fields keep the raw value and stay null when the key is missing.
        animationName = getString("animationName");
        throwDuration = getString("throwDuration");
        range = getString("range");
        intervalBetweenTwoWaves = getString("intervalBetweenTwoWaves");
        intervalBetweenTwoObjects = getString("intervalBetweenTwoObjects");
        explosionName = getString("explosionName");
        explosionNames = getString("explosionNames");
    }

    private String getString(String key) {
        // The cast expects the loader to have stored every value as a String.
        return (String) values.get(key);
    }

    /** A key that is present must hold a number; Float.parseFloat throws otherwise. */
    private float getFloat(String key) {
        String value = getString(key);
        // Example: a line "hp;120" stores "120", so hp becomes 120.0; without an hp line it stays
        // 0.
        return value == null ? 0 : Float.parseFloat(value);
    }

    private int getInt(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /** Drops the pairs (the map itself may be LoadResources' cached one, so it is left intact). */
    public void dispose() {
        values = null;
    }

    public void deallocate() {
        dispose();
    }

    public void release() {
        dispose();
    }
}
