/*
 * Finds the device position and uses it to pick the city and outlet in HomeScreenActivity.
 * Construction builds a high-accuracy LocationRequest and connects a GoogleApiClient.
 * checkForLocation either asks the user to turn location on through the settings API or goes
 * straight to updateViews, which onConnected also calls. updateViews takes the last fused fix,
 * passes it to visible home or map fragments and starts a LocationAddress lookup whose reply
 * arrives in GeocoderHandler. That handler gives the Address to a visible delivery fragment or
 * matches the text against cached cities and localities to set the spinners.
 */
package com.fenviza.inrestoc.location

import android.Manifest
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.widget.Toast

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment
import com.fenviza.inrestoc.fragments.MapFragment
import com.fenviza.inrestoc.util.Utils

class LocationEnabler(private val mActivity: HomeScreenActivity) : LocationListener {
    private var locationRequest: LocationRequest
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Starts true and is cleared when the first fix is handled, so later updateViews calls do
     * nothing unless something sets it true again.
     */
    var toUpdateView: Boolean = false

    private val mResultCallbackFromSettings = ResultCallback<LocationSettingsResult> { result ->
        val status = result.getStatus()
        val statusCode = status.getStatusCode()
        when (statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
            }
            // Shows the system dialog for turning location on; its outcome returns to the activity
            // under REQUEST_LOCATION_SETTINGS.
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                status.startResolutionForResult(mActivity, HomeScreenActivity.REQUEST_LOCATION_SETTINGS)
            } catch (e: IntentSender.SendIntentException) {
            }

            else -> {
            }
        }
    }

    init {
        this.toUpdateView = true
        locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Both values are milliseconds: updates about every 30 s, never faster than every 5 s.
        locationRequest.interval = (30 * 1000).toLong()
        locationRequest.fastestInterval = (5 * 1000).toLong()
        initGoogleApiClient()
    }

    private fun initGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {

                    override fun onConnectionSuspended(i: Int) {

                    }

                    override fun onConnected(bundle: Bundle?) {
                        // Connection is asynchronous, so this is the first point where
                        // getLastLocation can give a fix.
                        updateViews()
                    }
                })
                .addOnConnectionFailedListener { }
                .build()
        googleApiClient.connect()
    }

    fun checkForLocation() {
        val fenviZaApplication = FenviZaApplication.getInstance()
        val result = fenviZaApplication!!.b2cCategoryResult
        // With no cached cities there is nothing to match an address against, so no location work
        // starts.
        if (result!!.cities == null || result.cities!!.size <= 0) {
            return
        }
        val locationProvider = Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
        // An empty provider list means every location provider is off, so the settings check is
        // run instead of reading a fix.
        if (locationProvider == null || locationProvider == "") {
            enableGps()
        } else {
            updateViews()
        }

    }

    private fun enableGps() {
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                builder.build())
        result.setResultCallback(mResultCallbackFromSettings)
    }

    private fun updateViews() {
        val location: Location? = getLocationObj()
        if (location != null && this.toUpdateView) {
            // Cleared before the lookup so a second onConnected or checkForLocation call cannot
            // start another geocode for the same session.
            this.toUpdateView = false
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.getting_location), Toast.LENGTH_SHORT).show()
            getAddress(location)
            val currentFragment = mActivity.getSupportFragmentManager()
                    .findFragmentByTag("HOME_FRAGMENT_TAG")
            if (currentFragment is HomeScreenFragment && currentFragment.isVisible()) {
                currentFragment.setCurrentLocation(location)
            }
            val mapFragment = mActivity.getSupportFragmentManager()
                    .findFragmentByTag("DIRECTION_FRAGMENT_TAG")
            if (mapFragment is MapFragment && mapFragment.isVisible()) {
                mapFragment.onLocationRequestReceived(location)
            }

        }
    }

    /**
     * This returns null when permission is missing, the client is still connecting (onConnected
     * reads it then) or no last fix exists. In each case it starts updates, which only happens
     * with permission and a connected client.
     */
    private fun getLocationObj(): Location? {
        var location: Location? = null
        if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && googleApiClient.isConnected) {
            location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient)
        }
        if (location == null) {
            startLocationUpdates()
        }
        return location
    }

    private fun getAddress(location: Location?) {
        if (location != null) {
            val latitude = location.latitude
            val longitude = location.longitude

            val locationAddress = LocationAddress()
            locationAddress.getAddressFromLocation(latitude, longitude,
                    mActivity, GeocoderHandler())
            // Updates are stopped as soon as a usable fix is in hand.
            stopLocationUpdates()
        }
    }

    private fun startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (googleApiClient.isConnected()) {
                // Passes this class as the listener, so fixes arrive in onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this)
            }
        }
    }

    private fun stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
    }

    /** The activity is going: its updates stop and the client lets it go. */
    fun onDestroy() {
        // removeLocationUpdates needs a connected client, so it is skipped when the client never
        // connected.
        if (googleApiClient.isConnected) {
            stopLocationUpdates()
        }
        googleApiClient.disconnect()
    }

    private inner class GeocoderHandler : Handler() {

        override fun handleMessage(message: Message) {
            var locationAddress: String = ""
            var address: Address? = null
            when (message.what) {
                1 -> {
                    val bundle = message.getData()
                    // The worker puts the "address" string in every message it sends, so for what
                    // 1 the value is present.
                    locationAddress = bundle.getString("address")!!
                    address = bundle.getSerializable("addressObj") as Address
                }
                0 -> Toast.makeText(mActivity, mActivity.getResources().getString(R.string.unable_gps_loc), Toast.LENGTH_SHORT).show()
                else -> locationAddress = ""
            }
            val directionFragment = mActivity.getSupportFragmentManager().findFragmentByTag("DIRECTION_FRAGMENT_TAG")
            val deliveryFragment = mActivity.getSupportFragmentManager().findFragmentByTag("DELIVERY_ADDRESS_FRAGMENT")
            // A visible delivery fragment takes priority and gets the Address, which is null for a
            // what 0 reply.
            if (deliveryFragment is DeliveryAddressFragment && deliveryFragment.isVisible()) {
                deliveryFragment.onAddressReceived(address)
            } else if (directionFragment is MapFragment && directionFragment.isVisible()) {

            } else {
                val fenviZaApplication = FenviZaApplication.getInstance()
                val result = fenviZaApplication!!.b2cCategoryResult
                // Empty text (what 0 or unknown codes) or no cities ends handling here, after any
                // toast above.
                if (0 == locationAddress.length || result.cities == null || result.cities!!.size <= 0) {
                    return
                }
                var isCoveredArea = false
                var spinnerPosition = -1
                for (pos in result.cities!!.indices) {
                    val city = result.cities!![pos]
                    // Matching is a plain substring test on the whole text. The first city found
                    // wins, and its index selects the city spinner.
                    if (locationAddress.contains(city!!)) {
                        mActivity.mCitySpinner.setSelection(pos)
                        isCoveredArea = true
                        break
                    }
                    if (pos == result.cities!!.size - 1) {
                    }
                }
                if (!isCoveredArea) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_service), Toast.LENGTH_SHORT).show()
                } else {
                    // The inner break leaves only the restIds loop. If several localities match,
                    // the last one sets placeSpinner and RestaurantID.
                    for (pos in result.locality.indices) {
                        if (Utils.checkForLocality(result.locality[pos],
                                        locationAddress)) {
                            for (res in result.restIds.indices) {
                                // Takes the first restIds index whose name equals the name stored
                                // at the matching locality's index.
                                if (result.restNames[res] == result.restNames[pos]) {
                                    FenviZaApplication.placeSpinner = res
                                    FenviZaConstant.RestaurantID = result.restIds[res]
                                    spinnerPosition = res
                                    break
                                }
                            }
                        }
                    }
                }
                // An uncovered city was told above; a covered city without a matching locality is
                // told here.
                if (spinnerPosition != -1) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.outlet_selected), Toast.LENGTH_SHORT).show()
                    // spinnerPosition is an index into restIds, and here it selects the outlet
                    // spinner.
                    mActivity.setOutletSpinnerSelected(spinnerPosition)
                } else if (isCoveredArea) {
                    Toast.makeText(mActivity, mActivity.getResources().getString((R.string.no_service)), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override public fun onLocationChanged(location: Location?) {
        // An idle client is connected. A connected or connecting one is reconnected, which leads
        // to onConnected and so updateViews again.
        if (!googleApiClient.isConnected && !googleApiClient.isConnecting) {
            if (!googleApiClient.isConnected) {
                googleApiClient.connect()
            }
        } else {
            googleApiClient.disconnect()
            googleApiClient.connect()
        }
    }
}
