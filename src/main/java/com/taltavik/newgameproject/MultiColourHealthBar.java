/*
 * Splits a maximum health into frames of 10000 each plus a shorter frame for any remainder, and
 * maps current health to the fill of the frame now draining. For maxHealth 25000 createFrames
 * builds three frames of 10000, 10000 and 5000. Damage empties frame 0 first, so 22000 health
 * gives damage 3000, frame 0, ratio 0.7, and 3000 health gives damage 22000, frame 2, ratio 1 -
 * 2000/5000 = 0.6.
 */
package com.taltavik.newgameproject;

/**
 * Health bar made of coloured frames.
 * Health is saved as a float value. Every 10000 health is represented by its own bar of a different colour.
 */
public class MultiColourHealthBar{
    /**
     * Frames take colours by (numFrames - i - 1) modulo 19, so the last frame always gets the
     * first entry and the palette repeats after 19 frames.
     */
    public static int[][] colourPalette = {
            {255, 0, 0},      // Red
            {7, 121, 234},    // Blue
            {69, 219, 79},    // Green
            {255, 240, 10},   // Yellow
            {1, 63, 135},     // Dark Blue
            {51, 255, 204},   // Aqua
            {255, 127, 0},    // Orange
            {102, 153, 255},  // Light Blue
            {0, 153, 0},      // Dark Green
            {255, 204, 0},    // Gold
            {113, 0, 211},    // Indigo
            {255, 153, 255},  // Pink
            {255, 153, 102},  // Salmon
            {51, 255, 102},   // Spring Green
            {255, 255, 51},   // Bright Yellow
            {255, 102, 255},  // Magenta
            {51, 153, 255},   // Sky Blue
            {255, 153, 51},   // Tangerine
            {153, 51, 255}    // Vivid Violet
    };
    public float maxHealth;
    public HealthFrame[] frames;
    public class HealthFrame {
        public int red;
        public int green;
        public int blue;
        public float length;
        public HealthFrame(int red, int green, int blue, float length) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.length = length;
        }
        public float getLength() {
            return length;
        }

    }
    public MultiColourHealthBar(float maxHealth) {
        this.maxHealth = maxHealth;
        frames = createFrames(maxHealth);
    }

    public void clear(){
        frames=null;
    }

    /**
     * frames must still be set, so this works only before clear. Health above maxHealth gives
     * negative damage, frame 0 and a ratio above 1.
     */
    public float getFillRatio(float health) {
        if (health < 0f) {
            return 0f;
        }

        float damageDone = maxHealth -health;
        int frameIndex = (int) (damageDone / 10000);

        // Damage of at least one full set of frames yields 0.
        if (frameIndex >= frames.length) {
            return 0f;
        }

        float progress = 1f -(damageDone % 10000.0f) / frames[frameIndex].getLength();
        return progress;
    }
    public final HealthFrame[] createFrames(float maxHealth) {
        // Example: 25000 gives 2 whole frames and a 5000 remainder, raising the count to 3; 20000
        // gives exactly 2.
        int numFrames = (int) (maxHealth / 10000);
        float lastFrameLength = maxHealth % 10000;

        if (lastFrameLength > 0) {
            numFrames++;
        }
        HealthFrame[] frames = new HealthFrame[numFrames];
        float len;
        for (int i = 0; i < numFrames; i++) {
            // With three frames, i = 0, 1, 2 picks palette entries 2, 1, 0: green, blue, red.
            int[] color = colourPalette[(numFrames - i - 1) % colourPalette.length];
            int r = color[0];
            int g = color[1];
            int b = color[2];

            if (i == numFrames - 1 && lastFrameLength > 0) {
                len = lastFrameLength;
            } else {
                len = 10000;
            }

            frames[i] = new HealthFrame(r, g, b, len);
        }

        return frames;
    }
}
