/*
 * Stand-in for Play services' LocationSettingsResult (play-services-location is not served
 * here): the answer of SettingsApi.checkLocationSettings.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class LocationSettingsResult {
    private final Status mStatus;

    public LocationSettingsResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
