/*
 * Runs a menu screen with a shopping cart. attachController must run before onCreate, because
 * every view lookup goes through the stored activity. onCreate stores the category map, builds one
 * scrollable tab per key backed by a pager adapter, and then starts a background recount of the
 * cart total. That total adds up cart rows, chosen customization items and add-ons from local
 * database tables, then applies billing rows filtered by status and catering flags; onPostExecute
 * shows or hides the bottom cart bar and writes the formatted total. The static itemPresentInCart
 * and sOrderForLater are shared by the tabs, the total task and the cart click.
 */
package com.fenviza.inrestoc.menu.view;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MenuBaseUI implements IMenuUI
{
    private IMenuController mIMenuController;
    private FragmentActivity mFragmentActivity;
    private MenuPagerAdapter mAdapter;
    /**
     * Static, so each constructor call overwrites it for every instance and every static reader;
     * calculateTotal reads it to drop delivery charges (3 or 5) and add fixed amounts (6 or 4),
     * and cartLayoutOnClick passes it on as "status".
     */
    public static int status;
    public static String restId;
    /**
     * Category name mapped to its menu entries; key iteration order sets the tab order, and the
     * whole map is handed to the pager adapter.
     */
    private Map<String, ArrayList<Menu>> mMenu_map;
    /**
     * When non-null, isRestaurantOffline returns false without reading preferences, and the date
     * goes to the cart screen as "orderforlaterdate".
     */
    public static Date sOrderForLater;
    /**
     * Last first-visible page index reported by onPageScrolled; it starts at 0, so scrolling on
     * page 0 does not re-enable the bar until the index changes.
     */
    private int mPageLastScreen;
    /**
     * Set true by the background total for each cart row with quantity above 0, cleared by
     * initView and by an empty cart; it decides whether the bottom bar shows and whether a tap
     * opens the cart.
     */
    public static boolean itemPresentInCart;

    /**
     * Writes the two static fields, so the values from the latest instance are what calculateTotal
     * and cartLayoutOnClick see.
     */
    public MenuBaseUI(int status, String restId)
    {
        this.status = status;
        this.restId = restId;
    }

    @Override
    public void attachController(IMenuController iMenuController, FragmentActivity fragmentActivity)
    {
        // Both references must be set before onCreate; initView, calculateTotal and the click
        // handler all dereference mFragmentActivity.
        this.mIMenuController = iMenuController;
        this.mFragmentActivity = fragmentActivity;
    }

    @Override
    public void setErrorSymbols()
    {

    }

    @Override
    public void onCreate(final Map<String, ArrayList<Menu>> map)
    {
        // The map is stored first because initView reads it; calculateTotal runs last so that
        // itemPresentInCart, which initView clears, is recomputed from the database.
        mMenu_map = map;
        initView();
        calculateTotal();
    }

    @Override
    public void onResume()
    {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView()
    {
        //progress bar components
        itemPresentInCart = false;
        // The progress layout decides both branches: with a non-empty map it is hidden and tabs
        // are built; with an empty or null map its spinner is hidden and a no-items message is
        // shown; if the layout is absent, nothing is built at all.
        LinearLayout layout = (LinearLayout) mFragmentActivity.findViewById(R.id.menu_progressBar);
        if(mMenu_map != null && mMenu_map.size() > 0 && layout != null){
            layout.setVisibility(View.GONE);

            TabLayout mTabLayout = (TabLayout)mFragmentActivity.findViewById(R.id.tab_layout);
            // One tab per key in map order; the resulting tab count is passed to the adapter so
            // that pages and tabs line up one to one.
            Iterator it = mMenu_map.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                mTabLayout.addTab(mTabLayout.newTab().setText(key));
            }
            mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            final ViewPager viewPager = (ViewPager) mFragmentActivity.findViewById(R.id.pager_mt);
            mAdapter = new MenuPagerAdapter
                    (mFragmentActivity.getSupportFragmentManager(), mTabLayout.getTabCount(), mMenu_map);

            if (viewPager != null) {
                viewPager.setAdapter(mAdapter);
                viewPager.setVisibility(View.VISIBLE);
                // The pager-to-tab listener moves the tab indicator on swipes, and the
                // tab-selected listener below moves the pager on tab taps, so the two stay in step
                // either way.
                TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener =
                        new TabLayout.TabLayoutOnPageChangeListener(mTabLayout);
                viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);

                mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                        // The bottom bar is disabled while a tab switch is in progress and
                        // re-enabled by the pager listener once scrolling goes idle or the page
                        // changes, so a cart tap cannot land mid-transition.
                        if (mFragmentActivity.findViewById(R.id.bottom_layout) != null) {
                            ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(false);
                        }
                        if (viewPager != null) {
                            viewPager.setCurrentItem(tab.getPosition());
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }

            // This single-listener setter is separate from the listener list filled by
            // addOnPageChangeListener, so both the tab sync and this bar re-enabling receive
            // events.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                        if(mFragmentActivity.findViewById(R.id.bottom_layout) != null) {
                            ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(true);
                        }
                    }

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // arg0 is the index of the leftmost visible page; for a swipe from page 0 to 1
                    // it stays 0 while dragging and reports 1 once settled, at which point the
                    // stored index is updated and the bar is enabled again.
                    if (mPageLastScreen != arg0) {
                        mPageLastScreen = arg0;
                        if(mFragmentActivity.findViewById(R.id.bottom_layout) != null) {
                            ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(true);
                        }
                    }
                }

                @Override
                public void onPageSelected(int arg0) { /*Do Nothing*/ }
            });

            RelativeLayout bottomLayout = (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout);

            // The click listener is attached only in ordering mode; itemPresentInCart was cleared
            // at the top of this method, so the bar's final visibility is left to onPostExecute of
            // calculateTotal, which runs after this.
            if(HomeScreenActivity.isOrder){
                if(itemPresentInCart)
                    bottomLayout.setVisibility(View.VISIBLE);

                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cartLayoutOnClick();
                    }
                });
            }else{
                bottomLayout.setVisibility(View.GONE);
            }

            // Walks the tab views: child 0 of the TabLayout is taken as the container of the tab
            // views, and each TextView inside each tab gets the custom font, since the tab text
            // API itself sets no typeface.
            Typeface typeface = Typeface.createFromAsset(mFragmentActivity.getAssets(), FenviZaConstant.CUSTOM_FONT);
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();

            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();

                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        }else if(layout != null){
            // Empty-menu case: the spinner inside the progress layout is hidden, and its text view
            // is reused to say that no items are present.
            layout.findViewById( R.id.menu_pb).setVisibility(View.GONE);
            TextView emptyText = (TextView)layout.findViewById(R.id.menu_pb_txt);
            emptyText.setText( R.string.no_item_present );
        }
    }

    @Override
    public void cartLayoutOnClick()
    {
        // A restaurant counts as offline only for immediate orders; it then shows the shared
        // snackbar from MenuFragment if one exists, or else a new long snackbar on the content
        // root.
        RelativeLayout bottomLayout = (RelativeLayout)mFragmentActivity.findViewById(R.id.bottom_layout);
        if( isRestaurantOffline() ){
            if(MenuFragment.snack == null){
                Snackbar.make(mFragmentActivity.findViewById(android.R.id.content), "We are currently unavailable for delivery.", Snackbar.LENGTH_LONG).show();
            }else{
                MenuFragment.snack.show();
            }
        }else{
            // Navigation happens only when the last total found items; the status and the
            // scheduled date travel to the cart fragment as arguments, and the fragment replaces
            // the content frame under a fixed tag.
            if( mFragmentActivity != null && itemPresentInCart){
                ((HomeScreenActivity)mFragmentActivity).navigateFragments( 9005 );
                MenuCartFragment menuCartFragment = MenuCartFragment.newInstance();
                Bundle extra = new Bundle();
                extra.putInt("status", status);
                extra.putSerializable("orderforlaterdate", sOrderForLater);
                menuCartFragment.setArguments( extra );
                mFragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations( R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_left )
                        .replace( R.id.content_frame, menuCartFragment, "MENUCART_FRAGMENT_TAG")
                        .commit();
            }
        }
    }

    @Override
    public void notifyUI( ArrayList<UserTimeline> timeline )
    {

    }

    @Override
    public void displayNoInternetText()
    {

    }

    @Override
    public void calculateTotal()
    {
        // Computes the total off the UI thread and writes it in onPostExecute. Example: cart item
        // cost 100 × qty 2 = 200; customization item 10 × 1 × 2 = 20; add-on 30 × 1 × 2 = 60;
        // subtotal 280. A 5 percent billing row adds 14, and a Delivery Charge of 40 with
        // threshold 500 adds 40 because 280 < 500, giving 334, plus 150 more for status 6 or 50
        // more for status 4.
        new AsyncTask<Void, Void, Double>()
        {
            @Override
            protected Double doInBackground(Void... params) {
                Cursor cartCursor = null, menuAddonCursor = null, menuCustCursor = null, itemMenuCursor = null;
                double totalCost = 0;
                double charges = 0;
                try{
                    // Only cart rows with positive quantity count; each such row sets
                    // itemPresentInCart and adds cost × quantity.
                    cartCursor = DatabaseWrapper.getInstance( mFragmentActivity ).query
                            ( "menucart_table", null , "iQuantity > ?" ,
                                    new String[]{ "0" }, null );
                    if(cartCursor != null && cartCursor.moveToFirst()){
                        while ( !cartCursor.isAfterLast() ) {
                            itemPresentInCart = true;
                            double costD = cartCursor.getDouble( cartCursor.getColumnIndex( "iCost" ) );
                            int quantityD = cartCursor.getInt( cartCursor.getColumnIndex( "iQuantity" ) );
                            totalCost += costD * quantityD;
                            String menuId = cartCursor.getString( cartCursor.getColumnIndex( "vID" ) );
                            // customizations table
                            menuCustCursor = DatabaseWrapper.getInstance( mFragmentActivity ).query
                                    ( "menuCustomizations_table", null,
                                            "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                            new String[]{menuId, "0", "1"}, null );
        /*Should use - Join technique to get the total query result*/
                            if (menuCustCursor != null && menuCustCursor.getCount() > 0) {
                                MenuCustomization[] menuCustomization = new MenuCustomization[menuCustCursor.getCount()];
                                menuCustCursor.moveToFirst();
                                int k = 0;
                                while (!menuCustCursor.isAfterLast()) {
                                    String custId= menuCustCursor.getString( menuCustCursor.getColumnIndex( "vItemId" ) );
                                    String custName= menuCustCursor.getString( menuCustCursor.getColumnIndex( "vMenuitem" ) );
                                    //customization items
                                    itemMenuCursor = DatabaseWrapper.getInstance( mFragmentActivity ).query
                                            ( "custItems_table", null,
                                                    "iQuantity > ? AND vCustId = ?",
                                                    new String[]{"0", custId}, null );
                                    if (itemMenuCursor != null && itemMenuCursor.getCount() > 0) {
                                        MenuCustItem[] menuCustItem = new MenuCustItem[itemMenuCursor.getCount()];
                                        itemMenuCursor.moveToFirst();
                                        int i = 0;
                                        while (!itemMenuCursor.isAfterLast()) {
                                            double mItemCost= itemMenuCursor.getDouble( itemMenuCursor.getColumnIndex( "iCost" ) );
                                            int mItemQty= itemMenuCursor.getInt( itemMenuCursor.getColumnIndex( "iQuantity" ) );
                                            if( mItemQty > 0 ){
                                                // Customization items are priced per unit of the
                                                // parent item, so each is multiplied by the cart
                                                // row's quantity as well as its own.
                                                totalCost += mItemQty * mItemCost * quantityD;
                                                menuCustItem[i] = new MenuCustItem( itemMenuCursor.getString(itemMenuCursor.getColumnIndex( "vItemId" )), mItemCost, mItemQty,
                                                        itemMenuCursor.getString(itemMenuCursor.getColumnIndex( "vMenuitem" )),  itemMenuCursor.getString(itemMenuCursor.getColumnIndex( "vCustId" )));
                                            }
                                            itemMenuCursor.moveToNext();
                                            i++;
                                        }

                                        // Every customization built here is given mandatory 1,
                                        // whatever bMandatory was in its row.
                                        int mandatory = 1;
                                        int iSelect= menuCustCursor.getInt( menuCustCursor.getColumnIndex( "iSelect" ) );

                                        menuCustomization[k] = new MenuCustomization( iSelect, custName, menuCustItem, custId,
                                                mandatory );
                                    }
                                    // Each item cursor is closed before the next customization row
                                    // reassigns the variable, so one cursor is open per
                                    // customization at a time.
                                    if(itemMenuCursor != null){
                                        itemMenuCursor.close();
                                    }
                                    k++;
                                    menuCustCursor.moveToNext();
                                }
                            }
                      /*Menu Addons Table*/
                            menuAddonCursor = DatabaseWrapper.getInstance( mFragmentActivity ).query
                                    ( "menuAddOns_table", null,
                                            "vMenuId = ? AND iQuantity > ?",
                                            new String[]{menuId, "0"}, null );
        /*Should use - Join technique to get the total query result*/
                            if (menuAddonCursor != null && menuAddonCursor.getCount() > 0) {
                                MenuAddons[] menuAddons = new MenuAddons[menuAddonCursor.getCount()];
                                menuAddonCursor.moveToFirst();
                                int j = 0;
                                while (!menuAddonCursor.isAfterLast()) {
                                    double mAddOnsItemCost= menuAddonCursor.getDouble( menuAddonCursor.getColumnIndex( "iCost" ) );
                                    int mAddOnsItemQty= menuAddonCursor.getInt( menuAddonCursor.getColumnIndex( "iQuantity" ) );
                                    if( mAddOnsItemQty > 0 ){
                                        // Re-reads the quantity from the cart cursor, which still
                                        // points at the current cart row; add-ons, like
                                        // customizations, scale with it.
                                        int mCartQuantity = cartCursor.getInt( cartCursor.getColumnIndex( "iQuantity" ) );
                                        double addonsCost = ((mAddOnsItemCost) * (mAddOnsItemQty)) * mCartQuantity;                      //-  multiplying cart quantity with addons quantity
                                        totalCost += addonsCost;
                                        MenuAddons menuAddOn = new MenuAddons( menuAddonCursor.getString(menuAddonCursor.getColumnIndex( "vItemId" )), mAddOnsItemCost, mAddOnsItemQty,
                                                menuAddonCursor.getString(menuAddonCursor.getColumnIndex( "vMenuitem" )),
                                                menuAddonCursor.getString(menuAddonCursor.getColumnIndex( "vCtgName" )),
                                                menuAddonCursor.getInt(menuAddonCursor.getColumnIndex( "iMin" )),
                                                menuAddonCursor.getInt(menuAddonCursor.getColumnIndex( "iMax" )) );
                                        menuAddons[j++] = menuAddOn;

                                    }
                                    menuAddonCursor.moveToNext();

                                }
                            }
                            // The add-on and customization cursors are closed once per cart row,
                            // before the next row reassigns them.
                            if(menuAddonCursor != null){
                                menuAddonCursor.close();
                            }
                            if(menuCustCursor != null){
                                menuCustCursor.close();
                            }
                            cartCursor.moveToNext();
                        }
                    } else {
                        itemPresentInCart = false;
                    }
                    // Billing rows apply only to a non-empty cart; the cart cursor is closed and
                    // nulled before it is reused for the billing table, so the finally block
                    // closes whichever cursor is current.
                    if( itemPresentInCart ){
                        if(cartCursor != null){
                            cartCursor.close();
                            cartCursor = null;
                        }
                        cartCursor = DatabaseWrapper.getInstance(mFragmentActivity).query
                                ("billing_table", null, null, null, null);

                        if(cartCursor!= null) {
                            if (cartCursor.moveToFirst()) {
                                double itemValue = 0;
                                String itemName = "";
                                double minimumAmt = 0;
                                // Row rules, in order: DeliveryChargeThreshold sets the threshold;
                                // names containing "mda" and zero-valued rows other than Delivery
                                // Charge are skipped; Packaging Charge is skipped for catering;
                                // Delivery Charge is skipped for status 3, status 5 or catering. A
                                // threshold row that comes after the Delivery Charge row has no
                                // effect on it.
                                while (!cartCursor.isAfterLast()) {
                                    itemValue = cartCursor.getDouble(cartCursor.getColumnIndex("iValue"));
                                    itemName = cartCursor.getString(cartCursor.getColumnIndex("vName"));
                                    if (itemName.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                        minimumAmt = itemValue;
                                        cartCursor.moveToNext();
                                        continue;
                                    }
                                    if (itemName.contains("mda") || (itemValue == 0 && !itemName.equalsIgnoreCase("Delivery Charge"))) {
                                        cartCursor.moveToNext();
                                        continue;
                                    }
                                    if (itemName.equalsIgnoreCase("Packaging Charge") && ChooseDeliveryBaseUI.isCatering) {
                                        cartCursor.moveToNext();
                                        continue;
                                    }
                                    if (itemName.equalsIgnoreCase("Delivery Charge") && (status == 3 || status == 5 || ChooseDeliveryBaseUI.isCatering)) {
                                        cartCursor.moveToNext();
                                        continue;
                                    }
                                    //Delivery Charges Change
                                    if (itemName.equalsIgnoreCase("Delivery Charge")) {

                                        // With the DC_CHECK preference on, the preferences'
                                        // threshold and charge replace the table values; a stored
                                        // string that is not numeric makes parseDouble throw
                                        // NumberFormatException, which the SQLException handler
                                        // does not catch.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)) {
                                            minimumAmt = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                            itemValue = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));

                                        }
                                        // A flat fee charged only below the threshold: with
                                        // threshold 500, a total of 280 pays 40 and a total of 600
                                        // pays nothing; a threshold of 0 means no delivery charge
                                        // is added.
                                        if (minimumAmt != 0 && totalCost < minimumAmt) {
                                            charges = charges + (itemValue);
                                        }
                                    } else {
                                        // Every other row is a percentage of the item total only,
                                        // not of charges already added: value 5 on 280 adds 14.
                                        charges = charges + (((itemValue) * totalCost) / 100.0);
                                    }
                                    cartCursor.moveToNext();
                                }
                            }
                        }
                    }
                }catch(SQLException e){
                    // On a database error the stack trace is printed, and the total gathered so
                    // far, plus the status extras, is still returned.
                    e.printStackTrace();

                }finally {
                    if(cartCursor != null){
                        cartCursor.close();
                    }
                }
                // Status 6 adds a fixed 150 and status 4 a fixed 50 on top of the billing charges.
                totalCost+= ((status==6? charges + 150.0 : charges) + (status==4? (50.0) : 0));
                return totalCost;
            }

            @Override
            protected void onPostExecute( Double totalCost ){
                RelativeLayout bottomLayout = (RelativeLayout)mFragmentActivity.findViewById(R.id.bottom_layout);
                // An empty cart hides the bar and shows the loyalty popup. A non-empty cart shows
                // the bar when ordering, as initView does.
                if (!itemPresentInCart){
                    if(bottomLayout != null){
                        bottomLayout.setVisibility(View.GONE);
                    }
                    showLoyaltyPopup();
                }else{
                    if(bottomLayout != null && HomeScreenActivity.isOrder){
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The label is written even when the cart is empty, so an empty cart shows the
                // formatted total of 0 plus any status extra.
                if(mFragmentActivity != null){
                    TextView textView = (TextView)mFragmentActivity.findViewById(R.id.total_cart_cost_frg);
                    if( textView != null ){
                        textView.setText(  "Total: " + mFragmentActivity.getResources().getString( R.string.Rs ) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format( totalCost ) );
                    }
                }
            }
        }.execute();
    }

    /**
     * The popup is shown through the LoyaltyInfo singleton against the current activity, only from
     * onPostExecute when the cart is empty.
     */
    private void showLoyaltyPopup(){
        LoyaltyInfo.getInstance().showPopup( mFragmentActivity );
    }

    @Override
    public void invalidateView()
    {
        // mAdapter exists only after initView took its non-empty branch; before that, this call
        // throws NullPointerException.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static so that other screens can check it; a scheduled order is never treated as offline,
     * otherwise the ORDER_HARD_OFF preference must equal exactly 1.
     */
    public static boolean isRestaurantOffline()
    {
        if( sOrderForLater != null ){
            return false;
        }
        long offline = FenviZaApplication.getInstance().getSharedPreferenceLong( FenviZaConstant.ORDER_HARD_OFF );
        return offline == 1;
    }

    @Override
    public void setOrderForLaterTime( Date orderForLater )
    {
        // Writes the shared static, so the date affects isRestaurantOffline and the cart arguments
        // for every instance until it is reset to null.
        sOrderForLater = orderForLater;
    }
}
