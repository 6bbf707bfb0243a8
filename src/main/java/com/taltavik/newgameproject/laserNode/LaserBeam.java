/*
 * Draws a damaging beam between two points and keeps a four-corner collision polygon whose corners
 * and endpoints are supplied from outside through updateColliderShape and setEndpoints. While
 * active it draws the animated beam frame and damages on touch. While only visible it draws a
 * scrolling texture strip and deals no damage. Each active beam inside the wide camera rect raises
 * the shared static sound flags in updateBehaviour, and updateLaserSound starts, adjusts or stops
 * the one looping sound 364 from those flags. Every beam therefore shares a single sound instance,
 * and resetLaserSound clears the flags.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Sound;

public class LaserBeam extends Enemy {
    public Bitmap beamBitmap;
    public FrameAnimation beamAnimation;
    public Point startPoint;
    public Point endPoint;
    /**
     * Texture scroll for the visible-but-inactive draw; each such paint lowers it by 2 and passes
     * it as the draw's texture offset.
     */
    public int textureOffset = 0;
    public boolean visible;
    public boolean active;
    /**
     * Re-entry guard for _deallocateClass: it is true only while that method runs, so a nested
     * call made during super._deallocateClass returns at once.
     */
    public boolean disposed = false;

    // Unified sound fields
    public static boolean laserSoundPlaying = false;
    /**
     * Loudest volume asked for by any active on-screen beam; updateBehaviour only ever raises it,
     * and only resetLaserSound or _initStatic lower it back to 0.
     */
    public static float laserSoundVolume = 0.0f;
    /**
     * Id of the running looping sound; -1 after a stop, and a volume is applied only when it is
     * not -1.
     */
    public static long soundInstanceId = 0L;

    /**
     * A damageValue of exactly 0 falls back to a damage of 1, and volume becomes maxVolume.
     */
    public LaserBeam(int ID, EntityMapInfo mapInfo, float damageValue, float volume) {
        super(ID, mapInfo);

        doesShockDamage = true;
        targetable = false;

        BitmapCacher.loadLaserBeam();
        beamBitmap = BitmapCacher.laserNodeBitmap;
        beamAnimation = new FrameAnimation(this);

        beamBitmap.setWrap(1, 0);

        beamAnimation.addAnimation(BitmapCacher.laserBeamFrames, 300);
        beamAnimation.setAnimation(0, false, -1);

        if (damageValue != 0f) {
            damage = damageValue;
        } else {
            damage = 1;
        }

        maxVolume = volume;

        // The polygon starts with four zeroed vertices; its real corners arrive later through
        // updateColliderShape.
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, mapInfo.attributes);
        collision.setLayer("enemyBulletNonDestroyable");

        animation = new FrameAnimation(this);
        isAcidBody = false;
    }

    /**
     * Static initializer for sound-related variables.
     */
    public static void _initStatic() {
        soundInstanceId = 0L;
        laserSoundPlaying = false;
        laserSoundVolume = 0f;
    }

    /**
     * Updates the laser sound based on static flags.
     */
    public static void updateLaserSound() {
        if (laserSoundPlaying) {
            // While the top of the screen stack equals nextScreen, the sound is neither started
            // nor re-volumed.
            if (ViewGameplay.screenStack.peek() == ViewGameplay.nextScreen) return;
            Sound sound = SoundManager.getSound(364);
            if (sound != null) {
                // Starts the loop only when it is not already playing, so calls on later frames
                // keep the same instance.
                if (!sound.isPlaying()) {
                    // Play sound and store instance id
                    soundInstanceId = SoundManager.playSoundReturnId(364, true);
                }
                // Update volume if sound instance valid
                if (soundInstanceId != -1 && laserSoundVolume != 0) {
                    sound.setVolume(soundInstanceId, laserSoundVolume);
                }
            }
        } else {
            // Stop sound if playing when flag false
            Sound sound = SoundManager.getSound(364);
            // With the flag false, a playing sound is stopped and the id marked -1, so the next
            // start stores a fresh id.
            if (sound != null && sound.isPlaying()) {
                SoundManager.stopSound(364);
                soundInstanceId = -1;
            }
        }
    }

    /**
     * Resets the static sound flags.
     */
    public static void resetLaserSound() {
        // updateBehaviour only ever sets laserSoundPlaying to true, so this call is the only thing
        // besides _initStatic that lets the sound stop.
        laserSoundPlaying = false;
        laserSoundVolume = 0f;
    }

    @Override
    public void onTouch(GameObject other) {
        // Reacts only to an object with ID 100, and only while active; the damage goes to the
        // object returned by ViewGameplay.getPlayerJA4(), not to other.
        if (other.ID == 100 && active) {
            ViewGameplay.getPlayerJA4().takeDamage(this, damage);
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // The active draw stretches the current frame to the start-to-end distance at height 35,
        // rotated about its left-middle edge. For example, start (0,0) and end (30,40) give a
        // 50-wide strip.
        if (active) {
            Bitmap.drawFrameOffset(
                    spriteBatch,
                    beamAnimation.frames[beamAnimation.currentAnimation][beamAnimation.frameIndex],
                    startPoint.x, startPoint.y - beamAnimation.getFrameHeight() / 2,
                    -1, -1,
                    (int) Utility.pointDistance(startPoint, endPoint), 35,
                    0, beamAnimation.getFrameHeight() / 2,
                    (float) Utility.pointAngle(startPoint, endPoint),
                    1f, 1f,
                    cameraPoint
            );
            collision.paint(spriteBatch, cameraPoint);
        } else if (visible) {
            // The inactive draw uses the plain bitmap at height 25, shifted by the scroll offset
            // each paint.
            if (textureOffset > 100) {
                textureOffset = 0;
            }
            textureOffset -= 2;
            Bitmap.drawBitmapTransOffset(spriteBatch,
                    beamBitmap,
                    startPoint.x, startPoint.y - beamAnimation.getFrameHeight() / 2,
                    textureOffset, -1,
                    (int) Utility.pointDistance(startPoint, endPoint), 25,
                    0, beamAnimation.getFrameHeight() / 2,
                    (float) Utility.pointAngle(startPoint, endPoint),
                    1f, 1f,
                    cameraPoint
            );
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        drawBounds(spriteBatch, cameraPoint);
    }

    @Override
    public void updateBehaviour() {
        isAcidBody = false;

        beamAnimation.update();

        /// For The LaserBeam Sound
        if (active && areObjectBoundsInsideRect(PolygonMap.cameraRectWide)) {
            laserSoundPlaying = true;
            // Keeps the maximum across beams; with active beams of volume 0.3 and 0.7 the shared
            // volume ends at 0.7.
            laserSoundVolume = (volume > laserSoundVolume ? volume : laserSoundVolume);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void _deallocateClass() {
        if (disposed) return;
        disposed = true;

        if (beamAnimation != null) beamAnimation.deallocate();
        beamAnimation = null;
        startPoint = null;
        endPoint = null;
        beamBitmap = null;

        super._deallocateClass();
        disposed = false;
    }

    public static void _deallocateStatic() {

    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDrawOrder(float order) {
        drawOrder = order;
    }

    @Override
    public void updateObjectBounds() {
        // Bounds follow the polygon's current vertices rather than the entity position.
        updateColliderPoints(collision.collisionPoly.vertices);
    }

    /**
     * Writes the axis-aligned box around the four vertices, shifted by the polygon offset, into
     * both the polygon's min/max and the entity's left/right/top/bottom. For example, offset x 100
     * and vertex xs -4, 4, 34, 26 give left 96 and right 134. It reads exactly vertices 0 to 3.
     */
    private void updateColliderPoints(Point[] newVertices) {

        collision.collisionPoly.maxX = right = collision.collisionPoly.offset[0] + Utility.maxOfValues(newVertices[0].x, newVertices[1].x, newVertices[2].x, newVertices[3].x);
        collision.collisionPoly.minX = left = collision.collisionPoly.offset[0] + Utility.minOfValues(newVertices[0].x, newVertices[1].x, newVertices[2].x, newVertices[3].x);
        collision.collisionPoly.minY = top = collision.collisionPoly.offset[1] + Utility.minOfValues(newVertices[0].y, newVertices[1].y, newVertices[2].y, newVertices[3].y);
        collision.collisionPoly.maxY = bottom = collision.collisionPoly.offset[1] + Utility.maxOfValues(newVertices[0].y, newVertices[1].y, newVertices[2].y, newVertices[3].y);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Updates run only while the bounds lie inside the given camera rect.
        return areObjectBoundsInsideRect(cameraRect);
    }

    @Override
    public void onAwake() {
        isAcidBody = false;
    }

    /**
     * @return true while the beam is active or shown as an inactive beam.
     */
    public boolean isFiring() {
        return active || visible;
    }

    public void setEndpoints(Point start, Point end) {
        // Stores the given Point references as they are, so later moves of those points show in
        // the drawn beam.
        startPoint = start;
        endPoint = end;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Overwrites the existing vertex Points in place and then recomputes bounds; newVertices needs
     * four rows of at least two values.
     */
    public void updateColliderShape(float[] newOffset, float[][] newVertices) {
        collision.collisionPoly.offset[0] = newOffset[0];
        collision.collisionPoly.offset[1] = newOffset[1];

        Point[] newPoints = collision.collisionPoly.vertices;

        newPoints[0].x = newVertices[0][0];
        newPoints[0].y = newVertices[0][1];
        newPoints[1].x = newVertices[1][0];
        newPoints[1].y = newVertices[1][1];
        newPoints[2].x = newVertices[2][0];
        newPoints[2].y = newVertices[2][1];
        newPoints[3].x = newVertices[3][0];
        newPoints[3].y = newVertices[3][1];

        updateObjectBounds();
    }
}
