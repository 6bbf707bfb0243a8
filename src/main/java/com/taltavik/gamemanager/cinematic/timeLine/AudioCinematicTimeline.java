/*
 * Starts, stops and fades cinematic sounds for an entity. On the frame before the current
 * keyframe, soundAction chooses "play", "stop" or "STOPALLSOUNDS"; play takes the Sound from the
 * keyframe's soundsByName and records the instance id in the entity's soundIDInstanceTable and
 * ALLsoundIDInstanceTable under soundId. Every 31 calls, fadeOutSounds applies the last keyframe
 * volume to tracked instances, and stopSoundsOnSleep stops them when the entity sleeps.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class AudioCinematicTimeline extends CinematicTimeLine {
  public AudioCinematicTimeline() {
    type = TimeLineType.AUDIO;
  }

  /**
   * Lets a nested deallocate call during super.deallocate return at once.
   */
  public boolean isDeallocating = false;

  @Override
  public void deallocate() {
    if (isDeallocating) return;

    isDeallocating = true;

    super.deallocate();

    isDeallocating = false;
  }

  @Override
  public void applyToEntity(Entity e, int cFrame) {
    KeyFrame cKF = currentKeyFrame;

    if (cFrame == (cKF.frameIndex - 1)) {

      // Only play needs SFX on; when this condition fails, the else-if chain still reaches stop
      // and STOPALLSOUNDS whatever the SFX setting.
      if (PlayerProfile.isSfxOn() && cKF.soundAction.equals("play")) {
        Sound csound = (Sound) cKF.soundsByName.get(cKF.soundName);
        long id = -1;

        Long value = e.soundIDInstanceTable.get((cKF.soundId));
        if (value != null) id = value;
        // A new instance starts only when no id is recorded for this soundId or the recorded one
        // has finished, so repeating a play keyframe does not stack copies.
        if (value == null || !SoundManager.isSoundPlaying(cKF.soundId, id)) {
          // A zero product skips playback, e.g. keyframe volume 0.8 times entity volume 0 gives 0.
          if ((cKF.soundVolume * e.volume) > 0) {

            if (csound == null) Debug.print("Could not find Sound: " + cKF.soundName);
            else {
              // A soundLoop of -1 makes the instance loop.
              id = csound.play(cKF.soundVolume * e.volume, cKF.soundPan, cKF.soundPitch, cKF.soundLoop == -1, "CINEMATIC SOUND from " + e + ", path: ");
              e.soundIDInstanceTable.put(cKF.soundId, id);
              // The stop and fade paths remove ids only from soundIDInstanceTable, so this second
              // table still holds them for STOPALLSOUNDS.
              e.ALLsoundIDInstanceTable.put(cKF.soundId, id);
            }
          }
        }
      } else if (cKF.soundAction.equals("stop")) {
        long id = -1;
        if (e.soundIDInstanceTable!=null && e.soundIDInstanceTable.get(cKF.soundId)!=null) {
          id = (long) e.soundIDInstanceTable.get(cKF.soundId);

          e.soundIDInstanceTable.remove(cKF.soundId);
        }
        if (id != -1) {
          SoundManager.stopSoundInstance(cKF.soundId, id);
          e.soundIDInstanceTable.remove(cKF.soundId);
          Debug.print("stop event STOP SOUND FROM " + e + ", ");
        }
      } else if (cKF.soundAction.equals("STOPALLSOUNDS")) {
        // Every id ever recorded for the entity is stopped, and itr.remove empties the table as it
        // goes.
        Iterator itr = e.ALLsoundIDInstanceTable.keyIterator();

        while ((itr.hasNext())) {
          long id;
          Integer value = (Integer) itr.next();

          id = (long) e.ALLsoundIDInstanceTable.get(value);
          SoundManager.stopSoundInstance(value, id);
          Debug.print("STOPALLSOUNDS STOP SOUND FROM " + e + ", ");
          itr.remove();

        }
      }

      // Kept from whichever keyframe fired last; fadeOutSounds multiplies it by the entity volume.
      e.prevKeyFrameVolume = cKF.soundVolume;
    }
    // The counter belongs to the timeline, not the entity; once it passes 30 (on the 31st call)
    // volumes are reapplied and it restarts at 0.
    frameCounter++;
    if (frameCounter > 30) {
      fadeOutSounds(e);
      frameCounter = 0;
    }

  }

  public int frameCounter;

  @Override
  public void resetCurrentKeyFrame() {
    currentKeyFrame = keyFrames[0];
  }

  @Override
  public void stopSoundsOnSleep(Entity e) {
	if (e.soundIDInstanceTable==null) return;
    Iterator keyIterator = e.soundIDInstanceTable.keyIterator();
    while (keyIterator.hasNext()) {
      Integer id = (Integer) keyIterator.next();
      Sound sound = SoundManager.getSound(id);
      Long l = e.soundIDInstanceTable.get(id);
      if (l == null || sound == null) continue;
      sound.stopInstance(l);
      keyIterator.remove();
      Debug.print("onSleep STOP SOUND FROM " + e + ", " + sound.path);
    }
  }

  /**
   * Only logs each tracked sound at level 32; playback is not touched.
   */
  public void loopSounds(Entity e) {
	if(e.soundIDInstanceTable==null) return;
	  Iterator keyIterator = e.soundIDInstanceTable.keyIterator();
	    while (keyIterator.hasNext()) {
	      Integer id = (Integer) keyIterator.next();
	      Sound sound = SoundManager.getSound(id);
	      Long l = e.soundIDInstanceTable.get(id);
	      if (l == null || sound == null) continue;
	      Debug.printWithLevel("LOOP CINEMATIC SOUND from "+e+", path: " + sound.path, (short) 32);
	    }
  }

  /**
   * One volume, the last keyframe volume times entity volume, applies to every tracked instance.
   * At zero or below, each entry is removed and passed to stopSoundInstance instead.
   */
  public final void fadeOutSounds(Entity e) {

    if(e.soundIDInstanceTable==null) return;
    Iterator iterator = e.soundIDInstanceTable.keyIterator();

    while (iterator.hasNext()) {
      Integer value = (Integer) iterator.next();
      int valueINT = value;
      long id = e.soundIDInstanceTable.get(value);


      Sound sound = SoundManager.getSound(valueINT);
      float volume = e.prevKeyFrameVolume * e.volume;



      // Example: prevKeyFrameVolume 0.5 and entity volume 0.6 give 0.3, set on every tracked
      // instance.
      if (volume <= 0f) {

        iterator.remove();
        SoundManager.stopSoundInstance(valueINT, id);
        Debug.print("fadeout STOP SOUND FROM " + e + ", " + sound.path);
      } else {
        sound.setVolume(id, volume);
      }
    }

  }
}
