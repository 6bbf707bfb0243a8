/*
 * Builds an actor's timelines from its JSON node and then plays them. create turns each named
 * child into a CinematicTimeLine filled with KeyFrames from readKeyFrame, and recalculate then
 * sets endTime. start rewinds to the end that matches direction. Each update adds one step to
 * currentTime, passes the whole frame to every timeline, and tells the cinematic once an end is
 * reached. Sound keys register their sounds through a static name-to-id table that all managers
 * share until clearStatics.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.cinematic.timeLine.AnimationStateCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.LocationCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.ScaleCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.UVCinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.VertexCinematicTimeLine;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;

/**
 * The timelines one cinematic plays on one actor, and where the actor is on them. currentTime is
 * the frame reached; it runs from 0 to endTime, backwards while direction is -1, by speed times
 * the actor's delta time each update.
 */
public class EntityTimeLineManager {
    /**
     * Sound ids handed out for the sound names of audio keys, so one name registers once.
     */
    public static DictionaryKeyValue soundIdsByName = new DictionaryKeyValue();

    /**
     * Told through onActorFinished when playback reaches an end; null after dispose.
     */
    public Cinematic cinematic;
    public Entity entity;
    public ArrayList timeLines = new ArrayList();
    /**
     * 1 plays, 0 holds the timelines where they are (the cinematic's pause).
     */
    public int playState = 1;
    /**
     * Set by start and cleared when an end is reached or by dispose; update does nothing while it
     * is false.
     */
    public boolean isPlaying;
    /**
     * 1 plays forward and -1 backward; 0 stops normal play, but a pending frameStep still moves.
     */
    public int direction = 1;
    /**
     * Multiplies the actor's deltaTime; for example, speed 2 with deltaTime 1 moves two frames per
     * update.
     */
    public float speed = 1;
    /**
     * A single step of this many frames for the next update, then back to normal play.
     */
    public int frameStep;
    /**
     * A fractional frame; the timelines only ever receive its integer part.
     */
    public float currentTime;
    /**
     * Frames played since the last start, whichever the direction.
     */
    public float elapsedTime;
    public float endTime;

    public static EntityTimeLineManager create(JsonValue actorValue, Cinematic cinematic, Entity actor) {
        EntityTimeLineManager manager = new EntityTimeLineManager();
        manager.cinematic = cinematic;
        manager.entity = actor;
        // Children are read in JSON order, and each child's name picks its timeline class.
        for (JsonValue child = actorValue.child; child != null; child = child.next) {
            CinematicTimeLine timeLine = createTimeLine(child.name);
            // Children with unknown property names are skipped without notice.
            if (timeLine == null) continue;
            JsonValue keys = child;
            // A child is either an array of keys or an object with a mode and a keyFrames array;
            // the array form leaves mode as the timeline was built.
            if (child.isObject()) {
                timeLine.mode = child.getInt("mode", 0);
                keys = child.get("keyFrames");
            }
            // A timeline with no keys is dropped, so every kept timeline has at least one key
            // frame.
            if (keys == null || keys.size == 0) continue;
            // Keys keep their file order and are never sorted, so the JSON must list them by
            // ascending frameIndex for selectKeyFrames and getEndFrame to work.
            timeLine.keyFrames = new KeyFrame[keys.size];
            int i = 0;
            for (JsonValue key = keys.child; key != null; key = key.next) {
                timeLine.keyFrames[i++] = readKeyFrame(key);
            }
            timeLine.resetCurrentKeyFrame();
            manager.timeLines.add(timeLine);
        }
        // endTime depends on every timeline, so it is worked out once after the loop.
        manager.recalculate();
        return manager;
    }

    /**
     * The children of an actor are named by the property they animate; properties without a
     * timeline class here are left out.
     */
    public static CinematicTimeLine createTimeLine(String property) {
        if (property == null) return null;
        // The null check above comes first because a switch on a null String throws.
        switch (property) {
            case "location":
                return new LocationCinematicTimeLine();
            case "scale":
                return new ScaleCinematicTimeLine();
            case "plugin_cine_action":
                return new AnimationStateCinematicTimeLine();
            case "uv_layers":
                return new UVCinematicTimeLine();
            case "vertices":
                return new VertexCinematicTimeLine();
            case "soundKey":
                return new AudioCinematicTimeline();
            default:
                return null;
        }
    }

    public static KeyFrame readKeyFrame(JsonValue key) {
        // Missing fields take defaults: 0 for positions and the frame, 1 for scales, alpha, volume
        // and pitch, and null for names.
        KeyFrame keyFrame = new KeyFrame(key.getInt("frameIndex", 0));
        keyFrame.startX = key.getFloat("startX", 0);
        keyFrame.startY = key.getFloat("startY", 0);
        keyFrame.startZ = key.getFloat("startZ", 0);
        keyFrame.easingType = key.getInt("easingType", 0);
        JsonValue points = key.get("points");
        if (points != null) {
            keyFrame.points = new float[points.size][];
            int i = 0;
            for (JsonValue p = points.child; p != null; p = p.next) keyFrame.points[i++] = p.asFloatArray();
        }
        keyFrame.animationName = key.getString("animationName", null);
        keyFrame.animationLoop = key.getInt("animationLoop", 0);
        keyFrame.animationFlag = key.getBoolean("animationFlag", false);
        keyFrame.actionName = key.getString("actionName", null);
        JsonValue textures = key.get("textureNames");
        if (textures != null) keyFrame.textureNames = textures.asStringArray();
        JsonValue faces = key.get("faceStates");
        if (faces != null) {
            keyFrame.faceStates = new PolygonFace[faces.size];
            int i = 0;
            for (JsonValue f = faces.child; f != null; f = f.next) {
                PolygonFace face = new PolygonFace();
                face.vertices = f.asFloatArray();
                keyFrame.faceStates[i++] = face;
            }
        }
        keyFrame.scaleX = key.getFloat("scaleX", 1);
        keyFrame.scaleY = key.getFloat("scaleY", 1);
        keyFrame.rotation = key.getFloat("rotation", 0);
        keyFrame.alpha = key.getFloat("alpha", 1);
        keyFrame.soundName = key.getString("soundName", null);
        keyFrame.soundAction = key.getString("soundAction", "");
        keyFrame.soundLoop = key.getInt("soundLoop", 0);
        keyFrame.soundVolume = key.getFloat("soundVolume", 1);
        keyFrame.soundPan = key.getFloat("soundPan", 0);
        keyFrame.soundPitch = key.getFloat("soundPitch", 1);
        // startFrame and endFrame default to frameIndex, so a key without them covers only its own
        // frame.
        keyFrame.startFrame = key.getInt("startFrame", keyFrame.frameIndex);
        keyFrame.endFrame = key.getInt("endFrame", keyFrame.frameIndex);
        // Only keys that name a sound register one. The sound is looked up straight away, and it
        // is stored under its name only when SoundManager returns it.
        if (keyFrame.soundName != null) {
            keyFrame.soundId = soundIdFor(keyFrame.soundName);
            keyFrame.soundsByName = new DictionaryKeyValue();
            Sound sound = SoundManager.getSound(keyFrame.soundId);
            if (sound != null) keyFrame.soundsByName.put(keyFrame.soundName, sound);
        }
        return keyFrame;
    }

    /**
     * Registers and loads the sound the first time its name is met.
     */
    public static int soundIdFor(String soundName) {
        // The table maps names to boxed Integer ids, hence the cast.
        Integer id = (Integer) soundIdsByName.get(soundName);
        if (id == null) {
            // The id is the name's String hashCode, so the same name always gets the same id.
            id = soundName.hashCode();
            soundIdsByName.put(soundName, id);
            // A name is registered and loaded only on the first meeting while the table holds it.
            SoundManager.registerSound(id, soundName);
            SoundManager.loadSound(id, true);
        }
        return id;
    }

    public static void clearStatics() {
        // With a fresh table, the next meeting of each name registers and loads its sound again.
        soundIdsByName = new DictionaryKeyValue();
    }

    /**
     * Swaps the actor the timelines act on; update does nothing while the actor is null.
     */
    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * endTime becomes the frame of the latest key of any timeline.
     */
    public void recalculate() {
        // Starting from 0 means a manager with no timelines has endTime 0, so it finishes on its
        // first update.
        endTime = 0;
        for (int i = 0; i < timeLines.size(); i++) {
            endTime = Math.max(endTime, ((CinematicTimeLine) timeLines.get(i)).getEndFrame());
        }
    }

    public void start() {
        // Forward play starts at frame 0 and backward play at endTime; for example, endTime 120
        // with direction -1 starts at 120.
        currentTime = direction >= 0 ? 0 : endTime;
        elapsedTime = 0;
        frameStep = 0;
        playState = 1;
        isPlaying = true;
        for (int i = 0; i < timeLines.size(); i++) {
            CinematicTimeLine timeLine = (CinematicTimeLine) timeLines.get(i);
            // Clearing the previous key makes each timeline start as if no key had been passed
            // yet.
            timeLine.previousKeyFrame = null;
            timeLine.resetCurrentKeyFrame();
        }
    }

    public void reverse() {
        // Only the sign flips; currentTime stays where it is, so play continues backwards from the
        // current frame.
        direction = -direction;
    }

    /**
     * Moves one step along the timelines and applies them; at either end the actor tells the
     * cinematic it has finished.
     */
    public void update() {
        if (!isPlaying || entity == null) return;
        float step;
        if (frameStep != 0) {
            // A pending frameStep runs even while paused or with direction 0, and it is used only
            // once.
            step = frameStep;
            frameStep = 0;
        } else {
            if (playState == 0 || direction == 0) return;
            // For example, direction -1, speed 0.5 and deltaTime 2 give a step of -1 frame.
            step = direction * speed * entity.deltaTime;
        }
        currentTime += step;
        // elapsedTime only grows, whichever way play runs.
        elapsedTime += Math.abs(step);
        // The cast truncates toward zero, so 12.9 becomes frame 12 and -0.5 becomes frame 0.
        int cFrame = (int) currentTime;
        // The sign of the actual step decides how the timelines search, not direction; a negative
        // frameStep searches backwards even while direction is 1.
        int playDirection = step >= 0 ? 1 : -1;
        for (int i = 0; i < timeLines.size(); i++) {
            ((CinematicTimeLine) timeLines.get(i)).update(entity, cFrame, playDirection, cinematic);
        }
        // currentTime is not clamped, so it can pass an end by part of a step; for example,
        // endTime 100, currentTime 99.5 and a step of 1 end at 100.5. The timelines have already
        // been applied for this frame before the check.
        if ((playDirection > 0 && currentTime >= endTime) || (playDirection < 0 && currentTime <= 0)) {
            isPlaying = false;
            // isPlaying is cleared before the cinematic is told, so the cinematic's handler can
            // start the manager again.
            if (cinematic != null) cinematic.onActorFinished(entity, this);
        }
    }

    public void dispose() {
        if (timeLines != null) {
            for (int i = 0; i < timeLines.size(); i++) {
                ((CinematicTimeLine) timeLines.get(i)).deallocate();
            }
            timeLines.clear();
        }
        isPlaying = false;
        // With the references dropped, any later update returns at the isPlaying check.
        cinematic = null;
        entity = null;
    }
}
