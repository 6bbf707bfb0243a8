package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.musicWaveFormTool.MusicEventsTestView2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Music;

/**
 * Static state for a single track. pendingAction codes: 1000 stop permanently, 1002 pause, 1004
 * start the queued track, and 1001 and 1003 for fade-ins, which have no completion case. -999
 * means none. savedPosition holds the fade's target volume.
 */
public class MusicManager {
    public static float savedPosition;
    public static String currentPath;
    public static int queuedLoops;
    public static boolean fading;
    public static boolean paused;
    public static float queuedVolume;
    public static float defaultVolume;
    public static Music currentMusic;
    public static String queuedPath;
    public static int pendingAction;
    public static boolean stoppedByUser;
    public static float fadeStep = 0.01f;
    public static DictionaryKeyValue pathMapping = new DictionaryKeyValue();

    /**
     * Resets the state of the music manager and loads the music path mapping from file.
     */
    public static void initialize() {
        stoppedByUser = false;
        pendingAction = 0;
        savedPosition = 0.0f;
        fading = false;
        queuedVolume = 0.0f;
        queuedPath = null;
        queuedLoops = 0;
        fadeStep = 0.01f;
        currentMusic = null;
        currentPath = null;
        pathMapping = LoadResources.loadKeyValueFile("musicPathMapping.csv");
    }

    /**
     * Stops and disposes the current music and creates the track with the given ID.
     * @param trackId ID of the music track: 1 for menu, 2 for bonus area, 4 for the current path.
     */
    public static void playTrack(int trackId) {

        // IDs other than 1, 2 and 4 leave currentMusic null after the old track is disposed.
        stopMusic();
        disposeMusic();

        switch (trackId) {
            case 1: {
                currentMusic = createMenuMusic();
                break;
            }
            default:
                break;

            case 4: {
                currentMusic = createCurrentTrack();
                break;
            }

            case 2: {
                currentMusic = createBonusMusic();
                break;
            }
        }
    }

    /**
     * Disposes the current music and resets the parameters of the music manager.
     */
    public static void deallocate() {

        // -999 matches no case in completePendingAction, so nothing runs after a fade.
        pendingAction = -999;
        disposeMusic();
        stoppedByUser = false;
        savedPosition = 1;
        currentPath = null;
        fading = false;
        queuedVolume = 1;
        queuedPath = null;
        queuedLoops = -1;
        fadeStep = 0.01f;
    }

    /**
     * Creates a new music with the provided volume and path and plays it.
     * @param volume this init volume of the new track. A float value in [0.0-1.0]
     * @param path music file path.
     * @param loop loop setting of the track.
     */
    public static void startMusic(float volume, String path, int loop) {
          disposeMusic();
         currentMusic = createMusic(volume, path, loop);
         play();
    }

    /**
     * Starts a music track with a fade in and optionally displays the audio wave form for spine events.
     * @param volume this init volume of the new track. A float value in [0.0-1.0]
     * @param path music file path.
     * @param loop loop setting of the track.
     * @param showEvents boolean value for displaying the spine events over the wave form.
     */
    public static void startMusicWithEvents(float volume, String path, int loop, boolean showEvents){
        disposeMusic();
        currentMusic = createMusic(volume, path, loop);
        if (showEvents)
            ViewGameplay.musicEventsView = new MusicEventsTestView2(MusicManager.currentMusic.player, path);
        beginFadeIn();
    }
    /**
     * Creates and plays the track with the given ID, unless the current path is already playing and the ID is 4.
     * @param trackId ID of the music track.
     */
    public static void playIfChanged(int trackId) {
        // If currentPath is null the paths never match, and playTrack(4) then leaves currentMusic
        // null.
        if (currentMusic == null || !currentMusic.getPath().equals(currentPath) || trackId != 4) {
            playTrack(trackId);
            play();
        }

    }

    public static Music createBonusMusic() {
        defaultVolume = 0.6f;
        return new Music(defaultVolume, "audio/music/bonusArea/music1.ogg", -1);
    }

    /**
     * Creates a new music with the given volume and path.
     * @param initvolume this init volume of the new track. A float value in [0.0-1.0]
     * @param path music file path.
     * @param loop loop setting of the track.
     * @return a music object which has the requested volume and file path.
     */
    public static Music createMusic(float initvolume, String path, int loop) {
        defaultVolume = initvolume;
        return new Music(initvolume, path, loop);
    }

    /**
     * Creates the menu music track.
     * @return Music object having a volume and file path.
     */
    public static Music createMenuMusic() {
        defaultVolume = 0.6f;
        return new Music(defaultVolume, "audio/music/menu/menuMusic.ogg", -1);
    }

    /**
     * Creates a track from the current path at full volume.
     * @return a Music object for the current path or null if no path is set.
     */
    public static Music createCurrentTrack() {
        if (currentPath == null)
            return null;
        return new Music(1, currentPath, -1);
    }

    /**
     * Completes the action queued for the current track once its fade has finished.
     * This includes:
     * 1. stopping the current track.
     * 2. pausing the current track.
     * 3. starting a new track.
     */
    public static void completePendingAction() {
        // Runs from updateFade once the volume reaches the fade target.
        switch (pendingAction) {
            case 1000: {
                stopPermanently();
                break;
            }
            case 1002: {
                pause();
                break;
            }
            case 1004: {
                startMusicWithEvents(queuedVolume,queuedPath,queuedLoops,false);
                // Clears the queue after starting so a later 1004 cannot replay stale values.
                queuedVolume = -1;
                queuedPath = null;
                queuedLoops = -1;
                break;
            }
        }

        // Restores the default step that queueFadeInWithStep may have changed.
        fadeStep = 0.01f;
        pendingAction = -999;


    }

    /**
     * Pauses the current music track and sets the paused flag.
     */
    public static void pause() {
        if (MusicManager.currentMusic != null) {
            paused = true;
            MusicManager.currentMusic.pause();
        }
    }

    /**
     * Fades the current track out and pauses it afterwards.
     */
    public static void queuePause() {
        paused = true;
        // Target volume 0: the track fades to silence before pausing.
        MusicManager.savedPosition = 0.0f;
        MusicManager.pendingAction = 1002;
        MusicManager.fading = true;
    }

    /**
     * Plays the current music track.
     */
    public static void play() {
        if (MusicManager.currentMusic != null) {
            MusicManager.currentMusic.play();
        }
        stoppedByUser = false;
    }

    /**
     * Sets the parameters for fade in of the current track.
     */
    public static void beginFadeIn() {
        // Starts silent and sets the target to the track's initial volume. Code 1003 leaves no
        // action after the fade.
        MusicManager.currentMusic.setVolume(0.0f);
        MusicManager.savedPosition = MusicManager.currentMusic.getInitialVolume();
        MusicManager.pendingAction = 1003;
        currentMusic.play();
        fading = true;
        stoppedByUser = false;
    }

    /**
     * Restores the default volume of the current track.
     */
    public static void restoreVolume() {
        if (MusicManager.currentMusic != null) {
            currentMusic.setVolume(defaultVolume);
        }
    }

    /**
     * Unpauses the music track unless it was stopped by the user. Sets the paused flag to false.
     */
    public static void resume() {
        // After stopPermanently, only play() or beginFadeIn clears this flag and allows resuming.
        if (MusicManager.stoppedByUser) {
            return;
        }
        if (MusicManager.currentMusic != null) {
            MusicManager.paused = false;
            currentMusic.resume();
        }
    }

    /**
     * Plays the current track starting silent and fades it in to its initial volume.
     */
    public static void queueFadeOut() {
        if (MusicManager.currentMusic == null) {
            return;
        }
        MusicManager.paused = false;
        // Starts from silence and fades up to the initial volume; 1001 has no completion action.
        MusicManager.currentMusic.setVolume(0.0f);
        MusicManager.savedPosition = MusicManager.currentMusic.getInitialVolume();
        MusicManager.pendingAction = 1001;
        MusicManager.fading = true;
        play();
    }

    /**
     * Sets the volume of the music track to the given volume/
     * @param volume value in [0-1]
     */
    public static void setVolume(float volume) {
        if (MusicManager.currentMusic != null) {
            MusicManager.currentMusic.setVolume(volume);
        }
    }

    /**
     * Fades the current track out and then starts the track specified.
     * @param volume Initial volume of the track.
     * @param path File path of the track.
     * @param looper Loop setting of the track.
     */
    public static void queueTrackChange(float volume, String path, int looper) {
        MusicManager.paused = false;
        // Fades the current track to 0; completePendingAction then starts the queued track with a
        // fade-in.
        MusicManager.savedPosition = 0.0f;
        MusicManager.pendingAction = 1004;
        MusicManager.fading = true;
        MusicManager.queuedVolume = volume;
        MusicManager.queuedPath = path;
        MusicManager.queuedLoops = looper;
    }

    /**
     * Stops the current music being played temporarily.
     */
    public static void stopMusic() {
        if (MusicManager.currentMusic != null) {
            paused = false;
            MusicManager.currentMusic.stop();
        }
    }

    public static void stop() {
        stopMusic();
    }

    /**
     * Stops the current music being played permanently.
     */
    public static void stopPermanently() {
        if (MusicManager.currentMusic != null) {
            paused = false;
            MusicManager.currentMusic.stop();
            stoppedByUser = true;

        }
    }

    public static boolean isPlaying(){
        if (currentMusic != null)
            return currentMusic.isPlaying();
        else
            return false;
    }

    public static boolean isPaused(){
        return paused;
    }

    /**
     * Fades the current track out with the default step and stops it afterwards.
     */
    public static void queueFadeIn() {
        paused = false;
        queueFadeInWithStep(0.01f);
    }

    /**
     * Fades the current track out and stops it afterwards.
     * @param fadeStep amount by which the volume changes per update.
     */
    public static void queueFadeInWithStep(float fadeStep) {
        paused = false;
        savedPosition = 0.0f;
        // Fades to silence, then stopPermanently sets stoppedByUser, which blocks resume.
        pendingAction = 1000;
        fading = true;
        // This step stays in use until completePendingAction restores 0.01.
        MusicManager.fadeStep = fadeStep;
    }

    public static void disposeMusic(){
        if (currentMusic == null)
            return;

        try {
            currentMusic.stop();
            currentMusic.unload();
            currentMusic = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Moves the volume of the current track towards the fade target and completes the queued action once reached.
     */
    public static void updateFade() {

        if (!fading) {
            return;
        }
        // With no current music, fading stays true and the pending action waits.
        if (currentMusic != null) {
            currentMusic.setVolume(Utility.moveTowards(currentMusic.getVolume(), savedPosition, fadeStep));
            // Completion needs the volume to equal the target exactly.
            if (currentMusic.getVolume() == savedPosition) {
                fading = false;
                completePendingAction();
            }
        }
    }


    /** Result jingles play once, at the menu music's volume. */
    public static void playVictoryMusic() {
        startMusic(0.6f, "audio/music/levelClear/victory.ogg", 0);
    }

    public static void playLevelClearMusic() {
        startMusic(0.6f, "audio/music/levelClear/levelClear.ogg", 0);
    }

    /** The level-clear screen ends the gameplay track. */
    public static void onLevelClear() {
        stopMusic();
    }

    /** A fade still running when a view closes is finished at once, so its queued action is not lost. */
    public static void onViewExit() {
        if (fading) {
            fading = false;
            completePendingAction();
        }
    }
}
