/*
 * Checks the find-me flow. The TestGeocoder shadow returns whichever address a test gives it, a
 * device location is fed in, and the city in that address decides the outlet. A served city
 * selects its outlet and updates the home screen. An unserved city only shows a toast and leaves
 * the earlier outlet selected.
 */
package com.fenviza.inrestoc.location;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.testing.AppRun;
import com.fenviza.inrestoc.testing.Backend;
import com.fenviza.inrestoc.testing.TestGeocoder;
import com.fenviza.inrestoc.testing.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Locale;

/** J3 find me: the device location, through the geocoder, picks the city and the outlet. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class LocationEnablerTest {
    @Rule
    public final Backend backend = new Backend();

    private static Address address(String line, String locality) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLocality(locality);
        return address;
    }

    @Test
    public void theDeviceLocationPicksTheOutletOrTellsTheAreaIsNotServed() {
        AppRun run = AppRun.signedIn();
        HomeScreenActivity home = run.top(HomeScreenActivity.class);
        TestGeocoder.answer(address("14 Hill Road, Bandra West", "Mumbai"));
        // The toasts shown so far are counted so that toastsSince returns only those raised by
        // this lookup.
        int toasts = Ui.toasts().size();

        Ui.locate(19.0544, 72.8340);
        run.settle();

        assertEquals(Arrays.asList("Getting your location…", "The outlet nearest to you is selected."),
                Ui.toastsSince(toasts));
        // The served city selects the second spinner entry, and its outlet id becomes the app-wide
        // restaurant id.
        assertEquals(1, FenviZaApplication.placeSpinner);
        assertEquals("5a39f7e151d83df37799dfbb", FenviZaConstant.RestaurantID);
        assertEquals("InResto Bandra", ((TextView) Ui.find(home, "home_outlet_name")).getText().toString());

        // The next lookup answers with a city that no outlet serves.
        TestGeocoder.answer(address("Connaught Place", "New Delhi"));
        toasts = Ui.toasts().size();
        // This second lookup is started from the find-me menu action rather than by a location
        // update.
        Ui.nav(home, "action_find_me");
        run.settle();

        assertEquals(Arrays.asList("Getting your location…", "Sorry, we do not serve your area yet."),
                Ui.toastsSince(toasts));
        // An unserved area leaves the previously picked outlet unchanged.
        assertEquals("5a39f7e151d83df37799dfbb", FenviZaConstant.RestaurantID);
    }
}
