/*
 * Turns one successful timeline response into UserTimeline entries and passes them to the
 * controller, which does the rest; the context is held only to look up a string resource.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the user timeline and hands the entries to the controller; an empty timeline is also
 * reported with the no-data text.
 */
public class UserTimelineResponseListener implements Response.Listener<JSONObject> {

    private UserTimelineController mUserTimelineController;
    private Context mContext;

    public UserTimelineResponseListener(UserTimelineController userTimelineController, Context context) {
        mUserTimelineController = userTimelineController;
        mContext = context;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<UserTimeline> timeline = FenviZaJSONParser.parseUserTimelineResponse(response);
        // The list goes out before the empty check, so an empty timeline reaches the controller
        // twice: first as an empty list, then as the no-data text. The parser must return a
        // non-null list, since isEmpty is called on it unguarded.
        mUserTimelineController.notifyDataFromServer(timeline);
        if (timeline.isEmpty()) {
            mUserTimelineController.setErrorResponse(mContext.getResources().getString(R.string.no_timeline_data));
        }
    }
}
