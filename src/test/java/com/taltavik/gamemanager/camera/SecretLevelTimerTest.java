/*
 * Builds a one-slot Spine skeleton in memory, whose default skin holds one point attachment per
 * objective name, and wraps it in a SecretLevelTimer. The test then checks that setObjective puts
 * the attachment matching each objective key into the "Collect" slot. GameGDX.instance is set for
 * the test and cleared afterwards.
 */
package com.taltavik.gamemanager.camera;

import static org.junit.Assert.assertEquals;

import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.SlotData;
import com.esotericsoftware.spine.attachments.PointAttachment;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import org.junit.After;
import org.junit.Test;

/** The watch timer's banner names the level's objective. */
public class SecretLevelTimerTest {

    @After
    public void tearDown() {
        // Clears the shared singleton so a later test in the same JVM does not inherit this partly
        // built game.
        GameGDX.instance = null;
    }

    @Test
    public void theBannerShowsTheObjectiveThatWasSet() throws Exception {
        // Allocated without its constructor, so nothing of the platform is built.
        GameGDX.instance = PlayerStateManagerTest.allocate(GameGDX.class);
        SkeletonData data = new SkeletonData();
        BoneData root = new BoneData(0, "root", null);
        data.getBones().add(root);
        // Slot index 0 matches the index given to every skin attachment below, so each name is a
        // candidate attachment for this one slot.
        data.getSlots().add(new SlotData(0, "Collect", root));
        Skin skin = new Skin("default");
        for (String name : new String[]{"CollectAllFruits", "defeatAllEnemies", "reachTheGoal"})
            skin.setAttachment(0, name, new PointAttachment(name));
        data.setDefaultSkin(skin);
        SecretLevelTimer timer = new SecretLevelTimer();
        timer.animation = new SkeletonAnimation(timer, new SpineSkeleton(null, null, data));

        // The objective keys differ from the attachment names. The second call checks that the
        // slot is switched, not only set once.
        timer.setObjective(true, "collectFruits");
        assertEquals("CollectAllFruits", timer.animation.spineSkeleton.skeleton.findSlot("Collect").getAttachment().getName());
        timer.setObjective(true, "killEnemies");
        assertEquals("defeatAllEnemies", timer.animation.spineSkeleton.skeleton.findSlot("Collect").getAttachment().getName());
    }
}
