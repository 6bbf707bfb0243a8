/*
 * Shows tutorial message popups. showMessages stores a main list and an optional alternate list of
 * message units, limits the player to the given actions and plays a popUp animation at panelX,
 * panelY. Each frame the units are updated and drawn relative to the world position of anchorBone.
 * The skeleton and anchorBone must be assigned before messages are shown.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class ScreenTutorialMessage extends Screen {
    /**
     * Popup position, applied to the skeleton each time a popup plays.
     */
    public float panelX;
    public float panelY;
    /**
     * Its world position is the origin passed to every message unit's paint.
     */
    public Bone anchorBone;
    public SpineSkeleton skeleton;
    public ArrayList messages;
    public ArrayList altMessages;
    /**
     * The last accepted sequence; showMessages ignores a repeat of it.
     */
    public int sequenceId;

    protected ScreenTutorialMessage() {
        super(0, null);
    }

    /**
     * A null list draws nothing.
     */
    public final void paintMessages(PolygonSpriteBatch polygonSpriteBatch, float x, float y, ArrayList units) {
        if (units != null) {
            Iterator it = units.iterator();
            while (it.hasNext()) {
                ((TutorialMessage.ITutorialMessageUnit) it.next()).paint(polygonSpriteBatch, x, y);
            }
        }
    }

    /**
     * Callers must pass a non-null list.
     */
    public final void updateMessageUnits(ArrayList units) {
        Iterator it = units.iterator();
        while (it.hasNext()) {
            ((TutorialMessage.ITutorialMessageUnit) it.next()).update();
        }
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onEnterView() {
    }

    @Override
    public void onExitView() {
    }

    public void onAnimationStart(int animationId) {
    }

    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onUpdate() {
        ArrayList messages = this.messages;
        if (messages != null) {
            updateMessageUnits(messages);
            // The skeleton updates only while messages are set.
            this.skeleton.update();
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public void onIdle() {
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        // Nothing is drawn unless messages is set. With input active the alternate list is
        // drawn if set, otherwise the main list.
        if (this.messages != null) {
            SpineSkeleton.renderSkeleton(polygonSpriteBatch, this.skeleton.skeleton);
            float x = this.anchorBone.getWorldX();
            float y = this.anchorBone.getWorldY();
            if (GameGDX.inputActive && this.altMessages != null) {
                paintMessages(polygonSpriteBatch, x, y, this.altMessages);
                return;
            }
            paintMessages(polygonSpriteBatch, x, y, this.messages);
        }
    }

    @Override
    public void onViewEvent(String event) {
    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {
    }

    @Override
    public void onCustomEvent(int code, int value, String[] strings) {
    }

    public void showMessages(ArrayList messages, ArrayList altMessages, int sequenceId, AG2Action[] actions) {
        // Ignored when the sequence id matches the current one or the camera is transitioning. A
        // rejected call leaves sequenceId unchanged, so the same sequence can be shown later. Null
        // messages clears the display without a popup.
        if (sequenceId != this.sequenceId && !CameraController.isTransitioning()) {
            ViewGameplay.getPlayerJA4().setAllowedActions(actions);
            this.messages = messages;
            this.altMessages = altMessages;
            this.sequenceId = sequenceId;
            if (messages != null) {
                playPopUp();
            }
        }
    }

    /**
     * Moves the skeleton to the panel position, plays popUp once and updates the skeleton right
     * away.
     */
    private void playPopUp() {
        this.skeleton.skeleton.setPosition(this.panelX, this.panelY);
        this.skeleton.setAnimationByNameLooped("popUp", false);
        this.skeleton.update();
    }
}
