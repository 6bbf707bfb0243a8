/*
 * Base for debug tools: every instance adds itself to the shared views list in its constructor,
 * and the callbacks it declares drive the tool for drawing, updates, input, messages and teardown.
 * activate and deactivate only flip the active flag at this level. Subclasses that keep state
 * override them and call super so the flag still changes.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import java.util.ArrayList;

/**
 * A debug tool drawn over the game, on the desktop. Each tool registers itself when made; while
 * active, Debug hands it the frame's paint, update and pointer input (keys come from GameGDX).
 */
public abstract class DebugView {

    /** Every debug tool made so far. */
    public static final ArrayList<DebugView> views = new ArrayList<DebugView>();

    /** The tool is on: it receives paint, update and input. */
    public boolean active;

    public DebugView() {
        // Every instance registers, so a tool made twice appears twice in views; singletons such
        // as DebugDecorator avoid that by making only one instance.
        views.add(this);
    }

    /**
     * The data argument is ignored at this level and is there for subclasses.
     */
    public void activate(Object data) {
        active = true;
    }

    public void deactivate(Object data) {
        active = false;
    }

    public abstract void onSizeChanged(int width, int height);

    public abstract void onShow();

    /** Draws in the world, after the map. */
    public abstract void paint(PolygonSpriteBatch spriteBatch, float deltaTime);

    public abstract void paint3D(ModelBatch modelBatch);

    /** Draws over the GUI. */
    public abstract void paintGUI(PolygonSpriteBatch spriteBatch);

    public abstract void update();

    public abstract void pointerMoved(int eventType, int x, int y);

    public abstract void pointerPressed(int pointer, int x, int y);

    /** The pointer moved with a button down; the position is read from the input. */
    public abstract void pointerDragged();

    public abstract void pointerReleased(int pointer, int x, int y);

    public abstract void onHide();

    public abstract void onKeyPressed(int keycode, int character);

    public abstract void onKeyReleased(int keycode, int character);

    public abstract void onCommand(String data);

    public abstract void deallocate();

    public abstract void onResult(int requestCode, String data);

    public abstract void onActivityResult(int requestCode, int resultCode, String[] data);

    public abstract void onMessage(String data);
}
