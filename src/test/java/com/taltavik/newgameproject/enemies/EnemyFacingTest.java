/*
 * Builds a real Spine skeleton with a root bone and a head 100 above it, attaches it to an
 * allocated EnemyJA4 at (0, 500) through SkeletonAnimation, and reads the head's world y after one
 * update. Both the left turn by setRotation(180) and a reset animation must still leave the head
 * at y 400.
 */
package com.taltavik.newgameproject.enemies;

import static org.junit.Assert.assertEquals;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;

import org.junit.After;
import org.junit.Test;

/**
 * EnemyJA4 turns an enemy that faces left with setRotation(180). A Spine enemy mirrors itself by
 * its x scale instead, so the turn must not reach its skeleton, or it is drawn upside down with its
 * body below its feet (where the wall probe then meets the floor).
 */
public class EnemyFacingTest {

    @After
    public void tearDown() {
        GameGDX.instance = null;
    }

    @Test
    public void aLeftFacingSpineEnemyStaysUpright() throws Exception {
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        // Bones are added parent first; the head's parent is root.
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        BoneData head = new BoneData(1, "head", root);
        head.setY(100);
        data.getBones().add(root);
        data.getBones().add(head);
        EnemyJA4 enemy = PlayerStateManagerTest.allocate(EnemyJA4.class);
        enemy.position = new Point(0, 500);
        // The skeleton is given two nulls and the data built above.
        enemy.animation = new SkeletonAnimation(enemy, new SpineSkeleton(null, null, data));

        enemy.setRotation(180);
        // An upside-down skeleton would put the head at 500 + 100 = 600 instead of 500 − 100 =
        // 400.
        enemy.animation.update();

        // The game draws with y growing downwards: the head stays 100 above the feet.
        assertEquals(400, enemy.animation.spineSkeleton.skeleton.findBone("head").getWorldY(), 0.01f);
    }

    @Test
    public void aSpineAnimationThatWasResetStillUpdates() throws Exception {
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        BoneData head = new BoneData(1, "head", root);
        head.setY(100);
        data.getBones().add(root);
        data.getBones().add(head);
        EnemyJA4 enemy = PlayerStateManagerTest.allocate(EnemyJA4.class);
        enemy.position = new Point(0, 500);
        enemy.animation = new SkeletonAnimation(enemy, new SpineSkeleton(null, null, data));

        // as when a revived player's animation is reset and then used again
        enemy.animation.reset();
        // The reset must not stop this update from placing the bones: the same 400 is expected as
        // without it.
        enemy.animation.update();

        assertEquals(400, enemy.animation.spineSkeleton.skeleton.findBone("head").getWorldY(), 0.01f);
    }
}
