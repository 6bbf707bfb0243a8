/*
 * Pairs a response code with the purchase it produced. Both fields are final, so a response never
 * changes after it is built.
 */
package com.taltavik.riextensions.iap.billing;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * The store's answer to a purchase: its response code and the purchase (null unless paid).
 */
public class IAPPurchaseResponse {

    /** The billing library's BillingResponseCode values used here. */
    public static final int OK = 0;
    /**
     * Every response that IAP builds carries this code.
     */
    public static final int BILLING_UNAVAILABLE = 3;

    public final int responseCode;
    public final IAPPurchase purchase;

    public IAPPurchaseResponse(int responseCode, IAPPurchase purchase) {
        this.responseCode = responseCode;
        this.purchase = purchase;
    }
}
