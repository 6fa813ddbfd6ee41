/*
 * Stand-in for Google Play services' Task (play-services-tasks), the result of an asynchronous
 * call. This one is made already finished; each listener is posted on the main looper, as the
 * real Task calls its listeners.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** A task that finished with result, or failed with exception when that is not null. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            handler.post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            handler.post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
