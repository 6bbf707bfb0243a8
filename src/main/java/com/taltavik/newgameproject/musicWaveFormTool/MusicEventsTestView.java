/*
 * Plays music tracks and draws each track's waveform, which scrolls with the playback position,
 * next to one MusicEventTestSkeleton per track. Samples that playback has passed are fed to that
 * skeleton so they can fire animations. waveForms and skeletons are read at the same index, and
 * musicMap gives the Music for each WaveForm. Keys toggle playback, rewind, move currentIndex, or
 * flip playAll, which picks whether every track or only the current one is drawn and updated.
 * Event firing happens inside renderGui through drawSkeletonWave, while updateView only advances
 * skeleton animation.
 */
package com.taltavik.newgameproject.musicWaveFormTool;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.WaveForm;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

@SuppressWarnings({"unchecked", "unused", "FieldCanBeLocal"})
public class MusicEventsTestView extends GameView implements AnimationEventListener {

    // Read at the same index as skeletons; each entry is also a key of musicMap.
    public ArrayList waveForms;
    public DictionaryKeyValue musicMap;
    // Track used by the play and rewind keys when playAll is false; updateView reassigns it every
    // frame.
    public Music music;
    // Pixel height of the green level bar, set from in-range samples. In playAll mode every drawn
    // track shares this one field.
    public float barHeight;
    public int currentIndex;
    public boolean playAll;
    public ArrayList skeletons;


    // Time is the track position in milliseconds, and each sample stands for 16 ms drawn one pixel
    // wide. At 2 s the first sample therefore sits 2000/16 = 125 px left of x = 76.
    private void drawSkeletonWave(PolygonSpriteBatch pbs, int index) {
        MusicEventTestSkeleton skeleton = (MusicEventTestSkeleton) skeletons.get(index);

        float lowerBound = skeleton.lowerBound;
        float upperBound = skeleton.upperBound;

        WaveForm waveForm = (WaveForm) waveForms.get(index);

        float primaryTime = ((Music) musicMap.get(waveForm)).getPosition() * 1000;

        float y = GameManager.designHeight * 0.35f;

        float initialX = 76 - primaryTime * 1 / 16f;
        float x = initialX;
        for (int i = 0; i < waveForm.getSampleCount(); i++) {
            // The absolute value lets negative samples be tested against the bounds by magnitude:
            // orange and translucent outside them, yellow and opaque inside.
            float value = Math.abs(waveForm.getSample(i));

            // Each line is 300 px per unit, split evenly above and below y, so the reference lines
            // below use 150 px per unit.
            float len = 300 * value;

            if (value < lowerBound || value > upperBound)
                Bitmap.drawLine(pbs, x, y + len / 2, x, y - len / 2, 1, 252, 107, 3, 100);
            else
                Bitmap.drawLine(pbs, x, y + len / 2, x, y - len / 2, 1, 248, 252, 3, 255);

            x += 1;

        }

        float[] levels = new float[]{1, 0.8f, 0.5f};

        for (int i = 0; i < 3; i++) {
            Bitmap.drawStringRgbaScaled(pbs, "" + levels[i], 25, y - levels[i] * 150, ColorRGBA.WHITE, 0.4f);
            Bitmap.drawLine(pbs, 75, y - levels[i] * 150, GameManager.designWidth, y - levels[i] * 150, 1, 255, 0, 0, 100);
            Bitmap.drawLine(pbs, 75, y + levels[i] * 150, GameManager.designWidth, y + levels[i] * 150, 1, 255, 0, 0, 100);
        }

        // Axis length in seconds. For example, 250 samples × 16 ms = 4 s, and ticks are 62.5 px
        // apart because 1000 ms / 16 ms = 62.5 samples per second.
        float seconds = (waveForm.getSampleCount() * 16f / 1000f);

        float secondSpace = 62.5f;
        for (int i = 0; i < seconds; i++) {
            float secondX = initialX + i * secondSpace;
            Bitmap.drawStringScaled(pbs, "" + i, secondX, y - 150 - 15, 0.45f);
            Bitmap.drawLine(pbs, secondX, y - 150, secondX, y - 150 - 15, 1, 0, 0, 255, 255);
        }


        // The bounds are drawn on the same 150 px-per-unit scale, above the centre line only.
        float fromY = y - lowerBound * 150;
        Bitmap.drawStringRgbaScaled(pbs, "" + lowerBound, 25, fromY, ColorRGBA.GREEN, 0.4f);
        Bitmap.drawLine(pbs, 75, fromY, GameManager.designWidth, fromY, 1, 0, 255, 0, 150);

        float toY = y - upperBound * 150;
        Bitmap.drawStringRgbaScaled(pbs, "" + upperBound, 25, toY, ColorRGBA.GREEN, 0.4f);
        Bitmap.drawLine(pbs, 75, toY, GameManager.designWidth, toY, 1, 0, 255, 0, 150);

        // Red backdrop 150 px tall with the green bar at barHeight/2 over it, so a barHeight of
        // 300 fills it.
        Bitmap.drawLine(pbs, 60, y, 60, y - 150, 10, 255, 0, 0, 255);
        Bitmap.drawLine(pbs, 60, y, 60, y - barHeight / 2, 10, 0, 255, 0, 255);

        // Processes the samples passed since the last call. For example, lastFrame 120 at 2000 ms
        // handles samples 120 to 124. After a rewind the target is below lastFrame, so nothing
        // runs and lastFrame simply drops back.
        int sampleToLoadTill = (int) Math.floor(primaryTime / 16);
        for (int i = skeleton.lastFrame; i < sampleToLoadTill; i++) {
            float particleValue = waveForm.getSample(i);
            // Unlike the drawing loop, the sign is kept here, so a negative sample is not in range
            // of positive bounds.
            float normalizedValue = particleValue / waveForm.peakValue;


            if (normalizedValue > lowerBound && normalizedValue < upperBound) {
                barHeight = 300 * normalizedValue;
            }

            // Every sample in one batch gets the same time, so a run of consecutive in-range
            // samples fires one animation per batch. An out-of-range sample in between resets the
            // skeleton's time and lets the next one fire again.
            skeleton.updateEvents(sampleToLoadTill, normalizedValue);
        }
        skeleton.lastFrame = sampleToLoadTill;
        // Runs on every draw, so the bar falls back toward zero through Utility.moveTowards with a
        // step of 3 when no new in-range samples arrive.
        barHeight = Utility.moveTowards(barHeight, 0, 3);
    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // toggle play/pause
        if(keyCode == 176)
        {
            // Each track is toggled on its own state, so tracks that differ stay different.
            if(playAll)
            {
                Object[] keys = musicMap.keys();

                for(int i = 0; i < keys.length; i++)
                {
                    togglePlayPause(((Music) musicMap.get((WaveForm)keys[i])));
                }
            }
            else
            {
                togglePlayPause(music);
            }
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
                music.setPosition(0);
                music.pause();
            }

        }

        // stop all tracks and switch to the next one
        if(keyCode == 153)
        {
            // Each track is played, rewound to zero and then stopped, which leaves all of them
            // stopped at the start before the index changes.
            Object[] keys = musicMap.keys();

            for(int i = 0; i < keys.length; i++){
                ((Music) musicMap.get((WaveForm)keys[i])).play();
                ((Music) musicMap.get((WaveForm)keys[i])).setPosition(0);
                ((Music) musicMap.get((WaveForm)keys[i])).stop();
            }

            // The pre-increment and modulo wrap the index; with 3 skeletons, index 2 becomes 3 % 3
            // = 0.
            currentIndex = ++currentIndex % skeletons.size();
        }

        // toggle play-all mode and stop all tracks
        if(keyCode == 155)
        {
            // Every track is stopped at position zero after the mode change, so the new mode
            // starts from silence.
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

    // Volume is set to 1 after both play and pause.
    public static void togglePlayPause(Music music)
    {
        if(!music.isPlaying())
        {
            music.play();
        }
        else{
            music.pause();
        }

        music.setVolume(1);
    }

    @Override
    public void renderGui(PolygonSpriteBatch pbs) {
        // Skeletons are drawn in both modes and before the waveforms, so the waveforms overlay
        // them.
        for(int i = 0; i < skeletons.size(); i++) {
            ((MusicEventTestSkeleton)skeletons.get(i)).draw(pbs);
        }

        // Every waveform is drawn at the same y, so in playAll mode they overlap.
        if(playAll) {
            for(int i = 0; i < skeletons.size(); i++) {
                drawSkeletonWave(pbs, i);
            }
        }
        else
        {
            drawSkeletonWave(pbs, currentIndex);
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
        // In playAll mode each skeleton advances only while its own track plays. Otherwise every
        // skeleton advances while the current track plays.
        if(playAll) {
            for (int i = 0; i < skeletons.size(); i++) {
                // This assigns the music field, which keyPressed uses outside play-all
                // mode. After this loop the field holds the last track.
                music = (Music)musicMap.get(waveForms.get(i));

                if(music.isPlaying())
                    ((MusicEventTestSkeleton) skeletons.get(i)).update();
            }
        }
        else {
            music = (Music) musicMap.get(waveForms.get(currentIndex));
            if (music.isPlaying()) {
                for (int i = 0; i < skeletons.size(); i++) {
                    ((MusicEventTestSkeleton) skeletons.get(i)).update();
                }
            }
        }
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
