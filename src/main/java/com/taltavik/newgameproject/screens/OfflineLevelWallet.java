/*
 * Tracks the offline allowance in a static balance that is loaded from storage lazily and written
 * back on every change. Its settings come from the remote config, retried through update until an
 * entry appears. onOffline spends one unit, syncWallet refills the balance to capacity, and
 * isExhausted reports when nothing is left. reset only forgets the cached values, so the next call
 * reads both sources again.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONObject;

/**
 * How many levels may still be started without a connection. Each gameplay view that finds itself
 * offline spends one (onOffline); once none is left, levels from minLevel on show the no-internet
 * screen. Being online at a level clear (syncWallet) fills the wallet again. The balance is kept
 * in storage; the settings come from the remote config entry "offlineLevelWallet" (a JSON object
 * with "enabled", "capacity", "minLevel" and "removeAdsPrice"), with the defaults below when the
 * entry is missing.
 */
public class OfflineLevelWallet {
    public static final String STORAGE_KEY = "offlineLevelWalletBalance";
    public static final String CONFIG_KEY = "offlineLevelWallet";

    public static boolean enabled = false;
    public static int capacity = 3;
    public static int minLevel = 5;
    public static String removeAdsPrice = "NA";

    /**
     * -1 means not read from storage yet; getBalance loads it on first use.
     */
    public static int balance = -1;
    /**
     * True until a remote config entry has been applied, or a forced refresh gives up.
     */
    public static boolean configPending = true;

    /**
     * The stored balance, read on first use; a full wallet when none is stored.
     */
    public static int getBalance() {
        if (balance < 0) {
            try {
                // With nothing stored, the default is the current capacity, so a new player starts
                // full. A value that cannot be parsed also counts as full.
                balance = Integer.parseInt(Storage.getString(STORAGE_KEY, capacity + ""));
            } catch (Exception e) {
                balance = capacity;
            }
        }
        return balance;
    }

    /**
     * Runs every gameplay frame: settings that came from the remote config since the last frame
     * are applied here.
     */
    public static void update() {
        if (configPending) {
            refresh(false);
        }
    }

    /**
     * Reads the settings from the remote config. Without force, nothing changes while the config
     * holds no entry yet, and the read is retried on the next update.
     */
    public static void refresh(boolean force) {
        String value = RemoteConfigManager.getValue(CONFIG_KEY);
        if (value == null || value.equals("")) {
            // A forced refresh with no entry stops the retries, so the current settings stay in
            // effect.
            configPending = !force;
            return;
        }
        configPending = false;
        try {
            JSONObject config = new JSONObject(value);
            // Each opt call keeps the current value for a missing key. If the JSON is invalid, the
            // catch leaves every setting unchanged.
            enabled = config.optBoolean("enabled", enabled);
            capacity = config.optInt("capacity", capacity);
            minLevel = config.optInt("minLevel", minLevel);
            removeAdsPrice = config.optString("removeAdsPrice", removeAdsPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Keeps the balance within a reduced capacity. For example, a stored 5 with a new capacity
        // of 3 becomes 3, and that value is saved.
        if (getBalance() > capacity) {
            setBalance(capacity);
        }
    }

    public static void onOffline() {
        // The balance never goes below 0. getBalance has just loaded the field, so balance - 1
        // reads the right value.
        if (getBalance() > 0) {
            setBalance(balance - 1);
        }
    }

    public static void syncWallet() {
        setBalance(capacity);
    }

    /**
     * Drops what is held in memory: the balance is read from storage again, and the settings from
     * the remote config.
     */
    public static void reset() {
        balance = -1;
        configPending = true;
    }

    public static boolean isExhausted() {
        return getBalance() <= 0;
    }

    /**
     * Every change is written to storage as a decimal string right away.
     */
    public static void setBalance(int value) {
        balance = value;
        Storage.putString(STORAGE_KEY, value + "");
    }
}
