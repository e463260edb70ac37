/*
 * Renders the flattened rows that OrderAdapter builds for one order inside its nested list.
 * Top-level rows show name, quantity, the order_item_separator string and a line cost of cost
 * times quantity. Rows flagged sethyphen show the name with "(Qty:n)" and a "-" separator, and
 * hide the cost. Because holders are recycled, each branch sets the cost visibility again, so a
 * row never keeps the state of an earlier bind.
 */
package com.fenviza.inrestoc.order.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MenuViewHolder>{
 List<RefinedOrderItems> items;
 private OrdersFragment ordersFragment;
    private Activity mActivity;



    public void setItems(List<RefinedOrderItems> items)
    {
        this.items = items;
    }



    public OrderDetailsAdapter(List<RefinedOrderItems> items, OrdersFragment ordersFragment){
        this.items = items;
        this.ordersFragment = ordersFragment;
        // The activity is captured once here and later used for the currency string, so the
        // fragment must be attached when this adapter is created.
        this.mActivity = this.ordersFragment.getActivity();
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.orderdetails_items, viewGroup, false);
        return new MenuViewHolder(v);
    }


    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView quantity;
        TextView separator;
        TextView cost;


        MenuViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            quantity = (TextView)itemView.findViewById(R.id.quantity);
            separator = (TextView)itemView.findViewById(R.id.x);
            cost = (TextView)itemView.findViewById(R.id.cost);
        }
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int i) {

        // if hyphen is set
        if(items.get(i).sethyphen)
        {
            // A row for 2 of an addon named Cheese reads "Cheese(Qty:2)". Its price is never
            // shown, matching its exclusion from OrderAdapter's subtotal.
            holder.name.setText(items.get(i).menuItem+"(Qty:"+Integer.toString(items.get(i).quantity)+")");
            holder.quantity.setText("   ");
            holder.separator.setText("-");
            holder.cost.setVisibility(View.GONE);
        }else
        {
            holder.name.setText(items.get(i).menuItem);
            holder.quantity.setText((Integer.toString(items.get(i).quantity)));
            holder.separator.setText(R.string.order_item_separator);
            holder.cost.setVisibility(View.VISIBLE);
            // A line for 3 at 40 shows the currency string followed by 120, formatted with the
            // shared decimal pattern.
            holder.cost.setText(mActivity.getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(items.get(i).cost * items.get(i).quantity));
        }

    }

    @Override
    public int getItemCount() {
        // items must be non-null, since size() is read directly.
        return items.size();
    }
}
