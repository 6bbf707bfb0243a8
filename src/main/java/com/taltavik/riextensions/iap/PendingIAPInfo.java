/*
 * Plain holder that IAP.purchasePending takes. contents is untyped, so readers must know what was
 * stored in it.
 */
package com.taltavik.riextensions.iap;

/**
 * What the game knows of a purchase it asks for: the product, whether the player owns it already,
 * and what it holds.
 */
public class PendingIAPInfo {

    public String productId;
    public boolean owned;
    public Object contents;

    public PendingIAPInfo(String productId, boolean owned, Object contents) {
        this.productId = productId;
        this.owned = owned;
        this.contents = contents;
    }
}
