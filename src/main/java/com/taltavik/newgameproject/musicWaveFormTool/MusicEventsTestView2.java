/*
 * Builds waveforms from a JSON track list and draws one or all of them scrolling with music
 * playback, with a level bar but no skeletons. For each config entry, the constructor calls
 * prepareTrack, which normalizes sample values, writes them as comma-separated text beside the
 * track path, loads that file through MusicSpineEventManager and appends the resulting WaveForm.
 * musicMap links each WaveForm to its Music. renderGui anchors the drawing at the screen position
 * of the right edge of the "emptyObjects" entity, and keys start, rewind, switch or toggle
 * play-all like the skeleton test view. updateView does nothing, so all progress tracking happens
 * while drawing.
 */
package com.taltavik.newgameproject.musicWaveFormTool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.MusicSpineEventManager;
import com.taltavik.newgameproject.WaveForm;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Locale;

public class MusicEventsTestView2 extends GameView implements AnimationEventListener {

    /**
     * A single index shared by every waveform. When several are drawn in one frame, each call
     * starts where the previous one stopped.
     */
    public int lastFrame;
    public ArrayList waveForms;
    public DictionaryKeyValue musicMap;
    public Music music;
    /**
     * Set from the last sample passed in drawWaveForm and drawn at half height beside the
     * waveform.
     */
    public float barHeight;
    public int currentIndex;
    public boolean playAll;

    public MusicEventsTestView2(Music music1, String locationPath){
        waveForms = new ArrayList<WaveForm>();
        musicMap = new DictionaryKeyValue<WaveForm, Music>();

        String fileName = "Configs/musicEventTest.json";

        JsonReader jsonReader = new JsonReader();
        JsonValue file = jsonReader.parse(Gdx.files.internal(fileName));

        // Every entry needs a "path" string; entries whose path is "tracks" are skipped. Each
        // remaining entry prepares locationPath and maps music1, not a path taken from the entry.
        for(int i = 0; i < file.size; i++) {
            JsonValue trackInfo = file.get(i);

            if(trackInfo.getString("path", null).equals("tracks"))
                continue;

            music = prepareTrack(locationPath, music1);

            // The key is the WaveForm prepareTrack just appended, which is the last element of the
            // list.
            musicMap.put(waveForms.get(waveForms.size() - 1), music);
        }
    }


    /**
     * Writes the sample text to the track path with its extension replaced by .csv, then loads and
     * fetches the WaveForm by that same path, so the save must come before the load. The passed
     * Music is returned unchanged.
     */
    public final Music prepareTrack(String trackPath, Music music1){
        FileHandle trackHandle = Gdx.files.internal(trackPath);

        trackHandle.readBytes();

        ArrayList <Float>pcmValues = new ArrayList<>();

        float []floatArray = new float[pcmValues.size()];

        for (int i = 0; i < pcmValues.size(); i++) {
            floatArray[i] = pcmValues.get(i);
        }

        float[] samples = normalize(floatArray);

        LoadResources.saveText(trackHandle.pathWithoutExtension() + ".csv", joinValues(samples));

        MusicSpineEventManager.loadWaveForm(trackHandle.pathWithoutExtension() + ".csv");

        waveForms.add(MusicSpineEventManager.getWaveForm(trackHandle.pathWithoutExtension() + ".csv"));

        return music1;
    }
    /**
     * Min-max rescaling into 0..1; for example, -2, 0, 2 becomes 0, 0.5, 1. An empty input gives
     * an empty array.
     */
    public static float[] normalize(float[] samples) {
        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;

        for(float f : samples) {
            if(f < min)
                min = f;

            if(f > max)
                max = f;
        }

        float[] normalized = new float[samples.length];

        for(int i = 0; i < samples.length; i++) {
            float normalizedSample = (samples[i] - min) / (max - min);
            normalized[i] = normalizedSample;
        }

        return normalized;
    }
    /**
     * Two decimals in an English locale keep a '.' decimal point, so commas only ever separate
     * values; {0.5, 1} becomes "0.50,1.00".
     */
    public final String joinValues(float[] values) {
        StringBuilder stringBuilder = new StringBuilder();

        for(int i = 0; i < values.length; i++) {
            stringBuilder.append(String.format(Locale.ENGLISH, "%.2f", values[i]));

            if(i < values.length - 1)
                stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }


    /**
     * Uses the same scale as the skeleton view: 16 ms per one-pixel sample and 150 px per unit on
     * the reference lines. Drawing is anchored to the entity's screen x, not a fixed column.
     */
    public final void drawWaveForm(PolygonSpriteBatch pbs, int index){
        WaveForm waveForm = (WaveForm)waveForms.get(index);
        float primaryTime = ((Music) musicMap.get(waveForm)).getPosition()*1000;

        float initialX = Utility.worldToScreenX(((Entity) PolygonMap.entityMap.get("emptyObjects")).right);
        float y = GameManager.designHeight * 0.35f;
        // At 1.6 s playback the first sample is 1600/16 = 100 px left of the anchor plus one.
        float x = initialX + 1 - primaryTime * 1 / 16f;
        float initialX1 = x;
        for (int i = 0; i < waveForm.getSampleCount(); i++) {
            // Every sample is drawn in one colour because this view has no bounds.
            float len = 300 * Math.abs(waveForm.getSample(i)) ;
            Bitmap.drawLine(pbs, x, y + len / 2, x, y - len / 2, 1, 248, 252, 3, 255);

            x += 1;
        }
        float[] levels = new float[]{1, 0.8f, 0.5f};
        for (int i = 0; i < 3; i++) {
            Bitmap.drawStringRgbaScaled(pbs, "" + levels[i], initialX - 50, y - levels[i] * 150, ColorRGBA.WHITE, 0.4f);
            Bitmap.drawLine(pbs, initialX, y - levels[i] * 150, GameManager.designWidth, y - levels[i] * 150, 1, 255, 0, 0, 100);
            Bitmap.drawLine(pbs, initialX, y + levels[i] * 150, GameManager.designWidth, y + levels[i] * 150, 1, 255, 0, 0, 100);
        }


        float seconds = (waveForm.getSampleCount() * 16f / 1000f);

        float secondSpace = 62.5f;
        // Ticks start at the scrolled waveform origin, not the anchor, so they move with playback.
        for (int i = 0; i < seconds; i++) {
            float secondX = initialX1 + i * secondSpace;

            Bitmap.drawStringScaled(pbs, "" + i, secondX, y - 150 - 15, 0.45f);
            Bitmap.drawLine(pbs, secondX, y - 150, secondX, y - 150 - 15, 1, 0, 0, 255, 255);
        }


        // The level bar sits 15 px left of the anchor, on the same 150 px backdrop as the other
        // view.
        Bitmap.drawLine(pbs, initialX - 15, y, initialX - 15, y - 150, 10, 255, 0, 0, 255);
        Bitmap.drawLine(pbs, initialX - 15, y, initialX - 15, y - barHeight / 2, 10, 0, 255, 0, 255);

        int sampleToLoadTill = (int) Math.floor(primaryTime / 16);
        for (int i = lastFrame; i < sampleToLoadTill; i++) {
            float sampleValue = waveForm.getSample(i);
            float normalizedValue = sampleValue / waveForm.peakValue;

            // Each passed sample overwrites the value, so only the last one in the batch counts
            // and its sign is kept.
            barHeight = normalizedValue * 300;
        }
        lastFrame = sampleToLoadTill;
        barHeight = Utility.moveTowards(barHeight, 0, 3);
    }



    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // start playback
        if(keyCode == 176)
        {
            // Starts playback through resetAllTracks rather than toggling it.
            resetAllTracks();
        }
        // rewind and pause
        if(keyCode == 167)
        {
            if(playAll)
            {
                Object[] keys = musicMap.keys();

                for(int i = 0; i < keys.length; i++){
                    ((Music) musicMap.get((WaveForm)keys[i])).setPosition(0);
                    ((Music) musicMap.get((WaveForm)keys[i])).pause();
                }
            }
            else{
                // Outside playAll mode this uses music, which only the constructor assigns here,
                // not the track at currentIndex.
                music.setPosition(0);
                music.pause();
            }

        }

        // stop all tracks and switch to the next one
        if(keyCode == 153)
        {
            Object[] keys = musicMap.keys();

            for(int i = 0; i < keys.length; i++){
                ((Music) musicMap.get((WaveForm)keys[i])).play();
                ((Music) musicMap.get((WaveForm)keys[i])).setPosition(0);
                ((Music) musicMap.get((WaveForm)keys[i])).stop();
            }

            // Wraps over the waveform list; with 2 tracks, index 1 becomes 0.
            currentIndex = (currentIndex + 1) % waveForms.size();
        }

        // toggle play-all mode and stop all tracks
        if(keyCode == 155)
        {
            playAll = !playAll;

            Object[] keys = musicMap.keys();

            for(int i = 0; i < keys.length; i++){
                ((Music) musicMap.get((WaveForm)keys[i])).play();
                ((Music) musicMap.get((WaveForm)keys[i])).setPosition(0);
                ((Music) musicMap.get((WaveForm)keys[i])).stop();
            }
        }
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void render(PolygonSpriteBatch pbs, float dt) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {

    }

    /**
     * Starts playback and sets full volume without changing the position.
     */
    public static void resetMusic(Music music)
    {
        music.play();
        music.setVolume(1);
    }

    public void resetAllTracks(){
        if(playAll)
        {
            Object[] keys = musicMap.keys();

            for (int i = 0; i < keys.length; i++) {
                resetMusic(((Music) musicMap.get((WaveForm) keys[i])));
            }
        }
        else
        {
            resetMusic(music);
        }
    }

    @Override
    public void renderGui(PolygonSpriteBatch pbs) {

        // In playAll mode every waveform is drawn at the same y and they share lastFrame and
        // barHeight.
        if(playAll) {
            for(int i = 0; i < waveForms.size(); i++) {
                drawWaveForm(pbs, i);
            }
        }
        else
        {
            drawWaveForm(pbs, currentIndex);
        }
    }



    @Override
    public void onPause() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void onCommand(int commandID, String param) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    // -------------------------
    // AnimationEventListener
    // -------------------------
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }
}
