/*
 * Adapts two parallel arrays, rating names and their integer scores as strings, into grid cells
 * built from the rating_item layout. Position i shows ratingNames[i] with ratingValues[i],
 * coloured by its score. The names array sets the count, so the values array must be at least as
 * long.
 */
package com.fenviza.inrestoc.reviews.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenviza.inrestoc.R;

public class CustomGrid extends BaseAdapter {
    private Context mContext;
    /**
     * The field is static, so every instance shares one inflater and each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    String ratingNames[];
    String ratingValues[];

    public CustomGrid(Context c, String names[], String values[]) {
        mContext = c;
        ratingNames = names;
        ratingValues = values;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return ratingNames.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View gridView, ViewGroup parent)
    {
        // A recycled cell is reused as is, and only its texts and colour are reset below.
        if (gridView == null)
        {
            gridView = new View(mContext);
            gridView = inflater.inflate(R.layout.rating_item, null);
        }
        TextView name = (TextView) gridView.findViewById(R.id.rName);
        TextView value = (TextView) gridView.findViewById(R.id.rValue);
        String ratingName = ratingNames[position];
        // Only the first letter is capitalised, so "service" becomes "Service".
        ratingName = ratingName.substring(0, 1).toUpperCase() + ratingName.substring(1);
        name.setText(ratingName);
        value.setText(ratingValues[position]);
        // Each value must parse as an int, or parseInt throws.
        value.setTextColor(color(Integer.parseInt(ratingValues[position])));
        return gridView;
    }

    public int color(int rating)
    {
        // Integer scores split into three bands: 1 and below are low, 2 and 3 are average, and 4
        // and above are high. The 1.9 test is always true on that branch.
        if (rating < 2)
            return ContextCompat.getColor(mContext, R.color.low);
        else if (rating > 1.9 && rating < 4)
            return ContextCompat.getColor(mContext, R.color.average);
        else
            return ContextCompat.getColor(mContext, R.color.high);
    }
}
