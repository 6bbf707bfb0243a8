/*
 * Holds one level's identity, map path, progression status and tuning multipliers. create builds
 * it with its list position (order) and fills it from one JSON entry whose name, such as "2-5",
 * splits into world and variant. Status is kept in Storage under levelId + "_levelStatus":
 * loadStatus reads it, and markComplete and unlock write it. There are two range checks:
 * isInLevelRange compares orders of levels found through LevelInfo, while matchesRange compares
 * world * 1000 + variant without any lookup.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import org.json.JSONObject;

public class Level {
    public String levelId;
    public String displayName;
    public String title;
    public String name;
    public int worldIndex;
    public JSONObject statsJson;
    public JSONObject metaJson;
    public JSONObject extraJson;
    public String mapPath;
    public String episode;
    public String variant;
    public String worldId;
    public String warningAnimName;
    public boolean flag;
    public LevelStatus status;
    public int controlsButtonAlpha;
    public JSONObject configJson;
    public int order;
    public float bulletSpawnerDmgMultiplier;

    public String startingPowerUp;
    public float fruitBombDmgMultiplier;
    public float ignoreAnimToSetDurationMultiplier;
    public float playerHitDamageMultiplier;
    public float playerHurtBounceMultiplier;
    public float healthSpawnCooldownInSeconds;
    public float healthSpawnMinHP;
    public boolean isBossLevel, showLevelClearAdBtn;
    public int variantNumber;

    public int lastIndex = -999;
    public int sublevel = 1;
    public float overrideValue = -999;
    /**
     * Stays null until the JSON has an enemyHpMultipliers object with at least one entry;
     * getEnemyHpMultiplier then falls back to 1.
     */
    public DictionaryKeyValue<String, Float> enemyHpMultipliers;
    /** Player HP and lives for this level from the remote config; -999 and 1 when a value is bad,
     * -999 (PlayerJA4's default of 5 HP and 1 life) when the config has no entry. */
    public int playerHp = -999;
    public int playerLives = -999;
    public boolean isBonusLevel;
    /** Per-level flags and values from levelInfo.json, with the defaults of a plain level. */
    public boolean isTutorial, autoIdleDisabled, drawHitVfxOnTop, sideScroller = true;
    public float jumpScale = 1.0f;
    /** 1 is a plain level; 2 a flying one (PlayerStateFly starts its tutorial there). */
    public int levelMode = 1;
    public int playerBulletLevel = 1;
    public String leaderboardId;
    /** The level's dynamic-difficulty settings (LevelInfo.loadDifficultyConfig); null turns the system off. */
    public JSONObject difficultyConfig;

    /**
     * Stored in Storage by constant name, so renaming a constant makes saved values fail valueOf
     * in loadStatus.
     */
    public enum LevelStatus {
        locked,
        unlocked,
        complete;

        public static LevelStatus[] getAll() {
            return new LevelStatus[]{locked, unlocked, complete};
        }
    }

    public enum MODE {
        NORMAL;
        public static MODE[] getAll() {
            return new MODE[] { NORMAL };
        }
    }


    /**
     * Only order is set here; every other field keeps its default until loadFromJson runs.
     */
    public Level(int order) {
        this.order = order;
    }

    public static void loadFromJson(JsonValue json, Level level) {
        String name = json.name;
        level.name = name;

        // The entry name must be "world-variant" with numeric parts: "3-2" gives levelId and name
        // "3-2", worldIndex 3 and variantNumber 2. A name without "-" throws on split[1], and a
        // non-numeric part throws NumberFormatException. episode is always "1".
        String[] split = name.split("-");

        level.levelId = name;
        level.displayName = json.getString("displayName");
        level.episode = "1";
        level.warningAnimName = json.getString("warningAnimName", "");
        level.worldId = split[0];
        level.variant = split[1];

        level.variantNumber = Integer.parseInt(level.variant);
        level.worldIndex = Integer.parseInt(level.worldId);

        level.controlsButtonAlpha = json.getInt("controlsButtonAlpha", 100);

        // Must follow the levelId assignment because the storage key is built from it.
        loadStatus(level);

        level.isBossLevel = Boolean.parseBoolean(json.getString("isBossLevel", "false"));

        // Map path by case. With topFolder and folder, it is
        // maps/episode1/World<w>/<top>/<folder>/<folder>.map. With folder alone, for example world
        // 2 and folder "boss", it is "maps/episode1/World2/boss/boss.map". Without folder,
        // LevelInfo.getMapPathInFolder is given the top folder, or null when there is none.
        String folder = json.getString("folder", null);
        String folderInfo;
        if (json.has("topFolder")) {
            if (folder != null) {
                folderInfo = json.getString("topFolder", "") + "/" + folder;
            } else {
                level.mapPath = LevelInfo.getMapPathInFolder(level, json.getString("topFolder", ""));
                folderInfo = json.getString("topFolder", "");
            }
        } else {
            folderInfo = folder;
        }
        if (folder == null) {
            level.mapPath = LevelInfo.getMapPathInFolder(level, folderInfo);
        } else level.mapPath = "maps/" + "episode" + level.getEpisode() + "/World" + level.getWorldId() + "/" + folderInfo + "/" + folder + ".map";


        level.title = level.displayName;

        if (json.has("startingPowerUp"))
            level.startingPowerUp = json.getString("startingPowerUp");

        // Numbers are read as strings and parsed; the "1.0f" defaults parse to 1.0 because
        // Float.parseFloat accepts a trailing f.
        level.bulletSpawnerDmgMultiplier = Float.parseFloat(json.getString("playerBulletSpawnerDmgMultiplier", "1.0f"));
        level.fruitBombDmgMultiplier = Float.parseFloat(json.getString("fruitBombDmgMultiplier", "1.0f"));
        level.ignoreAnimToSetDurationMultiplier = Float.parseFloat(json.getString("ignoreAnimToSetDurationMultiplier", "1.0f"));
        level.playerHurtBounceMultiplier = Float.parseFloat(json.getString("playerHurtBounceMultiplier", "1.0f"));
        level.playerHitDamageMultiplier = Float.parseFloat(json.getString("playerHitDamageMultiplier", "1.0f"));
        level.showLevelClearAdBtn = Boolean.parseBoolean(json.getString("showLevelClearAdBtn", "true"));

        // Each child's key is an enemy name and its value the HP multiplier; the map is created on
        // the first child, so an empty object leaves it null.
        JsonValue enemyHpMultipliersJson = json.get("enemyHpMultipliers");
        if (enemyHpMultipliersJson != null) {
            JsonValue.JsonIterator iter = enemyHpMultipliersJson.iterator();
            while (iter.hasNext()) {
                JsonValue enemyHpMultipliersItem = iter.next();
                String enemy = enemyHpMultipliersItem.name;
                float multiplier = enemyHpMultipliersItem.asFloat();
                if (level.enemyHpMultipliers == null)
                    level.enemyHpMultipliers = new DictionaryKeyValue<>();
                level.enemyHpMultipliers.put(enemy, multiplier);
            }
        }

        level.healthSpawnCooldownInSeconds = Float.parseFloat(json.getString("healthSpawnCooldownInSeconds", "11"));
        level.healthSpawnMinHP = Float.parseFloat(json.getString("healthSpawnMinHP", "2"));
        level.isTutorial = Boolean.parseBoolean(json.getString("isTutorial", "false"));
        level.autoIdleDisabled = Boolean.parseBoolean(json.getString("autoIdleDisabled", "false"));
        level.drawHitVfxOnTop = Boolean.parseBoolean(json.getString("drawHitVfxOnTop", "false"));
        level.sideScroller = Boolean.parseBoolean(json.getString("sideScroller", "true"));
        level.jumpScale = Float.parseFloat(json.getString("jumpScale", "1.0f"));
        level.levelMode = json.getInt("levelMode", 1);
        level.playerBulletLevel = json.getInt("playerBulletLevel", 1);
        // Defaults to the level id when the entry names no leaderboard.
        level.leaderboardId = json.getString("leaderboardId", level.levelId);
    }

    public static void loadStatus(Level level) {
        // An unstored level reads as locked; a stored string that is not a LevelStatus name makes
        // valueOf throw IllegalArgumentException.
        level.status = LevelStatus.valueOf(Storage.getString(level.levelId + "_levelStatus", "" + LevelStatus.locked));
        // The first level in the list is never left locked, but this promotion is only in memory
        // and is not written back to Storage.
        if (level.getOrder() == 0) {
            if (level.status == LevelStatus.locked)
                level.status = LevelStatus.unlocked;
        }

    }


    public static Level create(int i, JsonValue json) {
        Level level = new Level(i);
        Level.loadFromJson(json, level);
        return level;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Writes through to Storage at once, from any current status.
     */
    public void markComplete() {
        status = LevelStatus.complete;
        Storage.putString(this.levelId + "_levelStatus", "" + this.status);
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public void setMapPath(String mapPath) {
        this.mapPath = mapPath;
    }

    public void unlock() {
        // Only a locked level changes, so unlock never downgrades a completed one.
        if (this.status == LevelStatus.locked) {
            status = LevelStatus.unlocked;
            Storage.putString(this.levelId + "_levelStatus", "" + this.status);
        }
    }

    public String getWorldId() {
        return worldId;
    }

    public int getWorldIndex() {
        return worldIndex;
    }

    public int getControlsAlpha() {
        return controlsButtonAlpha;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEpisode() {
        return episode;
    }

    public float getFruitBombDmgMultiplier() {
        return fruitBombDmgMultiplier;
    }

    public float getEnemyHpMultiplier(String enemy) {

        // Returns 1 when there is no map, no enemy name, or no entry for that enemy.
        if (enemyHpMultipliers != null && enemy != null) {
            Float multiplier = enemyHpMultipliers.get(enemy);
            if (multiplier == null)
                return 1;
            else return enemyHpMultipliers.get(enemy);

        } else return 1;
    }

    public float getHealthSpawnCooldown() {
        return healthSpawnCooldownInSeconds;
    }

    public float getPlayerHitDamageMultiplier() {
        return playerHitDamageMultiplier;
    }

    public int getOrder() {
        return this.order;
    }

    public float getIgnoreAnimDurationMultiplier() {
        return ignoreAnimToSetDurationMultiplier;
    }

    public float getHealthSpawnMinHP() {
        return healthSpawnMinHP;
    }

    public String getVariant() {
        return variant;
    }

    public int getVariantNumber() {
        return variantNumber;
    }

    public String getLevelId() {
        return levelId;
    }

    public String getMapPath() {
        return mapPath;
    }

    public float getBulletSpawnerDmgMultiplier() {
        return bulletSpawnerDmgMultiplier;
    }

    public float getPlayerHurtBounceMultiplier() {
        return playerHurtBounceMultiplier;
    }


    public boolean matchesLevel(int worldIndex, int level, boolean isBoss) {
        // The boss flag must equal isBossLevel, so (2, 5, false) never matches the boss level of
        // world 2 number 5.
        return this.worldIndex == worldIndex && level == this.variantNumber
                && (!isBoss && !this.isBossLevel || isBoss && this.isBossLevel);

    }

    public String toString() {
        return this.episode + "-" + getDisplayName();
    }

    public boolean isComplete() {
        return this.status == LevelStatus.complete;
    }

    public boolean isInLevelRange(String levelRangeInfo) {
        // Splitting on "_" turns "1-3_to_2-5Boss" into "1-3", "to", "2-5Boss"; pieces 0 and 2 are
        // the ends, and each is split on "-" into world and level.
        String[] split = levelRangeInfo.split("_");

        String start = split[0];
        String end = split[2];

        String[] splitStart = start.split("-");
        String[] splitEnd = end.split("-");

        return isWithinRange(splitStart[0],
                splitStart[1],
                splitEnd[0],
                splitEnd[1]);
    }

    public boolean isWithinRange(String startWorldInfo, String startLevelInfo, String endWorldInfo, String endLevelInfo) {
        int startEpisodeNumber = Integer.parseInt(startWorldInfo);
        int endEpisodeNumber = Integer.parseInt(endWorldInfo);


        int startLevelInt;
        int endLevelInt;

        boolean startIsBossLevel;
        boolean endIsBossLevel;

        // A "Boss" suffix marks a boss level and the digits before it are parsed, so "5Boss" gives
        // level 5 with the boss flag set.
        if (startLevelInfo.contains("Boss")) {
            startIsBossLevel = true;
            startLevelInt = Integer.parseInt(startLevelInfo.substring(0, startLevelInfo.indexOf("Boss")));
        } else {
            startIsBossLevel = false;
            startLevelInt = Integer.parseInt(startLevelInfo);

        }

        if (endLevelInfo.contains("Boss")) {
            endIsBossLevel = true;
            endLevelInt = Integer.parseInt(endLevelInfo.substring(0, endLevelInfo.indexOf("Boss")));
        } else {
            endIsBossLevel = false;
            endLevelInt = Integer.parseInt(endLevelInfo);
        }

        Level startLevel = LevelInfo.findLevelByCriteria(
                startEpisodeNumber,
                startLevelInt,
                startIsBossLevel
        );

        Level endLevel = LevelInfo.findLevelByCriteria(
                endEpisodeNumber,
                endLevelInt,
                endIsBossLevel
        );

        // Either end missing from LevelInfo gives false; otherwise both ends are inclusive by
        // order.
        if (startLevel == null || endLevel == null) {
            return false;
        } else return getOrder() >= startLevel.getOrder() && getOrder() <= endLevel.getOrder();
    }

    public boolean isLocked() {
        return status == LevelStatus.locked;
    }

    public boolean showsLevelClearAd() {
        return showLevelClearAdBtn;
    }

    public boolean isUnlocked() {
        return status == LevelStatus.unlocked;
    }

    public boolean isCompleted() {
        return status == LevelStatus.complete;
    }

    public String getName() {
        return name;
    }

    /** The level's place in the level list. */
    public int getId() {
        return getOrder();
    }

    public int getIndex() {
        return getOrder();
    }

    public int getLevelNumber() {
        return getOrder();
    }

    /** True for this world and mission (variant) number, bonus or not. */
    public boolean matches(int world, int mission, boolean bonusLevel) {
        return worldIndex == world && variantNumber == mission && isBonusLevel == bonusLevel;
    }

    /**
     * A range key "w1-m1_to_w2-m2" (for example "1-1_to_2-5") accepts every level from world w1
     * mission m1 up to world w2 mission m2, both ends included.
     */
    public boolean matchesRange(String key) {
        String[] ends = key.split("_to_");
        // Keys without exactly one "_to_" give false, but non-numeric parts or a missing "-" still
        // throw.
        if (ends.length != 2) return false;
        String[] from = ends[0].trim().split("-");
        String[] to = ends[1].trim().split("-");
        // World and mission pack into one ordered number: world 2 mission 5 becomes 2005. Mission
        // numbers of 1000 or more would overlap the next world.
        int here = worldIndex * 1000 + variantNumber;
        int low = Integer.parseInt(from[0]) * 1000 + Integer.parseInt(from[1]);
        int high = Integer.parseInt(to[0]) * 1000 + Integer.parseInt(to[1]);
        return here >= low && here <= high;
    }

    public float getJumpScale() {
        return jumpScale;
    }

    public int getLevelMode() {
        return levelMode;
    }

    public int getPlayerBulletLevel() {
        return playerBulletLevel;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }
}
