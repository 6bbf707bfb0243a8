/*
 * Android entry point for the game. onCreate notifies the extensions first, then builds the
 * platform layer and the GameGDX game on it. It places the game view in a RelativeLayout and adds
 * the spinner after it. Every later life-cycle and system callback is forwarded to
 * ExtensionManager. On pause, stop and destroy the extensions hear first; on start and resume the
 * Activity's own handling runs first.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.riextensions.ExtensionManager;

/**
 * The launcher Activity: builds the game on PlatformUtilitiesAndroid, shows it inside a
 * RelativeLayout together with the shared busy spinner, and hands the Activity's life cycle on to
 * the extensions.
 */
public class AndroidLauncher extends AndroidApplication {
    public static ProgressBar progressBar;
    public RelativeLayout layout;
    public PlatformUtilitiesAndroid platform;
    public GameGDX game;
    /**
     * getTextures returns this array itself, so all callers share one array.
     */
    public Array textures = new Array();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtensionManager.onCreate(this);
        platform = new PlatformUtilitiesAndroid(this);
        game = new GameGDX(platform);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // No accelerometer or compass input; immersive mode hides the system bars.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        layout = new RelativeLayout(this);
        View gameView = initializeForView(game, config);
        layout.addView(gameView);
        // Added after the game view, so the RelativeLayout draws the spinner on top of it.
        ProgressSpiner.createProgressBar(layout, this);
        setContentView(layout);
    }

    /**
     * Called by PlatformUtilitiesAndroid.onStart once the game has started. The extensions' keys
     * and ad units are this build's settings in extensionIds.csv.
     */
    public void initExtensions() {
        ExtensionManager.initialize(this, LoadResources.loadKeyValueFile("extensionIds.csv"), platform);
        // Started only after initialize has been given the key file and the platform.
        ExtensionManager.startInitThread();
    }

    /**
     * The textures that the game shares with the platform layer.
     */
    public Array getTextures() {
        return textures;
    }

    @Override
    protected void onPause() {
        ExtensionManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExtensionManager.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onAppStart();
    }

    @Override
    protected void onStop() {
        ExtensionManager.onAppStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopped only if the platform holds one.
        if (platform.homeWatcher != null) {
            platform.homeWatcher.stopWatching();
        }
        ExtensionManager.onExit(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling, which would finish the Activity, does
        // not run; the extensions decide what happens.
        ExtensionManager.onBackKey(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExtensionManager.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The Activity's class name is passed for both name arguments.
        ExtensionManager.onFocusChanged(hasFocus, getClass().getName(), getClass().getName());
    }
}
