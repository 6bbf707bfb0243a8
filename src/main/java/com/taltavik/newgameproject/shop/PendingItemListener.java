/*
 * Callback from the shop's pending-purchase path, with the bought item's id as its only data.
 */
package com.taltavik.newgameproject.shop;

/**
 * Told when an item the player could not pay for at first is bought after all (see
 * ShopManagerV2.pendingListener). A listener that does not care keeps the default.
 */
public interface PendingItemListener {

    default void onPendingItemPurchased(String itemID) {
    }
}
