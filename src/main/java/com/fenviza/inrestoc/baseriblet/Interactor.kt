/*
 * Gives each interactor its router and a shared way to report failed network requests to the user
 * as a short toast.
 */
package com.fenviza.inrestoc.baseriblet

import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

open class Interactor(open val router: Router) {

    /**
     * Picks one message and shows it: known error types map to string resources; otherwise the
     * cause's message is used, and a null error or one with no cause falls back to the generic
     * text.
     */
    open fun handleVolleyErrorResponse(error: VolleyError?, mActivity: FragmentActivity) {
        var errorMessage: String? = mActivity.getResources().getString(R.string.something_went_wrong)

        if (error is NoConnectionError) {
            errorMessage = mActivity.getResources().getString(R.string.could_not_connect)
        } else if (error is TimeoutError) {
            errorMessage = mActivity.getResources().getString(R.string.time_out_error)
        } else if (error is AuthFailureError) {
            errorMessage = mActivity.getResources().getString(R.string.session_invalid_error)
        } else if (error?.cause != null) {
            errorMessage = error?.cause?.message
        }

        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show()
    }

}
