/*
 * Wraps a libGDX texture and sprite as the game's image type and holds the static loading, atlas,
 * packing and drawing helpers built around it. A path-loaded bitmap comes from a loaded
 * TextureAtlas package, from the runtime packer for map and rain images, or else from its own file
 * texture, and its sprite is flipped vertically once at load. GL work asked for off the render
 * thread is posted with Gdx.app.postRunnable while the caller polls a flag (loaded, disposed,
 * asyncDone or disposeDone) with short sleeps. Most bitmap draw helpers end in drawBitmapInternal,
 * and lines, rectangles, circles and dots stretch and rotate the shared pixel bitmap. initialize
 * must run first, since it creates the tint colour, the path maps, the pixel bitmap, the font and
 * the scratch sprite.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.TextureAtlasModified;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.NumberUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.StringOnBitmap;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LoadingTimeTracker;
import com.taltavik.newgameproject.sf2.LowEndDeviceConfigManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Represents the Bitmap data
 * Supports loading using 1 or multiple Threads
 */
public class Bitmap {

    /**
     * Set to true by AtlasPixmapTask after it has added an image to a PixmapAtlas, so code that
     * hands that task off can poll this flag for completion.
     */
    public static boolean pixmapFlag = false;
    /**
     * PixmapAtlas objects keyed by Packing; createAllAtlases fills the DEFAULT and HUD entries,
     * and packAtlases, disposeAllAtlases and clearAtlases read or empty it.
     */
    public static DictionaryKeyValue atlases;
    /**
     * Filled from the platform by initialize; createAllAtlases gives the DEFAULT atlas 4096 pages
     * only when this is at least 4096, and 2048 otherwise.
     */
    public static int maxTextureSize = 0;
    /**
     * Set to true by RegionFetchTask once it has stored its region, as the completion signal for a
     * caller polling it.
     */
    public static boolean packingFlag = false;
    /**
     * Busy flag that makes loadTextureAtlas calls run one after another: a caller sleeps in 2 ms
     * steps while it is true, then holds it for its own load and clears it on return.
     */
    public static boolean atlasLoading = false;
    public static Bitmap selectionCorner;
    /**
     * Runtime packer built by packRuntimeAtlas; the path constructor and hasRegion look images up
     * in it, and disposeAllAtlases disposes it and sets it back to null.
     */
    public static RuntimePacker packer = null;
    /**
     * One-shot routing flag for findRegion: while true, the next findRegion call clears it and
     * asks only the packer. hasRegion sets it on a packer hit, and the path constructor sets it to
     * whether the image being loaded is a packer image.
     */
    public static boolean packed = false;
    /**
     * Loaded by initialize; the line, rectangle, dot and fill helpers all draw this bitmap,
     * stretched by scale and turned by rotation.
     */
    public static Bitmap pixel;
    public static GameFont font;
    public static boolean debugDraw;
    /**
     * Numbers the labels drawMeshDebug writes beside each outlined mesh; it is only ever
     * incremented.
     */
    public static int debugCounter;
    /**
     * Maps requested image names to their real paths; the path constructor consults it before any
     * other normalization of the name.
     */
    public static DictionaryKeyValue locationMap;
    /**
     * When true, toFilter returns the mipmap filters in place of plain Nearest or Linear.
     */
    public static boolean mipMaps;
    public static GameGDX game;
    /**
     * Source of instanceId: reset to 0 by initialize and incremented by each constructor that
     * assigns an id.
     */
    public static int instanceCount;
    /**
     * One shared Color that drawBitmapInternal overwrites on every call, so it holds the colour of
     * the latest draw and nothing more.
     */
    public static Color tint;
    /**
     * Reused by drawBitmapInternal for every sub-region draw, so its origin, rotation and scale
     * carry over between region draws and are only set again when they differ.
     */
    public static Sprite scratchSprite;
    /**
     * The bitmap of the latest drawBitmapInternal call, for the gameplay recorder.
     */
    public static Bitmap lastDrawn;

    /**
     * Result slot for loadAtlasFile: the runnable posted to the render thread writes the new atlas
     * here, since a Runnable cannot return a value.
     */
    public static TextureAtlas loadedAtlas;
    /**
     * Loaded TextureAtlas objects keyed by their normalized path ending in .atlas; findRegion and
     * hasRegion search them in key order.
     */
    public static DictionaryKeyValue packages;
    /**
     * Completion flag polled by disposeAtlas when it posts its work to the render thread;
     * InitAtlasesTask also sets it once the atlases are built.
     */
    public static boolean disposeDone = false;
    /**
     * When true, the path constructor never routes an image to the packer, and hasRegion skips the
     * packer lookup.
     */
    public static boolean packingDisabled = false;
    /**
     * Together with a desktop platform, turns on isPackingActive, which makes packRuntimeAtlas
     * keep the packer's pixmaps and save the packed pages to local files.
     */
    public static boolean packingEnabled = false;
    /**
     * Completion flag shared by loadAtlas and loadAtlasFile for the runnables they post to the
     * render thread.
     */
    public static boolean asyncDone = false;

    /**
     * New bitmaps take their packing from currentPacking, which starts at this value, is changed
     * by setPacking and is set back to NONE by resetPacking.
     */
    public static Packing defaultPacking = Packing.NONE;
    public static Packing currentPacking = defaultPacking;
    /**
     * Per-bitmap multiplier applied on top of the scale passed to drawBitmapInternal; 1 leaves
     * draws unchanged.
     */
    public float scale = 1;
    public String path = "";

    public enum Packing {
        NONE, HUD, DEFAULT;
        /**
         * Builds a new array on each call, so a caller may change it without affecting others.
         */
        public static Packing[] all() { return new Packing[] { NONE, HUD, DEFAULT }; }
    }

    /**
     * Four decoding threads used by packRuntimeAtlas, each taking one share of the file list.
     */
    public static ExecutorService workerPool = Executors.newFixedThreadPool(4);
    /**
     * Single thread that packs the decoded images for packRuntimeAtlas in file order.
     */
    public static ExecutorService singlePool = Executors.newSingleThreadExecutor();



    /**
     * The sprite's width truncated to int; for a bitmap made by subBitmap it is the
     * sub-rectangle's width, not the texture's.
     */
    public int getWidth() {
        return (int) sprite.getWidth();
    }

    public int getHeight() {
        return (int) sprite.getHeight();
    }

    /**
     * The drawable region: for atlas and packer images a region of a shared page texture,
     * otherwise the whole of the bitmap's own texture.
     */
    public Sprite sprite;

    /**
     * The texture the sprite draws from; it is shared with other bitmaps when fromAtlas is true or
     * when the bitmap came from subBitmap.
     */
    public Texture texture;

    /**
     * Text overlays from StringsOnBitmapManager for this image's path, drawn after the image by
     * drawBitmapInternal; when the first one has hideBitmap set, nothing is drawn unless memory is
     * low.
     */
    public StringOnBitmap[] strings;

    /**
     * The currentPacking value at the time this bitmap was loaded; logged on dispose and copied by
     * subBitmap.
     */
    public Packing packing;

    public boolean dirty;

    /**
     * Handshake flag: set false before GL work is posted to the render thread and set true by that
     * work while the calling thread polls it; the constructor's file load, setWrap and setFilter
     * all use it.
     */
    public boolean loaded = false;
    /**
     * Set once the texture is disposed; dispose returns at once when it is true, and its
     * off-thread path polls it as the completion flag.
     */
    public boolean disposed = false;

    /**
     * True when the texture belongs to an atlas page or to the packer, which makes dispose leave
     * the texture alone.
     */
    public boolean fromAtlas;

    public float zoom;

    public int instanceId;


    /**
     * Creates an empty bitmap with no sprite or texture, as subBitmap needs; it is still
     * registered for disposal and given an instance id.
     */
    public Bitmap(){
        instanceId = instanceCount++;
        ListsToDisposeLists.addBitmapToDispose(this);
    }

    /**
     * Passes wrap values 2, 2, which setWrap maps to ClampToEdge on both axes.
     */
    public Bitmap(String path) {
        this(path, 2, 2);
    }

    /**
     * Resolves path through locationMap and a fixed normalization, then takes the image from a
     * loaded atlas package, from the runtime packer, or from its own file texture. Example:
     * "Content/Images/hero" without a locationMap entry becomes "Content/Images/hero.png" and then
     * "Images/hero.png". The wrap values map 1 to Repeat and any other value to ClampToEdge.
     */
    public Bitmap(String path, final int textureWrapS, final int textureWrapT) {
        ListsToDisposeLists.addBitmapToDispose(this);
        String txt = path.substring(0);
        // Three lookups, first match wins: the name as given, the name plus .png, or, for a .tex
        // name, the entry of the same name with .png. The .tex lookup can give null, and then the
        // name is kept as it was given.
        if(locationMap != null) {
            if(locationMap.containsKey(txt)) {
                txt = (String)locationMap.get(txt);
                Debug.log("/*-/*-/*-/-" + path + " found on location " + txt + ".tex");
            }

            else if (locationMap.containsKey(txt + ".png")) {
                txt = (String) locationMap.get(txt + ".png");
            }
            else if (txt.endsWith(".tex")) {
                txt = (String) locationMap.get(txt.replace(".tex", "") + ".png");
            }
        }
        if(txt != null)
            path = txt;
        // A name with any other extension, or none, gets .png appended, so from here on path ends
        // in .png or .tex; the strings lookup below relies on that for its lastIndexOf(".").
        if ((!path.endsWith(".png")) && (!path.endsWith((".tex"))))
                path += ".png";

        if ((!path.endsWith(".png")) && (!path.endsWith((".tex"))))
            path += ".png";

        // replace removes every occurrence of "Content/", not only the leading one.
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }

        // The leading slash is removed so the path has the same form as the atlas and packer keys.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        Debug.logFiltered("Loading Bitmap..." + path, Debug.LOG_LOADING);
        // The normalized path is stored before loading, so toString, the dispose log and the debug
        // outline filter all see it.
        this.path = path;
        path.replace('/', '\\');
        // map and rain images come from the runtime packer instead of the atlases
        boolean fromPacker = (path.startsWith("map") || path.contains("Images/Rain/")) && packingDisabled == false && !path.endsWith(".tex");
        // The static packed flag is set for this load. When it is false the findRegion call below
        // searches only the atlas packages; when it is true the && chain skips that call.
        packed = fromPacker;
        TextureAtlas.AtlasRegion region;
        // sprite is always null at this point in a constructor; the region is assigned inside the
        // condition so the branch body can use it.
        if (sprite == null && fromPacker == false && (region = findRegion(path)) != null) {
            LoadingTimeTracker.imgTracker.markStart();
            sprite = new Sprite(region);
            texture = sprite.getTexture();
            fromAtlas = true;
            LoadingTimeTracker.imgTracker.logSegment("bitmap: " + path);
        } else if (AssetsBundleManager.shouldSkip(path)) {
            return;
        } else if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            if (packed)
            {
                LoadingTimeTracker.imgTracker.markStart();
                // A packer miss leaves sprite and texture unset.
                region = packer.findRegion(path);
                if (region != null) {
                    sprite = new Sprite(region);
                    texture = sprite.getTexture();
                    fromAtlas = true;
                }
                LoadingTimeTracker.imgTracker.logSegment("bitmap: " + path);
            } else {
                loaded = false;
                final String p = path;
                // The runnable runs on the render thread, so its setFilter and setWrap calls take
                // their direct branch instead of posting again.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoadingTimeTracker.imgTracker.markStart();
                            FileHandle file = AssetsBundleManager.getFileHandle(p);
                            texture = new Texture(file, formatFor(p), false);
                            sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                            setFilter(2, 2);
                            setWrap(textureWrapS, textureWrapT);
                            loaded = true;
                            LoadingTimeTracker.imgTracker.logSegment("bitmap: " + p);
                        } catch (Exception e) {
                            // loaded is set even on failure so that the polling loop below ends.
                            loaded = true;
                        }
                    }
                });
                // Polls in 1 ms steps; the branch condition has already made sure this is not the
                // render thread, which must stay free to run the posted work.
                while (loaded == false) {
                    PlatformService.sleepMillis(1);
                }
            }
        } else {
            if (packed)
            {
                LoadingTimeTracker.imgTracker.markStart();
                region = packer.findRegion(path);
                if (region != null) {
                    sprite = new Sprite(region);
                    texture = sprite.getTexture();
                    fromAtlas = true;
                }
                LoadingTimeTracker.imgTracker.logSegment("bitmap: " + path);
            } else {
                LoadingTimeTracker.imgTracker.markStart();
                // On the render thread the texture is created at once; formatForPath chooses
                // RGB565, RGBA4444 or RGBA8888, and the false argument turns off mipmap
                // generation.
                texture = new Texture(AssetsBundleManager.getFileHandle(path), formatForPath(path), false);
                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                // Filter 2, 2 becomes Linear for both through toFilter, or MipMapLinearNearest
                // when mipMaps is set.
                setFilter(2, 2);
                setWrap(textureWrapS, textureWrapT);
                LoadingTimeTracker.imgTracker.logSegment("bitmap: " + path);
            }
        }
        // Overlays are keyed by the path without its extension, so "Images/sign.png" looks up
        // "Images/sign"; each overlay is prepared once here.
        if (StringsOnBitmapManager.stringsMap.containsKey(path.substring(0, path.lastIndexOf((".")))))
        {
            strings = (StringOnBitmap[]) StringsOnBitmapManager.stringsMap.get(path.substring(0, path.lastIndexOf(".")));
            for (int i = 0; i < strings.length; i++)
                strings[i].prepare();
        }
        // The sprite is flipped vertically once at load; the region path of drawBitmapInternal and
        // subBitmap both work relative to this flip.
        sprite.flip(false, true);
        instanceId = instanceCount++;
        // Each new bitmap records whatever packing mode is current when it is built.
        packing = currentPacking;
    }

    /**
     * For each axis, 1 selects Repeat and any other value ClampToEdge. Off the render thread the
     * change is posted and the caller polls loaded in 1 ms steps until the runnable has applied
     * it.
     */
    public void setWrap(final int xWrap, final int yWrap) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(xWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, yWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    loaded = true;
                }
            });
            while (loaded == false) {
                PlatformService.sleepMillis(1);
            }
        } else
            texture.setWrap(xWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, yWrap == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
    }

    /**
     * Each filter value goes through toFilter. Off the render thread the change is posted and the
     * caller polls loaded in 1 ms steps until the runnable has applied it.
     */
    public void setFilter(final int minFilter, final int magFilter) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loaded = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(toFilter(minFilter), toFilter(magFilter));
                    loaded = true;
                }
            });
            while (loaded == false) {
                PlatformService.sleepMillis(1);
            }
        } else
            texture.setFilter(toFilter(minFilter), toFilter(magFilter));

    }

    /**
     * 1 selects nearest sampling and any other value linear; with mipMaps on, the choices become
     * MipMapNearestNearest and MipMapLinearNearest. Example: toFilter(2) is Linear, or
     * MipMapLinearNearest when mipMaps is true.
     */
    public final Texture.TextureFilter toFilter(int glFilter) {
        if (mipMaps) {
            return glFilter == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        }
        return glFilter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    /**
     * Static form of toFilter; the result depends only on glFilter and the shared mipMaps flag,
     * not on which bitmap is passed.
     */
    public static Texture.TextureFilter filterFor(Bitmap bitmap, int glFilter) {
        return bitmap.toFilter(glFilter);
    }

    /**
     * Does nothing when there is no texture, the texture is shared with an atlas or the packer, or
     * it was already disposed. A GdxRuntimeException from a repeated dispose is logged and ignored.
     */
    public void dispose() {
        if (texture == null || disposed == true || fromAtlas)
            return;

        // Off the render thread the dispose is posted and the caller polls disposed in 1 ms steps
        // until the runnable sets it.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.log("Disposing: " + path + " packing: " + packing);
                    try {
                        // disposed is set after the catch as well, so a waiting caller is released
                        // even when the texture throws.
                        texture.dispose();
                    } catch (GdxRuntimeException e) {
                        Debug.log("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (disposed == false) {
                PlatformService.sleepMillis(1);
            }
        } else {
            Debug.log("Disposing: " + path + " packing: " + packing);
            try {
                texture.dispose();
            } catch (GdxRuntimeException e) {
                Debug.log("Already disposed");
            }
            disposed = true;
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * Wraps an existing texture as a whole-texture bitmap with the usual vertical flip. fromAtlas
     * stays false, so dispose on this bitmap disposes texture2d.
     */
    public Bitmap(Texture texture2d) throws Exception {
        ListsToDisposeLists.addBitmapToDispose(this);
        if (texture2d == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture2d;
        sprite = new Sprite(texture2d, 0, 0, texture2d.getWidth(), texture2d.getHeight());
        sprite.flip(false, true);
        instanceId = instanceCount++;
    }

    /**
     * Loads a TextureAtlas into packages under a normalized key. Example: "/Images/GUI/hud.png"
     * becomes "/Images/GUI/hud", then "/Images/GUI/hud.atlas", then "Images/GUI/hud.atlas". It
     * returns without loading when that key is already present, when the bundle manager skips it,
     * or when the file does not exist.
     */
    public static void loadAtlas(String path) {
        if (packages == null)
            packages = new DictionaryKeyValue();

        // replace removes every ".png" in the string, not only a trailing one.
        if(path.endsWith(".png"))
            path = path.replace(".png", "");

        if(!path.endsWith(".atlas"))
            path = path + ".atlas";

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // A repeated call for the same atlas returns here, so callers may load unconditionally.
        if (packages.containsKey(path))
            return;

        if (AssetsBundleManager.shouldSkip(path))
            return;

        if (!LoadResources.isAssetExists(path)) {
            return;
        }

        // Building a TextureAtlas creates its page textures, so off the render thread the build is
        // posted and the caller polls asyncDone in 1 ms steps.
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;
            final String ATLAS = path;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle atlas = AssetsBundleManager.getFileHandle(ATLAS);
                    packages.put(ATLAS, new TextureAtlasModified(atlas));
                    asyncDone = true;
                }
            });
            while (asyncDone == false) {
                PlatformService.sleepMillis(1);
            }
        } else {
            FileHandle atlas = AssetsBundleManager.getFileHandle(path);
            packages.put(path, new TextureAtlasModified(atlas));
        }

        // Registered for disposal on both branches, once the atlas is in packages.
        ListsToDisposeLists.addAtlasToDispose((TextureAtlas) packages.get(path));
    }

    /**
     * Loads an atlas file exactly as named, without key normalization and without adding it to
     * packages, and returns it, or null when the bundle manager skips the path. loadedAtlas is
     * cleared first, so after a skipped call it is null too.
     */
    public static TextureAtlas loadAtlasFile(String path) {
        loadedAtlas = null;
        if (AssetsBundleManager.shouldSkip(path))
            return null;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            asyncDone = false;
            final String ATLAS = path;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    loadedAtlas = new TextureAtlasModified(AssetsBundleManager.getFileHandle(ATLAS));
                    asyncDone = true;
                }
            });
            while (asyncDone == false) {
                PlatformService.sleepMillis(1);
            }
        } else {
            loadedAtlas = new TextureAtlasModified(AssetsBundleManager.getFileHandle(path));
        }

        ListsToDisposeLists.addAtlasToDispose(loadedAtlas);
        return loadedAtlas;
    }

    /**
     * Loads the images of a folder on worker threads and packs them into the runtime packer.
     */
    public static void packRuntimeAtlas(String folder) {
        if (AssetsBundleManager.shouldSkip(folder))
            return;
        // One-element array so the packing runnable can add to it; it sums the time spent waiting
        // for and packing each image.
        final long[] packTime = new long[1];
        System.currentTimeMillis();
        final ArrayList files = new ArrayList<>();
        // Each call starts a fresh RuntimePacker, which hasRegion and the path constructor then
        // consult.
        packer = new RuntimePacker();
        GameGDX.instance.platform.addPngFiles(folder, files, true);
        // Rain images are added here because the path constructor sends every path containing
        // Images/Rain/ to the packer.
        GameGDX.instance.platform.addPngFiles("Images/Rain/", files, true);
        GameGDX.instance.platform.addPngFiles("Images/GUI/digitalTimer", files, true);
        System.currentTimeMillis();
        // Files whose path contains any of these folder names are dropped before decoding and
        // never reach the packer.
        ArrayList excluded = new ArrayList<>();
        excluded.add("templeBoss_skeleton");
        excluded.add("ruinsLionBoss_skeleton");
        excluded.add("ruinLionBossDeco_skeleton");
        excluded.add("phase1WizardDeco_skeleton");
        excluded.add("phase1Wizard_skeleton");
        excluded.add("phase3Wizard_skeleton");
        excluded.add("wizardBossSpikyEnemy_skeleton");
        for (int i = 0; i < files.size(); i++) {
            FileHandle handle = (FileHandle) files.get(i);
            for (int j = 0; j < excluded.size(); j++) {
                String name = (String) excluded.get(j);
                if (handle.path().contains(name)) {
                    // i-- makes the next pass test slot i again, which now holds the next file;
                    // break stops comparing names for the removed one.
                    files.removeAt(i);
                    i--;
                    break;
                }
            }
        }
        // pixmaps[i] and failed[i] are the per-file slots that the decoders fill and the packing
        // thread polls; index i matches the file list.
        final Pixmap[] pixmaps = new Pixmap[files.size()];
        final boolean[] failed = new boolean[files.size()];
        // Worker w decodes files w*chunk up to w*chunk + chunk, and the last worker runs to the
        // end of the list. Example with 10 files: chunk is 2, workers 0 to 2 take 0–1, 2–3 and
        // 4–5, and worker 3 takes 6–9. With fewer than 4 files chunk is 0 and worker 3 decodes
        // them all.
        final int chunk = files.size() / 4;
        // one flag per worker, the last one for the packing thread
        final boolean[] done = {false, false, false, false, false};
        for (int w = 0; w < 4; w++) {
            final int worker = w;
            workerPool.submit(new Runnable() {
                @Override
                public void run() {
                    int index = worker * chunk;
                    while (true) {
                        int end;
                        if (worker + 1 >= 4) {
                            end = files.size();
                        } else {
                            end = worker * chunk + chunk;
                        }
                        if (index >= end) {
                            done[worker] = true;
                            return;
                        }
                        // A decode failure sets failed[index], so the packing thread skips this
                        // slot instead of waiting on it.
                        try {
                            FileHandle handle = (FileHandle) files.get(index);
                            Pixmap pixmap = new Pixmap((FileHandle) files.get(index));
                            String filePath = handle.path();
                            String lowerPath = filePath.toLowerCase();
                            // Images whose lower-cased path holds neither "texture" nor "cloud"
                            // and that Game.shouldUseRgb565 accepts are redrawn into a new pixmap
                            // in formatFor's format, RGB565 or RGBA4444, and the decoded original
                            // is disposed.
                            if (!lowerPath.contains("texture") && !lowerPath.contains("cloud") && Game.shouldUseRgb565(filePath)) {
                                Pixmap converted = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Bitmap.formatFor(filePath));
                                converted.drawPixmap(pixmap, 0, 0);
                                pixmap.dispose();
                                pixmaps[index] = converted;
                            } else {
                                pixmaps[index] = pixmap;
                            }
                        } catch (Exception e) { failed[index] = true; }
                        index++;
                    }
                }
            });
        }
        // Packs in strict file order, polling every 2 ms until each slot is filled or marked
        // failed, so packing overlaps with decoding.
        singlePool.submit(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < files.size(); i++) {
                    long start = System.currentTimeMillis();
                    // Slot i is waited on even when later slots are ready, so packing always
                    // follows file order while the decoders keep working ahead.
                    while (pixmaps[i] == null && !failed[i]) {
                        PlatformService.sleepMillis(2);
                    }
                    // Failed slots are skipped.
                    if (pixmaps[i] == null) continue;
                    String filePath = ((FileHandle) files.get(i)).path();
                    String[] parts = filePath.split("/");
                    // The parent folder name without "_skeleton" chooses the scale and the
                    // exemption. Example: "Images/boss_skeleton/arm.png" gives "boss". The path
                    // needs at least one folder for parts.length - 2 to exist.
                    String folderName = parts[parts.length - 2].replace("_skeleton", "");
                    float scale = LowEndDeviceConfigManager.getScaleFor(folderName);
                    // Images of exempt folders are decoded but not packed; their pixmaps are
                    // still disposed.
                    if (!LowEndDeviceConfigManager.isExempt(folderName)) {
                        // Packer keys are the file paths with the assets_bundles_extracted/ prefix
                        // removed.
                        String key = ((FileHandle) files.get(i)).path().replace("assets_bundles_extracted/", "");
                        Bitmap.packer.pack(key, pixmaps[i], scale);
                    }
                    // Each pixmap is disposed and its slot cleared straight after packing, so
                    // decoded images do not pile up.
                    pixmaps[i].dispose();
                    pixmaps[i] = null;
                    packTime[0] += System.currentTimeMillis() - start;
                }
                done[4] = true;
            }
        });
        // The calling thread waits for all four decoders and the packing thread, polling every 5
        // ms.
        while (!done[0] || !done[1] || !done[2] || !done[3] || !done[4]) {
            PlatformService.sleepMillis(5);
        }
        System.currentTimeMillis();
        // done[0] is reused as the completion flag of the finish step.
        done[0] = false;
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                // finishPacking runs on the render thread; the packer's pixmaps are released
                // afterwards only when isPackingActive is false, and otherwise kept for
                // saveRuntimeAtlases below.
                Bitmap.packer.finishPacking();
                if (!Bitmap.hasPacking()) {
                    Bitmap.packer.releasePixmaps();
                }
                done[0] = true;
            }
        };
        // The main thread finishes at once: a runnable posted to it would wait behind this loop.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) finish.run();
        else Gdx.app.postRunnable(finish);
        while (!done[0]) {
            PlatformService.sleepMillis(5);
        }
        // On desktop with packingEnabled, the finished pages are written out once packing is
        // complete.
        if (isPackingActive()) {
            saveRuntimeAtlases();
        }
    }

    /**
     * Writes each packer page texture to the local packedAtlas folder as 1.png, 2.png and so on in
     * iteration order, after deleting any earlier folder. Texture data that is not yet prepared is
     * prepared first so consumePixmap can hand over its pixels.
     */
    public static void saveRuntimeAtlases() {
        ObjectSet.ObjectSetIterator iterator = packer.getTextures().iterator();
        FileHandle folder = Gdx.files.local("packedAtlas");
        if (folder.exists()) {
            folder.deleteDirectory();
        }
        int index = 0;
        while (iterator.hasNext) {
            index++;
            String name = index + ".png";
            FileHandle file = Gdx.files.local("packedAtlas/" + name);
            Texture texture = (Texture) iterator.next();
            if (!texture.getTextureData().isPrepared()) {
                texture.getTextureData().prepare();
            }
            PixmapIO.writePNG(file, texture.getTextureData().consumePixmap());
        }
    }

    /**
     * Loads an atlas through loadAtlasFile and, when the atlas's matching .png is a packed region,
     * moves every atlas region onto the packed texture. Example: for
     * "Images/boss_skeleton/boss.atlas" the packed lookup is "Images/boss_skeleton/boss.png" and
     * the scale comes from folder "boss".
     */
    public static TextureAtlas loadTextureAtlas(String path) {
        String atlasPath = path;
        // "//" is collapsed to "/" in the path used for loading and lookups; the raw path is only
        // logged.
        if (path.contains("//")) {
            atlasPath = path.replace("//", "/");
        }
        long time = System.currentTimeMillis();
        Debug.log("loadTextuerAtlas: " + path);
        // Waits in 2 ms steps while another load holds atlasLoading, so only one call at a time
        // runs the rest.
        while (atlasLoading) {
            PlatformService.sleepMillis(2);
        }
        atlasLoading = true;
        TextureAtlas atlas = loadAtlasFile(atlasPath);
        // hasRegion must come before findRegion: its packer hit sets packed, which makes
        // findRegion return the packer's region rather than search the packages.
        if (hasRegion(atlasPath.replace(".atlas", ".png"))) {
            TextureAtlas.AtlasRegion main = findRegion(atlasPath.replace(".atlas", ".png"));
            Array<TextureAtlas.AtlasRegion> regions = atlas.getRegions();
            String []separetedPath = atlasPath.split("/");
            String fileName = separetedPath[separetedPath.length-2].replace("_skeleton","");
            for (int i = 0; i < regions.size; i++) {
                TextureAtlas.AtlasRegion region = regions.get(i);
                float scale = LowEndDeviceConfigManager.getScaleFor(fileName);

                // The region's own position is passed through Utility.rotatedPointX/Y with angle 0
                // and the folder scale, then added to the packed region's corner and rounded up.
                float rotatedTrimX= Utility.rotatedPointX(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);
                float rotatedTrimY= Utility.rotatedPointY(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);

                int packingX = (int) Math.ceil((float) main.getRegionX() + rotatedTrimX);
                int packingY = (int) Math.ceil((float) main.getRegionY() + rotatedTrimY);

                // Width and height are scaled, and a side of 50 px or less gets the extra factor
                // min(1, scale * 0.96 / 0.5). Example at scale 0.5: a 120 px width gives 60; a 40
                // px width gives 20 × 0.96 = 19.2, rounded up to 20; at scale 0.25 a 40 px width
                // gives 10 × 0.48 = 4.8, rounded up to 5.
                float t = region.getRegionWidth();
                float t2 =region.getRegionHeight();
                double scaledWidth = region.getRegionWidth() * scale;
                int packWidth = (int) Math.ceil(scaledWidth * (t > 50 ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5)));
                double scaledHeight = region.getRegionHeight() * scale;
                int packHeight = (int) Math.ceil(scaledHeight * (t2 > 50 ? 1.0 : Math.min(1.0, scale * 0.96 / 0.5)));

                // The region now points into the packed page texture instead of its own atlas
                // page.
                region.setTexture(main.getTexture());
                region.setRegion(packingX, packingY, packWidth, packHeight);
            }
            // atlasLoading is cleared on both return paths so the next waiting caller can go on.
            atlasLoading = false;
            return atlas;
        } else {
            Debug.log("ATLAS " + atlasPath + ":" + (System.currentTimeMillis() - time));
            atlasLoading = false;
            return atlas;
        }
    }


    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    public static void resetPackingTo(Packing packing) {
        currentPacking = Packing.NONE;
    }

    /**
     * Same answer as isPackingActive: true only on desktop with packingEnabled.
     */
    public static boolean hasPacking() {
        return isPackingActive();
    }

    public static boolean setPackingFlag(boolean f) {
        return packingFlag = f;
    }

    public static boolean setPixmapFlag(boolean f) {
        return pixmapFlag = f;
    }

    /**
     * Exports the pages of the DEFAULT and HUD atlases under these names; saveAtlas returns at
     * once for a missing atlas.
     */
    public static void packAtlases() {
        saveAtlas((PixmapAtlas) atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        saveAtlas((PixmapAtlas) atlases.get(Packing.HUD), "HUD_ATLAS");
    }

    public static boolean setDisposeDone(boolean done) {
        return disposeDone = done;
    }

    public static boolean isPackingActive() {
        return Bitmap.packingEnabled && PlatformService.isDesktop();
    }

    // Drawing region on bitmap
    public static void drawBitmapInternal(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float regionX, float regionY, float regionWidth, float regionHeight, int r, int greem, int b, int alpha, float originX, float originY, float angle, float sx, float sy) {
        lastDrawn = bitmap;
        // A ready RIShader takes over the draw with position, angle, scale and colour, and nothing
        // below runs.
        if (RIShader.active != null && RIShader.active.isReady()) {
            RIShader.active.drawBitmap(g, bitmap, x, y, angle, sx, sy, r, greem, b, alpha);
            return;
        }

        // When the bitmap's first overlay has hideBitmap set, neither the image nor its overlays
        // are drawn, unless Game.isLowMemory is true.
        if(!Game.isLowMemory && bitmap.strings != null && bitmap.strings[0].hideBitmap) return;

        // The game's angle is negated before it reaches the sprite; drawLine negates its atan2
        // angle as well, so the two cancel.
        angle = -angle;

        // Channels arrive as 0–255 and are scaled to 0–1; alpha 128 becomes about 0.502.
        Color color = tint;
        color.r = r / 255f;
        color.g = greem / 255f;
        color.b = b / 255f;
        color.a = alpha / 255f;
        // All four region values equal to -1 mean the whole sprite; any other values draw that
        // sub-rectangle through scratchSprite.
        if (regionX == -1 && regionY == -1 && regionWidth == -1 && regionHeight == -1) {
            bitmap.sprite.setColor(color);
            bitmap.sprite.setPosition(x, y);
            // Origin, rotation and scale are only set when they change, since each Sprite setter
            // marks its vertices for recalculation.
            if (bitmap.sprite.getOriginX() != originX || bitmap.sprite.getOriginY() != originY)
                bitmap.sprite.setOrigin(originX, originY);
            if (bitmap.sprite.getRotation() != angle)
                bitmap.sprite.setRotation(angle);
            // The stored scale already includes bitmap.scale, so when that is not 1 the comparison
            // with sx and sy is not meaningful and the scale is always set. Example: sx 2 with
            // bitmap.scale 0.5 stores 1.
            if (bitmap.sprite.getScaleX() != sx || bitmap.sprite.getScaleY() != sy || bitmap.scale != 1)
                bitmap.sprite.setScale(sx * bitmap.scale, sy * bitmap.scale);
            // With no batch nothing is drawn; when debugging is enabled the sprite's texture and
            // vertices are queued for the debug screen instead.
            if(g == null)
            {
                if(Debug.debugEnabled)
                    DebugScreenDisplay.debugDrawables.add(new DebugDrawable(bitmap.sprite.getTexture(), bitmap.sprite.getVertices()));
            }
            else
                bitmap.sprite.draw(g);
            // Outlines the drawn sprite when debug drawing is on, except for pixel and font
            // images. debugDraw is cleared while the outline is drawn, because its lines are pixel
            // draws that come back through this method.
            if (debugDraw && g != null && !bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
                debugDraw = false;
                // A sprite's 20 vertex floats hold x, y, colour, u, v per corner, so the pairs at
                // 0/1, 5/6, 10/11 and 15/16 are the four corners.
                float[] pixels = bitmap.sprite.getVertices();
                if(regionX !=-1 || regionY !=-1 || regionWidth !=-1 || regionHeight !=-1)
                    pixels = scratchSprite.getVertices();
                // Thickness is the inverse of the camera zoom, rounded: zoom 0.5 gives 2, and zoom
                // 2 gives round(0.5) = 1.
                int deviceLSize = Math.round((float) 1 / GameManager.camera.getZoom());

                drawPolyline(g,new float[] {pixels[0],pixels[1],pixels[5],pixels[6],pixels[10],pixels[11],pixels[15],pixels[16]},deviceLSize,4,226,70,226,255,0,0);
                debugDraw = true;
            }
            // Fill statistics: the screen area drawn, width × sx × height × sy (100 × 50 at scale
            // 2 adds 20000), and the bitmap's own area.
            if (DebugScreenDisplay.pixelFillEnabled && g != null) {
                if (regionX == -1 && regionY == -1 && regionWidth == -1 && regionHeight == -1)
                    GameGDX.pixelFill += bitmap.getWidth() * sx * bitmap.getHeight() * sy;
                else
                    GameGDX.pixelFill += regionWidth * regionHeight;
                GameGDX.textureFill += bitmap.getWidth() * bitmap.getHeight();
            }
            // Overlays follow the image at the same position and scale.
            if (bitmap.strings != null)
                for (int i = 0; i < bitmap.strings.length; i++)
                    bitmap.strings[i].draw(g, bitmap, x, y, sx, sy);
        } else {
            // The bitmap's flip is cleared while its region corner is read, because getRegionX/Y
            // come from the texture coordinates that a vertical flip swaps; the flip is put back
            // right after.
            boolean hFlipped = bitmap.sprite.isFlipX();
            boolean vFlipped = bitmap.sprite.isFlipY();
            bitmap.sprite.setFlip(false, false);
            scratchSprite.setTexture(bitmap.texture);
            // regionX and regionY are offsets from the bitmap's own corner in its texture, so the
            // same call works for atlas regions and whole textures. Example: a region at (200,
            // 100) in its page, drawn with regionX 10 and regionY 5, reads the page from (210,
            // 105).
            scratchSprite.setRegion((int) (regionX + bitmap.sprite.getRegionX()), (int) (regionY + bitmap.sprite.getRegionY()), (int) regionWidth, (int) regionHeight);
            // Absolute values keep the drawn size positive even for negative region sizes.
            scratchSprite.setSize(Math.abs(regionWidth), Math.abs(regionHeight));
            // The scratch sprite gets the same vertical flip that every loaded bitmap carries.
            scratchSprite.flip(false, true);

            bitmap.sprite.setFlip(hFlipped, vFlipped);
            // tint already holds r, g, b and alpha scaled above.
            scratchSprite.setColor(tint);
            scratchSprite.setPosition(x, y);
            if (scratchSprite.getOriginX() != originX || scratchSprite.getOriginY() != originY) {
                scratchSprite.setOrigin(originX, originY);
            }
            if (scratchSprite.getRotation() != angle) {
                scratchSprite.setRotation(angle);
            }
            if (scratchSprite.getScaleX() != sx || scratchSprite.getScaleY() != sy || bitmap.scale != 1) {
                scratchSprite.setScale(sx * bitmap.scale, sy * bitmap.scale);
            }
            if(g == null){
                if(Debug.debugEnabled)
                    DebugScreenDisplay.debugDrawables.add(new DebugDrawable(scratchSprite.getTexture(), scratchSprite.getVertices()));
            }
            else
                scratchSprite.draw(g);
        }
    }

    /**
     * Only sets the clear colour; clearBuffer or clearScreenBuffer does the clearing with it.
     */
    public static void clearScreen(ColorRGBA ColorRGBA) {
        Gdx.gl.glClearColor(ColorRGBA.red / 255f, ColorRGBA.green / 255f, ColorRGBA.blue / 255f, ColorRGBA.alpha / 255f);
    }

    /**
     * Clears the colour buffer with the colour last set by clearScreen.
     */
    public static void clearScreenBuffer(PolygonSpriteBatch g) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public static void clearBuffer() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    public static void setDebugDraw(boolean debug) {
        debugDraw = debug;
    }

    /**
     * Empties atlases, then creates DEFAULT at 4096 when maxTextureSize is at least 4096 and at
     * 2048 otherwise, and HUD at 2048. Example: maxTextureSize 8192 gives a 4096 DEFAULT atlas;
     * 2048 gives 2048.
     */
    public static void createAllAtlases() {
        atlases.clear();
        int size = 2048;
        if (maxTextureSize >= 4096)
            size = 4096;
        Debug.log("Using Atlas Size Of : " + size);
        Debug.log("Creating ATLAS: " + Packing.DEFAULT);
        PixmapAtlas defaultPixmapAtlas = new PixmapAtlas("DEFAULT", size, size, 2, true, true);
        Debug.log("Creating ATLAS: " + Packing.HUD);
        PixmapAtlas hudPixmapAtlas = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);

        atlases.put(Packing.DEFAULT, defaultPixmapAtlas);
        atlases.put(Packing.HUD, hudPixmapAtlas);
    }

    public static void initAtlases() {
        createAllAtlases();
    }

    public static void saveAtlas(PixmapAtlas pixmapAtlas, String fileName) {
        if (pixmapAtlas == null) return;
        pixmapAtlas.exportPages(fileName);
    }

    /**
     * Off the render thread the dispose is posted and the caller polls disposeDone in 1 ms steps;
     * on the render thread it runs directly and disposeDone is not touched.
     */
    public static void disposeAtlas(final PixmapAtlas pixmapAtlas) {
        if (pixmapAtlas == null) return;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.log("Disposing Atlas: " + pixmapAtlas.getName());
                    pixmapAtlas.dispose();
                    setDisposeDone(true);
                }
            });
            while (disposeDone == false) {
                PlatformService.sleepMillis(1);
            }
        } else {
            Debug.log("Disposing Atlas: " + pixmapAtlas.getName());
            pixmapAtlas.dispose();
        }
    }

    /**
     * Each atlas dispose is caught on its own, so an exception from DEFAULT still lets HUD, the
     * atlas map and the packer be released. With packer set to null, hasRegion stops checking the
     * packer.
     */
    public static void disposeAllAtlases() {
        try {
            disposeAtlas((PixmapAtlas) atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException e) {
            Debug.log("already Disposed");
        }
        try {
            disposeAtlas((PixmapAtlas) atlases.get(Packing.HUD));
        } catch (GdxRuntimeException e) {
            Debug.log("already Disposed");
        }
        if (atlases != null)
            atlases.clear();
        if (packer != null)
            packer.dispose();
        packer = null;
    }

    public static void clearAtlases() {
        atlases.clear();
    }

    /**
     * Disposes the packer, then every loaded package, then drops the packages map.
     */
    public static void disposeAtlases() {
        if (packer != null)
            packer.dispose();
        if (packages == null) return;
        // Keys are taken as an array first, since disposePackage removes entries from packages as
        // it goes.
        Object[] keys = packages.keys();
        for (int i = 0; i < keys.length; i++)
            disposePackage((String) keys[i]);
        packages = null;
    }

    /**
     * Uses the same key normalization as loadAtlas, so the name an atlas was loaded with, with or
     * without .png or .atlas, finds it. A name missing from packages is logged as an error and
     * nothing is disposed; with packages null nothing happens.
     */
    public static void disposePackage(String path) {
        if (path.endsWith(".png"))
            path = path.replace(".png", "");

        if (!path.endsWith(".atlas"))
            path = path + ".atlas";

        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String packageName = path;
        if (packages != null && packages.containsKey(packageName) == false) {
            Debug.logFiltered("***Package not found: " + packageName, Debug.LOG_ERROR);
            return;
        }
        // Any exception from the removal or the dispose is printed and then ignored.
        try {
            if (packages != null) {
                ((TextureAtlas) packages.remove(packageName)).dispose();
                Debug.log("***Removed package");
            }
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * Reports whether an image path is in the packer or in any loaded package, after turning
     * backslashes into slashes. A packer hit also sets packed, so an immediately following
     * findRegion returns the packer region. For packages, .png is removed and each key's folder is
     * stripped before asking that atlas: key "Images/GUI/hud.atlas" turns "Images/GUI/button.png"
     * into "button".
     */
    public static boolean hasRegion(String path) {
        path = path.replace('\\', '/');
        if (packingDisabled == false) {
            if (packer != null)
                if (packer.findRegion(path) != null) {
                    packed = true;
                    return true;
                }
        }
        if (packages == null) return false;
        path = path.replace(".png", "");
        Object[] keys = packages.keys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = (TextureAtlas) packages.get((String) keys[i]);
            // replace strips the folder wherever it occurs in the path; a key without a slash
            // gives an empty prefix, leaving the path whole.
            String p = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(p) != null)
                return true;
        }
        return false;
    }

    /**
     * Returns the region for a path, or null. While packed is set it is cleared and only the
     * packer is asked; otherwise the packages are searched in key order with the same folder
     * stripping as hasRegion, and the first atlas that holds the name wins. With packages null the
     * result is null even when packed is set.
     */
    public static TextureAtlas.AtlasRegion findRegion(String path) {
        if (packages == null) return null;
        path = path.replace('\\', '/');

        if (packed) {
            packed = false;
            return packer.findRegion(path);
        }

        path = path.replace(".png", "");
        Object[] keys = packages.keys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = (TextureAtlas) packages.get((String) keys[i]);
            String p = path.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(p) != null) {
                Debug.logFiltered("***Found in package: Bitmap: " + path + ", Package:" + keys[i], Debug.LOG_LOADING);
                return atlas.findRegion(p);
            }
        }

        return null;
    }

    /**
     * Skipped while GameManager.paintPending is set; otherwise drawn as a closed four-point
     * polyline from (x1, y1) to (x1 + width, y1 + height).
     */
    public static void drawRectOutline(PolygonSpriteBatch g, int x1, int y1, int width, int height, int r, int green, int b, int alpha, int lineThickness) {
        if (GameManager.paintPending)
            return;

        int x12 = x1 + width;
        int y12 = y1 + height;
        drawPolyline(g,new float[] {x1, y1, x12, y1, x12, y12, x1, y12}, lineThickness,4, r, green, b, alpha,0,0);
    }

    public static void drawRect(PolygonSpriteBatch g, float x1, float y1, float width, float height, int r, int green, int b, int alpha, int lineThickness) {
        drawRectOutline(g, (int) x1, (int) y1, (int) width, (int) height, r, green, b, alpha, lineThickness);
    }

    /**
     * pointsMap holds x, y pairs; pointCount - 1 segments join successive points and a last one
     * closes back to the first, each shifted by (gX, gY). Example with 4 points: segments start at
     * pairs 0, 2 and 4, and the closing one runs from pair 6 to pair 0. pointCount of 0 or less
     * draws nothing, and pointsMap needs at least 2 × pointCount values.
     */
    public static void drawPolyline(PolygonSpriteBatch g, float[] pointsMap, int lineThickness, int pointCount, int r, int greeen, int b, int alpha, float gX, float gY) {
        if (pointCount > 0) {
            for (int i = 0; i < (pointCount * 2) - 2; i += 2) {
                float x1 = (pointsMap[i] + gX);
                float y1 = (pointsMap[i + 1] + gY);
                float x2 = (pointsMap[i + 2] + gX);
                float y2 = (pointsMap[i + 3] + gY);

                drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
            }
            int pointCountX2 = pointCount * 2;
            {

                float x1 = (pointsMap[pointCountX2 - 2] + gX);
                float y1 = (pointsMap[pointCountX2 - 1] + gY);
                float x2 = (pointsMap[0] + gX);
                float y2 = (pointsMap[1] + gY);
                drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
            }
        }
    }

    /**
     * Places the points evenly round the circle from angle 0 in steps of 2π/points, shifted by
     * -offset, and joins them into a closed outline. Example: 4 points, radius 10, centre (0, 0)
     * and a zero offset give about (10, 0), (0, 10), (-10, 0) and (0, -10). points 0 gives empty
     * arrays and draws nothing.
     */
    public static void drawCircleOffset(PolygonSpriteBatch g, float x0, float y0, float radius, int lineThickness, int points, int r, int green, int b, int alpha,Point offset) {
        Vector2[] pointMap = new Vector2[points];
        int index = 0;

        double angle = Math.PI * 2 / (double) points;
        double th = 0.0;

        while (index < points) {
            pointMap[index++] = new Vector2((float) Math.cos(th) * radius + x0 - offset.x, (float) Math.sin(th) * radius + y0 - offset.y);
            th += angle;
        }
        drawVectorOutline(g, pointMap, lineThickness, points, r, green, b, alpha);
    }

    /**
     * Same as drawCircleOffset with the centre given as a Point.
     */
    public static void drawCircleRelative(PolygonSpriteBatch g, Point cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha,Point off) {
        Vector2[] pointMap = new Vector2[points];
        int index = 0;

        double angle = Math.PI * 2 / (double) points;
        double th = 0.0;

        while (index < points) {
            pointMap[index++] = new Vector2((float) Math.cos(th) * radius + cp.x - off.x, (float) Math.sin(th) * radius + cp.y - off.y);
            th += angle;
        }
        drawVectorOutline(g, pointMap, lineThickness, points, r, green, b, alpha);
    }

    /**
     * Same again with a Vector2 centre and no offset.
     */
    public static void drawCircleVector(PolygonSpriteBatch g, Vector2 cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha) {

        Vector2[] pointMap = new Vector2[points];
        int index = 0;


        double angle = Math.PI * 2 / (double) points;
        double th = 0.0;


        while (index < points) {
            pointMap[index++] = new Vector2((float) Math.cos(th) * radius + cp.x, (float) Math.sin(th) * radius + cp.y);
            th += angle;
        }
        drawVectorOutline(g, pointMap, lineThickness, points, r, green, b, alpha);
    }

    /**
     * A 5 × 5 opaque red square: the pixel bitmap scaled by 5 on both axes, with its corner at the
     * truncated position.
     */
    public static void drawDot(PolygonSpriteBatch g, float x1, float y1) {
        drawPixelInt(g,(int) x1, (int) y1, 5, 5, 255, 0, 0, 255);
    }

    public static void drawDotColored(PolygonSpriteBatch g, float x1, float y1, ColorRGBA color) {
        drawPixelInt(g,(int) x1, (int) y1, 5, 5, color.red, color.green, color.blue, color.alpha);
    }


    public static void drawDotOffset(PolygonSpriteBatch g, float x1, float y1, Point offset) {
        drawDot(g, x1 - offset.x, y1 - offset.y);
    }

    public static void drawDotBetween(PolygonSpriteBatch g, Point p1, Point p2) {
        drawDot(g, p1.x - p2.x, p1.y - p2.y);
    }

    public static void drawDotBetweenColored(PolygonSpriteBatch g, Point p1, Point p2, ColorRGBA color) {
        drawPixel(g, (int) p1.x - p2.x, (int) p1.y - p2.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawDotOffsetColored(PolygonSpriteBatch g, float x1, float y1, Point offset, ColorRGBA color) {
        drawPixel(g, (int) x1 - offset.x, (int) y1 - offset.y, 5, 5, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawDotAt(PolygonSpriteBatch g, Point p1) {
        drawDot(g, p1.x, p1.y);
    }

    /**
     * Draws a 4 px yellow line; the two middle values go on to drawThickLine as angle and length,
     * not as an end point.
     */
    public static void drawYellowLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, Point grd) {
        drawThickLine(g, x1, y1, x2, y2, grd, 255, 255, 0);
    }

    /**
     * Like drawLine from p1 to p2 shifted by -off, at thickness 1 and without the paintPending
     * check.
     */
    public static void drawLineBetween(PolygonSpriteBatch g, Point p1, Point p2, Point off, int r, int green, int b, int alpha) {
        float angle = -(float) (Math.atan2(p2.y - p1.y, p2.x - p1.x) * 180.0 / Math.PI);
        float h = (float) Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
        drawBitmapInternal(g, pixel, (int) p1.x - off.x, (int) p1.y - off.y, -1, -1, -1, -1, r, green, b, alpha, 0, 0, angle, h, 1);
    }

    /**
     * A line is the pixel bitmap placed at (x1, y1), scaled to the segment length along x and to
     * lineThickness along y, and turned toward (x2, y2). Example: (0, 0) to (3, 4) gives length 5
     * and angle -53.13, which drawBitmapInternal negates back to a sprite rotation of 53.13
     * degrees. Nothing is drawn while paintPending is set.
     */
    public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, int lineThickness, int r, int green, int b, int alpha) {
        if (GameManager.paintPending)
            return;

        float angle = -(float) (Math.atan2(y2 - y1, x2 - x1) * 180.0 / Math.PI);
        float h = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        drawBitmapInternal(g, pixel, (int) x1, (int) y1, -1, -1, -1, -1, r, green, b, alpha, 0, 0, angle, h, lineThickness);

    }

    /**
     * Shifts both ends by -off, then draws as drawLine does, without its paintPending check.
     */
    public static void drawLineWithOffset(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, int lineThickness, int r, int green, int b, int alpha, Point off) {
        x1 = x1 - off.x;
        y1 = y1 - off.y;
        x2 = x2 - off.x;
        y2 = y2 - off.y;
        float angle = -(float) (Math.atan2(y2 - y1, x2 - x1) * 180.0 / Math.PI);
        float h = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
        drawBitmapInternal(g, pixel, (int) x1, (int) y1, -1, -1, -1, -1, r, green, b, alpha, 0, 0, angle, h, lineThickness);
    }

    public static void drawLineRelative(PolygonSpriteBatch g, float x1, float y1, float x2, float y2, Point off, int lineThickness, int r, int green, int b, int alpha) {
        x1 = x1 - off.x;
        y1 = y1 - off.y;
        x2 = x2 - off.x;
        y2 = y2 - off.y;
        drawLine(g, x1, y1, x2, y2, lineThickness, r, green, b, alpha);
    }

    /**
     * Joins the first pointCount vectors in order and closes back to the first; pointCount 0 or
     * less draws nothing.
     */
    public static void drawVectorOutline(PolygonSpriteBatch g, Vector2[] pointsMap, int lineThickness, int pointCount, int r, int greeen, int b, int alpha) {
        if (pointCount > 0) {
            for (int i = 0; i < pointCount - 1; i++) {
                float x1 = pointsMap[i].x;
                float y1 = pointsMap[i].y;
                float x2 = pointsMap[i + 1].x;
                float y2 = pointsMap[i + 1].y;
                drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
            }
            {
                float x1 = pointsMap[pointCount - 1].x;
                float y1 = pointsMap[pointCount - 1].y;
                float x2 = pointsMap[0].x;
                float y2 = pointsMap[0].y;
                drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
            }
        }
    }

    /**
     * Like drawPolyline for Point arrays, with the closing segment only when close is true.
     */
    public static void drawPointsOutline(PolygonSpriteBatch g, Point[] pointsMap, int lineThickness, int pointCount, int r, int greeen, int b, int alpha, float gX, float gY, boolean close) {
        if (pointCount > 0) {
            for (int i = 0; i < pointCount - 1; i++) {
                float x1 = (pointsMap[i].x + gX);
                float y1 = (pointsMap[i].y + gY);
                float x2 = (pointsMap[i + 1].x + gX);
                float y2 = (pointsMap[i + 1].y + gY);

                drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
            }
            if (close) {
                {
                    float x1 = (pointsMap[pointCount - 1].x + gX);
                    float y1 = (pointsMap[pointCount - 1].y + gY);
                    float x2 = (pointsMap[0].x + gX);
                    float y2 = (pointsMap[0].y + gY);
                    drawLine(g, x1, y1, x2, y2, lineThickness, r, greeen, b, alpha);
                }
            }
        }
    }

    /**
     * The end point is (x1 + height, y1) turned about (x1, y1) by angle through
     * Utility.rotatedOffsetX/Y; both ends are then shifted by -off and joined by a 4 px line at
     * full alpha.
     */
    public static void drawThickLine(PolygonSpriteBatch g, float x1, float y1, float angle, float height, Point off, int r, int green, int b) {
        float x2 = x1 + height;
        float y2 = y1;
        float x3 = Utility.rotatedOffsetX(x1, y1, x2, y2, angle);
        float y3 = Utility.rotatedOffsetY(x1, y1, x2, y2, angle);
        x1 = x1 - off.x;
        y1 = y1 - off.y;
        x3 = x3 - off.x;
        y3 = y3 - off.y;
        drawLine(g, x1, y1, x3, y3, 4, r, green, b, 255);
    }

    public static int getTextWidth(String text) {
        return font.stringWidth(text);
    }

    public static int getFontHeight() {
        return font.getHeight();
    }

    public static Pixmap.Format formatFor(String fullPath) {
        return formatForPath(fullPath);
    }

    /**
     * Three cases: a path that Game.shouldUseRgb565 accepts gets RGB565 when Game.isRgb565Image
     * also accepts it and RGBA4444 otherwise; any other path gets RGBA8888.
     */
    public static Pixmap.Format formatForPath(String path) {
        if (Game.shouldUseRgb565(path)) {
            if (Game.isRgb565Image(path)) {
                return Pixmap.Format.RGB565;
            } else {
                return Pixmap.Format.RGBA4444;
            }
        } else {
            return Pixmap.Format.RGBA8888;
        }
    }

    /**
     * Must run before any bitmap is built or drawn. The clear colour, maps, texture size and
     * packing mode are set first because the two Bitmap constructions here read locationMap,
     * packages and currentPacking; tint and scratchSprite are what drawBitmapInternal needs. An
     * IOException in the block is logged and reported, leaving the fields after the failing step
     * unset.
     */
    public static void initialize() {
        clearScreen(ColorRGBA.BLACK);
        atlasLoading = false;
        instanceCount = 0;
        tint = new Color(Color.WHITE);
        locationMap = new DictionaryKeyValue();
        maxTextureSize = PlatformService.getMaxTextureSize();
        resetPackingTo(Packing.NONE);

        atlases = new DictionaryKeyValue();
        packages = new DictionaryKeyValue();

        try {
            pixel = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");
            font.isDebugFont = true;
            selectionCorner = new Bitmap("selectionCorner.png");
            game = GameGDX.instance;
            scratchSprite = new Sprite();

            debugDraw = false;
        } catch (IOException e) {
            Debug.logException("Bitmap->static initializer", e);
            PlatformService.reportThrowable("Bitmap->static initializer", e);
        }
    }

    // Drawing bitmap on screen
    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
        // Whole bitmap, untinted, unrotated, at scale 1 with its origin at the corner.
        drawBitmapInternal(g, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    public static void drawCircleOutline(PolygonSpriteBatch g, float x0, float y0, float radius, int lineThickness, int points, int r, int green, int b, int alpha, Point offset) {
        drawCircleOffset(g, x0, y0, radius, lineThickness, points, r, green, b, alpha, offset);
    }

    public static void drawBitmapAt(PolygonSpriteBatch g, Bitmap bitmap, int x, int y, int r, int greeen, int b, int alpha) {
        drawBitmapInternal(g, bitmap, x, y, -1, -1, -1, -1, r, greeen, b, alpha, 0, 0, 0, 1, 1);
    }

    /**
     * The frame's trim offset is scaled and added, the result is shifted by -off and truncated,
     * and the frame's image is drawn there.
     */
    public static void drawFrameScaledOffset(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, Point off) {
        drawBitmapInternal(g, frame.image, (int) (x + frame.trimX * scaleX - off.x), (int) (y + frame.trimY * scaleY - off.y), -1, -1, -1, -1, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameScaledOffsetAlpha(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, Point off, int alpha) {
        drawBitmapInternal(g, frame.image, (int) (x + frame.trimX * scaleX - off.x), (int) (y + frame.trimY * scaleY - off.y), -1, -1, -1, -1, 255, 255, 255, alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameAlpha(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, int alpha) {
        drawBitmapInternal(g, frame.image, (int) (x + frame.trimX), (int) (y + frame.trimY), -1, -1, -1, -1, 255, 255, 255, alpha, 0, 0, 0, 1, 1);
    }

    /**
     * As drawFrameScaledOffset, but drawing only the given sub-rectangle of the frame's image.
     */
    public static void drawFrameOffset(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, int regionX, int regionY, int regionWidth, int regionHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point off) {
        drawBitmapInternal(g, frame.image, (int) (x + frame.trimX * scaleX - off.x), (int) (y + frame.trimY * scaleY - off.y), regionX, regionY, regionWidth, regionHeight, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Draws polygon-batch vertices (x, y, color, u, v per vertex) of bitmap's texture, tinted,
     * scaled by scaleX and scaleY about their origin, turned by rotation degrees (the same sense
     * as Utility.rotatedOffsetX/Y), then moved to x, y. z has no effect in 2D.
     */
    public static void drawVertices(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] ps, Bitmap b, int r, int green, int blue, int alpha) {
        drawVertices(g, pointsMap, x, y, z, rotation, scaleX, scaleY, ps, b, r, green, blue, alpha, Utility.sinDeg(rotation), Utility.cosDeg(rotation));
    }

    /**
     * As above, with the sine and cosine of the rotation given by the caller. UVs are mapped into
     * the bitmap's region, which leaves them unchanged for a bitmap that is a whole texture.
     */
    public static void drawVertices(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] ps, Bitmap b, int r, int green, int blue, int alpha, float sin, float cos) {
        if (g == null || pointsMap == null || ps == null || b == null || b.texture == null)
            return;
        // Works on a copy so the caller's vertex array is left unchanged.
        float[] placed = pointsMap.clone();
        // Untinted draws keep each vertex's packed colour as it is.
        boolean tinted = r != 255 || green != 255 || blue != 255 || alpha != 255;
        float u1 = b.sprite.getU(), u2 = b.sprite.getU2();
        // V is taken as the smaller and larger value because loaded bitmaps are flipped, which
        // swaps the sprite's V and V2.
        float v1 = Math.min(b.sprite.getV(), b.sprite.getV2()), v2 = Math.max(b.sprite.getV(), b.sprite.getV2());
        // Vertices are 5 floats each; the bound stops before any trailing partial vertex.
        for (int i = 0; i + 4 < placed.length; i += 5) {
            float px = pointsMap[i] * scaleX;
            float py = pointsMap[i + 1] * scaleY;
            // Scale, then rotate with the given sin and cos, then translate. Example: rotation 90
            // (sin 1, cos 0) moves a point (1, 0) to (x, y - 1).
            placed[i] = px * cos + py * sin + x;
            placed[i + 1] = -px * sin + py * cos + y;
            if (tinted) {
                // The vertex's own colour is multiplied by the tint.
                int c = NumberUtils.floatToIntColor(pointsMap[i + 2]);
                // floatToIntColor gives red in the low byte; each channel times its 0–255 tint,
                // divided by 65025 (255 × 255), lands in 0–1. Example: a white vertex with r 128
                // gets red 255 × 128 / 65025, about 0.502.
                placed[i + 2] = Color.toFloatBits((c & 0xff) * r / 65025f, ((c >>> 8) & 0xff) * green / 65025f, ((c >>> 16) & 0xff) * blue / 65025f, ((c >>> 24) & 0xff) * alpha / 65025f);
            }
            // Mesh UVs from 0 to 1 are mapped into the region. Example: in a region from u 0.25 to
            // 0.75, u 0 becomes 0.25 and u 0.5 becomes 0.5.
            placed[i + 3] = u1 + pointsMap[i + 3] * (u2 - u1);
            placed[i + 4] = v1 + pointsMap[i + 4] * (v2 - v1);
        }
        // Draws all vertices with every index in ps, three indices per triangle.
        g.draw(b.texture, placed, 0, placed.length, ps, 0, ps.length);
    }

    /**
     * Arguments reach drawVertices by position: angleB is the rotation, angleC and width the
     * scales, cx, cy, cz and imageType the colour, and angle and scale the sine and cosine. With
     * debugDraw on and a bitmap other than the pixel, 5 px lines are then drawn between vertex
     * positions shifted by (x, y), with debugDraw cleared meanwhile so the pixel lines are not
     * outlined.
     */
    public static void drawMeshDebugLines(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float angleA, float angleB, float angleC, float width, short[] ps, Bitmap b, int cx, int cy, int cz, int imageType, float angle, float scale) {
        drawVertices(g, pointsMap, x, y, angleA, angleB, angleC, width, ps, b, cx, cy, cz, imageType, angle, scale);
        if(!debugDraw || b.path.contains("pixel.png"))return;
        debugDraw = false;
        float[] lines = new float[pointsMap.length/5*2];
        int j=0;
        for (int i=0;i<pointsMap.length;i+=5) {
            lines[j]=pointsMap[i]+x;
            lines[j+1]=pointsMap[i+1]+y;
            j+=2;
        }
        for (int i = 0; i < lines.length/2; i+=2) {
            drawLine(g,lines[i],lines[i+1],lines[i+2],lines[i+3],5,255,120,100,255);
            if(i==lines.length/2)
                drawLine(g,lines[i+2],lines[i+3],lines[i],lines[i+1],5,255,120,100,255);
        }
        debugDraw = true;
    }

    /**
     * Arguments reach drawVertices by position: angleA is z, angleB the rotation, angleC and width
     * the scales, and cx, cy, cz and imageType the colour. With debugDraw on and a bitmap other
     * than the pixel, it outlines the bounding box of the vertex positions (x at every fifth float
     * from 0, y from 1) shifted by (x, y), and labels it with debugCounter and the path at half
     * scale.
     */
    public static void drawMeshDebug(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float angleA, float angleB, float angleC, float width, short[] ps, Bitmap b, int cx, int cy, int cz, int imageType) {
        drawVertices(g, pointsMap, x, y, angleA, angleB, angleC, width, ps, b, cx, cy, cz, imageType);
        if(!Bitmap.debugDraw || b.path.contains("pixel.png"))return;
        Bitmap.debugDraw = false;
        int deviceLSize = Math.round((float) 1 / GameManager.camera.getZoom());
        float x0,x2,y0,y2;
        float t0 = pointsMap[0];
        x0 = t0;
        x2 = t0;
        for(int i=5; i<pointsMap.length; i+=5){
            float t = pointsMap[i];
            if(t<x0) x0=t;
            if(t>x2) x2=t;
        }
        float t0y = pointsMap[1];
        y0 = t0y;
        y2 = t0y;
        for(int i=6; i<pointsMap.length; i+=5){
            float t = pointsMap[i];
            if(t<y0) y0=t;
            if(t>y2) y2=t;
        }
        x0+=x;
        x2+=x;
        y0+=y;
        y2+=y;
        drawPolyline(g, new float[]{x0,y0,x2,y0,x2,y2,x0,y2}, deviceLSize, 4, 226,70,226,255,0,0);
        Bitmap.drawStringScaledColored(g, Bitmap.debugCounter++ + ": " + b.path, x, y, 0, 0, 255, 255, 0.5f);
        Bitmap.debugDraw = true;
    }

    /**
     * Builds a pie-shaped mesh over the bitmap, from its right-hand middle round to angle, and
     * draws it through drawMeshDebug.
     */
    public static void drawPieSlice(PolygonSpriteBatch g, Bitmap bit, int x, int y, float angle, float curSlice, float h, float w, int r, int greeen, int b, int alpha) {
        int cx = bit.getWidth() / 2;
        int cy = -bit.getHeight() / 2;
        float[] vertices;
        short[] polygons;
        // All vertices are opaque white, so only the tint passed on colours the slice.
        float color = Color.toFloatBits(1f, 1f, 1f, 1f);

        // Coordinates are relative to the bitmap centre with cy = -height / 2, and UVs put the
        // centre at (0.5, 0.5). Each 90-degree band adds one more bitmap corner, from 4 vertices
        // up to 90 degrees to 7 up to 360, and the last vertex is the edge point at angle. Example
        // at 45 degrees: that point is about (0.707·cx, 0.707·cy) with UV about (0.854, 0.146).
        if (angle <= 90) {
            vertices = new float[] {0, 0, color, 0.5f, 0.5f,
                    cx, 0, color, 1, 0.5f, //x, y, color, u, v
                    cx, cy, color, 1, 0,
                    Utility.cosDeg(angle) * cx, Utility.sinDeg(angle) * cy, color, Utility.cosDeg(angle) / 2 + 0.5f, 0.5f - Utility.sinDeg(angle) / 2,
            };
            polygons = new short[]{0, 1, 3, 3, 1, 2};

        } else if (angle <= 180) {
            vertices = new float[] {0, 0, color, 0.5f, 0.5f,
                    cx, 0, color, 1, 0.5f,
                    cx, cy, color, 1, 0,
                    -bit.getWidth() / 2, cy, color, 0, 0,
                    Utility.cosDeg(angle) * cx, Utility.sinDeg(angle) * cy, color, Utility.cosDeg(angle) / 2 + 0.5f, 0.5f - Utility.sinDeg(angle) / 2,
            };
            polygons = new short[]{4, 0, 1, 4, 1, 2, 3, 4, 2};

        } else if (angle <= 270) {
            vertices = new float[] {0, 0, color, 0.5f, 0.5f,
                    cx, 0, color, 1, 0.5f,
                    cx, cy, color, 1, 0,
                    -bit.getWidth() / 2, cy, color, 0, 0,
                    -bit.getWidth() / 2, bit.getHeight() / 2, color, 0, 1,
                    Utility.cosDeg(angle) * cx, Utility.sinDeg(angle) * cy, color, Utility.cosDeg(angle) / 2 + 0.5f, 0.5f - Utility.sinDeg(angle) / 2,
            };
            polygons = new short[]{3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};

        } else if (angle <= 360) {
            vertices = new float[] {0, 0, color, 0.5f, 0.5f,
                    cx, 0, color, 1, 0.5f,
                    cx, cy, color, 1, 0,
                    -bit.getWidth() / 2, cy, color, 0, 0,
                    -bit.getWidth() / 2, bit.getHeight() / 2, color, 0, 1,
                    cx, bit.getHeight() / 2, color, 1, 1,
                    Utility.cosDeg(angle) * cx, Utility.sinDeg(angle) * cy, color, Utility.cosDeg(angle) / 2 + 0.5f, 0.5f - Utility.sinDeg(angle) / 2,
            };
            polygons = new short[]{3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};

        } else {
            vertices = null;
            polygons = null;
        }
        // The mesh is placed at the bitmap's centre; curSlice, h and w reach drawVertices as
        // rotation, scaleX and scaleY.
        drawMeshDebug(g, vertices, x + cx, y + bit.getHeight() / 2, 0, curSlice, h, w, polygons, bit, r, greeen, b, alpha);
    }

    /**
     * Skipped while paintPending is set; drawPixel below has no such check.
     */
    public static void drawPixelInt(PolygonSpriteBatch g, int x, int y, int scaleX, int scaleY, int r, int greeen, int b, int alpha) {
        if (GameManager.paintPending)
            return;
        drawBitmapInternal(g,pixel, x, y, -1, -1, -1, -1, r, greeen, b, alpha,0,0,0,scaleX,scaleY);
    }

    public static void drawPixel(PolygonSpriteBatch g, float x, float y, float scaleX, float scaleY, int r, int greeen, int b, int alpha) {
        drawBitmapInternal(g,pixel, (int)x, (int)y, -1, -1, -1, -1, r, greeen, b, alpha,0,0,0,scaleX,scaleY);
    }

    /**
     * A filled rectangle is the pixel bitmap scaled by width and height in the given colour.
     */
    public static void fillRect(PolygonSpriteBatch g, float x, float y, float width, float height, ColorRGBA color) {
        drawBitmapInternal(g, pixel, (int) x, (int) y, -1, -1, -1, -1, color.red, color.green, color.blue, color.alpha, 0, 0, 0, width, height);
    }

    /**
     * Debug text defaults to opaque red at the truncated position.
     */
    public static void drawString(PolygonSpriteBatch g, String s, float x,float y) {
        drawStringRaw(g,s, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawStringRaw(PolygonSpriteBatch g, String string, int x, int y, int r, int greeen, int b, int alpha) {
        font.draw(string,g, x, y,  r, greeen, b,  alpha);
    }

    public static void drawStringRgba(PolygonSpriteBatch g, String string, float x,float y, ColorRGBA colorRGBA) {
        drawStringRaw(g,string, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha);
    }

    public static void drawStringColored(PolygonSpriteBatch g, String string, float x,float y, int r, int greeen, int b, int alpha) {
        font.draw(string,g, (int) x, (int) y, r, greeen, b,  alpha);
    }

    public static void drawStringOffset(PolygonSpriteBatch g, String string, float x, float y, Point off) {
        Bitmap.drawStringColored(g, string, (int) x - off.x, (int) y - off.y, 255, 0, 0, 255);
    }

    public static void drawStringBetween(PolygonSpriteBatch g, String string, Point p1, Point p2) {
        drawString(g, string, p1.x - p2.x, p1.y - p2.y);
    }

    /**
     * Centres the text on (x, y) - off by subtracting half the scaled string width and font
     * height. Example: a 40 px wide string at scale 0.5 starts 10 px left of x.
     */
    public static void drawStringScaledCentered(PolygonSpriteBatch g, String string, float x, float y, Point off, float s) {
        int charW = (int) (Bitmap.font.stringWidth(string) * s);
        int charH = (int) (Bitmap.font.getHeight() * s);
        Bitmap.drawStringScaledColored(g, string, (int) x - off.x - charW / 2, (int) y - off.y - charH / 2, 255, 0, 0, 255, s);
    }

    public static void drawStringWithPoint(PolygonSpriteBatch g, String string, float x, float y, Point off) {
        drawStringScaledCentered(g, string, x, y, off, 1f);
    }

    public static void drawStringCentered(PolygonSpriteBatch g, String s, float x, float y, float scale) {
        Bitmap.drawStringScaledCentered(g, s, x, y, Point.ZERO, scale);
    }

    public static void drawStringScaled(PolygonSpriteBatch g, String s, float x,float y, float scale) {
        font.drawString(s,g,x,y,255,0,0,255,scale);
    }

    public static void drawStringScaledColored(PolygonSpriteBatch g, String s, float x,float y, int r, int greeen, int b, int alpha, float scale) {
        font.drawString(s,g,x,y,r,greeen,b,alpha,scale);
    }

    public static void drawStringRgbaScaled(PolygonSpriteBatch g, String s, float x,float y, ColorRGBA colorRGBA, float scale) {
        Bitmap.drawStringScaledColored(g, s, (int) x, (int) y, colorRGBA.red, colorRGBA.green, colorRGBA.blue, colorRGBA.alpha, scale);
    }

    public static void drawStringFull(PolygonSpriteBatch g, String string, float x,float y, int r, int greeen, int b, int alpha, float sx, float sy, float originX, float originY) {
        font.drawTransformed(string,g,x,y,r,greeen,b,alpha,sx,sy, originX, originY);
    }

    /**
     * The frame's scaled trim offset is rotated by angle before it is added, so the trimmed image
     * keeps its place within the rotated frame.
     */
    public static void drawFrameRotatedAlpha(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float angle, int alpha) {
        drawBitmapInternal(g,frame.image, (int) (x + frame.trimX * scaleX * Utility.cosDeg(angle) + frame.trimY * scaleY * Utility.sinDeg(angle)), (int) (y - frame.trimX * scaleX * Utility.sinDeg(angle) + frame.trimY * scaleY * Utility.cosDeg(angle)),  - 1, -1, -1, -1, 255, 255, 255, alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameRotated(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float angle, int r, int greeen, int b, int alpha) {
        drawBitmapInternal(g,frame.image, (int) (x + frame.trimX * scaleX * Utility.cosDeg(angle) + frame.trimY * scaleY * Utility.sinDeg(angle)), (int) (y - frame.trimX * scaleX * Utility.sinDeg(angle) + frame.trimY * scaleY * Utility.cosDeg(angle)), -1, -1, -1, -1, r, greeen, b, alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawFrameRotatedDefault(PolygonSpriteBatch g, SpriteFrame frame, float x, float y, float originX, float originY, float scaleX, float scaleY, float angle) {
        drawBitmapInternal(g,frame.image, (int) (x + frame.trimX * scaleX * Utility.cosDeg(angle) + frame.trimY * scaleY * Utility.sinDeg(angle)), (int) (y - frame.trimX * scaleX * Utility.sinDeg(angle) + frame.trimY * scaleY * Utility.cosDeg(angle)),  - 1, -1, -1, -1, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Integer halves are used, so an odd size is shifted by the truncated half: a 101 px wide
     * image moves 50 px left.
     */
    public static void drawBitmapCenteredAt(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
        int imgX = -bitmap.getWidth() / 2;
        int imgY = -bitmap.getHeight() / 2;
        x += imgX;
        y += imgY;
        drawBitmapInternal(g, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, 1, 1);
    }

    /**
     * Draws with the origin at the bitmap centre, so scaling grows the image about that centre.
     */
    public static void drawBitmapCentered(PolygonSpriteBatch g, float cx, float y, float scaleX, float scaleY, Bitmap bitmap) {
        float x = cx - bitmap.getWidth() / 2;
        y -= bitmap.getHeight() / 2;
        drawBitmapRect(g, bitmap, x, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, scaleX, scaleY);
    }

    public static void drawBitmapRect(PolygonSpriteBatch g, Bitmap bitmap, float cx, float y, float x, float y1, float angle, float w, float h) {
        drawBitmapInternal(g, bitmap, (int) (cx), (int) (y), -1, -1, -1, -1, 255, 255, 255, 255, x, y1, angle, w, h);
    }

    public static void drawBitmapScaledUniform(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float scale) {
        drawBitmapInternal(g,bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0, 0, 0, scale, scale);

    }

    public static void drawBitmapWithAlpha(PolygonSpriteBatch g, Bitmap bitmap, float cx, float y, int alpha) {
        // Full-size, unrotated draw with the origin at the bitmap centre.
        drawBitmapAlpha(g, bitmap, cx, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, 0, 1, 1, alpha);
    }

    public static void drawBitmapRotated(PolygonSpriteBatch g, Bitmap bitmap, float cx, float y, float angle, float w, float h, Point off) {
        drawBitmapAlpha(g, bitmap, cx, y, bitmap.getWidth() / 2, bitmap.getHeight() / 2, angle, w, h, 255);
    }

    /**
     * alpha is truncated to int before it is used as a channel.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch g, Bitmap bitmap, float cx, float y, float x, float y1, float angle, float w, float h, float alpha) {
        drawBitmapInternal(g, bitmap, (int) (cx), (int) (y), -1, -1, -1, -1, 255, 255, 255, (int) alpha, x, y1, angle, w, h);
    }

    public static void drawBitmapTransOffset(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int regionX, int regionY, int regionWidth, int regionHeight, float originX, float originY, float angle,
                                             float scaleX, float scaleY, Point off) {
        drawBitmapInternal(g, bitmap, (int) (x - off.x), (int) (y - off.y), regionX, regionY, regionWidth, regionHeight, 255, 255, 255, 255, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapRotatedRGB(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle,
                                            float scaleX, float scaleY, int r, int green, int b, int alpha) {
        drawBitmapInternal(g, bitmap, (int) x, (int) y, -1, -1, -1, -1, r, green, b, alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapOffsetTinted(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int regionX, int regionY, int regionWidth, int regionHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point off, int r, int greeen, int b, int alpha) {
        drawBitmapInternal(g, bitmap, (int) (x - off.x), (int) (y - off.y), regionX, regionY, regionWidth, regionHeight, r, greeen, b, alpha, originX, originY, angle, scaleX, scaleY);
    }


    // Other names under which callers use the members above.

    public static void setPacking(Packing packing) {
        // Sets the packing recorded by bitmaps loaded from now on.
        currentPacking = packing;
    }

    public static void loadPackage(String path) {
        // Same as loadAtlas, including its key normalization and early returns.
        loadAtlas(path);
    }

    public static void drawPolygon(PolygonSpriteBatch g, float[] pointsMap, int lineThickness, int pointCount, int r, int green, int b, int alpha, float gX, float gY) {
        drawPolyline(g, pointsMap, lineThickness, pointCount, r, green, b, alpha, gX, gY);
    }

    public static void drawPolygon(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float angleA, float angleB, float angleC, float width, short[] ps, Bitmap b, int cx, int cy, int cz, int imageType) {
        drawMeshDebug(g, pointsMap, x, y, angleA, angleB, angleC, width, ps, b, cx, cy, cz, imageType);
    }

    public static void drawText(PolygonSpriteBatch g, String s, float x, float y) {
        drawString(g, s, x, y);
    }

    public static void drawText(PolygonSpriteBatch g, String s, float x, float y, Point off) {
        drawStringOffset(g, s, x, y, off);
    }

    public static void drawText(PolygonSpriteBatch g, String s, float x, float y, int r, int green, int b, int alpha) {
        drawStringColored(g, s, x, y, r, green, b, alpha);
    }

    public static void drawTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRect(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, float alpha) {
        drawBitmapAlpha(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY, alpha);
    }

    public static void drawRegion(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float regionX, float regionY, float regionWidth, float regionHeight, int r, int green, int b, int alpha, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapInternal(g, bitmap, x, y, regionX, regionY, regionWidth, regionHeight, r, green, b, alpha, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRegion(PolygonSpriteBatch g, float x1, float y1, float width, float height, int r, int green, int b, int alpha, int lineThickness) {
        drawRect(g, x1, y1, width, height, r, green, b, alpha, lineThickness);
    }

    public static void drawCircle(PolygonSpriteBatch g, Vector2 cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha) {
        drawCircleVector(g, cp, radius, lineThickness, points, r, green, b, alpha);
    }

    public static void drawCircle(PolygonSpriteBatch g, Point cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha, Point off) {
        drawCircleRelative(g, cp, radius, lineThickness, points, r, green, b, alpha, off);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y) {
        drawDot(g, x, y);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y, Point offset) {
        drawDotOffset(g, x, y, offset);
    }

    public static void drawPoint(PolygonSpriteBatch g, Point p1, Point p2) {
        drawDotBetween(g, p1, p2);
    }

    public static void drawPoint(PolygonSpriteBatch g, float x, float y, Point offset, ColorRGBA color) {
        drawDotOffsetColored(g, x, y, offset, color);
    }

    public static void drawPoint(PolygonSpriteBatch g, Point p1, Point p2, ColorRGBA color) {
        drawDotBetweenColored(g, p1, p2, color);
    }

    public static void fillRect(PolygonSpriteBatch g, float x, float y, float width, float height, int r, int green, int b, int alpha) {
        drawPixel(g, x, y, width, height, r, green, b, alpha);
    }

    public static void drawPixelRgba(PolygonSpriteBatch g, float x, float y, int width, int height, ColorRGBA color) {
        fillRect(g, x, y, width, height, color);
    }

    /**
     * Outline of thickness 1.
     */
    public static void drawRect(PolygonSpriteBatch g, float x1, float y1, float width, float height, int r, int green, int b, int alpha) {
        drawRect(g, x1, y1, width, height, r, green, b, alpha, 1);
    }

    /**
     * Yellow line from (x1, y1) at angle degrees, length long, moved by -off.
     */
    public static void drawRect(PolygonSpriteBatch g, float x1, float y1, float angle, float length, Point off) {
        drawYellowLine(g, x1, y1, angle, length, off);
    }

    public static void drawLine(PolygonSpriteBatch g, float x1, float y1, float angle, float length, Point off) {
        drawYellowLine(g, x1, y1, angle, length, off);
    }

    public static void drawColoredLine(PolygonSpriteBatch g, float x1, float y1, float angle, float length, Point off, int r, int green, int b) {
        drawThickLine(g, x1, y1, angle, length, off, r, green, b);
    }

    public static void drawVector(PolygonSpriteBatch g, Vector2 cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha) {
        drawCircleVector(g, cp, radius, lineThickness, points, r, green, b, alpha);
    }

    /**
     * Draws a circle outline, exactly as drawCircleVector does.
     */
    public static void drawArrow(PolygonSpriteBatch g, Vector2 cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha) {
        drawCircleVector(g, cp, radius, lineThickness, points, r, green, b, alpha);
    }

    public static void drawPointLine(PolygonSpriteBatch g, Point cp, float radius, int lineThickness, int points, int r, int green, int b, int alpha, Point off) {
        drawCircleRelative(g, cp, radius, lineThickness, points, r, green, b, alpha, off);
    }

    public static void drawSpawnPoint(PolygonSpriteBatch g, Point p1, Point p2) {
        drawDotBetween(g, p1, p2);
    }

    public static void drawPointMarker(PolygonSpriteBatch g, Point p1, Point p2) {
        drawDotBetween(g, p1, p2);
    }

    public static void drawMarker(PolygonSpriteBatch g, float x, float y, Point offset) {
        drawDotOffset(g, x, y, offset);
    }

    public static void drawColoredPoint(PolygonSpriteBatch g, float x, float y, ColorRGBA color) {
        drawDotColored(g, x, y, color);
    }

    public static void drawWorldPoint(PolygonSpriteBatch g, float x, float y, Point offset, ColorRGBA color) {
        drawDotOffsetColored(g, x, y, offset, color);
    }

    public static void drawString(PolygonSpriteBatch g, String s, float x, float y, Point off) {
        drawStringOffset(g, s, x, y, off);
    }

    public static void drawString(PolygonSpriteBatch g, String s, float x, float y, float scale) {
        drawStringScaled(g, s, x, y, scale);
    }

    public static void drawString(PolygonSpriteBatch g, String s, float x, float y, int r, int green, int b, int alpha) {
        drawStringColored(g, s, x, y, r, green, b, alpha);
    }

    public static void drawString(PolygonSpriteBatch g, String s, float x, float y, int r, int green, int b, int alpha, float scale) {
        drawStringScaledColored(g, s, x, y, r, green, b, alpha, scale);
    }

    public static void drawText(PolygonSpriteBatch g, String s, float x, float y, Point off, float scale) {
        drawStringScaledCentered(g, s, x, y, off, scale);
    }

    public static void drawStringWithOffset(PolygonSpriteBatch g, String s, float x, float y, Point off, float scale) {
        drawStringScaledCentered(g, s, x, y, off, scale);
    }

    public static void drawStringAtWorld(PolygonSpriteBatch g, String s, float x, float y, Point off) {
        drawStringOffset(g, s, x, y, off);
    }

    public static void drawTextAtPosition(PolygonSpriteBatch g, String s, Point p1, Point p2) {
        drawStringBetween(g, s, p1, p2);
    }

    public static void drawScaledString(PolygonSpriteBatch g, String s, float x, float y, float scale) {
        drawStringScaled(g, s, x, y, scale);
    }

    public static void drawScreenText(PolygonSpriteBatch g, String s, int x, int y, int r, int green, int b, int alpha) {
        drawStringRaw(g, s, x, y, r, green, b, alpha);
    }

    /**
     * Text scaled by scale and turned by angle degrees about (x + originX, y + originY), in the
     * same sense as the bitmaps drawn by drawBitmapInternal.
     */
    public static void drawTransformedText(PolygonSpriteBatch g, String s, float x, float y, int r, int green, int b, int alpha, float scale, float originX, float originY, float angle) {
        // A copy of the current transform is kept and restored afterwards, so later draws on this
        // batch are not turned. The text is drawn at -origin inside a frame moved to (x + originX,
        // y + originY) and rotated by -angle about z, which turns it about that pivot.
        Matrix4 previous = g.getTransformMatrix().cpy();
        g.setTransformMatrix(previous.cpy().translate(x + originX, y + originY, 0).rotate(0, 0, 1, -angle));
        drawStringFull(g, s, -originX, -originY, r, green, b, alpha, scale, scale, 0, 0);
        g.setTransformMatrix(previous);
    }

    public static void drawCentered(PolygonSpriteBatch g, Bitmap bitmap, float x, float y) {
        drawBitmapCenteredAt(g, bitmap, x, y);
    }

    public static void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int alpha) {
        drawBitmapWithAlpha(g, bitmap, x, y, alpha);
    }

    public static void drawBitmap(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, float alpha) {
        drawBitmapAlpha(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY, alpha);
    }

    public static void drawTinted(PolygonSpriteBatch g, Bitmap bitmap, int x, int y, int r, int green, int b, int alpha) {
        drawBitmapAt(g, bitmap, x, y, r, green, b, alpha);
    }

    public static void drawScaled(PolygonSpriteBatch g, float cx, float y, float scaleX, float scaleY, Bitmap bitmap) {
        drawBitmapCentered(g, cx, y, scaleX, scaleY, bitmap);
    }

    public static void drawScaled(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRect(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawBitmapTransformed(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRect(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRotated(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRect(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRotated(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, int alpha, int r, int green, int b) {
        drawBitmapRotatedRGB(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY, r, green, b, alpha);
    }

    public static void drawRotatedScaled(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {
        drawBitmapRect(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY);
    }

    public static void drawRotatedWithAlpha(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, int alpha) {
        drawBitmapAlpha(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY, alpha);
    }

    public static void drawBitmapRaw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, int r, int green, int b, int alpha) {
        drawBitmapRotatedRGB(g, bitmap, x, y, originX, originY, angle, scaleX, scaleY, r, green, b, alpha);
    }

    public static void drawBitmapOffset(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int regionX, int regionY, int regionWidth, int regionHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point off) {
        drawBitmapTransOffset(g, bitmap, x, y, regionX, regionY, regionWidth, regionHeight, originX, originY, angle, scaleX, scaleY, off);
    }

    public static void paintRotated(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, int regionX, int regionY, int regionWidth, int regionHeight, float originX, float originY, float angle, float scaleX, float scaleY, Point off, int r, int green, int b, int alpha) {
        drawBitmapOffsetTinted(g, bitmap, x, y, regionX, regionY, regionWidth, regionHeight, originX, originY, angle, scaleX, scaleY, off, r, green, b, alpha);
    }

    public static void drawTexturedPolygon(PolygonSpriteBatch g, float[] pointsMap, float x, float y, float z, float rotation, float scaleX, float scaleY, short[] ps, Bitmap b, int r, int green, int blue, int alpha, float sin, float cos) {
        // Draws the polygon through drawMeshDebugLines, which adds its debug edge lines when
        // debugDraw is on.
        drawMeshDebugLines(g, pointsMap, x, y, z, rotation, scaleX, scaleY, ps, b, r, green, blue, alpha, sin, cos);
    }

    public static void clearScreen() {
        clearBuffer();
    }

    public static void disposeAll() {
        // Same as disposeAllAtlases.
        disposeAllAtlases();
    }

    /**
     * The new bitmap shares the source texture without copying it, so disposing either bitmap
     * disposes the texture for both, unless it belongs to an atlas or the packer.
     */
    public static Bitmap subBitmap(Bitmap bitmap, int i, int j, int w, int h) {

        // The no-argument constructor registers the copy for disposal and gives it an instance id;
        // its scale stays 1 and strings are not copied.
        Bitmap bitmap2 = new Bitmap();

        bitmap2.path = bitmap.path;
        bitmap2.texture = bitmap.texture;
        bitmap2.fromAtlas = bitmap.fromAtlas;
        // The source sprite is flipped, so its getRegionY reports the bottom edge of its region;
        // subtracting its height gives the top, and j counts from there. Example: a region with
        // top 100 and height 50 reports 150, so j 10 starts the sub-rectangle at 110.
        bitmap2.sprite = new Sprite(bitmap.texture, i + bitmap.sprite.getRegionX(), -bitmap.getHeight() + j + bitmap.sprite.getRegionY(), w, h);
        bitmap2.sprite.flip(false, true);
        bitmap2.packing = bitmap.packing;
        return bitmap2;

    }

}
