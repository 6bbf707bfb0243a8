/*
 * Checks how Respawner ranks spawn candidates by their distance to a player, and how it records a
 * flag for each point according to the collider that registered it. setUp reinitializes
 * Respawner's static state and places a fresh player at (500,300) before each test, so flags never
 * carry over between tests.
 */
package com.taltavik.gamemanager.spawnpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import org.junit.Before;
import org.junit.Test;

/** Choosing where a fallen player comes back among the collected spawn candidates. */
public class RespawnerTest {
    Player player;

    @Before
    public void setUp() {
        Respawner.initialize();
        player = new Player(null);
        player.position.set(500, 300);
    }

    /**
     * Copies the varargs into the platform list and keeps any nulls, which the ranking test needs.
     */
    static ArrayList<Point> points(Point... ps) {
        ArrayList<Point> list = new ArrayList<Point>();
        for (Point p : ps) list.add(p);
        return list;
    }

    @Test
    public void theClosestCandidateIsChosen() {
        ArrayList<Point> candidates = points(new Point(100, 300), new Point(620, 350), new Point(900, 300));
        // The distances from (500,300) are 400, about 130 and 400, so index 1 wins.
        assertEquals(1, Respawner.findClosestIndex(player, candidates));
    }

    @Test
    public void rankingRules() {
        assertEquals("skips empty entries", 2,
                Respawner.findClosestIndex(player, points(null, new Point(0, 0), new Point(510, 300))));
        assertEquals("a tie keeps the earlier", 0,
                Respawner.findClosestIndex(player, points(new Point(400, 300), new Point(600, 300))));
        // An empty list still yields 0, so the index is not proof that a candidate exists.
        assertEquals(0, Respawner.findClosestIndex(player, points()));
    }

    @Test
    public void pointsFromMovingOrNoCollidersAreFlaggedAndClearAllEmpties() {
        Point fromPlatform = new Point(1, 1);
        Point fromGround = new Point(2, 2);
        CollisionPoly ground = new CollisionPoly("g", new float[]{0, 0, 0},
                new float[][]{{0, 0}, {50, 0}, {50, 50}, {0, 50}}, 0, 50, 0, 50, null);
        // A null collider flags its point TRUE, and a polygon collider flags its point FALSE.
        Respawner.registerPoint(null, fromPlatform);
        Respawner.registerPoint(ground, fromGround);
        assertEquals(Boolean.TRUE, Respawner.getPointFlags().get(fromPlatform));
        assertEquals(Boolean.FALSE, Respawner.getPointFlags().get(fromGround));

        player.spawnPoints.add(fromGround);
        // clearAll empties the player's spawnPoints and also drops the flag of each point.
        Respawner.clearAll(player);
        assertEquals(0, player.spawnPoints.size());
        assertNull(Respawner.getPointFlags().get(fromGround));
        Respawner.registerPoint(null, fromGround); // the lists stay usable
        assertSame(Boolean.TRUE, Respawner.getPointFlags().get(fromGround));
    }
}
