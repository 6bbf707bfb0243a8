/*
 * Android side of the game's PlatformUtilities, bridging game code to the hosting Activity, which
 * is held in the static appContext and cast to Activity or AndroidLauncher where needed. View and
 * dialog work is posted to the UI thread with runOnUiThread. initialize runs onStart to load sound
 * durations and start the extensions, then starts a HomeWatcher that reports Home and recent-apps
 * presses, then sets the startup step; exitApp stops that watcher before finishing. Sound lengths
 * come from asset metadata in debug mode and from a CSV-loaded map otherwise. Text typed into
 * dialogs returns to the game as game events.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.InputFilter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.platform.Storage;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static so the anonymous runnables can reach it; the constructor and several methods cast it,
     * so it must be an Activity, and an AndroidLauncher for the launcher calls.
     */
    public static Context appContext;
    /**
     * Set by askForText's dialog: false and inputText null while waiting, then true with the typed
     * text once OK is pressed.
     */
    public boolean inputConfirmed;
    public String inputText = "";
    /**
     * Maps a normalized asset path to its length in milliseconds as an Integer; filled only
     * outside debug mode.
     */
    public DictionaryKeyValue audioDurationMap = new DictionaryKeyValue();
    public View gameView;
    /**
     * Counts onRender calls and cycles 0, 1, back to 0.
     */
    public int frameCount = 0;
    public int screenWidth;
    public int screenHeight;
    public Vector3 tempVector = new Vector3();
    /**
     * Screen size in pixels is read once here, so later rotation or resizing is not reflected in
     * these fields.
     */
    public PlatformUtilitiesAndroid(Context sContext) {
        PlatformUtilitiesAndroid.appContext = sContext;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = (Activity) sContext;
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void restartReadOnly() {
        // The flag is set before restartApp, which ends the process.
        Storage.readOnly = true;
        restartApp();
    }

    @Override
    public byte[] readFileBytes(String str) {
        // Decodes the argument as Base64 instead of reading a file; malformed input makes
        // Base64.decode throw IllegalArgumentException.
        return Base64.decode(str,2);
    }

    @Override
    public void onStart() {
        // getSoundDurationMillis needs the durations outside debug mode, so they are loaded here first.
        loadAudioDurations(appContext);
        ((AndroidLauncher) appContext).initExtensions();
    }

    @Override
    public void openStorePage() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            public void run() {
                // The store link is built from this app's own package name.
                Utility.openUrl("market://details?id=" + PlatformUtilitiesAndroid.appContext.getApplicationContext().getPackageName());
            }
        });
    }

    @Override
    public float getDeviceMetric() {
        // Returns total device RAM in gigabytes, for example 4294967296 bytes gives 4.0.
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return bytesToGigabytes(memoryInfo.totalMem);
    }

    @Override
    public void flushData() {
    }

    @Override
    public void hideSpinner() {
        ((Activity) appContext).runOnUiThread(new Runnable() {
            public void run() {
                // Undoes showSpinnerAt by hiding the spinner and detaching it from the layout.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher) appContext).layout.removeView(AndroidLauncher.progressBar);
            }
        });
    }

    @Override
    public void sendInputToProcess(Object obj, String key) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public String getAppName() {
        int i = appContext.getApplicationInfo().labelRes;
        return appContext.getString(i);
    }

    @Override
    public boolean addPngFiles(String url, ArrayList list, boolean flag) {
        // A bundle extracted to local storage takes precedence; otherwise the same relative path
        // is searched in the internal assets.
        FileHandle file = Gdx.files.local(("assets_bundles_extracted/") + url);
        if (file.exists()) {
            collectPngFiles(Gdx.files.local(("assets_bundles_extracted/") + url), list);
        } else {
            collectPngFiles(Gdx.files.internal(url), list);
        }
        // The result is false whether or not any files were found.
        return false;
    }

    @Override
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @Override
    public String getVersion() {
        // Stays -1 when the package lookup fails, so the method then returns "-1".
        int vCode = -1;
        try {
            vCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return "" + vCode;
    }

    @Override
    public Object runExternalProcess(String appLink) {
        Debug.log("runExternalProcess currently not supported on Android");

        return null;
    }

    @Override
    public void setGameView(Object view) {
        // Stores the view that onRender redraws.
        this.gameView = (View) view;
    }

    @Override
    public Array getTextures() {
        return ((AndroidLauncher) appContext).getTextures();
    }

    @Override
    public void askForText(final int eventId, final String message) {
        // Reset before the dialog is posted, so a caller polling inputConfirmed sees false until
        // OK is pressed.
        inputConfirmed = false;
        inputText = null;
        ((Activity) appContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle("");
                builder.setMessage(message);

                final EditText editText = new EditText(appContext);

                InputFilter[] FilterArray = new InputFilter[1];
                // Limits the entry to 15 characters.
                FilterArray[0] = new InputFilter.LengthFilter(15);
                editText.setFilters(FilterArray);

                builder.setView(editText);

                // Not cancelable and with only an OK button, so the dialog can be closed only by
                // confirming.
                builder.setCancelable(false);
                // Set up the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        inputText = editText.getText().toString();

                        inputConfirmed = true;
                        // Blank or whitespace-only input sends null as the event data; otherwise
                        // the untrimmed text is sent, for example "  " gives null and " Bob "
                        // gives " Bob ".
                        if (inputText != null && inputText.trim().equals("")) {
                            GameGDX.instance.sendGameEvent(eventId, null);
                        } else {
                            GameGDX.instance.sendGameEvent(eventId, inputText);
                        }

                    }
                });

                // While the activity is finishing, no dialog is shown, so no event is sent and
                // inputConfirmed stays false.
                if(!((Activity) appContext).isFinishing())
                {
                    builder.show();
                }


            }
        });

    }

    @Override
    public void onRender() {
        // Redraws the game view on every second call
        if (++frameCount == 2) {
            frameCount = 0;
            // invalidate has to run on the UI thread, so it is posted; gameView stays null until
            // setGameView is called, and then nothing is redrawn.
            Utility.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PlatformUtilitiesAndroid.this.gameView != null) {
                            PlatformUtilitiesAndroid.this.gameView.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and therefore false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void showSpinnerAt(final int x, final int y) {
        // Shows the progress spinner centred on the given game coordinates
        ((Activity) appContext).runOnUiThread(new Runnable() {
            public void run() {
                // A spinner that is already showing is not moved; hide it first to show it
                // somewhere else.
                if (AndroidLauncher.progressBar.isShown()) {
                    return;
                }
                try {
                    // Game coordinates are scaled to device pixels, then offset by half the
                    // spinner size. With device width 1080, designWidth 540, x 270 and a 100-pixel
                    // spinner: 1080*270/540 - 50 = 490. Multiplying before dividing keeps integer
                    // precision.
                    ProgressSpiner.layoutParams.leftMargin = (Utility.getDeviceWidth() * x) / GameManager.designWidth - AndroidLauncher.progressBar.getWidth() / 2;
                    ProgressSpiner.layoutParams.topMargin = (Utility.getDeviceHeight() * y) / GameManager.designHeight - AndroidLauncher.progressBar.getHeight() / 2;
                    AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
                    View view = AndroidLauncher.progressBar;
                    // The spinner is added only when it has no parent, because hideSpinner
                    // detaches it.
                    if (view.getParent() == null) {
                        ((AndroidLauncher) appContext).layout.addView(view, ProgressSpiner.layoutParams);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getSoundDurationMillis(String str) {
        // Sound length in milliseconds, or -1 when it cannot be determined
        try {
            // In debug mode the length is read from the packaged asset. One leading "/" is
            // stripped, ".ogg" is appended when the name has no dot, and backslashes become "/",
            // so "/sfx/hit" becomes "sfx/hit.ogg".
            if (com.taltavik.debug.Debug.debugMode) {
                if (str.startsWith("/")) {
                    str = str.substring(1);
                }
                if (!str.contains(".")) {
                    str = str + ".ogg";
                }
                String assetPath = str.replace("\\", "/");
                Debug.log("Loading sound length: " + assetPath);
                AssetFileDescriptor descriptor = appContext.getAssets().openFd(assetPath);
                long startOffset = descriptor.getStartOffset();
                long length = descriptor.getLength();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(descriptor.getFileDescriptor(), startOffset, length);
                return Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            // Builds the map key: backslashes become "/", and one leading and one trailing "/" are
            // removed. No extension is added, so the key must match the CSV entry exactly.
            String path = str.replace('\\', '/');
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            // A missing key gives null, which fails on intValue and ends in the catch, so the
            // result is -1.
            return ((Integer) this.audioDurationMap.get(path)).intValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Created in initialize and null before that, which is why exitApp checks it.
     */
    public HomeWatcher homeWatcher;

    /**
     * Called once on the render thread as the game starts: loads the sound durations and starts
     * the extensions (onStart), and reports presses of Home and of the recent-apps key to the
     * game's analytics.
     */
    @Override
    public void initialize() {
        onStart();
        homeWatcher = new HomeWatcher(appContext);
        // Both keys report the same analytics call.
        homeWatcher.setHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                GameGDX.instance.sendHomePressedAnalytics();
            }

            @Override
            public void onRecentAppsPressed() {
                GameGDX.instance.sendHomePressedAnalytics();
            }
        });
        homeWatcher.startWatching();
        // The platform is ready: startup goes on past step 2 to the graphics.
        GameGDX.startupStep = 3;
    }

    @Override
    public void onPause() {
    }

    /**
     * The runnables posted to the render thread and not yet run.
     */
    @Override
    public Array getPendingRunnables() {
        return ((AndroidLauncher) appContext).getRunnables();
    }

    @Override
    public void exitApp() {
        if (homeWatcher != null) {
            homeWatcher.stopWatching();
        }
        ((Activity) appContext).finish();
    }

    /**
     * The version the error reports name.
     */
    @Override
    public String getPlatformKey() {
        return getVersion();
    }

    /**
     * Asks the player for a text, as askForText does; the answer comes back to the game as event
     * eventType.
     */
    @Override
    public void sendEvent(int eventType, String data) {
        // data becomes the dialog's message text.
        askForText(eventType, data);
    }

    /**
     * Recurses into directories. Other entries are added when their name contains "png",
     * which is a substring test, not a suffix check.
     */
    public void collectPngFiles(FileHandle fileHandle, ArrayList list) {
        for (FileHandle child : fileHandle.list()) {
            if (child.isDirectory()) {
                collectPngFiles(child, list);
            } else if (child.name().contains("png")) {
                list.add(child);
            }
        }
    }

    public float bytesToGigabytes(long bytes) {
        // Divides by 1024 three times in float, for example 3221225472 gives 3.0.
        return (bytes / 1024.0f) / 1024.0f / 1024.0f;
    }

    public final void loadAudioDurations(Context context) {
        // Skipped in debug mode, because getSoundDurationMillis reads lengths from the assets
        // directly there.
        if (!com.taltavik.debug.Debug.debugMode) {
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line != null) {
                        if (!line.trim().equals("")) {
                            // Each line has the form "path;millis", for example "sfx/hit.ogg;350"
                            // stores key "sfx/hit.ogg" with value 350. A line without ";" or with
                            // a non-numeric value throws, which stops loading and leaves the
                            // earlier entries in the map.
                            String[] parts = line.split(";");
                            this.audioDurationMap.put(parts[0], Integer.valueOf(Integer.parseInt(parts[1])));
                        }
                    } else {
                        bufferedReader.close();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restartApp() {
        Intent intent = new Intent(appContext, AndroidLauncher.class);
        // NEW_TASK is added because the relaunch is started before this activity's task is
        // finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
        ((Activity) appContext).finishAffinity();
        // Ends the process after the relaunch has been requested and the task's activities
        // finished.
        Runtime.getRuntime().exit(0);
    }
}
