/*
 * Gathers the game's static platform helpers: environment checks, random draws from
 * GameGDX.instance.random, dates as yyyy_MM_dd strings, name-to-id hashing with a reverse table,
 * dialog shortcuts and blocking HTTP requests. Most other public methods are aliases that delegate
 * to these. The HTTP methods share the static response and responseReceived fields: a request
 * clears them, a libGDX callback fills them, and the caller polls responseReceived until it turns
 * true. Because of this, only one request may wait at a time, and postToServer enforces that with
 * requestInProgress. Loading the class also starts a thread that drains errorReports every 100 ms,
 * and reset() returns the shared fields to their start values.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.BlankGUIView;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;

import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PlatformService
{
    /**
     * Reverse table from ids to the texts they were hashed from; hashAndStore fills it and
     * getHashedString reads it. reset() replaces it, so ids made before a reset no longer resolve.
     */
    public static DictionaryKeyValue hashes = new DictionaryKeyValue();
    public static ArrayList errorReports = new ArrayList();
    /**
     * Set to false when a request starts and to true by whichever callback ends it. The requesting
     * thread polls it, so it is the only signal that response is final.
     */
    public static boolean responseReceived = false;
    public static String response = null;
    /**
     * Written by PixmapToBitmapTask once its texture is built, or set to null when that fails.
     */
    public static Bitmap bitmap = null;
    public static boolean requestInProgress = false;
    public static boolean ready = false;

    static {
        // The report thread starts when the class is first loaded and loops for the life of the
        // process.
        try {
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // Each pass takes every report that has a non-null exception and
                            // numbers its title, exception, stacktrace, innerexception and data
                            // fields with a running index. Reports without an exception are
                            // skipped and use no index: a list of A, then a report with no
                            // exception, then B gives index 0 to A and 1 to B.
                            if (PlatformService.errorReports.size() > 0) {
                                String str = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + GameGDX.instance.getPlatformKey() + "&device=" + PlatformService.getDeviceModel() + "&";
                                int reportIndex = 0;
                                for (int i = 0; i < PlatformService.errorReports.size(); i++) {
                                    ErrorReport errorReport = (ErrorReport) PlatformService.errorReports.get(i);
                                    if (errorReport != null && errorReport.exception != null) {
                                        str = str + "title" + reportIndex + "=" + errorReport.message + "&exception" + reportIndex + "=" + errorReport.exception + "&stacktrace" + reportIndex + "=" + PlatformService.formatReport(errorReport) + "&innerexception" + reportIndex + "=" + errorReport.exception.getLocalizedMessage() + "&data" + reportIndex + "=&";
                                        reportIndex++;
                                    }
                                }
                                // Cleared after each non-empty pass, so a report is handled in one
                                // pass only.
                                PlatformService.errorReports.clear();
                            }
                        } catch (Exception e) {
                            Debug.logException("ReportError Thread", e);
                        }
                        PlatformService.sleepMillis(100);
                    }
                }
            }.start();
        } catch (Exception e) {
            Debug.logException("ReportErrorStart", e);
        }
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static int getMaxTextureSize() {
        // glGetIntegerv can write more than one value for some queries, hence room for 16.
        // GL_MAX_TEXTURE_SIZE fills only the first, which get() reads. Like any GL call, this
        // needs the thread that owns the GL context.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }

    public static void logMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        // Bytes per megabyte (1024 × 1024). The divisions below truncate, so 1.9 MB is logged as
        // 1.
        long megabyte = 1048576;
        Debug.log("***** Heap utilization statistics [MB] *****", Debug.LOG_GENERAL);
        Debug.log("Total Memory: " + (runtime.totalMemory() / megabyte), Debug.LOG_GENERAL);
        Debug.log("Free Memory: " + (runtime.freeMemory() / megabyte), Debug.LOG_GENERAL);
        Debug.log("Used Memory: " + ((runtime.totalMemory() - runtime.freeMemory()) / megabyte), Debug.LOG_GENERAL);
        Debug.log("Max Memory: " + (runtime.maxMemory() / megabyte), Debug.LOG_GENERAL);
    }

    public static void flushData() {
        GameGDX.instance.platform.flushData();
    }

    public static boolean isBelowThreshold(float threshold) {
        // The comparison is inclusive: a metric equal to threshold counts as below it.
        return GameGDX.instance.platform.getDeviceMetric() <= threshold;
    }

    /**
     * errorReports and uniqueIdCounter are left untouched.
     */
    public static void reset() {
        hashes = new DictionaryKeyValue();
        responseReceived = false;
        bitmap = null;
        response = null;
        ready = false;
        requestInProgress = false;
    }

    public static boolean nextBoolean() {
        return GameGDX.instance.random.nextBoolean();
    }

    /**
     * nextDouble lies in [0, 1), so the result lies in [0, max): max 10 and a draw of 0.25 give
     * 2.5.
     */
    public static float nextFloat(float max) {
        double nextDouble = GameGDX.instance.random.nextDouble();
        double scale = max;
        return (float) (nextDouble * scale);
    }

    public static float nextFloatInRange(float min, float max) {
        // Equal bounds return min without drawing. Otherwise, a draw of 0.5 with min 2 and max 6
        // gives 0.5 × 4 + 2 = 4.0.
        if (min == max) {
            return min;
        }
        double nextDouble = GameGDX.instance.random.nextDouble() * (max - min);
        double start = min;
        return (float) (nextDouble + start);
    }

    public static int nextInt() {
        return GameGDX.instance.random.nextInt();
    }

    public static int nextIntBelow(int bound) {
        return GameGDX.instance.random.nextInt(bound);
    }

    public static int nextIntInRange(int min, int max) {
        // Shifts a draw below max - min up by min: min 3 and max 7 draw below 4 and return 3 to 6,
        // never 7. max must be greater than min.
        return GameGDX.instance.random.nextInt(max - min) + min;
    }

    public static void openURL(String url) {
        try {
            String secureUrl = url.contains("http://") ? url.replace("http://", "https://") : url;
            Gdx.net.openURI(secureUrl);
        } catch (Exception e) {
            Debug.logException("platformService->openURL", e);
            reportException("platformService->openURL", e);
        }
    }

    /**
     * Splits on underscores and parses each part as an int, so "12_5_7" gives {12, 5, 7}. A
     * non-numeric part throws NumberFormatException to the caller.
     */
    public static int[] parseDateParts(String date) {
        String[] parts = Utility.splitBy(date, "_");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public static String getTodayKey() {
        int[] parseDateParts = parseDateParts(getTodayDate());
        Calendar calendar = Calendar.getInstance();
        // The day is set one ahead and then stepped back one, so the result is today's date passed
        // through Calendar and formatted again as yyyy_MM_dd.
        calendar.set(parseDateParts[0], parseDateParts[1] - 1, parseDateParts[2] + 1);
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy_MM_dd").format(calendar.getTime());
    }

    public static String getTodayDate() {
        // Uses the device's default time zone, so the string changes at local midnight.
        return new SimpleDateFormat("yyyy_MM_dd").format(Calendar.getInstance().getTime());
    }

    public static long daysBetween(String startDate, String endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        // Parsing in UTC makes every day exactly 24 hours long, so the millisecond difference
        // divides evenly. Two dates seven days apart give 7, and an endDate before startDate gives
        // a negative count.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return TimeUnit.DAYS.convert(simpleDateFormat.parse(endDate).getTime() - simpleDateFormat.parse(startDate).getTime(), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date returns 0, the same value as two equal dates.
            return 0L;
        }
    }

    public static long hoursBetween(String startDate, String endDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        try {
            // Both dates parse to midnight in the default time zone, so the result counts the
            // hours between those midnights. An endDate before startDate gives a negative value.
            return TimeUnit.HOURS.convert(simpleDateFormat.parse(endDate).getTime() - simpleDateFormat.parse(startDate).getTime(), TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * The match is an exact string comparison, so date must be zero-padded yyyy_MM_dd.
     */
    public static boolean isYesterday(String date) {
        int[] parseDateParts = parseDateParts(getTodayDate());
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the - 1. add(Calendar.DATE, -1)
        // steps back one day and rolls over month and year. For example, the first of March
        // becomes the last day of February.
        calendar.set(parseDateParts[0], parseDateParts[1] - 1, parseDateParts[2]);
        calendar.add(Calendar.DATE, -1);
        return date.equals(new SimpleDateFormat("yyyy_MM_dd").format(calendar.getTime()));
    }

    public static String getYesterdayDate() {
        int[] parseDateParts = parseDateParts(getTodayDate());
        Calendar calendar = Calendar.getInstance();
        calendar.set(parseDateParts[0], parseDateParts[1] - 1, parseDateParts[2]);
        // Same computation as isYesterday, but it returns the string instead of comparing it.
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy_MM_dd").format(calendar.getTime());
    }

    /**
     * Hashes text one character at a time. A single-character substring's hashCode is that
     * character's code, so "ab" gives 17 × 31 + 97 = 624, then 624 × 31 + 98 = 19442, and an empty
     * text gives 17. Sums overflow silently, and a negative result is negated, so texts whose
     * hashes differ only in sign get the same id. Integer.MIN_VALUE stays negative because its
     * negation overflows to itself. Different texts may also share one id.
     */
    public static int hashAndStore(String text) {
        int hash = 17;
        for (int i = 0; i < text.length(); i++) {
            hash = (hash * 31) + text.substring(i, i + 1).hashCode();
        }
        if (hash < 0) {
            hash = -hash;
        }
        hashes.put(hash, text);
        return hash;
    }

    public static String hashWithSalt(String text) {
        // Appends three draws below 100 before hashing: draws of 7, 42 and 3 give the suffix
        // "7423". The same text therefore usually yields a different id on each call. hashes
        // stores the salted text, and the id comes back as decimal digits.
        return "" + hashAndStore(text + randomDigits(100));
    }

    public static boolean shouldShowRateDialog() {
        return GameGDX.instance.shouldShowRateDialog();
    }

    public static void resetState() {
        // Clears GameGDX's loading thread reference and loading flag and marks the loading screen
        // inactive; the thread itself is not stopped here.
        GameGDX gameGDX = GameGDX.instance;
        gameGDX.loadingThread = null;
        gameGDX.loading = false;
        ScreenLoading.isActive = false;
    }

    public static void initGesture() {
        GameGDX.instance.gesture = new MyGesture();
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    /**
     * The setters return their argument, so the callbacks can set a value and pass it on in one
     * expression.
     */
    public static boolean setResponseReceived(boolean received) {
        responseReceived = received;
        return received;
    }

    public static void emptyHook() {
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getResponse() {
        return response;
    }

    public static String setResponse(String value) {
        response = value;
        return value;
    }

    public static Bitmap setBitmap(Bitmap value) {
        bitmap = value;
        return value;
    }

    /**
     * Appends each element's toString followed by a newline, so an empty array gives the empty
     * string.
     */
    public static String stackTraceToString(StackTraceElement[] elements) {
        String str = "";
        for (int i = 0; i < elements.length; i++) {
            str = str + elements[i] + "\n";
        }
        return str;
    }

    /**
     * An interruption ends the sleep early and is logged, not rethrown, so the caller cannot tell
     * a short sleep from a full one.
     */
    public static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
            Debug.logException("platformservice->sleepthread", e);
        }
    }

    public static void exit() {
        GameGDX.instance.exit();
    }

    public static void showSpinnerAt(int x, int y) {
        GameGDX.instance.platform.showSpinnerAt(x, y);
    }

    /**
     * Attaches the shared BlankGUIView instance to the game view; dismissBlankBox hands the same
     * instance to the current view.
     */
    public static void showConsentBlankBox() {
        System.out.println("CONSENT SHOW BLANK BOX");
        BlankGUIView.getInstance().attachToGameView();
    }

    public static void showDialog(int type, String title, String message) {
        // Each dialog helper builds a DialogBoxView and attaches it through ensureAttached. This
        // one always shows a single "Ok" button with no action.
        new DialogBoxView(type, title, message, new String[]{"Ok"}, null, null).ensureAttached();
    }

    public static void showDialogSimple(String title, String message) {
        new DialogBoxView(2, title, message, new String[]{"Ok"}, null, null).ensureAttached();
    }

    public static DialogBoxView showDialogWithButtons(int type, String title, String message, String[] buttons, String[] actions) {
        DialogBoxView dialogBoxView = new DialogBoxView(type, title, message, buttons, actions, null);
        dialogBoxView.ensureAttached();
        return dialogBoxView;
    }

    public static DialogBoxView showDialogWithChecks(int type, String title, String message, String[] buttons, String[] actions, boolean[] checks) {
        DialogBoxView dialogBoxView = new DialogBoxView(type, title, message, buttons, actions, checks);
        dialogBoxView.ensureAttached();
        return dialogBoxView;
    }

    public static void showDialogWithInfo(int type, String title, String message, boolean flag, DialogBoxButtonInfo[] buttonInfos) {
        new DialogBoxView(type, title, message, flag, buttonInfos).ensureAttached();
    }

    public static void vibrate(int millis) {
        try {
            // Does nothing when the player has vibration turned off. Any exception from the
            // platform is logged rather than thrown.
            if (PlayerProfile.vibrationEnabled) {
                Gdx.input.vibrate(millis);
            }
        } catch (Exception e) {
            Debug.log("exception in PlatformService.vibrate:" + e, Debug.LOG_ERROR);
        }
    }

    public static String formatReport(ErrorReport errorReport) {
        return getStackTraceString(errorReport);
    }

    public static void showDialogWithButtonList(int type, String title, String message, String[] buttons) {
        // Passes null actions, so the buttons carry no action strings.
        showDialogWithButtons(type, title, message, buttons, null);
    }

    public static void showDialogPrepared(int type, String title, String message, String[] buttons, String[] actions) {
        DialogBoxView dialogBoxView = new DialogBoxView(type, title, message, buttons, actions, null);
        // The close button is enabled before attaching, so it is there when the dialog first
        // shows.
        dialogBoxView.enableCloseButton();
        dialogBoxView.ensureAttached();
    }

    public static void vibrateGamePadFull(float left, float right, int duration, boolean override) {
        try {
            GameGDX.inputMapper.vibrate(left, right, duration, override);
        } catch (Exception e) {
            Debug.log("exception in PlatformService.vibrateGamePad:" + e, Debug.LOG_ERROR);
        }
    }

    public static void vibrateGamePad(float left, float right, int duration) {
        // Always passes true for override to vibrateGamePadFull.
        vibrateGamePadFull(left, right, duration, true);
    }

    public static void reportException(String message, Exception exc) {
    }

    public static void reportThrowable(String message, Throwable th) {
    }

    public static String getStackTraceString(ErrorReport errorReport) {
        // errorReport.exception must be non-null; the report thread checks this before calling
        // formatReport.
        return stackTraceToString(errorReport.exception.getStackTrace());
    }

    public static String randomDigits(int bound) {
        String str = "";
        // Concatenates three draws without padding, so with bound 100 the result has three to six
        // digits: draws of 5, 0 and 61 give "5061".
        for (int i = 0; i < 3; i++) {
            str = str + nextIntBelow(bound);
        }
        return str;
    }

    public static String getHashedString(int hash) {
        // Finds only texts hashed through hashAndStore since the last reset().
        return (String) hashes.get(hash);
    }

    // Other names under which callers hash a name into its id: each one is hashAndStore.
    public static int convertStringToInt(String text) {
        return hashAndStore(text);
    }

    public static int getStringId(String text) {
        return hashAndStore(text);
    }

    public static int stringToId(String text) {
        return hashAndStore(text);
    }

    public static int hashString(String text) {
        return hashAndStore(text);
    }

    public static int getAnimationId(String text) {
        return hashAndStore(text);
    }

    public static int getAnimationID(String text) {
        return hashAndStore(text);
    }

    public static int getIdForName(String text) {
        return hashAndStore(text);
    }

    public static int getHash(String text) {
        return hashAndStore(text);
    }

    public static int getId(String text) {
        return hashAndStore(text);
    }

    public static int nameToId(String text) {
        return hashAndStore(text);
    }

    public static int animationIdOf(String text) {
        return hashAndStore(text);
    }

    // Other names under which callers turn an id back into its text: each one is getHashedString.
    public static String idToString(int hash) {
        return getHashedString(hash);
    }

    public static String getStringFromId(int hash) {
        return getHashedString(hash);
    }

    // Other names of the nextInt family: one bound draws from [0, bound), two bounds from [min, max).
    public static int random(int bound) {
        return nextIntBelow(bound);
    }

    public static int random(int min, int max) {
        return nextIntInRange(min, max);
    }

    public static int randomInt(int bound) {
        return nextIntBelow(bound);
    }

    public static int randomInt(int min, int max) {
        return nextIntInRange(min, max);
    }

    public static int getRandom(int bound) {
        return nextIntBelow(bound);
    }

    public static int getRandom(int min, int max) {
        return nextIntInRange(min, max);
    }

    public static int getRandomInt(int bound) {
        return nextIntBelow(bound);
    }

    public static int getRandomInt(int min, int max) {
        return nextIntInRange(min, max);
    }

    public static float randomFloat(float min, float max) {
        return nextFloatInRange(min, max);
    }

    public static float getRandomFloat(float min, float max) {
        return nextFloatInRange(min, max);
    }

    public static boolean randomBoolean() {
        return nextBoolean();
    }

    public static void sleep(int millis) {
        sleepMillis(millis);
    }

    public static void showMessage(String title, String message) {
        showDialogSimple(title, message);
    }

    public static int generateId(String text) {
        return hashAndStore(text);
    }

    public static String getAnimationName(int hash) {
        return getHashedString(hash);
    }

    public static int randomIntBetween(int min, int max) {
        return nextIntInRange(min, max);
    }

    public static boolean getRandomBoolean() {
        return nextBoolean();
    }

    public static String generateUUID(String text) {
        return hashWithSalt(text);
    }

    public static boolean isEditorPlatform() {
        return isDesktop();
    }

    public static boolean isPlatformReady() {
        return isAvailable();
    }

    public static boolean hasMemoryLessThan(float threshold) {
        return isBelowThreshold(threshold);
    }

    public static boolean isRatingEnabled() {
        return shouldShowRateDialog();
    }

    public static boolean canShowRateMe() {
        return shouldShowRateDialog();
    }

    public static void startLoadingThread() {
        launchLoadingThread();
    }

    public static void endLoadingThread() {
        resetState();
    }

    public static void exitGame() {
        exit();
    }

    public static void showWarning(String title, String message) {
        showDialogSimple(title, message);
    }

    public static void showDialog(int type, String title, String message, String[] buttons) {
        showDialogWithButtonList(type, title, message, buttons);
    }

    public static void showDialogBox(int type, String title, String message, boolean flag, DialogBoxButtonInfo[] buttonInfos) {
        showDialogWithInfo(type, title, message, flag, buttonInfos);
    }

    public static void logError(String tag, String message) {
        Debug.log(tag + ": " + message, Debug.LOG_ERROR);
    }

    // GameGDX's start-up runs the platform's own initialize, and this platform has no leaderboard
    // service nor extension-triggered platform work: these hooks have nothing left to do.
    public static void initialize() {
        emptyHook();
    }

    public static void killAllLeadBoardsAsync() {
        emptyHook();
    }

    public static void performAction() {
        emptyHook();
    }

    public static void performUpdate() {
        emptyHook();
    }

    public static void performSync() {
        emptyHook();
    }

    /**
     * Counts the ids handed out so far. Writing to it directly changes which ids later calls
     * return.
     */
    public static int uniqueIdCounter;

    /**
     * A number no earlier call in this run returned, for names that must not repeat.
     */
    public static synchronized int getUniqueId() {
        // Pre-increment makes the first id 1, and synchronized keeps two threads from receiving
        // the same id.
        return ++uniqueIdCounter;
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void askForText(int id, String message) {
        // Forwards the id and prompt to GameGDX.sendToPlatform unchanged.
        GameGDX.instance.sendToPlatform(id, message);
    }

    public static void launchLoadingThread() {
        GameGDX.instance.startLoadingThread();
    }

    public static String getDeviceModel() {
        return GameGDX.instance.platform.getDeviceModel();
    }

    /**
     * Sends a GET to url and waits for the answer. A non-null listener receives the same value
     * that is returned.
     */
    public static String getFromServer(String url, NetworkResponseListener listener) {
        try {
            // Forces https like openURL does. response and responseReceived are then cleared
            // before sending, so a value left over from an earlier request cannot be mistaken for
            // this one's.
            String requestUrl = url.contains("http://") ? url.replace("http://", "https://") : url;
            responseReceived = false;
            response = null;
            Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
            httpRequest.setUrl(requestUrl);
            // libGDX calls these listener methods on its own network thread while the caller waits
            // in the loop below.
            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // -1 stays in the log tag when getStatus throws before the code is read.
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        // On status 200 the body becomes response. The flag is raised before the
                        // listener runs, so the waiting caller may return while the listener is
                        // still running.
                        if (statusCode == 200) {
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                            if (listener != null) {
                                listener.onResponse(PlatformService.getResponse());
                            }
                            return;
                        }
                        // Any other status raises the flag without touching response, which is
                        // still null from the start of the request, so both caller and listener
                        // get null.
                        PlatformService.setResponseReceived(true);
                        if (listener != null) {
                            listener.onResponse(PlatformService.getResponse());
                        }
                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        PlatformService.reportException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                        PlatformService.setResponse(null);
                        PlatformService.setResponseReceived(true);
                        if (listener != null) {
                            listener.onResponse(PlatformService.getResponse());
                        }
                    }
                }

                @Override
                public void failed(Throwable th) {
                    PlatformService.setResponseReceived(true);
                    if (listener != null) {
                        listener.onResponse(PlatformService.getResponse());
                    }
                }

                @Override
                public void cancelled() {
                    // Cancellation is handled exactly like a failure, and response stays null.
                    failed(null);
                }
            });
            // Blocks the calling thread in 200 ms steps, with no time limit, until one of the
            // callbacks above raises responseReceived.
            while (!responseReceived) {
                sleepMillis(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServer", e);
            reportException("PlatformService->GetStringFromServer", e);
            // A failure while building or sending the request raises the flag here, because no
            // callback will.
            responseReceived = true;
        }
        Debug.log("Server response: " + response, (short) 64);
        // The caller gets the body only on status 200, and null on any other outcome.
        return response;
    }

    /**
     * Adds the shared BlankGUIView to the current view through addSubViewChecked. When there is no
     * current view, nothing happens.
     */
    public static void dismissBlankBox() {
        System.out.println("CONSENT dismissBlankBox");
        GameView gameView = GameManager.currentView;
        if (gameView != null) {
            gameView.addSubViewChecked(BlankGUIView.getInstance());
        }
    }

    /**
     * Sends postParameters as a POST body to url, or a GET when they are null, and blocks until
     * the answer arrives. The listener receives the same value that is returned.
     */
    public static String postToServer(String url, String postParameters, NetworkResponseListener listener) {
        // only one request at a time
        while (requestInProgress) {
            sleepMillis(200);
        }
        // The flag stays set through the GET branch and through the wait below, and is cleared
        // only at the two returns, so a second caller spins until this request ends.
        requestInProgress = true;
        if (url.contains("http://")) {
            url = url.replace("http://", "https://");
        }
        Debug.log("Connecting server: " + url, (short) 64);
        Debug.log("postParameters : " + postParameters, (short) 64);
        // A null body means GET. getFromServer does not check requestInProgress itself, so the
        // flag set above is what keeps other posts out while it runs.
        if (postParameters == null) {
            Debug.log("Doing HTTP_GET............", (short) 64);
            String result = getFromServer(url, listener);
            requestInProgress = false;
            Debug.log("Server response: " + result, (short) 64);
            return result;
        }
        try {
            responseReceived = false;
            response = null;
            Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
            httpRequest.setUrl(url);
            // postParameters becomes the body exactly as given, with no encoding added here.
            httpRequest.setContent(postParameters);
            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == 200) {
                            PlatformService.setResponse(httpResponse.getResultAsString());
                            PlatformService.setResponseReceived(true);
                            if (listener != null) {
                                listener.onResponse(PlatformService.getResponse());
                            }
                        } else {
                            // A non-200 status is logged with a new Exception, which only carries
                            // a stack trace. response is then cleared, so the caller gets null.
                            Debug.logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                            PlatformService.reportException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                            PlatformService.setResponse(null);
                            PlatformService.setResponseReceived(true);
                            if (listener != null) {
                                listener.onResponse(PlatformService.getResponse());
                            }
                        }
                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                        PlatformService.reportException("PlatformService->GetStringFromServerPostIN:" + statusCode, e);
                        PlatformService.setResponse(null);
                        PlatformService.setResponseReceived(true);
                        if (listener != null) {
                            listener.onResponse(PlatformService.getResponse());
                        }
                    }
                }

                @Override
                public void failed(Throwable th) {
                    PlatformService.setResponseReceived(true);
                    if (listener != null) {
                        listener.onResponse(PlatformService.getResponse());
                    }
                }

                @Override
                public void cancelled() {
                    failed(null);
                }
            });
            while (!responseReceived) {
                sleepMillis(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServerPost", e);
            reportException("PlatformService->GetStringFromServerPost", e);
            responseReceived = true;
        }
        // Cleared after both the normal wait and the exception path, so a failed post does not
        // block later ones.
        requestInProgress = false;
        Debug.log("Server response: " + response, (short) 64);
        return response;
    }

    /**
     * The extensions wait for the asset bundles at start-up unless the bundle manager is off.
     */
    public static boolean isBundleWaitSkipped() {
        return com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager.isDisabled();
    }

    /**
     * Spot ids past the extensions' own table have no name on this platform.
     */
    public static String getSpotName(int spotId) {
        return null;
    }

    /**
     * Works like getFromServer's listener, but calls no NetworkResponseListener. A 200 body is
     * stored, any other status leaves response unchanged, and responseReceived is raised on every
     * path, including after an exception.
     */
    private static class GetStringResponseListener implements Net.HttpResponseListener {
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            int statusCode = -1;
            try {
                statusCode = httpResponse.getStatus().getStatusCode();
                if (statusCode == 200) {
                    PlatformService.setResponse(httpResponse.getResultAsString());
                } else {
                    PlatformService.setResponseReceived(true);
                }
            } catch (Exception e) {
                Debug.logException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                PlatformService.reportException("PlatformService->GetStringFromServerIN:" + statusCode, e);
                PlatformService.setResponse(null);
            }
            PlatformService.setResponseReceived(true);
        }

        @Override
        public void failed(Throwable th) {
            PlatformService.setResponseReceived(true);
        }

        @Override
        public void cancelled() {
            failed(null);
        }
    }

    /**
     * Logs nothing. A non-200 status or an exception clears response, and every path raises
     * responseReceived.
     */
    private static class QuietStringResponseListener implements Net.HttpResponseListener {
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            try {
                if (httpResponse.getStatus().getStatusCode() == 200) {
                    PlatformService.setResponse(httpResponse.getResultAsString());
                    PlatformService.setResponseReceived(true);
                } else {
                    PlatformService.setResponse(null);
                    PlatformService.setResponseReceived(true);
                }
            } catch (Exception e) {
                PlatformService.setResponse(null);
                PlatformService.setResponseReceived(true);
            }
        }

        @Override
        public void failed(Throwable th) {
            PlatformService.setResponseReceived(true);
        }

        @Override
        public void cancelled() {
            failed(null);
        }
    }

    /**
     * Turns pixmap into a texture-backed Bitmap and stores it in bitmap. Creating a Texture needs
     * the GL context, so this must run on the render thread, for example through
     * Gdx.app.postRunnable, and pixmap must be set first. responseReceived is raised on both
     * success and failure, so a caller polling it wakes either way.
     */
    private static class PixmapToBitmapTask implements Runnable {
        public Pixmap pixmap;

        @Override
        public void run() {
            try {
                // The region spans the whole pixmap; only its texture reaches the Bitmap.
                TextureRegion textureRegion = new TextureRegion(new Texture(this.pixmap), 0, 0, this.pixmap.getWidth(), this.pixmap.getHeight());
                PlatformService.setBitmap(new Bitmap(textureRegion.getTexture()));
            } catch (Exception e) {
                Debug.logException("PlatformService->GetBitmapFromServerIN", e);
                PlatformService.reportException("PlatformService->GetBitmapFromServerIN", e);
                PlatformService.setBitmap(null);
                PlatformService.setResponseReceived(true);
            }
            PlatformService.setResponseReceived(true);
        }
    }

    private static class DebugPrintTask implements Runnable {
        @Override
        public void run() {
            Debug.print("PRINT");
        }
    }

    /**
     * Sleeps delayMillis on whatever thread runs it, then hands action to the render thread. If it
     * runs on the render thread itself, rendering stalls for the whole delay.
     */
    private static class DelayedPostTask implements Runnable {
        public Runnable action;
        public int delayMillis;

        @Override
        public void run() {
            PlatformService.sleepMillis(this.delayMillis);
            Gdx.app.postRunnable(this.action);
        }
    }
}
