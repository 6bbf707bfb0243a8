// Stand-in for com.google.android.play.core.review.ReviewException (Play Core in-app review, served only from Google's Maven repository).
package com.google.android.play.core.review;

public class ReviewException extends Exception {

    /** Play Core's ReviewErrorCode.PLAY_STORE_NOT_FOUND. */
    public static final int PLAY_STORE_NOT_FOUND = -1;

    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
