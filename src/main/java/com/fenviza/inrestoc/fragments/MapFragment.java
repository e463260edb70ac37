/*
 * Shows the chosen outlet's name and coordinates, the device's coordinates, and the distance and
 * eight-point compass direction from the device to the outlet. A button hands the outlet to an
 * external maps app through a geo URI. Outlet data is read from the application's config at index
 * FenviZaApplication.placeSpinner each time through getOutletPlace. onResume asks the hosting
 * HomeScreenActivity's location helper for a location with view updates switched on. The result
 * comes back through onLocationRequestReceived, which stores it and redraws with showPlaces once
 * the view exists.
 */
package com.fenviza.inrestoc.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import java.util.List;
import java.util.Locale;

/**
 * Directions screen: where the chosen outlet is, where the device is, and how far and in which
 * direction the outlet lies. The way itself is left to a maps app.
 */
public class MapFragment extends Fragment {

    private View mBaseView;
    private Location mCurrentLocation;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_map, container, false);
        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button openButton = (Button) view.findViewById(R.id.map_btn_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMapsApp();
            }
        });
        showPlaces();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device location arrives through onLocationRequestReceived.
        HomeScreenActivity activity = (HomeScreenActivity) getActivity();
        // A location is only requested when there is outlet config to measure against and the host
        // has a location helper.
        if (activity != null && activity.mLocationEnabler != null
                && FenviZaApplication.getInstance().getB2cCategoryResult() != null) {
            activity.mLocationEnabler.setToUpdateView(true);
            activity.mLocationEnabler.checkForLocation();
        }
    }

    public void onLocationRequestReceived(Location location) {
        // Kept even before the view exists, so that showPlaces, called from onViewCreated, can use
        // it later.
        mCurrentLocation = location;
        if (mBaseView != null)
            showPlaces();
    }

    /**
     * Latitude and longitude of the chosen outlet, or null when the config has none.
     */
    private List<Double> getOutletPlace() {
        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int outlet = FenviZaApplication.placeSpinner;
        if (config == null || config.location == null || outlet < 0 || outlet >= config.location.size())
            return null;
        List<Double> place = config.location.get(outlet);
        // Returns null for both a missing entry and one with fewer than two numbers, so callers
        // can read indexes 0 and 1 directly.
        return place != null && place.size() >= 2 ? place : null;
    }

    private void showPlaces() {
        TextView nameText = (TextView) mBaseView.findViewById(R.id.map_outlet_name);
        TextView placeText = (TextView) mBaseView.findViewById(R.id.map_outlet_place);
        TextView myLocationText = (TextView) mBaseView.findViewById(R.id.map_my_location);
        TextView distanceText = (TextView) mBaseView.findViewById(R.id.map_distance);

        FenviZaJSONParser.B2CconfigResults config = FenviZaApplication.getInstance().getB2cCategoryResult();
        int outlet = FenviZaApplication.placeSpinner;
        if (config != null && config.restNames != null && outlet >= 0 && outlet < config.restNames.size())
            nameText.setText(config.restNames.get(outlet));
        else
            nameText.setText(R.string.no_outlet_selected);

        List<Double> place = getOutletPlace();
        placeText.setText(place == null ? getString(R.string.outlet_place_unknown)
                : getString(R.string.outlet_place, formatPlace(place.get(0), place.get(1))));

        // Without a device location the outlet's place still shows, but no distance or direction
        // can be worked out.
        if (mCurrentLocation == null) {
            myLocationText.setText(R.string.my_location_unknown);
            distanceText.setVisibility(View.GONE);
            return;
        }
        myLocationText.setText(getString(R.string.my_location,
                formatPlace(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())));
        if (place != null) {
            // With two slots, distanceBetween also fills results[1] with the initial bearing in
            // degrees, which compassPoint turns into a direction.
            float[] results = new float[2];
            Location.distanceBetween(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(),
                    place.get(0), place.get(1), results);
            distanceText.setText(getString(R.string.outlet_direction,
                    String.format(Locale.ENGLISH, "%.1f", results[0] / 1000f), compassPoint(results[1])));
            distanceText.setVisibility(View.VISIBLE);
        } else {
            distanceText.setVisibility(View.GONE);
        }
    }

    private static String formatPlace(double latitude, double longitude) {
        return String.format(Locale.ENGLISH, "%.5f, %.5f", latitude, longitude);
    }

    /**
     * The eight-point compass name of an initial bearing in degrees (-180..180).
     */
    private static String compassPoint(float bearing) {
        String[] points = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Adding 360 and taking modulo 360 maps -180..180 onto 0..360. Each point covers 45
        // degrees centred on its heading, and the last modulo 8 wraps values near 360 back to N.
        // For example, -100 gives 260, 260/45 = 5.78, which rounds to 6, giving "W". Likewise -10
        // gives 350, 7.78 rounds to 8, and 8 modulo 8 is 0, giving "N".
        int index = Math.round(((bearing + 360f) % 360f) / 45f) % 8;
        return points[index];
    }

    private void openInMapsApp() {
        List<Double> place = getOutletPlace();
        if (place == null) {
            Toast.makeText(getActivity(), R.string.outlet_place_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        // Double's string form always uses a dot as the decimal separator; the same pair fills
        // both the geo URI's position and its q query.
        String latLng = place.get(0) + "," + place.get(1);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_maps_app, Toast.LENGTH_SHORT).show();
        }
    }
}
