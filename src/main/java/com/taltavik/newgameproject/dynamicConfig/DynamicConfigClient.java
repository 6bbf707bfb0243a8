package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.IAPPackListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Registered as the manager's listener and IAP pack listener by reset(); holds the clients shown on screen and a
 * per-product cache of clients built ahead of time.
 */
public class DynamicConfigClient extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener, IAPPackListener {
    public static ArrayList clients = new ArrayList();
    public static DictionaryKeyValue clientsByProductId = new DictionaryKeyValue();
    public static String currentConfig;
    public static boolean inTouchDispatch = false;
    public static int lastConfigId = -1;

    /**
     * Drops every shown and cached client and installs a fresh listener, so products loaded before
     * the call are forgotten.
     */
    public static void reset() {
        clients = new ArrayList();
        clientsByProductId = new DictionaryKeyValue();
        currentConfig = null;
        inTouchDispatch = false;
        lastConfigId = -1;
        DynamicConfigClient client = new DynamicConfigClient();
        DynamicConfigManager.setListener(client);
        DynamicConfigManager.iapPackListener = client;
    }

    /**
     * Told on the manager's thread. The shown clients belong to the old spot: the next
     * refreshClients on the render thread clears them.
     */
    @Override
    public void onSpotChanged(String spot) {
        lastConfigId = -1;
    }

    @Override
    public void onProductLoaded(DynamicIAPProduct product, boolean cacheOnly) {
        try {
            // Reuse a cached client when one exists; otherwise show now or cache for later
            if (clientsByProductId.containsKey(product.productId)) {
                // A cached client is shown at most once, and a cache-only load does not show it.
                DynamicIAPClient cached = (DynamicIAPClient) clientsByProductId.get(product.productId);
                if (!cacheOnly && !clients.contains(cached)) {
                    clients.add(cached);
                }
            } else if (cacheOnly || clientsByProductId.containsKey(product.productId)) {
                clientsByProductId.put(product.productId, new DynamicIAPClient(product));
            } else {
                clients.add(new DynamicIAPClient(product));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProductPurchased(DynamicIAPProduct product, String details) {
        if (product != null) {
            // Every shown client for the product gets the dialog, so a duplicate client shows it
            // twice.
            Iterator it = clients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) it.next();
                if (client.getProduct().productId.equals(product.productId)) {
                    client.showRewardDialog();
                }
            }
        }
    }

    @Override
    public void onProductRemoved(DynamicIAPProduct product) {
    }

    @Override
    public void onConfigLoaded(JSONObject config) {
    }

    /** The game shows no pack of its own: its dynamic products come through the listener above. */
    @Override
    public void onIapPackReceived(JSONObject iapPack) {
    }

    @Override
    public void onStatusMessage(String message) {
    }

    public static void renderClients(PolygonSpriteBatch polygonSpriteBatch) {
        refreshClients();
        if (!clients.isEmpty()) {
            Iterator it = clients.iterator();
            while (it.hasNext()) {
                DynamicIAPClient client = (DynamicIAPClient) it.next();
                // This calls onExpand on the most recently constructed client, not on the client
                // being painted.
                DynamicIAPClient.instance.onExpand();
                client.paint(polygonSpriteBatch);
            }
        }
    }

    public static boolean dispatchTouch(int i, int i2) {
        boolean z = false;
        // Guards against a nested call while clients are handling a touch; a nested call returns
        // false.
        if (!inTouchDispatch) {
            Iterator it = clients.iterator();
            // Each client gets the touch even after one has handled it, so overlapping clients can
            // all react.
            while (it.hasNext()) {
                inTouchDispatch = true;
                if (((DynamicIAPClient) it.next()).onTouch(i, i2)) {
                    z = true;
                }
            }
        }
        // Cleared unconditionally, so a nested call also clears the flag set by the outer loop.
        inTouchDispatch = false;
        return z;
    }

    public static void refreshClients() {
        // -1 means the active screen shows no dynamic config; any screen change clears all shown
        // clients.
        int configId = GameManager.currentView.getFallbackId();
        if (configId != -1) {
            if (lastConfigId != configId) {
                lastConfigId = configId;
                // Cached clients in clientsByProductId survive this clear and are added again only
                // when their product loads.
                clients.clear();
            }
            currentConfig = DynamicConfigManager.getConfigForIndex(configId);
            if (currentConfig != null && !clients.isEmpty()) {
                Iterator it = clients.iterator();
                while (it.hasNext()) {
                    DynamicIAPClient dynamicIAPClient = (DynamicIAPClient) it.next();
                    dynamicIAPClient.updateAnimation();
                    // Clients whose product has been bought are no longer shown
                    if (dynamicIAPClient.getProductChecked(true) != null && dynamicIAPClient.getProductChecked(true).state == DynamicIAPProduct.State.PURCHASED) {
                        // Removal goes through the iterator so the list can shrink while it is
                        // being walked.
                        it.remove();
                    }
                }
            }
        } else {
            DynamicConfigManager.currentSpot = -1;
            clients.clear();
        }
    }

    public static void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        renderClients(polygonSpriteBatch);
    }

    /** A press the shown clients handle is consumed. */
    public static boolean onPointerPressed(int x, int y) {
        return dispatchTouch(x, y);
    }

    /** Clients act on the press, so a release is consumed only while touches are blocked. */
    public static boolean onPointerReleased(int x, int y) {
        return isTouchBlocked(x, y);
    }

    public static boolean isTouchBlocked(int i, int i2) {
        return false;
    }
}
