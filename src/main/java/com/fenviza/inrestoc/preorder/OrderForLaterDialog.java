/*
 * Runs the order-timing picker inside a host Dialog: order now, or pick a later date and time that
 * the restaurant's per-weekday slots allow. The constructor starts a slot download through
 * PreOrderController, and inflate() builds the views. When the download answers,
 * onTimeSlotsFetched wires the buttons. orderForLaterTime is the one shared selection. The date
 * picker changes its day, onDateChanged works out a suggested picker time, and the time picker
 * validates and writes the hour and minute. Confirm passes the result to the IOrderForLater
 * callback and closes the host dialog.
 */
package com.fenviza.inrestoc.preorder;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.DotsProgressBar;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "NewApi" })
public class OrderForLaterDialog {

    private TextView mOrderNow;
    private TextView mOrderForLater;
    private IOrderForLater mCallback;
    private View mView;
    private Context mContext;
    private TextView mConfirm;
    private View mDate;
    private View mTime;
    private TextView mDateView;
    private TextView mTimeView;
    private LinearLayout mOrderForLaterLayout;
    private Dialog mDialog;
    private PreOrderController mController;
    private DotsProgressBar progressBar;
    // The selected order date and time; the date and time pickers both write into this object, and
    // confirm reads it.
    private Calendar orderForLaterTime;
    // Suggested hour and minute for the time picker; they stay -1 until onInflate seeds them, and
    // a valid pick overwrites them.
    private int mEstHrs = -1;
    private int mEstMin = -1;
    private static final long ONE_MINUTE_IN_MILLIS = 60000L;
    private static int TIME_PICKER_INTERVAL = 15;
    // The weekday's slot, used by validateTime to check windows; while it is null, any future time
    // passes the window check.
    OrderTimeSlot currentTimeSlot;
    private final static int MIN_DEL_BUFFER_TIME = 30;
    // Minutes that a same-day order must lie ahead of now.
    private int mBufferTime;

    // The request starts at once, and its answer calls onTimeSlotsFetched, which uses views found
    // by onInflate, so inflate() has to run before the response arrives.
    public OrderForLaterDialog(Context context, IOrderForLater callback, Dialog dialog) {

        mContext = context;
        mCallback = callback;
        mDialog = dialog;

        mController = new PreOrderController(mContext, this);
        mController.getDeliverySlotsFromServer();
    }

    public View inflate() {

        mView = LayoutInflater.from(mContext).inflate(R.layout.order_for_later,
                null);

        onInflate();

        return mView;
    }

    private void onInflate() {

        mOrderNow = (TextView) mView.findViewById(R.id.order_now);
        mOrderForLater = (TextView) mView.findViewById(R.id.order_for_later);
        mConfirm = (TextView) mView.findViewById(R.id.confirm);
        mOrderForLaterLayout = (LinearLayout) mView
                .findViewById(R.id.order_for_later_layout);
        progressBar = (DotsProgressBar) mView.findViewById(R.id.dotsProgressBar);
        progressBar.setDotsCount(3);
        mDate = getView().findViewById(R.id.dateselection);
        mTime = getView().findViewById(R.id.timeselection);
        mDateView = (TextView) getView().findViewById(R.id.datetextview);
        mTimeView = (TextView) getView().findViewById(R.id.timeview);

        // A stored value of 0 falls back to the 30-minute minimum.
        mBufferTime = FenviZaApplication.getInstance().getSharedPreferenceInt("blankettime");
        if (mBufferTime == 0) {
            mBufferTime = MIN_DEL_BUFFER_TIME;
        }

        if (ChooseDeliveryBaseUI.isCatering) {
            mOrderNow.setVisibility(View.GONE);
        }

        // Default selection: catering starts three days ahead at the current clock time, otherwise
        // today at midnight; milliseconds are zeroed in both cases.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        if (ChooseDeliveryBaseUI.isCatering) {
            int date = calendar.get(Calendar.DATE);
            calendar.set(Calendar.DATE, date + 3);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }

        // Only the first inflate stores the default; a later inflate keeps whatever was already
        // chosen.
        if (orderForLaterTime == null) {
            orderForLaterTime = calendar;
            mEstHrs = orderForLaterTime.get(Calendar.HOUR_OF_DAY);
            mEstMin = orderForLaterTime.get(Calendar.MINUTE);
        }

        // Calendar.MONTH is zero-based, hence the +1; January (0) shows as 1.
        mDateView.setText(calendar.get(Calendar.DATE) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR));
    }

    // Called once by PreOrderController with the fetch result. Buttons get listeners only on
    // success, so before the answer arrives they do nothing. On failure a toast shows and the host
    // dialog is closed.
    void onTimeSlotsFetched(boolean isSuccessful) {

        progressBar.setVisibility(View.GONE);

        if (isSuccessful) {
            setListeners();

            //  Slot of the selected day of week
            ArrayList<OrderTimeSlot> mTiming = mController.getTimeSlot();
            if (mTiming != null) {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is Sunday's slot;
                // the list needs an entry at each index used, or get throws.
                OrderTimeSlot timing = mTiming.get(orderForLaterTime.get(Calendar.DAY_OF_WEEK) - 1);
                currentTimeSlot = timing;
            }
        } else {
            Toast.makeText(mContext,
                    mContext.getString(R.string.could_not_connect),
                    Toast.LENGTH_LONG).show();
            mDialog.dismiss();
        }
    }

    // Picks the default picker time for the newly chosen date. Today gets the buffer added to the
    // stored time, e.g. midnight plus 30 gives 00:30; the chosen date itself stays. The result is
    // then clamped into the day's opening hours.
    private void onDateChanged() {

        boolean isToday = false;
        // Cloned so that adding the buffer only moves the estimate, not the stored selection.
        Calendar estimate = (Calendar) orderForLaterTime.clone();
        if (DateUtils.isToday(orderForLaterTime.getTimeInMillis())) {
            long orderTime = orderForLaterTime.getTimeInMillis() + (mBufferTime * ONE_MINUTE_IN_MILLIS);
            estimate.setTimeInMillis(orderTime);
            isToday = true;
        }

        mEstHrs = estimate.get(Calendar.HOUR_OF_DAY);
        mEstMin = estimate.get(Calendar.MINUTE);

        //  Pick time from day timings
        OrderTimeSlot timing = mController.getTimeSlot().get(orderForLaterTime.get(Calendar.DAY_OF_WEEK) - 1);
        currentTimeSlot = timing;
        Date opening = timing.getOpeningTime();
        Date closing = timing.getClosingTime();

        if (opening != null) {
            Calendar openingCal = Calendar.getInstance();
            openingCal.setTime(opening);

            int openHr = openingCal.get(Calendar.HOUR_OF_DAY);
            int openMin = openingCal.get(Calendar.MINUTE);

            // Another day always starts at opening time. Today is raised to opening only when its
            // hour is earlier, and only hours are compared. With opening 11:45, an estimate of
            // 09:30 becomes 11:45, but 11:10 stays because both hours are 11.
            if (mEstHrs < openHr || !isToday) {
                mEstHrs = openHr;
                mEstMin = openMin;
            }
        }

        if (closing != null) {
            Calendar closingCal = Calendar.getInstance();
            closingCal.setTime(closing);

            int closingHr = closingCal.get(Calendar.HOUR_OF_DAY);
            int closingMin = closingCal.get(Calendar.MINUTE);

            // Likewise by hour alone: with closing 22:00, an estimate of 23:15 becomes 22:00,
            // while 22:40 stays.
            if (mEstHrs > closingHr) {
                mEstHrs = closingHr;
                mEstMin = closingMin;
            }
        }
    }

    private void setListeners() {

        // Ordering now skips every date and time check and closes the host dialog straight away.
        mOrderNow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.onOrderNowSelected();
                mDialog.dismiss();
            }
        });

        mOrderForLater.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The date and time controls sit in this layout, which is hidden until the user
                // asks to order later.
                mOrderForLaterLayout.setVisibility(View.VISIBLE);
            }
        });

        mDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCalendarDialog(mDateView);

            }
        });

        mTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date text is filled in onInflate, and a new date clears only the time text.
                if (!TextUtils.isEmpty(mDateView.getText()))
                    showTimeDialog();
                else
                    Toast.makeText(mContext,
                            mContext.getString(R.string.set_date),
                            Toast.LENGTH_SHORT).show();

            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Changing the date clears the time text, so a new time must be picked (and
                // validated) before confirm accepts the selection.
                if (orderForLaterTime == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.select_order_date),
                            Toast.LENGTH_SHORT).show();

                } else if (TextUtils.isEmpty(mTimeView.getText())) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.select_order_time),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // Hands over the Date of the combined selection, the chosen date with the last
                    // validated hour and minute.
                    mCallback.onConfirmClicked(orderForLaterTime.getTime());
                    mDialog.dismiss();
                }

            }
        });
    }

    @SuppressLint("NewApi")
    private void showCalendarDialog(final TextView dateView) {

        // Fallback to now when no selection exists yet.
        if (orderForLaterTime == null)
            orderForLaterTime = Calendar.getInstance();

        int year = orderForLaterTime.get(Calendar.YEAR);
        int month = orderForLaterTime.get(Calendar.MONTH);
        int day = orderForLaterTime.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog;

        datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @SuppressLint("NewApi")
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                // The date is applied only while the picker view is on screen.
                if (view.isShown()) {
                    // Fields are set one by one, so the earlier time of day is kept; onDateChanged
                    // then builds a new suggestion from it.
                    orderForLaterTime.set(Calendar.YEAR, year);
                    orderForLaterTime.set(Calendar.MONTH, monthOfYear);
                    orderForLaterTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    dateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    // Clearing the time forces a new time pick for the new date.
                    mTimeView.setText("");
                    onDateChanged();
                }
            }
        }, year, month, day);

        datePickerDialog.getDatePicker().setCalendarViewShown(false);
        Calendar minDateCal = Calendar.getInstance();
        // The earliest pickable day is today, or three days ahead for catering, matching the
        // default set in onInflate.
        minDateCal.set(Calendar.HOUR_OF_DAY, 0);
        minDateCal.set(Calendar.MINUTE, 0);
        minDateCal.set(Calendar.MILLISECOND, 0);
        if (ChooseDeliveryBaseUI.isCatering) {
            int date = minDateCal.get(Calendar.DATE);
            minDateCal.set(Calendar.DATE, date + 3);
        }
        datePickerDialog.getDatePicker().setMinDate(minDateCal.getTimeInMillis());
        datePickerDialog.show();
    }

    @SuppressLint("NewApi")
    protected void showTimeDialog() {

        // Opens at the suggested time in 12-hour mode, since the last argument is false.
        final CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                // Only a time that passes every check reaches orderForLaterTime; a rejected one
                // clears the time text, which blocks confirm.
                if (validateTime(hourOfDay, minute)) {

                    mEstHrs = hourOfDay;
                    mEstMin = minute;
                    Date orderDate = orderForLaterTime.getTime();
                    Calendar orderCal = Calendar.getInstance();
                    if (orderDate != null) {
                        // Keeps the selected date and replaces only the hour and minute.
                        orderCal.setTime(orderDate);
                        orderCal.set(Calendar.HOUR_OF_DAY, mEstHrs);
                        orderCal.set(Calendar.MINUTE, mEstMin);
                        orderForLaterTime.setTime(orderCal.getTime());
                    }

                    String dateString = "";
                    // Pads the minute, so 14 and 5 give "14:05". That text is parsed as H:mm and
                    // reformatted as hh:mm a, e.g. "02:05 PM", with the AM/PM marker taken from
                    // the default locale.
                    if (minute < 10)
                        dateString = hourOfDay + ":0" + minute;
                    else
                        dateString = hourOfDay + ":" + minute;
                    try {
                        SimpleDateFormat fmt = new SimpleDateFormat("H:mm");
                        Date date = fmt.parse(dateString);
                        SimpleDateFormat fmtOut = new SimpleDateFormat("hh:mm a");

                        mTimeView.setText(fmtOut.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mTimeView.setText("");
                    }
                } else {
                    mTimeView.setText("");
                }
            }

        }, mEstHrs, mEstMin, false);

        timePickerDialog.show();
    }

    // Checks run in a fixed order: catering lead time, past time, the day's open windows, and,
    // only when a window matched, the same-day buffer. The first failure shows its own toast.
    @SuppressLint("SimpleDateFormat")
    private boolean validateTime(int hour, int minute) {
        boolean isValid = true;
        Calendar timeCalendar = Calendar.getInstance();
        Calendar currentTimeCalendar = Calendar.getInstance();
        currentTimeCalendar.set(Calendar.SECOND, 0);

        timeCalendar.setTime(orderForLaterTime.getTime());
        timeCalendar.set(Calendar.HOUR_OF_DAY, hour);
        timeCalendar.set(Calendar.MINUTE, minute);
        timeCalendar.set(Calendar.SECOND, 0);

        if (ChooseDeliveryBaseUI.isCatering) {
            long diff = timeCalendar.getTimeInMillis() - currentTimeCalendar.getTimeInMillis();
            // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int. A catering time
            // less than 72 hours from now, to the minute, is rejected.
            if (diff < 3 * 24 * 3600 * 1000) {
                Toast.makeText(mContext, "Place your orders atleast 3 DAYS prior to delivery.",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (timeCalendar.getTimeInMillis() < currentTimeCalendar.getTimeInMillis()) {
            Toast.makeText(mContext, mContext.getString(R.string.selected_past_time),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        String restTimings = "";
        // With no slot loaded, the window check is skipped and isValid stays true.
        if (currentTimeSlot != null) {
            ArrayList<Date> startTimings = currentTimeSlot.getStartTimings();
            ArrayList<Date> endTimings = currentTimeSlot.getEndTimings();

            if (startTimings == null || startTimings.size() == 0) {
                Toast.makeText(mContext, mContext.getString(R.string.time_slot_not_defined),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            // From here on, the time is valid only if some window contains it.
            isValid = false;
            for (int idx = 0; idx < startTimings.size(); idx++) {
                if (!restTimings.isEmpty()) {
                    restTimings += " and ";
                }
                // from time
                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(startTimings.get(idx));

                // Calendar.HOUR is the 12-hour field. A start at 13:05 gives 1 with PM, so it
                // reads "1:05 PM", and noon's 0 with PM becomes 12.
                int openHr = fromCal.get(Calendar.HOUR);
                int openMin = fromCal.get(Calendar.MINUTE);
                String amPm = "AM";
                int ampm = fromCal.get(Calendar.AM_PM);
                if (ampm == Calendar.PM) {
                    amPm = "PM";
                    if (openHr == 0)
                        openHr = 12;
                }

                //  to time
                Calendar toCal = Calendar.getInstance();
                // End times are read by the same index as start times, so the end list must be at
                // least as long as the start list.
                toCal.setTime(endTimings.get(idx));

                int closingHr = toCal.get(Calendar.HOUR);
                int closingMin = toCal.get(Calendar.MINUTE);
                String cAmPm = "AM";
                int cAmpm = toCal.get(Calendar.AM_PM);
                if (cAmpm == Calendar.PM) {
                    cAmPm = "PM";
                    if (closingHr == 0)
                        closingHr = 12;
                }

                // One window's text is added each pass. Two windows give "Restaurant is open
                // between  from 11:00 AM to 3:00 PM and  from 6:00 PM to 10:00 PM" in the message
                // below.
                restTimings += " from " + openHr + ":" +
                        (Integer.toString(openMin).length() == 1? "0"+Integer.toString(openMin) : Integer.toString(openMin)) +
                        " " + amPm + " to " +
                        Integer.toString(closingHr) + ":" +
                        (Integer.toString(closingMin).length() == 1? "0"+Integer.toString(closingMin) : Integer.toString(closingMin)) +
                        " " + cAmPm;

                final Date openingTime = startTimings.get(idx);
                final Date closingTime = endTimings.get(idx);

                //  Add time to date
                Date addedTime = new Date(openingTime.getTime());
                Calendar addedCal = Calendar.getInstance();
                addedCal.setTime(addedTime);
                addedCal.set(Calendar.HOUR_OF_DAY, hour);
                addedCal.set(Calendar.MINUTE, minute);
                long addedDate = addedCal.getTimeInMillis();
                addedTime.setTime(addedDate);


                // Both ends are included. For an 11:00–15:00 window, 15:00 passes and 15:15 does
                // not, and the first window that matches ends the loop.
                if (addedTime.getTime() == openingTime.getTime() || addedTime.getTime() == closingTime.getTime() ||
                        addedTime.after(openingTime) && addedTime.before(closingTime)) {
                    isValid = true;
                    break;
                }
            }

        }

        // The message names every window only when the loop finished without a match, because a
        // match breaks out early.
        if (isValid == false) {
            String msg = "Restaurant is open between " + restTimings;
            Toast.makeText(mContext, msg,
                    Toast.LENGTH_SHORT).show();
        } else if (DateUtils.isToday(orderForLaterTime.getTimeInMillis())) {
            long bufferTimeMillis = mBufferTime * ONE_MINUTE_IN_MILLIS;

            Calendar currentTime = Calendar.getInstance();
            Calendar bufferTime = Calendar.getInstance();
            bufferTime.set(Calendar.SECOND, 0);
            currentTime.set(Calendar.SECOND, 0);
            // Earliest allowed time today is now plus the buffer. At 12:10 with a 30-minute buffer
            // that is 12:40, so picking 12:30 is rejected.
            bufferTime.setTimeInMillis(currentTime.getTimeInMillis() + bufferTimeMillis);

            // Selected time today, compared against now plus buffer
            currentTime.set(Calendar.HOUR_OF_DAY, hour);
            currentTime.set(Calendar.MINUTE, minute);
            if (currentTime.getTime().before(bufferTime.getTime())) {
                isValid = false;
                Toast.makeText(mContext, "Please provide buffer time of " + mBufferTime + " minutes",
                        Toast.LENGTH_SHORT).show();
            }
        }

        return isValid;
    }

    public View getView() {
        return mView;
    }

    // Plain TimePickerDialog; its constructor only keeps the listener.
    public class CustomTimePickerDialog extends TimePickerDialog {

        private TimePicker timePicker;
        private final OnTimeSetListener callback;

        public CustomTimePickerDialog(Context context, OnTimeSetListener callBack,
                                      int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
            this.callback = callBack;
            // TIME_PICKER_INTERVAL is static, so on API level 21 and above the first dialog built
            // sets it to 1 for every instance; below that it stays 15.
            if (Build.VERSION.SDK_INT >= 21)
                TIME_PICKER_INTERVAL = 1;
        }

    }
}
