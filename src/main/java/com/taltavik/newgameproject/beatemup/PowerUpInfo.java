/*
 * Holds one upgrade level's values as plain public fields, filled once by the constructor and read
 * directly by callers.
 */
package com.taltavik.newgameproject.beatemup;

/**
 * One level of a power-up, as PowerUpManager reads it from Configs/powerUpUpgrades.json.
 */
public class PowerUpInfo {
    public String powerUpType;
    /** Price of this level. */
    public int cost;
    /** Namespace of the bullet spawner variants that this level loads. */
    public String bulletSpawnerNamespace;
    /** Stock that one pick-up of this level adds. */
    public int maxCount;

    /**
     * Copies each argument into the field of the same name with no checks, so a null type or
     * namespace is stored as given.
     */
    public PowerUpInfo(String powerUpType, int cost, String bulletSpawnerNamespace, int maxCount) {
        this.powerUpType = powerUpType;
        this.cost = cost;
        this.bulletSpawnerNamespace = bulletSpawnerNamespace;
        this.maxCount = maxCount;
    }
}
