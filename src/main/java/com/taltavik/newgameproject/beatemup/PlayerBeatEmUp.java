/*
 * Runs the player of the beat-'em-up mode. Input actions set direction and button flags and hand
 * off to the state manager; melee damage only lands while a short attack window is open, and each
 * target at most once until ignoredTargets is cleared. Incoming hits drain the shield first and
 * then HP, and they lead to a hurt, knockback or death state. Power-up bullet spawners are
 * attached to the player as children, and combo and special levels are stored per skin. update()
 * runs the per-frame order: attack window, physics, animation, enemy carry-along, state resume,
 * timers, then the resetting of per-frame flags.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateKnockBack;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateHurt;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerBeatEmUp extends PlayerJA4 {
    // Sides beside the player that are free for an enemy of each kind (set when a holder leaves)
    public boolean walkerRightSideFree;
    public boolean flyerLeftSideFree;
    public boolean flyerRightSideFree;
    public boolean rollerRightSideFree;
    public boolean walkerLeftSideFree;
    public boolean rollerLeftSideFree;

    // Melee Attack Window Helpers
    public int windowFrames;
    /**
     * While true, canDamageOnContact lets a contact deal damage to any target not yet in
     * ignoredTargets.
     */
    public boolean attackWindowOpen;
    /**
     * Targets already struck, added by addTouchedObject without duplicates, so each is hit at most
     * once until clearIgnoredTargets empties the list.
     */
    public ArrayList ignoredTargets;

    /**
     * Consecutive frames with shoot held in state 1 while tap-to-hold is off; any other frame sets
     * it back to 0.
     */
    public int attackHoldFrames = 0;
    /**
     * Consecutive frames spent moving along with a touched enemy that canPlayerPickUp; any other
     * frame sets it back to 0.
     */
    public int pickUpFrames = 0;

    /**
     * takeDamage calls end() on this timer for each new acid body; when it ticks, updateTimers
     * empties acidBodies.
     */
    public Timer acidClearTimer;
    /**
     * Acid bodies that have already dealt damage; a listed body is ignored by takeDamage until the
     * list is emptied.
     */
    public ArrayList acidBodies;

    //Combos
    public int specialAttackLevel;
    public int comboUpgradeLevel;
    /**
     * -999 means no override; any other value is returned by getComboLevel(true) or
     * getSpecialLevel(true) in place of the stored level.
     */
    public int comboLevelOverride;
    public int specialLevelOverride;
    /**
     * When it ticks, updateTimers stops it and calls loadSpawnerList.
     */
    public Timer spawnTimer;
    /**
     * In view 500, loadSpawnerList takes the combo level from this pool instead of from
     * getComboLevel.
     */
    public NumberPool comboPool;
    public Timer playTimeTimer;

    //Tutorials
    public Switch_v2 tutorialSwitch;

    //Contact and effects
    /** The enemy whose body the player touches this frame; cleared when they part. */
    public GameObject touchedEnemy;
    /** The breakable object the player last touched. */
    public BreakableObject nearbyBreakable;
    /**
     * Set by onContactDamage and cleared near the end of update, so it is true only during the
     * frame in which a hit landed.
     */
    public boolean hitThisFrame;
    /**
     * Set by onGroundChanged, then handled and cleared late in update after the state has resumed.
     */
    public boolean groundChanged;
    /** Counts playTimeTimer ticks while no popup is open. */
    public int playTime;
    /** The power-up whose bullet spawners are loaded. */
    public String currentPowerUp;
    /**
     * loadSkeleton looks these bones up by name on each skeleton load; Spine's findBone gives null
     * when the skeleton has no bone of that name.
     */
    public Bone enemyBone;
    public Bone vfxBone;
    public Bone specialAttackVfxBone;

    //Melee Weapons
    public MeleeWeapons heldWeapon;
    /**
     * One list per combo level, indexed by level minus one: level 1 uses index 0.
     */
    public ArrayList spawnerLists;
    /**
     * Built lazily by loadSkeleton, once, with keys "P1" to "P4"; later loads reuse it.
     */
    public DictionaryKeyValue skeletonResources;

    @Override
    public void addTouchedObject(GameObject target) {
        if (!ignoredTargets.contains(target)) {
            ignoredTargets.add(target);
        }
    }

    public void setNearbyBreakable(BreakableObject breakable) {
        nearbyBreakable = breakable;
    }

    public void clearIgnoredTargets() {
        ignoredTargets.clear();
    }

    public void freeWalkerRightSide() {
        walkerRightSideFree = true;
    }

    public void freeFlyerRightSide() {
        flyerRightSideFree = true;
    }

    public void freeRollerRightSide() {
        rollerRightSideFree = true;
    }

    public void freeWalkerLeftSide() {
        walkerLeftSideFree = true;
    }

    public void freeFlyerLeftSide() {
        flyerLeftSideFree = true;
    }

    public void freeRollerLeftSide() {
        rollerLeftSideFree = true;
    }

    /**
     * update() uses this to keep attackWindowOpen true for the whole of state 19 or 13, instead of
     * for the three-frame window.
     */
    public final boolean isSpecialAttack() {
        return (stateManager.currentState.stateId == 19 || stateManager.currentState.stateId == 13);
    }

    /**
     * With no power-up held, a THROW press only sets throwPressed and nothing is thrown.
     */
    private void throwAttack() {
        if (currentPowerUp != null) {
            stateManager.onThrow();
        }
    }

    /**
     * Only the x positions are compared, against 25; height difference is ignored, so an enemy at
     * x 120 counts as nearby for a player at x 100 whatever their y values.
     */
    public final boolean isNearby(GameObject g) {
        return Utility.magnitudeDiff(position.x, g.position.x) < 25;
    }

    @Override
    public void resetJumpCount() {
        this.jumpCount = 0;
    }

    /**
     * Called from update when the ground changes in state 4, 17 or 3. It blocks input, stops the
     * music and every bullet spawner, and tags the collision of the player returned by
     * ViewGameplay to ignore collisions before the level-end screen appears.
     */
    public void resetState() {
        inputBlocked = true;
        MusicManager.stop();
        BulletSpawner.deactivateAll();
        disableController();
        ViewGameplay.getPlayer().collision.setTag("ignoreCollisions");
        ViewGameplay.showLevelEndScreen();
    }

    /**
     * View 500 always uses the default skeleton; any other view uses the cached skin of the
     * current profile. initCollision, the bone lookups, the stand animation and the mixes all run
     * after the new skeleton is in place.
     */
    public void loadSkeleton() {
        if (GameManager.currentView.viewId == 500) {
            BitmapCacher.loadPlayerDefaultSkeleton();
            animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        } else {
            if (skeletonResources == null) {
                skeletonResources = new DictionaryKeyValue();
                // Only "P1" to "P4" are cached, so the skin name from PlayerProfile must be one of
                // these keys for the lookup below to find a resource.
                for (int i = 0; i < 4; i++) {
                    String characterKey = "P" + (i + 1);
                    SkeletonResources res = BitmapCacher.loadPlayerSkinSkeleton(characterKey);
                    skeletonResources.put(characterKey, res);
                }
            }
            animation = new SkeletonAnimation(this, (SkeletonResources) skeletonResources.get(PlayerProfile.getCurrentSkinName()));
            // Children still point at bones of the old skeleton; clearing parentBone before
            // checkForParentBone makes each child look its bone up again on the new one.
            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    childrenList.get(i).parentBone = null;
                    childrenList.get(i).checkForParentBone();
                }
            }
        }
        // The collision was built on the previous skeleton, which no longer updates.
        initCollision();

        //Bones used for held enemies and effects
        rootBone = animation.spineSkeleton.skeleton.getRootBone();
        enemyBone = animation.spineSkeleton.skeleton.findBone("enemyBone");
        impactBone = animation.spineSkeleton.skeleton.findBone("impact");
        vfxBone = animation.spineSkeleton.skeleton.findBone("vfx");
        specialAttackVfxBone = animation.spineSkeleton.skeleton.findBone("vfx_splAttack");
        // The skeleton starts in the stand animation.
        animation.setAnimation(PlatformService.convertStringToInt("stand"), false, -1);

        // Mixing durations between animations, read from the config
        DictionaryKeyValue map = LoadResources.loadKeyValueFile("Configs/" + "playerMixing.csv");
        Object[] keys = map.keys();
        for (int i = 0; i < keys.length; i++) {
            String playerAnimation = (String) keys[i];
            String rawValues = (String) map.get(playerAnimation);
            String[] values = rawValues.split("-");
            String targetPlayerAnimation = values[0];
            float duration = Float.parseFloat(values[1]);
            animation.spineSkeleton.setMixByName(playerAnimation, targetPlayerAnimation, duration);
        }
    }

    /**
     * Facing is judged from the held direction keys, not from facingDirection: a target to the
     * right (sign 1) needs rightPressed, and any other sign falls through to leftPressed.
     */
    public final boolean isFacingTarget(GameObject g) {
        if (Utility.signOf(g.position.x - position.x) == 1) {
            return rightPressed;
        } else {
            return leftPressed;
        }
    }

    /**
     * The storage keys carry the current skin name, so each character keeps its own levels. A
     * stored value that is not an integer makes Integer.parseInt throw. It also clears both
     * overrides and the ignored targets.
     */
    public void loadUpgradeLevels() {
        specialAttackLevel = Integer.parseInt(Storage.getString("specialAttackUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "1"));
        comboUpgradeLevel = Integer.parseInt(Storage.getString("comboUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "1"));

        // -999 marks that no level override is set
        comboLevelOverride = -999;
        specialLevelOverride = -999;

        clearIgnoredTargets();
    }

    @Override
    public void onActionPressed(AG2Action action) {
        if (buttonListener != null)
            buttonListener.onButtonPressed(action);

        switch (action) {
            case RIGHT:
                rightPressed = true;
                break;
            case LEFT:
                leftPressed = true;
                break;

            case SHOOT:
                shootPressed = true;
                startShoot();
                break;

            case JUMP:
                tryJump();
                jumpPressed = true;
                break;

            case THROW:
                throwAttack();
                throwPressed = true;
                break;
            case DOWN:
                downPressed = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        if (buttonListener != null)
            buttonListener.onButtonReleased(action);

        switch (action) {
            case RIGHT:
                rightPressed = false;
                break;
            case LEFT:
                leftPressed = false;
                break;
            case SHOOT:
                shootPressed = false;
                break;
            case JUMP:
                jumpPressed = false;
                break;
            case THROW:
                throwPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            default:
                break;
        }
    }

    /**
     * The camera shakes for every hit except from an attacker with ID 610; a null attacker still
     * shakes it. The floating text truncates the damage, so 12.7 shows as "-12". A positive shield
     * takes the whole hit and may go negative without any excess reaching HP: shield 3 with damage
     * 10 leaves shield -7 and HP unchanged. Death is left to the callers, which check currentHP
     * afterwards.
     */
    public final void applyDamage(float damage, Entity attacker) {
        if (attacker == null || attacker.ID != 610) CameraController.shake(200, 50f, 50);
        PolygonMap.getInstance().addFloatingText("-" + (int) damage, 1500, new Point(position.x, position.y - collision.getHeight() / 2f), new Point(PlatformService.random(-1, 1), -4f), 255, 255, 255);

        if (shieldHP > 0) {
            shieldHP -= damage;
        } else {
            currentHP -= damage;
            if (currentHP < 0) currentHP = 0;
        }
    }

    @Override
    public void onContactDamage(GameObject g, float damage, float offset) {
        hitThisFrame = true;

        if (stateManager.isInState(9)) {
            VFX.createVFX(PlatformService.convertStringToInt(PlayerProfile.getCurrentSkinName() + "_splAttack_impact"), g.position.x, impactBone.getWorldY(), false, 1, 0, 1, (g.position.x < position.x), this);
        } else if (damage >= (getComboLevel(true) - 1) * 5 + 15) {
            VFX.createVFX(PlatformService.convertStringToInt(PlayerProfile.getCurrentSkinName() + "_impactFinal" + PlatformService.random(1, 4)), g.position.x, impactBone.getWorldY(), false, 1, 0, 1, (g.position.x < position.x), this);
        } else {
            VFX.createVFX(PlatformService.convertStringToInt(PlayerProfile.getCurrentSkinName() + "_impact" + PlatformService.random(1, 4)), g.position.x, impactBone.getWorldY(), false, 1, 0, 1, (g.position.x < position.x), this);
        }
    }

    @Override
    public float getAttackDamage() {
        if (Debug.highDamageMode && Debug.debugEnabled) {
            return 100;
        } else {
            if (stateManager.isInState(13)) {
                return 15 + (getComboLevel(true) - 1 + (BoosterManager.isActive(BoosterManager.doublePunchDamageBooster) ? 1 : 0)) * 5;
            } else if (stateManager.isInState(19)) {
                return 10 + (getComboLevel(true) - 1 + (BoosterManager.isActive(BoosterManager.doublePunchDamageBooster) ? 1 : 0)) * 5;
            } else if (stateManager.isInState(9)) {
                return 40 + ((getSpecialLevel(true) - 1) * 5);
            }
        }
        return 0;
    }

    /**
     * Passing false always returns the stored level; passing true returns the override whenever
     * one is set.
     */
    public int getComboLevel(boolean override) {
        if (comboLevelOverride == -999 || !override) {
            return comboUpgradeLevel;
        } else {
            return comboLevelOverride;
        }
    }

    public int getSpecialLevel(boolean override) {
        if (specialLevelOverride == -999 || !override) {
            return specialAttackLevel;
        } else {
            return specialLevelOverride;
        }
    }

    /**
     * Price of the given combo level (1-based, as the upgrade buttons number them). Combo and
     * special attack levels are priced in the power-up upgrade config under "combo" and
     * "specialAttack", like the weapons; a level that has no entry costs 100, as past the last
     * weapon level.
     */
    public int getComboUpgradeCost(int level) {
        return getAbilityUpgradeCost("combo", level);
    }

    public int getSpecialUpgradeCost(int level) {
        return getAbilityUpgradeCost("specialAttack", level);
    }

    /**
     * Gives 100 when the upgrade config is not loaded, has no entry for the type, or the level is
     * below 1. Otherwise the 1-based level becomes a 0-based index, so level 2 reads the cost at
     * index 1.
     */
    private int getAbilityUpgradeCost(String type, int level) {
        if (PowerUpManager.upgradeLevels == null || PowerUpManager.upgradeLevels.get(type) == null || level < 1)
            return 100;
        return PowerUpManager.getCost(type, level - 1);
    }

    /**
     * Raises the stored combo level by one for the current character and drops any preview
     * override, as ViewGameplay.setComboLevel does when saving.
     */
    public void upgradeCombo() {
        // The new level is written as a string under the same per-skin key that loadUpgradeLevels
        // reads.
        comboUpgradeLevel++;
        comboLevelOverride = -999;
        Storage.putString("comboUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "" + comboUpgradeLevel);
    }

    public void upgradeSpecialAttack() {
        specialAttackLevel++;
        specialLevelOverride = -999;
        Storage.putString("specialAttackUpgradeLevel_" + PlayerProfile.getCurrentSkinName(), "" + specialAttackLevel);
    }

    public void loadSpawnerList() {
        // Stops the timer whether it was called by the timer or directly. The list index is the
        // level minus one: in view 500 the level comes from comboPool, elsewhere from
        // getComboLevel(true), so level 1 selects spawnerLists index 0.
        spawnTimer.stop();
        if (GameManager.currentView.viewId == 500) {
            ArrayList spawnerList = (ArrayList) spawnerLists.get(((Integer) comboPool.take()).intValue() - 1);
        } else {
            ArrayList spawnerList = (ArrayList) spawnerLists.get(getComboLevel(true) - 1);
        }
    }

    /**
     * The power-up's stock ran out: while it is the held one, its spawners are deactivated and
     * detached and no power-up is held until another is equipped.
     */
    public void onPowerUpEnded(String powerUpType) {
        // A different type ends nothing, and the held power-up stays loaded.
        if (!powerUpType.equals(currentPowerUp)) return;
        currentPowerUp = null;
        if (childrenList != null) {
            // Walking the children backwards lets remove(i) run without shifting entries not yet
            // visited; only children with ID 353, handled as BulletSpawner, are deactivated,
            // flagged for removal and detached.
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity ent = childrenList.get(i);
                if (ent != null && ent.ID == 353) {
                    ((BulletSpawner) ent).setActive(false);
                    ((BulletSpawner) ent).setRemove(true);
                    childrenList.remove(i);
                }
            }
        }
    }

    public void loadAttackSpawners(String powerUpType, ArrayList spawnerList) {
        // Switches the controller mode and shows the first-weapon tutorial before any spawner
        // changes, then drops every spawner child (ID 353) so spawners of only one power-up stay
        // attached.
        Controller.onModeChanged(7);
        HUDManagerBeatEmUp.showFirstWeaponTutorial();
        currentPowerUp = powerUpType;

        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity ent = childrenList.get(i);
                if (ent != null && ent.ID == 353) {
                    ((BulletSpawner) ent).setActive(false);
                    ((BulletSpawner) ent).setRemove(true);
                    childrenList.remove(i);
                }
            }
        }

        for (int i = 0; i < spawnerList.size(); i++) {
            BulletSpawner blt = (BulletSpawner) spawnerList.get(i);
            if (blt != null) {
                // Each spawner joins the map and becomes a child of the player from ViewGameplay,
                // then looks up its parent bone again, since the bone it held may belong to
                // another skeleton.
                PolygonMap.getInstance().addEntity(blt);
                ViewGameplay.getPlayer().addChild(blt);

                blt.parentBone = null;
                blt.checkForParentBone();
                blt.createdAllObjects();

                // The spawner is taken out of the map grid; when a parent bone was found it is
                // moved to that bone's world position before its bounds are recomputed, otherwise
                // it keeps its current position.
                PolygonMap.getInstance().removeFromGrid(blt);
                if (blt.parentBone != null) {
                    blt.position.x = blt.parentBone.getWorldX();
                    blt.position.y = blt.parentBone.getWorldY();
                }

                blt.updateObjectBounds();
                PolygonMap.getInstance().updateEntityBounds(blt);
                blt.hideUpdateAndPaint = false;

                // Clears a remove flag that onPowerUpEnded or an earlier load may have set on this
                // same spawner object, so a reloaded list takes effect again.
                blt.setRemove(false);
            }
        }
    }

    @Override
    public void updateTimers() {
        // The inherited timers tick first, then the spawn and acid-clear timers of this class.
        super.updateTimers();

        if (spawnTimer.tick()) {
            spawnTimer.stop();
            loadSpawnerList();
        }

        if (acidClearTimer.tick()) acidBodies.clear();
    }

    @Override
    public void animationEvent(int event, float value, String data) {
        // Event 10 restarts the attack window; update() counts the frames after it and closes the
        // window on the third. Every event, including 10, still goes on to the state manager.
        if (event == 10) {
            windowFrames = 0;
            attackWindowOpen = true;
        }
        stateManager.onAnimationEventData(event, value, data);
    }

    @Override
    public void animationStateComplete(int animationId) {
        stateManager.onAnimationEvent(animationId);
    }

    @Override
    public void setPosition(float x, float y) {
        // reset() first restores HP and the state and moves the player to the map start; the given
        // coordinates then replace that position. initFromMapInfo calls super.setPosition, so
        // loading from the map does not run this reset. Any held power-up is equipped again
        // afterwards.
        this.reset();
        position.x = x;
        position.y = y;
        animation.update();
        animation.update();
        collision.update();
        updateObjectBounds();
        if (this.currentPowerUp != null)
            PowerUpManager.equipPowerUp(this.currentPowerUp, false);
    }

    @Override
    public boolean canDamageOnContact(GameObject target) {
        return attackWindowOpen && !ignoredTargets.contains(target);
    }

    @Override
    public boolean isBodyTouched(GameObject other) {
        if (other.collision instanceof CollisionSpineAABB) {
            return collision.collisionSpineAABB.getCollision(0).isIntersecting(other.collision.collisionSpineAABB.getCollision(0));
        } else if (other.collision instanceof CollisionBlender) {
            return collision.collisionSpineAABB.getCollision(0).isIntersecting(other.collision);
        }
        return super.isBodyTouched(other);
    }

    @Override
    public void initFromMapInfo(EntityMapInfo mapInfo, boolean moveToCheckpoint) {
        entityMapInfo = mapInfo;
        name = entityMapInfo.name;
        if (moveToCheckpoint) {
            float _x = entityMapInfo.position[0];
            float _y = entityMapInfo.position[1];
            if (ViewGameplay.checkpointInfo != null) {
                _x = ViewGameplay.checkpointInfo.getX();
                _y = ViewGameplay.checkpointInfo.getY();
            }
            super.setPosition(_x, _y);
            position.z = entityMapInfo.position[2];
            facingDirection = Utility.signOf(entityMapInfo.scale[0]);
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
        }
        setScale(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);

        loadSkeleton();
        PolygonMap.getInstance().addEntityName(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        switch (other.ID) {
            case 435:
                if (isImmune) return false;
                if (currentHP <= 0) return false;
                EnemyJA4 toucher = (EnemyJA4) other;
                if (!toucher.canHurtPlayer() || !toucher.isAttacking()) {
                    break;
                }

                if (toucher.useCollisionSpine) {
                    String toucherPolygon = toucher.collision.spineCollision.lastHitName;
                    if (toucherPolygon != null && toucherPolygon.equalsIgnoreCase("boundingbox")) {
                        return false;
                    }
                }
                toucher.onHitPlayer();
                takeDamage(other, other.damage);
                break;

            case 9992:
                collideWithSwitch(other);
                break;

            case 378:
                if (heldWeapon != null) break;
                stateManager.onWeaponHit((MeleeWeapons) other);
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onCollisionBodyToBody(GameObject other) {

        if (other.ID == 435) {
            EnemyJA4 otherEnemy = ((EnemyJA4) other);
            if (otherEnemy.isInIgnoredState()) return false;

            // Ramming needs enemy state 18, a horizontal speed above 3 and the player in neither
            // state 16 nor 13. It hits when the player is ahead of the enemy or nearby: an enemy
            // at x 200 moving right hits a player at 230, and hits one at 190 (within 25), but
            // misses one at 150.
            if (otherEnemy.stateManager.currentState.stateId == 18 && (!stateManager.isInState(16) && !stateManager.isInState(13)) && Math.abs(otherEnemy.velocity.x) > 3) {
                //Ramming
                if ((other.movingDirection == 1 && (position.x > other.position.x || isNearby(other))) || (other.movingDirection == -1 && (position.x < other.position.x || isNearby(other)))) {
                    otherEnemy.onHitPlayer();
                    applyDamage(other.dashDamage * damageTakenMultiplier, other);
                    // Knock back if still alive
                    if (currentHP > 0) {
                        PlayerStateKnockBack.setAttacker(other);
                        stateManager.enterKnockback();
                    } else {
                        stateManager.die();
                    }
                }
            } else if (touchedEnemy == null && !other.isThrownByPlayer() && other.currentHP > 0 && (!stateManager.isInState(10) && !other.isRolling)) {
                touchedEnemy = other;
                canMoveForward = false;
            } else {
                canMoveForward = false;
            }
        }

        if (other.ID == 374) {
            // y grows downward here, so top is y minus the top distance. A landing needs the feet
            // between top and bottom while moving down; the feet are then placed 10 below the top:
            // with top 500 and a bottom distance of 40, y becomes 470 and the feet sit at 510.
            // velocity.y is set to 6 rather than 0.
            float feetY = position.y + distanceFromCenterToBottom;
            float platformTop = other.position.y - other.distanceFromCenterToTop;
            float platformBottom = other.position.y + other.distanceFromCenterToBottom;

            if (feetY >= platformTop && feetY <= platformBottom && velocity.y > 0) {
                resetJumpCount();
                position.y = platformTop - distanceFromCenterToBottom + 10;
                onPlatform = true;
                isOnGround = true;
                velocity.y = 6;
                ((PlatformGameObject) other).onPlayerLanded();
            }
        }

        // Each contact with water applies a splash and 5 damage, then knocks back or kills; a
        // player already at 0 HP goes straight to die again.
        if (other.ID == 375) {
            if (currentHP > 0) {
                ((WaterGameObject) other).applySplashVelocity(this);

                applyDamage(5, other);
                if (currentHP <= 0) {
                    currentHP = 0;
                    stateManager.die();
                } else {
                    stateManager.enterKnockback();
                }
            } else {
                stateManager.die();
            }
        }

        return false;
    }

    public void knockBack(Entity attacker, float force) {
        // takeDamage passes the unscaled damage as force: 15 or more enters the knockback state
        // with the attacker stored, and 12 takes the onHit path.
        if (force >= 15) {
            PlayerStateKnockBack.setAttacker(attacker);
            stateManager.enterKnockback();
        } else {
            stateManager.onHit(attacker);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        //Tutorials
        String tutId = (String) entityMapInfo.attributes.get("tutorialSwitchToActivate");
        if (tutId != null) {
            tutorialSwitch = (Switch_v2) PolygonMap.entityMap.get(tutId);
        }

        //Activate the selected booster's power up
        if (BoosterManager.isActive(BoosterManager.differentGunsBooster)) {
            String selectedBoosterName  = BoosterManager.selectedBooster;
            if (selectedBoosterName  != null) {
                PowerUpManager.equipPowerUp(selectedBoosterName , true);
            }
        }
    }

    @Override
    public void onGroundChanged(boolean groundingEvent) {
        groundChanged = true;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!hide) {
            SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        collision.paint(polygonSpriteBatch, point);
        Bitmap.drawTextAtPosition(polygonSpriteBatch, PlatformService.getStringFromId(animation.currentAnimation), position, point);
        for (int a = 0; a < debugPoints.size(); a++) {
            Bitmap.drawDotColored(polygonSpriteBatch, ((Point) debugPoints.get(a)).x - point.x, ((Point) debugPoints.get(a)).y - point.y, ColorRGBA.YELLOW);
        }
        if (Debug.showRespawnDebug) {
            for (int i = 0; i < Respawner.respawnPoints.size(); i++) {
                PolygonMap.getInstance().getCollisionPolyAt(Respawner.respawnPoints.get(i).x, Respawner.respawnPoints.get(i).y + 10);
                Bitmap.drawPointMarker(polygonSpriteBatch, Respawner.respawnPoints.get(i), point);
                Vector2 head = new Vector2();
                head.x = Respawner.respawnPoints.get(i).x - point.x;
                head.y = Respawner.respawnPoints.get(i).y - point.y - 100;
                if (!Respawner.isValidSpawn(Respawner.respawnPoints.get(i), false))
                    Bitmap.drawArrow(polygonSpriteBatch, head, 100, 10, 50, 255, 0, 0, 255);
                else if (Respawner.findClosestIndex(this, Respawner.respawnPoints) == i) {
                    Bitmap.drawText(polygonSpriteBatch, " " + Respawner.respawnPoints.get(i).toString(), Respawner.respawnPoints.get(i).x - point.x + 20, Respawner.respawnPoints.get(i).y - point.y + 20);
                    Bitmap.drawArrow(polygonSpriteBatch, head, 100, 10, 50, 0, 0, 255, 255);
                } else
                    Bitmap.drawArrow(polygonSpriteBatch, head, 100, 10, 50, 0, 255, 0, 255);
            }
        }

        Bitmap.drawLine(polygonSpriteBatch, position.x - 25, groundY - collision.collisionSpineAABB.getCollision(boundingBoxIndex).getHeight() * 2.5f, 0, 50, point);
    }

    @Override
    public void tryJump() {
        if (!inputBlocked && (jumpCount < maxJumps || Debug.infiniteJumps)) {
            stateManager.jumpFromGround();
        }
    }

    @Override
    public void reset() {
        if (stateManager != null && this.position != null && entityMapInfo != null) {
            currentHP = maxHP;
            loadSpawnerList();
            stateManager.onReset();
            position.x = entityMapInfo.position[0];
            position.y = entityMapInfo.position[1];
            stopHorizontal();
            velocity.y = 1;
            isOnGround = true;
            ControllerManager.enableInput();
        }
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return super.shouldAddGameObjectToCell();
    }

    @Override
    public void respawnAt(Respawner.SpawnPointInfo spawnPoint, boolean hpRespawn) {
        setPlayerMode(Player.RESPAWN_MODE);
        hide = false;
        Point _respawnPoint = spawnPoint.position;
        setPosition(_respawnPoint.x, _respawnPoint.y - distanceFromCenterToBottom * 1.8f);
        isRespawning = false;
    }

    public final void startShoot() {
        stateManager.enterAttack();
    }

    @Override
    public void takeDamage(Entity attacker, float damage) {

        if (Debug.godMode)
            return;

        if ((attacker != null && attacker.ID == 610 && stateManager.isInState(4))) {
            return;
        }

        if (isImmune) return;

        if (attacker != null && attacker.isAcidBody) {
            if (acidBodies.contains(attacker)) return; // Already hurt by this acid body
            acidClearTimer.end();
            acidBodies.add(attacker);
        }

        applyDamage(damage * damageTakenMultiplier, attacker);
        if (currentHP > 0) {
            PlayerStateHurt.setHitSource(attacker, damage);
            knockBack(attacker, damage);
        } else {
            stateManager.die();
        }
    }

    @Override
    public void update() {
        // Play time grows only on playTimeTimer ticks while no popup is open, so paused time is not
        // counted.
        if (playTimeTimer.tick() && ViewGameplay.screenStack.size() == 0) {
            playTime++;
        }

        if (Debug.showRespawnDebug) {
            Respawner.findSpawnPoint(this);
        }
        // After event 10 sets the counter to 0, the next updates give 1 and 2, and the window
        // stays open if in state 7; at 3 it closes and the counter parks at -999. States 19 and 13
        // keep the window open throughout, and state 13 does not advance the counter.
        if (attackWindowOpen && stateManager.currentState.stateId != 13) {
            windowFrames++;
        }
        attackWindowOpen = (isSpecialAttack() || windowFrames < 3 && windowFrames != -999 && stateManager.isInState(7));
        if (windowFrames >= 3 || isSpecialAttack()) {
            windowFrames = -999;
            attackWindowOpen = isSpecialAttack();
        }
        debugPoints.clear();

        //Apply gravity and movement
        if (!stateManager.isInState(4))
            applyGravity(deltaTime);

        checkHorizontalCollision();
        checkGroundCollision();
        checkCeilingCollision();
        clampToCameraBounds();
        // The skeleton keeps the size of its x scale and takes its sign from facingDirection, so
        // -1 mirrors it and any other value faces it right.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (facingDirection == -1 ? -1 : 1));
        animation.update();
        collision.update();

        if (shootPressed && stateManager.isInState(1) && (!ControllerManager.isTapToHoldActive())) {
            System.out.println("Attack Hold Frame " + attackHoldFrames);
            attackHoldFrames++;
        } else {
            attackHoldFrames = 0;
        }

        // touchedEnemy is set by onCollisionBodyToBody earlier in the frame; it is dropped as soon
        // as the two bodies no longer touch.
        if (touchedEnemy != null && !isBodyTouched(touchedEnemy)) {
            touchedEnemy = null;
        }

        // Move along with the touched enemy while attacking
        if (touchedEnemy != null && (stateManager.isInState(1) || stateManager.isInState(2)) && isOnGround && touchedEnemy.isOnGround && isFacingTarget(touchedEnemy)) {
            position.x += touchedEnemy.movingDirection * (touchedEnemy.velocity.x);
            canMoveForward = false;

            if (touchedEnemy.canPlayerPickUp())
                pickUpFrames++;
        } else {
            pickUpFrames = 0;
        }

        // The state resumes after movement and contacts are settled, and before the timers tick.
        stateManager.resumeState();
        updateTimers();

        // These flags live for one frame, so they are cleared before the ground change is handled.
        touchedEnemy = null;
        hitThisFrame = false;
        onPlatform = false;
        if (groundChanged) {
            groundChanged = false;
            // A ground change in state 4, 17 or 3 ends the level through resetState; in other
            // states, landing switches to the grounded state.
            if (stateManager.isInState(4) || stateManager.isInState(17) || stateManager.isInState(3)) {
                resetState();
            } else if (isOnGround)
                stateManager.changeState(stateManager.getGroundedState());
        }
        onPostUpdate();
        // Recomputed last, so the next frame's ground and platform checks use the collider of the
        // final pose.
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
    }

    @Override
    public void updateObjectBounds() {
        {
            left = position.x - collision.getWidth() / 2;
            right = position.x + collision.getWidth() / 2;
            top = position.y - collision.getHeight() / 2;
            bottom = position.y + collision.getHeight() / 2;
        }
    }

    public PlayerBeatEmUp(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        ignoredTargets = new ArrayList();
        acidBodies = new ArrayList();
        spawnerLists = new ArrayList();
        // One spawner list per combo level, the four of the upgrades view; in gameplay a reset
        // takes a level from the pool (no config fills either: a guess).
        comboPool = new NumberPool(new Integer[]{1, 2, 3, 4});
        for (int i = 0; i < 4; i++) spawnerLists.add(new ArrayList());
        // No caller gives these durations (a guess); the spawn timer waits stopped until started.
        acidClearTimer = new Timer(1.0F);
        spawnTimer = new Timer(0.5F);
        playTimeTimer = new Timer(1.0F);
        playTimeTimer.start();
        // The knock-back state's speed; no config names one for the player (a guess: the enemies'
        // default knockBackSpeed).
        knockbackForce = 10.0F;
        // This must come after ignoredTargets is created, since it clears that list; it reads the
        // stored levels for the skin that is current at construction.
        loadUpgradeLevels();
    }
}
