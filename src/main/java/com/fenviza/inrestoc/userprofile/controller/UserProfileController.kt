/*
 * Sends a user's edited profile to the server and, on success, writes it into the local customer
 * row. sendDataToServer reads the login name from customer_table, builds a JSON body and queues a
 * request. The request's response and error listeners call back into this controller. Success
 * leads to updateLocalDB, which updates the row on DatabaseThread and then rebuilds the profile
 * screen. Failure reaches setErrorResponse, which forwards the text to the UI. setUI must be
 * called before either callback, since mIUserProfileUI is lateinit.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.facebook.AccessToken
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.MainQueue
import com.fenviza.inrestoc.database.DatabaseThread
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI
import org.json.JSONException
import org.json.JSONObject

class UserProfileController constructor(var mActivity: FragmentActivity) : IUserProfileController {

    /**
     * Set through setUI; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mIUserProfileUI: IUserProfileUI

    private val API_UPDATE_USER_PROFILE = "/client/updateuserprofile";

    override fun setUI(mIUserProfileUI: IUserProfileUI) {
        this.mIUserProfileUI = mIUserProfileUI
    }

    override fun sendDataToServer(updatedName: String, phno: String, bdate: Long?, adate: Long?, picPath: String) {
        val requestBody = JSONObject()
        var loginUserName: String? = null

        var cursor: Cursor? = null
        try {
            // Only the first row is read, so the login name comes from whichever row the query
            // returns first; if the table is empty or the query throws SQLException, loginUserName
            // stays null.
            cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    loginUserName = cursor.getString(cursor.getColumnIndex("vUserName"))
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }finally {
            // Closed in finally so the cursor is released even when the query throws.
            cursor?.close();
        }
        try {
            requestBody.put("uname", updatedName)
            requestBody.put("bdate", bdate)
            requestBody.put("adate", adate)
            requestBody.put("phno", phno)

            // The username key is sent only when no Facebook session is active, prefixed with the
            // restaurant id.
            if(AccessToken.getCurrentAccessToken() == null){
                requestBody.put("username", FenviZaConstant.RestaurantUniqueID + loginUserName)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var dataUrl = FenviZaConstant.serverURL+API_UPDATE_USER_PROFILE

        // The casts require bdate and adate to be non-null; the same values go to the listener so
        // that updateLocalDB can store exactly what was sent.
        var responseListener = UserProfileResponseListener(this, updatedName, phno, bdate as Long,
                adate as Long,picPath)
        var errorListener = UserProfileErrorListener(mActivity,this)
        val fenviZaJsonObjectRequest = FenviZaJsonObjectRequest(dataUrl, requestBody, responseListener,
                errorListener)
        val queue = FenviZaNetworkReqManager.getInstance(mActivity)
        queue.sendRequest(fenviZaJsonObjectRequest)
    }

    override fun updateLocalDB(uname: String, phno: String, bdate: Long, adate: Long,picPath:String) {
        Toast.makeText(mActivity, R.string.user_profile_updated, Toast.LENGTH_SHORT).show()
        DatabaseThread.execute(Runnable {
            val values = ContentValues()
            values.put("vCustomerName", uname)
            values.put("iBirthdate",bdate)
            values.put("iAnniversary",adate)
            values.put("vDisplayPicPath",picPath)
            // Stored phone numbers carry the country code prefix
            DatabaseWrapper.getInstance(mActivity).update("customer_table",values, "vPhoneNumber = ?", arrayOf(BuildConfig.COUNTRY_CODE + phno))
            // The screen is built again once the row holds the new values.
            MainQueue.post(Runnable { (mActivity as HomeScreenActivity).refreshFragment("USER_PROFILE_TAG") })
        })
        // This runs right after the update is handed to DatabaseThread; setValuesFromDB reads there
        // too, after it. mActivity must be a HomeScreenActivity or the casts throw.
        mIUserProfileUI.dismissProgressDialog()
        (mActivity as HomeScreenActivity).setValuesFromDB()

    }

    /**
     * Called by UserProfileErrorListener with the same text it then shows as a toast.
     */
    override fun setErrorResponse(errorString: String) {
        mIUserProfileUI.onErrorResponse(errorString)
    }
}
