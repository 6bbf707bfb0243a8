// Stand-in for androidx.work.WorkRequest (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * A unit of work for WorkManager: the worker class, its input, tags, constraints and initial
 * delay. Like WorkManager, the worker's class name is always one of the tags.
 */
public abstract class WorkRequest {

    final UUID id;
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    final Set<String> tags;
    final Constraints constraints;
    final long initialDelayMillis;

    WorkRequest(Builder<?, ?> builder) {
        id = UUID.randomUUID();
        workerClass = builder.workerClass;
        inputData = builder.inputData;
        tags = new HashSet<>(builder.tags);
        constraints = builder.constraints;
        initialDelayMillis = builder.initialDelayMillis;
    }

    public UUID getId() {
        return id;
    }

    public Set<String> getTags() {
        return tags;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        Class<? extends ListenableWorker> workerClass;
        Data inputData = Data.EMPTY;
        Set<String> tags = new HashSet<>();
        Constraints constraints = Constraints.NONE;
        long initialDelayMillis;

        Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
            tags.add(workerClass.getName());
        }

        abstract B getThis();

        abstract W buildInternal();

        public B setInputData(Data data) {
            inputData = data;
            return getThis();
        }

        public B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return getThis();
        }

        public B setInitialDelay(long duration, TimeUnit timeUnit) {
            initialDelayMillis = timeUnit.toMillis(duration);
            return getThis();
        }

        public W build() {
            return buildInternal();
        }
    }
}
