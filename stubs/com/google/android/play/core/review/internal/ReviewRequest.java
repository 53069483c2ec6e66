package com.google.android.play.core.review.internal;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.TaskCompletionSource;

/**
 * Stand-in for Play Core's review-info request. It completes the result source with a ReviewInfo
 * whose confirmation opens the app's store page, or fails the tracking source when that fails.
 */
public final class ReviewRequest implements Runnable {
    private final ReviewService service;
    private final TaskCompletionSource<?> tracking;
    private final TaskCompletionSource<ReviewInfo> result;

    public ReviewRequest(ReviewService service, TaskCompletionSource<?> tracking, TaskCompletionSource<ReviewInfo> result) {
        this.service = service;
        this.tracking = tracking;
        this.result = result;
    }

    @Override
    public void run() {
        ReviewInfo info;
        try {
            Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + service.packageName));
            info = new ReviewInfo(PendingIntent.getActivity(service.context, 0, store, 0));
        } catch (RuntimeException e) {
            tracking.setException(e);
            return;
        }
        result.setResult(info);
    }
}
