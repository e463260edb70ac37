/*
 * Keeps a cart stored in local database tables in step with the menu screens: it adds and removes
 * menu items together with their chosen customizations, customization items and addons, recomputes
 * the cart count and the billed total, and builds the per-item rows shown when an item is reduced.
 * Each public entry point does its database work on an AsyncTask background thread and reports
 * back on the main thread through IAddToCartListener. Rows in the four tables are linked by id: a
 * child row's vMenuId equals the vID of its cart row, and a customization item's vCustId equals
 * its customization's vItemId. When an item with addons or customizations is already in the cart,
 * another copy is stored under "menuId_n", and its child rows get the same "_n" suffix. Shared
 * state lives in mMenuList and subcost, and in the static MenuBaseUI and ChooseDeliveryBaseUI
 * fields that calculateTotal reads and writes.
 */
package com.fenviza.inrestoc.menu.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every query goes through DatabaseWrapper.getInstance(mContext), and every public operation
 * starts at least one AsyncTask, so calls return before the database has changed and results
 * arrive only through the listener.
 */
public class MenuModel {
	/**
	 * Passed to DatabaseWrapper.getInstance on every query, including those made from background
	 * threads; each running task keeps this instance, and so this Context, reachable until it
	 * finishes.
	 */
	private Context mContext;
	private int mStatus;
	/**
	 * Set through setMenuData and read by refreshSearchView, which writes cart quantities back
	 * into these same Menu objects.
	 */
	private ArrayList<Menu> mMenuList;
	/**
	 * Running subtotal of the rows built by buildMinusCartList; it is reset to 0 at the start of
	 * each build and written from the background thread, and it is not handed to the listener.
	 */
	private double subcost = 0;

	/**
	 * Each callback is invoked from an onPostExecute, so it runs on the main thread after the
	 * matching background query has finished.
	 */
	public interface IAddToCartListener {
		/**
		 * Receives the list whose Menu quantities were just refreshed from menucart_table; it is
		 * the same list object that was passed in, not a new one.
		 */
		void onAddComplete(ArrayList<Menu> menuList);
		/**
		 * Receives the item subtotal plus billing and status charges, as computed by
		 * calculateTotal.
		 */
		void onCartTotal(Double total);
		/**
		 * Receives DatabaseWrapper.getCartCount converted to a decimal string.
		 */
		void setCartCount(String count);
		/**
		 * Receives the cart rows of one menu item, its base row and any suffixed copies, each with
		 * its chosen customizations and addons attached.
		 */
		void loadMinusCartDialog(ArrayList<MenuCart> cartList);

	}

	public MenuModel(Context context, int status) {
		this.mContext = context;
		this.mStatus = status;
	}

	public ArrayList<Menu> getMenuData() {
		return mMenuList;
	}

	/**
	 * Stores the caller's list reference, so later changes made by refreshSearchView are visible
	 * to whoever holds that list.
	 */
	public void setMenuData(ArrayList<Menu> menuList) {
		this.mMenuList = menuList;

	}

	/**
	 * position indexes menuList. custItemIds, menuCustIds and addOnIds are vItemId values of the
	 * template rows in custItems_table, menuCustomizations_table and menuAddOns_table that are
	 * copied for this cart row, and addonQtyMap gives each addon's quantity keyed by its
	 * unsuffixed vItemId. When the write is done, the listener gets a fresh count and a fresh
	 * total.
	 */
	public void addMenuToCart(final ArrayList<Menu> menuList, final int position,final ArrayList<String> custItemIds,final ArrayList<String> addOnIds,
							  final ArrayList<String> menuCustIds,final Map<String, Integer> addonQtyMap, final IAddToCartListener listener) {
		 // Read on the caller's thread before the task starts, so an out-of-range position throws
		 // here and not inside the background work.
		 final Menu obj = menuList.get(position);

        // insertCartItem runs off the main thread, and updateCartAfterAdd then runs on the main
        // thread with its result.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
               return insertCartItem(params);
            }
            
            @Override
            protected void onPostExecute(Long result) {
            	   updateCartAfterAdd(result);
            }

            // Reads the current quantity, chooses the vid for this addition, writes the cart row,
            // then writes the customization, customization-item and addon rows keyed to that same
            // vid. Returns the value given back by the cart-row write, which updateCartAfterAdd
            // does not read.
            protected Long insertCartItem(Void... params) {
                Cursor cursor = null;
                // Stays 0 when no row has this vID or the query fails. A row that exists with
                // quantity 0, as written by the private addMenuToCart or by minusMenuFromCart,
                // also reads as 0, so both cases take the same branch below.
                int quantity = 0;
                try {
                	
                	//check the quantity exists
                	cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{obj.menuId}, null);
                	// moveToFirst returns false on an empty result, which keeps quantity at 0;
                	// only the first row with this exact vID is read, never a suffixed copy.
                	if( cursor != null && cursor.moveToFirst())
                		quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                } 
                catch (SQLException sqlException) {
                	sqlException.printStackTrace();
                	// A failed lookup is treated as a missing row, so the item goes through the
                	// plain-id path below.
                	quantity = 0;
                } 
                finally {
	                if (cursor != null) 
	                	cursor.close();
                }
                //If addons exists, store it in a different Id
                ContentValues values = new ContentValues();
                // Becomes the vID of the cart row and the vMenuId of every child row written
                // below, and whether it carries a suffix decides how the child ids are formed and
                // which write is used.
                String vid;
                // Stays 0 on the plain path, where it is never appended; on the copy path it
                // becomes the next free number.
                int suffix = 0;
                // This test is repeated word for word below. Both copies must stay
                // identical, because the vid chosen here decides whether the row is inserted as a
                // new copy or updates the existing row. An item with addons or customizations that
                // is already in the cart (quantity != 0) gets its own row, so each configuration
                // is kept apart.
                if( ((obj.addons != null && obj.addons.length > 0) ||
                		(obj.customizations != null && obj.customizations.length > 0)
                		) && quantity != 0){
                	
                	//check if item add-ons already exists, if exists split it as ID_1,ID_2 , etc
                	cursor = null;
                	// This try has no finally; the cursor is closed after the values are filled
                	// in, further down.
                	try {
                		
                		// The base row "id" together with its suffixed copies "id_n" (the '_' is escaped,
                		// as LIKE takes it for any character), and no other item whose id holds this one.
                		String query = " select * from menucart_table where vID = ? or vID like ? escape '\\'";
                		cursor = DatabaseWrapper.getInstance(mContext).rawQuery(query, new String[]{obj.menuId, obj.menuId + "\\_%"});
                		while (cursor.moveToNext()) {
                			String countVID = cursor.getString(cursor.getColumnIndex("vID"));
                			// For each vID that passes Utils.hasSeparator with '_', only its last
                			// character is read as the suffix, so the suffix is taken as one
                			// digit. For example, rows "12_1" and "12_3" leave suffix at 3.
                			if (Utils.hasSeparator('_', countVID)) {
                				int newId = Character.getNumericValue(countVID.charAt(countVID.length() - 1));
                				if (newId > suffix)
                					suffix = newId;
                			}
                		}
                		// The next number after the highest one seen: with no suffixed row found
                		// it goes from 0 to 1, giving "menuId_1"; with "menuId_1" and "menuId_2"
                		// present it becomes 3.
                		suffix = suffix + 1;
                		
                	} catch (SQLException sqlException) {
                		sqlException.printStackTrace();
                	} 
                	// A new copy carries the same item details as the base row; only vID and the
                	// starting quantity differ.
                	values.put("vTitle", obj.title);
                	values.put("vDescription", obj.description);
                	vid = obj.menuId + "_" + suffix;
                	values.put("vID", vid);
                	values.put("iCost", obj.cost);
                	values.put("iPosItemId", obj.pos_itemId);
                	values.put("iPosCode", obj.pos_idine_sitemCode);
                	values.put("iPosUom", obj.pos_idine_uom);
                	
                	// check for minimum quantity value
                	int qty = obj.minQuantity > 1 ? obj.minQuantity : 1;
                	qty = qty == 0 ? 1 : qty;
                	
                    values.put("iQuantity",qty);
                	values.put("iMinQuantity", obj.minQuantity);
                	
                	// This keeps quantity non-zero, so the repeated test below still takes
                	// the insert branch.
                	quantity = qty;
                	// Closed here because the try above has no finally block.
                	if (cursor != null)
                		cursor.close();
                    cursor = null;
                }else{
                	// Covers a plain item, and also a configured item whose base row holds
                	// quantity 0; both write to the unsuffixed vID, so repeated additions land on
                	// one row.
                	values.put("vTitle", obj.title);
                	values.put("vDescription", obj.description);
                	vid = obj.menuId;
                    values.put("vID", obj.menuId);
                    values.put("iCost", obj.cost);
                    values.put("iPosItemId", obj.pos_itemId);
                    values.put("iPosCode", obj.pos_idine_sitemCode);
                    values.put("iPosUom", obj.pos_idine_uom);
                    
                    // check for minimum quantity value
                    if (obj.minQuantity > quantity) {
                    	values.put("iQuantity", obj.minQuantity);
                    } else {
                    	values.put("iQuantity", (quantity + 1));
                    }
                    values.put("iMinQuantity", obj.minQuantity);
                }
                long result = 0;
                
                // A configured item already in the cart is written as a new row under its suffixed
                // vid, leaving the base row untouched.
                if(((obj.addons != null && obj.addons.length > 0) ||
                		(obj.customizations != null && obj.customizations.length > 0)
                		) && quantity != 0){
                	result = DatabaseWrapper.getInstance(mContext).insert("menucart_table", values);
    	        	Log.i("jordan", "MENU_ID added : "+vid);
    	        	
                }else{
                	// A row holding a positive quantity is updated in place by vID. With quantity
                	// 0, insertorreplace covers both a missing row and a row already stored at
                	// quantity 0.
                	if (quantity > 0) {
                		result = DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[] { obj.menuId });
                	} else {
                		result = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, values);
                	} 

                }
                ///CUSTOMIZATION INSERT
                values.clear();
            	// Customization rows are written only when the menu item declares customizations
            	// and, below, only when custItemIds is non-empty.
            	if( (obj.customizations != null && obj.customizations.length > 0)){

                	   // iQuantity 1 marks the copied customization as chosen; calculateTotal and
                	   // buildMinusCartList select customizations with iQuantity above 0 or
                	   // bMandatory equal to 1.
                	   values.put("iQuantity", 1);
            	
            			if (custItemIds != null && custItemIds.size() > 0) {
            				
                             if (menuCustIds != null && menuCustIds.size() > 0) {
                            	 // For each chosen customization, its template row in
                            	 // menuCustomizations_table is found by vItemId and copied under
                            	 // this cart row's vid.
                            	 for(int i = 0; i < menuCustIds.size(); i++){
			                         try {
			                         	// The cursor from the previous pass is closed in that
			                         	// pass's finally block, so reassigning it here leaves
			                         	// nothing open.
			                         	cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vItemId = ?", new String[]{menuCustIds.get(i)}, null);
			                             if( cursor != null && cursor.moveToFirst()){
	                                        //get menu id and customization details
	                                         values.put("vMenuId", vid);
			                                 String cust_id = "";
			                                 // A suffixed vid gives the copied customization the
			                                 // same suffix, so a copy's rows do not share ids with
			                                 // the base item's rows: template "c7" with suffix 2
			                                 // is stored as "c7_2".
			                                 if(Utils.hasSeparator('_', vid)){
				                                 cust_id = cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+suffix;
				                                 values.put("vItemId", cust_id);
			                                 }
			                                 else{
				                                 cust_id = cursor.getString(cursor.getColumnIndex("vItemId"));
				                                 values.put("vItemId", cust_id);
			                                 }
                                                                       
				                        values.put("vMenuitem",cursor.getString(cursor.getColumnIndex("vMenuitem")));
				                        values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
				                        values.put("bMandatory",cursor.getInt(cursor.getColumnIndex("bMandatory")));
	                                    values.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));
			                    }
			                } 
			                catch (SQLException sqlException) {
			                        sqlException.printStackTrace();
			                } 
			                finally {
			                        if (cursor != null) {
			                                cursor.close();
			                        }
			                }
	                        long custResult;
	                        // A plain vid is written through insertorreplace, and a suffixed vid
	                        // through insert as a new row.
	                        if(!Utils.hasSeparator('_', vid)){  
	                             custResult = DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table",null, values);
		                       }
	                       else{
	                             custResult = DatabaseWrapper.getInstance(mContext).insert("menuCustomizations_table", values);
				                 Log.i("jordan", "MENU_CUSTOMIZATION of menu ID added : "+ vid + "No. of MENU_CUSTOMIZATION" + custResult);
		                    }
			            	Log.i("", " casey MENU_CUSTOMIZATION "+ custResult);
                           }
                             }
                        //	CUSTOMIZATION MENU ITEMS
                          values.clear(); 
                          values.put("iQuantity", 1);
                         for(int i = 0; i < custItemIds.size(); i++){
		                         try {
		                         	// Each chosen customization item is found in custItems_table
		                         	// by its template vItemId.
		                         	cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vItemId = ?", new String[]{custItemIds.get(i)}, null);
		                             if( cursor != null && cursor.moveToFirst()){
	                                    //get menu id and customization items details
	                                     values.put("vMenuId", vid);
	                                     String cust_id = "";
	                                     // For a suffixed vid, both vItemId and vCustId get the
	                                     // suffix. The total and the minus dialog find items by
	                                     // vCustId equal to the customization's vItemId, so this
	                                     // keeps a copy's items attached to the copy's
	                                     // customization, "c7_2", rather than to the base "c7".
	                                     if(Utils.hasSeparator('_', vid)){
	                                    	 cust_id = cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+suffix;
			                                 values.put("vItemId", cust_id);
		                                     cust_id = cursor.getString(cursor.getColumnIndex("vCustId"))+"_"+suffix;
			                                 values.put("vCustId", cust_id);
	                                     }
	                                     else{
		                                     cust_id = cursor.getString(cursor.getColumnIndex("vItemId"));
			                                 values.put("vItemId", cust_id);
		                                     cust_id = cursor.getString(cursor.getColumnIndex("vCustId"));
			                                 values.put("vCustId", cust_id);
		                                     
	                                     }
		                                 values.put("vMenuitem",cursor.getString(cursor.getColumnIndex("vMenuitem")));
		                                 values.put("iCost",cursor.getDouble(cursor.getColumnIndex("iCost")));
		    	                    }
		                } 
		                catch (SQLException sqlException) {
		                        sqlException.printStackTrace();
		                } 
		                finally {
		                        if (cursor != null) {
		                                cursor.close();
		                        }
		                }
                           long custItemResult;
                           if(!Utils.hasSeparator('_', vid)){  
                                   custItemResult = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, values);
		                   }
		                   else{
		                                   custItemResult = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table",null, values);
				                   Log.i("jordan", "MENU_CUSTOMIZATION_ITEMS of menu ID added : "+ vid + "No. of MENU_CUSTOMIZATION_ITEMS" + custItemResult );
		                   }
				            	Log.i("", " casey CUSTOMIZATION_ITEMS "+ custItemResult);
	                     } 
            		}                      
            }

                
                // addons
                if( addOnIds != null && addOnIds.size() > 0){
                	values.clear();
                	for(int i = 0; i < addOnIds.size(); i++){
	                         try {
	                        	 // Each chosen addon is found in menuAddOns_table by its template
	                        	 // vItemId.
	                        	 cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vItemId = ?", new String[]{addOnIds.get(i)}, null);
	                             if( cursor != null && cursor.moveToFirst()){
	                                        //get menuid
			                        	values.put("vMenuId",vid);
			                                 // get addon details
			                         String add_id = "";
		                             // Same suffixing rule as for customizations: a suffixed vid
		                             // gives the copied addon id the same suffix.
		                             if(Utils.hasSeparator('_', vid)){
				                                  add_id = cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+suffix;
		                             }
		                             else{
		                                 add_id = cursor.getString(cursor.getColumnIndex("vItemId"));
		                             }                                     
		                             //get addons quantity
		                             values.put("iQuantity",addonQtyMap.get(cursor.getString(cursor.getColumnIndex("vItemId"))));
		                             values.put("vItemId",add_id);
		                             values.put("vMenuitem",cursor.getString(cursor.getColumnIndex("vMenuitem")));
		                             values.put("iCost",cursor.getDouble(cursor.getColumnIndex("iCost")));
		                             values.put("vCtgName",cursor.getString(cursor.getColumnIndex("vCtgName")));
		                             values.put("iMin",cursor.getInt(cursor.getColumnIndex("iMin")));
		                             values.put("iMax",cursor.getInt((cursor.getColumnIndex("iMax"))));
		                       }
		                }
		                catch (SQLException sqlException) {
		                        sqlException.printStackTrace();
		                } 
		                finally {
		                        if (cursor != null) {
		                                cursor.close();
		                        }
		                }
                         long addonResult;
                         // A plain vid is written through insertorreplace, and a suffixed vid
                         // through insert as a new row.
                         if(!Utils.hasSeparator('_', vid)){
                                  addonResult = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, values);
		                 }
		                 else{
		                         addonResult = DatabaseWrapper.getInstance(mContext).insert("menuAddOns_table", values);
				                 Log.i("jordan", "MENU_ADDONS of menu ID added : "+ vid + "No. of MENU_ADDONS" + addonResult );

		                 }
		                 Log.i("", " casey MENU_ADDONS "+ addonResult);
	                }
                	}
                return result;
            }

            // Runs on the main thread and starts two further tasks, one for the count and one for
            // the total; the write result is not read.
            protected void updateCartAfterAdd(Long result) {
                setMenuCartCount(listener);
                calculateTotal(listener);
            }
        }.execute();
       
    }

    /**
     * Reads DatabaseWrapper.getCartCount on a background thread and passes it to
     * listener.setCartCount on the main thread.
     */
    public void setMenuCartCount(final IAddToCartListener listener) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
               return queryCartCount(params);
            }
            
            @Override
            protected void onPostExecute(Integer result) {
                   showCartCount(result);
            }

            protected Integer queryCartCount(Void... params) {
                return DatabaseWrapper.getInstance(mContext).getCartCount();
            }
            
            protected void showCartCount(Integer result) {
               listener.setCartCount(Integer.toString(result));
            }
        }.execute();
    }

    /**
     * Adds up every cart row holding a quantity above 0: cost times quantity, plus each chosen
     * customization item and addon at its cost times its own quantity times the row's quantity.
     * Billing charges and fixed status charges are added on top. Example: a row of cost 10 and
     * quantity 2 with one addon of cost 3 and quantity 1 gives 20 + 3 × 1 × 2 = 26 before charges.
     */
    public void calculateTotal(final IAddToCartListener listener) {

        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... params) {
               return computeCartTotal(params);
            }
            
            @Override
            protected void onPostExecute(Double result) {
            	reportCartTotal(result); 
            }

            protected Double computeCartTotal(Void... params) {

                // totalcost collects the item subtotal, which the percentage and threshold charges
                // are based on, and cost_total collects the charges.
                double totalcost = 0;
                double cost_total = 0;
                Cursor cursor = null;
                try {
                    // Rows left at quantity 0, by minus or by the private addMenuToCart, are not
                    // billed.
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "iQuantity > ?", new String[]{"0"}, null);
                    if( cursor != null ){
                    	if(cursor.moveToFirst()){
                    		while ( ! cursor.isAfterLast() ) {
                    			// Set on every counted row, and cleared only when the query
                    			// returns no rows; if the cursor is null, the flag keeps its
                    			// previous value.
                    			MenuBaseUI.itemPresentInCart = true;
                                
                                totalcost += ( cursor.getDouble(cursor.getColumnIndex("iCost"))
                                				* cursor.getInt(cursor.getColumnIndex("iQuantity")));
                                
                                String vid = cursor.getString(cursor.getColumnIndex("vID"));
                                
                                MenuCustomization[] menuCustomization = null;
                                // Takes this row's customizations that are chosen or mandatory; a
                                // mandatory template with quantity 0 still contributes whatever
                                // chosen items it has.
                                Cursor custCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{vid,"0","1"}, null);
                                if(custCursor != null && custCursor.getCount() > 0){
                                    int j = 0;
                                    // Sized to the number of matching customizations; a slot is
                                    // filled only when that customization has items with quantity
                                    // above 0, and otherwise stays null.
                                    menuCustomization = new MenuCustomization[custCursor.getCount()];
                                    custCursor.moveToFirst();
                                    while(!custCursor.isAfterLast()){
                                        String custId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                        String custName = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));
                                        MenuCustItem[] menuCustItem = null;
                                        
                                        // Customization items are found by vCustId equal to the
                                        // customization's vItemId, not by vMenuId, so suffixed ids
                                        // must match exactly.
                                        Cursor custItemCursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "iQuantity > ? AND vCustId = ?" , new String[]{"0",custId}, null);
                                        if(custItemCursor != null && custItemCursor.getCount() > 0){
                                            menuCustItem = new MenuCustItem[custItemCursor.getCount()];
                                            custItemCursor.moveToFirst();
                                            int i = 0;
                                            while(!custItemCursor.isAfterLast()){
                                                double custitemCost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                int custitemQty = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                                if(custitemQty > 0){
                                                    // Scaled by the parent row's quantity: an item of
                                                    // cost 1.5 with quantity 2 on a row of quantity 3
                                                    // adds 1.5 × 2 × 3 = 9.
                                                    totalcost = totalcost + (custitemCost * custitemQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                    menuCustItem[i] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")), custitemCost, custitemQty,custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
                                                }
                                                custItemCursor.moveToNext();
                                                i++;
                                            }
                                            int isSelect = custCursor.getInt(custCursor.getColumnIndex("iSelect"));
                                            menuCustomization[j] = new MenuCustomization(isSelect,custName,menuCustItem,custId,1);
                                        }
                                        if(custItemCursor != null)
                                        	custItemCursor.close();
                                        j++;
                                        custCursor.moveToNext();
                                    }
                                }
                                
                                MenuAddons[] menuAddons = null;
                                // Addons are taken by this row's own vID, so a suffixed copy is
                                // priced with its own addons only.
                                Cursor addOnsCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{vid,"0"}, null);
                                if(addOnsCursor != null && addOnsCursor.getCount() > 0){
                                    menuAddons = new MenuAddons[addOnsCursor.getCount()];
                                    addOnsCursor.moveToFirst();
                                    int i = 0;
                                    while(!addOnsCursor.isAfterLast()){
                                        double addonscost = addOnsCursor.getDouble(addOnsCursor.getColumnIndex("iCost"));
                                        int addonsQty = addOnsCursor.getInt(addOnsCursor.getColumnIndex("iQuantity"));
                                        if(addonsQty > 0){
                                            // Scaled by the parent row's quantity in the same way
                                            // as customization items: cost 2, quantity 3, row
                                            // quantity 2 adds 12.
                                            totalcost = totalcost + (addonscost * addonsQty) * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                            menuAddons[i] = new MenuAddons(addOnsCursor.getString(addOnsCursor.getColumnIndex("vItemId")), addonscost, addonsQty,addOnsCursor.getString(addOnsCursor.getColumnIndex("vMenuitem")),addOnsCursor.getString(addOnsCursor.getColumnIndex("vCtgName")),addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMin")),addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMax")));
                                            i++;
                                        }
                                        addOnsCursor.moveToNext();
                                    }
                                }
                                
                                if(addOnsCursor != null) 
                                	addOnsCursor.close();
                                
                                if(custCursor != null) 
                                	custCursor.close();
                                
                                // Advances the outer cursor last, after the child cursors for this
                                // row are closed.
                                cursor.moveToNext();
                            }
                    	} else {
                    		MenuBaseUI.itemPresentInCart = false;
                    	}
                    }

                    // Billing charges apply only when the cart has items
                    if( MenuBaseUI.itemPresentInCart) {
                    	if (cursor != null)
                    		cursor.close();
                    	// The item cursor is closed before the variable is reused, so the finally
                    	// block closes the billing cursor instead.
                    	cursor = DatabaseWrapper.getInstance(mContext).query("billing_table", null, null, null, null);
                        if( cursor != null ){
                            if(cursor.moveToFirst()){
                                // Set by a "DeliveryChargeThreshold" row. It only affects a
                                // "Delivery Charge" row read after it, unless the DC_CHECK
                                // preference replaces it.
                                double deliveryThreshold = 0;
                                while (! cursor.isAfterLast()){
                                	String bName = "";
                                    double bValue  = cursor.getDouble(cursor.getColumnIndex("iValue"));
			                        bName = cursor.getString(cursor.getColumnIndex("vName"));
			                        
			                        // The threshold row only records the value and adds no charge
			                        // itself.
			                        if( bName.equalsIgnoreCase("DeliveryChargeThreshold")){
			                        	cursor.moveToNext();
			                        	deliveryThreshold = bValue;
			                        	continue;
			                        }else if(bName.contains("mda")){
			                        	cursor.moveToNext();
    			                        continue;
			                        }else if(bValue == 0 && !bName.equalsIgnoreCase("Delivery Charge")){
			                        	cursor.moveToNext();
    			                        continue;
			                        }
			                        // The packaging charge is skipped while
			                        // ChooseDeliveryBaseUI.isCatering is set.
			                        if( ChooseDeliveryBaseUI.isCatering && bName.equalsIgnoreCase("Packaging Charge")){
			                        	cursor.moveToNext();
    			                        continue;
			                        }
                                    if(bName.equalsIgnoreCase("Delivery Charge")){
                                    	// No delivery charge applies when MenuBaseUI.status is 3
                                    	// or above 4.
                                    	if (MenuBaseUI.status == 3 || MenuBaseUI.status > 4){
                                    		cursor.moveToNext();
			                        	    continue;
                                    	}else if( FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)){
                                    		deliveryThreshold = Double.parseDouble( FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                    		bValue =  Double.parseDouble( FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                    	}
                                		// A flat fee added only when the subtotal is below the
                                		// threshold, and never when the threshold is 0: threshold
                                		// 500 with charge 40 adds 40 to a 420 subtotal and nothing
                                		// to 520.
                                		if( deliveryThreshold != 0 && totalcost < deliveryThreshold)
                                			cost_total = cost_total + bValue;
                                    }else{
                                    	// Every other billing row is a percentage of the item
                                    	// subtotal: a value of 5 on a subtotal of 200 adds 10.
                                    	cost_total = cost_total + (bValue * totalcost)/100.0;
                                    }
                                    cursor.moveToNext();
                                }
                            }   
                        }
                    }
                } 
                catch (SQLException sqlException) {
                        sqlException.printStackTrace();
                } 
                finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                }
                // Fixed extra charges by order status
                if (MenuBaseUI.status == 6)
                	cost_total += 150.0;
                if (MenuBaseUI.status == 4)
                	cost_total += 50.0;
                // The subtotal plus all charges, delivered to listener.onCartTotal.
                return totalcost+cost_total;
            }

            protected void reportCartTotal(Double result) {
                listener.onCartTotal(result);
            }
        }.execute();     
    }

    
	/**
	 * Copies the stored iQuantity of each listed item onto its Menu object. When MinusItem is
	 * false and the item has no positive quantity, it first seeds template addon and customization
	 * rows and, if no cart row was found, a cart row at quantity 0. quantity starts at -1 and
	 * changes only when a row is found. The only shown call, after a minus, passes true.
	 */
	private void addMenuToCart(final ArrayList<Menu> amenuList, final boolean MinusItem, final IAddToCartListener listener){
         AsyncTask<Void, Void, ArrayList<Menu>> asyncTask = new AsyncTask<Void, Void, ArrayList<Menu>>() {
             @Override
             protected ArrayList<Menu> doInBackground(Void...params) {
          	   
            	   if (amenuList != null) {
                       int quantity = -1;
                       Cursor cursor = null;
                       for (int j = 0; j < amenuList.size(); j++) {
                    	   
                           try {
                               cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[] { amenuList.get(j).menuId }, null);
                               if( cursor != null && cursor.getCount() > 0){
                                   if(cursor.moveToFirst()){
                                       quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                       amenuList.get(j).setQuantity(quantity);
                                   }
                               }
                               
                           } catch (SQLException sqlException) {
                               sqlException.printStackTrace();
                           } finally {
                               if (cursor != null) {
                                   cursor.close();
                               }
                           }
                           // With MinusItem true, every item skips the seeding below, so the call
                           // made after a minus only refreshes quantities.
                           if( MinusItem || quantity >= 1 )
                        	   continue;
                    	   
                    	   MenuCustomization[] menucust = amenuList.get(j).getCustomizations();
                           MenuAddons[] addOns = amenuList.get(j).getAddons();
                         
                           // The templates seeded here are the rows that the public addMenuToCart
                           // later looks up by vItemId and copies.
                           if( addOns != null && addOns.length > 0) 
                        	   insertMenuAddons(addOns,amenuList.get(j).menuId);
                           
                           if( menucust != null && menucust.length > 0) 
                        	   insertMenuCustomization(menucust,amenuList.get(j).menuId);
                           
                           // A cart row at quantity 0 gives later additions an existing row, while
                           // calculateTotal still leaves it out because it selects iQuantity above
                           // 0.
                           if(quantity == -1){
                               ContentValues values = new ContentValues();
                               values.put("vTitle", amenuList.get(j).title);
                               values.put("vDescription", amenuList.get(j).description);
                               values.put("vID", amenuList.get(j).menuId);
                               values.put("iCost", amenuList.get(j).cost);
                               values.put("iQuantity", 0);
                               values.put("iPosItemId", amenuList.get(j).pos_itemId);
                               values.put("iPosCode", amenuList.get(j).pos_idine_sitemCode);
                               values.put("iPosUom", amenuList.get(j).pos_idine_uom);
                               values.put("iMinQuantity", amenuList.get(j).minQuantity);
                              
                               long result = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null, values);
                               Log.i("", " FenviZaConstant.MENUCART_TABLE insert : "+ result);
                           }
                          
                        }
                    }
            	   // Returns the list it was given, with quantities updated in place.
            	   return amenuList;
              }
             
              @Override
              protected void onPostExecute(ArrayList<Menu> result) {
            	  listener.onAddComplete(result);
              }

         };
         asyncTask.execute();

    }

    
    /**
     * Insert the Menu Addons cart.
     */
    private void insertMenuAddons(final MenuAddons[] addOns,final String vid){
         AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
             @Override
             protected Void doInBackground(Void...params) {
                 
                 int quantity = -1;
                 Cursor cursor = null;
                 for(int i = 0; i < addOns.length; i++){
                     try {
                         cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vID = ?", new String[]{vid}, null);
                         if( cursor != null && cursor.getCount() > 0){
                             if(cursor.moveToFirst()){
                                 quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                             }
                         }
                         
                     } catch (SQLException sqlException) {
                         sqlException.printStackTrace();
                     } finally {
                         if (cursor != null) {
                             cursor.close();
                         }
                     }
                     
                     // Quantity 0 keeps a template out of calculateTotal's and
                     // buildMinusCartList's addon queries, which select iQuantity above 0.
                     if(quantity == -1){
                         ContentValues values = new ContentValues();
                         values.put("vItemId", addOns[i].mId);
                         values.put("vMenuitem", addOns[i].name);
                         values.put("iCost", addOns[i].cost);
                         values.put("iQuantity", 0);
                         values.put("vMenuId", vid);
                         values.put("vCtgName", addOns[i].categoryName);
                         values.put("iMin", addOns[i].addonsMin);
                         values.put("iMax", addOns[i].addonsMax);
                        
                         long result = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, values);
                         Log.i("", "casey insertorreplace MENU_ADDONS "+ result);
                     }
                 }                      
               return null;
              }
         };
         asyncTask.execute();
      }

     /**
      * Insert the Menu Customization into cart.
      */
     private void insertMenuCustomization(final MenuCustomization[] menuCustom,final String vid){
          AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
              @Override
              protected Void doInBackground(Void...params) {
                  
                  int quantity = -1;
                  Cursor cursor = null;
                  for(int i = 0; i < menuCustom.length; i++){
                      try {
                          cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vID = ?", new String[]{vid}, null);
                          if( cursor != null && cursor.getCount() > 0){
                              if(cursor.moveToFirst()){
                                  quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                              }
                          }
                          
                      } catch (SQLException sqlException) {
                          sqlException.printStackTrace();
                      } finally {
                          if (cursor != null) {
                              cursor.close();
                          }
                      }
                      
                      if(quantity == -1){
                          ContentValues values = new ContentValues();
                          values.put("vMenuId", vid);
                          values.put("vItemId", menuCustom[i].mId);
                          values.put("vMenuitem", menuCustom[i].cust_name);
                          // bMandatory is copied from the menu, so a mandatory template is
                          // selected by the total and minus queries even at quantity 0.
                          values.put("bMandatory", menuCustom[i].isMandatory);
                          values.put("iQuantity", 0);
                          values.put("iSelect", menuCustom[i].isMultiselect);
                         
                          DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, values);
                      }
                      // Runs for every customization, whether or not its own row was written, and
                      // passes the customization id that later links items to it.
                      insertCustItems(menuCustom[i].custItems,menuCustom[i].mId,vid);
                  }
				return null;
             }
         };
         asyncTask.execute();
      }
    
     /**
      * Insert the Customization Items into cart.
      */
     private void insertCustItems(final MenuCustItem[] custItems,final String cust_id,final String vid){
         
         int quantity = -1;
         Cursor cursor = null;
         for(int i = 0; i < custItems.length; i++){
             try {
                 cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vID = ?", new String[]{vid}, null);
                 if( cursor != null && cursor.getCount() > 0){
                     if(cursor.moveToFirst()){
                         quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                     }
                 }
                 
             } catch (SQLException sqlException) {
                 sqlException.printStackTrace();
             } finally {
                 if (cursor != null) {
                     cursor.close();
                 }
             }
             
             if(quantity == -1){
                 ContentValues values = new ContentValues();
                 values.put("vMenuId", vid);
                 values.put("vItemId", custItems[i].mId);
                 values.put("vCustId", cust_id);
                 values.put("vMenuitem", custItems[i].name);
                 values.put("iCost", custItems[i].cost);
                 values.put("iQuantity", 0);
                 
                 DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, values);
             }
         }                      
     }

      
		/**
		 * Takes one off the base row of the item at position. A result below minQuantity drops the
		 * row to 0: with minQuantity 2, quantity 3 becomes 2 and quantity 2 becomes 0; with
		 * minQuantity 0, quantity 1 becomes 0. Only the unsuffixed vID is changed, never a copy.
		 */
		public void minusMenuFromCart(final ArrayList<Menu> menuList, final int position, final IAddToCartListener listener) {
		final Menu obj = menuList.get(position);
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
               return removeCartItem(params);
            }
            
            @Override
            protected void onPostExecute(Long result) {
            	   updateCartAfterMinus(result);
            }

            protected Long removeCartItem(Void... params) {
                
                Cursor cursor = null;
                // With no row found, quantity stays 0, and for any minQuantity of 0 or more it
                // becomes 1 below, so 0 is written.
                int quantity = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[]{obj.menuId}, null);
                    if( cursor != null && cursor.moveToFirst()){
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }
                } 
                catch (SQLException sqlException) {
                        sqlException.printStackTrace();
                        quantity = 0;
                } 
                finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                }
                
                if( quantity - 1  < obj.minQuantity ){
                    // Forces the value written below, quantity - 1, to 0.
                    quantity = 1;
                }
                
                ContentValues values = new ContentValues();
                values.put("vTitle", obj.title);
                values.put("vDescription", obj.description);
                values.put("vID", obj.menuId);
                values.put("iCost", obj.cost);
                values.put("iQuantity", quantity - 1);
                
                values.put("iPosItemId", obj.pos_itemId);
                values.put("iPosCode", obj.pos_idine_sitemCode);
                values.put("iPosUom", obj.pos_idine_uom);
                
				long result = DatabaseWrapper.getInstance(mContext).update("menucart_table", values, "vID = ?", new String[] { obj.menuId });
                // When the row reaches 0, its child rows under the base menu id are set to
                // quantity 0 as well, so they stop counting, while staying in place for the next
                // addition.
                if( quantity - 1 == 0 ){
                    ContentValues values1 = new ContentValues();
                    values1.put("iQuantity", 0);
                    result = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table", values1, "vMenuId = ?", new String[] { obj.menuId });
                    Log.i("casey", "casey minus MENU_ADDONS : "+ result);
                    result = DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table", values1, "vMenuId = ?", new String[] { obj.menuId });
                    Log.i("casey", "casey minus MENU_ADDONS : "+ result);
                    result = DatabaseWrapper.getInstance(mContext).update("custItems_table", values1, "vMenuId = ?", new String[] { obj.menuId });
                    Log.i("casey", "casey minus MENU_ADDONS : "+ result);
                }
                // Returns the cart count, which updateCartAfterMinus does not read.
                return (long) DatabaseWrapper.getInstance(mContext).getCartCount();
            }

            
        	   // Refreshes the count and the total, then reloads quantities into menuList through
        	   // the private addMenuToCart, which ends with listener.onAddComplete.
        	   protected void updateCartAfterMinus(Long result) {
                  setMenuCartCount(listener);
                  calculateTotal(listener);
                  addMenuToCart(menuList,true,listener);
              }
        }.execute();     
    }
    
   /**
    * Updates mMenuList from the cart only for items that already show a quantity above 0, so an
    * item at 0 keeps 0 even if the cart holds it. Returns null to the listener when setMenuData
    * was never called.
    */
   public void refreshSearchView(final IAddToCartListener listener){
       AsyncTask<Void, Void, ArrayList<Menu>> asyncTask = new AsyncTask<Void, Void, ArrayList<Menu>>() {
           @Override
           protected ArrayList<Menu> doInBackground(Void...params) {
        	
              if (mMenuList != null) {
                  int quantity = -1;
                  Cursor cursor = null;
                  for (int j = 0; j < mMenuList.size(); j++) {
                      
                      try {
                          cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?", new String[] { mMenuList.get(j).menuId }, null);
                          if( cursor != null && cursor.getCount() > 0){
                              // quantity is read only when the item's current quantity is positive
                              // and the row exists.
                              if(mMenuList.get(j).getQuantity() > 0  &&  cursor.moveToFirst()){
                                 quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                 mMenuList.get(j).setQuantity(quantity);
                              }
                          }
                          
                      } catch (SQLException sqlException) {
                          sqlException.printStackTrace();
                      } finally {
                          if (cursor != null) {
                              cursor.close();
                          }
                      }
                      
                  }
              }
              return mMenuList;
         }
         
         @Override
         protected void onPostExecute(ArrayList<Menu> result) {
             listener.onAddComplete(result);
         }

    };
    asyncTask.execute();
    }
   
   /**
    * Calculate the Items Minus from cart.
    */
   public void calculateMinusMenuTotal(final String menuId, final IAddToCartListener listener) {
	   
	   new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
        @Override
        protected ArrayList<MenuCart> doInBackground(Void... params) {
           return buildMinusCartList(params);
        }
        
        @Override
        protected void onPostExecute(final ArrayList<MenuCart> result) {
    	   showMinusCartDialog(result);
        }

        protected ArrayList<MenuCart> buildMinusCartList(Void... params) {
        	
        	// Reset on every run, so it covers only this menuId's rows.
        	subcost = 0;
	        ArrayList<MenuCart> cartList = null;
	        // The item's base row and its suffixed copies "menuId_n", and no other item whose id holds menuId.
	        String query = " select * from menucart_table where vID = ? or vID like ? escape '\\'";
            Cursor cursor = null;
        	
            try {
            	
            	/**
            	 * Caters the Item without Customization and with Customization
            	 */
                cursor = DatabaseWrapper.getInstance(mContext).rawQuery(query, new String[]{menuId, menuId + "\\_%"});
                if( cursor != null ){
                   // cartList is null only when the query gives no cursor, and is an empty list
                   // when no rows match.
                   cartList = new ArrayList<MenuCart>();
                   if( cursor.moveToFirst()){
		                   while (! cursor.isAfterLast()){ 
	                		   int quantity =  cursor.getInt(cursor.getColumnIndex("iQuantity"));
	                		   String tag = "";
	    					   // Rows at quantity 0 are left out of the list and of subcost.
	    					   if (quantity != 0) {
			    					String title = cursor.getString(cursor.getColumnIndex("vTitle"));
			    					String t_desc = cursor.getString(cursor.getColumnIndex("vDescription"));
			    					int qty =  cursor.getInt(cursor.getColumnIndex("iQuantity"));
			    					int minQty =  cursor.getInt(cursor.getColumnIndex("iMinQuantity"));
			    					String vid = cursor.getString(cursor.getColumnIndex("vID"));
			    					double cost = cursor.getDouble(cursor.getColumnIndex("iCost"));
			    					String pos_itemId = cursor.getString(cursor.getColumnIndex("iPosItemId"));
			    					int pos_idine_sitemCode = cursor.getInt(cursor.getColumnIndex("iPosCode"));
									String pos_idine_uom    = cursor.getString(cursor.getColumnIndex("iPosUom"));
									MenuAddons[] addOn = null;
									MenuCustomization[] cust = null;
									
									subcost = subcost + (cost * qty);
									// Child rows are matched by this row's own vID, so a copy
									// "menuId_n" gets only its own customizations and addons.
									tag = vid;
									
									/**
					            	 * Caters the Customizations of current record
					            	 */
									Cursor custCursor = null;
									try {
										// Same selection as calculateTotal: this row's
										// customizations that are chosen or mandatory.
										custCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table",
										null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", 
										new String[] { tag, "0", "1" }, null);

										if (custCursor != null && custCursor.getCount() > 0) {
											int iterator = 0;
											cust = new MenuCustomization[custCursor.getCount()];
											custCursor.moveToFirst();
											while (!custCursor.isAfterLast()) {
												String custId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
												String custName = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));
												MenuCustItem[] custItem = null;
												Cursor custItemCursor = null;
												try {
													custItemCursor = DatabaseWrapper.getInstance(mContext).query("custItems_table",
																	null, "iQuantity > ? AND vCustId = ?", new String[] { "0",custId }, null);
													if (custItemCursor != null && custItemCursor.getCount() > 0) {
														int iterate = 0;
														custItem = new MenuCustItem[custItemCursor.getCount()];
														custItemCursor.moveToFirst();
														while (!custItemCursor.isAfterLast()) {
															double custCost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
															int custQty = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
															if (custQty > 0) {
																// Scaled by the row's quantity: an item of cost 2
																// with quantity 1 on a row of quantity 3 adds 6.
																subcost = subcost + (custCost * custQty)* qty ;
																String customizationItemsID = custItemCursor.getString(custItemCursor.getColumnIndex("vItemId"));
																custItem[iterate] = new MenuCustItem(customizationItemsID, custCost, custQty,
																		custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
																		custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
															}
															custItemCursor.moveToNext();
															iterate++;
														}
														// A customization is stored only when it has items
														// with quantity above 0; otherwise its slot stays
														// null.
														int isSelect = custCursor.getInt(custCursor.getColumnIndex("iSelect"));
														cust[iterator] = new MenuCustomization(isSelect, custName, custItem, custId, 1);
													}
												} finally {
													if (custItemCursor != null) {
														custItemCursor.close();
													}
												}
												iterator++;	
												custCursor.moveToNext();
											}
										}
									} finally {
										if (custCursor != null) {
											custCursor.close();
										}
									}
									 
									
									/**
					            	 * Caters the Addons of current record
					            	 */
	    				    		Cursor addOnCursor = null;
		    					    try {
		    					        	addOnCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, 
		    					        			"vMenuId = ? AND iQuantity > ?", 
		    					        			new String[] { tag, "0" }, null);
		    					        	
		    					        	if( addOnCursor != null && addOnCursor.getCount() > 0){
		    					        		addOn = new MenuAddons[addOnCursor.getCount()];
		    					        		addOnCursor.moveToFirst();
		    					        		int iterate = 0;
		    					        		while (! addOnCursor.isAfterLast()){
		    					        			double minusCost = addOnCursor.getDouble(addOnCursor.getColumnIndex("iCost"));
		    					        			int minusQty =  addOnCursor.getInt(addOnCursor.getColumnIndex("iQuantity"));
		    					        			if(minusQty > 0){
		    					        				// Scaled by the row's quantity, as in
		    					        				// calculateTotal: addon cost 4, quantity 2, row
		    					        				// quantity 2 adds 16.
		    					        				subcost = subcost + (minusCost * minusQty)* qty;
		    					        				String addOnsId = addOnCursor.getString(addOnCursor.getColumnIndex("vItemId"));
		    						                    addOn[iterate] = new MenuAddons(addOnsId, minusCost,minusQty, addOnCursor.getString(addOnCursor.getColumnIndex("vMenuitem")),addOnCursor.getString(addOnCursor.getColumnIndex("vCtgName")),addOnCursor.getInt(addOnCursor.getColumnIndex("iMin")),addOnCursor.getInt(addOnCursor.getColumnIndex("iMax")));
		    				                            iterate++;
		    					        			}
		    					                	addOnCursor.moveToNext();
		    					                }
		    					        	}
		    				           } finally {
		    				                if(addOnCursor!=null){
		    				                	addOnCursor.close();
		    				                	addOnCursor = null;
		    				                }
		    				           }
		    		    			   // Built with the row's own vid, so the dialog can act on a
		    		    			   // suffixed copy as well as on the base row.
		    		    			   MenuCart menuCart = new MenuCart(title, t_desc, vid, cost, qty);
		    		    			   
		    		    			   menuCart.setCustomizations(cust);
	    		    			       menuCart.setAddons(addOn);
	    		    			       menuCart.setMinQuantity(minQty);
	    		    			       
	    		    			       //POS ITEM ID
	    		    			       menuCart.setPos_itemId(pos_itemId);
	    		    			       menuCart.setPosIdineSitemCode(pos_idine_sitemCode);
	    		    			       menuCart.setPosIdineUom(pos_idine_uom);
	    		    			       
	    		    			       cartList.add(menuCart);
	    			   
	    			                   if(addOnCursor!=null){
	    			                	   addOnCursor.close();
	    			                	   addOnCursor = null;
	    			                   }
	    			                   
	    			                   if(custCursor!=null){
	    			                	   custCursor.close();
	    			                	   custCursor = null;
	    			                   }
	    				            }
		    			            cursor.moveToNext();
		                    }// end of while
                		}// end of moveToFirst
            	}// end of cursor NOT NULL
            }
            catch (SQLException sqlException) {
                    sqlException.printStackTrace();
            }
            finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
            }
	        return cartList;
    }

    // Runs on the main thread with the list, which is null or empty when nothing matched.
    protected void showMinusCartDialog(final ArrayList<MenuCart> droppedCartList) {
		listener.loadMinusCartDialog(droppedCartList);
	}
   }.execute();
}
}
