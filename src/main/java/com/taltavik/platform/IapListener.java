/*
 * Holds one lazily created IapListener, which register() sets as IAP's pending-purchases listener
 * and creates on first use.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.iap.IAP;

public class IapListener implements IAP.PendingPurchases {
    public static IapListener instance;

    public static IapListener getInstance() {
        if (instance == null) {
            instance = new IapListener();
        }
        return instance;
    }

    public static void register() {
        IAP.setPendingPurchasesListener(getInstance());
    }
}
