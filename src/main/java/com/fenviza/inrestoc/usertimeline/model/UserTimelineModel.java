package com.fenviza.inrestoc.usertimeline.model;

import android.content.Context;
import android.os.Message;

import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;

/**
 * Sorts the timeline entries, newest first, puts a year header (an Integer) before the first entry
 * of each year and notifies observers of the result.
 */
public class UserTimelineModel extends Observable {

    private Context mContext;

    public UserTimelineModel(Context context) {
        this.mContext = context;
    }

    /**
     * Sorts in place by the raw reserved time string, latest first. For same-format ISO UTC strings,
     * string order is the same as time order. A missing time sorts last, and an entry whose time
     * does not parse gets no header.
     */
    public void sortData(ArrayList<UserTimeline> dataList) {
        Collections.sort(dataList, new Comparator<UserTimeline>() {
            @Override
            public int compare(UserTimeline lhs, UserTimeline rhs) {
                String lhsTime = lhs.getReservedTime() == null ? "" : lhs.getReservedTime();
                String rhsTime = rhs.getReservedTime() == null ? "" : rhs.getReservedTime();
                return rhsTime.compareTo(lhsTime);
            }
        });

        ArrayList<Object> timelineWithYears = new ArrayList<>();
        int lastYear = -1;
        for (UserTimeline timeline : dataList) {
            if (timeline.getReservedDate() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(timeline.getReservedDate());
                int year = cal.get(Calendar.YEAR);
                if (year != lastYear) {
                    timelineWithYears.add(year);
                    lastYear = year;
                }
            }
            timelineWithYears.add(timeline);
        }
        notifyObservers(5500, timelineWithYears);
    }

    public void notifyObservers(int constant, Object data) {
        // setChanged is required; without it, Observable.notifyObservers does nothing. Observers
        // get a Message with the code in what and the payload in obj.
        setChanged();
        Message msg = new Message();
        msg.what = constant;
        msg.obj = data;
        super.notifyObservers(msg);
    }
}
