/*
 * Base for map objects the player can interact with. The constructor runs resetValues,
 * setupCollision and setupState through initialize, resetGameObject runs reset and state again,
 * and update runs updateLogic and then advances animation and collision. Every collision goes to
 * onInteract, and all hooks are empty here so subclasses fill them in. Because the hooks run
 * inside the superclass constructor, a subclass's own field initializers have not yet run when
 * they execute.
 */
package com.taltavik.newgameproject.ja4.gameobjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.SpineSkeleton;

public class Interactable extends GameObject {

    public Bone bone, auxBone;

    public boolean isDeallocated = false;

    public Interactable(int type, EntityMapInfo entityMapInfo) {
        super(type, entityMapInfo);
        initialize();
    }

    private void updateAnimationAndCollision() {
        animation.update();
        collision.update();
    }

    public void onInteract(GameObject collider) {
    }

    public void setupCollision() {
    }

    public void resetValues() {
    }

    public void setupState() {
    }
    public void updateLogic() {
    }

    public void _deallocateClass() {
        // Blocks re-entry during teardown and is cleared afterwards so a later call runs again.
        if (isDeallocated) return;
        isDeallocated = true;

        bone = null;
        auxBone = null;

        super._deallocateClass();
        isDeallocated = false;
    }

    public void initialize() {
        resetValues();
        setupCollision();
        setupState();
    }

    /**
     * Always returns false after onInteract.
     */
    public boolean onCollision(GameObject collider) {
        onInteract(collider);
        return false;
    }

    public void animationEvent(int eventId, float value, String eventName) {
    }

    public void animationStateComplete(int animationId) {

    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        collision.paint(polygonSpriteBatch, point);
    }

    public void resetGameObject() {
        // setupCollision is not run again on reset.
        resetValues();
        setupState();
    }

    public void delayedUpdate() {
    }

    public void update() {
        updateLogic();
        updateAnimationAndCollision();
    }
}
