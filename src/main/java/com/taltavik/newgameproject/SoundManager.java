/*
 * Keeps static sound-effect tables and gates all playback. registerSound normalizes a path, hashes
 * it with PlatformService.getId, and stores the Sound under that hash. It also maps the caller's
 * id to the hash in soundKeys, so lookupSound resolves id → soundKeys → sounds. The loadSound
 * variants store the Sound directly under the given id, taking the path from
 * PlatformService.getHashedString. Every play method returns without sound when sounds is null,
 * when the top screen has id 400, or when SFX is off in PlayerProfile. Some post playback to
 * Gdx.app.postRunnable, and others play at once and return the instance id.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.beatemup.Collectible;
import com.taltavik.newgameproject.beatemup.SoundCallBack;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {

    //region Sounds_WONT_WORK_BEFORE_INIT

    public static DictionaryKeyValue sounds;

    /**
     * Enemy animation names mapped to their hurt sound paths.
     */
    public static DictionaryKeyValue enemyHurtSounds;

    /**
     * Creates sounds and soundKeys and fills audioMapping from oldVsNewAudioMapping.csv.
     */
    public static void init() {
        sounds = new DictionaryKeyValue <Integer, Sound>();
        soundKeys = new DictionaryKeyValue <Integer, Integer>();
        audioMapping = new DictionaryKeyValue <Integer, String>();
        audioMapping = LoadResources.loadKeyValueFile("oldVsNewAudioMapping.csv");
    }

    /**
     * Loads the sound from the id mapping.
     */
    public static void loadSound(int id) {
        if (sounds == null) {
            sounds = new DictionaryKeyValue <Integer, Sound>();
        }

        // An already loaded id is left alone, so repeat calls never build a second Sound.
        if (sounds.containsKey(id)) {
            return;
        }

        String mappedPath = PlatformService.getHashedString(id);

        Debug.log("loading sound on path " + mappedPath);

        // A missing file only shows an on-screen message and stores nothing under this id.
        if (!Gdx.files.internal(mappedPath).exists()) {
            DebugScreenDisplay.showMessage("Missing Sound " + mappedPath, 2000);
            return;
        }

        sounds.put(id, new Sound(mappedPath));
    }

    /**
     * Registers with a limit of -1, which is handed to the Sound constructor.
     */
    public static void registerSound(int id, String path) {
        registerSoundWithLimit(id, path, -1);
    }

    /**
     * The Sound is keyed by the hashed normalized path, not by id, so several ids that name the
     * same file share one loaded Sound.
     */
    public static void registerSoundWithLimit(int id, String path, int limit) {
        if (sounds == null) {
            sounds = new DictionaryKeyValue <Integer, Sound>();
        }

        if (soundKeys == null) {
            soundKeys = new DictionaryKeyValue <Integer, Integer>();
        }

        // Example: "\audio\gui\arrowClick/" becomes "/audio/gui/arrowClick/", then
        // "audio/gui/arrowClick", then "audio/gui/arrowClick.ogg".
        path = path.replace('\\', '/');
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // The test is contains, not endsWith, so a path with ".ogg" anywhere in it gets no
        // extension added.
        if (!path.contains(".ogg")) {
            path = path + ".ogg";
        }

        int key = PlatformService.getId(path);

        // The id mapping is written before the duplicate check, so a second id for an already
        // loaded path still resolves to it.
        soundKeys.put(id, key);

        if (sounds.containsKey(key)) {
            return;
        }

        // A GdxRuntimeException is dropped silently and other exceptions are printed. In both
        // cases the soundKeys entry stays while sounds gets no entry for the key.
        try {
            sounds.put(key, new Sound(path, limit));
        } catch (GdxRuntimeException e) {
            // sounds that fail to load are skipped
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSound(int id, boolean optional) {
        if (sounds == null) {
            sounds = new DictionaryKeyValue <Integer, Sound>();
        }
        if (sounds.containsKey(id)) {
            return;
        }

        String mappedPath = PlatformService.getHashedString(id);

        Debug.log("loading sound on path " + mappedPath);

        // The message appears only for a missing, non-optional file. Every other case, including a
        // missing optional file, constructs a Sound.
        if (!Gdx.files.internal(mappedPath).exists() && !optional) {
            DebugScreenDisplay.showMessage("Missing Sound " + mappedPath, 2000);
        } else {
            sounds.put(id, new Sound(mappedPath));
        }
    }

    /**
     * The path is hashed to an id, and loadSound turns the id back into a path through
     * getHashedString.
     */
    public static void loadSoundByPath(String path, boolean optional) {
        int id = PlatformService.getId(path);
        loadSound(id, optional);
    }

    public static Sound getSound(int id) {
        return lookupSound(id);
    }

    /**
     * A two-step lookup: the caller id gives the hashed key from soundKeys, and that key gives the
     * Sound.
     */
    public static Sound lookupSound(int id) {
        return (Sound) sounds.get(soundKeys.get(id));
    }

    /**
     * Returns false when the manager is uninitialized or the id resolves to no Sound.
     */
    public static boolean isSoundPlaying(int id, long instanceID) {
        if (sounds == null) {
            return false;
        }
        Sound sound = lookupSound(id);
        if (sound != null) {
            return sound.isInstancePlaying(instanceID);
        }
        return false;

    }

    public static void play(int id, boolean loop) {
        playSoundLooped(id, loop);
    }

    /**
     * Playback is posted to the application thread, so this returns before the sound starts and
     * gives no instance id.
     */
    public static void playSoundLooped(int id, final boolean loop) {
        boolean shouldMuteSound = false;
        if (ViewGameplay.screenStack != null && ViewGameplay.screenStack.size() > 0) {
            // Sounds stay muted while screen 400 is on top
            if (((Screen) ViewGameplay.screenStack.getLast()).id == 400) {
                shouldMuteSound = true;
            }
        }
        if (sounds == null || shouldMuteSound) {
            return;
        }

        if (!PlayerProfile.isSfxOn()) {
            return;
        }
        final Sound sound = lookupSound(id);

        if (sound == null) {
            return;
        }

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                sound.playAtDefaultVolume(loop);
            }

        });
    }

    public static long playSoundReturnId(int id, float volume, boolean loop) {
        return playSoundWithPath(id, volume, loop, null);
    }

    /**
     * Plays immediately on the calling thread and returns the instance id from playNamed, or -1
     * when any gate blocks playback.
     */
    public static long playSoundWithPath(int id, float volume, boolean loop, final String path) {

        boolean shouldMuteSound = false;
        if (ViewGameplay.screenStack.size() > 0) {
            // Sounds stay muted while screen 400 is on top
            if (((Screen) ViewGameplay.screenStack.getLast()).id == 400) {
                shouldMuteSound = true;
            }
        }
        if (sounds == null || shouldMuteSound) {
            return -1;
        }

        if (!PlayerProfile.isSfxOn()) {
            return -1;
        }
        final Sound sound = lookupSound(id);

        if (sound == null) {
            return -1;
        }

        return sound.playNamed(volume, loop, path);
    }

    /**
     * Same gates as playSoundWithPath but plays at default volume. It returns -1 when blocked.
     */
    public static long playSoundReturnId(int id, boolean loop) {
        boolean shouldMuteSound = false;
        if (ViewGameplay.screenStack.size() > 0) {
            // Sounds stay muted while screen 400 is on top
            if (((Screen) ViewGameplay.screenStack.getLast()).id == 400) {
                shouldMuteSound = true;
            }
        }
        if (sounds == null || shouldMuteSound) {
            return -1;
        }

        if (!PlayerProfile.isSfxOn()) {
            return -1;
        }

        Sound sound = lookupSound(id);

        if (sound == null) {
            return -1;
        }

        return sound.playAtDefaultVolume(loop);
    }

    /**
     * Posted variant of playSoundWithPath. The instance id is lost, so callers cannot stop this
     * specific instance.
     */
    public static void playSound(final int id, final float volume, final boolean loop, final String path) {
        boolean shouldMuteSound = false;
        if (ViewGameplay.screenStack.size() > 0) {
            // Sounds stay muted while screen 400 is on top
            if (((Screen) ViewGameplay.screenStack.getLast()).id == 400) {
                shouldMuteSound = true;
            }
        }
        if (sounds == null || shouldMuteSound) {
            return;
        }

        if (!PlayerProfile.isSfxOn()) {
            return;
        }
        final Sound sound = lookupSound(id);

        if (sound == null) {
            return;
        }

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                sound.playNamed(volume, loop, path);
            }
        });
    }

    /**
     * Zero volume returns before any gate. Inside the posted runnable, the callback gets the
     * instance id only for looping sounds and -1 otherwise.
     */
    public static void playSoundCallback(final int id, final float volume, final boolean loop, final SoundCallBack cb) {
        if (volume == 0) {
            return;
        }
        boolean shouldMuteSound = false;
        if (ViewGameplay.screenStack != null && ViewGameplay.screenStack.size() > 0) {
            // Sounds stay muted while screen 400 is on top
            if (((Screen) ViewGameplay.screenStack.getLast()).id == 400) {
                shouldMuteSound = true;
            }
        }
        if (sounds == null || shouldMuteSound) {
            return;
        }

        if (!PlayerProfile.isSfxOn()) {
            return;
        }
        final Sound sound = lookupSound(id);

        if (sound == null) {
            return;
        }

        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                long sID = sound.playWithVolume(volume, loop);
                if (cb != null) {
                    cb.onSoundPlayed(id, volume == 0 ? -1 : loop ? sID : -1);
                }
            }
        });
    }

    public static void playSoundWithCallback(final int id, final float volume, final boolean loop, final String path, final SoundCallBack cb) {
        playSoundCallback(id, volume, loop, cb);
    }

    /**
     * Unloads every stored Sound and then empties both maps, so every id must be registered or
     * loaded again before it can play.
     */
    public static void releaseAllSounds() {
        if (sounds == null) {
            return;
        }

        Object[] keys = sounds.values();

        for (int i = 0; i < keys.length; i++) {
            Sound sound = (Sound) keys[i];

            sound.unload();
        }

        sounds.clear();
        soundKeys.clear();
    }

    /**
     * Pauses each stored Sound directly on the calling thread, not through postRunnable.
     */
    public static void pauseAllSounds() {
        if (sounds == null) {
            return;
        }

        Object[] values = sounds.values();

        for (Object o : values) {
            final Sound sound = (Sound) o;
            sound.pause();
        }
    }


    public static void resumeAllSounds() {
        if (sounds == null) {
            return;
        }

        Object[] values = sounds.values();

        for (Object o : values) {

            final Sound sound = (Sound) o;
            sound.resume();
        }
    }

    /**
     * Resolves the Sound now but stops it later on the application thread.
     */
    public static void stopSound(int id) {
        if (sounds == null) {
            return;
        }
        final Sound sound = lookupSound(id);

        if (sound != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.stop();
                }
            });
        }
    }

    /**
     * Stops one instance immediately on the calling thread.
     */
    public static void stopSoundInstance(int id, long instanceID) {
        if (sounds == null) {
            return;
        }

        Sound sound = lookupSound(id);

        if (sound != null) {
            sound.stopInstance(instanceID);
        }
    }

    public static void playSoundSimple(int id, float volume, boolean loop) {
        playSound(id, volume, loop, null);
    }

    public static void stopAllSounds() {
        if (sounds == null) {
            return;
        }

        Object[] keys = sounds.values();

        for (Object key : keys) {
            Sound sound = (Sound) key;
            sound.stop();
        }
    }

    //endregion

    public static DictionaryKeyValue soundKeys;
    /**
     * Keys are enemy animation names and values are raw asset paths, not registered ids.
     */
    public static void loadEnemyHurtSounds() {
        enemyHurtSounds = new DictionaryKeyValue <String, String>();
        enemyHurtSounds.put("enemyCustomAnim_castleBossPhase1", "audio/enemies/castelboss/phase1/phase1castelbossSmallhurt.ogg");
        enemyHurtSounds.put("enemyCustomAnim_treeSideView", "audio/enemies/treeBoss/phase1/Phase1treebossSmallhurt.ogg");
        enemyHurtSounds.put("enemyCustomAnim_treeFrontView", "audio/enemies/treeBoss/phase2/Phase2treebossSmallhurt.ogg");
        enemyHurtSounds.put("enemyCustomAnim_octopusBoss", "audio/enemies/octopus/octopusbossSmallhurt.ogg");
    }


    public static void loadMenuSounds() {
    }

    public static void loadStartupSounds() {
        // STARTUP is loaded by id through loadSound, while the boulder impact goes through path
        // registration.
        loadSound(Constants.SOUND.STARTUP);
        registerSound(Constants.SOUND.BOULDER_IMPACT, "audio/surrounding/boulderImpact.ogg");
    }

    public static void loadRhythmSounds() {
        registerSound(Constants.SOUND.RHYTHM, "audio/Rhythm.ogg");
    }

    public static void loadGuiSounds() {

        // Id 336 is the fade sound that onShutterStart plays.
        registerSound(333, "audio/victory.ogg");
        registerSound(152, "audio/gui/insufficient.ogg");
        registerSound(157, "audio/gui/buttonForward.ogg");
        registerSound(159, "audio/gui/arrowClick.ogg");
        registerSound(336, "audio/gui/fadeinOut.ogg");
        registerSound(337, "audio/bonusAreaFailed.ogg");
        registerSound(338, "audio/gui/bonusApplaud.ogg");

        // Collectible adds its own sounds after the GUI set.
        Collectible.loadSounds();
    }

    public static void loadBossSounds() {
    }

    /** The screen shutter plays the fade in/out sound registered with the GUI sounds. */
    public static void onShutterStart() {
        playSoundSimple(336, 1, false);
    }

    public static void loadPlayerSounds() {

        registerSound(351, "audio/addu/jump1.ogg");
        registerSound(352, "audio/addu/jump.ogg");
        registerSound(353, "audio/addu/doubleJump1.ogg");
        registerSound(354, "audio/addu/doubleJump.ogg");
        registerSound(335, "audio/surrounding/splash.ogg");
        registerSound(363, "audio/addu/hurtSmall.ogg");
    }

    public static void loadLevelSounds() {
    }

    // SFX
    public static void loadEffectSounds() {

        registerSound(334, "audio/enemies/jumpOver.ogg");

        // Both effects pass a limit of 1 to the Sound constructor instead of the default -1.
        registerSoundWithLimit(224, "audio/explosion/combo_Firework.ogg", 1);
        registerSoundWithLimit(228, "audio/player/land.ogg", 1);

    }

    /**
     * Pairs a sound id with an end time. toString formats both for logging.
     */
    public static class SoundTime {
        public int soundId;
        public double endTime;

        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }

    static public void playRandomAttackSound() {
        // Choice 1 plays 225 and choice 2 plays 226, while every other value returned by getRandom
        // plays 227.
        final int choice = PlatformService.getRandom(1, 4);
        switch (choice) {
            case 1:
                playSoundLooped(225, false);
                break;
            case 2:
                playSoundLooped(226, false);
                break;
            default:
                playSoundLooped(227, false);
                break;
        }
    }

    /**
     * Normalizes a sound path and returns its id.
     */
    public static int getSoundIdForPath(String poolSoundName) {
        // Applies the same normalization as registerSoundWithLimit plus trim, so the returned id
        // equals the key a registration of that path used. Example: " audio/Rhythm " becomes
        // "audio/Rhythm.ogg" before hashing.
        poolSoundName = poolSoundName.trim();
        poolSoundName = poolSoundName.replace('\\', '/');
        if (poolSoundName.startsWith("/")) {
            poolSoundName = poolSoundName.substring(1);
        }
        if (poolSoundName.endsWith("/")) {
            poolSoundName = poolSoundName.substring(0, poolSoundName.length() - 1);
        }
        if (!poolSoundName.contains(".ogg")) {
            poolSoundName = poolSoundName + ".ogg";
        }
        int poolSoundId = PlatformService.getId(poolSoundName);
        return poolSoundId;
    }

    public static DictionaryKeyValue audioMapping;
}
