/*
 * Callback receiving an animation event id and the played sound's id.
 */
package com.taltavik.newgameproject.beatemup;

public interface SoundCallBack {
    void onSoundPlayed(int eventId, long soundId);
}
