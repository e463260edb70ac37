/*
 * Adapter for a RecyclerView that shows one list mixing visit entries and year header rows.
 * setItems stores the list and triggers a rebind, and onBindViewHolder then checks each element's
 * type. A UserTimeline fills a detail card, and any other element shows as a header through its
 * String.valueOf text. Every card binds with its order list collapsed, and tapping the card
 * expands or collapses it. Type-based colors are applied last, after the comment text, so the
 * feedback type can replace that text. The adapter's context must be a HomeScreenActivity whenever
 * an entry has order items, because the order rows are inflated through that activity.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.support.v4.content.ContextCompat;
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
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Both row kinds share one view type and one layout, timeline_item, and each bind decides which
 * half of the layout is visible.
 */
public class UserTimelineAdapter extends RecyclerView.Adapter<UserTimelineAdapter.UserTimelineViewHolder> {

    // Context
    private Context mContext;

    // Data
    private ArrayList<Object> mItems;

    /**
     * Looks up every view of timeline_item once, so binds never search the view tree. A recycled
     * holder can serve a header and then a card, so binding must reset the visibility of both
     * halves every time.
     */
    public static class UserTimelineViewHolder extends RecyclerView.ViewHolder {

        /**
         * Row root; onBindViewHolder attaches the expand and collapse click listener here.
         */
        private View mItemView;

        // Layouts
        private LinearLayout mTimelineYearLayout;
        private LinearLayout mTimelineInfoLayout;
        /**
         * Heading row for the order section (id timeline_orders_layout). It is separate from
         * mTimelineOrdersLayout below, which is the container buildOrderItemsView fills with one
         * row per item.
         */
        private LinearLayout mTimelineOrdersTextLayout;
        private LinearLayout mTimelineTableLayout;
        /**
         * Container for the generated order rows. Whether it is GONE is the expanded or collapsed
         * state that the click listener tests.
         */
        private LinearLayout mTimelineOrdersLayout;
        private LinearLayout mTimelineRatingLayout;
        /**
         * Shown only while the order list is expanded; every bind hides it again.
         */
        private LinearLayout mTimelineTotalCostLayout;
        private LinearLayout mTimelineItemLayout;
        /**
         * Holds the prepaid amount and payment id lines, shown when either value is present.
         */
        private RelativeLayout mPrepaidInfoLayout;

        // Others
        private View mTimelineItemArrow;

        // TextViews
        private TextView mTimelineYear;
        private TextView mTimelineType;
        private TextView mTimelinePaxCount;
        private TextView mTimelineSource;
        private TextView mTimelineOutlet;
        private TextView mTimelineTableNumber;
        /**
         * Total inside the expandable section. The bill text below is the collapsed-row summary of
         * the same amount.
         */
        private TextView mTimelineTotalCost;
        private TextView mTimelineDate;
        private TextView mTimelineTime;
        private TextView mTimelineRating;
        private TextView mTimelineComments;
        private TextView mTimelineBill;
        private TextView mTimelineCancelled;
        private TextView mPrepaidAmount;
        private TextView mPaymentId;

        // ImageViews
        private ImageView mTimelineOrderArrow;

        // Constructor
        UserTimelineViewHolder(View itemView) {
            super(itemView);

            mItemView = itemView;

            // Layouts
            mTimelineItemArrow = itemView.findViewById(R.id.timeline_item_arrow);
            mTimelineYearLayout = (LinearLayout) itemView.findViewById(R.id.timeline_year_layout);
            mTimelineInfoLayout = (LinearLayout) itemView.findViewById(R.id.timeline_info_layout);
            mTimelineOrdersTextLayout = (LinearLayout) itemView.findViewById(R.id.timeline_orders_layout);
            mTimelineTableLayout = (LinearLayout) itemView.findViewById(R.id.timeline_table_layout);
            mTimelineOrdersLayout = (LinearLayout) itemView.findViewById(R.id.order_items_layout);
            mTimelineRatingLayout = (LinearLayout) itemView.findViewById(R.id.timeline_rating_layout);
            mTimelineTotalCostLayout = (LinearLayout) itemView.findViewById(R.id.timeline_total_cost_layout);
            mTimelineItemLayout = (LinearLayout) itemView.findViewById(R.id.timeline_item_layout);
            mPrepaidInfoLayout = (RelativeLayout) itemView.findViewById(R.id.future_rsrv_prepaid_info_layout);

            // Textviews
            mTimelineYear = (TextView) itemView.findViewById(R.id.timeline_year);
            mTimelineType = (TextView) itemView.findViewById(R.id.timeline_type_text);
            mTimelinePaxCount = (TextView) itemView.findViewById(R.id.timeline_pax_count);
            mTimelineSource = (TextView) itemView.findViewById(R.id.timeline_source);
            mTimelineOutlet = (TextView) itemView.findViewById(R.id.timeline_outlet_name);
            mTimelineTableNumber = (TextView) itemView.findViewById(R.id.timeline_table_number);
            mTimelineTotalCost = (TextView) itemView.findViewById(R.id.timeline_total_cost);
            mTimelineDate = (TextView) itemView.findViewById(R.id.timeline_date_text);
            mTimelineTime = (TextView) itemView.findViewById(R.id.timeline_time_text);
            mTimelineRating = (TextView) itemView.findViewById(R.id.timeline_rating);
            mTimelineComments = (TextView) itemView.findViewById(R.id.timeline_comments);
            mTimelineBill = (TextView) itemView.findViewById(R.id.timeline_bill_amount);
            mTimelineCancelled = (TextView) itemView.findViewById(R.id.timeline_cancelled);
            mPrepaidAmount = (TextView) itemView.findViewById(R.id.future_rsrv_prepaid_amount);
            mPaymentId = (TextView) itemView.findViewById(R.id.future_rsrv_payment_id);

            // Imageviews
            mTimelineOrderArrow = (ImageView) itemView.findViewById(R.id.arrow_icon);
        }
    }

    // Constructor
    public UserTimelineAdapter(Context context) {
        // The context supplies strings and colors. buildOrderItemsView also casts it to
        // HomeScreenActivity, so it must be that activity if any entry carries order items.
        mContext = context;
    }

    @Override
    public UserTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving it to the RecyclerView to add the view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timeline_item, parent, false);
        return new UserTimelineViewHolder(v);
    }

    /**
     * The list is kept by reference, so later changes to it need another notify call. Elements are
     * either UserTimeline entries or header values whose string form is the year. This must be
     * called before the adapter is counted or bound, since getItemCount and onBindViewHolder read
     * mItems directly.
     */
    public void setItems(ArrayList<Object> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final UserTimelineViewHolder holder, int position) {
        if (mItems.get(holder.getAdapterPosition()) instanceof UserTimeline) {
            final UserTimeline timeline = (UserTimeline) mItems.get(holder.getAdapterPosition());

            // Recycled holders may last have shown a header, so both halves are set explicitly
            // here and in the else branch.
            holder.mTimelineItemLayout.setVisibility(View.VISIBLE);
            holder.mTimelineYearLayout.setVisibility(View.GONE);

            // Pax Count
            if (timeline.getGroupCount() > 0) {
                holder.mTimelinePaxCount.setVisibility(View.VISIBLE);
                holder.mTimelinePaxCount.setText(mContext.getResources().getString(R.string.pax) + timeline.getGroupCount());
            } else {
                holder.mTimelinePaxCount.setVisibility(View.GONE);
            }

            // Outlet Name
            if (timeline.getRestaurantName() != null && !timeline.getRestaurantName().equals("")) {
                holder.mTimelineOutlet.setVisibility(View.VISIBLE);
                holder.mTimelineOutlet.setText(timeline.getRestaurantName());
            } else {
                holder.mTimelineOutlet.setVisibility(View.GONE);
            }

            // Table Name
            if (timeline.getTableNames() != null && !timeline.getTableNames().equals("")) {
                holder.mTimelineTableLayout.setVisibility(View.VISIBLE);
                holder.mTimelineTableNumber.setText(timeline.getTableNames());
                // Selecting the view is what lets a marquee-ellipsized TextView scroll a long
                // table list.
                holder.mTimelineTableNumber.setSelected(true);
            } else {
                holder.mTimelineTableLayout.setVisibility(View.GONE);
            }

            // Order Item Layout
            if (timeline.getBriefMenu() == null || timeline.getBriefMenu().size() <= 0) {
                holder.mTimelineOrdersTextLayout.setVisibility(View.GONE);
                holder.mTimelineOrdersLayout.setVisibility(View.GONE);
                holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
            } else {
                holder.mTimelineOrdersTextLayout.setVisibility(View.VISIBLE);
                buildOrderItemsView(holder, timeline.getBriefMenu());
                holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
            }

            // Bill Amount
            if (timeline.getBill() != 0) {
                holder.mTimelineBill.setVisibility(View.VISIBLE);
                holder.mTimelineTotalCost.setText(
                        mContext.getResources().getString(R.string.Rs) +
                        new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getBill()));
                holder.mTimelineBill.setText(
                        mContext.getResources().getString(R.string.bill) +
                        mContext.getResources().getString(R.string.Rs) +
                        new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getBill()));
                holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
            } else {
                holder.mTimelineBill.setVisibility(View.GONE);
                holder.mTimelineTotalCost.setText(mContext.getResources().getString(R.string.Rs) +
                        new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(timeline.getBill()));
            }

            if (timeline.getBriefMenu() != null && timeline.getBriefMenu().size() > 0 && timeline.getBill() != 0) {
                ((LinearLayout) holder.mTimelineBill.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) holder.mTimelineBill.getParent()).setVisibility(View.GONE);
            }

            // For status 3 the cancelled label shows and the comment comes from
            // Utils.getDeleteReason. A delType of -2 skips that call and shows the plain comment.
            if (timeline.getStatus() == 3) {
                if (timeline.getDelType() != -2) {
                    holder.mTimelineComments.setText(Utils.getDeleteReason(timeline.getDelType(),
                            timeline.getSeatDateText(), timeline.getSeatTimeText(), timeline.getComments()));
                } else {
                    holder.mTimelineComments.setText(timeline.getComments());
                }
                holder.mTimelineCancelled.setVisibility(View.VISIBLE);

            } else {
                holder.mTimelineCancelled.setVisibility(View.GONE);
                holder.mTimelineComments.setText(timeline.getComments());
            }

            // Rating Layout
            if (timeline.getOverAllRating() > 0) {
                holder.mTimelineRatingLayout.setVisibility(View.VISIBLE);
                setRatingView(holder, timeline.getOverAllRating());
            } else {
                holder.mTimelineRatingLayout.setVisibility(View.INVISIBLE);
            }

            // The block is hidden only when the amount is 0 and the id is null. For example, an
            // amount of 0 with a payment id still shows the block, with a zero prepaid amount.
            if (timeline.getPrepaidAmt() == 0 && timeline.getPaymentId() == null) {
                holder.mPrepaidInfoLayout.setVisibility(View.GONE);
            } else {
                holder.mPrepaidAmount.setText(mContext.getResources().getString(R.string.prepaid_amount,
                        mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                .format(timeline.getPrepaidAmt())));
                // The id line is formatted even when the id is null, and the next line hides it in
                // that case.
                holder.mPaymentId.setText(mContext.getResources().getString(R.string.payment_id, timeline.getPaymentId()));
                holder.mPaymentId.setVisibility(timeline.getPaymentId() == null ? View.GONE : View.VISIBLE);
                holder.mPrepaidInfoLayout.setVisibility(View.VISIBLE);
            }


            holder.mTimelineDate.setText(timeline.getResDateText());
            holder.mTimelineTime.setText(timeline.getResTimeText());

            // Resetting to the down arrow matches the collapsed state set up above.
            holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);

            // Each bind replaces the previous listener, so the captured timeline is always the one
            // now bound to this holder. A tap expands only when the container is GONE and there
            // are items, and any other state collapses, so repeated taps toggle.
            holder.mItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.mTimelineOrdersLayout.getVisibility() == View.GONE &&
                            timeline.getBriefMenu() != null && timeline.getBriefMenu().size() > 0) {
                        holder.mTimelineTotalCostLayout.setVisibility(View.VISIBLE);
                        holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_up);
                        Utils.expandView(holder.mTimelineOrdersLayout);
                    } else {
                        holder.mTimelineTotalCostLayout.setVisibility(View.GONE);
                        holder.mTimelineOrderArrow.setImageResource(R.drawable.arrow_black_down);
                        Utils.collapseView(holder.mTimelineOrdersLayout);
                    }
                }
            });

            holder.mTimelineSource.setText(timeline.getSourceText());

            // Set Back Ground Color
            buildTimelineItemColorConfig(holder, timeline);

        } else {
            // Any element that is not a UserTimeline is treated as a year header and shown through
            // String.valueOf.
            holder.mTimelineItemLayout.setVisibility(View.GONE);
            holder.mTimelineYearLayout.setVisibility(View.VISIBLE);
            holder.mTimelineYear.setText(String.valueOf(mItems.get(holder.getAdapterPosition())));
        }
    }

    /**
     * Colors the type badge, pax badge, arrow and info strip by timeline type. The table badge
     * always gets the same color. The badges share one drawable resource, so each is mutated
     * before it is recolored.
     */
    private void buildTimelineItemColorConfig(UserTimelineViewHolder holder, UserTimeline timeline) {
        GradientDrawable mTypeDrawable = (GradientDrawable) holder.mTimelineType.getBackground().mutate();
        GradientDrawable mPaxDrawable = (GradientDrawable) holder.mTimelinePaxCount.getBackground().mutate();
        GradientDrawable mTableDrawable = (GradientDrawable) holder.mTimelineTableLayout.getBackground().mutate();

        // A fresh copy of the arrow layer-list is loaded and mutated on each bind, so recoloring
        // it never touches other rows. The cast chain requires the layer with id
        // timeline_item_arrow to be a RotateDrawable wrapping a GradientDrawable.
        LayerDrawable mTimelineItemArrow =
                (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.timeline_item_arrow).mutate();

        RotateDrawable rotateDrawable = (RotateDrawable) mTimelineItemArrow
                .findDrawableByLayerId(R.id.timeline_item_arrow);

        GradientDrawable mArrowDrawable = (GradientDrawable) rotateDrawable.getDrawable();

        // The table badge color does not depend on the type, so it is set before the switch.
        mTableDrawable.setColor(mContext.getResources().getColor(R.color.table_info_color));
        int timelineType = timeline.getType();

        // A type matching no case changes no text or colors, so the type label and badge colors
        // keep whatever a recycled holder last had. The new arrow copy keeps its resource color.
        switch (timelineType) {
            case 1:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.rsrv_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.rsrv_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.rsrv_color));
                break;

            case 0:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.walkin_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.walk_in_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.walk_in_color));
                break;

            // Feedback is the only type that also changes content, swapping in the feedback
            // comments.
            case 100:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.fb_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.fb_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.fb_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.fb_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.fb_color));
                holder.mTimelineComments.setText(timeline.getFeedbackComments());
                break;

            // Types 3, 2 and 4 share del_color and differ only in their label.
            case 3:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.home_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;

            case 2:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.take_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;

            case 4:
                holder.mTimelineType.setText(mContext.getResources().getString(R.string.cat_text));
                mTypeDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mPaxDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                mArrowDrawable.setColor(mContext.getResources().getColor(R.color.del_color));
                holder.mTimelineInfoLayout.setBackgroundColor(mContext.getResources().getColor(R.color.del_color));
                break;
        }

        // Installs the recolored arrow copy built above as the arrow view's background.
        holder.mTimelineItemArrow.setBackgroundDrawable(mTimelineItemArrow);
    }

    /**
     * Rebuilds the order rows from scratch; clearing first keeps a recycled holder from piling up
     * rows from earlier binds. Each row is inflated with no parent through HomeScreenActivity's
     * inflater. Example: the first item at cost 150 with quantity 2 shows "1.", its name, "x2" and
     * Rs plus the formatted 300.
     */
    private void buildOrderItemsView(final UserTimelineViewHolder holder, ArrayList<FenviZaUtility.BriefMenu> menuList) {
        holder.mTimelineOrdersLayout.removeAllViews();
        for (int i = 0; i < menuList.size(); i++) {
            FenviZaUtility.BriefMenu item = menuList.get(i);

            View mItemsView =
                    ((HomeScreenActivity) mContext).getLayoutInflater().inflate(R.layout.brief_menu_item, null);

            TextView mItemNumber = (TextView) mItemsView.findViewById(R.id.menu_item_number);
            TextView mItemsName = (TextView) mItemsView.findViewById(R.id.menu_item_name);
            TextView mItemsQuantity = (TextView) mItemsView.findViewById(R.id.menu_item_quantity);
            TextView mItemsCost = (TextView) mItemsView.findViewById(R.id.menu_item_cost);

            mItemNumber.setText((i + 1) + ".");
            mItemsName.setText(item.itemName);
            mItemsQuantity.setText("x" + item.quantity);
            // The line total is unit cost times quantity, formatted with the shared decimal
            // pattern.
            mItemsCost.setText(mContext.getResources().getString(R.string.Rs) +
                    new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(item.cost * item.quantity));

            holder.mTimelineOrdersLayout.addView(mItemsView);
        }
        // Leaves the filled container collapsed; the row's click listener expands it.
        holder.mTimelineOrdersLayout.setVisibility(View.GONE);
    }

    /**
     * Picks the badge color by band: up to 1.0, above 1.0 to 2.0, above 2.0 to 3.0 and above 3.0 to
     * 4.0 map to rating_1 through rating_4, and above 4.0 goes to rating_5.
     */
    private void setRatingView(UserTimelineViewHolder holder, double rating) {
        // Bands use inclusive upper bounds: 2.0 maps to rating_2, and 3.5 maps to rating_4.
        GradientDrawable mTimelineRatingDrawable = (GradientDrawable) holder.mTimelineRating.getBackground().mutate();
        if (rating <= 1.0) {
            mTimelineRatingDrawable.setColor(mContext.getResources().getColor(R.color.rating_1));
        } else if (rating > 1.0 && rating <= 2.0) {
            mTimelineRatingDrawable.setColor(mContext.getResources().getColor(R.color.rating_2));
        } else if (rating > 2.0 && rating <= 3.0) {
            mTimelineRatingDrawable.setColor(mContext.getResources().getColor(R.color.rating_3));
        } else if (rating > 3.0 && rating <= 4.0) {
            mTimelineRatingDrawable.setColor(mContext.getResources().getColor(R.color.rating_4));
        } else {
            mTimelineRatingDrawable.setColor(mContext.getResources().getColor(R.color.rating_5));
        }
        // Shows the double's default string form, so a rating of 4 reads "4.0".
        holder.mTimelineRating.setText("" + rating);
    }

    @Override
    public int getItemCount() {
        // Reads mItems directly, so setItems must have been called before the RecyclerView asks
        // for the count.
        return mItems.size();
    }
}
