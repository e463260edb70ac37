/*
 * Builds a dialog that lists the payment choices and reports which one the user tapped. onCreate
 * inflates the layout and wires a PaymentMethodAdapter with two fixed rows. Each call to show
 * restyles the window as a full-width panel at the bottom of the screen. A tap goes from the
 * adapter to onPaymentMethodClicked and then to the callback.
 */
package com.fenviza.inrestoc.paytm

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager.LayoutParams

import com.fenviza.inrestoc.R

class PaymentMethodDialog(private val mContext: Context) : Dialog(mContext) {
    /**
     * Set only through setCallback. It is lateinit, so it must be set before the user can tap a
     * row.
     */
    private lateinit var mCallback: PaymentMethodDialogCallback
    private lateinit var mView: View
    private lateinit var mAdapter: PaymentMethodAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mView = LayoutInflater.from(mContext).inflate(R.layout.payment_methods_layout, null)
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(true)
        super.setContentView(mView)
        onInflate()
    }

    private fun onInflate() {
        val list = ArrayList<Payment>()
        mAdapter = PaymentMethodAdapter(list, this)
        val recyclerView = mView.findViewById<RecyclerView>(R.id.payment_methods_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(mView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mAdapter
        // The order of the rows fixes the index sent back on a tap. Index 0 is the PayU entry and
        // index 1 is the Paytm entry.
        val payments = ArrayList<Payment>()
        payments.add(Payment(mContext.resources.getString(R.string.payu), R.drawable.payu_image))
        payments.add(Payment(mContext.resources.getString(R.string.paytm), R.drawable.paytm_image))
        mAdapter.setData(payments)
    }

    fun setCallback(callback: PaymentMethodDialogCallback) {
        this.mCallback = callback
    }

    fun onPaymentMethodClicked(option: Int) {
        mCallback.onPaymentMethodClicked(option)
    }

    override fun show() {
        super.show()
        // These changes are applied after super.show(), once the window exists. Copying the
        // current attributes first keeps every other setting. Only width, height, bottom gravity,
        // half dimming and the animation are overridden.
        val params = LayoutParams()
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        params.copyFrom(window!!.attributes)
        params.width = LayoutParams.MATCH_PARENT
        params.height = LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        params.dimAmount = 0.5f
        params.windowAnimations = R.style.DialogAnimation
        window!!.attributes = params
    }

    interface PaymentMethodDialogCallback {
        fun onPaymentMethodClicked(option: Int)
    }

    class Payment(val mTitle: String, val mImageId: Int)
}
