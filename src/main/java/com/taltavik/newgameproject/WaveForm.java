/*
 * Loads comma-separated numeric samples from a text asset, rescales them to the 0–1 range and
 * records the peak. `detectPulse` maps elapsed time to a sample index at 16 time units per sample.
 * It scans samples from where the previous call stopped and reports one pulse per call.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class WaveForm {
    public float[] samples;
    public float peakValue;
    public float currentValue;
    /**
     * `lastIndex` is the first sample the next scan starts from. `lastTriggerIndex` starts at
     * `MIN_VALUE` so that any sample can trigger the first pulse.
     */
    public int lastIndex;
    public String path;
    public int lastTriggerIndex = Integer.MIN_VALUE;

    public WaveForm(String path) {
        this.path = path;

        // A read failure is rethrown unchecked. Any entry that is not a number fails inside
        // `Float.parseFloat`.
        try {
            String s = LoadResources.readAssetText(path);

            String[] vals = s.split(",");

            samples = new float[vals.length];

            for (int i = 0; i < vals.length; i++) {
                samples[i] = Float.parseFloat(vals[i]);
            }
            samples = normalize(samples);
            peakValue = Utility.maxOfValues(samples);

        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public float getSample(int i) {
        return samples[i];
    }

    public boolean detectPulse(float currentTime, float peakFactor, float threshold) {
        // For example, `currentTime` 100 gives index 6 (100 / 16 = 6.25, rounded down), and the
        // scan is capped at the sample count.
        int currentIndex = (int) Math.floor(currentTime / 16.0f);
        int max = Math.min(currentIndex, samples.length);

        for (int i = lastIndex; i < max; i++) {
            currentValue = samples[i] / threshold;

            // A sample counts when its value divided by `threshold` lies between `peakFactor` and
            // 1 and it lies after the last trigger. Samples are therefore never reported twice.
            if (currentValue >= peakFactor && currentValue <= threshold && i > lastTriggerIndex) {
                lastTriggerIndex = i;
                // lastIndex stays, so the remaining samples are checked on the next call
                return true;
            }
        }

        lastIndex = currentIndex;
        return false;
    }

    public int getSampleCount() {
        return samples.length;
    }


    /**
     * Min-max scaling. For example, {2,4,6} has min 2 and max 6, which gives {0, 0.5, 1}.
     */
    public float[] normalize(float[] data) {
        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;

        for (float v : data) {
            if (v < min) min = v;
            if (v > max) max = v;
        }

        float[] normalized = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            normalized[i] = (data[i] - min) / (max - min); // scales to 0.0 - 1.0
        }

        return normalized;
    }
}
