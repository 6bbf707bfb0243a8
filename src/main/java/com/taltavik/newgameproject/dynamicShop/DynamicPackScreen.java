/*
 * setCurrency builds the row list by matching the currency, ignoring case, anywhere inside each
 * IAP product id. paintGUI draws a dimming overlay, a title and one text row per pack, centred
 * vertically. onKeyTyped maps the touch y back to a row through the same firstRowY layout, which
 * keeps taps and drawn rows aligned. Closing reports a null screen to the parent view.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.IAPManager;

/**
 * Offer shown when the player lacks a currency: the in-app packs of that currency (the product
 * ids that name it), one row each with the amount the store describes. Tapping a row buys that
 * pack; tapping elsewhere or going back closes the offer.
 */
public class DynamicPackScreen extends Screen {
    private static final int ROW_HEIGHT = 80;
    private static final ColorRGBA OVERLAY = new ColorRGBA(0, 0, 0, 170);

    private String currency = "";
    private final ArrayList packIds = new ArrayList();

    public DynamicPackScreen(GameView parent) {
        super(0, parent, "DynamicPackScreen");
    }

    /** Picks the packs of the given currency, for example "gold" or "cash". */
    public void setCurrency(String currency) {
        // A null currency becomes "", and every id contains "", so every product id then matches.
        this.currency = currency == null ? "" : currency;
        packIds.clear();
        String[] ids = Game.getIapProductIds();
        // A null id list leaves the screen with no rows.
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i].toLowerCase().contains(this.currency.toLowerCase())) {
                packIds.add(ids[i]);
            }
        }
    }

    private float firstRowY() {
        // Centres the block of rows. With 3 packs the first row is at designHeight/2 - 120, so the
        // rows span designHeight/2 - 120 to designHeight/2 + 120.
        return GameManager.designHeight / 2f - packIds.size() * ROW_HEIGHT / 2f;
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        Bitmap.fillRect(g, 0, 0, GameManager.designWidth, GameManager.designHeight, OVERLAY);
        float x = GameManager.designWidth / 2f - 200;
        // The title sits one row height above the first pack row.
        Bitmap.drawString(g, "Not enough " + currency, x, firstRowY() - ROW_HEIGHT);
        for (int i = 0; i < packIds.size(); i++) {
            String id = (String) packIds.get(i);
            // Shows the store's description when Game.productDescriptions has one, and the raw
            // product id otherwise.
            Object description = Game.productDescriptions.get(id);
            Bitmap.drawString(g, description != null ? (String) description : id, x, firstRowY() + i * ROW_HEIGHT);
        }
    }

    @Override
    public void onKeyTyped(int pointerId, int x, int y) {
        // Floor keeps touches above the first row negative. A touch 30 px above gives
        // floor(-0.375) = -1, which matches no row. A touch 100 px below the first row's y gives
        // row 1.
        int row = (int) Math.floor((y - firstRowY()) / ROW_HEIGHT);
        if (row >= 0 && row < packIds.size()) {
            IAPManager.purchase((String) packIds.get(row), null, true);
        }
        // Runs after every touch, so the offer closes whether or not a purchase started.
        close();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (parent != null) {
            parent.onScreenChanged(null);
        }
    }

    @Override
    public void deallocate() {
        packIds.clear();
        super.deallocate();
    }
}
