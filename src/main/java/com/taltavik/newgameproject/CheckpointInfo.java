/*
 * Holds a respawn point, the switch names to activate again and the music node name. Position and
 * switch list are fixed at construction, while the music name is set afterwards.
 */
package com.taltavik.newgameproject;

/**
 * What a reached checkpoint restores on respawn: the position, the switches to activate again and
 * the music node that was playing.
 */
public class CheckpointInfo {
    private final String[] switchNames;
    private final float x;
    private final float y;
    private String musicName;

    public CheckpointInfo(String[] switchNames, float x, float y) {
        this.switchNames = switchNames;
        this.x = x;
        this.y = y;
    }

    /** Copy, so the saved info does not change with the checkpoint's own. */
    public CheckpointInfo(CheckpointInfo other) {
        // The array is cloned but its strings are shared, which is enough because Java strings
        // cannot change.
        this(other.switchNames == null ? null : other.switchNames.clone(), other.x, other.y);
        this.musicName = other.musicName;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String[] getSwitchNames() {
        // Returns the stored array itself, so changes the caller makes to it change this info.
        return switchNames;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicNodeName() {
        return musicName;
    }
}
