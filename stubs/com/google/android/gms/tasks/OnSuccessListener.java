// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks, served only from Google's Maven repository).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
