/*
 * Drives adding, editing and deleting a delivery address: the fragment passes in its view,
 * activity and arguments, and the interactor picks the address to show and the action bar title. A
 * save or delete first reads the customer's name and phone from the first row of customer_table
 * and builds a JSON body whose keys depend on the action. On the UI thread it then posts that body
 * to the server path for the action. A reply with a non-empty addressID rewrites
 * deliveryaddress_table, after which the view shows success and the router moves to the menu cart.
 * The lateinit fields link these steps, so setView, onCreate and onAttach must run before
 * onViewCreated and any server call.
 */
package com.fenviza.inrestoc.deliveryaddress

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.DeliveryAddressFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.KotlinUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class DeliveryAddressInteractor(override val router: DeliveryAddressRouter) : Interactor(router) {
    /**
     * Server paths, each appended to FenviZaConstant.serverURL once updateDetailsInServer picks
     * the URL for an action.
     */
    internal val API_SAVE_ADDRESS = "/client/addDeliveryAddress"
    internal val API_UPDATE_ADDRESS = "/client/updateDeliveryAddress"
    internal val API_DELETE_ADDRESS = "/client/deleteAddress"
    lateinit var fragment: DeliveryAddressFragment
    lateinit var mView: DeliveryAddressView
    /**
     * Set only by onViewCreated; update and delete, both in the request body and in the table
     * write, read the id of this field, not of the address argument they receive.
     */
    private lateinit var mAddress: Address
    lateinit var activity: FragmentActivity
    /**
     * Stays false unless onViewCreated received a serialized "address"; read from outside only
     * through isSavedAddress.
     */
    private var isEdit: Boolean = false

    fun setView(view: DeliveryAddressView) {
        this.mView = view
    }

    fun onCreate(fragment: DeliveryAddressFragment) {
        this.fragment = fragment
    }

    /**
     * Needs onAttach first, because activity is used here. Arguments must carry "address" (edit)
     * or "city" (new). With neither, mAddress stays unset and mView.onViewCreated below throws.
     */
    fun onViewCreated(view: View, arguments: Bundle?) {
        if (arguments != null && arguments.getSerializable("address") != null) {
            mAddress = arguments.getSerializable("address") as Address
            // Only a passed-in address counts as an edit, so a new address started from "city"
            // leaves isSavedAddress false.
            isEdit = true
            (activity as HomeScreenActivity).supportActionBar?.setTitle(activity.getString(R.string.edit_delivery_address))
        } else if (arguments != null && arguments.getString("city") != null) {
            mAddress = Address()
            mAddress.city = arguments.getString("city")
            (activity as HomeScreenActivity).supportActionBar?.setTitle(activity.getString(R.string.add_delivery_address))
        }

        mView.onViewCreated(view, mAddress)
    }

    /**
     * Hands the activity to the view before storing it here; onViewCreated, the request and the DB
     * writes all read this field, so calling them first throws
     * UninitializedPropertyAccessException.
     */
    fun onAttach(activity: FragmentActivity) {
        mView.onAttach(activity)
        this.activity = activity
    }

    fun onAddressReceived(address: Address?) {
        mView.onAddressReceived(address)
    }

    /**
     * True only when the screen is editing an address passed in as the "address" argument.
     */
    val isSavedAddress: Boolean get() {
        return isEdit
    }

    /**
     * Works in two stages: the body is built inside KotlinUtils.asyncTask and awaited, then the
     * request is created and queued inside runOnUiThread, so the URL choice and the send happen
     * only after the params are ready.
     */
    fun updateDetailsInServer(address: Address, action: Action) {
        GlobalScope.launch {
            val deferredParams = KotlinUtils.asyncTask {
                val params = JSONObject()
                var vUserName: String? = null
                var vPhoneNumber: String? = null
                var cursor: Cursor? = null
                try {
                    cursor = DatabaseWrapper.
                            getInstance(activity)
                            .query("customer_table", null, null, null, null)
                    // Only the first customer row is read; with no row, both values stay null, and
                    // org.json's put then leaves phno out of the body.
                    if (cursor != null && cursor.moveToFirst()) {
                        vUserName = cursor.getString(cursor.getColumnIndex("vUserName"))
                        vPhoneNumber = cursor.getString(cursor.getColumnIndex("vPhoneNumber"))
                    }
                } catch (e: SQLException) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }

                try {
                    // The add and update bodies carry the same address data under different key
                    // names (name/addrLabel, pincode/pinCode, address/addrFull); update also sends
                    // addrId, while delete sends only phone, id and mail.
                    when (action) {
                        DeliveryAddressInteractor.Action.ACTION_ADD -> {
                            params.put("name", address.name)
                            params.put("pincode", address.pincode)
                            params.put("address", address.address)
                            params.put("landmark", address.landmark)
                            params.put("city", address.city)
                            params.put("phno", vPhoneNumber)
                            params.put("mail", FenviZaConstant.RestaurantUniqueID + vUserName)
                        }
                        DeliveryAddressInteractor.Action.ACTION_UPDATE -> {
                            params.put("addrLabel", address.name)
                            params.put("pinCode", address.pincode)
                            params.put("addrFull", address.address)
                            params.put("landmark", address.landmark)
                            params.put("city", address.city)
                            params.put("phno", vPhoneNumber)
                            params.put("mail", FenviZaConstant.RestaurantUniqueID + vUserName)
                            params.put("addrId", this@DeliveryAddressInteractor.mAddress.id)
                        }
                        DeliveryAddressInteractor.Action.ACTION_DELETE -> {
                            params.put("custPhoneNo", vPhoneNumber)
                            params.put("addrId", this@DeliveryAddressInteractor.mAddress.id)
                            params.put("mail", FenviZaConstant.RestaurantUniqueID + vUserName)
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                params
            }

            val params = deferredParams.await()

            activity.runOnUiThread {
                // The when covers every Action, so the empty start value is always replaced by
                // serverURL plus that action's path.
                var url = ""
                when (action) {
                    DeliveryAddressInteractor.Action.ACTION_ADD -> url = FenviZaConstant.serverURL + API_SAVE_ADDRESS
                    DeliveryAddressInteractor.Action.ACTION_UPDATE -> url = FenviZaConstant.serverURL + API_UPDATE_ADDRESS
                    DeliveryAddressInteractor.Action.ACTION_DELETE -> url = FenviZaConstant.serverURL + API_DELETE_ADDRESS
                }

                // A reply such as {"addressID":"17"} leads to updateDetailsInDB with "17"; a reply
                // without a non-empty addressID and a network error both reach the view's
                // onDeliveryAddressFailureResponse.
                val request = FenviZaJsonObjectRequest(url, params,
                        Response.Listener { response: JSONObject? ->
                            if (response != null && response.optString("addressID").isNotEmpty()) {
                                onDeliveryAddressSuccessResponse(response.optString("addressID"), action, address)
                            } else {
                                mView.onDeliveryAddressFailureResponse()
                            }
                        },
                        Response.ErrorListener { error: VolleyError? ->
                            onDeliveryAddressFailureResponse()
                        })
                FenviZaNetworkReqManager.getInstance(activity).sendRequest(request)
            }
        }
    }

    /**
     * Forwards the server's id, which only the ACTION_ADD branch stores, as the row's vID.
     */
    internal fun onDeliveryAddressSuccessResponse(addressId: String, action: Action, address: Address) {
        updateDetailsInDB(addressId, action, address)
    }

    internal fun onDeliveryAddressFailureResponse() {
        mView.onDeliveryAddressFailureResponse()
    }

    private fun updateDetailsInDB(addressId: String, action: Action, mAddress: Address) {
        GlobalScope.launch {
            val dbWrite = KotlinUtils.asyncTask {

                val values = ContentValues()

                // Unmark every stored address; the saved one is marked below
                values.put("iSet", 0)
                DatabaseWrapper
                        .getInstance(activity)
                        .update("deliveryaddress_table", values, null, null)

                // Clearing drops the iSet=0 entry, so the same ContentValues now holds only the
                // address columns plus iSet=1 for the row written below.
                values.clear()
                values.put("vName", mAddress.name)
                values.put("vPincode", mAddress.pincode)
                values.put("vAddress", mAddress.address)
                values.put("vLandmark", mAddress.landmark)
                values.put("vCity", mAddress.city)
                values.put("iSet", 1)

                when (action) {
                    DeliveryAddressInteractor.Action.ACTION_ADD -> {
                        values.put("vID", addressId)
                        DatabaseWrapper
                                .getInstance(activity)
                                .insert("deliveryaddress_table", values)
                    }
                    DeliveryAddressInteractor.Action.ACTION_UPDATE -> {
                        // The row keeps its existing id; its name, pincode, address, landmark and
                        // city are overwritten and it becomes the one marked as set.
                        values.put("vID", this@DeliveryAddressInteractor.mAddress.id)
                        DatabaseWrapper
                                .getInstance(activity)
                                .update("deliveryaddress_table", values, "vID = ?", arrayOf(this@DeliveryAddressInteractor.mAddress.id)).toLong()
                    }
                    // A delete removes the row with the loaded id; because every row was unmarked
                    // first, no remaining address has iSet = 1 afterwards.
                    DeliveryAddressInteractor.Action.ACTION_DELETE ->
                        DatabaseWrapper
                                .getInstance(activity)
                                .delete("deliveryaddress_table", "vID = ?", arrayOf(this@DeliveryAddressInteractor.mAddress.id)).toLong()
                }
            }

            dbWrite.await()

            activity.runOnUiThread {
                mView.showSuccessMessage(action)
                router.showMenuCart()
            }
        }
    }

    /**
     * Selects the JSON keys and server path in updateDetailsInServer and the table write in
     * updateDetailsInDB, and is passed on to the view's showSuccessMessage.
     */
    enum class Action {
        ACTION_ADD, ACTION_UPDATE, ACTION_DELETE
    }
}
