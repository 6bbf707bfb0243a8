/*
 * Loads the door halves through BitmapCacher on a headless game, runs one ScreenAnimImageDoor
 * through start and deallocate, then starts a second door and checks that its top and bottom
 * images are not disposed. The order matters: loadScreenDoors must come before the first start,
 * and deallocating the first door before the second starts is the case under test. tearDown resets
 * the BitmapCacher references and the Gdx globals so later tests load fresh doors.
 */
package com.taltavik.newgameproject.screenanimation;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Headless;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;

/** The door transition, on the door halves BitmapCacher loads for a level. */
public class ScreenAnimImageDoorTest {
    /**
     * Saved when the test object is made, so tearDown can put back the Gdx globals this test
     * replaces.
     */
    final Files files = Gdx.files;
    final Graphics graphics = Gdx.graphics;
    final GL20 gl = Gdx.gl20;

    @After
    public void tearDown() {
        BitmapCacher.resetReferences();
        GameGDX.instance = null;
        Gdx.files = files;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = gl;
    }

    @Test
    public void aDoorStartedAfterAnotherWasDeallocatedDrawsLiveImages() throws Exception {
        GdxNativesLoader.load(); // the door textures, on a GL that draws nothing
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> false);
        Gdx.files = Headless.filesUnder(new File("assets"));
        GameGDX.mainThreadId = Thread.currentThread().getId();
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        // Every platform call answers 0f.
        GameGDX.instance.platform = (PlatformUtilities) Proxy.newProxyInstance(PlatformUtilities.class.getClassLoader(), new Class[]{PlatformUtilities.class}, (p, m, a) -> 0f); // no RAM, no 16-bit textures
        BitmapCacher.loadScreenDoors(); // as loadGameplayResources does
        ScreenAnimImageDoor first = new ScreenAnimImageDoor();
        first.start();
        first.deallocate(); // its transition is done

        ScreenAnimImageDoor second = new ScreenAnimImageDoor();
        second.start();

        // A disposed flag on either half would mean the second door was handed images that the
        // first door's deallocate had released.
        assertFalse(second.topImage.disposed);
        assertFalse(second.bottomImage.disposed);
    }
}
