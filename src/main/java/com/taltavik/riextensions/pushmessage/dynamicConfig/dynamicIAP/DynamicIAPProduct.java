/*
 * fromJson builds an offer: each field comes from its key or keeps its default, and file names
 * become files under the given directory. The chances left are restored from the preferences.
 * isAvailable refreshes the remaining time and requires an offer that is not expired or purchased
 * and has a chance left. startPurchase runs the store purchase on a new thread and calls
 * onPurchased only when a purchase comes back. onPurchased records the purchase and tells
 * DynamicConfigManager's listener.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.io.File;

/**
 * An in-app offer the backend sends: the product, its price, its Spine animation and button (files
 * in the dynamic IAP directory), where and how it shows, and how long and how often it is offered.
 * The keys of its JSON are the field names below; file fields name a file of the directory.
 */
public class DynamicIAPProduct {

    /**
     * An offer is LOADING until DynamicIAPManager marks it READY after its files are in place.
     * PURCHASED and EXPIRED end it, and updateTimeLeft never turns PURCHASED into EXPIRED.
     */
    public enum State {
        LOADING, READY, SHOWING, MINIMIZED, PURCHASED, EXPIRED
    }

    public enum DisplayType {
        POPUP, SCROLLING
    }

    public String productId;
    public String price = "";
    public String currency = "";
    public String rewardMessage;
    public int chancesLeft = 1000;
    /**
     * Epoch milliseconds; zero or less means the offer never expires.
     */
    public long expireOnTime;
    public long timeLeft;
    public boolean isConsumable;
    public boolean isRestorable;
    public State state = State.LOADING;
    public DisplayType displayType = DisplayType.POPUP;

    public float posX;
    public float posY;
    public float displayScale = 1;
    public float skeletonScale = 1;
    public float buttonScale = 1;
    public float priceTextScale = 1;
    public float timerTextScale = 1;
    public String animationName = "animation";
    public String iconBoneName = "icon";
    public String priceBoneName = "price";
    public String atlasPath;
    public File skeletonJsonFile;
    public File skeletonBinaryFile;
    public File buttonImageFile;

    public JSONObject json;

    public static DynamicIAPProduct fromJson(JSONObject json, File directory) throws Exception {
        DynamicIAPProduct product = new DynamicIAPProduct();
        product.json = json;
        product.productId = json.getString("productId");
        product.price = json.optString("price", product.price);
        product.currency = json.optString("currency", product.currency);
        product.rewardMessage = json.optString("rewardMessage", null);
        product.chancesLeft = json.optInt("chancesLeft", product.chancesLeft);
        product.expireOnTime = json.optLong("expireOnTime", 0);
        product.isConsumable = json.optBoolean("isConsumable", false);
        product.isRestorable = json.optBoolean("isRestorable", false);
        // Any value other than "SCROLLING" in any letter case, including a missing key, gives
        // POPUP.
        product.displayType = "SCROLLING".equalsIgnoreCase(json.optString("displayType")) ? DisplayType.SCROLLING : DisplayType.POPUP;
        product.posX = (float) json.optDouble("posX", 0);
        product.posY = (float) json.optDouble("posY", 0);
        product.displayScale = (float) json.optDouble("displayScale", 1);
        product.skeletonScale = (float) json.optDouble("skeletonScale", 1);
        product.buttonScale = (float) json.optDouble("buttonScale", 1);
        product.priceTextScale = (float) json.optDouble("priceTextScale", 1);
        product.timerTextScale = (float) json.optDouble("timerTextScale", 1);
        product.animationName = json.optString("animationName", product.animationName);
        product.iconBoneName = json.optString("iconBoneName", product.iconBoneName);
        product.priceBoneName = json.optString("priceBoneName", product.priceBoneName);
        // The atlas is kept only as a path, while the other files are kept as File objects. A
        // missing key leaves the field null.
        product.atlasPath = json.has("atlasFile") ? new File(directory, json.getString("atlasFile")).getPath() : null;
        product.skeletonJsonFile = json.has("skeletonJsonFile") ? new File(directory, json.getString("skeletonJsonFile")) : null;
        product.skeletonBinaryFile = json.has("skeletonBinaryFile") ? new File(directory, json.getString("skeletonBinaryFile")) : null;
        product.buttonImageFile = json.has("buttonImageFile") ? new File(directory, json.getString("buttonImageFile")) : null;
        // a product shown before keeps the chances it has left
        product.chancesLeft = Integer.parseInt(Utility.getPreference("DynamicChances_" + product.productId, "" + product.chancesLeft));
        product.updateTimeLeft();
        return product;
    }

    public void updateTimeLeft() {
        // Example: an expireOnTime 10000 ms ahead gives timeLeft 10000. Once that time has passed,
        // max clamps timeLeft to 0 rather than a negative count.
        timeLeft = expireOnTime <= 0 ? Long.MAX_VALUE : Math.max(0, expireOnTime - System.currentTimeMillis());
        if (timeLeft == 0 && state != State.PURCHASED) state = State.EXPIRED;
    }

    /**
     * One chance used (the offer was shown); kept for the next start.
     */
    public void useChance() {
        // Clamped at zero, so extra calls after the last chance never go negative and isAvailable
        // stays false.
        chancesLeft = Math.max(0, chancesLeft - 1);
        Utility.savePreference("DynamicChances_" + productId, "" + chancesLeft);
    }

    public boolean isAvailable() {
        // The time is refreshed first, so an offer that ran out since the last check is marked
        // EXPIRED and rejected.
        updateTimeLeft();
        return state != State.EXPIRED && state != State.PURCHASED && chancesLeft > 0;
    }

    /**
     * Asks the store for the product, in the background; a paid purchase completes the offer.
     */
    public void startPurchase(final boolean showErrors) {
        // The purchase runs off the caller's thread, so onPurchased and the listener call happen
        // on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IAPPurchaseResponse response = IAP.purchaseProduct(productId, isConsumable, showErrors);
                // Only a response that carries a purchase counts. IAP's BILLING_UNAVAILABLE answer
                // has none, so nothing follows.
                if (response != null && response.purchase != null) {
                    if (isConsumable) IAP.consumePurchase(response.purchase);
                    onPurchased(response.purchase);
                }
            }
        }).start();
    }

    /**
     * The player bought it: kept as purchased (unless consumable), and the game told, to show
     * the reward.
     */
    public void onPurchased(IAPPurchase purchase) {
        state = State.PURCHASED;
        if (!isConsumable) {
            // Only non-consumable purchases are saved, so DynamicIAPManager marks them PURCHASED
            // on the next load, while a consumable offer can come back.
            Utility.savePreference("DynamicPurchased_" + productId, "true");
        }
        DynamicConfigManager.DynamicConfigListener listener = DynamicConfigManager.dynamicConfigListener;
        if (listener != null) {
            // true marks this update as a purchase, unlike the false that DynamicIAPManager passes
            // for sub pack products.
            listener.onProductUpdated(this, true);
        }
    }
}
