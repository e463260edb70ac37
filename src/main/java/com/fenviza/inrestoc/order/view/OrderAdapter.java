/*
 * Binds a list of Order objects to expandable cards in a RecyclerView owned by OrdersFragment. For
 * each card, onBindViewHolder flattens the order's items, customizations and addons into
 * RefinedOrderItems rows. It hands those rows to a nested OrderDetailsAdapter and sums the
 * subtotal from the top-level rows. It also turns the status, payment, source and type codes into
 * labels, colours and drawables, and inflates one row per tax. Tapping the card or any nested item
 * row swaps the brief view and the detailed view. Orders with a for-later date also get a banner
 * from setOrderForLaterView.
 */
package com.fenviza.inrestoc.order.view;

import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.OrdersFragment;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.RecyclerItemClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder>{
 /**
  * Shared with the caller by reference. setItems only swaps the reference, so the list redraws
  * only after the caller issues a RecyclerView notify call.
  */
 List<Order> orders;
 private OrdersFragment mOrdersFragment;

    private IOrdersController ordersController;
    /**
     * Replaced on every bind, so it refers to the nested adapter of whichever card was bound most
     * recently.
     */
    private OrderDetailsAdapter orderDetailsAdapter;

    public void setItems(List<Order> orders)
    {
        this.orders = orders;
    }



    /**
     * Resources, layout inflater and contexts all come from mOrdersFragment.getActivity(), so the
     * fragment must be attached to an activity while cards bind.
     */
    OrderAdapter(List<Order> orders,OrdersFragment ordersFragment,IOrdersController ordersController){
        this.orders = orders;
        this.mOrdersFragment = ordersFragment;
        this.ordersController = ordersController;
    }


    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_details_layout, viewGroup, false);
        return new OrderViewHolder(v);
    }



    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView orderId;
        TextView orderTime;
        TextView costRight;
        TextView orderStatus;
        TextView orderedItemsText;
        TextView paymentMode;
        ImageView statusImage;
        TextView orderVia;
        TextView orderType;
        TextView subTotal;
        TextView totalCost;
        TextView addressValue;
        TextView addressText;
        LinearLayout taxesLayout;
        LinearLayout addressLayout;
        RecyclerView orderedItemsList;
        RelativeLayout briefDetailsLayout;
        RelativeLayout detailsLayout;
        View separatorLine;
        LinearLayout orderForLaterLayout;
        TextView orderForLaterText;
        /**
         * Null until the first bind. Each later bind of this holder replaces it after removing the
         * previous listener from orderedItemsList.
         */
        RecyclerItemClickListener itemClickListener;

        OrderViewHolder(final View itemView) {
            super(itemView);

            cardView = (CardView)itemView.findViewById(R.id.cv);
            // Most views are looked up inside the CardView, while the order-for-later views are
            // looked up from the whole item view.
            orderId = (TextView)cardView.findViewById(R.id.order_id);
            orderTime = (TextView)cardView.findViewById(R.id.time);
            costRight = (TextView)cardView.findViewById(R.id.cost_right);
            orderStatus = (TextView)cardView.findViewById(R.id.order_status);
            orderedItemsText = (TextView) cardView.findViewById(R.id.ordereditems);
            paymentMode = (TextView)cardView.findViewById(R.id.paymentMode);
            statusImage = (ImageView)cardView.findViewById(R.id.status_img);
            orderVia = (TextView)cardView.findViewById(R.id.ordervia);
            orderType = (TextView)cardView.findViewById(R.id.order_type);
            subTotal = (TextView)cardView.findViewById(R.id.subTotal);
            totalCost = (TextView)cardView.findViewById(R.id.totalcost);
            addressValue = (TextView)cardView.findViewById(R.id.addressValue);
            addressText = (TextView)cardView.findViewById(R.id.addressTxt);
            taxesLayout = (LinearLayout)cardView.findViewById(R.id.taxes_layout);
            addressLayout = (LinearLayout) cardView.findViewById(R.id.address_layout);
            orderedItemsList = (RecyclerView) cardView.findViewById(R.id.rv_ordered_items_detail);

            briefDetailsLayout = (RelativeLayout)cardView.findViewById(R.id.brief_details_layout);
            detailsLayout = (RelativeLayout)cardView.findViewById(R.id.details_layout);
            separatorLine = cardView.findViewById(R.id.line3);

            //Order for later
            orderForLaterLayout = (LinearLayout)itemView.findViewById(R.id.orderforlater);
            orderForLaterText = (TextView) itemView.findViewById(R.id.orderforlatertext);
        }
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int i) {
        // Every field is rewritten on each bind, because a recycled holder still shows the
        // previous order's values.
        holder.orderId.setText("#"+orders.get(i).getOrderID());

        holder.costRight.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(i).getCost()));
        // Both texts use getCost, and the subtotal below is derived separately from the item rows,
        // so the two can differ, for example when taxes apply.
        holder.totalCost.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(orders.get(i).getCost()));

        LinearLayoutManager llm = new LinearLayoutManager(mOrdersFragment.getActivity());

        holder.orderedItemsList.setLayoutManager(llm);
        // With nested scrolling off, the inner list does not scroll by itself and scrolls together
        // with the outer order list.
        holder.orderedItemsList.setNestedScrollingEnabled(false);

        List<OrderItems> orderItemsList = orders.get(i).getOrderItems();

        // Each order item gives one row flagged sethyphen false, then one row flagged true for
        // every customization choice and addon, each carrying the parent's itemId. An item with
        // two customization choices and one addon yields four rows, with the parent first.
        List<RefinedOrderItems>  refinedOrderItemsList = new ArrayList<>();

        for (int j=0; j<orderItemsList.size(); j++)
        {
            String _id = orderItemsList.get(j)._id;
            String menuItem = orderItemsList.get(j).menuItem;
            double cost = orderItemsList.get(j).cost;
            int quantity = orderItemsList.get(j).quantity;
            int itemid = orderItemsList.get(j).itemId;
            refinedOrderItemsList.add(new RefinedOrderItems(_id, menuItem, cost, quantity,itemid,false)); // bool sethyphen = false

            // For each item iterate all the customizations
            if (orderItemsList.get(j).customizations != null) {
                MenuCustomization[] menuCustomizations = orderItemsList.get(j).customizations;
                for (int k = 0; k < menuCustomizations.length; k++) {
                    MenuCustItem[] custItems = menuCustomizations[k].custItems;
                    // set for food items in each customization
                    for (int l = 0; l < custItems.length; l++) {
                        String __id = custItems[l].mId;
                        menuItem = custItems[l].name;
                        cost = custItems[l].cost;
                        quantity = custItems[l].quantity;
                        itemid = orderItemsList.get(j).itemId;
                        refinedOrderItemsList.add(new RefinedOrderItems(__id, menuItem, cost, quantity,itemid,true));
                    }
                }
            }

            // for each addons
            if(orderItemsList.get(j).addons != null)
            {
                MenuAddons[] addons = orderItemsList.get(j).addons;
                for(int k=0; k<addons.length; k++)
                {
                    String __id = addons[k].mId;
                    menuItem = addons[k].name;
                    cost = addons[k].cost;
                    quantity = addons[k].quantity;
                    itemid = orderItemsList.get(j).itemId;
                    refinedOrderItemsList.add(new RefinedOrderItems(__id, menuItem, cost, quantity,itemid,true));
                }
            }
        }

        // A new nested adapter is made per bind, holding only this order's flattened rows.
        orderDetailsAdapter = new OrderDetailsAdapter(refinedOrderItemsList, mOrdersFragment);
        holder.orderedItemsList.setAdapter(orderDetailsAdapter);

        // Only rows with sethyphen false count, so customizations and addons are left out. Rows of
        // 2 x 120 and 1 x 80 with one addon give a subtotal of 320.
        double totalorderedcost=0;
        for (int j=0; j<refinedOrderItemsList.size(); j++)
        {
            if(refinedOrderItemsList.get(j).sethyphen)
                continue;
            totalorderedcost += refinedOrderItemsList.get(j).cost * refinedOrderItemsList.get(j).quantity;
        }

        // Values outside 0 to 4 match no case and leave the text, colour and icon from the
        // holder's earlier bind.
        switch (orders.get(i).getStatus())
        {
            case 0:
                holder.orderStatus.setText("Processing");
                holder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_processing));
                holder.statusImage.setImageResource(R.drawable.order_processing);
                break;
            case 1:
                holder.orderStatus.setText("Preparing");
                holder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_preparing));
                holder.statusImage.setImageResource(R.drawable.order_preparing);
                break;
            case 2:
                holder.orderStatus.setText("Dispatched");
                holder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_dispatched));
                holder.statusImage.setImageResource(R.drawable.order_dispatched);
                break;
            case 3:
                holder.orderStatus.setText("Delivered");
                holder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_delivered));
                holder.statusImage.setImageResource(R.drawable.order_delivered);
                break;
            case 4:
                holder.orderStatus.setText("Cancelled");
                holder.orderStatus.setTextColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_cancelled));
                holder.statusImage.setImageResource(R.drawable.order_cancelled);
                break;

        }

        // Case 0 and the default case use the same type-based cash wording: pickup types 3 and 5,
        // delivery types 2 and 4, and service for the rest.
        switch (orders.get(i).getPayment_type())
        {
            case 0:
                if(orders.get(i).getType() == 3 || orders.get(i).getType() == 5)
                    holder.paymentMode.setText("Cash on Pickup");
                else if(orders.get(i).getType() == 2 || orders.get(i).getType() == 4)
                    holder.paymentMode.setText("Cash on Delivery");
                else
                    holder.paymentMode.setText("Cash on Service");
                break;
            case 10:
                holder.paymentMode.setText("Paid via PayPal (#"+orders.get(i).getPaymentId()+")");
                break;
            case 1:
                holder.paymentMode.setText("Paid via PayU (#"+orders.get(i).getPaymentId()+")");
                break;
            case 2:
                holder.paymentMode.setText("Paid via Mobikwik (#"+orders.get(i).getPaymentId()+")");
                break;
            case 3:
                holder.paymentMode.setText("Paid via PayTM (#"+orders.get(i).getPaymentId()+")");
                break;
            case 4:
                holder.paymentMode.setText("Paid via Dineout Smartpay (#"+orders.get(i).getPaymentId()+")");
                break;
            default:
                if(orders.get(i).getType() == 3 || orders.get(i).getType() == 5)
                    holder.paymentMode.setText("Cash on Pickup");
                else if(orders.get(i).getType() == 2 || orders.get(i).getType() == 4)
                    holder.paymentMode.setText("Cash on Delivery");
                else
                    holder.paymentMode.setText("Cash on Service");
                break;
        }

        // Builds the collapsed summary from top-level items only. Quantity is added only above 1,
        // and names are joined by ", ", so Burger x2 and Fries x1 read "Burger (x2), Fries".
        String orderedItems = "";
        for(int j=0;j<orders.get(i).getOrderItems().size();j++)
        {
            orderedItems = orderedItems+orders.get(i).getOrderItems().get(j).menuItem;
            if(orders.get(i).getOrderItems().get(j).quantity >1)
                orderedItems = orderedItems + " (x"+orders.get(i).getOrderItems().get(j).quantity +")";
            if((j+1) < orders.get(i).getOrderItems().size())
                orderedItems = orderedItems+", ";
        }
        holder.orderedItemsText.setText(orderedItems);

        // The pattern gives a two-digit day, short month name, two-digit year and 12-hour time
        // with an AM/PM marker. It uses the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy, hh:mm a");
        String reportDate = dateFormat.format(orders.get(i).getTime());

        holder.orderTime.setText(reportDate);

        // detailsLayout and briefDetailsLayout are always set opposite to each other, so each tap
        // swaps which one is visible.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.detailsLayout.getVisibility() == View.GONE)
                {
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                    holder.briefDetailsLayout.setVisibility(View.GONE);
                }else
                {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }

            }
        });

        // Taps on item rows toggle the card the same way a tap on the card does. The listener of an
        // earlier bind of this holder is taken off first.
        holder.orderedItemsList.removeOnItemTouchListener(holder.itemClickListener);
        holder.orderedItemsList.addOnItemTouchListener(holder.itemClickListener = new RecyclerItemClickListener(mOrdersFragment.getActivity().getApplicationContext(), holder.orderedItemsList ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                if(holder.detailsLayout.getVisibility() == View.GONE)
                {
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                    holder.briefDetailsLayout.setVisibility(View.GONE);
                }else
                {
                    holder.detailsLayout.setVisibility(View.GONE);
                    holder.briefDetailsLayout.setVisibility(View.VISIBLE);
                }
            }

            // Long presses on item rows do nothing.
            @Override public void onLongItemClick(View view, int position) {
            }
        }));

        switch (orders.get(i).getSource()) {
            case 0:
                holder.orderVia.setText("via Web");
                break;
            case 1:
                holder.orderVia.setText("via App");
                break;
            default:
                holder.orderVia.setText("via Web");
                break;
        }

        // Pickup types hide the address and tint the card. Buffet (6) reuses the delivery drawable
        // with its own label. Any other type gets a white card with no label.
        holder.addressLayout.setVisibility(View.VISIBLE);
        // The address was made visible just above, so a recycled holder that last showed a pickup
        // card shows the address again. Only pickup types hide it here.
        if(orders.get(i).getType() == 3 || orders.get(i).getType() == 5)
        {
            holder.addressLayout.setVisibility(View.GONE);
            holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.order_pickup_bg));
            holder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.pickup_drawable));
            holder.orderType.setText("PICK UP");
        }else if(orders.get(i).getType() == 2 || orders.get(i).getType() == 4)
        {
            holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
            holder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
            holder.orderType.setText("DELIVERY");
        }else if(orders.get(i).getType() == 6){
            holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
            holder.orderType.setBackground(mOrdersFragment.getActivity().getResources().getDrawable(R.drawable.delivery_drawable));
            holder.orderType.setText("BUFFET");
        }else{
            holder.cardView.setCardBackgroundColor(mOrdersFragment.getActivity().getResources().getColor(R.color.white));
            holder.orderType.setBackground(null);
            holder.orderType.setText("");
        }

        // Formats the sum from the loop over the flattened rows, not the order's cost.
        holder.subTotal.setText(mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalorderedcost));

        // The tax section and its separator appear only for a non-null, non-empty tax list.
        if(orders.get(i).getTaxes() != null && orders.get(i).getTaxes().size()>0)
        {
            holder.taxesLayout.setVisibility(View.VISIBLE);
            holder.separatorLine.setVisibility(View.VISIBLE);
            // Clearing first stops rows from an earlier bind of this holder from piling up.
            holder.taxesLayout.removeAllViews();
            for(int n=0;n<orders.get(i).getTaxes().size();n++){
                View taxitem = mOrdersFragment.getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                TextView taxname = (TextView) taxitem.findViewById(R.id.item_name);
                TextView taxprice = (TextView) taxitem.findViewById(R.id.item_price);
                String name = orders.get(i).getTaxes().get(n).name;

                    // The leading space is part of the displayed name.
                    taxname.setText(" " + name);

                double price = orders.get(i).getTaxes().get(n).amount;

                String priceText =  mOrdersFragment.getActivity().getResources().getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(price);

                // show hyphen against discount taxes
                if(name.contains("Discount")) {
                    // Only the label changes, and the amount is formatted as stored. A discount
                    // stored as 50 reads as a minus, the currency string and 50.
                    priceText = "- " + priceText;
                }
                taxprice.setText(priceText);

                holder.taxesLayout.addView(taxitem);
            }
        }else{
            holder.taxesLayout.setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.GONE);
        }
        // The text is set even when the address row is hidden for pickup orders.
        holder.addressValue.setText(orders.get(i).getAddress());


        // The layout is also hidden in the else branch, so a recycled holder drops a banner from
        // an earlier scheduled order.
        boolean isorderforlater = isOrderForLater(orders.get(i));
        if(isorderforlater)
        {
            holder.orderForLaterLayout.setVisibility(View.VISIBLE);
            setOrderForLaterView(holder,orders.get(i),isorderforlater);
        }else
            holder.orderForLaterLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // orders must be non-null, since size() is read directly.
        return orders.size();
    }

    private boolean isOrderForLater(Order order){
        return  order.getOrderForLater() != null;
    }

    /**
     * The only caller passes true. Types 3 and 5 read as pickup, while every other type reads as
     * delivery.
     */
    private void setOrderForLaterView(OrderViewHolder holder, Order order,boolean isorderforlater){
        if(isorderforlater){
            holder.orderForLaterLayout.setVisibility(View.VISIBLE);

            // The Calendar round trip gives back the same instant held by getOrderForLater, which
            // is then formatted with the same pattern as the order time.
            Calendar cal = Calendar.getInstance();
            cal.setTime(order.getOrderForLater());


            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yy, hh:mm a");
            String reportDate = dateFormat.format(new Date(cal.getTimeInMillis()));
            String message;
            if(order.getType() == 3 || order.getType() == 5)
                message = "TO BE PICKED UP ON "+reportDate;
            else
                message = "TO BE DELIVERED ON "+reportDate;

            holder.orderForLaterText.setText(message);

        }else
            holder.orderForLaterLayout.setVisibility(View.GONE);
    }
}
