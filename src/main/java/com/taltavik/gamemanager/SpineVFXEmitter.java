/*
 * Pairs a Spine event with a lifetime timer that starts at construction; start only restarts a
 * timer that is not running, and isFinished returns the result of ticking it, so each call ticks
 * once.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpineEventData;

public class SpineVFXEmitter {
    public SpineEventData event;
    public Timer timer;

    public SpineVFXEmitter(SpineEventData event, float lifeTime) {
        this.event = event;
        timer = new Timer(lifeTime);
        timer.start(true);
    }

    public void start(){
        if(timer.isRunning())return;
        timer.start(true);
    }

    public void stop(){
        timer.stop();
    }

    public boolean isFinished() {
        if(timer.tick()){
            return true;
        }
        return false;
    }
}
