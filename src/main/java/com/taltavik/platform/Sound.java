/*
 * Wraps one libGDX sound clip with path remapping, deferred loading and limits on overlapping
 * playback. The constructor normalizes the path, queries the duration and either loads the clip at
 * once or queues a Runnable that runPendingLoads later hands to a worker thread. play applies the
 * per-generation and time-based instance limits, then playInternal applies the global mute
 * switches and records each one-shot play in a shared ring of SoundTime slots. advanceGeneration
 * bumps the generation counter and calls updatePool, which finishes the instances whose timers
 * have expired. initialize must run first, because it creates the pool and instanceLimits.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound {

    // --- core fields ---

    public com.badlogic.gdx.audio.Sound clip;
    /**
     * Normalized path without the ".ogg" that load may append; it is the key looked up in
     * instanceLimits and the label for debug entries.
     */
    public String path;
    public float volume;
    /**
     * Only setVolume writes this; play computes its own scaled volume and leaves it untouched.
     */
    public float effectiveVolume;
    /**
     * While true, updatePool skips this sound's slots, so their timers do not expire during a
     * pause.
     */
    public boolean paused;
    public SoundEventListener listener;
    public boolean loaded;
    /**
     * Length in milliseconds, or -1 when the platform query failed; a value of 0 or less skips the
     * time-based instance cap in play.
     */
    public int duration;

    /** sound-pool bookkeeping: which instances are still within their playback window */
    public static SoundTime[] pool;
    /**
     * Next ring slot to overwrite; it wraps to 0 after the last slot.
     */
    public static int poolIndex;

    public Sound(String fileName) {
        fileName = fileName.replace("\\", "/");
        // The path is remapped before the leading slash is stripped, so mapping keys see the form
        // that uses forward slashes.
        fileName = resolvePath(fileName);
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        playing = false;
        duration = -1;
        maxInstances = -1;
        activeInstances = 0;
        lastPlayTime = 0;
        // Paired with logSegment at the end of the constructor, so the segment covers both the
        // duration query and the load.
        LoadingTimeTracker.audioTracker.markStart();
        loaded = false;
        this.path = fileName;

        long time = 0;

        try {
            time = PlatformService.getCurrentTimeMillis();
            duration = GameGDX.instance.platform.getSoundDurationMillis(fileName);
            // Accumulates only the time spent in duration queries, across every Sound built.
            totalLoadTime = totalLoadTime + (PlatformService.getCurrentTimeMillis() - time);
        } catch (Exception e) {
            duration = -1;
            e.printStackTrace();
        }

        load(fileName);

        // Created after load; neither loading branch touches these maps.
        playingIds = new DictionaryKeyValue(5);
        activeIds = new DictionaryKeyValue();
        instanceVolumes = new DictionaryKeyValue();
        LoadingTimeTracker.audioTracker.logSegment("audio: " + fileName);
    }

    public Sound(String sourcePath, int maxInstances) {
        this(sourcePath);
        // Overrides the -1 set by the chained constructor; play applies this cap only when the
        // value is positive.
        this.maxInstances = maxInstances;
    }

    /**
     * Replaces every occurrence of the first mapping key found in the path, in the order keys()
     * returns, and ignores later keys; for example, key "a/" mapped to "b/" turns "x/a/y" into
     * "x/b/y".
     */
    public static String resolvePath(String path) {
        Object keys[] = SoundManager.audioMapping.keys();

        for (int i = 0; i < keys.length; i++) {
            if (path.contains(keys[i].toString())) {
                path = path.replace(keys[i].toString(), (CharSequence) SoundManager.audioMapping.get((String) keys[i]));
                break;
            }
        }
        return path;
    }

    public boolean unload() {
        try {
            if (clip != null) {
                clip.stop();
                clip.dispose();
            }
        } catch
                (Exception e) {
            e.printStackTrace();
        }
        clip = null;
        // Decremented even when no clip was ever created, balancing the increment made in load.
        Sound.instanceCount--;
        return true;
    }


    /**
     * Entry point for SoundTime.finish when a pooled instance's timer expires.
     */
    public static void finishInstance(Sound sound, long id) {
        sound.onInstanceStopped(id);
    }

    /**
     * Both setters return the assigned value and are called from the deferred load Runnable.
     */
    public static boolean setLoaded(Sound sound, boolean loaded) {
        return sound.loaded = loaded;
    }

    public static com.badlogic.gdx.audio.Sound setClip(Sound sound, com.badlogic.gdx.audio.Sound clip) {
        return sound.clip = clip;
    }

    /*
    to make loading in background
     */
    public boolean load(String fileName) {
        // The extension is added only to the local name used for the file lookup.
        if (!fileName.contains(".")) {
            fileName += ".ogg";
        }

        if (isAllowedInLevel(fileName)) {
            //normal sound
            FileHandle handle = AssetsBundleManager.getFileHandle(fileName);
            clip = Gdx.audio.newSound(handle);
            Debug.print("sync loaded : " + fileName);
            // Blocks the calling thread for 100 ms after loading any path containing "map".
            if (path.contains("map")) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            loaded = true;
        } else {
            //load in background
            if (asyncLoadTasks == null) {
                asyncLoadTasks = new ArrayList<>();
            }
            // Copied into a local so the anonymous Runnable can capture it.
            String asyncPath = fileName;
            asyncLoadTasks.add(new Runnable() {
                @Override
                public void run() {
                    FileHandle handle = AssetsBundleManager.getFileHandle(asyncPath);
                    // Runs on whichever thread runPendingLoads dispatches to; until it finishes,
                    // loaded stays false and play returns -1.
                    setClip(Sound.this, Gdx.audio.newSound(handle));
                    setLoaded(Sound.this, true);
                    Debug.print("async loaded : " + asyncPath);
                }
            });
        }
        // Counted for both branches, including loads that are only queued.
        Sound.instanceCount++;
        return true;
    }

    /**
     * Returns false only for stage-specific boss audio. If the level name, with spaces removed and
     * lowercased, contains "templeboss", paths with "templeBoss" pass only when they also contain
     * "legRoom" or "bothLeg_enter". If it contains "wizard", "wizardPhase" paths pass only for
     * "wizardPhase1". Level "Temple Boss" becomes "templeboss" and matches.
     */
    public final boolean isAllowedInLevel(String path) {
        if (LevelInfo.getCurrentLevel() == null) {
            return true;
        }

        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("templeBoss".toLowerCase())) {
            if (path.contains("templeBoss")) {
                if (path.contains("legRoom") || path.contains("bothLeg_enter")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        if (LevelInfo.getCurrentLevel().getName().replace(" ", "").toLowerCase().contains("wizard")) {
            if (path.contains("wizardPhase")) {
                if (path.contains("wizardPhase1")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return true;
    }


    public final long playInternal(float volume, float pitch, float pan, boolean loop, String id) {
        long returnVal;
        // Returns -1 when sound effects are off, when the shutter is on, or when global sounds are
        // disabled for a sound flagged as voice.
        if ((!soundsEnabled && voiceFlag) || !PlayerProfile.isSfxOn() || GameManager.shutterOn == true) {
            return -1;
        }
        if (loop) {
            // Pitch is shifted by +1 and floored at 0.5: a pitch of 0 plays at 1.0, and -0.8 plays
            // at 0.5. Looped plays are not recorded in the pool, so updatePool never finishes
            // them.
            returnVal = clip.loop(volume, Math.max(0.5f, (pitch + 1f)), pan);
        } else {
            try {
                long l = clip.play(volume, Math.max(0.5f, (pitch + 1f)), pan);
                returnVal = l;
            } catch (Exception w) {
                w.printStackTrace();
                returnVal = -1;
            }
            if (returnVal != -1) {
                recordPlayback(returnVal, this, id);
            }
        }
        if (returnVal != -1) {
            DebugScreenDisplay.addEntry(returnVal + " " + path, loop ? "looping" : "once");
            playing = true;
        }
        return returnVal;
    }

    public int getDuration() {
        return duration;
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Logs when the duration is unknown but still returns the flag, which is shared by all
     * instances and cleared whenever any instance stops.
     */
    public boolean isPlaying() {
        if (duration == -1) {
            Debug.log("Sound->isPlaying: Sound duration is not set!!! " + path, Debug.LOG_ERROR);

        }
        return playing;
    }

    public boolean isInstancePlaying(long id) {
        if (duration == -1) {
            Debug.log("Sound->isPlaying: Sound duration is not set!!! " + path, Debug.LOG_ERROR);

        }
        // Ids never played, or already removed, report false.
        Boolean playing = ((Boolean) playingIds.get(id));
        return playing == null ? false : playing;
    }

    public boolean isPlaying(long id) {
        return isInstancePlaying(id);
    }

    public void setVolume(long id, float volume) {
        Float instVolMultiplier = (Float) instanceVolumes.get(id);
        if (instVolMultiplier == null) {
            instVolMultiplier = 1.0f;
        }
        this.volume = volume;

        // For example, volume 0.5 with no per-instance entry (multiplier 1), musicVolume 0.8 and
        // sfx volume 1 gives 0.4.
        effectiveVolume = volume * instVolMultiplier * Game.musicVolume * PlayerProfile.getSfxVolume();

        clip.setVolume(id, effectiveVolume);
    }

    public long playNamed(float volume, boolean loop, String id) {
        return play(volume, 0.0f, 0.0f, loop, id);
    }

    public long playWithVolume(float volume, boolean loop) {
        return play(volume, 0f, 0f, loop, null);
    }

    public boolean playing = false;
    public long activeInstances;
    public long maxInstances; //set it to -1 for any number of instances
    public long lastPlayTime;
    public DictionaryKeyValue playingIds;
    public DictionaryKeyValue activeIds;
    public DictionaryKeyValue instanceVolumes;
    /**
     * Generation in which play last started an instance successfully.
     */
    public int lastPlayId;
    public static int playGeneration = 1;
    /**
     * play only checks whether a path is a key; the stored values are not read in this class.
     */
    public static DictionaryKeyValue instanceLimits;
    public static boolean soundsEnabled = true;

    private static final int SOUND_POOL_SIZE = 100;
    public static int instanceCount;
    public static long totalLoadTime;
    public static ArrayList asyncLoadTasks;

    public static void advanceGeneration() {
        // Wraps back to 1 once the counter passes about half of Integer.MAX_VALUE.
        if (++playGeneration > Integer.MAX_VALUE * 0.5) {
            playGeneration = 1; // 0 == uninitialized.
        }
        updatePool();
    }

    /**
     * Overwrites the next ring slot even if it is still timing an earlier play, so that earlier
     * instance will not be finished by updatePool. The slot's endTime field holds the clip
     * instance id, which is later passed to finishInstance, and its timer is set to the duration
     * in seconds (1500 ms becomes 1.5 s).
     */
    public static void recordPlayback(long id, Sound sound, String name) {

        if (name == null) {
            name = "";
        }
        SoundTime time = pool[poolIndex];
        time.sound = sound;
        time.timer.resetDuration(sound.duration / 1000.0f);
        pool[poolIndex].timer.end();

        pool[poolIndex].tag = name;
        pool[poolIndex].endTime = id;
        poolIndex++;
        if (poolIndex >= pool.length) {
            poolIndex = 0;
        }
    }

    public long play(float volume, float pitch, float pan, boolean loop, String name) {
        if (loaded == false) {
            return -1;
        }

        // Listed paths forget their active ids only after 20 generations without a play. Other
        // paths forget them whenever the generation has changed.
        if (instanceLimits.containsKey(path)) {
            if (playGeneration - lastPlayId >= 20) {
                activeIds.clear();
            }
        } else {
            if (lastPlayId != playGeneration) {
                activeIds.clear(); // Reset.
            }
        }

        // With no stop in between, an unlisted path can start three instances in one generation
        // (sizes 0 and 1 pass, size 2 fails). A listed path starts one instance and then gets -1
        // until the window resets or that instance stops.
        int activeAllowed = instanceLimits.containsKey(path) ? 0 : 1;

        if (activeIds.size() > activeAllowed) {
            return -1;
        }

        float v = volume * Game.musicVolume * PlayerProfile.getSfxVolume();

        // With no usable duration, only the generation limit applies.
        if (duration <= 0) {

            long id = playInternal(v, pitch, pan, loop, name);
            if (id != -1) {
                playingIds.put(id, true);
                activeIds.put(id, true);
                lastPlayId = playGeneration;
            }
            return id;
        }
        // Integer division by the duration in ms; after 2500 ms with a 1000 ms sound, 2 instances
        // are treated as finished, with the count floored at 0.
        long dt = (PlatformService.getCurrentTimeMillis() - lastPlayTime) / duration;
        activeInstances -= dt;

        if (activeInstances < 0) {
            activeInstances = 0;
        }
        if (maxInstances > 0 && activeInstances >= maxInstances) {
            Debug.log("Cant play " + path + " as max exceding max instances " + maxInstances + " current " + activeInstances, Debug.LOG_SOUND);
            return -1;
        }

        // Counted before playInternal, so a play that the mute switches suppress still occupies a
        // slot until time decays it.
        activeInstances++;
        lastPlayTime = PlatformService.getCurrentTimeMillis();
        long id = playInternal(v, pitch, pan, loop, name);

        if (id != -1) {
            playingIds.put(id, true);
            activeIds.put(id, true);
            lastPlayId = playGeneration;
        }

        return id;
    }

    public long playAtDefaultVolume(boolean loop) {
        return play(1.0f, 0.0f, 0.0f, loop, null);
    }


    /**
     * Clears the sound-wide playing flag and notifies the listener before removing the id.
     */
    public final void onInstanceStopped(long id) {
        playing = false;

        if (listener != null) {
            listener.onSoundEvent();
        }
        playingIds.remove(id);
        activeIds.remove(id);

        DebugScreenDisplay.removeEntry(id + " " + path);
    }

    /**
     * Does nothing before the clip has loaded.
     */
    public void pause() {
        if (!loaded) {
            return;
        }
        Iterator itr = playingIds.keyIterator();
        // pauses only the first instance marked as playing, otherwise the whole sound
        boolean isPlaying = false;
        while (itr.hasNext()) {
            isPlaying = (Boolean) playingIds.get(itr.next());
            if (isPlaying == true) {
                clip.pause((Long) itr.next());
                break;
            }
        }

        if (!isPlaying) {
            clip.pause();
        }
        paused = true;
    }

    /**
     * Clearing paused lets updatePool resume ticking this sound's slots.
     */
    public void resume() {
        Iterator itr = playingIds.keyIterator();
        boolean isPlaying = false;
        while (itr.hasNext()) {
            isPlaying = (Boolean) playingIds.get(itr.next());
            if (isPlaying == true) {
                clip.resume((Long) itr.next());
                break;
            }
        }
        if (!isPlaying) {
            clip.resume();
        }

        paused = false;
    }

    public void stop() {
        // Does nothing before a deferred load has finished or after unload.
        if (clip == null) {
            return;
        }
        playing = false;
        // Pool slots still reference this sound, so when they expire the listener is still
        // notified through onInstanceStopped.
        playingIds.clear();
        activeIds.clear();
        clip.stop();
    }

    public void stopInstance(long id) {

        playing = false;
        // Passing -1, the failure value from play, stops every instance.
        if (id != -1) {
            DebugScreenDisplay.removeEntry(id + " " + path);
            playingIds.remove(id);
            activeIds.remove(id);
            clip.stop(id);
        } else {
            stop();
        }
    }

    /**
     * Rebuilds the 100-slot ring, resets instanceCount and fills the table of paths limited per
     * generation.
     */
    public static void initialize() {
        poolIndex = 0;
        pool = new SoundTime[SOUND_POOL_SIZE];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new SoundTime();
        }
        Sound.instanceCount = 0;

        instanceLimits = new DictionaryKeyValue<>();
        //enemies
        instanceLimits.put("audio/enemies/tentacles1.ogg", 1);
        instanceLimits.put("audio/enemies/tentacles2.ogg", 1);
        instanceLimits.put("audio/enemies/tentacles3.ogg", 1);

        instanceLimits.put("audio/enemies/tentacles4.ogg", 1);

        //surrounding
        instanceLimits.put("audio/surrounding/bigBoulderImpact.ogg", 1);
        instanceLimits.put("audio/surrounding/terrainBreakLoop2.ogg", 1);
        instanceLimits.put("audio/surrounding/rockCollision1.ogg", 1);
        instanceLimits.put("audio/surrounding/rockBreak.ogg", 1);
        instanceLimits.put("audio/surrounding/laserBeam.ogg", 1);

        instanceLimits.put("audio/enemies/roomBoss/Phase1/Phase1Attack3/tentaclesEnter.ogg", 1);
        instanceLimits.put("audio/enemies/roomBoss/Phase1/Phase1Attack3/tentaclesSmash.ogg", 1);

        instanceLimits.put("audio/FireSpray.ogg", 1);
    }

    public static int priority(String path) {
        // Returns 99 for any path; the argument is ignored.
        return 99;
    }

    public static void runPendingLoads() {
        try {
            if (asyncLoadTasks == null) {
                return;
            }
            for (int i = 0; i < asyncLoadTasks.size(); i++) {
                // Each queued load runs through GameGDX.runOnCachedThread.
                GameGDX.runOnCachedThread(((Runnable) asyncLoadTasks.get(i)));
            }

            // If dispatching throws, this clear is skipped and the whole list, including tasks
            // already dispatched, stays queued for the next call.
            asyncLoadTasks.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read only in playInternal, where it mutes this sound while soundsEnabled is false.
     */
    public boolean voiceFlag = false;

    /**
     * Tracks the playback window of one played sound instance.
     */
    public static class SoundTime {
        public Timer timer;
        public Sound sound;
        public long endTime;
        public String tag;

        public SoundTime() {
            tag = "";
            // The initial 999-second duration is replaced by recordPlayback on each use.
            timer = new Timer(999.0f);
        }

        @Override
        public String toString() {
            // The "endTime" label prints the timer's duration, not the endTime field.
            return " Sound = " + sound + " endTime " + timer.getDurationSeconds();
        }

        public boolean isExpired() {
            // Stops the timer once tick reports expiry.
            if (timer.tick()) {
                timer.stop();
                return true;
            }
            return false;
        }

        public void finish() {
            if (sound != null) {
                Sound.finishInstance(sound, endTime);
            }
        }

        public void reset() {
            // A null sound marks the slot as empty, so updatePool skips it.
            endTime = -1;
            sound = null;
            tag = "";
            timer.stop();
        }
    }

    /**
     * Each occupied slot that is not paused is ticked; an expired slot is finished and then
     * emptied, but if finish throws, reset is skipped and the slot keeps its sound.
     */
    public static void updatePool() {
        SoundTime slot;
        for (int i = 0; i < pool.length; i++) {
            slot = pool[i];
            if (slot.sound == null) {
                continue;
            }
            if (slot.sound.paused == true) {
                continue; //do not update for paused Sounds.
            }

            if (slot.isExpired()) {
                try {
                    pool[i].finish();
                    pool[i].reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
