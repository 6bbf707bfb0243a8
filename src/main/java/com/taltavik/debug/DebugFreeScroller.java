package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.Point;

/**
 * A debug camera that the arrow keys move freely over the map. While active, the camera controller
 * stops following its nodes and the player is not clamped to the camera.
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

    /** Moves the position by the arrow keys held down; call once a frame while active. */
    public static void update(float deltaSeconds) {
        if (!active || scroller == null || Gdx.input == null) return;
        float step = speed * deltaSeconds;
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) scroller.position.x -= step;
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) scroller.position.x += step;
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) scroller.position.y -= step;
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) scroller.position.y += step;
    }
}
