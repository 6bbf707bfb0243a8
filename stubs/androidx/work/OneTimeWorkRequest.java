// Stand-in for androidx.work.OneTimeWorkRequest (AndroidX WorkManager, served only from Google's Maven repository).
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends WorkRequest.Builder<Builder, OneTimeWorkRequest> {

        public Builder(Class<? extends ListenableWorker> workerClass) {
            // WorkManager's own builder also sets OverwritingInputMerger as the request's input
            // merger at this point; this stub's requests carry no input merger at all.
            super(workerClass);
        }

        @Override
        Builder getThis() {
            return this;
        }

        @Override
        OneTimeWorkRequest buildInternal() {
            return new OneTimeWorkRequest(this);
        }
    }
}
