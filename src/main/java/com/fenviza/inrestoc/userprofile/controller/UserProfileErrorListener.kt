/*
 * Turns a failed profile-update request into a message the user can read. It passes that message
 * to the controller and shows it as a short toast.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.content.Context
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

class UserProfileErrorListener constructor(context: Context, controller: IUserProfileController) :
        Response.ErrorListener{

    val mIUserProfileController : IUserProfileController = controller
    val mContext : Context = context

    override fun onErrorResponse(error: VolleyError?) {
        // Known Volley error types map to localized text. Anything else falls back to the cause's
        // message, or to a general error text when there is none.
        var errorMessage =
                when (error) {
                    is NoConnectionError -> mContext.resources.getString(R.string.could_not_connect)
                    is TimeoutError -> mContext.resources.getString(R.string.time_out_error)
                    is AuthFailureError -> mContext.resources.getString(R.string.session_invalid_error)
                    else -> error?.cause?.message ?: mContext.resources.getString(R.string.something_went_wrong)
                }
        // When the cause's message contains "failed to connect", the could_not_connect text
        // replaces whatever the mapping chose; the match is case-sensitive because ignoreCase is
        // false. For example, a generic VolleyError whose cause says "failed to connect to host"
        // shows the same text as a NoConnectionError.
        if (error?.cause?.message != null && error.cause?.message?.contains("failed to connect", false) as Boolean) {
            errorMessage = mContext.resources.getString(R.string.could_not_connect)
        }
        // The controller receives the error before the toast is shown.
        mIUserProfileController.setErrorResponse(errorMessage)
        Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show()
    }
}
