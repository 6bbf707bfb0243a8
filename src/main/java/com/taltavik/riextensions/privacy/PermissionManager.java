/*
 * permissionConfig is a shared static that nothing here sets. showConsentDialog goes through
 * ConsentDialogue.show, so it opens no second dialog while one is already showing.
 */
package com.taltavik.riextensions.privacy;

/**
 * The privacy settings the player can open from the game, and the permission configuration the
 * backend sends (JSON, null until fetched).
 */
public class PermissionManager {

    public static String permissionConfig;

    /**
     * Shows the consent question again, so the player can change the answer; fromSettings tells
     * it was opened from the game's settings.
     */
    public static void showConsentDialog(boolean fromSettings) {
        ConsentDialogue.show();
    }
}
