package com.google.android.play.core.review.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Play Core's connection to the store's review service: requests run in order on
 * its queue, the main looper.
 */
public final class ReviewService {
    public final Context context;
    public final String packageName;
    public final Handler requestQueue = new Handler(Looper.getMainLooper());

    public ReviewService(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }
}
