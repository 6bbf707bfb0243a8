/*
 * Keeps three pieces of shared state, all guarded by the loadedBundles list as the lock: a map
 * from a registered key (a map path, or a bundle name the game lists) to its bundle name, the
 * order of registration, and the bundles already unpacked. init registers the game's names and
 * adopts folders that are already unpacked. loadBundle and loadAssets unpack zips, in the
 * background when asked, and each success goes to the front of the loaded list. getFileHandle
 * searches that list front to back before falling back to internal assets, so the most recently
 * loaded bundle wins when two hold the same path.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asset bundles: level content that is not shipped inside the game but comes as a zip, one per
 * level folder, named after the folder with '/' turned to '_' (maps/episode1/World1/Level3 is
 * bundle maps_episode1_World1_Level3). A bundle zip placed at bundles/NAME.zip in local storage is
 * unpacked to bundles/NAME/ when the bundle is loaded; from then on every asset that the game asks
 * for is looked up there first, then among the assets shipped with the game.
 */
public class AssetsBundleManager {

    public static final String BUNDLES_FOLDER = "bundles/";

    /** Paths left out of the bundles and of loading: assets whose path contains one are skipped. */
    public static String[] excludedPaths;

    /** Id of the view the game shows, set by Game on each view change. */
    public static int currentViewId;

    /** What the backend is told about bundles. */
    public static class BundlesMetaData {
        /** The bundle the game waits for (the first registered one not loaded yet), or null. */
        public String bundleName;
        /** Names of the bundles that are unpacked and in use. */
        public String[] loadedBundles;
    }

    /**
     * The flag is volatile so that threads polling isInitialized see the value init sets at its
     * end.
     */
    private static volatile boolean initialized = false;
    /**
     * Starts true and is changed only by init, based on the game's bundle names.
     */
    private static boolean disabled = true;

    /** Bundle names by the map path they were registered for, in order of registration. */
    private static final HashMap<String, String> registeredBundles = new HashMap<String, String>();
    private static final ArrayList<String> registrationOrder = new ArrayList<String>();
    /** Bundles unpacked and searched by getFileHandle, latest first. */
    private static final ArrayList<String> loadedBundles = new ArrayList<String>();

    /**
     * Reads the bundle names the game lists and takes in the bundles already unpacked in local
     * storage. With no bundle names listed, bundles are disabled.
     */
    public static void init() {
        // Cleared first so a repeated init reads as not ready until it completes. Earlier
        // registrations are kept, because registerName ignores keys already present.
        initialized = false;
        GameClientInterface client = ExtensionGDX.clientInterface;
        String[] names = client != null ? client.getBundleNames() : null;
        // Only the main bundle names decide this; extra bundle names are registered but cannot
        // enable bundles on their own.
        disabled = names == null || names.length == 0;
        if (names != null) {
            // A listed name is registered under itself, so getBundleName returns it unchanged.
            for (String name : names) registerName(name, name);
        }
        if (client != null && client.getExtraBundleNames() != null) {
            for (String name : client.getExtraBundleNames()) registerName(name, name);
        }
        try {
            if (Gdx.files != null && Gdx.files.isLocalStorageAvailable()) {
                FileHandle folder = Gdx.files.local(BUNDLES_FOLDER);
                if (folder.isDirectory()) {
                    for (FileHandle child : folder.list()) {
                        // Every subfolder of bundles/ counts as already unpacked, whether or not
                        // it matches a registered name, and no zip is read for these.
                        if (child.isDirectory()) addLoaded(child.name());
                    }
                }
            }
        } catch (Exception e) {
            // A failure while scanning local storage is printed, and init still completes.
            e.printStackTrace();
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static BundlesMetaData getBundlesMetaData() {
        BundlesMetaData data = new BundlesMetaData();
        synchronized (loadedBundles) {
            // Example: with keys A then B registered and only A loaded, bundleName is B; with both
            // loaded it stays null.
            for (String path : registrationOrder) {
                String name = registeredBundles.get(path);
                if (!loadedBundles.contains(name)) {
                    data.bundleName = name;
                    break;
                }
            }
            data.loadedBundles = loadedBundles.toArray(new String[0]);
        }
        return data;
    }

    /** The bundle name of a level: its map file's folder, with '/' turned to '_'. */
    public static String getBundleName(String path) {
        if (path == null) return null;
        synchronized (loadedBundles) {
            String registered = registeredBundles.get(path);
            if (registered != null) return registered;
        }
        return nameForPath(path);
    }

    private static String nameForPath(String path) {
        String p = path.replace('\\', '/');
        if (p.startsWith("/")) p = p.substring(1);
        // Drops the map file name, so maps/episode1/World1/Level3/level.map becomes
        // maps/episode1/World1/Level3 and then maps_episode1_World1_Level3. A map file at the top
        // level, with no folder, keeps its full name, because lastIndexOf must be above 0.
        if (p.endsWith(".map") && p.lastIndexOf('/') > 0) p = p.substring(0, p.lastIndexOf('/'));
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.replace('/', '_');
    }

    /** Notes that the level at this map path comes in a bundle. */
    public static void registerBundle(String path) {
        if (path == null) return;
        registerName(path, nameForPath(path));
    }

    private static void registerName(String key, String name) {
        synchronized (loadedBundles) {
            // The first registration of a key wins: a later one with a different name is ignored,
            // and the order list never holds duplicates.
            if (!registeredBundles.containsKey(key)) {
                registeredBundles.put(key, name);
                registrationOrder.add(key);
            }
        }
    }

    public static void loadBundle(String name) {
        loadBundle(name, false, false);
    }

    /**
     * Unpacks bundles/NAME.zip from local storage, if it is there and not unpacked yet, and puts
     * the bundle in use. A map path is taken as the bundle of its level. In the background when
     * async; silent tells that a missing zip is no error worth logging.
     */
    public static void loadBundle(String name, boolean async, final boolean silent) {
        if (name == null) return;
        // Anything containing '/' is read as a map path and turned into its bundle name; a plain
        // name is used as it is.
        final String bundle = name.contains("/") ? getBundleName(name) : name;
        if (async) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    unpack(bundle, silent);
                }
            }, "BundleLoader-" + bundle);
            // Daemon threads do not keep the process alive if it exits while a bundle is still
            // unpacking.
            t.setDaemon(true);
            t.start();
        } else {
            unpack(bundle, silent);
        }
    }

    /** Loads every registered bundle in the background. */
    public static void loadAssets() {
        String[] names;
        synchronized (loadedBundles) {
            names = new String[registrationOrder.size()];
            for (int i = 0; i < names.length; i++) names[i] = registeredBundles.get(registrationOrder.get(i));
        }
        // Names are copied under the lock and loaded after it is released. Each load runs on its
        // own thread, but unpack is synchronized, so the zips are unpacked one at a time.
        for (String name : names) loadBundle(name, true, true);
    }

    /** After the splash screen the bundles that the game lists are brought in, unless disabled. */
    public static void onSplashFinished() {
        if (!disabled) loadAssets();
    }

    /**
     * Method-level synchronization serialises unpacks. The inner lock guards only the shared list,
     * so look-ups can go on while a zip is being written.
     */
    private static synchronized void unpack(String bundle, boolean silent) {
        synchronized (loadedBundles) {
            if (loadedBundles.contains(bundle)) return;
        }
        if (Gdx.files == null || !Gdx.files.isLocalStorageAvailable()) return;
        FileHandle zip = Gdx.files.local(BUNDLES_FOLDER + bundle + ".zip");
        if (!zip.exists()) {
            if (!silent) System.err.println("AssetsBundleManager: bundle not found: " + zip.path());
            return;
        }
        FileHandle target = Gdx.files.local(BUNDLES_FOLDER + bundle + "/");
        byte[] buffer = new byte[16384];
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(zip.read());
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String entryName = entry.getName().replace('\\', '/');
                // Entries whose name contains .. or matches an excluded path are skipped and not
                // written.
                if (entryName.contains("..") || ZipUtils.matchesExcludedPath(entryName)) continue;
                FileHandle out = target.child(entryName);
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // false means any file already there, such as one from an earlier partial unpack,
                // is overwritten.
                OutputStream os = out.write(false);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) os.write(buffer, 0, n);
                } finally {
                    os.close();
                }
            }
            // The bundle is marked loaded only after every entry has been written.
            addLoaded(bundle);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or write failure, the partly unpacked folder is removed and the bundle
            // stays unloaded, so a later load tries again.
            target.deleteDirectory();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void addLoaded(String bundle) {
        synchronized (loadedBundles) {
            // New bundles go to the front, which gives getFileHandle its latest-first order.
            if (!loadedBundles.contains(bundle)) loadedBundles.add(0, bundle);
        }
    }

    // ---------------------------------------------------------------- asset look-up

    /** The asset from the loaded bundles, else the one shipped with the game. */
    public static FileHandle getFileHandle(String path) {
        String p = path.replace('\\', '/');
        // Backslashes and a leading slash are normalised so the same relative path is tried in
        // every bundle folder and internally.
        if (p.startsWith("/")) p = p.substring(1);
        if (Gdx.files.isLocalStorageAvailable()) {
            synchronized (loadedBundles) {
                for (int i = 0; i < loadedBundles.size(); i++) {
                    FileHandle f = Gdx.files.local(BUNDLES_FOLDER + loadedBundles.get(i) + "/" + p);
                    if (f.exists()) return f;
                }
            }
        }
        // The internal handle is returned even when no such asset exists; callers test for that
        // with isMissing.
        return Gdx.files.internal(p);
    }

    public static FileHandle getFile(String path) {
        return getFileHandle(path);
    }

    public static boolean isMissing(String path) {
        return !getFileHandle(path).exists();
    }

    public static boolean isFileMissing(String path) {
        return isMissing(path);
    }

    public static boolean isAssetUnavailable(String path) {
        return isMissing(path);
    }

    /** True for an asset on an excluded path: it is neither loaded nor looked for. */
    public static boolean shouldSkip(String path) {
        // A null path is never skipped.
        return path != null && ZipUtils.matchesExcludedPath(path);
    }

    public static boolean shouldIgnore(String path) {
        return shouldSkip(path);
    }

    public static boolean shouldSkipLoading(String path) {
        return shouldSkip(path);
    }
}
