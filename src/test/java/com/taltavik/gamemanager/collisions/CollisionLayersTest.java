package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;
import org.junit.BeforeClass;
import org.junit.Test;

/** Which shapes the collision pass tests against each other: the layer matrix Game sets up. */
public class CollisionLayersTest {

    @BeforeClass
    public static void registerLayers() {
        CollisionManager.registerLayers(); // as Game does at start-up
    }

    static int pair(Collision a, Collision b) {
        return CollisionManager.collisionMatrix[a.layerIndex][b.layerIndex];
    }

    static Collision on(String layer) {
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
        assertEquals("falls back to defaultLayer", 0, on("noSuchLayer").layerIndex);
        int size = CollisionManager.collisionMatrix.length;
        CollisionManager.addLayer("playerLayer", Color.WHITE);
        assertEquals("a repeated name adds no layer", size, CollisionManager.collisionMatrix.length);
        try {
            CollisionManager.setLayerCollision("playerLayer", "noSuchLayer");
            throw new AssertionError("an unknown layer must be refused");
        } catch (RuntimeException expected) {
            assertEquals(true, expected.getMessage().contains("noSuchLayer"));
        }
    }
}
