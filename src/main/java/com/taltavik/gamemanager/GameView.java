package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface
{
    public static void initStatic(){}
    public TabViewController tabViewController;
    public Screen pendingScreen;

    public DynamicPackScreen dynamicPackScreen;
    public int viewId;         // ID for this view
    public boolean isDisabled;
    public boolean isActive;
    public boolean isReady;

    public MessageQueue messageQueue;
    public GameView previousView;
    public String viewName;
    public int status = 0;

    public float elapsedTime = 0.0f;
    public ArrayList subViews = new ArrayList();
    public boolean isClearingSubViews = false;
    public int pendingGameState = -999;

    public ArrayList vfxList = new ArrayList();

    public GameView()
    {
        viewName = "";
        // Constructing any view makes it Game.currentView right away, before the subclass
        // constructor has finished; GameManager.currentView is set by whoever shows it.
        Game.currentView = this;
    }

    public GameView(String name)
    {
        this.viewName = name;
        Game.currentView = this;
        // An analytics failure is logged and ignored, so the view is still built. Balances 1 and 0
        // are reported as "currency" and "premiumCurrency".
        try
        {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("ViewName", name);
            params.put("currency", PlayerWallet.getBalance(1) + "");
            params.put("premiumCurrency",PlayerWallet.getBalance(0) + "");

            AnalyticsManager.logEvent("GameView", params, false);
        }
        catch (Exception e)
        {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * GameManager's hardware input: a swipe (direction, pointer id), a key press and a key
     * release (key code, player id) and the back key.
     */
    public abstract void onSwipe(int direction, int pointerId);

    public abstract void keyPressed(int keyCode, int playerId);

    public abstract void keyReleased(int keyCode, int playerId);

    public abstract void onBackKey();

    /**
     * Render.
     */
    public abstract void render(PolygonSpriteBatch g, float dt);

    public float getElapsedTime()
    {
        // Elapsed time is scaled by the global timeScale at the moment of the call, not at the
        // moment the time built up.
        return elapsedTime * ViewGameplay.getTimeScale();
    }


    /**
     * Render 3D
     */
    public abstract void render3D(com.badlogic.gdx.graphics.g3d.ModelBatch modelBatch);

    /**
     * The GUI pass. A view that does not override it paints its GUI under one of the names the
     * hooks below carry (drawBackground, drawForeground, drawView, paint); this calls them in that
     * order.
     */
    public void renderGui(PolygonSpriteBatch g)
    {
        drawBackground(g);
        drawForeground(g);
        drawView(g);
        paint(g);
    }

    public void drawForeground(PolygonSpriteBatch g)
    {
    }

    public void drawView(PolygonSpriteBatch g)
    {
    }

    public void paint(PolygonSpriteBatch g)
    {
    }

    /**
     * A tab's content, drawn by the tab controller that holds the view.
     */
    public void drawContent(PolygonSpriteBatch g)
    {
    }

    public abstract void pause();

    /**
     * GameManager's touches, each taking (pointerId, x, y).
     */
    public abstract void pointerDragged(int pointerId, int x, int y);

    public abstract void pointerPressed(int pointerId, int x, int y);

    public abstract void pointerReleased(int pointerId, int x, int y);

    /**
     * The app resumed (GameManager.resume).
     */
    public void onDispose()
    {
    }

    public abstract void deallocate();
    public abstract void updateView();
    public abstract void onCommand(int eventId, String text);

    public abstract void onActivityResult(int requestCode, int returnCode, String[] response);

    public int getDefaultId()
    {
        return -1;
    }

    public int getFallbackId()
    {
        return -1;
    }

    public ArrayList getSubViews()
    {
        return subViews;
    }

    public boolean isOverlay()
    {
        return false;
    }

    public void onPause(){}

    public boolean isReady()
    {
        return this.isReady;
    }

    public boolean shouldSkipUpdate()
    {
        return false;
    }

    public void onSizeChanged(int w, int h)
    {

    }

    public void onShow()
    {
    }

    public void onHide()
    {
    }

    public void drawBackground(PolygonSpriteBatch g)
    {
    }

    public void addSubViewChecked(GuiSubGameView view)
    {
        // This branch computes the screen stack count and discards it. The view always leaves the
        // sub-views, whatever the condition is.
        if (GameManager.currentView == null || (GameManager.currentView.viewId == 500 && (ViewGameplay.screenStack.count() <= 0 || ((Screen) ViewGameplay.screenStack.getLast()).id == 401)))
        {
            if (GameManager.currentView != null && GameManager.currentView.viewId == 500)
            {
                ViewGameplay.screenStack.count();
            }
        }

        subViews.remove(view);
    }

    public void onScreenChanged(Screen newScreen)
    {
    }

    public void showPackScreen(String currency)
    {
        if (this.dynamicPackScreen != null)
        {
            this.dynamicPackScreen.setCurrency(currency);
            onScreenChanged(dynamicPackScreen);
        }
        else
        {
            PlatformService.showMessage("Insufficient funds","You don't have enough coins !");
        }
    }

    public void setPendingState(int pendingState)
    {
        pendingGameState = pendingState;
    }

    public void onUpdate()
    {
    }

    public void drawOverlay(PolygonSpriteBatch g)
    {
    }

    /**
     * The current view's frame update, which GameManager.update calls each frame: the subclass
     * work runs in updateView, and a pending view change is made afterwards.
     */
    public final void update()
    {
        // Sounds are moved to a new generation and items are cleared before the subclass update
        // runs.
        Sound.advanceGeneration();
        ItemBuilder.clearItems();
        if (DebugScreenDisplay.enabled)
        {
            DebugScreenDisplay.clearFrameData();
        }
        updateView();
        MusicManager.updateFade();
        // A pending state switches views only after updateView, and -999 marks "none". The field is
        // reset after goToView, which may itself read it.
        if (pendingGameState != -999)
        {
            Game.changeView(pendingGameState);
            pendingGameState = -999;
        }
    }

    public int getViewId()
    {
        return this.viewId;
    }

    public int getViewType()
    {
        return getViewId();
    }

    public void clearSubViews()
    {
        // A re-entrant call made while the list is being cleared returns without doing anything.
        if (isClearingSubViews)
            return;
        isClearingSubViews = true;

        if (subViews != null)
        {
            for (int i = 0; i < subViews.size(); i++)
            {
                if (subViews.get(i) != null)
                    ((GuiSubGameView) subViews.get(i)).disposeResources();
            }
            subViews.clear();
        }

        isClearingSubViews = false;
    }

    public void onViewEvent(String eventName)
    {

    }
    public void onAnalyticsEvent(String eventName)
    {

    }

    public void addVfx(AdditiveVFX vfx)
    {
        vfxList.add(vfx);
    }

    public String toString()
    {
        return this.getClass().getSimpleName();
    }

    public void addSubView(GuiSubGameView view)
    {
        subViews.add(view);
    }

    public boolean isEnabled()
    {
        // The inverse of isDisabled.
        return !isDisabled;
    }

    public void onFocus()
    {

    }

    /**
     * The pointer moved with no button held (desktop mouse).
     */
    public void onPointerMoved(int x, int y)
    {
    }

    /**
     * A game controller was connected or disconnected.
     */
    public void onControllerChanged()
    {
    }

    public void onBlur()
    {

    }

    public void onEnterView()
    {
        isActive = true;
        Debug.log("Enter "+ this.getClass().getSimpleName());
    }

    public void onExitView()
    {
        isActive = false;
        Debug.log("Exit "+ this.getClass().getSimpleName());
    }



}
