/*
 * Shows one dynamic in-app purchase offer as a Spine skeleton overlay with a price label and a
 * countdown, plus a small button when the offer is minimized. The constructor posts asset loading
 * to the render thread, and the product becomes SHOWING once that has run; for restorable
 * scrolling offers a background store query then checks for an existing purchase. Each frame
 * updateAnimation scales the skeleton toward targetScroll and paint draws by product state, while
 * onTouch switches between SHOWING and MINIMIZED or starts a purchase. The static fields are
 * shared by every instance rather than kept per offer.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Utility;

public class DynamicIAPClient implements AnimationEventListener {
    /**
     * Reassigned by every constructor, so with several clients alive it refers only to the most
     * recently built one.
     */
    public static DynamicIAPClient instance = null;
    /**
     * Shared by all clients: paint sets it true while a client draws in SHOWING state and false in
     * any other state or when drawing throws; onTouch sets it true on expand.
     */
    public static boolean isPainting = false;
    public static boolean skipFirstFrame = true;
    public SpineSkeleton skeleton;
    public GUIObject minimizedButton;
    public CollisionSpine collision;
    /**
     * Anchor whose world position and rotation place priceText in paint; looked up by the
     * product's iconBoneName.
     */
    public Bone iconBone;
    /**
     * Anchor for the centred countdown text; paint skips the countdown when this bone was not
     * found.
     */
    public Bone priceBone;
    public DynamicIAPProduct product;
    public String priceText;
    public String timeText;
    public GameFont font;
    /**
     * Applied as the root bone scale each frame and moved toward targetScroll; it starts at 0, so
     * a new offer grows in.
     */
    public float currentScroll;
    /**
     * Equals displayScale while the offer is shown and 0 after minimize.
     */
    public float targetScroll;
    /**
     * Set by formatTimeLeft when chancesLeft is 1000 or more; paint then leaves the countdown out.
     */
    public boolean isUnlimited;
    public float textScale;
    public float iconScale;

    /**
     * Runs on the caller's thread and only stores the product; textures and the skeleton are built
     * in the posted runnable on the render thread, so skeleton, collision and font stay null until
     * it runs. If loading throws, the state is not set to SHOWING, so the offer is never drawn as
     * shown. The scrolling check has its own try so it still runs after a failed load.
     */
    public DynamicIAPClient(final DynamicIAPProduct product) {
        instance = this;
        isPainting = false;
        this.product = product;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    DynamicIAPClient.buildSkeletonOnUi(DynamicIAPClient.this);
                    if (DynamicIAPClient.this.skeleton != null) {
                        DynamicIAPClient.this.skeleton.update();
                    }
                    product.state = DynamicIAPProduct.State.SHOWING;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING && product.isRestorable) {
                        // The preference defaults to "false", so the flag passed is true unless
                        // "Dynamic_<productId>" was saved as "true"; a true flag makes
                        // fetchAndRecordPurchase complete an owned purchase.
                        DynamicIAPClient.toggleScrolling(DynamicIAPClient.this, product, !Boolean.parseBoolean(Utility.loadPreference("Dynamic_" + product.productId, "false")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void buildSkeletonOnUi(DynamicIAPClient dynamicIAPClient) {
        dynamicIAPClient.loadAssets();
    }

    public static void toggleScrolling(DynamicIAPClient dynamicIAPClient, DynamicIAPProduct dynamicIAPProduct, boolean z) {
        dynamicIAPClient.fetchAndRecordPurchase(dynamicIAPProduct, z);
    }

    public final void checkScrolling() {
        try {
            if (this.product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                toggleScrollDirection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps isRestorable the opposite of isConsumable: a consumable product becomes not
     * restorable, any other becomes restorable.
     */
    public final void toggleScrollDirection() {
        try {
            if (this.product.isConsumable) {
                this.product.isRestorable = false;
            } else {
                this.product.isRestorable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the product's rewardMessage when it is non-null and non-empty, otherwise the default
     * text; a failure is only printed.
     */
    public void showRewardDialog() {
        try {
            String title = "Thank You";
            String message = "Your have received the rewards.";
            if (!(this.product == null || this.product.rewardMessage == null || this.product.rewardMessage.isEmpty())) {
                message = this.product.rewardMessage;
            }
            PlatformService.showDialogWithButtonList(10022, title, message, new String[]{"OK"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPurchaseSuccess(String productId) {
        try {
            Game.refreshAfterPurchase();
            checkScrolling();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The refresh and scrolling check are posted to the render thread, while product.onPurchased
     * runs at once on the calling thread without waiting for them.
     */
    public final void finishPurchase(String productId, IAPPurchase iAPPurchase) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.refreshAfterPurchase();
                DynamicIAPClient.checkScrollingOnUi(DynamicIAPClient.this);
            }
        });
        this.product.onPurchased(iAPPurchase);
    }

    public static void checkScrollingOnUi(DynamicIAPClient dynamicIAPClient) {
        dynamicIAPClient.checkScrolling();
    }

    public static void completePurchase(DynamicIAPClient dynamicIAPClient, String productId, IAPPurchase iAPPurchase) {
        dynamicIAPClient.finishPurchase(productId, iAPPurchase);
    }

    public static void noOp() {
    }

    /**
     * The store query runs on a new thread so a blocking call stays off the render thread. For an
     * owned product it completes the purchase first when asked, then marks it PURCHASED, which
     * makes DynamicConfigClient.refreshClients drop the client, and consumes consumable purchases.
     */
    public final void fetchAndRecordPurchase(final DynamicIAPProduct dynamicIAPProduct, final boolean completeIfOwned) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IAPProduct[] products = IAP.queryProducts(new String[]{dynamicIAPProduct.productId});
                // An empty result or a product with no purchase leaves the state unchanged.
                if (products.length > 0 && products[0].purchase != null) {
                    if (completeIfOwned) {
                        DynamicIAPClient.completePurchase(DynamicIAPClient.this, dynamicIAPProduct.productId, products[0].purchase);
                    }
                    dynamicIAPProduct.state = DynamicIAPProduct.State.PURCHASED;
                    if (dynamicIAPProduct.isConsumable) {
                        IAP.consumePurchase(products[0].purchase);
                    }
                }
            }
        }).start();
    }

    public DynamicIAPProduct getProduct() {
        return this.product;
    }

    /**
     * Returns the same product as getProduct; the flag does not change the result.
     */
    public DynamicIAPProduct getProductChecked(boolean checkPurchase) {
        return this.product;
    }

    /**
     * With chancesLeft below 5 the time is ignored: chancesLeft 3 gives "Chances left : 2", and
     * isUnlimited keeps its previous value. Otherwise millis is split into hours, minutes and
     * seconds without zero padding and only the two largest non-zero units are shown. For example,
     * 125000 ms is 125 s, giving "2m:5s", and 5025000 ms is 5025 s, giving hours 1, minutes 23 and
     * "1h:23m".
     */
    public final String formatTimeLeft(long millis) {
        StringBuilder stringBuilder;
        if (this.product.chancesLeft < 5) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("Chances left : ");
            stringBuilder.append(this.product.chancesLeft - 1);
            return stringBuilder.toString();
        }
        if (this.product.chancesLeft >= 1000) {
            this.isUnlimited = true;
        } else {
            this.isUnlimited = false;
        }
        int totalSeconds = (int) (millis / 1000L);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - (hours * 3600 + minutes * 60);
        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    // A remaining time under one second, including zero, shows "Last Chance".
                    if (seconds <= 0) {
                        return "Last Chance";
                    }
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(seconds);
                    stringBuilder.append("s");
                    return stringBuilder.toString();
                }
                stringBuilder = new StringBuilder();
                stringBuilder.append(minutes);
                stringBuilder.append("m");
                stringBuilder.append(":");
                stringBuilder.append(seconds);
                stringBuilder.append("s");
                return stringBuilder.toString();
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append(hours);
            stringBuilder.append("h");
            stringBuilder.append(":");
            stringBuilder.append(minutes);
            stringBuilder.append("m");
            return stringBuilder.toString();
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append(days);
        stringBuilder.append("D");
        stringBuilder.append(":");
        stringBuilder.append(hours);
        stringBuilder.append("H");
        return stringBuilder.toString();
    }

    /**
     * Creates textures and a TextureAtlas, so it must run on the render thread; the constructor
     * posts it there through buildSkeletonOnUi. The skeleton is read from the JSON file when that
     * file exists and from the binary file otherwise, both scaled by skeletonScale.
     */
    public final void loadAssets() {
        ListsToDisposeLists.initLists();
        Point point = new Point();
        Point point2 = new Point();
        point.x = this.product.posX;
        point.y = this.product.posY;
        point2.x = 0.0f;
        point2.y = 0.0f;
        // targetScroll starts at displayScale while currentScroll is still 0, so updateAnimation
        // grows the offer in from nothing.
        this.targetScroll = this.product.displayScale;
        this.textScale = this.product.timerTextScale;
        this.iconScale = this.product.priceTextScale;
        TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(this.product.atlasPath));
        if (this.product.skeletonJsonFile == null || !this.product.skeletonJsonFile.exists()) {
            try {
                SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                skeletonBinary.setScale(this.product.skeletonScale);
                SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(this.product.skeletonBinaryFile));
                this.skeleton = new SpineSkeleton(this, textureAtlas, skeletonData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
            skeletonJson.setScale(this.product.skeletonScale);
            SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(this.product.skeletonJsonFile));
            this.skeleton = new SpineSkeleton(this, textureAtlas, skeletonData);
        }
        this.skeleton.setListener(this);
        this.skeleton.skeleton.setPosition(point.x, point.y);
        this.skeleton.setAnimationByNameLooped(this.product.animationName, true);
        this.iconBone = this.skeleton.skeleton.findBone(this.product.iconBoneName);
        this.priceBone = this.skeleton.skeleton.findBone(this.product.priceBoneName);
        // Built after the skeleton is positioned and animated; updateAnimation refreshes its
        // bounds so onTouch hit-tests the pose that was drawn.
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        // Strip any currency prefix in front of the first digit of the price
        int i = 0;
        // Finds the first digit so any prefix is cut: "$4.99" becomes "4.99". With no digit at all
        // i stays 0 and the price is unchanged.
        for (int i2 = 0; i2 < this.product.price.length(); i2++) {
            if (Character.isDigit(this.product.price.charAt(i2))) {
                i = i2;
                break;
            }
        }
        this.product.price = this.product.price.substring(i, this.product.price.length());
        // Only a currency of exactly one space is replaced, giving a priceText such as "USD:4.99".
        if (this.product.currency.equalsIgnoreCase(" ")) {
            this.product.currency = "USD";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.product.currency.trim());
        stringBuilder.append(":");
        stringBuilder.append(this.product.price.trim());
        this.priceText = stringBuilder.toString();
        // Computed once here and recomputed on every paint so the countdown follows
        // product.timeLeft.
        this.timeText = formatTimeLeft(this.product.timeLeft);
        try {
            this.font = new GameFont("fonts/1/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The button image is flipped vertically and placed at the origin, scaled by buttonScale;
        // if loading fails minimizedButton stays null, which onTouch checks for.
        try {
            Bitmap bitmap = new Bitmap();
            bitmap.texture = new Texture(new FileHandle(this.product.buttonImageFile));
            bitmap.sprite = new Sprite(bitmap.texture, 0, 0, bitmap.texture.getWidth(), bitmap.texture.getHeight());
            bitmap.sprite.flip(false, true);
            this.minimizedButton = GUIObject.createFromBitmap(1, (int) point2.x, (int) point2.y, bitmap);
            this.minimizedButton.setScale(this.product.buttonScale);
            this.minimizedButton.setPosition(point2.x, point2.y);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void openPurchaseDialog(String productId, String tag, DynamicShopPalleteBeatEmUp pallete) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Only a SHOWING offer is animated: it moves currentScroll toward targetScroll with factor
     * 0.1, applies it to the root bone, advances the skeleton, then updates the collision bounds
     * to the new pose.
     */
    public void updateAnimation() {
        if (this.product.state == DynamicIAPProduct.State.SHOWING) {
            this.currentScroll = com.taltavik.gamemanager.Utility.lerp(this.currentScroll, this.targetScroll, 0.1f);
            this.skeleton.skeleton.getRootBone().setScale(this.currentScroll);
            this.skeleton.update();
            this.collision.updateBounds();
        }
    }

    /**
     * The MINIMIZED state makes paint draw only the button and stops updateAnimation.
     */
    public final void minimize() {
        this.targetScroll = 0.0f;
        this.product.state = DynamicIAPProduct.State.MINIMIZED;
    }

    /**
     * Cases are checked in order. A hit on the skeleton while SHOWING buys the product, or in
     * debug mode shows the reward dialog and minimizes without the store. A hit on the button
     * while MINIMIZED expands the offer. Any other touch while SHOWING with a non-zero
     * targetScroll minimizes it. It returns true when the touch was handled.
     */
    public boolean onTouch(int i, int i2) {
        DynamicIAPProduct current = getProduct();
        // collision is null until assets load, so early touches fall through to the other checks.
        if (this.collision != null && this.collision.isInside(i, i2) && current.state == DynamicIAPProduct.State.SHOWING) {
            if (Debug.debugMode) {
                showRewardDialog();
                this.product.state = DynamicIAPProduct.State.MINIMIZED;
            } else {
                current.startPurchase(true);
            }
            return true;
        } else if (this.minimizedButton == null || !this.minimizedButton.contains(i, i2) || this.product.state != DynamicIAPProduct.State.MINIMIZED) {
            if (this.targetScroll != 0.0f && this.product.state == DynamicIAPProduct.State.SHOWING) {
                minimize();
                noOp();
                return true;
            }
        } else {
            onExpand();
            skipFirstFrame = true;
            // Restores the shown scale; currentScroll then moves back toward displayScale on later
            // frames.
            this.targetScroll = this.product.displayScale;
            this.product.state = DynamicIAPProduct.State.SHOWING;
            isPainting = true;
            return true;
        }
        return false;
    }

    public void onExpand() {
    }

    /**
     * In SHOWING state it draws a dimming rectangle, the skeleton, the price and the countdown; in
     * MINIMIZED only the button; in any other state nothing.
     */
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (this.product.state == DynamicIAPProduct.State.SHOWING) {
                isPainting = true;
                // The rectangle starts at -0.2 of the design size and spans 1.4 of it, so it
                // overhangs each edge by a fifth: for designWidth 800 it runs from -160 to 960.
                Bitmap.drawPixel(polygonSpriteBatch, (-GameManager.designWidth) * 0.2f, (-GameManager.designHeight) * 0.2f, GameManager.designWidth * 1.4f, 1.4f * GameManager.designHeight, 0, 0, 0, 200);
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, this.skeleton.skeleton);
                this.font.drawString(polygonSpriteBatch, this.priceText, this.iconBone.getWorldX(), this.iconBone.getWorldY(), this.iconScale, -this.iconBone.getWorldRotationX());
                if (this.priceBone != null) {
                    this.timeText = formatTimeLeft(this.product.timeLeft);
                    if (!this.isUnlimited) {
                        // Centres the countdown on priceBone by subtracting half the scaled string
                        // width and half the scaled line height.
                        this.font.drawString(polygonSpriteBatch, this.timeText, this.priceBone.getWorldX() - ((this.textScale * this.font.getStringWidth(this.timeText)) / 2.0f), this.priceBone.getWorldY() - ((this.textScale * this.font.getLineHeight()) / 2.0f), this.textScale, 0);
                    }
                }
            } else if (this.product.state == DynamicIAPProduct.State.MINIMIZED) {
                isPainting = false;
                this.minimizedButton.draw(polygonSpriteBatch);
            } else {
                // States other than SHOWING and MINIMIZED draw nothing and clear isPainting.
                skipFirstFrame = true;
                isPainting = false;
            }
        } catch (Exception e) {
            // Any drawing failure is logged and isPainting is cleared so the frame carries on.
            isPainting = false;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("IAP paint exception ");
            stringBuilder.append(e.getMessage());
            System.out.println(stringBuilder.toString());
            e.printStackTrace();
        }
    }

    /**
     * The skeleton reports its animation events here through the listener set in loadAssets; all
     * three callbacks ignore them.
     */
    @Override
    public void animationEventOfSkeleton(int id, float time, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int nextId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
    }
}
