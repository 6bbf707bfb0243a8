/*
 * Answers every purchase request with BILLING_UNAVAILABLE and no purchase, finds no products and
 * consumes nothing. onCreate and init do nothing, so the Iap life cycle has no call order to keep.
 * queryProducts wraps getProducts so callers always get an array and never null. consumePurchase
 * goes through consume, so the two always agree. showDialog hands its message box to
 * AndroidDialogbox, and the pending-purchases listener is only stored.
 */
package com.taltavik.riextensions.iap;

import android.content.DialogInterface;

import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

/**
 * Stand-in for the store's billing: this build has no billing service, so every purchase is
 * answered BILLING_UNAVAILABLE without a purchase, no product is owned, and there is nothing to
 * consume.
 */
public class IAP implements Iap {

    /**
     * Told of purchases that complete later (none, here).
     */
    public interface PendingPurchases {
    }

    public static PendingPurchases pendingPurchasesListener;

    @Override
    public void onCreate() {
    }

    @Override
    public void init() {
    }

    public static void setPendingPurchasesListener(PendingPurchases listener) {
        pendingPurchasesListener = listener;
    }

    /**
     * No billing service answers the query, so the store gives no products (null).
     */
    public static IAPProduct[] getProducts(String[] ids) {
        return null;
    }

    public static IAPProduct[] queryProducts(String[] ids) {
        IAPProduct[] products = getProducts(ids);
        // Turns the null from getProducts into a zero-length array, so callers can loop over the
        // result without a null check.
        return products == null ? new IAPProduct[0] : products;
    }

    public static IAPPurchaseResponse purchaseProduct(String productId, boolean consumable, boolean showErrors) {
        // Callers detect failure by responseCode and by a null purchase;
        // DynamicIAPProduct.startPurchase checks the purchase.
        return new IAPPurchaseResponse(IAPPurchaseResponse.BILLING_UNAVAILABLE, null);
    }

    public static IAPPurchaseResponse purchasePending(String productId, PendingIAPInfo info, boolean showErrors) {
        return new IAPPurchaseResponse(IAPPurchaseResponse.BILLING_UNAVAILABLE, null);
    }

    public static boolean consume(IAPPurchase purchase) {
        return false;
    }

    public static boolean consumePurchase(IAPPurchase purchase) {
        return consume(purchase);
    }

    /**
     * A native message box about the store; listener (may be null) gets the button pressed.
     */
    public static void showDialog(int id, String title, String message, String[] buttons, DialogInterface.OnClickListener listener) {
        AndroidDialogbox.show(title, message, buttons, listener);
    }
}
