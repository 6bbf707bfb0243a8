/*
 * Checks how GameGDX passes key events through UserToInputMapper to the game. A GameManager
 * subclass records every press and release as text. Keys sent before GameGDX.initialized is true
 * are dropped. Keys sent afterwards wait in the mapper and reach the game only when update() runs,
 * in the order they came and with their key codes mapped. tearDown clears the static flag and the
 * mapper so other tests start clean.
 */
package com.taltavik.platform.inputmapping;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Input;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class KeyboardInputTest {

    /** Records what reaches the game, as "down 176 1". */
    static class RecordingGame extends GameManager {
        final List<String> received = new ArrayList<>();

        @Override
        public void keyPressed(int keyCode, int playerId) {
            // The format is direction, key code after mapping, then player id, so a list compare
            // checks all three and the order.
            received.add("down " + keyCode + " " + playerId);
        }

        @Override
        public void keyReleased(int keyCode, int playerId) {
            received.add("up " + keyCode + " " + playerId);
        }
    }

    @After
    public void tearDown() {
        GameGDX.initialized = false;
        GameGDX.inputMapper = null;
    }

    @Test
    public void keyPressReachesTheGameAsItsKeyCode() {
        GameGDX gdx = new GameGDX(null);
        RecordingGame game = new RecordingGame();
        GameGDX.inputMapper = new UserToInputMapper(game);

        // Before start-up is done, keys are dropped.
        GameGDX.initialized = false;
        gdx.keyDown(Input.Keys.SPACE);
        GameGDX.inputMapper.update();
        // Calling update here shows the key was dropped, not just held back until a later update.
        assertEquals(0, game.received.size());

        GameGDX.initialized = true;
        gdx.keyDown(Input.Keys.SPACE);
        gdx.keyUp(Input.Keys.SPACE);
        gdx.keyDown(Input.Keys.A);
        gdx.keyDown(Input.Keys.F);   // no mapping: keeps its libGDX code
        assertEquals("nothing is delivered before the fixed update", 0, game.received.size());
        GameGDX.inputMapper.update();

        List<String> expected = new ArrayList<>();
        // SPACE arrives as 176 and A as 116, both for player 1; the release comes right after its
        // press, in send order.
        expected.add("down 176 1");
        expected.add("up 176 1");
        expected.add("down 116 1");
        expected.add("down " + Input.Keys.F + " 1");
        assertEquals(expected, game.received);

        // A second update adds nothing, so update empties the queue it delivers from.
        GameGDX.inputMapper.update();
        assertEquals("events are delivered once", 4, game.received.size());
    }
}
