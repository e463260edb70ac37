/*
 * Turns one latitude/longitude pair into a readable address on a background thread and reports the
 * result to a Handler. The worker asks Geocoder for at most one match. From it, it builds a
 * multi-line text and an Address holding the street lines, city and pincode. In its finally block
 * it posts one Message: what 1 with the "address" text and "addressObj" when a match was found,
 * otherwise what 0 with a fallback text and a null object.
 */
package com.fenviza.inrestoc.location

import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.fenviza.inrestoc.deliveryaddress.data.Address

import java.io.IOException
import java.util.Locale

class LocationAddress {

    private val TAG = "LocationAddress"

    fun getAddressFromLocation(latitude: Double, longitude: Double,
                               context: Context, handler: Handler) {
        val thread = object : Thread() {
            override fun run() {
                // Geocoder lookups can block on network I/O, which is why the work runs on its own
                // thread and not the caller's.
                val geocoder = Geocoder(context, Locale.getDefault())
                var result: String? = null
                val address = Address()
                try {
                    val addressList = geocoder.getFromLocation(
                            latitude, longitude, 1)
                    // A null or empty list leaves result null, and the finally block turns that
                    // into the what 0 message.
                    if (addressList != null && addressList.size > 0) {
                        val addr = addressList[0]
                        val sb = StringBuilder()
                        var addressLines = ""
                        // maxAddressLineIndex is -1 when the match has no lines, so the range is
                        // then empty and addressLines stays "".
                        for (i in 0..addr.maxAddressLineIndex) {
                            addressLines += addr.getAddressLine(i) ?: "\n"

                        }
                        address.address = addressLines
                        sb.append(addressLines).append("\n")
                        sb.append(addr.getLocality() ?: "").append("\n")
                        sb.append(addr.getPostalCode() ?: "").append("\n")
                        sb.append(addr.getCountryName() ?: "").append("\n")
                        sb.append(addr.getSubAdminArea() ?: "").append("\n")
                        sb.append(addr.getSubLocality() ?: "").append("\n")
                        sb.append(addr.getThoroughfare() ?: "").append("\n")
                        sb.append(addr.getSubThoroughfare() ?: "").append("\n")
                        // Only the address lines, city and pincode reach the Address object; the
                        // other fields appear only in the text.
                        address.city = addr.getLocality() ?: ""
                        address.pincode = addr.getPostalCode() ?: ""
                        result = sb.toString()
                    }
                } catch (e: IOException) {
                    Log.e(TAG, "Unable connect to Geocoder", e)
                } finally {
                    // Built in finally so the handler hears back even after an IOException or any
                    // other throw from the lookup.
                    val msg = Message.obtain()
                    msg.setTarget(handler)
                    if (result != null) {
                        msg.what = 1
                        val bundle = Bundle()
                        // Example: for 12.9, 77.6 the text starts "Latitude: 12.9 Longitude:
                        // 77.6", then a blank line, "Address:" and the built lines.
                        result = "Latitude: $latitude Longitude: $longitude" + "\n\nAddress:\n" + result
                        bundle.putString("address", result!!)
                        bundle.putSerializable("addressObj", address)
                        msg.setData(bundle)
                    } else {
                        msg.what = 0
                        val bundle = Bundle()
                        result = "Latitude: $latitude Longitude: $longitude" + "\n Unable to get address for this lat-long."
                        bundle.putString("address", result)
                        bundle.putSerializable("addressObj", null)
                        msg.setData(bundle)
                    }
                    msg.sendToTarget()
                }
            }
        }
        thread.start()
    }
}
