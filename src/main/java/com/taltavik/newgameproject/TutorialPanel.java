/*
 * Runs a tutorial popup that a switch message, a cinematic event or a player collision can arm,
 * depending on triggerType. Each path sets triggered and then calls activate(). activate() centres
 * the panel and its TutorialScene on the camera, hands both to ScreenTutorial, shows the tutorial
 * screen and counts the use. While armed, update() waits for the scene to go inactive and then
 * plays END; when END finishes, the panel is disarmed and removed once maxActivations is reached.
 * While idle, the timer ticks and blocks canActivate() as long as it runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class TutorialPanel extends GameObject {
    /**
     * Activation counts by tutorialName, written only when activationMode is 20; _initStatic
     * replaces the map with an empty one.
     */
    public static DictionaryKeyValue<String, Integer> counters = new DictionaryKeyValue<String, Integer>();

    public static void _initStatic() {
        counters = new DictionaryKeyValue<String, Integer>();
    }

    public boolean triggered;
    public int triggerType; // 1: switch, 2: cinematic, 3: player collision
    /**
     * Chooses how incrementActivationCount records a use: 10 keeps it in the field only, 20 also
     * writes counters, any other value persists it through Storage.
     */
    public int activationMode;
    public int activationCount;
    public int maxActivations;
    public String tutorialName;
    public float width;
    public int textScale;

    public Bone bone;
    public String text;
    public DecorationImage decoration;
    public Timer timer;
    public TutorialScene scene;
    public boolean isDeallocating;

    protected TutorialPanel() {
        super(0);
    }

    public boolean isActivationLimitReached() {
        return activationCount >= maxActivations;
    }

    public final boolean canActivate() {
        // Both are needed: a running timer (ticked only while idle in update()) or a reached limit
        // blocks every trigger path.
        return !timer.isRunning() && !isActivationLimitReached();
    }

    public boolean isSceneComplete() {
        return scene.isComplete();
    }

    public final void paintText(PolygonSpriteBatch spriteBatch, Point point) {
        // Centres the text on the bone relative to the camera point; e.g. bone (500,300), point
        // (100,50), width 200 and font height 20 give x 300 and y 240.
        float x = bone.getWorldX() - point.x - width / 2;
        float y = bone.getWorldY() - point.y - BitmapCacher.gameFont.getHeight() / 2;

        BitmapCacher.gameFont.drawString(text, spriteBatch, x, y, 0, 255, 255, 255, textScale);
    }

    public final void incrementActivationCount() {
        switch (activationMode) {
            case 10:
                activationCount++;
                break;
            default:
                // The count is pre-incremented, so the field is updated too, and it is stored as a
                // decimal string under a key built from tutorialName.
                Storage.putString("AG2_TutorialActivationCount_" + tutorialName, ++activationCount + "");
                break;
            case 20:
                ++activationCount;
                counters.put(tutorialName, activationCount);
                break;
        }
    }

    public final void activate() {
        // Every trigger path calls this after setting triggered, so a failed check ends here with
        // nothing shown or counted.
        if (!triggered) return;
        position.set(CameraController.getX(), CameraController.getY());
        scene.position.set(position.x, position.y);
        scene.isActive = true;
        animation.setAnimation(Constants.TUTORIAL.START, false, 1);
        // ScreenTutorial reads the panel and scene through these statics, so each activation
        // replaces the previous pair.
        ScreenTutorial.tutorialPanel = this;
        ScreenTutorial.tutorialScene = scene;
        ViewGameplay.showScreen(ViewGameplay.screenTutorial);
        incrementActivationCount();
    }

    public void tryActivate() {
        if (isSceneComplete()) return;
        if (triggered || !canActivate()) return;
        triggered = true;
        activate();
    }

    @Override
    public void _deallocateClass() {
        // Blocks re-entry while the decoration, timer and scene are released, and is cleared at
        // the end so a later call runs the teardown again.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (decoration != null) {
            decoration._deallocateClass();
        }
        decoration = null;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        if (scene != null) {
            scene._deallocateClass();
        }
        scene = null;

        bone = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName) {

    }

    @Override
    public void animationStateComplete(int animationID) {
        if (animationID == Constants.TUTORIAL.START) {
            animation.setAnimation(Constants.TUTORIAL.LOOP, false, -1);
        } else {
            // Reached for END or any other non-START animation: the panel is removed only after
            // its last allowed use, otherwise it is disarmed and can fire again once canActivate()
            // allows.
            setRemove(isActivationLimitReached());
            this.triggered = false;
            ViewGameplay.showScreen(null);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r1) {
        // A rect with id 1001 never counts this panel as inside it; any other rect uses the
        // inherited test.
        if (r1.id == 1001) return false;
        return super.areObjectBoundsInsideRect(r1);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {
        _deallocateClass();
    }

    @Override
    public void onAwake() {
        ViewGameplay.getInstance().tutorialPanel = this;
    }

    @Override
    public void onCinematicEvent(String eventName, String[] arguments, Cinematic cinematic) {
        if (eventName.equalsIgnoreCase("activate")) {
            // Overwrites triggered without checking it first; arguments needs at least two
            // entries, and only "1" in the second arms a triggerType 2 panel.
            triggered = triggerType == 2 && canActivate() && arguments[1].equals("1");
            activate();
        }
    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        if (isSceneComplete()) return false;

        if (!triggered && !isSceneComplete()) {
            // Needs triggerType 3, a colliding object with ID 100, and that object's collision
            // overlapping the player's; the method returns false in every case.
            triggered = triggerType == 3 && canActivate() && collidingObject.ID == 100 && ViewGameplay.getPlayer().collision.isIntersecting(collidingObject.collision);
            activate();
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        // Runs once all map objects exist, so the entity named by the belongsTo attribute can be
        // found; the cast expects it to be a DecorationImage.
        String objectName = (String) this.entityMapInfo.attributes.getOrDefault("belongsTo", "");
        this.decoration = (DecorationImage) PolygonMap.entityMap.get(objectName);
    }

    @Override
    public void onSleep() {
        super.onSleep();
        ViewGameplay.getInstance().tutorialPanel = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String msg, float value) {
        if (msg.equalsIgnoreCase("activate")) {
            if (isSceneComplete()) return;
            if (triggered) return;

            // The switch value must be exactly 1; any other value leaves the panel unarmed and
            // activate() returns at once.
            triggered = triggerType == 1 && canActivate() && value == 1;

            activate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        if (isSceneComplete()) return;
        if (!triggered) return;

        SpineSkeleton.renderAtPoint(spriteBatch, animation.spineSkeleton.skeleton, point);
        paintText(spriteBatch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.paint(polygonSpriteBatch, point);
    }


    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return triggered || super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        if (!triggered) {
            // Idle: advance the timer and stop it once tickBy reports it finished, which lets
            // canActivate() succeed again.
            if (timer.tickBy(deltaTime)) {
                timer.stop();
            }
            return;
        }
        if (scene != null && !scene.isActive) {
            // the scene has ended: play the closing animation
            animation.setAnimation(Constants.TUTORIAL.END, false, 1);
            timer.end();
        }
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.update();
    }

}
