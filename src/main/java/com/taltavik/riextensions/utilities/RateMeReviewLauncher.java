/*
 * Shows the Play in-app review dialogue on the host activity, using the ReviewInfo that
 * RateMeReviewRequest cached in RateMeManager. When the flow's task completes, the follow-up work
 * is queued on RateMeManager.executor. That work logs the outcome, clears the active flag and
 * tells the dialogue listener that the review closed.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;

public final class RateMeReviewLauncher implements Runnable {
    @Override
    public void run() {
        // Without a cached ReviewInfo nothing happens. reviewManager is only read here, so an
        // earlier request must already have created it.
        if (RateMeManager.reviewInfo != null) {


            Task<Void> task = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.hostActivity, RateMeManager.reviewInfo);
            RateMeManager.recordTimestamp(System.currentTimeMillis());
            RateMeManager.setFlowActive(true);
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(final Task<Void> completed) {

                    // Handing the result to the single-thread executor keeps it in order behind
                    // the request's own completion work. As a result, onDialogueClosed is called
                    // on that executor thread.
                    RateMeManager.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            RateMeManager.logRateMe("task " + completed.isSuccessful());
                            if (completed.getException() != null) {
                                RateMeManager.logRateMe("getException " + completed.getException());
                            }

                            RateMeManager.setFlowActive(false);

                            if (RateMeManager.dialogueListener != null) {
                                RateMeManager.dialogueListener.onDialogueClosed();
                            }
                        }
                    });

                }

            });
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    System.currentTimeMillis();
                }
            });
        }
    }
}
