package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.KeyboardController;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.ShadowAndroidGraphics;
import com.taltavik.newgameproject.android.StandInGL20;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewMenuBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.quicktimeevents.QTEAbstract;
import com.taltavik.newgameproject.quicktimeevents.QTEMultipleTouch;
import com.taltavik.newgameproject.screens.ScreenAdjustControls;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplashBlocking;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Touches go through GameManager, as GameGDX hands them on, to each view's own press, drag and
 * release code: a button shows its press on the press, a slide leaves it be, and the release acts;
 * the menu's stands click on the press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class ViewTouchTest {
    ActivityController<AndroidLauncher> controller;
    AndroidGraphics graphics;
    GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (p, m, a) -> null);
    GameManager manager;

    /** Starts the game as the launcher does and lets the splash load it. */
    @Before
    public void start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        graphics = (AndroidGraphics) controller.get().getGraphics();
        GL20 gl = StandInGL20.create();
        graphics.setGL20(gl);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        graphics.onSurfaceChanged(gl10, 1280, 720);
        for (int i = 0; i < 300 && !(GameManager.currentView instanceof ViewSplashBlocking
                && ((ViewSplashBlocking) GameManager.currentView).loadDone); i++) frames(1);
        manager = GameGDX.instance.gameManager;
    }

    GameView show(int viewId) {
        Game.createView(viewId);
        frames(2);
        return GameManager.currentView;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            graphics.onDrawFrame(gl10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Leaves no view and no map error for the next start in this sandbox. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        GameManager.resetState();
        PolygonMap.clearStatics();
    }

    @Test
    public void pressDragAndReleaseReachEachViewsOwnCode() {
        ViewLevelSelect levelSelect = (ViewLevelSelect) show(505);
        int x = (int) levelSelect.creditsButton.getX(), y = (int) levelSelect.creditsButton.getY();
        manager.onPointerPressed(0, x, y);
        assertEquals("the press shows the credits button pressed", 1, levelSelect.creditsButton.frameIndex);
        manager.onPointerDragged(0, x + 2, y);
        assertEquals("a slide changes no view", -999, levelSelect.pendingGameState);
        manager.onPointerReleased(0, x + 2, y);
        assertEquals("the release opens the credits", 502, levelSelect.pendingGameState);

        ViewCredits credits = (ViewCredits) show(502);
        x = (int) credits.backButton.getX();
        y = (int) credits.backButton.getY();
        manager.onPointerPressed(0, x, y);
        assertEquals("the press shows the back button pressed", 1, credits.backButton.frameIndex);
        manager.onPointerDragged(0, x + 2, y);
        assertFalse("a slide does not leave", credits.finished);
        manager.onPointerReleased(0, x + 2, y);
        assertTrue("the release leaves the credits", credits.finished);

        // The menu builds itself in its loading screen's task, which a loading thread runs while
        // the render thread only draws (GameGDX.loading). The task ends in a gameplay view for the
        // help and upgrades panels, whose level load does not finish in a test, so the task runs
        // here once, on its own thread, and the menu is then closed to its loading screen as that
        // screen does when the task is done.
        Game.createView(508);
        ViewMenuBeatEmUp menu = (ViewMenuBeatEmUp) GameManager.currentView;
        GameGDX.instance.loading = true;
        Thread load = new Thread(((ScreenViewLoadingHelper) menu.loadingScreen).onLoaded);
        load.setDaemon(true);
        load.start();
        for (int i = 0; i < 600 && load.isAlive(); i++) frames(1);
        GameGDX.instance.loading = false;
        menu.onScreenChanged(null);
        menu.menuCollision.updateBounds();
        SkeletonBounds bounds = menu.menuCollision.getBounds();
        FloatArray box = null;
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++)
            if (bounds.getBoundingBoxes().get(i).getName().equals("upgradesBox")) box = bounds.getPolygons().get(i);
        x = (int) ((box.get(0) + box.get(4)) / 2);
        y = (int) ((box.get(1) + box.get(5)) / 2);
        manager.onPointerDragged(0, x, y);
        assertEquals("a slide clicks nothing", ViewMenuBeatEmUp.IDLE_EVENT, menu.menuSkeleton.animationId);
        manager.onPointerPressed(0, x, y);
        assertEquals("the press plays the upgrades click, whose end opens upgrades",
                ViewMenuBeatEmUp.UPGRADES_CLICK_EVENT, menu.menuSkeleton.animationId);
        manager.onPointerReleased(0, x, y);
    }

    /** A tap on the window, as GameGDX gets it, lands on the button under it. */
    @Test
    public void aWindowTapPressesTheButtonUnderIt() {
        ViewLevelSelect levelSelect = (ViewLevelSelect) show(505);
        GameGDX.instance.touchDown((int) levelSelect.creditsButton.getX(), (int) levelSelect.creditsButton.getY(), 0, 0);
        assertEquals("the tap shows the credits button pressed", 1, levelSelect.creditsButton.frameIndex);
    }

    @Test
    public void backOpensTheExitDialogAndNoOrBackClosesIt() {
        GameView levelSelect = show(505);
        manager.onBackKey();
        assertTrue("back opens the exit dialog", levelSelect.subViews.get(0) instanceof DialogBoxView);
        DialogBoxView dialog = (DialogBoxView) levelSelect.subViews.get(0);
        int x = (int) dialog.dialogButtons[1].hitArea.getX(), y = (int) dialog.dialogButtons[1].hitArea.getY();
        manager.onPointerPressed(0, x, y);
        manager.onPointerReleased(0, x, y);
        assertEquals("NO closes it", 0, levelSelect.subViews.size());
        manager.onBackKey();
        assertEquals("back opens it again", 1, levelSelect.subViews.size());
        manager.onBackKey();
        assertEquals("a second back closes it", 0, levelSelect.subViews.size());
    }

    /** On a new controls screen, a control dragged from off the buttons and let go over start does not leave. */
    @Test
    public void aControlLetGoOverStartOnANewControlsScreenStartsNothing() {
        ControllerManager.controllers = new DictionaryKeyValue<>();
        ControllerManager.controllers.put(1, new KeyboardController());
        ControllerManager.controllers.get(1).type = 2; // as the touch layout, which a press keeps
        ScreenAdjustControls screen = new ScreenAdjustControls(403, GameManager.currentView);
        ViewGameplay.screenChangePending = false;
        screen.pointerPressed(0, 640, 360);
        screen.pointerReleased(0, (int) screen.startButton.getX(), (int) screen.startButton.getY());
        boolean started = ViewGameplay.screenChangePending;
        ControllerManager.deallocate();
        assertFalse("the drag went to the controls, not to start", started);
    }

    /** On a fresh install no shop pack is owned: a tap plays the pack's purchase, with no "Already Purchased". */
    @Test
    public void aFreshInstallOwnsNoShopPack() {
        ViewGameplay.loadConfigs(); // the scales, which the menu's gameplay loading reads before its shop opens
        ViewShopBeatEmUp shop = (ViewShopBeatEmUp) show(515);
        DynamicShopPalleteBeatEmUp pack = shop.pallets.get(0);
        FloatArray box = pack.skeletonCollision.getBounds().getPolygons().get(0);
        int x = (int) ((box.get(0) + box.get(4)) / 2), y = (int) ((box.get(1) + box.get(5)) / 2);
        manager.onPointerPressed(0, x, y);
        manager.onPointerReleased(0, x, y);
        for (int i = 0; i < 300 && pack.skeleton.animationId == pack.purchaseAnimId; i++) frames(1);
        assertEquals("the pack's purchase ends on its idle look", pack.idleAnimId, pack.skeleton.animationId);
        assertEquals("no Already Purchased dialog", 0, shop.subViews.size());
    }

    /**
     * A cutscene's multipleTouch event on the game's QTE skeleton: after its own enter it shows the
     * circle, each press on the circle (as the cutscene screen hands it on) scores, and the circle's
     * exit after a full score ends the event.
     */
    @Test
    public void pressesOnTheCircleRunAMultipleTouchEventToItsEnd() throws Exception {
        ViewGameplay.loadConfigs(); // the skeleton scales, as the level's loading reads them
        CutsceneObject cutscene = PlayerStateManagerTest.allocate(CutsceneObject.class);
        cutscene.quickTimeEventType = "multipleTouch";
        cutscene.durationSeconds = 3;
        cutscene.touchCirclesToScore100 = 2;
        cutscene.touchCircleInterval = 0.2f;
        cutscene.setScale(1, 1);
        QTEMultipleTouch qte = (QTEMultipleTouch) QTEAbstract.create(cutscene);
        qte.start();
        for (int frame = 0; frame < 600 && qte.state != QTEAbstract.STATE_DONE; frame++) {
            qte.update();
            QTEMultipleTouch.TouchCircle circle = qte.touchCircle;
            if (!circle.isHidden() && circle.getSkeleton().animationId == qte.idleAnim)
                qte.onKeyUp(0, (int) circle.getSkeleton().skeleton.getX(), (int) circle.getSkeleton().skeleton.getY());
        }
        assertEquals("two presses score 100", 100, qte.getPercent());
        assertEquals("the event reaches its end", QTEAbstract.STATE_DONE, qte.state);
    }
}
