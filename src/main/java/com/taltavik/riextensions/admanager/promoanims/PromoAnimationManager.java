/*
 * showPromoAnimation stores the action only while isNewNotification is true, and takePendingPromo
 * hands it out and clears it, so each promo is shown once; init() puts all three fields back to
 * their starting values.
 */
package com.taltavik.riextensions.admanager.promoanims;

import org.json.JSONObject;

/**
 * Keeps the promo animation a push message asks for ("promo_anim" action) until the game shows
 * it; a notification already seen (same signature) brings no new promo.
 */
public class PromoAnimationManager {

    public static boolean isNewNotification;
    public static boolean notificationsFetched;
    public static JSONObject pendingPromo;

    public static void init() {
        isNewNotification = true;
        notificationsFetched = false;
        pendingPromo = null;
    }

    public static void showPromoAnimation(JSONObject action) {
        if (isNewNotification) {
            // A later action replaces one that has not been taken yet.
            pendingPromo = action;
        }
    }

    public static void onNotificationsFetched() {
        notificationsFetched = true;
    }

    /**
     * The promo waiting to be shown, once; null when there is none.
     */
    public static synchronized JSONObject takePendingPromo() {
        JSONObject promo = pendingPromo;
        pendingPromo = null;
        return promo;
    }
}
