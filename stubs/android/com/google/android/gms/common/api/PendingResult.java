/*
 * Stand-in for Play services' PendingResult (play-services-base is not served here). The result
 * is known when it is made; setResultCallback hands it over on the main thread's next turn, as
 * Play services answers asynchronously.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }
}
