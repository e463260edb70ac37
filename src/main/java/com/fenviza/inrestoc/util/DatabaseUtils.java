/*
 * Stores menus in local cart tables on a background thread and hands the same list back on the
 * main thread. For each menu it looks up a cart row by menu id and copies any stored quantity onto
 * the menu object. When fromServer is false and no quantity of at least one is stored, the menu's
 * addons and customizations, with their items, are inserted, each batch in its own AsyncTask, plus
 * a menu row with quantity 0 if none existed. Rows already present, matched by their id column,
 * are left unchanged. The callback fires when the menu loop ends, without waiting for the nested
 * addon and customization tasks.
 */
package com.fenviza.inrestoc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.util.ArrayList;

public class DatabaseUtils {

    //  Response callback which when implemented will inform about operation completion details
    public static interface DatabaseUtilCallback {
        /**
         * Runs on the main thread with the same list object passed to addMenuToCart, its
         * quantities updated from the cart, or null if null was passed.
         */
        public void onDatabaseOperationComplete(ArrayList<Menu> menus);
    }

    //  The context
    private Context mContext;
    //  The callback for this object
    private DatabaseUtilCallback mCallback;

    /**
     * The database utils constructor
     *
     * @param context The context
     */
    public DatabaseUtils(Context context, DatabaseUtilCallback callback) {
        mContext = context;
        // The callback may be null, in which case completion is silent.
        mCallback = callback;
    }

    /**
     * Add the particular menu to cart in database
     *
     * @param menus The menu to be added to cart
     */
    public void addMenuToCart(final ArrayList<Menu> menus, final boolean fromServer) {
        // Results are delivered only through onPostExecute, and no progress is ever published.
        new AsyncTask<Void, ArrayList<Menu>, ArrayList<Menu>>() {
            @Override
            protected ArrayList<Menu> doInBackground(Void... params) {
                Cursor menuCursor = null;
                // -1 means no cart row was found. It is reset for each menu so one menu's value
                // never carries into the next.
                int cartQuantity = -1;
                int quantity = 0;
                // A null list skips all database work, and the callback then receives null.
                if (menus != null) {
                    for (int i = 0; i < menus.size(); i++) {
                        cartQuantity = -1;
                        try {
                            // Only the first row matching vID is read.
                            menuCursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",
                                    null, "vID" + " = ?", new String[]{menus.get(i).menuId}, null);
                            if (menuCursor != null && menuCursor.getCount() > 0) {
                                if (menuCursor.moveToFirst()) {
                                    cartQuantity = menuCursor.getInt(menuCursor.getColumnIndex("iQuantity"));
                                    // The stored quantity is written onto the menu object, so the
                                    // caller's list reflects the cart.
                                    menus.get(i).setQuantity(cartQuantity);
                                }
                            }
                        } catch (SQLException e) {
                            // A SQL error is logged and treated like a missing row, so the menu is
                            // then handled as new.
                            e.printStackTrace();
                        } finally {
                            if (menuCursor != null)
                                menuCursor.close();
                        }

                        // If fromServer is true, quantities are only copied and nothing is
                        // inserted. A stored quantity of 2 skips the menu. A stored 0 still
                        // processes addons and customizations but skips the menu row, because
                        // cartQuantity is 0, not -1. No row at all inserts everything.
                        if (fromServer || cartQuantity >= 1)
                            continue;

                        MenuCustomization[] customization = menus.get(i).getCustomizations();
                        MenuAddons[] addons = menus.get(i).getAddons();

                        if (addons != null && addons.length > 0) {
                            insertMenuAddons(addons, menus.get(i).menuId);
                        }

                        if (customization != null && customization.length > 0) {
                            insertMenuCustomization(customization, menus.get(i).menuId);
                        }
                        if (cartQuantity == -1) {
                            // New menu rows start at quantity 0, since quantity never changes from
                            // its initial value, and carry the menu's cost, point-of-sale fields
                            // and minimum quantity.
                            ContentValues contentVal = new ContentValues();
                            contentVal.put("vTitle", menus.get(i).title);
                            contentVal.put("vDescription", menus.get(i).description);
                            contentVal.put("vID", menus.get(i).menuId);
                            contentVal.put("iCost", menus.get(i).cost);
                            contentVal.put("iPosItemId", menus.get(i).pos_itemId);
                            contentVal.put("iPosCode", menus.get(i).pos_idine_sitemCode);
                            contentVal.put("iPosUom", menus.get(i).pos_idine_uom);
                            contentVal.put("iQuantity", quantity);
                            contentVal.put("iMinQuantity", menus.get(i).minQuantity);
                            Log.i("", " FenviZaConstant.MENUCART_TABLE insert : " + DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, contentVal));
                        }
                    }
                }
                return menus;
            }

            // Runs on the main thread after doInBackground returns.
            protected void onPostExecute(final ArrayList<Menu> menus) {
                if (mCallback != null)
                    mCallback.onDatabaseOperationComplete(menus);
            }
        }.execute();
    }

    /**
     * Insert menu customization of particular menu in its specific table
     *
     * @param customization Customization list of a particular menu
     * @param menuId        Id of particular menu
     */
    private void insertMenuCustomization(final MenuCustomization[] customization, final String menuId) {
        // Each call runs on its own background task, separate from the menu loop that started it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int cartQuantity = -1;
                Cursor cursor = null;

                // An existing customization row is not rewritten, but its items are still passed
                // to insertCustItems, which checks each item on its own.
                for (int j = 0; j < customization.length; j++) {
                    cartQuantity = -1;
                    try {
                        cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null,
                                "vItemId" + " = ?", new String[]{customization[j].mId}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                cartQuantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    if (cartQuantity == -1) {
                        ContentValues contentVal = new ContentValues();
                        contentVal.put("vMenuId", menuId);
                        contentVal.put("vItemId", customization[j].mId);
                        contentVal.put("vMenuitem", customization[j].cust_name);
                        contentVal.put("bMandatory", customization[j].isMandatory);
                        contentVal.put("iQuantity", 0);
                        contentVal.put("iSelect", customization[j].isMultiselect);
                        DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, contentVal);
                    }
                    insertCustItems(customization[j].custItems, customization[j].mId, menuId);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Insert customization menu items into customization menu item specific table in database
     *
     * @param custItems       The customization menu items
     * @param customizationId ID of customizations which these items correspond to
     * @param menuId          ID of the menu these items belong to
     */
    private void insertCustItems(MenuCustItem[] custItems, String customizationId, String menuId) {
        // Runs on the calling customization task's background thread, not a new task. custItems
        // must be non-null.
        int cartQuantity = -1;
        Cursor cItemsCursor = null;
        // Items are matched by vItemId alone, so an item id stored under any menu counts as
        // present. New items are inserted with quantity 0, tied to their customization and menu
        // ids.
        for (int j = 0; j < custItems.length; j++) {
            cartQuantity = -1;
            try {
                cItemsCursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null,
                        "vItemId" + " = ?", new String[]{custItems[j].mId}, null);
                if (cItemsCursor != null && cItemsCursor.getCount() > 0) {
                    if (cItemsCursor.moveToFirst()) {
                        cartQuantity = cItemsCursor.getInt(cItemsCursor.getColumnIndex("iQuantity"));
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cItemsCursor != null) {
                    cItemsCursor.close();
                }
            }

            if (cartQuantity == -1) {
                ContentValues custItemVal = new ContentValues();
                custItemVal.put("vMenuId", menuId);
                custItemVal.put("vItemId", custItems[j].mId);
                custItemVal.put("vCustId", customizationId);
                custItemVal.put("vMenuitem", custItems[j].name);
                custItemVal.put("iCost", custItems[j].cost);
                custItemVal.put("iQuantity", 0);
                DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, custItemVal);
            }
        }
    }

    /**
     * Insert Addons of particular menu in its specific table
     *
     * @param addonList Addons list of a particular menu
     * @param menuId    Id of particular menu
     */
    private void insertMenuAddons(final MenuAddons[] addonList, final String menuId) {
        // Addons are written on their own background task, independent of the customization task
        // for the same menu.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ContentValues addonValues = null;
                Cursor cursor = null;
                int cartQuantity = -1;

                for (int j = 0; j < addonList.length; j++) {
                    cartQuantity = -1;

                    try {
                        cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null,
                                "vItemId" + " = ?", new String[]{addonList[j].mId}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                cartQuantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    // Only addons not yet stored under their vItemId are inserted, with quantity
                    // 0, their category name and their min and max bounds.
                    if (cartQuantity == -1) {
                        addonValues = new ContentValues();
                        addonValues.put("vItemId", addonList[j].mId);
                        addonValues.put("vMenuitem", addonList[j].name);
                        addonValues.put("iCost", addonList[j].cost);
                        addonValues.put("iQuantity", 0);
                        addonValues.put("vMenuId", menuId);
                        addonValues.put("vCtgName", addonList[j].categoryName);
                        addonValues.put("iMin", addonList[j].addonsMin);
                        addonValues.put("iMax", addonList[j].addonsMax);
                        Log.i("", "jordan insertorreplace MENU_ADDONS " + DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, addonValues));
                    }
                }
                return null;
            }
        }.execute();
    }
}
