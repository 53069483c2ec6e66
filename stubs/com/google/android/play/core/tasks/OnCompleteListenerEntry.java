package com.google.android.play.core.tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play Core's registered listener: it runs its listener on its executor.
 */
public final class OnCompleteListenerEntry<ResultT> {
    private final Executor executor;
    private final OnCompleteListener<ResultT> listener;

    public OnCompleteListenerEntry(Executor executor, OnCompleteListener<ResultT> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void onComplete(final Task<ResultT> task) {
        executor.execute(new Runnable() {
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
