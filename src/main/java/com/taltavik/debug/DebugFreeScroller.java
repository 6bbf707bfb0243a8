/*
 * Keeps one static scroller at a time. start replaces it with a new one at the given point, toggle
 * seeds it from the map's camera, and update, called each frame from Debug.update, moves it and
 * writes it back to PolygonMap.cameraPosition. stop only clears the active flag; the position is
 * kept, but toggling on always starts again from the camera.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;

/**
 * A debug camera that the arrow keys move freely over the map (F7 in debug mode turns it on and
 * off). While active, the camera controller stops following its nodes, the player is not clamped to
 * the camera, and the map is drawn from the scroller's position.
 */
public class DebugFreeScroller {
    public static boolean active = false;
    public static DebugFreeScroller scroller;

    /** World units per second. */
    public static float speed = 800;

    public final Point position = new Point();

    public static void start(float x, float y) {
        scroller = new DebugFreeScroller();
        scroller.position.x = x;
        scroller.position.y = y;
        active = true;
    }

    public static void stop() {
        active = false;
    }

    /** Starts at the map's camera position, or stops. */
    public static void toggle() {
        if (active) {
            stop();
            return;
        }
        PolygonMap map = PolygonMap.getInstance();
        // With no map or camera yet, toggling on does nothing and active stays false.
        if (map == null || map.cameraPosition == null) return;
        start(map.cameraPosition.x, map.cameraPosition.y);
    }

    /** Moves the position by the arrow keys held down and puts the map's camera there; once a frame. */
    public static void update(float deltaSeconds) {
        if (!active || scroller == null || Gdx.input == null) return;
        // Example: 800 units per second at a 1/60 s frame moves about 13.3 units per held key.
        // Opposite keys cancel, and diagonal keys move both axes by the full step.
        float step = speed * deltaSeconds;
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) scroller.position.x -= step;
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) scroller.position.x += step;
        // Up subtracts from y, so y grows downward in this space.
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) scroller.position.y -= step;
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) scroller.position.y += step;
        PolygonMap map = PolygonMap.getInstance();
        if (map != null && map.cameraPosition != null) {
            // The camera is overwritten every frame, so any other movement of it is undone while
            // the scroller is active.
            map.cameraPosition.x = scroller.position.x;
            map.cameraPosition.y = scroller.position.y;
        }
    }
}
