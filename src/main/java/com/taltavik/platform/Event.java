/*
 * Plain data holder; fired starts false, so a new event is ready to fire.
 */
package com.taltavik.platform;

/**
 * An event on a timeline (a 3D model animation or a music track): at frame (60 frames per
 * second) it hands eventId, value and data to its owner, once until fired is cleared again.
 */
public class Event {
    /**
     * The frame on the 60 fps timeline, so 90 is 1.5 seconds in.
     */
    public int frame;
    public int eventId;
    public float value;
    public String data;
    public boolean fired;

    public Event(int frame, int eventId, float value, String data) {
        this.frame = frame;
        this.eventId = eventId;
        this.value = value;
        this.data = data;
    }
}
