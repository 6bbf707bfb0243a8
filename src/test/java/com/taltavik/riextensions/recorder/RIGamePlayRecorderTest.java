/*
 * Checks that RIGamePlayRecorder and its data containers record frames and read them back. setUp
 * puts the recorder's static state back to a new, recording state before each test. Containers are
 * written with serialize() and read back through ObjectInputStream, so each check covers the
 * stored bytes and not only live fields. The tests cover the frame window each container accepts,
 * the index-plus-one link from a skeleton to its resource path, and setting up on an Android
 * activity.
 */
package com.taltavik.riextensions.recorder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.TouchDataContainer;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RIGamePlayRecorderTest {

    @Before
    public void setUp() {
        // Recorder state is static; a new dictionary and a null camera container keep one test's
        // recordings out of the next.
        RIGamePlayRecorder.containers = new DictionaryKeyValueConcurrent();
        RIGamePlayRecorder.cameraContainer = null;
        RIGamePlayRecorder.recording = true;
        RIGamePlayRecorder.recordingArmed = false;
    }

    @After
    public void tearDown() {
        RIGamePlayRecorder.recording = false;
        RIGamePlayRecorder.frameNumber = 0;
    }

    private static <T extends RecorderDataContainer> T readBack(T container) throws Exception {
        // serialize() gives Java serialization bytes, so readObject rebuilds the container with
        // the fields that survive the round trip.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(container.serialize()));
        return (T) in.readObject();
    }

    /** What the recorder keeps of a frame's touches and camera reads back from its bytes. */
    @Test
    public void recordedTouchAndCameraReadBack() throws Exception {
        RIGamePlayRecorder.frameNumber = 40;
        // Touches are stored per pointer; pointer 0 goes into the container under key touch#0.
        RIGamePlayRecorder.recordTouchDown(0, 120f, 300f);
        RIGamePlayRecorder.recordCamera(10f, 20f, 1.25f, 800f, 480f);
        RIGamePlayRecorder.frameNumber = 41;
        RIGamePlayRecorder.recordTouchUp(0);
        RIGamePlayRecorder.recording = false;
        RIGamePlayRecorder.recordCamera(99f, 99f, 2f, 800f, 480f);   // not recording: dropped

        TouchDataContainer touch = readBack((TouchDataContainer) RIGamePlayRecorder.containers.get("touch#0"));
        assertEquals(40, touch.firstFrameNumber);
        assertEquals(41, touch.lastFrameNumber);
        assertEquals(120f, touch.posX[0], 0f);
        assertEquals(300f, touch.posY[0], 0f);
        // The touch-up at frame 41 fills that frame's slot with -1, unlike the 0 in slots never
        // written.
        assertEquals(-1f, touch.posX[1], 0f);

        CameraDataContainer camera = readBack(RIGamePlayRecorder.cameraContainer);
        // The camera call at frame 41 was dropped, so the last frame stays 40.
        assertEquals(40, camera.lastFrameNumber);
        assertEquals(10f, camera.posX[0], 0f);
        // Scale is stored as an integer in hundredths: 1.25 becomes 125; a slot with no camera
        // call reads 0.
        assertEquals(125, camera.scaleX[0]);
        assertEquals(800, camera.width[0]);
        assertEquals(0, camera.scaleX[1]);
    }

    @Test
    public void framesOutsideTheWindowAreNotRecorded() {
        TouchDataContainer touch = new TouchDataContainer();
        // The window begins at frame 100 and covers framesPerFlush frames, so frames 99 and 100 +
        // framesPerFlush fall outside it and are ignored.
        touch.initialize("t", 100);
        touch.record(99, 1f, 1f);
        touch.record(100 + RecorderConfig.framesPerFlush, 2f, 2f);
        touch.record(100 + RecorderConfig.framesPerFlush - 1, 3f, 3f);
        assertEquals(100 + RecorderConfig.framesPerFlush - 1, touch.lastFrameNumber);
        assertEquals(3f, touch.posX[RecorderConfig.framesPerFlush - 1], 0f);
        // Slot 0 was never written, so it keeps 0.
        assertEquals(0f, touch.posX[0], 0f);

        // Reusing a container clears what an earlier window left.
        touch.initialize("t", 500);
        assertEquals(500, touch.lastFrameNumber);
        // slot() gives -1 for a frame before the window's start.
        assertEquals(-1, touch.slot(499));
    }

    @Test
    public void skeletonsReferToTheirResourceByIndexPlusOne() throws Exception {
        // The path table holds two entries; addMetaData returns the entry's index plus one, and 0
        // when the table is full.
        MetaDataContainer paths = new MetaDataContainer(2, "skeletonPaths");
        SpineDataContainer spine = new SpineDataContainer(3);
        spine.initialize("hero", 7);
        // A resource index of 1 means the first path in the table. Rotation, time and scale are
        // stored in hundredths: a time of 0.5 reads back as 50 and a scaleY of -1 as -100.
        spine.record(7, "hero:1.0:0", 1, paths, 5f, 6f, 1f, -1f, 90f, 42, true, 0.5f, (short) 3);
        spine.record(8, "hero:1.0:0", 2, paths, 5f, 6f, 1f, 1f, 0f, 42, false, 0.6f, (short) 4);
        assertEquals(2, paths.addMetaData("enemy:1.0:0", 1));
        assertEquals("a full table gives 0", 0, paths.addMetaData("boss:1.0:0", 1));

        SpineDataContainer back = readBack(spine);
        assertEquals(1, back.resourceIndex[0]);
        assertEquals("hero:1.0:0", paths.getMetaData(back.resourceIndex[1] - 1));
        // The instance counts passed were 1 and then 2, and the entry keeps the larger one.
        assertEquals(2, paths.maxInstances[0]);
        assertEquals(42, back.currentAnim[0]);
        assertEquals(50, back.currentTime[0]);
        assertEquals(-100, back.scaleY[0]);
        assertEquals(true, back.flip[0]);
        assertEquals(3, back.drawOrder[0]);
        // Index 0 stands for no resource; minus one gives -1, which looks up as null.
        assertEquals(null, paths.getMetaData(-1));
    }

    /** Once the extensions set the recorder up, an activity coming on top before any recording is harmless. */
    @Test
    public void activityResumedBeforeAnyRecordingDoesNotThrow() {
        // A fully set up activity and an empty listener list give initialize() what it needs to
        // make the recorder ready.
        ExtensionManager.hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.lifeCycleListeners = new ArrayList();
        RIGamePlayRecorder.resetState();
        RIGamePlayRecorder.initialize();
        assertEquals(true, RIGamePlayRecorder.recorderReady);
        // A second activity set up on top goes through its own start and resume; the test passes
        // as long as that does not throw.
        Robolectric.buildActivity(Activity.class).setup();
        // recorderReady is static, so it is cleared to keep later tests from seeing a ready
        // recorder.
        RIGamePlayRecorder.recorderReady = false;
    }
}
