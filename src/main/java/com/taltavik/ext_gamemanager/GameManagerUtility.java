/*
 * Stateless float helpers that share one Random for index picks.
 */
package com.taltavik.ext_gamemanager;

import java.util.Random;

/**
 * Small maths helpers for the extension side.
 */
public class GameManagerUtility {
    private static final Random random = new Random();

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        // Euclidean distance: the points (0, 0) and (3, 4) give 5.
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Sine of an angle in degrees. */
    public static float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    /** From a toward b by the fraction t: 0 gives a, 1 gives b. */
    public static float lerp(float a, float b, float t) {
        // t is not clamped, so t = 2 with a = 0 and b = 10 gives 20.
        return a + (b - a) * t;
    }

    /** A random index below count. */
    public static int pickIndex(int count) {
        // count must be positive; Random.nextInt throws IllegalArgumentException for zero or less.
        return random.nextInt(count);
    }
}
