/*
 * Keeps tab construction off the first frame: paint draws centred text and marks the screen
 * painted, and the update after that runs the loader exactly once. It then steps aside through
 * TabbedViewBase.activeScreen, which lets the tabs take over.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;

/**
 * Shown while TabbedViewBase builds its tabs. The loader runs on the first update after the
 * loading text has been painted once (it makes textures, so it must run on the render thread);
 * then the screen takes itself away by clearing TabbedViewBase.activeScreen, which reopens input.
 */
public class ScreenTabViewLoading extends Screen {

    /**
     * Run once and then set to null, so a second run is never possible.
     */
    public Runnable loader;
    public boolean painted;
    public boolean loaded;

    public ScreenTabViewLoading(Runnable loader, GameView parent) {
        super(0, parent, "ScreenTabViewLoading");
        this.loader = loader;
    }

    @Override
    public void onEnter() {
        // Re-entering resets both flags, so the text is painted again before the loader runs.
        painted = false;
        loaded = false;
    }

    @Override
    public void update() {
        // Waiting for painted lets the text reach the screen one frame before the loader blocks.
        // loaded stops later updates from calling the loader after it has been set to null.
        if (loaded || !painted) return;
        loaded = true;
        loader.run();
        loader = null;
        // Cleared only while it still points here, so a screen put in its place, for example
        // during loader.run, stays active.
        if (TabbedViewBase.activeScreen == this) {
            TabbedViewBase.activeScreen = null;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        GameFont font = Game.hudFont;
        if (font != null) {
            String text = "LOADING...";
            font.drawString(text, g, GameManager.designWidth / 2f - font.stringWidth(text) / 2f,
                    GameManager.designHeight / 2f - font.lineHeight() / 2f, 255, 255, 255, 255, 1);
        }
        // Set even without a font, so a missing font never holds the loader back.
        painted = true;
    }
}
