package com.fenviza.inrestoc.menu.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * One MenuFragment page per category of the menu map, in the map's key order (the order of the
 * tabs). Each page gets its items under the "menu_map" argument.
 */
public class MenuPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private ArrayList<ArrayList<Menu>> mPages;

    public MenuPagerAdapter(FragmentManager fm, int numOfTabs, Map<String, ArrayList<Menu>> menuMap) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.mPages = new ArrayList<>(menuMap.values());
    }

    @Override
    public Fragment getItem(int position) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("menu_map", mPages.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
