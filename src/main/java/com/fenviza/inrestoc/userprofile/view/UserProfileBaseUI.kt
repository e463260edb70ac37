/*
 * Runs the user profile screen, switching between viewing and editing with a single button.
 * onCreate must run first, because it looks up the views and later methods use them with !!; it
 * also starts a background load of the stored customer row, which fills the labels and edit
 * fields. In edit mode the birthday and anniversary fields open a date picker, and its tag sends
 * the chosen date back through onDateSet into mBdayTime or mAdayTime. Pressing the button again
 * checks the name and passes the fields, dates and picture path to the controller given through
 * setController.
 */
package com.fenviza.inrestoc.userprofile.view

import android.app.ProgressDialog
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.os.AsyncTask
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.userprofile.controller.IUserProfileController
import com.fenviza.inrestoc.util.IntentTools
import com.fenviza.inrestoc.util.Utils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.IOException
import java.util.Calendar

/**
 * The class is its own click listener for the two date fields, the picture, the submit button and
 * the base view, and its own date-set listener for every picker it opens.
 */
class UserProfileBaseUI(private val mBaseView: View, private val mActivity: FragmentActivity) : View.OnClickListener, IUserProfileUI, DatePickerDialog.OnDateSetListener {

    private var mProfilePic: ImageView? = null
    // display profile here
    private var mDisplayName: TextView? = null
    private var mDisplayEmail: TextView? = null

    // edit text here
    private var mNameEdittext: EditText? = null
    private var mEmailEdittext: EditText? = null
    private var mPhoneEdittext: EditText? = null
    private var mBdayEdittext: EditText? = null
    private var mAnivEdittext: EditText? = null

    private var mSaveProfile: Button? = null
    /**
     * Dates are epoch milliseconds, and 0 means unset: initializeDpdDialog and the database load
     * treat only values above 0 as a real date.
     */
    private var mBdayTime: Long? = 0L
    private var mAdayTime: Long? = 0L

    /**
     * False while viewing; each submit click flips it, and sendDataToServer or onErrorResponse may
     * set it back.
     */
    private var mEditMode: Boolean = false

    private var mIUserProfileController: IUserProfileController? = null
    private var mDatePickerDialog: DatePickerDialog? = null
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Shows the empty-person drawable while loading and for an empty uri, and caches loaded images
     * in memory and on disk.
     */
    val options: DisplayImageOptions = DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.person_image_empty)
            .showImageForEmptyUri(R.drawable.person_image_empty)
            .displayer(RoundedBitmapDisplayer(1000))
            .imageScaleType(ImageScaleType.EXACTLY)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true).build()

    /**
     * The last path given to setProfilePic; it is sent with every save even if the image failed to
     * display.
     */
    private var mPicPath = ""

    override fun onCreate() {
        initUI()
        initializeListeners()

    }

    private fun initUI() {
        this.mProfilePic = mActivity.findViewById(R.id.user_profile_display_image) as ImageView
        this.mDisplayName = mActivity.findViewById(R.id.user_profile_display_name) as TextView
        this.mDisplayEmail = mActivity.findViewById(R.id.user_profile_display_email) as TextView
        this.mNameEdittext = mActivity.findViewById(R.id.user_profile_edittext_name) as EditText
        this.mEmailEdittext = mActivity.findViewById(R.id.user_profile_edittext_email) as EditText
        this.mPhoneEdittext = mActivity.findViewById(R.id.user_profile_edittext_phone) as EditText
        this.mBdayEdittext = mActivity.findViewById(R.id.user_profile_edittext_bday) as EditText
        this.mAnivEdittext = mActivity.findViewById(R.id.user_profile_edittext_aniv) as EditText
        this.mSaveProfile = mActivity.findViewById(R.id.submit) as Button
        // A single progress dialog is created here and reused for every save.
        mProgressDialog = ProgressDialog(mBaseView.context)
        mProgressDialog!!.setMessage(mBaseView.context.resources.getString(R.string.updating_user_profile))
        mSaveProfile!!.text = mBaseView.context.resources.getString(R.string.edit_profile)
        // setItemsEditable flips each enabled flag rather than setting it, so these starting
        // states decide which views are live in each mode.
        mProfilePic!!.isEnabled = false
        setValuesFromDB()
    }

    private fun initializeListeners() {
        this.mBdayEdittext!!.setOnClickListener(this)
        this.mAnivEdittext!!.setOnClickListener(this)
        this.mProfilePic!!.setOnClickListener(this)
        this.mSaveProfile!!.setOnClickListener(this)
        // The base view's click only hides the keyboard, and only when its id is
        // fragment_user_profile_view.
        this.mBaseView.setOnClickListener(this)
    }

    private fun setValuesFromDB() {
        val task = object : AsyncTask<Void, Void, CustomerDetails?>() {
            override fun doInBackground(vararg params: Void?): CustomerDetails? {
                var cursor: Cursor? = null
                try {
                    // Every row of customer_table is queried, but only the first is read.
                    cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null)
                    if (cursor != null && cursor.moveToFirst()) {
                        var picUri: String? = ""
                        // A null picture path becomes an empty string, so onPostExecute can pass
                        // it to setProfilePic.
                        if(cursor.getString(cursor.getColumnIndex("vDisplayPicPath")) != null) {
                            picUri = cursor.getString(cursor.getColumnIndex("vDisplayPicPath"))
                        }
                        return CustomerDetails(cursor.getString(cursor.getColumnIndex("vCustomerName")), cursor.getString(cursor.getColumnIndex("vUserName")),
                                cursor.getString(cursor.getColumnIndex("vPhoneNumber")), cursor.getLong(cursor.getColumnIndex("iBirthdate")),
                                cursor.getLong(cursor.getColumnIndex("iAnniversary")), picUri)

                    } else {
                        // With no row or an SQL error the task yields null, and onPostExecute then
                        // leaves every view as it was.
                        return null
                    }
                } catch (e: SQLException) {
                    e.printStackTrace()
                    return null
                } finally {
                    // The finally block closes the cursor on every return path, including the
                    // early returns.
                    if (cursor != null) cursor.close()
                }
            }

            // Runs on the UI thread, which is why the views can be written here and not in
            // doInBackground.
            override fun onPostExecute(detail: CustomerDetails?) {
                if (detail == null) return
                mDisplayName!!.text = detail.name
                mDisplayEmail!!.text = detail.email
                mNameEdittext!!.setText(detail.name)
                mEmailEdittext!!.setText(detail.email)
                //remove country code from number for View purpose
                mPhoneEdittext!!.setText(if(detail.phone != null) detail.phone!!.substring(BuildConfig.COUNTRY_CODE.length) else null)
                // A date of 0 or less counts as unset: the field stays blank and the stored time
                // stays 0.
                if (detail.bdate > 0L) {
                    mBdayTime = detail.bdate
                    setDateText(detail.bdate, true)
                }
                if (detail.adate > 0L) {
                    mAdayTime = detail.adate
                    setDateText(detail.adate, false)
                }
                setProfilePic(detail.picPath!!)
            }
        }
        task.execute()
    }

    /**
     * The picker's tag is compared with the same strings initializeDpdDialog uses when showing it;
     * any other tag is ignored.
     */
    override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val tag = datePickerDialog.tag
        if (tag == mBaseView.context.resources.getString(R.string.user_bday)) {
            val cal = Calendar.getInstance()
            // Calendar.set changes only the date and keeps the current time of day; monthOfYear is
            // zero-based like Calendar.MONTH, so it is passed through unchanged.
            cal.set(year, monthOfYear, dayOfMonth)
            mBdayTime = cal.timeInMillis
            setDateText(cal.timeInMillis, true)
        } else if (tag == mBaseView.context.resources.getString(R.string.user_aniv)) {
            val cal = Calendar.getInstance()
            cal.set(year, monthOfYear, dayOfMonth)
            mAdayTime = cal.timeInMillis
            setDateText(cal.timeInMillis, false)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.user_profile_edittext_bday -> {
                initializeDpdDialog(true)
            }
            R.id.user_profile_edittext_aniv -> {
                initializeDpdDialog(false)
            }
            R.id.user_profile_display_image -> {
                (mActivity as HomeScreenActivity).onProfilePicClicked()
            }
            R.id.fragment_user_profile_view -> {
                Utils.hideSoftKeyboard(v!!)
            }
            R.id.submit -> {
                // After the flip, false means the screen was in edit mode, so this press saves;
                // true means it just entered edit mode, so the label changes to save and the views
                // unlock.
                mEditMode = !mEditMode
                if (!mEditMode) {
                    sendDataToServer()
                } else {
                    mSaveProfile!!.text = mBaseView.context.resources.getString(R.string.save_profile)
                    setItemsEditable()
                }
            }
        }
    }

    /**
     * Only the picture, name and the two date fields are toggled; email and phone keep their
     * enabled state in both modes.
     */
    override fun setItemsEditable() {
        mProfilePic!!.isEnabled = !mProfilePic!!.isEnabled
        mNameEdittext!!.isEnabled = !mNameEdittext!!.isEnabled
        mBdayEdittext!!.isEnabled = !mBdayEdittext!!.isEnabled
        mAnivEdittext!!.isEnabled = !mAnivEdittext!!.isEnabled
    }

    override fun setController(mIUserProfileController: IUserProfileController) {
        this.mIUserProfileController = mIUserProfileController
    }

    /**
     * An empty name shows a toast and flips mEditMode back to true. The views stay unlocked and
     * the label stays on save, so the next press tries again. Otherwise the header name is updated
     * at once, and the progress dialog stays up until dismissProgressDialog or onErrorResponse
     * closes it. setController must have been called first.
     */
    override fun sendDataToServer() {
        if(TextUtils.isEmpty(mNameEdittext!!.text.toString())) {
            Toast.makeText(mBaseView.context, R.string.user_name_invalid_error, Toast.LENGTH_SHORT).show()
            mEditMode = !mEditMode
        } else {
            Utils.hideSoftKeyboard(mSaveProfile!!)
            mDisplayName!!.text = mNameEdittext!!.text.toString()
            mProgressDialog!!.show()
            mIUserProfileController!!.sendDataToServer(mNameEdittext!!.text.toString(), mPhoneEdittext!!.text.toString(),
                    mBdayTime, mAdayTime, mPicPath)
        }
    }

    /**
     * The path is stored before loading, so a display failure does not stop it from being sent on
     * the next save.
     */
    override fun setProfilePic(picPath: String) {
        mPicPath = picPath
        try {
            val loader = ImageLoader.getInstance()
            loader.init(ImageLoaderConfiguration.createDefault(mActivity))
            val uri = Uri.parse(picPath)
            loader.displayImage(uri.toString(), mProfilePic!!, options)
        } catch (e: IOException) {
        }
    }

    override fun onErrorResponse(error: String) {
        // An invalid session is forgotten, opens the login screen and finishes the activity. Any
        // other error closes the progress dialog and stays in edit mode, so the next press saves again.
        if ((error == mBaseView.context.resources.getString(R.string.session_invalid_error))) {
            // Setting the saved "connect.sid" item to null clears the stored session before the
            // login screen opens.
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null)
            IntentTools.startLoginScreen(mBaseView.context)
            (mBaseView.context as HomeScreenActivity).finish()
        } else {
            // The views were never locked again, so forcing edit mode keeps the button's save
            // label consistent with the state.
            mEditMode = true
            this.dismissProgressDialog()
        }
    }

    /**
     * The isShowing check makes a call with no visible dialog do nothing.
     */
    override fun dismissProgressDialog() {
        if (mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Carries the first customer row from the background task to the UI thread; dates are
     * milliseconds, with 0 meaning unset, and picPath is empty when no path is stored.
     */
    class CustomerDetails(var name: String?, var email: String?, var phone: String?, var bdate: Long, var adate: Long, var picPath: String?)

    /**
     * Opens a picker set to the stored date, or today when none is stored.
     */
    private fun initializeDpdDialog(isBday: Boolean) {
        val cal = Calendar.getInstance()
        var date = cal.get(Calendar.DAY_OF_MONTH)
        var month = cal.get(Calendar.MONTH)
        var year = cal.get(Calendar.YEAR)
        val maxCal = Calendar.getInstance()
        val datePickerTag: String
        if (isBday) {
            datePickerTag = mBaseView.context.resources.getString(R.string.user_bday)
            if (mBdayTime!! > 0) {
                // Only a birthday that is already set moves the upper limit back ten years: for a
                // birthday, if today is 15 June of year Y, the latest selectable day is 15 June of
                // Y minus 10. In every other case the limit is today.
                maxCal.add(Calendar.YEAR, -10)
                cal.timeInMillis = mBdayTime!!
                date = cal.get(Calendar.DAY_OF_MONTH)
                month = cal.get(Calendar.MONTH)
                year = cal.get(Calendar.YEAR)
            }
        } else {
            datePickerTag = mBaseView.context.resources.getString(R.string.user_aniv)
            if (mAdayTime!! > 0) {
                cal.timeInMillis = mAdayTime!!
                date = cal.get(Calendar.DAY_OF_MONTH)
                month = cal.get(Calendar.MONTH)
                year = cal.get(Calendar.YEAR)
            }
        }
        mDatePickerDialog = DatePickerDialog.newInstance(this, year, month, date)

        mDatePickerDialog!!.maxDate = maxCal
        mDatePickerDialog!!.setThemeDark(false)
        mDatePickerDialog!!.vibrate(false)
        /**
         * The tag given to show is what onDateSet reads back to tell the birthday picker from the
         * anniversary picker.
         */
        mDatePickerDialog!!.show(mActivity.fragmentManager, datePickerTag)
    }

    /**
     * Writes day - month - year in the default time zone, with a one-based month and no zero
     * padding, so 5 March 1990 becomes "5 - 3 - 1990".
     */
    private fun setDateText(time: Long, isBday: Boolean) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = time
        val sb = StringBuilder()
        sb.append(cal.get(Calendar.DAY_OF_MONTH)).append(" - ").append(cal.get(Calendar.MONTH) + 1).append(" - ").append(cal.get(Calendar.YEAR))

        if (isBday) {
            mBdayEdittext!!.setText(sb)
        } else {
            mAnivEdittext!!.setText(sb)
        }
    }

}
