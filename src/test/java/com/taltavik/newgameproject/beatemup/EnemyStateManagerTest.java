/*
 * Checks how EnemyJA4 and EnemyStateManager pick states from the behaviour lists, ranges and flags
 * set on an enemy. setUp allocates the enemy, manager and player without constructors, fills only
 * the fields the choices read, and registers states by id. Each test then sets a few fields, calls
 * one choice and compares the state returned with the registered one by identity. The player and
 * the paint rectangle are shared through statics on ViewGameplay and PolygonMap, which tearDown
 * clears along with GameGDX.instance.
 */
package com.taltavik.newgameproject.beatemup;

import static org.junit.Assert.*;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyState;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateCharge;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShieldDash;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStand;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStrafe;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateDie;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateGetUp;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateHurt;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateShoot;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A beat-'em-up enemy's choice of its next state. EnemyJA4, its manager and the player need Spine
 * skeletons to be constructed, so they are allocated without constructors and given the fields
 * the choice reads; the states are the first commit's own classes.
 */
public class EnemyStateManagerTest {

    EnemyJA4 enemy;
    EnemyStateManager manager;
    PlayerJA4 player;
    EnemyStateGetUp getUp;

    /**
     * Wraps names in the platform ArrayList that the enemy's behaviour fields take.
     */
    static ArrayList list(String... names) {
        ArrayList l = new ArrayList();
        for (String n : names) l.add(n);
        return l;
    }

    @Before
    public void setUp() throws Exception {
        enemy = PlayerStateManagerTest.allocate(EnemyJA4.class);
        // Allocation skips the constructor, so this self-reference is set by hand;
        // player.playerJA4 below is set the same way.
        enemy.enemy = enemy;
        enemy.position = new com.taltavik.gamemanager.Point(0, 0);
        // A 20 by 20 box around the origin.
        enemy.left = -10; enemy.right = 10; enemy.top = -10; enemy.bottom = 10;
        enemy.isOnGround = true;
        enemy.facingDirection = 1;
        enemy.hasShootBehaviour = true;
        enemy.shootRange = 300;
        enemy.attackBehaviours = list("attack", "attack", "stand");
        enemy.chargeBehaviours = list("taunt", "charge");
        enemy.shootBehaviours = list("shoot", "stand");
        manager = PlayerStateManagerTest.allocate(EnemyStateManager.class);
        manager.enemy = enemy;
        manager.states = new DictionaryKeyValue<>();
        enemy.stateManager = manager;
        // Each id gets its own instance; the tests tell states apart only by identity, so one
        // class serves for all these ids.
        int[] ids = {1, 3, 4, 5, 12, 20, 21, 24};
        for (int id : ids) manager.states.put(id, new EnemyStateHurt(enemy, manager, id));
        manager.states.put(16, new EnemyStateShoot(enemy, manager, 16));
        manager.states.put(11, new EnemyStateDie(enemy, manager, 11));
        getUp = new EnemyStateGetUp(enemy, manager, 13);
        manager.states.put(13, getUp);

        player = PlayerStateManagerTest.allocate(PlayerJA4.class);
        player.playerJA4 = player;
        player.position = new com.taltavik.gamemanager.Point(200, 0);
        player.currentHP = 5;
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.add(player);
        // A large paint rectangle that holds both the enemy at the origin and the player at x 200.
        PolygonMap.paintRect = new Rect(-1000, -1000, 2000, 2000);
    }

    @After
    public void tearDown() {
        ViewGameplay.playerQuery = null;
        PolygonMap.paintRect = null;
        com.taltavik.platform.GameGDX.instance = null;
    }

    @Test
    public void gettingUpChoosesByThePlayersRange() {
        // Until the get-up animation completes, the state offers no successor;
        // onAnimationComplete(0) then frees the choice.
        assertNull("waits for its animation", getUp.getNextState());
        getUp.onAnimationComplete(0);
        EnemyState next = getUp.getNextState();
        assertSame("player inside the shoot range: the shoot behaviour", manager.states.get(16), next);
        // The player at x 200 is within shootRange 300 while the enemy faces right, so the first
        // shoot behaviour is used and the index moves to 1.
        assertEquals(1, enemy.shootBehaviourIndex);

        // Each case below breaks one condition of being in range and falls back to state 5.
        player.position.x = 400;
        assertSame("out of every range: taunt", manager.states.get(5), getUp.getNextState());
        // 299.9 is just inside range 300, so only the 0 HP makes the player unreachable here.
        player.position.x = 299.9f;
        player.currentHP = 0;
        assertSame("a dead player is never in range", manager.states.get(5), getUp.getNextState());
        player.currentHP = 5;
        enemy.facingDirection = -1;
        assertSame("facing away", manager.states.get(5), getUp.getNextState());
        enemy.facingDirection = 1;
        // This rectangle holds neither the enemy nor the player.
        PolygonMap.paintRect = new Rect(500, 500, 10, 10);
        assertSame("off screen", manager.states.get(5), getUp.getNextState());
        assertFalse("the charge index never matches", enemy.canAttackPlayer(1000, 1));
    }

    @Test
    public void behaviourListsRotateAndWrap() {
        // The attack list is attack, attack, stand: the first "attack" gives state 4.
        assertSame(manager.states.get(4), enemy.nextAttackState());
        // Between two listed attacks the charge list is skipped for the charge state.
        assertSame(manager.states.get(3), enemy.nextChargeState());
        assertEquals(0, enemy.chargeBehaviourIndex);
        assertSame(manager.states.get(4), enemy.nextAttackState());
        assertSame(manager.states.get(20), enemy.nextAttackState());
        assertEquals("wrapped", 0, enemy.attackBehaviourIndex);
        // The attack index wrapped to 0 after "stand" gave state 20; the charge choice now gives
        // state 5 and moves its index to 1.
        assertSame(manager.states.get(5), enemy.nextChargeState());
        assertEquals(1, enemy.chargeBehaviourIndex);

        enemy.attackBehaviours = list("jump");
        // With a one-name list the index wraps straight back to 0, even though "jump" has no
        // state.
        assertNull("an unknown name maps to no state", enemy.nextAttackState());
        assertEquals(0, enemy.attackBehaviourIndex);

        // A sniper's ranged state is 21.
        enemy.isSniper = true;
        assertSame(manager.states.get(21), manager.getRangedState());
    }

    @Test
    public void startAndIdleStateFollowTheConfig() {
        // With movementSpeed still 0, the start state is the stand state 20.
        assertSame("no speed: stand", manager.states.get(20), manager.getStartState());
        // Speed decides first: a patrol range alone still gives 20, speed 2 gives 1, and autoMove
        // on top of that gives 24.
        enemy.patrolRange = 100;
        assertSame("patrol range without speed: stand", manager.states.get(20), manager.getMoveOrIdleState());
        enemy.movementSpeed = 2;
        assertSame(manager.states.get(1), manager.getMoveOrIdleState());
        enemy.autoMove = true;
        assertSame(manager.states.get(24), manager.getMoveOrIdleState());
        // enterWithVelocity changes the start state to 12 and records lastBehaviourType 3.
        enemy.enterWithVelocity = true;
        assertSame(manager.states.get(12), manager.getStartState());
        assertEquals(3, enemy.lastBehaviourType);
    }

    /** Plays nothing: the states' animation calls need no Spine skeleton. */
    public static class SilentAnimation extends SkeletonAnimation {
        /**
         * The tests here create this class by allocation, so this constructor does not run for
         * them; setAnimation below ignores every call.
         */
        SilentAnimation() {
            super(null, (com.taltavik.platform.SpineSkeleton) null);
        }

        @Override
        public void setAnimation(int id, boolean forceReset, int loopCount) {
        }
    }

    @Test
    public void theManagerRegistersEveryStateTheBehavioursName() throws Exception {
        // Unlike setUp's manager, this one runs the real EnemyStateManager constructor, so the
        // enemy first gets an animation, velocity, idle pool, map info, enemy config and a GameGDX
        // with a Random.
        enemy.animation = PlayerStateManagerTest.allocate(SilentAnimation.class);
        enemy.velocity = new com.taltavik.gamemanager.Point(0, 0);
        enemy.idleAnimPool = new com.taltavik.gamemanager.NumberPool<Integer>(new Integer[0]);
        enemy.entityMapInfo = new com.taltavik.newgameproject.EntityMapInfo();
        enemy.entityMapInfo.attributes = new DictionaryKeyValue();
        com.taltavik.newgameproject.enemies.EnemyCustomAnim.enemyConfig = new com.taltavik.newgameproject.enemies.EnemyCustomAnim.EnemyConfig(null);
        com.taltavik.platform.GameGDX.instance = PlayerStateManagerTest.allocate(com.taltavik.platform.GameGDX.class);
        com.taltavik.platform.GameGDX.instance.random = new java.util.Random();
        EnemyStateManager built = new EnemyStateManager(enemy);
        // The enemy is pointed at the new manager, so lookups by name go through it rather than
        // through setUp's manager.
        enemy.stateManager = built;
        assertTrue(enemy.getStateForName("charge") instanceof EnemyStateCharge);
        assertEquals(3, enemy.getStateForName("charge").stateId);
        assertTrue(enemy.getStateForName("strafe") instanceof EnemyStateStrafe);
        assertEquals(7, enemy.getStateForName("strafe").stateId);
        assertTrue(enemy.getStateForName("dash") instanceof EnemyStateShieldDash);
        assertEquals(18, enemy.getStateForName("dash").stateId);
        // The built manager's idle state is a stand state with id 22, not the id-20 entry that
        // setUp registers.
        built.enterIdleState();
        assertTrue(built.currentState instanceof EnemyStateStand);
        assertEquals(22, built.currentState.stateId);
    }

    @Test
    public void enteredChargeStrafeAndDashReachTheirSpeed() throws Exception {
        enemy.animation = PlayerStateManagerTest.allocate(SilentAnimation.class);
        enemy.velocity = new com.taltavik.gamemanager.Point(0, 0);
        enemy.chargeSpeed = 6;
        // With a deltaTime of 1, one update moves the enemy by exactly its speed: from x 0 toward
        // the player at 200, it reaches x 6.
        enemy.deltaTime = 1;
        EnemyStateCharge charge = new EnemyStateCharge(enemy, manager, 3);
        charge.onEnter(getUp);
        charge.update();
        assertEquals(6, enemy.velocity.x, 0.001f);
        assertEquals("moved toward the player", 6, enemy.position.x, 0.001f);
        assertEquals(6, new EnemyStateStrafe(enemy, manager, 7).computeSpeed(6), 0.001f);
        // Reset to 0 after the charge left it at 6, so the dash's speed is computed from rest.
        enemy.velocity.x = 0;
        assertEquals(10, new EnemyStateShieldDash(enemy, manager, 18).computeSpeed(10), 0.001f);
    }

    @Test
    public void guardsKeepTheCurrentState() {
        EnemyState die = (EnemyState) manager.states.get(11);
        manager.currentState = die;
        // Neither entering die again nor asking for the next state moves the manager off the die
        // state.
        manager.enterDie();
        manager.enterNextState();
        assertSame(die, manager.currentState);
        manager.currentState = getUp;
        // At 0 HP enterHurt leaves the get-up state current.
        enemy.currentHP = 0;
        manager.enterHurt();
        assertSame("no hurt at 0 HP", getUp, manager.currentState);
    }
    @Test
    public void aShortKnockBackFromTheConfigReturnsToStateOneInTheAir() throws Exception {
        enemy.entityMapInfo = new com.taltavik.newgameproject.EntityMapInfo();
        enemy.entityMapInfo.attributes = new DictionaryKeyValue();
        // Attribute values are strings; loadConfig below reads "true" from this map.
        enemy.entityMapInfo.attributes.put("shortKnockBack", "true");
        enemy.skeletonResources = PlayerStateManagerTest.allocate(com.taltavik.gamemanager.decorations.SkeletonResources.class);
        enemy.skeletonResources.basePath = "enemies/basicEnemy_skeleton";
        enemy.initSkeletonDamageConfigs();
        enemy.loadConfig(enemy.entityMapInfo.attributes);
        // In the air and with its knockback finished, the enemy's next state is 1.
        enemy.isOnGround = false;
        enemy.velocity = new com.taltavik.gamemanager.Point(0, 0);
        enemy.currentHP = 5;
        com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateKnockBack knockBack =
                new com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateKnockBack(enemy, manager, 10);
        knockBack.knockbackFinished = true;
        assertSame(manager.states.get(1), knockBack.chooseNextState());
    }

    @Test
    public void bodyContactWithOneBoxOnEachSideFallsBackToTheBaseTest() throws Exception {
        manager.currentState = getUp;
        EnemyJA4 other = PlayerStateManagerTest.allocate(EnemyJA4.class);
        // Each body has one box, and isBodyTouched reports no contact between them.
        enemy.collision = oneBox(enemy);
        other.collision = oneBox(other);
        assertFalse(enemy.isBodyTouched(other));
    }

    /**
     * Builds a spine collision holding one CollisionAABB of 20 and 20 for the owner; the
     * self-reference is set by hand because allocation skips the constructor.
     */
    static CollisionSpineAABB oneBox(EnemyJA4 owner) throws Exception {
        CollisionSpineAABB aabb = PlayerStateManagerTest.allocate(CollisionSpineAABB.class);
        aabb.collisionSpineAABB = aabb;
        aabb.collisions = new ArrayList<>();
        aabb.collisions.add(new CollisionAABB(owner, 20, 20));
        return aabb;
    }
}
