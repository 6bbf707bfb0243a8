/*
 * Base of all per-frame containers. It keeps the key, the frame window and drawOrder, and turns
 * frame numbers into the slot indices that subclasses use for their parallel arrays. A container
 * is reused: initialize binds a new key and start frame and clears the slots, then each record
 * call goes through slot, and serialize writes the whole object.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

/**
 * What the recorder keeps of one drawn thing over a flush window: one slot a recorded frame,
 * from firstFrameNumber (the frame it was taken for) to lastFrameNumber (the last frame recorded).
 * Containers are written with Java serialization, one object after the other, and read back by the
 * playback view; slot i is frame firstFrameNumber + i.
 */
public abstract class RecorderDataContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public long firstFrameNumber;
    public long lastFrameNumber;
    /**
     * Final and set at construction, so every array a subclass makes from it keeps one length.
     */
    public final int capacity;
    public short[] drawOrder;

    public RecorderDataContainer() {
        // framesPerFlush is read when the container is built; later config changes don't resize
        // it.
        this(RecorderConfig.framesPerFlush);
    }

    public RecorderDataContainer(int capacity) {
        this.capacity = capacity;
        drawOrder = new short[capacity];
    }

    /**
     * Takes the container for key from frameNumber on; the slots of an earlier use are cleared.
     */
    public void initialize(String key, long frameNumber) {
        this.key = key;
        firstFrameNumber = frameNumber;
        // Starts equal to firstFrameNumber, so a container that records nothing still spans one
        // frame.
        lastFrameNumber = frameNumber;
        clearSlots();
    }

    public void clearSlots() {
        java.util.Arrays.fill(drawOrder, (short) 0);
    }

    /**
     * The slot of frameNumber, marked as recorded; -1 outside the window.
     */
    public int slot(long frameNumber) {
        long index = frameNumber - firstFrameNumber;
        // Example: with first 100 and capacity 150, frame 249 gives slot 149, while frames 250 and
        // 99 give -1.
        if (index < 0 || index >= capacity) return -1;
        // Only moves forward; recording an earlier frame inside the window leaves it as it is.
        if (frameNumber > lastFrameNumber) lastFrameNumber = frameNumber;
        return (int) index;
    }

    public void serializeLinear(ObjectOutputStream out) throws IOException {
        out.writeObject(this);
    }

    /**
     * The container alone, serialized (its size is what the recorder budgets for).
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A new stream here writes its own header, so the bytes differ from this object's share of
        // a shared stream passed to serializeLinear.
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        serializeLinear(out);
        // Closing flushes the buffered object data before the bytes are taken.
        out.close();
        return bytes.toByteArray();
    }
}
