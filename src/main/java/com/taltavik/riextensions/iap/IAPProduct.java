/*
 * Plain holder of a store product whose text fields start empty rather than null. toString joins
 * id, title and price with single spaces and adds " (owned)" when a purchase is set.
 */
package com.taltavik.riextensions.iap;

/**
 * A store product: its id, the store's title, description and price, and its purchase when the
 * player owns it (null otherwise).
 */
public class IAPProduct {

    public String productId;
    public String title = "";
    public String description = "";
    public String price = "";
    public IAPPurchase purchase;

    public IAPProduct(String productId) {
        this.productId = productId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return productId + " " + title + " " + price + (purchase != null ? " (owned)" : "");
    }
}
