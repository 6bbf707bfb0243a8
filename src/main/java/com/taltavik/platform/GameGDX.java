/*
 * Ties the libGDX lifecycle to the game: it drives startup, runs a fixed-step update loop and a
 * multi-pass render, and routes keyboard, touch, mouse and controller input to the game manager.
 * render calls advanceStartup each frame and draws nothing while it returns true. One stage of it
 * calls initGraphics, which builds the sprite batch, shaders, GameManager and input mapper and
 * then sets the static initialized flag that the key, touch and update paths check. Once started,
 * render waits out a 16 ms frame interval, runs updateFixedStep once per accumulated interval, and
 * then draws the passes listed in renderOrder. Touch positions are unprojected through the game
 * viewport before they reach the game manager, the gesture detector and the recorder. Much shared
 * state lives in static fields, such as instance, initialized, the zoom and the executors made in
 * create.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ja4.Lights;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {
    /**
     * Set by the constructor, so it refers to the most recently constructed game.
     */
    public static GameGDX instance;
    /**
     * Stays -1 until initGraphics stores the id of the thread running it; renderFrame passes it to
     * ExtensionGDX.onRender every frame.
     */
    public static long mainThreadId = -1;
    public static final java.util.ArrayList eventQueue = new java.util.ArrayList();
    /**
     * Both fill counters are zeroed at the start of each renderFrame and shown on the debug
     * display as fractions of the 1280x720 design area.
     */
    public static double pixelFill;
    public static double textureFill;
    /**
     * Set true only as the last graphics setup step in initGraphics; key, touch and fixed-step
     * handling return early until then.
     */
    public static boolean initialized;
    public static UserToInputMapper inputMapper;
    /**
     * Key and mouse events set this true, while controller axis and button events set it false, so
     * it follows the most recent input source.
     */
    public static boolean inputActive;
    public static boolean isReady;
    public static GameVibrationQueue vibrationQueue;
    public static ShaderProgram defaultShader, highpShader;
    public static ShaderProgram modelShader;
    public static int startupStep = 0;//sequential steps taken during initialization
    public static float scaleFactor;
    /**
     * Both executors are shut down and recreated on every create call.
     */
    public static ExecutorService singleThreadExecutor;
    public static ExecutorService cachedThreadPool;
    /**
     * Starts at 1000 and changes by 5 per fixed tick while a zoom key is held.
     */
    public static float cameraZoom = 1000;
    /** Screen space kept clear at the bottom (a system bar or cutout); none unless a platform sets it. */
    public static float verticalInset;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    /**
     * These refer to the cameras' own combined matrices rather than copies, so later camera
     * updates show up in them without reassigning them.
     */
    public Matrix4 worldMatrix, hudMatrix;
    public GameManager gameManager;
    public MyGesture gesture;
    public int screenWidth, screenHeight;
    public int loadStep;
    public Thread loadingThread;
    public AxisListener axisListener;
    public boolean upPressed;
    public boolean downPressed;
    public int renderCount;
    public long lastFrameTime;
    public long accumulatedTime;
    /**
     * Integer division makes this 16 ms, so ticks run at 62.5 per second rather than exactly 60.
     */
    public final int frameIntervalMs = 1000 / 60;
    /**
     * Used only in render, where any leftover time of at most 16 / (2 * 2) = 4 ms is dropped after
     * a tick.
     */
    public final int tickDivisor = 2;
    public final int vibrationTicks = 10;
    public PlatformUtilities platform;
    public boolean started = false;
    public Random random = new Random();
    public boolean loading = false;
    /**
     * Pass ids drawn in this order each frame: 1 world sprites, 3 3D models, 2 HUD, 4 polygon map
     * entities.
     */
    public int[] renderOrder = {1, 3, 2, 4};
    public boolean isLoaded = false;
    public boolean isPaused = false;
    public float[] scratchFloats = new float[3];
    /**
     * -999 marks an unset value; the first resize after gameManager exists computes the viewport
     * height once, and later resizes reuse it.
     */
    public int cameraOffsetY = -999;
    public Vector2 touchPoint = new Vector2();
    public Runnable[] pendingRunnables = null;
    /**
     * Tracks which shader the sprite batch holds; switchToHighpShaders raises it, and renderFrame
     * drops it back to mediump at the start of the next frame.
     */
    public shaderPrecsions precision = shaderPrecsions.mediump;
    public ShaderProgram vividShader;
    public SkeletonRenderer skeletonRenderer;

    public GameGDX(PlatformUtilities plat) {
        instance = this;
        platform = plat;
        // The vibration queue is static, so each new GameGDX replaces the queue for the whole
        // process.
        vibrationQueue = new GameVibrationQueue();
    }

    public static void resetStaticState() {
    }

    /**
     * Any exception from execute, including a rejection after shutdown or a null pool before
     * create has run, is printed rather than thrown to the caller.
     */
    public static void runOnCachedThread(Runnable r) {
        try {
            cachedThreadPool.execute(r);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static void runOnSingleThread(Runnable r) {
        try {
            singleThreadExecutor.execute(r);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    public static int setLoadStep(GameGDX game, int step) {
        game.loadStep = step;
        return game.loadStep;
    }

    @Override
    public boolean keyUp(int i) {
        // Zoom flags are cleared before the initialized check, so a key released during startup
        // still stops the zoom.
        if (i == 36) {
            upPressed = false;
        } else if (i == 38) {
            downPressed = false;
        }
        if (!initialized) {
            return true;
        }

        inputActive = true;
        inputMapper.keyReleased(i);

        // The entity editor only receives keys on desktop builds with debugging enabled.
        if (Debug.enabled && PlatformService.isDesktop()) {
            DebugEntityEditor.getInstance().onKeyReleased(i, 0);
        }
        return true;
    }

    /**
     * Moves through numbered startup stages and returns true while startup is still underway; any
     * step value outside 0 to 5 returns false, which lets render draw. Stages 2 and 4 do not
     * advance on their own and wait until startupStep is changed outside this method. Trace from
     * stage 3: initGraphics runs and the step ends at 5; the next frame applies an initial resize
     * and sets the step to 6; the frame after that is the first full frame.
     */
    public final boolean advanceStartup() {
        switch (startupStep) {
            case 0:
                startupStep++;
                return true;
            case 1:
                startupStep++;
                platform.initialize();
                return true;
            case 2:
                return true;
            case 3:
                // The step is raised before initGraphics runs, so code inside it already sees 4,
                // and raised again after it, which skips stage 4.
                startupStep++;
                initGraphics();
                startupStep++;
                return true;
            case 4:
                return true;
            case 5:
                startupStep++;
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
        }
        return false;
    }

    /**
     * Builds an analytics dictionary holding only the values that could be found. The screen name
     * comes from the top of the gameplay screen stack, and the level name is read only when the
     * current view is the gameplay view. A failure while logging is printed and not rethrown.
     */
    public void sendHomePressedAnalytics() {
        if (GameManager.currentView == null) return;
        DictionaryKeyValue dict = new DictionaryKeyValue();

        String viewName = null;
        String screenName = null;
        String lavelName = null;
        GameView cv = GameManager.currentView;
        if (cv != null && cv.viewName != null && !cv.viewName.equals("")) {
            String str = cv.viewName;
            viewName = str;
            if (cv instanceof ViewGameplay) {
                ArrayList screens = ViewGameplay.screenStack;
                Screen currentScreen = null;
                if (screens != null) currentScreen = (Screen) screens.getLast();
                if (currentScreen != null) screenName = currentScreen.name;
                lavelName = LevelInfo.getCurrentLevel().getName();
            }
        }


        if (viewName != null) dict.put("ViewName", viewName);
        if (screenName != null) dict.put("ScreenName", screenName);
        if (lavelName != null) dict.put("level", lavelName);
        try {
            AnalyticsManager.logEvent("HomePressed", dict, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onIdle() {
    }

    /**
     * The gameplay view tells the platform that it has been built.
     */
    public void onViewCreated() {
        isLoaded = true;
    }

    @Override
    public boolean keyDown(int i) {
        // Keys 36 and 38 hold the zoom up or down. updateFixedStep changes cameraZoom by 5 per
        // tick while they are held, and key 39 resets it to 1000. This runs even before
        // initialized.
        if (i == 36) {
            upPressed = true;
        } else if (i == 38) {
            downPressed = true;
        }


        if (i == 39) {
            cameraZoom = 1000;
        }
        if (!initialized) {
            return true;
        }

        inputActive = true;
        // back and volume keys keep the active state
        if (i != 4 && i != 25 && i != 24) {
            GameManager.isActive = false;
        }
        // Going windowed restores the 1280x720 design size; going fullscreen takes the display
        // mode of the window's current monitor.
        if (i == 141 && Gdx.graphics.supportsDisplayModeChange()) {//Switch between fullscreen and windowed mode
            if (Gdx.graphics.isFullscreen()) {
                Gdx.graphics.setWindowedMode(getDesignWidth(), getDesignHeight());
            } else {
                Graphics graphics = Gdx.graphics;
                graphics.setFullscreenMode(graphics.getDisplayMode(graphics.getMonitor()));
            }
        }

        inputMapper.keyPressed(i);

        if (Debug.enabled && PlatformService.isDesktop()) {
            DebugEntityEditor.getInstance().onKeyPressed(i, 0);
        }
        return true;
    }


    /**
     * Returns true only when the stored launch count is a multiple of ratePromptChance and no
     * rateApp value has ever been stored. For example, with a chance of 3 the prompt can show on
     * launches 0, 3 and 6, but not on 4.
     */
    public boolean shouldShowRateDialog() {
        int launchCount = Integer.parseInt(Storage.getString("launchCount", "0"));


        // A chance of 0 is raised to 1 because the modulo below would otherwise throw on division
        // by zero; with 1, every launch passes the frequency check.
        if (Game.ratePromptChance == 0) {
            Game.ratePromptChance = 1;
        }
        boolean rateFrequencyCondition = launchCount % Game.ratePromptChance == 0;

        if (rateFrequencyCondition) {
            String rateVal = Storage.getString("rateApp", "NA");
            if (rateVal.equals("NA")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps in the highp sprite shader for the rest of the current frame; renderFrame restores the
     * default shader the next time it runs.
     */
    public void switchToHighpShaders() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    /**
     * Used for switching from 3D to 2D drawing in the middle of a pass: it closes the model batch
     * if it is open, which is detected by a non-null camera, and opens the sprite batch with the
     * world matrix.
     */
    public void beginRenderPass() {
        if (modelBatch == null)
            return;

        if (modelBatch.getCamera() != null) {
            modelBatch.end();
        }

        if (!spriteBatch.isDrawing()) {
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(worldMatrix);
        }
    }

    /**
     * Does the reverse of beginRenderPass: it closes the sprite batch and reopens the model batch
     * on the game camera with a fresh depth buffer.
     */
    public void endRenderPass() {
        if (modelBatch == null)
            return;
        if (spriteBatch.isDrawing()) spriteBatch.end();
        if (modelBatch.getCamera() == null) {
            modelBatch.begin(GameManager.camera.gameCamera);
            // clear the depth buffer
            Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        }
    }

    public final void setCursor() {
        // The cursor image's hotspot is its top-left pixel.
        Pixmap pixmap = new Pixmap(Gdx.files.internal("cursor.png"));
        Cursor s = Gdx.graphics.newCursor(pixmap, 0, 0);
        Gdx.graphics.setCursor(s);
    }

    /**
     * Raises loadStep and sets loading, which makes updateFixedStep skip its game, input and
     * vibration updates. A background thread then calls gameManager.update repeatedly until
     * loading is cleared or an exception ends it. If the previous thread is still alive, only a
     * log line is written, although loadStep has already been raised. The thread is named after
     * the load step and the start time.
     */
    public void startLoadingThread() {
        setLoadStep(this, ++loadStep);
        loading = true;
        if (loadingThread != null && loadingThread.isAlive()) {
            Debug.log("Loading Thread Already Active for this instance !!");
        } else {
            loadingThread = new Thread(loadStep + "_" + System.currentTimeMillis()) {
                @Override
                public void run() {
                    while (loading) {
                        try {
                            // The thread stops if the loadingThread field now refers to a
                            // different thread.
                            if (Thread.currentThread().getId() == loadingThread.getId()) {
                                System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                                gameManager.update();
                            } else {
                                Debug.log("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                                break;
                            }
                        } catch (Exception ignored) {
                            System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                            break;
                        }
                    }
                    System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                    // On any exit path the load step returns to 0.
                    setLoadStep(GameGDX.this, 0);
                }
            };
            loadingThread.start();
        }
    }

    public void sendGameEvent(int eventType, String data) {
        gameManager.onGameEvent(eventType, data);
    }

    public void onActivityResult(int requestCode, int resultCode, String[] data) {
        // Results with code -111 are dropped before they reach the game manager.
        if (resultCode == -111) {
            return;
        }
        gameManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exits the game through the platform.
     */
    public void exitPlatform() {
        platform.exitApp();
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        inputActive = false;
        // An installed axis listener takes every axis event in place of the input mapper.
        if (axisListener != null) {
            axisListener.onAxisMoved(controller, axisCode, value);
        } else {
            inputMapper.axisMoved(controller, axisCode, value);
        }
        return false;
    }

    /**
     * Updates both viewports to the window size, then widens the game viewport's screen width by
     * up to 35% without going past the window width. For example, w = 2000 with a viewport width
     * of 1280 gives min(2000, 1728) = 1728 and diff = 448. The first such call sets the height to
     * the viewport height minus 224, and that value is reused on later resizes. The stored window
     * size feeds getScaledWidth and getScaledHeight, and the light buffers are rebuilt on every
     * call, even before gameManager exists.
     */
    @Override
    public void resize(int w, int h) {

        if (gameManager != null) {
            GameManager.camera.uiViewport.update(w, h, false);
            GameManager.camera.gameViewport.update(w, h, false);
            int screenWOrig = GameManager.camera.gameViewport.getScreenWidth();
            int screenW = (int) Math.min(w, screenWOrig * 1.35f);
            int diff = screenW - screenWOrig;
            GameManager.camera.gameViewport.setScreenWidth(screenW);
            if (cameraOffsetY == -999) {
                cameraOffsetY = GameManager.camera.gameViewport.getScreenHeight() - (diff / 2);
            }
            GameManager.camera.gameViewport.setScreenHeight(cameraOffsetY);
        }

        screenWidth = w;
        screenHeight = h;

        Lights.recreateBuffers();
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!initialized) {
            return true;
        }

        // A touch marks the game active again, while most key presses clear that state.
        GameManager.isActive = true;
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        x = (int) touchPoint.x;
        y = (int) touchPoint.y;
        gameManager.onPointerPressed(pointer, x, y);
        if (gesture != null) {
            // A new press clears any earlier swipe for this pointer before its first point is
            // recorded.
            gesture.clearSwipe(pointer);
            gesture.addPoint(pointer, x, y);
        }
        RIGamePlayRecorder.recordTouchDown(pointer, x, y);

        return true;
    }

    /**
     * Resets startupStep so that render goes through startup again, and replaces the executors.
     * shutdownNow interrupts tasks still running on the old pools. Graphics setup is left to the
     * startup stages in render.
     */
    @Override
    public void create() {

        startupStep = 0;
        if (singleThreadExecutor != null) {
            singleThreadExecutor.shutdownNow();
            singleThreadExecutor = null;
        }
        if (cachedThreadPool != null) {
            cachedThreadPool.shutdownNow();
            cachedThreadPool = null;
        }
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        cachedThreadPool = Executors.newCachedThreadPool();

    }

    @Override
    public boolean buttonDown(Controller controller, int buttonIndex) {
        inputActive = false;
        inputMapper.buttonPressed(controller, buttonIndex);

        return false;
    }


    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    @Override
    public void connected(Controller controller) {


    }

    /**
     * Each frame waits in a busy loop until at least 16 ms have passed since the previous frame. A
     * gap larger than 80 ms (5 * 16) counts as one 16 ms interval, so a long stall triggers one
     * update rather than many catch-up ticks; the very first frame, with lastFrameTime at 0, is
     * treated this way too. Example: a 35 ms gap gives ticks at 35 and 19, and the leftover 3 ms,
     * being at most 4, is dropped.
     */
    @Override
    public void render() {
        if (advanceStartup()) {
            return;
        }
        if (!initialized) {
            return;
        }

        platform.onRender();

        long currentTime = System.currentTimeMillis();
        long deltaTimeMs = currentTime - lastFrameTime;
        while (deltaTimeMs < frameIntervalMs) {
            currentTime = System.currentTimeMillis();
            deltaTimeMs = currentTime - lastFrameTime;
        }
        lastFrameTime = currentTime;
        if (deltaTimeMs > frameIntervalMs * 5) deltaTimeMs = frameIntervalMs;
        accumulatedTime += deltaTimeMs;
        while (accumulatedTime >= frameIntervalMs) {
            updateFixedStep();
            accumulatedTime -= frameIntervalMs;
            if (accumulatedTime <= (long) (((float) frameIntervalMs) / (tickDivisor * 2))) accumulatedTime = 0;
        }

        // Pending preference writes, including any queued by the ticks above, are flushed once per
        // rendered frame.
        if (Storage.pendingSave) {
            Storage.flushPrefs();
        }
        this.renderFrame();


    }

    @Override
    public boolean scrolled(float amountX, float amountY) {

        // The vertical scroll amount, truncated to an int, zooms the debug camera only while the
        // editor controls are shown; otherwise the event is reported as unhandled.
        if (DebugEntityEditor.showControls) {
            DebugEntityEditor.zoomCamera((int) (amountY));
            return true;
        }
        return false;
    }

    public void renderFrame() {
        // The recorder is told about the frame even before initialization; the rest of the frame
        // waits for it.
        RIGamePlayRecorder.onFrameUpdate();

        if (!initialized) {
            return;
        }

        if (GameplayRecorder.isRecording) {
            GameplayRecorder.recordFrame();
        }
        ExtensionGDX.onRender(mainThreadId);

        // Resets the highp shader requested during the previous frame, so each frame starts with
        // the default shader.
        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }

        pixelFill = 0;
        textureFill = 0;

        renderCount = 0;
        Bitmap.debugCounter = 0;

        for (int r = 0, renderOrderLength = renderOrder.length; r < renderOrderLength; r++) {

            RIGamePlayRecorder.setCurrentViewMode(renderOrder[r]);

            switch (renderOrder[r]) {
                case 1:
                    // Cameras are refreshed before the world pass only while a shake is active, so
                    // the world is drawn with the shaken view.
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking) {
                        GameManager.camera.updateCameras();
                    }
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(worldMatrix);
                    gameManager.paint(spriteBatch, 0.0f);
                    if (CameraController.isInitialized()) {
                        Lights.paintAmbient(spriteBatch);
                    }
                    spriteBatch.end();
                    break;
                case 2:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(hudMatrix);
                    gameManager.paintGui(spriteBatch);

                    vibrationQueue.drawVibration(spriteBatch);

                    // The shake overlay is drawn with the HUD matrix, after the GUI and the
                    // vibration display.
                    if (CamTranslateShake.isShaking || CamShakeSpine.isShaking) {
                        GameManager.camera.renderSpineShake(spriteBatch);
                    }
                    spriteBatch.end();
                    break;
                case 3:
                    if (modelBatch != null) {
                        modelBatch.begin(GameManager.camera.gameCamera);
                        // clear the depth buffer
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        gameManager.paint3D(modelBatch);
                        modelBatch.end();
                        if (DebugScreenDisplay.enabled) {
                            DebugScreenDisplay.addValue("rc_3D", renderCount);
                        }
                    }
                    break;
                case 4:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(worldMatrix);
                    if (PolygonMap.getInstance() != null) {
                        PolygonMap.getInstance().paintEntities(spriteBatch, PolygonMap.getInstance().cameraPosition);
                    }
                    spriteBatch.end();
                    break;
            }
        }

        Lights.lerpColors();

        // Colour interpolation runs every frame, but the light pass itself needs both an
        // initialized camera controller and lights enabled.
        if (CameraController.isInitialized() && Lights.lightsEnabled) {
            Lights.beginLightPass();
            Lights.paint(spriteBatch);
            Lights.unbindAndClear();
        }

        if (DebugScreenDisplay.enabled) {
            // Fill is divided by the 1280x720 = 921600 design area, so 1.000 means one full
            // screen's worth of pixels.
            DebugScreenDisplay.addValue("pixel_fill (screens)", String.format("%.3f", pixelFill / (getDesignWidth() * getDesignHeight())));
            DebugScreenDisplay.addValue("texture_fill (screens)", String.format("%.3f", textureFill / (getDesignWidth() * getDesignHeight())));

            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().paint(spriteBatch);
            }

            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(hudMatrix);
            spriteBatch.end();
        }


        RIGamePlayRecorder.processFrame(false);


    }

    /**
     * Zoom keys change the zoom even before initialization; when both are held, the up key wins.
     */
    public void updateFixedStep() {

        if (upPressed)
            cameraZoom += 5;
        else if (downPressed)
            cameraZoom -= 5;

        if (!initialized) {
            return;
        }

        DebugScreenDisplay.updateCount = 0;
        DebugScreenDisplay.paintCount = 0;

        // While the loading thread runs gameManager.update, this tick skips it, along with input
        // mapping and vibration timing, so the two threads do not update at once. Swipe detection
        // below still runs.
        if (!loading) {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.updateQueue();
        }

        if (gesture != null) {
            gesture.detectSwipes();
        }
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonIndex) {
        inputActive = false;
        inputMapper.buttonReleased(controller, buttonIndex);

        return false;
    }


    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!initialized) {
            return true;
        }

        // Dragged positions go through the same viewport unprojection as presses and releases.
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        x = (int) touchPoint.x;
        y = (int) touchPoint.y;
        gameManager.onPointerDragged(pointer, x, y);
        if (gesture != null) {
            gesture.addPoint(pointer, x, y);
        }
        RIGamePlayRecorder.recordTouchDown(pointer, x, y);
        return true;
    }

    @Override
    public void disconnected(Controller controller) {
        if (gameManager != null) {
            gameManager.onControllerChanged(controller);
        }
    }

    /**
     * The fragment shader samples with texture2DProj, which divides s and t by q. For example, a
     * vertex colour of (0.25, 0.5, 0, 0.5) samples at (0.5, 1.0). The texture coordinate attribute
     * is declared but never read. If compilation fails, an IllegalArgumentException carrying the
     * shader log is thrown. initGraphics stores the result as modelShader.
     */
    public ShaderProgram createSpriteShader() {

        // the vertex color carries projective texture coordinates
        String vertexShader = "attribute vec4 a_position;\n"
                + "attribute vec4 a_color;\n"
                + "attribute vec4 a_texCoord0;\n"
                + "#ifdef GL_ES\n"
                + "#define LOWP lowp\n"
                + "precision highp float;\n"
                + "#else\n"
                + "#define LOWP \n"
                + "#endif\n"
                + "uniform mat4 u_projTrans;\n"
                + "varying vec4 v_color;\n"
                + "varying vec4 v_texCoords;\n"
                + "\n" + "void main()\n"
                + "{\n"
                + "   v_color = a_color;\n"
                + "   v_texCoords.s = v_color.r;"
                + "   v_texCoords.t = v_color.g;"
                + "   v_texCoords.p = v_color.b;"
                + "   v_texCoords.q = v_color.a;"
                + "   gl_Position =  u_projTrans * a_position;\n"
                + "}\n";
        String fragmentShader = "#ifdef GL_ES\n"
                + "#define LOWP lowp\n"
                + "precision highp float;\n"
                + "#else\n"
                + "#define LOWP \n"
                + "#endif\n"
                + "varying LOWP vec4 v_color;\n"
                + "varying vec4 v_texCoords;\n"
                + "uniform sampler2D u_texture;\n"
                + "void main()\n"
                + "{\n"
                + "  gl_FragColor =  texture2DProj(u_texture, v_texCoords);\n"
                + "}";

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled())
            throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        return shader;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        inputActive = true;
        if (gameManager != null) {
            // Unlike the touch handlers, the mouse position is passed in raw screen coordinates
            // without unprojection.
            gameManager.onPointerMoved(x, y);
        }
        return false;
    }


    public void exit() {
        Gdx.app.exit();
    }

    @Override
    public void pause() {
        isPaused = true;
        if (gameManager != null) {
            gameManager.pause();
        }
    }

    public String getAppName() {
        return platform.getAppName();
    }

    public String getPlatformKey() {
        return platform.getPlatformKey();
    }

    @Override
    public void resume() {
        isPaused = false;
        if (gameManager != null) {
            gameManager.resume();
        }
    }

    public int getDesignWidth() {
        return 1280;
    }

    public int getDesignHeight() {
        return 720;
    }


    /**
     * Maps the current pointer X into design coordinates using the window width stored by resize.
     * For example, X = 960 in a 1920-wide window gives 1280 * 960 / 1920 = 640.
     */
    public int getScaledWidth() {
        return (int) (getDesignWidth() * (float) Gdx.input.getX() / screenWidth);
    }

    public int getScaledHeight() {
        return (int) (getDesignHeight() * (float) Gdx.input.getY() / screenHeight);
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!initialized) {
            return true;
        }
        touchPoint = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        x = (int) touchPoint.x;
        y = (int) touchPoint.y;
        gameManager.onPointerReleased(pointer, x, y);
        if (gesture != null) {
            // The release point is added before onTouchUp, so the swipe ends at the exact lift
            // position.
            gesture.addPoint(pointer, x, y);
            gesture.onTouchUp(pointer);
        }
        RIGamePlayRecorder.recordTouchUp(pointer);
        return true;
    }

    public void sendToPlatform(int eventType, String data) {
        platform.sendEvent(eventType, data);
    }

    public enum shaderPrecsions {
        mediump,
        highp;

        /**
         * Returns a new array on every call, so callers can change it freely.
         */
        public static shaderPrecsions[] allPrecisions() {
            return new shaderPrecsions[]{mediump, highp};
        }
    }

    /**
     * Pairs the sprite batch's current vertex source with the fragment source from
     * shaders/vivid.glsl, so spriteBatch must already exist. Unlike createSpriteShader, it does
     * not check whether compilation succeeded.
     */
    public final ShaderProgram createVividShader() {
        String vertexShader = spriteBatch.getShader().getVertexShaderSource();
        String fragmentShader = Gdx.files.internal("shaders/vivid.glsl").readString();

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        return shader;
    }

    /**
     * The order matters here: this object becomes the input processor, and the batch and shaders
     * are built before GameManager exists. The world and HUD matrices can only be read after
     * GameManager has been constructed, because they come from its camera. initialized is set
     * after onAppLaunch, so input and updates stay blocked until launch work is done.
     */
    public final void initGraphics() {
        loadStep = 0;
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this);

        spriteBatch = new PolygonSpriteBatch();
        defaultShader = spriteBatch.getShader();
        spriteBatch.setShader(defaultShader);
        vividShader = createVividShader();

        // The highp variant is the default fragment source with every "mediump" replaced by
        // "highp", paired with the same vertex source.
        String transcodedFragmentShader = spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp");
        highpShader = new ShaderProgram(spriteBatch.getShader().getVertexShaderSource(), transcodedFragmentShader);

        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.designWidth = getDesignWidth();
        GameManager.designHeight = getDesignHeight();
        StaticInitializer.initAll();
        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);

        worldMatrix = GameManager.camera.gameCamera.combined;
        hudMatrix = GameManager.camera.uiCamera.combined;
        gameManager.onAppLaunch();
        initialized = true;
        setCursor();
        modelShader = createSpriteShader();
    }
}
