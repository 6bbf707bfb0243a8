/*
 * Asks the Play review API for a ReviewInfo and caches it in RateMeManager.reviewInfo, so
 * RateMeReviewLauncher can show the dialogue later. The task's result is handled on
 * RateMeManager.executor, so RateMeManager.init must have run before this. A failed request logs
 * the ReviewException error code and clears any earlier cached info.
 */
package com.taltavik.riextensions.utilities;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.taltavik.riextensions.ExtensionManager;

public final class RateMeReviewRequest implements Runnable {
    @Override
    public void run() {
        // The manager is created lazily once and reused; it needs ExtensionManager.hostActivity set
        // first.
        if (RateMeManager.reviewManager == null) {
            RateMeManager.reviewManager = ReviewManagerFactory.create((Context) ExtensionManager.hostActivity);
        }

        // requestReviewFlow is asynchronous, so reviewInfo keeps its previous value until the
        // completion runnable runs on the executor.
        RateMeManager.reviewManager.requestReviewFlow()
                .addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {

                    @Override
                    public void onComplete(final Task<ReviewInfo> task) {
                        RateMeManager.executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                // We can get the ReviewInfo object
                                if (task.isSuccessful()) {
                                    RateMeManager.reviewInfo = task.getResult();
                                    RateMeManager.logRateMe("Successful rateMe cached ");

                                } else {
                                    // Clearing the cache on failure makes the launcher skip the
                                    // dialogue until a later request succeeds.
                                    RateMeManager.logRateMe("ERROR " + ((ReviewException) task.getException()).getErrorCode());
                                    RateMeManager.reviewInfo = null;

                                }
                            }
                        });

                    }
                });

    }
}
