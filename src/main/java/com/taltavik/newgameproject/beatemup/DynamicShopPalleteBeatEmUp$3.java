package com.taltavik.newgameproject.beatemup;

class DynamicShopPalleteBeatEmUp$3 implements Runnable {
    @Override
    public void run() {
    }
}
