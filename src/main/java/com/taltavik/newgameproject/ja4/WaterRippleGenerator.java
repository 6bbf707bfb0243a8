/*
 * An invisible trigger region that splashes water. Its bounds come from offsets in the map info
 * around its position. It follows its parent while recording its previous position. When it
 * touches an object with ID 375 whose top value is larger than its own, it passes that object's
 * applySplash its vertical movement since the last parent update. A timer, armed on each splash
 * and stopped in update when it ticks, gates how often splashes fire, and nothing is drawn except
 * a debug outline.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.platform.Bitmap;

public class WaterRippleGenerator extends GameObject {

    /**
     * Splash gate: onCollision only splashes while this is not running, and update stops it once
     * tick reports it has elapsed.
     */
    public Timer timer;

    protected WaterRippleGenerator() {
        super(0);

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {

    }

    @Override
    public void setKeepAlive() {
        // The attribute defaults to "true", so only an explicit "false" leaves the generator
        // unregistered; kept ones are registered by name with the map.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive) PolygonMap.getInstance().addEntityName(this);
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String objectType, String str) {
        // Only the "moveWithPlayer" switch is handled; Boolean.parseBoolean turns anything except
        // a case-insensitive "true" into false.
        if(objectType.equals("moveWithPlayer")) moveWithPlayer = Boolean.parseBoolean(str);
    }

    @Override
    public void onSwitchEvent(Switch_v2 mySwitch, String objectType, float val) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point shakePoint) {
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point shakePoint) {
        // Four lines trace the bounds rectangle, each corner shifted by the shake point so the
        // outline moves with screen shake.
        Bitmap.drawLine(polygonSpriteBatch,left- shakePoint.x,top- shakePoint.y,left- shakePoint.x,bottom- shakePoint.y,3,0,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left- shakePoint.x,top- shakePoint.y,right- shakePoint.x,top- shakePoint.y,3,0,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,left- shakePoint.x,bottom- shakePoint.y,right- shakePoint.x,bottom- shakePoint.y,3,0,0,255,255);
        Bitmap.drawLine(polygonSpriteBatch,right- shakePoint.x,bottom- shakePoint.y,right- shakePoint.x,top- shakePoint.y,3,0,0,255,255);

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Reports false for every rect, so this object never counts as inside one.
        return false;
    }

    @Override

    public boolean shouldUpdateObject(Rect rect) {
        return super.shouldUpdateObject(rect);
    }
    @Override
    public void update() {
        if(timer.tick()){
            timer.stop();
        }
        collision.update();
    }

    @Override
    public void updateChildren() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject other) {
        // Splashes only when this region's top is smaller than the water object's top and the gate
        // is idle. The amount is position.y - oldY: with oldY 100 and position.y 112 the splash
        // receives 12.
        if(other.ID==375 && this.top<other.top && !timer.isRunning()){
            timer.end();
            ((WaterGameObject)other).applySplash(this,-(oldY-position.y));
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // -999 marks an unset starting depth, so z is only overwritten when the map supplied one.
        if(startingZ != -999.0F) position.z = startingZ;
    }

    @Override
    public void updateObjectBounds() {
        setBoundsFromInfo(entityMapInfo);
    }

    @Override
    public void updateFromParent(float dx, float dy, float dr, float sin, float cos) {
        // Captured before the parent move so onCollision can measure how far this frame's movement
        // carried the generator.
        oldY=position.y;
        oldX=position.x;
        // With a parentBone set the base parent-follow step is skipped, though oldX and oldY are
        // still recorded.
        if(parentBone==null) super.updateFromParent(dx, dy, dr, sin, cos);

    }
    @Override
    public boolean isHandlingChildPositions() {

        return false;
    }
    @Override
    public void saveOldParameters(){}
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void animationStateComplete(int animationHash) {

    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Kept-alive generators stay in cinematic timelines.
        if(!keepAlive) super.removeFromCinematicTimeLines();
    }
    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }
    @Override
    public void resetGameObject() {
    }
    /**
     * bounds holds offsets in the order left, top, right, bottom relative to the position: at
     * position (50, 20) with bounds {-10, -5, 10, 5} the rect is left 40, top 15, right 60, bottom
     * 25.
     */
    private void setBoundsFromInfo(EntityMapInfo entityMapInfo) {
        float newPosAX = position.x;
        this.left = newPosAX + entityMapInfo.bounds[0];
        this.right = newPosAX + entityMapInfo.bounds[2];
        float newPosBX = position.y;
        this.top = newPosBX + entityMapInfo.bounds[1];
        this.bottom = newPosBX + entityMapInfo.bounds[3];
    }

    /**
     * Reports the generator's bounds as animation frames: total frames is the height and current
     * frame the width, each truncated to int, while playback calls do nothing.
     */
    private static class BoundsSizeAnimation extends Animation {
        public WaterRippleGenerator ripple;

        @Override
        public void setAnimation(final int n) {
        }

        @Override
        public void update() {
        }

        @Override
        public int getTotalFrames() {
            final Entity ripple = this.ripple;
            return (int)(ripple.bottom - ripple.top);
        }

        @Override
        public int getCurrentFrame() {
            final Entity ripple = this.ripple;
            return (int)(ripple.right - ripple.left);
        }

        @Override
        public void play(final int n, final boolean b, final int n2) {
        }

        @Override
        public void deallocate() {
        }
    }
}
