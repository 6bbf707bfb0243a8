/*
 * Static easing helpers; only a cubic in-out curve is defined.
 */
package com.taltavik;

/**
 * Easing curves between two values over a duration.
 */
public class TweenFunctions {

    public static class Cubic {

        /**
         * The value between start and end at elapsed out of duration, accelerating through the
         * first half and slowing through the second: start at 0, halfway at duration / 2, end at
         * duration. Elapsed outside 0..duration is held at the ends.
         */
        public static float easeInOut(float start, float end, float elapsed, float duration) {
            // A zero or negative duration jumps straight to end, which also avoids dividing by
            // zero below.
            if (duration <= 0 || elapsed >= duration) {
                return end;
            }
            if (elapsed <= 0) {
                return start;
            }
            // t runs from 0 to 2 across the duration, so each half of the curve covers a span of 0
            // to 1.
            float t = elapsed / (duration / 2f);
            float change = end - start;
            if (t < 1) {
                return change / 2f * t * t * t + start;
            }
            // The second half shifts t into -1..0. Example: start 0, end 10, duration 2, elapsed
            // 1.5 gives t = 1.5, then -0.5, and 5 * (-0.125 + 2) = 9.375.
            t -= 2;
            return change / 2f * (t * t * t + 2) + start;
        }
    }
}
