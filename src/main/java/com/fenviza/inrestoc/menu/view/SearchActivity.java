/*
 * Search screen over a menu list taken from the launching intent. onCreate wires one MenuModel to
 * the result list, the search box and a dialog for reducing cart lines that is built once and
 * reused. The result adapter and the cart adapter share that model and are both given this
 * activity as their listener. The IAddToCartListener methods here redraw the list, the bottom cart
 * bar and the badge.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.menu.model.MenuModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Searches the menu items handed in under EXTRA_MENU_LIST by title and lets the user add and remove
 * them through a MenuModel. The cart count and total show in the bar at the bottom.
 */
public class SearchActivity extends AppCompatActivity implements MenuModel.IAddToCartListener {

    /**
     * Serializable ArrayList of Menu: the items to search.
     */
    public static final String EXTRA_MENU_LIST = "menu_list";

    private MenuModel mModel;
    private SearchResultAdapter mAdapter;
    private Dialog mMinusCartDialog;
    private MenuCartAdapter mMinusCartAdapter;
    private ProgressBar mMinusCartLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(R.string.search_menu_title);

        // A missing extra becomes an empty list so the model and adapter never start from null;
        // the unchecked cast expects the extra to be an ArrayList of Menu.
        ArrayList<Menu> menuList = (ArrayList<Menu>) getIntent().getSerializableExtra(EXTRA_MENU_LIST);
        if (menuList == null) {
            menuList = new ArrayList<>();
        }
        // The order type comes from the static MenuBaseUI.status, so this screen follows whatever
        // value that field holds now; the menu data is loaded before the adapter is built over the
        // model.
        mModel = new MenuModel(this, MenuBaseUI.status);
        mModel.setMenuData(menuList);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SearchResultAdapter(mModel, this);
        recyclerView.setAdapter(mAdapter);

        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, clearing the box included, is passed on for filtering;
                // returning true marks it handled.
                mAdapter.onQueryTextChange(newText);
                return true;
            }
        });

        // Lists the cart lines of an item with options so one of them can be reduced.
        mMinusCartDialog = new Dialog(this);
        // Android requires window features to be requested before setContentView, hence this
        // order.
        mMinusCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMinusCartDialog.setContentView(R.layout.minus_menu_cart);
        ((TextView) mMinusCartDialog.findViewById(R.id.dialog_title)).setText(R.string.minus_menu_cart);
        mMinusCartLoading = (ProgressBar) mMinusCartDialog.findViewById(R.id.loading);
        RecyclerView minusCartList = (RecyclerView) mMinusCartDialog.findViewById(R.id.minusCartListview);
        minusCartList.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; the real cart lines arrive in loadMinusCartDialog.
        mMinusCartAdapter = new MenuCartAdapter(new ArrayList<MenuCart>(), this, mModel, this);
        minusCartList.setAdapter(mMinusCartAdapter);
        ((Button) mMinusCartDialog.findViewById(R.id.dismiss_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMinusCartDialog.dismiss();
            }
        });

        // Fills the badge and bottom bar once at start, passing this activity as the listener.
        mModel.setMenuCartCount(this);
        mModel.calculateTotal(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the one that follows onCreate.
        mModel.refreshSearchView(this);
    }

    @Override
    public void onAddComplete(ArrayList<Menu> menuList) {
        // The listed items are the model's own, so they already carry the new quantities.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCartTotal(Double total) {
        RelativeLayout cartBar = (RelativeLayout) findViewById(R.id.bottom_layout);
        // Visibility follows the static MenuBaseUI.itemPresentInCart flag rather than the total
        // passed in.
        cartBar.setVisibility(MenuBaseUI.itemPresentInCart ? View.VISIBLE : View.GONE);
        TextView totalText = (TextView) findViewById(R.id.total_cart_cost_frg);
        // The text is "Total: ", the currency string from resources, then total formatted with the
        // shared DECIMAL_FORMAT pattern.
        totalText.setText("Total: " + getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(total));
    }

    @Override
    public void setCartCount(String count) {
        ((TextView) findViewById(R.id.cartBadge_frg)).setText(count);
    }

    @Override
    public void loadMinusCartDialog(ArrayList<MenuCart> cartList) {
        // The spinner is hidden and the result rows redrawn whatever the outcome, before deciding
        // whether to show the dialog.
        mMinusCartLoading.setVisibility(View.GONE);
        // Counts of items with options are read from the cart when their rows are bound.
        mAdapter.notifyDataSetChanged();
        // A null or empty list dismisses the dialog instead of showing it blank; dismissing a
        // dialog that is not showing does nothing.
        if (cartList != null && cartList.size() != 0) {
            mMinusCartAdapter.setItems(cartList);
            mMinusCartAdapter.notifyDataSetChanged();
            // The animation style is put on the window attributes before show so that it applies
            // to this showing.
            mMinusCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            mMinusCartDialog.show();
        } else {
            mMinusCartDialog.dismiss();
        }
    }
}
