/*
 * A frame-counting timer at a fixed 60 frames per second. Durations in seconds are stored as
 * frames, and tick or tickBy advance elapsedFrames only while the timer is running and not paused,
 * returning true once the duration is passed. A new timer is not running, so start (or an alias of
 * it) must be called before ticks count. Many methods are thin aliases of start, stop, tick and
 * setDurationSeconds.
 */
package com.taltavik.gamemanager;

public class Timer {
    public float elapsedFrames;
    public float durationFrames;

    public boolean running;
    public boolean paused;
    public boolean autoReset;
    public boolean cancelled = false;

    /**
     * A non-numeric string throws NumberFormatException. Unlike the float constructor, this one
     * leaves autoReset false.
     */
    public Timer(String durationInString) {
        setDurationSeconds(Float.parseFloat(durationInString));
    }

    /**
     * @param durationInSeconds how long to run the timer
     */
    public Timer(float durationInSeconds) {
        setDurationSeconds(durationInSeconds);
        setAutoReset(true);
    }

    public static float toSeconds(float frames) {
        return (frames / 60f);
    }

    public static float framesToSeconds(int frames) {
        return (0.0F + frames) / 60.0f;
    }

    public static float toFrames(float seconds) {
        return seconds * 60f;
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
    }

    public void end() {
        // This returns early only when durationFrames is -60, the value setDurationSeconds(-1)
        // produces. Otherwise it restarts from zero like start().
        if (this.durationFrames == (-60)) {
            return;
        }
        start(false);
    }

    /**
     * starts the timer from zero; if immediatly is set, the elapsed time is set to the whole duration
     */
    public void start(boolean immediatly) {
        this.running = true;
        resetElapsed();
        if (immediatly) {
            // The cast truncates. A 2.51-second duration is 150.6 frames, so elapsed starts at 150
            // and the next tick, at 151, passes the duration.
            this.elapsedFrames = (int) this.durationFrames;
        }
    }

    public void start() {
        start(false);
    }

    public void activate() {
        start(false);
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    public void deactivate() {
        stop();
    }

    public boolean isEnabled() {
        return isRunning();
    }

    public boolean update() {
        return tick();
    }

    public void setDuration(float durationInSeconds) {
        setDurationSeconds(durationInSeconds);
    }

    /**
     * A timer holds no resources; this is here so owners can release every member alike.
     */
    public void deallocate() {
    }

    public void dispose() {
        deallocate();
    }

    public int getElapsedSecondsWhole() {
        return (int) (this.elapsedFrames / 60f);
    }

    public float getElapsedSeconds() {
        return (this.elapsedFrames / 60f);
    }

    public float getDurationFrames() {
        return this.durationFrames;
    }

    ;

    public float getDurationSeconds() {
        return (this.durationFrames / 60f);
    }

    ;

    public float getTotalSeconds() {
        return (this.durationFrames / 60f);
    }

    ;

    public int getElapsedFrames() {
        return (int) this.elapsedFrames;
    }

    ;

    public float getRemainingSeconds() {
        float elapsedSeconds = getElapsedSeconds();
        // The result is truncated to one decimal place: 3 seconds with 1.26 elapsed gives 1.74,
        // returned as 1.7. Past the end the result is negative.
        return ((int) ((getDurationSeconds() - elapsedSeconds) * 10)) / 10f;
    }

    ;

    public boolean isRunning() {
        return this.running;
    }

    ;

    public boolean isPaused() {
        return this.paused;
    }

    ;

    public void pause() {
        this.paused = true;
    }

    ;

    public void resetDuration(float durationInSeconds) {
        setDurationSeconds(durationInSeconds);
    }

    ;

    public final void resetElapsed() {
        this.elapsedFrames = 0.0f;
    }

    ;

    public final void setDurationSeconds(float durationInSeconds) {
        // Changing the duration also clears elapsed time, but running and paused are left as they
        // are.
        this.durationFrames = durationInSeconds * 60f;
        resetElapsed();
    }

    ;

    public void setAutoReset(boolean enabled) {
        this.autoReset = enabled;
    }

    ;

    public void setDurationRaw(float durationInFrames) {
        // This multiplies by 60 like setDurationSeconds, so 2 gives 120 frames, but elapsed time
        // is kept.
        this.durationFrames = durationInFrames * 60f;
    }

    ;

    public void resume() {
        this.paused = false;
    }

    ;

    public boolean tick() {
        return tickBy(1.0f);
    }

    ;

    public boolean tickBy(float ticks) {
        if (this.running && !this.paused) {
            float elapsedFrames = this.elapsedFrames + ticks;
            this.elapsedFrames = elapsedFrames;
            // The comparison is strict: with a duration of 60 frames and a step of 1, the 61st
            // tick returns true. With autoReset, elapsed goes back to 0; without it, elapsed stays
            // past the end and every later tick returns true.
            if (elapsedFrames > this.durationFrames) {
                if (this.autoReset) {
                    resetElapsed();
                }
                return true;
            }
        }
        return false;
    }

    ;

    public void setElapsedFrames(float elapsedSeconds) {
        // The argument is taken as seconds and stored as whole frames: 1.505 gives 90.
        this.elapsedFrames = (int) (elapsedSeconds * 60f);
    }
}
