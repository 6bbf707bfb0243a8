/*
 * Runs under Robolectric with just enough of libGDX set up to pack one 8 by 8 image into a
 * RuntimePacker. It then disposes a Bitmap made from that packed image and calls
 * Bitmap.disposeAllAtlases. The final assertion, that Bitmap.packer ends up null, shows the atlas
 * teardown ran all the way to the packer after the bitmap had already freed its page.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.newgameproject.android.ShadowAndroidGraphics;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

/** Leaving a level whose rain was packed at run time: its packed bitmap and the packer free each page once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class RuntimePackerTest {
    @Test
    public void theAtlasesGoAfterAPackedBitmapFreedItsPage() {
        // The native libraries must be loaded before any Pixmap is created.
        GdxNativesLoader.load();
        // Both libGDX GL fields share one StandInGL20 instance.
        Gdx.gl = Gdx.gl20 = StandInGL20.create();
        Gdx.app = stub(Application.class); // a page texture is kept per app
        Gdx.graphics = stub(Graphics.class);
        // Records the test thread as GameGDX's main thread.
        GameGDX.mainThreadId = Thread.currentThread().getId();
        Bitmap.packer = new RuntimePacker();
        Pixmap drop = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        // Packing runs in the order pack, finishPacking, releasePixmaps; the source Pixmap is
        // disposed right after pack, before packing is finished.
        Bitmap.packer.pack("Images/Rain/waterDrop1.png", drop, 1f);
        drop.dispose();
        Bitmap.packer.finishPacking();
        Bitmap.packer.releasePixmaps();

        new Bitmap("Images/Rain/waterDrop1.png").dispose();
        Bitmap.atlases = new DictionaryKeyValue();
        Bitmap.disposeAllAtlases(); // threw "Pixmap already disposed!", so the next view was never made

        assertNull(Bitmap.packer);
    }

    /**
     * Builds a dynamic proxy for an interface in which equals compares identity, boolean methods
     * return false, int methods return 1, and every other method returns null.
     */
    static <T> T stub(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) ->
                m.getName().equals("equals") ? p == a[0] : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 1 : null));
    }
}
