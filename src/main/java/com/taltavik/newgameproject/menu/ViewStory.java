/*
 * A story screen that plays pages as animations on one Spine skeleton, with next and skip buttons
 * that respond to touch or, through a ButtonSelector, to key 118. Skeleton events hide a button
 * and move the selector onto it. The next button steps pageIndex through pageIds and sets the new
 * animation, and skip or the last page pushes view 500. renderGui and updateView dereference the
 * skeleton, the buttons and the selector, so these must be set before the view runs and not used
 * after clearSubViews.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class ViewStory extends GameView implements AnimationEventListener {
    /**
     * Static story index, which createGameplayView resets to 0 before it builds a
     * ViewGameplay(false).
     */
    public static int storyIndex;
    public Bitmap backgroundImage;
    public Bitmap overlayImage;
    public GUIObject nextButton;
    public GUIObject skipButton;
    public SpineSkeleton skeleton;
    public DictionaryKeyValue sounds;
    public static GameView createGameplayView() {
        ViewStory.storyIndex = 0;
        return new ViewGameplay(false);
    }

    /**
     * Animation ids, one per page; pageIndex is the position in this array of the page now shown.
     */
    public int[] pageIds;
    public int pageIndex;
    public ButtonSelector buttonSelector;
    /**
     * Re-entry guard for clearSubViews.
     */
    public boolean disposing=false;
    public SkeletonResources skeletonResources;

    public static void initStatic(){

    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
        // Key presses are passed to the selector. Id 118 forwards the selected
        // button's position to pointerPressed, which does nothing in this view.
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            if (keyCode == 118) {
                if(buttonSelector.getSelectedButton()!=null)
                    pointerPressed(0,(int) buttonSelector.getSelectedButton().getX(),(int)buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            // Id 118 replays a tap at the selected button's position through pointerReleased.
            if (keyCode == 118) {
                if(buttonSelector.getSelectedButton()!=null)
                    pointerReleased(0,(int)buttonSelector.getSelectedButton().getX(),(int)buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void render(PolygonSpriteBatch s, float deltaTime) {
    }

    @Override
    public void render3D(ModelBatch s) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch s) {
        SpineSkeleton.renderSkeleton(s, skeleton.skeleton);
        nextButton.draw(s);
        skipButton.draw(s);
        buttonSelector.paint(s);
    }


    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (nextButton.contains(x,y)) {
            Game.playSelectSound();
            // On the last page next exits instead of advancing; with 3 pages, indexes 0 and 1
            // advance and index 2 exits.
            if (pageIndex >= pageIds.length - 1) {
                exitToMenu();
                return;
            }
            // The next button is unhidden, the new page's animation is set with argument 1, and
            // focus moves to skip until a skeleton event changes it.
            nextButton.hidden = false;
            pageIndex++;
            skeleton.setAnimation(pageIds[pageIndex], 1);
            buttonSelector.selectButton(skipButton);
        }else if(skipButton.contains(x,y)){
            Game.playSelectSound();
            exitToMenu();
        }
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String stringID) {

        // Event 19 acts on nextButton and event 2 on skipButton. Other events, value and stringID
        // are ignored.
        if (eventId == 19) {
            nextButton.hidden = true;
            buttonSelector.selectButton(nextButton);

        } else if (eventId == 2) {
            skipButton.hidden = true;
            buttonSelector.selectButton(skipButton);
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void deallocate() {

        // Must run before clearSubViews, which disposes the skeleton and sets it to null.
        skeleton.stopAllSounds();
        clearSubViews();
        DeallocateStatic.deallocateStatics();
        // Runs last, after the sounds are stopped, the subviews are released and the statics are
        // cleared.
        Deallocator.deallocate(ViewStory.this, null, false);

    }

    @Override
    public void updateView() {

        // Selector and skeleton advance here once per updateView; pause does nothing.
        buttonSelector.update();
        skeleton.update();
        // While next is selected and not hidden it is reselected on every update; once it is
        // hidden the update returns early.
        if (buttonSelector.getSelectedButton() == nextButton) {
            if (nextButton.hidden)
                return;
            buttonSelector.selectButton(nextButton);
        }
    }

    @Override
    public void onCommand(int type, String command) {
    }

    @Override
    public void onActivityResult(int messageId, int intValue, String[] str2DArray) {
    }
    public final void exitToMenu() {
            Game.pushView(500);
        }
    @Override
    public void clearSubViews() {
        // Prevents nested calls from releasing resources twice; the flag is reset at the end so a
        // later call runs again.
        if(disposing)return;
        disposing=true;
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        pageIds = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;

        if (backgroundImage != null)
            backgroundImage.dispose();
        backgroundImage = null;

        if (overlayImage != null)
            overlayImage.dispose();
        overlayImage = null;

        if (skipButton != null)
            skipButton.disposeAll();
        skipButton = null;

        if (nextButton != null)
            nextButton.disposeAll();
        nextButton = null;
        // Every stored sound is stopped through key iteration before the map is cleared; values
        // are cast to Sound, so only Sound objects may be stored.
        if (sounds != null) {
            Iterator keyIterator = sounds.keyIterator();
            while (keyIterator.hasNext()) {
                Object sound = sounds.get(keyIterator.next());
                if (sound != null) {
                    ((Sound) sound).stop();
                }
            }
            sounds.clear();
        }
        sounds=null;
        disposing=false;
    }

    @Override
    public void onViewEvent(String eventName) {
    }
    @Override
    public void onAnalyticsEvent(String eventName) {
    }
}
