/*
 * Consumable store item, unlocked on creation, whose purchase and refresh do nothing and whose
 * change notices go to the base handler.
 */
package com.taltavik.newgameproject.shop;

public class ConsumableItems extends Information {

    public ConsumableItems(String id, int c) {
        super(id, c);
        unlock();
    }

    @Override
    public void applyPurchase() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onChanged(int cost, String id) {
        super.onChanged(cost, id);
    }
}
