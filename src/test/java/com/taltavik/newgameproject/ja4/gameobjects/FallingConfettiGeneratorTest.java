/*
 * Checks that a FallingConfettiGenerator built right after a headless game is set up gives each
 * particle a render scale of at least 0.5, so none starts out below half size. GameGDX is
 * constructed with a PlatformUtilities proxy, and tearDown restores the Gdx globals saved in the
 * fields so later test classes get them back.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.newgameproject.Headless;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

/** The level-clear screen's confetti falls on screen from its start. */
public class FallingConfettiGeneratorTest {
    /**
     * Read when the test object is made, before the test replaces them.
     */
    final Files files = Gdx.files;
    final Graphics graphics = Gdx.graphics;
    final GL20 gl = Gdx.gl20;

    @After
    public void tearDown() {
        GameGDX.instance = null;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
    }

    @Test
    public void theFirstConfettiIsDrawnAtItsScale() {
        GdxNativesLoader.load(); // the confetti's frames, on a GL that draws nothing
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> false);
        Gdx.files = Headless.filesUnder(new File("assets"));
        GameGDX.mainThreadId = Thread.currentThread().getId();
        // Float-returning platform calls answer 0f, because a null returned by a proxy for a
        // primitive float return type cannot be unboxed. Every other call answers null.
        GameGDX.instance = new GameGDX((PlatformUtilities) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PlatformUtilities.class}, (p, m, a) -> m.getReturnType() == float.class ? 0f : null));

        FallingConfettiGenerator confetti = new FallingConfettiGenerator(); // as ScreenLevelClearJA4 makes it

        // Every one of the particleCount particles is checked, not only the first.
        for (int i = 0; i < confetti.particleCount; i++)
            assertTrue("particle " + i, confetti.renderScales[i] >= 0.5f);
    }
}
