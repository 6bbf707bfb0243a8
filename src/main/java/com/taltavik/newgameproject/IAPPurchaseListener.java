/*
 * Callback interface taking the id string of a purchased in-app item.
 */
package com.taltavik.newgameproject;

public interface IAPPurchaseListener {
    void onPurchased(String IAPId);
}
