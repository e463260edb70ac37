/*
 * Feeds a single collapsible "City" group to an AnimatedExpandableListView, with one child row per
 * city name given to setData. The group header shows the currently selected city, and a child row
 * shows its indicator when its name equals that city. The selected city comes from the
 * controller's getCityTitle when a controller was passed to the constructor, and from
 * setSelectedItem otherwise. Row views are recycled through holder objects kept in each view's
 * tag.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Cached views of a recycled row, stored in its tag so findViewById runs only when the row is
     * first inflated.
     */
    private static class GroupHolder {
        TextView titleView;
        ImageView indicatorView;
    }

    private static class ChildHolder {
        TextView titleView;
        ImageView indicatorView;
        ImageView iconView;
    }

    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Consulted only when no controller is attached; with a controller, getCityTitle takes
     * precedence in both view methods.
     */
    private String selectedItem;

    private ISelectLocationController iSelectLocationController;

    public CityAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public CityAdapter(Context context, ISelectLocationController controller) {
        inflater = LayoutInflater.from(context);
        iSelectLocationController = controller;
    }

    /**
     * Copies into a new list, so later changes to the caller's list do not reach the adapter. It
     * must be called before the list asks for children, because items is null until then.
     */
    public void setData(List<String> data) {
        items = new ArrayList<String>();
        items.addAll(data);
    }

    public void setSelectedItem(String item) {
        selectedItem = item;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returns the whole list whatever the positions; callers index it with childPosition
     * themselves, as getRealChildView does.
     */
    @Override
    public List<String> getChild(int groupPosition, int childPosition) {
        return items;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
        ChildHolder holder;
        List<String> item = getChild(groupPosition, childPosition);
        String selectedItemVal;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.list_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // For items [A, B, C] and childPosition 1, the row shows "B".
        holder.titleView.setText(item.get(childPosition));

        holder.iconView.setBackground(convertView.getContext().getResources().getDrawable(R.drawable.location_dim));

        // Example: if selectedItem is X but the controller's getCityTitle returns Y, only the row
        // named Y shows the indicator. With no selection the value is null, equals fails for every
        // row, and no indicator shows.
        selectedItemVal = selectedItem;
        if (iSelectLocationController != null) {
            selectedItemVal = iSelectLocationController.getCityTitle();
        }
        if (items.get(childPosition).equals(selectedItemVal)) {
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // This label is not displayed; getGroupView sets the header text from the selected city
        // instead.
        return "City";
    }

    @Override
    public int getGroupCount() {
        // Exactly one group exists, so every child belongs to group 0 and the group's child count
        // is the full list size.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        getGroup(groupPosition);
        String itemVal;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.group_item_loc, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textTitle);
            holder.indicatorView = (ImageView) convertView.findViewById(R.id.group_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The header doubles as the current selection, using the same controller-over-field rule
        // as the child rows.
        itemVal = selectedItem;
        if (iSelectLocationController != null) {
            itemVal = iSelectLocationController.getCityTitle();
        }
        holder.titleView.setText(itemVal);
        // Arrow up while expanded, arrow down while collapsed.
        if (isExpanded) {
            holder.indicatorView.setImageResource(R.drawable.arrow_up);
        } else {
            holder.indicatorView.setImageResource(R.drawable.arrow_down);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
