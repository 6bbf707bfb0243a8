/*
 * Trail.spawn passes trailId, length and width to createTrail, then copies the four colour
 * channels onto the new trail.
 */
package com.taltavik.newgameproject;

/**
 * Look of a trail read from a level's trail table: its id, how many points it keeps, its width at
 * the head and its colour (0 to 255 per channel).
 */
public class TrailJsonData {
    public int trailId;
    public int length = 40;
    public float width = 1;
    public int r = 255, g = 255, b = 255, a = 255;
}
