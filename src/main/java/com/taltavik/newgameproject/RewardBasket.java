/*
 * A map object that watches its child entities and, once its trigger condition holds, activates a
 * linked switch and removes itself. The condition comes from the map attributes: either no
 * children remain, or fewer remain than were counted in onCreatedAllObjects. When revealPoint is
 * set, update first spawns an award-reveal VFX there and the reward waits for that VFX's
 * "awardReveal" event. Otherwise the reward fires in the same update. Outside release builds,
 * paint also drops children whose enemy has no health left, which feeds the child count that
 * isTriggered reads.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class RewardBasket extends GameObject {

    public Switch_v2 linkedSwitch;
    public int triggerMode; //1 - trigger when no children remain, 2 - trigger when some children die
    /**
     * Set in onCreatedAllObjects. In mode 2, one lost child is enough: 5 initial children dropping
     * to 4 triggers.
     */
    public int initialChildCount;
    /**
     * Read by removeChildrenOnSelfRemove, which passes removal on to the children only when this
     * is true.
     */
    public boolean removeChildrenOnDie;
    /**
     * When set, every update sends the children's fruit to the HUD accumulator.
     */
    public boolean isBonusArea;
    /**
     * Set once the reveal VFX exists. It stops update from triggering again and lets the
     * "awardReveal" event fire the reward.
     */
    public boolean revealStarted;
    /**
     * for revealing loot position
     */
    public Point revealPoint = new Point();

    /**
     * loadConfig must run before updateBounds so the attributes are read; the bounds are offsets
     * from the position already set by the superclass.
     */
    public RewardBasket(int entityId, EntityMapInfo entityMapInfo) {
        super(entityId, entityMapInfo);
        initialize();
        loadConfig(entityMapInfo);
        updateBounds(entityMapInfo);
    }

    /**
     * The bounds array holds left, top, right and bottom offsets at indices 0, 1, 2 and 3. At x
     * 100 with bounds[0] -50, left is 50.
     */
    private void updateBounds(EntityMapInfo entityMapInfo) {
        left = position.x + entityMapInfo.bounds[0];
        right = position.x + entityMapInfo.bounds[2];
        top = position.y + entityMapInfo.bounds[1];
        bottom = position.y + entityMapInfo.bounds[3];
    }

    public void initialize() {

    }

    public boolean isDeallocating = false;

    @Override
    public void _deallocateClass() {
        // A second call made while deallocation is under way returns at once. The flag is cleared
        // at the end, so a later call runs again.
        if (isDeallocating) { return; }
        isDeallocating = true;

        if (linkedSwitch != null) {
            linkedSwitch._deallocateClass();
        }
        linkedSwitch = null;

        if (revealPoint != null) {
            revealPoint.deallocate();
        }
        revealPoint = null;

        super._deallocateClass();
        isDeallocating = false;
    }


    private void loadConfig(EntityMapInfo entityMapInfo) {

        // Any value other than the two names leaves triggerMode at 0, and isTriggered never holds
        // in that mode.
        String triggerCondition = (String) entityMapInfo.attributes.getOrDefault("triggerCondition", "zeroChildren");
        if (triggerCondition.equals("zeroChildren")) {
            triggerMode = 1;
        } else if (triggerCondition.equals("reduceChildren")) {
            triggerMode = 2;
        }
        // Boolean.parseBoolean gives true only for "true" in any case, so a misspelt value reads
        // as false.
        removeChildrenOnDie = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("removeChildrenOnDie", "true"));
        isBonusArea = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("isBonusArea", "false"));

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // In debug mode the test uses the stored bounds against the camera rect and ignores r.
        if (Debug.debugMode) {
            return (left < PolygonMap.cameraRect.right && right > PolygonMap.cameraRect.left &&
                    top < PolygonMap.cameraRect.bottom && bottom > PolygonMap.cameraRect.top);
        }
        return super.areObjectBoundsInsideRect(r);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void removeChildrenOnSelfRemove() {
        if (removeChildrenOnDie)
            super.removeChildrenOnSelfRemove();
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Counted only after every map object exists, so all attached children are included.
        initialChildCount = childrenList.size();
    }

    @Override
    public void onVFXComplete(VFX vfx, int animationEndId) {
        super.onVFXComplete(vfx, animationEndId);
    }

    @Override
    public void onVFXEvent(VFX vfx, int eventId, float value, String event) {
        super.onVFXEvent(vfx, eventId, value, event);
        // A reveal event reaching the basket before its own reveal has started is ignored;
        // triggerReward also removes the basket.
        if (event.equals("awardReveal") && revealStarted)
            triggerReward();
    }

    @Override
    public void paint(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        // In release builds this returns before anything else, including the child pruning below.
        if (Game.isReleaseBuild)
            return;

        // drop children whose enemy has no health left
        for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            if (child.enemy != null && child.enemy.currentHP <= 0) {
                removeChild(child);
                // Stepping i back re-checks the same index, which keeps the loop right when
                // removeChild shifts later children down.
                i--;
            }
        }


        if (Debug.debugMode && !isTriggered()) {
            String childNames = getChildNames();
            // With fewer than 3 children left their names are shown, otherwise only the generic
            // label.
            if (childrenList.size() < 3)
                Bitmap.drawStringOffset(polySpriteBatch, "Remaning Children : " + childNames, Utility.screenToWorldX(GameManager.designWidth / 2.0f), Utility.screenToWorldY(GameManager.designHeight * 0.2f), cameraPoint);
            else
                Bitmap.drawStringOffset(polySpriteBatch, "Reward Basket Not Triggered", Utility.screenToWorldX(GameManager.designWidth / 2.0f), Utility.screenToWorldY(GameManager.designHeight * 0.2f), cameraPoint);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polySpriteBatch, Point cameraPoint) {
        super.paintDebug(polySpriteBatch, cameraPoint);
    }

    @Override
    public void update() {
        if (isBonusArea) {
            HUDManagerJA4.accumulateDelta(getFruitsFromChildren());
        }
        // When attached to a bone, position, rotation and scale follow that bone every frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        // This runs once, because revealStarted is set or the basket is marked for removal. With
        // revealPoint (0, 300) and the basket at (120, 80), the reveal plays at (120, 300); if the
        // VFX can't be created, the reward fires at once.
        if (isTriggered() && !revealStarted) {
            //Triggered here
            if (revealPoint.x != 0 || revealPoint.y != 0) {
                Point awardRevealPos = new Point();
                awardRevealPos.x = revealPoint.x == 0 ? position.x : revealPoint.x;
                awardRevealPos.y = revealPoint.y == 0 ? position.y : revealPoint.y;
                Entity awardReveal = VFX.createVFX(VFX.AWARD_REVEAL, awardRevealPos, false, 1, this);
                if (awardReveal != null) {
                    revealStarted = true;
                }
            }

            if (!revealStarted)
                triggerReward();
        }
    }

    /**
     * A missing switch pauses the player and reports an error instead of activating anything. The
     * basket is marked for removal either way.
     */
    public final void triggerReward() {
        if (linkedSwitch == null) {
            ViewGameplay.getPlayerJA4().pause();
            GameError.report(name + ": Switch Missing", 1);
        } else
            linkedSwitch.activate();
        setRemove(true);
    }

    public final String getChildNames() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childrenList.size(); i++) {
            sb.append(childrenList.get(i).name).append(",");
        }
        return sb.toString();
    }

    public final boolean isTriggered() {
        // Mode 2 with 3 initial children is true once 2 or fewer remain.
        return ((triggerMode == 1 && childrenList.size() == 0) || (triggerMode == 2 && childrenList.size() < initialChildCount));
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // Nothing is done when the parent has neither moved nor turned.
        if (dtheta == 0 && dy == 0 && dx == 0) return;

        // Saved before anything moves, so the previous values are those from before this parent
        // step.
        this.saveOldParameters();

        position.x += dx;
        position.y += dy;

        // Both coordinates are computed from the same moved position before either is written.
        float newX = this.parent.position.x + (position.x - this.parent.position.x) * sin;
        // With the parent at (0, 0), the child at (10, 20) after the shift, sin 0.5 and cos 0.8,
        // the result is (5, 16).
        float newY = this.parent.position.y + (position.y - this.parent.position.y) * cos;

        position.x += (newX - position.x);
        position.y += (newY - position.y);

        rotation += dtheta;
        // Map bounds are refreshed only when a map instance exists and gameObject is set, and
        // children always follow afterwards.
        if (PolygonMap.getInstance() != null && gameObject != null)
            PolygonMap.getInstance().updateEntityBounds(this);

        updateChildren();
    }

}
