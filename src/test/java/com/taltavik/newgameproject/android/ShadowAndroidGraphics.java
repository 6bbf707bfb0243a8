/*
 * Replaces two AndroidGraphics methods so libGDX's Android backend can start under Robolectric;
 * surface creation does nothing, so no EGL context is ever asked for.
 */
package com.taltavik.newgameproject.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the phone's GPU (Robolectric has no EGL or OpenGL): libGDX's GL 2.0 check passes and
 * the surface set-up does nothing; the run hands over {@link StandInGL20} itself.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    /**
     * Always true, so the backend treats the device as supporting GL 2.0.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
}
