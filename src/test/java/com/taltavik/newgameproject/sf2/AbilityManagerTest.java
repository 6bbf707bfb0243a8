/*
 * Tests how an ability's state is stored and how the tabbed view places and closes ability views.
 * The first test opens Storage on a temporary file and reads back the string keys built from the
 * ability id. The second test gets a view from the shared allocate helper, injects three stub slot
 * buttons by reflection, fills every slot, frees one and equips a fourth ability. The third test
 * sends the back key with no active screen and checks that the only tab's overlay is cancelled.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.*;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.sf2.tabbedViews.TabViewController;
import com.taltavik.newgameproject.sf2.tabbedViews.TabbedViewBase;
import com.taltavik.newgameproject.sf2.tabbedViews.ViewAbilities;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Abilities: an ability's purchase is what Storage keeps, and equipping one into the three slots.
 */
public class AbilityManagerTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so stored values
     * can't carry over into another run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void purchaseAndResetAreStoredUnderTheAbilityId() {
        // Reads use "" as the default, so a key that was never written shows up as "" and can't
        // pass for "true" or "false".
        PlayerDataManagerTest.openStorage(new java.io.File(tmp.getRoot(), "prefs"));
        AbilityInfo info = new AbilityInfo();
        info.id = "dash";
        info.purchase();
        assertEquals("true", Storage.getString("dash_purchased", ""));
        info.activate();
        // Reset comes after activate, so it must clear the active flag and also write "false" over
        // the purchased key rather than leave "true".
        info.reset();
        assertFalse(info.isActive());
        assertEquals("false", Storage.getString("dash_purchased", ""));

        // The flag is set directly so the first dismissal has something to clear and persist.
        info.showUnlockNotification = true;
        info.dismissUnlockNotification();
        assertEquals("false", Storage.getString("dash_shouldShowUnlockNotification", ""));
        // "true" is written straight into Storage, so it stays only if the second dismissal writes
        // nothing once the in-memory flag is already cleared.
        Storage.putString("dash_shouldShowUnlockNotification", "true");
        info.dismissUnlockNotification();
        assertEquals("a second dismissal writes nothing", "true", Storage.getString("dash_shouldShowUnlockNotification", ""));
    }

    @Test
    public void equippingIntoAFreeSlotKeepsTheAbilityAtTheCursorActive() throws Exception {
        TabbedViewBase view = PlayerStateManagerTest.allocate(TabbedViewBase.class);
        AbilityButton[] slots = new AbilityButton[3];
        for (int i = 0; i < slots.length; i++) {
            // No icon: the slot only holds its ability.
            slots[i] = new AbilityButton(view, null) {
                @Override
                public void setAbility(AbilityInfo ability) {
                    this.ability = ability;
                }
            };
        }
        // getDeclaredField plus setAccessible replaces the view's own slot array with the three
        // stubs.
        java.lang.reflect.Field f = TabbedViewBase.class.getDeclaredField("abilityButtons");
        f.setAccessible(true);
        f.set(view, slots);
        // pendingSlot is static, so it is reset here to stop a value left by another test from
        // steering where equipAbility puts the ability.
        TabbedViewBase.pendingSlot = -1;
        AbilityInfo[] infos = new AbilityInfo[4];
        for (int i = 0; i < infos.length; i++) infos[i] = new AbilityInfo();
        view.equipAbility(infos[0]);
        view.equipAbility(infos[1]);
        view.equipAbility(infos[2]);
        // After three equips every slot is taken; unequipping the middle one leaves exactly one
        // free slot.
        slots[1].unequip();
        // The fourth ability should go into the freed slot 1, not replace slot 0, and infos[0]
        // must stay active.
        view.equipAbility(infos[3]);
        assertSame(infos[0], slots[0].ability);
        assertTrue(infos[0].isActive());
        assertSame(infos[3], slots[1].ability);
    }

    @Test
    public void backKeyOnTheSettledAbilitiesTabClosesItsOverlay() throws Exception {
        TabbedViewBase view = PlayerStateManagerTest.allocate(TabbedViewBase.class);
        ViewAbilities abilities = PlayerStateManagerTest.allocate(ViewAbilities.class);
        final boolean[] closed = {false};
        // The one-element array lets the anonymous Screen record the call, since it can only
        // capture effectively final locals.
        abilities.overlayScreen = new Screen(0, abilities) {
            @Override
            public void onCancel() {
                closed[0] = true;
            }
        };
        ArrayList<GameView> views = new ArrayList<>();
        views.add(abilities);
        // The abilities view is the only tab given to the controller.
        view.tabController = new TabViewController(view, views, 0);
        // activeScreen is static; clearing it means the back key has to reach the tab's overlay.
        TabbedViewBase.activeScreen = null;
        view.onBackKey();
        assertTrue(closed[0]);
    }
}
