// Stand-in for com.google.android.gms.tasks.Task (Play services tasks, served only from Google's
// Maven repository). The stand-ins here only make tasks that are already complete, so listeners
// are called at once, on the calling thread.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Play services offers these factories as Tasks.forResult and Tasks.forException, not on Task.
     */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws when the task failed, like Play services' Task.
     */
    public TResult getResult() {
        // IllegalStateException wraps the failure here, while Play services throws
        // RuntimeExecutionException, so code that catches that type won't see this.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) listener.onSuccess(result);
        return this;
    }
}
