/*
 * Stand-in for Play services' LocationSettingsRequest (play-services-location is not served
 * here). Every request here is satisfied by the same thing, an enabled location provider (see
 * SettingsApi), so the requests themselves are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
