/*
 * Shows the tutorial through a panel and a scene held in static fields, which are updated and
 * drawn every frame. The screen closes once the scene has no current animation, either when an
 * animation ends or on a tap. Entering cancels controller input and resumes sounds, and exiting
 * cancels input and pauses them. Both static fields must be set before the screen updates or
 * draws; releaseTutorialResources or clearTutorialReferences drops them afterwards.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen
{
    /**
     * Shared by all instances; onUpdate, drawBackground and the close checks read them without
     * null checks.
     */
    public static TutorialPanel tutorialPanel;
    public static TutorialScene tutorialScene;
    // Guards against re-entering onResume.
    public boolean resuming;

    /**
     * Deallocates whichever objects exist, then nulls both references.
     */
    public static void releaseTutorialResources()
    {
        if (tutorialPanel != null)
        {
            tutorialPanel._deallocateClass();
        }
        tutorialPanel = null;
        if (tutorialScene != null)
        {
            tutorialScene._deallocateClass();
        }
        tutorialScene = null;
    }

    /**
     * Drops the references without deallocating, leaving the objects to any other holder.
     */
    public static void clearTutorialReferences()
    {
        tutorialPanel = null;
        tutorialScene = null;
    }

    protected ScreenTutorial()
    {
        super(0, null);
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void deallocate()
    {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onEnterView()
    {
        ControllerManager.cancelAll();
        SoundManager.resumeAllSounds();
    }

    @Override
    public void onExitView()
    {
        ControllerManager.cancelAll();
        SoundManager.pauseAllSounds();
        int animationIndex = tutorialScene.animationIndex;
        PlatformService.hashString("drone");
    }

    @Override
    public void onUpdate()
    {
        tutorialPanel.update();
        tutorialScene.update();
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Draws the map first, then the panel and the scene at the map's camera position; render
        // itself draws nothing.
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
        tutorialPanel.paint(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);
        tutorialScene.paint(polygonSpriteBatch, PolygonMap.getInstance().cameraPosition);
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch)
    {
    }

    @Override
    public void onViewEvent(String event)
    {
    }

    @Override
    public void onCustomEvent(int code, int value, String[] strings)
    {
    }

    public void onAnimationStart(int animationId)
    {
    }

    public void onAnimationEnd(int animationId)
    {
        // A currentAnimation of -1 closes the tutorial: the scene gets external event 12 and the
        // gameplay view is told to show no screen.
        if (tutorialScene.animation.currentAnimation == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.showScreen(null);
        }
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y)
    {
        // A tap also closes the tutorial once the scene's animation is -1, and additionally
        // cancels controller input.
        if (tutorialScene.animation.currentAnimation == -1) {
            tutorialScene.onExternalEvent(12, null);
            ViewGameplay.showScreen(null);
            ControllerManager.cancelAll();
        }
    }

    public void onIdle()
    {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y)
    {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y)
    {
    }

    @Override
    public void onResume()
    {
        // A call that arrives while super.onResume is running returns at once; the flag is cleared
        // after it finishes.
        if (this.resuming) {
            return;
        }
        this.resuming = true;
        super.onResume();
        this.resuming = false;
    }
}
