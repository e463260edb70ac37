/*
 * Stand-in for Play services' Api token (play-services-base is not served here). It only names
 * the API a GoogleApiClient is built for; LocationServices.API is the one the app adds.
 */
package com.google.android.gms.common.api;

public class Api {
}
