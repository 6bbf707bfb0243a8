/*
 * Static Android helpers shared by the extensions; nearly all of them reach the platform through
 * the host activity that getContext casts from ExtensionManager. The preference helpers read and
 * write string values in named files, with DEFAULT_PREFS as the default. The request helpers merge
 * the fields from ContextUtilities with session state from ExtensionManager, encode them and send
 * them through HttpURLConnection, recording failures per request id in requestErrors. onCreate
 * resets the error map and the executor, init makes sure the install id exists, and runAsync and
 * runOnUiThread move work between threads.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Android helpers of the extensions: preferences (the default file is the one Storage uses),
 * device and app information, the request parameters sent to the backend, HTTP requests, and
 * running work on the UI thread or in the background.
 */
public class Utility {

    /**
     * Default file for getPreference and savePreference; ContextUtilities also reads the stored
     * country from it.
     */
    public static final String DEFAULT_PREFS = "com.taltavik.extension";
    /**
     * Holds the install id and the install timestamp that getDayNumber reads.
     */
    public static final String NON_CLOUD_PREFS = "com.taltavik.non_cloud_prefs";
    public static final String USER_ID_KEY = "RI_NON_SYNCED_RI_UUID";

    /**
     * Keys that the request parameters and analytics sessions always carry; ExtensionManager
     * counts them as known.
     */
    public static final String[] RESERVED_KEYS = {"package_name", "version_name", "version_code", "os_version",
            "device_name", "user_id", "device_uid", "country", "session_num", "day_num", "install_source",
            "campaign_referrer", "build_type", "language", "days_since_install", "consent"};

    // Failure reason of the last request per request id (see sendRequest)
    public static DictionaryKeyValue requestErrors = new DictionaryKeyValue();
    /**
     * A cached pool reuses idle threads and makes new ones as needed; onCreate builds it, or
     * runAsync does on first use.
     */
    public static ExecutorService asyncExecutor;
    /**
     * Connect and read limits in milliseconds for the three-argument request; changing them
     * affects every later request.
     */
    public static int connectionTimeout = 15000;
    public static int readTimeout = 15000;

    public static void onCreate() {
        requestErrors = new DictionaryKeyValue();
        // shutdown lets tasks already queued on the old pool finish, but the old pool takes no new
        // ones; later runAsync work goes to the new pool.
        if (asyncExecutor != null) asyncExecutor.shutdown();
        asyncExecutor = Executors.newCachedThreadPool();
    }

    public static void init() {
        // Keeps a map that onCreate already made and only creates one when the field is null.
        if (requestErrors == null) requestErrors = new DictionaryKeyValue();
        // creates the user id on first use so every request carries it
        getUserId();
    }

    /**
     * Takes the country and the remote config of the backend's response, when it holds them.
     */
    public static void onServerFeedbackProcessed() {
        try {
            // The country is applied before the remote config, and RemoteConfigManager receives
            // the whole response, not only its remote_config part.
            if (ExtensionManager.serverFeedbackJson != null && ExtensionManager.serverFeedbackJson.has("country")) {
                ExtensionManager.setCountry(ExtensionManager.serverFeedbackJson.getString("country"));
            }
            if (ExtensionManager.serverFeedbackJson != null && ExtensionManager.serverFeedbackJson.has("remote_config")) {
                RemoteConfigManager.update(ExtensionManager.serverFeedbackJson, RemoteConfigManager.RemoteConfigState.fetched);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so if setting the country fails, the remote
            // config update is skipped as well.
            e.printStackTrace();
        }
    }

    /**
     * Work done in the background when the app pauses: pending preference writes are committed.
     */
    public static void runPauseTask() {
        try {
            // Runs for both the default and the non-synced file; commit blocks the calling thread
            // until the write finishes.
            getSharedPreferences().edit().commit();
            getSharedPreferences(NON_CLOUD_PREFS).edit().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        // A plain cast of the stored host; every helper below that needs a context relies on it
        // being set.
        return (Context) ExtensionManager.hostActivity;
    }

    // ---------------------------------------------------------------- preferences

    public static SharedPreferences getSharedPreferences() {
        return getSharedPreferences(DEFAULT_PREFS);
    }

    public static SharedPreferences getSharedPreferences(String prefsName) {
        return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getPreference(String key, String defaultValue) {
        return getPreference(DEFAULT_PREFS, key, defaultValue);
    }

    public static String getPreference(String prefsName, String key, String defaultValue) {
        try {
            // A value stored under key as, say, an int makes getString throw; the exception is
            // printed and defaultValue is returned.
            return getSharedPreferences(prefsName).getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static void savePreference(String key, String value) {
        savePreference(DEFAULT_PREFS, key, value);
    }

    public static void savePreference(String prefsName, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background; it
        // reports no result.
        getSharedPreferences(prefsName).edit().putString(key, value).apply();
    }

    public static void removePreference(String key) {
        removePreference(DEFAULT_PREFS, key);
    }

    public static void removePreference(String prefsName, String key) {
        getSharedPreferences(prefsName).edit().remove(key).apply();
    }

    /**
     * Same as getPreference on the default file; loadPreference and removeFromPreference likewise
     * just forward to their counterparts.
     */
    public static String getFromPreference(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static String loadPreference(String key, String defaultValue) {
        return getPreference(key, defaultValue);
    }

    public static void removeFromPreference(String key) {
        removePreference(key);
    }

    // ---------------------------------------------------------------- app and device

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static PackageInfo getPackageInfo() throws Exception {
        // Throws PackageManager.NameNotFoundException when the package is not found; the callers
        // below turn failures into fallback values.
        return getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
    }

    public static String getVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static String getVersionCode() {
        try {
            // API 28 and later use the long version code; any failure gives "0" instead of
            // throwing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return "" + getPackageInfo().getLongVersionCode();
            }
            return "" + getPackageInfo().versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getCarrierName() {
        try {
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String name = manager.getNetworkOperatorName();
            // A null or empty operator name and any failure, such as a null manager, give "NA".
            return name == null || name.isEmpty() ? "NA" : name;
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * The Android id of the device; it changes on a factory reset.
     */
    public static String getDeviceUid() {
        try {
            String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "NA" : id;
        } catch (Exception e) {
            return "NA";
        }
    }

    /**
     * The id of this install: made once and kept in the preferences that are not synced.
     */
    public static String getUserId() {
        return ContextUtilities.getUserId(getContext());
    }

    public static String getPlayerId() {
        return getUserId();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth() {
        return getScreenWidth();
    }

    public static int getDeviceHeight() {
        return getScreenHeight();
    }

    public static DisplayMetrics getDisplayMetrics() {
        // getRealMetrics measures the whole display, system bars included; the cast needs the host
        // to be an Activity.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static int getGameWidth() {
        return GameManager.getViewWidth();
    }

    /**
     * Days since the install, counted from the install time kept in the non-synced preferences.
     */
    public static String getDayNumber() {
        // A missing install_timestamp defaults to now, which gives day 0; a stored value that is
        // not a number makes parseLong throw out of this method.
        long installTime = Long.parseLong(getPreference(NON_CLOUD_PREFS, "install_timestamp", "" + System.currentTimeMillis()));
        // Counts whole days, rounded down: 36 hours after install is 129,600,000 ms, and dividing
        // by 86,400,000 gives 1.
        return "" + ((System.currentTimeMillis() - installTime) / (24L * 3600 * 1000));
    }

    public static String getCurrentDate() {
        // Locale.ENGLISH keeps the output in ASCII digits in year-month-day form whatever the
        // device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String getSessionStartTime() {
        return "" + ExtensionManager.appStartTime;
    }

    /**
     * Preference keys the RI analytics kept in the default preferences.
     */
    public static boolean isAnalyticsKey(String key) {
        // Matches three exact names plus any key that starts with analyticsReport; the match is
        // case-sensitive here, unlike isReservedKey.
        return key.equals("EVENT_COUNTER") || key.equals("globalEventCounter_db_room") || key.equals("RIAnalyticsDBUploadScheduleTime")
                || key.startsWith("analyticsReport");
    }

    public static boolean isReservedKey(String key) {
        for (String reserved : RESERVED_KEYS) {
            // Case-insensitive, so "User_ID" matches user_id; a null key matches nothing and gives
            // false.
            if (reserved.equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- network

    public static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isInternetConnected() {
        try {
            NetworkInfo info = getActiveNetwork();
            // Any failure, such as a missing network-state permission, counts as offline.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        return isInternetConnected();
    }

    public static boolean isNetworkAvailable() {
        return isInternetConnected();
    }

    public static boolean isConnected() {
        return isInternetConnected();
    }

    public static boolean isWifiConnected() {
        try {
            NetworkInfo info = getActiveNetwork();
            // Only Wi-Fi counts; a connected cellular or ethernet network gives false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The parameters every backend request carries. full adds the state of this session.
     */
    public static DictionaryKeyValue getRequestParams(boolean full) {
        DictionaryKeyValue params = ContextUtilities.getRequestParams(getContext());
        // If reading the Context-based fields fails, the map starts empty and still gets the
        // fields added below.
        if (params == null) params = new DictionaryKeyValue();
        // Overwrites the stored country with ExtensionManager's current value.
        params.put("country", ExtensionManager.country);
        if (ExtensionManager.idsDict != null) {
            // build_type is added only once idsDict exists, and is NA when idsDict has no
            // buildType entry.
            params.put("build_type", ExtensionManager.idsDict.getOrDefault("buildType", "NA"));
        }
        // full adds six session fields; every value is turned into a string, so a null becomes
        // "null".
        if (full) {
            params.put("session_num", "" + ExtensionManager.launchCount);
            params.put("day_num", "" + ExtensionManager.getDayNumber());
            params.put("days_since_install", "" + ExtensionManager.daysSinceInstall);
            params.put("install_source", "" + ExtensionManager.getInstallSource());
            params.put("campaign_referrer", "" + ExtensionManager.getCampaignReferrer());
            params.put("consent", "" + ExtensionManager.consentGiven);
        }
        return params;
    }

    /**
     * "key=value&key2=value2", keys and values URL-encoded.
     */
    public static String toQueryString(DictionaryKeyValue params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) return "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {
            // The separator goes before every pair except the first: {a: "x y", b: "1"} gives
            // a=x+y&b=1, with the pairs in keys() order.
            if (builder.length() > 0) builder.append('&');
            // A null value is written as the text null.
            builder.append(encode("" + keys[i])).append('=').append(encode("" + params.get(keys[i])));
        }
        return builder.toString();
    }

    public static String encode(String value) {
        try {
            // URLEncoder turns spaces into + and other unsafe characters into %XX bytes; Java
            // always supports UTF-8, so the raw-value fallback is not reached in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    public static DictionaryKeyValue getRequestErrors() {
        return requestErrors;
    }

    /**
     * Sends params to url (in the body for POST, appended for GET) and returns the response body,
     * or null on failure; the failure reason is kept in getRequestErrors() under requestId.
     */
    public static String sendRequest(String url, String params, String method, int requestId) {
        try {
            String response = request(url, params, method);
            // Success clears the id's earlier error, so an entry means the latest call with that
            // id failed.
            requestErrors.remove(requestId);
            return response;
        } catch (Exception e) {
            // For example, a 404 reply is stored as "Exception: HTTP 404": the simple class name
            // followed by the message.
            requestErrors.put(requestId, e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static String sendHttpRequest(String url, String params, String method) {
        try {
            return request(url, params, method);
        } catch (Exception e) {
            // Unlike in sendRequest, the failure is only printed; callers see nothing but the
            // null.
            e.printStackTrace();
            return null;
        }
    }

    public static String request(String url, String params, String method) throws Exception {
        return request(url, params, method, connectionTimeout, readTimeout);
    }

    public static String request(String url, String params, String method, int connectTimeoutMs, int readTimeoutMs) throws Exception {
        // Any method other than POST, in any letter case, is sent as GET.
        boolean post = "POST".equalsIgnoreCase(method);
        if (!post && params != null && !params.isEmpty()) {
            // GET params join an existing query with &, otherwise they start one: /a?b=1 with c=2
            // becomes /a?b=1&c=2. They are appended as given, so they must already be encoded, for
            // example by toQueryString.
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // The body must be written before getResponseCode, which sends the request and
                // reads the reply.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                if (params != null) out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 2xx throws, including a 3xx that was not followed; the error body
            // is not read.
            if (code < 200 || code >= 300) {
                throw new Exception("HTTP " + code);
            }
            return readStream(connection.getInputStream());
        } finally {
            // Runs on every path, including the throw above.
            connection.disconnect();
        }
    }

    public static String readStream(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Lines are joined again with \n: "a\r\nb\n" comes back as "a\nb", and the final line
            // break is dropped.
            if (builder.length() > 0) builder.append('\n');
            builder.append(line);
        }
        reader.close();
        return builder.toString();
    }

    public static Bitmap getBitmapFromURL(String url) {
        // Returns null on any failure; decodeStream itself returns null for data it cannot decode.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a text file of the game; internal reads it from the packaged files, else from local
     * storage. Null when it is missing.
     */
    public static String readTextFile(boolean internal, String path) {
        try {
            // Gdx internal files are read-only packaged assets; local files are in the app's
            // private storage.
            FileHandle handle = internal ? Gdx.files.internal(path) : Gdx.files.local(path);
            return handle.exists() ? handle.readString() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- urls

    public static boolean canOpenUrl() {
        // False when the host is null or not an Activity, since instanceof is false for null.
        return getContext() instanceof Activity;
    }

    public static void openUrlInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws ActivityNotFoundException when no app can view the URL; that
        // exception is not caught here.
        getContext().startActivity(intent);
    }

    public static void openUrl(String url) {
        openUrlInBrowser(url);
    }

    // ---------------------------------------------------------------- threads

    public static boolean isUiThread() {
        // True only on the main thread; on a thread without a Looper, myLooper returns null, so
        // the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Activity.runOnUiThread runs the task at once when called on the UI thread; otherwise it
     * posts the task to the main queue.
     */
    public static void runOnUiThread(Runnable runnable) {
        ((Activity) getContext()).runOnUiThread(runnable);
    }

    public static void runAsync(Runnable runnable) {
        // Builds the pool here when onCreate has not run yet.
        if (asyncExecutor == null) asyncExecutor = Executors.newCachedThreadPool();
        asyncExecutor.execute(runnable);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early; the exception is printed and not rethrown.
            e.printStackTrace();
        }
    }

    public static void showToast(final String message, final int durationMs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only more than 2000 ms gives the long toast: 3000 gives LENGTH_LONG and 2000
                // gives LENGTH_SHORT, as Android offers only these two lengths.
                Toast.makeText(getContext(), message, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
