/*
 * One callback with no data; the stopped instance is not passed.
 */
package com.taltavik.platform;

/**
 * Told by a Sound when one of its playing instances stops.
 */
public interface SoundEventListener {
    void onSoundEvent();
}
