/*
 * Holds static HUD state for ability icons, a charge bar and level counters. Icons sit in
 * abilityIcons keyed by ability id, each claiming an HUDAbilityIconLocation via
 * findFreeLocation(); refreshIcons() drops icons of locked abilities and moves the rest into freed
 * locations, and updateAllIcons() eases them toward their targets and recomputes chargeRatio. The
 * charge comes from enemy HP when chargeEnemies has entries, else from ScoreManager counts once
 * startCharge() set both points. As a skeleton listener, an instance sends the selected icon to a
 * free location on event 22 and switches to "blank" when an animation completes.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Static state for ability icons and the charge bar. A location whose available flag is true is
 * free: taking it clears the flag, and releasing it sets the flag again.
 */
public class HUDManagerOLD implements PendingItemListener, AnimationEventListener {
    public static GameFont font;
    public static Bitmap iconBitmap;
    public static GUIObject guiRoot;
    public static HUDChargeBar chargeBar;
    public static SpineSkeleton skeleton;
    public static Bone iconBone;
    /**
     * Keyed by ability id; refreshIcons and removeIndicator remove entries whose icon has given up
     * its location.
     */
    public static DictionaryKeyValue abilityIcons = new DictionaryKeyValue();
    /**
     * Scanned in array order, so lower entries are claimed first.
     */
    public static HUDAbilityIconLocation[] iconLocations;
    public static HUDAbilityIcon selectedIcon;
    public static Point playerStartPoint;
    public static Point targetPoint;
    /**
     * Between 0 and 0.95 as set by updateChargeRatio; getChargePercent scales it to 0 to 95.
     */
    public static float chargeRatio;
    /**
     * Enemies whose combined HP drives the charge; when it has entries it takes precedence over
     * the shot-count mode.
     */
    public static ArrayList chargeEnemies;
    /** Drawn beside the coin balance; null until a screen assigns the coin image. */
    public static Bitmap coinIcon;
    public static boolean visible = true;
    /** Map positions of switches that show a warning, in the order they were added. */
    public static ArrayList warningPoints = new ArrayList();
    public static int survivalWavesStarted;

    /**
     * Disposes the GUI, charge bar, skeleton and each icon bitmap, but leaves the icons in
     * abilityIcons.
     */
    public static void release() {
        if (guiRoot != null) {
            guiRoot.disposeAll();
        }
        guiRoot = null;
        if (chargeBar != null) {
            chargeBar.clear();
        }
        chargeBar = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        Object[] keys = abilityIcons.keys();
        for (int i = 0; i < keys.length; i++) {
            ((HUDAbilityIcon) abilityIcons.get((String) keys[i])).bitmap.dispose();
        }
        targetPoint = null;
        playerStartPoint = null;
        chargeEnemies = null;
    }

    /**
     * Nulls the references without disposing them and clears the level counters, unlike release().
     */
    public static void resetState() {
        warningPoints.clear();
        survivalWavesStarted = 0;
        guiRoot = null;
        chargeBar = null;
        targetPoint = null;
        playerStartPoint = null;
        chargeEnemies = null;
    }

    /**
     * Hides the HUD and drops the charge in progress, as when an extra life is used; show()
     * brings the HUD back once the respawn animation ends.
     */
    public static void reset() {
        visible = false;
        chargeRatio = 0.0f;
        playerStartPoint = null;
        targetPoint = null;
        chargeEnemies = null;
    }

    public static void show() {
        visible = true;
    }

    /** Keeps a copy of the position, so the caller's point may change afterwards. */
    public static void addWarning(Point position) {
        warningPoints.add(new Point(position));
    }

    public static void onSurvivalWaveStarted() {
        // Counts up until resetState() sets it back to 0.
        survivalWavesStarted++;
    }

    /**
     * Seconds left on the current camera node's countdown, e.g. 45000 ms gives 45. Without a
     * node or a countdown it is 0.
     */
    public static float getTimeLeft() {
        CamNode node = CameraController.currentNode;
        if (node == null || node.baseConfig == null || node.baseConfig.timer == null) return 0.0f;
        return node.baseConfig.timer.getRemainingTime() / 1000.0f;
    }

    public static float getChargePercent() {
        // E.g. a ratio of 0.6 gives 60.
        return chargeRatio * 100.0f;
    }

    /**
     * An empty list gives 0; each element must be an EnemyCustomAnim.
     */
    public static float sumCurrentHP(ArrayList enemies) {
        float total = 0.0f;
        for (int i = 0; i < enemies.size(); i++) {
            EnemyCustomAnim unit = (EnemyCustomAnim) enemies.get(i);
            total += unit.currentHP;
        }
        return total;
    }

    /**
     * guiRoot must be non-null here.
     */
    public static void deallocate() {
        guiRoot.deallocate();
        HUDManagerOLD.guiRoot = null;
    }

    /**
     * Same walk as sumCurrentHP over maxHP; an empty list gives 0.
     */
    public static float sumMaxHP(ArrayList enemies) {
        float total = 0.0f;
        for (int i = 0; i < enemies.size(); i++) {
            EnemyCustomAnim unit = (EnemyCustomAnim) enemies.get(i);
            total += unit.maxHP;
        }
        return total;
    }

    /**
     * Claims the first available location in array order and clears its flag; with location 0
     * taken and 1 free it returns 1, now taken. Returns null when none is free.
     */
    public static HUDAbilityIconLocation findFreeLocation() {
        for (int i = 0; i < iconLocations.length; i++) {
            HUDAbilityIconLocation loc = iconLocations[i];
            if (loc.available) {
                loc.available = false;
                return loc;
            }
        }
        return null;
    }

    public static void onAbilityEvent(String event) {
    }

    /**
     * Takes the icon of the ability off the HUD and frees its location, as refreshIcons does for
     * an ability that is no longer unlocked.
     */
    public static void removeIndicator(String abilityId) {
        HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.get(abilityId);
        if (icon == null) return;
        icon.releaseLocation();
        abilityIcons.remove(abilityId);
        // Clears the selection so later calls do not act on an icon no longer in the map.
        if (icon.equals(selectedIcon)) {
            selectedIcon = null;
        }
    }

    /**
     * First drops icons whose ability is no longer unlocked, freeing their locations, then moves
     * remaining icons forward into free locations with lower index.
     */
    public static void refreshIcons() {
        Object[] keys = abilityIcons.keys();
        for (int i = 0; i < keys.length; i++) {
            HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.get((String) keys[i]);
            if (icon != null && !AbilityManager.isAbilityUnlocked(HUDAbilityIcon.getAbility(icon).id)) {
                icon.releaseLocation();
                abilityIcons.remove(HUDAbilityIcon.getAbility(icon).id);
                if (icon.equals(selectedIcon)) {
                    selectedIcon = null;
                }
            }
        }

        // move remaining icons forward into freed locations
        keys = abilityIcons.keys();
        // Holds a location already claimed by findFreeLocation but not yet given to an icon.
        HUDAbilityIconLocation clearing = null;
        for (int i = 0; i < keys.length; i++) {
            HUDAbilityIcon icon = (HUDAbilityIcon) abilityIcons.get((String) keys[i]);
            if (clearing == null) {
                clearing = findFreeLocation();
            }
            // Only an icon behind the free location moves; e.g. icons at 0 and 2 with 1 free sends
            // the icon at 2 to 1 and frees 2.
            if (clearing != null && icon.location != null && icon.location.index > clearing.index && clearing.position != null) {
                icon.releaseLocation();
                icon.location = clearing;
                icon.setTarget(clearing.position.x, clearing.position.y);
                clearing = null;
            }
        }

        // A claim no icon used goes back to available.
        if (clearing != null) {
            clearing.available = true;
        }
    }

    public static void drawIcons(PolygonSpriteBatch renderer) {
    }

    public static void updateSelectedIconMotion() {
        // Runs once per selection: after the ability is marked equipped, later calls return at
        // once.
        if (selectedIcon == null || HUDAbilityIcon.getAbility(selectedIcon).isEquipped()) {
            return;
        }
        skeleton.setAnimationByName(HUDAbilityIcon.getAbility(selectedIcon).id + "_idle", 1);
        // The skeleton is updated before the bone is read, so the icon gets the bone's position
        // for the new animation.
        skeleton.update();
        HUDAbilityIcon.getAbility(selectedIcon).setEquipped(true);
        selectedIcon.position = new Point(iconBone.getWorldX(), iconBone.getWorldY());
        // Position and target are equal, so animate() leaves the icon in place.
        selectedIcon.targetPosition = new Point(selectedIcon.position);
    }

    public static void startCharge(Point point) {
        // Bonus levels start no charge.
        if (LevelInfo.getCurrentLevel().isBonusLevel) {
            return;
        }
        // Copies of both points, so later moves of the player or caller do not change them.
        playerStartPoint = new Point(ViewGameplay.getPlayerJA4().position);
        targetPoint = new Point(point);
    }

    public static void clearCharge() {
    }

    /**
     * Charge bar and skeleton update first, then each icon eases, then the ratio is recomputed.
     */
    public static void updateAllIcons() {
        if (chargeBar != null) {
            chargeBar.update();
        }
        skeleton.update();
        Object[] keys = abilityIcons.keys();
        for (int i = 0; i < keys.length; i++) {
            ((HUDAbilityIcon) abilityIcons.get((String) keys[i])).animate();
        }
        updateChargeRatio();
    }

    public static void updateChargeRatio() {
        if (chargeEnemies != null && chargeEnemies.size() > 0) {
            float maxTotal = sumMaxHP(chargeEnemies);
            // One minus the bounded current HP share; current 40 of max 100 gives 1 - 40/100 =
            // 0.6.
            chargeRatio = Utility.clamp(0.0f, 0.95f, 1.0f - Utility.clamp(0.0f, 0.95f * maxTotal, sumCurrentHP(chargeEnemies)) / (maxTotal * 1.0f));
        } else if (playerStartPoint != null && targetPoint != null) {
            float streak = ScoreManager.hitStreak;
            // Shot count over hit streak; a streak of 10 with 4 shots gives 0.4, and a streak of 0
            // gives 0.
            chargeRatio = streak > 0.0f ? Utility.clamp(0.0f, 0.95f * streak, ScoreManager.shotCount) / (streak * 1.0f) : 0.0f;
        }
    }

    @Override
    public void animationEventOfSkeleton(int event, float value, String name) {
        // On event 22 the selected icon flies to a free location at half scale; with none free it
        // stays where it is.
        if (event == 22 && selectedIcon != null) {
            HUDAbilityIconLocation target = findFreeLocation();
            if (target != null) {
                Point pos = target.position;
                selectedIcon.location = target;
                selectedIcon.setTarget(pos.x, pos.y);
                selectedIcon.setTargetScale(0.5f);
            }
        }
    }

    @Override
    public void onPendingItemPurchased(String type) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // Any completed animation switches the skeleton to the "blank" animation.
        skeleton.setAnimation(PlatformService.hashAndStore("blank"), -1);
    }

    /**
     * Eases its position and scale toward targets set by setTarget and setTargetScale, and holds
     * the location it occupies.
     */
    public static class HUDAbilityIcon {
        public Point position;
        public Point targetPosition;
        public Bitmap bitmap;
        public float scale;
        public float targetScale;
        public HUDAbilityIconLocation location;
        public AbilityInfo ability;

        public static AbilityInfo getAbility(HUDAbilityIcon icon) {
            return icon.ability;
        }

        public void releaseLocation() {
            // Marks the location free but keeps this.location, so refreshIcons can still compare
            // its index.
            if (this.location != null) {
                this.location.available = true;
            }
        }

        public void setTarget(float x, float y) {
            // Changes targetPosition in place, so it must already be set.
            this.targetPosition.x = x;
            this.targetPosition.y = y;
        }

        public void setTargetScale(float scale) {
            this.targetScale = scale;
        }

        public void animate() {
            // Each call moves scale and position toward their targets by factor 0.06.
            this.scale = Utility.lerp(this.scale, this.targetScale, 0.06f);
            this.position.x = Utility.lerp(this.position.x, this.targetPosition.x, 0.06f);
            this.position.y = Utility.lerp(this.position.y, this.targetPosition.y, 0.06f);
        }
    }

    public static class HUDAbilityIconLocation {
        /**
         * Order used by refreshIcons to decide which icons move forward.
         */
        public int index;
        public Point position;
        public boolean available;
    }
}
