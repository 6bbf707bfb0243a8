/*
 * Keeps one skin's shop state and its place in the carousel. Ownership and the seen mark come from
 * storage under id + "_owned" and id + "_seen". Each frame the view calls resetState on every skin
 * and then update on the visible ones, so the rest are skipped by draw. update eases displayIndex
 * toward the wrapped place, and draw sets size, fade and horizontal offset from that value, hiding
 * skins more than 2.5 places from the centre.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * One player skin of the carousel in ViewAbilities. positionIndex is the skin's place relative to
 * the selected skin (0 is centre, -1 left, 1 right); the drawn place follows it smoothly. A skin
 * that costs nothing is owned from the start; a bought one is stored under its id.
 */
public class PlayerSkin {

    /**
     * Horizontal distance between two neighbouring skins of the carousel.
     */
    public static final float SPACING = 260;

    public ViewAbilities view;
    public String id;
    public String name;
    public int cost;
    public String texturePath;
    public Bone anchorBone;
    public Bitmap bitmap;
    public int positionIndex;
    public float displayIndex;
    public boolean visible;
    public boolean owned;
    public boolean seen;

    public PlayerSkin(ViewAbilities view, String id, String name, int cost, String texturePath, Bone anchorBone) {
        this.view = view;
        this.id = id;
        this.name = name;
        this.cost = cost;
        this.texturePath = texturePath;
        this.anchorBone = anchorBone;
        bitmap = new Bitmap(texturePath);
        // A cost of 0 or less counts as owned without reading storage.
        owned = cost <= 0 || Storage.getString(id + "_owned", "false").equals("true");
        seen = Storage.getString(id + "_seen", "false").equals("true");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCost() {
        return cost;
    }

    public boolean isOwned() {
        return owned;
    }

    public boolean isEquipped() {
        return id.equals(PlayerProfile.getCurrentSkinName());
    }

    /**
     * A skin the player can now afford but has not looked at yet.
     */
    public boolean hasNotification() {
        // Notifies only about skins that are not owned, not yet seen and affordable with the
        // balance of wallet 1.
        return !owned && !seen && PlayerWallet.getBalance(1) >= cost;
    }

    public void onSelected() {
        // Looking at a skin the player cannot afford yet does not mark it seen, so its notice can
        // still appear once they can.
        if (!seen && PlayerWallet.getBalance(1) >= cost) {
            seen = true;
            Storage.putString(id + "_seen", "true");
        }
    }

    public void unlock() {
        owned = true;
        Storage.putString(id + "_owned", "true");
    }

    public void setPositionIndex(int index) {
        positionIndex = index;
        // Snaps the drawn place without easing, which suits setting up the carousel.
        displayIndex = wrappedIndex();
    }

    /**
     * The relative place folded into the carousel, so the skins wrap around both ends.
     */
    public int wrappedIndex() {
        // With no list, or an empty one, count is 1, and every skin then sits at the centre.
        int count = ViewAbilities.skins == null ? 1 : Math.max(1, ViewAbilities.skins.size());
        // Gives a non-negative index even for negative positions. For example, with 5 skins, -4
        // becomes 1.
        int index = ((positionIndex % count) + count) % count;
        // Folds the upper half to negative numbers: with 5 skins, 3 becomes -2, so places run -2
        // to 2. With 4 skins they run -1 to 2.
        if (index > count / 2) index -= count;
        return index;
    }

    /**
     * Called for every skin each frame before the visible ones are updated.
     */
    public void resetState() {
        visible = false;
    }

    public void update() {
        visible = true;
        int target = wrappedIndex();
        // A jump across the wrap is taken at once instead of sliding over the whole row.
        if (Math.abs(target - displayIndex) > 1.5f) {
            displayIndex = target;
        } else {
            // Closes 20% of the remaining gap each frame; from 0 toward 1 it goes 0.2, 0.36,
            // 0.488, and so on.
            displayIndex = Utility.lerp(displayIndex, target, 0.2f);
        }
    }

    public void onExit() {
        // Snaps to the target, so the carousel does not resume mid-slide on re-entry.
        displayIndex = wrappedIndex();
    }

    public void draw(PolygonSpriteBatch batch) {
        if (!visible || bitmap == null || anchorBone == null) return;
        float distance = Math.abs(displayIndex);
        if (distance > 2.5f) return;
        // Skins further from the centre are smaller and fainter.
        float scale = Math.max(0.4f, 1 - 0.25f * distance);
        float alpha = Math.max(0, 255 - 90 * distance);
        // Each place is SPACING to the side of the anchor bone, and the bitmap is centred on that
        // point.
        float x = anchorBone.getWorldX() + displayIndex * SPACING - bitmap.getWidth() / 2f;
        float y = anchorBone.getWorldY() - bitmap.getHeight() / 2f;
        Bitmap.drawBitmapAlpha(batch, bitmap, x, y, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, 0, scale, scale, alpha);
    }
}
