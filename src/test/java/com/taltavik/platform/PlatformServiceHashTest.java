/*
 * Tests PlatformService's string-to-id hashing and its reverse lookup, and how SpineSkeleton plays
 * Spine animations by those ids. Ids from hashAndStore are passed to setAnimation, which turns
 * them back into names, and getHashedString does the same for the hash tests. A last test checks
 * that a wrapper which is never disposed does not keep its Spine skeleton alive.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;

import org.junit.Test;

import java.lang.ref.WeakReference;

public class PlatformServiceHashTest {

    /** A skeleton played by id: the id turns back into the animation's name for Spine. */
    @Test
    public void animationIdPlaysTheNamedSpineAnimation() {
        new GameGDX(null);
        SkeletonData data = new SkeletonData();
        // Two animations with empty timelines and a duration of 1 are enough for lookup by name.
        data.getAnimations().add(new Animation("run", new Array<>(), 1f));
        data.getAnimations().add(new Animation("jump", new Array<>(), 1f));
        SpineSkeleton skeleton = new SpineSkeleton(null, null, data);

        int runId = PlatformService.hashAndStore("run");
        // Traced from the asserts: -1 as the second argument makes track 0 loop, while 1 below
        // makes it play once.
        skeleton.setAnimation(runId, -1);
        assertFalse(skeleton.animNotFound);
        assertEquals("run", skeleton.animationState.getCurrent(0).getAnimation().getName());
        assertTrue(skeleton.animationState.getCurrent(0).getLoop());
        assertEquals("run", skeleton.getAnimationName());

        skeleton.setAnimationByName("jump", 1);
        assertEquals("jump", skeleton.animationState.getCurrent(0).getAnimation().getName());
        assertFalse(skeleton.animationState.getCurrent(0).getLoop());

        // A name the skeleton lacks is reported, not thrown.
        skeleton.setAnimation(PlatformService.hashAndStore("no_such_anim"), 1);
        assertTrue(skeleton.animNotFound);
    }

    @Test
    public void hashIsStableNonNegativeAndReversible() {
        // Fixed expected values pin the hash, so any change to the algorithm breaks ids held
        // elsewhere.
        assertEquals(19442, PlatformService.hashAndStore("ab"));
        // The empty string still gets id 17 and is stored, so getHashedString(17) returns ""
        // rather than null.
        assertEquals(17, PlatformService.hashAndStore(""));
        assertEquals("", PlatformService.getHashedString(17));
        assertEquals(PlatformService.hashAndStore("player_idle"), PlatformService.hashAndStore("player_idle"));
        // The hash depends on character order, so "ab" and "ba" give different ids.
        assertNotEquals(PlatformService.hashAndStore("ab"), PlatformService.hashAndStore("ba"));

        // Long names overflow int; the id is still positive and still finds its name.
        String longName = "enemy_boss_phase_two_attack_combo_long_name";
        int id = PlatformService.hashAndStore(longName);
        assertTrue(id >= 0);
        assertEquals(longName, PlatformService.getHashedString(id));
    }

    /** A wrapper let go without dispose is collected with its Spine skeleton. */
    @Test
    public void wrapperLetGoIsCollected() throws InterruptedException {
        new GameGDX(null);
        // Only a weak reference to the inner Spine skeleton is kept; the wrapper has no strong
        // reference once this line ends.
        WeakReference<Skeleton> skeleton = new WeakReference<>(new SpineSkeleton(null, null, new SkeletonData()).skeleton);
        // System.gc is only a request, so the loop asks up to 50 times with 10 ms pauses and stops
        // as soon as the reference clears.
        for (int i = 0; i < 50 && skeleton.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(skeleton.get());
    }
}
