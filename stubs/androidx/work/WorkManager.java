// Stand-in for androidx.work.WorkManager (AndroidX WorkManager, served only from Google's Maven repository).
// It runs the enqueued workers for real, on its own threads inside the app's process: each request
// waits its initial delay and its network constraint, then its worker is created (constructor
// (Context, WorkerParameters)) and run; retry runs it again after a back-off. Unlike WorkManager,
// requests are kept in memory only and do not survive the process.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WorkManager {

    /** Wait between checks of an unmet network constraint. */
    static final long CONSTRAINT_POLL_MILLIS = 15000;
    /** Back-off of the first retry; it grows linearly with the attempt count, as WorkManager's default. */
    static final long RETRY_BACKOFF_MILLIS = 30000;
    static final int THREADS = 4;

    private static WorkManager instance;

    private final Context context;
    private final ScheduledExecutorService executor;
    private final Map<UUID, WorkRecord> records = new LinkedHashMap<>();
    private final Map<String, List<UUID>> uniqueWork = new LinkedHashMap<>();

    static final class WorkRecord {
        final WorkRequest request;
        volatile WorkInfo.State state = WorkInfo.State.ENQUEUED;
        volatile Data outputData = Data.EMPTY;
        volatile Data progress = Data.EMPTY;
        volatile int runAttemptCount;
        volatile ScheduledFuture<?> pending;
        volatile ListenableWorker worker;

        WorkRecord(WorkRequest request) {
            this.request = request;
        }

        WorkInfo toInfo() {
            return new WorkInfo(request.id, state, outputData, request.tags, progress, runAttemptCount);
        }
    }

    private WorkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(THREADS);
        pool.setRemoveOnCancelPolicy(true);
        executor = pool;
    }

    public static synchronized WorkManager getInstance(Context context) {
        if (instance == null) {
            instance = new WorkManager(context);
        }
        return instance;
    }

    public void enqueue(WorkRequest request) {
        WorkRecord record = new WorkRecord(request);
        synchronized (this) {
            records.put(request.id, record);
        }
        schedule(record, request.initialDelayMillis);
    }

    public void enqueue(List<? extends WorkRequest> requests) {
        for (WorkRequest request : requests) {
            enqueue(request);
        }
    }

    /**
     * Enqueues request under uniqueWorkName. REPLACE cancels the unfinished work of that name
     * first; KEEP enqueues nothing while unfinished work of that name exists; APPEND and
     * APPEND_OR_REPLACE add the request beside it.
     */
    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
        synchronized (this) {
            List<UUID> ids = uniqueWork.get(uniqueWorkName);
            if (ids == null) {
                ids = new ArrayList<>();
                uniqueWork.put(uniqueWorkName, ids);
            }
            boolean unfinished = false;
            for (UUID id : ids) {
                WorkRecord record = records.get(id);
                if (record != null && !record.state.isFinished()) unfinished = true;
            }
            if (unfinished && policy == ExistingWorkPolicy.KEEP) {
                return;
            }
            if (policy == ExistingWorkPolicy.REPLACE) {
                for (UUID id : new ArrayList<>(ids)) {
                    cancel(records.get(id));
                }
                ids.clear();
            }
            // APPEND here lets the new request run on its own; in AndroidX it waits for the
            // existing work of that name to finish, and fails or is cancelled along with it.
            ids.add(request.id);
        }
        enqueue(request);
    }

    public Future<List<WorkInfo>> getWorkInfosByTag(String tag) {
        List<WorkInfo> infos = new ArrayList<>();
        synchronized (this) {
            for (WorkRecord record : records.values()) {
                if (record.request.tags.contains(tag)) infos.add(record.toInfo());
            }
        }
        return CompletableFuture.completedFuture(infos);
    }

    public Future<List<WorkInfo>> getWorkInfosForUniqueWork(String uniqueWorkName) {
        List<WorkInfo> infos = new ArrayList<>();
        synchronized (this) {
            List<UUID> ids = uniqueWork.get(uniqueWorkName);
            if (ids != null) {
                for (UUID id : ids) {
                    WorkRecord record = records.get(id);
                    if (record != null) infos.add(record.toInfo());
                }
            }
        }
        return CompletableFuture.completedFuture(infos);
    }

    public Future<WorkInfo> getWorkInfoById(UUID id) {
        WorkRecord record;
        synchronized (this) {
            record = records.get(id);
        }
        return CompletableFuture.completedFuture(record == null ? null : record.toInfo());
    }

    public void cancelWorkById(UUID id) {
        synchronized (this) {
            cancel(records.get(id));
        }
    }

    public void cancelAllWorkByTag(String tag) {
        synchronized (this) {
            for (WorkRecord record : records.values()) {
                if (record.request.tags.contains(tag)) cancel(record);
            }
        }
    }

    public void cancelUniqueWork(String uniqueWorkName) {
        synchronized (this) {
            List<UUID> ids = uniqueWork.get(uniqueWorkName);
            if (ids != null) {
                for (UUID id : ids) cancel(records.get(id));
            }
        }
    }

    public void cancelAllWork() {
        synchronized (this) {
            for (WorkRecord record : records.values()) cancel(record);
        }
    }

    /**
     * Forgets the finished requests (succeeded, failed or cancelled) and their output.
     */
    public void pruneWork() {
        synchronized (this) {
            Iterator<Map.Entry<UUID, WorkRecord>> it = records.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue().state.isFinished()) it.remove();
            }
            for (List<UUID> ids : uniqueWork.values()) {
                ids.retainAll(records.keySet());
            }
        }
    }

    // ------------------------------------------------------------------ running

    private void cancel(WorkRecord record) {
        if (record == null || record.state.isFinished()) return;
        WorkInfo.State previous = record.state;
        record.state = WorkInfo.State.CANCELLED;
        if (record.pending != null) record.pending.cancel(false);
        if (previous == WorkInfo.State.RUNNING && record.worker != null) {
            record.worker.stop();
        }
    }

    private void schedule(final WorkRecord record, long delayMillis) {
        record.pending = executor.schedule(new Runnable() {
            @Override
            public void run() {
                runRecord(record);
            }
        }, Math.max(0, delayMillis), TimeUnit.MILLISECONDS);
    }

    private boolean constraintsMet(Constraints constraints) {
        if (constraints.getRequiredNetworkType() == NetworkType.NOT_REQUIRED) return true;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) return false;
            if (constraints.getRequiredNetworkType() == NetworkType.UNMETERED) {
                return !manager.isActiveNetworkMetered();
            }
            if (constraints.getRequiredNetworkType() == NetworkType.METERED) {
                return manager.isActiveNetworkMetered();
            }
            if (constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING) {
                return !info.isRoaming();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void runRecord(WorkRecord record) {
        synchronized (this) {
            if (record.state != WorkInfo.State.ENQUEUED) return;
            // The constraint is checked only before a run, by polling every 15 s; AndroidX also
            // reacts to network changes and stops a running worker whose constraint is lost,
            // running it again later.
            if (!constraintsMet(record.request.constraints)) {
                schedule(record, CONSTRAINT_POLL_MILLIS);
                return;
            }
            record.state = WorkInfo.State.RUNNING;
            record.progress = Data.EMPTY;
        }
        ListenableWorker.Result result;
        try {
            Constructor<? extends ListenableWorker> constructor =
                    record.request.workerClass.getConstructor(Context.class, WorkerParameters.class);
            record.worker = constructor.newInstance(context, new WorkerParameters(record));
            result = record.worker.startWork();
        } catch (Throwable t) {
            t.printStackTrace();
            result = ListenableWorker.Result.failure();
        }
        synchronized (this) {
            record.worker = null;
            record.progress = Data.EMPTY;
            if (record.state == WorkInfo.State.CANCELLED) return;
            record.runAttemptCount++;
            if (result instanceof ListenableWorker.Result.Retry) {
                record.state = WorkInfo.State.ENQUEUED;
                // Delays grow linearly, 30 s, 60 s and 90 s after the first, second and third
                // attempts; AndroidX's default back-off is exponential from 30 s (30, 60, 120 s)
                // and capped at five hours.
                schedule(record, RETRY_BACKOFF_MILLIS * record.runAttemptCount);
            } else if (result instanceof ListenableWorker.Result.Success) {
                record.outputData = result.getOutputData();
                record.state = WorkInfo.State.SUCCEEDED;
            } else {
                record.outputData = result == null ? Data.EMPTY : result.getOutputData();
                record.state = WorkInfo.State.FAILED;
            }
        }
    }
}
