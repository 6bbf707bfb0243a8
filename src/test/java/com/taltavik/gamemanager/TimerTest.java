/*
 * Checks Timer's frame counting at 60 ticks a second. It covers when tick first returns true,
 * whether the timer then restarts, and how pause, resume, start(true), stop and the remaining-time
 * query behave. ticksUntilFired counts tick calls up to a limit and returns -1 if the timer never
 * fires within it.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame timers that pace cooldowns, blinks and delays (60 frames a second). */
public class TimerTest {

    static int ticksUntilFired(Timer t, int max) {
        for (int i = 1; i <= max; i++) if (t.tick()) return i;
        return -1;
    }

    @Test
    public void aRunningTimerFiresAfterItsDurationAndStartsAgain() {
        Timer t = new Timer(1.0f);
        t.start();
        // One second is 60 frames, and the first true arrives on tick 61.
        assertEquals(61, ticksUntilFired(t, 200));
        assertEquals("auto reset restarts the count", 61, ticksUntilFired(t, 200));
    }

    @Test
    public void stateRules() {
        Timer idle = new Timer(0.5f);
        assertEquals("never started", -1, ticksUntilFired(idle, 100));

        // 0.5 s is 30 frames, so the first true comes on tick 31; a timer built from a string then
        // keeps returning true.
        Timer once = new Timer("0.5"); // read from config: no auto reset
        once.start();
        assertEquals(31, ticksUntilFired(once, 100));
        assertTrue("keeps firing until restarted", once.tick());

        Timer paused = new Timer(0.5f);
        paused.start();
        paused.pause();
        assertEquals(-1, ticksUntilFired(paused, 100));
        paused.resume();
        assertTrue(ticksUntilFired(paused, 100) > 0);

        Timer now = new Timer(0.5f);
        now.start(true);
        assertTrue("started at its end", now.tick());

        Timer stopped = new Timer(0.5f);
        stopped.start();
        stopped.tickBy(20);
        stopped.stop();
        assertFalse(stopped.isRunning());
        assertEquals(0, stopped.getElapsedFrames());

        Timer left = new Timer(2.0f);
        left.start();
        // 98 of the 120 frames remain; the expected 1.6 is that 1.6333 s taken to one decimal
        // place.
        left.tickBy(22); // 1.6333 s left
        assertEquals(1.6f, left.getRemainingSeconds(), 0.0001f);
    }
}
