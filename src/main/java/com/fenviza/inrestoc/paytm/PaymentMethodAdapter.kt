/*
 * Shows payment choices in a RecyclerView. Each row has an icon, a title and a pay button. Rows
 * come from the owning PaymentMethodDialog through setData, and a tap on a row's pay button goes
 * back to that dialog as the row's index.
 */
package com.fenviza.inrestoc.paytm

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenviza.inrestoc.R

class PaymentMethodAdapter(private var mData: ArrayList<PaymentMethodDialog.Payment>, private val mDialog: PaymentMethodDialog) : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {

    /**
     * Empties the list held so far, which at first is the list given to the constructor. It then
     * swaps in the new list and redraws every row.
     */
    fun setData(data: ArrayList<PaymentMethodDialog.Payment>) {
        mData.clear()
        this.mData = data
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.payment_method_item, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * The click sends the bound position. With the dialog's list, a tap on the first row sends 0
     * and on the second sends 1.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        (itemView.findViewById<View>(R.id.payment_image) as ImageView).setImageResource(mData[position].mImageId)
        (itemView.findViewById<View>(R.id.payment_title) as TextView).text = mData[position].mTitle
        (itemView.findViewById<View>(R.id.pay) as TextView).setOnClickListener { mDialog.onPaymentMethodClicked(position) }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
