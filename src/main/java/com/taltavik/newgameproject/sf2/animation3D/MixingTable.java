/*
 * Maps animation-and-track keys to blend weights. A key without an entry reads as defaultWeight,
 * which starts at 0, so setDefaultWeight changes the result for every unset key.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.utils.ObjectFloatMap;

public class MixingTable {
    public float defaultWeight = 0f;
    public ObjectFloatMap<MixingTableKey> weights;

    public MixingTable() {
        weights = new ObjectFloatMap<MixingTableKey>();
    }

    public float getWeight(MixingTableKey key){
        return weights.get(key, defaultWeight);
    }

    public void setWeight(MixingTableKey key, float weight){
        weights.put(key, weight);
    }

    public void setDefaultWeight(float defaultWeight) {
        this.defaultWeight = defaultWeight;
    }
}
