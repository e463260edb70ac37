/*
 * Runs the delivery address form. It fills five text fields from an Address, checks that none is
 * empty, and asks DeliveryAddressInteractor to add, update or delete the address on the server.
 * The interactor's isSavedAddress flag picks the mode: update and delete for a saved address, add
 * plus a current-location lookup for a new one. Every view lookup and resource string goes through
 * mActivity, so onAttach must run before onViewCreated or the lateinit access throws. The
 * interactor reports results through showSuccessMessage and onDeliveryAddressFailureResponse, and
 * a location result arrives through onAddressReceived.
 */
package com.fenviza.inrestoc.deliveryaddress

import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.AlertDialogHelper
import com.fenviza.inrestoc.deliveryaddress.data.Address
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.util.Utils

/**
 * The interactor is used in two ways: its isSavedAddress flag picks the form's mode, and its
 * updateDetailsInServer call sends the address with an Action.
 */
class DeliveryAddressView(private val mInteractor: DeliveryAddressInteractor) : BaseView {

    private lateinit var mView: View
    /**
     * This is the source of every findViewById lookup and resource string below, so it must be set
     * before any other method here is called.
     */
    private lateinit var mActivity: FragmentActivity
    /**
     * A new helper replaces the old one each time a dialog is shown, so this holds only the most
     * recent delete or location dialog.
     */
    private lateinit var mDialogHelper: AlertDialogHelper

    override fun showToast(text: String) {
        super.showToast(text)
    }

    /**
     * Fields are filled before listeners are attached, so binding the initial Address never
     * triggers the click or touch handlers.
     */
    fun onViewCreated(view: View, address: Address) {
        this.mView = view
        initializeViews(address)
        initializeListeners()
    }


    // This method should be invoked from the Screen which actually hosts this view.
    fun onAttach(activity: FragmentActivity) {
        this.mActivity = activity
    }

    private fun initializeViews(extras: Address) {
        // In the new-address branch the activity is cast to HomeScreenActivity, which throws if it
        // is hosted anywhere else. Setting toUpdateView before checkForLocation marks that this
        // view wants the result, which is expected back through onAddressReceived.
        if (mInteractor.isSavedAddress) {
            // Editing a saved address: offer deletion and relabel the save button
            val deleteAddr = mActivity.findViewById<RelativeLayout>(R.id.delete_addr)
            deleteAddr.visibility = View.VISIBLE
            val saveAddrBtn = mActivity.findViewById<TextView>(R.id.save_addr)
            saveAddrBtn.text = mActivity.resources.getString(R.string.update_address)
        } else {
            // Let the location enabler look up the current location and update this view
            (mActivity as HomeScreenActivity).mLocationEnabler.toUpdateView = true
            (mActivity as HomeScreenActivity).mLocationEnabler.checkForLocation()
        }

        // Runs in both modes, so any location found later only replaces these values after the
        // user confirms it.
        bindDataToViews(extras)
    }

    private fun initializeListeners() {
        mActivity.findViewById<TextView>(R.id.save_addr).setOnClickListener {
            Utils.hideKeyPad(mActivity, mActivity.findViewById(R.id.save_addr))
            // Show Loader
            mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.VISIBLE
            // Disabling the button blocks repeated submits while a request is pending. Every local
            // failure path below turns it back on, and a server failure does the same through
            // onDeliveryAddressFailureResponse.
            mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = false
            // The getter shows its own toast for the first empty field, so this branch only has to
            // restore the button and hide the loader.
            if (isValidInput) {
                if (Utils.isInternetAvailable(mActivity)) {
                    if (!mInteractor.isSavedAddress) {
                        // Communicate with SAVE Address API service
                        mActivity.findViewById<TextView>(R.id.pb_op_tct).text = mActivity.resources.getString(R.string.saving_address)
                        // For example, a form opened with isSavedAddress false sends ACTION_ADD.
                        // The same form opened for a saved address sends ACTION_UPDATE with the
                        // edited values.
                        mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_ADD)
                    } else {
                        // Communicate with UPDATE Address API service
                        mActivity.findViewById<TextView>(R.id.pb_op_tct).text = mActivity.resources.getString(R.string.updating_address)
                        mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_UPDATE)
                    }
                } else {
                    // Show Network Error
                    showToast(mActivity.resources.getString(R.string.could_not_connect))
                    mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                    // Hide Loader
                    mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
                }
            } else {
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                // Hide Loader
                mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
            }
        }

        // While a finger is on the address field, the parent is told not to intercept touches, so
        // the field can scroll its own text. ACTION_MASK strips the pointer-index bits, and on
        // ACTION_UP interception is handed back. Returning false lets the EditText still handle
        // the event for focus and cursor placement.
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setOnTouchListener { v, event ->
            if (v.id == R.id.del_addr_txt) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        // The loader appears only after the user confirms. The request carries the current field
        // contents from buildAddressItem, not the Address first passed in. When offline, only a
        // toast is shown, because the loader was never made visible.
        mActivity.findViewById<RelativeLayout>(R.id.delete_addr).setOnClickListener {
            Utils.hideKeyPad(mActivity, mActivity.findViewById(R.id.delete_addr))
            mDialogHelper = AlertDialogHelper(mActivity, mActivity.resources.getString(R.string.delete_confirm), mActivity.resources.getString(R.string.yes),
                    mActivity.resources.getString(R.string.no), object : AlertDialogHelper.AlertDialogListener {
                        override fun onPositiveButtonClicked() {
                            // Network Call for Delete Address
                            if (Utils.isInternetAvailable(mActivity)) {
                                // Show Loader
                                mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.VISIBLE
                                // Communicate with DELETE Address API service
                                mActivity.findViewById<TextView>(R.id.pb_op_tct).text = mActivity.resources.getString(R.string.deleting_address)
                                mInteractor.updateDetailsInServer(buildAddressItem(), DeliveryAddressInteractor.Action.ACTION_DELETE)
                            } else {
                                // Show Network Error
                                showToast(mActivity.resources.getString(R.string.could_not_connect))
                            }
                        }
                    })
            mDialogHelper.build()
            mDialogHelper.show()
        }
    }

    // Asks the user whether the received address is where they are; on confirmation the form is filled with it.
    fun onAddressReceived(address: Address?) {
        // Show Dialog here
        if (address != null) {
            // The received address text becomes the dialog message and the title asks for
            // confirmation. Declining leaves the form untouched.
            mDialogHelper = AlertDialogHelper(mActivity, address.address, mActivity.resources.getString(R.string.yes), mActivity.resources.getString(R.string.no),
                    object : AlertDialogHelper.AlertDialogListener {
                        override fun onPositiveButtonClicked() {
                            bindDataToViews(address)
                        }
                    })
            mDialogHelper.setTitle(mActivity.resources.getString(R.string.are_you_here))
            mDialogHelper.build()
            mDialogHelper.show()
        }
    }

    /**
     * After each value is set, the cursor moves to the end of its field so typing appends. For
     * example, city "Pune" has length 4, so the selection goes to index 4.
     */
    private fun bindDataToViews(extras: Address) {
        mActivity.findViewById<EditText>(R.id.addr_nickname_txt).setText(extras.name)
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setText(extras.address)
        mActivity.findViewById<EditText>(R.id.landmark_txt).setText(extras.landmark)
        mActivity.findViewById<EditText>(R.id.pin_txt).setText(extras.pincode)
        mActivity.findViewById<EditText>(R.id.city_txt).setText(extras.city)

        mActivity.findViewById<EditText>(R.id.addr_nickname_txt).setSelection(mActivity.findViewById<EditText>(R.id.addr_nickname_txt).text.length)
        mActivity.findViewById<EditText>(R.id.del_addr_txt).setSelection(mActivity.findViewById<EditText>(R.id.del_addr_txt).text.length)
        mActivity.findViewById<EditText>(R.id.landmark_txt).setSelection(mActivity.findViewById<EditText>(R.id.landmark_txt).text.length)
        mActivity.findViewById<EditText>(R.id.pin_txt).setSelection(mActivity.findViewById<EditText>(R.id.pin_txt).text.length)
        mActivity.findViewById<EditText>(R.id.city_txt).setSelection(mActivity.findViewById<EditText>(R.id.city_txt).text.length)
    }

    /**
     * Fields are checked in form order: nickname, address, landmark, pin and city. Checking stops
     * at the first empty one, with its own error toast. The check is only for emptiness, so
     * whitespace such as "  " passes. Each read of the property runs the checks again and can show
     * a toast, so it should be read once per attempt.
     */
    private val isValidInput: Boolean
        get() {
            // The nickname branch does not touch the save button, but the caller turns it back on
            // for every false result.
            if (mActivity.findViewById<EditText>(R.id.addr_nickname_txt).text == null || mActivity.findViewById<EditText>(R.id.addr_nickname_txt).text.toString().isEmpty()) {
                showToast(mActivity.resources.getString(R.string.address_nickname_error))
                return false
            }

            if (mActivity.findViewById<EditText>(R.id.del_addr_txt).text == null || mActivity.findViewById<EditText>(R.id.del_addr_txt).text.toString().isEmpty()) {
                showToast(mActivity.resources.getString(R.string.delivery_address_error))
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                return false
            }

            if (mActivity.findViewById<EditText>(R.id.landmark_txt).text == null || mActivity.findViewById<EditText>(R.id.landmark_txt).text.toString().isEmpty()) {
                showToast(mActivity.resources.getString(R.string.landmark_error))
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                return false
            }

            if (mActivity.findViewById<EditText>(R.id.pin_txt).text == null || mActivity.findViewById<EditText>(R.id.pin_txt).text.toString().isEmpty()) {
                showToast(mActivity.resources.getString(R.string.pincode_error))
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                return false
            }

            if (mActivity.findViewById<EditText>(R.id.city_txt).text == null || mActivity.findViewById<EditText>(R.id.city_txt).text.toString().isEmpty()) {
                showToast(mActivity.resources.getString(R.string.city_error))
                mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
                return false
            }

            return true
        }

    /**
     * A fresh Address is built from the form text alone. Any other Address properties keep
     * whatever its no-argument constructor sets, so nothing from the Address passed to
     * onViewCreated is carried over.
     */
    private fun buildAddressItem(): Address {
        val address = Address()
        address.name = mActivity.findViewById<EditText>(R.id.addr_nickname_txt).text.toString()
        address.address = mActivity.findViewById<EditText>(R.id.del_addr_txt).text.toString()
        address.landmark = mActivity.findViewById<EditText>(R.id.landmark_txt).text.toString()
        address.pincode = mActivity.findViewById<EditText>(R.id.pin_txt).text.toString()
        address.city = mActivity.findViewById<EditText>(R.id.city_txt).text.toString()

        return address
    }

    /**
     * Each of the three actions has its own success message.
     */
    fun showSuccessMessage(action: DeliveryAddressInteractor.Action) {
        when (action) {
            DeliveryAddressInteractor.Action.ACTION_ADD -> showToast(mActivity.resources.getString(R.string.add_address_success))

            DeliveryAddressInteractor.Action.ACTION_UPDATE -> showToast(mActivity.resources.getString(R.string.update_address_success))

            DeliveryAddressInteractor.Action.ACTION_DELETE -> showToast(mActivity.resources.getString(R.string.delete_address_success))
        }
    }

    /**
     * Puts the form back into an editable state after a server error, so the user can retry the
     * save.
     */
    fun onDeliveryAddressFailureResponse() {
        showToast(mActivity.resources.getString(R.string.address_error))
        mActivity.findViewById<TextView>(R.id.save_addr).isEnabled = true
        mActivity.findViewById<LinearLayout>(R.id.progressBar_deladdr).visibility = View.GONE
    }
}
