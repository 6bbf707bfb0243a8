// Stand-in for androidx.work.ListenableWorker (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

import android.content.Context;

import java.util.Set;
import java.util.UUID;

/**
 * Base of the workers WorkManager runs: gives them their context, input and tags, and takes
 * their progress.
 */
public abstract class ListenableWorker {

    private final Context appContext;
    private final WorkerParameters workerParams;
    private volatile boolean stopped;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final UUID getId() {
        return workerParams.getId();
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    /**
     * A copy: callers may change it.
     */
    public final Set<String> getTags() {
        return new java.util.HashSet<>(workerParams.getTags());
    }

    public final int getRunAttemptCount() {
        return workerParams.getRunAttemptCount();
    }

    public final boolean isStopped() {
        return stopped;
    }

    final void stop() {
        stopped = true;
        onStopped();
    }

    public void onStopped() {
    }

    /**
     * Unlike AndroidX, returns a plain, already completed Future rather than a ListenableFuture.
     */
    public final java.util.concurrent.Future<Void> setProgressAsync(Data data) {
        if (workerParams.record != null) workerParams.record.progress = data;
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    /**
     * Runs the work on the calling thread (WorkManager calls it on its own threads).
     */
    public abstract Result startWork();

    /**
     * Unlike AndroidX, results define no equals, so two Result.success() calls give unequal
     * objects; tell them apart by class.
     */
    public abstract static class Result {

        public static Result success() {
            return new Success(Data.EMPTY);
        }

        public static Result success(Data outputData) {
            return new Success(outputData);
        }

        public static Result retry() {
            return new Retry();
        }

        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        public static Result failure(Data outputData) {
            return new Failure(outputData);
        }

        public abstract Data getOutputData();

        public static final class Success extends Result {
            private final Data outputData;

            Success(Data outputData) {
                this.outputData = outputData;
            }

            @Override
            public Data getOutputData() {
                return outputData;
            }
        }

        public static final class Failure extends Result {
            private final Data outputData;

            Failure(Data outputData) {
                this.outputData = outputData;
            }

            @Override
            public Data getOutputData() {
                return outputData;
            }
        }

        public static final class Retry extends Result {
            @Override
            public Data getOutputData() {
                return Data.EMPTY;
            }
        }
    }
}
