/*
 * Holds one customer review as shown in the reviews list: name, comment, per-category rating maps,
 * an overall score and a registration time. Two setters transform their input. setRegTime turns a
 * UTC timestamp into a relative label, and setOverAllRating rounds the score to one decimal place.
 * The other setters store values as given.
 */
package com.fenviza.inrestoc.reviews.controller;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class Reviews
{
    String reviewComments;
    String customerName;
    /**
     * Each map pairs rating names with integer scores. addRating replaces this list with the
     * caller's own list object rather than appending to it.
     */
    private ArrayList<Map<String, Integer>> mRatings = new ArrayList<>();
    private String mRegTime;
    private String mEmail;
    private double mOverAllRating;

    public void addRating(ArrayList<Map<String,Integer>> ratings)
    {
        this.mRatings = ratings;
    }

    public ArrayList<Map<String, Integer>> getRating()
    {
        return mRatings;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName(String mCustomerName)
    {
        this.customerName = mCustomerName;
    }

    public String getReviewComments()
    {
        return reviewComments;
    }

    public void setReviewComments(String reviewComments)
    {
        this.reviewComments = reviewComments;
    }

    private String m_id;
    public void setId(String m_id)
    {
        this.m_id = m_id;
    }

    private long mPhonenumber;

    public void setPhonenumber(long mPhonenumber)
    {
        this.mPhonenumber = mPhonenumber;
    }

    public void setEmail(String mEmail)
    {
        this.mEmail = mEmail;
    }

    public String getRegTime()
    {
        return mRegTime;
    }

    /**
     * Stores a relative label such as "today" or "3 days ago", not the raw timestamp. The 'Z' is
     * matched as a literal and the time is read as UTC. A time that does not parse leaves no label.
     */
    public void setRegTime(String mRegTime)
    {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try
        {
            date = format.parse(mRegTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            this.mRegTime = "";
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Both calendars hold absolute instants, so the difference in milliseconds does not depend
        // on the device time zone.
        long diff = Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis();

        // Integer division drops the remainder, so 47 hours gives 1 day and anything under 24
        // hours reads "today".
        long diffdays = diff / (24 * 60 * 60 * 1000);

        if (diffdays == 0)
        {
            this.mRegTime = "today";
        }
        else if (diffdays == 1)
        {
            this.mRegTime = diffdays + " day ago";
        }
        else if (diffdays > 30)
        {
            // Months count as 30 days. Exactly 30 days still reads "30 days ago", 31 to 59 days
            // read "a month ago", and 390 days, which is 13 months, moves on to years.
            long diffmonths = diffdays / 30;
            if(diffmonths == 1)
                this.mRegTime = "a month ago";
            else if (diffmonths > 12)
            {
                // Years count as 365 days. 400 days gives 1 and reads "a year ago", while 370 days
                // is only 12 months and reads "12 months ago".
                long diffyears = diffdays / 365;
                if(diffyears == 1)
                    this.mRegTime = "a year ago";
                else
                    this.mRegTime = diffyears + " years ago";
            }
            else
                this.mRegTime = diffmonths + " months ago";
        }
        else
            this.mRegTime = diffdays + " days ago";
    }

    public double getOverAllRating()
    {
        return mOverAllRating;
    }

    public void setOverAllRating(Double overAllRating)
    {
        // decimal is 10, so the score is rounded to one place: 3.46 becomes 34.6, rounds to 35 and
        // is stored as 3.5. A null argument fails when it is unboxed.
        int decimal = (int) Math.pow(10,1);
        this.mOverAllRating = (double)Math.round(overAllRating*decimal)/decimal;
    }
}
