/*
 * Builds and shows a modal confirm dialog whose two buttons act differently. The positive button
 * hands control to the caller's listener. The negative button closes the dialog and puts back the
 * action bar subtitle that show replaced. build must run before show, since the dialog field is
 * set only there. setTitle only takes effect if called before build, while the subtitle is read at
 * show time. The activity must be a HomeScreenActivity, because both show and the negative button
 * cast it.
 */
package com.fenviza.inrestoc.common

import android.app.Activity
import android.support.v7.app.AlertDialog
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class AlertDialogHelper(private val mActivity: Activity, private val mDisplayText: String, private val mPositiveText: String, private val mNegativeText: String, private val mCallback: AlertDialogListener) {

    private var mTitle: String = ""
    private var mSubTitle: String = ""
    /**
     * Action bar subtitle saved by show, so the negative button can put it back.
     */
    private var mShownOverSubTitle: CharSequence? = null

    private lateinit var mDialog: AlertDialog

    fun build() {
        val builder = AlertDialog.Builder(mActivity)
        builder.setTitle(mTitle)
                .setMessage(mDisplayText)
                .setCancelable(false)
                .setPositiveButton(mPositiveText) { dialog, id -> mCallback.onPositiveButtonClicked() }

        builder.setNegativeButton(mNegativeText) { dialog, id ->
            dialog.cancel()
            ((mActivity as HomeScreenActivity).supportActionBar)?.subtitle = mShownOverSubTitle
        }

        mDialog = builder.create()
    }

    fun setSubTitle(value: String) {
        mSubTitle = value
    }

    fun setTitle(value: String) {
        mTitle = value
    }

    fun show() {
        // Checking isShowing stops a second call from saving the dialog's own subtitle over the
        // earlier one.
        if (!mDialog.isShowing) {
            mShownOverSubTitle = (mActivity as HomeScreenActivity).supportActionBar?.subtitle
            (mActivity as HomeScreenActivity).supportActionBar?.subtitle = mSubTitle
            mDialog.show()
        }
    }

    interface AlertDialogListener {
        fun onPositiveButtonClicked()
    }
}
