/*
 * Groups the bitmaps a water object draws with (a surface, a reflection and two frame sequences)
 * so they can be released together.
 */
package com.taltavik.newgameproject.beatemup.Water;

import com.taltavik.platform.Bitmap;

//Holds the bitmaps used by water objects
 public class WaterResourceData {
    public Bitmap surfaceBitmap;
    public Bitmap reflectionBitmap;
    public Bitmap[] waveFrames;
    public Bitmap[] rippleFrames;

    /**
     * Disposes each non-null single bitmap and every element of each non-null frame array, then
     * nulls all four fields so a repeat call disposes nothing. It expects every slot of a set
     * array to hold a bitmap.
     */
    public void deallocate(){
        if(surfaceBitmap != null) surfaceBitmap.dispose();
        surfaceBitmap = null;
        if(reflectionBitmap != null) reflectionBitmap.dispose();
        reflectionBitmap = null;

        if(waveFrames != null){
            for(int i = 0; i < waveFrames.length; i++){
                waveFrames[i].dispose();
            }
        }
        waveFrames = null;
        if(rippleFrames != null){
            for(int i = 0; i < rippleFrames.length; i++){
                rippleFrames[i].dispose();
            }
        }
        rippleFrames = null;
    }
}
