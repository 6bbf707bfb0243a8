/*
 * Keeps static references to the bitmaps, fonts, Spine skeletons, collision, GUI object and
 * skeleton resources of a chest-and-panel display, shared by every instance. disposeResources
 * disposes each one that is not null and then nulls it, while clearReferences only nulls the
 * references. The inner SinglePalete listener chains the chest's open, wobble and idle animations,
 * then places and plays the panel skeleton.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GuiDailyRewardManager implements AnimationEventListener {
    /**
     * Static, so all instances read and replace the same references.
     */
    public static ArrayList rewardItems;
    public static SkeletonResources resources;

    public static Bitmap background;
    public static Bitmap overlayBitmap = null;
    public static Bitmap shadowBitmap = null;

    public static GameFont font;

    public static SpineSkeleton chestSkeleton;
    public static CollisionSpine chestCollision;

    public static SpineSkeleton panelSkeleton;
    public static GameFont numberFont;

    public static GUIObject guiObject;

    public static Bitmap iconBitmap;
    public static SinglePalete palette;
    public static SkeletonResources coinResources;

    /**
     * These ids are resolved from the panel animation names once, at class load.
     */
    public static final int panelCurrentId = PlatformService.stringToId("panelCurrent");
    public static final int panelDoneId = PlatformService.stringToId("panelDone");
    public static final int panelId = PlatformService.stringToId("panel");

    /**
     * Each disposable is disposed only when not null and is then nulled, so a repeated call finds
     * nothing left to dispose; guiObject gets disposeAll, and the palette is only dropped.
     */
    public static void disposeResources() {
        if (rewardItems != null) rewardItems.clear();

        rewardItems = null;
        if (resources != null) resources.dispose();
        resources = null;
        if (background != null) background.dispose();
        background = null;
        if (font != null) font.dispose();
        font = null;
        if (chestSkeleton != null) chestSkeleton.dispose();
        chestSkeleton = null;
        if (chestCollision != null) chestCollision.dispose();
        chestCollision = null;
        if (panelSkeleton != null) panelSkeleton.dispose();
        panelSkeleton = null;
        if (numberFont != null) numberFont.dispose();
        numberFont = null;

        if (guiObject != null) guiObject.disposeAll();
        guiObject = null;
        if (iconBitmap != null) iconBitmap.dispose();
        iconBitmap = null;
        palette = null;
        if (coinResources != null) coinResources.dispose();
        coinResources = null;
    }
    /**
     * The referenced objects are not disposed here, so whoever still holds them must release them;
     * coinResources is not among the cleared references.
     */
    public static void clearReferences()
    {
        rewardItems = null;
        resources = null;
        background = null;
        font = null;
        chestSkeleton = null;
        chestCollision = null;
        panelSkeleton = null;
        numberFont = null;
        guiObject = null;
        iconBitmap = null;
        palette = null;
    }

    public void deallocate()
    {
        Deallocator.deallocate(this, null, false);
    }



    /**
     * Listener for the chest animations, where only completions trigger work.
     */
    public class SinglePalete implements AnimationEventListener {
        public SpineSkeleton skeleton;

        @Override
        public void animationEventOfSkeleton(int eventId, float value, String eventName) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

        }

        /**
         * The int is compared with animation name ids, so it is read as the id of the animation
         * that finished.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            int animationId = trackIndex;
            // Each completion starts the next stage in order: open, then wobble, then idle.
            if (animationId == PlatformService.stringToId("tresureBigOpen")) {
                skeleton.setAnimationByName("tresureBigOpenWobble", 1);
            } else if (animationId == PlatformService.stringToId("tresureBigOpenWobble")) {
                skeleton.setAnimationByName("tresureBigOpenIdle", 1);

            } else if (animationId == PlatformService.stringToId("tresureBigOpenIdle")) {
                // Once idle ends, the palette drops its skeleton reference, and the static
                // chestSkeleton and panelSkeleton are used to place and start the panel.
                skeleton = null;

                float offSetY = GameManager.designHeight;

                // The panel takes the chest skeleton's x and y, with y shifted by designHeight * 0.1;
                // a design height of 720 adds 72.
                panelSkeleton.skeleton.setPosition(chestSkeleton.skeleton.getX(), chestSkeleton.skeleton.getY() + offSetY * 0.1f);
                panelSkeleton.setAnimation(AdditiveVFX.POWER_UP_BREAK, 1);
            }
        }
    }

    public class ItemAndAMount {
    }

    /**
     * The outer listener ignores all three callbacks.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }
}
