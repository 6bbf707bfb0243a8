/*
 * Wraps one native particle system whose state sits behind a ByteBuffer handle. The system is
 * either loaded from a directory's data.xml and packed atlas, or cloned from another effect that
 * keeps ownership of the shared bitmaps. Each frame, update() sends the position and delta to the
 * native side. paint() then has it fill static buffers shared by all instances, draws one bitmap
 * per particle from them and grows the optional bounds box. start, stopEmission, kill and restart
 * drive emission by part name, and deallocate frees the native instance and drops the handle.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class ParticleEffect {

    /**
     * Static list shared by all effects; ParticleEffectInstanceReloader reads each entry as a
     * Bitmap and then clears the list.
     */
    public static ArrayList instances = new ArrayList();

    public Point position;
    public float scaleX, scaleY;
    public float delta;
    public float rotation;
    public int activeCount;
    public boolean completed;
    public boolean followsBone;
    public Bone attachedBone;
    public CollisionAABB bounds;
    public String startPath;
    /**
     * Static exchange buffers filled by paintNative and read by paintWithScale; they must be
     * allocated before the first paint, and their contents last only until the next paint of any
     * effect.
     */
    public static FloatBuffer vertexBuffer;
    public static IntBuffer countBuffer;
    public static ShortBuffer indexBuffer;
    public static ByteBuffer flipBuffer;
    public String basePath;
    /**
     * Value read from pack_settings.txt, or 1 when it is absent; clones copy it.
     */
    public float packScale;
    public static float globalScale;
    /**
     * Handle to the native instance; every native call takes it, and it is null after deallocate.
     */
    public ByteBuffer nativeHandle;
    public boolean stopped;
    public ArrayList listeners;

    public void addListener(ParticleEffectEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
    }

    /**
     * Particle bitmaps keyed by the bitmap id reported per particle; clones share this same
     * dictionary.
     */
    public DictionaryKeyValue bitmaps = new DictionaryKeyValue();

    /**
     * False for clones, so their deallocate leaves the shared package and bitmaps alone.
     */
    private boolean ownsBitmaps = true;

    public Integer[][] dataTable;

    /**
     * Clones the base's native state at the current design size and throws RuntimeException if the
     * base has no handle or the clone fails. Because the bitmap dictionary is the same object,
     * deallocating the base clears it, and later paints of the clone draw nothing.
     */
    public ParticleEffect(ParticleEffect base, int coordinateScale) {
        if (base.nativeHandle == null) {
            throw new RuntimeException("Particle Effect: Native instance cannot be null");
        }

        basePath = base.basePath;
        packScale = base.packScale;

        nativeHandle = cloneNative(base.nativeHandle, GameManager.designWidth, GameManager.designHeight, coordinateScale);
        if (nativeHandle == null) {
            throw new RuntimeException("Error loading particle effect at Native side: " + basePath);
        }

        if (nativeHandle == null) {
            throw new RuntimeException("Particle Effect: Native instance handle not valid");
        }

        // The clone shares the base's bitmap dictionary; the shared bitmaps are disposed only
        // when the base is deallocated.
        this.bitmaps = base.bitmaps;
        this.ownsBitmaps = false;

        activeCount = -1;
        // Needs nativeHandle, so it must follow the clone call; the idle limit is 10 seconds.
        setIdleTimeLimit(10);
        position = new Point(0, 0);
        scaleX = 0;
        scaleY = 1.0f;
        delta = -1;
    }

    public static void setGlobalScale(float scale) {
        if (scale == globalScale) {
            return;
        }
        globalScale = scale;
    }

    /**
     * Draws one particle: the id selects the bitmap, (v, w) and the screen offset are subtracted
     * from (x, y) to get the draw position, and the angle is negated. A missing bitmap or sprite
     * skips the particle without touching bounds.
     */
    public final void drawBitmap(PolygonSpriteBatch paramGraphics, int id, float x, float y, float v, float w, float a, float scaleX, float scaleY, short colorRed, short colorGreen, short colorBlue, short colorAlpha, boolean flipX, Point screenOffset) {
        Bitmap bitmap = (Bitmap) bitmaps.get(id);

        if (bitmap == null || bitmap.sprite == null) {
            return;
        }

        // The flag chooses the blend: additive (source alpha, one) when set, ordinary alpha
        // blending otherwise.
        if (flipX)
            paramGraphics.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        else
            paramGraphics.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        Bitmap.drawBitmapInternal(paramGraphics, bitmap, x - v - screenOffset.x, y - w - screenOffset.y, -1, -1, -1, -1, colorRed, colorGreen, colorBlue, colorAlpha,v, w, -a, scaleX, scaleY);

        // Bounds grow by the full scaled width and height on each side of (x, y), with top
        // collecting the smallest y and bottom the largest. Example: a 16-wide bitmap at x 100
        // with scale 0.5 spans 92 to 108.
        if (bounds != null) {
            float right = x + bitmap.getWidth() * scaleX / 1.0f;
            float left = x - bitmap.getWidth() * scaleX / 1.0f;
            float top = y + bitmap.getHeight() * scaleY / 1.0f;
            float bottom = y - bitmap.getHeight() * scaleY / 1.0f;

            if (left < bounds.left)
                bounds.left = (int) left;
            if (right > bounds.right)
                bounds.right = (int) right;
            if (bottom < bounds.top)
                bounds.top = (int) bottom;
            if (top > bounds.bottom)
                bounds.bottom = (int) top;
        }
    }

    public ParticleEffect(String dataPath, int coordinateScale) {

        // Backslashes become slashes, one leading slash is removed and a trailing one added, so
        // "/fx/fire" becomes "fx/fire/". The effect then reads fx/fire/package,
        // fx/fire/pack_settings.txt and fx/fire/data.xml.
        dataPath = dataPath.replace("\\", "/");
        if (dataPath.startsWith("/")) {
            dataPath = dataPath.substring(1);
        }
        if (!dataPath.endsWith("/")) {
            dataPath += "/";
        }

        Debug.log("Loading Particle Effect: " + dataPath, (short) 1);

        Bitmap.loadAtlas(dataPath + "package");

        packScale = 1;
        String packSettings = dataPath + "pack_settings.txt";
        // Read only when both package.atlas and pack_settings.txt exist, taking the field after
        // the first '=': "scale=0.5" gives 0.5. An IOException keeps 1, but a missing '=' or a
        // non-number throws out of the constructor.
        if (LoadResources.isAssetExists(dataPath + "package.atlas") && LoadResources.isAssetExists(packSettings)) {
            try {
                packScale = Float.parseFloat(LoadResources.readAssetText(packSettings).split("=")[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.basePath = dataPath;

        // data.xml is read whole through libGDX's internal file handle and parsed on the native
        // side, together with the design size and coordinate scale.
        nativeHandle = initNative(Gdx.files.internal(dataPath + "data.xml").readString(), GameManager.designWidth, GameManager.designHeight, coordinateScale);

        if (nativeHandle == null) {
            throw new RuntimeException("Error loading particle effect at Native side: " + dataPath);
        }

        setIdleTimeLimit(10);
        activeCount = -1;
        position = new Point(0, 0);
        scaleX = 0;
        scaleY = 1.0f;
    }

    /**
     * Disposal runs in order: the owned atlas package, then the native instance, then each owned
     * bitmap; clones skip both bitmap steps. Any later call passes a null handle to native code.
     */
    public void deallocate() {

        if (ownsBitmaps) {
            Bitmap.disposePackage(basePath + "package");
        }

        deallocateNative(nativeHandle);

        if (ownsBitmaps) {
            Object[] arr = bitmaps.values();
            for (int i = 0; i < arr.length; i++) {
                Bitmap b = ((Bitmap) arr[i]);
                b.dispose();
            }
            bitmaps.clear();
        }
        bitmaps = null;
        nativeHandle = null;

    }

    /**
     * Stops emitting and marks the effect done; particles already out are dropped by kill.
     */
    public void finish() {
        stopEmission();
        completed = true;
    }

    public void kill() {
        killNative(nativeHandle);
    }

    public void paint(PolygonSpriteBatch paramGraphics, Point screenOffset) {
        paintWithScale(paramGraphics, screenOffset, scaleX, scaleY);
    }

    /**
     * bounds are reset to sentinel extremes, paintNative fills the shared buffers, and each
     * particle is drawn from them. countBuffer holds the draw count at 0, the live count at 1 and
     * per-particle bitmap ids from 2. vertexBuffer has seven floats per particle (x, y, two origin
     * offsets, angle, scaleX, scaleY), indexBuffer four colour shorts and flipBuffer one byte.
     */
    public void paintWithScale(PolygonSpriteBatch paramGraphics, Point screenOffset, float scaleX, float scaleY) {
        int index = 0, len, atId;
        float x, y, scX, scY, a, u, v;
        short color0, color1, color2, color3;
        boolean flipX;

        if (bounds != null) {
            bounds.left = 99999;
            bounds.right = -99999;
            bounds.top = 99999;
            bounds.bottom = -99999;
        }

        paintNative(nativeHandle, vertexBuffer, countBuffer, indexBuffer, flipBuffer, scaleX, scaleY);
        len = countBuffer.get(index);
        activeCount = countBuffer.get(index + 1);

        index = 2;
        for (int i = 0; i < len; i++) {
            // Read before index is reused below; particle 3, for example, takes its id from
            // countBuffer[5], floats 21 to 27 and colours 12 to 15.
            atId = countBuffer.get(index + i);

            index = i * 7;
            x = vertexBuffer.get(index);
            y = vertexBuffer.get(index + 1);

            v = vertexBuffer.get(index + 2);
            u = vertexBuffer.get(index + 3);
            a = vertexBuffer.get(index + 4);

            scX = vertexBuffer.get(index + 5);
            scY = vertexBuffer.get(index + 6);
            index = i * 4;
            color0 = indexBuffer.get(index);
            color1 = indexBuffer.get(index + 1);
            color2 = indexBuffer.get(index + 2);
            color3 = indexBuffer.get(index + 3);

            flipX = flipBuffer.get(i) == 1 ? true : false;
            // With a rotation set, each particle's position is turned about the effect position
            // and its angle increased by the same degrees.
            if (rotation != 0) {
                float rx = Utility.rotatedOffsetX(position.x, position.y, x, y, rotation);
                y = Utility.rotatedOffsetY(position.x, position.y, x, y, rotation);
                x = rx;
                a += rotation;
            }
            drawBitmap(paramGraphics, atId, x, y, v, u, a, scX, scY, color0, color1, color2, color3, flipX, screenOffset);
            // Restores the offset so the next id read is countBuffer[2 + i].
            index = 2;
        }

        if (Debug.debugMode)
            DebugScreenDisplay.particleCount += activeCount;

        if(bounds != null){
            // If nothing was drawn the sentinels remain, and a 20 by 20 box centred on the effect
            // position is used instead.
            if(bounds.left == 99999 && bounds.right == -99999){
                bounds.left = (int) (this.position.x - 10);
                bounds.right = (int) (this.position.x + 10);
                bounds.top = (int) (this.position.y - 10);
                bounds.bottom = (int) (this.position.y + 10);
            }
        }

        if (Debug.showParticleCount) {
            Bitmap.drawString(paramGraphics, "" + activeCount, this.position.x - screenOffset.x, this.position.y - screenOffset.y);
        }

        if (bounds != null)
            this.bounds.paint(paramGraphics, screenOffset);
    }

    /**
     * Replays the last started part; if start was never called, only kill runs.
     */
    public void restart() {
        kill();
        restartLast();
    }

    public void setDelta(float delta) {
        this.delta = delta;
    }

    public void setPosition(float x, float y) {
        this.position.set(x, y);
    }

    /**
     * Turns the whole effect by degrees about its position.
     */
    public void setRotation(float degrees) {
        this.rotation = degrees;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public static void clearStatics() {
    }

    public static void releaseStatics() {
    }

    public void setIdleTimeLimit(int seconds) {
        setIdleTimeLimitNative(nativeHandle, seconds);
    }

    public static ArrayList getInstances() {
        return instances;
    }

    public void restartLast() {
        if (startPath != null) {
            start(this.startPath);
        }
    }

    /**
     * Kills existing particles first, clears the done flags and remembers the part name for
     * restartLast.
     */
    public void start(String partName) {
        kill();
        completed = false;
        stopped = false;
        this.startPath = partName;
        startNative(nativeHandle, partName);
    }

    public void stopEmission() {
        stopEmissionNative(nativeHandle);
    }

    public void update() {
        if (Debug.debugMode) {
            DebugScreenDisplay.particleUpdates++;
        }
        // attachedBone must be set whenever followsBone is true; the bone's world position
        // replaces the effect position before the native step.
        if (followsBone) {
            setPosition(attachedBone.getWorldX(), attachedBone.getWorldY());
        }

        updateNative(nativeHandle, this.position.x, this.position.y, delta);

    }

    /* Native Methods */
    private native ByteBuffer initNative(String data, int designWidth, int designHeight, int coordinateScale);

    private native ByteBuffer cloneNative(ByteBuffer src, int designWidth, int designHeight, int coordinateScale);

    private native void startNative(ByteBuffer instance, String name);

    private native void setIdleTimeLimitNative(ByteBuffer instance, int seconds);

    /**
     * Fills the four shared buffers in the layout that paintWithScale reads, using the two scales
     * passed in.
     */
    private native void paintNative(ByteBuffer instance, FloatBuffer vertexBuffer, IntBuffer intBuffer, ShortBuffer indexBuffer, ByteBuffer flipBuffer, float w, float b);

    private native void stopEmissionNative(ByteBuffer instance);

    private native void updateNative(ByteBuffer instance, float posX, float posY, float delta);

    private native void killNative(ByteBuffer instance);

    private native void deallocateNative(ByteBuffer instance);
}
