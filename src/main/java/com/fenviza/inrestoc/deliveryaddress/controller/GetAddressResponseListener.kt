/*
 * Handles a successful address fetch by replacing the locally stored delivery addresses with the
 * parsed list.
 */
package com.fenviza.inrestoc.deliveryaddress.controller

import android.app.Activity
import android.content.ContentValues
import com.android.volley.Response
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.database.DatabaseWrapper
import org.json.JSONObject

class GetAddressResponseListener(internal var mActivity: Activity) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val addresses = FenviZaJSONParser.parseGetAddress(response)
        // A null or empty parse result leaves the stored rows as they are, rather than clearing
        // them.
        if (addresses != null && !addresses.isEmpty()) {

            // Deleting with a null where clause removes every row, so the table then holds only
            // this response's addresses.
            DatabaseWrapper.getInstance(mActivity).delete("deliveryaddress_table", null, null)

            // Each address becomes one row; the selected field is not stored.
            for (i in addresses.indices) {

                val values = ContentValues()

                values.put("vName", addresses[i].name)
                values.put("vPincode", addresses[i].pincode)
                values.put("vAddress", addresses[i].address)
                values.put("vLandmark", addresses[i].landmark)
                values.put("vCity", addresses[i].city)
                values.put("vState", addresses[i].state)
                values.put("vPhonenumber", addresses[i].phno)
                values.put("vID", addresses[i].id)

                DatabaseWrapper.getInstance(mActivity).insert("deliveryaddress_table", values)
            }
        }
    }
}
