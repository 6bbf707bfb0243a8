/*
 * Every event has an empty default body, so an implementation compiles with no overrides and
 * ignores any event it leaves out. Context, intent and activity-result data arrive as Object, so
 * listeners must cast them to the Android types themselves.
 */
package com.taltavik.riextensions.interfaces;

/**
 * Receives the host Activity's life cycle from ExtensionManager; each listener overrides only the
 * events it needs.
 */
public interface LifeCycleEventListener {

    default void onStart() {
    }

    default void onResume(Object context) {
    }

    default void onPause(Object context) {
    }

    default void onStop() {
    }

    default void onDestroy(Object context) {
    }

    default void onExit(Object context) {
    }

    default void onNewIntent(Object intent) {
    }

    default void onBackKey(Object context) {
    }

    default void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    default void onWindowFocusChanged(boolean hasFocus, String activityName) {
    }
}
