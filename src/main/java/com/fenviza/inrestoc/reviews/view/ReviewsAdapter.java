/*
 * Binds a list of Reviews to review cards in a RecyclerView and lets each card open a dialog with
 * its per-category ratings. onBindViewHolder fills the card and picks its colours. It also stores
 * the popup's names, values and overall score on the ViewHolder. The dialog is built on click and
 * reads only what the last bind stored. The last card carries a load-more button that asks the
 * IReviewsUI view for more reviews, and new data comes back through setData.
 */
package com.fenviza.inrestoc.reviews.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.ExpandableTextView;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder>
{
    private List<Reviews> mData;
    private Context mContext;
    private IReviewsUI mUi;
    private FrameLayout layout_main_menu;
    /**
     * When this is false, no card shows the load-more button.
     */
    private boolean mShowLoadMore = true;

    public ReviewsAdapter(Context context, List<Reviews> data, IReviewsUI reviewsUi, FrameLayout frameLayout)
    {
        layout_main_menu = frameLayout;
        this.mData = data;
        this.mContext = context;
        this.mUi = reviewsUi;

        // The frame layout must already have a foreground drawable, which starts fully
        // transparent.
        this.layout_main_menu.getForeground().setAlpha(0);
    }

    public void setData(List<Reviews> data)
    {
        // The adapter keeps the caller's list object itself, and every row is redrawn, not only
        // new ones.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        if(mData != null)
        {
            Log.e("Jordan", "count : "+mData.size());
            return mData.size();
        }
        else
        {
            Log.e("Jordan", "count 0: ");
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        Log.e("Jordan", "onBindViewHolder :::::::::: "+mShowLoadMore);
        holder.customerNameView.setText(mData.get(position).getCustomerName());
        holder.commentsView.setText(mData.get(position).getReviewComments());
        holder.ratingView.setText(String.valueOf(mData.get(position).getOverAllRating()));
        // This must run before the popup data is set, since it also stores averageColor, which the
        // dialog later uses for the overall score's text.
        holder.color(mData.get(position).getOverAllRating());
        holder.dayView.setText(String.valueOf(mData.get(position).getRegTime()));
        ArrayList<Map<String, Integer>> ratings =  mData.get(position).getRating();
        ArrayList<String> ratingNames = new ArrayList<>();
        ArrayList<String> ratingValues = new ArrayList<>();
        // The map shown is entry position % 10 of this review's own rating list. For example, the
        // card at position 13 reads index 3, so that list needs at least four entries. Names and
        // values are gathered in one pass, so index i of each array comes from the same map entry.
        for(Map.Entry entry :ratings.get(position % 10).entrySet())
        {
            ratingNames.add(entry.getKey().toString());
            ratingValues.add(entry.getValue().toString());
        }

        // Even and odd positions alternate between the list1 and list2 colours.
        if (position % 2 == 0)
            holder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list1));
        else
            holder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.list2));

        String names[] = new String[ratingNames.size()];
        ratingNames.toArray(names);
        holder.setPopup(names, ratingValues.toArray(new String[ratingValues.size()]), String.valueOf(mData.get(position).getOverAllRating()));

        // Only the last card shows the button, and only while mShowLoadMore is true. A recycled
        // card that is no longer last has its button hidden again here.
        if(!mShowLoadMore || position != mData.size()-1)
            holder.loadMoreButton.setVisibility(View.GONE);
        else
            holder.loadMoreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the card's views and the popup data from the latest bind, so a click always shows the
     * ratings of the review now bound to this card.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView customerNameView;
        TextView ratingView;
        ExpandableTextView commentsView;
        TextView dayView;
        public TextView viewDetails;
        TextView closePopupButton;
        CardView popupElement;
        int backgroundColor;
        int averageColor;
        private Dialog dialog;
        String popupNames[];
        String popupValues[];
        String popupAverage;
        View ratingBackgroundView;
        Button loadMoreButton;

        public ViewHolder(View itemView)
        {
            super(itemView);
            viewDetails = (TextView) itemView.findViewById(R.id.textView);
            customerNameView = (TextView) itemView.findViewById(R.id.customerName);
            ratingView = (TextView) itemView.findViewById(R.id.rating);
            commentsView = (ExpandableTextView) itemView.findViewById(R.id.comments);
            dayView = (TextView) itemView.findViewById(R.id.day);
            ratingBackgroundView = itemView.findViewById(R.id.ratingView);
            // Every card layout holds a load-more button, and bind decides whether it is visible.
            loadMoreButton = (Button) itemView.findViewById(R.id.loadMoreButton);
            popupElement = (CardView) itemView.findViewById(R.id.popup_element);
            closePopupButton = (TextView) itemView.findViewById(R.id.btn_close_popup);

            viewDetails.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    initiatePopupWindow();
                }
            });

            loadMoreButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The button hides itself before the request, so it cannot be pressed twice
                    // while the next page loads. A later bind shows it again on whichever card is
                    // last.
                    view.setVisibility(View.INVISIBLE);
                    mUi.getReviews();
                }
            });
        }

        public void setPopup(String names[], String values[], String avg)
        {
            popupNames = names;
            popupAverage = avg;
            popupValues =values;
        }

        private void initiatePopupWindow()
        {
            // A new Dialog is built on each click, and the field keeps the latest one for the
            // close listener to dismiss.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.rating_popup);
            GridView gridView = (GridView) dialog.findViewById(R.id.gridView);
            TextView tvAvg = (TextView) dialog.findViewById(R.id.avg);
            tvAvg.setText(popupAverage);
            tvAvg.setTextColor(averageColor);
            // The grid gets the arrays stored by setPopup, so each rating value must be an integer
            // string for CustomGrid.
            gridView.setAdapter(new CustomGrid(mContext, popupNames, popupValues));
            Button closePopup = (Button) dialog.findViewById(R.id.btn_close_popup);
            closePopup.setOnClickListener(cancel_button_click_listener);
            dialog.show();
        }

        /**
         * This dismisses the dialog held in the field. It is attached to a close button only after
         * that dialog exists.
         */
        private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        public void setBackgroundColor(int color)
        {
            backgroundColor = color;
            itemView.setBackgroundColor(color);
        }

        public void color(double rating)
        {
            // The rating background must be a GradientDrawable, or this cast throws.
            GradientDrawable bgShape = (GradientDrawable)ratingBackgroundView.getBackground();

            // Scores below 2 are low, 2 up to below 4 are average, and 4 and above are high. For
            // example, 3.5 is average and 4.0 is high. The 1.9 test adds nothing past the first
            // branch.
            if (rating < 2)
            {
                averageColor = ContextCompat.getColor(mContext, R.color.low);
                bgShape.setColor(ContextCompat.getColor(mContext, R.color.low));
            }
            else if (rating > 1.9 && rating < 4)
            {
                averageColor = ContextCompat.getColor(mContext, R.color.average);
                bgShape.setColor(ContextCompat.getColor(mContext, R.color.average));
            }
            else
            {
                averageColor = ContextCompat.getColor(mContext, R.color.high);
                bgShape.setColor(ContextCompat.getColor(mContext, R.color.high));
            }
        }
    }
}
