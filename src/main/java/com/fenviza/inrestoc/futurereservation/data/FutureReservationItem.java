/*
 * Holds one future reservation: its id, party size, status, prepayment and ordered items. Setting
 * the reservation time also derives display strings for the day and the clock time in the device's
 * zone. Setting the order list rebuilds the brief menu from it, so those setters are the way to
 * keep the derived fields in step.
 */
package com.fenviza.inrestoc.futurereservation.data;

import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * Future reservation list item class.
 * </p>
 */
public class FutureReservationItem {

	private String id;
	private int pax;
	private int status;

	private String dateText;
	private String timeText;
	private String rsrvTime;
	private Double prepaidAmt;
	private String paymentId;
	/**
	 * Both lists start empty rather than null, so the getters return a usable list before any
	 * setter runs.
	 */
	private ArrayList<OrderItems> mOrderItems = new ArrayList<OrderItems>();
	private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<FenviZaUtility.BriefMenu>();

	public void setPax(int pax) {
		this.pax = pax;
	}

	public int getPax() {
		return pax;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The raw string is stored first, so getReservedTime returns it even when parsing fails. On
	 * ParseException, dateText and timeText keep their earlier values, which are null if never
	 * set. The input must match the UTC pattern with milliseconds and a literal Z.
	 */
	public void setRsrvTime(String rsrvTime) {
		this.rsrvTime = rsrvTime;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date parsedDate;
		try {
			parsedDate = simpleDateFormat.parse(rsrvTime);
			// Formatting in the default zone and parsing back in that same zone gives the same
			// instant, so parsedDate1 equals parsedDate; the formatters below do the zone
			// conversion.
			simpleDateFormat.setTimeZone(TimeZone.getDefault());

			Date parsedDate1 = simpleDateFormat.parse(simpleDateFormat
					.format(parsedDate));
			// Two-digit day plus the English month abbreviation, upper-cased, such as '05 MAR'.
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.US);
			sdf.setTimeZone(TimeZone.getDefault());
			dateText = sdf.format(parsedDate1);
			dateText = dateText.toUpperCase();

			// Same 12-hour layout as the cancel comment: 09:30 local gives '9:30 AM', and at 12:15
			// HOUR is 0, so it gives '12:15 PM'.
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsedDate1);
			this.timeText = (cal.get(Calendar.HOUR) == 0 ? "12" : cal
					.get(Calendar.HOUR))
					+ ":"
					+ (String.valueOf(cal.get(Calendar.MINUTE)).length() == 2 ? cal
							.get(Calendar.MINUTE) : "0" + cal
							.get(Calendar.MINUTE))
					+ " "
					+ (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDateText() {
		return dateText;
	}

	public String getTimeText() {
		return timeText;
	}

	public String getReservedTime() {
		return rsrvTime;
	}

	public void setPrepaidAmt(Double prepaidAmt) {
		this.prepaidAmt = prepaidAmt;
	}

	public Double getPrepaidAmt() {
		return prepaidAmt;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setBriefMenu(ArrayList<FenviZaUtility.BriefMenu> briefMenu) {
		mBriefMenu = briefMenu;
	}

	public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() {
		return mBriefMenu;
	}

	public ArrayList<OrderItems> getOrderList() {
		return mOrderItems;
	}

	/**
	 * The brief menu is rebuilt from the new list here, so a later setBriefMenu call replaces it.
	 */
	public void setOrderList(ArrayList<OrderItems> orderItems) {
		mOrderItems = orderItems;
		setBriefMenu(FenviZaUtility.constructBriefMenuItem(mOrderItems));
	}

}
