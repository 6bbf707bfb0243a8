// Stand-in for androidx.work.Worker (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

import android.content.Context;

/**
 * A worker whose work is the synchronous doWork().
 */
public abstract class Worker extends ListenableWorker {

    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    public final Result startWork() {
        return doWork();
    }
}
