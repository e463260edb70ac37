package com.fenviza.inrestoc.testing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's geocoder in tests that name it in @Config(shadows = TestGeocoder.class): every
 * Geocoder the app makes answers with the addresses the test gave (Robolectric's own shadow keeps
 * them per instance, out of a test's reach). No address by default.
 */
@Implements(Geocoder.class)
public class TestGeocoder {
    private static List<Address> sAddresses = new ArrayList<>();

    public static void answer(Address... addresses) {
        sAddresses = new ArrayList<>(Arrays.asList(addresses));
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
    }
}
