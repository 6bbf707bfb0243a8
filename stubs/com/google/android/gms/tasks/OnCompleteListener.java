// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services tasks, served only from Google's Maven repository).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
