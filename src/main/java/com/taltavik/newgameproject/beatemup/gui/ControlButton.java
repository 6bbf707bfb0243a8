/*
 * Spine-animated button that follows a bone of another skeleton and opens the help entry for its
 * key. Five animation ids come from one name prefix, and the completion callback chains them: a
 * click plays the selected entry, which settles into a looped selected idle, while a selected exit
 * returns to the looped unselected animation. Touches count only while one of the two looped
 * animations plays. update() must run before render() each frame so the skeleton, its collision
 * bounds and its position follow the bone.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ControlButton implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    /**
     * Each id is looked up from the name passed in plus a suffix; a name of kick resolves
     * kick_click, kick_unselected, kick_selected_entry and so on.
     */
    public int clickAnim, unselectedAnim,
    selectedEntryAnim,
    selectedIdleAnim,
    selectedExitAnim;

    public final Bone bone;
    public final String helpKey;

    public ControlButton(SkeletonResources skeletonResources, String name, Bone bone, String helpKey) {

        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        clickAnim = PlatformService.getAnimationId(name + "_click");
        unselectedAnim = PlatformService.getAnimationId(name + "_unselected");
        selectedEntryAnim = PlatformService.getAnimationId(name + "_selected_entry");
        selectedIdleAnim = PlatformService.getAnimationId(name + "_selected_idle");
        selectedExitAnim = PlatformService.getAnimationId(name + "_selected_exit");

        // Starting in the looped unselected animation lets isTouched accept a touch straight away.
        skeleton.setAnimationLooped(unselectedAnim, true);

        this.bone = bone;
        this.helpKey = helpKey;
    }


    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // Only the one-shot animations finish here; the looped ones never drive a transition, so
        // the button rests in selected idle or unselected until a caller changes it.
        if (animationId == selectedEntryAnim)
            showSelectedIdle();
        else if (animationId == clickAnim) {
            skeleton.setAnimationLooped(selectedEntryAnim, false);
        } else if (animationId == selectedExitAnim)
            skeleton.setAnimationLooped(unselectedAnim, true);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String stringEventName) {

    }


    public void openHelp(ViewHelpBeatEmUp viewHelpBeatEmUp) {
        PlayerHelpViewController.show(viewHelpBeatEmUp, helpKey);
    }

    /**
     * A touch during click, entry or exit returns false even inside the shape, so a button cannot
     * be retriggered mid-transition.
     */
    public boolean isTouched(int x, int y) {
        // only idle states accept touches
        if (skeleton.animationId != selectedIdleAnim && skeleton.animationId != unselectedAnim) {
            return false;
        }

        if (collision.containsPoint(x, y)) {

            return true;
        }
        return false;
    }

    public void showSelectedIdle() {
        skeleton.setAnimationLooped(selectedIdleAnim, true);
    }

    public void showUnselected() {
        skeleton.setAnimationLooped(unselectedAnim, true);
    }

    /**
     * The null checks make a second call skip both deallocations; update() and render() must not
     * run afterwards because they dereference skeleton.
     */
    public void deallocate() {
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;
        if (collision != null)
            collision.deallocate();
        collision = null;
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    public void playClickOut() {
        skeleton.setAnimationLooped(clickAnim, false);
    }

    public void playSelectedExit() {
        skeleton.setAnimationLooped(selectedExitAnim, false);
    }

    /**
     * The position comes from the bone's world coordinates, so it reflects whatever transform the
     * bone's own skeleton last computed.
     */
    public void update() {
        skeleton.update();
        collision.updateBounds();
        skeleton.skeleton.setPosition(bone.getWorldX(), bone.getWorldY());

    }
}
