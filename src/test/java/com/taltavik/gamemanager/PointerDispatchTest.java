/*
 * Checks where GameManager.onPointerPressed sends a press. With no sub-views it goes to the
 * current view's pointerPressed. Otherwise each sub-view's handleTouchDown is tried from the top
 * down until one returns true. A Screen's pointerPressed calls its onTouchDown hook and then its
 * onKeyUp hook. RecordingView logs every call into a string, so both the order of calls and their
 * arguments can be compared.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** A touch from GameGDX goes through GameManager to the current view, its top sub-view, or a screen. */
public class PointerDispatchTest {

    /**
     * Logs view-level presses as view(...) and sub-view touches as sub(...); handles sets what
     * handleTouchDown returns, which decides whether dispatch stops at this view.
     */
    static class RecordingView extends BlankGUIView {
        String got = "";
        boolean handles;

        RecordingView(int id, boolean handles) {
            super(id);
            this.handles = handles;
        }

        @Override
        public void pointerPressed(int pointer, int x, int y) {
            got += "view(" + pointer + "," + x + "," + y + ")";
        }

        @Override
        public boolean handleTouchDown(int x, int y, int pointer) {
            // The arguments arrive as x, y, pointer but are logged pointer-first, so both logs
            // read alike.
            got += "sub(" + pointer + "," + x + "," + y + ")";
            return handles;
        }
    }

    @After
    public void tearDown() {
        // GameManager keeps the current view in static state, so that state is reset after every
        // test.
        GameManager.resetState();
    }

    @Test
    public void aPressReachesTheCurrentViewOrItsTopSubView() {
        GameManager manager = new GameManager();
        RecordingView view = new RecordingView(1, false);
        assertEquals("a new view becomes Game.currentView", view, com.taltavik.newgameproject.Game.currentView);
        // GameManager.currentView is assigned separately from Game.currentView before the press is
        // dispatched.
        GameManager.currentView = view;
        manager.onPointerPressed(2, 40, 60);
        assertEquals("view(2,40,60)", view.got);

        RecordingView lower = new RecordingView(2, true);
        RecordingView top = new RecordingView(3, true);
        view.addSubView(lower);
        view.addSubView(top);
        // Reassigned after lower and top were built, since building a view changes the current
        // view, as the assertion above shows.
        GameManager.currentView = view;
        view.got = "";
        manager.onPointerPressed(0, 5, 7);
        assertEquals("sub(0,5,7)", top.got);
        assertEquals("the top sub-view handled it", "", lower.got);
        assertEquals("the view under open sub-views gets nothing", "", view.got);

        top.handles = false;
        top.got = "";
        // With top declining, the press falls through to lower, and top's log shows it was asked
        // only once.
        manager.onPointerPressed(0, 5, 7);
        assertEquals("asked once", "sub(0,5,7)", top.got);
        assertEquals("then the one below", "sub(0,5,7)", lower.got);
    }

    @Test
    public void aScreenGetsThePressOnItsHooks() {
        final StringBuilder got = new StringBuilder();
        Screen screen = new Screen(7, null) {
            @Override
            public void onKeyUp(int pointerId, int x, int y) {
                got.append("key(").append(pointerId).append(',').append(x).append(',').append(y).append(')');
            }

            @Override
            public void onTouchDown(int pointerId, int x, int y) {
                got.append("touch(").append(pointerId).append(',').append(x).append(',').append(y).append(')');
            }
        };
        // The log shows that for a single press onTouchDown runs before onKeyUp, and both get the
        // pointer, x and y unchanged.
        screen.pointerPressed(1, 300, 200);
        assertEquals("touch(1,300,200)key(1,300,200)", got.toString());
    }
}
