package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play Core's executors: MAIN_THREAD posts to the main looper.
 */
public final class TaskExecutors {
    public static final Executor MAIN_THREAD = new Executor() {
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };
}
