/*
 * Lighter Spine button with no hit testing, drawn at a stored x, y rather than at a bone, with
 * only an idle and a click animation. Both start looped and the completion callback does nothing,
 * so a click keeps playing until playIdle() is called. setPosition only stores the coordinates;
 * the next update() applies them to the skeleton.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ControlButtonUI implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public int clickAnim, idleAnim;
    public float x, y;
    public String name;

    public ControlButtonUI(SkeletonResources skeletonResources, String name, float x, float y) {

        this.name = name;
        skeleton = new SpineSkeleton(this, skeletonResources);

        clickAnim = PlatformService.getAnimationId(name + "_click");
        idleAnim = PlatformService.getAnimationId(name + "_idle");

        skeleton.setAnimationLooped(idleAnim, true);

        this.x = x;
        this.y = y;

    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    public void playClick() {
        skeleton.setAnimationLooped(clickAnim, true);
    }

    public void playIdle() {
        skeleton.setAnimationLooped(idleAnim, true);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * After this the skeleton is null, so update() and render() must no longer be called.
     */
    public void deallocate() {
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;
    }

    public void update() {
        skeleton.update();
        skeleton.skeleton.setPosition(x, y);
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String data) {

    }
}
