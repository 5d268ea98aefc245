// Stand-in for the pending result of the Urban Airship SDK (push service, not rebuilt here), as returned by
// UALocationManager.requestSingleLocation: Cancelable, with addResultCallback. Callbacks run on the main looper.
package com.urbanairship;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PendingResult<T> implements Cancelable {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ResultCallback<T>> callbacks = new ArrayList<>();
    private boolean done;
    private boolean canceled;
    private T result;

    /**
     * Adds a callback. It is called once with the result, posted on the main looper; never after
     * cancel().
     */
    public synchronized void addResultCallback(ResultCallback<T> callback) {
        if (callback == null || canceled) {
            return;
        }
        if (done) {
            post(callback, result);
        } else {
            callbacks.add(callback);
        }
    }

    /**
     * Ends the operation with the given result (null: no result) and posts it to the callbacks.
     */
    public synchronized void setResult(T value) {
        if (done || canceled) {
            return;
        }
        done = true;
        result = value;
        for (ResultCallback<T> callback : callbacks) {
            post(callback, value);
        }
        callbacks.clear();
    }

    @Override
    public synchronized boolean cancel() {
        if (done || canceled) {
            return false;
        }
        canceled = true;
        callbacks.clear();
        return true;
    }

    private synchronized boolean isCanceled() {
        return canceled;
    }

    private void post(final ResultCallback<T> callback, final T value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isCanceled()) {
                    callback.onResult(value);
                }
            }
        });
    }
}
