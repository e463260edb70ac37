/*
 * Shows a list of coupons as selectable rows and tracks one chosen coupon. The list comes from
 * setCouponInfoArrayList and the choice from setSelectedCoupon or a row tap, and either one
 * redraws every row. Each row's text is built from whichever of minimum bill, percent discount and
 * flat discount amount are present. The checkbox image marks the row whose coupon code equals the
 * selected coupon's. A tap on another row stores that coupon and reports its code through
 * OfferCallback.onOfferChanged.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;

public class CouponCodeAdapter extends RecyclerView.Adapter<CouponCodeAdapter.CouponViewHolder> {

    private Context context;
    private ArrayList<CouponInfo> couponInfoArrayList;
    private IOrdersController.OfferCallback callback;
    /**
     * Null until set; while it is null, no row is marked.
     */
    private CouponInfo selectedCoupon;

    public CouponCodeAdapter(Context context, IOrdersController.OfferCallback callback) {
        this.context =  context;
        this.callback = callback;
    }

    public void setCouponInfoArrayList(ArrayList<CouponInfo> couponInfoArrayList){
        this.couponInfoArrayList = couponInfoArrayList;
        notifyDataSetChanged();
    }

    public void setSelectedCoupon(CouponInfo couponInfo){
        this.selectedCoupon = couponInfo;
        notifyDataSetChanged();
    }

    public CouponInfo getSelectedCoupon(){
        return selectedCoupon;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coupon_code_item, parent, false);
        return new CouponViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, final int position) {
        // A value counts as present only if it is non-null, non-empty and not the text "null".
        // Example: minimum bill "500" with percent "10" gives "10", offer_string_1, the Rs string
        // and "500"; with no percent, the flat discount amount is used instead. Without a minimum
        // bill, offer_string_3 or offer_string_4 follows the percent or the amount.
        if(couponInfoArrayList.get(position).getMinBillAmount() != null && !couponInfoArrayList.get(position).getMinBillAmount().isEmpty() && !couponInfoArrayList.get(position).getMinBillAmount().equals("null")) {
            if (couponInfoArrayList.get(position).getDiscountPercent() != null && !couponInfoArrayList.get(position).getDiscountPercent().isEmpty() && !couponInfoArrayList.get(position).getDiscountPercent().equals("null")) {
                holder.offerName.setText(couponInfoArrayList.get(position).getDiscountPercent() + context.getString(R.string.offer_string_1) + context.getString(R.string.Rs) + couponInfoArrayList.get(position).getMinBillAmount());
            } else {
                holder.offerName.setText(context.getString(R.string.Rs) + couponInfoArrayList.get(position).getDiscountAmount() + context.getString(R.string.offer_string_2) + context.getString(R.string.Rs) + couponInfoArrayList.get(position).getMinBillAmount());
            }
        } else if(couponInfoArrayList.get(position).getDiscountPercent() != null && !couponInfoArrayList.get(position).getDiscountPercent().isEmpty() && !couponInfoArrayList.get(position).getDiscountPercent().equals("null")) {
            holder.offerName.setText(couponInfoArrayList.get(position).getDiscountPercent() + context.getString(R.string.offer_string_3));
        } else {
            holder.offerName.setText(context.getString(R.string.Rs) + couponInfoArrayList.get(position).getDiscountAmount() + context.getString(R.string.offer_string_4));
        }
        holder.offerName.setSelected(true);
        // Rows match by coupon code, so a selected object that is a different instance with the
        // same code still marks its row.
        if(selectedCoupon != null && selectedCoupon.getCouponCode().equals(couponInfoArrayList.get(position).getCouponCode()))
            holder.selectedCheckBox.setBackgroundResource(R.drawable.checkbox_selected);
        else
            holder.selectedCheckBox.setBackgroundResource(R.drawable.checkbox_unselect);
        holder.offerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check compares object identity, so tapping the row already held as
                // selectedCoupon does nothing and fires no callback. The position used is the one
                // captured at bind time.
                if(couponInfoArrayList.get(position) != CouponCodeAdapter.this.selectedCoupon){
                    CouponCodeAdapter.this.selectedCoupon = couponInfoArrayList.get(position);
                    notifyDataSetChanged();
                    if(callback != null)
                        callback.onOfferChanged(CouponCodeAdapter.this.selectedCoupon.getCouponCode());
                }
            }
        });
    }

    /**
     * couponInfoArrayList must be set before the adapter is asked for rows, since it is read here
     * without a null check.
     */
    @Override
    public int getItemCount() {
        return couponInfoArrayList.size();
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout offerContainer;
        TextView offerName;
        ImageView selectedCheckBox;

        CouponViewHolder(View itemView) {
            super(itemView);
            offerContainer = (RelativeLayout) itemView.findViewById(R.id.offer_container);
            offerName =  (TextView) itemView.findViewById(R.id.offer_name);
            selectedCheckBox = (ImageView) itemView.findViewById(R.id.offer_selected_check_box);
        }
    }
}
