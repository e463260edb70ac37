/*
 * Renders menu items as RecyclerView cards and turns taps on them into writes to the SQLite cart
 * tables reached through DatabaseWrapper. Binding works out a displayed price and, in ordering
 * mode, wires the add and minus controls. A plain item changes its own quantity and calls
 * addMenuToCart or minusMenuFromCart directly, while an item with customizations or addons opens a
 * dialog whose listeners build id lists and a running total in the shared field total, and
 * accepting that dialog validates the choices and hands the lists to addMenuToCart. Both cart
 * writers run on AsyncTasks and then ask MenuFragment to refresh its cart count and total, while
 * offline state from MenuBaseUI drives the shared snackbar held in MenuFragment.snack.
 */
package com.fenviza.inrestoc.menu.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Positions in menus map one to one onto cards. Click listeners look the item up again by the
 * bound position when they fire, and dialog and cart work go through the fragment passed to the
 * constructor.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * The open customization dialog, or null. displayCustomDialog returns at once while it is
     * showing, so a second tap cannot stack dialogs; accept and cancel reset it to null so the
     * next tap can build a new one.
     */
    Dialog customDialog;

    /**
     * Swaps in a new list and redraws every row. When the restaurant is offline, an indefinite
     * snackbar is created once into the static MenuFragment.snack, provided the fragment and its
     * content view exist, and is shown if not already visible; when online, any existing snackbar
     * is dismissed.
     */
    public void setItems(List<Menu> items) {
        this.menus = items;
        notifyDataSetChanged();
        if (MenuBaseUI.isRestaurantOffline()) {
            if (mMenuFragment != null && MenuFragment.snack == null) {
                if (mMenuFragment.getActivity().findViewById(android.R.id.content) != null) {
                    MenuFragment.snack = Snackbar.make(mMenuFragment.getActivity().findViewById(android.R.id.content), "We are currently unavailable for delivery.", Snackbar.LENGTH_INDEFINITE);
                }
            }
            if (!MenuFragment.snack.isShown()) MenuFragment.snack.show();
        } else {
            // Clearing the static field lets the next offline state build a fresh snackbar, either
            // here or in onBindViewHolder, which also checks it for null.
            if (MenuFragment.snack != null) {
                MenuFragment.snack.dismiss();
                MenuFragment.snack = null;
            }
        }
    }

    /**
     * Held by reference, so quantity changes made by the click handlers land on the same Menu
     * objects the caller passed in.
     */
    List<Menu> menus;

    /**
     * Running price of the open dialog: set to the menu's base cost when it opens, then raised and
     * lowered by the customization and addon listeners. Only one dialog exists at a time, so a
     * single field is enough.
     */
    double total = 0;

    /**
     * Rebuilt every time the dialog opens, keyed by addon categoryName. Insertion order keeps
     * categories in the order their first addon appears. addMenuToCart also reads a copy of it,
     * taken on accept, for iMin and iMax.
     */
    LinkedHashMap<String, ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap<String, ArrayList<MenuAddons>>();
    /**
     * Supplies the context, resources and activity used for inflation, Picasso and
     * DatabaseWrapper, and receives the refresh calls after each cart write. Binding and the
     * dialog use it without a null check, so the constructor must be given a fragment.
     */
    private MenuFragment mMenuFragment;

    /**
     * The layout is picked for each created holder from the app-wide showMenuWithImage setting, so
     * both layouts must carry every id MenuViewHolder looks up. Inflating with attach false leaves
     * attaching to the RecyclerView.
     */
    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        if (FenviZaApplication.getInstance().showMenuWithImage()) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.menu_item_with_image, viewGroup, false);
        } else {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.menu_item, viewGroup, false);
        }
        return new MenuViewHolder(v);
    }

    /**
     * Fills a recycled row for the item at position: text, starting price, food-type badge and
     * image first, then, only in ordering mode, availability, offline handling, listeners and the
     * count shown next to the buttons. Fields are set again on each bind because the holder may
     * have shown another item before.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, final int position) {
        final Menu menu = menus.get(position);
        // Final alias so the anonymous listeners and the count task can reach this holder.
        final MenuViewHolder holder = menuViewHolder;
        // The row's item, so a cart count read for the row's earlier item is not shown on it.
        holder.itemView.setTag(menu.menuId);
        holder.nameText.setText(menus.get(position).title);

        String menuDescription = menus.get(position).description;
        if (menuDescription != null && !menuDescription.isEmpty()) {
            holder.descText.setText(menuDescription);
            holder.descText.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
        }

        // The shown price is the base cost plus the first item of each mandatory customization and
        // the first addonsMin addons. Example: cost 100, one mandatory customization whose first
        // item costs 20, and addons whose first entry has addonsMin 2, with the first two addons
        // costing 10 and 15, gives 100 + 20 + 10 + 15 = 145.
        double dCost = menus.get(position).cost;
        MenuCustomization[] customizations = menus.get(position).getCustomizations();
        MenuAddons[] menuAddons = menus.get(position).getAddons();
        // The onwards label marks the price as a starting price, since choices made in the dialog
        // can raise it.
        if (customizations != null && customizations.length > 0) {
            holder.onwardsText.setVisibility(View.VISIBLE);
            for (int i = 0; i < customizations.length; i++) {
                if (customizations[i].isMandatory == 1) {
                    dCost = dCost + customizations[i].custItems[0].cost;
                }
            }
        } else holder.onwardsText.setVisibility(View.GONE);

        // This check runs after the customization one; without addons the label stays as that
        // one left it.
        if (menuAddons != null && menuAddons.length != 0) {
            holder.onwardsText.setVisibility(View.VISIBLE);
            // The minimum is taken from the first addon in the array, and the loop adds the first
            // min addons in array order, whatever category each belongs to.
            int min = menuAddons[0].addonsMin;
            if (min != 0) {
                for (int i = 0; i < min; i++) {
                    dCost = dCost + menuAddons[i].cost;
                }
            }
        } else if (customizations == null || customizations.length == 0) {
            holder.onwardsText.setVisibility(View.GONE);
        }

        // Formatted with FenviZaConstant.DECIMAL_FORMAT and placed after the currency text from
        // R.string.Rs.
        holder.priceText.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(dCost));
        holder.priceText.setVisibility(View.VISIBLE);

        // food_type 1 and 3 both show the veg badge, 2 shows non-veg and 4 shows egg; any other
        // value sets no background here, so the badge keeps whatever the view had.
        if (menus.get(position).food_type == 1 || menus.get(position).food_type == 3) {
            holder.foodTypeImage.setBackgroundResource(R.drawable.veg);
        } else if (menus.get(position).food_type == 2) {
            holder.foodTypeImage.setBackgroundResource(R.drawable.non_veg);
        } else if (menus.get(position).food_type == 4) {
            holder.foodTypeImage.setBackgroundResource(R.drawable.egg);
        }

        String imageUrl = menu.getImageUrl();
        // Only spaces are encoded as %20 before loading; other characters reach Picasso as they
        // are.
        if (false == TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageUrl.replaceAll(" ", "%20");
            holder.itemImage.setVisibility(View.VISIBLE);
            // Decoded to at most 600 by 400; onlyScaleDown stops smaller images from being
            // enlarged, and the placeholder shows until the load finishes.
            Picasso.with(mMenuFragment.getActivity())
                    .load(imageUrl)
                    .resize(600, 400)
                    .onlyScaleDown()
                    .placeholder(R.drawable.menu_placeholder)
                    .into(holder.itemImage);
        } else {
            holder.itemImage.setVisibility(View.GONE);
        }
        // Outside ordering mode the else branch at the end hides the buttons, and none of the cart
        // listeners below are attached on this bind.
        if (HomeScreenActivity.isOrder) {
            // is_avail 1 shows the add controls; any other value hides them and shows the
            // out-of-stock label instead.
            if (menus.get(position).is_avail == 1) {
                holder.buttonsLayout.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.outOfStockText.setVisibility(View.GONE);
            } else {
                holder.buttonsLayout.setVisibility(View.GONE);
                holder.outOfStockText.setVisibility(View.VISIBLE);
                holder.addButton.setVisibility(View.GONE);
            }

            // Read once at bind time to decide whether to enable the controls. The add listeners
            // read it again when tapped, because the state can change while the row stays on
            // screen.
            boolean isRestaurantOffline = MenuBaseUI.isRestaurantOffline();
            if (!isRestaurantOffline) {
                holder.addButton.setEnabled(true);
                holder.addImage.setEnabled(true);
                holder.minusImage.setEnabled(true);
                // For an item with customizations or addons the plus opens the dialog. For a plain
                // item it raises the quantity to the minimum if below it, otherwise by one: with
                // minQuantity 3, 0 becomes 3 and 3 becomes 4.
                holder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        MenuCustomization[] customizations = menus.get(position).getCustomizations();
                        MenuAddons[] addons = menus.get(position).getAddons();
                        if ((customizations != null && customizations.length > 0) || (addons != null && addons.length > 0)) {
                            displayCustomDialog(menus.get(position));
                        } else {
                            int quantity = menus.get(position).getQuantity();
                            if (menus.get(position).getMinQuantity() > quantity) {
                                menus.get(position).setQuantity(menus.get(position).getMinQuantity());
                            } else {
                                menus.get(position).setQuantity(quantity + 1);
                            }
                            // The list is redrawn before the background write so the new count,
                            // which plain rows take from getQuantity, appears at once.
                            MenuAdapter.this.notifyDataSetChanged();
                            addMenuToCart(menus.get(position), null, null, null, null);
                        }
                    }
                });

                // Same choice as the plus image, but a plain item at or above its minimum grows by
                // the minimum rather than by one: with minQuantity 2, 0 becomes 2 and 2 becomes 4;
                // a minimum of 0 steps by 1.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MenuBaseUI.isRestaurantOffline()) {
                            return;
                        }
                        MenuCustomization[] customizations = menus.get(position).getCustomizations();
                        MenuAddons[] addons = menus.get(position).getAddons();
                        if ((customizations != null && customizations.length > 0) || (addons != null && addons.length > 0)) {
                            displayCustomDialog(menus.get(position));
                        } else {
                            // The add button gives way to the count and the plus and minus
                            // controls straight away, before the redraw.
                            holder.addButton.setVisibility(View.GONE);
                            int quantity = menus.get(position).getQuantity();
                            if (menus.get(position).getMinQuantity() > quantity) {
                                menus.get(position).setQuantity(menus.get(position).getMinQuantity());
                            } else {
                                menus.get(position).setQuantity(quantity + (menus.get(position).getMinQuantity() == 0 ? 1 : menus.get(position).getMinQuantity()));
                            }
                            MenuAdapter.this.notifyDataSetChanged();
                            addMenuToCart(menus.get(position), null, null, null, null);
                        }
                    }
                });

                // Minus does not recheck the offline state; offline binds disable this view
                // instead.
                holder.minusImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int quantity = menus.get(position).getQuantity();
                        MenuCustomization[] customizations = menus.get(position).getCustomizations();
                        MenuAddons[] addons = menus.get(position).getAddons();
                        // An item with options may sit in the cart as several entries, so choosing
                        // what to reduce is handed to the fragment's calculateMinusMenuTotal.
                        if ((customizations != null && customizations.length > 0) || (addons != null && addons.length > 0)) {
                            showMenuCart(menus.get(position).menuId);
                        } else {
                            if (quantity > 0) {
                                // At the minimum the quantity is treated as 1 so that one tap
                                // drops the whole minimum: with minQuantity 3, 3 becomes 0, while
                                // 5 becomes 4. Nothing happens at 0.
                                quantity = (menus.get(position).getMinQuantity() == quantity) ? 1 : quantity;
                                menus.get(position).setQuantity(quantity - 1);
                                MenuAdapter.this.notifyDataSetChanged();
                                minusMenuFromCart(menus.get(position));
                            }
                        }
                    }
                });
            } else {
                // The snackbar is built and shown only when none exists yet; an existing one is
                // left as it is.
                if (MenuFragment.snack == null) {
                    MenuFragment.snack = Snackbar.make(mMenuFragment.getActivity().findViewById(android.R.id.content), "We are currently unavailable for delivery.", Snackbar.LENGTH_INDEFINITE);
                    if (!MenuFragment.snack.isShown()) MenuFragment.snack.show();
                }
                // Disabled rather than hidden, so the buttons still show but ignore taps.
                holder.addImage.setEnabled(false);
                holder.minusImage.setEnabled(false);
                holder.addButton.setEnabled(false);
            }

            // Tests the raw fields for null, while the listeners test the getters for length, so
            // an item whose arrays are empty but not null takes the cart-query branch below.
            if (menus.get(position).addons == null && menus.get(position).customizations == null) { // Checking for menu without customization and addons
                if (menus.get(position).getQuantity() > 0) {
                    holder.addButton.setVisibility(View.GONE);
                    // A count below the minimum is displayed as the minimum: quantity 1 with
                    // minQuantity 3 shows 3.
                    int count = menus.get(position).getQuantity();
                    if (menus.get(position).getQuantity() > 0) {
                        if (menus.get(position).getQuantity() < menus.get(position).getMinQuantity()) {
                            count = menus.get(position).getMinQuantity();
                        }
                    }
                    holder.countText.setText(Integer.toString(count));
                } else {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.countText.setText("0");
                }
            } else {
                // A customized item may sit in several rows (menuId and menuId_n), so the
                // quantities of those rows whose quantity is above 0 are summed. The '_' is escaped,
                // as LIKE takes it for any character, so no other item whose id holds menuId counts.
                String menuId = menus.get(position).menuId;
                // The iQuantity > 0 filter leaves out rows that minusMenuFromCart zeroed but did
                // not delete.
                final String query = " select * from menucart_table where (vID = ? or vID like ? escape '\\') AND iQuantity > 0 ";
                final String[] queryArgs = new String[]{menuId, menuId + "\\_%"};

                // The count is read off the main thread and applied in onPostExecute to the holder
                // captured at bind time, while it still shows this item.
                new AsyncTask<Void, Integer, Integer>() {
                    @Override
                    protected void onPostExecute(Integer integer) {
                        showCount(integer);
                    }

                    // Sums iQuantity over all matching rows. No rows, a null cursor or an
                    // SQLException all give 0, and the cursor is closed in every case.
                    private Integer countInCart(Void... params) {
                        Cursor cursor = null;
                        int dbQuantity = 0;
                        try {
                            cursor = DatabaseWrapper.getInstance(mMenuFragment.getContext()).rawQuery(query, queryArgs);
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    dbQuantity += cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                    cursor.moveToNext();
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return dbQuantity;
                    }

                    @Override
                    protected Integer doInBackground(Void... voids) {
                        return countInCart(voids);
                    }

                    // Applies the sum on the main thread. A count of 0 brings the add button back;
                    // anything else hides it and shows the count, so entries X at 1 and X_1 at 2
                    // show 3.
                    protected void showCount(Integer count) {
                        if (!menuId.equals(holder.itemView.getTag())) return;
                        if (count != 0) {
                            holder.countText.setText(Integer.toString(count));
                            holder.addButton.setVisibility(View.GONE);
                            holder.countText.setVisibility(View.VISIBLE);
                        } else {
                            holder.countText.setText("0");
                            holder.addButton.setVisibility(View.VISIBLE);
                        }
                    }
                }.execute();
            }
        } else {
            // Browse mode shows no buttons. The out-of-stock label is hidden only for is_avail 0;
            // for other values its visibility is whatever the layout or an earlier bind left.
            holder.buttonsLayout.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            if (menus.get(position).is_avail == 0) {
                holder.outOfStockText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds and shows the options dialog for one menu. Customizations come first, one group each,
     * as checkboxes when isMultiselect is 1 and as single-choice rows otherwise; addons follow in
     * one Add-ons section split by category. Listeners keep the id lists and total current, and
     * accept passes them to addMenuToCart.
     */
    private void displayCustomDialog(final Menu menu) {
        if (customDialog != null && customDialog.isShowing()) {
            return;
        }
        // Ids of the selected addons, in selection order.
        final ArrayList<String> addonIds = new ArrayList<String>();
        // Ids of the selected customization items.
        final ArrayList<String> customizationItemIds = new ArrayList<String>();
        // Parent customization id for each selected item, so a group with two picks appears twice
        // until the list is deduplicated on accept.
        final ArrayList<String> customizationIds = new ArrayList<String>();
        // mId of every mandatory group, checked against customizationIds on accept.
        final ArrayList<String> mandatoryIds = new ArrayList<String>();
        // Chosen quantity for each selected addon id; passed on as addonsCount and read for the
        // addon rows' iQuantity.
        final LinkedHashMap<String, Integer> addonCounts = new LinkedHashMap<String, Integer>();
        LayoutInflater inflater = LayoutInflater.from(mMenuFragment.getContext());
        // Inflated with no parent because it becomes the dialog's whole content view.
        View dialog = inflater.inflate(R.layout.customization_layout, null);
        Button accept_but = (Button) dialog.findViewById(R.id.accept_but);
        Button cancel_but = (Button) dialog.findViewById(R.id.cancel_but);
        ((TextView) dialog.findViewById(R.id.menu_title)).setText(menu.title);
        // The total starts at the base cost and each preselected mandatory item adds to it below:
        // cost 100 with a mandatory group whose first item is 20 shows 120 when the dialog
        // appears.
        total = menu.cost;
        ((TextView) dialog.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
        MenuCustomization[] customizations = menu.getCustomizations();
        MenuAddons[] addons = menu.getAddons();
        LinearLayout ctg_layout = (LinearLayout) dialog.findViewById(R.id.ctg_layout);
        ctg_layout.removeAllViews();
        LinearLayout.LayoutParams params;
        if (customizations != null) {
            for (int i = 0; i < customizations.length; i++) {
                View view = inflater.inflate(R.layout.customization_item_layout, ctg_layout, false);
                ((TextView) view.findViewById(R.id.customization_title)).setText(customizations[i].cust_name);
                LinearLayout radio_grp = (LinearLayout) view.findViewById(R.id.radio_grp);
                radio_grp.removeAllViews();
                // A mandatory group shows its marker and is recorded for the accept check.
                if (customizations[i].isMandatory == 1) {
                    mandatoryIds.add(customizations[i].mId);
                    ((TextView) view.findViewById(R.id.mandatory_symbol)).setVisibility(View.VISIBLE);
                }
                for (int j = 0; j < customizations[i].custItems.length; j++) {
                    // isMultiselect 1 gives independent checkboxes; the tap is taken by the whole
                    // row.
                    if (customizations[i].isMultiselect == 1) {
                        View customization_item_view = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) view, false);
                        TextView cust_item_name = (TextView) customization_item_view.findViewById(R.id.cust_item_name);
                        TextView cust_item_price = (TextView) customization_item_view.findViewById(R.id.cust_item_price);
                        CheckBox checkbox = (CheckBox) customization_item_view.findViewById(R.id.r_button);
                        checkbox.setClickable(false); // Setting clickable to false for focusing on the view click
                        checkbox.setBackgroundResource(R.drawable.checkbox_drawable);
                        // R.id.accept_but serves only as a tag key here; it carries the
                        // MenuCustItem for the row's click listener.
                        customization_item_view.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        // The first item of a mandatory group starts selected and paid for, so the
                        // accept check passes unless the user clears it.
                        if (customizations[i].isMandatory == 1 && j == 0) {
                            checkbox.setChecked(true);
                            total += customizations[i].custItems[j].cost;
                            customizationItemIds.add(customizations[i].custItems[j].mId);
                            customizationIds.add(customizations[i].custItems[j].mParentID);
                            ((TextView) dialog.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                        }
                        final ArrayList<String> cItemIds = customizationItemIds;
                        final ArrayList<String> cIds = customizationIds;
                        final View finalView = dialog;
                        // Toggles the row's checkbox and keeps the total and lists in step. remove
                        // drops only the first matching string, so a parent id added once per
                        // picked item keeps one copy per item still picked: picks a and b in group
                        // G give [G, G], and unpicking a leaves [G].
                        customization_item_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View multiView) {
                                MenuCustItem item = (MenuCustItem) multiView.getTag(R.id.accept_but);
                                CheckBox checkBox = ((CheckBox) multiView.findViewById(R.id.r_button));
                                if (checkBox.isChecked()) {
                                    total -= item.cost;
                                    cItemIds.remove(item.mId);
                                    cIds.remove(item.mParentID);
                                    checkBox.setChecked(false);
                                } else {
                                    total += item.cost;
                                    cItemIds.add(item.mId);
                                    cIds.add(item.mParentID);
                                    checkBox.setChecked(true);
                                }
                                ((TextView) finalView.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                            }
                        });
                        cust_item_name.setText(customizations[i].custItems[j].name);
                        // Free items hide their price label; the text is still set.
                        if (customizations[i].custItems[j].cost != 0)
                            cust_item_price.setVisibility(View.VISIBLE);
                        else
                            cust_item_price.setVisibility(View.GONE);
                        cust_item_price.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radio_grp.addView(customization_item_view);
                    } else {
                        // Single-choice rows use separate RadioButtons inside plain layouts rather
                        // than a RadioGroup, so exclusivity is kept by hand through the ids set
                        // below.
                        View customization_item_view = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) view, false);
                        TextView cust_item_name = (TextView) customization_item_view.findViewById(R.id.cust_item_name);
                        TextView cust_item_price = (TextView) customization_item_view.findViewById(R.id.cust_item_price);
                        RadioButton radioButton = (RadioButton) customization_item_view.findViewById(R.id.r_button);
                        radioButton.setBackgroundResource(R.drawable.radio_button_drawable);
                        // Ids run upward from the group's id plus 1, so group id G with three
                        // items gives G+1, G+2 and G+3. The same number is stored under
                        // R.id.or_text so the row click can find its button, and the check
                        // listener scans this range.
                        radioButton.setId(radio_grp.getId() + j + 1); // Generating id for each Radio button
                        radioButton.setClickable(false); // Setting clickable to false for focusing on the view click
                        customization_item_view.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        customization_item_view.setTag(R.id.or_text, radio_grp.getId() + j + 1);
                        // Checked before the change listener is attached further down, so this
                        // preselection does not fire it; the cost and ids are added here by hand
                        // instead.
                        if (customizations[i].isMandatory == 1 && j == 0) {
                            radioButton.setChecked(true);
                            total += customizations[i].custItems[j].cost;
                            customizationItemIds.add(customizations[i].custItems[j].mId);
                            customizationIds.add(customizations[i].custItems[j].mParentID);
                            ((TextView) dialog.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                        }
                        final View finalDialog = dialog;
                        // Flips the row's button. The change listener does the bookkeeping
                        // synchronously inside setChecked, so the total is already updated when
                        // the label is redrawn after it. Tapping the chosen item clears it,
                        // leaving the group empty.
                        customization_item_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View customView) {
                                MenuCustItem item = (MenuCustItem) customView.getTag(R.id.accept_but);
                                RadioButton radioButton = (RadioButton) customView.findViewById((Integer) customView.getTag(R.id.or_text));
                                if (radioButton.isChecked()) {
                                    radioButton.setChecked(false);
                                } else {
                                    radioButton.setChecked(true);
                                }
                                ((TextView) finalDialog.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                            }
                        });
                        radioButton.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        final ArrayList<String> itemIds = customizationItemIds;
                        final ArrayList<String> catIds = customizationIds;
                        // Keeps one pick per group. On check it unchecks every sibling; only a
                        // sibling that was checked actually changes, and that fires this listener
                        // with false, which subtracts its cost. Example: A at 20 is picked and B
                        // at 30 is tapped, so A's 20 comes off and B's 30 goes on, a net +10.
                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                MenuCustItem item = (MenuCustItem) compoundButton.getTag(R.id.accept_but);
                                if (isChecked) {
                                    // The button's parent is the row, and the row's parent is the
                                    // group, whose children are the rows.
                                    ViewGroup radioGrp = (ViewGroup) compoundButton.getParent().getParent();
                                    // For group id G with n rows, id runs from G to G+n-1, and
                                    // id+1 covers the button ids G+1 to G+n.
                                    for (int id = radioGrp.getId(); id < radioGrp.getId() + radioGrp.getChildCount(); id++) {
                                        if (compoundButton.getId() != id + 1) {
                                            RadioButton radioButton = (RadioButton) radioGrp.findViewById(id + 1);
                                            radioButton.setChecked(false);
                                        }
                                    }
                                    total += item.cost;
                                    itemIds.add(item.mId);
                                    catIds.add(item.mParentID);
                                    compoundButton.setChecked(true);
                                } else {
                                    total -= item.cost;
                                    itemIds.remove(item.mId);
                                    catIds.remove(item.mParentID);
                                    compoundButton.setChecked(false);
                                }
                            }
                        });
                        cust_item_name.setText(customizations[i].custItems[j].name);
                        if (customizations[i].custItems[j].cost != 0)
                            cust_item_price.setVisibility(View.VISIBLE);
                        else
                            cust_item_price.setVisibility(View.GONE);
                        cust_item_price.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radio_grp.addView(customization_item_view);
                    }
                }
                ctg_layout.addView(view);
            }
        }

        // Addons are grouped by categoryName into the shared map, keeping first-seen order: addons
        // a (Dips), b (Sides) and c (Dips) give Dips [a, c] then Sides [b]. The map is cleared
        // first so the previous menu's addons do not linger.
        if (addons != null) {
            if (addonsByCategory != null) addonsByCategory.clear();
            for (int i = 0; i < addons.length; i++) {
                ArrayList<MenuAddons> categoryAddonsList;
                if (addonsByCategory.containsKey(addons[i].categoryName)) {
                    categoryAddonsList = addonsByCategory.get(addons[i].categoryName);
                    categoryAddonsList.add(addons[i]);
                } else {
                    categoryAddonsList = new ArrayList<MenuAddons>();
                    categoryAddonsList.add(addons[i]);
                }
                // Putting an existing key again stores the same list object, so this only matters
                // for a new category.
                addonsByCategory.put(addons[i].categoryName, categoryAddonsList);
            }

            // One Add-ons section holds a nested block for each category.
            View view = inflater.inflate(R.layout.customization_item_layout, ctg_layout, false);
            ((TextView) view.findViewById(R.id.customization_title)).setText("Add-ons");
            LinearLayout radio_grp = (LinearLayout) view.findViewById(R.id.radio_grp);
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // The margins are in pixels, as setMargins takes them.
            params.setMargins(30, 30, 30, 0);
            radio_grp.setLayoutParams(params);
            radio_grp.setBackground(null);
            int linearLayoutId = 0;
            // linearLayoutId counts categories from 1.
            for (Map.Entry<String, ArrayList<MenuAddons>> map : addonsByCategory.entrySet()) {
                linearLayoutId = linearLayoutId + 1;
                View addonView = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) view, false);
                ((TextView) addonView.findViewById(R.id.customization_title)).setText(addonsByCategory.get(map.getKey()).get(0).categoryName);
                TextView addonCountText = (TextView) addonView.findViewById(R.id.addon_count_text);
                // Min and max come from the first addon of the category. Min 2 and max 4 show
                // both; min 0 shows only the maximum, max 0 only the minimum, and both 0 hide the
                // whole line.
                String addonCount = " Minimum : (" + addonsByCategory.get(map.getKey()).get(0).addonsMin + ")   Maximum : (" + addonsByCategory.get(map.getKey()).get(0).addonsMax + ")";
                if (addonsByCategory.get(map.getKey()).get(0).addonsMin == 0) {
                    addonCount = "Maximum : (" + addonsByCategory.get(map.getKey()).get(0).addonsMax + ")";
                } else if (addonsByCategory.get(map.getKey()).get(0).addonsMax == 0) {
                    addonCount = "Minimum : (" + addonsByCategory.get(map.getKey()).get(0).addonsMin + ")";
                }
                addonCountText.setText(addonCount);
                if ((addonsByCategory.get(map.getKey()).get(0).addonsMin + addonsByCategory.get(map.getKey()).get(0).addonsMax) == 0) {
                    ((View) addonCountText.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) addonCountText.getParent()).setVisibility(View.VISIBLE);
                }
                LinearLayout addon_grp = (LinearLayout) addonView.findViewById(R.id.radio_grp);
                addon_grp.removeAllViews();
                for (int j = 0; j < addonsByCategory.get(map.getKey()).size(); j++) {
                    addon_grp.setId(8665 + linearLayoutId * 10 + j);
                    View addon_item_view = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) addonView, false);
                    TextView addon_name = (TextView) addon_item_view.findViewById(R.id.cust_item_name);
                    TextView addon_price = (TextView) addon_item_view.findViewById(R.id.cust_item_price);
                    RelativeLayout item_layout = (RelativeLayout) addon_item_view.findViewById(R.id.item_layout);
                    final LinearLayout buttons_layout = (LinearLayout) addon_item_view.findViewById(R.id.buttons_layout);
                    final CheckBox checkbox = (CheckBox) addon_item_view.findViewById(R.id.r_button);
                    final ImageView add_menu = (ImageView) addon_item_view.findViewById(R.id.add_menu);
                    final ImageView minus_menu = (ImageView) addon_item_view.findViewById(R.id.minus_menu);
                    final TextView countText = (TextView) addon_item_view.findViewById(R.id.count);
                    // The quantity text stays hidden, but countText still holds the count that the
                    // listeners below parse.
                    countText.setVisibility(View.GONE);
                    checkbox.setClickable(false);
                    checkbox.setBackgroundResource(R.drawable.checkbox_drawable);
                    addon_item_view.setTag(R.id.accept_but, addonsByCategory.get(map.getKey()).get(j));
                    final View finalDialog1 = dialog;
                    // A tap on a selected addon removes it with all its units, so cost 15 at count
                    // 3 takes 45 off. A tap on an unselected one adds a single unit, but only if
                    // Utils.checkAddonCount allows it for the current selection; when it does not,
                    // nothing changes.
                    addon_item_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View addonView) {
                            final MenuAddons addons = (MenuAddons) addonView.getTag(R.id.accept_but);
                            final CheckBox checkbox = (CheckBox) addonView.findViewById(R.id.r_button);
                            if (checkbox.isChecked()) {
                                total -= (addons.cost * Integer.parseInt(countText.getText().toString()));
                                addonIds.remove(addons.mId);
                                checkbox.setChecked(false);
                                buttons_layout.setVisibility(View.GONE);
                                addonCounts.remove(addons.mId);
                            } else {
                                if (Utils.checkAddonCount(addonsByCategory, addonIds, addons)) {
                                    total += addons.cost;
                                    addonIds.add(addons.mId);
                                    checkbox.setChecked(true);
                                    buttons_layout.setVisibility(View.VISIBLE);
                                    countText.setText("1");
                                    addonCounts.put(addons.mId, Integer.parseInt(countText.getText().toString()));
                                }
                            }
                            // The plus and minus listeners are attached again on every row tap,
                            // each bound to this addon and row, so they exist only once the row
                            // has been tapped at least once.
                            add_menu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View finalAddonView) {
                                    // Plus adds one unit and its cost, with no limit check here,
                                    // and writes the new count to addonCounts.
                                    countText.setText("" + (Integer.parseInt(countText.getText().toString()) + 1));
                                    total += (addons.cost);
                                    ((TextView) finalDialog1.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                                    addonCounts.put(addons.mId, Integer.parseInt(countText.getText().toString()));
                                }

                            });
                            minus_menu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View finalAddonView) {
                                    // Minus lowers the count while it stays above 0, so 3 goes to
                                    // 2 and one cost comes off. From 1 it deselects the addon
                                    // entirely, as unchecking the row would, so a selected addon
                                    // never holds a count of 0.
                                    int count = Integer.parseInt(countText.getText().toString()) - 1;
                                    if (count != 0) {
                                        total -= (addons.cost);
                                        countText.setText("" + (Integer.parseInt(countText.getText().toString()) - 1));
                                        ((TextView) finalDialog1.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                                        addonCounts.put(addons.mId, Integer.parseInt(countText.getText().toString()));
                                    } else {
                                        buttons_layout.setVisibility(View.GONE);
                                        total -= addons.cost;
                                        addonIds.remove(addons.mId);
                                        checkbox.setChecked(false);
                                        ((TextView) finalDialog1.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                                        addonCounts.remove(addons.mId);
                                    }
                                }
                            });
                            ((TextView) finalDialog1.findViewById(R.id.menu_cost)).setText("Cost: " + mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
                        }
                    });

                    addon_name.setText(addonsByCategory.get(map.getKey()).get(j).name);
                    if (addonsByCategory.get(map.getKey()).get(j).cost != 0)
                        addon_price.setVisibility(View.VISIBLE);
                    else addon_price.setVisibility(View.GONE);
                    addon_price.setText(mMenuFragment.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(map.getKey()).get(j).cost));
                    addon_grp.addView(addon_item_view);

                }
                radio_grp.addView(addonView);
            }
            ctg_layout.addView(view);
        }

        // The dialog is built only after all rows exist; it has no title bar and a transparent
        // window background, so only the inflated layout's own drawing shows.
        customDialog = new Dialog(mMenuFragment.getContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        customDialog.setContentView(dialog);

        // Order of checks: addon limits through the three-argument Utils.checkAddonCount, which
        // returns without a message here, then mandatory groups, with a toast on failure. The
        // dialog closes and the cart write starts only when both pass.
        accept_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utils.checkAddonCount(addonsByCategory, menu, addonIds)) return;
                if (mandatoryIds.size() != 0 && !(Utils.checkMandatoryFields(customizationIds, mandatoryIds))) {
                    Toast.makeText(mMenuFragment.getActivity(), "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing the field lets the next tap on this or another row open a new
                    // dialog.
                    customDialog.dismiss();
                    customDialog.cancel();
                    customDialog = null;
                    // The menu field is set to the minimum or to 1 rather than increased, and the
                    // row's count for such items comes from the cart query: minQuantity 2 with
                    // quantity 0 gives 2, while quantity 5 gives 1.
                    int quantity = menu.getQuantity();
                    if (menu.getMinQuantity() > quantity) {
                        menu.setQuantity(menu.getMinQuantity());
                    } else {
                        menu.setQuantity(1);
                    }
                    MenuAdapter.this.notifyDataSetChanged();

                    // Remove duplicate customization ids while keeping their order
                    ArrayList<String> list = customizationIds;
                    // [G, G, H] becomes [G, H]; the list is edited in place, so addMenuToCart
                    // receives the deduplicated one.
                    Set<String> set = new LinkedHashSet<String>();
                    set.addAll(list);
                    list.clear();
                    list.addAll(set);

                    // addonCounts goes in as addonsCount; plain-item callers pass null for all
                    // four collections.
                    addMenuToCart(menu, customizationItemIds, addonIds, customizationIds, addonCounts);
                }
            }

        });

        // Cancel drops the selections; total is left as it is and is reset when the next dialog
        // opens.
        cancel_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                customDialog.cancel();
                customDialog = null;
            }
        });
        // The animation is set before show so it applies when the window appears.
        customDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        customDialog.show();
    }

    /**
     * Delegates to the fragment's calculateMinusMenuTotal with the menu id; nothing is written
     * here.
     */
    public void showMenuCart(String menuItemId) {
        mMenuFragment.calculateMinusMenuTotal(menuItemId);
    }

    /**
     * Writes one add to the cart on a background thread. The id lists are null for plain items.
     * Child rows for customizations, customization items and addons are tagged with the cart row
     * id held in cartRowId.
     */
    private void addMenuToCart(final Menu menu, final ArrayList<String> customizationItemIds, final ArrayList<String> addonIds, final ArrayList<String> customizationIds, final Map<String, Integer> addonsCount) {
        // Copied on the calling thread before the task starts. The copy is shallow, so its lists
        // and MenuAddons objects are the ones the field holds, but a later clear of the field does
        // not empty it.
        final LinkedHashMap<String, ArrayList<MenuAddons>> categories = new LinkedHashMap<String, ArrayList<MenuAddons>>(addonsByCategory);
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected void onPostExecute(Long aLong) {
                onSaved(aLong);
            }

            // Steps: read the stored quantity of the exact row vID = menuId, pick the cart row id
            // and values, write the menu row, then write the customization parent rows,
            // customization item rows and addon rows tagged with that id. Returns what the
            // menu-row write returned.
            private Long saveInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = 0;
                try {
                    // Only the exact id is read, so the quantity is 0 when there is no base row,
                    // when the cursor is empty, or on SQLException.
                    cursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menucart_table", null, "vID = ?", new String[]{menu.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                ContentValues cv = new ContentValues();
                // Cart row id: the menu id, or the menu id with a "_<n>" suffix for an additional customized entry
                String cartRowId;
                int copySuffix;
                // An item with options that already has a nonzero base row gets a new entry
                // menuId_n rather than a bigger count. n is one more than the highest value read
                // from the last character of existing ids that pass Utils.hasSeparator for '_':
                // rows X, X_1 and X_2 give X_3. If the scan throws SQLException, n stays 0.
                if ((menu.addons != null && menu.addons.length > 0 || menu.customizations != null && menu.customizations.length > 0) && quantity != 0) {
                    String query = " select * from menucart_table where vID = ? or vID like ? escape '\\'";
                    Cursor cartCursor = null;
                    copySuffix = 0;
                    try {
                        cartCursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).rawQuery(query, new String[]{menu.menuId, menu.menuId + "\\_%"});
                        while (cartCursor.moveToNext()) {
                            String menuId = cartCursor.getString(cursor.getColumnIndex("vID"));
                            if (Utils.hasSeparator('_', menuId)) {
                                if (Character.getNumericValue(menuId.charAt(menuId.length() - 1)) > copySuffix) {
                                    copySuffix = Character.getNumericValue(menuId.charAt(menuId.length() - 1));
                                }
                            }
                        }
                        copySuffix = copySuffix + 1;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cartCursor != null) {
                            cartCursor.close();
                        }
                    }
                    cv.put("vTitle", menu.title);
                    cv.put("vDescription", menu.description);
                    cartRowId = menu.menuId + "_" + copySuffix;
                    cv.put("vID", cartRowId);
                    cv.put("iCost", menu.cost);
                    cv.put("iPosItemId", menu.pos_itemId);
                    cv.put("iPosCode", menu.pos_idine_sitemCode);
                    cv.put("iPosUom", menu.pos_idine_uom);
                    // A new entry starts at the minimum quantity when that is above 1, otherwise
                    // at 1: minQuantity 3 gives 3, and 0 or 1 gives 1.
                    int single = 1;
                    if (menu.minQuantity > 1) {
                        single = menu.minQuantity;
                    }
                    cv.put("iQuantity", (single == 0) ? 1 : single);
                    cv.put("iMinQuantity", menu.minQuantity);
                } else {
                    // Writes the base row X. An option item reaching here has no stored quantity,
                    // and a plain item goes to the minimum if that is above the stored quantity,
                    // else one higher: with minQuantity 2, stored 0 gives 2 and stored 2 gives 3.
                    cv.put("vTitle", menu.title);
                    cv.put("vDescription", menu.description);
                    cartRowId = menu.menuId;
                    cv.put("vID", cartRowId);
                    cv.put("iCost", menu.cost);
                    cv.put("iPosItemId", menu.pos_itemId);
                    cv.put("iPosCode", menu.pos_idine_sitemCode);
                    cv.put("iPosUom", menu.pos_idine_uom);
                    if (menu.minQuantity > quantity) {
                        cv.put("iQuantity", menu.minQuantity);
                    } else {
                        cv.put("iQuantity", quantity + 1);
                    }
                    cv.put("iMinQuantity", menu.minQuantity);
                    copySuffix = 0;
                }

                // Writes the menu row: a new suffixed entry is a plain insert, the first entry of
                // an option item and a plain item not yet stored use insertorreplace, and a stored
                // plain item is updated by vID.
                long menuItemId = 0;
                if (menu.addons != null && menu.addons.length > 0 || menu.customizations != null && menu.customizations.length > 0) {
                    if (quantity != 0) {
                        menuItemId = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menucart_table", cv);
                        Log.i("alex", "MENU_ID added : " + cartRowId);
                    } else {
                        menuItemId = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menucart_table", null, cv);
                    }
                } else {
                    if (quantity > 0) {
                        menuItemId = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menucart_table", cv, "vID = ?", new String[]{menu.menuId});
                    } else {
                        menuItemId = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menucart_table", null, cv);
                    }
                }

                // One ContentValues is reused for all child tables. iQuantity 1 is set for the
                // customization rows, and the values are cleared between tables so columns from
                // one table do not leak into the next.
                ContentValues cartCv = new ContentValues();
                if (menu.customizations != null && menu.customizations.length > 0) {
                    cartCv.put("iQuantity", 1);
                    // Customization rows are written only when the dialog passed selected items;
                    // plain calls have null lists and skip this block.
                    if (customizationItemIds != null && customizationItemIds.size() > 0) {
                        if (customizationIds != null && customizationIds.size() > 0) {
                            // customizationIds holds parent customization ids, already
                            // deduplicated in the dialog. They are looked up in
                            // menuCustomizations_table by vItemId and written back to the same
                            // table tagged with vMenuId, and suffixed entries also get _n on
                            // vItemId.
                            for (int i = 0; i < customizationIds.size(); i++) {
                                Cursor customizCursor = null;
                                try {
                                    customizCursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menuCustomizations_table", null, "vItemId = ?", new String[]{customizationIds.get(i)}, null);
                                    if (customizCursor != null && customizCursor.moveToFirst()) {
                                        cartCv.put("vMenuId", cartRowId);
                                        if (Utils.hasSeparator('_', cartRowId)) {
                                            String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId")) + "_" + copySuffix;
                                            cartCv.put("vItemId", itemId);
                                        } else {
                                            String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId"));
                                            cartCv.put("vItemId", itemId);
                                        }
                                        cartCv.put("vMenuitem", customizCursor.getString(customizCursor.getColumnIndex("vMenuitem")));
                                        cartCv.put("iCost", customizCursor.getDouble(customizCursor.getColumnIndex("iCost")));
                                        cartCv.put("bMandatory", customizCursor.getInt(customizCursor.getColumnIndex("bMandatory")));
                                        cartCv.put("iSelect", customizCursor.getInt(customizCursor.getColumnIndex("iSelect")));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (customizCursor != null) {
                                        customizCursor.close();
                                    }
                                }

                                long custItem = 0;
                                // Parent rows of base entries use insertorreplace, while those of
                                // suffixed entries use a plain insert.
                                if (!Utils.hasSeparator('_', cartRowId)) {
                                    custItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menuCustomizations_table", null, cartCv);
                                } else {
                                    custItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menuCustomizations_table", cartCv);
                                    Log.i("alex", "MENU_CUSTOMIZATION of menu ID added : " + cartRowId + "" + "No. of MENU_CUSTOMIZATION" + custItem);
                                }
                                Log.i("", " sam MENU_CUSTOMIZATION " + custItem);
                            }
                        }
                        // Cleared so bMandatory and iSelect from the parent rows are not written
                        // into custItems_table.
                        cartCv.clear();
                        cartCv.put("iQuantity", 1);
                        for (int i = 0; i < customizationItemIds.size(); i++) {
                            Cursor customizCursor = null;
                            try {
                                customizCursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("custItems_table", null, "vItemId = ?", new String[]{customizationItemIds.get(i)}, null);
                                if (customizCursor != null && customizCursor.moveToFirst()) {
                                    cartCv.put("vMenuId", cartRowId);
                                    if (Utils.hasSeparator('_', cartRowId)) {
                                        String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId")) + "_" + copySuffix;
                                        cartCv.put("vItemId", itemId);
                                        String custId = customizCursor.getString(customizCursor.getColumnIndex("vCustId")) + "_" + copySuffix;
                                        cartCv.put("vCustId", custId);
                                    } else {
                                        String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId"));
                                        cartCv.put("vItemId", itemId);
                                        String custId = customizCursor.getString(customizCursor.getColumnIndex("vCustId"));
                                        cartCv.put("vCustId", custId);
                                    }
                                    cartCv.put("vMenuitem", customizCursor.getString(customizCursor.getColumnIndex("vMenuitem")));
                                    cartCv.put("iCost", customizCursor.getDouble(customizCursor.getColumnIndex("iCost")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (customizCursor != null) {
                                    customizCursor.close();
                                }
                            }

                            long custItem = 0;
                            if (!Utils.hasSeparator('_', cartRowId)) {
                                custItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("custItems_table", null, cartCv);
                            } else {
                                custItem = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("custItems_table", null, cartCv);
                                Log.i("alex", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " + cartRowId + "" + "No. of MENU_CUSTOMIZATION_ITEMS" + custItem);
                            }
                            Log.i("", " sam CUSTOMIZATION_ITEMS " + custItem);
                        }
                    }
                }

                // Addon rows carry each addon's count from addonsCount, looked up by the
                // unsuffixed id, so addon A with count 3 under X_1 becomes vItemId A_1 with
                // iQuantity 3. addonIds is non-empty only from the dialog, which also passes
                // addonsCount, so the map is present here.
                if (addonIds != null && addonIds.size() > 0) {
                    cartCv.clear();
                    for (int i = 0; i < addonIds.size(); i++) {
                        Cursor customizCursor = null;
                        try {
                            customizCursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menuAddOns_table", null, "vItemId = ?", new String[]{addonIds.get(i)}, null);
                            if (customizCursor != null && customizCursor.moveToFirst()) {
                                cartCv.put("vMenuId", cartRowId);
                                if (Utils.hasSeparator('_', cartRowId)) {
                                    String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId")) + "_" + copySuffix;
                                    cartCv.put("iQuantity", addonsCount.get(customizCursor.getString(customizCursor.getColumnIndex("vItemId"))));
                                    cartCv.put("vItemId", itemId);
                                } else {
                                    String itemId = customizCursor.getString(customizCursor.getColumnIndex("vItemId"));
                                    cartCv.put("iQuantity", addonsCount.get(customizCursor.getString(customizCursor.getColumnIndex("vItemId"))));
                                    cartCv.put("vItemId", itemId);
                                }
                                cartCv.put("vMenuitem", customizCursor.getString(customizCursor.getColumnIndex("vMenuitem")));
                                cartCv.put("iCost", customizCursor.getDouble(customizCursor.getColumnIndex("iCost")));
                                cartCv.put("vCtgName", customizCursor.getString(customizCursor.getColumnIndex("vCtgName")));
                                // iMin and iMax come from the copy of addonsByCategory taken when
                                // the dialog was accepted, so a dialog opened meanwhile does not
                                // change them. They are left out when the category name is not
                                // found there.
                                if (categories.get(customizCursor.getString(customizCursor.getColumnIndex("vCtgName"))) != null) {
                                    cartCv.put("iMin", categories.get(customizCursor.getString(customizCursor.getColumnIndex("vCtgName"))).get(0).addonsMin);
                                    cartCv.put("iMax", categories.get(customizCursor.getString(customizCursor.getColumnIndex("vCtgName"))).get(0).addonsMax);
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (customizCursor != null) {
                                customizCursor.close();
                            }
                        }

                        long addon = 0;
                        if (!Utils.hasSeparator('_', cartRowId)) {
                            addon = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insertorreplace("menuAddOns_table", null, cartCv);
                        } else {
                            addon = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).insert("menuAddOns_table", cartCv);
                            Log.i("alex", "MENU_ADDONS of menu ID added : " + cartRowId + "" + "No. of MENU_ADDONS" + addon);
                        }
                        Log.i("", " sam MENU_ADDONS " + addon);
                    }
                }
                return menuItemId;
            }

            @Override
            protected Long doInBackground(Void... params) {
                return saveInBackground(params);
            }

            // Runs on the main thread after the write, so the fragment computes its cart count and
            // total from the updated tables.
            protected void onSaved(Long aLong) {
                mMenuFragment.setMenuCartCount();
                mMenuFragment.calculateTotal();
            }
        }.execute();
    }

    /**
     * Takes one unit of a plain item off the cart on a background thread. Only the exact row vID =
     * menuId is read and updated, never inserted, and the row stays in the table at quantity 0
     * rather than being deleted.
     */
    private void minusMenuFromCart(final Menu menu) {
        new AsyncTask<Void, Integer, Long>() {
            @Override
            protected void onPostExecute(Long aLong) {
                onSaved(aLong);
            }

            private Long saveInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).query("menucart_table", null, "vID = ?", new String[]{menu.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                long checkMenuExist = 0;
                // Going below the minimum drops to 0 in one step: stored 3 with minQuantity 3
                // writes 0, while stored 5 writes 4. With nothing stored, 0 - 1 is below any
                // minimum of 0 or more, so 0 is written and the count never goes negative.
                quantity = (quantity - 1 < menu.minQuantity) ? 1 : quantity;
                ContentValues cv = new ContentValues();
                cv.put("vTitle", menu.title);
                cv.put("vDescription", menu.description);
                cv.put("vID", menu.menuId);
                cv.put("iCost", menu.cost);
                cv.put("iQuantity", (quantity - 1));
                cv.put("iPosItemId", menu.pos_itemId);
                cv.put("iPosCode", menu.pos_idine_sitemCode);
                cv.put("iPosUom", menu.pos_idine_uom);
                cv.put("iMinQuantity", menu.minQuantity);
                checkMenuExist = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menucart_table", cv, "vID = ?", new String[]{menu.menuId});

                // When the entry reaches 0, its addon, customization and customization-item rows
                // tagged vMenuId = menuId are zeroed too; suffixed entries do not match this
                // filter.
                if ((quantity - 1) == 0) {
                    ContentValues addonsCv = new ContentValues();
                    addonsCv.put("iQuantity", 0);
                    long addonmenu = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menuAddOns_table", addonsCv, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("sam", "sam minus MENU_ADDONS : " + addonmenu);

                    addonmenu = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("menuCustomizations_table", addonsCv, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("sam", "sam minus MENU_ADDONS : " + addonmenu);
                    addonmenu = DatabaseWrapper.getInstance(mMenuFragment.getActivity()).update("custItems_table", addonsCv, "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("sam", "sam minus MENU_ADDONS : " + addonmenu);
                }
                return checkMenuExist;
            }

            @Override
            protected Long doInBackground(Void... params) {
                return saveInBackground(params);
            }

            // The same refresh as after an add, run on the main thread once the update is done.
            protected void onSaved(Long aLong) {
                mMenuFragment.setMenuCartCount();
                mMenuFragment.calculateTotal();
            }
        }.execute();
    }

    /**
     * Keeps the given list by reference; setItems replaces it later.
     */
    MenuAdapter(List<Menu> items, MenuFragment menuFragment) {
        this.menus = items;
        mMenuFragment = menuFragment;
    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * Ids are positions, so they change whenever items move or the list is replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's views, all looked up inside the card with id cv. A layout missing one of
     * these ids leaves that field null, and binding uses most of them without checks.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameText;
        TextView descText;
        TextView priceText;
        TextView countText;
        TextView outOfStockText;
        LinearLayout buttonsLayout;
        ImageView foodTypeImage;
        ImageView minusImage;
        ImageView addImage;
        ImageView itemImage;
        TextView addButton;
        TextView onwardsText;

        MenuViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cv);
            nameText = (TextView) cardView.findViewById(R.id.name);
            descText = (TextView) cardView.findViewById(R.id.desc);
            priceText = (TextView) cardView.findViewById(R.id.price);
            countText = (TextView) cardView.findViewById(R.id.count);
            outOfStockText = (TextView) cardView.findViewById(R.id.out_of_stock);
            buttonsLayout = (LinearLayout) cardView.findViewById(R.id.buttons_layout);
            foodTypeImage = (ImageView) cardView.findViewById(R.id.food_type);
            minusImage = (ImageView) cardView.findViewById(R.id.minus_menu);
            addImage = (ImageView) cardView.findViewById(R.id.add_menu);
            itemImage = (ImageView) cardView.findViewById(R.id.item_image);
            addButton = (TextView) cardView.findViewById(R.id.add_button);
            onwardsText = (TextView) cardView.findViewById(R.id.onwards);
        }
    }
}
