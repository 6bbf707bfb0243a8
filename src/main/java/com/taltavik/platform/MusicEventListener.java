/*
 * One callback with no data; the finished Music is not passed.
 */
package com.taltavik.platform;

/**
 * Told by a Music when its stream has played to the end.
 */
public interface MusicEventListener {
    void onMusicComplete();
}
