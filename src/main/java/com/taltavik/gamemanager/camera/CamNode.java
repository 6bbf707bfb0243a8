/*
 * Models one camera region from level data and steers the shared camera rectangle while it is the
 * current node. The constructor turns the "bounds" entry into a world rectangle and maps the
 * "activateBy" property to an activation mode. tryActivate, activateFor and activate hand control
 * from one node to the next: they copy this node's base configuration into CameraController's
 * shared config, carry over the previous node's zoom and offsets, and can arm a blended snap
 * through startRect. Each update() binds the controller's shared config, rects and target, runs
 * the selected scroll function to place nodeRect, eases it from last frame's viewRect, applies
 * edge anchoring and writes the result back into viewRect. The static zoomBlend is shared by every
 * node, and paint and paintAnchor draw debug overlays.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CamNode
{
    /**
     * Entry i names the config.scrollFunction value handled by case i of applyScrollFunction: 0
     * ground, 1 always centred, 2 dead-zone, 3 polygon.
     */
    public static final String[] scrollOptionNames = {"scrollOnGround", "scrollAlways", "scrollOutSideLimits", "centerCamWithGround"};

    /**
     * Width over height of the design resolution; the float cast keeps the fraction. updateZoom
     * and checkAnchor use it to derive one side of a rect from the other so the aspect is kept.
     */
    public static final float screenAspect = (float) GameManager.designWidth / GameManager.designHeight;
    /**
     * Static, so one blend value serves whichever node is snapping. setStartRect resets it to 0
     * and updateZoom moves it toward 1.
     */
    public static float zoomBlend = 0;
    /**
     * When true, tryActivate skips the horizontal bounds test and activates unconditionally.
     */
    public static boolean alwaysActive = false;

    public NodeConfiguration config; //store config values of current frame
    public NodeConfiguration baseConfig; //default config values
    //prime node properties
    public boolean active;
    /**
     * Last frame's camera rect (CameraController.lastRect). Each frame's easing starts from it,
     * and it receives the final rect at the end of update.
     */
    public Rect viewRect;
    /**
     * The controller's currentRect, rewritten each frame by the scroll functions, zoom easing and
     * anchoring.
     */
    public Rect nodeRect;
    /**
     * The camera target's live position, rebound in every update.
     */
    public Point targetPos;

    //snapping
    public boolean snapPending;
    /**
     * Only read in activate, where it forces a start rect to be captured even when no cam position
     * is configured.
     */
    public boolean resetPending;

    //animation
    public Rect startRect;
    /**
     * Scale that the rect size eases from. At the end of update it becomes designWidth divided by
     * the resulting width, never below minZoom.
     */
    public float targetZoom;

    /**
     * Eased horizontal offset of the scroll target from targetPos. activate copies it from the
     * previous node so a switch does not jump.
     */
    public float smoothOffsetX, smoothOffsetY;
    /**
     * Half-heights of the vertical dead zone above and below the centre, computed in
     * updateBoundaryScroll and drawn by paint.
     */
    public float topDeadZone;
    public float bottomDeadZone;
    public float topDistance;
    public float bottomDistance;
    public Rect cachedRect;
    public boolean disabled;
    /**
     * Easing factor of the current frame. It restarts at config.lerp each frame and is then pulled
     * toward targetLerp.
     */
    public float currentLerp;
    /**
     * Counted once per activate call and compared with maxActivation in activateFor and
     * notifyActivated.
     */
    public int activationCount = 0;
    /**
     * Used only on the special-target path. It becomes true once smoothOffsetX is within 50 of the
     * desired offset, and while false the fixed slow rate 0.03 is used.
     */
    public boolean settled;
    public boolean disposed = false;
    public boolean flipped;
    /**
     * activateMode comes from the activateBy property. facingFrames counts consecutive frames of
     * moving while facing -1 and is capped at 300.
     */
    public int activateMode, facingFrames;
    //constraint
    public int anchorSide = -1;
    /**
     * Coordinate of the edge that was held when checkAnchor last set anchorSide.
     */
    public float anchorEdge;
    /**
     * Set by bindPolygon. It must be bound before scroll function 3 runs, because
     * scrollAlongPolygon reads it.
     */
    public Collision collision;

    public Point origin;
    public String name;
    /**
     * paint rewrites this point on every call instead of allocating a new one.
     */
    public Point labelPos = new Point();
    public Point scrollTarget; //point where scrolling is targeted to
    /**
     * World-space region built in the constructor and used by tryActivate, containsPoint, overlaps
     * and paint.
     */
    public Rect bounds;
    public DictionaryKeyValue properties;
    public int nodeId;
    /**
     * Progress from 0 to 1 of easing lerp toward targetLerp. Each update adds 1/(targetTime*60),
     * so a targetTime of 2 reaches 1 after 120 updates.
     */
    public float transitionTime = 0;

    /**
     * "bounds" must hold four numbers (left, top, right, bottom) relative to origin. With bounds
     * 0,0,100,50 and origin (10,20), the result is Rect(10,20,100,50).
     */
    public CamNode(String name, Point origin, DictionaryKeyValue pairs, DictionaryKeyValue properties) {

        this.properties = properties;
        this.nodeId = 9994;
        float[] box = Utility.parseFloatArray((String) pairs.get("bounds")); //left top right bottom

        // The int casts truncate toward zero, so 10.7 becomes 10 and -3.5 becomes -3.
        int left = (int) (box[0] + origin.x);
        int top = (int) (box[1] + origin.y);

        int right = (int) (box[2] + origin.x);
        int bottom = (int) (box[3] + origin.y);

        this.bounds = new Rect(left, top, right - left, bottom - top);
        baseConfig = new NodeConfiguration(pairs, properties, origin);
        baseConfig.camPosition = null; //rect does not exist yet

        String activateBy = (String) properties.getOrDefault("activateBy", "");
        // Only mode 0 changes behaviour in overlaps. Every other value, including the fallback 1
        // for an absent or unknown activateBy, uses the point test there.
        if (activateBy.equals("cameraCollision")) {
            activateMode = 0;
        } else if (activateBy.equals("playerCollision")) {
            activateMode = 1;
        } else if (activateBy.equals("cameraTopCollision")) {
            activateMode = 4;
        } else if (activateBy.equals("cameraRightCollision")) {
            activateMode = 3;
        } else if (activateBy.equals("cameraBottomCollision")) {
            activateMode = 5;
        } else if (activateBy.equals("cameraLeftCollision")) {
            activateMode = 2;
        } else {
            activateMode = 1;
        }

        this.origin = origin;
        scrollTarget = new Point();

        this.name = name;
    }

    public static void clearStatics()
    {
    }

    //scroll along x axis
    public final void updateHorizontalScroll() {

        // With width 800 and offsetX 0.3, xOffset is 160. The rect is later centred on targetPos.x
        // + 160, which puts the target 240 from the left edge, i.e. at 0.3 of the width.
        float xOffset = nodeRect.getWidth() * (0.5f - config.offsetX);

        // Only targets with ID 100 or 1010 get the facing and settle logic. Every other target
        // eases straight toward xOffset.
        if (CameraController.cameraTarget.ID == 100 || CameraController.cameraTarget.ID == 1010) {
            //facingFrames hack!

            if (ViewGameplay.getPlayer().facingDirection == -1 && ViewGameplay.getPlayer().velocity.x != 0) {
                // The cap holds the counter at 300 while the condition lasts, so it cannot grow
                // without limit.
                if (facingFrames < 300) {
                    facingFrames++;
                }
            } else {
                facingFrames = 0;
            }

            // The offset follows the player's facing only after 300 frames in a row of moving
            // with facingDirection -1. Short turns don't swing the camera.
            if (facingFrames >= 300) {
                xOffset *= ViewGameplay.getPlayer().facingDirection;
            }
            // The sign comparison detects that the desired offset has swung to the other side.
            // Clearing settled then forces the slow 0.03 rate until the offset is within 50 again.
            flipped = Utility.signOf(xOffset) != Utility.signOf(smoothOffsetX);
            //reset settle
            if (flipped && settled) {
                settled = false;
            }

            // Before settling, the rate is fixed at 0.03 regardless of config, so the swing after
            // a flip stays gradual.
            if (!settled) {

                smoothOffsetX = Utility.lerp(smoothOffsetX, xOffset, 0.03f);
                settled = Utility.magnitudeDiff(smoothOffsetX, xOffset) < 50;

            } else {

                // Math.max keeps the rate at 0.03 or more even when currentLerp is smaller or
                // zero.
                smoothOffsetX = Utility.lerp(smoothOffsetX, xOffset, Math.max(0.03f, currentLerp));

            }
        } else {
            //everything else does not need this hack!
            smoothOffsetX = Utility.lerp(smoothOffsetX, xOffset, Math.max(0.03f, currentLerp));
        }
        //scroll to adjusted target
        scrollTarget.x = targetPos.x + smoothOffsetX;
    }

    public final void updateVerticalScroll() {
        // This uses the same formula as the horizontal offset, applied to height. An offsetY of
        // 0.5 gives 0 and centres the target vertically.
        float yOffset = CameraController.getCameraTarget().ID == 100 ? nodeRect.getHeight() * (0.5f - (config.offsetY - 0.0F)) : nodeRect.getHeight() * (0.5f - config.offsetY);

        // Vertical offset is not smoothed; it takes effect on the same frame.
        smoothOffsetY = yOffset;

        //set target point
        scrollTarget.y = targetPos.y + smoothOffsetY;
    }

    /**
     * Reads baseConfig, not the per-frame config. activate calls it every time, so a new node
     * clears any player clamp left by the previous one.
     */
    public final void applyLockFlags() {
        if (baseConfig.isTrapPlayerX) {
            ViewGameplay.getPlayer().setClampX(true);
        } else {
            ViewGameplay.getPlayer().setClampX(false);
        }

        if (baseConfig.isTrapPlayerY) {
            ViewGameplay.getPlayer().setClampY(true);
        } else {
            ViewGameplay.getPlayer().setClampY(false);
        }
    }

    /**
     * Requires config.camPosition and startRect. The goal rect sits at camPosition with width
     * designWidth/camScale and height derived from screenAspect; camScale 2 halves both sides.
     */
    public void updateZoom() {
        float w = GameManager.designWidth / config.camScale;
        float h = w / screenAspect;
        Rect target = new Rect(config.camPosition.x, config.camPosition.y, w, h);

        // With centerOnZoom, the goal keeps camPosition and only targetPos moves to its centre.
        // Otherwise each axis not locked (lockScroll != 1) keeps the current nodeRect position, so
        // only locked axes travel to camPosition.
        if (CameraController.centerOnZoom) {
            targetPos.x = target.getCenterX();
            targetPos.y = target.getCenterY();
        } else {

            if (config.lockScrollX != 1) {
                target.setX(nodeRect.getX()); //set target point
            }

            if (config.lockScrollY != 1) {
                target.setY(nodeRect.getY());
            }

        }
        // The check runs before zoomBlend grows, so the snap ends on the frame after the blend
        // gets close enough. zoomBlend only approaches 1, so an exact comparison would never pass.
        if (Math.abs(zoomBlend - 1) < 0.02f) {
            snapPending = false;
        }
        // Each frame interpolates from the fixed startRect by the absolute amount zoomBlend, not
        // from the previous frame's rect.
        nodeRect.setX(Utility.lerp(startRect.getX(), target.getX(), zoomBlend));
        nodeRect.setY(Utility.lerp(startRect.getY(), target.getY(), zoomBlend));

        nodeRect.setWidth(Utility.lerp(startRect.getWidth(), target.getWidth(), zoomBlend));
        nodeRect.setHeight(Utility.lerp(startRect.getHeight(), target.getHeight(), zoomBlend));

        //increase blend
        zoomBlend = Utility.lerp(zoomBlend, 1, config.lerp);

        // Copies the result into viewRect so that the normal easing continues from here once
        // snapPending clears.
        viewRect.copyFrom(nodeRect);
        targetZoom = config.camScale;
    }

    /**
     * Ends a pending snap and moves viewRect to target at once; nodeRect is left for the next
     * update.
     */
    public void snapTo(Rect target) {
        snapPending = false;

        viewRect.copyFrom(target);
    }

    /**
     * Order matters: the scroll function places nodeRect at last frame's size, the size is eased
     * toward camScale, position and size are blended from viewRect, and then anchoring runs and
     * the result is committed.
     */
    public void update() {
        // A suspended controller leaves all rects untouched, including the reference rebinding
        // below.
        if (CameraController.isSuspended()) return;

        // These are the controller's shared objects, not copies. Every write to nodeRect or
        // viewRect below changes CameraController.currentRect and cameraRect.
        this.config = CameraController.cameraConfig;

        this.nodeRect = CameraController.currentRect;
        this.viewRect = CameraController.lastRect;
        this.targetPos = CameraController.cameraTarget.position;
        // Positions are computed here with the width left over from the previous frame, before the
        // size is updated below.
        applyScrollFunction();
        //set target dimensions

        if (targetZoom == config.camScale) {
            nodeRect.setWidth(GameManager.designWidth / config.camScale);
            nodeRect.setHeight(GameManager.designHeight / config.camScale);
        } else {
            nodeRect.setWidth(GameManager.designWidth / Utility.lerp(targetZoom, config.camScale, 0.3f));
            nodeRect.setHeight(GameManager.designHeight / Utility.lerp(targetZoom, config.camScale, 0.3f));
            targetZoom = Math.abs(targetZoom - config.camScale) < 0.001f ? config.camScale : targetZoom;
        }

        //slowly increase lerp towards specified target lerp

        if (isOutsideView()) {
            // When holding the anchored edge would need a zoom below minZoom, this frame's scroll
            // result is dropped and the last rect is kept.
            nodeRect.setWidth(viewRect.getWidth());
            nodeRect.setHeight(viewRect.getHeight());
            nodeRect.copyFrom(viewRect);
        } else {

            // The snap path returns before anchoring and before the targetZoom update at the end;
            // updateZoom does its own copy into viewRect.
            if (snapPending) {
                updateZoom();
                return;
            }

            // currentLerp is rebuilt from config.lerp every frame, so it does not compound. A
            // targetLerp of 0 means no transition.
            currentLerp = config.lerp;

            //use smooth transition
            if (config.targetLerp != 0) {

                currentLerp = Utility.interpolateSimple(currentLerp, config.targetLerp, transitionTime);
                transitionTime += 1 / (config.targetTime * 60);
                if (transitionTime >= 1) {
                    transitionTime = 1;
                }
            }

            // Blends from last frame's rect toward the position just computed. A lerp of 1 jumps
            // there; smaller values lag behind.
            nodeRect.setX(Utility.lerp(viewRect.getX(), nodeRect.getX(), currentLerp));
            nodeRect.setY(Utility.lerp(viewRect.getY(), nodeRect.getY(), currentLerp));
            nodeRect.setWidth(Utility.lerp(viewRect.getWidth(), nodeRect.getWidth(), currentLerp));
            nodeRect.setHeight(Utility.lerp(viewRect.getHeight(), nodeRect.getHeight(), currentLerp));
        }

        // Returning here also skips the copy into viewRect and the targetZoom update below.
        if (!CameraController.anchoringEnabled) return;

        // For a locked axis, applyAnchor pins the rect to last frame's position once the lockDelay
        // countdown has finished.
        if (config.lockScrollX == 1 || config.lockScrollY == 1) {
            //player should be anchored
            applyAnchor();
        }

        // anchorSide names the view edge that is held while the size changes: 0 top, 1 right, 2
        // bottom, 3 left, -1 none. It was set by the previous frame's checkAnchor, which runs
        // next.
        switch (anchorSide) {
            case 0: {
                nodeRect.setY(viewRect.getY());
                break;
            }
            case 1: {
                nodeRect.setX(viewRect.getRight() - nodeRect.getWidth());
                break;
            }
            case 2: {
                nodeRect.setY(viewRect.getBottom() - nodeRect.getHeight());
                break;
            }
            case 3: {
                nodeRect.setX(viewRect.getX());

                break;
            }
        }

        // checkAnchor can enlarge nodeRect to keep the target inside a locked view, and it sets
        // anchorSide for the next frame.
        checkAnchor();

        viewRect.copyFrom(nodeRect);


        // The zoom implied by the final width is kept for the next frame. A rect half the design
        // width gives 2, floored at minZoom.
        float target = GameManager.designWidth / nodeRect.getWidth();
        targetZoom = target;

        if (targetZoom < config.minZoom) {
            targetZoom = config.minZoom;
        }
    }

    /**
     * Takes the polygon's crossing at the target's x that lies nearest the target's y, and ignores
     * crossings outside the painted area's vertical range. With offsetYBottom 0.7 and camera
     * height 600, the centre sits 120 above the ground line, so the ground appears at 0.7 of the
     * height.
     */
    public final void scrollAlongPolygon() {
        float y = Utility.nearestValue(collision.getYIntersections(targetPos.x), targetPos.y);

        if (y > PolygonMap.paintRect.top && y < PolygonMap.paintRect.bottom) {
            scrollTarget.y = (float) (y + (0.5 - config.getOffsetYBottom()) * CameraController.getHeight());
        }

    }

    /**
     * Disposes each non-null owned object and nulls the field, so a repeated call finds nothing
     * left to release.
     */
    public void dispose() {

        if (disposed) return;
        disposed = true;

        if (baseConfig != null) {
            baseConfig.deallocate();
        }

        baseConfig = null;

        if (config != null) {
            config.deallocate();
        }

        config = null;

        if (bounds != null) {
            bounds.dispose();
        }

        bounds = null;

        if (origin != null) {
            origin.dispose();

        }

        origin = null;

        if (viewRect != null) {
            viewRect.dispose();

        }

        viewRect = null;

        if (nodeRect != null) {
            nodeRect.dispose();
        }

        nodeRect = null;

        if (cachedRect != null) {
            cachedRect.dispose();

        }

        cachedRect = null;

        if (scrollTarget != null) {
            scrollTarget.dispose();
        }

        scrollTarget = null;

        if (targetPos != null) {
            targetPos.dispose();
        }

        targetPos = null;
        if (startRect != null) {
            startRect.dispose();

        }

        startRect = null;

        if (labelPos != null) {
            labelPos.dispose();
        }

        labelPos = null;
        disposed = false;
    }

    /**
     * A null fromNode makes this the prime node: a fresh config copy and a current rect at
     * camPosition, sized designWidth/camScale, are built from baseConfig. That path reads
     * camPosition, so it needs it to be set.
     */
    public void activate(CamNode fromNode) {
        if (fromNode != null) {
            // The lerp transition restarts when the target lerp changes or a cam position will
            // snap.
            if (fromNode.baseConfig.targetLerp != this.baseConfig.targetLerp || fromNode.baseConfig.camPosition != null) {
                transitionTime = 0;
            }
        }
        if (fromNode == null) {
            if (!validatePrimeNode()) {
                GameError.showError(name + " should be primeNode!!!");
            }

            //set target values
            CameraController.cameraConfig = new NodeConfiguration(baseConfig);
            // Height uses designHeight/camScale here rather than screenAspect.
            CameraController.currentRect = new Rect(CameraController.cameraConfig.camPosition.x, CameraController.cameraConfig.camPosition.y,
                    GameManager.designWidth / CameraController.cameraConfig.camScale, GameManager.designHeight / CameraController.cameraConfig.camScale);
            //set the prime node attributes here
            snapPending = baseConfig.camPosition != null;
            // Starting with targetZoom equal to camScale makes update use the exact size straight
            // away.
            targetZoom = baseConfig.camScale;

        } else {
            //prime node already exists. Set from node to prime node
            CameraController.cameraConfig.applyConfiguration(baseConfig);

            // Inheriting the previous node's zoom, viewRect reference and smooth offsets lets the
            // camera continue from its current state without a jump.
            targetZoom = fromNode.targetZoom;
            CameraController.setCurrentNode(this);

            snapPending = baseConfig.camPosition != null;

            viewRect = fromNode.viewRect;
            smoothOffsetX = fromNode.smoothOffsetX;
            smoothOffsetY = fromNode.smoothOffsetY;
        }

        if (snapPending || resetPending) {
            // Copies currentRect into a new Rect, so later writes to the shared rect do not move
            // the snap's starting point.
            setStartRect(new Rect().copyFrom(CameraController.currentRect));
        }

        //set lock flags
        applyLockFlags();
        // The count rises even when no snap is armed; activateFor compares it with maxActivation.
        activationCount++;
    }

    /**
     * A minZoom of -999 means no minimum and disables anchoring, as do a running lockDelay and
     * ignoreAnchor. The rect only grows, by a 50-unit margin past the target, keeping the opposite
     * edge fixed.
     */
    public final void checkAnchor() {
        if (config.minZoom == -999 || config.lockDelay > 0 || config.ignoreAnchor) {
            //can never anchor
            return;
        }

        //check sides where target touches the edge of rect

        Rect rect = new Rect().copyFrom(nodeRect); //working rect

        // Example: nodeRect top 0, bottom 360, target y 30 (< 50). Height becomes 360-30+50 = 380,
        // width 380*screenAspect, y becomes -20, and the bottom stays at 360, so anchorSide is 2.
        if (config.lockScrollY == 1) {
            //testing Y
            if (targetPos.y < nodeRect.getY() + 50) {
                //target near top: bottom edge stays fixed
                rect.setHeight(nodeRect.getBottom() - targetPos.y + 50);
                rect.setWidth(rect.getHeight() * screenAspect);
                rect.setY(targetPos.y - 50);
                anchorSide = 2;
                anchorEdge = nodeRect.getBottom();

            } else if (targetPos.y > nodeRect.getBottom() - 50) {
                //target near bottom: top edge stays fixed

                rect.setHeight(targetPos.y + 50 - rect.getTop());
                rect.setWidth(rect.getHeight() * screenAspect);
                anchorSide = 0;
                anchorEdge = nodeRect.getTop();
            }
        }

        // The x test runs second, so when both axes trigger, its width, height and anchorSide
        // overwrite those from the y test.
        if (config.lockScrollX == 1) {
            //test x
            if (targetPos.x < nodeRect.getLeft() + 50) {
                //target near left: right edge stays fixed
                rect.setWidth(nodeRect.getRight() - targetPos.x + 50);
                rect.setHeight(rect.getWidth() / screenAspect);
                rect.setX(targetPos.x - 50);
                anchorSide = 1;
                anchorEdge = nodeRect.getRight();
            } else if (targetPos.x > nodeRect.getRight() - 50) {
                //target near right: left edge stays fixed
                rect.setWidth(targetPos.x + 50 - rect.getLeft());
                rect.setHeight(rect.getWidth() / screenAspect);
                anchorSide = 3;
                anchorEdge = nodeRect.getLeft();
            }
        }

        // The grown rect is adopted only while its zoom stays above minZoom. For example, with
        // minZoom 0.5 it may widen up to twice the design width.
        float target = GameManager.designWidth / rect.getWidth();

        if (target > config.minZoom) {
            nodeRect.copyFrom(rect);
        }

        // A zoom matching camScale means the rect did not need to grow, so the anchor is released.
        if (Math.abs(target - config.camScale) < 0.001f) {
            anchorSide = -1;
        }

        // Both axes at -1, or no minimum zoom, always clear the anchor.
        if ((config.lockScrollX == -1 && config.lockScrollY == -1) || config.minZoom == -999) {
            anchorSide = -1;
        }
    }

    /**
     * Only horizontal overlap between the bounds and the camera view is tested; vertical position
     * is ignored.
     */
    public void tryActivate(CamNode fromNode) {
        if (alwaysActive || (bounds.getLeft() <= CameraController.getRight()  && bounds
                .getRight() >= CameraController.getLeft())) {
            activateFor(fromNode);
        }

    }

    public void deactivate() {
        active = false;
    }

    public void onEnter() {
    }

    /**
     * Called on the node being left. After maxActivation activations (-999 means no limit), and
     * unless keepAlive is set, the controller returns to the prime node.
     */
    public void notifyActivated(CamNode fromNode) {
        if (baseConfig.maxActivation != -999) {
            if (activationCount >= baseConfig.maxActivation && !baseConfig.keepAlive) {
                //return to prime

                CameraController.returnToPrimeNode(this);

            }

        }
    }

    /**
     * active is set before the early returns, so it stays true even when the switch is refused.
     * fromNode must be non-null because equals is called on it.
     */
    public void activateFor(CamNode fromNode) {
        active = true;

        if (fromNode.equals(this) || !fromNode.canActivate())
            return;

        if (baseConfig.maxActivation != -999) {
            if (activationCount >= baseConfig.maxActivation) {
                return;
            }
        }

        // The node being left is notified before this node applies its configuration.
        fromNode.notifyActivated(this); //notify about onto-activation on this node

        activate(fromNode);
    }

    /**
     * Arms a snap for this node and restarts the shared zoomBlend at 0.
     */
    public void setStartRect(Rect startRect) {
        snapPending = true;
        zoomBlend = 0;
        this.startRect = startRect;
    }

    /**
     * The comparisons are strict, so points exactly on an edge are outside. A disabled node
     * contains nothing.
     */
    public boolean containsPoint(float x, float y) {
        if (disabled) {
            return false;
        }

        return x > bounds.getLeft() && x < bounds.getRight() && y > bounds.getTop() && y < bounds.getBottom();
    }

    /**
     * Mode 0 tests strict rect overlap with the bounds; every other mode tests whether playerRef
     * lies strictly inside them.
     */
    public boolean overlaps(Rect rect, Point playerRef) {
        if (disabled) {
            return false;
        }

        if (activateMode == 0) {
            return rect.getLeft() < bounds.getRight() && rect.getRight() > bounds.getLeft() && rect.getTop() < bounds.getBottom() && rect.getBottom() > bounds.getTop();
        }

        return playerRef.x > bounds.getLeft() && playerRef.x < bounds.getRight() && playerRef.y > bounds.getTop() && playerRef.y < bounds.getBottom();
    }

    /**
     * With an anchor, true when the distance from the held edge to the target plus the 50 margin
     * exceeds the view size at minZoom. Example: top held at 0, target y 700, designHeight/minZoom
     * 720, and 750 > 720 gives true.
     */
    public final boolean isOutsideView() {
        if (anchorSide != -1) {
            if (config.minZoom == config.camScale) {
                return false;
            }

            // Equal minZoom and camScale returns before this switch, because no zooming out is
            // possible.
            switch (anchorSide) {
                case 0: {
                    //top anchored
                    return (targetPos.y - viewRect.getTop() + 50) > (GameManager.designHeight / config.minZoom);

                }
                case 1: {
                    //right anchor
                    return (viewRect.getRight() - targetPos.x + 50) > (GameManager.designWidth / config.minZoom);

                }
                case 2: {
                    //bottom anchor
                    return (viewRect.getBottom() - targetPos.y + 50) > (GameManager.designHeight / config.minZoom);

                }
                case 3: {
                    //left anchor
                    return (targetPos.x - viewRect.getLeft() + 50) > (GameManager.designWidth / config.minZoom);

                }
            }
        }
        return false;
    }

    /**
     * -999 marks an unset value and 0 an unset lock mode. Every missing field is collected and
     * printed in a single message.
     */
    public boolean validatePrimeNode() {
        String missingFields = "";

        if (baseConfig.camPosition == null) {
            missingFields = missingFields + "[*]Cam Rect is missing\n";
        }

        if (baseConfig.offsetX == -999) {
            missingFields += "[*]offsetX is missing\n";
        }

        if (baseConfig.offsetY == -999) {
            missingFields += "[*]offsetY is missing\n";
        }

        if (baseConfig.lockScrollX == 0) {
            missingFields += "[*]lockScrollX is missing\n";
        }

        if (baseConfig.lockScrollY == 0) {
            missingFields += "[*]lockScrollY is missing\n";
        }

        if (baseConfig.scrollFunction == -999) {
            missingFields += "[*]scrollFunction is missing\n";
        }

        if (baseConfig.lerp == -999) {
            missingFields += "[*]lerp is missing\n";
        }

        if (missingFields.equals("")) {
            return true;
        } else {
            Debug.print("CamNode " + name + " is not primeNode for following reasons\n" + missingFields);
            return false;
        }
    }

    /**
     * A false result from the node being left blocks the switch in activateFor.
     */
    public boolean canActivate() {
        return true;
    }

    /**
     * lockDelay counts down one per call before locking starts, and it writes to the shared
     * config. Once it reaches 0, locked axes are pinned to last frame's position so the rect stops
     * scrolling on them.
     */
    public final void applyAnchor() {
        if (config.lockDelay > 0) {
            config.lockDelay--;
            return;
        }
        if (config.lockScrollX == 1) {
            nodeRect.setX(viewRect.getX()); //set target point
        }

        if (config.lockScrollY == 1) {
            nodeRect.setY(viewRect.getY()); //set target point
        }
    }

    /**
     * Looks up the collision polygon named by the "belongsTo" property; scrollAlongPolygon depends
     * on the result.
     */
    public void bindPolygon() {
        String poly = (String) properties.get("belongsTo");
        collision = PolygonMap.getInstance().getCollisionPolyByName(poly);
    }

    /**
     * cPoint is subtracted to turn world coordinates into screen coordinates. The trailing numbers
     * are colour components. Any exception in drawing is caught and printed, so the frame
     * continues.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cPoint) {
        try {
            //draw border
            if (CameraController.currentNode.equals(this)) {
                Bitmap.drawThickLine(polygonSpriteBatch, CameraController.getLeft(), CameraController.getCenterY() - topDeadZone, 0, nodeRect.getWidth(), cPoint, 255, 100, 0);
                Bitmap.drawThickLine(polygonSpriteBatch, CameraController.getLeft(), CameraController.getCenterY() + bottomDeadZone, 0, nodeRect.getWidth(), cPoint, 0, 255, 100);
                Bitmap.drawYellowLine(polygonSpriteBatch, CameraController.getLeft(), CameraController.getCenterY(), 0, 2500, cPoint);
                Bitmap.drawThickLine(polygonSpriteBatch, CameraController.getCenterX(), CameraController.getCenterY(), 90, topDeadZone, cPoint, 255, 100, 0);
                Bitmap.drawThickLine(polygonSpriteBatch, CameraController.getCenterX(), CameraController.getCenterY(), 270, bottomDeadZone, cPoint, 0, 255, 100);
                Bitmap.drawThickLine(polygonSpriteBatch, ViewGameplay.getPlayer().position.x, CameraController.getCenterY(), 90, CameraController.getCenterY(), cPoint, 0, 0, 255);

            }

            if (CameraController.currentNode.equals(this)) {
                Bitmap.drawPixel(polygonSpriteBatch, bounds.getX() - cPoint.x, bounds.getY() - cPoint.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150); //draw bounds

            } else {
                Bitmap.drawPixel(polygonSpriteBatch, bounds.getX() - cPoint.x, bounds.getY() - cPoint.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100); //draw bounds

            }
            labelPos.x = bounds.getLeft();
            labelPos.y = bounds.getTop();
            baseConfig.paintDebug(polygonSpriteBatch, cPoint, labelPos);

            if (CameraController.currentNode.equals(this)) {
                //draw lock countdown time
                if ((config.lockScrollX == 1 || config.lockScrollY == 1) && config.lockDelay > 0) {
                    // Dividing the frame count by 60 gives seconds at 60 updates per second.
                    Bitmap.drawText(polygonSpriteBatch, "Locking in " + config.lockDelay / 60, bounds.getX() - cPoint.x, origin.y - cPoint.y, 255, 255, 255, 255);
                }
            }
        } catch (Exception e) {
            Debug.print("Exception in CamNode paint :)");
        }
    }

    /**
     * Labels the held edge at fixed screen positions; the side labels are rotated 270 and 90
     * degrees.
     */
    public void paintAnchor(PolygonSpriteBatch polygonSpriteBatch) {
        switch (anchorSide) {
            case 0: {
                Bitmap.drawStringColored(polygonSpriteBatch, "ANCHORED", 350, 0, 255, 0, 0, 150);

                break;
            }
            case 1: {
                Bitmap.drawTransformedText(polygonSpriteBatch, "ANCHORED", 800, 200, 255, 0, 0, 150, 1, 0, 0, 270);
                break;
            }

            case 2: {
                Bitmap.drawStringColored(polygonSpriteBatch, "ANCHORED", 350, 450, 255, 0, 0, 150);
                break;
            }

            case 3: {
                Bitmap.drawTransformedText(polygonSpriteBatch, "ANCHORED", 0, 200, 255, 0, 0, 150, 1, 0, 0, 90);
                break;

            }
        }
    }

    /**
     * Keeps the half-width or half-height around scrollTarget inside the hard limits; -999
     * disables a limit. With hardLimitLeft 0, width 800 and x 300, 300-400 ≤ 0, so x becomes 400.
     * Left is checked before right and bottom before top, so the first check wins when a view is
     * larger than its range.
     */
    public final void clampToBounds() {
        if (config.lockScrollX != 1) {

            if (scrollTarget.x - nodeRect.getWidth() / 2 <= config.hardLimitLeft && config.hardLimitLeft != -999) {
                //left

                scrollTarget.x = config.hardLimitLeft + nodeRect.getWidth() / 2;
            } else if (scrollTarget.x + nodeRect.getWidth() / 2 >= config.hardLimitRight && config.hardLimitRight != -999) {
                //right
                scrollTarget.x = config.hardLimitRight - nodeRect.getWidth() / 2;
            }
        }
        if (config.lockScrollY != 1) {

            if (scrollTarget.y + nodeRect.getHeight() / 2 >= config.hardLimitBottom && config.hardLimitBottom != -999) {
                //bottom
                scrollTarget.y = config.hardLimitBottom - nodeRect.getHeight() / 2;
            } else if (scrollTarget.y - nodeRect.getHeight() / 2 <= config.hardLimitTop && config.hardLimitTop != -999) {
                //top
                scrollTarget.y = config.hardLimitTop + nodeRect.getHeight() / 2;
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The offsets are applied, then the limits, and the rect is centred on the clamped target.
     */
    public void updateCentered() {
        updateHorizontalScroll();
        updateVerticalScroll();
        clampToBounds();
        //apply adjustment using offset
        nodeRect.setX(scrollTarget.x - nodeRect.getWidth() / 2);
        nodeRect.setY(scrollTarget.y - nodeRect.getHeight() / 2);
    }

    /**
     * scrollTarget starts at the rect's centre, so any axis a scroll function leaves alone keeps
     * its current position. An unknown function logs a message each frame and leaves nodeRect
     * where it is.
     */
    public void applyScrollFunction() {
        scrollTarget.x = Utility.average(nodeRect.getLeft(), nodeRect.getRight());
        scrollTarget.y = Utility.average(nodeRect.getTop(), nodeRect.getBottom());

        switch (config.scrollFunction) {
            case 0: {
                updateOnGround();
                break;
            }

            case 1: {
                //scroll always
                updateCentered();

                break;
            }

            case 2: {
                //scroll outside limits
                updateBoundaryScroll();
                break;
            }
            case 3: {
                updateOnPolygon();
                break;
            }
            default: {
                if (Debug.enabled) {
                    DebugScreenDisplay.addDebugText("CameraController", "Scroll function is absent for CamNode " + name);
                }
                Debug.print("Scroll function is absent for CamNode " + name);
            }
        }
    }

    /**
     * While the player is airborne, scrollTarget.y stays at the rect's centre, so the camera does
     * not follow jumps vertically.
     */
    public final void updateOnGround() {
        updateHorizontalScroll();

        if (ViewGameplay.getPlayer().isOnGround) {
            updateVerticalScroll();
        }

        clampToBounds();
        //apply adjustment using offset
        nodeRect.setX(scrollTarget.x - nodeRect.getWidth() / 2);
        nodeRect.setY(scrollTarget.y - nodeRect.getHeight() / 2);
    }

    /**
     * The target moves only enough to bring the player back inside the dead zone. With height 600
     * and offsetYTop 0.3, topDeadZone is 120; a player bottom 150 below the centre with
     * bottomDeadZone 120 gives tDiff 30, so the target moves down 30. The downward case is checked
     * first.
     */
    public void updateBoundaryScroll() {
        updateHorizontalScroll();

        topDeadZone = Math.abs(0.5f - config.getOffsetYTop()) * nodeRect.getHeight();
        bottomDeadZone = Math.abs(0.5f - config.getOffsetYBottom()) * nodeRect.getHeight();

        topDistance = scrollTarget.y - ViewGameplay.getPlayer().top;
        bottomDistance = ViewGameplay.getPlayer().bottom - scrollTarget.y;

        float bDiff = topDistance - topDeadZone;
        float tDiff = bottomDistance - bottomDeadZone;

        if (tDiff >= 0) {
            scrollTarget.y += tDiff;
        } else if (bDiff >= 0)
            scrollTarget.y -= bDiff;

        clampToBounds();
        nodeRect.setX(scrollTarget.x - nodeRect.getWidth() / 2);
        nodeRect.setY(scrollTarget.y - nodeRect.getHeight() / 2);
    }

    /**
     * Hard limits are not applied in this mode; the rect is centred directly on the
     * polygon-adjusted target.
     */
    public final void updateOnPolygon() {

        updateHorizontalScroll();

        scrollAlongPolygon();

        nodeRect.setX(scrollTarget.x - nodeRect.getWidth() / 2);
        nodeRect.setY(scrollTarget.y - nodeRect.getHeight() / 2);
    }

    /**
     * A disabled node reports no containment or overlap, so neither containsPoint nor overlaps
     * will match it.
     */
    public void setDisabled(boolean isDisabled) {
        disabled = isDisabled;
    }

}
