/*
 * Adapts the game to the GameClientInterface contract by forwarding each query or action to static
 * game state: GameManager.currentView, the current level in LevelInfo, the Storage key/value
 * store, PlatformService and Game. Many methods return fixed values such as empty arrays, null,
 * false or an empty string. The two view-switching methods, openDownloaderView and reloadGameView,
 * first detach the current view and then deallocate it before asking Game to create a new view.
 * reloadGameView posts that work with Gdx.app.postRunnable, so it runs later on the application's
 * render thread rather than inside the call. The bundled bundle and level lists are returned only
 * when Game reports no network.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ViewDownloader;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.util.HashMap;
import java.util.Map;

public class ExtensionGameClientInterface implements GameClientInterface {

    @Override
    public String getDeviceUID() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public String[] getExtraBundleNames() {
        return new String[]{};
    }

    @Override
    public Map getInfoStringConfig() {
        Map map = new HashMap();
        // Every value is stored as a string, numbers included, and the raw Map gives callers no
        // key or value types.
        map.put("gapBetweenInfoStrings","35");
        map.put("infoStringScale","1");
        map.put("lastPlayedStringScale","1");
        return map;
    }

    @Override
    public GameViewInterface getCurrentView() {
        return GameManager.currentView;
    }

    @Override
    public void triggerPlatformAction() {
        PlatformService.performAction();
    }

    @Override
    public String getCurrentLevelPath() {
        // Returns null when no level is current; otherwise the map path of that level.
        return LevelInfo.getCurrentLevel() != null ? LevelInfo.getCurrentLevel().getMapPath() : null;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return Storage.getString(key, defaultValue);
    }

    @Override
    public boolean isOfflineMode() {
        return false;
    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public int getScreenWidth() {
        return GameGDX.instance.getDesignWidth();
    }

    @Override
    public void putString(String key, String value) {
        Storage.putString(key, value);
    }

    @Override
    public void invokePlatformCallback() {
        // Calls the same PlatformService.performSync as triggerPlatformSync, so the two methods
        // behave the same.
        PlatformService.performSync();
    }

    @Override
    public int getCurrentViewId() {
        GameView currentView = GameManager.currentView;
        // -1 stands for "no current view", so an id is read only when a view exists.
        if(currentView == null) return -1;
        return currentView.getFallbackId();
    }

    @Override
    public String[] getExtraAssetPaths() {
        return new String[]{};
    }

    @Override
    public boolean isReleaseBuild() {
        return Game.isReleaseBuild;
    }

    @Override
    public void removeKey(String key) {
        Storage.remove(key);
    }

    @Override
    public int getDownloaderViewId() {
        // openDownloaderView passes this same id to Game.createView.
        return 505;
    }

    @Override
    public Map getStoredPreferences() {
        return Storage.getPreferencesMap();
    }

    @Override
    public void openDownloaderView() {
        GameView currentView = GameManager.currentView;
        // The static reference is cleared before deallocate, so nothing reading
        // GameManager.currentView during teardown gets a half-freed view.
        GameManager.currentView = null;
        if (currentView != null) {
            currentView.deallocate();
        }
        // The progress is reset before the new view exists, so the downloader view starts from
        // zero.
        ViewDownloader.setProgress(0);
        try {
            // A failure while disposing is printed and swallowed, so the new view is still
            // created.
            ListsToDisposeLists.disposeAll();
        } catch(Exception e) {
            e.printStackTrace();
        }
        Game.createView(505);
    }

    @Override
    public boolean hasSubViews() {
        // Returns false when no view is current; like getCurrentViewId, this guards against a
        // missing view.
        GameView currentView = GameManager.currentView;
        return currentView != null && currentView.getSubViews().size() > 0;
    }

    @Override
    public Object getCustomData(int id, int width, int height) {
        return null;
    }

    @Override
    public Object getCustomResource(int id, int width, int height) {
        return null;
    }

    @Override
    public void triggerPlatformUpdate() {
        PlatformService.performUpdate();
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Release mode is the inverse of debug mode, so isReleaseBuild reports the opposite of the
        // last value passed here.
        Game.isReleaseBuild = !debug;
    }

    @Override
    public int getScreenHeight() {
        return GameGDX.instance.getDesignHeight();
    }

    @Override
    public String getCurrentLevelBundleName() {
        // The bundle name is derived from the current level's map path through
        // AssetsBundleManager; null when no level is current.
        return LevelInfo.getCurrentLevel() != null ? AssetsBundleManager.getBundleName(LevelInfo.getCurrentLevel().getMapPath()) : null;
    }

    @Override
    public int getLastUnlockedLevelId() {
        return LevelInfo.getLastUnlockedLevelId();
    }

    @Override
    public void onSizeChanged(float width, float height) {

    }

    @Override
    public void pushView(int viewId) {
        Game.pushView(viewId);
    }

    @Override
    public HashMap getDeviceInfo() {
        // The map holds a single entry, built from getDeviceUID.
        HashMap data = new HashMap();
        data.put("deviceUID",getDeviceUID());
        return data;
    }

    @Override
    public void triggerPlatformSync() {
        PlatformService.performSync();
    }

    @Override
    public int getCurrentLevelIndex() {
        // 0 is returned both when no level is current and for a level whose own index is 0.
        return LevelInfo.getCurrentLevel() != null ? LevelInfo.getCurrentLevel().getIndex() : 0;
    }

    @Override
    public String[] getBundleNames() {
        // The same network check as getBundledLevelPaths: online gives an empty array, offline
        // gives the one fixed name.
        if(Game.isNetworkAvailable()) return new String[]{};
        return new String[]{"maps_episode1_World1_Level3"};
    }

    @Override
    public Object getExtraObject() {
        return null;
    }

    @Override
    public void showDialogBox(String title, String message, boolean cancelable, DialogBoxButtonInfo... dialogBoxButtonInfos) {
        // The dialog id is derived from the title through stringToId, so two dialogs with the same
        // title get the same id.
        PlatformService.showDialogWithInfo(PlatformService.stringToId(title), title, message, cancelable, dialogBoxButtonInfos);
    }

    /**
     * The screen with the given id on the gameplay screen stack (400 is the loading screen), or
     * null.
     */
    private static Screen findGameplayScreen(int id) {
        // Scans the raw list in order, casting each entry to Screen and skipping nulls; the first
        // screen with a matching id is returned.
        for (int i = 0; i < ViewGameplay.screenStack.size(); i++) {
            Screen screen = (Screen) ViewGameplay.screenStack.get(i);
            if (screen != null && screen.id == id)
                return screen;
        }
        return null;
    }

    @Override
    public void reloadGameView() {
        // Reload acts only in two cases: view 500 with screen 400 open, or no current view at
        // all. Any other state does nothing.
        GameView currentView = GameManager.currentView;
        if(currentView != null) {
            if(currentView.viewId == 500) {
                if(ViewGameplay.screenStack.size() > 0) {
                    if(findGameplayScreen(400) != null) {
                        // The runnable runs later, so it reads GameManager.currentView again
                        // instead of reusing the value checked above.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                GameView currentView = GameManager.currentView;
                                GameManager.currentView = null;
                                if (currentView != null) {
                                    currentView.deallocate();
                                } else {
                                    System.out.println("WEW");
                                }
                                // Asks the JVM for a collection after the old view is freed and
                                // before the new view is allocated.
                                System.gc();
                                Game.createView(999);
                                // The new view takes over the loading screen's progress value
                                // instead of starting from zero.
                                ViewDownloader.setProgress(ScreenLoading.progress);
                            }
                        });
                    }
                }
            }
        } else {
            // In this branch the runnable reads Game.currentView, not GameManager.currentView, and
            // leaves that reference in place; it also disposes the lists and does not carry over
            // any progress.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameView currentView = Game.currentView;
                    if (currentView != null) {
                        currentView.deallocate();
                    }
                    try {
                        ListsToDisposeLists.disposeAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Game.createView(999);
                }
            });
        }
    }

    @Override
    public String[] getBundledLevelPaths() {
        // Offline-only, like getBundleNames: when Game reports a network, no bundled paths are
        // offered.
        if(Game.isNetworkAvailable()) return new String[]{};
        return new String[]{
                "maps/episode1/World1/Level3",
                "maps/episode1/World1/Level3MiniBoss",
                "maps/episode1/World1/Level4",
                "maps/episode1/World1/Level5",
                "maps/episode1/World1/Level5FinalBoss",
                "maps/episode1/World2/Level1",
                "maps/episode1/World2/Level2",
                "maps/episode1/World2/Level3",
                "maps/episode1/World2/Level3MiniBoss",
                "maps/episode1/World2/Level4",
                "maps/episode1/World2/Level5",
                "maps/episode1/World2/Level5FinalBoss",
                "maps/episode1/World3/Level1",
                "maps/episode1/World3/Level2",
                "maps/episode1/World3/Level3",
                "maps/episode1/World3/Level3MiniBoss",
                "maps/episode1/World3/Level4",
                "maps/episode1/World3/Level5",
                "maps/episode1/World3/Level5FinalBoss",
                "maps/episode1/World4/Level1",
                "maps/episode1/World4/Level2",
                "maps/episode1/World4/Level3",
                "maps/episode1/World4/Level3MiniBoss",
                "maps/episode1/World4/Level4",
                "maps/episode1/World4/Level5",
                "maps/episode1/World4/Level5FinalBoss"
        };
    }
}
