/*
 * Shows the list of menus passed in the fragment arguments and keeps the cart figures around it in
 * step with a local database. onActivityCreated binds the list, builds the minus-cart dialog,
 * hands the menus to DatabaseUtils.addMenuToCart and starts loading the cart badge count. The
 * helper reports back through onDatabaseOperationComplete, which replaces the adapter's items.
 * calculateTotal and calculateMinusMenuTotal each run their queries on an AsyncTask's background
 * thread and touch views only in onPostExecute. State is shared with other classes through static
 * fields: MenuBaseUI.itemPresentInCart is written by the total computation and read when showing
 * it, while MenuBaseUI.status, HomeScreenActivity.isOrder and ChooseDeliveryBaseUI.isCatering
 * decide which charges apply.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the menus passed in the "menu_map" argument and computes the cart total and cart badge
 * count from the local database on background tasks. It also runs the minus-cart dialog, which
 * lists the cart rows of one menu item.
 */
public class MenuFragment extends Fragment implements DatabaseUtils.DatabaseUtilCallback {


    /**
     * Created in onActivityCreated with the argument list, then given the list that the database
     * helper reports back.
     */
    MenuAdapter menuAdapter;
    /**
     * Inflated in onCreateView; onActivityCreated looks up the RecyclerView inside it, so
     * onCreateView must have run first.
     */
    View rootView;
    /**
     * Starts as the argument list and is replaced by the list passed to
     * onDatabaseOperationComplete.
     */
    public List<Menu> menus;
    public static Snackbar snack;
    /**
     * Built once per onActivityCreated and reused; calculateMinusMenuTotal shows it when the
     * queried item has cart rows and dismisses it otherwise.
     */
    public Dialog minusMenuCartDialog;
    public RecyclerView minusCartListview;
    /**
     * Starts with an empty list; its items are replaced each time a minus-cart query returns rows.
     */
    private MenuCartAdapter minusCartAdapter;
    /**
     * Found inside the dialog layout; this class only hides it once the minus-cart query has
     * finished.
     */
    public ProgressBar pgbrLoading;
    /**
     * Receives this fragment as its callback, so finished database work arrives in
     * onDatabaseOperationComplete.
     */
    private DatabaseUtils mDatabaseUtil;
    /**
     * Reset to zero at the start of each minus-cart query and summed on the background thread
     * during it.
     */
    private double subcost = 0.0;

    public MenuFragment() {
    }


    /**
     * The view is inflated with attachToRoot false because the fragment manager adds it to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        return rootView;
    }

    /**
     * Needs an arguments Bundle holding a serializable ArrayList of Menu under "menu_map"; without
     * it, getArguments or the cast fails here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        // With nested scrolling off, the list does not scroll on its own and an enclosing
        // scrolling parent moves it instead.
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter's contents are swapped later, so the list size is not treated as fixed.
        recyclerView.setHasFixedSize(false);


        // The same Bundle entry is read again in getDataFromDB, so both read the same list.
        menus = (ArrayList<Menu>) getArguments().getSerializable("menu_map");

        // Shows the argument list right away, before the database helper has produced its version
        // of it.
        menuAdapter = new MenuAdapter(menus, this);
        recyclerView.setAdapter(menuAdapter);


        // The dialog is built up front so that each minus-cart query only has to refill its
        // adapter and show it.
        minusMenuCartDialog = new Dialog(getContext());
        // Android requires the title feature to be requested before setContentView, so this order
        // must stay.
        minusMenuCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        minusMenuCartDialog.setContentView(R.layout.minus_menu_cart);

        TextView heading = (TextView) minusMenuCartDialog.findViewById(R.id.dialog_title);
        Button dismissButton = (Button) minusMenuCartDialog.findViewById(R.id.dismiss_button);

        pgbrLoading = (ProgressBar) minusMenuCartDialog.findViewById(R.id.loading);

        heading.setText(getActivity().getResources().getString(R.string.minus_menu_cart));

        minusCartListview = (RecyclerView) minusMenuCartDialog.findViewById(R.id.minusCartListview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        minusCartListview.setLayoutManager(linearLayoutManager);

        // Empty until a minus-cart query fills it through setItems.
        ArrayList<MenuCart> menuCartList = new ArrayList<>();
        minusCartAdapter = new MenuCartAdapter(menuCartList, this, true);
        minusCartListview.setAdapter(minusCartAdapter);

        // Dismissing only hides the dialog; the same instance is shown again by the next
        // minus-cart query.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusMenuCartDialog.dismiss();
            }
        });

        // The helper must exist before initUI, because getDataFromDB calls it.
        mDatabaseUtil = new DatabaseUtils(getActivity(), this);
        initUI();
        // The badge count is loaded independently of the menu list, on its own background task.
        setMenuCartCount();

    }


    /**
     * Only delegates to getDataFromDB, which starts the asynchronous cart work.
     */
    public void initUI(){
        getDataFromDB();
    }

    /**
     * Writes the number of cart entries into the badge that lives in the activity layout, not in
     * this fragment's view. It returns at once when the fragment is detached.
     */
    public void setMenuCartCount() {
        if (getActivity() == null) return;

        // Looked up on the main thread before the task starts; it is null when the activity layout
        // has no such view, and then updateBadge does nothing.
        final TextView cartBadge = (TextView) getActivity().findViewById(R.id.cartBadge_frg);

        // An untyped AsyncTask, so the result arrives as Object and is cast back in onPostExecute.
        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return loadCartCount((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object count) {
                // onPostExecute runs on the main thread, so the badge TextView can be written
                // here.
                updateBadge((Integer)count);
            }

            protected void updateBadge(Integer count) {
                if (cartBadge != null){
                    cartBadge.setText(Integer.toString(count)) ;
                }
            }

            protected Integer loadCartCount(Void... nothing) {
                // Runs on the background thread, so the count query never blocks the UI.
                return DatabaseWrapper.getInstance(getActivity()).getCartCount();
            }
        };
        // The empty array only satisfies the varargs signature; loadCartCount ignores it.
        asyncTask.execute(new Void[0]);
    }

    /**
     * Sums cart items, customizations, add-ons and billing charges on a background thread, then
     * shows the result in the activity's bottom bar and shows or hides the loyalty popup.
     */
    public void calculateTotal() {


        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return computeTotal((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object totalCost) {
                showTotal((Double)totalCost);
            }

            protected void showTotal(Double totalCost) {
                // The bar lives in the activity layout, so nothing can be done once the fragment
                // is detached.
                if (getActivity() == null) return;

                // The bar is found on the activity each time, so this fragment holds no reference
                // to it.
                RelativeLayout bottomLayout = (RelativeLayout) getActivity().findViewById(R.id.bottom_layout);

                // The total is shown only when the last computation found cart rows, and only when
                // ordering. Otherwise the bottom bar is hidden.
                if(getActivity() != null && MenuBaseUI.itemPresentInCart && HomeScreenActivity.isOrder){
                    ((TextView) getActivity().findViewById(R.id.total_cart_cost_frg)).setText("Total: "
                            + getActivity().getResources().getString(R.string.Rs)+ new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(totalCost)));
                    // The formatted amount uses the absolute value of the total and the pattern in
                    // FenviZaConstant.DECIMAL_FORMAT.
                    bottomLayout.setVisibility(View.VISIBLE);
                } else{
                    bottomLayout.setVisibility(View.GONE);
                }

                // The loyalty popup appears when the cart is empty and is hidden once something is
                // in it.
                if(!MenuBaseUI.itemPresentInCart){
                    LoyaltyInfo.getInstance().showPopup(getActivity());
                }else{
                    LoyaltyInfo.getInstance().hidePopup();
                }

            }

            // Worked example: one row with iCost 100 and iQuantity 2 gives 200; a customization
            // item with cost 10 and quantity 1 adds 10*1*2 = 20; an add-on with cost 15 and
            // quantity 1 adds 30, so subTotal is 250. A 5 percent billing row then adds 12.5, and
            // a Delivery Charge of 40 with threshold 300 adds 40, since 250 is below 300. The
            // result is 302.5 before any status-based amounts.
            protected Double computeTotal(Void... nothing) {
                double menuCost = 0.0;
                double totalTaxes = 0.0;
                Cursor menuCursor = null;
                Cursor custCursor = null;
                Cursor addOnCursor = null;
                Cursor billingCursor = null;


                try {
                    // Only cart rows with a positive quantity count toward the total.
                    menuCursor = DatabaseWrapper.getInstance(getActivity()).query("menucart_table", null, "iQuantity > ?", new String[]{"0"}, null);
                    // When the query returns null, itemPresentInCart keeps whatever value it had
                    // before.
                    if(menuCursor != null){
                        if(menuCursor.moveToFirst()){
                            while(!menuCursor.isAfterLast()){
                                // Set for every row found; it becomes false only when the query
                                // returns a cursor with no rows.
                                MenuBaseUI.itemPresentInCart = true;
                                // Base price times the number of units of this cart row.
                                menuCost += menuCursor.getDouble(menuCursor.getColumnIndex("iCost")) * menuCursor.getInt(menuCursor.getColumnIndex("iQuantity"));
                                String menuObjectId = menuCursor.getString(menuCursor.getColumnIndex("vID"));
                                // Customizations of this menu row that have a chosen quantity or
                                // are marked mandatory.
                                custCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{menuObjectId, "0", "1"}, null);
                                if(custCursor != null && custCursor.getCount() > 0 ){
                                    MenuCustomization[] menuCustomizationArray = new MenuCustomization[custCursor.getCount()];
                                    custCursor.moveToFirst();
                                    int index = 0;
                                    while(!custCursor.isAfterLast()){
                                        MenuCustItem[] menuCustItemArray = null;
                                        String customizationId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                        String customizationTitle = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));
                                        // Selected items of one customization, matched through its
                                        // vItemId.
                                        Cursor custItemCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", customizationId}, null);
                                        if(custItemCursor != null && custItemCursor.getCount() > 0){
                                            menuCustItemArray = new MenuCustItem[custItemCursor.getCount()];
                                            custItemCursor.moveToFirst();
                                            int index2 = 0;
                                            while(!custItemCursor.isAfterLast()){
                                                double custItemCost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                int custItemQuantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                                if(custItemQuantity > 0){
                                                    // Each customization item is charged once per unit
                                                    // of the menu row, so 2 units with an item costing
                                                    // 10 add 20.
                                                    int quantity = menuCursor.getInt(menuCursor.getColumnIndex("iQuantity"));
                                                    menuCost += (custItemQuantity * custItemCost * quantity);
                                                    menuCustItemArray[index2] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")),
                                                            custItemCost,
                                                            custItemQuantity,
                                                            custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
                                                            custItemCursor.getString(custItemCursor.getColumnIndex("vCustId"))
                                                    );
                                                }
                                                custItemCursor.moveToNext();
                                                index2++;
                                            }
                                            int custSelect = custCursor.getInt((custCursor.getColumnIndex("iSelect")));
                                            menuCustomizationArray[index] = new MenuCustomization(custSelect, customizationTitle, menuCustItemArray, customizationId, 1);
                                        }
                                        if(custItemCursor != null){
                                            custItemCursor.close();
                                        }
                                        index++;
                                        custCursor.moveToNext();
                                    }
                                }

                                // Add-ons are looked up by the same menu id and are also charged
                                // once per unit of the menu row.
                                addOnCursor = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{menuObjectId, "0"}, null);

                                if(addOnCursor != null && addOnCursor.getCount() > 0){
                                    MenuAddons[] menuAddOnsArray = new MenuAddons[addOnCursor.getCount()];
                                    addOnCursor.moveToFirst();
                                    int index3 = 0;
                                    while(!addOnCursor.isAfterLast()){
                                        double addOnCost = addOnCursor.getDouble(addOnCursor.getColumnIndex("iCost"));
                                        int addOnQuantity = addOnCursor.getInt(addOnCursor.getColumnIndex("iQuantity"));
                                        if(addOnQuantity > 0){
                                            int quantity = menuCursor.getInt(menuCursor.getColumnIndex("iQuantity"));
                                            menuCost +=(addOnQuantity * addOnCost * quantity);
                                            menuAddOnsArray[index3] = new MenuAddons(addOnCursor.getString(addOnCursor.getColumnIndex("vItemId")),
                                                    addOnCost,
                                                    addOnQuantity,
                                                    addOnCursor.getString(addOnCursor.getColumnIndex("vMenuitem")),
                                                    addOnCursor.getString(addOnCursor.getColumnIndex("vCtgName")),
                                                    addOnCursor.getInt(addOnCursor.getColumnIndex("iMin")),
                                                    addOnCursor.getInt(addOnCursor.getColumnIndex("iMax")));
                                            index3++;


                                        }
                                        addOnCursor.moveToNext();
                                    }
                                }
                                // The per-row cursors are closed before the next menu row opens
                                // new ones under the same variables.
                                if(addOnCursor != null){
                                    addOnCursor.close();
                                }
                                if(custCursor != null){
                                    custCursor.close();
                                }
                                // Advances the outer cursor; the nested queries are done once per
                                // cart row.
                                menuCursor.moveToNext();
                            }
                        } else{
                            // An existing cursor with no positive-quantity rows means an empty
                            // cart, which skips all billing charges.
                            MenuBaseUI.itemPresentInCart = false;
                        }
                    }

                    // Captured before any charge is added, so percentage charges and the delivery
                    // threshold use the item cost only, never other charges.
                    double subTotal = menuCost;

                    if(MenuBaseUI.itemPresentInCart){

                        if(menuCursor  != null){
                            menuCursor.close();
                        }
                        // Each billing row has a name in vName and a value in iValue, read as
                        // either a percentage or a flat amount depending on the name.
                        billingCursor = DatabaseWrapper.getInstance(getActivity()).query("billing_table", null, null, null, null);

                        if(billingCursor != null){
                            if(billingCursor.moveToFirst()){
                                // The threshold starts at zero and is set only when its row is
                                // reached, so a Delivery Charge row read before the threshold row
                                // is checked against zero, unless the preference override below
                                // applies.
                                double deliveryChargeThreshold = 0.0;
                                while(!billingCursor.isAfterLast()){
                                    double taxValue = billingCursor.getDouble(billingCursor.getColumnIndex("iValue"));
                                    String taxName = billingCursor.getString(billingCursor.getColumnIndex("vName"));
                                    // The threshold row is only recorded and adds nothing itself.
                                    if(taxName.equalsIgnoreCase("DeliveryChargeThreshold"))
                                    {
                                        deliveryChargeThreshold = taxValue;
                                        billingCursor.moveToNext();
                                        continue;
                                    }

                                    // The check is case-sensitive, so any name containing exactly
                                    // "mda" is skipped.
                                    if(taxName.contains("mda")){
                                        billingCursor.moveToNext();
                                        continue;
                                    }

                                    else if(taxValue == 0 && !taxName.equalsIgnoreCase("Delivery Charge")){
                                        // Reached for a zero-valued row other than Delivery
                                        // Charge; it would add nothing, so it is passed over.
                                        billingCursor.moveToNext();
                                        continue;
                                    }
                                    // Skip packaging charge for catering orders
                                    if(ChooseDeliveryBaseUI.isCatering && taxName.equalsIgnoreCase("Packaging Charge")) {
                                        billingCursor.moveToNext();
                                        continue;
                                    }

                                    // Delivery Charge is a flat amount, unlike the other rows,
                                    // which are percentages of the subtotal.
                                    if(taxName.equalsIgnoreCase("Delivery Charge")){
                                        // With status 3 or any status above 4, the delivery charge
                                        // is left out entirely.
                                        if(MenuBaseUI.status == 3 || MenuBaseUI.status > 4){
                                            billingCursor.moveToNext();
                                            continue;
                                        }
                                        // When the DC_CHECK preference is on, the stored threshold
                                        // and charge replace the table values; a stored string
                                        // that is not a number makes parseDouble throw
                                        // NumberFormatException, which the SQLException handler
                                        // does not catch.
                                        if(FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)){
                                            deliveryChargeThreshold = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                            taxValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                        }
                                        // Charged only below a nonzero threshold: with threshold
                                        // 300, a subtotal of 250 pays it and a subtotal of 300
                                        // does not, and a threshold of 0 never charges it.
                                        if(deliveryChargeThreshold != 0 && subTotal < deliveryChargeThreshold){
                                            totalTaxes += (taxValue);
                                        }


                                    }else{
                                        // A percentage of the item subtotal: a value of 5 with
                                        // subtotal 250 adds 12.5.
                                        totalTaxes +=(taxValue*subTotal/100);
                                    }
                                    billingCursor.moveToNext();


                                }
                            }

                        }
                    }else{
                        // An empty cart carries no billing charges here, although the status-based
                        // amounts below can still apply.
                        totalTaxes = 0.0;
                    }
                } catch (SQLException e) {
                    // On a database error the sums reached so far are kept and returned.
                    e.printStackTrace();
                } finally {
                    if(menuCursor != null){
                        menuCursor.close();
                    }
                    if(billingCursor != null){
                        billingCursor.close();
                    }
                    // Flat charges depending on the order status
                    if(MenuBaseUI.status == 6){
                        // Being in finally, these amounts are added even for an empty cart or
                        // after an SQLException, so the total can be nonzero with nothing in the
                        // cart.
                        totalTaxes += 150.0;
                    }
                    if(MenuBaseUI.status == 4){
                        totalTaxes += 50.0;
                    }
                }

                // The sum of item cost and charges; showTotal formats it and uses its absolute
                // value.
                return menuCost + totalTaxes;
            }
        };
        asyncTask.execute(new Void[0]);

    }

    /**
     * Collects the cart rows belonging to one menu item on a background thread and shows them in
     * the minus-cart dialog, or closes the dialog when none have a quantity.
     */
    public void calculateMinusMenuTotal(final String menuId) {

        AsyncTask asyncTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                 return queryMinusCart((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object thisMinusCart) {
                 // Untyped task result, cast back to the list that queryMinusCart built.
                 showMinusCart((ArrayList)thisMinusCart);
            }

            protected void showMinusCart(ArrayList<MenuCart> thisMinusCart) {

                // Hidden first, whether or not the dialog will be shown.
                pgbrLoading.setVisibility(View.GONE);
                if(thisMinusCart.size() != 0) {
                    minusCartAdapter.setItems(thisMinusCart);
                    minusCartAdapter.notifyDataSetChanged();
                    // The animation is set on the window attributes before show so that it applies
                    // to this appearance.
                    minusMenuCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    minusMenuCartDialog.show();
                }else{
                    // When no rows remain, for example after the last unit was removed, the dialog
                    // is closed instead of showing an empty list.
                    minusMenuCartDialog.dismiss();
                }
            }

            protected ArrayList<MenuCart> queryMinusCart(Void... nothing) {
                // The field is shared across runs, so it is cleared before this query adds to it.
                subcost = 0.0;
                // The rows of the item menuId: its base row and its suffixed copies
                // "menuId_n" (the '_' is escaped, as LIKE takes it for any character), and no
                // other item whose id holds menuId. A % or _ inside menuId still acts as a
                // wildcard.
                String selectQuery = " select * from menucart_table where vID = ? or vID like ? escape '\\'";
                ArrayList<MenuCart> menuCartArrayList = null;

                Cursor menuCursor = null;
                Cursor custCursor = null;
                Cursor addOnCursor = null;
                try {
                    // For menuId "12", the arguments are "12" and "12\_%", matching "12", "12_1"
                    // and "12_2" but not "123".
                    menuCursor = DatabaseWrapper.getInstance(getActivity()).rawQuery(selectQuery, new String[]{menuId, menuId + "\\_%"});
                    if (menuCursor != null) {
                        // The list exists whenever the cursor does, so a query with no rows yields
                        // an empty list, which makes the dialog close.
                        menuCartArrayList = new ArrayList<>();
                        if (menuCursor.moveToFirst()) {
                            while (!menuCursor.isAfterLast()) {
                                // Zero-quantity rows are filtered here in code rather than in the
                                // SQL, so rows with a negative quantity are kept.
                                if(menuCursor.getInt(menuCursor.getColumnIndex("iQuantity")) != 0) {
                                    String menuTitle = menuCursor.getString(menuCursor.getColumnIndex("vTitle"));
                                    String menuDescription = menuCursor.getString(menuCursor.getColumnIndex("vDescription"));
                                    int quantity = menuCursor.getInt(menuCursor.getColumnIndex("iQuantity"));
                                    int minQuantity = menuCursor.getInt(menuCursor.getColumnIndex("iMinQuantity"));
                                    String id = menuCursor.getString(menuCursor.getColumnIndex("vID"));
                                    int menuCost = menuCursor.getInt(menuCursor.getColumnIndex("iCost"));
                                    String pos_itemId = menuCursor.getString(menuCursor.getColumnIndex("iPosItemId"));
                                    int posIdineSitemCode = menuCursor.getInt(menuCursor.getColumnIndex("iPosCode"));
                                    String posIdineUom = menuCursor.getString(menuCursor.getColumnIndex("iPosUom"));

                                    // The row cost times quantity starts this row's share of
                                    // subcost; customization items and add-ons are added below in
                                    // the same way as in calculateTotal.
                                    subcost += (menuCost * quantity);
                                    custCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{id, "0", "1"}, null);
                                    // Stays null when the item has no customizations, and MenuCart
                                    // receives that null.
                                    MenuCustomization[] menuCustomizationArray = null;
                                    if (custCursor != null && custCursor.getCount() > 0) {
                                        menuCustomizationArray = new MenuCustomization[custCursor.getCount()];
                                        custCursor.moveToFirst();
                                        int index = 0;
                                        while (!custCursor.isAfterLast()) {
                                            MenuCustItem[] menuCustItemArray = null;
                                            String customizationId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                            String customizationTitle = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));
                                            Cursor custItemCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", customizationId}, null);
                                            if (custItemCursor != null && custItemCursor.getCount() > 0) {
                                                menuCustItemArray = new MenuCustItem[custItemCursor.getCount()];
                                                custItemCursor.moveToFirst();
                                                int index2 = 0;
                                                while (!custItemCursor.isAfterLast()) {
                                                    double custItemCost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                    int custItemQuantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                                    if (custItemQuantity > 0) {
                                                        // Scaled by the menu row quantity, as in
                                                        // calculateTotal, so each unit carries its chosen
                                                        // items.
                                                        subcost += (custItemQuantity * custItemCost * quantity);
                                                        menuCustItemArray[index2] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")),
                                                                custItemCost,
                                                                custItemQuantity,
                                                                custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
                                                                custItemCursor.getString(custItemCursor.getColumnIndex("vCustId"))
                                                        );
                                                    }
                                                    custItemCursor.moveToNext();
                                                    index2++;
                                                }
                                                int custSelect = custCursor.getInt((custCursor.getColumnIndex("iSelect")));
                                                menuCustomizationArray[index] = new MenuCustomization(custSelect, customizationTitle, menuCustItemArray, customizationId, 1);
                                            }
                                            if (custItemCursor != null) {
                                                custItemCursor.close();
                                            }
                                            index++;
                                            custCursor.moveToNext();
                                        }

                                    }

                                    // Stays null when the item has no add-ons with a quantity.
                                    MenuAddons[] menuAddOnsArray = null;
                                    addOnCursor = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{id, "0"}, null);
                                    if (addOnCursor != null && addOnCursor.getCount() > 0) {
                                        menuAddOnsArray = new MenuAddons[addOnCursor.getCount()];
                                        addOnCursor.moveToFirst();
                                        int index3 = 0;
                                        while (!addOnCursor.isAfterLast()) {
                                            double addOnCost = addOnCursor.getDouble(addOnCursor.getColumnIndex("iCost"));
                                            int addOnQuantity = addOnCursor.getInt(addOnCursor.getColumnIndex("iQuantity"));
                                            if (addOnQuantity > 0) {
                                                // Same per-unit scaling as the customization items
                                                // above.
                                                subcost +=(addOnQuantity * addOnCost * quantity);
                                                menuAddOnsArray[index3] = new MenuAddons(addOnCursor.getString(addOnCursor.getColumnIndex("vItemId")),
                                                        addOnCost,
                                                        addOnQuantity,
                                                        addOnCursor.getString(addOnCursor.getColumnIndex("vMenuitem")),
                                                        addOnCursor.getString(addOnCursor.getColumnIndex("vCtgName")),
                                                        addOnCursor.getInt(addOnCursor.getColumnIndex("iMin")),
                                                        addOnCursor.getInt(addOnCursor.getColumnIndex("iMax")));
                                                index3++;


                                            }
                                            addOnCursor.moveToNext();
                                        }
                                    }

                                    // One MenuCart per cart row, carrying its customizations,
                                    // add-ons, minimum quantity and POS fields for the dialog
                                    // adapter.
                                    MenuCart menuCart = new MenuCart(menuTitle, menuDescription, id, menuCost, quantity);
                                    menuCart.setCustomizations(menuCustomizationArray);
                                    menuCart.setAddons(menuAddOnsArray);
                                    menuCart.setMinQuantity(minQuantity);
                                    menuCart.setPos_itemId(pos_itemId);
                                    menuCart.setPosIdineSitemCode(posIdineSitemCode);
                                    menuCart.setPosIdineUom(posIdineUom);
                                    menuCartArrayList.add(menuCart);
                                    // Closed inside the row branch, because the next row reopens
                                    // both cursors.
                                    if (addOnCursor != null) {
                                        addOnCursor.close();
                                    }
                                    if (custCursor != null) {
                                        custCursor.close();
                                    }
                                }
                                menuCursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();

                }finally {
                    // The outer cursor is closed here even when a nested query throws.
                    if (menuCursor != null) {
                        menuCursor.close();
                    }
                }

                // Null when rawQuery returned no cursor or the query failed before the list was
                // created; otherwise a list, possibly empty.
                return menuCartArrayList;
            }
        };
        asyncTask.execute(new Void[0]);
    }


    /**
     * Passes the argument menus to the database helper with the flag true; the result comes back
     * later through onDatabaseOperationComplete.
     */
    public void getDataFromDB() {

        ArrayList<Menu> menuList = (ArrayList<Menu>)getArguments().getSerializable("menu_map");
        mDatabaseUtil.addMenuToCart(menuList, true);
    }

    /**
     * Replaces both the field and the adapter's items with the list from the database helper, then
     * redraws the whole list.
     */
    @Override
    public void onDatabaseOperationComplete(ArrayList<Menu> menuArrayList) {

        menus = menuArrayList;
        menuAdapter.setItems(menuArrayList);
        menuAdapter.notifyDataSetChanged();
    }
}
