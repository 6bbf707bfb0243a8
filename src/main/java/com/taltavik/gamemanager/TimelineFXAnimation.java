/*
 * An Animation that wraps one particle effect and the sounds tied to it. The effect exists only if
 * assets were loaded at construction, so each method that touches it checks for null first, except
 * playSounds, which start calls only after its own check. start restarts the effect and plays one
 * randomly chosen sound set; looping instances are kept in soundIds so update can resync their
 * volume every 31 calls and stop can end them. The frame-based Animation hooks are empty.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class TimelineFXAnimation extends Animation {
    public ParticleEffect particleEffect;
    public boolean looping;
    public DictionaryKeyValue soundIds;
    public int frameCounter;

    public TimelineFXAnimation(String name, String shootingBy, Entity entity) {
        this.entity = entity;
        float scaleX = entity.getScaleX();
        float scaleY = entity.getScaleY();
        this.timelineFX = this;

        if (Game.isAssetsLoaded) {
            ParticleEffectManager.getInstance().loadEffect(name);
            // The named effect is loaded before an instance of it is created, at the entity's
            // position and scale at construction time.
            particleEffect = ParticleEffectManager.create(name, shootingBy, entity.position.x, entity.position.y, 0, -1, scaleX, scaleY, null, false, entity);
        }
        soundIds = new DictionaryKeyValue();
    }


    @Override
    public void setAnimation(int localFrameNumber, boolean playSounds, int flipCode) {

    }

    @Override
    public void setFrame(int frameNumber) {

    }

    @Override
    public void update() {
        if (particleEffect == null)
            return;

        particleEffect.update();

        // The counter must exceed 30, so volume syncing runs on every 31st update and the counter
        // then returns to 0.
        frameCounter++;
        if (frameCounter > 30) {
            updateSounds();
            frameCounter = 0;
        }

    }

    public void drawParticles(PolygonSpriteBatch spriteBatch, Point scrollPosition) {
        if (particleEffect != null) {
            particleEffect.paint(spriteBatch, scrollPosition);
        }
    }

    public void setCollision(CollisionAABB collision) {
        if (particleEffect != null) {
            particleEffect.bounds = collision;
        }
    }

    public void setSpeed(float speed) {
        if (particleEffect != null) {
            particleEffect.setDelta(speed);
        }
    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }

    public void setRotation(float angle) {
        if (particleEffect != null) {
            particleEffect.setRotation(angle);
        }
    }

    public void setParticleScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setScale(scale);
        }
    }

    public void setLooping(boolean isLooping) {
        looping = isLooping;
    }

    public void start() {
        if (particleEffect != null) {
            particleEffect.restart();
            playSounds();
        }
    }

    public final void playSounds() {
        if (particleEffect.dataTable != null) {
            // One row of dataTable is picked at random, and each sound id in it is played at the
            // entity's volume.
            Integer[] sounds = particleEffect.dataTable[PlatformService.getRandom(particleEffect.dataTable.length)];
            for (int i = 0; i < sounds.length; i++) {
                Integer soundId = sounds[i];
                long soundInstanceId = SoundManager.playSoundReturnId(soundId, entity.volume, looping);
                // An instance id of -1 is never stored. Only looping sounds are kept, keyed by
                // sound id, because only they need later volume changes and stopping.
                if (soundInstanceId != -1) {
                    if (looping) {
                        soundIds.put(soundId, soundInstanceId);
                    }
                }
            }
        }
    }

    public void stop() {
        if (particleEffect != null) {
            particleEffect.stopEmission();
            stopSounds();
        }
    }

    public final void stopSounds() {
        // Each entry is stopped and removed through the iterator, so soundIds is empty afterwards.
        Iterator iterator = soundIds.keyIterator();

        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Long soundInstanceId = (Long) soundIds.get(soundId);

            stopSound(soundId, soundInstanceId);

            iterator.remove();
        }
    }

    public final void stopSound(Integer soundId, Long soundInstanceId) {
        // Stop the sound
        SoundManager.stopSoundInstance(soundId, soundInstanceId);
    }

    /**
     * If the entity's volume is zero or less, each looping sound is stopped and dropped. Otherwise
     * each instance gets the entity's current volume, and an id whose Sound lookup returns null is
     * skipped but kept.
     */
    public final void updateSounds() {
        Iterator iterator = soundIds.keyIterator();

        while (iterator.hasNext()) {
            Integer soundId = (Integer) iterator.next();
            Long soundInstanceId = (Long) soundIds.get(soundId);
            Sound sound = SoundManager.getSound(soundId);
            float volume = entity.volume;
            if(volume<=0f){
                stopSound(soundId,soundInstanceId);
                iterator.remove();
                continue;
            }
            if (sound != null) {
                sound.setVolume(soundInstanceId, volume);
            }
        }
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public void deallocate() {

    }
}
