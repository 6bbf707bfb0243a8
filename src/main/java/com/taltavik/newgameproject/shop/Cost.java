/*
 * Holds a three-slot price read by slot index and parsed from a comma-separated string. In editor
 * builds each slot is scaled by Game factors, and a zero slot 1 falls back to slot 0 and then to
 * slot 2.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

public class Cost {
    public float[] values;

    /**
     * Copies all three slots of that, then resets slot 2 to zero.
     */
    public Cost(Cost that) {
        this.values =  new float[]{ -1f, -1f,-1f };
        for (int i = 0; i < values.length; i++) {
            values[i] = that.values[i];
        }
        values[2] = 0;

    }

    public Cost(String numbers) {
        // Needs at least three numbers: fewer parts throw ArrayIndexOutOfBoundsException, and a
        // non-number throws NumberFormatException.
        String[] _values = Utility.splitBy(numbers, ",");
        values  = new float[]{-1f, -1f,-1f};
        values[1] = Float.parseFloat(_values[1]);
        values[0] = Float.parseFloat(_values[0]);

        values[2] = Float.parseFloat(_values[2]);

        if (Game.isEditorBuild) {
            for (int i = 0; i < values.length; i++) {

                if (i == 0) {
                    values[i] = scaleByGameFactor(values[i]);
                } else if (i == 1) {
                    values[i] = (values[i] * Game.minFrameTime);
                } else values[i] = values[i] * Game.maxAssetSize * Game.minFrameTime;
            }
            if (values[1] == 0) values[1] = values[0];
            if (values[1] == 0) values[1] = values[2];
            return;
        }

    }
    public static float scaleByGameFactor(float value) {
        return (value * Game.maxBufferSize * Game.minFrameTime);
    }

    /** A premium amount in regular currency. */
    public static float convertPcToRc(float value) {
        return scaleByGameFactor(value);
    }

    public float valueAt(int cost) {
        return values[cost];
    }

    public boolean isZero() {
        return valueAt(1) == 0 && valueAt(0) == 0&&valueAt(2) == 0;
    }

    public boolean isZeroAt(int cost) {
        // True only when some slot is nonzero and this slot is zero, so an all-zero cost gives
        // false; for example (0,5,0) gives true at slot 0.
        return !isZero() && valueAt(cost) == 0;
    }

}
