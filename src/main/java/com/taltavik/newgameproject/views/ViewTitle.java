/*
 * Runs the title screen: the constructor resets bitmap packing, sets camera zoom to 1, builds 15
 * randomly placed Stars and shows a spinner, then updateView advances titleSkeleton and its
 * collision bounds every frame. About two seconds after construction it calls Game.initManagers
 * once and, on any launch other than the first, pushes view 505. On a first launch, a tap on the
 * play_Box attachment plays the one-shot play animation, whose completion selects level 0 and
 * pushes view 500, while skeleton event 10 starts the music. titleSkeleton and collisionSpine must
 * be set before the first update, render or tap.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Receives its own skeleton callbacks through AnimationEventListener, so every completed animation
 * leads to view 500, whichever animation it was.
 */
public class ViewTitle extends GameView implements AnimationEventListener {

    /**
     * Has no body, so the call to it in deallocate does nothing.
     */
    public static void initStatic() {
    }

    public Bitmap backgroundBitmap;
    public Bitmap logoBitmap;
    public Bitmap buttonBitmap;
    public Bitmap starBitmap;
    public Bitmap cloudBitmap;
    public Bitmap overlayBitmap;
    public Bitmap footerBitmap;


    public float fadeTimer = 0;
    public float maxAngle = 180;
    public int alpha = 255;
    public boolean disposed = false;
    /**
     * Counts updates only while finished is false; the eighth update is cut short and the startup
     * checks run only on even counts.
     */
    public int frameCount;

    public ArrayList stars;

    public CollisionSpine collisionSpine;
    public GameFont font = GuiViewAssetCacher.font;
    /**
     * Upper-cased once when the view is built, giving PRESS OK TO CONTINUE.
     */
    public String pressOkText = "Press Ok to continue".toUpperCase();
    public float blinkSpeed = 2f;
    public final ArrayList particles;
    public boolean finished;
    public Bitmap pressOkBitmap;
    public int enterKeyId = PlatformService.hashAndStore("enter");
    public int idleAnimationId = PlatformService.hashAndStore("idle");
    public SpineSkeleton titleSkeleton, secondarySkeleton;
    public int textY = 160;
    public int selectedIndex = 0;

    public long startTime;
    /**
     * gameStarted guards the one-time Game.initManagers call; adShown is set false in the
     * constructor and checked before view 505 is pushed.
     */
    public boolean gameStarted, adShown;

    public Thread loadingThread;

    public ViewTitle() {
        Debug.log("hey5");

        // Packing is reset first so the NONE setting applies to bitmaps created from here on.
        Bitmap.resetPackingTo(Bitmap.Packing.NONE);
        gameStarted = false;
        this.viewId = 540;
        initAssets();
        adShown = false;
        GameManager.camera.setZoom(1.0f);
        Debug.log("hey7");

        stars = new ArrayList();
        // Fifteen stars, each drawing its own random scale, position, speed and twinkle in the
        // Stars constructor.
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }
        particles = new ArrayList();

        // Same band the stars use: half of GameManager.designWidth across, 60% of screen
        // height down (720 high gives 432).
        PlatformService.showSpinnerAt(GameManager.designWidth/2, (int) (GameManager.designHeight * 0.6f));

        // Start of the 2000 ms delay that updateView waits for before calling Game.initManagers.
        startTime = PlatformService.getTimeMillis();

    }


    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch sb, float a) {
        // Draws only titleSkeleton; stars, particles and bitmaps are not drawn here, and a null
        // titleSkeleton throws.
        SpineSkeleton.renderSkeleton(sb, titleSkeleton.skeleton);
    }

    @Override
    public void render3D(ModelBatch mb) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch sb) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // The play animation runs once (loop false), so it completes and
        // animationStateCompleteOfSkeleton then moves on to view 500.
        if (collisionSpine.attachmentNameOrEmpty(x, y).equals("play_Box")) {
            titleSkeleton.setAnimationByNameLooped("play", false);
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {
        // Only event 10 starts music track 1 with a fade-in; other events are
        // ignored.
        if (eventId == 10){
            MusicManager.playTrack(1);
            MusicManager.beginFadeIn();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Runs for any completed animation id, not only play; level 0 is selected before view 500
        // is pushed.
        LevelInfo.selectLevelById(0);
        Game.pushView(500);
    }

    @Override
    public void deallocate() {

        // Bitmaps and secondarySkeleton are released first, then ListsToDisposeLists is paused.
        clearSubViews();
        initStatic();
        ListsToDisposeLists.setPaused(true);
    }

    @Override
    public void updateView() {
        // On any launch other than the first, the play bone is moved to (1000, 1000) each frame,
        // and the same condition later pushes view 505 instead of waiting for a tap.
        if (GameManager.launchCount != 1) {
            titleSkeleton.skeleton.findBone("play").setPosition(1000f, 1000f);
        }
        // The skeleton is updated before the collision bounds, so hit tests in pointerPressed follow the
        // current pose.
        titleSkeleton.update();
        collisionSpine.updateBounds();

        if (!finished) {
            frameCount++;
            // The eighth counted frame returns after the skeleton update but before the timing
            // check; since 8 is even, that check just waits for frame 10.
            if (frameCount == 8) {
                return;
            } else if (frameCount % 2 == 0) {
                if (!gameStarted) {
                    // Example: with startTime 0, an even frame at 2016 ms passes because 2016 - 0
                    // > 2000, while one at exactly 2000 ms waits.
                    if (PlatformService.getTimeMillis() - startTime > 2000) {
                        if (!gameStarted) {
                            Game.initManagers();
                            // Set at once, so later even frames skip the whole outer block and
                            // neither initManagers nor the push of view 505 repeats.
                            gameStarted = true;
                        }
                        if (!adShown) {
                            // Same launchCount test as the bone move above: only a first launch
                            // stays on this screen.
                            if (GameManager.launchCount != 1) {
                                Game.pushView(505);
                            }
                        }
                    }
                }
            }
        }
    }

    public class Stars {
        public float alpha = 255;
        public float speed = 2;
        public float scale = PlatformService.nextFloatInRange(0.2f, 1f);
        /**
         * x is an int from 0 to designWidth and y a float within the top 60% of designHeight, e.g.
         * 0 to 432 for a height of 720.
         */
        public Point position = new Point(PlatformService.nextIntInRange(0, GameManager.designWidth), PlatformService.nextFloatInRange(0, GameManager.designHeight * 0.6f));
        public float twinkle;

        public Stars() {
            // speed and twinkle are redrawn here as whole numbers, replacing the field default of
            // 2 for speed.
            speed = PlatformService.nextIntInRange(3, 6);
            twinkle = PlatformService.nextIntInRange(0, 255);
            // Stars with twinkle above 100 start invisible (alpha 0); those at 100 or below keep
            // alpha 255.
            if (twinkle > 100)
                alpha = 0;
        }
    }

    @Override
    public void onCommand(int commandId, String commandName) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    public void initAssets() {
    }


    @Override
    public void clearSubViews() {
        // disposed blocks re-entry only during this call and is reset at the end; every reference
        // is nulled, so a later call finds nothing left to dispose.
        if (disposed) return;
        disposed = true;
        if (stars != null) {
            // Stars are plain objects, so the list is only emptied, not disposed.
            stars.clear();
        }
        stars = null;
        loadingThread = null;
        if (backgroundBitmap != null) {
            backgroundBitmap.dispose();
        }
        backgroundBitmap = null;
        if (logoBitmap != null) {
            logoBitmap.dispose();
        }
        logoBitmap = null;
        if (buttonBitmap != null) {
            buttonBitmap.dispose();
        }
        buttonBitmap = null;
        if (starBitmap != null) {
            starBitmap.dispose();
        }
        starBitmap = null;
        if (cloudBitmap != null) {
            cloudBitmap.dispose();
        }
        cloudBitmap = null;
        if (overlayBitmap != null) {
            overlayBitmap.dispose();
        }
        overlayBitmap = null;
        if (footerBitmap != null) {
            footerBitmap.dispose();
        }
        footerBitmap = null;
        if (pressOkBitmap != null) {
            pressOkBitmap.dispose();
        }
        pressOkBitmap = null;
        if (secondarySkeleton != null) {
            secondarySkeleton.dispose();
        }
        secondarySkeleton = null;
        disposed = false;
    }

    @Override
    public void onViewEvent(String eventName) {

    }

    @Override
    public void onAnalyticsEvent(String eventName) {

    }
}
