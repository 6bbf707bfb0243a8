/*
 * Routes the game loop's callbacks (update, 2D, 3D and GUI paint, pause and resume, keys,
 * pointers, swipes, activity results) to the current GameView, handing input to the topmost
 * GuiSubGameView first whenever any are open. Most state is static and shared: currentView, the
 * camera and its offsets, the screen shutter, and an install UUID. The UUID is seeded by appending
 * key codes and press coordinates to uuidBase until it passes 13 characters, then hashed and
 * stored under "UUID". update samples the update time and paint samples the paint time, both in
 * microseconds, and paint reports them to DebugScreenDisplay. The constructor has to run before
 * update, which calls into the shutter it creates; resetState clears the singleton and the UUID
 * fields.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Holds the active canvas, input routing, frame timing and the install UUID, mostly in static
 * fields. The constructor stores itself in instance.
 */
public class GameManager
{
    /**
     * Recomputed on each update as 640 minus half the viewport's world width: a world width of
     * 1280 gives 0, and 960 gives 160.
     */
    public static float cameraOffsetX;
    public static GameManager instance;
    public static boolean platformReady;
    public static int clickSoundId;
    /**
     * The view that every callback goes to; when it is null, handlers print a debug line instead,
     * and paint clears the screen to black.
     */
    public static GameView currentView;
    /**
     * The design width and height of the screen, set by GameGDX.initGraphics before the
     * GameManager is built.
     */
    public static int designWidth;
    public static int designHeight;
    public static ScreenShutter shutter;
    /**
     * Tracks whether startScreenShutter or endScreenShutter ran last; update asks
     * shutter.isRunning() rather than reading this flag.
     */
    public static boolean shutterOn;

    public static int counter;
    public static Camera2D camera;
    public static boolean debugFlag;

    public static boolean isActive = true;
    /**
     * The vertical counterpart of cameraOffsetX: half the design height minus half the viewport
     * height, worked out in update.
     */
    public static float screenOffsetY;
    /** Set again by the level-clear screens once the next level has been started. */
    public static boolean isEnabled = true;
    /**
     * Interstitials show on view changes (release builds only, see Game.changeView) unless this is
     * cleared.
     */
    public static boolean showInterstitials = true;

    /** Sets the game camera's zoom scale (1 is the base zoom). */
    public void setScale(float scale) {
        camera.setZoom(scale);
    }

    /**
     * The batch that draws 3D entities. The first 3D entity asks for it; it is made once, on the
     * render thread, since building it touches GL.
     */
    public static ModelBatch getEnvironmentRenderer() {
        // A null batch means none has been made yet. Off the render thread, createModelBatch only
        // posts the work, so this call can still return null until the render thread runs that
        // task.
        if (GameGDX.instance.modelBatch == null) {
            createModelBatch();
        }
        return GameGDX.instance.modelBatch;
    }

    public static void startScreenShutter(int type)
    {
        shutter.start(type);
        shutterOn = true;
        // The shutter cuts the scene under it, so the sounds of that scene stop (a best reading).
        SoundManager.stopAllSounds();
    }
    public static void endScreenShutter()
    {
        shutter.stop();
        shutterOn = false;
    }
    public static String uuidBase;
    public static String uuid;
    public static boolean uuidGenerated;

    public static void generateUuid()
    {
        // Hashes the accumulated input string and marks the UUID as generated, so recordKeyInput
        // stops appending. Storing it under "UUID" makes the next constructor run load it instead
        // of collecting input again.
        uuid = PlatformService.hashWithSalt(uuidBase);
        uuidGenerated = true;
        Storage.putString("UUID", uuid);
    }

    public GameManager()
    {
        try {
            // instance is assigned first, so it is set even if a later step throws into the catch
            // below.
            instance = this;
            camera = new Camera2D();
            clickSoundId = PlatformService.getId("/audio/click.wav");

            platformReady = PlatformService.isAvailable();
            // The presence of a stored "UUID" key picks the path: if present, load it; if absent,
            // start an empty uuidBase for recordKeyInput to fill from player input.
            uuidGenerated = Storage.getString("UUID", null) != null;
            if (uuidGenerated) {
                uuid = Storage.getString("UUID", "");
            } else {
                uuidBase = "";
            }
            timer.start();
            shutter = new ScreenShutter(-1, null);
        } catch (Throwable t) {
            // Failures are logged and reported, not rethrown, so the object exists with only the
            // fields set before the throw; shutter, for instance, stays null if an earlier step
            // failed.
            Debug.logException("GameManager->constructor", t);
            PlatformService.reportThrowable("GameManager->constructor", t);
        }
    }

    public static int getViewWidth()
    {
        return GameGDX.instance.screenWidth;
    }

    public static int getViewHeight()
    {
        return GameGDX.instance.screenHeight;
    }

    public static void onResize(float width, float height)
    {
    }
    /**
     * Clears the singleton and UUID state so that a new GameManager starts fresh; camera, shutter,
     * offsets and the launch count are left as they are, and clickSoundId becomes 1.
     */
    public static void resetState() {
        instance = null;
        platformReady = false;
        clickSoundId = 1;
        currentView = null;
        uuidGenerated = false;
        uuidBase = "";
        uuid = "";
    }

    public static int launchCount;
    public void onAppLaunch()
    {

        // A first launch has no "launchCount" key, so it is seeded with "0" before parsing; with
        // "4" stored, count becomes 5 and is written back and copied to launchCount. A stored
        // value that is not an integer makes parseInt throw out of this method before
        // Game.initGame runs.
        if(Storage.getString("launchCount", null) == null)
        {
            Storage.putString("launchCount", "0");
        }
        int count = Integer.parseInt(Storage.getString("launchCount","0"));
        count++;
        Storage.putString("launchCount", "" + count);
        launchCount = count;
        // launchCount is already updated here, so the game's initialisation sees the current
        // launch's number.
        Game.initGame();
        // GameGDX has no launch hook; its started flag records the launch. The platform's onStart
        // already ran in startup step 1 (PlatformUtilities.initialize), so it is not called again.
        GameGDX.instance.started = true;
    }

    public static boolean soundOn = true;
    public float saveVolume;

    public void pause()
    {
        try
        {
            // The view's pause and the audio pause both depend on a view existing; with no view,
            // nothing is paused and only a debug line is printed.
            if(currentView != null)
            {
                currentView.pause();
                pauseAudio();
            }
            else
            {
                Debug.print("Game.pause:->currentCanvas null" ,(short) 64);
            }
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
            t.printStackTrace();
        }
    }

    public void resume()
    {
        try
        {
            if(currentView != null)
            {
                currentView.onDispose();
                // resumeAudio reads currentView.viewId, which is why it runs only inside this
                // non-null branch.
                resumeAudio();
            }
            else
            {
                Debug.print("Game.resume:->currentCanvas null" ,(short) 64);
            }
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public final void pauseAudio()
    {
        // Keeps the music volume so resumeAudio can put it back. Two calls with no resume between
        // them overwrite this with 0, so the later resume restores 0.
        saveVolume = Game.musicVolume;
        Game.musicVolume = 0;
        MusicManager.setVolume(0);
        // For views with ids 500 and 524, music and sounds are not paused here, only silenced by
        // the zero volume; every other view also pauses music and all sounds.
        if(currentView.viewId != 500 && currentView.viewId != 524) {
            MusicManager.pause();
            SoundManager.pauseAllSounds();
        }
    }

    public final void resumeAudio()
    {
        // The saved volume goes back into Game before MusicManager.restoreVolume runs. For views
        // other than 500 and 524, music and sounds resume only if the player profile has them
        // switched on, so a muted setting stays muted after a pause.
        Game.musicVolume  =  saveVolume;

        MusicManager.restoreVolume();
        if(currentView.viewId != 500 && currentView.viewId != 524) {
            if(PlayerProfile.isMusicOn())
                MusicManager.resume();
            if(PlayerProfile.isSfxOn())
                SoundManager.resumeAllSounds();
        }
    }

    public static void createModelBatch() {
        // the model batch has to be created on the render thread
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            // From any other thread, construction is posted to the render loop and happens on a
            // later frame; two such calls before that frame post two tasks, and the second
            // assignment replaces the first batch.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameGDX.instance.modelBatch = new ModelBatch();
                }
            });
        } else {
            GameGDX.instance.modelBatch = new ModelBatch();
        }
    }

    public long updateTime;
    public long paintTime;
    public static long totalFrameTime;
    /**
     * Sampling is tied to this timer: update records updateTime only when timer.update() returns
     * true, and paint records paintTime only when getElapsedFrames() is 0.
     */
    public Timer timer = new Timer(2.0f);
    public long frameStartTime;

    public static int scintrllIndex;
    public void update()
    {
        // While an AndroidDialogbox is showing, the whole update is skipped, including the shutter
        // and the offset recalculation.
        if(AndroidDialogbox.isShowing) return;

        if (shutter.isRunning()) {
            shutter.update();
        }
        if(GameManager.camera != null && GameManager.camera.gameViewport != null)
        {
            cameraOffsetX = 640.0f - GameManager.camera.gameViewport.getWorldWidth()*0.5f;
            // For example, a design height of 720 and a world height of 600 give an offset of 360
            // - 300 = 60.
            screenOffsetY = designHeight * 0.5f - GameManager.camera.gameViewport.getWorldHeight() * 0.5f;
        }

        String str = "Game.update:->";
        try
        {

            frameStartTime = currentTimeNanos();
            if(currentView != null)
            {
int i=0;
                // Every open sub-view updates, last-added first. The base view updates only when
                // no sub-view is open, no extension is active and no dialog is showing.
                for(i=currentView.subViews.size()-1;i>=0;i--)
                    ((GuiSubGameView)currentView.subViews.get(i)).updateView();
                if(!ExtensionGDX.isActive() && currentView.subViews.size() <= 0 && !AndroidDialogbox.isShowing)
                    currentView.update();
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }

            if (timer.update()) {
                // The nanoTime difference divided by 1000 gives microseconds: 2,500,000 ns becomes
                // 2500.
                updateTime = (currentTimeNanos() - frameStartTime) / 1000;
            }
            Debug.update();
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    /**
     * All frame timing goes through this wrapper; nanoTime values only mean something as
     * differences between two calls.
     */
    public long currentTimeNanos() {
        return System.nanoTime();
    }

    public void onGameEvent(int eventId, String text) {
        String str = "Game.onBackKey:->";
        try {
            if (currentView != null) {
                // The command goes to the current view, and afterwards Debug is told of it whether
                // or not a view exists.
                currentView.onCommand(eventId, text);
            } else
                Debug.print(str + "currentCanvas null", (short) 64);
            Debug.getInstance().onGameEvent(eventId, text);
        } catch (Throwable t) {
            if (!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void onBackKey()
    {
        String str = "Game.onBackKey:->";
        try
        {
            // In debug mode, while the debug config view is open, the back key skips the game
            // views. Otherwise only the topmost sub-view gets it, or the base view when there are
            // none.
            if(currentView != null && (!Debug.debugMode || !DebugConfigView.isOpen))
            {
                if(currentView.subViews.size() > 0)
                {
                    int index = currentView.subViews.size() - 1;
                    if(index >= 0)
                        ((GuiSubGameView)currentView.subViews.get(index)).onBackKey();
                }
                else
                {
                    currentView.onBackKey();
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }
            // Debug sees every back key afterwards, reported as Screen.BACK_KEY with player 0.
            Debug.getInstance().keyPressed(Screen.BACK_KEY,0);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void keyPressed(int keyCode, int playerId)
    {
        String str = "Game.keyPressed:->";
        // The extension is asked first; when it takes the key, the views, the UUID seed and Debug
        // never see it.
        if (ExtensionGDX.onKeyPressed(keyCode))
            return;
        // In debug mode, key code 178 toggles Bitmap's debug drawing before, and apart from, the
        // view routing.
        if (keyCode == 178 && Debug.debugMode)
            Bitmap.setDebugDraw(!Bitmap.debugDraw);

        try
        {
            if(currentView != null)
            {
                if(currentView == null || (Debug.debugMode && DebugConfigView.isOpen))
                {
                    Debug.print(str + "currentCanvas null", (short) 64);
                }
                else {
                    // Only the topmost sub-view gets the key; the base view gets it only when no
                    // sub-view is open.
                    if (currentView.subViews.size() > 0) {
                        int index = currentView.subViews.size() - 1;
                        ((GuiSubGameView) currentView.subViews.get(index)).handleKeyDown(keyCode);
                    } else {

                        currentView.keyPressed(keyCode, playerId);
                    }
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }
            // The key code is passed twice, so key 29 appends "2929" to the UUID seed while no
            // UUID exists.
            recordKeyInput(keyCode,keyCode);

            Debug.getInstance().keyPressed(keyCode,playerId);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }


    }

    public void keyReleased(int keyCode, int playerId)
    {
        String str = "Game.keyPressed:->";

        try
        {
            // Returning here also skips the back-key handling at the end of this method.
            if (ExtensionGDX.onKeyReleased(keyCode))
                return;
            if(currentView != null) {
                if (currentView == null || (Debug.debugMode && DebugConfigView.isOpen)) {
                    Debug.print(str + "currentCanvas null", (short) 64);
                } else {
                    if (currentView.subViews.size() > 0) {
                        int index = currentView.subViews.size() - 1;
                        ((GuiSubGameView) currentView.subViews.get(index)).handleKeyUp(keyCode);
                    } else {
                        currentView.keyReleased(keyCode, playerId);
                    }
                }
            }
            else
            {
                Debug.print("Game.keyReleased:->currentCanvas null" ,(short) 64);
            }
            Debug.getInstance().keyReleased(keyCode,playerId);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
        // Releasing key 122 or Screen.BACK_KEY also runs the full back-key routing after the
        // release itself has been routed. This sits outside the try, so it still runs when the
        // routing above threw.
        if(keyCode == 122 || keyCode == Screen.BACK_KEY)
            onBackKey();

    }

    public void onPointerMoved(int x, int y)
    {
        if(currentView != null)
        {
            // Unlike the other handlers, this one has no try block, so an exception from a view
            // propagates to the caller.
            if(currentView != null && (!Debug.debugMode || !DebugConfigView.isOpen)) {
                if (currentView.subViews.size() > 0) {
                    int index = currentView.subViews.size() - 1;
                    ((GuiSubGameView) currentView.subViews.get(index)).handleMouseMove(x, y);
                } else {
                    currentView.onPointerMoved(x, y);
                }
            }
        }
    }

    // collects input values as the seed for the generated uuid
    public void recordKeyInput(int a,int b)
    {
        if(!uuidGenerated)
            uuidBase = uuidBase + a + b;
        if(!uuidGenerated)
        {
            // Each call appends both values as decimal text: a press at (120, 340) appends
            // "120340". Once the string is longer than 13 characters the UUID is generated, and
            // later calls append nothing.
            if(uuidBase.length() >  13)
                generateUuid();
        }
    }

    public void onControllerChanged(Controller controller) {
        if (currentView != null) {
            // The controller argument is not passed on; the view is only told that controllers
            // changed.
            currentView.onControllerChanged();
        }
    }

    public static boolean paintPending;

    public void paint(PolygonSpriteBatch spriteBatch, float alpha)
    {
        try {
            frameStartTime = currentTimeNanos();
            if(currentView != null)
            {
                // Draw order is the base view first, then sub-views from first to last, so the
                // last-added sub-view ends up on top; null entries are skipped.
                Bitmap.clearBuffer();
                if(currentView != null) currentView.render(spriteBatch, alpha);
                for (int i = 0; i < currentView.subViews.size(); i++) {
                    if (currentView.subViews.get(i) != null)
                        ((GuiSubGameView) currentView.subViews.get(i)).render(spriteBatch, alpha);
                }
            }
            else
            {
                Debug.print("Game.paint:->currentCanvas null" ,(short) 64);
                Bitmap.clearScreen(ColorRGBA.BLACK);
                Bitmap.clearBuffer();
            }
            if (timer.getElapsedFrames() == 0) {
                paintTime = (currentTimeNanos() - frameStartTime) / 1000;
            }
            if(DebugScreenDisplay.visible)
            {
                DebugScreenDisplay.addValue("rc", GameGDX.instance.spriteBatch.renderCalls);
            }
            // The percentages divide as floats, so while both samples are still 0 the result is
            // NaN, which casts to 0 instead of throwing.
            totalFrameTime = paintTime + updateTime;
            DebugScreenDisplay.addValue("UpdateTime us", updateTime);
            DebugScreenDisplay.addValue("UpdateTime %", (int) (updateTime*100f / totalFrameTime));
            DebugScreenDisplay.addValue("PaintTime us", paintTime);
            DebugScreenDisplay.addValue("PaintTime %", (int) (paintTime * 100f / totalFrameTime));
            // The budget shown is 1000000/60 in integer division, which is 16666 microseconds.
            DebugScreenDisplay.addValue("TotalFrameTime us", totalFrameTime + " / " + (1000000/60));
            Debug.paint(spriteBatch);
            // Cleared only when painting finishes without throwing.
            paintPending = false;
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void paint3D(ModelBatch batch)
    {
        String str = "Game.paint3D:->";
        try
        {
            if(currentView != null)
                currentView.render3D(batch);
            else
                Debug.print(str+"currentCanvas null" ,(short) 64);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    /**
     * When set, it is drawn last in paintGui and takes every press inside its bounds in
     * onPointerPressed.
     */
    public GUIObject activeGui;

    public void paintGui(PolygonSpriteBatch spritebatch)
    {

        String str = "Game.paintGUI:->";
        try
        {
            if(currentView != null)
            {
                // GUI layers go base view, extension, sub-views in list order, then the dynamic
                // config client. The client's failure is caught separately, always printing its
                // trace, so Debug's GUI and activeGui still draw.
                currentView.renderGui(spritebatch);
                ExtensionGDX.paintGUI(spritebatch);
                for(int i=0; i<currentView.subViews.size(); i++)
                {
                    if(currentView.subViews.get(i) != null)
                        ((GuiSubGameView)currentView.subViews.get(i)).renderGui(spritebatch);
                }

                try
                {
                    DynamicConfigClient.paintGUI(spritebatch);
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }

                if(DebugScreenDisplay.visible)
                {
                    DebugScreenDisplay.addValue("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);

                // With no view, the Debug GUI and activeGui draw only in debug mode; otherwise
                // paintGui stops here.
                if(!Debug.debugMode)
                    return;
            }
            Debug.getInstance().paintGUI(spritebatch);

            if (activeGui != null)
            {
                activeGui.draw(spritebatch);
            }

        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void onPointerDragged(int pointer, int x, int y)
    {
        String str = "Game.pointerDragged:->";
        try
        {
           if(currentView != null && (!Debug.debugMode || !DebugConfigView.isOpen))
            {
                if(currentView.subViews.size() > 0)
                {
                    for(int i=currentView.subViews.size()-1;i>=0;i--)
                        ((GuiSubGameView)currentView.subViews.get(i)).pointerDragged(pointer, x, y);
                }
                else
                {
                    currentView.pointerDragged( pointer, x, y);
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }
           Debug.getInstance().pointerDragged(pointer,x,y);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void onPointerPressed(int pointer, int x, int y)
    {
        String str = "Game.pointerPressed:->";
        try
        {
            // A press inside activeGui is taken whole: the work below runs on a new thread, and
            // the press reaches no view, no UUID seed and no Debug handler.
            if (activeGui != null && activeGui.contains(x,y))
            {
                // consumes every purchase and clears the stored data
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            // A null product array or null entries are skipped, and only products
                            // holding a purchase are consumed before the preferences are cleared
                            // and flushed.
                            IAPProduct[] iapProducts = IAP.getProducts(IAPManager.getIapIds());
                            for(int i=0; iapProducts != null && i<iapProducts.length; i++)
                            {
                                IAPProduct iapProduct = iapProducts[i];
                                if(iapProduct != null && iapProduct.purchase != null)
                                {
                                    IAP.consume(iapProduct.purchase);
                                }
                            }
                            Storage.prefs.clear();
                            Storage.flushPrefs();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }).start();
                return;
            }

            else if(currentView != null && (!Debug.debugMode || !DebugConfigView.isOpen))
            {
                // Whenever a view is routed to, the dynamic config client sees the press first,
                // even with sub-views open.
                if (DynamicConfigClient.onPointerPressed(x, y))
                    return;
                if(currentView.subViews.size() > 0)
                {
                    // Sub-views are asked from the top down; the loop stops at the first that
                    // reports the press handled.
                    for(int i=currentView.subViews.size()-1;i>=0;i--)
                        if(((GuiSubGameView)currentView.subViews.get(i)).handleTouchDown(x, y, pointer))
                            break;
                }
                else
                {

                    // The extension is asked only when no sub-view is open.
                    if(ExtensionGDX.onPointerPressed(pointer, x, y))
                        return;
                    currentView.pointerPressed( pointer, x, y);
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }
            // A press taken by the dynamic config client or the extension returned above, so it
            // neither seeds the UUID nor reaches Debug.
            recordKeyInput(x,y);
            Debug.getInstance().pointerPressed(pointer, x, y);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void onPointerReleased(int pointer, int x, int y)
    {
        String str = "Game.pointerReleased:->";
        try
        {
            if(currentView != null && (!Debug.debugMode || !DebugConfigView.isOpen))
            {
                if(currentView.subViews.size() > 0)
                {
                    // The same top-down routing as press. Here the dynamic config is checked
                    // after the extension and only when no sub-views are open.
                    for(int i=currentView.subViews.size()-1;i>=0;i--)
                        if(((GuiSubGameView)currentView.subViews.get(i)).handleTouchUp(x, y, pointer))
                            break;
                }
                else
                {
                    // A release taken here or by the dynamic config client returns before Debug is
                    // told of it.
                    if(ExtensionGDX.onPointerReleased(pointer, x, y))
                        return;
                    if (DynamicConfigClient.onPointerReleased( x, y))
                        return;
                    currentView.pointerReleased( pointer, x, y);
                }
            }
            else
            {
                Debug.print(str+"currentCanvas null" ,(short) 64);
            }
            Debug.getInstance().pointerReleased(pointer, x, y);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int returnCode, String response[])
    {
        String str = "Game.onBackKey:->";
        try
        {
            // Request code 2006 goes to ShopManagerV2 unless the return code is 1, which returns
            // before Debug hears of the result.
            if (requestCode == 2006) {
                if (returnCode == 1) {
                    return;
                }
                ShopManagerV2.onActivityResult(2006,response);
            } else if(requestCode == Constants.PLAY_ACTIVITY_SIGN_UP)
            {
                // A return code of 0 shows response[0], so response needs at least one element
                // then; any other return code refreshes the shop.
                if(returnCode == 0)
                    InformationCenter.showMessage(response[0], 100, 2, 1);
                else {
                    ShopManagerV2.refreshShop();
                }
            } else {
                // Every other request code goes to the current view.
                if (currentView != null)
                    currentView.onActivityResult(requestCode, returnCode, response);
                else
                    Debug.print(str + "currentCanvas null", (short) 64);
            }
            Debug.getInstance().onActivityResult(requestCode,returnCode);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }

    public void handleSwipe(int direction, int pointerId)
    {
        String str = "Game.handleSwipe:->";
        try
        {
            if(currentView != null)
            {
                // Unlike press and release, every sub-view gets the swipe, last-added first, with
                // no early stop. The base view gets it only when none is open, and the debug
                // config view does not block swipes.
                if(currentView.subViews.size() > 0)
                {
                    for(int i=currentView.subViews.size()-1;i>=0;i--)
                        ((GuiSubGameView)currentView.subViews.get(i)).onSwipe(direction,pointerId);
                }
                else
                    currentView.onSwipe( direction, pointerId);

            }
            else
            {
                Debug.print(str + "currentCanvas null", (short) 64);
            }
            Debug.getInstance().handleSwipe(direction,pointerId);
        }
        catch(Throwable t)
        {
            if(!Game.isReleaseBuild)
                t.printStackTrace();
        }
    }


}
