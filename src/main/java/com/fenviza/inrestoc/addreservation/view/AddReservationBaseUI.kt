/*
 * onCreate sets the click handlers, reads the saved customer on the database thread and asks the
 * controller for the server time; the controller answers through the IAddReservation methods at
 * the end of the class. Picking a date fetches that day's slot map, and picking a time reads
 * covers from the map already fetched. Submitting validates the form, fetches the map again as a
 * final check, compares covers left with guests, and then runs a two-step send: a duplicate check,
 * whose success answer triggers the real add. mDateSet and mHour >= 0 together gate reserve,
 * preOrder and showSlotInfo.
 */
package com.fenviza.inrestoc.addreservation.view

import android.database.Cursor
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.controller.AddReservationController
import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.MainQueue
import com.fenviza.inrestoc.database.DatabaseThread
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.util.Utils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The reserve-a-table screen: date (from the server's today, outlet holidays disabled) and time,
 * the covers left in that slot, guests, comments and an optional pre-order. Reserving checks the
 * slot again, then asks whether the phone already has a reservation that day, then adds it.
 */
class AddReservationBaseUI(private val mBaseView: View, private val mActivity: FragmentActivity) : IAddReservation,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Built with this screen as its view, so every controller callback comes back through the
     * overrides below.
     */
    private val mController: IAddReservationController = AddReservationController(this, mActivity)
    /**
     * Date part only; onDateSet clears it to midnight of the picked day, and sendReservation adds
     * the hour and minute on a copy.
     */
    private var mSelectedDate: Calendar = Calendar.getInstance()
    /**
     * False until a date is picked and again after resetUIValues.
     */
    private var mDateSet = false
    /** The picked time as hour of day and minute; mHour is -1 until a time is picked. */
    private var mHour = -1
    private var mMinute = 0
    /**
     * Birthday and anniversary read from customer_table by fillCustomer and sent with the
     * reservation; 0 until that read has run.
     */
    private var mBday = 0L
    private var mAnniv = 0L
    /**
     * Every dish listed for pre-order, with the quantity its +/- buttons set; sendReservation
     * sends only those above 0.
     */
    private val mMenuItems = ArrayList<Menu>()

    private fun text(id: Int) = mBaseView.findViewById(id) as TextView

    /**
     * Trimmed, so a field holding only spaces counts as empty.
     */
    private fun value(id: Int) = text(id).text.toString().trim()

    private fun show(id: Int, visible: Boolean) {
        mBaseView.findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** The chosen outlet's entry of a per-outlet config list. */
    private fun <T> forOutlet(list: List<T>?): T? {
        // A negative index, an index past the end or a null list gives null instead of an
        // exception; e.g. a list of 2 with outlet 2 gives null.
        val outlet = FenviZaApplication.placeSpinner
        return if (list != null && outlet >= 0 && outlet < list.size) list[outlet] else null
    }

    /**
     * Must run first: it sets the handlers and starts the customer read and the server-time
     * request.
     */
    fun onCreate() {
        mBaseView.findViewById<View>(R.id.rsrv_date).setOnClickListener { pickDate() }
        mBaseView.findViewById<View>(R.id.rsrv_time).setOnClickListener { pickTime() }
        mBaseView.findViewById<View>(R.id.rsrv_submit).setOnClickListener { reserve() }
        mBaseView.findViewById<View>(R.id.rsrv_preorder).setOnClickListener { preOrder() }
        fillCustomer()
        mController.getServerTime()
    }

    private fun fillCustomer() {
        // Reads the first customer_table row off the caller's thread; the text fields are set in a
        // block posted to MainQueue. With no rows nothing is filled.
        DatabaseThread.execute {
            var cursor: Cursor? = null
            try {
                cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val name = cursor.getString(cursor.getColumnIndex("vCustomerName"))
                    val phone = cursor.getString(cursor.getColumnIndex("vPhoneNumber"))
                    val email = cursor.getString(cursor.getColumnIndex("vUserName"))
                    mBday = cursor.getLong(cursor.getColumnIndex("iBirthdate"))
                    mAnniv = cursor.getLong(cursor.getColumnIndex("iAnniversary"))
                    MainQueue.post {
                        text(R.id.rsrv_name).text = name
                        text(R.id.rsrv_phone).text = phone
                        text(R.id.rsrv_email).text = email
                    }
                }
            } finally {
                // Closed on every path, including when a column lookup throws.
                cursor?.close()
            }
        }
    }

    private fun pickDate() {
        val today = Calendar.getInstance()
        // The earliest pickable day comes from the server's time, not the phone's clock.
        today.timeInMillis = FenviZaApplication.getInstance().serverTime
        // Opens on the last picked date, or on the server's time once initiateReservationFlow has
        // set mSelectedDate.
        val dialog = DatePickerDialog.newInstance(this, mSelectedDate.get(Calendar.YEAR),
                mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH))
        dialog.minDate = today
        // Holidays are per-outlet epoch milliseconds; each becomes a Calendar the picker disables.
        // A missing or empty list leaves every day open.
        val holidays = forOutlet(FenviZaApplication.getInstance().b2cCategoryResult?.holidays)
        if (holidays != null && holidays.isNotEmpty()) {
            dialog.disabledDays = holidays.map { val day = Calendar.getInstance(); day.timeInMillis = it; day }.toTypedArray()
        }
        dialog.show(mActivity.fragmentManager, "RSRV_DATE_PICKER")
    }

    private fun pickTime() {
        val now = Calendar.getInstance()
        // Starts on the current hour until a time is picked, then on the picked time; false
        // selects the 12-hour clock.
        TimePickerDialog.newInstance(this, if (mHour < 0) now.get(Calendar.HOUR_OF_DAY) else mHour, mMinute, false)
                .show(mActivity.fragmentManager, "RSRV_TIME_PICKER")
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        mSelectedDate = Calendar.getInstance()
        // clear() zeroes every field first, so set leaves mSelectedDate at midnight of the picked
        // day.
        mSelectedDate.clear()
        mSelectedDate.set(year, monthOfYear, dayOfMonth)
        mDateSet = true
        text(R.id.rsrv_date).text = SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault()).format(mSelectedDate.time)
        // The old covers text and any loaded pre-order menu belong to the previous date, so both
        // are cleared before the new day's slots are fetched; false means the answer only
        // refreshes the covers text.
        text(R.id.rsrv_slot_info).text = ""
        clearMenu()
        mController.getBookingSlotAvailability(mSelectedDate.time, false)
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        mHour = hourOfDay
        mMinute = minute
        text(R.id.rsrv_time).text = timeText()
        // Uses the slot map already fetched for the date; no request is made.
        showSlotInfo()
    }

    private fun timeText(): String {
        val time = Calendar.getInstance()
        // Only hour and minute are set on today's date, since only the time is formatted.
        time.set(Calendar.HOUR_OF_DAY, mHour)
        time.set(Calendar.MINUTE, mMinute)
        return SimpleDateFormat("h:mm a", Locale.getDefault()).format(time.time)
    }

    /** The picked time as the slot map's key: 12-hour "hhmm", as FenviZaJSONParser.parseBookingSlots makes it. */
    private fun slotKey() = String.format(Locale.US, "%02d%02d", if (mHour % 12 == 0) 12 else mHour % 12, mMinute)

    /** Covers left in the picked slot: the outlet's booking capacity less the covers booked; null when no slot starts then. */
    private fun coversLeft(): Int? {
        // E.g. 19:30 gives key "0730" and 0:05 gives "1205"; a time with no entry in the map
        // returns null here.
        val booked = mController.getBookingSlotMap()[slotKey()] ?: return null
        // Capacity is the first entry of the outlet's bookingSlotLimit, or 0 when none is
        // configured; capacity 40 with 35 booked leaves 5, and more booked than the capacity gives
        // a negative count.
        val capacity = forOutlet(FenviZaApplication.getInstance().b2cCategoryResult?.bookingSlotLimit)?.firstOrNull() ?: 0
        return capacity - booked
    }

    private fun showSlotInfo() {
        // Nothing is shown until both a date and a time are picked.
        if (!mDateSet || mHour < 0)
            return
        val left = coversLeft()
        text(R.id.rsrv_slot_info).text = if (left == null) mActivity.getString(R.string.rsrv_no_slot, timeText())
        else mActivity.getString(R.string.rsrv_covers_left, left, timeText())
    }

    /**
     * Empty or non-numeric input counts as 0 guests, which the minimum check in reserve always
     * rejects.
     */
    private fun guests() = value(R.id.rsrv_guests).toIntOrNull() ?: 0

    private fun reserve() {
        Utils.hideSoftKeyboard(mBaseView)
        // Name, phone, date and time are required; email and comments may be empty.
        if (value(R.id.rsrv_name).isEmpty() || value(R.id.rsrv_phone).isEmpty() || !mDateSet || mHour < 0) {
            Toast.makeText(mActivity, R.string.rsrv_fill_all, Toast.LENGTH_SHORT).show()
            return
        }
        // The outlet's minPax raised to at least 1, and 1 with no config; e.g. minPax 0 gives 1,
        // minPax 4 gives 4.
        val minGuests = Math.max(1, forOutlet(FenviZaApplication.getInstance().b2cCategoryResult?.minPax) ?: 1)
        if (guests() < minGuests) {
            Toast.makeText(mActivity, mActivity.getString(R.string.rsrv_min_guests, minGuests), Toast.LENGTH_SHORT).show()
            return
        }
        // The slot map is fetched again so the covers left are current at submit time; true makes
        // onBookingSlotResponse go on to the guest check and the send.
        showProgress(true)
        mController.getBookingSlotAvailability(mSelectedDate.time, true)
    }

    private fun preOrder() {
        if (!mDateSet || mHour < 0) {
            Toast.makeText(mActivity, R.string.rsrv_pick_date_first, Toast.LENGTH_SHORT).show()
            return
        }
        // The position is the picked slot's index in the map's key order; a time with no slot
        // gives -1, which max turns into 0.
        mController.getMenuForTimeSlot(Math.max(0, mController.getBookingSlotMap().keys.indexOf(slotKey())))
    }

    /**
     * Called with true to ask the server about a same-day reservation for the phone, then with
     * false from displayResponseScreen to add it; both calls rebuild the item from the current
     * form.
     */
    private fun sendReservation(checkDuplicate: Boolean) {
        val item = AddReservationItem()
        item.name = value(R.id.rsrv_name)
        item.phone = value(R.id.rsrv_phone)
        item.email = value(R.id.rsrv_email)
        item.count = guests()
        // A copy, so adding the time leaves mSelectedDate at midnight for later calls and for
        // getSelectedCalendarDate.
        val reservedTime = mSelectedDate.clone() as Calendar
        reservedTime.set(Calendar.HOUR_OF_DAY, mHour)
        reservedTime.set(Calendar.MINUTE, mMinute)
        item.resDate = reservedTime.timeInMillis
        item.comments = value(R.id.rsrv_comments)
        item.bday = mBday
        item.anniv = mAnniv
        item.toCheckDuplicate = checkDuplicate
        // The Menu objects from mMenuItems are themselves changed and added, not copies.
        for (menu in mMenuItems) {
            if (menu.quantity > 0) {
                // A pre-order takes the plain dish, without customizations or add-ons.
                menu.customizations = null
                menu.addons = null
                item.items.add(menu)
            }
        }
        // addReservationItem is a suspend function, so it runs in a coroutine; its answer comes
        // back through displayResponseScreen.
        GlobalScope.launch { mController.addReservationItem(item) }
    }

    /**
     * Disables submit while a request runs so a second tap can't start another check; starting
     * also hides the previous result.
     */
    private fun showProgress(show: Boolean) {
        show(R.id.rsrv_loading, show)
        mBaseView.findViewById<View>(R.id.rsrv_submit).isEnabled = !show
        if (show)
            show(R.id.rsrv_result, false)
    }

    /**
     * Ends the progress state and shows the message as the result.
     */
    private fun showResult(message: String) {
        showProgress(false)
        text(R.id.rsrv_result).text = message
        show(R.id.rsrv_result, true)
    }

    private fun clearMenu() {
        // Items and rows are dropped together so mMenuItems matches the rows shown.
        mMenuItems.clear()
        (mBaseView.findViewById(R.id.rsrv_menu_list) as LinearLayout).removeAllViews()
    }

    /**
     * The pre-order button shows only for pay-and-reserve outlets, and the date picker's start
     * moves to the server's time.
     */
    override fun initiateReservationFlow() {
        show(R.id.rsrv_loading, false)
        show(R.id.rsrv_form, true)
        show(R.id.rsrv_preorder, Utils.isPayAndReserveEnabledOutlet())
        mSelectedDate.timeInMillis = FenviZaApplication.getInstance().serverTime
    }

    override fun showNoInternetLayout() {
        show(R.id.rsrv_loading, false)
        show(R.id.rsrv_form, false)
        show(R.id.rsrv_no_internet, true)
    }

    /**
     * Clears date, time, slot text, guests, comments and pre-order; name, phone and email keep
     * what fillCustomer set.
     */
    override fun resetUIValues() {
        mDateSet = false
        mHour = -1
        text(R.id.rsrv_date).setText(R.string.rsrv_pick_date)
        text(R.id.rsrv_time).setText(R.string.rsrv_pick_time)
        text(R.id.rsrv_slot_info).text = ""
        text(R.id.rsrv_guests).text = ""
        text(R.id.rsrv_comments).text = ""
        clearMenu()
    }

    /**
     * For a duplicate check, success sends the real add and failure stops with the duplicate
     * message; for an add, success shows the guest count and reserved date and time, and failure
     * shows the not-taken message.
     */
    override fun displayResponseScreen(response: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean) {
        if (isDuplicateCheck) {
            // The check went through when no reservation exists for the phone that day.
            if (response) sendReservation(false) else showResult(mActivity.getString(R.string.rsrv_duplicate))
            return
        }
        showResult(if (response) mActivity.getString(R.string.rsrv_thank_you, guestCount,
                SimpleDateFormat("EEE, d MMM yyyy, h:mm a", Locale.getDefault()).format(Date(reservedDateInMillis)))
        else mActivity.getString(R.string.rsrv_not_taken))
    }

    override fun showNoInternetResponse() {
        // Both the submit and the menu spinners are ended, since either request may be the one
        // that failed.
        showProgress(false)
        show(R.id.rsrv_menu_progress, false)
    }

    override fun showMenuPGLayout() {
        show(R.id.rsrv_menu_progress, true)
    }

    /**
     * Returns the field itself, so changing the returned Calendar changes the picked date.
     */
    override fun getSelectedCalendarDate(): Calendar = mSelectedDate

    /**
     * The covers text is refreshed after every fetch. On the final check, no slot at the picked
     * time or fewer covers than guests stops the send; e.g. 5 left with 6 guests shows slot full,
     * while 5 with 5 goes on to the duplicate check.
     */
    override fun onBookingSlotResponse(isFinalCheck: Boolean) {
        showSlotInfo()
        if (!isFinalCheck)
            return
        val left = coversLeft()
        if (left == null || left < guests()) {
            showResult(if (left == null) mActivity.getString(R.string.rsrv_no_slot, timeText())
            else mActivity.getString(R.string.rsrv_slot_full, left, timeText()))
            return
        }
        sendReservation(true)
    }

    /**
     * Rebuilds the pre-order list from scratch, every dish starting at quantity 0.
     */
    override fun setMenuList(menuMap: Map<String, ArrayList<Menu>>) {
        show(R.id.rsrv_menu_progress, false)
        clearMenu()
        val list = mBaseView.findViewById(R.id.rsrv_menu_list) as LinearLayout
        for ((category, menus) in menuMap) {
            // Featured dishes are listed again under their own category.
            if (category == "RECOMMENDED")
                continue
            for (menu in menus) {
                menu.quantity = 0
                mMenuItems.add(menu)
                val row = LayoutInflater.from(mActivity).inflate(R.layout.preorder_item, list, false)
                (row.findViewById(R.id.preorder_item_name) as TextView).text = mActivity.getString(R.string.rsrv_preorder_item,
                        menu.title, mActivity.getString(R.string.Rs), DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(menu.cost))
                val quantity = row.findViewById(R.id.preorder_item_qty) as TextView
                // The buttons change the same Menu object held in mMenuItems, which
                // sendReservation reads; minus stops at 0.
                row.findViewById<View>(R.id.preorder_item_plus).setOnClickListener {
                    menu.quantity = menu.quantity + 1
                    quantity.text = menu.quantity.toString()
                }
                row.findViewById<View>(R.id.preorder_item_minus).setOnClickListener {
                    menu.quantity = Math.max(0, menu.quantity - 1)
                    quantity.text = menu.quantity.toString()
                }
                list.addView(row)
            }
        }
    }
}
