/*
 * A map-placed polygon decoration that moves along an optional path, rotates in one of several
 * modes, can track the camera, carries players standing on its collision polygon and drives one
 * sound from screen entry or switch events. Each update saves the frame-start position, applies
 * camera following, advances rotation (recording lastRotation), eases speed and moves, then
 * carries riders by the position and rotation change since frame start before syncing the
 * collision polygon and sound. Cinematic timelines use the same shared state by splitting this
 * into a before hook that snapshots previousX, previousY and lastRotation and an after hook that
 * moves, carries and syncs. Parents push their motion in through updateFromParent, which also
 * moves riders and children.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * Implements the camera listener so onCameraUpdate can re-place the object whenever the camera
 * changes while followCamera is on.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {
    /**
     * Rest point restored by resetEntity; the posX and posY switch events write here rather than
     * to position, and posY is stored negated.
     */
    public Point initialPosition = new Point();
    /**
     * Integer angle endpoints; sweep and step modes swap them on reaching sweepTarget, and
     * rotateWithLimit stops there instead.
     */
    public int sweepStart, sweepTarget;
    /**
     * Degrees added to rotation on each rotating update, with no deltaTime scaling; its sign is
     * flipped at each sweep reversal and it is zeroed when rotateWithLimit stops.
     */
    public float angularVelocity;
    public float initialRotation;
    public CollisionPoly collisionPoly;
    /**
     * 1 selects sweeping, 2 limited rotation, 4 facing the velocity (only with a path); any other
     * value rotates continuously.
     */
    public int rotationMode;
    public int maxAngle;
    public boolean hasMaxAngle;
    public boolean ignoreParentX;
    public boolean ignoreParentY;
    public boolean skipParentUpdate;
    public float baseSpeed;
    public int soundId, soundLoopCount;
    /**
     * -1 means no instance has been started; updateSoundTimers and printDecoPolySounds skip all
     * sound checks until a play sets it.
     */
    public long soundInstanceId = -1;

    public float initialSpeed;

    /**
     * Frame-start position; the difference to position gives the per-frame displacement used to
     * move the collision polygon and carry riders.
     */
    public float previousX, previousY;
    public int pathDirection;

    public boolean followCamera, followCameraX, followCameraY;

    /**
     * Camera size and the object's offset from the camera centre, captured on the first followed
     * update; zero doubles as "not cached yet".
     */
    public float initialCameraWidth, initialCameraHeight;
    public float cameraOffsetX, cameraOffsetY;

    /**
     * Movement rate before the deltaTime multiply in moveByVelocity.
     */
    public float frameMoveX, frameMoveY;
    /**
     * Rotation at frame start; rotation minus this is the angle riders are turned by, and
     * accumulatedRotation sums those deltas for sticky riders.
     */
    public float lastRotation;
    public float accumulatedRotation;
    /**
     * Marks a sound stopped by sleep or by zero volume, so updateSoundTimers can restart a looping
     * sound once volume returns.
     */
    public boolean soundPausedBySleep;
    public boolean useHighpShaderOnPaint;
    public boolean applyRotationToPlayer;
    public boolean stopOnPlayerDie;
    public float defaultRange = 50.0F;

    /**
     * Attributes arrive as strings; Boolean.parseBoolean yields false for anything but "true" in
     * any case, so a missing or malformed flag falls back to its default. insideScreen starts
     * false so the first frame on screen counts as an entry in updateScreenSound.
     */
    public DecorationPolygonMoving(EntityMapInfo eMInfo) {
        super(eMInfo);
        ID = 9991;
        insideScreen = false;

        loadSoundParams(eMInfo);

        followCamera = Boolean.parseBoolean((String) eMInfo.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean((String) eMInfo.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean((String) eMInfo.attributes.getOrDefault("followCameraY", "true"));
            // Listener registration happens only here, so onCameraUpdate calls reach this object
            // only when followCamera was set in the map attributes.
            CameraController.addListener(this);
        }

        boolean hide = Boolean.parseBoolean((String) eMInfo.attributes.getOrDefault("hide", "false"));
        setVisible(!hide);
        applyRotationToPlayer = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("applyRotationToPlayer", "false"));
        stopOnPlayerDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("stopOnPlayerDie", "false"));
    }

    /**
     * Builds the axis-aligned box from the local bounds array, read as offsets [left, top, right,
     * bottom] from position. Example: position (100, 50) with bounds [-10, -5, 10, 5] and no
     * rotation gives left 90, right 110, top 45, bottom 55.
     */
    private void updateBounds() {
        if (position == null || bounds == null) {
            Debug.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
        }
        if(bounds == null){
            // Without a bounds array a 200 by 200 box centred on position is used.
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else{
            left = position.x + bounds[0];
            right = position.x + bounds[2];
            top = position.y + bounds[1];
            bottom = position.y + bounds[3];

            // Only the two diagonal corners are rotated, and the box is the span of those two
            // points.
            if (rotation != 0) {
                float l = Utility.rotatedPointX(position.x, position.y, left, top, rotation, getScaleX(), getScaleY());
                float t = Utility.rotatedPointY(position.x, position.y, left, top, rotation, getScaleX(), getScaleY());

                float r = Utility.rotatedPointX(position.x, position.y, right, bottom, rotation, getScaleX(), getScaleY());
                float b = Utility.rotatedPointY(position.x, position.y, right, bottom, rotation, getScaleX(), getScaleY());

                left = Math.min(l, r);
                right = Math.max(l, r);
                top = Math.min(t, b);
                bottom = Math.max(t, b);
            }
        }
        // When a collision polygon exists its extents replace the box computed above.
        if(collisionPoly != null){
            left = collisionPoly.minX;
            right = collisionPoly.maxX;
            top = collisionPoly.minY;
            bottom = collisionPoly.maxY;
        }
    }

    /**
     * Frame velocity is the path direction times movementSpeed times the path's speedFactor (1
     * without a path). The sine branches then replace one axis with the distance to a wave that
     * rides along the path, so that axis follows the wave instead of the path direction.
     */
    private void computeMovement() {
        float scale = this.pathWay != null ? this.pathWay.speedFactor : 1.0f;
        float speed = movementSpeed;
        frameMoveX = velocity.x * speed * scale;
        frameMoveY = velocity.y * speed * scale;

        if (ySineWaveMovementOnPath && pathWay != null) {
            sineWaveTargetBaseY = pathWay.getYForX(position.x) + sineWaveAmplitude * (float) Math.sin(sinewaveAngle);
            // A base of exactly zero is treated as unset and snaps to the target; otherwise the
            // base eases toward it by a factor of 0.1 per update to smooth the wave.
            if (sineWaveBaseY == 0) {
                sineWaveBaseY = sineWaveTargetBaseY;
            } else {
                sineWaveBaseY = Utility.lerp(sineWaveBaseY, sineWaveTargetBaseY, 0.1f);
            }
            // The wave phase advances only while actually moving along the path's main axis, so a
            // stopped object holds its wave position.
            if (Math.abs(movementSpeed) > 0.1f && Math.abs(velocity.x) > 0.1f) {
                sinewaveAngle += sineWaveAngularRotation * scale;
                // A positional difference is stored as a rate and still gets multiplied by
                // deltaTime in moveByVelocity.
                frameMoveY = sineWaveBaseY - position.y;
            }
        }

        if (xSineWaveMovementOnPath && pathWay != null) {
            sineWaveTargetBaseX = pathWay.getXForY(position.y) + sineWaveAmplitude * (float) Math.sin(sinewaveAngle);
            if (sineWaveBaseX == 0) {
                sineWaveBaseX = sineWaveTargetBaseX;
            } else {
                sineWaveBaseX = Utility.lerp(sineWaveBaseX, sineWaveTargetBaseX, 0.1f);
            }
            if (Math.abs(movementSpeed) > 0.1f && Math.abs(velocity.y) > 0.1f) {
                sinewaveAngle += sineWaveAngularRotation * scale;
                frameMoveX = sineWaveBaseX - position.x;
            }
        }

        moveByVelocity(frameMoveX, frameMoveY);
    }

    /**
     * movementSpeed eases toward baseSpeed each update using the camera auto-scroll lerp factor,
     * so a speed switch changes speed gradually.
     */
    private void updateSpeedAndPath() {
        movementSpeed = Utility.lerp(movementSpeed, baseSpeed, CameraAutoScroll.velocityYLerp);

        if (pathWay != null) {
            velocity = pathWay.advance(position, velocity, movementSpeed, pathDirection);
            if (Debug.debugEnabled)
                entityProperiesDebug.add("movementSpeed: " + movementSpeed);
        }
        // With stopOnPlayerDie, speed and path direction keep updating but no displacement is
        // applied while the player's HP is exactly zero.
        if(stopOnPlayerDie){
            if(ViewGameplay.getPlayer().currentHP != 0.0f) computeMovement();
        }
        else computeMovement();
    }


    /**
     * Strict overlap of the path's bounding box with the rectangle; edges that only touch do not
     * count.
     */
    private boolean pathOverlapsRect(Rect screen) {
        return pathWay.boundLeft < screen.getX() + screen.getWidth()
                && pathWay.boundRight > screen.getX()
                && pathWay.boundTop < screen.getBottom()
                && pathWay.boundBottom > screen.getY();
    }

    /**
     * A new instance starts only when the current one is not playing, so repeated starts do not
     * stack; a loop count of -1 requests a looping play at volume times soundVolume.
     */
    private void playOnceSound() {
        if (!SoundManager.getSound(soundId).isInstancePlaying(soundInstanceId)) {
            soundInstanceId = SoundManager.playSoundWithPath(soundId, volume * soundVolume, soundLoopCount == -1, "ONCE DECOPOLY SOUND from " + this + ", path: ");
        }
    }

    /**
     * Target angle comes from the absolute slope, so it lies between -90 and 90 and opposite
     * directions on one line share an angle. Example: velocity (1, 1) gives atan 45, negated to
     * -45, since both components share a sign; (-1, 1) keeps 45.
     */
    private void rotateTowardVelocity() {
        float angle;
        if (velocity.x == 0) {
            angle = velocity.y > 0 ? -90f : 90f;
        } else {
            angle = Utility.atanDeg(Math.abs(velocity.y / velocity.x));
            if (velocity.x * velocity.y > 0) angle = -angle;
            // When the target is more than 180 degrees away from the current rotation it is
            // shifted down by 360 before easing.
            if (Math.abs(rotation - angle) > 180) angle = angle - 360;
        }
        // Eases 5% of the remaining angle per update instead of snapping.
        rotation = Utility.lerp(rotation, angle, 0.05f);
    }

    /**
     * Runs on each followed update but captures only once per axis, because the zero sentinel is
     * replaced by the real size. Later frames scale the stored offset by current over initial
     * camera size, e.g. initial width 1000 and offset 200 at width 1500 place x at centreX minus
     * 300.
     */
    private void cacheCameraReference() {
        if (initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    /**
     * Links the polygon back to this decoration and marks it moving; moveEnemy defaults to true
     * when the attribute is absent.
     */
    public void setCollisionPoly(CollisionPoly poly) {
        collisionPoly = poly;
        collisionPoly.movingDecoration = this;
        collisionPoly.isMoving = true;
        collisionPoly.collisionFlags |= CollisionPoly.FLAG_RESERVED_512;
        boolean moveEnemy = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
        collisionPoly.moveEnemy = moveEnemy;
    }

    /**
     * Start and target are truncated to whole degrees, which stepRotate's exact comparison depends
     * on.
     */
    public void setSweepParams(float start, float target, float speed) {
        sweepStart = (int) start;
        sweepTarget = (int) target;
        angularVelocity = speed;
    }

    public void setRotationMode(int mode) {
        rotationMode = mode;
    }

    /**
     * Without a soundPath attribute nothing is registered and soundId stays 0. Play and stop types
     * fall back to the switch modes unless the attribute is exactly "enterScreen" or "exitScreen";
     * a non-numeric loop count, volume, pitch or delay makes the parse throw
     * NumberFormatException.
     */
    public final void loadSoundParams(EntityMapInfo eMInfo) {
        String path = (String) eMInfo.attributes.get("soundPath");
        if (path == null) return;
        soundId = PlatformService.hashAndStore(path);
        SoundManager.registerSound(soundId, path);
        soundPlayType = ((String) eMInfo.attributes.getOrDefault("soundPlayType", "switch")).equals("enterScreen") ? enterScreenPlayType : switchPlayType;
        soundStopType = ((String) eMInfo.attributes.getOrDefault("soundStopType", "switch")).equals("exitScreen") ? exitScreenStopType : switchStopType;
        soundLoopCount = Integer.parseInt((String) eMInfo.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat((String) eMInfo.attributes.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat((String) eMInfo.attributes.getOrDefault("soundPitch", "0"));
        float delay = Float.parseFloat((String) eMInfo.attributes.getOrDefault("soundPlayDelayTime", "0"));
        // A non-zero delay routes every later startSound through this timer.
        if (delay != 0) soundDelayTimer = new Timer(delay);
    }

    // sweep timer
    public int sweepDelay;
    public Timer sweepTimer;

    // sound
    public float soundVolume;
    public float soundPitch;
    public Timer soundDelayTimer;

    // timed rotation pauses where the angle is a multiple of this
    public float angularPeriod;

    // sound play and stop modes
    public int soundPlayType;
    public int soundStopType;
    /**
     * Compared against soundPlayType and soundStopType to pick screen-driven or switch-driven
     * sound control.
     */
    public int enterScreenPlayType = 1;
    public int switchPlayType = 2;
    public int exitScreenStopType = 1;
    public int switchStopType = 2;
    public boolean insideScreen;
    /**
     * Counts calls to updateSoundTimers; the volume is refreshed when it passes 30, i.e. on every
     * 31st call, then reset.
     */
    public int soundCheckCounter;

    /**
     * sweepTimer exists only after this call, and sweepRotate, rotateWithLimit and
     * rotateContinuously all read it, so it must run before update for those modes.
     */
    public void setSweepDelay(int delay) {
        sweepDelay = delay;
        sweepTimer = new Timer(delay);
        sweepTimer.end();
    }

    public final void stopSound() {
        SoundManager.stopSoundInstance(soundId, soundInstanceId);
    }

    /**
     * The polygon is first shifted by the frame displacement and then given the absolute position
     * and rotation, with scale when it inherits the parent's scale.
     */
    public void updateCollisionPoly() {
        if (collisionPoly != null) {
            collisionPoly.move(position.x - previousX, position.y - previousY);

            if (collisionPoly.inheritsParentScale) {
                collisionPoly.setPositionScaleRotation(position, rotation, getScaleX(), getScaleY());
            } else {
                collisionPoly.setPositionRotation(position, rotation);
            }
        }
    }

    /**
     * Pushes volume times soundVolume to a playing instance; a product of zero or below stops it
     * and marks it for resuming in updateSoundTimers.
     */
    public final void updateSoundVolume() {
        Sound sound = SoundManager.getSound(soundId);
        if (sound.isInstancePlaying(soundInstanceId)) {
            sound.setVolume(soundInstanceId, volume * soundVolume);
            if (volume * soundVolume <= 0) {
                stopSound();
                soundPausedBySleep = true;
            }
        }
    }

    // guards against deallocating twice
    public boolean deallocated = false;

    /**
     * The flag makes a reentrant call during teardown return early; it is cleared at the end so a
     * reused object can be torn down again. Own resources are released before the superclass
     * teardown.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;

        if (collisionPoly != null) collisionPoly.deallocate();
        collisionPoly = null;

        if (initialPosition != null) initialPosition.deallocate();
        initialPosition = null;

        if (sweepTimer != null) sweepTimer.cancel();
        sweepTimer = null;

        if (soundDelayTimer != null) soundDelayTimer.cancel();
        soundDelayTimer = null;

        super._deallocateClass();
        deallocated = false;
    }

    /**
     * Rect id 1001 is tested against the parallax-shifted box: each axis shifts by camera centre
     * minus position times parallaxFactor, or zero on a locked axis. Example: centre x 500,
     * position x 300, factor 0.5 shift the box by 100. Other rects defer to shouldUpdateObject.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if (rect.id == 1001) {
            float offX = (CameraController.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
            float offY = (CameraController.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
            float l = left + offX;
            float r = right + offX;
            float t = top + offY;
            float b = bottom + offY;
            return l < rect.right && r > rect.left && t < rect.bottom && b > rect.top;
        } else {
            return shouldUpdateObject(rect);
        }
    }

    /**
     * Rotates the rider's shifted centre (feet plus half its collision height) around this
     * object's position by r, then puts the feet back under the rotated centre.
     */
    public final void moveRider(Player p, float dx, float dy, float r) {
        float targetX = p.position.x + dx;
        float targetY = p.position.y + dy + p.collision.getHeight() / 2;
        float newX = Utility.rotatedOffsetX(position.x, position.y, targetX, targetY, r);
        float newY = Utility.rotatedOffsetY(position.x, position.y, targetX, targetY, r);
        p.setPosition(newX, newY - p.collision.getHeight() / 2);
    }

    public final void moveAllRiders(float dx, float dy, float r) {
        if (collisionPoly != null && collisionPoly.playersOnTop.size() > 0) {
            Iterator it = collisionPoly.playersOnTop.iterator();
            while (it.hasNext()) {
                moveRider((Player) it.next(), dx, dy, r);
            }
        }
    }

    /**
     * Draws the box only when bounds debugging is on, one colour per edge, with the same parallax
     * shift as the getters below, computed from the map's camera rect.
     */
    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch spriteBatch, Point offset) {
        float offX = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        float offY = (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
        if (Debug.showBounds) {
            Bitmap.drawLine(spriteBatch, left + offX - offset.x, top + offY - offset.y, left + offX - offset.x, bottom + offY - offset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(spriteBatch, right + offX - offset.x, top + offY - offset.y, right + offX - offset.x, bottom + offY - offset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(spriteBatch, right + offX - offset.x, top + offY - offset.y, left + offX - offset.x, top + offY - offset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(spriteBatch, right + offX - offset.x, bottom + offY - offset.y, left + offX - offset.x, bottom + offY - offset.y, 3, 0, 0, 255, 255);
        }
    }

    /**
     * A non-sticky rider is skipped when the platform moved further in +y in one frame than the
     * rider's maxVelocityY, leaving the rider to its own motion. Non-sticky riders turn about
     * their centre, sticky ones about their stored position, by the rotation change since
     * lastRotation.
     */
    public final void carryPlayer(Player p) {
        if (position.y - previousY > p.maxVelocityY && !collisionPoly.isSticky) return;
        float targetX = p.position.x + (position.x - previousX);
        float targetY = p.position.y + (position.y - previousY);
        if (!collisionPoly.isSticky) targetY += p.collision.getHeight() / 2;

        float newX = Utility.rotatedOffsetX(position.x, position.y, targetX, targetY, rotation - lastRotation);
        float newY = Utility.rotatedOffsetY(position.x, position.y, targetX, targetY, rotation - lastRotation);

        accumulatedRotation += (rotation - lastRotation);

        if (collisionPoly.isSticky && applyRotationToPlayer) {
            // Facing -1 mirrors the accumulated angle so the rider tilts with the platform either
            // way it faces.
            if (p.facingDirection == -1) p.rotation = -accumulatedRotation;
            else p.rotation = accumulatedRotation;
        }

        p.setPosition(newX, collisionPoly.isSticky ? newY : newY - p.collision.getHeight() / 2);
    }

    @Override
    public void onCameraUpdate() {
        if (followCamera) {
            // Skipped until update has cached the camera size, since the offsets divide by it.
            if (initialCameraWidth == 0 || initialCameraHeight == 0) return;
            float newOffX = (CameraController.getWidth() / initialCameraWidth) * cameraOffsetX;
            // position can be null here because camera callbacks may arrive outside the update
            // cycle; a fresh point is created instead of failing.
            if (position == null) position = new Point();
            if (followCameraX) position.x = CameraController.getCenterX() - newOffX;
            float newOffY = (CameraController.getHeight() / initialCameraHeight) * cameraOffsetY;
            if (followCameraY) position.y = CameraController.getCenterY() - newOffY;
            updateBounds();
        }
    }

    /**
     * Each player in playersOnTop is carried by this frame's displacement and rotation change.
     */
    public final void carryAllPlayers() {
        if (collisionPoly != null && collisionPoly.playersOnTop.size() > 0) {
            Iterator it = collisionPoly.playersOnTop.iterator();
            while (it.hasNext()) {
                carryPlayer((Player) it.next());
            }
        }
    }

    /**
     * Edge-triggered against the paint rect: play is attempted only on the frame the object enters
     * and stop only on the frame it leaves, so steady visibility does not restart the sound.
     */
    public final void updateScreenSound() {
        if (insideScreen) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                stopOnExit();
                insideScreen = false;
            }
        } else {
            if (areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                playOnEnter();
                insideScreen = true;
            }
        }
    }

    /**
     * The four parallax getters shift one edge by camera centre minus position times
     * parallaxFactor, or by nothing on a locked axis.
     */
    @Override
    public float getBottomWithParallax() {
        return bottom + (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
    }

    @Override
    public float getLeftWithParallax() {
        return left + (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
    }

    @Override
    public float getRightWithParallax() {
        return right + (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
    }

    @Override
    public float getTopWithParallax() {
        return top + (PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor);
    }

    /**
     * When the delay timer reports completion it is stopped and the sound played once. For a
     * started looping sound, volume is checked periodically, and a sound paused by sleep or
     * silence is restarted once volume is positive.
     */
    public final void updateSoundTimers() {
        if (soundDelayTimer != null && soundDelayTimer.tickBy(deltaTime)) {
            soundDelayTimer.stop();
            playOnceSound();
        }

        if (soundInstanceId != -1) {
            if (++soundCheckCounter > 30) {
                updateSoundVolume();
                soundCheckCounter = 0;
            }
            if (soundPausedBySleep && soundLoopCount == -1 && volume * soundVolume > 0) {
                startSound();
                soundPausedBySleep = false;
            }
        }
    }

    /**
     * Needs setCollisionPoly to have run, since the polygon is dereferenced directly.
     */
    @Override
    public boolean isCollisionWith(Collision entityCollision) {
        return collisionPoly.isIntersecting(entityCollision);
    }

    /**
     * Rates are scaled by deltaTime, e.g. dx 120 with deltaTime 0.5 moves 60, and the box is
     * refreshed right after.
     */
    public void moveByVelocity(float dx, float dy) {
        position.x += dx * deltaTime;
        position.y += dy * deltaTime;
        updateBounds();
    }

    public final void playOnEnter() {
        if (soundPlayType == enterScreenPlayType) {
            startSound();
        }
    }

    public final void stopOnExit() {
        if (soundStopType == exitScreenStopType) {
            stopSound();
        }
    }

    /**
     * Holds while the timer runs, the normalised angle sits within one step of a multiple of
     * angularPeriod and the timer has not fired; because of short-circuiting, the timer only ticks
     * inside that window. Example: start 0, target 90, velocity 5 reaches 90, then target becomes
     * 0, start 90 and velocity -5.
     */
    public final void sweepRotate() {
        float angle = Utility.normalizeAngle(rotation);
        if (!sweepTimer.isRunning() || !(angle % angularPeriod < Math.abs(angularVelocity)) || sweepTimer.tickBy(deltaTime)) {
            float normalized = Utility.normalizeAngle(rotation += angularVelocity);
            if (Utility.angleDiffAbs(normalized, sweepTarget) < Math.abs(angularVelocity)) {
                sweepTarget = sweepStart;
                sweepStart = (int) normalized;
                angularVelocity = -angularVelocity;
            }
        }
    }

    /**
     * Reversal needs the truncated normalised angle to equal sweepTarget exactly. Example:
     * velocity 3 from 0 hits 90 on the 30th step, while velocity 4 goes 88 then 92 and does not
     * equal 90.
     */
    public final void stepRotate() {
        rotation += angularVelocity;
        int int_angle = (int) Utility.normalizeAngle(rotation);
        if (int_angle == sweepTarget) {
            sweepTarget = sweepStart;
            sweepStart = int_angle;
            angularVelocity = -angularVelocity;
        }
    }

    @Override
    public void onPathEndReached() {
        super.onPathEndReached();
    }

    /**
     * Keys handled here are not passed to the superclass; "float" is consumed without effect.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v, String key, String value) {
        if (key.equals("ignorePlayer")) {
            if (collisionPoly != null) collisionPoly.setIgnoresPlayer(Boolean.parseBoolean(value));
        } else if (key.equals("float")) {
            // ignored
        } else if (key.equals("followCamera")) {
            followCamera = value.equals("true");
        } else {
            super.onSwitchEvent(switch_v, key, value);
        }
    }

    /**
     * Cosine and sine are cached before the superclass paint, which reads them; the high-precision
     * shader switch happens only once a cinematic has set the flag.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraCenter) {
        rotationCos = Utility.cosDeg(rotation);
        rotationSin = Utility.sinDeg(rotation);
        if (useHighpShaderOnPaint) GameGDX.instance.switchToHighpShaders();
        super.paint(spriteBatch, cameraCenter);
        drawBounds(spriteBatch, cameraCenter);
        if (pathWay != null) pathWay.debugDraw(spriteBatch, cameraCenter);
    }

    @Override
    public void printDecoPolySounds() {
        if (soundInstanceId != -1) {
            Sound sound = SoundManager.getSound(soundId);
            if (sound != null && sound.isInstancePlaying(soundInstanceId)) {
                Debug.log("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
            }
        }
    }

    /**
     * With a delay timer this only calls end() on it; the sound itself starts in updateSoundTimers
     * when tickBy returns true.
     */
    public final void startSound() {
        if (soundDelayTimer != null) {
            soundDelayTimer.end();
        } else {
            playOnceSound();
        }
    }

    /**
     * Old parameters are saved before position and rotation return to their initial values, then
     * the collision polygon, path and children are re-synced to that point.
     */
    @Override
    public void resetEntity() {
        saveOldParameters();
        rotation = initialRotation;
        position.x = initialPosition.x;
        position.y = initialPosition.y;
        if (collisionPoly != null) collisionPoly.setPosition(position.x, position.y);
        if (pathWay != null) pathWay.initForEntity(this, -1);
        updateChildren();
    }

    /**
     * Same pause window as sweepRotate, but the rotation never reverses.
     */
    public final void rotateContinuously() {
        float angle = Utility.normalizeAngle(rotation);
        if (sweepTimer.isRunning() && angle % angularPeriod < Math.abs(angularVelocity) && !sweepTimer.tickBy(deltaTime)) {
            // waiting
        } else {
            rotation += angularVelocity;
        }
    }

    /**
     * A valid parent (ID not -1) that should update keeps this object updating. Otherwise a path
     * overlapping the rect, the timeline entity being in range or the superclass test keep it
     * active.
     */
    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        boolean parentVisible = false;
        if (parent.ID != -1) parentVisible = parent.shouldUpdateObject(screenRect);
        if (parentVisible) return true;
        boolean pathVisible = false;
        if (!parentVisible && pathWay != null) pathVisible = pathOverlapsRect(screenRect);
        boolean selfVisible = parentVisible;
        boolean timelineVisible = false;
        if (currentEntityTimeLineManager != null) timelineVisible = currentEntityTimeLineManager.entity.shouldUpdateObject(screenRect);
        return selfVisible || parentVisible || pathVisible || timelineVisible || super.shouldUpdateObject(screenRect);
    }

    /**
     * Marks the sound paused only when it was actually playing, so only sounds that were running
     * resume later.
     */
    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        if (SoundManager.isSoundPlaying(soundId, soundInstanceId)) {
            stopSound();
            soundPausedBySleep = true;
        }
    }

    /**
     * Clamps to maxAngle using the raw, unnormalised rotation and stops; reaching within one step
     * of sweepTarget also stops, and unlike the sweep modes nothing reverses.
     */
    public final void rotateWithLimit() {
        float angle = Utility.normalizeAngle(rotation);
        if (!sweepTimer.isRunning() || !(angle % angularPeriod < Math.abs(angularVelocity)) || sweepTimer.tickBy(deltaTime)) {
            float normalized = Utility.normalizeAngle(rotation += angularVelocity);
            if (hasMaxAngle && (rotation <= maxAngle && angularVelocity < 0 || rotation > maxAngle && angularVelocity > 0)) {
                rotation = maxAngle;
                angularVelocity = 0;
            }
            if (Utility.angleDiffAbs(normalized, sweepTarget) < Math.abs(angularVelocity)) {
                angularVelocity = 0;
            }
        }
    }

    public boolean ignoreParentRotation;

    /**
     * A zero delay uses the timer-free stepRotate, which allows mode 1 without setSweepDelay.
     */
    public final void sweepRotateByMode() {
        if (sweepDelay == 0) {
            stepRotate();
        } else {
            sweepRotate();
        }
    }

    /**
     * The frame-start position is captured before anything moves, so every displacement later in
     * the frame is measured from it.
     */
    @Override
    public void update() {
        previousX = position.x;
        previousY = position.y;

        if (name.equals("Deco_Polygon_Moving.sawBlade._chasingSawBlade")) {
            Debug.breakpoint();
        }
        super.update();

        checkForAppliedOffsetAndMoveToOriginalPosition();

        // Camera following is suspended while the camera rect is locked.
        if (followCamera && !CameraController.isRectLocked()) {
            cacheCameraReference();
            if (followCameraX) {
                float camOffX = (CameraController.getWidth() / initialCameraWidth) * cameraOffsetX;
                position.x = CameraController.getCenterX() - camOffX;
            }
            if (followCameraY) {
                float camOffY = (CameraController.getHeight() / initialCameraHeight) * cameraOffsetY;
                position.y = CameraController.getCenterY() - camOffY;
            }
        }

        // Rotation runs before movement so lastRotation holds this frame's start angle; carrying
        // must follow both and precede the collision sync, which reuses previousX and previousY.
        updateRotationMode();
        updateSpeedAndPath();
        carryAllPlayers();
        updateCollisionPoly();
        updateSoundTimers();
        updateScreenSound();
        // A parent bone overrides position after the collision sync, so the bone position becomes
        // next frame's previousX and previousY.
        if (this.parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
    }

    /**
     * Pairs with updateBeforeCinematicTimeLineUpdate, which snapshots the previous values;
     * rotation modes are not run, so riders turn only by rotation changes the timeline made in
     * between.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateSpeedAndPath();
        carryAllPlayers();
        updateCollisionPoly();
        if (moveWithPlayer) {
            if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.isPlaying) {
                if (currentEntityTimeLineManager.currentTime != 0) {
                    useHighpShaderOnPaint = true;
                    PolygonMap instance = PolygonMap.getInstance();
                    // The vertex values are incremented on every call while the timeline plays, so
                    // the shift accumulates across frames.
                    float offset = (instance.cameraPosition.y - instance.secondOffset.y) / 512;

                    // every fifth float of a face's vertex data is shifted by the offset
                    int facesCount = faces.length;
                    for (int i = 0; i < facesCount; i++) {
                        for (int ii = 0; ii < faces[i].vertices.length; ii += 5) {
                            if (currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800) {
                                faces[i].vertices[ii + 4] += offset;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before the timeline moves the object so the after hook measures the timeline's
     * displacement and rotation.
     */
    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        previousX = position.x;
        previousY = position.y;
        lastRotation = rotation;
    }

    /**
     * Applies the parent's translation (zeroed on ignored axes), then re-places the point around
     * the parent with the given sine and cosine and scale. The displacement from the saved old
     * position shifts the box, the initial bounds and the collision polygon; rotation follows
     * unless ignored, then riders, children and the map grid are updated.
     */
    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        if (skipParentUpdate) return;

        float moveX = ignoreParentX ? 0 : dx;
        float moveY = ignoreParentY ? 0 : dy;
        saveOldParameters();

        position.x += moveX;
        position.y += moveY;

        float newX = Utility.offsetXAlt(parent.position.x, parent.position.y, position.x, position.y, sin, cos, getScaleX(), getScaleY());
        float newY = Utility.offsetYWeighted(parent.position.x, parent.position.y, position.x, position.y, sin, cos, getScaleY(), getScaleY());

        position.x = newX;
        position.y = newY;

        float deltaX = newX - oldX;
        float deltaY = newY - oldY;
        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;
        initialLeft += deltaX;
        initialRight += deltaX;
        initialTop += deltaY;
        initialBottom += deltaY;

        if (collisionPoly != null) {
            collisionPoly.move(deltaX, deltaY);
        }

        float rotDelta = ignoreParentRotation ? 0 : dtheta;
        rotation += rotDelta;

        if (collisionPoly != null) {
            if (collisionPoly.inheritsParentScale) {
                collisionPoly.setPositionScaleRotation(position, rotation, getScaleX(), getScaleY());
            } else {
                collisionPoly.setPositionRotation(position, rotation);
            }
        }

        moveAllRiders(deltaX, deltaY, rotDelta);
        updateChildren();
        PolygonMap instance = PolygonMap.getInstance();
        if (instance != null && gameObject != null) instance.grid.addGameObject(this);
    }

    @Override
    public void updateObjectBounds() {
        updateBounds();
    }

    /**
     * After the superclass rescales, position is rotated about the parent with the new scale, and
     * the collision polygon is rescaled only when it inherits scale.
     */
    @Override
    public void updateScaleFromParent(float newScaleX, float newScaleY) {
        super.updateScaleFromParent(newScaleX, newScaleY);

        float rotatedX = Utility.rotatedPointX(parent.position.x, parent.position.y, position.x, position.y, rotation, getScaleX(), getScaleY());
        float rotatedY = Utility.rotatedPointY(parent.position.x, parent.position.y, position.x, position.y, rotation, getScaleX(), getScaleY());
        position.x = rotatedX;
        position.y = rotatedY;

        if (collisionPoly != null && collisionPoly.inheritsParentScale) {
            collisionPoly.applyScaleRotation(rotation, getScaleX(), getScaleY());
        }
    }

    /**
     * lastRotation is recorded before any mode changes rotation; mode 4 without a path falls
     * through to continuous rotation.
     */
    public final void updateRotationMode() {
        lastRotation = rotation;
        if (rotationMode == 1) {
            sweepRotateByMode();
        } else if (rotationMode == 2) {
            rotateWithLimit();
        } else if (rotationMode == 4 && pathWay != null) {
            rotateTowardVelocity();
        } else {
            rotateContinuously();
        }
    }

    /**
     * Setting current, base and initial speed together means no easing at start.
     */
    public void setBaseSpeed(float speed) {
        movementSpeed = speed;
        baseSpeed = speed;
        initialSpeed = speed;
    }

    public void setPreviousPosition(float x, float y) {
        previousX = x;
        previousY = y;
    }

    public void setPathDirection(int dir) {
        pathDirection = dir;
    }

    /**
     * Keys are matched ignoring case and checked independently, and for several keys a value of
     * -999 means "leave unchanged".
     */
    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String key, float value) {
        if (key.equalsIgnoreCase("boulderSpeed") && collisionPoly != null) {
            collisionPoly.boulderSpeed = value;
        } else if (key.equalsIgnoreCase("speed")) {
            baseSpeed = value;
        } else if (key.equalsIgnoreCase("slideSpeed") && collisionPoly != null) {
            collisionPoly.setSlideSpeed(value);
        }

        if (key.equalsIgnoreCase("angularVelocity")) angularVelocity = value;
        if (key.equalsIgnoreCase("sweepAngle")) sweepTarget = (int) value;

        if (key.equalsIgnoreCase("maxAngle") && (value != -999)) {
            hasMaxAngle = true;
            // The max angle also becomes the sweep target, so rotateWithLimit stops at it from
            // either side.
            maxAngle = sweepTarget = (int) value;
        }

        if ((key.equalsIgnoreCase("reverseDirection") || key.equalsIgnoreCase("changeDirection")) && velocity != null && pathWay != null) {
            velocity = pathWay.reverse();
        }

        if (key.equalsIgnoreCase("direction") && velocity != null && pathWay != null) {
            int dir = (int) value;
            // A direction other than 1 or -1 shows an error, yet reverseWithDirection is still
            // called with it.
            if (Math.abs(dir) != 1) GameError.showError(aSwitch.name + " is setting direction of " + name + " as " + dir + ". Can either be 1 or -1", 1);
            pathWay.reverseWithDirection(dir);
        }

        // Any value other than -999 turns enemy ignoring on; it is never turned off here.
        if (key.equalsIgnoreCase("ignoreEnemy") && (value != -999)) collisionPoly.ignoresEnemy = true;

        if (key.equalsIgnoreCase("posX") && (value != -999)) {
            boolean updatePosition = true;
            // When the same switch also sets posY, posX only records the x value and leaves the
            // refresh to the posY branch, which then saves old parameters once for both axes.
            for (int i = 0; i < aSwitch.getRules().length; i++) {
                if (aSwitch.getRules()[i].getAttribute().equals("posY")) updatePosition = false;
            }
            if (updatePosition) saveOldParameters();
            initialPosition.x = value;
            if (updatePosition) {
                updateChildren();
                if (pathWay != null) pathWay.initForEntity(this, -1);
                if (collisionPoly != null) updateCollisionPoly();
            }
        }

        if (key.equalsIgnoreCase("posY") && (value != -999)) {
            saveOldParameters();
            initialPosition.y = -value;
            updateChildren();
            if (pathWay != null) pathWay.initForEntity(this, -1);
            if (collisionPoly != null) updateCollisionPoly();
        }

        if (key.equalsIgnoreCase("playSound")) {
            // Zero stops the sound and clears the paused flag so updateSoundTimers does not resume
            // it; any other value starts it.
            if (value == 0) {
                stopSound();
                soundPausedBySleep = false;
            } else {
                startSound();
            }
        }

        if (pathWay != null && key.equalsIgnoreCase("changePos") && value != -999) {
            saveOldParameters();
            pathWay.resetToStart();
            updateChildren();
            if (collisionPoly != null) updateCollisionPoly();
        }
    }
}
