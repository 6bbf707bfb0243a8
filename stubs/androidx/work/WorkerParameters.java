// Stand-in for androidx.work.WorkerParameters (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * What WorkManager hands a worker it creates: the request's id, input, tags and attempt count.
 */
public final class WorkerParameters {

    final UUID id;
    final Data inputData;
    final Set<String> tags;
    final int runAttemptCount;
    final WorkManager.WorkRecord record;

    WorkerParameters(WorkManager.WorkRecord record) {
        this.record = record;
        this.id = record.request.id;
        this.inputData = record.request.inputData;
        this.tags = new HashSet<>(record.request.tags);
        this.runAttemptCount = record.runAttemptCount;
    }

    public UUID getId() {
        return id;
    }

    public Data getInputData() {
        return inputData;
    }

    public Set<String> getTags() {
        return tags;
    }

    public int getRunAttemptCount() {
        return runAttemptCount;
    }
}
