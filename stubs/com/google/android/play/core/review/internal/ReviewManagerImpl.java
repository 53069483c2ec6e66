package com.google.android.play.core.review.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's review manager: its service, and the handler on which review results
 * arrive.
 */
public final class ReviewManagerImpl {
    public final ReviewService reviewService;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ReviewManagerImpl(ReviewService service) {
        this.reviewService = service;
    }
}
