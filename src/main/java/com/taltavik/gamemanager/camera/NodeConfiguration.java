/*
 * Holds one camera node's settings. The first constructor parses them from a map's string
 * attributes, stores scale values as their reciprocals, turns hard limits into absolute world
 * coordinates, and marks every setting left out with -999 (or 0 for the scroll locks).
 * applyConfiguration merges another configuration into this one, so a camera can carry earlier
 * settings forward: sentinel-checked fields change only when the incoming value is set, and the
 * rest are copied unconditionally. The copy constructor duplicates the camera-shaping fields and
 * falls back to player-centred defaults when copying hits a NullPointerException. deallocate
 * releases the owned point, node and timer, and paintDebugColored and toString dump the settings
 * for inspection.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class NodeConfiguration {
    public CamNode camNode;
    /**
     * -999 means unset; otherwise it holds the integer parsed from the attribute.
     */
    public int killPlayerWhenOutOfScreen = -999;
    public float pendingZoom = -999.0f;
    /**
     * The constructor replaces this with the attribute value, or 0.01 when the attribute is
     * absent.
     */
    public float targetTime = 0.0f;
    public float targetLerp = 0.0f;
    public boolean disposing = false;
    public Point camPosition;
    /**
     * Reciprocal of the authored scale attribute, so scale 2 is stored as 0.5; -999 when absent.
     */
    public float camScale;
    /**
     * Reciprocal of scaleMax, so scaleMax 4 gives 0.25; -999 when absent, and applyConfiguration
     * replaces an unset value with camScale.
     */
    public float minZoom;
    public boolean isTrapPlayerX;
    public boolean isTrapPlayerY;
    /**
     * Three states: 1 when the attribute is "true", -1 for any other given value, 0 when absent;
     * applyConfiguration only overwrites with a non-zero value.
     */
    public byte lockScrollX;
    public byte lockScrollY;
    /**
     * Index into CamNode.scrollOptionNames, or -999 when absent or unmatched.
     */
    public int scrollFunction;
    public float lerp;
    public float offsetX;
    public float offsetY;
    public float offsetYTop;
    public float offsetYBottom;
    /**
     * After construction the four hard limits hold absolute world coordinates, or -999 when unset.
     */
    public float hardLimitLeft;
    public float hardLimitRight;
    public float hardLimitTop;
    public float hardLimitBottom;
    public boolean ignoreAnchor;
    public String name;
    /**
     * When true, the constructor sets all four hard limits to the map bounds instead of reading
     * them.
     */
    public boolean ignoreLimits;
    public int maxActivation;
    /**
     * The attribute value times 60, truncated; it is only read when an axis is locked, and is
     * otherwise 0.
     */
    public int lockDelay;
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean continueMusic;
    public SecretLevelTimer timer;
    public String objectiveType;
    public boolean keepAlive;
    /**
     * Input stays locked while this node's teleport runs (PlayerStateShootOnPath does not re-enable it).
     */
    public boolean lockInput;
    /**
     * Where a bonus area's teleport leads back; set by CameraController.assignExitNode.
     */
    public TeleportNode exitNode;
    /**
     * Camera scale a new scale snaps to when within 0.01 of it.
     */
    public float baseScale = 1.0f;
    public boolean hasCutscene;
    public int zoneDirection;
    public float previousZoom = -999.0f;

    /**
     * Reads every setting from attributes, which holds strings; a numeric attribute that doesn't
     * parse throws NumberFormatException from Float.parseFloat or Integer.parseInt. entityData
     * supplies only the name, and nodePosition anchors the relative hard limits.
     */
    public NodeConfiguration(DictionaryKeyValue entityData, DictionaryKeyValue attributes, Point nodePosition) {
        this.name = (String) entityData.get("name");

        if (attributes.containsKey("scaleMax")) {
            this.minZoom = Float.parseFloat((String) attributes.get("scaleMax"));
            if (this.minZoom < 1.0F) {
                GameError.report("Scale max cannot be less than 1 for " + (String) entityData.get("name"));
            }
            // Stored as the reciprocal: scaleMax 2 gives minZoom 0.5.
            this.minZoom = 1.0F / this.minZoom;
        } else {
            this.minZoom = -999.0F;
        }

        if (attributes.containsKey("lockScrollX")) {
            // Exactly "true" (case-sensitive) gives 1 and anything else gives -1; the 0 from the
            // else branch lets this axis stay unchanged when the node is merged.
            this.lockScrollX = ((String) attributes.get("lockScrollX")).equals("true") ? (byte) 1 : -1;
        } else {
            this.lockScrollX = 0;
        }

        if (attributes.containsKey("lockScrollY")) {
            this.lockScrollY = ((String) attributes.get("lockScrollY")).equals("true") ? (byte) 1 : -1;
        } else {
            this.lockScrollY = 0;
        }

        // An absent key leaves the field false; the X value must be exactly "true", while the Y
        // value below is matched ignoring case.
        if (attributes.containsKey("isTrapPlayerX")) {
            this.isTrapPlayerX = ((String) attributes.get("isTrapPlayerX")).equals("true");
        }

        if (attributes.containsKey("isTrapPlayerY")) {
            this.isTrapPlayerY = ((String) attributes.get("isTrapPlayerY")).equalsIgnoreCase("true");
        }

        // Boolean.parseBoolean is true only for "true" in any case, so any other text gives false.
        this.ignoreAnchor = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreAnchor", "false"));

        // The name is matched ignoring case against CamNode.scrollOptionNames and the first
        // matching index is kept; a name with no match is reported and leaves -999.
        String s = (String) attributes.get("scrollFunction");
        this.scrollFunction = -999;
        if (s != null) {
            for (int index = 0; index < CamNode.scrollOptionNames.length; ++index) {
                if (s.equalsIgnoreCase(CamNode.scrollOptionNames[index])) {
                    this.scrollFunction = index;
                    break;
                }
            }
            if (this.scrollFunction == -999) {
                GameError.report("Unrecognized scrollFunction " + s + " for " + (String) entityData.get("name"));
            }
        }

        if (attributes.containsKey("lerp")) {
            this.lerp = Float.parseFloat((String) attributes.get("lerp"));
        } else {
            this.lerp = -999.0f;
        }

        if (attributes.containsKey("targetLerp")) {
            this.targetLerp = Float.parseFloat((String) attributes.get("targetLerp"));
        } else {
            this.targetLerp = 0.0f;
        }

        // Java's Float.parseFloat accepts the trailing f, so the default parses to 0.01.
        this.targetTime = Float.parseFloat((String) attributes.getOrDefault("targetTime", "0.01f"));

        // -999 marks an offset as unset, so applyConfiguration keeps the previous value.
        this.offsetX = Float.parseFloat((String) attributes.getOrDefault("offsetX", "-999"));

        this.offsetY = Float.parseFloat((String) attributes.getOrDefault("offsetY", "-999"));

        if (this.offsetX < 0.3) {
            this.offsetX += 0.0f;
        }

        this.offsetYTop = Float.parseFloat((String) attributes.getOrDefault("offsetY_top", "-999"));
        this.offsetYBottom = Float.parseFloat((String) attributes.getOrDefault("offsetY_bottom", "-999"));

        this.ignoreLimits = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreLimits", "false"));
        if (this.ignoreLimits) {
            // Map bounds are already absolute, so no node-relative adjustment follows.
            setLimitsToMapBounds();
        } else {
            this.hardLimitTop = Float.parseFloat((String) attributes.getOrDefault("hardLimit_top", "-999"));
            this.hardLimitLeft = Float.parseFloat((String) attributes.getOrDefault("hardLimit_left", "-999"));
            this.hardLimitBottom = Float.parseFloat((String) attributes.getOrDefault("hardLimit_bottom", "-999"));
            this.hardLimitRight = Float.parseFloat((String) attributes.getOrDefault("hardLimit_right", "-999"));

            // hard limits are given relative to the node position
            if (this.hardLimitTop != -999.0f) {
                // Top and left are subtracted and bottom and right are added, so each value is a
                // distance from the node: hardLimit_top 100 at node y 500 gives 400, and
                // hardLimit_right 300 at node x 1000 gives 1300.
                this.hardLimitTop = nodePosition.y - this.hardLimitTop;
            }
            if (this.hardLimitBottom != -999.0f) {
                this.hardLimitBottom = nodePosition.y + this.hardLimitBottom;
            }
            if (this.hardLimitRight != -999.0f) {
                this.hardLimitRight = nodePosition.x + this.hardLimitRight;
            }
            if (this.hardLimitLeft != -999.0f) {
                this.hardLimitLeft = nodePosition.x - this.hardLimitLeft;
            }
        }

        if (attributes.containsKey("scale")) {
            // A scale of 2 is stored as 0.5; a scale of "0" gives Infinity under float division.
            this.camScale = 1.0f / Float.parseFloat((String) attributes.get("scale"));
        } else {
            this.camScale = -999.0f;
        }

        if (attributes.containsKey("maxActivation")) {
            // The value is parsed as a float and then truncated, so "3.7" gives 3.
            this.maxActivation = (int) Float.parseFloat((String) attributes.get("maxActivation"));
        } else {
            this.maxActivation = -999;
        }

        // lockDelay only counts when some axis is locked to 1: "0.5" then gives 30, and otherwise
        // the value stays 0.
        if ((this.lockScrollX == 1) || (this.lockScrollY == 1)) {
            if (attributes.containsKey("lockDelay")) {
                this.lockDelay = (int) (Float.parseFloat((String) attributes.get("lockDelay")) * 60.0f);
            } else {
                this.lockDelay = 0;
            }
        } else {
            this.lockDelay = 0;
        }

        if (attributes.containsKey("killPlayerWhenOutOfScreen")) {
            // This uses Integer.parseInt, so a decimal value here throws NumberFormatException.
            this.killPlayerWhenOutOfScreen = Integer.parseInt((String) attributes.get("killPlayerWhenOutOfScreen"));
        } else {
            this.killPlayerWhenOutOfScreen = -999;
        }

        // These flags depend on the key's presence alone, so even a value of "false" sets them.
        this.isBonusArea = attributes.containsKey("isBonusArea");

        this.isBossArea = attributes.containsKey("isBossArea");

        this.continueMusic = attributes.containsKey("continueMusic");

        if (attributes.containsKey("timer")) {
            // The value goes straight to SecretLevelDigitalTimer, which divides it by 1000 for its
            // two-digit display.
            int time = Integer.parseInt((String) attributes.get("timer"));
            this.timer = new SecretLevelDigitalTimer(time);
        } else {
            this.timer = null;
        }

        if (attributes.containsKey("objectiveType")) {
            this.objectiveType = (String) attributes.get("objectiveType");
        }

        this.keepAlive = attributes.containsKey("keepAlive");

        this.lockInput = attributes.containsKey("lockInput");

        this.hasCutscene = attributes.containsKey("hasCutscene");
    }


    /**
     * The disposing flag makes a nested call, made while this one is still running, return at once
     * instead of releasing the same objects twice. Because applyConfiguration copies the camNode
     * reference, the target and the source share one node, and this method disposes it.
     */
    public void deallocate() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        if (this.camPosition != null) {
            this.camPosition.deallocate();
        }
        this.camPosition = null;

        if (this.camNode != null)
            this.camNode.dispose();

        this.camNode = null;
        if (this.timer != null) {
            this.timer._deallocateClass();
        }
        this.timer = null;
        this.disposing = false;
    }


    /**
     * Unset (-999) reads as 0, so callers can add the offset without checking the sentinel.
     */
    public float getOffsetYBottom() {
        return this.offsetYBottom == -999.0f ? 0.0f : this.offsetYBottom;

    }


    /**
     * Follows the same sentinel rule as getOffsetYBottom.
     */
    public float getOffsetYTop() {
        return this.offsetYTop == -999.0f ? 0.0f : this.offsetYTop;

    }


    /**
     * Merges nc into this configuration. Sentinel-checked fields change only when nc has a value,
     * while name, ignoreAnchor, targetLerp, targetTime, the trap flags, lockDelay, maxActivation,
     * killPlayerWhenOutOfScreen, the area flags, continueMusic and camNode are always copied;
     * timer, objectiveType, keepAlive, lockInput and hasCutscene are left as they were.
     */
    public void applyConfiguration(NodeConfiguration nc) {
        if (nc == null) {
            GameError.report("newConfig is null");
        }

        // Values are copied into the existing point rather than replacing it, so this.camPosition
        // must already exist whenever nc has a position.
        if (nc.camPosition != null) {
            this.camPosition.x = nc.camPosition.x;
            this.camPosition.y = nc.camPosition.y;
            this.camPosition.z = nc.camPosition.z;
        }

        // camScale is applied before minZoom so that an unset minZoom falls back to the scale
        // just applied.
        if (nc.camScale != -999.0f) {
            this.camScale = nc.camScale;
        }

        // Example: an nc with scale 2 and no scaleMax leaves both camScale and minZoom at 0.5.
        if (nc.minZoom == -999.0f) {
            this.minZoom = this.camScale;
        } else {
            this.minZoom = nc.minZoom;
        }


        this.name = nc.name;

        this.ignoreAnchor = nc.ignoreAnchor;


        // 0 means the node didn't mention the axis, so the current lock survives; -1 actively
        // unlocks it.
        if (nc.lockScrollX != 0) {
            this.lockScrollX = nc.lockScrollX;
        }

        if (nc.lockScrollY != 0) {
            this.lockScrollY = nc.lockScrollY;
        }

        if (nc.scrollFunction != -999) {
            this.scrollFunction = nc.scrollFunction;
        }

        if (nc.lerp != -999.0f) {
            this.lerp = nc.lerp;
        }


        this.targetLerp = nc.targetLerp;

        this.targetTime = nc.targetTime;


        if (nc.offsetX != -999.0f) {
            this.offsetX = nc.offsetX;
        }

        if (nc.offsetY != -999.0f) {
            this.offsetY = nc.offsetY;
        }

        this.isTrapPlayerX = nc.isTrapPlayerX;

        this.isTrapPlayerY = nc.isTrapPlayerY;

        this.lockDelay = nc.lockDelay;

        this.maxActivation = nc.maxActivation;

        this.killPlayerWhenOutOfScreen = nc.killPlayerWhenOutOfScreen;

        this.isBonusArea = nc.isBonusArea;

        this.isBossArea = nc.isBossArea;

        this.continueMusic = nc.continueMusic;

        // The node reference is shared, not copied.
        this.camNode = nc.camNode;

        if (nc.hardLimitTop != -999.0f) {
            this.hardLimitTop = nc.hardLimitTop;
        }

        if (nc.hardLimitBottom != -999.0f) {
            this.hardLimitBottom = nc.hardLimitBottom;
        }

        if (nc.hardLimitRight != -999.0f) {
            this.hardLimitRight = nc.hardLimitRight;
        }

        if (nc.hardLimitLeft != -999.0f) {
            this.hardLimitLeft = nc.hardLimitLeft;
        }

        if (nc.offsetYTop != -999.0f) {
            this.offsetYTop = nc.offsetYTop;
        }
        if (nc.offsetYBottom != -999.0f) {
            this.offsetYBottom = nc.offsetYBottom;
        }
    }

    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint, Point drawPoint) {
        // Uses red at full opacity.
        paintDebugColored(polygonSpriteBatch, cameraPoint, drawPoint, 255, 0, 0, 255);
    }

    /**
     * Draws one text line per setting at half scale, in screen space (drawPoint minus
     * cameraPoint), each row 12.5 further along y. Unset values are skipped, and index only
     * advances for rows that are drawn, so the rows stay packed without gaps.
     */
    public void paintDebugColored(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint, Point drawPoint, int r, int g, int b, int alpha) {

        int index = 0;

        String s = "name: ";

        s += this.name;

        Float f = 1.0f * 12.5f * index;


        Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);


        index += 1;

        if (this.camPosition != null) {
            s = "camPosition: ";
            s += this.camPosition;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.camPosition != null) {
            s = "camPosition: ";
            s += this.camPosition;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.camScale != -999.0f) {
            s = "camScale: ";
            // camScale and minZoom are shown as their reciprocals, which are the authored scale
            // and scaleMax values: a camScale of 0.5 shows as 2.0.
            s += 1.0f / this.camScale;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.minZoom != -999.0f) {
            s = "scaleMax: ";
            s += 1.0f / this.minZoom;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        s = "isTrapPlayerX: ";
        s += this.isTrapPlayerX;
        f = 1.0f * 12.5f * index;

        Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

        index += 1;

        s = "isTrapPlayerY: ";
        s += this.isTrapPlayerY;
        f = 1.0f * 12.5f * index;

        Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

        index += 1;

        if (this.lockScrollX != 0) {
            s = "lockX: ";
            s = s + ((this.lockScrollX == 1) ? "TRUE" : "FALSE");
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.lockScrollY != 0) {
            s = "lockY: ";
            s = s + ((this.lockScrollY == 1) ? "TRUE" : "FALSE");
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.scrollFunction != -999) {
            s = "scrollFunction: ";
            // Any non-sentinel value here came from a matched index, so the array lookup stays in
            // range.
            s += CamNode.scrollOptionNames[this.scrollFunction];
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.lerp != -999.0f) {
            s = "lerp: ";
            s += this.lerp;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.offsetX != -999.0f) {
            s = "camOffsetX: ";
            s += this.offsetX;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.offsetY != -999.0f) {
            s = "camOffsetY: ";
            s += this.offsetY;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        if (this.maxActivation != -999) {
            s = "maxActivation: ";
            s += this.maxActivation;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);

            index += 1;
        }

        // This is the last row, so index is not advanced.
        if (this.killPlayerWhenOutOfScreen != -999) {
            s = "killPlayerWhenOutOfScreen: ";
            s += this.killPlayerWhenOutOfScreen;
            f = 1.0f * 12.5f * index;

            Bitmap.drawStringScaledColored(polygonSpriteBatch, s, drawPoint.x - cameraPoint.x, (drawPoint.y - cameraPoint.y) + f, r, g, b, alpha, 0.5f);
        }
    }

    /**
     * Takes the bounds from PolygonMap.getInstance() at call time; these values are absolute,
     * unlike the parsed node-relative limits.
     */
    public void setLimitsToMapBounds() {

        Rect r = PolygonMap.getInstance().getBounds();
        this.hardLimitTop = r.getTop();
        this.hardLimitLeft = r.getLeft();
        this.hardLimitBottom = r.getBottom();
        this.hardLimitRight = r.getRight();

    }

    @Override
    public String toString() {
        // Prints raw field values, including sentinels and the -1/0/1 lock codes, unlike the
        // formatted debug paint.
        String s = "";
        s += "camPosition:" + this.camPosition + "\n";
        s += "camScale:" + this.camScale + "\n";
        s += "scaleMax:" + this.minZoom + "\n";
        s += "isTrapPlayerX:" + this.isTrapPlayerX + "\n";
        s += "isTrapPlayerY:" + this.isTrapPlayerY + "\n";
        s += "lockX:" + this.lockScrollX + "\n";
        s += "lockY:" + this.lockScrollY + "\n";
        s += "scrollFunction:" + this.scrollFunction + "\n";
        s += "lerp:" + this.lerp + "\n";
        s += "camOffsetX:" + this.offsetX + "\n";
        s += "camOffsetY:" + this.offsetY;

        return s;
    }


    /**
     * Copies only the camera-shaping fields; camNode, timer, lockDelay, maxActivation, the area
     * and input flags, and objectiveType keep their field defaults. camPosition becomes a new
     * Point built from the source's point, not the same object.
     */
    public NodeConfiguration(NodeConfiguration nodeConfiguration) {
        try {


            this.camPosition = new Point(nodeConfiguration.camPosition);

            this.camScale = nodeConfiguration.camScale;
            this.minZoom = nodeConfiguration.minZoom;

            this.isTrapPlayerX = nodeConfiguration.isTrapPlayerX;
            this.isTrapPlayerY = nodeConfiguration.isTrapPlayerY;


            this.lockScrollX = nodeConfiguration.lockScrollX;
            this.lockScrollY = nodeConfiguration.lockScrollY;


            this.scrollFunction = nodeConfiguration.scrollFunction;

            this.lerp = nodeConfiguration.lerp;

            this.offsetX = nodeConfiguration.offsetX;
            this.offsetY = nodeConfiguration.offsetY;


            this.killPlayerWhenOutOfScreen = nodeConfiguration.killPlayerWhenOutOfScreen;
            this.offsetYTop = nodeConfiguration.offsetYTop;
            this.offsetYBottom = nodeConfiguration.offsetYBottom;

            this.hardLimitLeft = nodeConfiguration.hardLimitLeft;

            this.hardLimitRight = nodeConfiguration.hardLimitRight;
            this.hardLimitTop = nodeConfiguration.hardLimitTop;
            this.hardLimitBottom = nodeConfiguration.hardLimitBottom;


            this.targetLerp = nodeConfiguration.targetLerp;
            this.targetTime = nodeConfiguration.targetTime;

            this.ignoreAnchor = nodeConfiguration.ignoreAnchor;

            this.name = nodeConfiguration.name;


        } catch (NullPointerException e) {
            // A null source makes the first read throw and lands here: the copy falls back to a
            // camera on the player's position with map-bound limits, and every field copied above
            // except name is given a default.
            Debug.print("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");

            this.camPosition = new Point(ViewGameplay.getPlayerJA4().position);

            this.camScale = 1.0f;
            this.minZoom = 1.0f;

            this.isTrapPlayerX = false;
            this.isTrapPlayerY = false;


            // -1 actively unlocks both axes, unlike 0, which would defer to later merges.
            this.lockScrollX = -1;
            this.lockScrollY = -1;


            this.scrollFunction = 1;

            this.lerp = 0.1f;

            this.offsetX = 0.5f;
            this.offsetY = 0.7f;

            this.targetLerp = 0.0f;
            this.targetTime = 0.0f;

            this.offsetYTop = 0.7f;
            this.offsetYBottom = 0.7f;

            this.killPlayerWhenOutOfScreen = -999;

            this.ignoreAnchor = false;

            this.setLimitsToMapBounds();


        }
    }

}
