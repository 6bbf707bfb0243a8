/*
 * Places an ability icon at a bone's world position, draws it and hit-tests taps against a box
 * around that bone. setBone finds the companion bones by naming convention. setAbility swaps the
 * icon and refreshes the cached unlock state. update refreshes that state each frame and drives a
 * sine pulse in scale while the ability's unlock notice is pending. draw fades locked icons and
 * scales about the icon's centre.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.platform.Bitmap;

/**
 * An ability icon pinned to a skeleton bone: a row of the abilities tab (built with its ability)
 * or one of the three equip slots of the tabbed view (built empty, filled by setAbility). The
 * action and notification bones are the bone's "_action" and "_notification" companions when the
 * skeleton has them, else the bone itself. A locked ability is drawn faded; one with an unlock
 * notification pulses.
 */
public class AbilityButton {

    public static final String ICON_FOLDER = "Images/GUI/abilitiesView/abilities/";
    /**
     * Side of the touch box when there is no icon to measure.
     */
    public static final int DEFAULT_SIZE = 100;

    public AbilityInfo ability;
    public TabbedViewBase tabbedView;
    public Bone bone;
    public Bone actionBone;
    public Bone notificationBone;
    public Bitmap icon;
    public boolean unlocked;
    public float scale = 1;
    public float pulseTime;

    public AbilityButton(AbilityInfo ability, Bone bone) {
        setBone(bone);
        // setAbility runs last, so the icon is loaded and the unlocked state set when construction
        // finishes.
        setAbility(ability);
    }

    public AbilityButton(TabbedViewBase tabbedView, Bone bone) {
        this.tabbedView = tabbedView;
        // No ability is set here, so icon stays null and draw shows nothing until setAbility runs.
        setBone(bone);
    }

    private void setBone(Bone bone) {
        this.bone = bone;
        actionBone = bone;
        notificationBone = bone;
        if (bone != null) {
            String name = bone.getData().getName();
            // Looked up by name; for a bone named slot1 these are slot1_action and
            // slot1_notification in the same skeleton.
            Bone action = bone.getSkeleton().findBone(name + "_action");
            Bone notification = bone.getSkeleton().findBone(name + "_notification");
            if (action != null) actionBone = action;
            if (notification != null) notificationBone = notification;
        }
    }

    /**
     * Puts an ability on the button, or empties it with null.
     */
    public void setAbility(AbilityInfo ability) {
        this.ability = ability;
        // The previous icon is disposed before it is replaced, so swapping abilities does not pile
        // up bitmaps.
        if (icon != null) icon.dispose();
        // The icon path is the folder plus the ability id, so an ability's id names its image
        // file.
        icon = ability != null ? new Bitmap(ICON_FOLDER + ability.id) : null;
        updateState();
    }

    /**
     * Takes the equipped ability off this slot; the ability is no longer active.
     */
    public void unequip() {
        // Deactivation happens while the ability is still attached; setAbility(null) then clears
        // the icon and state.
        if (ability != null) ability.deactivate();
        setAbility(null);
    }

    public boolean isUnlocked() {
        return ability != null && ability.isUnlocked();
    }

    /**
     * True while the ability's unlock notification waits to be seen.
     */
    public boolean isAnimating() {
        return ability != null && ability.shouldShowUnlockNotification();
    }

    public void updateState() {
        // Cached for draw, which reads the field instead of asking the ability.
        unlocked = isUnlocked();
    }

    public void update() {
        updateState();
        if (isAnimating()) {
            // pulseTime works as radians and 57.29578 converts it to degrees for sinDeg. Scale
            // then swings between 0.92 and 1.08, and one cycle takes about 63 updates (2π / 0.1).
            pulseTime += 0.1f;
            scale = 1 + 0.08f * Utility.sinDeg(pulseTime * 57.29578f);
        } else {
            // The phase is reset, so the next pulse always starts from scale 1.
            pulseTime = 0;
            scale = 1;
        }
    }

    public boolean contains(float x, float y) {
        if (bone == null) return false;
        // With no icon the box is 100 by 100, that is 50 each way from the bone.
        float halfW = (icon != null ? icon.getWidth() : DEFAULT_SIZE) / 2f;
        float halfH = (icon != null ? icon.getHeight() : DEFAULT_SIZE) / 2f;
        // The box is centred on the bone's world position and ignores the pulse scale.
        return Math.abs(x - bone.getWorldX()) <= halfW && Math.abs(y - bone.getWorldY()) <= halfH;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (icon == null || bone == null) return;
        // A locked ability draws at 120 out of 255.
        float alpha = unlocked ? 255 : 120;
        // Offsets by half the icon so it sits centred on the bone, with the scale origin at the
        // icon's centre so pulsing grows it evenly.
        Bitmap.drawBitmapAlpha(batch, icon, bone.getWorldX() - icon.getWidth() / 2f, bone.getWorldY() - icon.getHeight() / 2f,
                icon.getWidth() / 2f, icon.getHeight() / 2f, 0, scale, scale, alpha);
    }

    public void paint(PolygonSpriteBatch batch) {
        draw(batch);
    }
}
