/*
 * Callback interface; notifyListeners calls onCameraUpdate on each registered listener in the
 * order they were added.
 */
package com.taltavik.gamemanager.camera;

public interface CameraEventListerner {
    void onCameraUpdate();
}
