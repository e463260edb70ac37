/*
 * Runs the menu screen. Once the activity is created, it builds a MenuBaseUI for the static
 * MenuBaseUI.status and MenuBaseUI.restId, gives it a MenuController, and starts the controller.
 * The MenuFragment pages live in the activity's fragment manager, so onResume refreshes each one
 * that has a view and onDestroyView removes them all. The options menu opens a search screen over
 * every menu item, deduplicated by menuId. It also opens an order-for-later dialog, whose
 * IOrderForLater callbacks set or clear the order time on the UI.
 */
package com.fenviza.inrestoc.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.menu.controller.MenuController;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.menu.view.SearchActivity;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;
import com.fenviza.inrestoc.preorder.OrderForLaterDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Menu screen: hosts MenuBaseUI with a MenuController for the order type and outlet in
 * MenuBaseUI.status and MenuBaseUI.restId. MenuBaseUI finds its views on the activity, so the
 * layout is in place before the controller starts. Its actions search the menu and, when the
 * outlet's config allows it, order for later.
 */
public class MenuBaseFragment extends Fragment implements IOrderForLater {

    private View mBaseView;
    private IMenuUI mMenuUI;
    private IMenuController mMenuController;

    public static MenuBaseFragment newInstance() {
        return new MenuBaseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_menu_base, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The static status and restId are read at this moment, so they must already be set, as
        // SelectLocationFragment.openMenu does, before this screen is shown.
        mMenuUI = new MenuBaseUI(MenuBaseUI.status, MenuBaseUI.restId);
        mMenuController = new MenuController(getActivity());
        mMenuController.setUI(mMenuUI);
        mMenuController.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMenuUI.onResume();
        // What was added or removed on the search screen shows on the pages, the badge and the total.
        for (Fragment page : getActivity().getSupportFragmentManager().getFragments()) {
            // Only pages that still have a view are refreshed; pages without one are skipped.
            if (page instanceof MenuFragment && page.getView() != null) {
                ((MenuFragment) page).initUI();
                ((MenuFragment) page).setMenuCartCount();
                ((MenuFragment) page).calculateTotal();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // MenuBaseUI adds the pages to the activity's fragment manager; they go with this screen.
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment page : manager.getFragments()) {
            if (page instanceof MenuFragment) {
                transaction.remove(page);
            }
        }
        // commitAllowingStateLoss lets the removal go through even after the activity's state has
        // been saved, where commit would throw an IllegalStateException.
        transaction.commitAllowingStateLoss();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Evaluated each time the menu is prepared. The item shows only when
        // HomeScreenActivity.isOrder is true and the stored "orderForLater" preference equals 1;
        // any other value hides it.
        menu.findItem(R.id.action_order_for_later).setVisible(HomeScreenActivity.isOrder
                && FenviZaApplication.getInstance().getSharedPreferenceInt("orderForLater") == 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search_menu) {
            openSearch();
            return true;
        } else if (item.getItemId() == R.id.action_order_for_later) {
            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new OrderForLaterDialog(getActivity(), this, dialog).inflate());
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the search screen with every item of the menu once (RECOMMENDED repeats items of the
     * other categories).
     */
    private void openSearch() {
        // Nothing opens until the controller has built its menu map.
        if (mMenuController == null || mMenuController.getMenuMap() == null)
            return;
        // Keyed by menuId, a repeat put keeps the item's first position and replaces its value, so
        // each id appears once, in first-seen order.
        LinkedHashMap<String, com.fenviza.inrestoc.menu.view.Menu> items = new LinkedHashMap<>();
        for (ArrayList<com.fenviza.inrestoc.menu.view.Menu> category : mMenuController.getMenuMap().values()) {
            for (com.fenviza.inrestoc.menu.view.Menu menu : category) {
                items.put(menu.menuId, menu);
            }
        }
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        // values() is copied into an ArrayList, the list type the extra is put as.
        intent.putExtra(SearchActivity.EXTRA_MENU_LIST, new ArrayList<>(items.values()));
        startActivity(intent);
    }

    @Override
    public void onOrderNowSelected() {
        // Choosing order now clears any later time chosen before.
        mMenuUI.setOrderForLaterTime(null);
    }

    @Override
    public void onConfirmClicked(Date orderForLater) {
        // The confirmed date becomes the UI's order-for-later time.
        mMenuUI.setOrderForLaterTime(orderForLater);
    }
}
