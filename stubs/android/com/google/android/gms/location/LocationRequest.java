/*
 * Stand-in for Play services' LocationRequest (play-services-location is not served here): the
 * priority and intervals of a location request.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority = PRIORITY_HIGH_ACCURACY;
    private long mInterval = 60 * 60 * 1000;
    private long mFastestInterval = 10 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(long millis) {
        mInterval = millis;
    }

    public long getFastestInterval() {
        return mFastestInterval;
    }

    public void setFastestInterval(long millis) {
        mFastestInterval = millis;
    }
}
