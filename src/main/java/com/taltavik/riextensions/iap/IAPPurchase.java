/*
 * Plain holder whose four fields are set once by the constructor, in argument order, and stay
 * public and mutable afterwards.
 */
package com.taltavik.riextensions.iap;

/**
 * A purchase the store reported: product, order, token and when it was made.
 */
public class IAPPurchase {

    public String productId;
    public String orderId;
    public String purchaseToken;
    public long purchaseTime;

    public IAPPurchase(String productId, String orderId, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }
}
