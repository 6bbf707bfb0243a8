/*
 * Contract the game fulfils so the extension layer can query views, levels, screen size, stored
 * key-value strings, bundles and device data, and can ask for dialogs and view changes. Most
 * methods are abstract. The defaults derive a level checksum from the current level path through
 * AssetsBundleManager and a level string from the level index. They also switch button scanning
 * off with empty look-ups, so an implementation overrides them only to opt in.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * What the extensions ask of the game: its views, levels, screen, stored values, bundles and
 * dialogs. The game hands its implementation to ExtensionGDX.clientInterface at start.
 */
public interface GameClientInterface {
    String getDeviceUID();

    String[] getExtraBundleNames();

    Map getInfoStringConfig();

    GameViewInterface getCurrentView();

    void triggerPlatformAction();

    String getCurrentLevelPath();

    String getString(String key, String defaultValue);

    boolean isOfflineMode();

    String getExtraInfo();

    int getScreenWidth();

    void putString(String key, String value);

    void invokePlatformCallback();

    int getCurrentViewId();

    String[] getExtraAssetPaths();

    boolean isReleaseBuild();

    void removeKey(String key);

    int getDownloaderViewId();

    Map getStoredPreferences();

    void openDownloaderView();

    boolean hasSubViews();

    Object getCustomData(int id, int width, int height);

    Object getCustomResource(int id, int width, int height);

    void triggerPlatformUpdate();

    void setDebugMode(boolean debug);

    int getScreenHeight();

    String getCurrentLevelBundleName();

    int getLastUnlockedLevelId();

    void onSizeChanged(float width, float height);

    void pushView(int viewId);

    HashMap getDeviceInfo();

    void triggerPlatformSync();

    int getCurrentLevelIndex();

    String[] getBundleNames();

    Object getExtraObject();

    /**
     * Buttons are passed as varargs, so a dialog can have any number of them, including none.
     */
    void showDialogBox(String title, String message, boolean cancelable, DialogBoxButtonInfo... dialogBoxButtonInfos);

    void reloadGameView();

    String[] getBundledLevelPaths();

    /** CRC32, in hex, of the current level's map file; "0" when there is no level or no file. */
    default String getLevelChecksum() {
        String path = getCurrentLevelPath();
        if (path == null) return "0";
        try {
            FileHandle file = AssetsBundleManager.getFileHandle(path);
            // The map file is found through the bundle look-up, so a level unpacked from a bundle
            // is checked instead of the shipped copy.
            if (!file.exists()) return "0";
            CRC32 crc = new CRC32();
            // The whole file is read into memory at once; any exception while finding or reading
            // it also gives "0".
            crc.update(file.readBytes());
            // The hex has no leading zeros, so a CRC of 0x0000ABCD comes out as abcd.
            return Long.toHexString(crc.getValue());
        } catch (Exception e) {
            return "0";
        }
    }

    /** The current level, as its index. */
    default String getLevelInfo() {
        return String.valueOf(getCurrentLevelIndex());
    }

    /**
     * The button scanner asks the game which button lies at a screen point. A game that does not
     * answer these leaves scanning off.
     */
    default boolean isButtonScanDisabled() {
        // Returning true keeps the scanner off until an implementation overrides this method and
        // the look-ups below.
        return true;
    }

    /** The button at (x, y) in the given layer, or null. */
    default Object getButtonAt(int layer, int x, int y) {
        return null;
    }

    /** A button of a second kind at (x, y), looked up where getButtonAt found none, or null. */
    default Object getSecondaryButtonAt(int layer, int x, int y) {
        return null;
    }

    /** The button that has the focus in the game, or null. */
    default Object getFocusedButton() {
        return null;
    }
}
