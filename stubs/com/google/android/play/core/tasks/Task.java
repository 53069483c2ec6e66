package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Core's task: a result or a failure, set once, and the listeners that
 * notifyIfComplete hands it to once it is set.
 */
public class Task<ResultT> {
    public final List<OnCompleteListenerEntry<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public ResultT getResult() {
        if (!isSuccessful()) {
            throw new IllegalStateException("Task has no result", exception);
        }
        return result;
    }

    public void notifyIfComplete() {
        if (!complete) {
            return;
        }
        List<OnCompleteListenerEntry<ResultT>> ready = new ArrayList<>(listeners);
        listeners.clear();
        for (OnCompleteListenerEntry<ResultT> entry : ready) {
            entry.onComplete(this);
        }
    }

    void complete(ResultT value, Exception failure) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = failure;
        notifyIfComplete();
    }
}
