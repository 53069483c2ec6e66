package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's task completion source: it completes its task.
 */
public class TaskCompletionSource<ResultT> {
    public final Task<ResultT> task = new Task<>();

    public void setResult(ResultT result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
