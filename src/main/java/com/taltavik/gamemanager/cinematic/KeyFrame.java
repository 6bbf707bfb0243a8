/*
 * Carries the data for one keyframe: the frame it targets, position and scale values, bezier
 * handles, animation, face and texture states, and sound settings with the loaded sounds by name.
 * Timelines read these fields; dispose drops the face and texture references and unloads each
 * non-null sound.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public class KeyFrame {
    /**
     * Timelines jump to this keyframe on frame frameIndex - 1 and step toward it using the
     * distance to frameIndex.
     */
    public int frameIndex;
    public float startX;
    public float startY;
    public float startZ;
    public int easingType;
    /**
     * Row 0 is the X axis and row 1 the Y axis; entries 0 and 1 are read when this keyframe is the
     * interpolation target, entries 2 and 3 when it is the starting one.
     */
    public float[][] points;

    public String animationName;
    public int animationLoop;
    public boolean animationFlag;

    public String actionName;

    public String[] textureNames;
    public PolygonFace[] faceStates;

    public float scaleX;
    public float scaleY;

    public float rotation;
    public float alpha;

    public String soundName;
    public String soundAction;
    public int soundId;
    public int soundLoop;
    public float soundVolume;
    public float soundPan;
    public float soundPitch;

    public int startFrame;
    public int endFrame;

    public DictionaryKeyValue soundsByName;

    /**
     * Makes a nested dispose call during cleanup return at once; cleared at the end so a later
     * dispose runs again.
     */
    public boolean isDisposing = false;

    public KeyFrame(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public void dispose() {
        if (isDisposing) return;

        isDisposing = true;

        textureNames = null;
        faceStates = null;

        if (soundsByName != null) {
            Iterator itr = soundsByName.keyIterator();
            while (itr.hasNext()) {
                Sound sound = (Sound) soundsByName.get(itr.next());
                if (sound != null) sound.unload();
            }
            soundsByName.clear();
        }
        soundsByName = null;

        isDisposing = false;
    }

}
