/*
 * A static registry of power-up data and state, which initialize must set up before any other
 * call, because every map is null until then. It holds per-type upgrade levels from
 * Configs/powerUpUpgrades.json and purchased levels keyed "type_skin", stored in Storage under
 * "upgradeDict". At runtime activePowerUps keeps the collected types ordered by most recent use,
 * and ownedCounts keeps their remaining stock. A pickup calls equipPowerUp to add stock and load
 * the player's attack spawners. usePowerUp spends one unit, and when a type runs out it removes
 * that type and equips another.
 */
package com.taltavik.newgameproject.beatemup;

import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;

import java.util.Iterator;

import org.json.JSONObject;

public class PowerUpManager {

    public static DictionaryKeyValue upgradeLevels;
    public static DictionaryKeyValue purchasedLevels;
    public static DictionaryKeyValue levelCounts;
    public static DictionaryKeyValue ownedCounts;
    public static ArrayList activePowerUps;


    /**
     * The spawner namespace and stock come from the current purchased level. Spawners load only
     * when BulletSpawnerPowerUpVariants has variants for that namespace.
     */
    public static void equipPowerUp(String powerUpType, boolean collected) {
        PowerUpInfo info = getCurrentInfo(powerUpType);
        String key = info.bulletSpawnerNamespace;

        if (collected)
            addPowerUp(powerUpType, info.maxCount);

        ArrayList variants = BulletSpawnerPowerUpVariants.getVariants(key);

        PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
        if (variants != null) {
            player.loadAttackSpawners(powerUpType, variants);
        }
    }

    /**
     * The index is the position of the power-up that was just removed, minus one and clamped to 0.
     * In usePowerUp that position is always the last slot, so after [a,b,c] spends a to zero, the
     * list becomes [b,c], index 2 becomes 1, and c is equipped. If the list is empty, the
     * toggle-exit HUD plays instead.
     */
    public static void equipPowerUpAt(int index) {
        index -= 1;

        index = index < 0 ? 0 : index;

        if (activePowerUps.size() > index)
            equipPowerUp((String) activePowerUps.get(index), false);
        else
            HUDManagerBeatEmUp.playToggleExit();
    }

    public static void clear() {
        activePowerUps.clear();
        ownedCounts.clear();
    }

    /**
     * Here level is a 0-based list index. For example, a level with maxCount 5 gives 10 while the
     * double-bullet booster is active. An unknown type, an out-of-range level or any other
     * exception returns 10.
     */
    public static int getMaxCount(String powerUpType, int level) {
        try {
            int maxCount = ((PowerUpInfo) ((ArrayList) upgradeLevels.get(powerUpType)).get(level)).maxCount;
            int multiplier = 1;
            if (BoosterManager.isActive(BoosterManager.doubleBulletBooster))
                multiplier = 2;

            return maxCount * multiplier;
        } catch (Exception e) {
            return 10;
        }
    }


    /**
     * level is 0-based here. Past the last level the cost is 100, but the type itself must exist
     * in upgradeLevels.
     */
    public static int getCost(String powerUpType, int level) {
        ArrayList arrayList = (ArrayList) upgradeLevels.get(powerUpType);
        if (level < arrayList.size())
            return ((PowerUpInfo) arrayList.get(level)).cost;
        else
            return 100;
    }

    /**
     * Purchased levels are 1-based, default to 1, and are stored separately for each skin.
     */
    public static int getPurchasedLevel(String powerUpType) {
        return (int) purchasedLevels.getOrDefault(powerUpType + "_" + PlayerProfile.getCurrentSkinName(), 1);
    }

    public static int getLevelCount(String powerUpType) {
        return (int) levelCounts.getOrDefault(powerUpType, 1);
    }

    public static PowerUpInfo getLevelInfo(String powerUpType, int level) {
        ArrayList list = (ArrayList) upgradeLevels.get(powerUpType);
        // The index is clamped to the last level, so a level above the configured count returns
        // the top level. Negative values are not clamped.
        return (PowerUpInfo) list.get(Math.min(list.size() - 1, level));
    }

    /**
     * The 1-based purchased level becomes a 0-based index, clamped to the last entry. For example,
     * purchased level 4 with 3 configured levels gives index min(2, 3) = 2.
     */
    public static PowerUpInfo getCurrentInfo(String powerUpType) {
        int purchasedLevel = (int) purchasedLevels.getOrDefault(powerUpType + "_" + PlayerProfile.getCurrentSkinName(), 1);
        int level = purchasedLevel - 1;
        ArrayList list = (ArrayList) upgradeLevels.get(powerUpType);
        return (PowerUpInfo) list.get(Math.min(list.size() - 1, level));
    }

    /**
     * Power-ups keep their art per skin, under "name_skin"; anything else has no suffix.
     */
    public static String getSkinSuffix(String itemName) {
        if (upgradeLevels != null && upgradeLevels.get(itemName) != null)
            return "_" + PlayerProfile.getCurrentSkinName();
        return "";
    }

    /**
     * Same as equipPowerUp; collected adds the level's stock first.
     */
    public static void activate(String powerUpType, boolean collected) {
        equipPowerUp(powerUpType, collected);
    }

    public static void initialize() {
        upgradeLevels = new DictionaryKeyValue();
        purchasedLevels = new DictionaryKeyValue();
        activePowerUps = new ArrayList();
        ownedCounts = new DictionaryKeyValue();
        levelCounts = new DictionaryKeyValue();

        // Saved purchases load before the config is read, and they do not depend on it.
        loadUpgradeLevels();

        try {

            JSONObject keyValue = new JSONObject(LoadResources.readAssetText("Configs/powerUpUpgrades.json"));

            JSONObject object = keyValue.getJSONObject("powerUps");
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                JSONObject powerUp = object.getJSONObject(key);

                // Every key of a power-up object counts as a level, so the entries must be named
                // level1 to levelN with no gaps. The numbers are stored as strings and parsed.
                int maxLevels = powerUp.length();
                ArrayList<PowerUpInfo> powerupInfo = new ArrayList<>();
                for (int i = 0; i < maxLevels; i++) {
                    int level = i + 1;
                    JSONObject levelInfo = powerUp.getJSONObject("level" + level);
                    PowerUpInfo info = new PowerUpInfo(key, Integer.parseInt(levelInfo.getString("cost")), levelInfo.getString("bulletSpawnerNameSpace"), Integer.parseInt(levelInfo.getString("maxCount")));
                    powerupInfo.add(info);
                }

                upgradeLevels.put(key, powerupInfo);
                levelCounts.put(key, powerupInfo.size());

            }
        } catch (Exception e) {
            // A failure stops loading at that point, and the types already read stay registered.
            e.printStackTrace();
        }
    }

    /**
     * Removing and then re-adding moves the type to the end of the list, so order follows the most
     * recent use. Stock adds to any amount already owned.
     */
    public static void addPowerUp(String powerUpType, int count) {
        activePowerUps.remove(powerUpType);
        activePowerUps.add(powerUpType);

        int value = (int) ownedCounts.getOrDefault(powerUpType, 0);

        int newValue = value + count;
        ownedCounts.put(powerUpType, newValue);

    }

    /**
     * This parses the map's toString text written by upgradePowerUp. For example, "{bazooka_x=2,
     * knives_x=3}" is stripped of spaces and braces, then split on commas and "=" into bazooka_x→2
     * and knives_x→3. Any piece without "=" is skipped, so keys must not contain spaces, commas or
     * "=".
     */
    public static void loadUpgradeLevels() {

        String purchasedLevelsString = Storage.getString("upgradeDict", "{}");

        if (!purchasedLevelsString.equalsIgnoreCase("{}")) {
            // Stored as "{key=value, key=value, ...}"
            purchasedLevelsString = purchasedLevelsString.replace(" ", "").replace("{", "").replace("}", "");

            String[] dataArray = purchasedLevelsString.split(",");

            for (int i = 0; i < dataArray.length; i++) {
                String[] keyValue = dataArray[i].split("=");
                if (keyValue.length > 1)
                    purchasedLevels.put(keyValue[0], Integer.parseInt(keyValue[1]));
            }
        }


    }

    /**
     * Stock is clamped at 0. The end-of-power-up callback and re-equip run only if the type was
     * still in the active list.
     */
    public static void usePowerUp(String type) {
        activePowerUps.remove(type);
        activePowerUps.add(type);

        int newValue = (int) ownedCounts.getOrDefault(type, 0) - 1;
        if (newValue < 0)
            newValue = 0;

        ownedCounts.put(type, newValue);

        if (newValue <= 0) {
            int index = removePowerUp(type);
            if (index != -1) {
                ViewGameplay.getBeatEmUpPlayer().onPowerUpEnded(type);
                equipPowerUpAt(index);
            }
        }
    }

    /**
     * This returns the type's former position, or -1 when it was not active, and drops its stock.
     */
    public static int removePowerUp(String type) {
        int index = activePowerUps.indexOf(type);
        activePowerUps.remove(type);
        ownedCounts.remove(type);
        return index;
    }

    /**
     * The level rises by one only while it is below the configured level count. The whole map is
     * saved every time.
     */
    public static void upgradePowerUp(String type) {
        int level = (int) purchasedLevels.getOrDefault(type + "_" + PlayerProfile.getCurrentSkinName(), 1);
        if (level < ((ArrayList) upgradeLevels.get(type)).size())
            purchasedLevels.put(type + "_" + PlayerProfile.getCurrentSkinName(), (level + 1));

        Storage.putString("upgradeDict", purchasedLevels.toString());
    }
}
