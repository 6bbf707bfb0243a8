/*
 * Key for MixingTable weights: two keys are equal when both animationId and trackId match, and the
 * hash comes from the same two ids through Utility.triangularIndex.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Utility;

public class MixingTableKey {

    public MixingTableKey(){

    }
    public int animationId;
    public int trackId;

    @Override
    public boolean equals(Object o) {
        if(o instanceof MixingTableKey){
            MixingTableKey key = (MixingTableKey) o;
            return (key.animationId == this.animationId && key.trackId == this.trackId);
        }else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Utility.triangularIndex(animationId, trackId);
    }
}
