// Stand-in for com.google.android.play.core.review.ReviewInfo (Play Core in-app review, served only from Google's Maven repository).
package com.google.android.play.core.review;

public class ReviewInfo {
}
