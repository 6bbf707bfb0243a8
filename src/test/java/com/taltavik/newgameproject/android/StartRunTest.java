/*
 * Runs the real launcher through Robolectric with GL swapped for StandInGL20, then drives frames
 * by hand and polls static game state after each. Each frame draws once and drains the main
 * looper, then compares the startup step, the current view and the gameplay view's top screen with
 * the last seen values and prints only changes. The loop stops early when the level map reports a
 * load error. The test passes only if view 500 was ever shown.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: the real launcher Activity on Robolectric, with a plain GL stand-in for the phone's
 * GPU, run for -Dframes frames (default 1500). Prints each start-up step, each view that the game
 * shows, the gameplay view's top screen and the level map's load error (the maps are not in the
 * repo), and fails unless the start passes its splash into the gameplay view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class StartRunTest {
    @Test
    public void startsAndPassesTheSplash() {
        // Read from a system property so a longer run can be asked for on the command line; when
        // the property is unset, 1500 frames run.
        int frames = Integer.getInteger("frames", 1500);
        // installed as from no store, as a phone answers for an app that is installed by hand
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setInstallSourceInfo("com.taltavik.newgameproject", null, null);
        // the media player plays the game's sound files, as a phone's does (a plain length each)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // The same proxy is set on the backend's graphics and on the Gdx statics, so calls through
        // either reach it.
        AndroidGraphics graphics = (AndroidGraphics) controller.get().getGraphics();
        GL20 gl = StandInGL20.create();
        graphics.setGL20(gl);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        // A GL10 that answers every call with null, passed where the backend's callbacks take one.
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (p, m, a) -> null);
        // Gives the surface a 1280x720 size before the first frame is drawn.
        graphics.onSurfaceChanged(gl10, 1280, 720);

        GameView shown = null;
        Screen screen = null;
        int step = -1;
        boolean passedSplash = false;
        for (int frame = 0; frame < frames; frame++) {
            graphics.onDrawFrame(gl10);
            // Runs the work posted to the main thread after each frame, so what the game posts is
            // done before the checks below.
            shadowOf(Looper.getMainLooper()).idle();
            if (GameGDX.startupStep != step) {
                step = GameGDX.startupStep;
                System.out.println("frame " + frame + ": startup step " + step);
            }
            if (GameManager.currentView != shown) {
                shown = GameManager.currentView;
                System.out.println("frame " + frame + ": view " + (shown == null ? "none"
                        : shown.getClass().getSimpleName() + " (" + shown.viewId + ")"));
                // Latched with |=, so passing through view 500 still counts when a later view
                // replaces it.
                passedSplash |= shown != null && shown.viewId == 500;
            }
            // Read only while a ViewGameplay is shown and its stack is non-empty; the last element
            // is the top.
            Screen top = shown instanceof ViewGameplay && ViewGameplay.screenStack != null
                    && ViewGameplay.screenStack.size() > 0 ? (Screen) ViewGameplay.screenStack.getLast() : null;
            if (top != screen) {
                screen = top;
                System.out.println("frame " + frame + ": screen " + (top == null ? "none" : top.name + " (" + top.id + ")"));
            }
            if (PolygonMap.lastError != null) {
                // Without its map the level load ends here.
                System.out.println("frame " + frame + ": level map: " + PolygonMap.lastError);
                break;
            }
        }
        // Takes the Activity through pause, stop and destroy before asserting, so a failing assert
        // still follows a full teardown.
        controller.pause().stop().destroy();
        assertTrue("the start never passed its splash into view 500", passedSplash);
    }
}
