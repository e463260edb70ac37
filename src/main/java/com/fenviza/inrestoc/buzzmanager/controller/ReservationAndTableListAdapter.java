/*
 * RecyclerView adapter that lists names as rows. One flag picks a restaurant or table icon for the
 * whole list, and an indicator is shown beside the row whose name matches the selected item.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.ArrayList;
import java.util.List;

public class ReservationAndTableListAdapter extends
        RecyclerView.Adapter<ReservationAndTableListAdapter.ViewHolder> {

    /**
     * Matched by string equality, so duplicate names all show the indicator.
     */
    private String selectedItem = null;
    private boolean isRestaurant = false;
    private List<String> names = new ArrayList<>();
    private Context mContext;

    public ReservationAndTableListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself rather than a copy, and redraws every row.
     */
    public void setData(List<String> vals) {
        names = vals;
        notifyDataSetChanged();
    }

    /**
     * Only records the choice; the caller must refresh the rows for the indicator to move. Throws
     * for a position outside the list.
     */
    public String selectItem(int position) {
        selectedItem = names.get(position);
        return selectedItem;
    }

    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Does not redraw; the new icon appears the next time rows are bound.
     */
    public void setIsRestaurant(boolean isRest) {
        isRestaurant = isRest;
    }

    public boolean isRestaurant() {
        return isRestaurant;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rsrv_and_table_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = names.get(position);
        holder.titleView.setText(name);
        if (isRestaurant) {
            holder.iconView.setBackground(mContext.getResources().getDrawable(R.drawable.restaurant_icon));
        } else {
            holder.iconView.setBackground(mContext.getResources().getDrawable(R.drawable.table_icon));
        }

        // With no selection, the indicator keeps whatever visibility the inflated layout or a
        // recycled row left it with.
        if (selectedItem != null) {
            if (name.equals(selectedItem)) {
                holder.groupIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.groupIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Holds the three child views, found once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView groupIndicator;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textTitle);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator);
        }
    }
}
