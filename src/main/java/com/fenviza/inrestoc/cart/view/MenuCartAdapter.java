/*
 * Binds the rows of the cart list to a RecyclerView and keeps the local cart database in step with
 * taps on them. Each row shows a line's price, which is its base cost plus its customization and
 * add-on costs, times its quantity. The plus and minus buttons rewrite the stored quantity on a
 * background AsyncTask, and the edit link loads the catalogue options for the line before opening
 * a selection dialog. Saving the dialog checks the add-on ranges and the mandatory groups, then
 * replaces the line's stored option rows. After a write, each callback refreshes the owner chosen
 * by the constructor, which is the model with its listener, MenuFragment or MenuCartFragment. The
 * fields totalCost, addonsByCategory and dialog are shared by the dialog builder, its click
 * handlers, checkAddonCount and updateMenuToCart, so the dialog must be built before the other two
 * run.
 */
package com.fenviza.inrestoc.cart.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The constructor used decides which owner fields are set. The onPostExecute callbacks test mModel
 * first, then fromMenuFragment, and otherwise fall back to mMenuCartFragment.
 */
public class MenuCartAdapter extends RecyclerView.Adapter<MenuCartAdapter.MenuViewHolder> {

    /**
     * The rows shown, indexed by adapter position. Bound click handlers read this list again by
     * position when they fire, so they see whatever item sits at that index at click time.
     */
    List<MenuCart> items;
    Context mContext;
    /**
     * Holds the customization dialog while it is open. It is set back to null on save and on
     * cancel, and displayCustomDialog refuses to open a second dialog while this one is showing.
     */
    Dialog dialog;
    /**
     * Running per-unit price shown in the open dialog. displayCustomDialog seeds it, and every
     * checkbox, radio and add-on count handler adds or subtracts item costs from it.
     */
    double totalCost = 0;
    private MenuCartFragment mMenuCartFragment;
    private MenuFragment mMenuFragment;
    /**
     * Catalogue add-ons of the last dialog opened, grouped by category name in first-seen order.
     * checkAddonCount reads the category limits from it, and updateMenuToCart reads iMin and iMax
     * from it, so both depend on the most recent displayCustomDialog call.
     */
    LinkedHashMap<String,ArrayList<MenuAddons>> addonsByCategory = new LinkedHashMap<String, ArrayList<MenuAddons>>();
    /**
     * True only when the MenuFragment constructor was passed true. It hides the plus button and
     * routes the refreshes after a minus or a save to mMenuFragment.
     */
    private boolean fromMenuFragment = false;
    private MenuModel mModel;
    /**
     * Passed back to each mModel refresh call in the model-mode callbacks. A non-null value also
     * hides the plus button on every row.
     */
    private MenuModel.IAddToCartListener listener;
    /**
     * Model mode: results go through mModel and listener. mMenuCartFragment and mMenuFragment stay
     * null.
     */
    public MenuCartAdapter(List<MenuCart> cart_items, Activity activity, MenuModel menuModel, MenuModel.IAddToCartListener iAddToCartListener) {
        this.items = cart_items;
        this.mContext = activity;
        this.mModel = menuModel;
        this.listener = iAddToCartListener;
    }


    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller must call
     * a notify method for the rows to redraw.
     */
    public void setItems(List<MenuCart> items) {
        this.items = items;
    }

    /**
     * Caches the child views of one cart card, so binding does not repeat the findViewById lookups
     * for a recycled row.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameText;
        TextView descText;
        TextView priceText;
        TextView countText;
        ImageView foodTypeImage;
        ImageView minusImage;
        ImageView addImage;
        TextView otherItemsText;
        TextView editAddonText;

        /**
         * Every child is looked up inside the CardView with id cv, so the menucart_items layout
         * must nest all of these ids under that card.
         */
        MenuViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.cv);
            nameText = (TextView) cardView.findViewById(R.id.name);
            descText = (TextView) cardView.findViewById(R.id.desc);
            priceText = (TextView) cardView.findViewById(R.id.price);
            countText = (TextView) cardView.findViewById(R.id.count);
            foodTypeImage = (ImageView) cardView.findViewById(R.id.food_type);
            minusImage = (ImageView) cardView.findViewById(R.id.minus_menu);
            addImage = (ImageView) cardView.findViewById(R.id.add_menu);
            otherItemsText = (TextView) cardView.findViewById(R.id.otherItems);
            editAddonText = (TextView) cardView.findViewById(R.id.edit_addon);
        }
    }

    /**
     * Cart-fragment mode: only mMenuCartFragment is set, so every refresh goes to
     * calculateTotal(true).
     */
    public MenuCartAdapter(List<MenuCart> cart_items, MenuCartFragment menuCartFragment) {
        this.items = cart_items;
        this.mContext = menuCartFragment.getContext();
        this.mMenuCartFragment = menuCartFragment;
    }

    /**
     * MenuFragment mode. Refreshes go to mMenuFragment only when fromMenuFragment is true, and the
     * plus button is hidden in that case.
     */
    public MenuCartAdapter(List<MenuCart> cart_items, MenuFragment menuFragment, boolean fromMenuFragment) {
        this.items = cart_items;
        this.mContext = menuFragment.getContext();
        this.mMenuFragment = menuFragment;
        this.fromMenuFragment = fromMenuFragment;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row view itself, while the
        // parent still supplies layout parameters for the inflated root.
        View v = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.menucart_items, viewGroup, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder menuViewHolder, final int i) {

        menuViewHolder.nameText.setText(items.get(i).title);
        // Hides the description for both null and empty text, and sets the visibility again in
        // each branch because a recycled holder may keep the state of an earlier row.
        if (items.get(i).description == null || items.get(i).description.isEmpty()) {
            menuViewHolder.descText.setVisibility(View.GONE);
        } else {
            menuViewHolder.descText.setText(items.get(i).description);
            menuViewHolder.descText.setVisibility(View.VISIBLE);
        }

        // Collects the per-unit extra cost and the text listing the extras. Both start empty for
        // every bind so nothing carries over from a recycled row.
        double other_cost = 0;
        String other_items_text = "";
        if (items.get(i).getCustomizations() != null && items.get(i).getCustomizations().length > 0) {
            MenuCustomization[] customizations = items.get(i).getCustomizations();

            // Null customization slots are skipped. The loader leaves a slot null when its group
            // has no item rows.
            for (int j = 0; j < customizations.length; j++) {
                if (customizations[j] == null) {
                    continue;
                }
                if (customizations[j].custItems != null) {
                    for (int k = 0; k < customizations[j].custItems.length; k++) {
                        // Each customization item adds its cost once, with no quantity factor,
                        // unlike the add-ons below. Zero-cost items still get a text line, but
                        // without a price.
                        other_cost += customizations[j].custItems[k].cost;
                        if (customizations[j].custItems[k].cost != 0) {
                            other_items_text += customizations[j].custItems[k].name + " "
                                    + mContext.getResources().getString(R.string.Rs)
                                    + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[j].custItems[k].cost) + "\n";
                        } else {
                            other_items_text += customizations[j].custItems[k].name + "\n";
                        }
                    }
                }
            }
        }

        if (items.get(i).getAddons() != null && items.get(i).getAddons().length > 0) {
            MenuAddons[] addons = items.get(i).getAddons();

            if (addons != null) {
                for (int j = 0; j < addons.length; j++) {
                    if (addons[j] == null) {
                        continue;
                    }
                    // An add-on adds cost × quantity; for example, cost 15 at Qty 2 adds 30. The
                    // text shows the unit price (15) next to "(Qty:2)" rather than the product.
                    other_cost += addons[j].cost * addons[j].quantity;
                    if (addons[j].cost != 0) {
                        other_items_text += addons[j].name + " (Qty:" + addons[j].quantity + ") "
                                + mContext.getResources().getString(R.string.Rs)
                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addons[j].cost) + "\n";
                    } else {
                        other_items_text += addons[j].name + " (Qty:" + addons[j].quantity + ") \n";
                    }
                }
            }
        }

        // The edit link and the extras text appear only when at least one extra produced text. A
        // line whose arrays are empty, or hold only nulls, shows neither and cannot be edited from
        // this row.
        if ((items.get(i).getAddons() != null || items.get(i).getCustomizations() != null) && !other_items_text.isEmpty()) {
            menuViewHolder.editAddonText.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsText.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsText.setText(other_items_text);
        } else {
            menuViewHolder.editAddonText.setVisibility(View.GONE);
            menuViewHolder.otherItemsText.setVisibility(View.GONE);
            // Clearing the text matters for recycled holders, which would otherwise keep the
            // extras of the row bound before.
            menuViewHolder.otherItemsText.setText(null);
        }

        // Adding the base cost turns other_cost into the full per-unit price. The dialog is later
        // seeded with this value.
        other_cost = other_cost + items.get(i).cost;
        double price = items.get(i).quantity * other_cost;
        menuViewHolder.priceText.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(price));
        // The plus button is hidden whenever a listener was supplied or the adapter came from
        // MenuFragment. addMenuToCart reports only to mMenuCartFragment, which only the
        // MenuCartFragment constructor sets.
        if (listener != null || fromMenuFragment) {
            menuViewHolder.addImage.setVisibility(View.GONE);
        }

        // The handlers capture the bind position i and call items.get(i) at click time, not the
        // MenuCart that was shown when the row was bound.
        menuViewHolder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMenuToCart(items.get(i));
            }
        });


        menuViewHolder.minusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusMenuFromCart(items.get(i));
            }
        });
        // Per-unit price including the line's current extras, captured for the dialog.
        // Pre-selected options are therefore already counted when the dialog opens.
        final double finalOther_cost = other_cost;
        menuViewHolder.editAddonText.setOnClickListener(new View.OnClickListener() {
            // These fields of the anonymous listener are filled by doInBackground and read by
            // onPostExecute. They are assigned only when the queries return rows; otherwise they
            // keep whatever an earlier click on this same listener loaded, or stay null.
            MenuCustomization[] customizations;
            MenuAddons[] addons;

            @Override
            public void onClick(View view) {
                // The database reads run on a background thread. onPostExecute then runs on the UI
                // thread, where the dialog can be created.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String menuId = items.get(i).menuId;
                        // When hasSeparator holds, the last two characters are dropped to reach the
                        // base menu id, and the catalogue rows are loaded for that base id.
                        if (Utils.hasSeparator('_', menuId)) {
                            // For an id such as m12_3, which has length 5, substring(0, 3) yields
                            // m12.
                            menuId = items.get(i).menuId.substring(0, items.get(i).menuId.length() - 2);
                        }

                        Cursor cursor = null;
                        String s = null;
                        try {
                            // The cart row is matched by the base id. Its vID then keys the
                            // queries for the customization and add-on rows of that entry.
                            cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                                    new String[]{menuId}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    final String items_menu_id = cursor.getString(cursor.getColumnIndex("vID"));
                                    // s records the last matched id. onPostExecute ignores its
                                    // argument, so this value only serves as the task result.
                                    s = items_menu_id;
                                    Cursor custCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ?",
                                            new String[]{items_menu_id}, null);
                                    if (custCursor != null && custCursor.getCount() > 0) {
                                        // The array is sized to the number of customization rows.
                                        // A slot stays null when its group has no rows in
                                        // custItems_table, and both the dialog and
                                        // onBindViewHolder skip such null slots.
                                        customizations = new MenuCustomization[custCursor.getCount()];
                                        custCursor.moveToFirst();
                                        int cust_cursor = 0;
                                        while (!custCursor.isAfterLast()) {
                                            final String item_id = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                            final String menu_item = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));

                                            // Items belong to a customization through vCustId,
                                            // which is matched against the customization's
                                            // vItemId.
                                            Cursor cursor1 = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vCustId = ?",
                                                    new String[]{item_id}, null);
                                            if (cursor1 != null && cursor1.getCount() > 0) {
                                                MenuCustItem[] custItems = new MenuCustItem[cursor1.getCount()];
                                                cursor1.moveToFirst();
                                                int cust_items_cursor = 0;
                                                while (!cursor1.isAfterLast()) {
                                                    double cost = cursor1.getDouble(cursor1.getColumnIndex("iCost"));
                                                    int quantity = cursor1.getInt(cursor1.getColumnIndex("iQuantity"));
                                                    custItems[cust_items_cursor] = new MenuCustItem(cursor1.getString(cursor1.getColumnIndex("vItemId")),
                                                            cost, quantity, cursor1.getString(cursor1.getColumnIndex("vMenuitem")),
                                                            cursor1.getString(cursor1.getColumnIndex("vCustId")));
                                                    cursor1.moveToNext();
                                                    cust_items_cursor++;
                                                }

                                                int selection = custCursor.getInt(custCursor.getColumnIndex("iSelect"));

                                                customizations[cust_cursor] = new MenuCustomization(selection, menu_item, custItems, item_id
                                                        , custCursor.getInt(custCursor.getColumnIndex("bMandatory")));
                                            }
                                            // cursor1 is closed for every customization row,
                                            // whether or not it returned items.
                                            if (cursor1 != null) {
                                                cursor1.close();
                                            }
                                            cust_cursor++;
                                            custCursor.moveToNext();
                                        }
                                    }

                                    // Add-ons are keyed by the same vID as the customizations, and
                                    // each row carries its category name and its iMin and iMax
                                    // limits.
                                    Cursor addonsCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ?",
                                            new String[]{items_menu_id}, null);
                                    if (addonsCursor != null && addonsCursor.getCount() > 0) {
                                        addons = new MenuAddons[addonsCursor.getCount()];
                                        addonsCursor.moveToFirst();
                                        int addons_cursor = 0;
                                        while (!addonsCursor.isAfterLast()) {
                                            double cost = addonsCursor.getDouble(addonsCursor.getColumnIndex("iCost"));
                                            int quantity = addonsCursor.getInt(addonsCursor.getColumnIndex("iQuantity"));
                                            addons[addons_cursor] = new MenuAddons(addonsCursor.getString(addonsCursor.getColumnIndex("vItemId")),
                                                    cost, quantity, addonsCursor.getString(addonsCursor.getColumnIndex("vMenuitem")),
                                                    addonsCursor.getString(addonsCursor.getColumnIndex("vCtgName"))
                                                    , addonsCursor.getInt(addonsCursor.getColumnIndex("iMin")),
                                                    addonsCursor.getInt(addonsCursor.getColumnIndex("iMax")));
                                            addons_cursor++;
                                            addonsCursor.moveToNext();
                                        }
                                    }

                                    if (addonsCursor != null) {
                                        addonsCursor.close();
                                    }

                                    if (custCursor != null) {
                                        custCursor.close();
                                    }

                                    // If several cart rows matched the base id, each pass replaces
                                    // the customization and add-on arrays, so the last matching
                                    // row decides what the dialog shows.
                                    cursor.moveToNext();
                                }
                            }
                        } catch (SQLException e) {
                            // A failed query is only printed. onPostExecute still opens the dialog
                            // with whatever arrays were built before the failure.
                            e.printStackTrace();
                        } finally {
                            // The outer cursor is closed here on every path, including after an
                            // exception.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        return s;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Opens on the UI thread with the catalogue options and the cart line at
                        // position i. That line's stored customizations and add-ons decide which
                        // options start selected.
                        displayCustomDialog(items.get(i), addons, customizations, finalOther_cost);
                    }
                }.execute();
            }
        });

        // The quantity shown is the in-memory value from items. It changes only after the owner
        // refreshes the list once a write has finished.
        menuViewHolder.countText.setText(Integer.toString(items.get(i).quantity));

    }

    /**
     * Raises the stored quantity of one cart row by one, then refreshes MenuCartFragment. For
     * example, a stored 2 becomes 3. In catering mode the result is raised to minQuantity: a
     * stored 0 with a minimum of 5 becomes 5 rather than 1.
     */
    private void addMenuToCart(MenuCart menuCart) {

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                Cursor cursor = null;
                // Stays 0 when no row matches or the query throws, so the increment then starts
                // from zero.
                int quantity = 0;
                try {

                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                            new String[]{menuCart.menuId}, null);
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

                quantity++;
                // ChooseDeliveryBaseUI.isCatering is read as a static flag, so the minimum applies
                // to every line while catering is selected.
                if (ChooseDeliveryBaseUI.isCatering && menuCart.minQuantity > quantity) {
                    quantity = menuCart.minQuantity;
                }
                // The whole row, including title, cost and the POS fields, is rewritten from the
                // in-memory MenuCart, not only iQuantity.
                ContentValues values = new ContentValues();
                values.put("vTitle", menuCart.title);
                values.put("vDescription", menuCart.description);
                values.put("vID", menuCart.menuId);
                values.put("iCost", menuCart.cost);
                values.put("iPosItemId", menuCart.getPos_itemId());
                values.put("iPosCode", menuCart.getPosIdineSitemCode());
                values.put("iPosUom", menuCart.getPos_idine_uom());
                values.put("iQuantity", quantity);
                // Starting from a stored value of 0 or more, quantity is at least 1 here, so the
                // existing row is updated in place by vID. The insert-or-replace branch runs only
                // for a result of 0 or less.
                if (quantity > 0) {
                    return (long) DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[]
                            {menuCart.menuId});
                } else {
                    return DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, values);
                }


            }

            @Override
            protected void onPostExecute(Long id) {
                // Refreshes only the cart fragment, which matches the rule that the plus button
                // shows only in cart-fragment mode.
                mMenuCartFragment.calculateTotal(true);
            }
        }.execute();

    }

    /**
     * Lowers the stored quantity by one, clamped against minQuantity. For example, a stored 4 with
     * a minimum of 1 becomes 3. A stored 5 with a minimum of 5 gives 4 < 5, so quantity is set to
     * 1 and the row is written as 0. At zero the line's option rows are deleted or zeroed, and the
     * owner chosen by the constructor is refreshed.
     */
    private void minusMenuFromCart(final MenuCart menuCart) {

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                Cursor cursor = null;
                // Stays 0 when the row is missing or the query fails; the check below then writes
                // 0 rather than -1.
                int quantity = 0;
                try {

                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                            new String[]{menuCart.menuId}, null);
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

                // Any drop below minQuantity empties the line instead of leaving it under the
                // minimum. The write below stores quantity - 1, so setting quantity to 1 stores 0.
                if (quantity - 1 < menuCart.minQuantity) {
                    quantity = 1;
                }
                ContentValues values = new ContentValues();
                values.put("vTitle", menuCart.title);
                values.put("vDescription", menuCart.description);
                values.put("vID", menuCart.menuId);
                values.put("iCost", menuCart.cost);
                values.put("iQuantity", quantity - 1);
                values.put("iPosItemId", menuCart.getPos_itemId());
                values.put("iPosCode", menuCart.getPosIdineSitemCode());
                values.put("iPosUom", menuCart.getPos_idine_uom());
                // update returns the number of rows changed, widened to long. This becomes the
                // task result, which onPostExecute does not read.
                long id = DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?",
                        new String[]
                                {menuCart.menuId});
                int q = quantity - 1;
                // FOR CUSTOMIZATION
                if (q == 0 && Utils.hasSeparator('_', menuCart.menuId)) {
                    // With a separator id, the line's own rows in the add-on, customization and
                    // customization-item tables are deleted first, then the cart row itself, so
                    // the line leaves the cart completely.
                    String[] whereargs = {menuCart.menuId};
                    long deleted = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_ADDONS of menu ID deleted : " + menuCart.menuId + "No. of MENU_ADDONS" + deleted);

                    deleted = DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_CUSTOMIZATION of menu ID deleted : " + menuCart.menuId + "No. of MENU_CUSTOMIZATION" + deleted);

                    deleted = DatabaseWrapper.getInstance(mContext).delete("custItems_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + menuCart.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + deleted);

                    DatabaseWrapper.getInstance(mContext).delete("menucart_table", "vID = ?",
                            whereargs);
                    Log.i("nilo", "MENU_ID deleted : " + menuCart.menuId);
                } else if (q == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("iQuantity", 0);
                    long r1 = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {menuCart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r1);

                    r1 = DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {menuCart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r1);

                    r1 = DatabaseWrapper.getInstance(mContext).update("custItems_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {menuCart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r1);
                }
                return id;


            }

            @Override
            protected void onPostExecute(Long id) {
                // Model mode is checked first, then the MenuFragment flag, and MenuCartFragment is
                // the fallback, so exactly one owner is refreshed.
                if (mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    // calculateMinusMenuTotal is given the base id, with the last two characters
                    // stripped by the same rule as the edit loader.
                    if (Utils.hasSeparator('_', menuCart.menuId)) {
                        mModel.calculateMinusMenuTotal(menuCart.menuId.substring(0, menuCart.menuId.length() - 2), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(menuCart.menuId, listener);
                    }
                } else if (fromMenuFragment) {
                    mMenuFragment.setMenuCartCount();
                    mMenuFragment.calculateTotal();
                    // MenuFragment is asked to rebuild its UI after its count and total are
                    // recomputed and before the per-menu total is recalculated.
                    mMenuFragment.initUI();
                    if (Utils.hasSeparator('_', menuCart.menuId)) {
                        mMenuFragment.calculateMinusMenuTotal(menuCart.menuId.substring(0, menuCart.menuId.length() - 2));
                    } else {
                        mMenuFragment.calculateMinusMenuTotal(menuCart.menuId);
                    }
                } else {
                    mMenuCartFragment.calculateTotal(true);
                }
            }
        }.execute();

    }

    @Override
    public int getItemCount() {
        // Reads the current list size, so a list replaced through setItems counts at once even
        // before any notify call.
        return items.size();
    }

    /**
     * Builds and shows the option dialog for one cart line. Customization groups appear as
     * checkbox or radio rows, and add-ons appear grouped by category with plus and minus count
     * buttons. Options that match the line's stored ids start selected. The selections live in
     * local lists and in totalCost until Save validates them and hands them to updateMenuToCart.
     */
    final void displayCustomDialog(final MenuCart cart, MenuAddons[] customAddons, MenuCustomization[]
            customizations, Double other_cost) {
        // Prevents a second dialog while one is showing, for example after a double tap on the
        // edit link.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Holds one parent id per selected customization item, so a multi-select group can appear
        // several times. Save removes the duplicates before writing.
        final ArrayList<String> selectedCustParentIdList = new ArrayList<String>();

        final ArrayList<String> selectedCustIdList = new ArrayList<String>();
        final ArrayList<String> selectedAddonsIdList = new ArrayList<String>();
        final ArrayList<String> mandatoryIdsList = new ArrayList<String>();
        // Maps catalogue add-on ids to their chosen count. Entries are removed when an add-on is
        // deselected or counted down to zero.
        final LinkedHashMap<String, Integer> addonsQuantityMap = new LinkedHashMap<>();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View v = inflater.inflate(R.layout.customization_layout, null);
        final Button accept = v.findViewById(R.id.accept_but);
        final Button cancel = v.findViewById(R.id.cancel_but);
        final TextView menuTitle = (TextView) v.findViewById(R.id.menu_title);
        menuTitle.setText(cart.title);
        // The seed already includes the line's stored extras, so pre-selecting those options below
        // does not add their cost a second time.
        totalCost = other_cost;
        final TextView menuCost = v.findViewById(R.id.menu_cost);
        menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
        MenuCustomization[] existingCustomization;
        MenuAddons[] existingAddons = null;
        // The stored arrays of the line, whose ids may carry a two-character suffix. They are
        // compared against catalogue ids after that suffix is stripped.
        existingCustomization = cart.customizations;
        if (cart.addons != null) {
            existingAddons = cart.addons;
        }
        final LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.ctg_layout);
        mainLayout.removeAllViews();
        if (customizations != null) {
            for (int i = 0; i < customizations.length; i++) {
                if (customizations[i] == null) {
                    continue;
                }
                //radio button title
                View l = inflater.inflate(R.layout.customization_item_layout, mainLayout, false);
                TextView ctgTitle = (TextView) l.findViewById(R.id.customization_title);
                ctgTitle.setText(customizations[i].cust_name);

                LinearLayout radioGroup = (LinearLayout) l.findViewById(R.id.radio_grp);
                radioGroup.removeAllViews();
                // Only groups flagged with isMandatory == 1 are recorded. Save then needs at least
                // one selected item whose parent id is in this list, as checked by
                // Utils.checkMandatoryFields.
                if (customizations[i].isMandatory == 1) {
                    mandatoryIdsList.add(customizations[i].mId);

                    TextView mandatoryText = (TextView) l.findViewById(R.id.mandatory_symbol);
                    mandatoryText.setVisibility(View.VISIBLE);
                }
                // isMultiselect == 1 builds a checkbox row; any other value builds a radio row
                // that allows only one checked item per group.
                for (int j = 0; j < customizations[i].custItems.length; j++) {
                    //radio button
                    if (customizations[i].isMultiselect == 1) {
                        View view = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) l, false);
                        final TextView customizationItem = (TextView) view.findViewById(R.id.cust_item_name);
                        final TextView customizationItemPrice = (TextView) view.findViewById(R.id.cust_item_price);
                        final CheckBox rButton = (CheckBox) view.findViewById(R.id.r_button);
                        // The checkbox ignores direct taps, so every toggle goes through the row's
                        // click listener, which keeps totalCost and the lists in step.
                        rButton.setClickable(false);
                        rButton.setBackgroundResource(R.drawable.checkbox_drawable);
                        // R.id.accept_but serves only as the tag key here, so the row carries its
                        // MenuCustItem to the click handler.
                        view.setTag(R.id.accept_but, customizations[i].custItems[j]);

                        if (existingCustomization != null) {
                            for (int k = 0; k < existingCustomization.length; k++) {
                                if (existingCustomization[k] == null)
                                    continue;
                                int existingSize = existingCustomization[k].custItems.length;
                                for (int m = 0; m < existingSize; m++) {
                                    String newExistingMenuId = existingCustomization[k].custItems[m].mId;
                                    // A stored id such as c7_2 becomes c7, so it can be compared
                                    // with the catalogue id of this item.
                                    if (Utils.hasSeparator('_', existingCustomization[k].custItems[m].mId)) {
                                        newExistingMenuId = existingCustomization[k].custItems[m].mId.substring(0,
                                                existingCustomization[k].custItems[m].mId.length() - 2);
                                    }
                                    // Pre-selection fills the lists but leaves totalCost
                                    // untouched, since the seed price already contains these
                                    // items.
                                    if (customizations[i].custItems[j].mId.equals(newExistingMenuId)) {
                                        rButton.setChecked(true);
                                        selectedCustIdList.add(customizations[i].custItems[j].mId);
                                        selectedCustParentIdList.add(customizations[i].mId);
                                    }
                                }

                            }
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MenuCustItem menuCustItem = (MenuCustItem) view.getTag(R.id.accept_but);
                                CheckBox r = (CheckBox) view.findViewById(R.id.r_button);
                                // Unchecking subtracts the item's cost and checking adds it.
                                // remove(Object) drops one matching entry, so the parent list
                                // keeps one entry per selected item of the group.
                                if (r.isChecked()) {
                                    totalCost = totalCost - menuCustItem.cost;
                                    selectedCustIdList.remove(menuCustItem.mId);
                                    selectedCustParentIdList.remove(menuCustItem.mParentID);
                                    r.setChecked(false);
                                } else {
                                    totalCost = totalCost + menuCustItem.cost;
                                    selectedCustIdList.add(menuCustItem.mId);
                                    selectedCustParentIdList.add(menuCustItem.mParentID);
                                    r.setChecked(true);
                                }

                                menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        customizationItem.setText(customizations[i].custItems[j].name);
                        if (customizations[i].custItems[j].cost != 0) {
                            customizationItemPrice.setVisibility(View.VISIBLE);
                        } else {
                            customizationItemPrice.setVisibility(View.GONE);
                        }
                        customizationItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radioGroup.addView(view);
                    } else {
                        View view = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) l, false);
                        final TextView customizationItem = (TextView) view.findViewById(R.id.cust_item_name);
                        final TextView customizationItemPrice = (TextView) view.findViewById(R.id.cust_item_price);
                        final RadioButton rButton = (RadioButton) view.findViewById(R.id.r_button);
                        rButton.setBackgroundResource(R.drawable.radio_button_drawable);
                        // The radio buttons in a group get consecutive ids, the group's id plus 1,
                        // 2 and so on. The row stores the same id under the or_text key so its
                        // click handler can find the button.
                        rButton.setId(radioGroup.getId() + j + 1);
                        rButton.setClickable(false);
                        rButton.setTag(R.id.accept_but, customizations[i].custItems[j]);
                        view.setTag(R.id.or_text, radioGroup.getId() + j + 1);

                        if (existingCustomization != null) {
                            for (int k = 0; k < existingCustomization.length; k++) {
                                if (existingCustomization[k] == null)
                                    continue;
                                int existingSize = existingCustomization[k].custItems.length;
                                for (int m = 0; m < existingSize; m++) {
                                    String newExisting = existingCustomization[k].custItems[m].mId;
                                    if (Utils.hasSeparator('_', existingCustomization[k].custItems[m].mId)) {
                                        newExisting = existingCustomization[k].custItems[m].mId.substring(0,
                                                existingCustomization[k].custItems[m].mId.length() - 2);
                                    }
                                    if (customizations[i].custItems[j].mId.equals(newExisting)) {
                                        rButton.setChecked(true);
                                        selectedCustIdList.add(customizations[i].custItems[j].mId);
                                        selectedCustParentIdList.add(customizations[i].mId);
                                    }
                                }

                            }
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MenuCustItem menuCustItem = (MenuCustItem) view.getTag(R.id.accept_but);
                                int c = (int) view.getTag(R.id.or_text);

                                // The handler only flips the button. setChecked calls the
                                // checked-change listener synchronously, so totalCost has already
                                // changed when the price text is set.
                                RadioButton r = view.findViewById(c);
                                if (r.isChecked()) {
                                    r.setChecked(false);
                                } else {
                                    r.setChecked(true);
                                }
                                menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                            }
                        });
                        // On check, the parent two levels up is the group. Its children hold ids
                        // c+1 through c+count, so the loop unchecks every other one. Unchecking a
                        // button that is already clear fires no callback, so only the item checked
                        // before subtracts its cost. For example, picking the second of three
                        // items clears only the first if it was checked.
                        rButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                MenuCustItem menuCustItem = (MenuCustItem) compoundButton.getTag(R.id.accept_but);
                                if (b) {
                                    ViewGroup parent = (ViewGroup) compoundButton.getParent().getParent();
                                    int c = parent.getId();

                                    for (int k = c; k < c + parent.getChildCount(); k++) {
                                        if (compoundButton.getId() != (k + 1)) {
                                            RadioButton p = (RadioButton) parent.findViewById(k + 1);
                                            p.setChecked(false);
                                        }
                                    }
                                    totalCost = totalCost + menuCustItem.cost;
                                    selectedCustIdList.add(menuCustItem.mId);
                                    selectedCustParentIdList.add(menuCustItem.mParentID);
                                    compoundButton.setChecked(true);
                                } else {
                                    totalCost = totalCost - menuCustItem.cost;
                                    selectedCustIdList.remove(menuCustItem.mId);
                                    selectedCustParentIdList.remove(menuCustItem.mParentID);
                                    compoundButton.setChecked(false);
                                }

                            }
                        });
                        customizationItem.setText(customizations[i].custItems[j].name);
                        if (customizations[i].custItems[j].cost != 0) {
                            customizationItemPrice.setVisibility(View.VISIBLE);
                        } else {
                            customizationItemPrice.setVisibility(View.GONE);
                        }
                        customizationItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(customizations[i].custItems[j].cost));
                        radioGroup.addView(view);
                    }

                }
                mainLayout.addView(l);
            }
        }

        // The add-on section is built only when the catalogue has add-ons for this line.
        if (customAddons != null) {
            if (addonsByCategory != null) {
                // The map is rebuilt for this dialog, so the validation and the row writes after
                // Save see only these add-ons and their category limits.
                addonsByCategory.clear();
            }
            // Add-ons are grouped by categoryName; a LinkedHashMap keeps the order in which
            // categories first appear.
            for (int ctg = 0; ctg < customAddons.length; ctg++) {
                ArrayList<MenuAddons> childAddon;
                if (addonsByCategory.containsKey(customAddons[ctg].categoryName)) {
                    childAddon = addonsByCategory.get(customAddons[ctg].categoryName);
                    childAddon.add(customAddons[ctg]);
                } else {
                    childAddon = new ArrayList<>();
                    childAddon.add(customAddons[ctg]);
                }
                addonsByCategory.put(customAddons[ctg].categoryName, childAddon);
            }
            //radio button title
            View l = inflater.inflate(R.layout.customization_item_layout, mainLayout, false);
            TextView ctgTitle = (TextView) l.findViewById(R.id.customization_title);
            ctgTitle.setText("Add-ons");

            final LinearLayout radioGroups = (LinearLayout) l.findViewById(R.id.radio_grp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixel values, so their apparent size varies with screen density.
            layoutParams.setMargins(30, 30, 30, 0);
            radioGroups.setLayoutParams(layoutParams);
            radioGroups.setBackground(null);
            int layoutNum = 0;
            for (Map.Entry mapElement : addonsByCategory.entrySet()) {
                layoutNum++;

                View ctgLayout = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) l, false);
                ctgTitle = (TextView) ctgLayout.findViewById(R.id.customization_title);
                // The title and the limits text read the last add-on of the category, while the
                // zero tests below read the first.
                ctgTitle.setText(addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).categoryName);

                final TextView ctgCountText = (TextView) ctgLayout.findViewById(R.id.addon_count_text);
                ctgCountText.setText(" Minimum : (" + addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMin + ")" + "   " + "Maximum : ("
                        + addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMax + ")");

                String addons_count = " Minimum : (" + addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMin + ")" + "   " + "Maximum : ("
                        + addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMax + ")";

                // With minimum 0 and maximum 3 the text is "Maximum : (3)"; with minimum 2 and
                // maximum 0 it is "Minimum : (2)"; when both are non-zero, both parts are shown.
                if (addonsByCategory.get((String) mapElement.getKey()).get(0).addonsMin == 0) {
                    addons_count = "Maximum : ("
                            + addonsByCategory.get((String) mapElement.getKey()).
                            get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMax + ")";
                } else if (addonsByCategory.get((String) mapElement.getKey()).get(0).addonsMax == 0) {
                    addons_count = "Minimum : (" + addonsByCategory.get((String) mapElement.getKey()).
                            get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMin + ")";
                }


                ctgCountText.setText(addons_count);
                // When both limits are 0 the category has no range, so the whole line holding the
                // count text is hidden.
                if ((addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMin)
                        + (addonsByCategory.get((String) mapElement.getKey()).
                        get(addonsByCategory.get((String) mapElement.getKey()).size() - 1).addonsMax) == 0) {
                    ((View) ctgCountText.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) ctgCountText.getParent()).setVisibility(View.VISIBLE);
                }
                LinearLayout radioGroup = (LinearLayout) ctgLayout.findViewById(R.id.radio_grp);
                radioGroup.removeAllViews();
                for (int j = 0; j < addonsByCategory.get((String) mapElement.getKey()).size(); j++) {
                    // The id is reassigned on every pass, so the group ends up with the value from
                    // its last add-on.
                    radioGroup.setId(8665 + ((layoutNum * 10) + j));
                    View view = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) ctgLayout, false);
                    final TextView customizationItem = (TextView) view.findViewById(R.id.cust_item_name);
                    final TextView customizationItemPrice = (TextView) view.findViewById(R.id.cust_item_price);
                    final RelativeLayout mainLayoutView = view.findViewById(R.id.item_layout);
                    final LinearLayout addMinusButton = view.findViewById(R.id.buttons_layout);
                    final CheckBox rButton = (CheckBox) view.findViewById(R.id.r_button);
                    final ImageView addMenuImage = view.findViewById(R.id.add_menu);
                    final ImageView minusMenuImage = view.findViewById(R.id.minus_menu);
                    final TextView countText = view.findViewById(R.id.count);
                    // The count always stays hidden on add-on rows. The plus and minus button
                    // layout is what appears for selected add-ons.
                    countText.setVisibility(View.GONE);
                    rButton.setClickable(false);
                    rButton.setBackgroundResource(R.drawable.checkbox_drawable);
                    view.setTag(R.id.accept_but, addonsByCategory.get((String) mapElement.getKey()).get(j));

                    // Stored add-ons are matched by suffix-stripped id. Their saved quantity is
                    // restored into the count text and the map, while totalCost is left as seeded.
                    if (existingAddons != null && existingAddons.length != 0) {
                        int existingSize = existingAddons.length;
                        for (int k = 0; k < existingSize; k++) {
                            String newExisting = existingAddons[k].mId;
                            if (Utils.hasSeparator('_', existingAddons[k].mId)) {
                                newExisting = existingAddons[k].mId.substring(0,
                                        existingAddons[k].mId.length() - 2);
                            }
                            if (addonsByCategory.get((String) mapElement.getKey()).get(j).mId.equals(newExisting)) {
                                rButton.setChecked(true);
                                addMinusButton.setVisibility(View.VISIBLE);
                                countText.setText(existingAddons[k].quantity + "");
                                selectedAddonsIdList.add(addonsByCategory.get((String) mapElement.getKey()).get(j).mId);
                                addonsQuantityMap.put(addonsByCategory.get((String) mapElement.getKey()).get(j).mId, Integer.parseInt(countText.getText().toString()));
                            }
                        }

                    }

                    addMenuImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Three getParent steps reach the row view whose tag holds the
                            // MenuAddons. This depends on the nesting of the
                            // menu_customization_checkbox layout.
                            MenuAddons menuAddons = (MenuAddons) ((LinearLayout) view.getParent().getParent().getParent()).getTag(R.id.accept_but);
                            // Each tap adds one unit of cost; for example, a count of 2 at cost 15
                            // becomes 3 and adds 15. The category maximum counts distinct add-ons,
                            // not quantities, so the count is not limited here.
                            countText.setText((Integer.parseInt(countText.getText().toString()) + 1) + "");
                            totalCost = totalCost + menuAddons.cost;
                            menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format((totalCost)));
                            addonsQuantityMap.put(menuAddons.mId, Integer.parseInt(countText.getText().toString()));
                        }
                    });
                    minusMenuImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuAddons menuAddons = (MenuAddons) ((LinearLayout) view.getParent().getParent().getParent()).getTag(R.id.accept_but);
                            CheckBox r = (CheckBox) ((LinearLayout) view.getParent().getParent().getParent()).findViewById(R.id.r_button);
                            // Stepping down from 1 deselects the add-on: its cost is subtracted
                            // once, the buttons hide, and it leaves both the selection list and
                            // the map.
                            if ((Integer.parseInt(countText.getText().toString()) - 1) == 0) {
                                addMinusButton.setVisibility(View.GONE);
                                totalCost = totalCost - menuAddons.cost;
                                selectedAddonsIdList.remove(menuAddons.mId);
                                r.setChecked(false);
                                menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                addonsQuantityMap.remove(menuAddons.mId);
                                return;
                            }
                            totalCost = totalCost - menuAddons.cost;
                            countText.setText((Integer.parseInt(countText.getText().toString()) - 1) + "");
                            menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format((totalCost)));
                            addonsQuantityMap.put(menuAddons.mId, Integer.parseInt(countText.getText().toString()));
                        }
                    });
                    // A row tap deselects a checked add-on or selects a new one. A new one is
                    // accepted only if Utils.checkAddonCount allows it for its category, and it
                    // starts at a count of 1.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MenuAddons menuAddons = (MenuAddons) view.getTag(R.id.accept_but);
                            CheckBox r = (CheckBox) view.findViewById(R.id.r_button);
                            if (r.isChecked()) {
                                // Deselecting removes the cost of the whole count; for example,
                                // cost 15 at a count of 3 subtracts 45.
                                totalCost = totalCost - menuAddons.cost * Integer.parseInt(countText.getText().toString());
                                selectedAddonsIdList.remove(menuAddons.mId);
                                r.setChecked(false);
                                addMinusButton.setVisibility(View.GONE);
                                addonsQuantityMap.remove(menuAddons.mId);
                            } else {
                                if (Utils.checkAddonCount(addonsByCategory, selectedAddonsIdList, menuAddons)) {
                                    totalCost = totalCost + menuAddons.cost;
                                    selectedAddonsIdList.add(menuAddons.mId);
                                    r.setChecked(true);
                                    addMinusButton.setVisibility(View.VISIBLE);
                                    countText.setText("1");
                                    addonsQuantityMap.put(menuAddons.mId, Integer.parseInt(countText.getText().toString()));
                                }
                            }
                            menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                        }
                    });
                    customizationItem.setText(addonsByCategory.get((String) mapElement.getKey()).get(j).name);
                    if (addonsByCategory.get((String) mapElement.getKey()).get(j).cost != 0) {
                        customizationItemPrice.setVisibility(View.VISIBLE);
                    } else {
                        customizationItemPrice.setVisibility(View.GONE);
                    }
                    customizationItemPrice.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get((String) mapElement.getKey()).get(j).cost));
                    radioGroup.addView(view);
                }
                radioGroups.addView(ctgLayout);
            }

            mainLayout.addView(l);
        }
        // The dialog is created after all option rows exist, and the field is set before show so
        // the reentry guard above works.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(v);
        // ok and accept are the same button view, as are cancel1 and cancel; these lines only set
        // the labels.
        Button ok = (Button) v.findViewById(R.id.accept_but);
        Button cancel1 = (Button) v.findViewById(R.id.cancel_but);
        ok.setText("SAVE");
        cancel1.setText("CANCEL");
        // These are aliases of the same list objects, so changes made by the row handlers are
        // visible to the Save handler.
        final ArrayList<String> finalSelectedAddonsIdList = selectedAddonsIdList;
        final ArrayList<String> finalSelectedCustParentIdList = selectedCustParentIdList;
        final ArrayList<String> finalSelectedCustIdList = selectedCustIdList;
        final LinkedHashMap<String, Integer> finalAddonsQuantityMap = addonsQuantityMap;
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The category ranges are checked first, then the mandatory groups; either failure
                // shows a toast and keeps the dialog open.
                if (!checkAddonCount(cart, finalSelectedAddonsIdList)) {
                    return;
                }

                if (mandatoryIdsList.size() != 0) {
                    if (!Utils.checkMandatoryFields(finalSelectedCustParentIdList, mandatoryIdsList)) {
                        Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // The field is set to null so the next edit tap can open a new dialog.
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
                // Rows redraw from the in-memory items at once. The data written below reaches the
                // screen only when the write task's onPostExecute refreshes the owner.
                notifyDataSetChanged();
                // The duplicates are removed in place and first-seen order is kept; for example,
                // [p1, p1, p2] becomes [p1, p2]. Because newCustParentList is the same object,
                // updateMenuToCart receives the reduced list.
                ArrayList<String> newCustParentList = finalSelectedCustParentIdList;
                LinkedHashSet<String> hs = new LinkedHashSet<>();
                hs.addAll(newCustParentList);
                newCustParentList.clear();
                newCustParentList.addAll(hs);
                updateMenuToCart(cart, finalSelectedCustIdList, finalSelectedAddonsIdList, finalSelectedCustParentIdList, finalAddonsQuantityMap);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                dialog = null;
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();

    }

    /**
     * Checks the selected add-on ids against each category's limits, read from the first add-on in
     * addonsByCategory. Ids are compared ignoring case and distinct selections are counted, not
     * quantities. For example, with minimum 1 and maximum 2, three selections fail and show a
     * toast. Returns false on the first category that fails.
     */
    private boolean checkAddonCount(MenuCart cart, ArrayList<String> selectedAddonsIdList) {
        // When the line had no stored add-ons, every selection passes without any range check.
        if (cart.addons != null && cart.addons.length > 0) {
            for (Map.Entry mapElement : addonsByCategory.entrySet()) {
                int min_count = addonsByCategory.get((String) mapElement.getKey()).get(0).addonsMin;
                int max_count = addonsByCategory.get((String) mapElement.getKey()).get(0).addonsMax;
                // Categories whose two limits are both 0 have no range and are skipped.
                if (min_count != 0 || max_count != 0) {
                    ArrayList<MenuAddons> menuAddons = addonsByCategory.get((String) mapElement.getKey());
                    int selectedCount = 0;
                    for (int m = 0; m < menuAddons.size(); m++) {
                        for (int n = 0; n < selectedAddonsIdList.size(); n++) {
                            if (menuAddons.get(m).mId.equalsIgnoreCase(selectedAddonsIdList.get(n))) {
                                selectedCount++;
                            }
                        }
                    }

                    // Both limits are inclusive; a maximum of 0 means no maximum.
                    if (selectedCount < min_count || max_count != 0 && selectedCount > max_count) {
                        Toast.makeText(mContext, (String) mapElement.getKey() + " range is" + " (Min. " + min_count + " - Max. " + max_count + ")",
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rewrites the stored customizations and add-ons of one cart line from the dialog selection.
     * custItemIds holds the chosen customization item ids, custParentIds the deduplicated parent ids, and
     * addons the chosen add-on ids, all as catalogue ids. addonsQuantityMap maps add-on id to
     * count.
     */
    private void updateMenuToCart(final MenuCart cart, final ArrayList<String> custItemIds, final ArrayList<String> addons, final ArrayList<String> custParentIds, final
    Map<String, Integer> addonsQuantityMap) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {

                String viewId = cart.menuId;
                // The last two characters of the line id are appended to catalogue ids when rows
                // are written for a separator line. For example, in m9_1 the suffix is _1, so item
                // c4 is stored as c4_1. The id needs at least two characters, or substring throws.
                String ext = cart.menuId.substring(cart.menuId.length() - 2, cart.menuId.length());
                // When Utils.hasSeparator('_', id) holds, the line's own add-on and customization
                // rows are deleted and re-inserted with plain insert. Otherwise the shared rows
                // are set to quantity 0 and then overwritten with insertorreplace.
                if (Utils.hasSeparator('_', viewId)) {

                    String[] whereargs = {cart.menuId};
                    long id = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_ADDONS of menu ID deleted : " + cart.menuId + "No. of MENU_ADDONS" + id);

                    id = DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_CUSTOMIZATION of menu ID deleted : " + cart.menuId + "No. of MENU_CUSTOMIZATION" + id);

                    id = DatabaseWrapper.getInstance(mContext).delete("custItems_table", "vMenuId = ?", whereargs);
                    Log.i("nilo", "MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + cart.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + id);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("iQuantity", 0);
                    long r = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {cart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r);

                    r = DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {cart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r);

                    r = DatabaseWrapper.getInstance(mContext).update("custItems_table", contentValues, "vMenuId = ?",
                            new String[]
                                    {cart.menuId});
                    Log.i("vesk", "vesk minus MENU_ADDONS : " + r);
                }

                // Holds the result of each write only for logging; the task always returns -1.
                long id = -1;
                ContentValues contentValues = new ContentValues();

                // Customization rows are written when customization items were chosen, also on a
                // line that had none before. Each row is stored with quantity 1.
                if (custItemIds != null && custItemIds.size() > 0) {
                    Cursor cursor = null;
                    // Each customization and parent row is stored with iQuantity 1 on both write
                    // branches.
                    contentValues.put("iQuantity", 1);
                    if (custItemIds != null && custItemIds.size() > 0) {
                        if (custParentIds != null && custParentIds.size() > 0) {


                            for (int a = 0; a < custParentIds.size(); a++) {
                                try {
                                    cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vItemId = ?",
                                            new String[]{custParentIds.get(a)}, null);
                                    // When no row matches, contentValues still holds the previous
                                    // group's values (only iQuantity on the first pass), and the
                                    // write below still runs.
                                    if (cursor != null && cursor.moveToFirst()) {
                                        contentValues.put("vMenuId", viewId);
                                        if (Utils.hasSeparator('_', viewId)) {
                                            contentValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")) + ext);
                                        } else {
                                            contentValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                        }
                                        contentValues.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                        contentValues.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                        contentValues.put("bMandatory", cursor.getInt(cursor.getColumnIndex("bMandatory")));
                                        contentValues.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                // On the branch where hasSeparator holds, the old rows were deleted
                                // above, so a plain insert is enough. On the other branch the
                                // zeroed rows are replaced in place.
                                if (Utils.hasSeparator('_', viewId)) {
                                    id = DatabaseWrapper.getInstance(mContext).insert("menuCustomizations_table", contentValues);
                                    Log.i("nilo", "MENU_CUSTOMIZATION of menu ID added : " + viewId + "No. of MENU_CUSTOMIZATION" + id);
                                } else {
                                    id = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, contentValues);
                                    Log.i("", " vesk MENU_CUSTOMIZATION " + id);
                                }

                            }


                        }
                        // Clearing drops the parent-row columns such as bMandatory and iSelect
                        // before the item rows are built. iQuantity is then put back.
                        contentValues.clear();
                        contentValues.put("iQuantity", 1);
                        for (int j = 0; j < custItemIds.size(); j++) {
                            try {
                                // Items are looked up by catalogue id. On separator lines vCustId
                                // gets the same suffix as the parent rows, so the loader can join
                                // them again.
                                cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vItemId = ?",
                                        new String[]{custItemIds.get(j)}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    contentValues.put("vMenuId", viewId);

                                    if (Utils.hasSeparator('_', viewId)) {
                                        contentValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")) + ext);
                                        contentValues.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId")) + ext);
                                    } else {
                                        contentValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                        contentValues.put("vCustId", cursor.getString(cursor.getColumnIndex("vCustId")));
                                    }

                                    contentValues.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    contentValues.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            if (Utils.hasSeparator('_', viewId)) {
                                id = DatabaseWrapper.getInstance(mContext).insert("custItems_table", contentValues);
                                Log.i("nilo", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " + viewId + "No. of MENU_CUSTOMIZATION_ITEMS" + id);
                            } else {
                                id = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, contentValues);
                                Log.i("", " vesk CUSTOMIZATION_ITEMS " + id);
                            }

                        }
                    }
                }
                if (addons != null && addons.size() > 0) {
                    // Add-on rows take iQuantity from the map rather than a fixed 1, so the
                    // previous customization values are cleared first.
                    contentValues.clear();
                    for (int k = 0; k < addons.size(); k++) {
                        Cursor cursor2 = null;
                        try {
                            cursor2 = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vItemId = ?",
                                    new String[]{addons.get(k)}, null);
                            if (cursor2 != null && cursor2.moveToFirst()) {
                                contentValues.put("vMenuId", viewId);
                                if (Utils.hasSeparator('_', viewId)) {
                                    contentValues.put("vItemId", cursor2.getString(cursor2.getColumnIndex("vItemId")) + ext);
                                } else {
                                    contentValues.put("vItemId", cursor2.getString(cursor2.getColumnIndex("vItemId")));
                                }
                                // The map is keyed by unsuffixed catalogue ids, as the dialog
                                // stores them, so the lookup uses the catalogue vItemId. For
                                // example, {a3: 2} writes 2 into the row of a3 or a3_1.
                                contentValues.put("iQuantity", addonsQuantityMap.get(cursor2.getString(cursor2.getColumnIndex("vItemId"))));
                                contentValues.put("vMenuitem", cursor2.getString(cursor2.getColumnIndex("vMenuitem")));
                                contentValues.put("iCost", cursor2.getDouble(cursor2.getColumnIndex("iCost")));
                                contentValues.put("vCtgName", cursor2.getString(cursor2.getColumnIndex("vCtgName")));
                                // iMin and iMax are copied from the last add-on of the category in
                                // addonsByCategory, which the dialog filled just before Save.
                                contentValues.put("iMin", addonsByCategory.get(cursor2.getString(cursor2.getColumnIndex("vCtgName"))).
                                        get(addonsByCategory.get(cursor2.getString(cursor2.getColumnIndex("vCtgName"))).size() - 1).addonsMin);
                                contentValues.put("iMax", addonsByCategory.get(cursor2.getString(cursor2.getColumnIndex("vCtgName"))).
                                        get(addonsByCategory.get(cursor2.getString(cursor2.getColumnIndex("vCtgName"))).size() - 1).addonsMax);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }
                        if (Utils.hasSeparator('_', viewId)) {
                            id = DatabaseWrapper.getInstance(mContext).insert("menuAddOns_table", contentValues);
                            Log.i("nilo", "MENU_ADDONS of menu ID added : " + viewId + "No. of MENU_ADDONS" + id);
                        } else {
                            id = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, contentValues);
                            Log.i("", " vesk MENU_ADDONS " + id);
                        }

                    }
                }

                // The result is constant; onPostExecute only runs the refresh and does not read
                // it.
                return -1L;

            }

            @Override
            protected void onPostExecute(Long id) {
                // Uses the same owner routing and base-id rule as minusMenuFromCart, so the menu
                // totals of the base item are recalculated after the option rows change.
                if (mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    if (Utils.hasSeparator('_', cart.menuId)) {
                        mModel.calculateMinusMenuTotal(cart.menuId.substring(0, cart.menuId.length() - 2), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(cart.menuId, listener);
                    }
                } else if (fromMenuFragment) {
                    mMenuFragment.setMenuCartCount();
                    mMenuFragment.calculateTotal();
                    mMenuFragment.initUI();
                    if (Utils.hasSeparator('_', cart.menuId)) {
                        mMenuFragment.calculateMinusMenuTotal(cart.menuId.substring(0, cart.menuId.length() - 2));
                    } else {
                        mMenuFragment.calculateMinusMenuTotal(cart.menuId);
                    }
                } else {
                    mMenuCartFragment.calculateTotal(true);
                }
            }
        }.execute();
    }
}
