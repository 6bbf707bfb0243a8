/*
 * Drives the game camera from nodes defined in the map. The map loader registers nodes, teleport
 * nodes and camera rects by name, and initialize links each rect to its parent nodes and activates
 * a starting node. Each frame, update picks the node that overlaps the view, lets that node move
 * currentRect, and turns the rect into the map offset and the camera zoom. All state is static and
 * shared, so the nodes and camera rects must be created before initialize, and initialize must run
 * before update; dispose or deallocate drops the state between maps. Debug keys, manual panning
 * and node outlines all work on the same rect, and the position and size getters all read
 * currentRect.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

import java.util.Comparator;

public class CameraController {
    public static ArrayList<CamNode> visitedTeleportNodes; //visited teleport nodes
    public static boolean debugNodes = false;
    /**
     * Maps node names to nodes; the create methods fill it, applyCameraRect and assignExitNode
     * look nodes up in it, and reinitialize clears it.
     */
    public static DictionaryKeyValue nodesByName;
    /**
     * Only plain nodes whose attributes name a belongsTo group are added here.
     */
    public static DictionaryKeyValue groupedNodes;
    /**
     * Set each frame by updateDebugZoom to 4 divided by the zoom scale, so outlines keep a steady
     * thickness on screen.
     */
    public static float lineWidth;
    public static boolean isPlayerTarget;
    public static PolygonMap polygonMap;
    public static boolean scrollAllNodes;
    public static NodeConfiguration defaultConfig;
    /**
     * The debug key being held, or -1 when none; only releasing that same key clears it.
     */
    public static int debugKeyCode = -1;
    public static Rect currentRect; //Active rect
    public static Rect lastRect; //Rect of last Update cycle
    /**
     * Read by setCameraRect, initDefaultConfig and getOutOfBoundsTime; this class only ever sets
     * it to null.
     */
    public static NodeConfiguration cameraConfig;
    public static CamNode currentNode; //Active node
    public static Entity cameraTarget; //What camera follows
    /**
     * Keeps the order of creation; index 0 is the prime node, used as the start node and by
     * returnToPrimeNode.
     */
    public static ArrayList<CamNode> nodes;
    public static boolean manualPan; //debugging
    /**
     * Camera rects keyed by name; addCameraRect fills it and linkCameraRects consumes it.
     */
    public static DictionaryKeyValue cameraRects;
    public static boolean initialized;
    public static boolean suspended;
    public static Rect defaultRect = null; //copy of the rect taken when it gets locked
    public static boolean rectLocked = false;

    public static ArrayList<CameraEventListerner> cameraListeners;

    public static float cameraLerpSpeed = 0.1f;
    /**
     * When set, the follow point moves to the centre of the camera rect while zooming.
     */
    public static boolean centerOnZoom = false;
    /**
     * When cleared, nodes stop anchoring the player to the rect's locked sides.
     */
    public static boolean anchoringEnabled = true;
    /**
     * Rotation easing state: startLerp sets lerpPending, and update clears it once the angle has
     * landed on lerpTarget.
     */
    public static boolean lerpPending;
    public static int lerpTarget;
    public static float lerpCurrent;

    public static Entity getCameraTarget() {
        return cameraTarget;
    }

    //Return the next unvisited teleport node ahead of the player
    public static CamNode findNextTeleport() {
        // Works on a copy so the shared node list is left unchanged; the i-- keeps the index on
        // the element that slides into the removed slot.
        ArrayList<CamNode> teleportNodes = new ArrayList<>(nodes);

        for (int i = 0; i < teleportNodes.size(); i++) {

            if (teleportNodes.get(i) instanceof TeleportNode) {

            } else {
                teleportNodes.remove(i);
                i--;
            }
        }

        if (teleportNodes.size() == 0)
            return null;
        else {
            // Sorts by origin x ascending, so the first match below is the nearest unvisited
            // teleport to the right of the player; for example, origins 300, 900 and 1500 with the
            // player at 1000 and none visited give the node at 1500.
            teleportNodes.sort(new Comparator<CamNode>() {
                @Override
                public int compare(CamNode o1, CamNode o2) {
                    if (o1.origin.x > o2.origin.x)
                        return 1;
                    else if (o1.origin.x == o2.origin.x)
                        return 0;
                    else
                        return -1;
                }
            });

            for (int i = 0; i < teleportNodes.size(); i++) {
                CamNode n = teleportNodes.get(i);
                if (visitedTeleportNodes.contains(n)) {
                } else {
                    if (n.origin.x > ViewGameplay.getPlayerJA4().position.x) {
                        return n;
                    }
                }
            }
        }

        // All camnodes are vistited, go back to first camnodes
        visitedTeleportNodes.clear();
        // Reached only when at least one teleport node exists, because an empty list already
        // returned null; thanks to the sort this is the leftmost one.
        return teleportNodes.get(0);
    }

    public static void initialize(PolygonMap pmap, boolean spawn) {


        // Runs first so that every node's baseConfig holds its rect position and scale before any
        // node is activated below.
        linkCameraRects();

        polygonMap = pmap;
        scrollAllNodes = false;
        manualPan = false;
        visitedTeleportNodes = new ArrayList<>();
        defaultRect = new Rect();
        try {
            // A null node list makes this throw, which lands in the catch and leaves the
            // controller uninitialized with a fallback rect.
            currentNode = nodes.get(0);
            // With spawn set, the first node in list order that contains the camera object's
            // position wins; otherwise the prime node stays current.
            if(spawn){
                for (int i = 0; i < nodes.size(); i++) {
                    CamNode node = nodes.get(i);

                    if(node.containsPoint(ViewGameplay.cameraObject.position.x,ViewGameplay.cameraObject.position.y))
                    {
                        currentNode = node;
                        break;
                    }
                }
            }
            currentNode.activate(null);
            initDefaultConfig();
            // Copies currentRect as it stands after activation, so the first frame sees no
            // movement.
            lastRect = new Rect().copyFrom(currentRect);
            cameraTarget = ViewGameplay.getPlayerJA4();
        } catch (Exception e) {
            Debug.log("CAUGHT EXCEPTION");
            e.printStackTrace();
            initialized = false;
            // Fallback view of 800 by 480 at the map's camera position; update then takes its
            // uninitialized branch and follows the target directly.
            currentRect = new Rect(pmap.cameraPosition.x, pmap.cameraPosition.y, 800, 480);
            return;
        }

        suspended = false;
        initialized = true;

        // zeroPoint is set only once, from the top-left of the view after the first successful
        // initialization.
        if (PolygonMap.zeroPoint == null)
            PolygonMap.zeroPoint = new Point(getLeft(), getY());
    }

    public static boolean isCurrentNodeBonus() {
        if (currentNode == null) return false;
        return currentNode.baseConfig.isBonusArea;
    }

    public static boolean isInitialized() {
        return initialized && currentRect != null;
    }

    public static boolean isRectLocked() {
        return rectLocked;
    }

    //debugging
    public static void handleDebugKey(int keycode) {
        // With debugging on, one key toggles manual pan and forces node outlines on, another key
        // toggles the outlines, and any other key is stored as held for updateDebugZoom.
        if (!Debug.enabled) return;
        switch (keycode) {
            case 105:
                debugNodes = true;
                manualPan = !manualPan;
                break;

            case 104:
                debugNodes = !debugNodes;
                break;

            default:
                debugKeyCode = keycode;
                break;
        }
    }

    //debugging
    public static void onDebugKeyReleased(int keycode) {
        if (keycode == debugKeyCode) {
            debugKeyCode = -1;
        }
    }

    public static int getCurrentNodeType() {
        if (currentNode != null && currentNode.config != null)
            return currentNode.config.scrollFunction;
        // -999 means there is no current node or it has no config.
        return -999;
    }

    //Attach every camera rect to its parent nodes
    public static void linkCameraRects()
    {
        // Needs addCameraRect to have run at least once, because cameraRects starts out null.
        Iterator it = cameraRects.keyIterator();
        while (it.hasNext())
            applyCameraRect((CameraRect) cameraRects.get(it.next()));
    }

    /**
     * Scale is designWidth divided by the rect's width in whole units. A zero-width rect gives
     * an infinite float, with no exception thrown.
     */
    public static void applyCameraRect(CameraRect cr) {
        String[] parents = cr.belongsTo;
        String name = cr.name;

        // One rect can serve several nodes, and each of them gets the same scale and top-left; a
        // node that already holds a camPosition is reported through GameError.fail.
        for (String parent : parents) {
            CamNode n = (CamNode) nodesByName.get(parent);

            if (n == null)
                GameError.fail("Unable to find parentNode for " + name);

            // Coordinates are truncated before the width is taken; for example, left 100.7 and
            // right 900.2 give 900 - 100 = 800, which is a scale of 1 when designWidth is 800.
            int x = (int) cr.left;
            int y = (int) cr.top;
            int w = (int) cr.right;

            float scale = (float) GameManager.designWidth / (w - x);
            n.baseConfig.camScale = scale;
            if (n.baseConfig.camPosition != null)
                GameError.fail(n.name + " already has it's Rect assigned. Cannot assign " + name);
            Debug.log(name + "Assigned to " + n.name);
            // The z of the rect's anchor is carried into the node's position.
            n.baseConfig.camPosition = new Point(x, y, cr.anchor.z);

        }
    }


    public static void scaleRectToDefault(Rect pRect) {
        if (!CameraController.isRectLocked())
            return;

        // Applies only while the rect is locked: pRect's x scale becomes the locked width over its
        // own width, so 800 locked over a 400-wide rect gives 2.
        float scale = defaultRect.getWidth() / pRect.getWidth();
        pRect.setScaleX(scale);
    }

    public static void reinitialize(boolean spawn) {
        // The lock is dropped before initialize creates a fresh defaultRect.
        setRectLocked(false);
        initialize(PolygonMap.getInstance(), spawn);

        // The name map is discarded only after initialize has used it to link the camera rects;
        // later lookups by name find no map until a create method builds a new one.
        if (nodesByName != null) {
            nodesByName.clear();
            nodesByName = null;
        }
    }

    public static void notifyListeners() {
        // Refreshes the view and re-targets the player before the listeners run, so listeners see
        // the updated camera.
        ViewGameplay.getInstance().refreshCamera();
        CameraController.setCameraTarget(ViewGameplay.getPlayerJA4());
        for (int i = 0; cameraListeners != null && i < cameraListeners.size(); i++) {
            cameraListeners.get(i).onCameraUpdate();
        }
    }

    public static void paint(PolygonSpriteBatch polygonSpriteBatch, Point offset) {

        int zx = 0;
        int zy = 0;

        // Draws debug outlines only, shifted by offset. Before initialization it draws just the
        // manual-pan rect; after it, node outlines when debugNodes is set, plus the current rect
        // while panning manually.
        if (!initialized) {
            if (manualPan) {
                float x = currentRect.getLeft() - offset.x;
                float y = currentRect.getTop() - offset.y;

                float w = currentRect.getWidth();
                float h = currentRect.getHeight();
                Bitmap.drawRegion(polygonSpriteBatch, x, y, w, h, zx, zy, 255, 255, (int) lineWidth);
            }
            return;
        }

        if (debugNodes && nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                CamNode node = nodes.get(i);
                node.paint(polygonSpriteBatch, offset);
            }

        }
        if (manualPan && currentRect != null) {
            float x = currentRect.getLeft() - offset.x;
            float y = currentRect.getTop() - offset.y;
            float w = currentRect.getWidth();
            float h = currentRect.getHeight();
            Bitmap.drawRegion(polygonSpriteBatch, x, y, w, h, zx, zy, 255, 255, (int) lineWidth);
        }

    }

    public static void paintDebugOverlay(PolygonSpriteBatch polygonSpriteBatch) {
        // A current node with this id gets its anchor painted even when node debugging is off.
        if (currentNode != null && currentNode.nodeId == 9993)
            currentNode.paintAnchor(polygonSpriteBatch);
        if (!debugNodes) return;
        // The scale is shown as the inverse of the camera's zoom scale.
        String text = "Current Scale:" + 1 / GameManager.camera.getZoomScale();
        Bitmap.drawText(polygonSpriteBatch, text, 0, 450, 66, 133, 244, 255);

        if (currentNode != null) {
            text = "Current Node:" + currentNode.name;
            Bitmap.drawText(polygonSpriteBatch, text, 0, 500, 66, 133, 244, 255);
        }

        if (currentNode != null)
            currentNode.paintAnchor(polygonSpriteBatch);

        if (cameraConfig != null) {
            int buttonRectW = 200;
            int buttonRectH = 150;
            Bitmap.drawPixel(polygonSpriteBatch, 0, 0, buttonRectW, buttonRectH, 195, 195, 195, 200);
            cameraConfig.paintDebugColored(polygonSpriteBatch, new Point(0f, 0f), new Point(0f, 0f), 211, 0, 234, 200);
        }
    }

    public static void removeNode(CamNode node) {
        Debug.log("Removing CamNode : " + node.name);
        nodes.remove(node);
    }

    public static void resumeScrolling() {
        suspended = false;
    }

    public static void setCameraRect(Rect pRect) {
        // Ignored on desktop while the entity editor controls are shown.
        if (PlatformService.isDesktop()) {
            if (DebugEntityEditor.showControls) return;
        }
        // Both rects take the new value, so this frame sees no movement between them.
        currentRect.copyFrom(pRect);
        lastRect.copyFrom(pRect);

        //Scale Set
        float newScale = GameManager.designWidth / pRect.getWidth();
        float epsilon = 0.01f;
        // A scale within 0.01 of the config's base scale snaps to it; for example, a base of 1 and
        // a 795-wide rect with designWidth 800 give 1.0063, which is stored as 1.
        if (Math.abs(cameraConfig.baseScale - newScale) <= epsilon)
            newScale = cameraConfig.baseScale;
        cameraConfig.camScale = newScale;

        // Needs cameraConfig and currentNode to be set; the node's targetZoom follows the chosen
        // scale.
        currentNode.targetZoom = cameraConfig.camScale;
        float width = pRect.getWidth();
        float height = pRect.getHeight();
        // The offset is the rect centre minus half the screen size. For example, left 100 and
        // width 800 with designWidth 800 gives offset x 100.
        CameraController.polygonMap.cameraPosition.x = (int) (pRect.getLeft() + width / 2 - GameManager.designWidth / 2);
        CameraController.polygonMap.cameraPosition.y = (int) (pRect.getTop() + height / 2 - GameManager.designHeight / 2);
        // The camera zoom uses the raw ratio, not the snapped scale.
        float zoom = (float) GameManager.designWidth / width;
        GameManager.camera.setZoom(zoom);
    }

    public static void setCameraRotation(float angle) {
        GameManager.camera.setRotation(angle);
    }

    public static void setCurrentNode(CamNode node) {
        currentNode = node;
    }

    /**
     * Hands the camera back to the first node of the map, the one it starts on.
     */
    public static void returnToPrimeNode(CamNode from) {
        if (nodes == null || nodes.size() == 0) return;
        CamNode prime = nodes.get(0);
        if (prime != from) prime.activate(from);
        currentNode = prime;
    }

    public static void setCameraTarget(Entity entity) {
        cameraTarget = entity;
    }

    public static void setRectLocked(boolean b) {
        // Assigns the flag and, only when locking, copies the current view into defaultRect, the
        // width that scaleRectToDefault measures against; defaultRect exists once initialize has
        // run.
        if (rectLocked = b)
            copyCurrentRectTo(defaultRect);
    }

    public static void startLerp(int target, float lerpSpeed) {
        // From here, update eases the rotation from lerpCurrent toward target at lerpSpeed each
        // frame until it arrives.
        lerpPending = true;
        cameraLerpSpeed = lerpSpeed;
        lerpTarget = target;
        // The lerp starts from the angle the camera was last rotated to.
        lerpCurrent = GameManager.camera.lastRotation;
    }

    public static void markNodeVisited(CamNode node) {
        // findNextTeleport skips the nodes recorded here.
        visitedTeleportNodes.add(node);
    }

    public static void startCameraEffect(int effectId, float amount, int duration) {
        applyCameraEffect(effectId, amount, duration, false);
    }

    /**
     * Disposes the nodes, the map, the configs, the rects and the target, then nulls every
     * reference; deallocate below only drops references.
     */
    public static void dispose() {
        if (nodesByName != null) {
            Iterator it = nodesByName.keyIterator();
            while (it.hasNext()) {
                CamNode node = (CamNode) nodesByName.get(it.next());
                if (node != null)
                    node.dispose();
            }
            nodesByName.clear();
        }
        nodesByName = null;

        if (polygonMap != null)
            polygonMap.dispose();
        polygonMap = null;
        if (defaultConfig != null)
            defaultConfig.deallocate();
        defaultConfig = null;

        if (cameraConfig != null)
            cameraConfig.deallocate();
        cameraConfig = null;

        if (currentNode != null)
            currentNode.dispose();

        currentNode = null;

        if (currentRect != null)
            currentRect.dispose();

        currentRect = null;

        if( lastRect != null)
            lastRect.dispose();

        lastRect = null;

        if (cameraTarget != null)
            cameraTarget._deallocateClass();

        cameraTarget = null;
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i) != null)
                    nodes.get(i).dispose();
            }
            nodes.clear();
        }

        nodes = null;
        cameraRects = null;
    }

    public static void applyCameraEffect(int effectId, float amount, int duration, boolean persist) {
        GameManager.camera.startTranslateShake(effectId, amount, duration, persist);
    }

    public static CamNode createCamNode(float[] boundMinMax, DictionaryKeyValue dictionaryKeyValue) {
        if (nodes == null)
            nodes = new ArrayList<>();

        String name = (String) dictionaryKeyValue.get("name");
        String attr = (String) dictionaryKeyValue.get("attributes");
        // attributes holds semicolon-separated key=value pairs; for example, belongsTo=a;area=3
        // gives the two keys belongsTo and area.
        DictionaryKeyValue atrributes = Utility.parseKeyValues(Utility.splitString(attr, ";"), "=");

        CamNode newNode = new CamNode(name, new Point(boundMinMax[0], boundMinMax[1], boundMinMax[2]), dictionaryKeyValue, atrributes);
        // List order is creation order, so the first node created becomes the prime node.
        nodes.add(newNode);

        if (nodesByName == null)
            nodesByName = new DictionaryKeyValue();

        if (groupedNodes == null)
            groupedNodes = new DictionaryKeyValue();

        nodesByName.put(name, newNode);

        // Only nodes that name a group are put in groupedNodes.
        if (atrributes.containsKey("belongsTo"))
            groupedNodes.put(name, newNode);

        return newNode;
    }

    public static void sendCameraEvent(int eventId, int targetId, String msg) {
        GameManager.camera.startSpineShake(eventId, targetId, msg);
    }

    public static void addListener(CameraEventListerner listerner) {
        if (cameraListeners == null)
            cameraListeners = new ArrayList<>();
        cameraListeners.add(listerner);
    }

    public static void sendCameraEvent(int eventId, String msg) {
        sendCameraEvent(eventId, 1, msg);
    }

    public static void assignExitNode(String belongsTo, TeleportNode exitNode) {
        CamNode n = (CamNode) nodesByName.get(belongsTo);
        // Each parent takes a single exit node; enterBonusArea later activates it.
        if (n.baseConfig.exitNode != null) {
            GameError.fail(n.name + " already has exit node (" + n.baseConfig.exitNode.name + ") assigned. Cannot assign " + exitNode.name);
        }
        n.baseConfig.exitNode = exitNode;
        Debug.log(exitNode.name + " assigned to " + n.name + " as exit node");
    }

    public static void suspend() {
        suspended = true;
    }

    public static void deallocate() {
        // Drops references without disposing the nodes, map or rects; only the camera target is
        // deallocated, and unlike dispose this also clears the listeners.
        cameraListeners = null;
        nodesByName = null;
        polygonMap = null;

        defaultConfig = null;

        cameraConfig = null;

        currentNode = null;

        if (cameraTarget != null)
            cameraTarget.deallocateEntity();

        cameraTarget = null;
        nodes = null;
        cameraRects = null;
    }

    /**
     * Same registration as createCamNode but for level-select nodes, which are never added to
     * groupedNodes.
     */
    public static CamNode createLevelSelectNode(float[] boundMinMax, DictionaryKeyValue dictionaryKeyValue) {
        if (nodes == null)
            nodes = new ArrayList<>();

        String name = (String) dictionaryKeyValue.get("name");
        String attr = (String) dictionaryKeyValue.get("attributes");
        DictionaryKeyValue atrributes = Utility.parseKeyValues(Utility.splitString(attr, ";"), "=");

        LevelSelectNode newNode = new LevelSelectNode(name, new Point(boundMinMax[0], boundMinMax[1], boundMinMax[2]), dictionaryKeyValue, atrributes);
        nodes.add(newNode);

        if (nodesByName == null)
            nodesByName = new DictionaryKeyValue();
        nodesByName.put(name, newNode);

        return newNode;
    }

    public static TeleportNode createTeleportNode(float[] boundMinMax, DictionaryKeyValue dictionaryKeyValue) {
        if (nodes == null)
            nodes = new ArrayList<>();

        String name = (String) dictionaryKeyValue.get("name");
        String attr = (String) dictionaryKeyValue.get("attributes");
        DictionaryKeyValue atrributes = Utility.parseKeyValues(Utility.splitString(attr, ";"), "=");

        TeleportNode newNode = new TeleportNode(name, new Point(boundMinMax[0], boundMinMax[1], boundMinMax[2]), dictionaryKeyValue, atrributes);
        nodes.add(newNode);

        if (nodesByName == null)
            nodesByName = new DictionaryKeyValue();
        nodesByName.put(name, newNode);

        // Here belongsTo names a single parent, which must already be registered, because
        // assignExitNode reads it from nodesByName.
        if (atrributes.containsKey("belongsTo"))
            assignExitNode((String) atrributes.get("belongsTo"), newNode);

        return newNode;
    }

    public static void update() { //TEST EVERY NODE AND SEE IF ITS OVERLAPPING

        if (polygonMap == null)
            return;

        // The map's offset is saved to secondOffset before the suspended check, so it is still
        // copied while scrolling is suspended.
        polygonMap.secondOffset.x = polygonMap.cameraPosition.x;
        polygonMap.secondOffset.y = polygonMap.cameraPosition.y;

        if (Debug.enabled) {
            DebugScreenDisplay.showValue("cam scale", GameManager.camera.getZoomScale());
        }
        // While suspended, nothing below runs: no rotation easing, node switching, offset update
        // or recording.
        if (CameraController.suspended) return;

        if (lerpPending) {
            // The rotation is eased as an angle with wraparound and snaps once it is within 0.1 of
            // the target.
            lerpCurrent = Utility.lerpAngleWrap(lerpCurrent, lerpTarget, cameraLerpSpeed);
            double dist = Utility.angularDistance(lerpCurrent, lerpTarget);
            if (dist <= 0.1f) {
                lerpCurrent = lerpTarget;
                lerpPending = false;
            }
            CameraController.setCameraRotation(lerpCurrent);
        }

        updateDebugZoom();

        // True only when nodes are not force-scrolled and the target has one of two IDs.
        isPlayerTarget = (!scrollAllNodes && cameraTarget != null) && (cameraTarget.ID == 100 || cameraTarget.ID == 1010);

        // While DebugFreeScroller is active, the nodes do not drive the camera.
        if (initialized && !DebugFreeScroller.active) {

            if (!scrollAllNodes) updateNodes();
            else updateNodesForced();

            // Copied after node switching and before the node moves the rect, so lastRect holds
            // the rect as it was before this frame's node update.
            lastRect.copyFrom(currentRect);
            currentNode.update();

            // -999 marks no pending zoom; a pending value is applied once and then cleared.
            if (currentNode.config != null && currentNode.config.pendingZoom != -999) {
                currentNode.config.camScale = currentNode.config.pendingZoom;
                currentNode.config.pendingZoom = -999;
            }

            if (!manualPan) {
                if (!PlatformService.isDesktop() || !DebugEntityEditor.showControls) {
                    // The offset is the rect centre minus half the design size, and the zoom is
                    // designWidth over the rect width; for example, a 400-wide rect with
                    // designWidth 800 gives zoom 2.
                    CameraController.polygonMap.cameraPosition.x = currentRect.getLeft() + currentRect.getWidth() / 2 - GameManager.designWidth / 2;
                    CameraController.polygonMap.cameraPosition.y = currentRect.getTop() + currentRect.getHeight() / 2 - GameManager.designHeight / 2;
                    float z = GameManager.designWidth / currentRect.getWidth();
                    GameManager.camera.setZoom(z);
                }
            } else {
                // Manual pan centres the view on the target and leaves the zoom alone, so the
                // debug zoom keys keep their effect.
                CameraController.polygonMap.cameraPosition.x = cameraTarget.position.x - GameManager.designWidth / 2;
                CameraController.polygonMap.cameraPosition.y = cameraTarget.position.y - GameManager.designHeight / 2;
            }
        } else {
            // When uninitialized or free-scrolling, the camera follows the target directly:
            // centred horizontally and 0.85 of the view height below the top edge (408 when
            // designHeight is 480), with currentRect rebuilt at design size every frame.
            if (cameraTarget == null)
                cameraTarget = ViewGameplay.getPlayerJA4();
            PolygonMap.getInstance().cameraPosition.x = cameraTarget.position.x - GameManager.designWidth * 0.5f;
            PolygonMap.getInstance().cameraPosition.y = cameraTarget.position.y - GameManager.designHeight * 0.85f;
            currentRect = new Rect(PolygonMap.getInstance().cameraPosition.x, PolygonMap.getInstance().cameraPosition.y, GameManager.designWidth, GameManager.designHeight);

        }

        // Recording runs on every non-suspended frame once a map exists, after the view has
        // settled for the frame.
        RIGamePlayRecorder.recordCamera(getLeft(), getY(), GameManager.camera.getZoomScale(), getWidth(), getHeight());

    }

    public static void updateDebugZoom() {

        if (!debugNodes) {
            manualPan = false;
        }
        // 4 over the zoom scale, truncated; zoom 2 gives 2 and zoom 0.5 gives 8.
        lineWidth = (int) (4 / GameManager.camera.getZoomScale());

        if (debugKeyCode == -1) return;
        if (!Debug.enabled) return;
        float z = GameManager.camera.getZoomScale();

        // Each frame the key is held multiplies the zoom by 1.01 or 0.99; about 70 frames at 1.01
        // roughly double it.
        switch (debugKeyCode) {
            case 108:
                manualPan = true;
                z *= 1.01f;
                GameManager.camera.setZoom(z);
                break;

            case 107:
                manualPan = true;
                z *= 0.99f;
                GameManager.camera.setZoom(z);
                break;
        }
    }

    public static void initDefaultConfig() {

        Rect bounds = PolygonMap.getInstance().getBounds();
        // -999 marks an unset hard limit, and each unset side takes the matching edge of the map's
        // bounds.
        if (cameraConfig.hardLimitLeft == -999) cameraConfig.hardLimitLeft = bounds.getLeft();
        if (cameraConfig.hardLimitTop == -999) cameraConfig.hardLimitTop = bounds.getTop();
        if (cameraConfig.hardLimitRight == -999) cameraConfig.hardLimitRight = bounds.getRight();
        if (cameraConfig.hardLimitBottom == -999) cameraConfig.hardLimitBottom = bounds.getBottom();
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void addCameraRect(float[] boundMinMax, DictionaryKeyValue dictionaryKeyValue) {
        if (cameraRects == null) {
            cameraRects = new DictionaryKeyValue();
        }
        // Rects are only stored here; linkCameraRects assigns them to nodes during initialize.
        CameraRect n = new CameraRect(boundMinMax, dictionaryKeyValue);
        cameraRects.put(n.name, n);
    }

    public static void updateNodes() {
        if (nodes == null)
            return;

        // While the current node still overlaps the view and target, it stays current and the scan
        // is skipped.
        if (currentNode.overlaps(currentRect, cameraTarget.position)) {
            currentNode.onEnter();
            return;
        }

        if (currentNode.active) currentNode.deactivate();
        // Otherwise every overlapping node is offered activation, with the old node as its source;
        // bonus-area nodes are passed over once the player's HP is 0 or less.
        for (int i = 0; i < nodes.size(); i++) {


            CamNode targetNode = nodes.get(i);
            boolean skip = targetNode.baseConfig.isBonusArea && ViewGameplay.getPlayerJA4().currentHP <= 0;
            if (!skip && targetNode.overlaps(currentRect, cameraTarget.position)) {
                targetNode.tryActivate(currentNode);
            }

        }
    }

    public static void updateNodesForced() {
        if (nodes == null)
            return;

        // Unlike updateNodes, this does not stop when the current node overlaps: it deactivates
        // the node if active and rescans every node, with no bonus-area check.
        if (currentNode.overlaps(currentRect, cameraTarget.position)) {
            currentNode.onEnter();
        }

        if (currentNode.active) currentNode.deactivate();
        for (int i = 0; i < nodes.size(); i++) {
            CamNode targetNode = nodes.get(i);

            if (targetNode.overlaps(currentRect, cameraTarget.position)) {
                targetNode.tryActivate(currentNode);
            }
        }
    }

    public static void enterBonusArea() {
        // Needs an exit node assigned through a teleport node's belongsTo attribute.
        if (currentNode.baseConfig.exitNode == null)
            GameError.fail("Bonus area teleportNode " + currentNode.name + " has no exit node assigned");
        currentNode.baseConfig.exitNode.activate(currentNode);
    }

    public static CamNode findNodeByName(String name) {
        // A case-insensitive linear scan of the list, unlike the exact-key nodesByName map; the
        // first match wins, and null comes back when nothing matches.
        for (int i = 0; i < nodes.size(); i++) {
            if (name.equalsIgnoreCase(nodes.get(i).name))
                return nodes.get(i);
        }
        return null;
    }

    public static float getCenterX() {
        return (currentRect.left + currentRect.right) / 2;
    }

    public static float getCenterY() {
        return (currentRect.top + currentRect.bottom) / 2;
    }

    public static void copyCurrentRectTo(Rect toThis) {
        toThis.copyFrom(currentRect);
    }

    public static float getBottom() {
        return currentRect.bottom;
    }

    public static float getHeight() {
        return currentRect.getHeight();
    }

    public static float getX() {
        return getLeft();
    }

    public static float getRight() {
        // Computed as left plus width rather than read from the rect's right field.
        return getLeft() + getWidth();
    }

    public static float getTop() {
        return currentRect.top;
    }

    public static float getWidth() {
        return currentRect.getWidth();
    }

    public static float getLeft() {
        return currentRect.left;
    }

    public static float getY() {
        return currentRect.top;
    }

    public static Rect getRect() {
        return currentRect;
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static float getPosX() {
        return getX();
    }

    public static float getPosY() {
        return getY();
    }

    public static float getCameraX() {
        return getCenterX();
    }

    public static float getCameraY() {
        return getCenterY();
    }

    public static float getCameraWidth() {
        return getWidth();
    }

    public static float getCameraHeight() {
        return getHeight();
    }

    public static boolean isFrozen() {
        return isSuspended();
    }

    public static float getViewX() {
        return getX();
    }

    public static float getViewY() {
        return getY();
    }

    public static float getViewWidth() {
        return getWidth();
    }

    public static float getViewHeight() {
        return getHeight();
    }

    public static void copyViewRect(Rect toThis) {
        copyCurrentRectTo(toThis);
    }

    public static void getViewRect(Rect toThis) {
        copyCurrentRectTo(toThis);
    }

    public static float getViewportHeight() {
        return getHeight();
    }

    public static void setToCameraBounds(Rect toThis) {
        copyCurrentRectTo(toThis);
    }

    public static void alignToCamera(Rect pRect) {
        scaleRectToDefault(pRect);
    }

    public static void setViewRect(Rect pRect) {
        setCameraRect(pRect);
    }

    /**
     * While manual, the camera follows its target directly instead of the nodes.
     */
    public static void setManualControl(boolean manual) {
        manualPan = manual;
    }

    public static void shake(int effectId, float amount, int duration) {
        startCameraEffect(effectId, amount, duration);
    }

    public static void shake(int effectId, float amount, int duration, boolean persist) {
        applyCameraEffect(effectId, amount, duration, persist);
    }

    /**
     * The current node's killPlayerWhenOutOfScreen; -999 (off) while there is no camera config.
     */
    public static int getOutOfBoundsTime() {
        return cameraConfig == null ? -999 : cameraConfig.killPlayerWhenOutOfScreen;
    }

    /**
     * Ends a running translate shake and puts the camera back where it was before it.
     */
    public static void stopShake() {
        GameManager.camera.updateTranslateShake();
    }

    /**
     * A copy of the map's camera offset (top-left of the view), so the caller keeps this frame's value.
     */
    public static Point getCameraPosition() {
        return new Point(polygonMap.cameraPosition);
    }

    /**
     * Hands the camera back to the player after a bonus message: follow target, no rect lock,
     * scrolling resumed (a guess from the one caller).
     */
    public static void resetCamera() {
        setRectLocked(false);
        setCameraTarget(ViewGameplay.getPlayerJA4());
        resumeScrolling();
    }

    public static float getPositionX() {
        return getX();
    }

    public static float getPositionY() {
        return getY();
    }

    /**
     * True while the current node is a teleport node that has not yet reached its respawn state,
     * that is while its fade and teleport run.
     */
    public static boolean isTransitioning() {
        return currentNode instanceof TeleportNode && ((TeleportNode) currentNode).isIdleOrTransition();
    }
}
