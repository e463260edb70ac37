/*
 * Holds one timeline entry. The raw seated and reserved time strings are kept as given, and from
 * each, when it parses as UTC, the display texts for day and clock time are derived once at set
 * time, so reads never reparse. The order items are kept together with a brief menu built from
 * them. The other fields are stored and returned as they are.
 */
package com.fenviza.inrestoc.usertimeline.data;

import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.order.view.OrderItems;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * One entry of the user timeline: a walk-in (type 0), reservation (1), takeaway (2), home delivery
 * (3), catering (4) or feedback (100).
 * </p>
 */
public class UserTimeline {

    private String id;
    private int status;
    private int type;
    private String comments;
    private String feedbackComments;
    /**
     * Numeric code for where the entry was made, turned into text by getSourceText.
     */
    private int source;
    private String restaurantName;
    private String tableNames;
    private int groupCount;
    private double overAllRating;
    private int delType;
    private double bill;
    private double prepaidAmt;
    private String paymentId;

    /**
     * seatedTime and rsrvTime are the raw server strings; the text fields and reservedDate are
     * derived from them by the two time setters and have no setters of their own.
     */
    private String seatedTime;
    private String seatDateText;
    private String seatTimeText;
    private String registeredTime;
    private String rsrvTime;
    private Date reservedDate;
    private String resDateText;
    private String resTimeText;

    /**
     * Both lists start empty, so the getters return a non-null list until a setter passes null.
     */
    private ArrayList<OrderItems> mOrderItems = new ArrayList<OrderItems>();
    private ArrayList<FenviZaUtility.BriefMenu> mBriefMenu = new ArrayList<FenviZaUtility.BriefMenu>();

    /**
     * Leaves every field at its default: reservedDate and the reserved texts stay null until
     * setReservedTime parses a time, and the seat texts stay null for good, since setSeatedTime is
     * private.
     */
    public UserTimeline() {
    }

    /**
     * The plain fields are set first and the time setters are called last, so the derived texts
     * are filled here when the strings parse; the seated time can be set only through this
     * constructor.
     */
    public UserTimeline(String id, int status, int type, String comments, String seatedTime,
            String reservedTime, String registeredTime, double bill, int source, String restaurantName) {
        this.id = id;
        this.status = status;
        this.type = type;
        this.comments = comments;
        this.registeredTime = registeredTime;
        this.bill = bill;
        this.source = source;
        this.restaurantName = restaurantName;
        setSeatedTime(seatedTime);
        setReservedTime(reservedTime);
    }

    /**
     * Parses a UTC time such as "2024-03-05T14:05:00.000Z"; null when it does not parse.
     */
    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // pattern needs exactly three fraction digits; parse reads from the start of the string
        // and ignores any text after a match.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The trailing Z is matched as a literal, not as a zone, so the zone has to be set here;
        // without it the time would be read in the device's zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return simpleDateFormat.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "05 MAR" in the default zone. */
    private static String dateText(Date date) {
        // Example: 2024-03-05T14:05:00.000Z in a UTC+5:30 zone gives "05 MAR" here and "7:35 PM"
        // from timeText; 20:00Z that day is already 01:30 on the next day there and gives "06
        // MAR".
        return new SimpleDateFormat("dd MMM", Locale.US).format(date).toUpperCase(Locale.US);
    }

    /** "2:05 PM" in the default zone. */
    private static String timeText(Date date) {
        return new SimpleDateFormat("h:mm a", Locale.US).format(date);
    }

    /**
     * The seat date and time texts keep their earlier values when the time does not parse.
     */
    private void setSeatedTime(String seatedTime) {
        this.seatedTime = seatedTime;
        Date date = parseTime(seatedTime);
        if (date != null) {
            seatDateText = dateText(date);
            seatTimeText = timeText(date);
        }
    }

    /**
     * The reserved date and its texts keep their earlier values when the time does not parse.
     */
    public void setReservedTime(String reservedTime) {
        // The raw string is stored even when it does not parse, so getReservedTime then returns
        // the new string while getReservedDate still returns the earlier date, or null if none
        // parsed before.
        this.rsrvTime = reservedTime;
        Date date = parseTime(reservedTime);
        if (date != null) {
            reservedDate = date;
            resDateText = dateText(date);
            resTimeText = timeText(date);
        }
    }

    public String getReservedTime() {
        return rsrvTime;
    }

    /**
     * Null until a reserved time has parsed; UserTimelineModel reads the year for its headers from
     * this value.
     */
    public Date getReservedDate() {
        return reservedDate;
    }

    public String getResDateText() {
        return resDateText;
    }

    public String getResTimeText() {
        return resTimeText;
    }

    public String getSeatDateText() {
        return seatDateText;
    }

    public String getSeatTimeText() {
        return seatTimeText;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public void setFeedbackComments(String feedbackComments) {
        this.feedbackComments = feedbackComments;
    }

    public String getFeedbackComments() {
        return feedbackComments;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Source 3 is the app, 2 the web; anything else was entered at the restaurant.
     */
    public String getSourceText() {
        switch (source) {
            case 3:
                return "via App";
            case 2:
                return "via Web";
            default:
                return "at Restaurant";
        }
    }

    public void setRestaurantName(String restaurantName) {
        this.restaurantName = restaurantName;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public void setTableNames(String tableNames) {
        this.tableNames = tableNames;
    }

    public String getTableNames() {
        return tableNames;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setOverAllRating(double overAllRating) {
        this.overAllRating = overAllRating;
    }

    public double getOverAllRating() {
        return overAllRating;
    }

    public void setDelType(int delType) {
        this.delType = delType;
    }

    public int getDelType() {
        return delType;
    }

    public void setBill(double bill) {
        this.bill = bill;
    }

    public double getBill() {
        return bill;
    }

    public void setPrepaidAmt(double prepaidAmt) {
        this.prepaidAmt = prepaidAmt;
    }

    public double getPrepaidAmt() {
        return prepaidAmt;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Returns the held list itself, so a caller's changes to it show in this entry.
     */
    public ArrayList<FenviZaUtility.BriefMenu> getBriefMenu() {
        return mBriefMenu;
    }

    /**
     * The brief menu is rebuilt from the new order list on every call.
     */
    public void setOrderList(ArrayList<OrderItems> orderItems) {
        // The caller's list is stored as it is, and the brief menu is computed from it only here,
        // so later changes to that list reach getBriefMenu only through another call.
        mOrderItems = orderItems;
        mBriefMenu = FenviZaUtility.constructBriefMenuItem(mOrderItems);
    }
}
