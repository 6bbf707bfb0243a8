/*
 * Checks CollisionManager's layer setup and a single pass of processCollisions. registerLayers
 * runs once for the class and fills collisionMatrix, indexed by each Collision's layerIndex, with
 * 1 for pairs that are tested against each other and 0 for pairs that are not. The layer tests
 * read the matrix through pair. The pass tests allocate a camera and a player without their
 * constructors and place the camera at the map's origin. They then check the bullet grid's size
 * and that every fruit is processed even when a pick-up nulls the player's collision. tearDown
 * clears every static the pass reads, so no test sees another test's camera, map, player or
 * fruits.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Which shapes the collision pass tests against each other: the layer matrix Game sets up, and the
 * bullet grid it lays over the camera (camera and player allocated without their constructors).
 */
public class CollisionLayersTest {

    @BeforeClass
    public static void registerLayers() {
        CollisionManager.registerLayers(); // as Game does at start-up
    }

    @After
    public void tearDown() {
        GameManager.camera = null;
        CameraController.currentRect = null;
        PolygonMap.instance = null;
        ViewGameplay.playerQuery = null;
        CollisionManager.fruits.clear();
    }

    /**
     * Reads the entry for a's layer against b's; the order of the arguments matters, since the
     * matrix holds each direction separately.
     */
    static int pair(Collision a, Collision b) {
        return CollisionManager.collisionMatrix[a.layerIndex][b.layerIndex];
    }

    static Collision on(String layer) {
        // A CollisionAABB built with null is enough to carry a layer.
        Collision c = new CollisionAABB(null);
        c.setLayer(layer);
        return c;
    }

    @Test
    public void shapesOnCollidingLayersAreTestedBothWays() {
        Collision player = on("playerLayer");
        Collision enemy = on("enemyLayer");
        Collision bullet = on("playerBullet");
        assertEquals(1, pair(player, enemy));
        assertEquals(1, pair(enemy, player));
        assertEquals(1, pair(bullet, enemy));
        assertEquals("a player's own bullets pass through", 0, pair(player, bullet));
        Collision ignoring = on("ignoreCollisions");
        assertEquals(0, pair(ignoring, player));
        assertEquals(0, pair(ignoring, ignoring));
    }

    @Test
    public void unknownAndRepeatedLayerNames() {
        // setLayer with an unknown name leaves the index at 0, defaultLayer's slot, rather than
        // failing.
        assertEquals("falls back to defaultLayer", 0, on("noSuchLayer").layerIndex);
        int size = CollisionManager.collisionMatrix.length;
        // The matrix has one row per layer, so its length counts the layers; it is compared before
        // and after the repeated add.
        CollisionManager.addLayer("playerLayer", Color.WHITE);
        assertEquals("a repeated name adds no layer", size, CollisionManager.collisionMatrix.length);
        try {
            // setLayerCollision must throw a RuntimeException naming the unknown layer; reaching
            // the next line means no exception was thrown, which fails the test.
            CollisionManager.setLayerCollision("playerLayer", "noSuchLayer");
            throw new AssertionError("an unknown layer must be refused");
        } catch (RuntimeException expected) {
            assertEquals(true, expected.getMessage().contains("noSuchLayer"));
        }
    }

    @Test
    public void aCameraAtTheMapsOriginLaysTheBulletGridOverItsSize() throws Exception {
        // currentRect supplies the 1280 by 720 area that the bullet grid is laid over.
        GameManager.camera = PlayerStateManagerTest.allocate(Camera2D.class);
        CameraController.currentRect = new Rect(0, 0, 1280, 720);
        // PolygonMap.create makes the map the pass reads, here with its camera at (0, 0); tearDown
        // clears PolygonMap.instance again.
        PolygonMap.create().cameraPosition = new Point(0, 0);
        PlayerJA4 player = PlayerStateManagerTest.allocate(PlayerJA4.class);
        // Allocation skips the constructor, so the player's reference to itself and its box edges
        // are filled in by hand.
        player.playerJA4 = player;
        player.right = 60;
        player.bottom = 120;
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.add(player);

        CollisionManager.processCollisions();

        assertEquals("8 cells of 160 across the camera's 1280", 160, CustomBulletManager.getInstance().cellWidth);
        assertEquals(8, CustomBulletManager.getInstance().gridColumns);
    }

    /** The player as the fruit pass meets it: a box and no reaction of its own. */
    public static class StandInPlayer extends PlayerJA4 {
        StandInPlayer() {
            super(null); // never run: the test allocates it without a constructor
        }

        @Override
        public boolean onCollision(GameObject object) {
            return false;
        }
    }

    /** A fruit whose pick-up takes the player's collision away, as a callback may. */
    public static class ClearingFruit extends Fruit {
        ClearingFruit() {
            super(0, 0); // never run: the test allocates it without a constructor
        }

        @Override
        public boolean onCollision(GameObject other) {
            // Nulls the colliding object's collision in the middle of the pass, so the second
            // fruit meets a player that has no collision.
            other.collision = null;
            return false;
        }
    }

    /**
     * Builds a 100 by 100 box at the origin on the given layer; the player and the fruits get
     * identical boxes, so they overlap.
     */
    static CollisionAABB box(String layer) {
        CollisionAABB b = new CollisionAABB(null);
        b.right = 100;
        b.bottom = 100;
        b.setLayer(layer);
        return b;
    }

    @Test
    public void aFruitThatClearsThePlayersCollisionLeavesTheRestOfThePassSafe() throws Exception {
        GameManager.camera = PlayerStateManagerTest.allocate(Camera2D.class);
        CameraController.currentRect = new Rect(0, 0, 1280, 720);
        PolygonMap.create().cameraPosition = new Point(0, 0);
        PlayerJA4 player = PlayerStateManagerTest.allocate(StandInPlayer.class);
        player.playerJA4 = player;
        player.collision = box("playerLayer");
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.add(player);
        // Two fruits are added, so after the first one clears the player's collision the pass
        // still has a fruit to check against a player without one.
        for (int i = 0; i < 2; i++) {
            Fruit fruit = PlayerStateManagerTest.allocate(ClearingFruit.class);
            fruit.collision = box("layerPowerUp");
            CollisionManager.addFruit(fruit);
        }

        CollisionManager.processCollisions();

        // The player's collision stays null as the first pick-up left it, and both fruits are gone
        // from the list after the pass.
        assertEquals(null, player.collision);
        assertEquals(0, CollisionManager.fruits.size());
    }
}
