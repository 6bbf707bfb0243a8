/*
 * Holds the player's settings and counters in static fields and keeps them in Storage as strings
 * under fixed keys, parsing them back with the Float, Integer and Boolean parsers. The volume
 * setters clamp to 0..1, drive MusicManager or SoundManager, and store both an on/off flag and the
 * multiplier; loadPreferences reads the multipliers and the vibration flag back. Turning music on
 * in setMusicVolume can wait for audio focus, which is requested asynchronously and finished on
 * the libGDX render thread. It also grants rewards from store, ad and pickup codes, sets lives per
 * game mode, and tracks a profile index that may be kept in memory only.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile {
    public static float sfxVolume = 1.00f;
    public static float musicVolume = 1.00f;
    public static int lives = 0;
    public static String currentSkinName = "P1";

    public static boolean vibrationEnabled = false;

    public static boolean audioFocused;

    /**
     * Lives always restart at 3 here. A missing volume key reads as 1 and a missing vibration key
     * as true, while a stored value that does not parse throws NumberFormatException.
     */
    public static void loadPreferences() {
        lives = 3;
        sfxVolume = Float.parseFloat(Storage.getString("storageSFXMultiplier", "1"));
        musicVolume = Float.parseFloat(Storage.getString("storageMusicMultiplier", "1"));

        vibrationEnabled = Boolean.parseBoolean(Storage.getString("storageVibration", "true"));

        PlatformService.killAllLeadBoardsAsync();

        // Reassigns the in-memory skin name to itself. The skin saved under "currentSkin" is read
        // only by getSavedSkin.
        setCurrentSkinName(currentSkinName);
    }

    public static void setVibrationEnabled(boolean enable) {
        vibrationEnabled = enable;
        Storage.putString("storageVibration", "" + enable);
    }

    public static void incrementUniqueLevelsCompleted() {
        // Read, increment, write: two calls in a row on an empty store leave "1" and then "2".
        int n = Integer.parseInt(Storage.getString("noOfUniqueLevelsCompleted", "0"));
        n++;
        Storage.putString("noOfUniqueLevelsCompleted", "" + n);
    }

    public static void calculateUniqueLevels() {
        // Runs once per store, because the flag key stops later calls from overwriting the counter
        // that incrementUniqueLevelsCompleted keeps.
        if (!Boolean.parseBoolean(Storage.getString("uniqueLevelsCalculation", "false"))) {
            Storage.putString("noOfUniqueLevelsCompleted", "" + LevelInfo.countCompletedLevels());
            Storage.putString("uniqueLevelsCalculation", "true");
        }
    }

    public static int getUniqueLevelsCompleted() {
        return Integer.parseInt(Storage.getString("noOfUniqueLevelsCompleted", "0"));
    }

    public static boolean isGamePaused() {
        return isGameplayPaused();
    }

    public static String getSavedSkin() {
        // With no saved skin, falls back to the in-memory name.
        return Storage.getString("currentSkin", getCurrentSkinName());
    }

    public static void setCurrentSkinName(String currentSkinName) {
        PlayerProfile.currentSkinName = currentSkinName;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static float getSfxVolume() {
        return sfxVolume;
    }

    public static void setMusicEnabled(boolean enable) {
        applyMusicVolume(enable ? 1.0f : 0.0f);
    }

    public static void setMusicEnabledWithCallback(boolean enable, boolean bIsExecuting, Runnable callback) {
        setMusicVolume(enable ? 1.0f : 0.0f, bIsExecuting, callback);
    }

    /**
     * When bIsExecuting is true, music-on waits for audio focus and the callback runs once music
     * is queued. When it is false, music resumes only if gameplay is not paused, the callback is
     * not run and nothing is stored.
     */
    public static void setMusicVolume(float volume, boolean bIsExecuting, Runnable callback) {
        musicVolume = Utility.clamp(0.0f, 1.0f, volume);
        if (musicVolume > 0.0f) {
            if (bIsExecuting) {
                // Focus is already held, so the fade is queued and the callback fires immediately
                // on the calling thread.
                if (audioFocused) {
                    MusicManager.queueFadeOut();
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    ExtensionManager.requestAudioFocusAsync(new AudioFocusListener() {
                        @Override
                        public void onAudioFocusChanged(int focusChange) {
                            // The focus reply may arrive off the game thread, so posting moves the
                            // music and callback work onto the libGDX render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isGamePaused()) {
                                        MusicManager.queueFadeOut();
                                    }
                                    // Marked focused whatever focusChange value arrived, so later
                                    // calls take the direct path above.
                                    setAudioFocused(true);
                                    if (callback != null) callback.run();
                                }
                            });
                        }
                    });
                }
            } else {
                if(!isGameplayPaused()){
                    MusicManager.queueFadeOut();
                }
            }
        } else {
            // Volume 0 pauses the music, whereas applyMusicVolume stops it.
            MusicManager.pause();
        }
        if(bIsExecuting) {
            Storage.putString("storageMusic", "" + (musicVolume > 0.0f));
            // Stores the volume argument as passed, before clamping.
            Storage.putString("storageMusicMultiplier", "" + volume);
        }
    }

    public static void applyMusicVolume(float volume) {
        musicVolume = Utility.clamp(0.0f, 1.0f, volume);
        // While level music is playing, this only restores volume and neither starts nor stops
        // anything, even when the volume is 0.
        if (MusicNode.musicLevelPlaying) {
            MusicManager.restoreVolume();
        } else {
            if (musicVolume > 0.0f) {
                MusicManager.play();
                MusicManager.restoreVolume();
            } else {
                MusicManager.stopMusic();
            }
        }
        Storage.putString("storageMusic", "" + (musicVolume > 0.0f));
        Storage.putString("storageMusicMultiplier", "" + volume);
    }

    public static void setAudioFocused(boolean value) {
        audioFocused = value;
    }

    public static boolean isAudioFocused() {
        return audioFocused;
    }

    /**
     * Exact key matches (ignoring case) are tried first, then the ad-reward key as a substring,
     * then store items. Only the first match acts, and an unknown key does nothing.
     */
    public static void claimStoreReward(String platform) {
        if (platform.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.facebookLikeKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.facebookLikeKey, "done");

        } else if (platform.equalsIgnoreCase("guntry")) {
            // no reward for this key
        } else if (platform.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.twitterLikeKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.twitterLikeKey, "done");

        } else if (platform.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.youtubeLikeKey)) {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.putString(StoreConstants.FreePremiumCurrency.youtubeLikeKey, "done");

        } else if (platform.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyKey)){
            PlayerWallet.addCurrency(StoreConstants.RewardsOnAdReturn.rewardAmount, 0);
            PlatformService.showDialogSimple("Thank You", "You received " + GameFont.currencyIcon + " " + StoreConstants.RewardsOnAdReturn.rewardAmount);

        } else if (InformationCenter.containsItem(platform)) {
            InformationCenter.refreshItem(platform);
            // The dialog depends on the item name: "Gold" shows the ad reward amount, "Cash" shows
            // the item's first attribute label, and any other item gets no dialog.
            if (platform.contains("Gold")) {
                PlatformService.showDialogSimple("Thank You", "You received " + GameFont.currencyIcon + " " + StoreConstants.RewardsOnAdReturn.rewardAmount);
            } else if (platform.contains("Cash")) {
                PlatformService.showDialogSimple("Thank You", "You received  " + InformationCenter.getAttributeLabel(0, platform));
            }
        }
    }

    public static void saveCurrentLevelName(Level currentLevel) {
        // The value comes from LevelInfo.getLastLevelName(); the currentLevel argument is not
        // read.
        Storage.putString("currentLevelNameForCloudSync", "" + LevelInfo.getLastLevelName());
    }

    public static void giveReward(String pickupCode, String quantity) {
        // The quantity is parsed as a float, so "2.5" is accepted, and a non-number throws
        // NumberFormatException.
        float count = Float.parseFloat(quantity);
        Debug.log("giveReward: " + pickupCode + ", count: " + count);
        // A known item is granted only when the count is exactly 1. Any other count falls through
        // to the currency and lives codes.
        if (InformationCenter.hasItem(pickupCode) && count == 1) {
            InformationCenter.refreshItem(pickupCode);
        } else {
            // Uppercased so codes match regardless of case. Lives are truncated to int, so "2.9"
            // adds 2.
            pickupCode = pickupCode.toUpperCase();
            if (pickupCode.equals("PREMIUMCURRENCY")) {
                PlayerWallet.addCurrency(count, 0);
            } else if (pickupCode.equals("REGULARCURRENCY")) {
                PlayerWallet.addCurrency(count, 1);
            } else if (pickupCode.equals("Lives".toUpperCase())) {
                addLives((int) count);
            } else {
                Debug.logWithLevel("REWARD NOT FOUND: " + pickupCode + ", " + count, (short)4);
            }
        }
    }

    /**
     * A null mode, mode id 1001 or a mode flagged for default lives all give 3; any other mode
     * uses its own lives count.
     */
    public static void resetLivesForLevel() {
        GameMode gameMode = LevelInfo.currentGameMode;
        if(gameMode == null){
            lives = 3;
            return;
        }
        if(gameMode.id == 1001 || gameMode.usesDefaultLives){
            lives = 3;
        }else{
            lives = gameMode.lives;
        }
    }

    public static void addLives(int value) {
        // Unbounded: a negative value lowers lives, which can go below zero.
        lives += value;
    }

    public static int getLives() {
        return lives;
    }

    public static String getCurrentSkinName() {
        return currentSkinName;
    }

    /**
     * The in-memory skin always changes, but Storage is written only when bIsExecuting is true.
     */
    public static void setCurrentSkinAndSave(String weaponType, boolean bIsExecuting) {
        setCurrentSkinName(weaponType);
        if(bIsExecuting) {
            Storage.putString("currentSkin", weaponType);
        }
    }

    public static boolean isMusicOn() {
        // Reports music as on while level music plays, even if the music volume is 0.
        if (MusicNode.musicLevelPlaying) return true;
        return musicVolume != 0.0f;
    }

    public static boolean isSfxOn() {
        return sfxVolume != 0.0f;
    }

    public static void setSfxEnabled(boolean enable) {
        setSfxVolume(enable ? 1.0f : 0.0f);
    }

    /**
     * The parameter shadows the static field, so both Storage writes use the unclamped argument
     * while the field holds the clamped value. For example, 1.5 sets the field to 1 and stores
     * "1.5".
     */
    public static void setSfxVolume(float sfxVolume) {
        PlayerProfile.sfxVolume = Utility.clamp(0.0f, 1.0f, sfxVolume);
        if (PlayerProfile.sfxVolume == 0.0f) {
            SoundManager.stopAllSounds();
        }
        Storage.putString("storageSFX", "" + (sfxVolume > 0.0f));
        Storage.putString("storageSFXMultiplier", "" + sfxVolume);
    }

    public static boolean isGameplayPaused() {
        // Only the gameplay view can count as paused. The pause screen is checked first, and the
        // quit screen only when the pause screen is null.
        if (GameManager.currentView instanceof ViewGameplay) {
            if(ViewGameplay.screenStack != null && ViewGameplay.pauseScreen != null) {
                return ViewGameplay.screenStack.contains(ViewGameplay.pauseScreen);
            } else if(ViewGameplay.screenStack != null && ViewGameplay.quitScreen != null){
                return ViewGameplay.screenStack.contains(ViewGameplay.quitScreen);
            }
        }
        return false;
    }

    /** Index of the profile in use; setProfile with save true keeps it in Storage across runs. */
    public static int profileIndex;
    /**
     * True after setProfile with save false, in which case getCurrentProfileIndex returns the
     * in-memory index instead of the stored one.
     */
    private static boolean profileUnsaved;

    public static int getCurrentProfileIndex() {
        if (profileUnsaved) {
            return profileIndex;
        }
        // The in-memory index is the default when nothing is stored.
        return Integer.parseInt(Storage.getString("currentProfileIndex", "" + profileIndex));
    }

    public static void setProfile(int index, boolean save) {
        profileIndex = index;
        profileUnsaved = !save;
        if (save) {
            Storage.putString("currentProfileIndex", "" + index);
        }
    }

    /** Counts save-me uses across runs. */
    public static void recordSaveMe(int count) {
        // Adds to the stored total, with a missing key counting as 0.
        int total = Integer.parseInt(Storage.getString("saveMeCount", "0")) + count;
        Storage.putString("saveMeCount", "" + total);
    }
}
