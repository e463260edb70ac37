/*
 * Adapts a list of SpinnerItem objects for a spinner, showing each item's name in one TextView in
 * both the closed view and the dropdown rows. getView and getDropDownView both go through
 * getCustomView, which inflates a row only when none is recycled and keeps its TextView in a
 * holder set as the view's tag. Count and rows come from the items field, which setSpinnerData can
 * swap, not from the list the ArrayAdapter was built with.
 */
package com.fenviza.inrestoc.leftpanespinner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {

    Context context;
    int layoutResId;
    /**
     * Source for getCount, getItem and every row; setSpinnerData replaces it, so it can differ
     * from the list handed to super.
     */
    List<SpinnerItem> items;

    public CustomSpinnerAdapter(Context context, int layoutResourceId, int textViewResourceId, List<SpinnerItem> objects) {
        super(context, layoutResourceId, textViewResourceId, objects);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = objects;
    }

    public CustomSpinnerAdapter(Context context, int layoutResourceId, List<SpinnerItem> objects) {
        super(context,
                layoutResourceId, objects);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = objects;
    }

    public void setSpinnerData(List<SpinnerItem> list) {
        this.items = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View spinnerView = convertView;
        SpinnerHolder holder;

        if (spinnerView == null) {

            // The context must be an Activity, since it is cast to one to reach its inflater; the
            // layout must hold a text_main_name TextView.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            spinnerView = inflater.inflate(layoutResId, parent, false);

            holder = new SpinnerHolder();
            holder.nameView = (TextView) spinnerView.findViewById(R.id.text_main_name);
            spinnerView.setTag(holder);
        } else {

            // A recycled view already carries the holder set in the branch above, so the
            // findViewById lookup is not repeated.
            holder = (SpinnerHolder) spinnerView.getTag();
        }

        SpinnerItem spinnerItem = items.get(position);


        holder.nameView.setText(spinnerItem.getName());

        return spinnerView;
    }

    private static class SpinnerHolder {
        TextView nameView;
    }

}
