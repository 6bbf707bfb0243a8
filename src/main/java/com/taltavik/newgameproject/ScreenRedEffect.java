/*
 * Drives a full-screen red Spine effect using the "hp_enter" and "hp_exit" animations. start marks
 * it active and plays the enter animation, optionally shaking the camera. Completion of any
 * animation plays the exit animation and marks it inactive. updateLayout and paintRed act only
 * while active. The constructor loads the shared red-screen skeleton through BitmapCacher before
 * building its own SpineSkeleton.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenRedEffect implements AnimationEventListener
{
    public SpineSkeleton skeleton;

    public int effectType;

    public int enterAnimId;
    public int loopAnimId;
    public int exitAnimId;

    public boolean active;

    public ScreenRedEffect(int effectType)
    {
        BitmapCacher.loadRedScreen();

        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);
        this.effectType = effectType;

        enterAnimId = PlatformService.getAnimationId("hp_enter");
        loopAnimId = PlatformService.getAnimationId("hp_loop");
        exitAnimId = PlatformService.getAnimationId("hp_exit");
    }

    public void start(boolean isShakeHead)
    {
        // Only effect type 102 shakes the camera, and only when the caller asks for it.
        if (effectType == 102 && isShakeHead)
        {
            CameraController.shake((short)300, 30, 30);
        }

        active = true;
        playEnter();
    }

    public void stop()
    {
        playExit();
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String data)
    {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        // This runs for every completed animation, the enter one included; active becomes false at
        // once, so the exit animation that was just set is neither updated nor drawn here.
        playExit();
        active = false;
    }

    public void updateLayout()
    {
        if(active)
        {
            skeleton.skeleton.setPosition(com.taltavik.gamemanager.GameManager.designWidth / 2, com.taltavik.gamemanager.GameManager.designHeight / 2);
            skeleton.update();
            // Example: cameraOffsetX 64 gives (1280 - 128) / 1280 = 0.9 horizontal scale; an
            // offset of 0 gives 1.
            float scale = (1280.0f - (GameManager.cameraOffsetX*2.0f))/1280.0f;
            skeleton.skeleton.getRootBone().setScaleX(scale);
        }
    }

    public void paintRed(PolygonSpriteBatch g)
    {
        // Hidden in debug mode and while the camera rect is locked, even when active.
        if(active && !Debug.debugEnabled && !CameraController.isRectLocked())
        {
            SpineSkeleton.renderSkeleton(g, skeleton.skeleton);
        }
    }

    private void playEnter()
    {
        skeleton.setAnimation(enterAnimId, 1);
        skeleton.skeleton.setPosition(com.taltavik.gamemanager.GameManager.designWidth / 2, com.taltavik.gamemanager.GameManager.designHeight / 2);
        skeleton.update();
        // Shrink horizontally so the effect fits inside the camera offset padding
        float scale = (1280.0f - (GameManager.cameraOffsetX*2.0f))/1280.0f;
        skeleton.skeleton.getRootBone().setScaleX(scale);
    }

    private void playExit()
    {
        skeleton.setAnimation(exitAnimId, 1);
    }
}
