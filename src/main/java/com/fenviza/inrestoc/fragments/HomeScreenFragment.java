/*
 * Shows a photo pager fed by ImageAdapter and the name, locality and city of the outlet at index
 * FenviZaApplication.placeSpinner in the application's config. When a device location is known, it
 * also shows the distance to that outlet in kilometres. The location can arrive through
 * setCurrentLocation before or after the view exists. It is kept in mCurrentLocation, and
 * showOutlet redraws from it, called either by onViewCreated or by setCurrentLocation once the
 * view has been inflated.
 */
package com.fenviza.inrestoc.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.photos.ImageAdapter;

import java.util.List;
import java.util.Locale;

/**
 * First screen after sign-in: the photo pager and the chosen outlet, with the distance to it once
 * the device location is known.
 */
public class HomeScreenFragment extends Fragment {

    /**
     * Root view that showOutlet reads from; it is null until onCreateView, and setCurrentLocation
     * checks that before drawing.
     */
    private View mBaseView;
    private Location mCurrentLocation;

    public static HomeScreenFragment newInstance() {
        return new HomeScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_home_screen, container, false);
        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager pager = (ViewPager) view.findViewById(R.id.home_photo_pager);
        pager.setAdapter(new ImageAdapter(getActivity()));
        showOutlet();
    }

    public void setCurrentLocation(Location location) {
        // The location is stored even without a view, so a later onViewCreated still shows the
        // distance.
        mCurrentLocation = location;
        if (mBaseView != null)
            showOutlet();
    }

    private void showOutlet() {
        TextView nameText = (TextView) mBaseView.findViewById(R.id.home_outlet_name);
        TextView localityText = (TextView) mBaseView.findViewById(R.id.home_outlet_locality);
        TextView distanceText = (TextView) mBaseView.findViewById(R.id.home_outlet_distance);

        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int outlet = FenviZaApplication.placeSpinner;
        // A missing config or an index outside restNames shows the placeholder name and hides the
        // distance; for example, placeSpinner -1, or 3 with three names.
        if (config == null || config.restNames == null || outlet < 0 || outlet >= config.restNames.size()) {
            nameText.setText(R.string.no_outlet_selected);
            localityText.setText("");
            distanceText.setVisibility(View.GONE);
            return;
        }
        nameText.setText(config.restNames.get(outlet));
        localityText.setText(config.locality.get(outlet) + ", " + config.cities.get(outlet));

        // The location list is bounds-checked on its own because it can be shorter than restNames;
        // a usable place needs at least latitude and then longitude.
        List<Double> place = outlet < config.location.size() ? config.location.get(outlet) : null;
        if (mCurrentLocation != null && place != null && place.size() >= 2) {
            float[] distance = new float[1];
            Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                    place.get(0), place.get(1), distance);
            // distanceBetween yields metres; dividing by 1000 and formatting to one decimal with
            // Locale.ENGLISH gives a dot separator, e.g. 2345 m becomes "2.3".
            distanceText.setText(getString(R.string.outlet_distance,
                    String.format(Locale.ENGLISH, "%.1f", distance[0] / 1000f)));
            distanceText.setVisibility(View.VISIBLE);
        } else {
            distanceText.setVisibility(View.GONE);
        }
    }
}
