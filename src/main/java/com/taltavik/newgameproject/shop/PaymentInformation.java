/*
 * Holds one money purchase from request to answer: PaymentManager sends it to the store, the
 * store's purchase is set on it, and isPaid then tells a paid result apart from an unanswered one.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * A purchase paid with money: the item, what is bought of it (a cost preference as in
 * Information), how many, and the store's purchase once the store reports one (null until paid).
 */
public class PaymentInformation {
    public String id;
    public int costPreference = Information.BUY;
    public int quantity;
    public IAPPurchase purchase;

    public PaymentInformation(int quantity) {
        this.quantity = quantity;
    }

    public PaymentInformation(String id, int costPreference, int quantity) {
        // With only the quantity constructor, id stays null and costPreference stays BUY.
        this(quantity);
        this.id = id;
        this.costPreference = costPreference;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }

    public boolean isPaid() {
        return purchase != null;
    }
}
