/*
 * Shakes a camera back and forth along one axis with a swing that shrinks over a fixed duration,
 * then puts the camera back where it was. start offsets the camera by half the amplitude and arms
 * a Timer that fires every timerInMS; each tick of updateShake moves the camera the opposite way
 * by the current swing. offset holds the sum of all moves so finish, or the end of the duration,
 * can translate by -offset. update must be called every frame for the shake to advance.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;

public class CamTranslateShake {
    /**
     * Static, so all instances share it; start checks it to decide between restarting and
     * beginning a shake.
     */
    public static boolean isShaking = false;
    public boolean horizontal;
    public float amplitude;
    /**
     * Total translation applied so far, equal to the camera's displacement from where it was
     * before the shake; each step is rounded once and the same value is used for both the move and
     * the sum, which keeps the two equal.
     */
    public float offset;
    /**
     * Starts at -1 so the first tick flips it to +1, moving against the initial -amplitude/2
     * offset.
     */
    public int direction = -1;

    public long startTime;
    public boolean active;
    public Timer timer;
    /**
     * duration is the total shake length in ms, measured from startTime; timerInMS is the tick
     * interval, handed to Timer in seconds, so 50 ms becomes 0.05.
     */
    public int duration, timerInMS;

    public void finish(OrthographicCamera camera) {
        // Does nothing unless a shake is both flagged and active.
        if (!isShaking) return;

        if (active) {
            if (horizontal) {
                setCameraOffsetLocked(-offset, 0, camera);
            } else {
                setCameraOffsetLocked(0, -offset, camera);
            }
            timer.stop();
            active = false;
            isShaking = false;
        }
    }

    public final void resetTimer() {
        if (timer.isRunning()) {
            // A running timer only gets the new duration; a stopped one is reset with it and
            // ended, as initTimer does.
            timer.setDurationRaw(timerInMS / 1000f);
        } else {
            float durationInSeconds = (float) timerInMS / 1000;
            timer.resetDuration(durationInSeconds);
            timer.end();
        }
    }

    // horizontal: shake along x, otherwise along y
    public void start(int duration, float amplitude, int timerInMS, OrthographicCamera camera, boolean horizontal) {
        this.duration = duration;
        this.amplitude = amplitude;
        this.timerInMS = timerInMS;
        this.horizontal = horizontal;

        // A restart during a shake keeps offset and the camera's displacement and adds no new
        // half-amplitude offset, so the final undo still returns the camera exactly.
        if (isShaking) {
            resetTimer();
            startTime = PlatformService.getTimeMillis();
        } else {
            isShaking = true;
            startTime = PlatformService.getTimeMillis();

            if (this.horizontal) //translation is done here
                translateCamera(-this.amplitude / 2f, 0, camera);
            else
                translateCamera(0, -this.amplitude / 2f, camera);
            initTimer();
        }
    }

    public final void updateShake(OrthographicCamera camera) {
        // The shake does not advance while the pause overlay is shown.
        if (Game.isPauseOverlayShown)
            return;

        if (timer.tick()) {

            int currentTime = (int) (PlatformService.getTimeMillis() - startTime);
            if (currentTime < duration) {

                // alternate the direction on every tick
                int nextDirection = (direction *= -1);

                // The swing is lerped from amplitude toward 0 by the elapsed fraction; 250 ms into
                // a 500 ms shake gives a fraction of 0.5.
                float newOffset = Utility.lerp(amplitude, 0, (float) currentTime / duration);

                float deltaOffset = nextDirection * newOffset;

                // Rounded to two decimals, so 3.14159 becomes 3.14.
                deltaOffset = Math.round(deltaOffset * 100f) / 100f;

                offset += deltaOffset;

                if (horizontal) {
                    translateCamera(deltaOffset, 0, camera);
                } else {
                    translateCamera(0, deltaOffset, camera);
                }
            } else {
                // Duration has passed: translating by -offset returns the camera to its starting
                // spot before the shake is stopped.
                if (horizontal) {
                    setCameraOffsetLocked(-offset, 0, camera);
                } else {
                    setCameraOffsetLocked(0, -offset, camera);
                }
                timer.stop();
                active = false;
                isShaking = false;
            }
        }
    }

    public final void initTimer() {
        active = true;
        offset = 0;
        direction = -1;
        if (timer == null) {
            float durationInSeconds = (float) timerInMS / 1000;
            timer = new Timer(durationInSeconds);
        } else {
            float durationInSeconds = (float) timerInMS / 1000;
            timer.resetDuration(durationInSeconds);
        }
        timer.end();

        //now start at -amp/2 then start shake to proceed
        offset += -amplitude / 2;
    }

    public void setCameraOffsetLocked(float dx, float dy, OrthographicCamera camera) {
        camera.translate(dx, dy);
        // This variant recomputes the camera matrices at once; translateCamera leaves that to the
        // next camera update.
        camera.update(false);
    }

    public void translateCamera(float dx, float dy, OrthographicCamera camera) {
        camera.translate(dx, dy);
    }

    public void update(OrthographicCamera camera) {
        if (!active) return;

        updateShake(camera);
    }
}
