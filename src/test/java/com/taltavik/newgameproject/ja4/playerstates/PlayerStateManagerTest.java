/*
 * Drives the player's state manager through state changes, animation callbacks, per-type state
 * tables, guard checks, a jump and the gravity step, with no skeleton loaded. setUp builds a bare
 * player and manager that point at each other and creates the three state tables empty. It then
 * registers a few states under the number each is built with, which is also the id that isInState
 * and getState go by. Each test sets manager.currentState directly along with the flags a state
 * reads, calls one method, and checks which state is current and which flags the enter or exit
 * hooks cleared.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import static org.junit.Assert.*;

import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateGetUp;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.Before;
import org.junit.Test;

/**
 * The player's state machine on the first commit's own state classes. A PlayerJA4 and the manager
 * need a loaded Spine skeleton to be constructed, which a headless run does not have, so both are
 * allocated without their constructors and given only the fields the state machine reads.
 */
public class PlayerStateManagerTest {

    /**
     * Returns an object whose constructor never ran, using sun.misc.Unsafe.allocateInstance
     * reached through the reflected theUnsafe field. Every field starts at its default, so callers
     * must set whatever the code under test reads; the difficulty and carry tests use it too.
     */
    public static <T> T allocate(Class<T> type) throws Exception {
        java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return type.cast(((sun.misc.Unsafe) f.get(null)).allocateInstance(type));
    }

    PlayerJA4 player;
    PlayerStateManager manager;
    PlayerStatePickUp pickUp;
    PlayerStateGetUp getUp;
    PlayerStatePickUp stand, run;

    @Before
    public void setUp() throws Exception {
        player = allocate(PlayerJA4.class);
        // Allocation leaves this self-reference null, so it is pointed back at the same object.
        player.playerJA4 = player;
        player.playerType = PlayerJA4.PlayerType.NORMAL;
        manager = allocate(PlayerStateManager.class);
        manager.player = player;
        player.stateManager = manager;
        // getState and getDefaultStateForType pick one of these tables by playerType, so all three
        // must exist even when empty.
        manager.states = new DictionaryKeyValue<>();
        manager.minecartStates = new DictionaryKeyValue<>();
        manager.flyStates = new DictionaryKeyValue<>();
        pickUp = new PlayerStatePickUp(player, manager, 123);
        getUp = new PlayerStateGetUp(player, manager, 15);
        // Stand-ins for the grounded states: only looked up here, never entered.
        stand = new PlayerStatePickUp(player, manager, 1);
        run = new PlayerStatePickUp(player, manager, 2);
        manager.states.put(1, stand);
        manager.states.put(2, run);
        manager.states.put(123, pickUp);
        manager.states.put(15, getUp);
        // heldObject is static and outlives a test; the data-event test needs nothing held.
        PlayerStatePickUp.heldObject = null;
    }

    @Test
    public void stateChangeRunsOldExitThenNewEnter() {
        manager.currentState = pickUp;
        pickUp.pickupReady = true;
        getUp.getUpRequested = true;
        player.hitReceived = true;

        manager.changeState(getUp);

        // Exit of the old state clears pickupReady, enter of the new one clears getUpRequested,
        // and the change drops hitReceived; isInState(7, 15) is true because one matching id is
        // enough.
        assertSame(getUp, manager.currentState);
        assertFalse("pick-up's exit ran", pickUp.pickupReady);
        assertFalse("get-up's enter ran", getUp.getUpRequested);
        assertFalse("a hit is not carried into the new state", player.hitReceived);
        assertTrue(manager.isInState(7, 15));
    }

    @Test
    public void animationEndRoutesToTheStateAndDecidesTheNextOne() {
        manager.currentState = getUp;
        assertNull("stays until its animation ends", getUp.resolveNextState());
        // The skeleton's completion reaches the manager as onAnimationEvent(int); the state
        // declares onAnimationEnd.
        manager.onAnimationEvent(4);
        // The end callback sets getUpRequested, and only then does resolveNextState give the
        // default, stand (id 1) for a NORMAL player on land.
        assertTrue(getUp.getUpRequested);
        assertSame("default state for a normal player on land", stand, getUp.resolveNextState());
    }

    @Test
    public void dataEventReachesBothEventHooks() {
        manager.currentState = pickUp;
        assertNull(pickUp.getNextState());
        // The manager passes a data event as onAnimationEvent(int, float, String); the pick-up state
        // handles onAnimationEventData (nothing held: no pick-up) and onAnimationEvent(int).
        manager.onAnimationEventData(3, 0.5f, "pickUp");
        assertTrue(pickUp.pickupReady);
        assertSame(stand, pickUp.getNextState());
        // With a direction held, resolveNextState answers run (id 2) instead of stand.
        player.rightPressed = true;
        assertSame("a held direction runs", run, pickUp.resolveNextState());
    }

    @Test
    public void tableAndDefaultStateFollowThePlayerType() {
        PlayerState cartRun = new PlayerStatePickUp(player, manager, 2);
        PlayerState swim = new PlayerStatePickUp(player, manager, 22);
        PlayerState surf = new PlayerStatePickUp(player, manager, 32);
        manager.minecartStates.put(2, cartRun);
        manager.states.put(22, swim);
        manager.states.put(32, surf);

        // Precedence traced by the asserts: NORMAL on land gives stand, surfing gives 32, inWater
        // beats surfing with 22, and MINECART beats both with the minecart table's own id 2.
        assertSame(stand, manager.getDefaultStateForType());
        player.surfing = true;
        assertSame(surf, manager.getDefaultStateForType());
        player.inWater = true;
        assertSame("water wins over surfing", swim, manager.getDefaultStateForType());
        player.playerType = PlayerJA4.PlayerType.MINECART;
        assertSame("minecart wins over water", cartRun, manager.getDefaultStateForType());
        assertSame(cartRun, manager.getState(2));
        // AIR sends lookups to flyStates, which is empty here.
        player.playerType = PlayerJA4.PlayerType.AIR;
        assertNull("the fly table has no id 2 here", manager.getState(2));
    }

    @Test
    public void guardsKeepTheCurrentState() {
        manager.currentState = getUp;
        assertFalse("no ids match nothing", manager.isInState());
        // Ids 3 and 4 are registered so lookups for them succeed; staying in dead therefore comes
        // from the guard.
        PlayerStateGetUp dead = new PlayerStateGetUp(player, manager, 3);
        manager.states.put(3, dead);
        manager.states.put(4, pickUp);
        manager.currentState = dead;
        assertTrue(manager.isDead());
        assertTrue(manager.isBusy());
        manager.enterKnockback();
        manager.die();
        manager.enterWaterHurt();
        manager.onThrow();
        assertSame("dead stays dead", dead, manager.currentState);

        PlayerStateGetUp health = new PlayerStateGetUp(player, manager, 125);
        manager.currentState = health;
        health.getUpRequested = true;
        // Re-entering would run enter and clear getUpRequested; the flag staying true shows the
        // request was ignored while id 125 is current.
        manager.enterHealthTaken();
        assertTrue("a repeat request does not re-enter", health.getUpRequested);
    }

    @Test
    public void aJumpRequestInAirModeKeepsTheCurrentState() {
        player.playerType = PlayerJA4.PlayerType.AIR;
        manager.currentState = stand;
        manager.startJump(1f);
        assertSame("the fly table has no jump state", stand, manager.currentState);
    }

    @Test
    public void carryingOnTheGroundDoesNotRestartTheThrow() throws Exception {
        PlayerStatePickUp toss = new PlayerStatePickUp(player, manager, 124);
        manager.states.put(124, toss);
        manager.currentState = toss;
        toss.pickupReady = true;
        player.isOnGround = true;
        // Any non-null pickedUpObject counts as carrying.
        player.pickedUpObject = allocate(com.taltavik.newgameproject.BombSite.class);
        // Two updates, so a restart would show; pickupReady still true means toss's exit never
        // ran.
        manager.updateStateTransitions();
        manager.updateStateTransitions();
        assertSame(toss, manager.currentState);
        assertTrue("the throw was not left and entered again", toss.pickupReady);
    }

    @Test
    public void speedThresholdComparesMagnitudes() {
        // Equal magnitudes (30 and -30) reach the threshold; -30.5 against -30 does not.
        player.groundAngle = -30;
        player.slopeAngle = 30;
        assertTrue("reaching it counts", pickUp.isAboveSpeedThreshold());
        player.slopeAngle = -30.5f;
        assertFalse(pickUp.isAboveSpeedThreshold());
    }
    @Test
    public void aJumpLaunchesAtTheConfigsJumpHeightAndTheStatesGravityBringsItDown() {
        // activePlayer and playerConfig are static and are set back to null at the end.
        PlayerJA4.activePlayer = player;
        player.position = new com.taltavik.gamemanager.Point(0, 0);
        player.velocity = new com.taltavik.gamemanager.Point(0, 0);
        player.setScale(1, 1);
        manager.currentState = stand;
        com.taltavik.newgameproject.player.Player.playerConfig = new DictionaryKeyValue();
        com.taltavik.newgameproject.player.Player.playerConfig.put("jumpHeight", "18");
        com.taltavik.newgameproject.player.Player.playerConfig.put("secondJumpHeight", "14");
        com.taltavik.newgameproject.player.Player.playerConfig.put("gravity", "0.8");
        com.taltavik.newgameproject.player.Player.playerConfig.put("maxVelocityY", "25");
        player.loadSpeedConfig();
        assertEquals(18, com.taltavik.newgameproject.player.Player.jumpSpeed, 0.001f);

        player.velocity.y = -18;
        player.setGravityScale(1);
        // One step at scale 1 gives -18 + 0.8 × 1 × 1 = -17.2; at scale 0 the step adds nothing.
        player.applyGravity(1);
        assertEquals(-17.2f, player.velocity.y, 0.001f);
        player.setGravityScale(0);
        player.applyGravity(1);
        assertEquals("a state that turns gravity off holds the speed", -17.2f, player.velocity.y, 0.001f);
        com.taltavik.newgameproject.player.Player.playerConfig = null;
        PlayerJA4.activePlayer = null;
    }
}
