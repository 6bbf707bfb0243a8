/*
 * Keeps one WaveForm per track name in a static dictionary and tests whether the current music
 * position hits a pulse in it. initialize must run before the other methods, because they use the
 * dictionary it creates.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.platform.DictionaryKeyValue;

public class MusicSpineEventManager {
    public static DictionaryKeyValue waveForms;

    public static void initialize(){
        waveForms = new DictionaryKeyValue();
    }

    /**
     * A name already loaded keeps its first WaveForm.
     */
    public static void loadWaveForm(String trackName) {
        if(waveForms.containsKey(trackName)){
            return;
        }
        WaveForm waveForm = new WaveForm(trackName);
        waveForms.put(trackName, waveForm);
    }

    public static WaveForm getWaveForm(String trackName){
        return (WaveForm) waveForms.get(trackName);
    }

    /**
     * Returns false when the HUD has no music recorder or no music is loaded. Otherwise the track
     * must already be loaded, and the position is scaled by 1000 before detectPulse.
     */
    public static boolean isEventTriggered(String track, float tolerance, float centerFrequency){
        if(HUDManagerJA4.musicRecorder == null){
            return false;
        }
        if(MusicManager.currentMusic != null) {
            float currentPosition = MusicManager.currentMusic.getPosition() * 1000f;
            return ((WaveForm) waveForms.get(track)).detectPulse(currentPosition, tolerance, centerFrequency);
        }
        return false;
    }
}
