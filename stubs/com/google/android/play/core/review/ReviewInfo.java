package com.google.android.play.core.review;

import android.app.PendingIntent;

/**
 * Stand-in for Play Core's review info: a() is the confirmation PendingIntent of the review.
 */
public final class ReviewInfo {
    private final PendingIntent confirmationIntent;

    public ReviewInfo(PendingIntent confirmationIntent) {
        this.confirmationIntent = confirmationIntent;
    }

    public PendingIntent a() {
        return confirmationIntent;
    }
}
