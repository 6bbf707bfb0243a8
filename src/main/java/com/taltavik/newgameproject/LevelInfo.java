/*
 * Holds the game's level catalogue and the current selection in static fields, shared by every
 * caller without any instance. initialize builds the game-mode list. In launch mode 1, loadLevels
 * parses jsonFiles/levelInfo.json into the levels list and the levelIndexByName map, then layers
 * remote JSON config (per-level config, HP, lives, difficulty) onto those Level objects by level
 * name or "_to_" range key. The selection methods set currentLevel, which the next-level,
 * last-level, event and challenge queries then read. Survival play draws one number per room from
 * three NumberPools and builds a standalone Level with map paths under maps/survival. Lookups scan
 * levels in list order, so levels must be non-null before they run.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelInfo {

    /**
     * Level number drawn for each survival room, indexes 0 to 2 for rooms 1 to 3;
     * setSurvivalActive(true) fills it and createSurvivalLevel reads it.
     */
    public static int[] roomLevels;
    /**
     * JSON whose "story" child applyStoryData applies to levels; that method sets it back to null
     * afterwards.
     */
    public static JsonValue levelData;
    /**
     * Built by setLevelRange from levelRange; startBonusLevel takes its selection from here.
     */
    public static NumberPool levelRangePool;
    public static Integer[] levelRange;
    public static ArrayList levels;
    public static boolean levelSelectDisabled;
    public static NumberPool bonusPool;
    public static int pendingIndex;
    public static GameMode currentGameMode;
    /**
     * initialize loads the level list for mode 1 and goes to initSurvival for mode 2.
     */
    public static int launchMode;
    public static Level currentLevel;
    public static StringBuffer logBuffer;
    public static String survivalRoom1Name;
    public static String survivalRoom2Name;
    public static String survivalRoom3Name;
    public static NumberPool room1Pool;
    public static NumberPool room2Pool;
    public static NumberPool room3Pool;
    /**
     * reset sets this to 0 and resetSessionCount to 1; hasEnoughSessions compares it against 3.
     */
    public static int sessionCount;
    public static boolean survivalActive;
    public static ArrayList<GameMode> gameModes = new ArrayList<GameMode>();

    /**
     * Maps "WORLD<worldId>_MISSION<variant>" to the level's position in levels; loadLevels fills
     * it and the key-based selection methods read it.
     */
    public static DictionaryKeyValue levelIndexByName = new DictionaryKeyValue();
    public static boolean initialized = false;
    public static DictionaryKeyValue levelCache = new DictionaryKeyValue();
    /**
     * Each survival room pool holds the numbers 1 to its size, so 1 to 10 with these defaults.
     */
    public static int room1Size = 10;
    public static int room2Size = 10;
    public static int room3Size = 10;
    public static int lastWorld;
    /**
     * Compared against 11, 22 and 33 by the mode checks below; in this class it is only ever set
     * to 0, in reset.
     */
    public static int currentMode;
    public static int lastLevelIndex;



    public static void resetSessionCount() {
        sessionCount = 1;
    }

    public static boolean isAirMode() {
        return currentMode == 22;
    }

    public static boolean isLandMode() {
        return currentMode == 33;
    }

    public static boolean isCurrentLevelLast() {
        return isLastLevel(currentLevel);
    }

    /**
     * Always false while level select is disabled. indexOf gives -1 for a level not in the list,
     * which equals size() - 1 only when the list is empty.
     */
    public static boolean isLastLevel(Level level) {
        if (levelSelectDisabled) {
            return false;
        } else {
            return levels.indexOf(level) == levels.size() - 1;
        }
    }

    /**
     * Strictly above 3: after resetSessionCount sets 1, three incrementSessionCount calls are
     * needed before this returns true.
     */
    public static boolean hasEnoughSessions() {
        return sessionCount > 3;
    }

    public static boolean isWaterMode() {
        return currentMode == 11;
    }

    /**
     * Each child of "story" is matched to a level by its JSON name through a case-insensitive name
     * compare, and unmatched children are skipped. Clearing levelData at the end makes any later
     * call return at once until levelData is assigned again.
     */
    public static void applyStoryData() {
        if (levelData == null) {
            return;
        }
        JsonValue story = levelData.get("story");
        int len = story.size;
        for (int i = 0; i < len; i++) {
            JsonValue stry = story.get(i);
            Level lev = findLevelByFile(stry.name);
            if (lev != null) {
                Level.loadFromJson(stry, lev);
            }
        }
        levelData = null;
    }

    /**
     * Room numbers other than 1, 2 and 3 are ignored.
     */
    public static void setRoomName(int i, String name) {
        switch (i) {
            case 1:
                survivalRoom1Name = name;
                break;
            case 2:
                survivalRoom2Name = name;
                break;
            case 3:
                survivalRoom3Name = name;
        }
    }

    /**
     * Each key is split on "-" and its tokens are parsed with Integer.parseInt, which throws
     * NumberFormatException for a non-numeric token; nothing in this method catches it.
     */
    public static void loadLevelKeys(JSONObject boostersConfig) {
        if (boostersConfig == null) {
            return;
        }

        Iterator<String> keyIterator = boostersConfig.keys();

        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String[] tokens = key.split("-");

            int levelLevel = Integer.parseInt(tokens[0]);
            int levelWorld;

            if (tokens.length >= 2) {
                levelWorld = Integer.parseInt(tokens[1]);
            }
        }

    }

    public static void setLaunchMode(int mode) {
        launchMode = mode;
    }

    public static void setCurrentLevel(Level lev) {
        currentLevel = lev;
    }

    public static void loadExtraConfig(JSONObject root) {
    }

    /**
     * The loop does not stop at the first match, so every mode with the id is activated and the
     * last one becomes current. An unknown id leaves currentGameMode unchanged.
     */
    public static void selectGameMode(int id) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (gameModes.get(i).id == id) {
                currentGameMode = gameModes.get(i);
                gameModes.get(i).activate();
            }
        }


    }

    public static void onLoadComplete() {
    }

    /**
     * On a match, game mode 1001 is selected before currentLevel is set. An unknown id shows an
     * error and leaves currentLevel unchanged, and nothing happens while level select is disabled.
     */
    public static void selectLevelById(int id) {
        if (levelSelectDisabled) {
            return;
        }
        Level lev;
        for (int i = 0; i < levels.size(); i++) {
            lev = (Level) levels.get(i);
            if (id == lev.getId()) {
                selectGameMode(1001);
                setCurrentLevel(lev);
                return;
            }
        }
        GameError.showError("Level not found in list: " + id);
    }

    /**
     * Uses case-sensitive equals, unlike findLevelByName, and changes neither the game mode nor
     * checks levelSelectDisabled.
     */
    public static void selectLevelByName(String levelName) {
        Level tempLevel;
        for (int i = 0; i < levels.size(); i++) {
            tempLevel = (Level) levels.get(i);
            if (tempLevel.getName().equals(levelName)) {
                setCurrentLevel(tempLevel);
                return;
            }
        }
        GameError.showError("Level name not found in list: " + levelName);
    }

    /**
     * Reads the "playerHp" object. A key containing "_to_" applies its value to every level
     * findLevelsContaining returns for it, and any other key applies to one level found by
     * case-insensitive name, with unknown names skipped. If "playerHp" is missing, getJSONObject
     * throws and the outer catch leaves all levels unchanged.
     */
    public static void loadPlayerHp(JSONObject root) {
        if (root == null) {
            return;
        }
        ArrayList collection;
        Level lev;

        try {
            JSONObject hpData = root.getJSONObject("playerHp");
            Iterator<String> keyIterator = hpData.keys();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (key.contains("_to_")) {
                    // multiple level key..
                    collection = findLevelsContaining(key);
                    for (int i = 0; i < collection.size(); i++) {
                        lev = (Level) collection.get(i);

                        // The try sits inside the loop, so a non-integer value marks only that
                        // level with -999 and the remaining levels still get their values.
                        try {

                            lev.playerHp = hpData.getInt(key);
                        } catch (JSONException e) {
                            lev.playerHp = -999;
                            e.printStackTrace();
                        }
                    }

                } else {
                    // single level key..
                    lev = findLevelByName(key);
                    if (lev == null) {
                        continue;
                    }

                    try {
                        lev.playerHp = hpData.getInt(key);
                    } catch (JSONException e) {
                        lev.playerHp = -999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key rules as loadPlayerHp, but reads "playerLives", and a value that is not an integer
     * falls back to 1 life.
     */
    public static void loadPlayerLives(JSONObject root) {
        if (root == null) {
            return;
        }

        ArrayList collection;
        Level lev;

        try {
            JSONObject hpData = root.getJSONObject("playerLives");
            Iterator<String> keyIterator = hpData.keys();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (key.contains("_to_")) {
                    // multiple level key..
                    collection = findLevelsContaining(key);
                    for (int i = 0; i < collection.size(); i++) {
                        lev = (Level) collection.get(i);
                        try {
                            lev.playerLives = hpData.getInt(key);
                        } catch (JSONException e) {
                            lev.playerLives = 1;
                            e.printStackTrace();
                        }
                    }

                } else {
                    // single level key..
                    lev = findLevelByName(key);
                    if (lev == null) {
                        continue;
                    }

                    try {
                        lev.playerLives = hpData.getInt(key);
                    } catch (JSONException e) {
                        lev.playerLives = 1;
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs levelRangePool from setLevelRange. After selection the current level is flagged as a
     * bonus level and shown as "Bonus Level <worldId>-<variant>" with the title "Bonus Level".
     */
    public static void startBonusLevel() {
        Debug.log("" + levelRangePool.take());
        selectLevelById((Integer) levelRangePool.take());
        currentLevel.isBonusLevel = true;
        currentLevel.setDisplayName("Bonus Level " + currentLevel.getWorldId() + "-" + currentLevel.variant);
        currentLevel.title = "Bonus Level";
    }

    /**
     * Keys are read from the top level of root, with no wrapper object, using the same "_to_"
     * range and name rules as loadPlayerHp. Each matched level stores the key's JSON object as
     * configJson, and a value that is not an object is logged and leaves configJson unchanged.
     */
    public static void loadLevelData(JSONObject root) {
        if (root == null) {
            return;
        }
        ArrayList collection;
        Level lev;

        Iterator<String> keyIterator = root.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            if (key.contains("_to_")) {
                // multiple level key..
                collection = findLevelsContaining(key);
                for (int i = 0; i < collection.size(); i++) {
                    lev = (Level) collection.get(i);
                    try {
                        lev.configJson = root.getJSONObject(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // single level key..
                lev = findLevelByName(key);
                if (lev == null) {
                    continue;
                }

                try {
                    lev.configJson = root.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Activating draws a fresh number for each of the three rooms, so createRoomPools must have
     * run first. Deactivating leaves roomLevels as it was.
     */
    public static void setSurvivalActive(boolean active) {
        if (active) {
            if (roomLevels == null) {
                roomLevels = new int[3];
            }
            roomLevels[0] = (Integer) room1Pool.take();
            roomLevels[1] = (Integer) room2Pool.take();
            roomLevels[2] = (Integer) room3Pool.take();
        }
        survivalActive = active;
    }

    /**
     * Only episode 0 of levelInfo.json is read. Its entry count becomes defaultLevelCount, and
     * entry i becomes the Level created with index i.
     */
    public static void loadLevels() {
        levelIndexByName = new DictionaryKeyValue();
        levels = new ArrayList();

        Level level;
        int episodeIndex = 0;

        // reading metadata information about each level (worldIndex, mission level
        // number etc
        JsonReader jsonReader = new JsonReader();
        JsonValue levelInfo = jsonReader.parse(Gdx.files.internal("jsonFiles/levelInfo.json"));

        // default level count
        ViewLevelSelect.defaultLevelCount = levelInfo.get(episodeIndex).size;
        for (int i = 0; i < ViewLevelSelect.defaultLevelCount; i++) {
            level = Level.create(i, levelInfo.get(episodeIndex).get(i));
            // getLevelIndex builds this same key with the mission zero-padded to two digits, e.g.
            // "WORLD2_MISSION03".
            levelIndexByName.put("WORLD" + level.getWorldId() + "_MISSION" + level.variant, i);
            levels.add(level);
        }

        lastLevelIndex = levels.size() - 1;
        onLoadComplete();

        // The config passes below look levels up by name, so they must run after the list is
        // filled; preferences are loaded before any of them.
        PlayerProfile.loadPreferences();

        loadLevelData(Game.saveMeAdConfig);
        loadExtraConfig(Game.configValues);
        loadPlayerHp(Game.configValues);
        loadPlayerLives(Game.configValues);
        loadLevelKeys(Game.boostersConfig);
    }

    public static void initSurvival() {
    }

    /**
     * Each pool gets the numbers 1 to its room size, e.g. 1 to 10 for a size of 10.
     */
    public static void createRoomPools() {
        Integer[] range1 = new Integer[room1Size];
        Integer[] range2 = new Integer[room2Size];
        Integer[] range3 = new Integer[room3Size];
        int i;

        for (i = 0; i < room1Size; i++) {
            range1[i] = i + 1;
        }

        for (i = 0; i < room2Size; i++) {
            range2[i] = i + 1;
        }

        for (i = 0; i < room3Size; i++) {
            range3[i] = i + 1;
        }
        room1Pool = new NumberPool(range1);
        room2Pool = new NumberPool(range2);
        room3Pool = new NumberPool(range3);
    }

    /**
     * Clears selection, mode and survival state. levelIndexByName, gameModes, the room pools and
     * levelRangePool are not touched. Room names become "NA", the same value getRoomName returns
     * for unknown ids.
     */
    public static void reset() {

        levels = new ArrayList();
        levelSelectDisabled = false;
        bonusPool = null;
        pendingIndex = 0;
        currentGameMode = null;
        launchMode = 0;
        currentLevel = null;
        initialized = false;

        lastWorld = 0;
        currentMode = 0;
        lastLevelIndex = 0;


        logBuffer = null;
        survivalRoom1Name = "NA";
        survivalRoom2Name = "NA";
        survivalRoom3Name = "NA";
        survivalActive = false;
        sessionCount = 0;


        roomLevels = new int[3];
    }

    public static int countCompletedLevels() {
        int counter;
        int i;
        Level level;

        counter = 0;
        for (i = levels.size() - 1; i >= 0; i--) {
            level = (Level) levels.get(i);
            if (level.isCompleted()) {
                counter++;
            }
        }
        return counter;
    }

    /**
     * Values are zero-based positions (i - 1). With 40 levels, min 12 and max 15 give positions 11
     * to 14. With min 5 and max 3, min becomes 10, start stays 10 and max becomes 39, giving
     * positions 9 to 38.
     */
    public static void setLevelRange(int min, int max) {
        // an invalid max falls back to the whole range starting at 10
        int start = 10;
        if (min < 10) {
            min = 10;
        }
        if (max < min) {
            max = levels.size() - 1;
        } else {
            start = min;
        }
        if (max > levels.size()) {
            max = levels.size();
        }

        // Length is max - start + 1, which is negative when levels holds fewer than 10 entries on
        // the fallback path or when min exceeds levels.size(); Java then throws
        // NegativeArraySizeException.
        Integer range [] = new Integer[max - start + 1];
        for (int i = start; i <= max; i++) {
            range[i - start] = (i - 1);
        }
        levelRangePool = new NumberPool(range);
        levelRange = range;
    }


    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static int getSessionCount() {
        return sessionCount;
    }

    /**
     * Scans from the end and returns the id of the last level that is not locked. If every level
     * is locked, it returns the last level's id.
     */
    public static int getLastUnlockedLevelId() {
        Level l1;
        for (int i1 = levels.size() - 1; i1 >= 0; i1--) {
            l1 = (Level) levels.get(i1);
            if (!l1.isLocked()) {
                return l1.getId();
            }
        }
        l1 = (Level) levels.get(levels.size() - 1);
        return l1.getId();
    }

    /**
     * Returns the last level that is either unlocked or completed, and falls back to the first
     * level's name.
     */
    public static String getLastLevelName() {
        Level lev;
        for (int i1 = levels.size() - 1; i1 >= 0; i1--) {
            lev = (Level) levels.get(i1);
            if (lev.isUnlocked() || lev.isCompleted()) {
                return lev.getName();
            }
        }
        return ((Level) levels.get(0)).getName();
    }


    public static Level findLevelById(int level) {
        for (int i = 0; i < levels.size(); i++) {
            Level tempLevel = (Level) levels.get(i);
            if (level == tempLevel.getId()) {
                return tempLevel;
            }
        }
        return null;
    }

    /**
     * Returns the first level, in list order, whose matches accepts these values; otherwise null.
     */
    public static Level findLevelByCriteria(int base, int mission, boolean isBonusLevel) {
        for (int i = 0; i < levels.size(); i++) {
            Level tempLevel = (Level) levels.get(i);
            if (tempLevel.matches(base, mission, isBonusLevel)) {
                return tempLevel;
            }
        }
        return null;
    }

    public static Level getLevelForId(int levelId) {
        for (int i = 0; i < levels.size(); i++) {
            if (levelId == ((Level) levels.get(i)).getId()) {
                return (Level) levels.get(i);
            }
        }
        return null;
    }


    /**
     * For example, episode 0, world 2 and variant 03 give "maps/episode0/World2/Level03".
     */
    public static String buildLevelPath(Level level) {
        return "maps/episode" + level.getEpisode() + "/World" + level.getWorldId() + "/Level" + level.variant;
    }

    public static Level findLevelByFile(String levelFile) {
        for (int i = 0; i < levels.size(); i++) {
            Level tempLevel = (Level) levels.get(i);
            if (tempLevel.name.equalsIgnoreCase(levelFile)) {
                return tempLevel;
            }
        }
        return null;
    }

    /**
     * For example, base 2 and mission 3 look up "WORLD2_MISSION03". An absent key yields null, and
     * unboxing that to int throws NullPointerException.
     */
    public static int getLevelIndex(int base, int mission) {
        return (Integer) levelIndexByName.get("WORLD" + base + "_MISSION" + padNumber(mission));
    }

    public static String getMapPath(Level levelData) {
        return levelData.mapPath;
    }

    /**
     * A null folder defaults to "Level<variant>", so variant 03 ends in ".../Level03/Level03.map".
     */
    public static String getMapPathInFolder(Level levelData, String folderName) {
        if (folderName == null) {
            return getMapPathInFolder(levelData, "Level" + levelData.variant);
        }
        return buildLevelPath(levelData) + "/" + folderName + "/Level" + levelData.variant + ".map";
    }

    /**
     * Numbers below 10 get a leading zero: 7 gives "level07" and 12 gives "level12".
     */
    public static String formatLevelName(int index) {
        String res = "level0" + index;
        if (index >= 10) {
            res = "level" + index;
        }
        return res;
    }

    public static Level findLevelByName(String name) {
        for (int i = 0; i < levels.size(); i++) {
            if (((Level) levels.get(i)).getName().equalsIgnoreCase(name)) {
                return (Level) levels.get(i);
            }
        }
        return null;
    }

    /**
     * Returns a new list, possibly empty, of every level whose matchesRange accepts the key, in
     * list order.
     */
    public static ArrayList findLevelsContaining(String key) {
        ArrayList matched = new ArrayList();
        Level level;

        for (int i = 0; i < levels.size(); i++) {
            level = (Level) levels.get(i);
            if (level.matchesRange(key)) {
                matched.add(level);
            }
        }
        return matched;
    }

    /**
     * For example, 4 gives "04" and 15 gives "15".
     */
    public static String padNumber(int val) {
        if (val < 10) {
            return "0" + val;
        }
        return "" + val;
    }

    /**
     * Returns null while level select is disabled or when the current level is last. A
     * currentLevel not in a non-empty list has index -1, so the first level is returned.
     */
    public static Level getNextLevel() {
        if (levelSelectDisabled) {
            return null;
        }
        int lastIndex = levels.indexOf(currentLevel);
        if (lastIndex == levels.size() - 1) {
            return null;
        }
        return (Level) levels.get(lastIndex + 1);
    }

    /**
     * Rooms other than 1 and 2 use roomLevels[2]. The id is 1000 * room + number, so room 2 with
     * number 7 gives id 2007 and the name "level07". configJson comes from the "1000" entry of
     * saveMeAdConfig; if that read fails, the error is logged and configJson is left unset.
     */
    public static Level createSurvivalLevel(int room) {
        Level level2;
        int levelIndex = room == 1 ? roomLevels[0] : room == 2 ? roomLevels[1] : roomLevels[2];
        String levelName = "level0" + levelIndex;
        if (levelIndex >= 10) {
            levelName = "level" + levelIndex;
        }

        level2 = new Level(1000 * room + levelIndex);
        try {
            level2.configJson = Game.saveMeAdConfig.getJSONObject("1000");
        } catch (Exception e) {
            e.printStackTrace();
        }


        level2.setWorldId("room" + room);
        level2.setMapPath(levelName);
        level2.title = "Room " + room;
        level2.setDisplayName("Room" + room + "/Level " + levelIndex);
        // This assignment replaces the path set three lines above, e.g.
        // "maps/survival/room2/level07/level07.map".
        level2.setMapPath("maps/survival/room" + room + "/" + levelName + "/" + levelName + ".map");

        String tempRoomPath;
        // Room 1 registers its own bundle and loads the bundles of rooms 2 and 3. Room 2 loads
        // room 3's bundle, and room 3 loads none.
        if (room == 1) {
            tempRoomPath = "maps/survival/room1/" + formatLevelName(roomLevels[0]);
            AssetsBundleManager.registerBundle(tempRoomPath);
            tempRoomPath = "maps/survival/room2/" + formatLevelName(roomLevels[1]);
            AssetsBundleManager.registerBundle(tempRoomPath);
            tempRoomPath = AssetsBundleManager.getBundleName(tempRoomPath);

            AssetsBundleManager.loadBundle(tempRoomPath, true, true);
            tempRoomPath = "maps/survival/room3/" + formatLevelName(roomLevels[2]);
            AssetsBundleManager.registerBundle(tempRoomPath);
            tempRoomPath = AssetsBundleManager.getBundleName(tempRoomPath);
            AssetsBundleManager.loadBundle(tempRoomPath, true, true);
        } else if (room == 2) {
            tempRoomPath = "maps/survival/room3/" + formatLevelName(roomLevels[2]);
            AssetsBundleManager.registerBundle(tempRoomPath);
            tempRoomPath = AssetsBundleManager.getBundleName(tempRoomPath);
            AssetsBundleManager.loadBundle(tempRoomPath, true, true);
        }
        return level2;
    }

    public static String getRoomName(int id) {
        switch (id) {
            case 1:
                return survivalRoom1Name;
            case 2:
                return survivalRoom2Name;
            case 3:
                return survivalRoom3Name;
            default:
                return "NA";
        }
    }


    public static boolean isSurvivalActive() {
        return survivalActive;
    }

    public static void incrementSessionCount() {
        sessionCount++;
    }




    /**
     * Builds a new list on each call, so modes activated earlier are dropped. selectGameMode looks
     * modes up here by id.
     */
    public static void initGameModes(){

        gameModes = new ArrayList<GameMode>();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    /**
     * Modes are built first. Then the level list or survival setup runs by launch mode, and then
     * the progress adjustment runs, which needs the level list.
     */
    public static void initialize(int launchMode) {
        initGameModes();
        LevelInfo.setLaunchMode(launchMode);
        if (launchMode == 1) {
            loadLevels();
        } else if (launchMode == 2) {
            initSurvival();
        }
        // one-time adjustment of level progress, guarded by a stored flag
        boolean areShiftedWorldAdjustmentsDone = Storage.getString("shiftedWorldAdjustmentsDone", null) != null;
        if (!areShiftedWorldAdjustmentsDone && LevelInfo.levels != null && LevelInfo.levels.size() > 0) {
            // Finds the unlocked level with the highest id, starting from the first level. Every
            // level with a lower id is then marked complete, and the one with that id is unlocked.
            // With ids 1 to 5 and only 3 unlocked, levels 1 and 2 are completed and 3 stays
            // unlocked.
            Level firstLocked = (Level) LevelInfo.levels.get(0);
            for (int i = 0; i < LevelInfo.levels.size(); i++) {
                if (((Level) LevelInfo.levels.get(i)).isUnlocked() && firstLocked.getId() < ((Level) LevelInfo.levels.get(i)).getId()) {
                    firstLocked = (Level) LevelInfo.levels.get(i);
                }
            }
            for (int j = 0; j < LevelInfo.levels.size(); j++) {
                if (((Level) LevelInfo.levels.get(j)).getId() < firstLocked.getId()) {
                    ((Level) LevelInfo.levels.get(j)).markComplete();
                    continue;
                }
                if (((Level) LevelInfo.levels.get(j)).getId() == firstLocked.getId()) {
                    ((Level) LevelInfo.levels.get(j)).unlock();
                }
            }
            Storage.putString("shiftedWorldAdjustmentsDone", "true");
        }
        initialized = true;
        levelSelectDisabled = false;

        // The room pools and the level range are rebuilt on every initialize. setLevelRange reads
        // levels.size(), so it runs only when loadLevels has filled levels.
        createRoomPools();
        AreaInfo.init();
        if (LevelInfo.levels != null && LevelInfo.levels.size() > 0) setLevelRange(Game.minRandomLevel, Game.maxRandomLevel);

    }

    /** Set while an event runs; event levels end in the event's own result view. */
    public static boolean eventModeActive;
    /** Levels cleared in the running challenge. */
    public static int challengeLevelsCleared;

    /**
     * Also true when no level is selected.
     */
    public static boolean isSideScroller() {
        return currentLevel == null || currentLevel.sideScroller;
    }

    /** Reapplies the level config passes (save-me, extra, HP, lives) before a level loads. */
    public static void loadLevelConfig() {
        loadLevelData(Game.saveMeAdConfig);
        loadExtraConfig(Game.configValues);
        loadPlayerHp(Game.configValues);
        loadPlayerLives(Game.configValues);
        loadDifficultyConfig(Game.configValues);
    }

    /**
     * Fills each level's difficultyConfig from root's "dynamicDifficulty" object, with the key
     * rules of loadPlayerHp ("_to_" ranges or level names).
     */
    public static void loadDifficultyConfig(JSONObject root) {
        // optJSONObject returns null instead of throwing, so a null root or a missing key ends the
        // pass quietly.
        JSONObject data = root == null ? null : root.optJSONObject("dynamicDifficulty");
        if (data == null) {
            return;
        }
        Iterator<String> keyIterator = data.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // A "_to_" key uses the range match; any other key adds at most the one level found by
            // case-insensitive name.
            ArrayList collection = key.contains("_to_") ? findLevelsContaining(key) : new ArrayList();
            Level named = key.contains("_to_") ? null : findLevelByName(key);
            if (named != null) collection.add(named);
            for (int i = 0; i < collection.size(); i++) {
                ((Level) collection.get(i)).difficultyConfig = data.optJSONObject(key);
            }
        }
    }

    public static boolean isEventMode() {
        return eventModeActive;
    }

    /** The event is over once its last level is cleared. */
    public static boolean isEventFinished() {
        return isCurrentLevelLast();
    }

    /**
     * Event mode ends only when isLastLevel reports the current level as last, which never happens
     * while level select is disabled.
     */
    public static void onEventLevelCleared() {
        if (currentLevel != null) currentLevel.markComplete();
        if (isEventFinished()) eventModeActive = false;
    }

    public static void onLastLevelCleared() {
        if (currentLevel != null) currentLevel.markComplete();
    }

    public static boolean isChallengeMode() {
        return currentGameMode != null && currentGameMode.isChallenge;
    }

    /** The challenge chain is complete when no level follows the current one. */
    public static boolean isChallengeComplete() {
        return getNextLevelKey(getCurrentLevelKey()) == null;
    }

    public static void advanceChallenge() {
        challengeLevelsCleared++;
    }

    /** A level's key in levelIndexByName: WORLD<world>_MISSION<mission>. */
    public static String getCurrentLevelKey() {
        if (currentLevel == null) return null;
        return "WORLD" + currentLevel.getWorldId() + "_MISSION" + currentLevel.variant;
    }

    /** Key of the level after the one with this key, or null at the end of the list. */
    public static String getNextLevelKey(String key) {
        Object index = key == null ? null : levelIndexByName.get(key);
        // For example, index 4 in a list of 5 gives 5 >= 5, which returns null.
        if (index == null || (Integer) index + 1 >= levels.size()) return null;
        Level next = (Level) levels.get((Integer) index + 1);
        return "WORLD" + next.getWorldId() + "_MISSION" + next.variant;
    }

    /**
     * Unlike selectLevelById, this leaves the game mode unchanged. An unknown or null key shows an
     * error and keeps the current level.
     */
    public static void selectLevelByKey(String key) {
        Object index = key == null ? null : levelIndexByName.get(key);
        if (index == null) {
            GameError.showError("Level key not found in list: " + key);
            return;
        }
        setCurrentLevel((Level) levels.get((Integer) index));
    }

    /** Back to the first level of the list. */
    public static void selectDefaultLevel() {
        // Does nothing when levels is null or empty.
        if (levels != null && levels.size() > 0) setCurrentLevel((Level) levels.get(0));
    }
}
