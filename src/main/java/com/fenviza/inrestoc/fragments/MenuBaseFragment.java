package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.menu.controller.MenuController;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;

/**
 * Menu screen: hosts MenuBaseUI with a MenuController for the order type and outlet in
 * MenuBaseUI.status and MenuBaseUI.restId. MenuBaseUI finds its views on the activity, so the
 * layout is in place before the controller starts.
 */
public class MenuBaseFragment extends Fragment {

    private View mBaseView;
    private IMenuUI mMenuUI;
    private IMenuController mMenuController;

    public static MenuBaseFragment newInstance() {
        return new MenuBaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_menu_base, container, false);
        return mBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMenuUI = new MenuBaseUI(MenuBaseUI.status, MenuBaseUI.restId);
        mMenuController = new MenuController(getActivity());
        mMenuController.setUI(mMenuUI);
        mMenuController.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMenuUI.onResume();
    }
}
