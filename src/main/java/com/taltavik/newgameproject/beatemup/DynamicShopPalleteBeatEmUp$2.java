package com.taltavik.newgameproject.beatemup;

import com.taltavik.newgameproject.Game;

class DynamicShopPalleteBeatEmUp$2 implements Runnable {
    public DynamicShopPalleteBeatEmUp owner;

    @Override
    public void run() {
        Game.removeAds();
        owner.completePurchase();
    }
}
