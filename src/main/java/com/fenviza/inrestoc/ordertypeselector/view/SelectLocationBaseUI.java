/*
 * Drives the screen's three lists from three backing lists held here, each refilled in place and
 * followed by notifyDataSetChanged. Data enters through setDataToListView, which picks a city. A
 * city refills localities, or outlets for pickup. A locality calls checkForMDAAndDC and lists its
 * outlets. An outlet sets the static subtitle and hands the restaurant id to the fragment.
 * attachController has to run before onCreate, because initUI builds the adapters from the
 * activity and controller fields.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;

import java.util.ArrayList;

/**
 * Location screen: a one-group city list, then the localities of the chosen city and the outlets
 * that deliver there. For pickup (status 3) the locality step is skipped and every outlet of the
 * city is listed. Choosing an outlet stores the area's delivery charges and opens its menu.
 */
public class SelectLocationBaseUI implements ISelectLocationUI {

    /**
     * The chosen outlet (and locality), shown as the action bar subtitle of the menu and cart.
     */
    public static String subTitle;
    /**
     * The chosen city, handed on to the delivery address screen.
     */
    public static String cityName;

    /**
     * Equals the pickup value among the status codes in the constructor's doc.
     */
    private static final int STATUS_PICKUP = 3;

    private final int mStatus;
    private View mBaseView;
    private SelectLocationFragment mSelectLocationFragment;
    private ISelectLocationController mController;
    private FragmentActivity mFragmentActivity;

    private AnimatedExpandableListView mCityListView;
    private ListView mLocalityListView;
    private ListView mOutletListView;
    private CityAdapter mCityAdapter;
    private LocalityAdapter mLocalityAdapter;
    private LocalityAdapter mOutletAdapter;
    private ArrayList<String> mCities = new ArrayList<>();
    private ArrayList<String> mLocalities = new ArrayList<>();
    private ArrayList<String> mOutlets = new ArrayList<>();
    /**
     * Null until a locality is clicked and reset on every city change, so pickup subtitles never
     * carry a locality.
     */
    private String mSelectedLocality;

    /**
     * @param status the order type: 2 home delivery, 3 pickup, 4 catering
     */
    public SelectLocationBaseUI(int status) {
        mStatus = status;
    }

    @Override
    public void onCreate(View view, SelectLocationFragment fragment) {
        mBaseView = view;
        mSelectLocationFragment = fragment;
        initUI();
        initializeListener();
    }

    @Override
    public void attachController(ISelectLocationController controller, FragmentActivity activity) {
        mController = controller;
        mFragmentActivity = activity;
    }

    private void initUI() {
        mCityListView = (AnimatedExpandableListView) mBaseView.findViewById(R.id.city_list);
        mLocalityListView = (ListView) mBaseView.findViewById(R.id.locality_list);
        mOutletListView = (ListView) mBaseView.findViewById(R.id.outlet_list);

        // Reads mFragmentActivity and mController, which are still null unless attachController
        // has already run.
        mCityAdapter = new CityAdapter(mFragmentActivity, mController);
        mCityAdapter.setData(mCities);
        mLocalityAdapter = new LocalityAdapter(mFragmentActivity);
        mLocalityAdapter.setData(mLocalities);
        mOutletAdapter = new LocalityAdapter(mFragmentActivity);
        mOutletAdapter.setData(mOutlets);

        mCityListView.setAdapter(mCityAdapter);
        mLocalityListView.setAdapter(mLocalityAdapter);
        mOutletListView.setAdapter(mOutletAdapter);

        // Pickup needs no delivery area.
        if (mStatus == STATUS_PICKUP) {
            mBaseView.findViewById(R.id.locality_label).setVisibility(View.GONE);
            mLocalityListView.setVisibility(View.GONE);
        }
    }

    private void initializeListener() {
        mCityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mCityListView.isGroupExpanded(groupPosition)) {
                    mCityListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    mCityListView.expandGroupWithAnimation(groupPosition);
                }
                // Returning true consumes the click so the list's own expand or collapse does not
                // also run; the animated calls take its place.
                return true;
            }
        });

        mCityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // childPosition indexes mCities directly, which relies on the cities being the
                // children of a single group.
                selectCity(mCities.get(childPosition));
                mCityListView.collapseGroupWithAnimation(groupPosition);
                return true;
            }
        });

        mLocalityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelectedIndex hands back the text of the clicked row; a row equal to the
                // no_localities string is ignored.
                String locality = mLocalityAdapter.setSelectedIndex(position);
                if (locality.equals(mFragmentActivity.getResources().getString(R.string.no_localities))) {
                    return;
                }
                mSelectedLocality = locality;
                // checkForMDAAndDC runs before the outlets are listed, with the same locality; the
                // outlets are looked up under the city title that selectCity stored in the
                // controller.
                mController.checkForMDAAndDC(locality);
                showOutlets(mController.parseDeliveryOutlets(mController.getCityTitle(), locality));
            }
        });

        mOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String outlet = mOutletAdapter.setSelectedIndex(position);
                // A row equal to the no_delivery_outlets string opens no menu.
                if (outlet.equals(mFragmentActivity.getResources().getString(R.string.no_delivery_outlets))) {
                    return;
                }
                openMenu(outlet);
            }
        });
    }

    /**
     * Shows the city as the list header and lists what can be chosen in it: its localities, or for
     * pickup its outlets.
     */
    private void selectCity(String city) {
        mController.setCityTitle(city);
        cityName = city;
        mCityAdapter.notifyDataSetChanged();
        // Cleared so a locality of the previous city cannot end up in the subtitle.
        mSelectedLocality = null;
        if (mStatus == STATUS_PICKUP) {
            showOutlets(mController.parseDeliveryOutlets(city, null));
        } else {
            mLocalities.clear();
            mLocalities.addAll(mController.parseLocalities(city));
            mLocalityAdapter.notifyDataSetChanged();
            // For delivery and catering, outlets depend on a locality, so the list is emptied
            // until one is picked, which also hides the outlet label.
            showOutlets(new ArrayList<String>());
        }
    }

    private void showOutlets(ArrayList<String> outlets) {
        mOutlets.clear();
        mOutlets.addAll(outlets);
        mOutletAdapter.notifyDataSetChanged();
        // The label is hidden exactly when the new list is empty.
        mBaseView.findViewById(R.id.outlet_label).setVisibility(outlets.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openMenu(String outlet) {
        // For example, outlet "Central" with locality "Park Road" gives "Central, Park Road"; for
        // pickup, where no locality is chosen, it is just "Central".
        subTitle = mSelectedLocality == null ? outlet : outlet + ", " + mSelectedLocality;
        // The cast requires the host to be an AppCompatActivity; a host without a support action
        // bar simply gets no subtitle.
        ActionBar actionBar = ((AppCompatActivity) mFragmentActivity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
        // The controller turns the outlet name back into its restaurant id, so outlet names act as
        // keys.
        mSelectLocationFragment.openMenu(mStatus, mController.getRestaurantId(outlet));
    }

    @Override
    public void showEmptyMessage() {
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressbar() {
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void setDataToListView(ArrayList<CityList> cities) {
        dismissProgressbar();
        mCities.clear();
        mCities.addAll(mController.parseCities(cities));
        mCityAdapter.setData(mCities);
        mCityAdapter.notifyDataSetChanged();
        mBaseView.findViewById(R.id.location_content).setVisibility(View.VISIBLE);
        // The city chosen before stays chosen when it is still offered; otherwise the first one is.
        String city = mController.getCityTitle();
        // For example, a previous choice "Pune" missing from a new list ["Delhi", "Mumbai"] falls
        // back to "Delhi"; an empty list selects nothing and leaves the locality and outlet lists
        // as they were.
        if (city == null || !mCities.contains(city)) {
            city = mCities.isEmpty() ? null : mCities.get(0);
        }
        if (city != null) {
            selectCity(city);
        }
    }
}
