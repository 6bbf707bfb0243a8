/*
 * Feeds JSON timeline descriptions through EntityTimeLineManager.create onto a bare InvalidEntity,
 * then steps update() to check several behaviours: straight interpolation, eased curve keys,
 * reversed playback, the start and pause gates, and the skipping of unknown or empty properties.
 * With the default step, one update advances currentTime by one frame, so the frame indices in the
 * JSON map directly to call counts. Separate tests check that disposing a KeyFrame unloads each of
 * its sounds, and that a keep-alive Cinematic registered after the manager is cleared lands in the
 * keep-alive map.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.Test;

/** An actor's timelines as Cinematic.loadSnippets reads them from a snippet's actor entry. */
public class EntityTimeLineManagerTest {

    /**
     * Two location keys ten frames apart take x from 0 to 100 and y from 0 to 50, so at every
     * frame y is half of x, which the first test checks mid-way.
     */
    static final String LINEAR = "{location:{mode:2,keyFrames:["
            + "{frameIndex:0,startX:0,startY:0},{frameIndex:10,startX:100,startY:50}]}}";

    /**
     * Only the position is set; the timeline writes the actor's movement straight into it.
     */
    static Entity actorAt(float x, float y) {
        Entity actor = new InvalidEntity();
        actor.position.set(x, y, 0);
        return actor;
    }

    /**
     * Parses the JSON text into a JsonValue tree, the form in which create receives an actor
     * entry.
     */
    static EntityTimeLineManager load(String json, Entity actor) {
        return EntityTimeLineManager.create(new JsonReader().parse(json), null, actor);
    }

    @Test
    public void anActorMovesBetweenKeyFramesAndTheTimeLineFinishes() {
        Entity actor = actorAt(0, 0);
        EntityTimeLineManager timeLine = load(LINEAR, actor);
        // endTime comes from the last key's frameIndex, 10.
        assertEquals(10, timeLine.endTime, 0);
        timeLine.start();
        for (int frame = 1; frame <= 4; frame++) timeLine.update();
        // Four frames in, the straight line puts x near 40, inside the 30 to 60 bound.
        assertTrue(actor.position.x > 30 && actor.position.x < 60);
        assertEquals(actor.position.x / 2, actor.position.y, 0.01f);
        for (int frame = 5; frame <= 9; frame++) timeLine.update();
        assertEquals(100, actor.position.x, 0.01f);
        assertEquals(50, actor.position.y, 0.01f);
        // The last key's values are reached while the timeline still plays; one more update is
        // what stops it.
        assertTrue(timeLine.isPlaying);
        timeLine.update();
        assertFalse("the last key ends the time line", timeLine.isPlaying);
        // An update after the end leaves currentTime at endTime rather than running past it.
        timeLine.update();
        assertEquals(10, timeLine.currentTime, 0);
    }

    @Test
    public void curveKeysEaseAndReversePlaysBack() {
        // flat handles: slow at both ends, half way at the middle frame
        String eased = "{location:{mode:2,keyFrames:["
                + "{frameIndex:0,startX:0,points:[[0,0,5,0],[0,0,5,0]]},"
                + "{frameIndex:10,startX:100,points:[[5,100,0,0],[5,0,0,0]]}]}}";
        Entity actor = actorAt(0, 0);
        EntityTimeLineManager timeLine = load(eased, actor);
        timeLine.start();
        timeLine.update();
        timeLine.update();
        // With flat handles the curve starts slowly, so two frames in x is below the 20 that a
        // straight line would give.
        assertTrue("eased in, behind the straight line", actor.position.x < 20);
        timeLine.update();
        timeLine.update();
        timeLine.update();
        // At frame 5, half of the ten frames, the symmetric handles put x at half of 100, within
        // half a pixel.
        assertEquals(50, actor.position.x, 0.5f);

        Entity back = actorAt(100, 50);
        EntityTimeLineManager reverse = load(LINEAR, back);
        // Calling reverse() before start() makes start begin at endTime, 10, and ten updates then
        // walk back to frame 0's key at (0, 0).
        reverse.reverse();
        reverse.start();
        assertEquals(10, reverse.currentTime, 0);
        for (int i = 0; i < 10; i++) reverse.update();
        assertEquals(0, back.position.x, 0.01f);
        assertEquals(0, back.position.y, 0.01f);
        assertFalse(reverse.isPlaying);
    }

    @Test
    public void pausedHeldAndUnknownProperties() {
        Entity actor = actorAt(0, 0);
        // Neither the unrecognised "colour" entry nor a location with an empty keyFrames list
        // yields a timeline, so nothing is made and endTime stays 0.
        EntityTimeLineManager timeLine = load("{colour:[{frameIndex:4}],location:{keyFrames:[]}}", actor);
        assertEquals("no timeline is made for them", 0, timeLine.timeLines.size());
        assertEquals(0, timeLine.endTime, 0);

        timeLine = load(LINEAR, actor);
        timeLine.update();
        assertEquals("not started", 0, timeLine.currentTime, 0);
        timeLine.start();
        timeLine.playState = 0;
        timeLine.update();
        assertEquals("held by the cinematic's pause", 0, timeLine.currentTime, 0);
        timeLine.frameStep = 3; // a forced frame moves even while held
        timeLine.update();
        assertEquals(3, timeLine.currentTime, 0);
    }

    @Test
    public void disposingAKeyFrameUnloadsEachOfItsSounds() {
        final int[] unloaded = {0};
        com.taltavik.newgameproject.SoundManager.audioMapping = new com.taltavik.platform.DictionaryKeyValue(); // no audio renames
        KeyFrame key = new KeyFrame(0);
        key.soundsByName = new com.taltavik.platform.DictionaryKeyValue();
        for (String name : new String[]{"a", "b", "c"}) {
            // Each Sound overrides load to succeed and unload to count its calls, so the counter
            // shows how many sounds dispose released.
            key.soundsByName.put(name, new com.taltavik.platform.Sound(name) {
                @Override
                public boolean load(String fileName) {
                    return true; // no audio device here
                }

                @Override
                public boolean unload() {
                    unloaded[0]++;
                    return true;
                }
            });
        }
        key.dispose();
        assertEquals(3, unloaded[0]);
        // Besides unloading, dispose drops the map itself.
        assertEquals(null, key.soundsByName);
    }

    @Test
    public void aKeepAliveCinematicRegistersAfterTheManagerIsDeallocated() {
        EntityMapInfo info = new EntityMapInfo();
        info.name = "Cinematic_Node";
        info.position = new float[]{0, 0, 0};
        info.rotation = new float[]{0, 0, 0};
        info.scale = new float[]{1, 1};
        info.tintColor = new float[]{1, 1, 1, 1};
        info.attributes = new DictionaryKeyValue();
        Cinematic c = new Cinematic(info.name, info.position, new float[]{0, 0, 10, 10}, info.attributes, null, info);
        c.setKeepAlive(); // keepAlive defaults to true
        // Clearing first leaves the keep-alive map free of entries from other tests, so the lookup
        // by UID can only find this registration.
        CinematicManager.deallocateAllCinematics();
        CinematicManager.registerCinematic(c);
        assertEquals(c, CinematicManager.keepAliveCinematics.get(c.getUID()));
        // Frees the manager's statics again so later tests start empty.
        CinematicManager.deallocate();
    }
}
