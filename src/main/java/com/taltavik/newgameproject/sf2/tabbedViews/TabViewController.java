/*
 * Keeps one shared scroll position for every tab view. selectTab only changes the target index and
 * calls the exit and enter hooks. update then eases scrollX toward that target each frame.
 * isTransitioning compares the two and decides whether pointer input gets through. init must run
 * after construction so each view can find this controller and the scroll starts at the selected
 * tab.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;

/**
 * Lays the tab views of a TabbedViewBase side by side, one screen width apart in list order, and
 * slides between them when the selected tab changes. Each view asks getOffsetX for its own
 * horizontal place. Only views at least partly on screen are updated and drawn, and input goes to
 * the selected view alone, and only once the slide has settled.
 */
public class TabViewController {

    public TabbedViewBase parent;
    public ArrayList<GameView> views;
    public int selectedTab;
    /**
     * Horizontal scroll in pixels; selectedTab * screen width once settled.
     */
    public float scrollX;

    public TabViewController(TabbedViewBase parent, ArrayList<GameView> views, int selectedTab) {
        this.parent = parent;
        this.views = views;
        this.selectedTab = selectedTab;
    }

    /**
     * Without init, scrollX stays 0 and a selectedTab other than 0 would slide in from the first
     * view instead of appearing in place; views would also have no controller for getOffsetX.
     */
    public void init() {
        for (int i = 0; i < views.size(); i++) {
            views.get(i).tabViewController = this;
        }
        scrollX = selectedTab * (float) GameManager.designWidth;
    }

    /**
     * The horizontal place of a view: 0 for the settled selected view, a screen width to the
     * right for the next one.
     */
    public float getOffsetX(GameView view) {
        int index = views.indexOf(view);
        // indexOf gives -1 for a view not in the list; such a view is placed at 0, as if selected
        // and settled, so isOnScreen counts it as visible.
        if (index < 0) return 0;
        // With designWidth 800, index 2 and scrollX 800 (tab 1 settled), this gives 1600 - 800 =
        // 800: one screen to the right.
        return index * (float) GameManager.designWidth - scrollX;
    }

    public boolean isTransitioning() {
        // The one-pixel tolerance matches the snap in update, so this turns false on the frame the
        // scroll snaps into place.
        return Math.abs(scrollX - selectedTab * (float) GameManager.designWidth) > 1;
    }

    public boolean isScrolling() {
        return isTransitioning();
    }

    public boolean canSwitchTab() {
        return !isTransitioning();
    }

    public int getFallbackId() {
        GameView view = getSelectedView();
        return view != null ? view.getFallbackId() : -1;
    }

    public GameView getSelectedView() {
        if (views == null || selectedTab < 0 || selectedTab >= views.size()) return null;
        return views.get(selectedTab);
    }

    /**
     * The old view is told it is left and the new one that it is entered; the slide follows in
     * update.
     */
    public void selectTab(int tab) {
        // Reselecting the same tab or an index out of range does nothing, so the exit and enter
        // hooks fire only on a real change. This is allowed mid-slide; the slide simply retargets.
        if (tab == selectedTab || tab < 0 || tab >= views.size()) return;
        GameView old = getSelectedView();
        if (old != null) old.onExitView();
        selectedTab = tab;
        views.get(tab).onEnterView();
    }

    private boolean isOnScreen(GameView view) {
        // Strictly less than a width: when settled at width 800, a neighbour sits at offset 800
        // and is skipped, while at offset 640 mid-slide it is drawn and updated.
        return Math.abs(getOffsetX(view)) < GameManager.designWidth;
    }

    public void update() {
        float target = selectedTab * (float) GameManager.designWidth;
        // Eased toward the target through Utility.lerp with factor 0.2 on every update; the snap
        // below ends the approach once within a pixel.
        scrollX = Utility.lerp(scrollX, target, 0.2f);
        if (Math.abs(scrollX - target) <= 1) scrollX = target;
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            // A visible view can still opt out of updates through shouldSkipUpdate.
            if (isOnScreen(view) && !view.shouldSkipUpdate()) {
                view.updateView();
            }
        }
    }

    public void render(PolygonSpriteBatch batch) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            if (isOnScreen(view)) view.render(batch, 0);
        }
    }

    public void drawBackground(PolygonSpriteBatch batch) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            if (!isOnScreen(view)) continue;
            // ViewAbilities draws its content before its own background, in the same pass and only
            // while on screen.
            if (view instanceof ViewAbilities) {
                ((ViewAbilities) view).drawContent(batch);
            }
            view.drawBackground(batch);
        }
    }

    public void drawForeground(PolygonSpriteBatch batch) {
        for (int i = 0; i < views.size(); i++) {
            GameView view = views.get(i);
            if (isOnScreen(view)) view.drawOverlay(batch);
        }
    }

    public void onBackKey() {
        // Unlike pointer input, the back key is passed on even while a slide is in progress.
        GameView view = getSelectedView();
        if (view != null) view.onBackKey();
    }

    public void pointerDragged(int pointerId, int x, int y) {
        GameView view = getSelectedView();
        // Pointer events during a slide are dropped, not queued, so a drag begun mid-slide reaches
        // the view without its press.
        if (view != null && !isTransitioning()) view.pointerDragged(pointerId, x, y);
    }

    public void pointerPressed(int pointerId, int x, int y) {
        GameView view = getSelectedView();
        if (view != null && !isTransitioning()) view.pointerPressed(pointerId, x, y);
    }

    public void pointerReleased(int pointerId, int x, int y) {
        GameView view = getSelectedView();
        if (view != null && !isTransitioning()) view.pointerReleased(pointerId, x, y);
    }

    /**
     * The views themselves are deallocated by TabbedViewBase before this.
     */
    public void deallocate() {
        // Only the references are dropped; after this every method that walks views would fail, so
        // nothing may call it again.
        views = null;
        parent = null;
    }
}
