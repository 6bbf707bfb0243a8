// Stand-in for com.google.android.play.core.review.ReviewManager (Play Core in-app review, served
// only from Google's Maven repository). Without the Play Store service the review flow can't be
// requested (the task fails with PLAY_STORE_NOT_FOUND); launching completes at once, showing nothing.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forException(new ReviewException(ReviewException.PLAY_STORE_NOT_FOUND));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.forResult(null);
    }
}
