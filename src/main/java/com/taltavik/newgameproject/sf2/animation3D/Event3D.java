/*
 * A Spine event that copies its data's int, float and string values at construction and adds an
 * index and a fired flag for callers.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.EventData;

public class Event3D extends Event {

    public boolean fired = false;
    public int index;

    public Event3D(float time, int index, EventData data) {
        super(time, data);
        setInt(data.getInt());
        setFloat(data.getFloat());
        setString(data.getString());
        this.index = index;
    }
}
