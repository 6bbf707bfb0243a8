/*
 * Wraps a libGDX Music stream loaded through AssetsBundleManager, after remapping its path through
 * MusicManager.pathMapping, and scales its volume by Game.musicVolume and the player profile's
 * music volume. instanceCount goes up on each load and down on each unload across all instances.
 * While MusicNode.musicLevelPlaying is set, stop only pauses and mutes, and resume restores the
 * stored volume. pausedAt holds timing for the events list across play, pause and resume.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener {
    /**
     * Raised by every load, including failed ones, and lowered by every unload.
     */
    public static int instanceCount;
    public com.badlogic.gdx.audio.Music player;
    public float volume;
    public String path;
    public ArrayList events;
    public MusicEventListener completionListener;
    /**
     * -1 makes the player loop; any other value plays once.
     */
    public int loopCount;
    /**
     * After play this is the start time in milliseconds; after pause it is the elapsed play time;
     * resume turns it back into a shifted start time, so now minus pausedAt stays the played time.
     */
    public long pausedAt = 0;

    public float initialVolume;

    /**
     * Example: "\music\a.ogg" becomes "/music/a.ogg" for the mapping lookup and, if no mapping
     * exists, is stored and loaded as "music/a.ogg".
     */
    public Music(float volume, String path, int loopCount) {
        String fullpath = path.replace("\\", "/");
        String path2 = (String) MusicManager.pathMapping.getOrDefault(fullpath, fullpath);
        if (path2.startsWith("/")) {
            path2 = path2.substring(1);
        }
        this.volume = volume;
        this.initialVolume = volume;
        this.path = path2;
        this.loopCount = loopCount;
        load(volume, path2, loopCount);
    }

    public static void resetInstanceCount() {
        instanceCount = 0;
    }

    /**
     * libGDX calls this when a non-looping stream ends; it is forwarded only if completionListener
     * is set.
     */
    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music) {
        MusicEventListener musicEventListener = this.completionListener;
        if (musicEventListener != null) {
            musicEventListener.onMusicComplete();
        }
    }

    public float getInitialVolume() {
        return this.initialVolume;
    }

    public String getPath() {
        return this.path;
    }

    public float getPosition() {
        com.badlogic.gdx.audio.Music music = this.player;
        if (music != null) {
            return music.getPosition();
        }
        return 0.0f;
    }

    public float getVolume() {
        return this.volume;
    }

    public boolean isPlaying() {
        com.badlogic.gdx.audio.Music music = this.player;
        if (music == null) {
            return false;
        }
        return music.isPlaying();
    }

    /**
     * Failures are only logged. The count still rises, false is returned, and player is left as it
     * was.
     */
    public boolean load(float volume, String id, int loopCount) {
        Debug.logCategory("Loading..." + id, Debug.LOG_LOADING);
        try {
            LoadingTimeTracker.audioTracker.markStart();
            FileHandle file = AssetsBundleManager.getFileHandle(id);
            this.player = Gdx.audio.newMusic(file);
            this.player.setOnCompletionListener(this);
            this.player.setLooping(loopCount == -1);
            // Example: volume 0.5, Game.musicVolume 1 and profile volume 0.8 give 0.4. Unlike
            // setVolume, Game.timeScale is not applied here.
            this.player.setVolume(volume * Game.musicVolume * PlayerProfile.getMusicVolume());
            LoadingTimeTracker.audioTracker.logSegment("audio: " + id);
        } catch (Exception e) {
            e.printStackTrace();
            instanceCount++;
            return false;
        }
        instanceCount++;
        return true;
    }

    public void pause() {
        if (this.player == null) {
            return;
        }
        this.player.pause();
        // pausedAt becomes the elapsed play time only when events exist.
        if (this.events != null) {
            this.pausedAt = PlatformService.getTimeMillis() - this.pausedAt;
        }
    }

    public void play() {
        // Playing does nothing if the music is already playing, if music is off in the profile, or
        // if there is no player.
        if (isPlaying() || !PlayerProfile.isMusicOn() || this.player == null) {
            return;
        }
        if (MusicNode.musicLevelPlaying && PlayerProfile.getMusicVolume() == 0.0f) {
            this.player.setVolume(0.0f);
        }
        this.player.play();
        ViewGameplay.saveTimerSnapshot();
        // Events are re-armed and the start time is recorded, so event timing counts from this
        // play.
        if (this.events != null) {
            this.pausedAt = PlatformService.getTimeMillis();
            for (int i = 0; i < this.events.size(); i++) {
                ((Event) this.events.get(i)).fired = false;
            }
        }
    }

    /**
     * Unlike play, this does not check isPlaying.
     */
    public void resume() {
        if (!PlayerProfile.isMusicOn() || this.player == null) {
            return;
        }
        // During a level this restores this.volume directly, without the factors that setVolume
        // multiplies in.
        if (MusicNode.musicLevelPlaying) {
            if (PlayerProfile.getMusicVolume() == 0.0f) {
                this.player.setVolume(0.0f);
            } else {
                this.player.setVolume(this.volume);
            }
        }
        this.player.play();
        if (this.events != null) {
            // Shifts the start time by the paused duration; for example, 3000 ms played and
            // resumed at time 10000 gives pausedAt 7000.
            this.pausedAt = PlatformService.getTimeMillis() - this.pausedAt;
        }
    }

    /**
     * The raw volume is stored, while the player gets the scaled value; for example, 0.5 ×
     * musicVolume 1 × timeScale 0.5 × profile 1 gives 0.25.
     */
    public void setVolume(float volume) {
        com.badlogic.gdx.audio.Music music = this.player;
        if (music != null) {
            music.setVolume(Game.musicVolume * volume * Game.timeScale * PlayerProfile.getMusicVolume());
        }
        this.volume = volume;
    }

    public void stop() {
        // During a level the stream is paused and muted, so its position is kept and pausedAt is
        // left as it was.
        if (MusicNode.musicLevelPlaying) {
            if (this.player != null) {
                this.player.pause();
                this.player.setVolume(0.0f);
            }
            return;
        }
        com.badlogic.gdx.audio.Music music = this.player;
        if (music != null) {
            music.stop();
        }
        this.pausedAt = 0;
    }

    /**
     * Works without a loaded player. After this, play() does nothing because player is null.
     */
    public boolean unload() {
        stop();
        if (this.player != null) {
            this.player.dispose();
        }
        this.player = null;
        // The count drops whether or not a player was loaded.
        instanceCount--;
        return true;
    }
}
