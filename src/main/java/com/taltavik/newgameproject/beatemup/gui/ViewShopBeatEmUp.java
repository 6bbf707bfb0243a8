/*
 * Shows the shop as a horizontally scrolling Spine skeleton with a coin balance, one pallet per
 * shop item drawing its price, section tabs and a back box. One tracked pointer drives drag
 * scrolling: handleDrag turns finger motion into a velocity, and updateScroll applies it with
 * friction inside the bounds set by the left and right bones. scrollToBone instead starts a timed
 * blend of the scroll bone towards a section, which updateView advances before momentum scrolling
 * resumes. Releases that did not drag far count as taps, passed to each pallet and to the tab or
 * back attachment under the finger, and completing the close animation pushes view 508.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.ShopInfo;
import com.taltavik.newgameproject.beatemup.ShopMetaData;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewShopBeatEmUp extends GameView implements AnimationEventListener {
    public Bone coinBone, specialGunPackBone, boosterPackBone, coinPackBone, saveMePackBone, specialPacksBone;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public ArrayList<DynamicShopPalleteBeatEmUp> pallets;
    public Bone leftBone;
    public Bone rightBone;
    public Bone scrollBone;

    /**
     * Ids hashed from names; the section ids also pick the offset used in scrollToBone.
     */
    public static final int boosterPacksId = PlatformService.hashAndStore("boosterPacks");
    public static final int closePressedId = PlatformService.hashAndStore("closePressed");
    public static final int coinPacksId = PlatformService.hashAndStore("coinPacks");
    public static final int saveMePacksId = PlatformService.hashAndStore("saveMePacks");
    public static final int freeGiftsId = PlatformService.hashAndStore("freeGifts");
    public static final int specialPacksId = PlatformService.hashAndStore("specialPacks");

    /**
     * -999 means no pointer is tracked; only the first pointer down is tracked until it is
     * released.
     */
    public int touchId = -999;
    public float scrollVelocity = 0f;
    /**
     * Fraction by which updateScroll eases the velocity towards 0 each frame.
     */
    public float scrollFriction = 0.1f;

    public int lastTouchX;
    public boolean scrollActive = true;
    /**
     * Below 1 a scrollToBone blend is running; the constructor's scrollToBone resets it to 0 right
     * away.
     */
    public float blendProgress = 0.99f;
    public float startScrollX = 0f;
    public float targetScrollX = 0f;
    /**
     * Sum of absolute velocities during one drag; above 10 the release is treated as a drag, not a
     * tap.
     */
    public int dragDistance;

    public ViewShopBeatEmUp() {
        viewId = 515;
        // Loads the shop resources before the skeleton is built from
        // BitmapCacher.shopScreenSkeleton.
        BitmapCacher.loadShopScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.shopScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.designHeight / 2);
        collision = new CollisionSpine(skeleton.skeleton);
        pallets = new ArrayList<>();
        initBones();
        // The skeleton is updated before scrollToBone reads specialGunPackBone's world position.
        skeleton.update();
        skeleton.update();
        skeleton.update();

        // Opens on the free gifts section, which scrollToBone pairs with specialGunPackBone.
        scrollToBone(specialGunPackBone, freeGiftsId);

        populatePallets();
    }

    private void initBones() {
        leftBone = skeleton.skeleton.findBone("left");
        rightBone = skeleton.skeleton.findBone("right");
        scrollBone = skeleton.skeleton.findBone("scroll");
        coinBone = skeleton.skeleton.findBone("coin");
        specialGunPackBone = skeleton.skeleton.findBone("specialGunPack");
        boosterPackBone = skeleton.skeleton.findBone("boosterPack");
        coinPackBone = skeleton.skeleton.findBone("coinPack");
        saveMePackBone = skeleton.skeleton.findBone("saveMePack");
        specialPacksBone = skeleton.skeleton.findBone("specialPacks");
    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        // Balance of currency 1, in compact form, drawn at the coin bone.
        Game.textFont.drawStringAtBone(spriteBatch, "" + Utility.formatCompact(PlayerWallet.getBalance(1)), coinBone);
        for (int i = 0; i < pallets.size(); i++) {
            pallets.get(i).paintPrice(spriteBatch);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        // Drags from untracked pointers are ignored.
        if (touchId == pointerId) {
            handleDrag(x, y);
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (touchId == -999) {
            touchId = pointerId;
            lastTouchX = x;
            dragDistance = 0;

        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Releasing the tracked pointer ends tracking; releases of other pointers skip this and
        // fall through to tap handling.
        if (touchId == pointerId) {
            touchId = -999;
            if (dragDistance > 10) return;
        }

        // Every pallet gets the tap position.
        for (int id = 0; id < pallets.size(); id++) {
            pallets.get(id).isTouchOnButton(x, y);
        }

        String attachmentName = collision.attachmentNameOrEmpty(x, y);
        Debug.print(attachmentName);
        // Names that match no case, the empty name included, do nothing.
        switch (attachmentName) {
            case "backBox": {
                // When this animation completes, animationStateCompleteOfSkeleton pushes view 508.
                skeleton.setAnimation(closePressedId, 1);
                break;
            }
            case "specialPacks_box": {
                scrollToBone(specialPacksBone, specialPacksId);
                break;
            }
            case "saveMePacks_box": {
                scrollToBone(saveMePackBone, saveMePacksId);
                break;
            }
            case "freeGifts_box": {
                scrollToBone(specialGunPackBone, freeGiftsId);
                break;
            }
            case "boosterPacks_box": {
                scrollToBone(boosterPackBone, boosterPacksId);
                break;
            }
            case "coinPacks_box": {
                scrollToBone(coinPackBone, coinPacksId);
                break;
            }
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == closePressedId) {
            Game.pushView(508);
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float time, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void updateView() {
        skeleton.update();
        collision.updateBounds();

        for (int i = 0; i < pallets.size(); i++) {
            pallets.get(i).updateLayout();
        }

        // Momentum scrolling only resumes once a blend has reached 1.
        if (blendProgress >= 1.0f) {
            blendProgress = 1.0f;
            updateScroll();
        } else {
            // Steps of about 1/30, so a blend from 0 takes about 30 frames.
            blendProgress += 0.033333335f; // Increment progress
            float interpolatedX = Utility.interpolate(startScrollX, targetScrollX, blendProgress);
            scrollBone.setX(interpolatedX);
        }
    }

    @Override
    public void onCommand(int commandId, String command) {

    }

    @Override
    public void onActivityResult(int eventId, int value, String[] args) {

    }

    public final void populatePallets() {
        new ShopInfo().loadShopItems();
        for (int i = 0; i < ShopInfo.shopItems.size(); i++) {
            ShopMetaData metaData = (ShopMetaData) ShopInfo.shopItems.get(i);
            DynamicShopPalleteBeatEmUp palleteBeatEmUp = new DynamicShopPalleteBeatEmUp(this, metaData);
            pallets.add(palleteBeatEmUp);
        }
    }

    /**
     * A positive velocity stops once leftBone.getWorldX() would cross 0, and a negative one once
     * rightBone.getWorldX() would cross GameManager.designWidth, both adjusted by
     * GameManager.cameraOffsetX. The early return also skips the friction step, so a blocked
     * velocity is kept as it is.
     */
    public final void updateScroll() {
        if (scrollVelocity > 0 && leftBone.getWorldX() - GameManager.cameraOffsetX + scrollVelocity > 0) return;
        if (scrollVelocity < 0 && rightBone.getWorldX() + GameManager.cameraOffsetX + scrollVelocity < GameManager.designWidth) return;
        scrollBone.setX(scrollBone.getX() + scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0f, scrollFriction);
    }

    /**
     * deltaX is the pointer's x from pointerDragged, not a difference. The velocity moves halfway
     * towards the motion since the last event; example: velocity 0, lastTouchX 400 and x 420 give
     * velocity 10, which adds 10 to dragDistance.
     */
    public void handleDrag(int deltaX, int deltaY) {
        scrollVelocity = Utility.lerp(scrollVelocity, deltaX - lastTouchX, 0.5f);
        lastTouchX = deltaX;
        // Velocities above 100 add nothing to dragDistance; a negative velocity adds its absolute
        // value.
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    /**
     * bx is how far bone is from half of GameManager.designWidth. The target is the current
     * scroll minus bx and the section offset d, with d nonzero only for the free gifts and special
     * packs sections. Example: bone.getWorldX() 900 and designWidth 1280 give bx 260, so a section
     * with d 0 targets the current scroll minus 260.
     */
    public final void scrollToBone(Bone bone, int id) {
        float bx = (bone.getWorldX() - GameManager.designWidth / 2f);
        startScrollX = scrollBone.getX();
        float d = 0;
        // For free gifts with cameraOffsetX 0, d is 250, so with bx 260 the target is the current
        // scroll minus 510; special packs shift by -250 instead, each adjusted by the camera
        // offset.
        if (id == freeGiftsId) {
            d = +250 - GameManager.cameraOffsetX;
        } else if (id == specialPacksId) {
            d = -250 + GameManager.cameraOffsetX;
        }
        targetScrollX = scrollBone.getX() - (bx + d);
        // Restarts the blend from the current scroll, so updateView interpolates from startScrollX
        // to targetScrollX.
        blendProgress = 0.0f;
    }
}
