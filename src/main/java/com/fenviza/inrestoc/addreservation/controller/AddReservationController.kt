/*
 * Runs the add-reservation screen's server calls and passes each result to the IAddReservation UI
 * given at construction. getServerTime saves a clock value, falling back to the device clock on
 * error, and then tells the UI to start the reservation flow. getMenuForTimeSlot picks a menu
 * version from the chosen weekday and profile. getBookingSlotAvailability asks for slot capacity
 * on one date. addReservationItem builds the reservation JSON inside KotlinUtils.asyncTask,
 * optionally with a pre-order priced from the local billing_table, and posts it to either a
 * duplicate-check or an add endpoint. Listeners receive this controller, and the last slot map is
 * the only state it keeps.
 */
package com.fenviza.inrestoc.addreservation.controller

import android.annotation.SuppressLint
import android.database.Cursor
import android.database.SQLException
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.view.AddReservationItem
import com.fenviza.inrestoc.addreservation.view.IAddReservation
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.menu.controller.MenuErrorListener
import com.fenviza.inrestoc.menu.controller.MenuResponseListener
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles logic flow for Add Reservation requests
 */
class AddReservationController(private val mIAddReservationUI: IAddReservation, private val mActivity: FragmentActivity) : IAddReservationController {

    /**
     * This map holds the last slot availability received and is returned by getBookingSlotMap.
     */
    private var mBookingSlotMap: Map<String, Int> = LinkedHashMap()

    /**
     * Path appended to FenviZaConstant.serverURL; the reply's "time" field is read as a Long and
     * saved as the server time.
     */
    private val API_GET_SERVER_TIME = "/client/getCurrentTime"

    /**
     * Used for real bookings; addReservationItem switches to DUPLICATE_CHECK_API when the item's
     * toCheckDuplicate flag is set.
     */
    private val ADD_RESERVATION_API = "/admin/addRsrvExt"
    private val DUPLICATE_CHECK_API = "/admin/reservationcheck"

    /**
     * Ends with the restId parameter name, so the restaurant id is appended directly and
     * getMenuForTimeSlot may add "&version=" after it.
     */
    private val GET_MENU_API = "/admin/getMenutItems?restId="

    /**
     * Ends with "isApp=", so getBookingSlotAvailability appends 1 and then the resIds and date
     * parameters.
     */
    private val GET_BOOKING_SLOT_CAPACITY_API = "/admin/restosRsrvSlotAvailability?isApp="

    /**
     * With no connection, no request is sent and initiateReservationFlow is not called; the UI
     * shows its no-internet layout and a toast instead.
     */
    override fun getServerTime() {
        if (Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            val serverTimeUrl = FenviZaConstant.serverURL + API_GET_SERVER_TIME
            val request = FenviZaJsonObjectRequest(
                    Request.Method.GET, serverTimeUrl, null,
                    Response.Listener { response ->
                        FenviZaApplication.getInstance().saveServerTime(response.getLong("time"))
                        mIAddReservationUI.initiateReservationFlow()
                    },
                    Response.ErrorListener { error ->
                        FenviZaApplication.getInstance().saveServerTime(Calendar.getInstance().timeInMillis)
                        mIAddReservationUI.initiateReservationFlow()
                        error.printStackTrace()
                    })

            FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request)
        } else {
            mIAddReservationUI.showNoInternetLayout()
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Adds reservation item
     *
     * @param reservationItem New Reservation item
     */
    override suspend fun addReservationItem(reservationItem: AddReservationItem) {
        // The body is built inside KotlinUtils.asyncTask and awaited below, so the request is only
        // created after the JSON is complete.
        val task = KotlinUtils.asyncTask {
            val reservationJson = JSONObject()

            // A JSONException stops the build at the failing put, but the partly filled object is
            // still returned and sent.
            try {
                reservationJson.put("guestname", reservationItem.name)
                reservationJson.put("guestphoneno", reservationItem.phone)
                reservationJson.put("email", reservationItem.email)
                reservationJson.put("guestcount", reservationItem.count)
                reservationJson.put("reservedTime", reservationItem.resDate)
                reservationJson.put("guestcomment", reservationItem.comments)
                // regTime is the device clock at build time, not the server time saved by
                // getServerTime.
                reservationJson.put("regTime", System.currentTimeMillis())
                reservationJson.put("src", 3)
                reservationJson.put("restId", FenviZaConstant.RestaurantID)

                // Zero means no date was given, and then the key is left out rather than sent as
                // 0.
                if (reservationItem.bday != 0L) {
                    reservationJson.put("bday", reservationItem.bday)
                }

                if (reservationItem.anniv != 0L) {
                    reservationJson.put("anniv", reservationItem.anniv)
                }
                // isApp is only put on the duplicate-check body.
                if (reservationItem.toCheckDuplicate)
                    reservationJson.put("isApp", 1)

                // The pre-order block is added only when items exist and the outlet has
                // pay-and-reserve enabled; otherwise only guest fields are sent.
                if (reservationItem.items.isNotEmpty() && Utils.isPayAndReserveEnabledOutlet()) {

                    // rsrvStatus 1 is set only on real bookings that carry a pre-order, never on
                    // the duplicate check.
                    if (!reservationItem.toCheckDuplicate)
                        reservationJson.put("rsrvStatus", 1)
                    val preOrderDetailsJSON = JSONObject()
                    val itemsArray = JSONArray()
                    var total = 0.0
                    for (index in 0 until reservationItem.items.size) {
                        val itemJSON = JSONObject()
                        itemJSON.put("menuitem", reservationItem.items[index].title)
                        itemJSON.put("_id", reservationItem.items[index].menuId)
                        itemJSON.put("cost", reservationItem.items[index].cost)
                        itemJSON.put("quantity", reservationItem.items[index].quantity)
                        // The item JSON is filled before this test, but items with quantity zero
                        // or below are left out of itemsArray and out of total.
                        if (reservationItem.items[index].quantity <= 0)
                            continue
                        val customizationList = reservationItem.items[index].customizations
                        // Null customization entries and null custom items are skipped, and the
                        // "customization" key is added only if at least one entry remains.
                        if (customizationList != null && customizationList.size > 0) {
                            val customArray = JSONArray()
                            for (i in customizationList.indices) {
                                if (customizationList[i] == null)
                                    continue
                                val custJSON = JSONObject()
                                val itemTypeJSON = JSONObject()
                                itemTypeJSON.put("name", customizationList[i].cust_name)
                                custJSON.put("itemType", itemTypeJSON)
                                val custItemsArray = JSONArray()
                                val customItems = customizationList[i].custItems
                                for (j in customItems.indices) {
                                    if (customItems[j] == null)
                                        continue
                                    val custItem = JSONObject()
                                    custItem.put("_id", customItems[j].mId)
                                    custItem.put("menuitem", customItems[j].name)
                                    custItem.put("quantity", customItems[j].quantity)
                                    custItem.put("cost", customItems[j].cost)
                                    custItemsArray.put(custItem)
                                }

                                custJSON.put("custItems", custItemsArray)
                                customArray.put(custJSON)
                            }
                            if (customArray.length() > 0)
                                itemJSON.put("customization", customArray)
                        }

                        val addons = reservationItem.items[index].addons
                        // Addons follow the same rule: null entries are skipped and "addons" is
                        // set only when the array is non-empty.
                        if (addons != null && addons.size > 0) {
                            val addonArray = JSONArray()
                            for (i in addons.indices) {
                                if (addons[i] == null)
                                    continue
                                val custJSON = JSONObject()
                                custJSON.put("_id", addons[i].mId)
                                custJSON.put("menuitem", addons[i].name)
                                custJSON.put("quantity", addons[i].quantity)
                                custJSON.put("cost", addons[i].cost)

                                addonArray.put(custJSON)
                            }
                            if (addonArray.length() > 0)
                                itemJSON.put("addons", addonArray)
                        }
                        itemsArray.put(itemJSON)
                        // total is the pre-tax sum of cost times quantity for the kept items;
                        // customization and addon costs are not added. For example, 2 items at 150
                        // and 1 at 200 give 500.
                        total += reservationItem.items[index].cost * reservationItem.items[index].quantity
                    }

                    preOrderDetailsJSON.put("items", itemsArray)

                    val taxJSONArray = JSONArray()
                    var totalTaxAmount = 0.0

                    // Tax rates come from every row of the local billing_table. A SQLException
                    // keeps the taxes gathered so far, and the finally block always closes the
                    // cursor.
                    var cursor: Cursor? = null
                    try {
                        cursor = DatabaseWrapper.getInstance(mActivity).query(
                                "billing_table",
                                null,
                                null, null, null)

                        if (cursor != null && cursor.moveToFirst()) {
                            var taxPercent: Double
                            while (!cursor.isAfterLast) {
                                val taxJSON = JSONObject()
                                val taxName = cursor.getString(cursor.getColumnIndex("vName"))
                                taxPercent = cursor.getDouble(cursor.getColumnIndex("iValue"))
                                // Only non-zero taxes count; delivery, discount, loyalty and packaging entries are skipped
                                if (taxName.contains("Delivery") || taxName.contains("Discount") || taxName.contains("Loyalty") || taxName.contains("mda") || taxName.contains("Packaging") || taxPercent == 0.0) {
                                    cursor.moveToNext()
                                    continue
                                }
                                taxJSON.put("name", taxName)
                                taxJSON.put("percent", taxPercent)
                                // Each tax is a plain percent of the pre-tax total and is not
                                // compounded with other taxes: 5 percent of 500 gives 25.
                                val taxAmount = taxPercent * total / 100
                                taxJSON.put("amount", taxAmount)
                                taxJSONArray.put(taxJSON)
                                totalTaxAmount += taxAmount
                                cursor.moveToNext()
                            }
                        }

                    } catch (e: SQLException) {
                        e.printStackTrace()
                    } finally {
                        cursor?.close()
                    }

                    preOrderDetailsJSON.put("taxes", taxJSONArray)

                    // totalBill is sent before any discount is applied; discBill below carries the
                    // discounted figure.
                    var totalBill = total + totalTaxAmount
                    preOrderDetailsJSON.put("totalBill", totalBill)
                    val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
                    // The discount used is the entry at FenviZaApplication.placeSpinner, so that
                    // index, set elsewhere, chooses it. An index of -1 or an empty discount list
                    // skips this step.
                    if (FenviZaApplication.placeSpinner != -1 && b2cCategoryResult.discount.size > 0 && (b2cCategoryResult.discount[FenviZaApplication.placeSpinner] != null && b2cCategoryResult.discount[FenviZaApplication.placeSpinner] != -1))
                        // Discount is a percentage of the pre-tax total only; tax is then added
                        // back unchanged. For example, total 500, discount 10 and tax 25 give
                        // discBill 475. A discount of -1 or a missing one means none, and discBill
                        // stays equal to totalBill.
                        totalBill = total - (total * b2cCategoryResult.discount[FenviZaApplication.placeSpinner]) / 100 + totalTaxAmount

                    preOrderDetailsJSON.put("discBill", totalBill)
                    // The payment id is sent on every pre-order, including duplicate checks.
                    preOrderDetailsJSON.put("instaMojoPaymentId", reservationItem.paymentId)

                    reservationJson.put("preOrderDetails", preOrderDetailsJSON)

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            reservationJson
        }

        val jsonRequest = task.await()

        var requestUrl: String? = null

        // The same body goes to either endpoint; only the URL depends on toCheckDuplicate.
        if (reservationItem.toCheckDuplicate)
            requestUrl = FenviZaConstant.serverURL + DUPLICATE_CHECK_API
        else
            requestUrl = FenviZaConstant.serverURL + ADD_RESERVATION_API

        // The response listener keeps resDate, count and the duplicate flag so the reply can be
        // reported with them. Both listeners receive this controller.
        val request = FenviZaJsonObjectRequest(
                requestUrl,
                jsonRequest,
                AddReservationResponseListener(this, reservationItem.resDate, reservationItem.count, reservationItem.toCheckDuplicate),
                AddReservationErrorListener(this))

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request)
    }

    /**
     * Displays response message
     *
     * @param response Whether request was successful
     */
    override fun displayThankyouMsg(response: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean) {
        // A duplicate check leaves the form filled so the user can go on to book; only a real
        // booking clears it.
        if (!isDuplicateCheck)
            mIAddReservationUI.resetUIValues()

        mIAddReservationUI.displayResponseScreen(response, reservedDateInMillis, guestCount, isDuplicateCheck)
    }

    override fun showNoInternetToast() {
        mIAddReservationUI.showNoInternetResponse()
        Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
    }

    /**
     * Fetches menu for selected date profile
     *
     * @param position Selected profile position
     */

    override fun getMenuForTimeSlot(position: Int) {
        // The menu progress layout is shown first; the outcome arrives through
        // MenuResponseListener or MenuErrorListener, which receive this controller.
        mIAddReservationUI.showMenuPGLayout()
        var version = 0
        val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        // version stays 0, which means no version parameter, unless FenviZaConstant.RestaurantID
        // is found in restIds at an index that is also within restNames.
        if (b2cCategoryResult != null && b2cCategoryResult.restNames != null && b2cCategoryResult.restNames.size > 0) {
            for (i in b2cCategoryResult.restNames.indices) {
                if (i >= b2cCategoryResult.restIds.size)
                    break
                if (FenviZaConstant.RestaurantID == b2cCategoryResult.restIds[i]) {
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The chain maps
                    // Sunday to 0 and the other days in reverse, Monday to 6 down to Saturday to
                    // 1, to get the column in menuVersion[i]. For example, Tuesday (3) selects
                    // column 5.
                    var menuport = mIAddReservationUI.selectedCalendarDate[Calendar.DAY_OF_WEEK]
                    if (menuport == 1)
                        menuport = 0
                    else if (menuport == 2)
                        menuport = 6
                    else if (menuport == 3)
                        menuport = 5
                    else if (menuport == 4)
                        menuport = 4
                    else if (menuport == 5)
                        menuport = 3
                    else if (menuport == 6)
                        menuport = 2
                    else if (menuport == 7)
                        menuport = 1
                    else
                        menuport = -1
                    if (menuport != -1) {
                        try {
                            // An index out of range or a null anywhere in
                            // menuVersion[i][menuport][position] is caught and falls back to
                            // version 0.
                            if (b2cCategoryResult.menuVersion[i][menuport].size > 0)
                                version = b2cCategoryResult.menuVersion[i]!![menuport]!![position]!!
                        } catch (e: Exception) {
                            version = 0
                        }

                    }
                }
            }
        }
        val restaurantId = FenviZaConstant.RestaurantID
        val menuUrl: String?
        if (version == 0) {
            menuUrl = FenviZaConstant.serverURL + GET_MENU_API + restaurantId
        } else {
            menuUrl = FenviZaConstant.serverURL + GET_MENU_API + restaurantId + "&version=" + version
        }
        val request = FenviZaJsonObjectRequest(Request.Method.GET, menuUrl, null,
                MenuResponseListener(mActivity, this),
                MenuErrorListener(mActivity, this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request)
    }

    /**
     * Request for booking slot availability
     */
    override fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean) {
        val restaurantIds = JSONArray()
        restaurantIds.put(FenviZaConstant.RestaurantID)

        // Formats month/day/year in the device's default time zone, so the date the server sees
        // follows the local calendar day.
        @SuppressLint("SimpleDateFormat") val slotDate = SimpleDateFormat("MM/dd/yyyy").format(slot)

        // resIds is sent as a JSON array string holding the one RestaurantID, URL-encoded (its quotes and brackets).
        val url = FenviZaConstant.serverURL + GET_BOOKING_SLOT_CAPACITY_API + "1&resIds=" + URLEncoder.encode(restaurantIds.toString(), "UTF-8") + "&date=" + slotDate
        // Failures reuse MenuErrorListener, the same error path as the menu fetch.
        val request = FenviZaJsonArrayRequest(Request.Method.GET,
                url,
                null,
                BookingSlotResponseListener(this, isFinalCheck),
                MenuErrorListener(mActivity, this))

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request)
    }

    /**
     * Replaces the whole map instead of merging it, then notifies the UI with isFinalCheck passed
     * through unchanged.
     */
    override fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean) {
        this.mBookingSlotMap = bookingSlotMap
        mIAddReservationUI.onBookingSlotResponse(isFinalCheck)
    }

    /**
     * Returns an empty map until the first slot response has been stored.
     */
    override fun getBookingSlotMap() = mBookingSlotMap

    /**
     * Passes the menu map straight to the UI and keeps no copy.
     */
    override fun setMenuList(menuMap: Map<String, ArrayList<Menu>>) {
        mIAddReservationUI.setMenuList(menuMap)
    }
}
