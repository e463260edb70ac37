/*
 * Adapts a plain list of locality names to a ListView and marks the selected one with an indicator
 * icon. setData keeps the caller's list by reference, so changes the caller makes to it show on
 * the next redraw. setSelectedIndex records a selection by position and triggers that redraw.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.List;

public class LocalityAdapter extends BaseAdapter {

    List<String> localities;
    Context context;
    String selectedLocality = null;
    boolean isPopup = false;

    public LocalityAdapter(Context context) {
        this.context = context;
    }

    /**
     * Position must lie in 0..getCount()-1. The chosen name is returned so the caller can use it
     * directly, and notifyDataSetChanged redraws the rows so the indicator moves.
     */
    public String setSelectedIndex(int position) {
        selectedLocality = localities.get(position);
        notifyDataSetChanged();
        return selectedLocality;
    }

    public void setPopup(boolean isPopup) {
        this.isPopup = isPopup;
    }

    public void setData(List<String> data) {
        localities = data;
    }

    @Override
    public int getCount() {
        // setData must be called first, because localities is null until then.
        return localities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder = new ChildHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.list_item_loc, parent, false);
        holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
        holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

        holder.titleView.setText(localities.get(position));
        holder.iconView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.location_dim));
        // A row reading exactly "No Localities Found" never shows the indicator, even if it was
        // selected. Any other row shows it only when its text equals selectedLocality, so with a
        // null selection no row is marked.
        if (localities.get(position).equals("No Localities Found"))
            holder.indicatorView.setVisibility(View.INVISIBLE);
        else if (localities.get(position).equals(selectedLocality))
            holder.indicatorView.setVisibility(View.VISIBLE);
        else
            holder.indicatorView.setVisibility(View.INVISIBLE);

        // Only the final row, for example row 4 of 5, gets the listview_bg background; other rows
        // keep the layout's default.
        if (position == getCount() - 1)
            convertView.setBackgroundResource(R.drawable.listview_bg);
        return convertView;
    }

    private static class ChildHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView iconView;
    }

}
