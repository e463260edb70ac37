/*
 * Shows menu items as cards in a RecyclerView search list and lets the user change cart quantities
 * from each row. Search text goes through onQueryTextChange and filter, which narrow the model's
 * menu list by title and pass it to setItems to redraw. Binding computes each row's starting price
 * and, for items with customizations or add-ons, reads the cart count from the cart table on a
 * background task. Tapping add on an item with options opens a dialog whose listeners share the
 * totalCost field and several id lists; its accept button passes the chosen options to the model's
 * addMenuToCart, while plain items go to the model directly.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MenuViewHolder> {

    /**
     * Holds the views of one card row so binding does not look them up again.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView description;
        TextView price;
        TextView count;
        TextView outOfStock;
        LinearLayout buttonsLayout;
        ImageView foodType;
        ImageView minusMenu;
        ImageView addMenu;
        TextView addButton;
        TextView onwards;


        /**
         * Finds the card first and searches all other views inside it, so each id must exist in
         * the inflated row layout or its field stays null.
         */
        MenuViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cv);
            name = cardView.findViewById(R.id.name);
            description = cardView.findViewById(R.id.desc);
            price = cardView.findViewById(R.id.price);
            count = cardView.findViewById(R.id.count);
            outOfStock = cardView.findViewById(R.id.out_of_stock);
            buttonsLayout = cardView.findViewById(R.id.buttons_layout);
            foodType = cardView.findViewById(R.id.food_type);
            minusMenu = cardView.findViewById(R.id.minus_menu);
            addMenu = cardView.findViewById(R.id.add_menu);
            addButton = cardView.findViewById(R.id.add_button);
            onwards = cardView.findViewById(R.id.onwards);

        }
    }

    /**
     * Source of the full menu list and of the cart operations; filter reads its menu data afresh
     * on every query.
     */
    private MenuModel mModel;
    /**
     * Rows currently shown. It holds the same Menu objects as the model's data, so quantity
     * changes made through this list are seen in the model's list too.
     */
    private ArrayList<Menu> mMenuList;
    /**
     * Also cast to SearchActivity for the model's cart calls, so it must be that activity or those
     * casts throw ClassCastException.
     */
    private Context mContext;

    /**
     * Starts with a copy of the model's list so the full menu shows before any search text
     * arrives; the list object is separate but its Menu items are shared.
     */
    public SearchResultAdapter(MenuModel model, Context context) {
        mModel = model;
        mMenuList = new ArrayList<>(mModel.getMenuData());
        mContext = context;
    }

    /**
     * Takes the given list as is, without copying, and redraws every row. Then the offline
     * snackbar is shown if it is hidden, or dismissed and set to null when the restaurant is
     * online.
     */
    public void setItems(ArrayList<Menu> menuList) {
        mMenuList = menuList;
        notifyDataSetChanged();
        if (MenuBaseUI.isRestaurantOffline()) {
            if (MenuFragment.snack != null && !MenuFragment.snack.isShown()) MenuFragment.snack.show();
        } else {
            if (MenuFragment.snack != null) {
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext())
                .inflate(R.layout.menu_item_with_image, parent, false);
        return new MenuViewHolder(itemView);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(final MenuViewHolder holder, final int position) {
        // The row's item, so a cart count read for the row's earlier item is not shown on it.
        holder.itemView.setTag(mMenuList.get(position).menuId);
        holder.name.setText(mMenuList.get(position).title);
        String desc = mMenuList.get(position).description;
        // A null or empty description is hidden with GONE so the row closes up instead of keeping
        // a blank line.
        if(desc != null && !desc.isEmpty()) {
            holder.description.setText(desc);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }
        // The shown price is a starting price: base cost, plus the first item of each mandatory
        // customization, plus the first addonsMin add-ons in array order. Example: base 100, one
        // mandatory group whose first item costs 20, and addons[0].addonsMin 2 with addons[0] at
        // 10 and addons[1] at 15 gives 100 + 20 + 10 + 15 = 145, shown with the onwards label.
        double totalCost = mMenuList.get(position).cost;
        MenuCustomization[] customizations = mMenuList.get(position).getCustomizations();
        MenuAddons[] addons = mMenuList.get(position).getAddons();
        // Any customization group, mandatory or not, makes the onwards label visible.
        if(customizations != null && customizations.length > 0) {
            holder.onwards.setVisibility(View.VISIBLE);
            for (int i = 0; i < customizations.length; i++) {
                if (customizations[i].isMandatory == 1) {
                    totalCost = totalCost + customizations[i].custItems[0].cost;
                }
            }
        } else {
            holder.onwards.setVisibility(View.GONE);
        }
        // The minimum count is read from the first add-on only and applied to the start of the
        // whole add-on array.
        if(addons != null && addons.length != 0) {
            holder.onwards.setVisibility(View.VISIBLE);
            if(addons[0].addonsMin != 0) {
                for (int i = 0; i < addons[0].addonsMin; i++) {
                    totalCost = totalCost + addons[i].cost;
                }
            }
        } else if (customizations == null || customizations.length == 0) {
            holder.onwards.setVisibility(View.GONE);
        }
        // Price text is the currency string followed by totalCost in the app's decimal format.
        holder.price.setText(mContext.getString(R.string.Rs)+new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
        holder.price.setVisibility(View.VISIBLE);

        // Codes 1 and 3 both show the veg mark, 2 the non-veg mark and 4 the egg mark; any other
        // value sets no background here.
        if (mMenuList.get(position).food_type == 1 || mMenuList.get(position).food_type == 3)
            holder.foodType.setBackgroundResource(R.drawable.veg);
        else if (mMenuList.get(position).food_type == 2) {
            holder.foodType.setBackgroundResource(R.drawable.non_veg);
        } else if (mMenuList.get(position).food_type == 4) {
            holder.foodType.setBackgroundResource(R.drawable.egg);
        }

        // Cart controls appear only when the static isOrder flag is set; otherwise the row is
        // display only, handled by the else branch at the end of this method.
        if (HomeScreenActivity.isOrder) {
            // is_avail 1 shows the counter buttons and the add button; any other value swaps them
            // for the out-of-stock label.
            if (mMenuList.get(position).is_avail == 1) {
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.outOfStock.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
            } else {
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.outOfStock.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            }

            // Listeners are attached only while the restaurant is online; when offline the buttons
            // are disabled and the snackbar is shown instead.
            if(!MenuBaseUI.isRestaurantOffline()) {
                holder.addMenu.setEnabled(true);
                holder.minusMenu.setEnabled(true);
                holder.addButton.setEnabled(true);
                holder.addMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline status is checked again at tap time because it can change after
                        // the row was bound.
                        if(MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        MenuCustomization[] customizations = mMenuList.get(position).getCustomizations();
                        MenuAddons[] addons = mMenuList.get(position).getAddons();
                        // Items with no customizations and no add-ons are counted directly on the
                        // Menu object; an item with any options sends the user to the
                        // customization dialog instead.
                        if ((customizations == null || customizations.length <= 0) && (addons == null || addons.length <= 0)) {
                            int quantity = mMenuList.get(position).getQuantity();
                            // Below the minimum quantity the first tap jumps straight to it: with
                            // minimum 3 and quantity 0 the tap sets 3, and the next tap sets 4.
                            if (mMenuList.get(position).getMinQuantity() > quantity) {
                                mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
                            } else {
                                mMenuList.get(position).setQuantity(quantity + 1);
                            }
                            // Rows are redrawn before the model call, so the count shown comes
                            // from the Menu object just updated.
                            notifyDataSetChanged();
                            // The four option arguments are null because a plain item has no
                            // chosen options; the model gets the current list and position to find
                            // the Menu.
                            mModel.addMenuToCart(mMenuList, position, null, null, null, null, (SearchActivity)mContext);
                        } else {
                            displayCustomDialog(mMenuList.get(position), position);
                        }
                    }
                });

                // Same rules as the plus button with the branches in the opposite order: options
                // open the dialog, otherwise the quantity rises to the minimum or by one.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        MenuCustomization[]customizations = mMenuList.get(position).getCustomizations();
                        MenuAddons[] addons = mMenuList.get(position).getAddons();
                        if ((customizations != null && customizations.length > 0) || (addons != null && addons.length > 0)) {
                            displayCustomDialog(mMenuList.get(position), position);
                        } else {
                            int quantity = mMenuList.get(position).getQuantity();
                            if (mMenuList.get(position).getMinQuantity() > quantity) {
                                mMenuList.get(position).setQuantity(mMenuList.get(position).getMinQuantity());
                            } else {
                                mMenuList.get(position).setQuantity(quantity + 1);
                            }
                            notifyDataSetChanged();
                            mModel.addMenuToCart(mMenuList, position, null, null, null, null, (SearchActivity) mContext);
                        }
                    }
                });

                // Removing works differently for items with options, whose counts live in cart
                // table rows, and plain items, whose quantity is kept on the Menu object.
                holder.minusMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int quantity = mMenuList.get(position).getQuantity();
                        MenuCustomization[] customizations = mMenuList.get(position).getCustomizations();
                        MenuAddons[] addons = mMenuList.get(position).getAddons();
                        if ((customizations != null && customizations.length > 0) || (addons != null && addons.length > 0)) {
                            // The model receives only the menu id; choosing which cart row to
                            // lower is left to calculateMinusMenuTotal.
                            mModel.calculateMinusMenuTotal(mMenuList.get(position).menuId, (SearchActivity) mContext);
                        } else {
                            // At zero nothing happens. At the minimum quantity the item drops
                            // straight to zero: with minimum 2, quantity 2 is first set to 1 so
                            // the next line stores 0, while quantity 3 simply becomes 2.
                            if (quantity > 0) {
                                if (mMenuList.get(position).getMinQuantity() == quantity)
                                    quantity = 1;
                                mMenuList.get(position).setQuantity(quantity - 1);
                                notifyDataSetChanged();
                                mModel.minusMenuFromCart(mMenuList, position, (SearchActivity) mContext);
                            }
                        }
                    }
                });
            } else {
                if(MenuFragment.snack != null && !MenuFragment.snack.isShown()) {
                    MenuFragment.snack.show();
                }
                // Disabled controls stay visible, so the row keeps showing its counter while
                // ordering is paused.
                holder.addMenu.setEnabled(false);
                holder.minusMenu.setEnabled(false);
                holder.addButton.setEnabled(false);
            }

            // Reads the addons and customizations fields directly: when both are null the count
            // comes from the Menu object, otherwise it is summed from the cart table below.
            if(mMenuList.get(position).addons == null && mMenuList.get(position).customizations == null) {
                // A positive quantity hides the add button so the counter takes its place; zero
                // shows the add button and resets the count text to 0, which a recycled holder
                // would otherwise keep from its last item.
                if (mMenuList.get(position).getQuantity() > 0) {
                    holder.addButton.setVisibility(View.GONE);
                    String count = Integer.toString(mMenuList.get(position).getQuantity());
                    holder.count.setText(count);
                } else {
                    holder.count.setText("0");
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Items with options keep their counts in the cart table. The count shown is the
                // sum of iQuantity over the item's base row and its suffixed copies "id_n", across
                // all option combinations ('_' escaped, as LIKE takes it for any character).
                String selectQuery = " select * from menucart_table where (vID = ? or vID like ? escape '\\') AND iQuantity > 0 ";
                // The second argument matches ids made of the menu id, an underscore and any
                // suffix: for id 12 it matches 12_1 and 12_2 but not 123, and the first argument
                // matches 12 itself.
                String[] selectArgs = new String[]{mMenuList.get(position).menuId, mMenuList.get(position).menuId + "\\_%"};

                // The query runs off the main thread through AsyncTask; the result is applied in
                // onPostExecute, which runs on the main thread where views may be touched.
                new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... voids) {
                        Cursor cursor = null;
                        int count = 0;
                        try {

                            cursor = DatabaseWrapper.getInstance(mContext).rawQuery(selectQuery, selectArgs);
                            // Adds iQuantity from every matching row, so rows holding 2 and 1 give
                            // 3. An empty result or a caught SQLException leaves the count at 0.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    count = count + cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                    cursor.moveToNext();
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            // Closed in finally so the cursor is released even when the query
                            // throws.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return count;
                    }

                    @Override
                    protected void onPostExecute(Integer count) {
                        showCartQuantity(count);
                    }

                    protected void showCartQuantity(Integer count) {
                        // The holder may have been rebound to another item while the query ran;
                        // comparing the tag set at the start of binding with this query's menu id
                        // drops a result that no longer belongs to the row.
                        if (!selectArgs[0].equals(holder.itemView.getTag())) return;
                        // A non-zero sum replaces the add button with the count; zero shows the
                        // add button and the text 0.
                        if (count != 0) {
                            String cartCount = Integer.toString(count);
                            holder.count.setText(cartCount);
                            holder.addButton.setVisibility(View.GONE);
                            holder.count.setVisibility(View.VISIBLE);
                        } else {
                            holder.count.setText("0");
                            holder.addButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();
            }
        } else {
            // Without ordering, the counter buttons and add button are hidden.
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            if (mMenuList.get(position).is_avail == 0) {
                holder.outOfStock.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mMenuList.size();
    }

    /**
     * Called with each change of the search text; the filtered list replaces the shown rows and
     * the offline snackbar is updated through setItems.
     */
    public void onQueryTextChange(String newText) {
        setItems(filter(newText));
    }

    /**
     * Case-insensitive substring match on the title: the query pan matches both Paneer Tikka and
     * Pan Pizza. An empty query returns the model's own list rather than a copy, in the model's
     * order.
     */
    private ArrayList<Menu> filter(String query) {
        if (query.isEmpty()) {
            return mModel.getMenuData();
        } else {
            query = query.toLowerCase();
            final ArrayList<Menu> filteredList = new ArrayList<>();
            for (final Menu menu : mModel.getMenuData()) {
                if (menu.getTitle().toLowerCase().contains(query)) {
                    filteredList.add(menu);
                }
            }
            return filteredList;
        }
    }
    /**
     * The open customization dialog, or null; displayCustomDialog refuses to open a second one
     * while this one is showing.
     */
    Dialog dialog;
    /**
     * Running price of the item being customized, reset to the base cost each time the dialog
     * opens and changed by every selection listener inside it.
     */
    double totalCost = 0;
    /**
     * Add-ons of the dialog's item grouped by category name, in the order categories first appear;
     * passed to Utils.checkAddonCount both when an add-on is ticked and on accept.
     */
    LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap<>();
    /**
     * Builds and shows the option dialog for one menu item. The lists below collect the selection
     * as listeners fire and are handed to the model when the user accepts.
     */
    private void displayCustomDialog(final Menu menu, final int position) {

        if (dialog != null && dialog.isShowing())
            return;
        // parentIds gets one entry per selected customization item and is compared with
        // mandatoryIds on accept; menuIds holds the chosen customization items and addons the
        // ticked add-on ids.
        final ArrayList<String> parentIds = new ArrayList<>();
        final ArrayList<String> menuIds = new ArrayList<>();
        final ArrayList<String> addons = new ArrayList<>();
        final ArrayList<String> mandatoryIds = new ArrayList<>();

        // Maps each ticked add-on id to its chosen count, in the order the add-ons were ticked.
        final LinkedHashMap<String, Integer> addonQuantities = new LinkedHashMap<>();

        LayoutInflater factory = LayoutInflater.from(mContext);
        // Inflated without a parent because the dialog takes the view at setContentView.
        final View root = factory.inflate(R.layout.customization_layout, null);
        final Button acceptButton = (Button) root.findViewById(R.id.accept_but);
        final Button cancelButton = (Button) root.findViewById(R.id.cancel_but);

        TextView menuTitle = (TextView) root.findViewById(R.id.menu_title);
        menuTitle.setText(menu.title);
        // Starts from the base price; mandatory defaults and later taps add to it.
        totalCost = menu.cost;
        TextView menuCost = (TextView) root.findViewById(R.id.menu_cost);
        menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));

        MenuCustomization[] customizations = menu.getCustomizations();
        MenuAddons[] menuAddons = menu.getAddons();

        LinearLayout ctgLayout = (LinearLayout) root.findViewById(R.id.ctg_layout);
        ctgLayout.removeAllViews();

        // One section per customization group, each with a title, an optional mandatory mark and
        // one row per item.
        if (customizations != null) {
            for (int i = 0; i < customizations.length; i++) {
                View customizationsView = factory.inflate(R.layout.customization_item_layout, ctgLayout, false);
                TextView title = (TextView) customizationsView.findViewById(R.id.customization_title);
                title.setText(customizations[i].cust_name);
                final LinearLayout radio_grp = (LinearLayout) customizationsView.findViewById(R.id.radio_grp);
                radio_grp.removeAllViews();
                // Mandatory group ids are collected so the accept button can check that each of
                // them has a choice.
                if (customizations[i].isMandatory == 1) {
                    mandatoryIds.add(customizations[i].mId);
                    TextView mandatoryText = (TextView) customizationsView.findViewById(R.id.mandatory_symbol);
                    mandatoryText.setVisibility(View.VISIBLE);
                }
                for (int j = 0; j < customizations[i].custItems.length; j++) {
                    final View item;
                    // Groups that are not multiselect get radio-style rows where checking one
                    // unchecks the rest; multiselect groups get checkboxes.
                    if (customizations[i].isMultiselect != 1) {
                        item = factory.inflate(R.layout.menu_customization_radio_button, (LinearLayout) customizationsView, false);
                        TextView custItemName = (TextView) item.findViewById(R.id.cust_item_name);
                        TextView custItemPrice = (TextView) item.findViewById(R.id.cust_item_price);

                        final RadioButton radioButton = (RadioButton) item.findViewById(R.id.r_button);
                        radioButton.setBackgroundResource(R.drawable.radio_button_drawable);
                        // Button ids follow the group's id: for a group with id G, items 0, 1 and
                        // 2 get G+1, G+2 and G+3. The uncheck loop in the listener below depends
                        // on this numbering.
                        radioButton.setId(radio_grp.getId() + j + 1);
                        // The button ignores direct taps; the whole row takes the tap and toggles
                        // it.
                        radioButton.setClickable(false);

                        // The item data and the button id are stored on the row under resource-id
                        // keys so the click listener can read both from the tapped view.
                        item.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        item.setTag(R.id.or_text, radio_grp.getId() + j + 1);

                        // The first item of a mandatory group starts checked and is priced in here
                        // by hand. The checked-change listener is attached only afterwards, so
                        // this setChecked does not run it and the cost is not counted twice.
                        if (customizations[i].isMandatory == 1) {
                            if (j == 0) {
                                radioButton.setChecked(true);
                                totalCost = totalCost + customizations[i].custItems[j].cost;
                                menuIds.add(customizations[i].custItems[j].mId);
                                parentIds.add(customizations[i].custItems[j].mParentID);
                                TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        }

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem tag = (MenuCustItem) v.getTag(R.id.accept_but);
                                // Finds this row's button through the id stored in the row's tag.
                                RadioButton radioButton = (RadioButton) v.findViewById((Integer) v.getTag(R.id.or_text));

                                // Toggling here runs the checked-change listener below, which
                                // updates the cost and id lists before the total text is
                                // refreshed. A second tap on a checked item unchecks it, so a
                                // radio-style group can end with no choice.
                                if (radioButton.isChecked()) {
                                    radioButton.setChecked(false);
                                } else {
                                    radioButton.setChecked(true);
                                }

                                TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });

                        radioButton.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                MenuCustItem tag = (MenuCustItem) buttonView.getTag(R.id.accept_but);
                                // Worked case: base 100 with item A at 20 checked shows 120;
                                // tapping B at 30 unchecks A first, whose listener subtracts 20,
                                // then adds 30 for 130. setChecked(false) on a button that is
                                // already unchecked does not call the listener, so only A is
                                // subtracted.
                                if (isChecked) {
                                    // Uncheck every other radio button of this group; button ids follow the group id
                                    ViewGroup parentItem = (ViewGroup) buttonView.getParent().getParent();
                                    // The group is the button's grandparent, so the code relies on
                                    // the button sitting directly inside the row's root layout.
                                    int radioGroupId = parentItem.getId();
                                    // i is raised before it is used, so it runs from G+1 up to G
                                    // plus the child count, one id per row, skipping the button
                                    // just checked.
                                    for (int i = radioGroupId; i < (radioGroupId + parentItem.getChildCount()); ) {
                                        if (buttonView.getId() != ++i) {
                                            RadioButton checkedButton = (RadioButton) parentItem.findViewById(i);
                                            checkedButton.setChecked(false);
                                        }
                                    }
                                    // Ids are added once per check and removed once per uncheck,
                                    // so the lists follow the current choice.
                                    totalCost = totalCost + tag.cost;
                                    menuIds.add(tag.mId);
                                    parentIds.add(tag.mParentID);
                                    buttonView.setChecked(true);
                                } else {
                                    totalCost = totalCost - tag.cost;
                                    menuIds.remove(tag.mId);
                                    parentIds.remove(tag.mParentID);
                                    buttonView.setChecked(false);
                                }
                            }
                        });

                        // Zero-cost items hide their price; the text is still set.
                        custItemName.setText(customizations[i].custItems[j].name);
                        if (customizations[i].custItems[j].cost != 0)
                            custItemPrice.setVisibility(View.VISIBLE);
                        else
                            custItemPrice.setVisibility(View.GONE);
                        custItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radio_grp.addView(item);
                    } else {
                        // Checkbox rows: any number can be ticked and each tick adds its cost and
                        // ids.
                        item = factory.inflate(R.layout.menu_customization_checkbox, (LinearLayout) customizationsView, false);
                        TextView custItemName = (TextView) item.findViewById(R.id.cust_item_name);
                        TextView custItemPrice = (TextView) item.findViewById(R.id.cust_item_price);

                        final CheckBox checkBox = (CheckBox) item.findViewById(R.id.r_button);
                        checkBox.setClickable(false);
                        checkBox.setBackgroundResource(R.drawable.checkbox_drawable);
                        item.setTag(R.id.accept_but, customizations[i].custItems[j]);

                        // As with radio rows, the first item of a mandatory group starts ticked
                        // and priced. Checkbox rows have no checked-change listener, so the click
                        // listener below does all the bookkeeping.
                        if (customizations[i].isMandatory == 1) {
                            if (j == 0) {
                                checkBox.setChecked(true);
                                totalCost = totalCost + customizations[i].custItems[j].cost;
                                menuIds.add(customizations[i].custItems[j].mId);
                                parentIds.add(customizations[i].custItems[j].mParentID);
                                TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        }

                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuCustItem tag = (MenuCustItem) v.getTag(R.id.accept_but);
                                CheckBox checkBox = (CheckBox) v.findViewById(R.id.r_button);
                                // Unticking subtracts the cost and removes one copy of the item id
                                // and parent id; ticking adds them back.
                                if (checkBox.isChecked()) {
                                    totalCost = totalCost - tag.cost;
                                    menuIds.remove(tag.mId);
                                    parentIds.remove(tag.mParentID);
                                    checkBox.setChecked(false);
                                } else {
                                    totalCost = totalCost + tag.cost;
                                    menuIds.add(tag.mId);
                                    parentIds.add(tag.mParentID);
                                    checkBox.setChecked(true);
                                }

                                TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });

                        custItemName.setText(customizations[i].custItems[j].name);
                        if (customizations[i].custItems[j].cost != 0)
                            custItemPrice.setVisibility(View.VISIBLE);
                        else
                            custItemPrice.setVisibility(View.GONE);
                        custItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radio_grp.addView(item);
                    }
                }
                ctgLayout.addView(customizationsView);
            }
        }

        // All add-ons are shown under a single Add-ons section, with one block per category.
        if (menuAddons != null) {
            // Cleared so categories from an earlier dialog's item do not mix in.
            if (addonsByCategory != null)
                addonsByCategory.clear();
            // Example: add-ons A and C in category X and B in category Y become X holding A and C,
            // then Y holding B, with X first.
            for (int i = 0; i < menuAddons.length; i++) {
                ArrayList<MenuAddons> addonList;
                if (addonsByCategory.containsKey(menuAddons[i].categoryName)) {
                    addonList = addonsByCategory.get(menuAddons[i].categoryName);
                    addonList.add(menuAddons[i]);
                } else {
                    addonList = new ArrayList<>();
                    addonList.add(menuAddons[i]);
                }
                addonsByCategory.put(menuAddons[i].categoryName, addonList);
            }
            View view = factory.inflate(R.layout.customization_item_layout, ctgLayout, false);
            final TextView title = (TextView) view.findViewById(R.id.customization_title);
            title.setText("Add-ons");
            final LinearLayout radio_grp_main = (LinearLayout) view.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so these margins do not scale with screen density.
            lparams.setMargins(30, 30, 30, 0);
            radio_grp_main.setLayoutParams(lparams);
            radio_grp_main.setBackground(null);
            // k counts categories from 1 and feeds the group id set below.
            int k = 0;

            for (Map.Entry entry : addonsByCategory.entrySet()) {
                k++;
                View addonsView = factory.inflate(R.layout.customization_item_layout, (LinearLayout) view, false);
                TextView addonTitle = (TextView) addonsView.findViewById(R.id.customization_title);
                // A category's name, minimum and maximum are read from its first add-on.
                final String categoryName = addonsByCategory.get(entry.getKey()).get(0).categoryName;
                addonTitle.setText(categoryName);
                TextView maxMinCount = (TextView) addonsView.findViewById(R.id.addon_count_text);

                // Example: minimum 1 and maximum 3 shows both; minimum 0 shows only the maximum;
                // maximum 0 shows only the minimum.
                String addonsCount;
                addonsCount = " Minimum : (" + addonsByCategory.get(entry.getKey()).get(0).addonsMin +
                        ")   Maximum : (" + addonsByCategory.get(entry.getKey()).get(0).addonsMax + ")";

                if (addonsByCategory.get(entry.getKey()).get(0).addonsMin == 0) {
                    addonsCount = "Maximum : (" + addonsByCategory.get(entry.getKey()).get(0).addonsMax + ")";
                } else if (addonsByCategory.get(entry.getKey()).get(0).addonsMax == 0) {
                    addonsCount = "Minimum : (" + addonsByCategory.get(entry.getKey()).get(0).addonsMin + ")";
                }

                maxMinCount.setText(addonsCount);
                // When both limits are 0 the whole limit line is hidden.
                if (addonsByCategory.get(entry.getKey()).get(0).addonsMin + addonsByCategory.get(entry.getKey()).get(0).addonsMax == 0)
                    ((View) maxMinCount.getParent()).setVisibility(View.GONE);
                else
                    ((View) maxMinCount.getParent()).setVisibility(View.VISIBLE);

                LinearLayout radio_grp = (LinearLayout) addonsView.findViewById(R.id.radio_grp);
                radio_grp.removeAllViews();

                for (int m = 0; m < addonsByCategory.get(entry.getKey()).size(); m++) {
                    // Reset on every pass from the category counter and the item index, so the
                    // group ends with the value for its last add-on; k of 1 and m of 2 give 8665 +
                    // 12 = 8677.
                    radio_grp.setId(8665 + (k * 10) + m);
                    final View item = factory.inflate(R.layout.menu_customization_checkbox, (LinearLayout) addonsView, false);
                    TextView custItemName = (TextView) item.findViewById(R.id.cust_item_name);
                    TextView custItemPrice = (TextView) item.findViewById(R.id.cust_item_price);
                    final RelativeLayout addon_item_layout = (RelativeLayout) item.findViewById(R.id.item_layout);
                    final LinearLayout buttonsLayout = (LinearLayout) item.findViewById(R.id.buttons_layout);
                    final CheckBox checkBox = (CheckBox) item.findViewById(R.id.r_button);

                    ImageView addCount = (ImageView) item.findViewById(R.id.add_menu);
                    ImageView minusCount = (ImageView) item.findViewById(R.id.minus_menu);
                    final TextView count = (TextView) item.findViewById(R.id.count);
                    // The count text stays hidden; only the plus and minus layout is shown when
                    // the add-on is ticked.
                    count.setVisibility(View.GONE);

                    checkBox.setClickable(false);
                    checkBox.setBackgroundResource(R.drawable.checkbox_drawable);
                    // The add-on object rides on the row tag so the listener reads it from the
                    // tapped view.
                    item.setTag(R.id.accept_but, addonsByCategory.get(entry.getKey()).get(m));
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MenuAddons tag = (MenuAddons) v.getTag(R.id.accept_but);
                            CheckBox checkBox = (CheckBox) v.findViewById(R.id.r_button);
                            // Unticking removes the add-on at its full chosen count: cost 10 with
                            // count 3 takes 30 off the total and drops the id from both addons and
                            // addonQuantities.
                            if (checkBox.isChecked()) {
                                totalCost = totalCost - (tag.cost * Integer.parseInt(count.getText().toString()));
                                addons.remove((tag.mId));
                                checkBox.setChecked(false);
                                buttonsLayout.setVisibility(View.GONE);
                                //remove from ordered list
                                addonQuantities.remove(tag.mId);
                            } else {
                                // Ticking goes ahead only when Utils.checkAddonCount accepts this
                                // add-on against the current selection and category groups; when
                                // it returns false the tap changes nothing.
                                if (Utils.checkAddonCount(addonsByCategory, addons, tag)) {
                                    totalCost = totalCost + tag.cost;
                                    addons.add(tag.mId);
                                    checkBox.setChecked(true);
                                    buttonsLayout.setVisibility(View.VISIBLE);
                                    // A newly ticked add-on starts at count 1 and adds its cost
                                    // once.
                                    count.setText("1");
                                    addonQuantities.put(tag.mId, Integer.parseInt(count.getText().toString()));
                                }
                            }

                            // The plus and minus listeners are attached inside the row click, so
                            // they work only after the row has been tapped once, and each later
                            // tap replaces them with listeners for the same add-on.
                            addCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each plus adds one unit: count 2 at cost 10 becomes 3 and
                                    // the total rises by 10.
                                    count.setText("" + (Integer.parseInt(count.getText().toString()) + 1));
                                    totalCost = totalCost + tag.cost;
                                    TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                    totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                    addonQuantities.put(tag.mId, Integer.parseInt(count.getText().toString()));
                                }
                            });

                            minusCount.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Above 1 the count drops by one unit; at 1 the add-on is
                                    // unticked, its buttons are hidden, its single unit is
                                    // subtracted and it leaves both addons and addonQuantities.
                                    int no = Integer.parseInt(count.getText().toString()) - 1;
                                    if (no != 0) {
                                        totalCost = totalCost - tag.cost;
                                        count.setText("" + (Integer.parseInt(count.getText().toString()) - 1));
                                        TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                        totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        addonQuantities.put(tag.mId, Integer.parseInt(count.getText().toString()));
                                    } else {
                                        buttonsLayout.setVisibility(View.GONE);
                                        totalCost = totalCost - tag.cost;
                                        addons.remove(tag.mId);
                                        checkBox.setChecked(false);
                                        TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                                        totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                        addonQuantities.remove(tag.mId);
                                    }
                                }
                            });
                            TextView totalCostText = (TextView) root.findViewById(R.id.menu_cost);
                            totalCostText.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                    });

                    custItemName.setText(addonsByCategory.get(entry.getKey()).get(m).name);
                    if (addonsByCategory.get(entry.getKey()).get(m).cost != 0)
                        custItemPrice.setVisibility(View.VISIBLE);
                    else
                        custItemPrice.setVisibility(View.GONE);
                    custItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(entry.getKey()).get(m).cost));
                    radio_grp.addView(item);
                }
                radio_grp_main.addView(addonsView);
            }

            ctgLayout.addView(view);
        }

        // A new Dialog is made each time; the no-title feature must be requested before
        // setContentView.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background so only the layout's own shapes show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(root);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole add-on selection is checked again on accept; if Utils.checkAddonCount
                // returns false the dialog stays open.
                if(!Utils.checkAddonCount(addonsByCategory, menu, addons))
                    return;

                // When any group is mandatory, Utils.checkMandatoryFields compares the selected
                // parent ids with the mandatory ids; a false result shows a toast and keeps the
                // dialog open.
                if (!(mandatoryIds.size() == 0) && !Utils.checkMandatoryFields(parentIds, mandatoryIds)) {
                    Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    dialog.cancel();
                    // Cleared so the guard at the top of displayCustomDialog lets the next dialog
                    // open.
                    dialog = null;
                    // The item's quantity is set to its minimum or to 1 here rather than
                    // increased.
                    int quantity = menu.getQuantity();
                    if (menu.getMinQuantity() > quantity)
                        menu.setQuantity(menu.getMinQuantity());
                    else
                        menu.setQuantity(1);
                    notifyDataSetChanged();
                    // Removes repeated parent ids while keeping first-seen order: ticking two
                    // checkboxes under parent P leaves P twice, and this reduces it to once.
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    set.addAll(parentIds);
                    parentIds.clear();
                    parentIds.addAll(set);
                    // The model gets the chosen customization items, add-on ids, deduplicated
                    // parent ids and add-on counts, along with the list and position.
                    mModel.addMenuToCart(mMenuList, position, menuIds, addons, parentIds, addonQuantities, (SearchActivity)mContext);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling sends nothing to the model and leaves the quantity as it was; the
                // field is cleared so another dialog can open.
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        });

        // The animation style is set on the window attributes before show.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes when the filtered list changes.
        return position;
    }
}
