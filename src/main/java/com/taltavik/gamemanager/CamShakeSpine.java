/*
 * Shakes the game camera by playing an animation on a dedicated camera-shake Spine skeleton and
 * copying the motion of its cameraBone onto the camera each frame. At construction the skeleton's
 * events named small, medium or big are read to map hashed animation names to shake levels 1 to 3.
 * start picks the animation, records the bone's current pose as a baseline and plays it once;
 * update applies the frame-to-frame change in bone rotation, scale and position; the completion
 * callback replays the animation until the requested count is reached.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CamShakeSpine implements AnimationEventListener {

    /**
     * Static, so every instance and Camera2D.setZoom share one flag; it turns false only when the
     * completed plays reach shakeCount.
     */
    public static boolean isShaking = false;
    public Bone cameraBone;
    public SpineSkeleton skeleton;    //camera_shake skeleton
    /**
     * Bone pose from the previous frame; update works on differences against these, so the camera
     * is moved by the bone's motion rather than placed at its absolute position.
     */
    public float lastBoneRotation;
    public float lastBoneX, lastBoneY;
    public float shakeScale;
    public int currentLevel;
    public int shakesDone, shakeCount;
    public DictionaryKeyValue eventShakeLevels;

    public CamShakeSpine() {

        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1));

        cameraBone = skeleton.skeleton.findBone("cameraBone");

        // The skeleton sits at the centre of the design area, using integer division of the design
        // size.
        skeleton.skeleton.setX(GameManager.designWidth / 2);
        skeleton.skeleton.setY(GameManager.designHeight / 2);

        eventShakeLevels = new DictionaryKeyValue();
        //load
        loadEventLevels(eventShakeLevels);
    }

    public final int shakeLevelFromName(String levelName) {
        // Any name other than the three levels stays -1, which loadEventLevels uses to skip the
        // event.
        int shakeLevel = -1;
        switch (levelName) {
            case "small":
                shakeLevel = 1;
                break;
            case "medium":
                shakeLevel = 2;
                break;
            case "big":
                shakeLevel = 3;
                break;

        }
        return shakeLevel;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        shakesDone++;

        // Each completed play counts once; with shakeCount 3 the animation is started again after
        // the first and second completions and the shake ends after the third.
        if (shakesDone >= shakeCount)
            isShaking = false;
        else {
            ViewGameplay.debugValue = (shakeCount - shakesDone);
            skeleton.setAnimationLooped(animationId, false);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    public void render(PolygonSpriteBatch spriteBatch) {


    }

    public final void loadEventLevels(DictionaryKeyValue eventShakeLevels) {
        Array<EventData> events = skeleton.skeleton.getData().getEvents();

        for (EventData aEvent : events) {
            String name = aEvent.getName();
            String desc = aEvent.getString();

            int shakeLevel = shakeLevelFromName(name);
            if (shakeLevel == -1) continue;

            // An event's string holds comma-separated animation names; each name is hashed with
            // hashAndStore and used as the key, so start can look levels up by animation id, and a
            // later event overwrites the level of a name listed earlier.
            String[] animations = Utility.splitBy(desc, ",");
            for (int i = 0; i < animations.length; i++) {
                String animationName = animations[i];
                eventShakeLevels.put(PlatformService.hashAndStore(animationName), shakeLevel);
            }
        }
    }

    public void setShakeScale(float scale) {
        this.shakeScale = scale;
    }

    public void start(int animIndex, int count, OrthographicCamera camera, float zoomScale, String entityName) {
        // A count of 0 starts nothing and leaves isShaking untouched; it only marks the count as
        // done.
        if (count == 0) {
            shakesDone = shakeCount;
            return;
        }

        // Animations not named in any event default to level 1.
        int shakeLevel = (Integer) eventShakeLevels.getOrDefault(animIndex, 1);
        // A running shake is only replaced by one of equal or higher level: a medium (2) shake
        // ignores a small (1) request, but a big (3) one restarts it with the new count.
        if (isShaking) if (currentLevel > shakeLevel) return;

        isShaking = true;

        // Baseline is taken from the bone's current pose so the first update moves the camera by
        // the animation's change, not by a jump to the bone.
        lastBoneX = cameraBone.getWorldX();
        lastBoneY = cameraBone.getWorldY();
        lastBoneRotation = cameraBone.getWorldRotationX();

        skeleton.setAnimationLooped(animIndex, false);

        currentLevel = shakeLevel;
        shakeCount = count;
        shakesDone = 0;
        setShakeScale(zoomScale);


        ViewGameplay.debugBlinkTimer.end();
        ViewGameplay.debugLabel = PlatformService.getHashedString(animIndex);
        ViewGameplay.debugValue = shakeCount;
        ViewGameplay.debugTitle = entityName;
    }

    public void update(OrthographicCamera camera) {
        if (!isShaking) return;

        skeleton.update();

        float rotation = cameraBone.getWorldRotationX();
        // Previous minus current turns the camera opposite to the bone's change; a bone going from
        // 10 to 12 degrees gives deltaRot -2.
        float deltaRot = lastBoneRotation - rotation;

        camera.rotate(deltaRot);
        lastBoneRotation = rotation;

        float zoom = cameraBone.getWorldScaleX();

        // Zoom is shakeScale times the bone's scale and is applied through GameManager.camera
        // every frame, so it overrides the base zoom while shaking; Camera2D.setZoom passes new
        // scales in through setShakeScale meanwhile.
        GameManager.camera.setOrthoZoom(shakeScale * zoom);

        float bx = cameraBone.getWorldX();
        float by = cameraBone.getWorldY();

        // Also previous minus current: bone x from 100 to 104 gives dx -4.
        float dx = lastBoneX - bx;
        float dy = lastBoneY - by;

        // A move of more than 20 units on either axis in one frame is not applied, but the
        // baseline below still moves to the new pose, so later frames continue from there.
        if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
            // sudden large jumps are skipped
        } else
            camera.translate(dx, dy);

        lastBoneX = bx;
        lastBoneY = by;
    }
}
