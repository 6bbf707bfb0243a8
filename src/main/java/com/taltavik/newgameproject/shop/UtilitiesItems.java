/*
 * Information item whose update runs the base update and then calls refresh.
 */
package com.taltavik.newgameproject.shop;

public class UtilitiesItems extends Information {
    public UtilitiesItems(String name, int available) {
        super(name, available);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refresh();
    }
}
