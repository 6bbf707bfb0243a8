/*
 * Declares services a platform build supplies to the game, covering lifecycle callbacks, file and
 * sound access, device details, spinners and store pages. PlatformService calls methods with
 * several of these names, such as flushData, getDeviceMetric, getDeviceModel and showSpinnerAt, on
 * GameGDX.instance.platform.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.Array;

public interface PlatformUtilities
{
    void restartReadOnly();

    byte[] readFileBytes(String path);

    void onPause();

    void hideSpinner();

    void onStart();

    void openStorePage();

    /**
     * getRamInGB returns this same value unless an implementation overrides getRamInGB itself.
     */
    float getDeviceMetric();

    void flushData();

    String getAppName();

    String getDeviceModel();

    int getSoundDurationMillis(String name);

    String getVersion();

    boolean isConnected();

    Object runExternalProcess(String key);

    void askForText(int id, String message);

    void setGameView(Object obj);

    Array getPendingRunnables();

    void sendInputToProcess(Object obj, String key);

    boolean addPngFiles(String name, ArrayList list, boolean flag);

    void showSpinnerAt(int x, int y);

    void initialize();

    void onRender();

    void exitApp();

    String getPlatformKey();

    void sendEvent(int eventType, String data);

    Array getTextures();

    /**
     * Total device RAM in gigabytes, the metric getDeviceMetric reports.
     */
    default float getRamInGB() {
        return getDeviceMetric();
    }
}
