/*
 * Stand-in for Play services' ConnectionResult (play-services-base is not served here). Handed to
 * GoogleApiClient.OnConnectionFailedListener when the device has no location service.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
