/*
 * Keeps the profile values of one update request and, when the server answers, hands exactly those
 * values to the controller's updateLocalDB; the response body itself is never read.
 */
package com.fenviza.inrestoc.userprofile.controller;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The server only confirms the update, so the values that were sent are what gets stored.
 */
public class UserProfileResponseListener implements Response.Listener<JSONObject> {

    private IUserProfileController mController;
    private String mName;
    private String mPhno;
    private long mBdate;
    private long mAdate;
    private String mPicPath;

    /**
     * The values are fixed here and have no setters, so what gets stored is what was given at
     * construction.
     */
    public UserProfileResponseListener(IUserProfileController controller, String name, String phno,
                                       long bdate, long adate, String picPath) {
        this.mController = controller;
        this.mName = name;
        this.mPhno = phno;
        this.mBdate = bdate;
        this.mAdate = adate;
        this.mPicPath = picPath;
    }

    /**
     * Volley calls this only for a successful, parsed response, so updateLocalDB runs only after
     * the server accepted the request.
     */
    @Override
    public void onResponse(JSONObject response) {
        mController.updateLocalDB(mName, mPhno, mBdate, mAdate, mPicPath);
    }
}
