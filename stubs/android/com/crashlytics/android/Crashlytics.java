/*
 * Stand-in for Crashlytics (the Fabric crash-reporting SDK is discontinued and not served here).
 * Started through Fabric.with, it reports uncaught exceptions to the log instead of a crash
 * server, then hands them on to the handler that was there before.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    private static final class Reporter implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mPrevious;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            Log.e(TAG, "crash in " + thread.getName(), error);
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, error);
            }
        }
    }
}
