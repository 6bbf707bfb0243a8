package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * Sleeps delayMillis on the thread running this, then queues action for the rendering thread.
 */
class PlatformService$6 implements Runnable {
    public Runnable action;
    public int delayMillis;

    @Override
    public void run() {
        PlatformService.sleepMillis(this.delayMillis);
        Gdx.app.postRunnable(this.action);
    }
}
