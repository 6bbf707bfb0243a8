/*
 * An invisible grouping object, placed from map data, that carries child entities and moves them
 * along a path, after the camera or with a bone, and can release its children one at a time. The
 * constructor reads attributes through loadParameters. Then onCreatedAllObjects records child
 * offsets and, when an entry position or offset is given, hides the children and orders them by
 * their angle around this object. Each update moves and rotates the object, removes it once it has
 * no children while dieIfNoChildren is set, and on each tick of childSpawnTimer sends the next
 * child in angle order flying to its entry point. Switch events change speed, rotation, velocity
 * and camera following at run time.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Collections;

public class EmptyObject extends GameObject {
    /**
     * When true, updateChildren calls updateFromParentEmpty on each child instead of the base
     * child update.
     */
    public boolean useEmptyChildUpdate = false;
    /**
     * Fraction of the gap to the camera closed on each update, derived as -moveWithPlayer/1000:
     * "-500" gives 0.5, and "true" gives -(-999)/1000 = 0.999.
     */
    public float playerFollowFactor;
    public boolean maintainChildPositions;
    /**
     * Maps each child to its offset from this object, computed by Point.difference; built only
     * when maintainChildPositions is set.
     */
    public DictionaryKeyValue childOffsets;
    public float targetTime;
    /**
     * Maps an angle key to a child; spawnTimes holds the same keys sorted ascending, and
     * nextChildIndex walks through them.
     */
    public DictionaryKeyValue childrenByTime;
    public Timer childSpawnTimer;
    /**
     * -999 marks a coordinate as not set; the absolute entry position is used only when both X and
     * Y are set.
     */
    public int entryPositionX = -999;
    public int entryPositionY = -999;
    public int nextChildIndex;
    public ArrayList spawnTimes;
    public int startingSpawnAngle;
    /**
     * Used when no complete entry position exists; X is added to the child's own x and Y is
     * subtracted from its y.
     */
    public int entryOffsetY = -999;
    public int entryOffsetX = -999;
    /**
     * When true, path movement and the follow, velocity or bone movement pause while the player's
     * HP is exactly 0.
     */
    public boolean stopOnPlayerDie;

    /**
     * Bounds entries are read as [0] left, [1] top, [2] right, [3] bottom, relative to position,
     * so this must run again after position changes.
     */
    private void updateBoundsFromInfo(EntityMapInfo mapInfo) {
        left = position.x + mapInfo.bounds[0];
        right = position.x + mapInfo.bounds[2];
        top = position.y + mapInfo.bounds[1];
        bottom = position.y + mapInfo.bounds[3];
    }

    /**
     * Each attribute is a string with a default; malformed text makes the parse throw, and the
     * exception leaves the constructor.
     */
    private void loadParameters(EntityMapInfo entityMapInfo) {
        movementSpeed = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("speed", "2")));
        dieIfNoChildren = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("dieIfNoChildren", "true")));
        useWorldRotation = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("useWorldRotation", "false")));
        maintainChildPositions = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("maintainChildPositions", "false")));
        rotateWithParent = !Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("dontRotateWithParent", "false")));
        // Float.parseFloat accepts a trailing f, so the defaults "1f" and "0.3f" parse to 1.0 and
        // 0.3.
        targetTime = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("targetTime", "1f")));
        startingSpawnAngle = Integer.parseInt(((String) entityMapInfo.attributes.getOrDefault("startingSpawnAngle", "90")));
        float spawnTime = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("childSpawnInterval", "0.3f")));
        // An interval of exactly -999 means no spawn timer is created.
        if (spawnTime != -999f) {
            childSpawnTimer = new Timer(spawnTime);
        }
        // "---" stands for an absent attribute; the value is "x,y" in integers, so "40,-20" gives
        // entryOffsetX 40 and entryOffsetY -20.
        String entryOffsets = (((String) entityMapInfo.attributes.getOrDefault("entryOffsets", "---")));
        if (!entryOffsets.equals("---")) {
            String[] offsets = entryOffsets.split(",");
            entryOffsetX = Integer.parseInt(offsets[0]);
            entryOffsetY = Integer.parseInt(offsets[1]);
        }
        String entryPosition = (((String) entityMapInfo.attributes.getOrDefault("entryPosition", "---")));
        if (!entryPosition.equals("---")) {
            String[] offsets = entryPosition.split(",");
            entryPositionX = Integer.parseInt(offsets[0]);
            entryPositionY = Integer.parseInt(offsets[1]);
        }
        // Rotation change per unit of deltaTime; 0 when the attribute is absent.
        angularVelocity = entityMapInfo.attributes.containsKey("angularVelocity") ? Float.parseFloat(((String) entityMapInfo.attributes.get("angularVelocity"))) : 0;
        // Bounds follow the position the object has at construction.
        updateBoundsFromInfo(entityMapInfo);
        // The key's presence alone turns following on. "true" in any case writes the default -999
        // into position[2] of the map info; any other value is parsed as a float and stored there.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            moveWithPlayer = true;
            if (((String) entityMapInfo.attributes.get("moveWithPlayer")).equalsIgnoreCase("true")) {
                entityMapInfo.position[2] = -999;//default followfactor
            } else {
                entityMapInfo.position[2] = Float.parseFloat(((String) entityMapInfo.attributes.get("moveWithPlayer")));
            }
            playerFollowFactor = -entityMapInfo.position[2] / 1000f;
            // lockX and lockY are read only when moveWithPlayer is present; otherwise they stay
            // false until a string switch event sets them.
            lockX = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("lockX", "false")));
            lockY = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("lockY", "false")));
        }
        stopOnPlayerDie = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("stopOnPlayerDie", "false")));
    }

    public float angularVelocity;
    public boolean lockY;
    /**
     * Three-second timer that _deallocateClass cancels and releases.
     */
    public Timer timer = new Timer(3f);
    public boolean rotateWithParent;
    public boolean dieIfNoChildren;
    public boolean useWorldRotation;
    public boolean lockX;

    /**
     * Gets a direction from pathWay, then moves along each axis. On a plain axis it advances by
     * velocity times speed, deltaTime and the path speedFactor. On an axis with sine-wave movement
     * it steps onto a smoothed sine base instead. update calls it only when pathWay is non-null.
     */
    public void moveAlongPath() {
        float finalYOffset = 0;
        float finalXOffset = 0;
        // The returned velocity is the direction used for both axes below.
        velocity = pathWay.advance(position, velocity, movementSpeed, pathType);
        if (ySineWaveMovementOnPath) {
            if (pathWay != null) {
                // Target is the path's Y at the current x plus amplitude times sin(angle).
                sineWaveTargetBaseY = pathWay.getYForX(position.x) + sineWaveAmplitude * (float) Math.sin(sinewaveAngle);
                // A base of exactly 0 counts as unset, so the first frame jumps straight to the
                // target instead of lerping up from 0.
                if (sineWaveBaseY == 0) {
                    sineWaveBaseY = sineWaveTargetBaseY;
                } else {
                    // Lerp factor 0.1 closes a tenth of the gap per update: base 100 and target
                    // 120 give 102.
                    sineWaveBaseY = Utility.lerp(sineWaveBaseY, sineWaveTargetBaseY, 0.1f);
                }
                // Phase advances and the offset applies only while moving horizontally faster than
                // 0.1; otherwise finalYOffset stays 0 and Y holds.
                if (movementSpeed > 0.1f && Math.abs(velocity.x) > 0.1f) {
                    sinewaveAngle += sineWaveAngularRotation * pathWay.speedFactor;
                    finalYOffset = sineWaveBaseY - position.y;
                }
            }
        }
        if (xSineWaveMovementOnPath) {
            if (pathWay != null) {
                sineWaveTargetBaseX = pathWay.getXForY(position.y) + sineWaveAmplitude * (float) Math.sin(sinewaveAngle);
                if (sineWaveBaseX == 0) {
                    sineWaveBaseX = sineWaveTargetBaseX;
                } else {
                    sineWaveBaseX = Utility.lerp(sineWaveBaseX, sineWaveTargetBaseX, 0.1f);
                }
                if (movementSpeed > 0.1f && Math.abs(velocity.y) > 0.1f) {
                    // Both axes share sinewaveAngle, so with both enabled the phase advances twice
                    // per update.
                    sinewaveAngle += sineWaveAngularRotation * pathWay.speedFactor;
                    finalXOffset = sineWaveBaseX - position.x;
                }
            }
        }
        // On a sine axis the offset replaces velocity movement and places the object on the
        // smoothed base in one step.
        if (xSineWaveMovementOnPath) {
            position.x = position.x + finalXOffset;
        } else {
            position.x = position.x + velocity.x * movementSpeed * deltaTime * pathWay.speedFactor;
        }
        if (ySineWaveMovementOnPath) {
            position.y = position.y + finalYOffset;
        } else {
            position.y = position.y + velocity.y * movementSpeed * deltaTime * pathWay.speedFactor;
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }


    @Override
    public boolean isHandlingChildPositions() {
        if(maintainChildPositions)
            return true;
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // A startingZ of -999 leaves z unchanged.
        if(startingZ!=-999 )
            position.z = startingZ;
        if (maintainChildPositions) {
            childOffsets = new DictionaryKeyValue();
            if (childrenList != null && childrenList.size() > 0) {
                for (int i = 0; i < childrenList.size(); i++) {
                    Entity child = childrenList.get(i);
                    Point offset = Point.difference(position, child.position);
                    childOffsets.put(child, offset);
                }
            }
        }
        // Angle-ordered release is set up when any entry field is given; update then uses the
        // absolute position only if both its coordinates are set, and the offsets otherwise.
        if(entryPositionX!=-999||entryPositionY!=-999||entryOffsetX!=-999||entryOffsetY!=-999) {
            childrenByTime = new DictionaryKeyValue();
            spawnTimes = new ArrayList();
            for (int i = 0; i < childrenList.size(); i++) {
                // The key is the child's angle from this object plus startingSpawnAngle,
                // normalised and truncated to a whole number. With the default of 90, a child at
                // 45.7 gets 135 when normalisation leaves 135.7 unchanged.
                float time = (int) Utility.normalizeAngleDouble(Utility.pointAngle(position, childrenList.get(i).position) + startingSpawnAngle);
                // shift the key until it no longer collides with another child
                if (childrenByTime.get(time) != null) {
                    // Colliding keys step up by 0.1, so two children at 135 get keys 135 and about
                    // 135.1.
                    while (childrenByTime.get(time) != null) {
                        time += 0.1f;
                    }
                }
                spawnTimes.add(time);
                childrenByTime.put(time, childrenList.get(i));
                // Every child is hidden when ordering is set up.
                childrenList.get(i).hide = true;
            }
            // Sorting the backing list ascending makes children leave in order of increasing angle
            // key.
            Collections.sort(spawnTimes.list);
            Debug.breakPoint();
        }
    }

    @Override
    public void updateChildren() {
        if (!useEmptyChildUpdate) {
            super.updateChildren();
        } else {
            for (int i = 0; i < childrenList.size(); i++)
                childrenList.get(i).updateFromParentEmpty();
        }
    }

    public EmptyObject(EntityMapInfo entityMapInfo) {
        super(8999, entityMapInfo);
        loadParameters(entityMapInfo);
        // Reports the bounds height as total frames and the width as the current frame, both
        // computed at call time; every other call does nothing.
        animation = new Animation() {
            @Override
            public int getTotalFrames() {
                return (int) (bottom - top);
            }

            @Override
            public void setAnimation(int enumVal) {

            }

            @Override
            public int getCurrentFrame() {
                return (int) (right - left);
            }

            @Override
            public void update() {

            }

            @Override
            public void play(int animationID, boolean loopAnimation, int frameOffset) {

            }

            @Override
            public void deallocate() {

            }
        };
        isGlobalEntity = true;
    }

    @Override
    public boolean shouldUpdateObject(Rect cam) {
        return super.shouldUpdateObject(cam);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void update() {
        // Path movement pauses while stopOnPlayerDie is set and the player's HP is 0.
        if ((!stopOnPlayerDie || ViewGameplay.getPlayer().currentHP != 0) && pathWay != null)
            moveAlongPath();
        // Rotation keeps running even while movement is paused.
        rotation += angularVelocity * deltaTime;
        // A null or empty child list with dieIfNoChildren (default true) flags removal; the rest
        // of this update still runs.
        if ((childrenList == null || (childrenList != null && childrenList.size() == 0)) && dieIfNoChildren) {
            setRemove(true);
        }
        // Any exception in the release step is discarded, so the movement below still runs on
        // every update.
        try {
            // One child is released per timer tick.
            if (childSpawnTimer.tick()) {
                if (nextChildIndex < spawnTimes.count()) {
                    // Fetches the child under the nextChildIndex-th smallest key.
                    Entity fruit = (Entity) childrenByTime.get(spawnTimes.get(nextChildIndex));
                    if (fruit instanceof Fruit) {
                        // Only Fruit children fly; other children just use up a slot. Offsets
                        // example: a child at (100,200) with offsets 40,30 flies to (140,170).
                        if(entryPositionX!=-999&&entryPositionY!=-999) {
                            ((Fruit) fruit).startFlyingTo(entryPositionX, entryPositionY);
                        }else{
                            ((Fruit) fruit).startFlyingTo(fruit.position.x + entryOffsetX, fruit.position.y - entryOffsetY);
                        }
                        ((Fruit) fruit).setMoveDuration(targetTime);
                    }
                    // The timer stops once the last key has been used.
                    nextChildIndex++;
                    if (nextChildIndex >= spawnTimes.size())
                        childSpawnTimer.stop();
                } else {
                    childSpawnTimer.stop();

                }
            }

        } catch (Exception e) {
        }
        // At most one movement mode runs, checked in this order: camera following, velocity,
        // parent bone.
        if (!stopOnPlayerDie || ViewGameplay.getPlayer().currentHP != 0) {
            if (moveWithPlayer) {
                // Camera x 500, position 300 and factor 0.5 give an offset of +100; a locked axis
                // gets 0.
                float xOffset = (CameraController.getX() - position.x) * (lockX ? 0 : playerFollowFactor);
                float yOffset = (CameraController.getY() - position.y) * (lockY ? 0 : playerFollowFactor);
                position.x = position.x + xOffset;
                position.y = position.y + yOffset;
            } else if (shouldMoveWithVelocity) {
                moveWithVelocity();
            }
            else if (parentBone != null) {
                // Position and rotation are copied from the bone on each update, overriding any
                // path movement made earlier in the same frame.
                position.x = parentBone.getWorldX();
                position.y = parentBone.getWorldY();
                if (useWorldRotation) {
                    rotation = -parentBone.getWorldRotationX();
                } else {
                    rotation = parentBone.getRotation();
                }
                float scaleX = parentBone.getScaleX();
                // A zero bone scale is replaced by 0.0001, so setScale never receives zero.
                if (scaleX == 0) {
                    scaleX = 0.0001f;
                }
                float scaleY = parentBone.getScaleY();
                if (scaleY == 0) {
                    scaleY = 0.0001f;
                }
                setScale(scaleX, scaleY);
            }
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // When rotateWithParent is false, the parent's rotation change is replaced by 0.
        float rot = rotateWithParent ? dtheta : 0;
        // When attached to a bone, parent propagation is skipped because update already places the
        // object from the bone.
        if (parentBone == null) {
            super.updateFromParent(dx, dy, rot, sin, cos);
        }
    }

    @Override
    public void animationStateComplete(int animID) {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromInfo(entityMapInfo);
    }

    @Override
    public void setKeepAlive() {
        // keepAlive defaults to true; kept-alive objects register their name with PolygonMap.
        keepAlive = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true")));
        if(keepAlive)
            PolygonMap.getInstance().addEntityName(this);
    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Kept-alive objects stay in the cinematic timelines.
        if(!keepAlive)
            super.removeFromCinematicTimeLines();
    }

    /**
     * Draws the path, then the bounds as a magenta rectangle, with each corner shifted by point_g.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point point_g) {
        int colorR = 255;
        int colorG = 0;
        int colorB = 255;

        if (pathWay != null)
            pathWay.debugDraw(ex, point_g);

        Bitmap.drawLine(ex, left - point_g.x, top - point_g.y, left - point_g.x, bottom - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, left - point_g.x, top - point_g.y, right - point_g.x, top - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, left - point_g.x, bottom - point_g.y, right - point_g.x, bottom - point_g.y, 3, colorR, colorG, colorB, 255);
        Bitmap.drawLine(ex, right - point_g.x, bottom - point_g.y, right - point_g.x, top - point_g.y, 3, colorR, colorG, colorB, 255);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point_g) {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
        // Names are matched case-insensitively; since the checks are independent ifs, each name
        // matches at most one of them.
        if (eventName.equalsIgnoreCase("speed"))
            movementSpeed = value;
        if (eventName.equalsIgnoreCase("angularVelocity"))
            angularVelocity = value;
        if (eventName.equalsIgnoreCase("activate")) {
            // Only the value 1 calls end on childSpawnTimer; other values are ignored.
            if (value == 1)
                childSpawnTimer.end();
        }
        if (eventName.equalsIgnoreCase("velocityX")) {
            // Velocity events set the target for one axis and enable velocity movement, which
            // update uses only while moveWithPlayer is off.
            targetVelocity.x = value;
            shouldMoveWithVelocity = true;
        }
        if (eventName.equalsIgnoreCase("velocityY")) {
            targetVelocity.y = value;
            shouldMoveWithVelocity = true;
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, String value) {
        // String events match case-sensitively; any value other than "true" (in any case) sets the
        // flag false.
        if (eventName.equals("moveWithPlayer")) {
            moveWithPlayer = Boolean.parseBoolean(value);
        } else if (eventName.equals("lockX")) {
            lockX = Boolean.parseBoolean(value);
        } else if (eventName.equals("lockY")) {
            lockY = Boolean.parseBoolean(value);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the base deallocation runs; the flag resets afterward so a
        // later call runs again.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (timer != null)
            timer.cancel();
        timer = null;
        super._deallocateClass();

        isDeallocating = false;
    }
}
