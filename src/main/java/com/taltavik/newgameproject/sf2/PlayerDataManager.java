package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Keeps per-level top scores, persisted as one string, and the player's XP level. Most other
 * members return fixed values.
 */
public class PlayerDataManager {
	public static DictionaryKeyValue topScores;

	public static boolean isReady() {
		return true;
	}

	public static boolean loaded;

	public static void load() {
		topScores=new DictionaryKeyValue();

		Storage.getString("levelTopScores", "");
		// "---" marks a missing key, distinguishing "never saved" from a saved value.
		String levelTopScores = Storage.getString("levelTopScores", "---");
		// Expects comma-separated "level=score" pairs, optionally in braces. For example,
		// "{3=1200, 4=900}" gives 3→1200 and 4→900.
		levelTopScores = levelTopScores.replace("{", "").replace("}", "");
		String[] kvpairs = levelTopScores.split(",");

		if (levelTopScores.equals("---")) {
		} else {
			for (int i = 0; i < kvpairs.length; i++) {
				// A malformed pair is skipped on its own without losing the others.
				try {
					String[] pair = kvpairs[i].split("=");
					int key =  Integer.parseInt(pair[0].trim());
					int value =  Integer.parseInt(pair[1].trim());
					topScores.put(key,value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		loaded = true;
	}

	public static void clear() {}
	public static String getDefaultValue() { return "0"; }
	public static int getLevelCount() {
		return 0;
	}
	public static int getTotalScore() {
		return 0;
	}
	public static int getTopScore(int level) {
		int topScore = 0;

		// A level with no recorded score reports 0.
		if (topScores.get(level) != null) {
			topScore = (int) topScores.get(level);
			return topScore;
		} else {
			return topScore;
		}

	}
	public static int getBestTime() {
		return Integer.MAX_VALUE;
	}
	public static String getPlayerName() {
		return "";
	}
	public static int getCoinCount() {
		return 0;
	}
	public static int getStarCount() {
		return 0;
	}
	public static void resetProgress() {
	}
	public static void setProgress(int currentLevel, int score) {
	}
	public static void save() {
		saveTopScores( );
	}

	public static void saveTopScores() {
		// An empty table is never written, so a previously stored value is left in place.
		if (topScores.size()>0) {
			Storage.putString("levelTopScores", "" + topScores.toString());
		}
	}
	public static void restore(String data) {
	}

	public static void reset() {}
	public static void unload() {
		loaded = false;
	}

	public static boolean isAvailable() {
		return true;
	}
	public static boolean isUnlocked() {
		return false;
	}
	public static void flush() {}
	/**
	 * Keeps the highest score. An equal score does not overwrite. The change stays in memory until
	 * save.
	 */
	public static void updateTopScore(final int currentLevel, int score) {
		if(topScores.get(currentLevel)!=null){
			if(score>(int)topScores.get(currentLevel)){
				topScores.put(currentLevel,score);
			}
		}else{
			topScores.put(currentLevel,score);
		}
	}
	public static void clearBackup() {}
	public static void prepareBackup() {}
	public static void unlockLevel(int currentLevel) {}

	/**
	 * Profile counters shown on the abilities tab, kept in Storage under their own names.
	 */
	public static int getKills() {
		return Integer.parseInt(Storage.getString("kills", "0"));
	}

	public static int getDeaths() {
		return Integer.parseInt(Storage.getString("deaths", "0"));
	}

	public static int getTrophies() {
		return Integer.parseInt(Storage.getString("trophies", "0"));
	}

	public static int getXp() {
		return Integer.parseInt(Storage.getString("xp", "0"));
	}

	/**
	 * The ability tutorial waits until the purchase tutorial has been completed once
	 * (TutorialManager stores that flag).
	 */
	public static boolean isAbilityTutorialPending() {
		return !Storage.getString("purchaseTutShown", "false").equals("true");
	}

	/**
	 * Player XP and level, shown and granted by the level-clear screens. XP counts toward the next
	 * level only: a level-up starts it again from 0. Both live in Storage under "xp" and
	 * "playerLevel".
	 */
	public static final int MAX_LEVEL = 50;
	/** XP for one level-up, times the current level: 1000 from level 1, 2000 from level 2. */
	public static final int XP_PER_LEVEL = 1000;

	public static int getXP() {
		return getXp();
	}

	public static int getLevel() {
		return Integer.parseInt(Storage.getString("playerLevel", "1"));
	}

	public static int getXPToNextLevel() {
		return XP_PER_LEVEL * getLevel();
	}

	public static boolean isMaxLevel() {
		return getLevel() >= MAX_LEVEL;
	}

	/**
	 * Adds XP earned on a level (the index is the level it came from). Storage keeps the value at
	 * once; saveXP also flushes a write that Game.deferSave held back.
	 */
	public static void addXP(int levelIndex, int amount) {
		Storage.putString("xp", "" + (getXP() + amount));
	}

	public static boolean canLevelUp() {
		return !isMaxLevel() && getXP() >= getXPToNextLevel();
	}

	public static void levelUp() {
		if (isMaxLevel()) return;
		Storage.putString("playerLevel", "" + (getLevel() + 1));
		Storage.putString("xp", "0");
	}

	public static void saveXP() {
		Storage.putString("xp", "" + getXP());
		Storage.putString("playerLevel", "" + getLevel());
		Storage.flushPrefs();
	}

	/** A new best level score earns a trophy (getTrophies). */
	public static void onNewBestScore() {
		Storage.putString("trophies", "" + (getTrophies() + 1));
	}

	/** The stored top scores are loaded before a level starts, if they are not yet. */
	public static void onLevelLaunch() {
		if (!loaded) load();
	}
}
