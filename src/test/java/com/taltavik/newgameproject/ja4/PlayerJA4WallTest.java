/*
 * Checks the horizontal wall probe of a JA4 player standing on a long floor. A map gets a grid
 * holding one floor collider, and an allocated player facing right with a one-box body stands on
 * it. After checkHorizontalCollision, the player may move forward and its x is unchanged. The
 * design screen size is a static the grid reads, so it is saved in a field and restored in
 * tearDown, which also clears PolygonMap.instance.
 */
package com.taltavik.newgameproject.ja4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Grid;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.After;
import org.junit.Test;

/**
 * The wall probes of a JA4 player on the ground. The player and its skeleton collision are
 * allocated without their constructors (they need a loaded Spine skeleton) and given the fields
 * the probes read; the floor is a map collider in the map's grid.
 */
public class PlayerJA4WallTest {
    final int screenWidth = GameManager.designWidth, screenHeight = GameManager.designHeight;

    @After
    public void tearDown() {
        PolygonMap.instance = null;
        GameManager.designWidth = screenWidth;
        GameManager.designHeight = screenHeight;
    }

    /**
     * A box from (0, 0) to the given width and height; update is called after its edges are set.
     */
    static CollisionAABB box(int width, int height) {
        CollisionAABB b = new CollisionAABB(null);
        b.right = width;
        b.bottom = height;
        b.update();
        return b;
    }

    @Test
    public void aPlayerStandingOnALongFloorMayMoveForward() throws Exception {
        GameManager.designWidth = 1280; // the screen size the grid's cells are laid out by
        GameManager.designHeight = 720;
        PolygonMap map = PolygonMap.create();
        // The map's node and polygon lists start empty, so the floor is the only collider in the
        // grid.
        map.grid = new Grid(-1000, -1000, 6000, 3000);
        map.pathNodes = new ArrayList();
        map.edgePathNodes = new DictionaryKeyValue();
        map.auxiliaryPolys = new ArrayList();
        // Its bounds end with 300 and 400, so its top is at y 300, level with the player's feet;
        // it reaches from x 0 to 3000, far past the player at 1000.
        CollisionPoly floor = new CollisionPoly("ground", new float[]{0, 300, 0},
                new float[][]{{0, 0}, {3000, 0}, {3000, 100}, {0, 100}}, 0, 3000, 300, 400, null);
        map.grid.insertPoly(floor);

        PlayerJA4 player = PlayerStateManagerTest.allocate(PlayerJA4.class);
        player.position = new Point(1000, 300);
        player.velocity = new Point(0, 6); // on the ground the player is pressed 6 into the floor
        player.movingDirection = 1;
        player.currentHP = 5;
        player.waterExitTimer = new Timer(1);
        player.isFloating = true; // no fall-state update, which needs the state machine
        CollisionAABB body = box(60, 120);
        // The body box is the only entry in its spine collision's list.
        body.collisionSpineAABB = PlayerStateManagerTest.allocate(CollisionSpineAABB.class);
        body.collisionSpineAABB.collisions = new ArrayList<Collision>();
        body.collisionSpineAABB.collisions.add(body);
        player.collision = body;

        player.checkHorizontalCollision();

        // The floor the player is pressed 6 into is not taken as a wall ahead, and x stays at
        // 1000.
        assertTrue(player.canMoveForward);
        assertEquals(1000, player.position.x, 0);
    }
}
