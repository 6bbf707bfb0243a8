/*
 * Runs a money purchase in two halves. requestPayment marks the item as being built in
 * ItemBuilder, remembers it as current and asks IAPManager. The store's answer comes back through
 * onPurchaseResult, which moves it to the render thread, where handlePurchaseResult clears the
 * mark and completes the purchase through InformationCenter. The ItemBuilder mark is the state
 * both halves share, and it blocks a second request for the same id and preference while one is
 * open.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

/**
 * Sends money purchases to the store (IAPManager) and gives an item only when the store answers
 * OK with a purchase. Any other answer leaves the item unpaid.
 */
public class PaymentManager {
    public static PaymentManager instance;

    /** The last payment asked for. */
    public PaymentInformation current;

    public static PaymentManager getInstance() {
        if (instance == null) instance = new PaymentManager();
        return instance;
    }

    /** Starts with no payment on its way. */
    public static void clearInstance() {
        instance = new PaymentManager();
    }

    public static void disposeInstance() {
        instance = null;
    }

    public static void requestPayment(PaymentInformation paymentInformation) {
        // A request whose id and preference are already in ItemBuilder is dropped, so a double tap
        // opens only one store purchase.
        if (ItemBuilder.isBuilding(paymentInformation.id, paymentInformation.costPreference)) return;
        ItemBuilder.add(paymentInformation.id, paymentInformation.costPreference);
        getInstance().current = paymentInformation;
        IAPManager.requestPurchase(paymentInformation, "");
    }

    /**
     * The store's answer, from the store's thread; it is handled on the render thread.
     */
    public static void onPurchaseResult(final PaymentInformation paymentInformation, final int responseCode) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                handlePurchaseResult(paymentInformation, responseCode);
            }
        });
    }

    public static void handlePurchaseResult(PaymentInformation paymentInformation, int responseCode) {
        // The mark is removed first, on every answer, so a failed or cancelled purchase can be
        // asked for again.
        ItemBuilder.remove(paymentInformation.id, paymentInformation.costPreference);
        Debug.log("PaymentManager: " + paymentInformation.id + " answered " + responseCode);
        if (responseCode != IAPPurchaseResponse.OK || !paymentInformation.isPaid()) {
            PlatformService.showDialogSimple("Purchase failed", "The purchase could not be completed.");
            return;
        }
        // An id that InformationCenter does not know completes nothing and shows no dialog.
        Information item = InformationCenter.getItem(paymentInformation.id);
        if (item != null) {
            InformationCenter.completePurchase(item, paymentInformation.costPreference, paymentInformation.quantity);
        }
    }
}
