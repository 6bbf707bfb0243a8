/*
 * Holds static scale switches for low-end mode: getScaleFor returns 1 for allowed names and the
 * global scale otherwise. init rebuilds the name lists and turns the mode off.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.ArrayList;

public class LowEndDeviceConfigManager {

    public static ArrayList exemptNames;

    public static float getScaleFor(String name) {

        if (isAllowed(name)) return 1.0F;

        return getScale();
    }

    /**
     * Starts at 0.75, but init sets 2 / 2, integer division giving 1, so after init the low-end
     * scale is 1.0.
     */
    public static float lowEndScale = 1.5f / 2;
    public static boolean lowEndMode = false;
    public static ArrayList allowedNames;

    public static float getScale() {
        return lowEndMode ? lowEndScale : 1.0f;
    }

    public static void init() {

        exemptNames = new ArrayList();
        allowedNames = new ArrayList();

        exemptNames.add("levelClearDoor");
        exemptNames.add("levelClearDoorSnow");
        exemptNames.add("levelHelpBubble");
        lowEndMode = false;
        lowEndScale = 2 / 2;

        reset();
    }

    public static class DeviceRamKey {}

    public static boolean isAllowed(String name) {
        // Outside low-end mode everything is allowed, and so are names containing "skeleton" or
        // "animated"; allowedNames is read only in low-end mode, so init must have run by then.
        if (!lowEndMode || name.contains("skeleton") || name.contains("animated")) return true;

        return allowedNames.contains(name);
    }

    public static void reset() {


    }

    public static boolean isExempt(String name) {
        return exemptNames.contains(name);
    }

}
