/*
 * A Screen whose update ignores the hook chain and advances its own Timer instead, turning elapsed
 * frames into the closing fraction. start and stop both reset the fraction to 0; start also
 * records the type.
 */
package com.taltavik.gamemanager;

/**
 * The shutter drawn over the game while the view changes underneath it (a restart from a
 * checkpoint is type 1, a skipped cinematic type 2). start closes it, stop opens it again; while
 * it runs, update moves closedAmount from 0 (open) to 1 (fully closed) over CLOSE_SECONDS.
 */
public class ScreenShutter extends Screen
{
    public static final float CLOSE_SECONDS = 0.5f;

    public int type;
    public boolean running;
    public float closedAmount;
    public Timer timer = new Timer(CLOSE_SECONDS);

    public ScreenShutter(int id, GameView parent)
    {
        super(id, parent);
        timer.setAutoReset(false);
    }

    public void start(int type)
    {
        this.type = type;
        running = true;
        closedAmount = 0;
        timer.start(false);
    }

    public void stop()
    {
        running = false;
        closedAmount = 0;
        timer.stop();
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void update()
    {
        // This override replaces Screen.update, so a shutter never runs onUpdate; an idle shutter
        // does nothing on update.
        if (!running)
            return;
        timer.tick();
        // Math.min caps the fraction at 1 once elapsed frames reach the duration; for example, 15
        // of 30 frames gives 0.5, and 45 of 30 gives 1.
        closedAmount = Math.min(1f, timer.elapsedFrames / timer.durationFrames);
    }
}
