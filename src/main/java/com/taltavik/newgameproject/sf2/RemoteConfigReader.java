/*
 * Pushes configuration already held by Game into LevelInfo: level data from saveMeAdConfig, then
 * player HP, lives and extra settings from configValues.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

public class RemoteConfigReader {
    public static JSONObject cachedConfig = null;

    public static void clearCache() {
        cachedConfig = null;
    }

    public static void applyRemoteConfig() {
        try {
            // The four loaders run in order inside one try, so an exception in one skips those
            // after it and is only printed.
            LevelInfo.loadLevelData(Game.saveMeAdConfig);
            LevelInfo.loadPlayerHp(Game.configValues);
            LevelInfo.loadPlayerLives(Game.configValues);
            LevelInfo.loadExtraConfig(Game.configValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
