/*
 * A map object that records a respawn point. After all objects exist, it builds a CheckpointInfo
 * from its position and a comma-separated list of switch names in the checkpointSwitchToActivate
 * attribute. On its first collision it stores a new CheckpointInfo built from that one in
 * ViewGameplay.checkpointInfo, with the music now playing, and marks itself activated. Its bounds
 * follow its collision shape.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class Checkpoint extends GameObject {
    public boolean activated;
    public CheckpointInfo checkpointInfo;

    protected Checkpoint() {
        super(0);
    }

    public final void initCheckpointInfo(DictionaryKeyValue entityAttributes) {
        String cs = (String) entityAttributes.get("checkpointSwitchToActivate");

        if (cs != null) {
            // "a,b" gives two switch names; without the attribute the list is empty rather than
            // null.
            checkpointInfo = new CheckpointInfo(cs.split(","), position.x, position.y);
        } else {
            checkpointInfo = new CheckpointInfo(new String[0], position.x, position.y);
        }
    }

    @Override
    public void animationEvent(int eventId, float value, String name) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraFocusPoint) {
        collision.paint(g, cameraFocusPoint);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraFocusPoint) {
        drawString(g, "checkpoint: " + activated, 0, cameraFocusPoint);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String eventName, float value) {

    }

    /**
     * Bounds come from the collision shape instead of map bounds offsets.
     */
    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        initCheckpointInfo(entityMapInfo.attributes);
    }

    @Override
    public boolean onCollision(GameObject sourceObj) {
        // Only the first collision records the checkpoint; later collisions change nothing.
        if (!activated) {
            ViewGameplay.checkpointInfo = new CheckpointInfo(checkpointInfo);
            ViewGameplay.checkpointInfo.setMusicName(MusicNode.getCurrentMusicName());
            activated = true;
        }

        return false;
    }

    @Override
    public void resetGameObject() {

    }

    public boolean isDeallocating;

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant teardown while super._deallocateClass runs.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
