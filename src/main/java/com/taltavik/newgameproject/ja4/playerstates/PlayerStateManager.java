/*
 * Builds and drives the player's state machine. The constructor fills three tables that map a
 * state id to a state: `states` for on foot, `minecartStates` for the minecart and `flyStates` for
 * flying. `getState` picks the table from the player's current type, so id 2 resolves to running,
 * minecart running or flying. Most transitions go through `changeState`, which makes the new state
 * current before running the old state's leave and the new state's enter, then clears the pending
 * hit flag. Many public entry methods refuse to switch while dead (id 3) or while already in the
 * target state, and animation callbacks are forwarded to whichever state is current.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.MeleeWeapons;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.playerStates.*;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.gameobjects.Cannon;
import com.taltavik.newgameproject.ja4.gameobjects.SwingObject;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFly;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFlyDie;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFlyEntry;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFlyExit;
import com.taltavik.newgameproject.ja4.playerstates.flying.PlayerStateFlyHurt;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartEntry;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartExit;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateAttack;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateDie;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateFall;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateGlide;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateHurt;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateJump;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateLand;
import com.taltavik.newgameproject.ja4.playerstates.minecart.MineCartStateRun;
import com.taltavik.newgameproject.ja4.playerstates.surf.PlayerStateSurfGroundEnter;
import com.taltavik.newgameproject.ja4.playerstates.surf.PlayerStateSurfWater;
import com.taltavik.newgameproject.ja4.playerstates.vine.PlayerStateSwingFromVine;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {
    /**
     * The same id can mean a different state in each table, and `getState` chooses the table. Some
     * methods read `states` directly, which always gives the on-foot instance whatever the
     * player's type.
     */
    public DictionaryKeyValue<Integer, PlayerState> states,minecartStates, flyStates;
    /**
     * Null only before `initStates` runs in the constructor and after `exitCurrentState` or
     * `deallocate`; many methods read `currentState.stateId` without a null check.
     */
    public PlayerState currentState;
    public Player player;

    public PlayerStateManager(Player player) {
        this.player = player;
        states = new DictionaryKeyValue<>();
        // Each state is built with the same id it is stored under, so `stateId` always equals its
        // key and the `isInState` checks by id work.
        states.put(1, new PlayerStateStand(player, this, 1));
        states.put(127, new PlayerStateIdle(player, this, 127));
        states.put(2, new PlayerStateRun(player, this, 2));
        states.put(6, new PlayerStateJump(player, this, 6));
        states.put(8, new PlayerStateLand(player, this, 8));
        states.put(7, new PlayerStateAttack(player, this, 7));
        states.put(4, new PlayerStateHurt(player, this, 4));
        states.put(3, new PlayerStateDie(player, this, 3));
        states.put(9, new PlayerStateFall(player, this, 9));
        states.put(5, new PlayerStateVictory(player, this, 5));
        states.put(10, new PlayerStateGlide(player, this, 10));
        states.put(11, new PlayerStateGrillTraversal(player, this, 11));
        states.put(12, new PlayerStateWallSlide(player, this, 12));
        states.put(13, new PlayerStateWallJump(player, this, 13));
        states.put(14, new PlayerStateSlide(player, this, 14));
        states.put(15, new PlayerStateVineTraverse(player, this, 15));
        states.put(16, new PlayerStateFlip(player, this, 16));
        states.put(128, new PlayerStateFloat(player, this, 128));
        states.put(17, new PlayerStateSwingOLD(player, this, 17));
        states.put(18, new PlayerStateJumpFromSwingOLD(player, this, 18));
        states.put(19, new PlayerStateCannonInside(player, this, 19));
        states.put(20, new PlayerStateCannonShoot(player, this, 20));
        states.put(21, new PlayerStateSwitch(player, this, 21));
        states.put(22, new PlayerStateSwim(player, this, 22));
        states.put(23, new PlayerStateShootOnPath(player, this, 23));
        states.put(29, new PlayerStateSwingFromVine(player, this, 29));
        states.put(30, new PlayerStateInsideBoulder(player, this, 30));
        states.put(123, new PlayerStatePickUp(player, this, 123));
        states.put(124, new PlayerStateThrowObject(player, this, 124));
        states.put(125, new PlayerStateHealthTaken(player, this, 125));
        states.put(126, new PlayerStateBonusAreaEntered(player, this, 126));
        states.put(31, new PlayerStateSurfGroundEnter(player, this, 31));
        states.put(32, new PlayerStateSurfWater(player, this, 32));
        // The beat-'em-up player's own states replace the jungle ones under the ids its callers
        // use (9 special attack, 16 knock-back, 123 pick-up, 124 throw: firing the held power-up);
        // throwing an enemy and water hurt have no id in any caller, so they take free ones.
        if (player instanceof PlayerBeatEmUp) {
            // `put` replaces the entries made above for ids 9, 13, 14, 15, 16, 19, 123 and 124;
            // ids 129 and 130 exist only for this player type, so `getState(130)` for any other
            // player finds no entry.
            states.put(9, new PlayerStateSpecialAttack(player, this, 9));
            states.put(13, new PlayerStateDownKick(player, this, 13));
            states.put(14, new PlayerStateDownKickKnockBack(player, this, 14));
            states.put(15, new PlayerStateGetUp(player, this, 15));
            states.put(16, new PlayerStateKnockBack(player, this, 16));
            states.put(19, new PlayerStateUpKick(player, this, 19));
            states.put(123, new PlayerStateWeaponPickup(player, this, 123));
            states.put(124, new PlayerStateShoot(player, this, 124));
            states.put(129, new PlayerStateThrowEnemy(player, this, 129));
            states.put(130, new PlayerStateHurtWater(player, this, 130));
        }


        minecartStates=new DictionaryKeyValue<>();
        minecartStates.put(2, new MineCartStateRun(player, this, 2));
        minecartStates.put(6, new MineCartStateJump(player, this, 6));
        minecartStates.put(8, new MineCartStateLand(player, this, 8));
        minecartStates.put(7, new MineCartStateAttack(player, this, 7));
        minecartStates.put(4, new MineCartStateHurt(player, this, 4));
        minecartStates.put(3, new MineCartStateDie(player, this, 3));
        // Ids 19, 20 and 23 reuse the on-foot instances, so anything set on them (the cannon, the
        // path target) is shared between on-foot and minecart play.
        minecartStates.put(19, states.get(19));
        minecartStates.put(20, states.get(20));
        minecartStates.put(23, states.get(23));
        minecartStates.put(10, new MineCartStateGlide(player, this, 10));
        minecartStates.put(9, new MineCartStateFall(player, this, 9));
        minecartStates.put(24, new MineCartEntry(player, this, 24));
        minecartStates.put(25, new MineCartExit(player, this, 25));

        // The flying table has no stand (1) or attack (7) entry; the default state for the flying
        // type is id 2, the fly state.
        flyStates = new DictionaryKeyValue<>();
        flyStates.put(2, new PlayerStateFly(player, this, 2));
        flyStates.put(4, new PlayerStateFlyHurt(player, this, 4));
        flyStates.put(27, new PlayerStateFlyEntry(player, this, 27));
        flyStates.put(28, new PlayerStateFlyExit(player, this, 28));
        flyStates.put(3, new PlayerStateFlyDie(player, this, 3));
        // This is a separate health-taken instance from the one in `states`, so the flying table
        // keeps its own copy.
        flyStates.put(125, new PlayerStateHealthTaken(player, this, 125));
        flyStates.put(5, new PlayerStateVictory(player, this, 5));

        // This must run after all three tables are filled, because it looks up the default state
        // through `getState`.
        initStates();
    }

    /**
     * Switches to the default state for the player's current type. On the first call
     * `currentState` is null, so no leave runs and enter receives id 1 from the active table. On
     * later calls the current state is left first and passed to enter as the previous state.
     */
    public void initStates() {
        PlayerState previous = currentState;
        if (previous == null) previous = getState(1);
        if (currentState != null) {
            previous = currentState;
            currentState.leave(getDefaultStateForType());
        }
        currentState = getDefaultStateForType();
        currentState.enter(previous);

    }

    public void enterHealthTaken() {
        // Re-entering health-taken is skipped, and the state comes from `states` directly, so the
        // on-foot instance is entered even when flying.
        if (currentState.stateId == 125) return;
        if (!isDead()) changeState(states.get(125));
    }

    public void enterWaterHurt() {
        // Id 130 is registered only when the player is a beat-'em-up player.
        if (!isDead()) changeState(getState(130));
    }

    public void onWeaponHit(MeleeWeapons weapon) {

    }

    public void enterVictory(){
        changeState(getState(5));
    }

    /**
     * Sends a "PlayerDie" event with the position as "(x , y)", the balance of wallet 1, the level
     * id and the last level name; "lives" is always "NA". Any exception while building or logging
     * is caught and printed, so `die()` still goes on to the death state.
     */
    public void sendDeathAnalytics() {
        try {
            com.taltavik.platform.DictionaryKeyValue event = new com.taltavik.platform.DictionaryKeyValue<>();
            event.put("lives", "NA");
            event.put("playerPosition", "(" + player.position.x + " , " + player.position.y + ")");
            event.put("currency", "" + PlayerWallet.getBalance(1));
            event.put("level", "" + LevelInfo.getCurrentLevel().getId());
            event.put("unlockedLevel", LevelInfo.getLastLevelName());
            AnalyticsManager.logEvent("PlayerDie", event, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    public void die() {
        // The early return keeps the death analytics from being sent twice for one death.
        if (isDead()) return;
        sendDeathAnalytics();
        changeState(getState(3));
    }

    /** Knockback is the hurt state; the hit source is set by the caller (PlayerStateHurt.setHitSource). */
    public void enterKnockback() {
        if (isDead()) return;
        // Beat-'em-up players use knock-back (16); all others use hurt (4).
        changeState(getState(player instanceof PlayerBeatEmUp ? 16 : 4));
    }

    /** True while a state that moves the player on its own runs: dying, hurt, cannon or path, pick-up. */
    public boolean isBusy() {
        return isDead() || isInState(3, 4) || isInCannonOrPath() || isPickingUp();
    }

    public void enterBoulder() {
        if (currentState.stateId == 30) return;
        if (!isDead()) changeState(states.get(30));
    }

    public void enterCannon(Cannon cannon) {
        if (currentState.stateId == 19) return;
        // The cannon is stored on the state before `changeState`, so that state's enter already
        // sees it.
        if (!isDead()) {
            ((PlayerStateCannonInside) (getState(19))).setCannon(cannon);
            changeState(states.get(19));
        }
    }

    public void enterAttack() {
        // An attack starts only from stand, run, land or idle while on the ground; the id-7 check
        // keeps a running attack from restarting.
        if ((isInState(1, 2, 8, 127)) && currentState.stateId != 7 && player.isOnGround) {
            changeState(getState(7));
        }
    }

    public void startJump(float speedMultiplier) {
        // A NORMAL player gets the speed multiplier and leaves its standing poly before jumping.
        // Other non-AIR types enter their own table's id 6 with no multiplier, and AIR does
        // nothing.
        if (player.playerJA4.playerType == PlayerJA4.PlayerType.NORMAL) {
            PlayerStateJump jumpState =(PlayerStateJump) getState(6);
            jumpState.setSpeedMultiplier(speedMultiplier);
            player.leaveStandingPoly();
            changeState(jumpState);
        } else if (player.playerJA4.playerType != PlayerJA4.PlayerType.AIR) changeState(getState(6));
    }

    public void jumpFromGround() {
        if (player.playerJA4.playerType == PlayerJA4.PlayerType.AIR) return;
        // A non-null ceiling poly blocks the ground jump entirely.
        if (player.playerJA4.ceilingPoly != null) return;
        // Inside a boulder, jump resets the boulder instead of changing state.
        if (isInState(30)) {
            ((PlayerStateInsideBoulder) (currentState)).resetBoulder();
        } else if (isInState(12)) {
            // From a wall slide (12), jump becomes a wall jump (13).
            changeState(getState(13));
        } else if (isInState(1, 127, 2, 8, 9, 11, 14, 15, 6, 13, 125, 4)) {
            // The jump VFX plays only for a NORMAL player on the ground; its scale copies the
            // player's x scale, so it follows the facing.
            if (ViewGameplay.getPlayer().playerType == PlayerJA4.PlayerType.NORMAL&&ViewGameplay.getPlayer().isOnGround) {
                Entity e = VFX.createVFX(Constants.VFX.PLAYER_JUMP, ViewGameplay.getPlayer().vfxBone, false, 1, ViewGameplay.getPlayer());
                if (e != null) e.setScale(player.playerJA4.getScaleX());
                player.checkForGroundMovementForVFX(e);
            }
            changeState(getState(6));
        }
    }

    public void forceJump() {
        if (isDead()) return;
        // Unlike `startJump`, this ignores player type and the current state; only death blocks
        // it.
        player.playerJA4.leaveStandingPoly();
        changeState(getState(6));
    }

    public void enterShootOnPath(GameObject homingObject, PathWay path) {
        // The path target is replaced and the path entered only for a new homing object; the same
        // object keeps the path already in progress.
        if (homingObject != PlayerStateShootOnPathAbstract.pathTarget) {
            PlayerStateShootOnPath.setPathTarget(homingObject);
            player.playerJA4.enterPath(path);
        }
        // While already on the path, the path animation is replayed instead of re-entering the
        // state.
        if (!isInState(23)) changeState(states.get(23));
        else ((PlayerStateShootOnPath) states.get(23)).playPathAnimation();
    }

    /**
     * Set while `exitCurrentState` runs; if the state's `exitState` leads back into
     * `exitCurrentState`, the nested call returns at once.
     */
    public boolean exiting = false;

    public void exitCurrentState() {
        if (exiting)
            return;

        exiting = true;
        if (currentState != null) currentState.exitState();
        // After this `currentState` is null, so a state must be set again (for example with
        // `initStates`) before methods that read it are called.
        currentState = null;
        exiting = false;
    }

    public void resumeState() {
        // The current state names its successor; null keeps the current state.
        PlayerState t=currentState.resolveNextState();
        if(t!=null) changeState(t);
    }

    /** True between onPause and onResume; the player's drones hold still meanwhile. */
    public boolean paused;

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Throws the held object: the throw state, unless dead or already throwing. */
    public void onThrow() {
        if (!isDead() && !isInState(124)) changeState(states.get(124));
    }

    /** Drops the states without running their exits (the player is being torn down); the manager is not used afterwards. */
    public void deallocate() {
        currentState = null;
        states.clear();
        minecartStates.clear();
        flyStates.clear();
    }

    /**
     * The old state must be non-null. `currentState` is set before leave and enter run, so code
     * inside them that queries the manager already sees the new state. No check is made for
     * `newState == oldState`; both leave and enter run on it.
     */
    public void changeState(PlayerState newState) {
        PlayerState oldState = currentState;
        currentState = newState;
        oldState.leave(newState);
        newState.enter(oldState);
        // A hit the old state did not react to is not carried into the new one.
        player.playerJA4.hitReceived = false;

        // Entering swing (17), cannon (19), jump (6) or vine swing (29) clears the moving-surface
        // flag.
        if (isSpecialState(newState))
            player.playerJA4.onMovingSurface = false;
        // This reads the new current state, so entering the cannon also detaches the player from
        // the poly it stood on.
        if (isInsideCannon())
            player.leaveStandingPoly();
    }

    public final boolean isSpecialState(PlayerState state) {
        return state.stateId == 17 || state.stateId == 19 || state.stateId == 6 || state.stateId == 29;
    }

    public final boolean isInsideCannon() {
        return isInState(19);
    }

    public void onReset() {
    }

    public void onAnimationEvent(int animationId) {
        currentState.onAnimationComplete(animationId);
    }

    public void onAnimationEventData(int event, float value, String stringData) {
        currentState.onAnimationEvent(event, value, stringData);
    }

    public final boolean canAttack(PlayerStateAttack attackState) {
        // An attack is allowed when any of the attack state's three animation maps has an entry
        // for the current state id.
        return attackState.animationMap.get(currentState.stateId) != null || attackState.secondaryAnimationMap.get(currentState.stateId) != null || attackState.tertiaryAnimationMap.get(currentState.stateId) != null;
    }

    /**
     * Runs only while grounded and not on a vine. It checks the switch first, then attack, then
     * throw or pick-up. Attack does not return after switching, so in the same call a held object
     * can still move the player on to throw (124).
     */
    public void updateStateTransitions() {
        if (!player.playerJA4.isOnGround || player.playerJA4.onVine) return;

        // Use a nearby switch
        if (currentState.stateId != 21 && player.currentHP > 0 && player.isOnGround && player.playerJA4.touchingSwitch) {
            changeState(getState(21));
            return;
        }

        if (player.currentHP > 0 && !isInState(7) && !isInState(14) && !isInState(19) && !isInState(23)) {
            if (!player.playerJA4.attackLocked) {
                // A minecart player, unless hurt or dead, enters attack straight away from any
                // grounded state other than 7, 14, 19 and 23.
                if (player.playerJA4.playerType == PlayerJA4.PlayerType.MINECART && player.currentHP > 0 && (!isInState(4) && !isDead())) {
                    changeState(getState(7));
                    return;
                }
                // The on-foot attack instance is used; its animation maps decide through
                // `canAttack` whether the current state allows an attack.
                PlayerStateAttack attackState = (PlayerStateAttack) states.get(7);
                if (canAttack(attackState) ) {
                    changeState(attackState);
                }
            }
        }

        if (!isWallSliding() && !isDying() && !isInCannonOrPath()) {
            // While an object is held, the return always skips the pick-up check below. The throw
            // starts only if no grill traversal, pick-up or throw is running.
            if (player.pickedUpObject != null) {
                if (!isGrillTraversing() && !isPickingUp() && !isInState(124)) {
                    changeState(states.get(124));
                }
                return;
            }

            if (player.playerJA4.nearPickable && !isGrillTraversing() && !isPickingUp()) {
                // The target goes into the pick-up state's static field before the state is
                // entered.
                PlayerStatePickUp.setHeldObject(player.playerJA4.pickableObject);
                changeState(states.get(123));
                return;
            }
        }

    }

    /**
     * Returns true if the current id matches any argument; with no arguments it returns false.
     */
    public boolean isInState(int... states) {
        for (int i = 0; i < states.length; i++) {
            if (currentState.stateId == states[i]) return true;
        }
        return false;
    }

    public boolean isDying() {
        return isDead();
    }

    public boolean isDead() {
        return isInState(3);
    }

    public boolean isInCannonOrPath() {
        return isInState(20, 23, 19);
    }

    public boolean isPickingUp() {
        // Id 122 also counts as picking up, although no table registers it.
        return currentState.stateId == 123 || currentState.stateId == 122;
    }

    public boolean isWallSliding() {
        return isInState(12);
    }

    public boolean isGrillTraversing() {
        return currentState.stateId == 11;
    }

    public void onHit(Entity attacker) {
        // A NORMAL player in water plays the swim state's hurt animation with no change of state.
        if (player.playerJA4.inWater && player.playerJA4.playerType == PlayerJA4.PlayerType.NORMAL) {
            ((PlayerStateSwim)getState(22)).playHurtAnimation(attacker);
        } else {
            boolean isVineSwing = isInState(29);
            // Hits are ignored while dead, hurt or swinging on a vine; on a vine sound 363 plays
            // as well.
            if (isDead() || isInState(4) || isVineSwing) {
                if (isVineSwing) {
                    SoundManager.play(363, false);
                }
                return;
            } else {
                // Only when `launchJumpMultiplier` equals -999.0F do cannon-shoot (20) and
                // shoot-on-path (23) get their own hit handling; otherwise every other hit goes to
                // hurt (4).
                if (player.playerJA4.launchJumpMultiplier == -999.0F
                        ) {
                    if (currentState.stateId == 20) {
                        PlayerStateCannonShoot cannonShootState = (PlayerStateCannonShoot) getState(20);
                        cannonShootState.takeHit(attacker);
                    } else if (currentState.stateId == 23) {
                        PlayerStateShootOnPath shootState = (PlayerStateShootOnPath) getState(23);
                        shootState.pauseOnPath(attacker);
                    } else changeState(getState(4));

                } else changeState(getState(4));
            }

        }
    }

    /**
     * Like onHit but without the water, hurt and vine checks; only death blocks the hit.
     */
    public void onHitUnlessDead(Entity attacker) {

        if (isDead())
            return;
        // Cannon-shoot and path states handle the hit themselves; any other state goes to hurt.
        if (currentState.stateId == 20) {
            PlayerStateCannonShoot cannonShootState = (PlayerStateCannonShoot) getState(20);
            cannonShootState.takeHit(attacker);
        } else if (currentState.stateId == 23) {
            PlayerStateShootOnPath shootState = (PlayerStateShootOnPath) getState(23);
            shootState.pauseOnPath(attacker);
        } else changeState(getState(4));
    }

    public void enterBonusArea() {
        // The bonus area is skipped during health-taken, for minecart players and inside a cannon.
        if (currentState.stateId == 125) return;
        if (!isDead()&&player.playerJA4.playerType != PlayerJA4.PlayerType.MINECART
                &&currentState.stateId!=19) changeState(states.get(126));
    }

    public PlayerState getGroundedState() {
        // Auto-move or a held direction gives run (2); no input gives stand (1), both looked up in
        // the active table.
        if (player.autoMoveEnabled)
            return getState(2);
        else if (player.leftPressed || player.rightPressed) {
            return getState(2);
        } else return getState(1);
    }

    public final PlayerState getDefaultStateForType() {

        // The order matters: type first, then water before surfing, so a surfing player who is in
        // water gets swim (22).
        if (player.playerJA4.playerType == PlayerJA4.PlayerType.MINECART) {
            return getState(2);
        }else if (player.playerJA4.playerType == PlayerJA4.PlayerType.AIR) {
            return getState(2);
        } else if (player.playerJA4.inWater) {
            return getState(22);
        }else if (player.playerJA4.surfing) {
            return getState(32);
        }
            else {
            return getState(1);
        }
    }

    public void enterSwim() {
        if (player.currentHP > 0) {
            if (!isInState(22)) {
                changeState(getState(22));
            }
        }
    }

    public void enterSwingOld(SwingObject swingObject) {
        if (currentState.stateId == 17) return;
        if (!isDead()) {
            ((PlayerStateSwingOLD) states.get(17)).setCurrentSwing(swingObject);
            changeState(states.get(17));
        }
    }

    public PlayerState getState(int state) {
        // The same id gives a different instance per type; for example `getState(6)` returns
        // `MineCartStateJump` for a minecart player and `PlayerStateJump` on foot.
        if (player.playerJA4.playerType == PlayerJA4.PlayerType.MINECART) {
            return minecartStates.get((state));
        } else if (player.playerJA4.playerType == PlayerJA4.PlayerType.AIR) {
            return flyStates.get(state);
        }
        return states.get(state);
    }

}
