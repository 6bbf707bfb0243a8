/*
 * Schedules up to three overlapping vibration requests. queueVibration starts a request in the
 * first DEAD slot and puts every other ALIVE slot to sleep, so the newest request runs alone.
 * updateQueue, called once per fixed tick, advances each slot's timer; whenever one expires, that
 * slot is reset and all sleeping slots are woken with their remaining time. Calling with
 * autoVibrate false clears all slots instead. Motor strengths are only stored, and drawVibration
 * draws nothing.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue {
    /**
     * Shared by every queue, so event ids are unique across queues and start at 1.
     */
    public static int nextEventId = 0;
    public VibrationEvent[] events = new VibrationEvent[3];

    public GameVibrationQueue() {
        for (int i = 0; i < events.length; i++) {
            events[i] = new VibrationEvent();
        }
    }

    public void drawVibration(PolygonSpriteBatch spriteBatch) {
    }

    public final void resetAll() {
        for (int i = 0; i < events.length; i++) {
            VibrationEvent vi = events[i];
            int k = vi.state;
            vi.reset();
        }
    }

    public void updateQueue() {
        for (int i = 0; i < events.length; i++) {
            // isExpired advances the timer of every slot by one tick, whatever state the slot is
            // in.
            if (events[i].isExpired()) {
                events[i].reset();
                //now wake up any sleeping events
                for (int j = 0; j < events.length; j++) {
                    events[j].wakeIfSleeping();
                }
            }
        }
    }

    /**
     * Duration is in milliseconds. When all three slots are busy, no slot starts (sleepIndex stays
     * -1), yet every ALIVE slot is still put to sleep.
     */
    public void queueVibration(float lowFreq, float highFreq, int duration, boolean autoVibrate) {
        if (autoVibrate) {
            int sleepIndex = -1;

            for (int i = 0; i < events.length; i++) {
                if (events[i].tryStart(lowFreq, highFreq, duration)) {
                    sleepIndex = i;
                    break;
                }
            }
            for (int i = 0; i < events.length; i++) {
                if (i == sleepIndex) continue;
                events[i].markSleep();
            }
        } else {
            resetAll();
        }
    }

    public class VibrationEvent {
        public float leftMotor;
        public float rightMotor;
        public Timer timer = new Timer(1.0f);
        public int id = (++nextEventId);

        static final int DEAD = 1;
        static final int ALIVE = 2;
        static final int SLEEP = 3;

        public int state = DEAD;

        public boolean tryStart(float left, float right, int duration) {
            if (state == DEAD) {
                leftMotor = left;
                rightMotor = right;
                state = ALIVE;
                // Converts milliseconds to seconds, so 500 ms becomes 0.5.
                timer.resetDuration(duration / 1000f);
                timer.end();
                return true;
            }
            return false;
        }

        public void reset() {
            state = DEAD;
            leftMotor = rightMotor = 0;
            timer.stop();
        }

        public void markSleep() {
            if (state == ALIVE) {
                state = SLEEP;
            }
        }

        public boolean isExpired() {
            return timer.tickBy(1.0f);
        }

        /**
         * Rebuilds the timer from the frames left, read at 60 frames per second. For example, 90
         * duration frames with 30 elapsed leaves 60 frames, which is 1.0 s or 1000 ms. Cutting to
         * whole milliseconds drops fractions, so 61 frames gives 1016 ms.
         */
        public boolean wakeIfSleeping() {
            if (state == SLEEP) {
                int lengthLeft = (int) (timer.getDurationFrames() - timer.getElapsedFrames());
                float timeInSeconds = lengthLeft / 60f;
                int timeLeftInMilliseconds = (int) (timeInSeconds * 1000);
                timer.resetDuration(timeLeftInMilliseconds / 1000f);
                timer.end();
                state = ALIVE;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            if (state == ALIVE) return "ALIVE: " + timer.getElapsedFrames();
            if (state == DEAD) return "DEAD";
            if (state == SLEEP) return "SLEEP: " + timer.getElapsedFrames();
            return state + "";
        }
    }
}
