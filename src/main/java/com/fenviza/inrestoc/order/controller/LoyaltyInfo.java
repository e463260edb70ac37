/*
 * Keeps the loyalty programme settings and the user's point balance in a lazily built singleton.
 * Construction parses the settings JSON stored under loyaltyInfo in shared preferences. When the
 * programme is enabled, it then reads the phone number from the customer table on a background
 * thread and requests the point balance from the server, whose reply sets earnedPoints and
 * mInitSuccess. getStatus and showPopup depend on that reply, and getRedeemablePoints caps its
 * result by the balance the reply set.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyInfo {

    private final static String API_GET_LOYALTY_POINTS = "/client/getUserLoyalty?restId=";
    private final Context context = FenviZaApplication.getInstance();
    private static LoyaltyInfo sInstance;
    private boolean status;
    private int type;
    private String maxRedeem;
    private int earnPoints;
    private int minAmt;
    private int expireTime;
    private boolean earnCond;
    private boolean redeemCond;
    private int couponClubbed;
    private String redeemConditionMode;
    /**
     * Stays "0" when maxRedeem has no usable value, so a non-percentage mode then allows zero
     * points.
     */
    private String redeemValue = "0";
    PopupWindow popupWindow;
    private int earnedPoints;
    /**
     * Set only by the point-balance callbacks: true after a successful reply, false after an
     * error, and false by default until either arrives.
     */
    private boolean mInitSuccess;

    private LoyaltyInfo() {
        String str = FenviZaApplication.getInstance().getSharedPreferenceItem("loyaltyInfo");
        // With no stored settings, every field keeps its default, status stays false and no point
        // request is made.
        if(str == null){
            return;
        }
        try {
            JSONObject loyaltyInfoJson = new JSONObject(str);
            status = loyaltyInfoJson.optBoolean("status");
            type = loyaltyInfoJson.optInt("type");
            earnPoints = loyaltyInfoJson.optInt("earnPoints");
            minAmt = loyaltyInfoJson.optInt("minAmt");
            expireTime = loyaltyInfoJson.optInt("expireTime");
            maxRedeem = loyaltyInfoJson.optString("maxRedeem");
            earnCond = loyaltyInfoJson.optBoolean("earnCond");
            redeemCond = loyaltyInfoJson.optBoolean("redeemCond");
            couponClubbed = loyaltyInfoJson.optInt("couponClubbed");
            // maxRedeem is nested JSON stored as a string. If it is absent, optString gives "" and
            // this throws, so mode stays null and value stays "0" (nothing redeemable) while the
            // fields above keep their parsed values.
            JSONObject maxRedeemInfoJson = new JSONObject(maxRedeem);
            redeemConditionMode = maxRedeemInfoJson.optString("mode");
            redeemValue = maxRedeemInfoJson.optString("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(status) {
            getUsersLoyaltyPoints();
        }
    }

    public static LoyaltyInfo getInstance() {
        if (sInstance == null) {
            sInstance = new LoyaltyInfo();
        }
        return sInstance;
    }

    /**
     * Discards the current instance and builds a new one, which re-reads the stored settings and,
     * if the programme is enabled, fetches the balance again; until that reply arrives, the new
     * instance reports no points.
     */
    public static void refresh() {
        sInstance = null;
        getInstance();
    }

    private void getUsersLoyaltyPoints(){
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                // The database read runs off the main thread; the request is then built in
                // onPostExecute on the main thread.
                return loadPhoneNumber();
            }

            @Override
            protected void onPostExecute(String phoneNumber){
                requestLoyaltyPoints(phoneNumber);
            }

            protected String loadPhoneNumber() {
                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(context).query("customer_table", null, null, null, null);
                    // Only the first customer row is used; with no row or a SQL error, the phone
                    // number passed on is null.
                    if(cursor != null && cursor.moveToFirst()){
                        return cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }finally {
                    if (cursor != null)
                        cursor.close();
                }
                return null;
            }

            protected void requestLoyaltyPoints(String phoneNumber){
                String url = FenviZaConstant.serverURL + API_GET_LOYALTY_POINTS+ FenviZaConstant.DefaultRestaurantID+"&phoneNo="+Uri.encode(phoneNumber);

                FenviZaJsonObjectRequest req = new FenviZaJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without points counts as a zero balance, which still marks
                        // loading as successful but keeps the popup hidden.
                        earnedPoints = response.optInt("points",0);
                        mInitSuccess = true;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mInitSuccess = false;
                    }
                });
                FenviZaNetworkReqManager.getInstance(context).sendRequest(req);
            }
        }.execute();
    }

    public int getCouponClubbed() {
        return couponClubbed;
    }

    public int getEarnPoints() {
        return earnPoints;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public int getMinAmt() {
        return minAmt;
    }

    /**
     * True only when the programme is enabled and the balance request has succeeded.
     */
    public boolean getStatus() {
        return status && mInitSuccess;
    }

    public int getType() {
        return type;
    }

    public String getMaxRedeem() {
        return maxRedeem;
    }

    public void showPopup(Context context){
        if(!mInitSuccess || earnedPoints <= 0) {
            hidePopup();
            return;
        }
        // Inflated on every call, but it becomes the popup's content only when the popup is
        // rebuilt; otherwise it serves only as the view passed to showAtLocation.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.loyaltyinfo_popup, null);
        // The popup and its close listener are built once for each activity and reused; only the
        // points text is updated on each call.
        if(popupWindow == null || popupWindow.getContentView().getContext() != context){
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(popupView);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.getContentView().findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
        // The balance is passed as text into the loyalty_count format string.
        final String format = String.format(context.getString(R.string.loyalty_count), String.valueOf(earnedPoints));
        ((TextView)popupWindow.getContentView().findViewById(R.id.loyalty_value)).setText(format);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        popupWindow.showAtLocation(popupView,Gravity.BOTTOM, 0,0);
    }

    public void hidePopup(){
        if(popupWindow != null)
            popupWindow.dismiss();
    }

    public int getEarnedPoints() {
        return earnedPoints;
    }

    /**
     * Returns -1 when payAmt is below minAmt. Otherwise the allowance is either a percentage of
     * payAmt or a fixed count, capped at the earned balance. Example: minAmt 100, mode percentage,
     * value "10" and payAmt 250 give (int)(250*10/100) = 25, and with 18 points earned the result
     * is 18. In fixed mode, value "50" with 80 points earned gives 50.
     */
    public int getRedeemablePoints(double payAmt){
        if(payAmt < minAmt){
            return -1;
        } else {
            int redeemablePoints;
            if("percentage".equals(redeemConditionMode)){
                // redeemValue must be integer text; other text makes Integer.valueOf throw
                // NumberFormatException.
                redeemablePoints = (int) (payAmt*Integer.valueOf(redeemValue)/100);
            } else {
                redeemablePoints = Integer.valueOf(redeemValue);
            }
            if(earnedPoints <= redeemablePoints){
                return earnedPoints;
            }
            return redeemablePoints;
        }
    }
}
