/*
 * The screen's side of the add-reservation controller: the screen calls getServerTime,
 * getBookingSlotAvailability, getMenuForTimeSlot and addReservationItem, and the response
 * listeners report back through displayThankyouMsg, setBookingSlotResponse and
 * showNoInternetToast.
 */
package com.fenviza.inrestoc.addreservation.controller

import com.fenviza.inrestoc.addreservation.view.AddReservationItem
import com.fenviza.inrestoc.menu.view.Menu
import java.util.Date

interface IAddReservationController {

    fun getServerTime()

    suspend fun addReservationItem(reservationItem: AddReservationItem)

    fun displayThankyouMsg(response: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean)

    fun showNoInternetToast()

    fun getMenuForTimeSlot(position: Int)

    fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean)

    fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean)

    /**
     * The slot map from the last setBookingSlotResponse, keyed by slot time.
     */
    fun getBookingSlotMap(): Map<String, Int>

    fun setMenuList(menuMap: Map<String, ArrayList<Menu>>)
}
