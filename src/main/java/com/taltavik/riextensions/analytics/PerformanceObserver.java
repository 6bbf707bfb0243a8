/*
 * Watches app performance on Android. A Choreographer frame callback stores the gap between
 * consecutive frames in the frameTimes ring. Each time the ring wraps, the samples go to a
 * single-thread executor, which refreshes the RAM, heap, thermal headroom and average FPS fields.
 * An optional UIThreadMonitor thread is fed by the main Looper's message logging and idle handler.
 * It reports any dispatch that runs past a threshold to Crashlytics and analytics, with the device
 * stats built from those fields, and can kill the process. The constructor reads the JSON config
 * and starts sampling when enabled. setActive then toggles sampling, and each stop is delayed by
 * stopOnFocusLossDelayMs and cancelled if start runs first.
 */
package com.taltavik.riextensions.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.util.Log;
import android.util.Printer;
import android.view.Choreographer;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PerformanceObserver {
    public final Context context;
    public final Handler mainHandler;
    /**
     * Used only as the long-frame threshold: a gap over five intervals, 16 * 5 = 80 ms, counts as
     * long.
     */
    public long frameIntervalMs=16; // Frame interval at about 60 fps
    public long lastFrameTimeNanos=0;
    public float ramSizeMb;
    public float availableRamMb;
    public float usedHeapSizeMb;
    public float maxHeapSizeMb;
    public float availableHeapSizeMb;
    /**
     * -999 marks a headroom that has not been read yet or cannot be read; buildDeviceStats reports
     * it as is.
     */
    public float thermalHeadroom = -999;
    public float avgFpsChoreographer=0;
    public boolean thermalHeadroomDisabled;

    // Sampling
    public int sampleDurationFrames = 300; // 5 seconds at 60fps
    /**
     * Resized in the constructor from the config duration, so its length, not
     * sampleDurationFrames, bounds sampleIndex.
     */
    public float[] frameTimes = new float[sampleDurationFrames];
    public int sampleIndex;
    public int frameCount;

    public ExecutorService executor;
    public boolean enabled=false;
    public boolean uiThreadMonitorEnabled =false;
    public long stopOnFocusLossDelayMs=60000; // 60 seconds
    public Choreographer.FrameCallback frameCallback;
    public Runnable pendingStopTask;
    public long lastThermalCheckTime;
    public boolean started;

    /**
     * Set on each dispatch start but read nowhere in this class; the monitor keeps its own start
     * time.
     */
    public long dispatchStartNanos;

    public UIThreadMonitor monitor;

    public PerformanceObserver(Context context, JSONObject config) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        try {
            enabled=config.getBoolean("enabled");
            // Seconds are turned into frames at an assumed 60 fps, so 5.5 s gives (int) 330
            // frames.
            this.sampleDurationFrames=(int)(config.getDouble("profile_sample_duration_in_seconds") * 60);
            frameTimes = new float[sampleDurationFrames];
            this.stopOnFocusLossDelayMs= (long) (config.getDouble("stop_on_focus_loss_delay_in_seconds")* 1000);
        }catch (Exception e){
            enabled=false;
            Log.d("PERF>>","Performance Observer Disabled due to exception");
        }
        if (enabled) {
            Log.d("PERF>>","Performance Observer Enabled");
            executor = Executors.newSingleThreadExecutor();
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    // Measure time between frames
                    if(lastFrameTimeNanos!=0) {
                        // Choreographer timestamps are nanoseconds, so a gap of 16,666,667 ns
                        // becomes about 16.67 ms.
                        float frameMs = (frameTimeNanos - lastFrameTimeNanos) / 1000000f;
                        // frameCount tracks how many slots have been filled. Once the ring has
                        // been filled it stays at the array length, so the average below divides
                        // by the full window.
                        frameCount = Math.max(sampleIndex, frameCount);
                        // On wrap, the new gap goes into slot 0 and the whole ring is sampled. The
                        // increment below then moves writing on to slot 1.
                        if (sampleIndex >= frameTimes.length) {
                            sampleIndex = 0;
                            frameTimes[sampleIndex] = frameMs;
                            sampleMemoryAndFps(frameTimes, frameCount);
                        } else {
                            frameTimes[sampleIndex] = frameMs;
                        }
                        sampleIndex++;

                        if (frameMs > frameIntervalMs * 5) {
                            // Long frame; the sum is not used further
                            sumValues(frameTimes);
                        }
                    }
                    lastFrameTimeNanos = frameTimeNanos;
                    // A Choreographer callback fires once, so it must re-post itself to keep
                    // measuring every frame until removeFrameCallback is called.
                    Choreographer.getInstance().postFrameCallback(this);
                }
            };
        }
        try {
            JSONObject objRoot = config.getJSONObject("uiThreadMonitorConfig");

            uiThreadMonitorEnabled =objRoot.getBoolean("enabled");
            if(uiThreadMonitorEnabled) {
                Log.d("PERF>>", "UI thread Monitor Enabled");
                // Reads the kill flag and the threshold from the nested config. A missing key
                // throws into the catch below before start runs.
                this.monitor = new UIThreadMonitor(objRoot.getBoolean("kill"),objRoot.getInt("anr_detect_threshold_time_ms"));
                this.monitor.start();

                // Observing Message dispatches

                Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // An idle main queue means no message is running, so the monitor stops
                        // timing. Returning true keeps this handler registered.
                        monitor.onIdle();
                        return true;
                    }
                });

                // The main Looper prints a ">>>>> Dispatching" line before each message and a
                // "<<<<< Finished" line after it. These two prefixes mark where each dispatch
                // starts and ends.
                android.os.Looper.getMainLooper().setMessageLogging(new android.util.Printer() {
                    @Override
                    public void println(String x) {
                        long now = System.nanoTime();
                        if (x.startsWith(">>>>> Dispatching")) {
                            dispatchStartNanos = now;
                            monitor.onDispatchStart(x);
                        } else if (x.startsWith("<<<<< Finished")) {
                            monitor.onDispatchEnd();
                        }
                    }
                });
            }
        }catch (Exception e){
            // Leaves the monitor counted as enabled only if it was built before the failure, for
            // example when the setup after the monitor was created threw.
            uiThreadMonitorEnabled = monitor != null;
        }

        if(enabled)this.start();
    }

    /**
     * Writes the main thread's state and stack, then the GL thread's if one exists, into one text.
     * That text is logged to Crashlytics and also recorded as a non-fatal Throwable whose message
     * carries the duration. Any failure here is printed and swallowed.
     */
    public static void reportAnr(long durationMs) {
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getGlThread();
            StackTraceElement[] mainStack = Looper.getMainLooper().getThread().getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("tname:main");
            builder.append(" state:");
            builder.append(mainThread.getState());
            builder.append("\n");
            int i = 0;
            for (int j = 0; j < mainStack.length; j++) {
                builder.append(mainStack[j].toString());
                builder.append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] glStack = glThread.getStackTrace();
                builder.append("tname:glthread");
                builder.append(" state:");
                builder.append(glThread.getState());
                builder.append("\n");
                // i starts at 0, as set above, so every frame of the GL stack is appended.
                for (; i < glStack.length; i++) {
                    builder.append(glStack[i].toString());
                    builder.append("\n");
                }
            }
            FirebaseCrashlytics.getInstance().log(builder.toString());
            FirebaseCrashlytics.getInstance()
                    .recordException(new Throwable("App Not Responding for " + durationMs + " MS @" + builder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same report as reportAnr. The monitor calls it instead when killOnAnr is set,
     * just before the process is killed.
     */
    public static void reportAnrBeforeKill(long durationMs) {
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            Thread glThread = ExtensionGDX.getGlThread();
            StackTraceElement[] mainStack = Looper.getMainLooper().getThread().getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("tname:main");
            builder.append(" state:");
            builder.append(mainThread.getState());
            builder.append("\n");
            int i = 0;
            for (int j = 0; j < mainStack.length; j++) {
                builder.append(mainStack[j].toString());
                builder.append("\n");
            }
            if (glThread != null) {
                StackTraceElement[] glStack = glThread.getStackTrace();
                builder.append("tname:glthread");
                builder.append(" state:");
                builder.append(glThread.getState());
                builder.append("\n");
                for (; i < glStack.length; i++) {
                    builder.append(glStack[i].toString());
                    builder.append("\n");
                }
            }
            FirebaseCrashlytics.getInstance().log(builder.toString());
            FirebaseCrashlytics.getInstance()
                    .recordException(new Throwable("App Not Responding for " + durationMs + " MS @" + builder));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls roughly every 16 ms (1000/60). It looks for a main-thread dispatch that has been
     * running longer than anrThresholdMs while the app is touchable and in the foreground.
     */
    public class UIThreadMonitor extends Thread {
        public final long anrThresholdMs;
        public boolean armed=false;
        public boolean killOnAnr=false;
        public long dispatchStartNanos;
        public boolean dispatching;
        public String taskName;

        /**
         * Holds the task text of the last non-fatal report, so a dispatch that stays stuck is
         * reported once rather than on every poll.
         */
        public String lastReportedTask;

        public UIThreadMonitor( boolean kill,long anrThresholdMs) {

            this.killOnAnr=kill;
            this.anrThresholdMs=anrThresholdMs;
        }

        public void pauseMonitoring(){
            // Setting armed makes the run loop block in its long sleep at the next check. Clearing
            // dispatching stops any dispatch already being timed from being reported.
            this.armed=true;
            onDispatchEnd();
        }
        public void resumeMonitoring(){
            try {
               // armed is cleared before the interrupt, so the woken loop does not fall straight
               // back into the pause.
               this.armed=false;
               this.interrupt();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public void onDispatchStart(String taskName){
            this.dispatchStartNanos=System.nanoTime();
            // A new dispatch clears the last report, so even a message with the same text as the
            // last one reported can be reported again.
            this.lastReportedTask=null;
            this.taskName=taskName;
            this.dispatching=true;
        }

        public void onIdle() {
            this.dispatching=false;
        }

        public void onDispatchEnd(){
            this.dispatching=false;
        }

        @Override
        public void run() {
            while (true) {
                if(armed) {
                    // Paused until interrupted
                    PlatformService.sleep(Integer.MAX_VALUE);
                }
                if(!dispatching)continue;
                if(lastReportedTask!=null && lastReportedTask.equals(this.taskName))continue;
                // Assumes hostActivity is an Activity. The window flags are read so that a window
                // marked not touchable does not count as hung.
                Activity activity = (Activity) ExtensionManager.hostActivity;
                int flags = activity.getWindow().getAttributes().flags;
                boolean isTouchable=(flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
                boolean active= isTouchable && ExtensionManager.inForeground;
                long now = System.nanoTime();
                // Example: a dispatch that started 6,200,000,000 ns ago gives 6200 ms, which
                // passes a 5000 ms threshold.
                long dtMs = (now - dispatchStartNanos) / 1_000_000L;
                // A threshold of 0 or below, or no dispatch seen yet, never triggers a report.
                if (dtMs >= anrThresholdMs && dispatchStartNanos > 0 && anrThresholdMs > 0 && active) {
                    Log.d("UI_THREAD_MONITOR", "ANR DETECTED , Kill ? "+killOnAnr);
                    if(killOnAnr) {
                        reportAnrBeforeKill(dtMs);
                    }else{
                        reportAnr(dtMs);
                    }
                    DictionaryKeyValue value=new DictionaryKeyValue();
                    value.put("task",this.taskName==null?"NA":this.taskName);
                    // Device stats come from the fields the executor filled at its last wrap, so
                    // they can lag by up to one sample window.
                    value.put("deviceStats",buildDeviceStats());
                    AnalyticsManager.logEvent("perfObserver_anrDetected",value,false);
                    if (killOnAnr){
                        AnalyticsManager.logEvent("perfObserver_anrCrashConfirmed",value,false);
                    }
                    try {
                        // Pauses 300 ms after the analytics events are logged, before the kill or
                        // the next poll.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (killOnAnr) {
                        // Force kill process
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        // Report each task only once
                        this.lastReportedTask=this.taskName;
                    }
                }
                PlatformService.sleep(1000/60);
            }
        }
    }

    /**
     * Gathers the latest sampled figures into JSON for the ANR event. A failing put is printed,
     * and the object is still returned with whatever keys were added before the failure.
     */
    public JSONObject buildDeviceStats() {
        JSONObject HANG_DATA = new JSONObject();
        try {
            // Converts frames back to seconds with integer division, so 300 frames gives 5.
            HANG_DATA.put("sampleDuration",sampleDurationFrames/60);
            HANG_DATA.put("avg_fps_gdx", Gdx.graphics.getFramesPerSecond());
            HANG_DATA.put("avg_fps_choreographer",avgFpsChoreographer);
            HANG_DATA.put("thermal_headroom_threshold",thermalHeadroom);
            HANG_DATA.put("ramSizeMB",ramSizeMb);
            HANG_DATA.put("availableRamMB",availableRamMb);
            HANG_DATA.put("usedHeapSizeInMB",usedHeapSizeMb);
            HANG_DATA.put("availableHeapSizeInMB",availableHeapSizeMb);
            HANG_DATA.put("maxHeapSizeInMB",maxHeapSizeMb);
            // Milliseconds since the last frame callback ran. A large value points to a stalled
            // main thread.
            HANG_DATA.put("timeSinceLastSystemFrameMS",(System.nanoTime()-lastFrameTimeNanos)/1000000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return HANG_DATA;
    }

    public final float sumValues(float[] arr){
        float sum=0;
        for(int i=0;i<arr.length;i++){
            sum+=arr[i];
        }
        return sum;
    }
    /**
     * true starts sampling at once; false defers the stop by stopOnFocusLossDelayMs, so a quick
     * return cancels it.
     */
    public void setActive(boolean active) {
        if (active) {
            start();
        } else {
            scheduleStop();
        }
    }

    /**
     * Clears the ring and the last frame time. The first frame after a restart then only sets a
     * baseline instead of measuring a gap against a stale time.
     */
    public final void resetSamples() {
        if (frameTimes != null){
            Arrays.fill(frameTimes, 0f);
        }
        sampleIndex = 0;
        frameCount=0;
        lastFrameTimeNanos=0;
    }

    public void start() {
        try {
            // A pending delayed stop is cancelled even when sampling is disabled or already
            // started, so a quick return keeps callbacks running.
            if(pendingStopTask != null) mainHandler.removeCallbacks(pendingStopTask);
            pendingStopTask=null;
            if(!enabled) return;
            // The started flag keeps start from posting the frame callback twice.
            if(started)return;
            started = true;
            resetSamples();
            // After scheduleStop the callback may still be posted while started is false. Removing
            // it first keeps the re-post from registering it twice.
            Choreographer.getInstance().removeFrameCallback(frameCallback);
            Choreographer.getInstance().postFrameCallback(frameCallback);
            if(uiThreadMonitorEnabled) {
                this.monitor.resumeMonitoring();
            }
        }catch (Exception e){

        }
    }
    public final void scheduleStop() {
        try {
            // started is cleared at once, so a later start proceeds even before the delayed stop
            // runs.
            started= false;
            // The delayed task removes the frame callback and pauses the monitor. It zeroes
            // lastFrameTimeNanos so the next first frame sets a baseline.
            pendingStopTask = new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        lastFrameTimeNanos = 0;
                        Choreographer.getInstance().removeFrameCallback(frameCallback);
                        if(uiThreadMonitorEnabled) {
                            monitor.pauseMonitoring();
                        }
                    }
                }
            };
            mainHandler.postDelayed(pendingStopTask, stopOnFocusLossDelayMs);
        }catch (Exception e){

        }

    }

    /**
     * Runs on the executor thread, so the system-service queries stay off the main thread. The
     * results are written to the shared fields read by buildDeviceStats.
     */
    public void sampleMemoryAndFps(float[] frameTimes,int sampleCount) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(mi);
                // Bytes to megabytes: 4,294,967,296 bytes / 1,048,576 = 4096 MB.
                ramSizeMb = mi.totalMem / (1024f * 1024f);
                availableRamMb = mi.availMem / (1024f * 1024f);
                Runtime rt = Runtime.getRuntime();
                long usedHeap = rt.totalMemory() - rt.freeMemory();
                usedHeapSizeMb = usedHeap / (1024f * 1024f);
                long maxHeap = rt.maxMemory();
                maxHeapSizeMb = maxHeap / (1024f * 1024f);
                // Headroom left before the heap limit, for example a 512 MB max with 200 MB used
                // leaves 312 MB.
                availableHeapSizeMb = (maxHeap - usedHeap) / (1024f * 1024f);
                if(!thermalHeadroomDisabled){
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        boolean disableCheck=thermalHeadroom==-999f;
                        // Queries the thermal API at most once every 2000 ms, asking for a
                        // forecast 5 seconds ahead. A NaN result keeps the previous value.
                        if (System.currentTimeMillis() - lastThermalCheckTime > 2000){// Two seconds
                            lastThermalCheckTime = System.currentTimeMillis();
                            float headroom = pm.getThermalHeadroom(5);
                            if(!Float.isNaN(headroom)) {
                                thermalHeadroom=headroom;
                            }
                        }
                        if(disableCheck && Float.isNaN(thermalHeadroom)){
                            thermalHeadroomDisabled =true;
                            thermalHeadroom=-999;
                        }
                    } else {
                        // Below Android R the headroom API is unavailable, so thermal checks are turned off.
                        thermalHeadroomDisabled = true;
                        thermalHeadroom = -999;
                    }
                }
                float frameTimeSum = sumValues(frameTimes);
                float avgFrameTime = frameTimeSum / sampleCount;
                // Average gap to frames per second: 5000 ms summed over 300 samples gives 16.67
                // ms, and 1 / 16.67 * 1000 gives about 60 fps.
                float fpsChoreographer = 1f / avgFrameTime * 1000f;
                avgFpsChoreographer=fpsChoreographer;
            }
        });
    }
}
