/*
 * A map-placed sound emitter that registers its sound with SoundManager under an id hashed from
 * its path. The sound plays when the player or a named entity first enters the bounds, or on
 * switch and cinematic events. soundHandle holds the current instance and stays -1 until the first
 * play. Once a handle exists, every update advances a timer that periodically matches the instance
 * volume to the inherited volume times soundVolume, stopping the sound and setting pendingResume
 * when that product reaches zero. stopSoundsOnSleep also sets pendingResume, and a looping sound
 * is restarted as soon as the product is positive again.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundNode extends Entity {

    public String filePath;
    public float soundVolume;
    public float pitch;
    /**
     * -1 until the first play; after a stop it keeps the last handle, so the timer keeps running.
     */
    public long soundHandle = -1;
    public int soundId;
    public int loopCount;
    public Entity activator;
    public boolean activateByPlayer;
    public boolean activateByEntity;
    public Rect bounds;
    public boolean triggered;
    public boolean pendingResume;
    public boolean deallocating = false;
    /**
     * Counts update calls between volume checks.
     */
    public int loopTimer;

    public SoundNode(EntityMapInfo mapInfo) {
        super(mapInfo);
        loadFromMapInfo(mapInfo.attributes);
    }

    private void updateLoopTimer() {

        if (soundHandle != -1) {
            loopTimer++;
            // The check fires on the 31st increment and then resets to 0, so volume is resynced
            // every 31 updates.
            if (loopTimer > 30) {//interval of updating volume

                updateVolume();
                loopTimer = 0;
            }

            // Checked on every update, not only on the volume interval, so a pending looping sound
            // resumes on the first frame its effective volume is positive.
            if (pendingResume) {

                // Only looping sounds (loopCount -1) resume; a pending one-shot sound stays
                // pending.
                if (loopCount == -1) {
                    if (volume * soundVolume > 0) {
                        playSound();
                        pendingResume = false;

                    }
                }
            }
        }

    }

    private boolean isActivatorInBounds() {
        Entity a = activator;
        if (activateByPlayer) {
            a = ViewGameplay.getPlayerJA4();
        }
        if (a == null) {
            return false;
        }
        return bounds.contains(a.position);
    }

    private void playSound() {
        Sound s = SoundManager.getSound(soundId);
        // Skips starting a second instance while the current handle still plays; loopCount -1
        // becomes the looping flag and any other value plays once.
        if (!s.isPlaying(soundHandle)) {
            String message = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundHandle = SoundManager.playSoundWithPath(soundId, volume * soundVolume, loopCount == -1, message);
        }
    }

    private void loadFromMapInfo(DictionaryKeyValue mapInfo) {
        updateBounds();

        bounds = new Rect(left, top, right - left, bottom - top);

        String filePath = (String) mapInfo.getOrDefault("filePath", "");
        if (filePath.contains(",")) //RANDOM
        {
            String[] sounds = Utility.splitString(filePath, ",");
            filePath = sounds[PlatformService.nextIntBelow(sounds.length)];
        }

        this.filePath = filePath;
        // The id is derived from the chosen path, and registering it lets getSound(soundId) find
        // the sound later.
        soundId = PlatformService.hashAndStore(filePath);
        SoundManager.registerSound(soundId, filePath);
        soundVolume = Float.parseFloat((String) mapInfo.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) mapInfo.getOrDefault("loopCount", "-1"));
        pitch = Float.parseFloat((String) mapInfo.getOrDefault("pitch", "0"));

        // "player" tracks the player, another non-empty value names an entity resolved in
        // onCreatedAllObjects, and an empty value disables area activation.
        String activateBy = (String) mapInfo.getOrDefault("activateBy", "");
        this.activator = null;
        this.activateByPlayer = false;
        if (activateBy.equals("player")) {
            this.activateByPlayer = true;
        } else if (!activateBy.equals("")) {
            this.activateByEntity = true;
        }
    }

    // <editor-fold desc="ENTITY">
    public void resetEntity() {

    }

    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (bounds != null) {
            bounds.deallocate();
        }
        bounds = null;
        activator = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void printDecoPolySounds() {
        if (soundHandle != -1) {
            Sound s = SoundManager.getSound(soundId);
            if (s != null) {
                if (s.isPlaying(soundHandle)) {
                    Debug.logWithTag("LOOP DECOPOLY SOUND from " + this + ", path: " + s.path, Debug.LOG_SOUND);
                }
            }
        }
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // The stop and the resume flag apply only when this instance is actually playing at sleep
        // time.
        if(SoundManager.isSoundPlaying(soundId,soundHandle)){
            stopSound();
            pendingResume = true;
        }
    }

    public void update() {
        bounds.updateRect();

        // triggered is never cleared here, so area activation happens once; switch and cinematic
        // events can still replay the sound.
        if (!triggered && isActivatorInBounds()) {
            playSound();
            triggered = true;
        }

        updateLoopTimer();
    }

    public void delayedUpdate() {
    }

    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraOffset) {
        if (Debug.debugEnabled && Debug.drawDebugBounds) {
            int red, green, blue;
            if (triggered) {
                red = 72;
                green = 61;
                blue = 139;
            } else {
                red = 128;
                green = 128;
                blue = 128;
            }

            //fill
            Bitmap.drawPixel(polySpriteBatch, bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y,
                    bounds.getWidth(), bounds.getHeight(), red, green, blue, 100);
            //text
            Bitmap.drawStringScaledColored(polySpriteBatch, "path:  " + filePath,
                    bounds.getLeft() - cameraOffset.x, bounds.getTop() - cameraOffset.y,
                    255, 255, 255, 100, .5f);
        }
    }

    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        super.updateFromParent(dx, dy, dtheta, sin, cos);
        // Shifts the bounds by the parent's translation while keeping their width and height.
        float x = bounds.getX() + dx;
        float y = bounds.getY() + dy;
        float w = bounds.getWidth();
        float h = bounds.getHeight();
        bounds.set(x, y, w, h);
    }

    private void updateBounds() {
        this.left = position.x + entityMapInfo.bounds[0] * getScaleX();
        this.right = position.x + entityMapInfo.bounds[2] * getScaleX();
        this.top = position.y + entityMapInfo.bounds[1] * getScaleY();
        this.bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    public void updateObjectBounds() {
        left = bounds.left;
        right = bounds.right;
        top = bounds.top;
        bottom = bounds.bottom;
    }

    public boolean areObjectBoundsInsideRect(Rect rectCam) {
        // Strict overlap test against the camera rectangle; touching edges do not count.
        return left < rectCam.right && right > rectCam.left && top < rectCam.bottom && bottom > rectCam.top;
    }

    public void animationEvent(int eventId, float value, String data) {
    }

    public void animationStateComplete(int animationId) {
    }
    // </editor-fold>

    // <editor-fold desc="SWITCH LISTENER">
    public void onSwitchEvent(Switch_v2 s, String eventName, float value) {
        // Matched case-insensitively; a value of 0 stops the sound and cancels any pending resume,
        // and any other value plays it.
        if (eventName.equalsIgnoreCase("playSound")) {
            if (value == 0) {
                stopSound();
                pendingResume = false;
            } else {
                playSound();
            }
        }
    }

    private void stopSound() {

        // Stops only the instance behind soundHandle, not other instances of the same sound.
        SoundManager.stopSoundInstance(soundId, soundHandle);
    }

    // </editor-fold>

    // <editor-fold desc="CINEMATIC LISTENER">
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic c) {
        super.onCinematicEvent(eventName, parameters, c);
        if (eventName.equals("playSound")) {
            playSound();
        } else if (eventName.equals("stopSound")) {
            stopSound();
            // Clearing pendingResume keeps an explicitly stopped loop from being restarted by
            // updateLoopTimer.
            pendingResume = false;
        }
    }
    // </editor-fold>

    // <editor-fold desc="ON CREATED ALL OBJECTS">
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        EntityMapInfo e = entityMapInfo;
        if (activateByEntity) {
            // An unknown name leaves the activator null, which makes isActivatorInBounds return
            // false.
            activator = (Entity) PolygonMap.entityMap.get(e.attributes.get("activateBy"));

        }
    }
    // </editor-fold>

    // <editor-fold desc="LOOP SOUND CHANGE VOLUME POLY">
    private void updateVolume() {
        Sound s = SoundManager.getSound(soundId);
        if (s.isPlaying(soundHandle)) {
            float newVolume = volume * soundVolume;
            // The new volume is applied only when it differs from the sound's current volume.
            if (s.getVolume() != newVolume) {
              s.setVolume(soundHandle, newVolume);
            }

            // At zero or below the sound is stopped and marked pending, so updateLoopTimer
            // restarts a looping sound once the volume rises again.
            if (volume * soundVolume <= 0.0f) {
                stopSound();
                pendingResume = true;

            }
        }
    }
}
// </editor-fold>
